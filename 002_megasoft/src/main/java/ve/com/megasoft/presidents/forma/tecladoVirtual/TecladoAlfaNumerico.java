/*
 * Shows an on-screen keyboard dialog that edits its own text field and copies the result into a
 * caller's field when the user accepts. A single static instance is built on the first request and
 * reused after that. Each layout is a Vector whose first element is a padding value and whose next
 * four elements are rows of key descriptors. mostrarTeclado rebuilds the button grid from one of
 * six layouts, and end() then reassembles the content pane around the entry panel. Button presses
 * go through keyPressedAction to keyAction, which edits campoDestino at the caret or switches
 * layout; Aceptar and Cancelar also reach windowAction, which copies the text back and hides the
 * dialog.
 */
package ve.com.megasoft.presidents.forma.tecladoVirtual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.FocusHack;


/**
 * Only one dialog is kept in the static field instance: the constructor assigns it, and cerrar
 * clears it.
 */
public class TecladoAlfaNumerico extends AbstractDialogoBase {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all calls: getInstance and the constructor each replace it with a new FocusHack
     * for the dialog and start it.
     */
    private static FocusHack fh = null;
    protected transient ConfiguracionVU configuracion;
    protected String adicional;
    protected transient JFrame parent;
    protected transient int tipoTeclado;
    /**
     * Holds every key label registered while building grids, and keyPressedAction ignores labels
     * not in it. Entries are only ever added, so labels from layouts shown earlier stay accepted.
     */
    protected transient Map transMap = new HashMap();
    protected JPanel jContentPane = new JPanel();
    protected transient JPanel componentes = new JPanel();
    /**
     * Buttons of the grid being built, indexed in row order; initComponents clears and refills it.
     */
    protected transient Vector botones = new Vector();
    protected String nombreRecurso;
    protected transient Exception excMenu;
    /**
     * The caller's field. getInstance copies its trimmed text into campoDestino when reusing the
     * dialog, and actionOK writes the edited text back into it.
     */
    protected transient JFormattedTextField campoOrigen;
    protected transient JFormattedTextField campoDestino;
    protected boolean modal;
    protected transient String literalCampo;
    
    protected JLabel jlEtiqueta = null;
    protected transient Vector alfabetico1 = new Vector();
    
    protected transient Vector alfabetico2 = new Vector();
    
    protected transient Vector numerico1 = new Vector();
    protected transient Vector numerico2 = new Vector();
    protected transient Vector numerico3 = new Vector();
    protected transient Vector numerico4 = new Vector();
    /**
     * Key descriptor effects: wide flag "1" makes the preferred width 100 instead of 50, exactly
     * four elements shows the backspace icon instead of the label, and a fifth element makes the
     * key two rows tall. For example, {"Cancelar","2","1"} spans two grid columns and prefers
     * 100x50.
     */
    protected transient String abLinea1[][] = {
            { "Q", "1", "0" },
            { "W", "1", "0" },
            { "E", "1", "0" },
            { "R", "1", "0" },
            { "T", "1", "0" },
            { "Y", "1", "0" },
            { "U", "1", "0" },
            { "I", "1", "0" },
            { "O", "1", "0" },
            { "P", "1", "0" } };
    
    /**
     * The four-element Backspace entry is drawn with ConfiguracionVU.iBackspace rather than its
     * label.
     */
    protected transient String abLinea2[][] = {
            { "A", "1", "0" },
            { "S", "1", "0" },
            { "D", "1", "0" },
            { "F", "1", "0" },
            { "G", "1", "0" },
            { "H", "1", "0" },
            { "J", "1", "0" },
            { "K", "1", "0" },
            { "L", "1", "0" },
            { "Backspace", "1", "0", "backspace.gif" } };
    
