package ve.com.megasoft.cards.formas.tecladoVirtual;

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
import ve.com.megasoft.cards.formas.AbstractDialogoBase;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class TecladoMoneda extends AbstractDialogoBase {

    private static final long serialVersionUID = 5685067944960708955L;

    private static final Logger log = LogManager.getLogger(TecladoMoneda.class);

    /** The nullexc. */
    protected static final Exception NULLEXC = null;

    /**
     * instance. Devuelve una sola instancia
     */
    private static TecladoMoneda instance;

    /**
     * parent. Frame que instancio el JDialog
     * 
     */
    protected transient JFrame parent;

    /**
     * configuracion. ConfiguracionVU
     * 
     */
    protected transient ConfiguracionVU configuracion;

    /**
     * campoOrigen. Campo de texto que recibe el valor ingresado desde el
     * teclado
     * 
     */
    protected transient JFormattedTextField campoOrigen;

    /**
     * campoDestino. Campo de texto donde se muestra el valor ingresado desde
     * el teclado
     * 
     */

    protected transient JFormattedTextField campoDestino;

    /**
     * size. Tamaño del teclado
     * 
     */
    protected transient int size;

    /**
     * modal. Significa que el foco se centra en esa ventana
     * 
     */
    protected boolean modal;

    /**
     * excMenu. Excepcion capturada por el listener
     * 
     */
    protected transient Exception excMenu;

    /**
     * nombreRecurso. nombre de recurso
     * 
     * @serial nombreRecurso String
     */
    protected String nombreRecurso;

    /**
     * transMap. Map de traduccion de las teclas
     */
    protected Map<String, String> transMap = new HashMap<>();

    /**
     * componentes. contenedor
     * 
     * @see JPanel
     */
    protected JPanel componentes = new JPanel();

    /** The botones. */
    protected Vector botones = new Vector();

    /**
     * jpEntradaDatos. Entrada de Datos
     * 
     * @see JPanel
     */
    protected JPanel jpEntradaDatos;

    /**
     * jpLinea. Vector de lineas de Botones
     * 
     * @see jpTeclado
     * 
     */
    protected JPanel[] jpLinea = new JPanel[4];

    /**
     * jpTeclado. Panel del Teclado
     * 
     */
    protected JPanel jpTeclado = new JPanel();

    /**
     * literalCampo. obtiene el texto del Campo
     * 
     * @serial literalCampo String
     */
    protected String literalCampo;

    /**
     * jlEtiqueta. campo o etiqueta (nombre)
     * 
     * @see JLabel
     * @serial jlEtiqueta JLabel
     */
    protected JLabel jlEtiqueta;

    /**
     * numerico1. Vector para teclado numerico sin separador decimal
     */
    protected Vector<Object> numerico1 = new Vector<>();

    /**
     * numerico2. Vector para teclado numerico con separador decimal
     * 
     */
    protected Vector<Object> numerico2 = new Vector<>();

    /**
     * numerico3. Vector para teclado numerico sin separador decimal
     */
    protected Vector<Object> numerico3 = new Vector<>();

    /**
     * numerico4. Vector para teclado numerico de tres lineas
     */
    protected transient Vector<Object> numerico4 = new Vector<>();

    /**
     * abLinea4. Caracteres de la linea alfabetica
     */
    protected transient String[][] abLinea4 = { {"space", "8", "1"}, {"Aceptar", "2", "1"}};

    /**
     * abLinea5. Caracteres de la linea alfabetica
     */
    protected transient String[][] abLinea5 = { {"123", "8", "1"}, {"Aceptar", "2", "1"}};

    /**
     * n1Linea1. Caracteres de la linea en valores numericos
     */
    protected transient String[][] n1Linea1 = { {"7", "1", "0"}, {"8", "1", "0"}, {"9", "1", "0"},
            {"Backspace", "1", "0", "backspace.gif"}};

    /**
     * n1Linea2. Caracteres de la linea en valores numericos
     */
    protected transient String[][] n1Linea2 = { {"4", "1", "0"}, {"5", "1", "0"}, {"6", "1", "0"},
            {"Cancelar", "1", "0"}};

    /**
     * n1Linea3. Caracteres de la linea en valores numericos
     */
    protected transient String[][] n1Linea3 = { {"1", "1", "0"}, {"2", "1", "0"}, {"3", "1", "0"},
            {"Aceptar", "1", "0", "", "2"}};

    /**
     * n1Linea4. Caracteres de la linea en valores numericos
     */
    protected transient String[][] n1Linea4 = { {"", "1", "0"}, {"0", "1", "0"},
            {"Backspace", "1", "0", "backspace.gif"}};

    /**
     * n2Linea4. Caracteres de la linea en valores numericos
     */
    protected transient String[][] n2Linea4 = { {"0", "2", "1"}, {",", "1", "0"}};

    /**
     * n3Linea4. Caracteres de la linea en valores numericos
     */
    protected transient String[][] n3Linea4 = {{"0", "3", "1"}};

    private int contClean = 0;
    private int maxClean = 2;
    /** Temporizador de cierre automatico del dialogo actual */
    private transient Reminder reminder;

    /**
     * colorButtonsBackground. Color de los botones
     * 
     */
    public static Color colorButtonsBackground = new Color(221, 221, 221);

    /** The color buttons foreground. */
    public static Color colorButtonsForeground = Color.BLACK;

    /**
     * colorPanelBackground. Color del panel de datos
     * 
     */
    public static Color colorPanelBackground = new Color(215, 215, 215);

    /** The color background panel. */
    public static Color colorBackgroundPanel = new Color(215, 215, 215);

    /**
     * fontButtons. fuente de los botones
     * 
     */
    public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);

    /**
     * fontTitle. fuente del titulo
     * 
     */
    public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);

    /**
     * titleColor. Color del Titulo
     * 
     */
    public static Color titleColor = Color.BLACK;

    /**
     * getInstance. Recupera la Instancia One Shot del singleton en caso de no
     * tenerla llama al constructor
     * 
     * @param newParent
     *            newParent
     * @param newConfiguracion
     *            newConfiguracion
     * @param literal
     *            literal
     * @param campoIn
     *            campoIn
     * @return TecladoMoneda instance
     */
    public static TecladoMoneda getInstance(JFrame newParent, ConfiguracionVU newConfiguracion, String literal,
            JFormattedTextField campoIn) {
        // Reset to false by windowAction on any command.
        isVisibleTeclado = true;
        // Colons are removed from the label before it becomes the border title.
        literal = Util.replace(literal, ":", "");
        // On reuse, the parent and configuration passed in are ignored; only the title, the origin
        // field and the displayed value change, and the data timeout is rearmed. A value whose
        // parsed amount is not above zero is shown as an empty field.
        if (instance != null) {
            TecladoMoneda.instance.literalCampo = literal;
            TecladoMoneda.instance.getReloadTitle();
            TecladoMoneda.instance.campoOrigen = campoIn;
            double monto = Conversion.formatMontoDouble(campoIn.getText().trim());
            if (monto > 0) {
                TecladoMoneda.instance.campoDestino.setText(campoIn.getText().trim());
            } else {
                TecladoMoneda.instance.campoDestino.setText("");
            }
            if (instance.reminder != null) {
                instance.reminder.timer.cancel();
                instance.reminder = null;
            }
            if (instance.configuracion.getTimeoutDatos() > 0) {
                instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
            }
            TimerInactividadCards.startTVM(instance);
            TimerInactividadCards.initTVM();
            instance.pack();
            instance.setVisible(true);
        } else {
            instance = new TecladoMoneda(newParent, newConfiguracion, literal, campoIn);
        }
        return instance;
    }

    /**
     * Instantiates a new TecladoMoneda.
     * 
     * @param newParent
     *            newParent
     * @param newConfiguracion
     *            newConfiguracion
     * @param literal
     *            literal
     * @param campoIn
     *            campoIn
     */
    public TecladoMoneda(JFrame newParent, ConfiguracionVU newConfiguracion, String literal,
            JFormattedTextField campoIn) {
        super(newParent, newConfiguracion);
        if (newConfiguracion.getTimeoutDatos() > 0) {
            // The Reminder is created only for a positive data timeout.
            reminder = new Reminder(newConfiguracion.getTimeoutDatos());
        }
        literal = Util.replace(literal, ":", "");
        initTeclados();
        this.configuracion = newConfiguracion;
        this.parent = newParent;
        this.campoOrigen = campoIn;
        this.literalCampo = literal;
        // Must run after the assignments above: initComponents reads configuracion,
        // getEntradaDatos reads literalCampo, and getCampo reads campoOrigen.
        mostrarTeclado();
        // Set before startTVM so the timer receives this dialog rather than a previous instance or
        // null.
        TecladoMoneda.instance = this;
        // Placed at the parent's top-left corner.
        this.setLocation(newParent.getLocation().x, newParent.getLocation().y);
        this.setAlwaysOnTop(true);
        TimerInactividadCards.startTVM(instance);
        TimerInactividadCards.initTVM();
        this.setResizable(false);
        this.setVisible(true);
    }

    /**
     * windowAction. Procesa el comando recibido por la ventana
     * 
     * @param actionCommand
     *            cmd String
     */
    @Override
    public void windowAction(Object actionCommand) {
        // The inactivity timer is cancelled for every command, including ones not matched below.
        TimerInactividadCards.cancelTVM();
        boolean closeWindow = false;
        String cmd = null;
        if (actionCommand != null) {
            if (actionCommand instanceof ActionEvent)
                cmd = ((ActionEvent) actionCommand).getActionCommand();
            else {
                cmd = actionCommand.toString();
            }

        }

        // cmd.ok copies the value but leaves the window visible. cmd.process copies and hides.
        // cmd.hide and cmd.cancel hide without copying.
        if (cmd.equals("cmd.cancel")) {
            closeWindow = true;
            buttonFlag = false;
            this.setVisible(false);
        } else if (cmd.equals("cmd.ok")) {
            closeWindow = actionOK();
            buttonFlag = closeWindow;
        } else if (cmd.equals("cmd.hide")) {
            buttonFlag = false;
            this.setVisible(false);
        } else if (cmd.equals("cmd.process")) {
            buttonFlag = actionOK();
            this.setVisible(false);
        }
        // Any command, even an unknown one, marks the keyboard as no longer visible.
        isVisibleTeclado = false;
    }

    /**
     * initComponents. Crea los botones del teclado a partir de sus lineas
     * 
     * @param teclado
     *            teclado
     */

    private void initComponents(Vector teclado) {

        String tecla = null;
        int index, longitud, posX;
        int indice = 0;

        setTitle(configuracion.getTitulo());

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Closing the window behaves like Cancelar: the dialog is hidden without copying
                // the value.
                windowAction("cmd.hide");
            }
        });

        Border edge = BorderFactory.createRaisedBevelBorder();

        jpTeclado = new JPanel(new GridBagLayout());

        // Entry 0 of the keyboard vector is the ipadx given to every key, and entries 1 to 4 are
        // the four rows, so a vector passed here needs that layout. numerico4 holds only three
        // rows.
        int ancho = Integer.parseInt((String) teclado.get(0));
        for (int i = 0; i < 4; i++) {
            String[][] linea = (String[][]) teclado.get(i + 1);
            int cantProd = linea.length;
            posX = 0;

            for (index = 0; index < cantProd; index++) {
                tecla = linea[index][0];
                // Each label maps to itself, and keyPressedAction ignores any key not registered
                // here.
                transMap.put(tecla, tecla);

                longitud = Integer.parseInt(linea[index][1]);

                AppJButton iconButton = new AppJButton();

                if (configuracion.isBordeTeclado()) {
                    iconButton.setBorder(edge);
                }

                Dimension dAux = null;

                if (ConfiguracionVU.isModoAmpliado()) {
                    dAux = new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight);
                } else {
                    // Outside enlarged mode, a key whose third value is "1" is 100 by 50 pixels
                    // and any other key is 50 by 50. For example, the "0" key of n2Linea4 is 100
                    // wide.
                    dAux = new Dimension(50 * (linea[index][2].equals("1") ? (linea[index][2].equals("1") ? 2 : 1) : 1),
                            50);
                }

                iconButton.setPreferredSize(dAux);

                // A row entry with four values shows the backspace icon instead of its label.
                if (linea[index].length == 4) {
                    iconButton.setIcon(ConfiguracionVU.iBackspace);
                } else {
                    iconButton.setText(tecla);
                }

                iconButton.setBackground(colorButtonsBackground);

                iconButton.setFont(fontButtons);
                iconButton.setForeground(colorButtonsForeground);

                // indice runs across all rows, so a key's position in botones is its order in the
                // whole keyboard.
                botones.add(indice, iconButton);

                // Each key takes its gridwidth from its second value and starts at the running
                // posX. A row entry with five values spans two grid rows. With numerico2, Aceptar
                // sits at gridx 3, gridy 2 and also covers gridy 3, beside "0" (gridx 0, width 2)
                // and the decimal key (gridx 2).
                jpTeclado.add((AppJButton) botones.get(indice), UtilFormas
                        .setGridContraints(new StringBuilder().append("gridx=").append(posX).append(",gridy=")
                                .append(i).append(",gridwidth=").append(longitud).append(",gridheight=")
                                .append(linea[index].length == 5 ? "2" : "1").append(",fill=")
                                .append(GridBagConstraints.BOTH)
                                .append(",weightx=1.0,weighty=1.0,ipadx=").append(ancho)
                                .append(",ipady=0").toString(),
                        GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

                ((AppJButton) botones.get(indice)).setName(tecla);

                ((AppJButton) botones.get(indice)).addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // A VposUniversalException is kept in excMenu for getExcMenu; other
                        // runtime failures are only logged.
                        try {
                            String tecla = ((AppJButton) e.getSource()).getName();
                            keyPressedAction(tecla);

                        } catch (VposUniversalException e1) {
                            log.fatal("error", e1);
                            excMenu = e1;
                        } catch (RuntimeException e1) {
                            log.fatal("error", e1);
                        }

                    }

                });

                // Aceptar also fires cmd.process through windowAction, which copies the value to
                // the origin field and hides the keyboard. keyAction itself ignores this label.
                if ("Aceptar".equals(tecla)) {

                    ((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
                    ((AppJButton) botones.get(indice)).addActionListener(new java.awt.event.ActionListener() {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent event) {
                            windowAction(event);
                        }

                    });

                    ((AppJButton) botones.get(indice)).setVerifyInputWhenFocusTarget(true);

                }

                // Cancelar fires cmd.hide, so the origin field keeps its previous value.
                if ("Cancelar".equals(tecla)) {

                    ((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");
                    ((AppJButton) botones.get(indice)).addActionListener(new java.awt.event.ActionListener() {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent event) {
                            windowAction(event);
                        }
                    });
                }

                indice++;
                posX += longitud;

            }
        }

        jpTeclado.setBackground(new Color(215, 215, 215));
    }

    /**
     * keyPressedAction. Metodo encargado de controlar las teclas
     * 
     * @param keyChar
     *            caracter
     * @throws VposUniversalException
     */
    protected void keyPressedAction(String keyChar) throws VposUniversalException {
        // Cleared on every key so that getExcMenu reports only a failure of the latest key.
        excMenu = NULLEXC;
        if (transMap.containsKey(String.valueOf(keyChar))) {
            keyAction(keyChar);
        }

    }

    /**
     * actionOK. Copia el valor ingresado al campo de origen
     * 
     * @return true, if successful
     * @see ve.com.megasoft.cards.formas.AbstractDialogoBase#actionOK()
     */
    @Override
    protected boolean actionOK() {
        // Always returns true, so buttonFlag becomes true after cmd.ok or cmd.process.
        campoOrigen.setText(campoDestino.getText().trim());
        return true;
    }

    /**
     * @return the jpEntradaDatos
     */
    private JPanel getEntradaDatos() {
        // Built once; later title changes go through getReloadTitle.
        if (jpEntradaDatos != null) {
            return jpEntradaDatos;
        }

        jpEntradaDatos = new JPanel();

        jpEntradaDatos.setLayout(new GridBagLayout());
        jpEntradaDatos.setBackground(colorPanelBackground);

        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                EtchedBorder.LOWERED), new StringBuilder().append(" ").append(this.literalCampo).append(" ").toString(),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
        titledBorder.setTitleFont(fontTitle);
        titledBorder.setTitleColor(titleColor);
        jpEntradaDatos.setBorder(titledBorder);

        jpEntradaDatos.add(
                getCampo(),
                UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));

        return jpEntradaDatos;
    }

    /**
     * getReloadTitle. Recarga el titulo (titledBorder) de acuerdo al
     * literalCampo
     */
    private void getReloadTitle() {
        // Needs jpEntradaDatos to exist, which the constructor ensures before any reuse through
        // getInstance.
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                EtchedBorder.LOWERED), new StringBuilder().append(" ").append(this.literalCampo).append(" ").toString(),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

        titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
        jpEntradaDatos.setBorder(titledBorder);

    }

    /**
     * getCampo. Crear el campo y devuelve el campoText
     * 
     * @return campoText
     */
    private JFormattedTextField getCampo() {
        // The field is created once and reused, and each call reloads its text from the origin
        // field.
        if (campoDestino == null) {
            campoDestino = new JFormattedTextField();
            campoDestino.setPreferredSize(new Dimension(430, 27));
            campoDestino.setToolTipText("Indique el valor del campo " + this.literalCampo);
        }
        campoDestino.setText(campoOrigen.getText().trim());

        return campoDestino;
    }

    /**
     * keyAction. Aplica la tecla pulsada al valor del campo destino
     * 
     * @param key
     *            key
     * @throws VposUniversalException
     */
    protected void keyAction(String key) throws VposUniversalException {
        if(!"Cancelar".equals(key) && !"Aceptar".equals(key)){
            TimerInactividadCards.initTVM();
        }
        String textoTrasCursor, valorCampoDestino = "";
        campoDestino.requestFocusInWindow();
        int pos = campoDestino.getCaretPosition();
        valorCampoDestino = campoDestino.getText();
        // The caret read above is overwritten by the text length, so every edit happens at the end
        // of the field. The textoTrasCursor below is therefore always empty and a key is simply
        // appended.
        pos = valorCampoDestino.length();

        // While the current text does not parse with the origin field's formatter, the key is
        // dropped and only mensajeError is set; Backspace still acts. An empty field skips this
        // check.
        if (pos > 0 && !"Backspace".equals(key)) {
            JFormattedTextField.AbstractFormatter formatter = campoOrigen.getFormatter();
            try {
                formatter.stringToValue(valorCampoDestino);
            } catch (ParseException pe) {
                this.mensajeError = "Formato incorrecto.";
                return;
            }
        }

        if ("Backspace".equals(key)) {
            if (pos > 0) {
                valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
                campoDestino.setText(valorCampoDestino);
                campoDestino.setCaretPosition(pos - 1);
            } else {
                // Counts Backspace presses on an empty field. With maxClean at 2, only the first
                // such press restarts the timer a second time.
                contClean++;

                if (contClean < maxClean) {
                    TimerInactividadCards.initTVM();
                }
            }

        } else if ("space".equals(key)) {
            campoDestino.setText(valorCampoDestino + " ");

        } else if (!key.equals("Cancelar") && !key.equals("Aceptar")) {
            // A key whose label starts with a space is not inserted.
            if (key.charAt(0) != '\u0020') {
                textoTrasCursor = valorCampoDestino.substring(pos);
                valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
                campoDestino.setText(valorCampoDestino);
                campoDestino.setCaretPosition(pos + 1);
            }

        }
    }

    /**
     * Listener de mouse que procesa la tecla del boton pulsado.
     */
    public class MyMouseListener extends MouseAdapter {

        /**
         * mouseClicked.
         * 
         * @param me
         *            me
         * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseClicked(MouseEvent me) {

            try {
                // Same handling as the button listeners in initComponents: the failure is logged,
                // and a VposUniversalException is also kept for getExcMenu.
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
     * initTeclados. Inicialiazacion de la Matriz de Arreglos de los teclados
     */
    private void initTeclados() {

        numerico1.add("63");
        numerico1.add(n1Linea1);
        numerico1.add(n1Linea2);
        numerico1.add(n1Linea3);
        numerico1.add(n3Linea4);

        numerico2.add("63");
        numerico2.add(n1Linea1);
        numerico2.add(n1Linea2);
        numerico2.add(n1Linea3);
        try {
            // The decimal key's label comes from the VP configuration and falls back to a comma
            // when it cannot be read. This writes into the n2Linea4 array itself.
            n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
        } catch (VPosException e) {
            log.warn(e.getLocalizedMessage());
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
    }

    /**
     * mostrarTeclado. Construye el teclado numerico con decimales y lo
     * muestra
     */
    private void mostrarTeclado() {

        // Only the numeric keyboard with decimal separator is shown.
        initComponents(numerico2);

        // Must follow initComponents, since setLineas adds the jpTeclado panel that initComponents
        // replaces.
        end();
        // The field exists only after end has built the entry panel.
        campoDestino.setCaretPosition(0);
        this.pack();
    }

    /**
     * setLineas. Agrega el panel del teclado al contenedor
     */
    private void setLineas() {

        int y = 1;

        componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=" + y + ",fill="
                + GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

    }

    /**
     * end. Arma el contenedor con la entrada de datos y el teclado
     */
    private void end() {
        GridBagConstraints constraints;

        // The previous container is removed first so a rebuild does not leave a second copy in the
        // content pane.
        getContentPane().remove(componentes);
        componentes = new JPanel(new GridBagLayout());
        componentes.setBackground(colorBackgroundPanel);
        constraints = UtilFormas.setGridContraints("gridx=0,gridy=0,fill=" + GridBagConstraints.CENTER, GridBagConstraints.CENTER,
                new Insets(5, 0, 5, 0));

        // The entry panel goes in row 0, and setLineas puts the keypad in row 1.
        componentes.add(getEntradaDatos(), constraints);
        setLineas();

        getContentPane().add(componentes);

        this.validate();
    }

    /**
     * getExcMenu. Devuelve la Excepcion Lanzada
     * 
     * @return excMenu
     */
    public Exception getExcMenu() {
        return excMenu;
    }

    /*
     * (non-Javadoc)
     * @see ve.com.megasoft.cards.formas.AbstractDialogoBase#isButtonFlag()
     */
    @Override
    public boolean isButtonFlag() {
        // True only after cmd.ok or cmd.process; Cancelar, closing and cmd.cancel leave it false.
        return buttonFlag;
    }

}
