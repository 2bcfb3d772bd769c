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
import java.text.ParseException;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Ventana emergente, Teclado Virtual para el
 * ingreso de montos monetarios.
 */
public class TecladoMoneda extends AbstractDialogoBase {

    private static final long serialVersionUID = 5685067944960708955L;
    /**
     * Log4j.
     */
    private static final Logger log = LogManager.getLogger(TecladoMoneda.class);

    /**
     * Null constant used to clear excMenu before each key.
     */
    protected static final Exception NULLEXC = null;
    private static TecladoMoneda instance = null;
    /**
     * Temporizador de cierre automatico del dialogo actual.
     */
    private transient Reminder reminder;
    protected transient JFrame parent;
    protected transient ConfiguracionVU configuracion;
    /**
     * Campo que recibe el dato al aceptar.
     */
    protected transient JFormattedTextField campoOrigen;
    protected transient JFormattedTextField campoDestino;
    /**
     * Cantidad de caracteres del campo.
     */
    protected transient int size;
    /**
     * Si el teclado es modal o no.
     */
    protected boolean modal;
    /**
     * Excepcion ocurrida al procesar una tecla.
     */
    protected transient Exception excMenu;
    protected String nombreRecurso;
    /**
     * Diccionario de traduccion.
     */
    protected transient Map<String, String> transMap = new HashMap<>();
    /**
     * Panel general.
     */
    protected transient JPanel componentes = new JPanel();
    protected transient Vector botones = new Vector<>();
    protected transient JPanel jpEntradaDatos;
    /**
     * Paneles de linea.
     */
    protected JPanel[] jpLinea = new JPanel[4];
    /**
     * Panel del teclado.
     */
    protected transient JPanel jpTeclado = new JPanel();
    /**
     * Etiqueta que acompaia al campo.
     */
    protected transient String literalCampo;
    protected JLabel jlEtiqueta;
    protected transient Vector<Object> numerico1 = new Vector<>();
    protected transient Vector<Object> numerico2 = new Vector<>();
    protected transient Vector<Object> numerico3 = new Vector<>();
    protected transient Vector<Object> numerico4 = new Vector<>();
    /**
     * Definicion de los botones en cada uno de los 4 teclados.
     */
    protected transient String[][] abLinea4 = {{"space", "8", "1"}, {"Aceptar", "2", "1"}}; // Espacio e Aceptar
    protected transient String[][] abLinea5 = {{"123", "8", "1"}, {"Aceptar", "2", "1"}}; //123 y aceptar
    /**
     * Each key is {label, gridwidth, wide flag, icon, row span}. A row of exactly 4 entries shows
     * the backspace icon. Any 5th entry makes the key span two rows.
     */
    protected transient String[][] n1Linea1 = {{"7", "1", "0"}, {"8", "1", "0"}, {"9", "1", "0"}, {"Backspace", "1", "0", "backspace.gif"}};
    protected transient String[][] n1Linea2 = {{"4", "1", "0"}, {"5", "1", "0"}, {"6", "1", "0"}, {"Cancelar", "1", "0"}};
    /**
     * Aceptar spans rows 2 and 3 in column 3. The fourth row therefore only fills columns 0 to 2.
     */
    protected transient String[][] n1Linea3 = {{"1", "1", "0"}, {"2", "1", "0"}, {"3", "1", "0"}, {"Aceptar", "1", "0", "", "2"}};
    protected transient String[][] n1Linea4 = {{"", "1", "0"}, {"0", "1", "0"}, {"Backspace", "1", "0", "backspace.gif"}};
    protected transient String[][] n2Linea4 = {{"0", "2", "1"}, {",", "1", "0"}}; // ","
    protected transient String[][] n3Linea4 = {{"0", "3", "1"}};
    /**
     * Contador de limpeza del campo si se presiona Backspace.
     */
    private int contClean = 0;
    /**
     * Limite de limpiezas del campo si se presiona Backspace.
     */
    private int maxClean = 2;
    /**
     * These static settings are read only when buttons and panels are built. Changing them later
     * does not affect an existing dialog.
     */
    public static Color colorButtonsBackground = new Color(221, 221, 221);
    public static Color colorButtonsForeground = Color.BLACK;
    public static Color colorPanelBackground = new Color(215, 215, 215);
    public static Color colorBackgroundPanel = new Color(215, 215, 215);
    public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
    public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
    public static Color titleColor = Color.BLACK;

