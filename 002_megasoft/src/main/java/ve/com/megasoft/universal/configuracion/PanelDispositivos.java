/*
 * Builds a Swing settings panel with three bordered sections, for a pinpad, a check reader and a
 * virtual keyboard, and fills their input controls from configuration singletons. The constructor
 * loads those singletons, builds each section through lazy getters that keep every control in a
 * field, and disables each section right after adding it. Each section has one toggle button whose
 * clicks reach windowAction. The button's disabled icon is the mode flag, so one click enables the
 * controls and the next saves and disables them. Pinpad and reader values go to the system
 * configuration's INI file; keyboard values go through universal-configuration setters.
 */
package ve.com.megasoft.universal.configuracion;

import gnu.io.CommPortIdentifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

public class PanelDispositivos extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LogManager.getLogger(PanelDispositivos.class);

    /**
     * Owner window handed to every error dialog raised while building or saving.
     */
    private JFrame parent;

    /**
     * Shown as the button icon while a section is being edited, and kept as the disabled icon
     * while the section is read-only. windowAction compares the disabled icon with this exact
     * instance using ==, so the mode check needs IMAGEN_GUARDAR and IMAGEN_EDITAR to be different
     * objects.
     */
    private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;

    /**
     * Shown as the button icon while a section is read-only; each click swaps it with
     * IMAGEN_GUARDAR between the icon and the disabled icon.
     */
    private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;

    /** Instancia de variable en memoria de configuracion de Vpos */
    ConfiguracionVU configuracion = null;

    /** Instancia de variable en memoria de configuracion de sistema */
    ConfiguracionVP sistConfiguracion = null;

    /** Instancia de variable en memoria de configuracion de pinpads */
    ConfiguracionPinpad configuracionPinpad = null;

    /**
     * Shared by the two masked text fields. getTextoTeclaCopia and getPuertoSerialLector each
     * assign a new formatter here before installing it, so after construction this holds whichever
     * was built last. No other method reads it.
     */
    MaskFormatter mascara;

    /**
     * INI file obtained from the system configuration. guardarCamposPinpad and guardarCamposLector
     * both write their keys into this object and then flush it. It stays null when the constructor
     * returns early after a failed singleton load.
     */
    IniFile vposFile;

    /**
     * Panel que contiene la información acerca del PinPad
     */
    private JPanel infoPinpad = null;

    /**
     * Panel que contiene la información acerca de los Lectores
     */
    private JPanel infoLector = null;

    /**
     * Panel que contiene la información acerca del PinPad (panel auxiliar)
     */
    private JPanel infoPinpadAux = null;

    /**
     * Panel que contiene la información acerca de los Lectores (panel auxiliar)
     */
    private JPanel infoLectorAux = null;

    /**
     * Panel que contiene la información acerca del Teclado Virtual
     */
    private JPanel infoTecladoVirtual = null;

    /**
     * Combo tipo de pinpad seleccionado
     */
    private JComboBox cbTipoPinpad = null;

    /**
     * Combo paridad
     */
    private JComboBox cbParidad = null;

    /**
     * Combo bits de datos
     */
    private JComboBox cbBitsDatos = null;

    /**
     * Combo velocidad
     */
    private JComboBox velocidad = null;

    /**
     * Checbox imprimir voucheres en el pinpad
     */
    private JCheckBox cbImprime = null;

    /**
     * Checbox Solicitar utilizacion de la funcion tecla copia del pinpad al imprimir
     */
    private JCheckBox cbTeclaCopia = null;

    /**
     * Checbox Usar Lector de Cheques
     */
    private JCheckBox cbUsarLector = null;

    /**
     * Checbox Usar Teclado Virtual
     */
    private JCheckBox cbTecladoVirtual = null;

    /**
     * Checbox Incluir Borde en Botones
     */
    private JCheckBox cbBordeTeclado = null;

    /**
     * Label velocidad
     */
    private JLabel jlVelocidad = null;

    /**
     * Label paridad
     */
    private JLabel jlParidad = null;

    /**
     * Label bits de datos
     */
    private JLabel jlBitsDatos = null;

    /**
     * Label tipo de pinpad
     */
    private JLabel jlTipo = null;

    /**
     * Label puerto serial pinpad
     */
    private JLabel jlPuertoSerial = null;

    /**
     * Label máxima cantidad de lineas que pueden ser impresas por bloque
     */
    private JLabel jlMaxLineasImpresion = null;

    /**
     * Label texto de pantalla para solicitar accionar la tecla imprimir copia
     */
    private JLabel jlTextoTeclaCopia = null;

    /**
     * Label tiempo máximo de espera para iniciar la impresión de la copia del cliente
     */
    private JLabel jlTimeoutTeclaCopia = null;

    /**
     * Puerto serial utilizado por el pinpad
     */
    private JComboBox puertoSerial = null;

    /**
     * Texto a mostrar en pantalla para solicitar presionar la tecla imprimir copia
     */
    private AppJFormattedTextField textoTeclaCopia = null;

    /**
     * Máxima cantidad de lineas de texto que pueden ser impresas por bloque
     */
    private JSpinner maxLineasImpresion = null;

    /**
     * Tiempo máximo de espera para habilita la funcion de imprimir la copia del voucher para el cliente
     */
    private JSpinner timeoutTeclaCopia = null;

    /**
     * Combo tipo de lector seleccionado
     */
    private JComboBox cbTipoLector = null;

    /**
     * Combo paridad Lector de Cheques
     */
    private JComboBox cbParidadLector = null;

    /**
     * Combo bits de datos Lector de Cheques
     */
    private JComboBox cbBitsDatosLector = null;

    /**
     * Combo velocidad Lector de Cheques
     */
    private JComboBox velocidadLector = null;

    /**
     * Label velocidad Lector de Cheques
     */
    private JLabel jlVelocidadLector = null;

    /**
     * Label paridad Lector de Cheques
     */
    private JLabel jlParidadLector = null;

    /**
     * Label bits de datos Lector de Cheques
     */
    private JLabel jlBitsDatosLector = null;

    /**
     * Label tipo de lector
     */
    private JLabel jlTipoLector = null;

    /**
     * Label puerto serial Lector de Cheques
     */
    private JLabel jlPuertoSerialLector = null;

    /**
     * Puerto serial utilizado por el Lector de Cheques
     */
    private AppJFormattedTextField puertoSerialLector = null;

    /**
     * Boton para editar configuracion pinpad
     */
    private AppJButton savePinpad = null;

    /**
     * Boton para editar configuracion lector
     */
    private AppJButton saveLector = null;

    /**
     * Boton para editar configuracion teclado virtual
     */
    private AppJButton saveTeclado = null;

    /**
     * Action command of the pinpad toggle button. windowAction compares the event's command with
     * these three strings to decide which section to switch.
     */
    protected static final String EDIT_PINPAD = "editPinpad";

    /**
     * Action command set on the reader's toggle button in getSaveLector.
     */
    protected static final String EDIT_LECTOR = "editLector";

    /**
     * Action command set on the keyboard's toggle button in getSaveTeclado.
     */
    protected static final String EDIT_TECLADO = "editTeclado";

    /**
     * Needs all three configuration singletons before any control can be built, because every
     * getter reads its starting value from one of them. If any getInstance call throws, an error
     * dialog appears and the constructor returns with no sections added, so every control field
     * stays null and the panel is empty.
     */
    public PanelDispositivos(JFrame parent) {
        super(new GridBagLayout());
        this.parent = parent;

        try {
            configuracion = ConfiguracionVU.getInstance();
            sistConfiguracion = ConfiguracionVP.getInstance();
            configuracionPinpad = ConfiguracionPinpad.getInstance();
        } catch (Exception e) {
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                    "Error al cargar la configuración de dispositivos",
                    "Configuración Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Must run after the singletons load. Both the pinpad and the reader saves write through
        // this reference rather than opening a file of their own.
        vposFile = sistConfiguracion.getVposConf();

        try {
            // Each section is added first and only then disabled. The desactivar methods call
            // setEnabled on fields that exist only after the section's getter has built them, so
            // calling them earlier would throw NullPointerException. Controls are created enabled,
            // and this step is what makes every section start read-only.
            this.add(getPinpad(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2", 10, new Insets(20, 5, 0, 5)));
            desactivarCamposPinpad();
            this.add(getLector(), UtilFormas.setGridContraints("gridx=0,gridy=2,fill=2", 10, new Insets(20, 5, 0, 5)));
            desactivarCamposLector();
            // The keyboard section is placed last in the column, and its bottom inset of 100
            // leaves empty space under it.
            this.add(getTecladoVirtual(),
                    UtilFormas.setGridContraints("gridx=0,gridy=3,fill=2", 10, new Insets(20, 5, 100, 5)));
            desactivarCamposTeclado();
        } catch (Exception e) {
            // A failure while building one section is logged and reported. Sections after it in this
            // block are never added, and their fields remain null.
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                    "Error al construir el panel de dispositivos",
                    "Configuración Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds the pinpad section on the first call and returns the same panel on later calls. The
     * auxiliary panel with the serial link settings fills row 0 across six columns. Rows 1 to 3
     * hold the print checkbox, the line count, the pause checkbox, the timeout, the screen text
     * and the toggle button.
     */
    private JPanel getPinpad() {
        if (infoPinpad == null) {

            infoPinpad = new JPanel();
            infoPinpad.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Pinpad ",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
            titledBorder.setTitleColor(Color.BLACK);
            titledBorder.setTitleFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
            infoPinpad.setBorder(titledBorder);

            // getPinpadAux builds the combos that desactivarCamposPinpad later disables, so this
            // call must stay inside the getter that the constructor runs before disabling.
            infoPinpad.add(getPinpadAux(),
                    UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=6", 17, new Insets(0, 10, 5, 0)));

            infoPinpad.add(getCbImprime(),
                    UtilFormas.setGridContraints("gridx=4,gridy=1,gridwidth=2", 17, new Insets(0, 0, 5, 0)));

            // Must be created before getMaxLineasImpresion runs, because that getter links this
            // label to the spinner with setLabelFor. Reversing the two steps would throw
            // NullPointerException.
            jlMaxLineasImpresion = new JLabel();
            jlMaxLineasImpresion.setText("N° Líneas x Bloque: ");
            jlMaxLineasImpresion.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_B);
            jlMaxLineasImpresion.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpad.add(jlMaxLineasImpresion,
                    UtilFormas.setGridContraints("gridx=0,gridy=2", 17, new Insets(0, 10, 5, 5)));

            infoPinpad.add(getMaxLineasImpresion(),
                    UtilFormas.setGridContraints("gridx=1,gridy=2", 17, new Insets(0, 0, 5, 20)));

            infoPinpad.add(getCbTeclaCopia(),
                    UtilFormas.setGridContraints("gridx=2,gridy=2,gridwidth=2", 17, new Insets(0, 0, 5, 0)));

            // Created before getTimeoutTeclaCopia for the same setLabelFor reason.
            jlTimeoutTeclaCopia = new JLabel();
            jlTimeoutTeclaCopia.setText("Timeout Pausa: ");
            jlTimeoutTeclaCopia.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_P);
            jlTimeoutTeclaCopia.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpad.add(jlTimeoutTeclaCopia,
                    UtilFormas.setGridContraints("gridx=0,gridy=3", 17, new Insets(0, 10, 5, 0)));

            infoPinpad.add(getTimeoutTeclaCopia(),
                    UtilFormas.setGridContraints("gridx=1,gridy=3", 17, new Insets(0, 0, 5, 0)));

            // Created before getTextoTeclaCopia, which links the text field to this label.
            jlTextoTeclaCopia = new JLabel();
            jlTextoTeclaCopia.setText("Texto Pantalla: ");
            jlTextoTeclaCopia.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_X);
            jlTextoTeclaCopia.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpad.add(jlTextoTeclaCopia,
                    UtilFormas.setGridContraints("gridx=2,gridy=3", 17, new Insets(0, 5, 5, 0)));

            infoPinpad.add(getTextoTeclaCopia(),
                    UtilFormas.setGridContraints("gridx=3,gridy=3,gridwidth=2", 17, new Insets(0, 0, 5, 0)));

            infoPinpad.add(getSavePinpad(),
                    UtilFormas.setGridContraints("gridx=4,gridy=3,gridwidth=2", 13, new Insets(0, 0, 5, 2)));

        }

        // The guard keeps the string concatenation and the panel's toString from running unless
        // debug logging is on; every getter below repeats this pattern after its null check.
        if (log.isDebugEnabled()) {
            log.debug("infoPinpad:" + infoPinpad);
        }
        return infoPinpad;
    }

    /**
     * Lays out the serial link settings in two rows: emulator, port and speed plus a spacer in row
     * 1, and parity and data bits in row 2. Each label is built before the getter of the control
     * beside it, because getCbTipoPinpad and getPuertoSerial call setLabelFor on their label.
     */
    private JPanel getPinpadAux() {
        if (infoPinpadAux == null) {

            infoPinpadAux = new JPanel();
            infoPinpadAux.setLayout(new GridBagLayout());

            jlTipo = new JLabel();
            jlTipo.setText("Emulador: ");
            jlTipo.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_T);
            jlTipo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpadAux.add(jlTipo, UtilFormas.setGridContraints("gridx=0,gridy=1", 17, new Insets(0, 0, 5, 2)));

            infoPinpadAux.add(getCbTipoPinpad(),
                    UtilFormas.setGridContraints("gridx=1,gridy=1", 17, new Insets(0, 0, 5, 40)));

            jlPuertoSerial = new JLabel();
            jlPuertoSerial.setText("Puerto Serial: ");
            jlPuertoSerial.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_S);
            jlPuertoSerial.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpadAux.add(jlPuertoSerial, UtilFormas.setGridContraints("gridx=2,gridy=1", 17, new Insets(0, 0, 5, 2)));

            infoPinpadAux.add(getPuertoSerial(),
                    UtilFormas.setGridContraints("gridx=3,gridy=1", 17, new Insets(0, 0, 5, 40)));

            jlVelocidad = new JLabel();
            jlVelocidad.setText("Velocidad: ");
            jlVelocidad.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_E);
            jlVelocidad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpadAux.add(jlVelocidad, UtilFormas.setGridContraints("gridx=4,gridy=1", 17, new Insets(0, 0, 5, 0)));

            infoPinpadAux.add(getVelocidad(),
                    UtilFormas.setGridContraints("gridx=5,gridy=1", 17, new Insets(0, 0, 5, 0)));

            // A label of three spaces with a right inset of 30 occupies column 6, widening row 1
            // past the speed combo.
            JLabel jlEspacioPinpad = new JLabel();
            jlEspacioPinpad.setText("   ");
            infoPinpadAux.add(jlEspacioPinpad, UtilFormas.setGridContraints("gridx=6,gridy=1", 17, new Insets(0, 0, 5, 30)));

            jlParidad = new JLabel();
            jlParidad.setText("Paridad: ");
            jlParidad.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_F);
            jlParidad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpadAux.add(jlParidad, UtilFormas.setGridContraints("gridx=0,gridy=2", 17, new Insets(0, 0, 5, 2)));

            infoPinpadAux.add(getParidad(), UtilFormas.setGridContraints("gridx=1,gridy=2", 17, new Insets(0, 0, 5, 0)));

            jlBitsDatos = new JLabel();
            jlBitsDatos.setText("Bits de Datos: ");
            jlBitsDatos.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_O);
            jlBitsDatos.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoPinpadAux.add(jlBitsDatos, UtilFormas.setGridContraints("gridx=2,gridy=2", 17, new Insets(0, 0, 5, 2)));

            infoPinpadAux.add(getBitsDatos(), UtilFormas.setGridContraints("gridx=3,gridy=2", 17, new Insets(0, 0, 5, 0)));

        }

        if (log.isDebugEnabled()) {
            log.debug("infoPinpadAux:" + infoPinpadAux);
        }
        return infoPinpadAux;
    }

    /**
     * Holds only the use-reader checkbox. getLector places it in row 0 of the reader panel, across
     * three columns.
     */
    private JPanel getLectorAux() {
        if (infoLectorAux == null) {

            infoLectorAux = new JPanel();
            infoLectorAux.setLayout(new GridBagLayout());

            infoLectorAux.add(getCbUsarLector(),
                    UtilFormas.setGridContraints("gridx=0,gridy=0", 17, new Insets(0, 0, 5, 0)));

        }

        if (log.isDebugEnabled()) {
            log.debug("infoLectorAux:" + infoLectorAux);
        }
        return infoLectorAux;
    }

    /**
     * Starts from configuracionPinpad.isSolicitarTeclaCopia(), and guardarCamposPinpad saves it as
     * 1 or 0 under the solicitarTeclaCopia key.
     */
    private JCheckBox getCbTeclaCopia() {
        if (cbTeclaCopia == null) {
            cbTeclaCopia = new JCheckBox("Pausa previo a Copia");
            cbTeclaCopia.setSelected(configuracionPinpad.isSolicitarTeclaCopia());
            cbTeclaCopia.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        }

        if (log.isDebugEnabled()) {
            log.debug("cbTeclaCopia:" + cbTeclaCopia);
        }
        return cbTeclaCopia;
    }

    /**
     * Fills the emulator combo from two comma-separated lists in the universal configuration:
     * descriptions from getEmulador and ids from getId, paired by position. The entry whose id
     * matches the pinpad's current type is selected. The item value stored on save is the id, not
     * the description.
     */
    private JComboBox getCbTipoPinpad() {
        String emulador = "";
        String id = "";
        int cont = 0;
        int pos = 0;

        if (cbTipoPinpad == null) {
            cbTipoPinpad = new JComboBox();

            emulador = configuracion.getEmulador();
            id = configuracion.getId();

            // The current type is a number, compared with each id token as text. An id token with
            // a space or leading zero, such as " 2" or "02", does not match type 2.
            int tipo = configuracionPinpad.getTipo();

            // StringTokenizer skips empty tokens, so "1,,2" yields two ids, not three. Pairing is
            // by position, so removing a token from one list shifts every later pair.
            StringTokenizer desc = new StringTokenizer(emulador, ",");
            StringTokenizer valor = new StringTokenizer(id, ",");
            // A length mismatch only raises a warning dialog; building continues. The loop stops
            // at the shorter list, and any entries left over in the other list are ignored.
            if (valor.countTokens() != desc.countTokens()) {
                OwnOptionPane.showMessageDialog(parent,
                        "Error en archivo de configuración (vposuniversal.ini)."
                                + "Por favor verifique la sección pinpads.",
                        "Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
            }

            // Example: descriptions "A,B,C", ids "1,2,3" and type 2. The loop adds three items,
            // the second id equals "2" when cont is 1, so pos becomes 1 and B is selected.
            while (valor.hasMoreTokens() && desc.hasMoreTokens()) {
                String idPinpad = valor.nextToken();
                cbTipoPinpad.addItem(new InfoCombo(desc.nextToken(), idPinpad));
                // When several ids equal the type, the last one wins. When none does, pos stays 0
                // and the first entry is selected.
                if (idPinpad.equals(tipo + "")) {
                    pos = cont;
                }
                cont++;
            }

            cbTipoPinpad.setPreferredSize(new Dimension(100, 21));
            cbTipoPinpad.setToolTipText("Indique el tipo de pinpad a utilizar");
            // With no tokens at all the combo is empty, and setSelectedIndex(0) throws
            // IllegalArgumentException, which the constructor's catch reports as a build error.
            cbTipoPinpad.setSelectedIndex(pos);
            cbTipoPinpad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            // jlTipo must already exist here; getPinpadAux creates it just before calling this
            // getter.
            jlTipo.setLabelFor(cbTipoPinpad);

        }

        if (log.isDebugEnabled()) {
            log.debug("cbTipoPinpad:" + cbTipoPinpad);
        }
        return cbTipoPinpad;
    }

    /**
     * Lists the serial ports that the gnu.io library reports when this getter first runs. Each
     * port's name is used both as the shown text and as the value saved under pinpad/puerto. A
     * port that appears later is not offered until a new panel is built.
     */
    private JComboBox getPuertoSerial() {

        if (puertoSerial == null) {

            // No port type filter is applied, so every identifier the library enumerates is
            // listed, including any non-serial ones it reports.
            Enumeration ports = CommPortIdentifier.getPortIdentifiers();
            puertoSerial = new JComboBox();

            while (ports.hasMoreElements()) {
                CommPortIdentifier ident = (CommPortIdentifier) ports.nextElement();
                puertoSerial.addItem(new InfoCombo(ident.getName(), ident.getName()));
            }
            puertoSerial
                    .setToolTipText("Indique el identificador de puerto serial a utilizar, ej: COM1, /dev/ttyS0");
            puertoSerial.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            jlPuertoSerial.setLabelFor(puertoSerial);
            // Scans every item, and the one whose name equals the configured port is selected;
            // with duplicate names, the last match stays selected. With no match, the combo keeps
            // the first port, which its default model selects when the first item is added.
            for (int i = 0; i < puertoSerial.getItemCount(); i++) {
                if (((InfoCombo) puertoSerial.getItemAt(i)).getValor().equals(configuracionPinpad.getPuerto())) {
                    puertoSerial.setSelectedIndex(i);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("puertoSerial:" + puertoSerial);
        }
        return puertoSerial;
    }

    /**
     * Offers a fixed list of seven line speeds and selects the one equal to the pinpad's
     * configured speed. Example: configured 9600 becomes the text "9600", which matches at index
     * 3. A speed outside the list, such as 115200, leaves index 0, so saving without touching the
     * combo would write 1200.
     */
    private JComboBox getVelocidad() {

        if (velocidad == null) {
            int cont = 0;

            int pos = 0;

            String valor[] = new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600" };
            velocidad = new JComboBox();
            velocidad.setPreferredSize(new Dimension(65, 21));
            velocidad.setToolTipText("Indique la velocidad de comunicación del pinpad");
            velocidad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            // Appending "" turns the configured speed into text so it can be compared with the
            // list entries using equals.
            String velocidadActual = configuracionPinpad.getVelocidad() + "";

            for (int i = 0; i < valor.length; i++) {
                velocidad.addItem(new InfoCombo(valor[i], valor[i]));
                if (valor[i].equals(velocidadActual)) {
                    pos = cont;
                }
                cont++;
            }

            velocidad.setSelectedIndex(pos);
        }
        if (log.isDebugEnabled()) {
            log.debug("velocidad:" + velocidad);
        }

        return velocidad;
    }

    /**
     * Shows a Spanish description but stores a one-letter code: Par as E, Impar as O, Ninguna as
     * N. The configured parity, in text form, must be exactly one of those letters to match. For
     * example, N selects Ninguna at index 2, and anything else selects Par.
     */
    private JComboBox getParidad() {
        if (cbParidad == null) {

            int cont = 0;
            int pos = 0;
            String descripcion[] = new String[] { "Par", "Impar", "Ninguna" };
            String valor[] = new String[] { "E", "O", "N" };
            cbParidad = new JComboBox();
            cbParidad.setPreferredSize(new Dimension(100, 21));
            cbParidad.setToolTipText("Indique la paridad");
            cbParidad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            String paridadActual = configuracionPinpad.getParidad() + "";

            for (int i = 0; i < descripcion.length; i++) {
                cbParidad.addItem(new InfoCombo(descripcion[i], valor[i]));
                if (valor[i].equals(paridadActual)) {
                    pos = cont;
                }
                cont++;
            }

            cbParidad.setSelectedIndex(pos);

        }

        if (log.isDebugEnabled()) {
            log.debug("cbParidad:" + cbParidad);
        }
        return cbParidad;
    }

    /**
     * Offers 5 to 8 data bits. A configured value of 8 becomes "8" and selects index 3; a value
     * outside 5 to 8 leaves 5 selected.
     */
    private JComboBox getBitsDatos() {
        if (cbBitsDatos == null) {

            int cont = 0;
            int pos = 0;
            String valor[] = new String[] { "5", "6", "7", "8" };
            cbBitsDatos = new JComboBox();
            cbBitsDatos.setPreferredSize(new Dimension(48, 21));
            cbBitsDatos.setToolTipText("Indique el número de bits de datos");
            cbBitsDatos.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            String bitsDatosActual = configuracionPinpad.getBitsDatos() + "";

            for (int i = 0; i < valor.length; i++) {
                cbBitsDatos.addItem(new InfoCombo(valor[i], valor[i]));
                if (valor[i].equals(bitsDatosActual)) {
                    pos = cont;
                }
                cont++;
            }

            cbBitsDatos.setSelectedIndex(pos);
        }

        if (log.isDebugEnabled()) {
            log.debug("cbBitsDatos:" + cbBitsDatos);
        }
        return cbBitsDatos;
    }

    /**
     * Starts from configuracionPinpad.isImprime(), and is saved as 1 or 0 under the imprime key.
     */
    private JCheckBox getCbImprime() {

        if (cbImprime == null) {
            cbImprime = new JCheckBox("Imprimir");
            cbImprime.setSelected(configuracionPinpad.isImprime());
            cbImprime.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        }

        if (log.isDebugEnabled()) {
            log.debug("cbImprime:" + cbImprime);
        }
        return cbImprime;
    }

    /**
     * Spinner for the number of lines printed per block, limited to 1 to 20 in steps of 1, and
     * starting at the configured maxLineasVoucher.
     */
    private JSpinner getMaxLineasImpresion() {
        if (maxLineasImpresion == null) {
            final int min = 1;
            final int max = 20;
            final int step = 1;
            int initValue = configuracionPinpad.getMaxLineasVoucher();

            // SpinnerNumberModel rejects a starting value outside its minimum and maximum with
            // IllegalArgumentException. A stored value of 0 or 21 therefore makes this getter
            // throw, and the constructor reports a build error.
            SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
            maxLineasImpresion = new JSpinner(model);
            maxLineasImpresion
                    .setToolTipText("Indique la máxima cantidad de líneas que pueden ser impresas por bloque");
            // jlMaxLineasImpresion is created in getPinpad just before this getter is called.
            jlMaxLineasImpresion.setLabelFor(maxLineasImpresion);
            maxLineasImpresion.setPreferredSize(new Dimension(45, 21));
            maxLineasImpresion.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

        }
        if (log.isDebugEnabled()) {
            log.debug("maxLineasImpresion:" + maxLineasImpresion);
        }
        return maxLineasImpresion;
    }

    /**
     * Spinner for the pause timeout, limited to 0 to 255 in steps of 1. A stored value outside
     * that range makes the model constructor throw, as with the line-count spinner.
     */
    private JSpinner getTimeoutTeclaCopia() {
        if (timeoutTeclaCopia == null) {
            final int min = 0;
            final int max = 255;
            final int step = 1;
            int initValue = configuracionPinpad.getTimeoutTextoCopia();

            // Example: a configured timeout of 30 starts the spinner at 30. Arrows stop at 0 and
            // 255, and guardarCamposPinpad saves the current value's decimal text, such as "30".
            SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
            timeoutTeclaCopia = new JSpinner(model);
            timeoutTeclaCopia
                    .setToolTipText(
                            "Indique el valor del máximo tiempo de espera para iniciar la impresión de la copia del cliente");
            jlTimeoutTeclaCopia.setLabelFor(timeoutTeclaCopia);
            timeoutTeclaCopia.setPreferredSize(new Dimension(45, 21));
            timeoutTeclaCopia.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

        }
        if (log.isDebugEnabled()) {
            log.debug("timeoutTeclaCopia:" + timeoutTeclaCopia);
        }
        return timeoutTeclaCopia;
    }

    /**
     * Text field for the message shown on the pinpad before the copy. The mask of sixteen
     * asterisks accepts any character in each of sixteen positions, which caps the length at
     * sixteen.
     */
    private AppJFormattedTextField getTextoTeclaCopia() {
        if (textoTeclaCopia == null) {
            try {
                // The formatter is stored in the shared mascara field and then installed into the
                // new field. getPuertoSerialLector later replaces the field's reference, but this
                // text field keeps its own formatter.
                mascara = new MaskFormatter("****************");
                textoTeclaCopia = new AppJFormattedTextField();
                mascara.install(textoTeclaCopia);
                textoTeclaCopia
                        .setToolTipText(
                                "Escriba el texto a mostrar en la pantalla del pinpad para indicar al usuario que debe presionar una tecla");
                textoTeclaCopia.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
                // Unfilled mask positions are shown with the formatter's placeholder character, a
                // space by default, which is why guardarCamposPinpad trims this text before
                // saving.
                textoTeclaCopia.setText(configuracionPinpad.getTextoTeclaCopia());
                jlTextoTeclaCopia.setLabelFor(textoTeclaCopia);
                textoTeclaCopia.setPreferredSize(new Dimension(150, 21));
            } catch (ParseException e) {
                e.getMessage();
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("textoTeclaCopia:" + textoTeclaCopia);
        }
        return textoTeclaCopia;
    }

    /**
     * Builds the pinpad toggle button in read-only state: the edit icon is shown and the save icon
     * is kept as the disabled icon. The button is never disabled in this panel, so the disabled
     * icon is not displayed; windowAction reads it only as the mode marker.
     */
    private AppJButton getSavePinpad() {
        if (savePinpad == null) {
            savePinpad = new AppJButton();
            savePinpad.setPreferredSize(new Dimension(25, 20));
            savePinpad.setIcon(IMAGEN_EDITAR);
            savePinpad.setDisabledIcon(IMAGEN_GUARDAR);
            // Every click is forwarded with its ActionEvent, and windowAction reads the command
            // set below to pick the pinpad branch.
            savePinpad.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    windowAction(event);

                }
            });
            savePinpad.setActionCommand(EDIT_PINPAD);

        }
        if (log.isDebugEnabled()) {
            log.debug("savePinpad:" + savePinpad);
        }
        return savePinpad;
    }

    /**
     * Enables all ten pinpad input controls and moves focus to the emulator combo. windowAction
     * calls it after swapping the icons to edit mode.
     */
    private void activarCamposPinpad() {

        cbTipoPinpad.setEnabled(true);
        velocidad.setEnabled(true);
        puertoSerial.setEnabled(true);
        cbParidad.setEnabled(true);
        cbBitsDatos.setEnabled(true);
        cbImprime.setEnabled(true);
        maxLineasImpresion.setEnabled(true);
        cbTeclaCopia.setEnabled(true);
        timeoutTeclaCopia.setEnabled(true);
        textoTeclaCopia.setEnabled(true);
        cbTipoPinpad.requestFocusInWindow();
    }

    /**
     * Writes the ten pinpad settings into the pinpad section of the INI object and then flushes
     * it. Combo settings save the InfoCombo value, not the shown text. Example: Impar writes
     * paridad=O, a checked Imprimir writes imprime=1, and a spinner at 12 writes
     * maxLineasVoucher=12. Only VPosException is caught; it is logged and shown in a dialog, and
     * the caller still disables the fields.
     */
    private void guardarCamposPinpad() {
        try {
            // enviando los nuevos cambios a vposconf.ini
            vposFile.setString("pinpad", "puerto", ((InfoCombo) puertoSerial.getSelectedItem()).getValor());
            vposFile.setString("pinpad", "velocidad", ((InfoCombo) velocidad.getSelectedItem()).getValor());
            vposFile.setString("pinpad", "tipo", ((InfoCombo) cbTipoPinpad.getSelectedItem()).getValor());
            vposFile.setString("pinpad", "paridad", ((InfoCombo) cbParidad.getSelectedItem()).getValor());
            vposFile.setString("pinpad", "bitsDatos", ((InfoCombo) cbBitsDatos.getSelectedItem()).getValor());
            // The two checkboxes are stored as integers 1 or 0 through setInt, while every other
            // key is stored as text.
            vposFile.setInt("pinpad", "imprime", cbImprime.isSelected() ? 1 : 0);
            vposFile.setInt("pinpad", "solicitarTeclaCopia", cbTeclaCopia.isSelected() ? 1 : 0);
            // The number model's value is an Integer, so toString gives plain decimal text such as
            // "12".
            vposFile.setString("pinpad", "maxLineasVoucher", maxLineasImpresion.getValue().toString());
            // Trimming drops the mask's placeholder padding, so a message of 5 characters is saved
            // as 5 characters, not 16.
            vposFile.setString("pinpad", "textoTeclaCopia", textoTeclaCopia.getText().trim());
            vposFile.setString("pinpad", "timeoutTextoCopia", timeoutTeclaCopia.getValue().toString());
            // Flush comes after all ten keys are set, so the section is written out in one step.
            // If a setter throws first, neither the flush nor the singleton refresh below runs.
            vposFile.flush();

            // actualizando el singleton
            ConfiguracionPinpad.getInstance(sistConfiguracion.getRutaConf());

        } catch (VPosException e) {
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                    "Error al intentar actualizar archivo de configuración vposconf.ini",
                    "Configuración Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Disables all ten pinpad input controls. It is called at construction and after each save,
     * and unlike the reader and keyboard versions it also requests focus on the emulator combo.
     */
    private void desactivarCamposPinpad() {

        cbTipoPinpad.setEnabled(false);
        velocidad.setEnabled(false);
        puertoSerial.setEnabled(false);
        cbParidad.setEnabled(false);
        cbBitsDatos.setEnabled(false);
        cbImprime.setEnabled(false);
        maxLineasImpresion.setEnabled(false);
        cbTeclaCopia.setEnabled(false);
        timeoutTeclaCopia.setEnabled(false);
        textoTeclaCopia.setEnabled(false);
        cbTipoPinpad.requestFocusInWindow();
    }

    /**
     * Receives either an ActionEvent, whose command is read, or any other object, whose toString
     * is used. Passing one of the EDIT_ strings directly therefore acts like clicking that
     * section's button.
     */
    private void windowAction(Object actionCommand) {
        if (log.isDebugEnabled()) {
            log.debug("actionCommand:" + actionCommand);
        }
        String cmd = null;
        if (actionCommand != null) {
            if (actionCommand instanceof ActionEvent) {
                cmd = ((ActionEvent) actionCommand).getActionCommand();
            } else {
                cmd = actionCommand.toString();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("cmd:" + cmd);
        }

        // For the chosen section, the disabled icon tells the mode. Example for the pinpad: at
        // start it is IMAGEN_GUARDAR, so the first click swaps the icons and enables the fields.
        // Now it is IMAGEN_EDITAR, so the second click swaps them back, saves and disables. A
        // third click edits again.
        if (cmd.equals(EDIT_PINPAD)) {
            if (savePinpad.getDisabledIcon() == IMAGEN_GUARDAR) {
                savePinpad.setDisabledIcon(IMAGEN_EDITAR);
                savePinpad.setIcon(IMAGEN_GUARDAR);
                activarCamposPinpad();
            } else {
                savePinpad.setDisabledIcon(IMAGEN_GUARDAR);
                savePinpad.setIcon(IMAGEN_EDITAR);
                // Saving runs before disabling, and disabling runs even when the save showed an
                // error. The controls then keep the unsaved values while the button is back in
                // read-only state.
                guardarCamposPinpad();
                desactivarCamposPinpad();
            }
        } else if (cmd.equals(EDIT_LECTOR)) {
            if (saveLector.getDisabledIcon() == IMAGEN_GUARDAR) {
                saveLector.setDisabledIcon(IMAGEN_EDITAR);
                saveLector.setIcon(IMAGEN_GUARDAR);
                activarCamposLector();
            } else {
                saveLector.setDisabledIcon(IMAGEN_GUARDAR);
                saveLector.setIcon(IMAGEN_EDITAR);
                guardarCamposLector();
                desactivarCamposLector();
            }
        } else if (cmd.equals(EDIT_TECLADO)) {
            if (saveTeclado.getDisabledIcon() == IMAGEN_GUARDAR) {
                saveTeclado.setDisabledIcon(IMAGEN_EDITAR);
                saveTeclado.setIcon(IMAGEN_GUARDAR);
                activarCamposTeclado();
            } else {
                saveTeclado.setDisabledIcon(IMAGEN_GUARDAR);
                saveTeclado.setIcon(IMAGEN_EDITAR);
                guardarCamposTeclado();
                desactivarCamposTeclado();
            }
        }

    }

    /**
     * Builds the reader section once. The use-reader checkbox sits in row 0; emulator, port, speed
     * and a spacer are in row 1; parity, data bits and the toggle button are in row 2. Each label
     * is created before the getter that calls setLabelFor on it.
     */
    private JPanel getLector() {
        if (infoLector == null) {

            infoLector = new JPanel();
            infoLector.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Lector de Cheques ",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
            titledBorder.setTitleColor(Color.BLACK);
            titledBorder.setTitleFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
            infoLector.setBorder(titledBorder);

            infoLector.add(getLectorAux(),
                    UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=3", 17, new Insets(0, 10, 5, 0)));

            // Must exist before getCbTipoLector runs, which links the combo to this label.
            jlTipoLector = new JLabel();
            jlTipoLector.setText("Emulador: ");
            jlTipoLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_E);
            jlTipoLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoLector.add(jlTipoLector, UtilFormas.setGridContraints("gridx=0,gridy=1", 17, new Insets(0, 10, 5, 2)));

            infoLector.add(getCbTipoLector(),
                    UtilFormas.setGridContraints("gridx=1,gridy=1", 17, new Insets(0, 0, 5, 40)));

            // Created before getPuertoSerialLector, which links the text field to this label.
            jlPuertoSerialLector = new JLabel();
            jlPuertoSerialLector.setText("Puerto Serial: ");
            jlPuertoSerialLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_S);
            jlPuertoSerialLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoLector.add(jlPuertoSerialLector, UtilFormas.setGridContraints("gridx=2,gridy=1", 17, new Insets(0, 0, 5, 2)));

            infoLector.add(getPuertoSerialLector(),
                    UtilFormas.setGridContraints("gridx=3,gridy=1", 17, new Insets(0, 0, 5, 40)));

            jlVelocidadLector = new JLabel();
            jlVelocidadLector.setText("Velocidad: ");
            jlVelocidadLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_V);
            jlVelocidadLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoLector.add(jlVelocidadLector, UtilFormas.setGridContraints("gridx=4,gridy=1", 17, new Insets(0, 0, 5, 0)));

            infoLector.add(getVelocidadLector(),
                    UtilFormas.setGridContraints("gridx=5,gridy=1", 17, new Insets(0, 0, 5, 0)));

            JLabel jlEspacioLector = new JLabel();
            jlEspacioLector.setText("   ");
            infoLector.add(jlEspacioLector, UtilFormas.setGridContraints("gridx=6,gridy=1", 17, new Insets(0, 0, 5, 30)));

            jlParidadLector = new JLabel();
            jlParidadLector.setText("Paridad: ");
            jlParidadLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_P);
            jlParidadLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoLector.add(jlParidadLector, UtilFormas.setGridContraints("gridx=0,gridy=2", 17, new Insets(0, 10, 5, 2)));

            infoLector.add(getParidadLector(),
                    UtilFormas.setGridContraints("gridx=1,gridy=2", 17, new Insets(0, 0, 5, 0)));

            jlBitsDatosLector = new JLabel();
            jlBitsDatosLector.setText("Bits de Datos: ");
            jlBitsDatosLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_D);
            jlBitsDatosLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            infoLector.add(jlBitsDatosLector, UtilFormas.setGridContraints("gridx=2,gridy=2", 17, new Insets(0, 0, 5, 2)));

            infoLector.add(getBitsDatosLector(),
                    UtilFormas.setGridContraints("gridx=3,gridy=2", 17, new Insets(0, 0, 5, 0)));

            infoLector.add(getSaveLector(),
                    UtilFormas.setGridContraints("gridx=4,gridy=2,gridwidth=3", 13, new Insets(0, 0, 5, 2)));

        }

        if (log.isDebugEnabled()) {
            log.debug("infoLector:" + infoLector);
        }
        return infoLector;
    }

    /**
     * Fills the reader emulator combo from comma-separated descriptions and ids in the universal
     * configuration, paired by position. The entry whose id matches the system configuration's
     * current reader type is selected; if none match, the first is selected, and with several
     * matches the last one wins.
     */
    private JComboBox getCbTipoLector() {
        String emulador = "";
        String id = "";
        int cont = 0;
        int pos = 0;
        if (cbTipoLector == null) {
            cbTipoLector = new JComboBox();
            emulador = configuracion.getEmuladorLector();
            id = configuracion.getIdLector();

            // The reader's current type comes from the system configuration, while the choices
            // come from the universal configuration; the saved id goes to checkread/tipo.
            int tipo = sistConfiguracion.getTipoLectorCheque();

            StringTokenizer desc = new StringTokenizer(emulador, ",");
            StringTokenizer valor = new StringTokenizer(id, ",");

            if (valor.countTokens() != desc.countTokens()) {
                OwnOptionPane.showMessageDialog(parent,
                        "Error en archivo de configuración (vposuniversal.ini)."
                                + "Por favor verifique la sección lectores.",
                        "Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
            }

            // Here the ids alone drive the loop, and each id takes the description in the same
            // position.
            while (valor.hasMoreTokens()) {

                String idLector = valor.nextToken();
                cbTipoLector.addItem(new InfoCombo(desc.nextToken(), idLector));
                if (idLector.equals(tipo + "")) {
                    pos = cont;
                }
                cont++;
            }

            cbTipoLector.setPreferredSize(new Dimension(100, 21));
            cbTipoLector.setToolTipText("Indique el tipo de lector a utilizar");
            cbTipoLector.setSelectedIndex(pos);
            cbTipoLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            jlTipoLector.setLabelFor(cbTipoLector);
        }

        if (log.isDebugEnabled()) {
            log.debug("cbTipoLector" + cbTipoLector);
        }

        return cbTipoLector;
    }

    /**
     * Unlike the pinpad port, the reader port is typed as free text, up to fifty characters of any
     * kind by the mask. setColumns(4) sets only the field's width, not its length. The starting
     * value is the system configuration's reader port, and the saved value is trimmed of mask
     * padding.
     */
    private AppJFormattedTextField getPuertoSerialLector() {
        if (puertoSerialLector == null) {
            try {
                mascara = new MaskFormatter("**************************************************");
                puertoSerialLector = new AppJFormattedTextField();
                mascara.install(puertoSerialLector);
                puertoSerialLector.setColumns(4);
                puertoSerialLector
                        .setToolTipText(
                                "Indique el identificador de puerto serial a utilizar, ej: COM1, /dev/ttyS0");
                puertoSerialLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
                puertoSerialLector.setText(sistConfiguracion.getPuertoLectorCheque());
                jlPuertoSerialLector.setLabelFor(puertoSerialLector);
            } catch (ParseException e) {
                e.getMessage();
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("puertoSerialLector:" + puertoSerialLector);
        }
        return puertoSerialLector;
    }

    /**
     * Same fixed speed list as the pinpad, but it selects the system configuration's reader speed
     * and falls back to 1200 when that speed is not listed.
     */
    private JComboBox getVelocidadLector() {
        if (velocidadLector == null) {
            int cont = 0;
            int pos = 0;

            String valor[] = new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600" };
            velocidadLector = new JComboBox();
            velocidadLector.setPreferredSize(new Dimension(65, 21));
            velocidadLector.setToolTipText("Indique la velocidad de comunicación del lector");
            velocidadLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            String velocidadActual = sistConfiguracion.getVelocidadLectorCheque() + "";

            for (int i = 0; i < valor.length; i++) {
                velocidadLector.addItem(new InfoCombo(valor[i], valor[i]));
                if (valor[i].equals(velocidadActual)) {
                    pos = cont;
                }
                cont++;
            }

            velocidadLector.setSelectedIndex(pos);

        }

        if (log.isDebugEnabled()) {
            log.debug("velocidadLector:" + velocidadLector);
        }
        return velocidadLector;
    }

    /**
     * Same description and letter pairs as the pinpad parity; it matches the system
     * configuration's reader parity in text form, and unmatched values select Par.
     */
    private JComboBox getParidadLector() {
        if (cbParidadLector == null) {
            int cont = 0;
            int pos = 0;

            String descripcion[] = new String[] { "Par", "Impar", "Ninguna" };
            String valor[] = new String[] { "E", "O", "N" };

            cbParidadLector = new JComboBox();
            cbParidadLector.setPreferredSize(new Dimension(100, 21));
            cbParidadLector.setToolTipText("Indique la paridad");
            cbParidadLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            String paridadActual = sistConfiguracion.getParidadLectorCheque() + "";

            for (int i = 0; i < descripcion.length; i++) {
                cbParidadLector.addItem(new InfoCombo(descripcion[i], valor[i]));
                if (valor[i].equals(paridadActual)) {
                    pos = cont;
                }
                cont++;
            }

            cbParidadLector.setSelectedIndex(pos);
        }

        if (log.isDebugEnabled()) {
            log.debug("cbParidadLector:" + cbParidadLector);
        }
        return cbParidadLector;
    }

    /**
     * Same 5 to 8 list as the pinpad, matched against the reader's configured data bits; unmatched
     * values select 5.
     */
    private JComboBox getBitsDatosLector() {
        if (cbBitsDatosLector == null) {
            int cont = 0;
            int pos = 0;

            String valor[] = new String[] { "5", "6", "7", "8" };

            cbBitsDatosLector = new JComboBox();
            cbBitsDatosLector.setPreferredSize(new Dimension(48, 21));
            cbBitsDatosLector.setToolTipText("Indique el número de bits de datos");
            cbBitsDatosLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

            String bitsDatosActual = sistConfiguracion.getBitsDatosLectorCheque() + "";

            for (int i = 0; i < valor.length; i++) {
                cbBitsDatosLector.addItem(new InfoCombo(valor[i], valor[i]));
                if (valor[i].equals(bitsDatosActual)) {
                    pos = cont;
                }
                cont++;
            }

            cbBitsDatosLector.setSelectedIndex(pos);
        }

        if (log.isDebugEnabled()) {
            log.debug("cbBitsDatosLector:" + cbBitsDatosLector);
        }
        return cbBitsDatosLector;
    }

    /**
     * Reader toggle button, built in read-only state exactly like the pinpad's, with EDIT_LECTOR
     * as its command.
     */
    private AppJButton getSaveLector() {
        if (saveLector == null) {
            saveLector = new AppJButton();
            saveLector.setPreferredSize(new Dimension(25, 20));
            saveLector.setIcon(IMAGEN_EDITAR);
            saveLector.setDisabledIcon(IMAGEN_GUARDAR);
            saveLector.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    windowAction(event);

                }
            });
            saveLector.setActionCommand(EDIT_LECTOR);

        }
        if (log.isDebugEnabled()) {
            log.debug("saveLector:" + saveLector);
        }

        return saveLector;
    }

    /**
     * Starts from the system configuration's isUsarLector(), and guardarCamposLector saves it as 1
     * or 0.
     */
    private JCheckBox getCbUsarLector() {
        if (cbUsarLector == null) {
            cbUsarLector = new JCheckBox("Usar Lector de Cheques");
            cbUsarLector.setSelected(sistConfiguracion.isUsarLector());
            cbUsarLector.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        }

        if (log.isDebugEnabled()) {
            log.debug("cbUsarLector:" + cbUsarLector);
        }
        return cbUsarLector;
    }

    /**
     * Enables the six reader controls, including the use-reader checkbox, and focuses that
     * checkbox.
     */
    private void activarCamposLector() {
        cbUsarLector.setEnabled(true);
        cbTipoLector.setEnabled(true);
        velocidadLector.setEnabled(true);
        puertoSerialLector.setEnabled(true);
        cbParidadLector.setEnabled(true);
        cbBitsDatosLector.setEnabled(true);
        cbUsarLector.requestFocusInWindow();
    }

    /**
     * Writes the reader's link settings into the checkread section, with the port trimmed and the
     * combos saved by their values, and then flushes. After that, the system configuration is
     * reloaded through the static reloadData. A VPosException is logged and shown, and the fields
     * are still disabled afterwards.
     */
    private void guardarCamposLector() {
        try {
            vposFile.setString("checkread", "puerto", puertoSerialLector.getText().trim());
            vposFile.setString("checkread", "velocidad", ((InfoCombo) velocidadLector.getSelectedItem()).getValor());
            vposFile.setString("checkread", "tipo", ((InfoCombo) cbTipoLector.getSelectedItem()).getValor());
            vposFile.setString("checkread", "paridad", ((InfoCombo) cbParidadLector.getSelectedItem()).getValor());
            vposFile.setString("checkread", "bitsDatos", ((InfoCombo) cbBitsDatosLector.getSelectedItem()).getValor());
            // The on/off flag goes to a separate section and key, both named lectorcheque, stored
            // as 1 or 0.
            vposFile.setInt("lectorcheque", "lectorcheque", cbUsarLector.isSelected() ? 1 : 0);
            vposFile.flush();
            // Runs only after the flush succeeds; if any write or the flush throws, this step is
            // skipped.
            ConfiguracionVP.reloadData();

        } catch (VPosException e) {
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                    "Error al intentar actualizar archivo de configuración vposconf.ini",
                    "Configuración Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Disables the six reader controls; unlike the pinpad version it does not move focus.
     */
    private void desactivarCamposLector() {
        cbUsarLector.setEnabled(false);
        cbTipoLector.setEnabled(false);
        velocidadLector.setEnabled(false);
        puertoSerialLector.setEnabled(false);
        cbParidadLector.setEnabled(false);
        cbBitsDatosLector.setEnabled(false);
    }

    /**
     * Builds the keyboard section once, in a single row: the two checkboxes and then the toggle
     * button. The right insets of 70 and 155 space the checkboxes so the button sits at the far
     * end.
     */
    private JPanel getTecladoVirtual() {
        if (infoTecladoVirtual == null) {
            infoTecladoVirtual = new JPanel();
            infoTecladoVirtual.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Teclado Virtual ",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
            titledBorder.setTitleColor(Color.BLACK);
            titledBorder.setTitleFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
            infoTecladoVirtual.setBorder(titledBorder);

            infoTecladoVirtual.add(getCbTecladoVirtual(),
                    UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=1", 17, new Insets(0, 5, 5, 70)));

            infoTecladoVirtual.add(getCbBordeTeclado(),
                    UtilFormas.setGridContraints("gridx=1,gridy=0,gridwidth=1", 17, new Insets(0, 0, 5, 155)));

            infoTecladoVirtual.add(getSaveTeclado(),
                    UtilFormas.setGridContraints("gridx=2,gridy=0,gridwidth=1", 13, new Insets(0, 0, 5, 2)));

        }
        if (log.isDebugEnabled()) {
            log.debug("infoTecladoVirtual:" + infoTecladoVirtual);
        }
        return infoTecladoVirtual;
    }

    /**
     * The starting state is read through a static accessor on ConfiguracionVU, while the border
     * checkbox below uses the instance held in configuracion.
     */
    private JCheckBox getCbTecladoVirtual() {
        if (cbTecladoVirtual == null) {
            cbTecladoVirtual = new JCheckBox("Usar Teclado Virtual");
            cbTecladoVirtual.setSelected(ConfiguracionVU.isTecladoVirtual());
            cbTecladoVirtual.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        }

        if (log.isDebugEnabled()) {
            log.debug("cbTecladoVirtual:" + cbTecladoVirtual);
        }
        return cbTecladoVirtual;
    }

    /**
     * Starts from configuracion.isBordeTeclado(), and guardarCamposTeclado saves it back through
     * setBordeTeclado.
     */
    private JCheckBox getCbBordeTeclado() {
        if (cbBordeTeclado == null) {
            cbBordeTeclado = new JCheckBox("Incluir Borde en Botones");
            cbBordeTeclado.setSelected(configuracion.isBordeTeclado());
            cbBordeTeclado.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        }

        if (log.isDebugEnabled()) {
            log.debug("cbBordeTeclado:" + cbBordeTeclado);
        }
        return cbBordeTeclado;
    }

    /**
     * Enables both keyboard checkboxes and focuses the first one.
     */
    private void activarCamposTeclado() {
        cbTecladoVirtual.setEnabled(true);
        cbBordeTeclado.setEnabled(true);
        cbTecladoVirtual.requestFocusInWindow();
    }

    /**
     * Disables both keyboard checkboxes; it is called at construction and after each save.
     */
    private void desactivarCamposTeclado() {
        cbTecladoVirtual.setEnabled(false);
        cbBordeTeclado.setEnabled(false);
    }

    /**
     * Keyboard toggle button, built in read-only state like the other two, with EDIT_TECLADO as
     * its command.
     */
    private AppJButton getSaveTeclado() {
        if (saveTeclado == null) {
            saveTeclado = new AppJButton();
            saveTeclado.setPreferredSize(new Dimension(25, 20));
            saveTeclado.setIcon(IMAGEN_EDITAR);
            saveTeclado.setDisabledIcon(IMAGEN_GUARDAR);
            saveTeclado.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    windowAction(event);

                }
            });
            saveTeclado.setActionCommand(EDIT_TECLADO);

        }
        if (log.isDebugEnabled()) {
            log.debug("saveTeclado:" + saveTeclado);
        }

        return saveTeclado;
    }

    /**
     * Unlike the other sections, nothing is written to vposFile here. Both values go through
     * setters on the universal configuration, which can throw VposUniversalException. If the first
     * setter throws, the second is skipped, and the error is logged and shown before the caller
     * disables the checkboxes.
     */
    private void guardarCamposTeclado() {
        try {
            configuracion.setTecladoVirtual(cbTecladoVirtual.isSelected());
            configuracion.setBordeTeclado(cbBordeTeclado.isSelected());
        } catch (VposUniversalException e) {
            log.fatal("error", e);
            OwnOptionPane.showMessageDialog(parent,
                    "Error al intentar actualizar archivo de configuración vposuniversal.ini",
                    "Configuración Vpos", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

}
