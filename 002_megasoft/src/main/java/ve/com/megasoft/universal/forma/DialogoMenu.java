/*
 * Base for menu dialogs that show one icon button per active option of a configuration section. A
 * key press or button click becomes a call to the subclass's keyAction. The menu is built only
 * when the menu is enabled or megaVpos is set and the section's bank is active; an inactive bank
 * leaves an "AG" error in excMenu. initComponents fills transMap with key-to-transaction-type
 * pairs, lays the buttons in a grid of at most max columns and wires arrow keys to move focus
 * across it. Errors from key handling are stored in excMenu rather than thrown.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;

public abstract class DialogoMenu extends AbstractDialogoBase {

    private static final long serialVersionUID = 6715971993241488895L;

    private static final Logger log = LogManager.getLogger(DialogoMenu.class);
    /**
     * Length of the blank otrosDatos array that init creates when none is passed.
     */
    protected static final int MAXIMO_OTROS = 6;
    protected transient ConfiguracionVU configuracion;
    protected transient VPosInterna vpos;

    protected AbstractTransaccion transaccion = null;
    protected transient JFrame parent;
    protected transient JNotificacion mensaje;
    /**
     * Shortcut key of each active option mapped to its transaction type. Lookups use a
     * one-character string, and only keys found here reach keyAction.
     */
    protected transient Map<String, String> transMap = new HashMap<>();
    protected transient JPanel jContentPane = new JPanel();
    protected transient JPanel componentes = new JPanel();
    /**
     * Buttons of active options in creation order; a button's index is its position here, which
     * moveFocus relies on.
     */
    protected transient AbstractList<AppJButton> botones = new ArrayList<>();
    protected transient String nombreRecurso;
    protected transient String seccion;
    protected transient String adicional;
    protected transient String montoTransaccion = "";
    protected transient String[] otrosDatos;
    protected transient String titulo;

    /**
     * Maximum grid columns from the configuration, also the step for up and down focus moves.
     */
    protected transient int max;
    /**
     * Result of initComponents; stays false when no menu is built.
     */
    protected transient boolean mostrar;

    public DialogoMenu(final JFrame parent, final boolean modal, final ConfiguracionVU configuracion, final String seccion,
                       final VPosInterna vpos, final String adicional, final String[] otrosDatos, final boolean reminder, final boolean megaVpos) {
        super(parent, modal, configuracion);
        String[] otrosTmp = otrosDatos;

        if ((reminder) && (configuracion.getTimeoutDatos() > 0)) {
            new Reminder(configuracion.getTimeoutDatos());
        }
        this.otrosDatos = otrosTmp;
        titulo = configuracion.getTitulo();

        // configuracion, seccion, vpos and the other fields are assigned only in the inner else,
        // the one path that calls initComponents, so they stay unset whenever no menu is built.
        if (configuracion.isMenuActivo() || megaVpos) {

            if (!configuracion.isBancoActivo(seccion)) {
                excMenu = new VposUniversalException("AG");
            } else {
                this.configuracion = configuracion;
                this.seccion = seccion;
                this.vpos = vpos;
                this.adicional = adicional;
                this.parent = parent;
                mostrar = initComponents();
            }
        }
    }

    protected boolean initComponents() {
        String tecla = null;
        int columnas, indice = 0, base = 75;
        int cantProd, totalBase = 0, baseButton, sizeHeight, sizeWidth;
        boolean retorno = true;

        init();
        this.setTitle(titulo);

        // Closing the window hides it when the system tray is active and cancels otherwise.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {

                if (log.isDebugEnabled()) {
                    log.debug("configuracion.isSystemTrayActive():"
                        + configuracion.isSystemTrayActive());
                }
                if (configuracion.isSystemTrayActive()) {
                    windowAction("cmd.hide");
                } else {
                    windowAction("cmd.cancel");
                }
            }

        });

        cantProd = configuracion.getNroProducto(seccion);
        // For transaction id 1 the VENEZUELA section counts one product fewer, so its last
        // configured option is not offered.
        if ((configuracion.getIdTxn() == 1) && (seccion.equals("VENEZUELA"))) {
            cantProd--;
        }
        if (cantProd == 0) {
            log.error("AG");
            excMenu = new VposUniversalException("AG");
            return false;
        } else {

            // base is 75 plus five per factor unit and totalBase is base times max. For factor 2
            // and max 3 that gives 85 and 255, and initMensaje receives 255.
            max = configuracion.getMaxCol();
            base += configuracion.getFactor() * 5;
            totalBase = base * max;
            baseButton = totalBase / ((cantProd > max) ? max : cantProd);

            for (int index = 0; index < cantProd; index++) {

                // Inactive options are skipped without advancing indice, so button indices stay
                // contiguous even when configuration indices have gaps. When two options share a
                // key, transMap keeps the first one's type.
                if (configuracion.isOpcionActiva(seccion, index)) {
                    tecla = configuracion.getTecla(seccion, "tecla" + index);
                    if (!transMap.containsKey(tecla)) {
                        transMap.put(
                            tecla,
                            configuracion.getTipoTxn(seccion, "tipo" + index));
                    }
                    sizeHeight = configuracion.getBotonMenuHeight();
                    sizeWidth = configuracion.getBotonMenuWidth();
                    // The icon is taken from this section's image table by configuration index,
                    // not button index, and rescaled to the configured button size.
                    final ImageIcon iconoOriginal = ConfiguracionVU.hmImagenes.get(seccion)[index];
                    final ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(
                        sizeWidth, sizeHeight, Image.SCALE_SMOOTH));
                    final AppJButton iconButton = new AppJButton(iconoEscalado);
                    iconButton.setPreferredSize(new Dimension(sizeWidth, sizeHeight));
                    iconButton.setIndex(indice);
                    botones.add(indice, iconButton);

                    botones.get(indice).setBackground(Color.WHITE);

                    jContentPane.add(botones.get(indice));
                    botones.get(indice).setName(tecla);
                    botones.get(indice).addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(final KeyEvent e) {

                            try {
                                // Arrow keys move focus; any other key is tried as a shortcut.
                                final int key = e.getKeyCode();
                                if ((key == KeyEvent.VK_LEFT) || (key == KeyEvent.VK_RIGHT)
                                    || (key == KeyEvent.VK_UP)
                                    || (key == KeyEvent.VK_DOWN)) {

                                    moveFocus(key, ((AppJButton) e.getSource()).getIndex());
                                } else {
                                    keyPressedAction(e.getKeyChar());
                                }
                            } catch (final VposUniversalException e1) {
                                log.fatal("error", e1);
                                excMenu = e1;
                            }
                        }

                        // Focus stays within the button list: left and right step by one, up and
                        // down by max. With max 3 and button 4, up goes to 1, and down goes to 7
                        // only if that button exists; moves past an edge do nothing. When fewer
                        // than max buttons exist there is one row, and up or down never lands in
                        // range.
                        private void moveFocus(final int key, final int index) {

                            switch (key) {
                                case KeyEvent.VK_LEFT:
                                    if (index > 0) {
                                        botones.get((index - 1)).requestFocus();
                                    }
                                    break;
                                case KeyEvent.VK_RIGHT:
                                    if ((index + 1) < botones.size()) {
                                        botones.get((index + 1)).requestFocus();
                                    }
                                    break;
                                case KeyEvent.VK_UP:
                                    if ((index - max) >= 0) {
                                        botones.get((index - max)).requestFocus();
                                    }
                                    break;
                                case KeyEvent.VK_DOWN:
                                    if ((index + max) < botones.size()) {
                                        botones.get((index + max)).requestFocus();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });

                    botones.get(indice).addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            final char tecla;
                            try {
                                // The button's name holds its shortcut key, so a click dispatches
                                // exactly like pressing that key. A runtime failure, such as an
                                // empty name, is logged and dropped without touching excMenu.
                                tecla = ((JButton) e.getSource()).getName().charAt(0);
                                keyPressedAction(tecla);
                            } catch (final VposUniversalException e1) {
                                log.fatal("error", e1);
                                excMenu = e1;
                            } catch (final RuntimeException e1) {
                                log.fatal("error", e1);
                                e1.getMessage();
                            }
                        }
                    });
                    indice++;
                }
            }

            // No active option gives an "AG" error. With exactly one product, its shortcut is
            // fired at once through keyAction and the method returns false, though the layout
            // below is still built.
            if (indice == 0) {
                excMenu = new VposUniversalException("AG");
                return false;
            } else if (cantProd == 1) {
                try {
                    retorno = false;
                    keyAction(tecla.charAt(0));
                } catch (final VposUniversalException e) {
                    log.fatal("error", e);
                    excMenu = e;
                }
            }
            // Columns are min(indice, max). When no option is active, the method has already
            // returned above, so this is never 0.
            columnas = indice > max ? max : indice;
            jContentPane.setLayout(new GridLayout(0, columnas));
            jContentPane.setBackground(Color.WHITE);
            initMensaje(totalBase);
            this.end();
        }
        if (log.isDebugEnabled()) {
            log.debug("retorno:" + retorno);
        }
        return retorno;
    }

    protected void initMensaje(final int cols) {
        // Creates the message area, passing the total base width less 20, and 20; its key listener
        // lets shortcuts work while it has focus.
        mensaje = new JNotificacion(Color.BLACK, (cols - 20), 20);

        mensaje.setBackground(Color.BLACK);

        mensaje.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(final KeyEvent evento) {
                try {
                    keyPressedAction(evento.getKeyChar());
                } catch (final VposUniversalException e1) {
                    log.fatal("error", e1);
                    excMenu = e1;
                }
            }
        });

    }

    protected void keyPressedAction(final char keyChar) throws VposUniversalException {

        // Cleared on every dispatch, even for keys missing from transMap, so getExcMenu reflects
        // only the latest key; unmapped keys are otherwise ignored.
        excMenu = null;

        if (transMap.containsKey(String.valueOf(keyChar))) {
            keyAction(keyChar);
        }
    }

    @Override
    protected boolean actionOK() {
        return true;
    }

    protected void end() {
        // One constraints object is reused, so fill and anchor carry over to row 1. The message
        // goes in row 0, then the button grid in row 1, where gridwidth 0 is
        // GridBagConstraints.REMAINDER.
        final GridBagConstraints c = new GridBagConstraints();

        componentes.setLayout(new GridBagLayout());

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.SOUTH;
        componentes.add(mensaje, c);

        c.gridx = 0;
        c.gridy = 1;
        c.ipady = 0;
        c.ipadx = 0;
        c.gridwidth = 0;
        componentes.add(jContentPane, c);
        setContentPane(componentes);

    }

    protected void init() {
        // Replaces a null otrosDatos with MAXIMO_OTROS empty strings; an array that was passed in
        // is kept as given.
        if (otrosDatos == null) {
            otrosDatos = new String[MAXIMO_OTROS];
            for (int i = 0; i < MAXIMO_OTROS; i++) {
                otrosDatos[i] = "";
            }
        }
    }

    /**
     * Runs the action for a shortcut found in transMap, or for the sole option of a one-product
     * menu; every shown caller stores a thrown VposUniversalException in excMenu.
     */
    protected abstract void keyAction(char tecla) throws VposUniversalException;

    /**
     * Mouse counterpart of the button action listener: dispatches the first character of the
     * clicked button's name the same way.
     */
    public class MyMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(final MouseEvent me) {
            try {
                final char tecla = ((JButton) me.getComponent()).getName().charAt(0);
                keyPressedAction(tecla);
            } catch (final VposUniversalException e) {
                log.fatal("error", e);
                excMenu = e;
            } catch (final RuntimeException e) {
                log.fatal("error", e);
                e.getMessage();
            }

        }
    }

    @Override
    public VposUniversalException getExcMenu() {
        return excMenu;
    }
}