    /**
     * The " " key is registered and shown, but keyAction inserts nothing for labels that begin
     * with a space.
     */
    protected transient String abLinea3[][] = {
            { "Z", "1", "0" },
            { "X", "1", "0" },
            { "C", "1", "0" },
            { "V", "1", "0" },
            { "B", "1", "0" },
            { "N", "1", "0" },
            { "M", "1", "0" },
            { " ", "1", "0" },
            { "Cancelar", "2", "1" } };
    
    /**
     * Row 4 of alfabetico1. "space" spans columns 0-7 and appends a space to the end of the text,
     * not at the caret; Aceptar starts at column 8.
     */
    protected transient String abLinea4[][] = {
            { "space", "8", "1" },
            { "Aceptar", "2", "1" } };
    
    /**
     * Row 4 of alfabetico2. "123" switches from this layout (type 6) to numerico4 (type 5).
     */
    protected transient String abLinea5[][] = {
            { "123", "8", "1" },
            { "Aceptar", "2", "1" } };
    
    protected transient String n1Linea1[][] = {
            { "7", "1", "0" },
            { "8", "1", "0" },
            { "9", "1", "0" },
            { "Backspace", "1", "0", "backspace.gif" } };
    
    protected transient String n1Linea2[][] = {
            { "4", "1", "0" },
            { "5", "1", "0" },
            { "6", "1", "0" },
            { "Cancelar", "1", "0" } };
    
    /**
     * The five-element Aceptar entry gets gridheight 2 and covers column 3 of row 4 as well. Its
     * length is not 4, so it keeps its text rather than an icon. The row-4 arrays used with it
     * leave column 3 free.
     */
    protected transient String n1Linea3[][] = {
            { "1", "1", "0" },
            { "2", "1", "0" },
            { "3", "1", "0" },
            { "Aceptar", "1", "0", "","2" } };
    
    /**
     * The empty label gives a blank button, and pressing it leaves the text unchanged.
     */
    protected transient String n1Linea4[][] = {
            { "", "1", "0" },
            { "0", "1", "0" },
            { "Backspace", "1", "0", "backspace.gif" } };
    
    /**
     * "ABC" switches from numerico4 (type 5) back to alfabetico2 (type 6).
     */
    protected transient String n1Linea5[][] = {
            { "ABC", "1", "0" },
            { "0", "1", "0" } };
    
    /**
     * initTeclados overwrites the second label with the decimal separator from ConfiguracionVP, or
     * keeps "," if that lookup fails.
     */
    protected transient String n2Linea4[][] = {
            { "0", "2", "1" },
            { ",", "1", "0" } };
    
    protected transient String n3Linea4[][] = {
            { "0", "3", "1" } };
    
    protected transient JPanel jpEntradaDatos;
    
    protected JPanel jpLinea[] = new JPanel[4];
    
    protected transient JPanel jpTeclado = new JPanel();
    
    /**
     * Null value assigned to excMenu at each key press to clear the previous error.
     */
    protected static final Exception NULLEXC = null;
    
    private static TecladoAlfaNumerico instance = null;
    
    /**
     * Temporizador de cierre automatico del dialogo actual.
     */
    private transient Reminder reminder;
    
    /**
     * Set whenever the layout changes. mostrarTeclado moves the caret to 0, so the next keyAction
     * works at the end of the text instead and then clears the flag.
     */
    private  boolean indCambioTeclado = false;
    
    private transient WindowAdapter cierreVentana = null;
    
    /**
     * Counts Backspace presses made with the caret at 0. Only while it is below maxClean (so on
     * the first such press) does that branch call initTVAN an extra time.
     */
    private int contClean = 0;
    
    private int maxClean = 2;
    
    public static Color colorButtonsBackground = new Color(221, 221, 221);
    public static Color colorButtonsForeground = Color.BLACK;
    public static Color colorPanelBackground = new Color(215, 215, 215);
    public static Color colorBackgroundPanel = new Color(215, 215, 215);
    /**
     * Its size comes from ConfiguracionVU when the class loads. initComponents later replaces each
     * button's font with Dialog bold 14.
     */
    public static Font fontButtons = new Font("Dialog", Font.BOLD,
            ConfiguracionVU.getFontTecladoVirtual());
    public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
    public static Color titleColor = Color.BLACK;
    
