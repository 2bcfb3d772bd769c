/*
 * Modal chooser between a physical and a virtual card medium, built from the options configured
 * under CARDS-SWIPE. The constructor counts the products and lays out one icon button per active
 * option in a grid of at most getMaxCol columns. It then blocks in setVisible until a button, or
 * closing the window, disposes the dialog. Each button is named "fila,columna"; the hotkey and
 * arrow actions parse that name to find a button in botones, and transMap links each configured
 * key to such a name. After the dialog returns, the caller reads getOpcionSeleccionada, which is
 * empty when the dialog closed without a choice, and getExcMenu.
 */
package ve.com.megasoft.cards.forma;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

public class DialogoSwipeCards extends JDialog {

    private static final long serialVersionUID = -3886497234608849870L;

    private static final Logger log = LogManager.getLogger(DialogoSwipeCards.class);

    public static final String OPCION_SWIPE = "CARDS-SWIPE";
    public static final String OPCION_TARJETA_FISICA = "MedioTFisica";
    public static final String OPCION_TARJETA_VIRTUAL = "MedioTVirtual";

    private ConfiguracionVU configuracion = null;

    protected VposUniversalException excMenu;

    private String titulo = "";

    /**
     * Number of options configured under CARDS-SWIPE, active or not.
     */
    private int cantProd = 0;

    /**
     * Column count, lowered to the number of active options when there are fewer of them.
     */
    private int max = 0;
    /**
     * Row bound used both to size botones and to limit arrow navigation.
     */
    private int filas = 0;

    /**
     * Buttons indexed [fila][columna]; a slot stays null when its option type is neither medium or
     * when building its button fails.
     */
    private JButton[][] botones = null;

    /**
     * Maps each configured key to a button name, such as "A" to "0,1"; a repeated key keeps the
     * last button.
     */
    private Map<String, String> transMap = new HashMap<String, String>();

    protected JPanel jContentPane = new JPanel();
    protected JPanel botonesPanel = new JPanel(new FlowLayout());

    /**
     * OPCION_TARJETA_FISICA or OPCION_TARJETA_VIRTUAL once a button fires; empty otherwise.
     */
    private String opcionSeleccionada = "";