    /**
     * Obtiene la instancia del Teclado Virtual de montos.
     * Es un singleton
     */
    public static TecladoMoneda getInstance(JFrame parent,
                                            ConfiguracionVU configuracion,
                                            String literalCampo,
                                            JFormattedTextField campoOrigen) {
        // Marks the keyboard as shown before anything else runs; every command handled by
        // windowAction clears the flag again, including unrecognized ones.
        isVisibleTeclado = true;
        literalCampo = Util.replace(literalCampo, ":", "");
        // Singleton reuse: once an instance exists, later calls ignore parent and configuracion
        // and only rebind the label and the source field and rearm the data timeout before
        // showing the same window again.
        if (instance != null) {
            instance.literalCampo = literalCampo;
            instance.getReloadTitle();
            instance.campoOrigen = campoOrigen;
            // The dialog starts with the source text only when its amount is above zero. Zero or a
            // negative amount gives an empty field.
            double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
            if (monto > 0) {
                instance.campoDestino.setText(campoOrigen.getText().trim());
            } else {
                instance.campoDestino.setText("");
            }
            if (instance.reminder != null) {
                instance.reminder.timer.cancel();
                instance.reminder = null;
            }
            if (instance.configuracion.getTimeoutDatos() > 0) {
                instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
            }
            TimerInactividadPresidents.startTVM(instance);
            TimerInactividadPresidents.initTVM();
            instance.pack();
            instance.setVisible(true);
        } else {
            instance = new TecladoMoneda(parent, configuracion,
                    literalCampo, campoOrigen);
        }
        return instance;
    }

    /**
     * Constructor que recibe la siguiente informacion:<ul>
     * <li>parent: El frame padre</li>
     * <li>configuracion: Informacion de configuraciones</li>
     * <li>literalCampo: Descripcion del campo</li>
     * <li>campoOrigen: El campo donde se introducira el dato.</li></ul>
     *
     * @param parent         Ventana padre
     * @param configuracion  Configuraciones necesarias
     * @param literalCampo   Nombre del campo
     * @param campoOrigen   El campo donde se escribe el dato.
     */
    public TecladoMoneda(JFrame parent,
                         ConfiguracionVU configuracion, String literalCampo,
                         JFormattedTextField campoOrigen) {
        super(parent, configuracion);
        // The Reminder is created only for a positive data timeout. Zero or less leaves the dialog
        // with no data timer.
        if (configuracion.getTimeoutDatos() > 0) {
            reminder = new Reminder(configuracion.getTimeoutDatos());
        }
        // Colons are stripped so the label can be used as a border title. For example "Monto:"
        // becomes "Monto".
        literalCampo = Util.replace(literalCampo, ":", "");
        // The keyboard definitions must exist before mostrarTeclado reads numerico2, and the
        // decimal key label is fixed here.
        initTeclados();
        this.configuracion = configuracion;
        this.parent = parent;
        this.campoOrigen = campoOrigen;
        this.literalCampo = literalCampo;

        // This must follow the field assignments above, because building the panels reads
        // configuracion, literalCampo and campoOrigen.
        mostrarTeclado();

        // A dialog built directly with new also becomes the instance that getInstance hands out
        // later.
        instance = this;
        // Opens at the parent's top-left corner, so parent must be non-null.
        setLocation(parent.getLocation().x, parent.getLocation().y);
        setAlwaysOnTop(true);
        TimerInactividadPresidents.startTVM(instance);
        TimerInactividadPresidents.initTVM();
        //Deshabilita el boton maximizar..
        setResizable(false);
        setVisible(true);
    }