    /**
     * Reuses the single instance when it exists. On reuse, parent, modal and configuracion are
     * ignored; only the title, the source field and the keyboard type are applied, and the data
     * timeout is rearmed.
     */
    public static TecladoAlfaNumerico getInstance(JFrame parent, boolean modal,
            ConfiguracionVU configuracion, String literalCampo,
            int tipoTeclado, JFormattedTextField campoOrigen) {
    	// Set on every call; windowAction clears it after handling any command.
    	isVisibleTeclado = true;
        if (instance != null) {
            instance.literalCampo = literalCampo;
            instance.getReloadTitle();
            instance.campoOrigen = campoOrigen;
            // The edit field starts from the caller's trimmed text, so campoOrigen must be
            // non-null here.
            instance.campoDestino.setText(campoOrigen.getText().trim());
            // Only a change of type rebuilds the grid. Otherwise pack() alone resizes the dialog
            // for the reloaded title.
            if (tipoTeclado != instance.tipoTeclado) {
                instance.tipoTeclado = tipoTeclado;
                instance.indCambioTeclado = true;
                instance.mostrarTeclado(tipoTeclado);
                instance.end();
                instance.setResizable(false);
            } else
                instance.pack();
            fh = new FocusHack(instance);
            fh.start();
            // Any pending close timer is cancelled before a new one is armed, so at most one
            // Reminder is held. A timeout of 0 or less leaves none.
            if (instance.reminder != null) {
                instance.reminder.timer.cancel();
                instance.reminder = null;
            }
            if (instance.configuracion.getTimeoutDatos() > 0) {
                instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
            }
            // The inactivity timer is restarted for this instance before the dialog is shown
            // again.
            TimerInactividadPresidents.startTVAN(instance);
            TimerInactividadPresidents.initTVAN();
            instance.setVisible(true);
        } else
            instance = new TecladoAlfaNumerico(parent, modal, configuracion,
                    literalCampo, tipoTeclado, campoOrigen);
        return instance;
    }
    
    public TecladoAlfaNumerico(JFrame parent, boolean modal,
            ConfiguracionVU configuracion, String literalCampo,
            int tipoTeclado, JFormattedTextField campoOrigen) {
        super(parent, configuracion);
        // The close timer is armed before the fields below are assigned.
        if (configuracion.getTimeoutDatos() > 0) {
            reminder = new Reminder(configuracion.getTimeoutDatos());
        }
        // literalCampo must be set before the first end(), which builds the titled entry panel
        // from it.
        this.literalCampo = literalCampo;
        // The layouts must be filled before mostrarTeclado reads them by index.
        initTeclados();

        // Must be assigned before mostrarTeclado, because initComponents reads the title and
        // border flag from it.
        this.configuracion = configuracion;
        this.parent = parent;
        this.tipoTeclado = tipoTeclado;
        this.campoOrigen = campoOrigen;
        mostrarTeclado(tipoTeclado);
        // Places the dialog at the parent's top-left corner; parent must be non-null.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        setAlwaysOnTop(true);
        // Published as the shared instance before the inactivity timer is started with it.
        instance = this;
        TimerInactividadPresidents.startTVAN(instance);
        TimerInactividadPresidents.initTVAN();
        setResizable(false);
        fh = new FocusHack(this);
        fh.start();
        this.setVisible(true);
    }
    /**
     * Stops the inactivity timer, disposes the dialog and clears the shared reference, so the next
     * getInstance builds a new dialog with a fresh parent and configuration. Does nothing when no
     * dialog exists.
     */
    public static void cerrar(){
    	if(instance != null){
    		TimerInactividadPresidents.cancelTVAN();
    		instance.removeAll();
    		instance.dispose();
    		instance = null;    	
    	}
    }