    public DialogoSwipeCards(JFrame parent, final ConfiguracionVU configuracion)
            throws VposUniversalException {

        super(parent, true);

        try {

            this.configuracion = configuracion;

            // Created before initComponents, whose key bindings read TraductorKeyEvent.teclas and
            // flechas.
            new TraductorKeyEvent();

            titulo = configuracion.getTitulo();

            cantProd = configuracion.getNroProducto(OPCION_SWIPE);

            // With no products, the AY error is shown and stored in excMenu, and the constructor
            // returns without showing the dialog.
            if (cantProd == 0) {

                log.error("AY");

                RespuestaError respError = UtilUniversal.detalleRespuesta("AY");

                OwnOptionPane.showMessageDialog(parent,
                        respError.getDescripcion(),
                        configuracion.getTitulo(),
                        JOptionPane.ERROR_MESSAGE);

                excMenu = new VposUniversalException("AY");

                return;
            }

            setTitle(titulo);

            setLocation(configuracion.getTop(), configuracion.getLeft());

            setBackground(Color.WHITE);

            initComponents();

            // Closing the window takes the same cancel path as a button but leaves
            // opcionSeleccionada empty.
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent event) {
                    windowAction("cmd.cancel");
                }
            });

            setAlwaysOnTop(true);
            setResizable(false);

            pack();

            FocusHack fh = new FocusHack(this);

            fh.start();

            // The dialog is modal, so this call blocks until windowAction disposes it.
            setVisible(true);

        } catch (Exception e) {
            // Any setup failure is rethrown as a VposUniversalException carrying its message.
            throw new VposUniversalException(e.getMessage());
        }
    }

    /**
     * Takes either an ActionEvent, whose action command is used, or any object whose toString
     * gives the command. Only "cmd.cancel" closes the dialog, and the choice buttons call it after
     * recording their option.
     */
    public void windowAction(Object actionCommand) {

        boolean closeWindow = false;

        try {

            String cmd = null;

            if (actionCommand != null) {

                if (actionCommand instanceof ActionEvent) {
                    cmd = ((ActionEvent) actionCommand).getActionCommand();
                } else {
                    cmd = actionCommand.toString();
                }
            }

            if (cmd.equals("cmd.cancel")) {
                closeWindow = true;
            }

        } finally {
            if (closeWindow) {

                removeAll();

                // dispose ends the modal wait in the constructor and returns control to the
                // caller.
                dispose();
            }
        }
    }

    protected boolean initComponents() {

        String tecla = "";

        max = configuracion.getMaxCol();

        int base = 80 + (configuracion.getFactor() * 5);
        int totalBase = base * max;

        // The row bound is cantProd / max plus the remainder, never fewer than the rows needed.
        // For example, 5 products in 2 columns give 2 + 1 = 3 rows, and 5 in 3 columns give 1 + 2
        // = 3 rows, though 2 would suffice.
        filas = cantProd / max;

        int remainder = cantProd % max;
        filas += remainder;

        int activos = 0;
        for (int index = 0; index < cantProd; index++) {
            if (configuracion.isOpcionActiva(OPCION_SWIPE, index)) {
                activos++;
            }
        }

        // With fewer active options than columns, all of them fit in one row; for example, 2
        // active options with max 4 make a two-column grid.
        if (activos < max) {
            max = activos;
        }

        // filas was computed with the original max, so these rows still hold every active option
        // after max is lowered.
        botones = new JButton[filas][max];

        // Zero rows lets GridLayout add rows as needed, each with max columns.
        botonesPanel.setLayout(new GridLayout(0, max));
        botonesPanel.setBackground(Color.WHITE);

        int fila = 0;
        int columna = 0;

        int index;

        for (index = 0; index < cantProd; index++) {

            if (configuracion.isOpcionActiva(OPCION_SWIPE, index)) {

                tecla = configuracion.getTecla(OPCION_SWIPE, "tecla" + index);

                // Icons are indexed by the option's position among all options, not among the
                // active ones.
                ImageIcon[] aux = ConfiguracionVU.hmImagenes.get(OPCION_SWIPE);
                ImageIcon icono = aux[index];

                try {
                    // A failing button, such as one with a missing icon, is skipped silently, yet
                    // the column still advances and leaves a null slot.
                    armarBotones(fila, columna, index, tecla, icono);

                } catch (Exception e) {
                }

                columna++;

                // Wraps to the next row after max buttons; for example, with max 3 the fourth
                // active option goes to 1,0.
                if (columna == max) {
                    fila++;
                    columna = 0;
                }
            }
        }

        jContentPane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.ipady = 0;
        c.ipadx = 0;
        // gridwidth 0 equals GridBagConstraints.REMAINDER, so the panel ends its row.
        c.gridwidth = 0;

        jContentPane.add(botonesPanel, c);

        setContentPane(jContentPane);

        return true;
    }

    /**
     * Creates the button at [fila][columna] only when the option's tipo<index> value is
     * MedioTFisica or MedioTVirtual, ignoring case. Clicking the button records that medium and
     * closes the dialog through the cancel command. Any other type creates nothing. The icon is
     * scaled to the configured menu button size.
     */
    private void armarBotones(int fila, int columna, int index, String tecla, ImageIcon iconoOriginal) throws Exception {

        int sizeWidht = configuracion.getBotonMenuWidth();
        int sizeHeigth = configuracion.getBotonMenuHeight();

        ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidht, sizeHeigth, Image.SCALE_SMOOTH));

        if (configuracion.getTipoTxn(OPCION_SWIPE, "tipo" + index).equalsIgnoreCase(OPCION_TARJETA_FISICA)) {

            botones[fila][columna] = new JButton();
            // The name "fila,columna" is parsed back by EjecutarTeclaAction and MoverAction, so it
            // must keep this form.
            botones[fila][columna].setName(fila + "," + columna);
            botones[fila][columna].setIcon(iconoEscalado);

            botones[fila][columna].addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {

                    opcionSeleccionada = OPCION_TARJETA_FISICA;

                    windowAction("cmd.cancel");

                }
            });

            armarOtrosDatos(fila, columna, tecla);

            botonesPanel.add(botones[fila][columna]);

        } else if (configuracion.getTipoTxn(OPCION_SWIPE, "tipo" + index).equalsIgnoreCase(OPCION_TARJETA_VIRTUAL)) {

            botones[fila][columna] = new JButton();
            botones[fila][columna].setName(fila + "," + columna);
            botones[fila][columna].setIcon(iconoEscalado);

            botones[fila][columna].addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {

                    opcionSeleccionada = OPCION_TARJETA_VIRTUAL;

                    windowAction("cmd.cancel");

                }
            });

            armarOtrosDatos(fila, columna, tecla);

            botonesPanel.add(botones[fila][columna]);
        }
    }

    /**
     * Sizes and styles a built button and binds its keys: Enter clicks it, every key in
     * TraductorKeyEvent.teclas runs the hotkey lookup, and the arrow keys move focus. The bindings
     * sit in the focused-component input map, so whichever grid button has focus handles the keys;
     * every button gets the full set.
     */
    private void armarOtrosDatos(int fila, int columna, String tecla) {

        int sizeHeight = configuracion.getBotonMenuHeight();

        int sizeWidth = configuracion.getBotonMenuWidth();

        botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
        botones[fila][columna].setBackground(Color.WHITE);
        botones[fila][columna].setText("");

        botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));
        botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));

        botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
        botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
        botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
        botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));

        botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");

        for (Integer key : TraductorKeyEvent.teclas.keySet()) {

            botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");
        }

        for (Integer key : TraductorKeyEvent.flechas.keySet()) {
            // The arrow bindings take their action names from the flechas values, which must match
            // the arriba, abajo, left and right entries above to have any effect.
            botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), TraductorKeyEvent.flechas.get(key));
        }

        // Registers the option's key against this button's name for EjecutarTeclaAction.
        transMap.put(tecla, botones[fila][columna].getName());

    }

    /**
     * Despite the field names, filDelta and colDelta hold this button's own grid position, and the
     * action clicks that button.
     */
    private class EjecutarAction extends AbstractAction {

        private static final long serialVersionUID = 4104062357976527671L;

        private int filDelta;
        private int colDelta;

        public EjecutarAction(int filDelta, int colDelta) {
            this.filDelta = filDelta;
            this.colDelta = colDelta;
        }

        public int getFilDelta() {
            return filDelta;
        }

        public int getColDelta() {
            return colDelta;
        }

        public void actionPerformed(ActionEvent e) {

            int fil = this.getFilDelta();
            int col = this.getColDelta();

            botones[fil][col].doClick();
        }
    }

    /**
     * Finds its target from the typed key, not from the button that holds focus.
     */
    private class EjecutarTeclaAction extends AbstractAction {

        private static final long serialVersionUID = 4104062357976527671L;

        private int filDelta;
        private int colDelta;

        public EjecutarTeclaAction(int filDelta, int colDelta) {
            this.filDelta = filDelta;
            this.colDelta = colDelta;
        }

        public int getFilDelta() {
            return filDelta;
        }

        public int getColDelta() {
            return colDelta;
        }

        public void actionPerformed(ActionEvent e) {

            try {

                // The command is the typed character, upper-cased, so only keys stored in upper
                // case in transMap can match; for example, typing a finds the entry under A.
                String tecla = e.getActionCommand().toUpperCase();

                if (transMap.containsKey(tecla)) {

                    // Names have the form "fila,columna", for example "1,0".
                    String[] tokens = transMap.get(tecla).split(",");

                    int fil = Integer.parseInt(tokens[0]);

                    int col = Integer.parseInt(tokens[1]);

                    botones[fil][col].doClick();
                }

            } catch (Exception e1) {
                log.fatal("error", e1);
            }

        }
    }

    /**
     * Moves focus by a row and column offset; for example, (0, 1) from button 0,0 targets 0,1.
     */
    private class MoverAction extends AbstractAction {

        private static final long serialVersionUID = 4104062357976527671L;

        private int filDelta;
        private int colDelta;

        public MoverAction(int filDelta, int colDelta) {
            this.filDelta = filDelta;
            this.colDelta = colDelta;
        }

        public int getFilDelta() {
            return filDelta;
        }

        public int getColDelta() {
            return colDelta;
        }

        public void actionPerformed(ActionEvent e) {
            // The starting position comes from the focused button's name, so this depends on focus
            // being on a grid button.
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

            if (owner instanceof JButton) {

                String[] tokens = owner.getName().split(",");

                int fil = Integer.parseInt(tokens[0]);

                int col = Integer.parseInt(tokens[1]);

                fil += this.getFilDelta();

                col += this.getColDelta();

                // A move that leaves the grid or lands on a null slot leaves focus unchanged. The
                // catch below also absorbs indices equal to filas or max, which these checks let
                // through.
                if (fil < 0 || fil > filas) {
                    return;
                }

                if (col < 0 || col > max) {
                    return;
                }

                try {
                    if (botones[fil][col] != null) {
                        botones[fil][col].requestFocusInWindow();
                    }
                } catch (Exception e2) {
                }
            }

        }
    }


    /**
     * Non-null after a setup that found no configured products.
     */
    public VposUniversalException getExcMenu() {
        return excMenu;
    }

    public String getOpcionSeleccionada() {
        return opcionSeleccionada;
    }
}