    /**
     * Acciones a realizar al presionar un Boton en la ventana.
     * <p>(Aceptar, Cancelar).
     */
    @Override
    public void windowAction(Object actionCommand) {
        // The inactivity timer is cancelled for every command, even one that matches no branch.
        TimerInactividadPresidents.cancelTVM();
        boolean closeWindow = false;
        String cmd = null;

        // ActionEvents carry their command. Other objects, such as the "cmd.hide" string from
        // windowClosing, are read through toString.
        if (actionCommand != null) {
            if (actionCommand instanceof ActionEvent) {
                cmd = ((ActionEvent) actionCommand).getActionCommand();
            } else {
                cmd = actionCommand.toString();
            }
        }
        // Evaluamos el comando enviado.
        if (cmd.equals("cmd.cancel")) {
            // Cierre de Ventana.
            closeWindow = true;
            // Cancel and hide both close without copying the value back to the source field.
            buttonFlag = false;
            setVisible(false);
        } else
            // Accion de aceptar.
            if (cmd.equals("cmd.ok")) {
                // actionOK always returns true, so "cmd.ok" always sets the flag.
                closeWindow = actionOK();
                buttonFlag = closeWindow;
            } else
                // Accion de ocultar.
                if (cmd.equals("cmd.hide")) {
                    buttonFlag = false;
                    setVisible(false);
                } else
                    if (cmd.equals("cmd.process")) {
                        // "cmd.process", sent by the Aceptar button, copies the value and then
                        // hides the window.
                        buttonFlag = actionOK();
                        setVisible(false);
                    }
        isVisibleTeclado = false;
    }