    /**
     * Takes the command from an ActionEvent, or from toString of any other object. cmd.cancel and
     * cmd.hide hide the dialog with buttonFlag false. cmd.ok copies the text back but leaves the
     * dialog shown. cmd.process copies it back and hides. Any other command changes only the timer
     * and the visibility flag.
     */
    public void windowAction(Object actionCommand) {
        TimerInactividadPresidents.cancelTVAN();
        boolean closeWindow = false;
        String cmd = null;
        if (actionCommand != null)
            if (actionCommand instanceof ActionEvent)
                cmd = ((ActionEvent) actionCommand).getActionCommand();
            else
                cmd = actionCommand.toString();
        if (cmd.equals("cmd.cancel")) {
            closeWindow = true;
            buttonFlag = false;
            setVisible(false);
        } else if (cmd.equals("cmd.ok")) {
            closeWindow = actionOK();
            buttonFlag = closeWindow;
        } else if (cmd.equals("cmd.hide")) {
            buttonFlag = false;
            setVisible(false);
        } else if (cmd.equals("cmd.process")) {
            buttonFlag = actionOK();
            setVisible(false);
        }
        isVisibleTeclado = false;
    }

    /**
     * Rebuilds jpTeclado from a layout vector. Each key's column is the running sum of the earlier
     * gridwidths in its row, and its row is its row index. For example, in n2Linea4 "0" takes
     * columns 0-1 and the separator sits in column 2.
     */
    private void initComponents(Vector teclado) {
        String tecla = null;
        int indice = 0;
        int posX = 0;
        int ancho = 0;
        setTitle(configuracion.getTitulo());
        botones.clear();
        // The close listener is attached only once across rebuilds. Closing the window only hides
        // the dialog, as cmd.hide does.
        if (cierreVentana == null) {
            cierreVentana = new WindowAdapter() {

                public void windowClosing(WindowEvent e) {
                    windowAction("cmd.hide");
                }
            };
            addWindowListener(cierreVentana);
        }
        Border edge = BorderFactory.createRaisedBevelBorder();
        jpTeclado = new JPanel(new GridBagLayout());
        // The ipadx value is applied to every key: "0" for the alphabetic layouts and "63" for the
        // numeric ones.
        ancho = Integer.parseInt((String) teclado.get(0));
        for (int i = 0; i < 4; i++) {
            String[][] linea = (String[][]) teclado.get(i + 1);
            int cantProd = linea.length;
            posX = 0;
            for (int index = 0; index < cantProd; index++) {
                tecla = linea[index][0];
                transMap.put(tecla, tecla);
                int longitud = Integer.parseInt(linea[index][1]),
                        tornillo = 0;
                AppJButton iconButton = new AppJButton();
                iconButton.setBackground(colorButtonsBackground);
                iconButton.setFont(TecladoAlfaNumerico.fontButtons);
                iconButton.setForeground(colorButtonsForeground);
                if (configuracion.isBordeTeclado())
                    iconButton.setBorder(edge);
                // A wide flag of "1" gives 2, and any other value gives 1; the key's preferred
                // width is 50 times that.
                tornillo = 1 * (linea[index][2].equals("1") ? ((linea[index][2]
                .equals("1") ? 2 : 1)) : 1);
                iconButton
                .setPreferredSize(new Dimension(50 * tornillo, 50));
                // Exactly four elements selects the icon, so the five-element Aceptar keeps its
                // text.
                if (linea[index].length == 4){
                    iconButton.setIcon(ConfiguracionVU.iBackspace);
                }else{
                    iconButton.setText(tecla);
                }
                // These calls replace the colour and font set just above, so every key ends with
                // Dialog bold 14.
                iconButton.setBackground(new Color(221, 221, 221));
                iconButton.setFont(new Font("Dialog", Font.BOLD, 14));
                iconButton.setForeground(Color.BLACK);
                botones.add(indice, iconButton);
                // Five-element entries get gridheight 2, and all keys fill their cells with equal
                // weights.
                jpTeclado.add((AppJButton) botones.get(indice),
                        UtilFormas.setGridContraints(new StringBuilder()
                        .append("gridx=").append(posX).append(
                        ",gridy=").append(i).append(
                        ",gridwidth=").append(longitud)
                        .append(",gridheight=").append(
                                linea[index].length == 5 ? "2"
                                        : "1").append(",fill=").append(
                                                GridBagConstraints.BOTH).append(
                        ",weightx=1.0,weighty=1.0,ipadx=")
                        .append(ancho).append(",ipady=0")
                        .toString(), GridBagConstraints.CENTER,
                        new Insets(0, 0, 0, 0)));
                ((AppJButton) botones.get(indice)).setName(tecla);
                ((AppJButton) botones.get(indice))
                .addActionListener(new ActionListener() {

                    // The button's name holds its key label, so the handler reads the label back
                    // from the event source. A VposUniversalException is kept in excMenu for
                    // getExcMenu, and runtime exceptions are discarded.
                    public void actionPerformed(ActionEvent e) {
                        try {
                            String tecla = ((AppJButton) e
                                    .getSource()).getName();
                            keyPressedAction(tecla);
                        }
                        catch (VposUniversalException ex) {
                            excMenu = ex;
                        }catch ( RuntimeException r){
                    	}
                    }
                });
                // Aceptar gets a second listener that sends cmd.process to windowAction, which
                // copies the text back and hides the dialog.
                if ("Aceptar".equals(tecla)) {
                    ((AppJButton) botones.get(indice))
                    .setActionCommand("cmd.process");
                    ((AppJButton) botones.get(indice))
                    .addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent event) {
                            windowAction(event);
                        }
                    });
                    ((AppJButton) botones.get(indice))
                    .setVerifyInputWhenFocusTarget(true);
                }
                // Every Cancelar key, alphabetic or numeric, sends cmd.hide, which hides the
                // dialog with buttonFlag false.
                if ("Cancelar".equals(tecla)) {
                    ((AppJButton) botones.get(indice))
                    .setActionCommand("cmd.hide");
                    ((AppJButton) botones.get(indice))
                    .addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent event) {
                            windowAction(event);
                        }
                    });    
                }
                indice++;
                // Advances the column by this key's gridwidth, so the next key starts after it.
                posX += longitud;    
            }
        }
        jpTeclado.setBackground(new Color(215, 215, 215));
    }

    /**
     * Clears excMenu, then passes only registered labels on to keyAction.
     */
    protected void keyPressedAction(String keyChar)
    throws VposUniversalException {
        excMenu = NULLEXC;
        if (transMap.containsKey(String.valueOf(keyChar))) {
            keyAction(keyChar);
        }
    }

    /**
     * Replaces the caller's text with the trimmed edit text. It always returns true, so both
     * cmd.ok and cmd.process count as accepted.
     */
    protected boolean actionOK() {
        campoOrigen.setText("");
        campoDestino.getText().trim();
        campoOrigen.setText(campoDestino.getText().trim());
        return true;
    }
    
    /**
     * Built once and cached. Its title uses the literalCampo of the first build, and
     * getReloadTitle updates the title on reuse.
     */
    private JPanel getEntradaDatos() {
        if (jpEntradaDatos != null)
            return jpEntradaDatos;
        
        jpEntradaDatos = new JPanel();
        jpEntradaDatos.setLayout(new GridBagLayout());
        jpEntradaDatos.setBackground(new Color(215, 215, 215));
        TitledBorder titledBorder = BorderFactory
        .createTitledBorder(BorderFactory
                .createEtchedBorder(EtchedBorder.LOWERED), " "
                + literalCampo + " ",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
        titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
        jpEntradaDatos.setBorder(titledBorder);
        jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints(
                "gridx=0,gridy=1", GridBagConstraints.CENTER,
                new Insets(3, 5, 3, 5)));
        return jpEntradaDatos;
    }
    
    /**
     * Rebuilds the titled border with the current literalCampo. jpEntradaDatos must already exist,
     * and the constructor's first end() creates it.
     */
    private void getReloadTitle() {
        TitledBorder titledBorder = BorderFactory
        .createTitledBorder(BorderFactory
                .createEtchedBorder(EtchedBorder.LOWERED), " "
                + literalCampo + " ",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
        titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
        jpEntradaDatos.setBorder(titledBorder);
    }
    
    /**
     * Created lazily, once. The tooltip keeps the literalCampo from that first call.
     */
    private JFormattedTextField getCampo() {
        if (campoDestino == null) {
            campoDestino = new JFormattedTextField();
            campoDestino.setPreferredSize(new Dimension(430, 27));
            campoDestino.setToolTipText("Indique el valor del campo "
                    + literalCampo);
        }
        return campoDestino;
    }
    
    /**
     * Inserts or deletes at the caret, or switches layout, then restarts the inactivity timer.
     * Example: on "AB" with the caret at 1, key "C" gives "ACB" with the caret at 2, and Backspace
     * instead gives "B" with the caret at 0.
     */
    protected void keyAction(String key)throws VposUniversalException {
        String valorCampoDestino = "";
        campoDestino.requestFocusInWindow();
        int pos = campoDestino.getCaretPosition();
        valorCampoDestino = campoDestino.getText();
        // After a layout change the caret is at 0, so the first key works at the end of the text
        // instead.
        if (indCambioTeclado){
            pos = valorCampoDestino.length();
            indCambioTeclado = false;
        }
        if ("Backspace".equals(key)) {
            // With the caret at 0 there is nothing to delete, so only the counter changes.
            if (pos > 0){
                valorCampoDestino = valorCampoDestino.substring(0, pos - 1)
                                    + valorCampoDestino.substring(pos);
                campoDestino.setText(valorCampoDestino);
                campoDestino.setCaretPosition(pos - 1);
            } else {
                contClean++;
                if (contClean < maxClean){
                    TimerInactividadPresidents.initTVAN();
                }
            }
        }
        else if ("space".equals(key)) {
            campoDestino.setText(valorCampoDestino + " ");
        }
        else {
            // "123" goes from alfabetico2 (type 6) to numerico4 (type 5), and from any other type
            // to numerico1 (type 2).
            if ("123".equals(key)) {
                if (tipoTeclado == 6){
                    tipoTeclado = 5;
                } else {
                    tipoTeclado = 2;
                }
                indCambioTeclado = true;
                mostrarTeclado(tipoTeclado);
            } else {
                // "ABC" goes from numerico4 (type 5) to alfabetico2 (type 6), and from any other
                // type to alfabetico1 (type 1).
                if ("ABC".equals(key)) {
                    if (tipoTeclado == 5) {
                        tipoTeclado = 6;
                    } else {
                        tipoTeclado = 1;
                    }
                    indCambioTeclado = true;
                    mostrarTeclado(tipoTeclado);
                } else if (!key.equals("Cancelar") && !key.equals("Aceptar")
                        && key.charAt(0) != ' ') {
                    String textoTrasCursor = valorCampoDestino.substring(pos);
                    valorCampoDestino = valorCampoDestino.substring(0, pos)
                    + key + textoTrasCursor;
                    campoDestino.setText(valorCampoDestino);
                    campoDestino.setCaretPosition(pos + 1);
                }
            }
        }
        // Runs after every key that reaches this point, so typing keeps the dialog from timing
        // out.
        TimerInactividadPresidents.initTVAN();
    }
    
    /**
     * Handles mouse clicks on an AppJButton the same way the button ActionListener does, keeping a
     * VposUniversalException in excMenu.
     */
    public class MyMouseListener extends MouseAdapter {
        
        public void mouseClicked(MouseEvent me) {
            try {
                String tecla = ((AppJButton) me.getComponent()).getName();

                keyPressedAction(tecla);
            }
            catch (VposUniversalException ex) {
                excMenu = ex;
            }
            catch ( RuntimeException r){
            }
        }
    }
    
    // Each keyboard holds the ipadx value first, followed by its four rows of keys
    // ({label, gridwidth, wide flag[, icon[, gridheight]]})
    private void initTeclados(){
    	
        // Row arrays are shared between layouts: numerico1 to numerico4 reuse the same first three
        // rows.
        alfabetico1.add("0");
        alfabetico1.add(abLinea1);
        alfabetico1.add(abLinea2);
        alfabetico1.add(abLinea3);
        alfabetico1.add(abLinea4);
        
        numerico1.add("63");
        numerico1.add(n1Linea1);
        numerico1.add(n1Linea2);
        numerico1.add(n1Linea3);
        numerico1.add(n1Linea4);
        
        numerico2.add("63");
        numerico2.add(n1Linea1);
        numerico2.add(n1Linea2);
        numerico2.add(n1Linea3);
        try {
            // This changes the shared n2Linea4 array, so numerico2 shows the configured decimal
            // separator.
            n2Linea4[1][0] = ConfiguracionVP.getInstance()
            .getDecimales();
        }
        catch (VPosException e) {
            n2Linea4[1][0] = ",";
        }
        numerico2.add(n2Linea4);
        
        numerico3.add("63");
        numerico3.add(n1Linea1);
        numerico3.add(n1Linea2);
        numerico3.add(n1Linea3);
        numerico3.add(n3Linea4);
        
        numerico4.add("63");
        numerico4.add(n1Linea1);
        numerico4.add(n1Linea2);
        numerico4.add(n1Linea3);
        numerico4.add(n1Linea5);
        
        // Differs from alfabetico1 only in row 4, where "123" replaces "space".
        alfabetico2.add("0");
        alfabetico2.add(abLinea1);
        alfabetico2.add(abLinea2);
        alfabetico2.add(abLinea3);
        alfabetico2.add(abLinea5);
        
    }
    
    /**
     * Maps types 1-6 to a layout, rebuilds the grid, reassembles the content, moves the caret to 0
     * and packs. Any other type skips initComponents, so end() reuses the previous jpTeclado.
     */
    private void mostrarTeclado(int tipo){
        switch (tipo){
            case 1:
                initComponents(alfabetico1);
                break;
            case 2:
                initComponents(numerico1);
                break;
            case 3:
                initComponents(numerico2);
                break;
            case 4:
                initComponents(numerico3);
                break;
            case 5:  
                initComponents(numerico4);
                break;
            case 6:
                initComponents(alfabetico2);
                break;
        }
        end();
        campoDestino.setCaretPosition(0);
        pack();
    }
    
    /**
     * Puts the current keyboard grid in row 1 of componentes, below the entry panel.
     */
    private void setLineas(){
        componentes.add(jpTeclado, UtilFormas.setGridContraints(
                "gridx=0,gridy=1,fill=10",
                GridBagConstraints.CENTER,
                new Insets(0, 0, 0, 0)));
    }
    
    /**
     * Removes the old componentes panel first, so the content pane holds only one. The new panel
     * has the entry panel in row 0 and the keyboard in row 1, and validate lays it out.
     */
    private void end() {
        getContentPane().remove(componentes);
        componentes = new JPanel(new GridBagLayout());
        componentes.setBackground(new Color(215, 215, 215));
        componentes.add(getEntradaDatos(), UtilFormas.setGridContraints(
                "gridx=0,gridy=0,fill=10",
                GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));
        setLineas();
        getContentPane().add(componentes);
        validate();
    }
    
    /**
     * Returns the last VposUniversalException from a key press, or null, because keyPressedAction
     * clears it on each press.
     */
    public Exception getExcMenu() {
        return excMenu;
    }
    
    /**
     * True after Aceptar, because actionOK returns true. False after Cancelar or after closing the
     * window.
     */
    public boolean isButtonFlag() {
        return buttonFlag;
    }
}