    /**
     * Inicializa el diagramador.
     *
     * @param teclado Definicion de los botones en cada uno de los 4 teclados.
     */
    private void initComponents(Vector teclado) {
        String tecla = null;
        int indice = 0;
        // Uses the configuracion field, so it must be assigned before this method runs.
        setTitle(configuracion.getTitulo());
        // Agrega listener.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                windowAction("cmd.hide");
            }
        });
        // Dibujando el panel.
        Border edge = BorderFactory.createRaisedBevelBorder();
        jpTeclado = new JPanel(new GridBagLayout());
        // Element 0 is the width padding, applied as ipadx to every key. Elements 1 to 4 are the
        // four rows.
        int ancho = Integer.parseInt((String) teclado.get(0));
        for (int i = 0; i < 4; i++) {
            String[][] linea = (String[][]) teclado.get(i + 1);
            int cantProd = linea.length;
            int posX = 0;
            for (int index = 0; index < cantProd; index++) {
                tecla = linea[index][0];
                // Only labels placed on the keyboard are accepted later by keyPressedAction.
                transMap.put(tecla, tecla);
                // Definomos la longuitud del boton.
                int longitud = Integer.parseInt(linea[index][1]);
                AppJButton iconButton = new AppJButton();
                if (configuracion.isBordeTeclado()) {
                    iconButton.setBorder(edge);
                }
                Dimension dAux = null;
                if (ConfiguracionVU.isModoAmpliado()) {
                    dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
                } else {
                    // Gives 100x50 when the wide flag is "1" and 50x50 otherwise. For example
                    // {"0","2","1"} is 100 wide and spans 2 grid columns.
                    dAux = new Dimension(50 * (linea[index][2].equals("1") ? (linea[index][2].equals("1") ? 2 : 1) : 1), 50);
                }
                iconButton.setPreferredSize(dAux);
                // The icon replaces the text, but the name set below keeps the label, so the key
                // still resolves to "Backspace".
                if (linea[index].length == 4) {
                    iconButton.setIcon(ConfiguracionVU.iBackspace);
                } else {
                    iconButton.setText(tecla);
                }
                iconButton.setBackground(colorButtonsBackground);
                iconButton.setFont(fontButtons);
                iconButton.setForeground(colorButtonsForeground);
                // indice counts keys across all rows, not per row.
                botones.add(indice, iconButton);
                jpTeclado.add((AppJButton) botones.get(indice),
                        UtilFormas.setGridContraints(
                                new StringBuilder().append("gridx=").append(posX).append(",gridy=").append(i).append(
                                        ",gridwidth=").append(longitud).append(",gridheight=").append(linea[index].length == 5 ? "2" : "1").append(",fill=").append(GridBagConstraints.BOTH).append(",weightx=1.0,weighty=1.0,ipadx=").append(ancho).append(
                                                ",ipady=0").toString(), GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
                ((AppJButton) botones.get(indice)).setName(tecla);
                ((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // The key is identified by the component name, not by its text or
                            // icon.
                            String tecla = ((AppJButton) e.getSource()).getName();
                            keyPressedAction(tecla);
                        } catch (VposUniversalException e1) {
                            // Application errors are kept for getExcMenu. Runtime errors are only
                            // logged.
                            log.fatal("error", e1);
                            excMenu = e1;
                        } catch (RuntimeException e1) {
                            log.fatal("error", e1);
                        }
                    }
                });
                // Aceptar gets a second listener that sends "cmd.process" to windowAction. Its
                // first listener leaves the text unchanged.
                if ("Aceptar".equals(tecla)) {
                    ((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
                    ((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {
                            windowAction(event);
                        }
                    });
                    ((AppJButton) botones.get(indice)).setVerifyInputWhenFocusTarget(true);
                }
                if ("Cancelar".equals(tecla)) {
                    ((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");
                    ((AppJButton) botones.get(indice)).addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {
                            windowAction(event);
                        }
                    });

                }
                indice++;
                posX += longitud;
            }
            // Fin de cada linea.
        }
        jpTeclado.setBackground(new Color(215, 215, 215));
    }

    /**
     * Asigna el valor correspondiente de la tecla se haya presionado o cambia el teclado en uso.
     *
     * @param keyChar Codigo de la tecla presionada
     * @throws VposUniversalException Error de la aplicacion
     */
    protected void keyPressedAction(String keyChar)
            throws VposUniversalException {
        // The exception is cleared before each key, so getExcMenu reports only the most recent
        // key.
        excMenu = NULLEXC;
        if (transMap.containsKey(String.valueOf(keyChar))) {
            keyAction(keyChar);
        }
    }

    // ///////////////////// OK //////////////////////

    /**
     * Accion aa tomar en caso de que se acepte la pantalla.
     *
     * @return True si se Acepto
     */
    @Override
    protected boolean actionOK() {
        // Copies the trimmed value into the source field and always reports acceptance.
        campoOrigen.setText(campoDestino.getText().trim());
        return true;
    }

    // /////////////////////////// Panel de Entrada de Datos //////////////////////////////

    /**
     * Diseia el panel de entrada de datos.
     *
     * @return El panel dise&ntilde;ado
     */
    private JPanel getEntradaDatos() {
        // The panel is built only once. Later label changes go through getReloadTitle, which needs
        // this panel to exist.
        if (jpEntradaDatos != null) {
            return jpEntradaDatos;
        }
        jpEntradaDatos = new JPanel();
        jpEntradaDatos.setLayout(new GridBagLayout());
        jpEntradaDatos.setBackground(colorPanelBackground);
        TitledBorder titledBorder =
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        " " + literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
        titledBorder.setTitleFont(fontTitle);
        titledBorder.setTitleColor(titleColor);
        jpEntradaDatos.setBorder(titledBorder);
        jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));
        return jpEntradaDatos;
    }

    /**
     * Recarga el titulo.
     */
    private void getReloadTitle() {
        TitledBorder titledBorder =
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        " " + literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
        titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
        jpEntradaDatos.setBorder(titledBorder);
    }

    /**
     * Obtiene el campo donde se almacena el dato a escribir.
     *
     * @return Campo de entrada de datos
     */
    private JFormattedTextField getCampo() {
        // The field is created once, but its text is refreshed from the source on every call.
        if (campoDestino == null) {
            campoDestino = new JFormattedTextField();
            campoDestino.setPreferredSize(new Dimension(430, 27));
            campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
        }
        campoDestino.setText(campoOrigen.getText().trim());
        return campoDestino;
    }

    /**
     * Accion por cada tecla presionada.
     *
     * @param key Tecla
     * @throws VposUniversalException Error de la aplicacion
     */
    protected void keyAction(String key) throws VposUniversalException {
        // Any key restarts the inactivity timer, even one that turns out to be rejected.
        TimerInactividadPresidents.initTV();
        String valorCampoDestino = "";
        campoDestino.requestFocusInWindow();
        int pos = campoDestino.getCaretPosition();

        valorCampoDestino = campoDestino.getText();
        // The caret read above is replaced by the text length, so inserts and deletes always act
        // at the end of the text.
        pos = valorCampoDestino.length();
        // A non-empty value that the source field's formatter cannot parse makes the key do
        // nothing, except Backspace. The check runs on the text before this key is applied. An
        // empty value skips it.
        if (pos > 0 && !"Backspace".equals(key)) {
            JFormattedTextField.AbstractFormatter formatter = campoOrigen.getFormatter();
            try {
                formatter.stringToValue(valorCampoDestino);
            } catch (ParseException pe) {
                mensajeError = "Formato incorrecto.";
                return;
            }
        }
        if ("Backspace".equals(key)) {
            // For example "125" becomes "12" with the caret at 2.
            if (pos > 0) {
                valorCampoDestino = valorCampoDestino.substring(0, pos - 1)
                        + valorCampoDestino.substring(pos);
                campoDestino.setText(valorCampoDestino);
                campoDestino.setCaretPosition(pos - 1);
            } else {
                // Cuenta los intentos de borrado con el campo vacio.
                contClean++;
                // Counts Backspace presses on an empty field. While fewer than maxClean (2), the
                // timer is restarted again.
                if (contClean < maxClean) {
                    TimerInactividadPresidents.initTV();
                }
            }
        } else if ("space".equals(key)) {
            // Appends a space at the end regardless of the caret.
            campoDestino.setText(valorCampoDestino + " ");
        } else if (key.equals("Cancelar") || key.equals("Aceptar") || key.charAt(0) == ' ') {
            // No se actualiza el campo de entrada de datos.
        } else {
            // pos equals the length, so textoTrasCursor is always empty. For example "12" plus "5" becomes
            // "125" with the caret at 3.
            String textoTrasCursor = valorCampoDestino.substring(pos);
            valorCampoDestino = valorCampoDestino.substring(0, pos)
                    + key + textoTrasCursor;
            campoDestino.setText(valorCampoDestino);
            campoDestino.setCaretPosition(pos + 1);
        }
    }

    /**
     * Listener para cada boton del teclado.
     */
    public class MyMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            try {
                String tecla = ((AppJButton) me.getComponent()).getName();

                keyPressedAction(tecla);
            } catch (VposUniversalException e) {
                log.fatal("error", e);
                excMenu = e;
            } catch (RuntimeException e) {
                log.fatal("error", e);
            }
        }
    }

    /**
     * Inicializa las definiciones de los teclados numericos.
     */
    private void initTeclados() {
        // Numerico 1.
        numerico1.add("63"); // Ancho.
        numerico1.add(n1Linea1);
        numerico1.add(n1Linea2);
        numerico1.add(n1Linea3);
        numerico1.add(n3Linea4);
        // Numerico 2.
        numerico2.add("63"); // Ancho.
        numerico2.add(n1Linea1);
        numerico2.add(n1Linea2);
        numerico2.add(n1Linea3);
        try {
            // The decimal key takes the configured separator. It becomes the button label, the
            // accepted key and the inserted character. "," is used if the configuration cannot be
            // read.
            n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
        } catch (VPosException e) {
            log.warn(e.getLocalizedMessage());
            n2Linea4[1][0] = ",";
        }
        numerico2.add(n2Linea4);
        // Numerico 3.
        numerico3.add("63"); // Ancho.
        numerico3.add(n1Linea1);
        numerico3.add(n1Linea2);
        numerico3.add(n1Linea3);
        numerico3.add(n3Linea4);
        // Numerico 4.
        numerico4.add("63"); // Ancho.
        numerico4.add(n1Linea1);
        numerico4.add(n1Linea2);
        numerico4.add(n1Linea3);
    }

    /**
     * Muestra el teclado en la ventana.
     */
    private void mostrarTeclado() {
        // Only the numerico2 layout (digits plus the decimal key) is ever shown.
        initComponents(numerico2);
        end();
        campoDestino.setCaretPosition(0);
        pack();
    }

    /**
     * Agrega el panel del teclado.
     */
    private void setLineas() {
        // The keyboard sits at gridy=1, below the entry panel at gridy=0.
        componentes.add(jpTeclado,
                UtilFormas.setGridContraints("gridx=0,gridy=1,fill="
                        + GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
    }

    /**
     * Agrega todo lo necesario para el funcionamiento.
     */
    private void end() {
        // Adicionando los diferentes componentes...
        getContentPane().remove(componentes);
        componentes = new JPanel(new GridBagLayout());
        componentes.setBackground(colorBackgroundPanel);
        // The old panel is removed first so that rebuilding does not stack a second copy in the
        // content pane.
        componentes.add(getEntradaDatos(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill="
                        + GridBagConstraints.CENTER, GridBagConstraints.CENTER,
                new Insets(5, 0, 5, 0)));
        // Agregar lineas.
        setLineas();
        getContentPane().add(componentes);
        validate();
    }

    /**
     * Obtiene el valor de una posible Excepcion.
     *
     * @return Excepcion
     */
    public Exception getExcMenu() {
        return excMenu;
    }

    /**
     * Procesar la entrada de datos.
     *
     * @return true si ok
     */
    @Override
    public boolean isButtonFlag() {
        return buttonFlag;
    }
}
