/*
 * Swing dialog that drives one VPosUniversal instance through card, points, prepaid, PIN and
 * settlement operations and prints each outcome as text. The constructor loads configuration,
 * creates vposU, runs armarBotones and only then the panel builders, which place those button
 * fields into a data form, a tabbed method column and a result area. A typical listener reads form
 * fields and the combo selections held in tipoIdentSeleccionado and tipoCuentaSeleccionado, calls
 * one vposU operation, builds text in the shared logBuffer through the imprimir helpers and
 * appends it to resultado. Balance queries also refill the account combo and listaCuenta, which
 * limpiarCuentas empties.
 */
package ve.com.megasoft.simuladores.vpos;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Extends JDialog but is created without an owner; the frame passed to the constructor only
 * parents the configuration error message. All components are instance fields so the listeners
 * built in armarBotones, the layout builders and limpiarCuentas reach the same objects.
 */
public class VposUtilityCards extends JDialog {

	private static final long serialVersionUID = 7837449363885923173L;
	/**
	 * Listeners log each failed operation here with a label and the exception before formatting
	 * the failure for the result area.
	 */
	private static final Logger log = LogManager.getLogger(VposUtilityCards.class);

	// Variables globales
	private ConfiguracionVP sistConfiguracion = null;
	/**
	 * Single VPosUniversal shared by every operation listener, which read its getters right after
	 * each call to format the outcome, including in the VPOS_ERROR branch of the catch blocks.
	 * sistConfiguracion beside it supplies the loyalty product codes read by armarParametrosPanel,
	 * so both are set before any panel is built.
	 */
	private VPosUniversal vposU = null;
	// Comandos de Servicios
	private static final String CIERRE_COMMAND = "cierre";
	/**
	 * These command strings become the action command of their buttons through initRadioButton,
	 * and several of them also serve as the label passed to log.error.
	 */
	private static final String PRECIERRE_COMMAND = "precierre";
	private static final String ULTIMO_CIERRE_COMMAND = "ultimoCierre";
	private static final String ULTTXN_COMMAND = "ultimaTransaccion";
	private static final String ULTTXN_PROC_COMMAND = "ultimaTransaccionProcesada";
	private static final String MISCELANEOS_COMMAND = "miscelaneos";
	private static final String SINCRONIZAR_ARCHIVOS = "sincronizarArchivos";
	private static final String CONSULTALEALTAD_COMMAND = "consultaLeadtad";
	private static final String CANJEPRODUCTO_COMMAND = "canjeProductos";
	private static final String ACTIVACION_COMMAND = "activacion";
	private static final String CAMBIOPIN_COMMAND = "cambioPin";
	private static final String OBTENER_DATOSDELABANDA = "obtenerDatosDeLaBanda";
	private static final String OBTENER_DATOSDELABANDA_NOENMASCARADO = "obtenerDatosDeLaBandaNoEnmascarado";
	// Metodos Puntos Tarjeta Fisica
	private static final String PUNTOS_LEER_TARJETA_FISICA = "puntosleerTFisica";
	/**
	 * PUNTOS_LEER_TARJETA_FISICA is the action command of both card-read buttons, the one in the
	 * points group and the one in the money group.
	 */
	private static final String PUNTOS_CONSULTA_TARJETA_FISICA = "puntosConsultaTFisica";
	private static final String PUNTOS_CANJE_TARJETA_FISICA = "puntosCanjeTFisica";
	private static final String ACREDITACION_TARJETA_FISICA = "acreditacionTFisica";
	private static final String ACREDITACION_DEVOLUCION_TARJETA_FISICA = "acreditacionDevolucionTFisica";
	// Metodos BS Tarjeta Fisica
	private static final String SALDO_CONSULTA_TARJETA_FISICA = "saldoConsultaTFisica";
	private static final String SALDO_COMPRA_CARDS_TARJETA_FISICA = "saldoCompraCardsTFisica";
	// Metodos Saldo Tarjeta Virtual
	private static final String SALDO_LEER_TARJETA_VIRTUAL = "saldoleerTVirtual";
	private static final String SALDO_CONSULTA_TARJETA_VIRTUAL = "saldoConsultaTVirtual";
	private static final String SALDO_COMPRA_CARDS_TARJETA_VIRTUAL = "saldoCompraCardsTVirtual";
	// Metodos Puntos Tarjeta Virtual
	private static final String PUNTOS_LEER_TARJETA_VIRTUAL = "puntosleerTVirtual";
	private static final String PUNTOS_CONSULTA_TARJETA_VIRTUAL = "puntosConsultaTVirtual";
	private static final String PUNTOS_CANJE_TARJETA_VIRTUAL = "puntosCanjeTVirtual";
	// Metodos Acreditacion Tarjeta Virtual
	private static final String ACREDITACION_LEER_TARJETA_VIRTUAL = "acreditacionLeerTVirtual";
	private static final String ACREDITACION_TARJETA_VIRTUAL = "acreditacionTVirtual";
	private static final String ACREDITACION_DEVOLUCION_TARJETA_VIRTUAL = "acreditacionDevolucionTVirtual";
	// Mantenimiento de PIN Tarjeta Fisica
	private static final String MANTENIMIENTO_PIN_TARJETA_FISICA = "mantenimientoPIN_TFisica";
	// Mantenimiento de PIN Tarjeta Virtual
	private static final String MANTENIMIENTO_PIN_LEER_TARJETA_VIRTUAL = "puntosleerTVirtual";
	/**
	 * MANTENIMIENTO_PIN_LEER_TARJETA_VIRTUAL just above holds the same string as
	 * PUNTOS_LEER_TARJETA_VIRTUAL, so the PIN unlock button and the virtual-card unlock button
	 * carry identical action commands.
	 */
	private static final String MANTENIMIENTO_PIN_TARJETA_VIRTUAL = "mantenimientoPIN_TVirtual";
	// Compra prepago Tarjeta Virtual
	private static final String COMPRA_PREPAGO_LEER_TARJETA_VIRTUAL = "CompraPrepagoTVirtual";
	private static final String COMPRA_PREPAGO_TARJETA = "CompraPrepagoTarjeta";
	// Consulta prepago Tarjeta Virtual
	private static final String CONSULTA_PREPAGO_TARJETA_GUI = "ConsultaPrepagoTarjetaGUI";
	/**
	 * The GUI and NoGUI commands belong to two buttons that call consultaPrepago with the same
	 * fields and differ only in the final boolean, true for GUI and false for NoGUI.
	 */
	private static final String CONSULTA_PREPAGO_TARJETA_NoGUI = "ConsultaPrepagoTarjetaNoGUI";
	// Variables de configuracion de labels
	private String lblPagoPtos = " Proceso Pago con Puntos     ";
	/**
	 * Border titles of the grouped sub-panels; the trailing spaces pad all three titles to 29
	 * characters so the titled groups start with equal-length captions.
	 */
	private String lblAcredPtos = " Proceso Acreditacion Puntos ";
	private String lblPrepago = " Proceso Pago con Dinero.    ";
	// Variables de configuracion de labels Mantenimiento PIN
	private String lblPINTFisica = " Proceso con Tarjeta Fisica  ";
	/**
	 * The PIN group titles use the same 29-character padding; lbkPINTVirtual titles the
	 * virtual-card PIN group.
	 */
	private String lbkPINTVirtual = " Proceso con Tarjeta Virtual ";
	private String lbkCompraCards = " Proceso con Compra con Tarjeta ";
	// Variable para el Panel Tabs
	private JTabbedPane tabbedPane = new JTabbedPane();
	// Variables para los paneles de la GUI
	private JPanel generalPanel = null;
	/**
	 * Filled by the three armar builders; each builder returns the existing panel when its field
	 * is already set.
	 */
	private JPanel parametrosPanel = null;
	private JPanel metodosPanel = null;
	private JPanel resultPanel = null;
	// Panel Metodos Cards
	private JPanel metodosCardsPanel = null;
	// Panel Metodos Tarjeta Fisica
	private JPanel metodosFisicaPanel = null;
	// Panel Metodos Tarjeta Virtual
	private JPanel metodosVirtualPanel = null;
	// Panel Metodos Prepago
	private JPanel metodosPrepagoPanel = null;
	// Panel Mantenimiento de PIN
	private JPanel metodosPINPanel = null;
	/**
	 * metodosPINPanel stacks these two titled groups, physical card above virtual card.
	 */
	private JPanel metodosPINFisicoPanel = null;
	private JPanel metodosPINVirtualPanel = null;
	// Panel Metodos Puntos Tarjeta Fisica
	private JPanel metodosPuntosTarjeta = null;
	// Panel Metodos Acreditacion Tarjeta Fisica
	private JPanel metodosAcreditacionTarjeta = null;
	// Variables de Metodos Bolivares Tarjeta Fisica
	private JPanel metodosBsTarjetaFisica = null;
	// Panel Metodos Puntos Tarjeta Virtual
	private JPanel metodosPuntosVirtual = null;
	// Panel Metodos Acreditacion Tarjeta Virtual
	private JPanel metodosAcreditacionVirtual = null;
	// Variables de Metodos Bolivares Tarjeta Virtual
	private JPanel metodosBsTarjetaVirtual = null;
	// Panel Metodos Tarjeta Prepago
	private JPanel metodosPrepago = null;
	// Panel Metodos Generales
	private JPanel metodosGPanel = null;
	// Paneles para las columnas
	private JPanel columna1 = null; // Contiene los datos del cliente
	/**
	 * Only three columns are built; columna4 sits at gridx=3 and the unused column between it and
	 * columna2 has no component, so GridBagLayout gives it zero width.
	 */
	private JPanel columna2 = null; // Contiene los diferentes metodos
	private JPanel columna4 = null; // Es el panel para el resultado de la
									// transaccion

	// Variables para componentes del panel de datos del cliente
	private JLabel jlMonto;
	/**
	 * Captions of the form rows; each is linked to its input with setLabelFor in
	 * armarParametrosPanel.
	 */
	private JLabel jlVtId;
	private JLabel jlTipoIdent;
	private JLabel jlCedula;
	private JLabel jlCodigoSeguridad;
	private JLabel jlCodigoProducto;
	private JLabel jlCantidad;
	private JLabel jlNumeroTarjeta;
	private JLabel jlFechaVcmto;
	private JLabel jlPuntosDisponibles;
	private JLabel jlPuntosCanjear;
	private JLabel jlPuntosAcreditar;
	private JLabel jlPuntosADevolver;
	private JLabel jlSaldoDisponible;
	private JLabel jlCuentaPagar;
	private JLabel jlSaldoPagar;

	/**
	 * Values taken from these fields are trimmed before reaching vposU, except vtId in the three
	 * prepaid listeners, which pass it as typed.
	 */
	private JFormattedTextField monto;
	private JTextField vtId;
	private JComboBox tipoIdent;
	private JTextField cedula;
	private JTextField codigoSeguridad;
	private JComboBox codigoProducto;
	private JTextField cantidad;
	/**
	 * Read-only from construction; it gets text from a card read through leerTarjetaCards, or
	 * becomes typeable only after one of the unlock buttons.
	 */
	private JFormattedTextField numeroTarjeta;
	private JTextField fechaVcmto;
	private JFormattedTextField puntosDisponibles;
	private JFormattedTextField puntosCanjear;
	private JFormattedTextField puntosAcreditar;
	private JFormattedTextField puntosADevolver;
	private JFormattedTextField saldoDisponible;
	/**
	 * Lists each account from the last balance query as a "name: balance" line, 4 rows by 16
	 * columns, inside a scroll pane.
	 */
	private JTextArea saldoCardsDisponible = new JTextArea(4, 16);
	private JScrollPane scrollPaneCt = null;
	/**
	 * Holds "Seleccionar..." at index 0 plus one entry per account name from the last balance
	 * query; its listener translates the chosen name through listaCuenta.
	 */
	private JComboBox cuentaPagar;
	private JFormattedTextField saldoPagar;
	// Botones de los paneles de metodos Cards, Prepago, Tarjeta Fisica, Tarjeta Virtual y PIN
	private JButton leerTarjetaPuntosFButton;
	private JButton leerTarjetaBsFButton;
	private JButton abrirPanTarjetaVButton;
	private JButton abrirPanPinTVButton;
	private JButton activacionButton;
	private JButton consultaPuntosTFButton;
	private JButton canjePuntosTFButton;
	private JButton consultaPuntosTVButton;
	private JButton canjePuntosTVButton;
	private JButton acreditacionTFButton;
	private JButton devolucionAcreditacionTFButton;
	private JButton acreditacionTVButton;
	private JButton devolucionAcreditacionTVButton;
	private JButton consultaSaldoTFButton;
	private JButton compraCardsTFButton;
	private JButton consultaSaldoTVButton;
	private JButton compraCardsTVButton;
	private JButton consultaLealtadButton;
	private JButton cambioPinButton;
	private JButton canjeProductosButton;
	private JButton abrirPanPrepagoVButton;
	private JButton compraPrepagoButton;
	private JButton consultaPrepagoGUIButton;
	private JButton consultaPrepagoNoGUIButton;
	private JButton mantenimientoPinTFButton;
	private JButton mantenimientoPinTVButton;
	private JButton obtenerDatosDeLaBandaButton;
	private JButton obtenerDatosDeLaBandaNoEnmascaradoButton;
	// Botones del panel de Metodos Generales
	private JButton cierreButton;
	private JButton preCierreButton;
	private JButton ultimoCierre;
	private JButton ultTxnAprobButton;
	private JButton ultTxnProcButton;
	private JButton miscelaneosButton;
	private JButton sincronizarArchivosButton;

	// Botones para limpiar campos
	private JButton limpiarDatosButton;
	private JButton limpiarResultadoButton;

	// Variables para el panel del resultado de la transaccion
	private JTextArea resultado = new JTextArea(41, 65);
	private JScrollPane scrollPane = null;
	/**
	 * Code of the identification type chosen in tipoIdent; starts empty and stays empty until the
	 * user changes the combo, because the listener is attached after the items are added.
	 */
	private String tipoIdentSeleccionado = "";
	/**
	 * Rows of {code, description}; the first row, with an empty code, is the placeholder selected
	 * by default.
	 */
	private String[][] contenido = { { "", "Seleccionar" }, { "V", "Venezolano" }, { "E", "Extranjero" },
			{ "P", "Pasaporte" } };
	/**
	 * Account key sent to compraConCards; empty when nothing or the placeholder is chosen,
	 * otherwise the listaCuenta key of the chosen account name.
	 */
	private String tipoCuentaSeleccionado = "";

	/**
	 * Scratch text shared by listeners and imprimir helpers: some helpers overwrite it and others
	 * append to it, so the order of helper calls in a listener decides what reaches resultado.
	 */
	private String logBuffer;
	/**
	 * Maps an account name shown in cuentaPagar back to its key in getSaldoPrepagoCards();
	 * refilled by the balance queries and cleared by limpiarCuentas.
	 */
	private Map<String, String> listaCuenta = new HashMap<String, String>();

	/**
	 * Standalone entry point; the dialog is built and shown on the Swing event thread.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				createAndShowGUI();
			}
		});
	}

	/**
	 * The JFrame is never shown; it is handed to the constructor, which uses it only as the parent
	 * of the configuration error message.
	 */
	private static void createAndShowGUI() {

		JFrame parent = new JFrame();
		VposUtilityCards dialogoPanel = new VposUtilityCards(parent);
		dialogoPanel.setVisible(true);

	}

	/**
	 * Construction order matters: configuration and vposU first, then buttons, then the panels
	 * that place those buttons, then the three-column layout, and finally pack to size the dialog
	 * from its content.
	 */
	public VposUtilityCards(JFrame frame) {
		// Closing the window calls System.exit(1), so the JVM ends instead of only the dialog
		// being disposed.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				System.exit(1);
			}

		});

		// If either the configuration load or the VPosUniversal creation throws, the error message
		// is shown and the process exits with status 0, so the rest of the constructor never runs
		// with null configuration.
		try {

			// Configuration is read from ./conf/ relative to the working directory.
			this.sistConfiguracion = ConfiguracionVP.getInstance("./conf/");
			// ":-99:" marks a caller of the methods, not the main menu of MegaVpos
			vposU = new VPosUniversal(":-99:./conf/");

		} catch (Exception e) {
			OwnOptionPane.showMessageDialog(frame, "No hay archivo de configuracion", "Vpos Universal",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// armarBotones must run before the panel builders, because those builders add these button
		// fields; a button still null at that point could not be placed.
		try {
			armarBotones();
		} catch (Exception e1) {
		}
		// The three panels are built once and cached in their fields; the column code below places
		// them directly.
		try {
			parametrosPanel = armarParametrosPanel();
			metodosPanel = armarMetodosPanel();
			resultPanel = armarResultPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Se crea el panel general del programa y se organiza usando los
		// paneles: tres columnas
		generalPanel = new JPanel();
		// Three columns side by side: data form, method tabs, result area.
		generalPanel.setLayout(new GridBagLayout());

		// The row counter keeps rising across columna1 and columna2; gridy only orders components
		// inside one panel, so the shared values do not affect each other.
		int i = 0;
		columna1 = new JPanel();
		columna1.setLayout(new GridBagLayout());
		columna1.add(parametrosPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
		i++;
		// Empty spacer under the form whose 55-pixel bottom inset adds room below the Datos panel.
		columna1.add(Box.createRigidArea(new Dimension(0, 0)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.WEST,
						new Insets(0, 0, 55, 0)));

		columna2 = new JPanel();
		columna2.setLayout(new GridBagLayout());
		i++;
		// The 110-pixel bottom inset leaves empty space under the tab pane inside columna2.
		columna2.add(metodosPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 110, 0)));
		i++;
		columna2.add(Box.createRigidArea(new Dimension(0, 0)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.WEST,
						new Insets(0, 0, 0, 0)));

		columna4 = new JPanel();
		columna4.setLayout(new GridBagLayout());
		// The result area is alone in its column, with 10 pixels below it.
		columna4.add(resultPanel, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 10, 0)));

		// Each column is centered in its cell with a 5-pixel top inset.
		generalPanel.add(columna1, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER,
				new Insets(5, 0, 0, 0)));
		generalPanel.add(columna2, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.CENTER,
				new Insets(5, 0, 0, 0)));
		generalPanel.add(columna4, UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.CENTER,
				new Insets(5, 0, 0, 0)));

		setContentPane(generalPanel);

		// Title shows the application version taken from ConfiguracionVP.
		setTitle("VPosUtilityCards - " + ConfiguracionVP.getVersionApp());
		setLocation(150, 100);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Fixed size: pack computes it once from the preferred sizes and the user cannot change it
		// afterwards.
		setResizable(false);
		pack();
		validate();
	}

	/**
	 * Creates every operation button and attaches its listener. The form fields are still null
	 * when this runs; the listeners only read them at click time, after armarParametrosPanel has
	 * created them.
	 */
	private void armarBotones() throws Exception {

		// Boton Cierre
		cierreButton = initRadioButton("Cierre", CIERRE_COMMAND);
		// Settlement runs vposU.cierre() and prints type, sequence, response, VTID and closing
		// file; logBuffer is appended after the try on both success and failure.
		cierreButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					vposU.cierre();
					imprimirResultCierre(vposU);

				} catch (Exception e) {
					log.error(CIERRE_COMMAND, e);
					// Messages without VPOS_ERROR are printed as they are; a message containing it
					// means vposU holds a response, so its code and description are printed
					// instead. The same rule repeats in the other listeners.
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				// Appended outside the try so both the success text and the error text reach the
				// result area.
				resultado.append(logBuffer);
			}
		});

		// Boton Precierre
		preCierreButton = initRadioButton("Precierre", PRECIERRE_COMMAND);
		preCierreButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Pre-settlement takes the trimmed VTID; only the closing file name is
					// printed.
					vposU.precierre(vtId.getText().trim());
					imprimirResultPreCierre(vposU);

				} catch (Exception e) {
					log.error(PRECIERRE_COMMAND, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton Ultimo Cierre
		ultimoCierre = initRadioButton("Ultimo Cierre", ULTIMO_CIERRE_COMMAND);
		ultimoCierre.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Last settlement for the given VTID; prints sequence, response, VTID and
					// closing file.
					vposU.ultimoCierre(vtId.getText().trim());
					imprimirResultUltCierre(vposU);

				} catch (Exception e) {
					log.error(ULTIMO_CIERRE_COMMAND, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton del ultimo voucher
		ultTxnAprobButton = initRadioButton("Ultimo Voucher", ULTTXN_COMMAND);
		ultTxnAprobButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Last approved voucher; imprimirResultUltVoucher prints
					// getUltimaTransaccion().
					vposU.ultimaTransaccion();
					imprimirResultUltVoucher(vposU);

				} catch (Exception e) {
					log.error(ULTTXN_COMMAND, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton del ultimo voucher procesado
		ultTxnProcButton = initRadioButton("Voucher Ult. Txn Procesada", ULTTXN_PROC_COMMAND);
		ultTxnProcButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Voucher of the last processed transaction, read back through
					// getUltimaTransaccionProc().
					vposU.ultimaTransaccionRealizada();
					imprimirResultUltVoucherProc(vposU);

				} catch (Exception e) {
					log.error("ultimaTransaccionRealizada", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton de Miscelaneos
		miscelaneosButton = initRadioButton("Miscel\u00e1neos", MISCELANEOS_COMMAND);
		miscelaneosButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// miscelaneos prints either a completion line or the closing file, depending
					// on getArchivoCierre().
					vposU.miscelaneos();
					imprimirMiscelaneos(vposU);

				} catch (Exception e) {
					log.error(MISCELANEOS_COMMAND, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton sincronizar archivos
		sincronizarArchivosButton = initRadioButton("Sincronizar Configuracion", SINCRONIZAR_ARCHIVOS);
		sincronizarArchivosButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {
					// Configuration sync reuses the miscelaneos formatter, and its failures are
					// logged under the MISCELANEOS_COMMAND label.
					vposU.sicronizarArchivosConf();
					imprimirMiscelaneos(vposU);
				} catch (Exception e) {
					log.error(MISCELANEOS_COMMAND, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton canje productos
		canjeProductosButton = initRadioButton("Canje Productos", CANJEPRODUCTO_COMMAND);
		canjeProductosButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Product redemption with the trimmed VTID and cedula; no imprimir helper runs
					// after the call.
					vposU.canjeProductoCards(vtId.getText().trim(), cedula.getText().trim());

				} catch (Exception e) {
					log.error("canjeProductoCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
					// Appended inside the catch, so this listener writes to resultado only when
					// the call throws.
					resultado.append(logBuffer);
				}
			}
		});

		// Boton consulta lealtad
		consultaLealtadButton = initRadioButton("Consulta Lealtad", CONSULTALEALTAD_COMMAND);
		consultaLealtadButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Loyalty query with VTID and cedula, writing to the result area only on
					// failure like the redemption listener.
					vposU.consultaLealtadCards(vtId.getText().trim(), cedula.getText().trim());

				} catch (Exception e) {
					log.error("consultaLealtadCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
					resultado.append(logBuffer);
				}
			}
		});

		// Boton activacion
		activacionButton = initRadioButton("Activacion", ACTIVACION_COMMAND);
		activacionButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Activation takes only the VTID.
					vposU.activacionCards(vtId.getText().trim());

				} catch (Exception e) {
					log.error("activacionCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
					resultado.append(logBuffer);
				}
			}
		});

		// Boton cambio pin
		cambioPinButton = initRadioButton("Cambio PIN", CAMBIOPIN_COMMAND);
		cambioPinButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// PIN change with VTID and cedula.
					vposU.cambioPINCards(vtId.getText().trim(), cedula.getText().trim());

				} catch (Exception e) {
					log.error("cambioPINCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
					resultado.append(logBuffer);
				}
			}
		});

		// Boton Obtener Datos de la Banda
		obtenerDatosDeLaBandaButton = initRadioButton("Obtener Datos de la Banda", OBTENER_DATOSDELABANDA);
		obtenerDatosDeLaBandaButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Stripe read with no form input; like the other Cards-tab listeners it writes
					// to the result area only on failure.
					vposU.obtenerDatosDeLaBanda();

				} catch (Exception e) {
					log.error(OBTENER_DATOSDELABANDA, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
					resultado.append(logBuffer);
				}
			}
		});

		// Boton Obtener Datos de la Banda PAN No Enmascarado
		obtenerDatosDeLaBandaNoEnmascaradoButton = initRadioButton("Obtener Datos de la Banda PAN NoEnmascarado",
				OBTENER_DATOSDELABANDA_NOENMASCARADO);
		obtenerDatosDeLaBandaNoEnmascaradoButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Unmasked-PAN variant of the stripe read with the same failure handling.
					vposU.obtenerDatosDeLaBandaNoEnmascarado();

				} catch (Exception e) {
					log.error(OBTENER_DATOSDELABANDA_NOENMASCARADO, e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
					resultado.append(logBuffer);
				}
			}
		});

		// Boton desbloquear PAN - Prepago
		abrirPanPrepagoVButton = initRadioButton("Desbloquear PAN para Proceso", "CompraPrepagoTVirtual");
		// The prepaid tab's unlock button clears numeroTarjeta, makes it editable and focusable,
		// and moves focus there so a PAN can be typed; it calls nothing on vposU.
		abrirPanPrepagoVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				numeroTarjeta.setText("");
				numeroTarjeta.setEditable(true);
				numeroTarjeta.setFocusable(true);
				numeroTarjeta.requestFocus();
			}
		});

		// Boton Compra con Prepago - Bs Tarjeta Virtual
		compraPrepagoButton = initRadioButton("Compra Prepago", COMPRA_PREPAGO_TARJETA);
		compraPrepagoButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Prepaid purchase: VTID as typed, identification type code, cedula, PAN,
					// expiration and the amount from saldoPagar.
					vposU.compraPrepago(vtId.getText(), tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), saldoPagar.getText().trim());

					// imprimirResultBaseVU must come first because it replaces logBuffer; the
					// voucher line and the card block from imprimirResultProcesoCards are then
					// appended to that fresh text.
					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);
					// Written inside the try here and separately inside the catch, so one block is
					// appended per click.
					resultado.append(logBuffer);

				} catch (Exception e) {
					log.error("compraPrepago", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();

					resultado.append(logBuffer);
				}
			}
		});

		// Boton Consulta Saldo Con GUI - Bs Tarjeta Virtual
		consultaPrepagoGUIButton = initRadioButton("Consulta Saldo Prepago con GUI", CONSULTA_PREPAGO_TARJETA_GUI);
		consultaPrepagoGUIButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Balance query with the final flag true, sending the same fields as the
					// purchase except the amount.
					vposU.consultaPrepago(vtId.getText(), tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), true);
					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);
					resultado.append(logBuffer);

				} catch (Exception e) {
					log.error("compraPrepago", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();

					resultado.append(logBuffer);
				}
			}
		});

		// Boton Consulta Saldo Sin GUI - Bs Tarjeta Virtual
		consultaPrepagoNoGUIButton = initRadioButton("Consulta Saldo Prepago Sin GUI", CONSULTA_PREPAGO_TARJETA_NoGUI);
		consultaPrepagoNoGUIButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Same query with the flag false; the printed layout matches the GUI variant.
					vposU.consultaPrepago(vtId.getText(), tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), false);
					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);
					resultado.append(logBuffer);

				} catch (Exception e) {
					log.error("compraPrepago", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();

					resultado.append(logBuffer);
				}
			}
		});

		// Boton leer tarjeta PUNTOS Fisica
		leerTarjetaPuntosFButton = initRadioButton("Leer Tarjeta Cliente", PUNTOS_LEER_TARJETA_FISICA);
		leerTarjetaPuntosFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Card read: leerTarjetaCards fills vposU, the short read summary replaces
					// logBuffer, and the PAN read is copied into the locked numeroTarjeta field.
					vposU.leerTarjetaCards();
					imprimirResultLecturaTarjeta(vposU);
					numeroTarjeta.setText(vposU.getNumeroTarjeta());

				} catch (Exception e) {
					log.error("leerTarjetaCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton consulta de puntos Fisica
		consultaPuntosTFButton = initRadioButton("Consulta Puntos", PUNTOS_CONSULTA_TARJETA_FISICA);
		consultaPuntosTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Points query for a physical card: empty first argument, identification code,
					// cedula, PAN, expiration and the literal tFisica; the virtual listener
					// differs only in tVirtual.
					vposU.consultaPuntosCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), "tFisica");

					imprimirResultBaseVU(vposU);
					imprimirResultProcesoCards(vposU);
					// The available points go both into the read-only field and, after the card
					// block, as the last line of logBuffer.
					puntosDisponibles.setText(vposU.getSaldoDisponibleCards());
					logBuffer += Util.NEWLINE + "  Puntos Disp:" + vposU.getSaldoDisponibleCards() + Util.NEWLINE;

				} catch (Exception e) {
					log.error("consultaPuntosCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton canje de puntos Fisica
		canjePuntosTFButton = initRadioButton("Canje Puntos", PUNTOS_CANJE_TARJETA_FISICA);
		canjePuntosTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Points redemption: the quantity comes from puntosCanjear and is typed as an
					// amount per the form's note, 10 points as 10,00; no expiration or card type
					// is sent.
					vposU.canjePuntosCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), puntosCanjear.getText().trim());

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("canjePuntosCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton leer tarjeta BS Fisica
		leerTarjetaBsFButton = initRadioButton("Leer Tarjeta Cliente", PUNTOS_LEER_TARJETA_FISICA);
		leerTarjetaBsFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Same read as the points button, but it also copies the expiration date so
					// the balance and purchase calls can send it.
					vposU.leerTarjetaCards();
					imprimirResultLecturaTarjeta(vposU);
					numeroTarjeta.setText(vposU.getNumeroTarjeta());
					fechaVcmto.setText(vposU.getFechaExpiracion());

				} catch (Exception e) {
					log.error("leerTarjetaCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton consulta de saldo - Bs Tarjeta Fisica
		consultaSaldoTFButton = initRadioButton("Consulta Saldo", SALDO_CONSULTA_TARJETA_FISICA);
		consultaSaldoTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {
					// Physical balance query goes through consultaPrepago with an empty first
					// argument and the flag false.
					vposU.consultaPrepago("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), false);

					imprimirResultBaseVU(vposU);
					// Clears the previous account list before refilling, so the combo and
					// listaCuenta show only this response.
					limpiarCuentas();
					Object[] valores = new Object[2];
					// Walks the balance map by index, re-reading getSaldoPrepagoCards() and its
					// key array on each pass; each value is {account name, balance}. Example: key
					// 01 with {Ahorro, 250.0} adds Ahorro to cuentaPagar, maps Ahorro to 01 and
					// appends "Ahorro: 250.0" to the balance area.
					for (int i = 0; vposU.getSaldoPrepagoCards() != null && i < vposU.getSaldoPrepagoCards().size(); i++) {
						Object key = vposU.getSaldoPrepagoCards().keySet().toArray()[i];
						valores = vposU.getSaldoPrepagoCards().get(key);
						cuentaPagar.addItem(valores[0]);
						listaCuenta.put(valores[0].toString(), key.toString());
						saldoCardsDisponible.setText(saldoCardsDisponible.getText() + valores[0] + ": " + valores[1]
								+ Util.NEWLINE);
					}

					// Saldo Disp is added before the card block, which lists the balances again
					// through Conversion.formatMontoString.
					logBuffer += Util.NEWLINE + "   Saldo Disp:" + vposU.getSaldoDisponibleCards() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("consultaSaldoCards", e);
					// This branch also handles a null message, printing the exception's toString
					// instead.
					if (e.getMessage() == null || e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + (e.getMessage() != null ? e.getMessage() : e.toString())
								+ Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton compra CARDS - Bs Tarjeta Fisica
		compraCardsTFButton = initRadioButton("Compra CARDS", SALDO_COMPRA_CARDS_TARJETA_FISICA);
		compraCardsTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Purchase against balance: amount from saldoPagar, the account key chosen in
					// cuentaPagar, and false as the last flag; the virtual version passes true.
					vposU.compraConCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), saldoPagar.getText().trim(),
							tipoCuentaSeleccionado, false);

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("compraCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton acreditacion de puntos Fisica
		acreditacionTFButton = initRadioButton("Acreditacion Puntos", ACREDITACION_TARJETA_FISICA);
		acreditacionTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Points credit with the quantity from puntosAcreditar and card type tFisica.
					vposU.acreditacionPuntosCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(),
							puntosAcreditar.getText().trim(), "tFisica");

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("acreditacionPuntosCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton devolucion de acreditacion de puntos Fisica
		devolucionAcreditacionTFButton = initRadioButton("Devolucion Acreditacion",
				ACREDITACION_DEVOLUCION_TARJETA_FISICA);
		devolucionAcreditacionTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Physical credit reversal sends empty PAN and expiration; only
					// identification, cedula and puntosADevolver come from the form.
					vposU.devolucionAcreditacionCards("", tipoIdentSeleccionado, cedula.getText().trim(), "",
							"", puntosADevolver.getText().trim(), "tFisica");

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("devolucionAcreditacionCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Virtual-card unlock: besides opening numeroTarjeta for typing, it clears the
		// points-to-credit and points-to-redeem fields so values left from an earlier card are not
		// sent again.
		abrirPanTarjetaVButton = initRadioButton("Desbloquear PAN para Proceso", PUNTOS_LEER_TARJETA_VIRTUAL);
		abrirPanTarjetaVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				numeroTarjeta.setText("");
				numeroTarjeta.setEditable(true);
				numeroTarjeta.setFocusable(true);
				numeroTarjeta.requestFocus();
				puntosAcreditar.setText("");
				puntosCanjear.setText("");
			}
		});

		// Boton consulta de puntos Virtual
		consultaPuntosTVButton = initRadioButton("Consulta Puntos", PUNTOS_CONSULTA_TARJETA_VIRTUAL);
		consultaPuntosTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Same points query as the physical tab with card type tVirtual.
					vposU.consultaPuntosCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), "tVirtual");

					imprimirResultBaseVU(vposU);
					imprimirResultProcesoCards(vposU);
					puntosDisponibles.setText(vposU.getSaldoDisponibleCards());
					logBuffer += Util.NEWLINE + "  Puntos Disp:" + vposU.getSaldoDisponibleCards() + Util.NEWLINE;

				} catch (Exception e) {
					log.error("consultaPuntosCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton canje de puntos Virtual
		canjePuntosTVButton = initRadioButton("Canje Puntos", PUNTOS_CANJE_TARJETA_VIRTUAL);
		canjePuntosTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Virtual redemption calls canjePuntosCards exactly like the physical one; the
					// card type is not among its arguments.
					vposU.canjePuntosCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), puntosCanjear.getText().trim());

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("canjePuntosCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton acreditacion de puntos Virtual
		acreditacionTVButton = initRadioButton("Acreditacion Puntos", ACREDITACION_TARJETA_VIRTUAL);
		acreditacionTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Points credit for a virtual card, card type tVirtual.
					vposU.acreditacionPuntosCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(),
							puntosAcreditar.getText().trim(), "tVirtual");

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("acreditacionPuntosCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton devolucion de acreditacion de puntos Virtual
		devolucionAcreditacionTVButton = initRadioButton("Devolucion Acreditacion",
				ACREDITACION_DEVOLUCION_TARJETA_VIRTUAL);
		devolucionAcreditacionTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Unlike the physical reversal, the virtual one sends the typed PAN and
					// expiration.
					vposU.devolucionAcreditacionCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(),
							puntosADevolver.getText().trim(), "tVirtual");

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("devolucionAcreditacionCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton consulta de saldo - Bs Tarjeta Virtual
		consultaSaldoTVButton = initRadioButton("Consulta Saldo", SALDO_CONSULTA_TARJETA_VIRTUAL);
		consultaSaldoTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				// Read before the try so the fallback below can replace it.
				String numeroTarjetaAux = numeroTarjeta.getText().trim();
				try {

					// With no PAN typed, the cedula is sent as card number; for example an empty
					// PAN and cedula 12345678 send 12345678 in both positions.
					if (numeroTarjetaAux.length() == 0)
						numeroTarjetaAux = cedula.getText().trim();
					vposU.consultaPrepago("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjetaAux, fechaVcmto.getText().trim(), false);

					imprimirResultBaseVU(vposU);
					limpiarCuentas();
					Object[] valores = new Object[2];
					for (int i = 0; vposU.getSaldoPrepagoCards() != null && i < vposU.getSaldoPrepagoCards().size(); i++) {
						Object key = vposU.getSaldoPrepagoCards().keySet().toArray()[i];
						valores = vposU.getSaldoPrepagoCards().get(key);
						cuentaPagar.addItem(valores[0]);
						listaCuenta.put(valores[0].toString(), key.toString());
						saldoCardsDisponible.setText(saldoCardsDisponible.getText() + valores[0] + ": " + valores[1]
								+ Util.NEWLINE);
					}

					logBuffer += Util.NEWLINE + "   Saldo Disp:" + vposU.getSaldoDisponibleCards() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("consultaSaldoCards", e);
					if (e.getMessage() == null || e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + (e.getMessage() != null ? e.getMessage() : e.toString())
								+ Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton compra CARDS - Bs Tarjeta Virtual
		compraCardsTVButton = initRadioButton("Compra CARDS", SALDO_COMPRA_CARDS_TARJETA_VIRTUAL);
		compraCardsTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Virtual purchase: same arguments as the physical one with the last flag
					// true.
					vposU.compraConCards("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), saldoPagar.getText().trim(),
							tipoCuentaSeleccionado, true);

					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("compraCards", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton mantenimiento PIN Fisica
		mantenimientoPinTFButton = initRadioButton("Mantenimiento de PIN", MANTENIMIENTO_PIN_TARJETA_FISICA);
		mantenimientoPinTFButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {
					// Physical PIN maintenance sends empty PAN and expiration with card type
					// tFisica.
					vposU.mantenimientoPIN("", tipoIdentSeleccionado, cedula.getText().trim(), "", "",
							"tFisica");
					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("mantenimientoPINTFisica", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});

		// Boton desbloquear PAN - PIN Virtual
		abrirPanPinTVButton = initRadioButton("Desbloquear PAN", MANTENIMIENTO_PIN_LEER_TARJETA_VIRTUAL);
		// Unlock button of the PIN tab; same field reset as the virtual-card unlock.
		abrirPanPinTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				numeroTarjeta.setText("");
				numeroTarjeta.setEditable(true);
				numeroTarjeta.setFocusable(true);
				numeroTarjeta.requestFocus();
				puntosAcreditar.setText("");
				puntosCanjear.setText("");
			}
		});

		// Boton mantenimiento PIN Virtual
		mantenimientoPinTVButton = initRadioButton("Mantenimiento de PIN", MANTENIMIENTO_PIN_TARJETA_VIRTUAL);
		mantenimientoPinTVButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {

					// Virtual PIN maintenance sends the typed PAN and expiration; its failures are
					// logged under the mantenimientoPINTFisica label too.
					vposU.mantenimientoPIN("", tipoIdentSeleccionado, cedula.getText().trim(),
							numeroTarjeta.getText().trim(), fechaVcmto.getText().trim(), "tVirtual");
					imprimirResultBaseVU(vposU);
					logBuffer += "      Voucher: " + vposU.getNombreVoucher() + Util.NEWLINE;
					imprimirResultProcesoCards(vposU);

				} catch (Exception e) {
					log.error("mantenimientoPINTFisica", e);
					if (e.getMessage().indexOf("VPOS_ERROR") == -1)
						logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
					else
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta() + Util.NEWLINE
								+ "  Desc. Resp.: " + vposU.getMensajeRespuesta();
				}
				resultado.append(logBuffer);
			}
		});
	}

	/**
	 * Builds the Datos form as label and field rows: labels in column 0 anchored east, inputs in
	 * column 1 anchored west, one gridy per row. It needs sistConfiguracion for the product combo
	 * and creates the fields that the armarBotones listeners read at click time.
	 */
	private JPanel armarParametrosPanel() {

		// Returns the cached form on repeated calls so the fields used by existing listeners are
		// not replaced.
		if (parametrosPanel != null)
			return parametrosPanel;

		parametrosPanel = new JPanel();
		parametrosPanel.setLayout(new GridBagLayout());
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Datos ", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null);
		titledBorder.setTitleColor(Color.BLACK);
		// Same bold 11-point Dialog title style as the result panel and the titled method groups.
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		parametrosPanel.setBorder(titledBorder);

		int i = 0;
		jlVtId = new JLabel("VTID: ");
		jlVtId.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlVtId, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		vtId = new JFormattedTextField();
		vtId.setColumns(10);
		vtId.setToolTipText("Ingrese la identificaci\u00f3n de VTID");
		vtId.setHorizontalAlignment(JTextField.LEFT);
		jlVtId.setLabelFor(vtId);
		parametrosPanel.add(vtId, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlMonto = new JLabel("Monto: ");
		jlMonto.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlMonto, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 0, 5, 0)));
		monto = new JFormattedTextField();
		monto.setColumns(10);
		monto.setToolTipText("Ingrese el monto de la transacci\u00f3n");
		monto.setHorizontalAlignment(JTextField.LEFT);
		jlMonto.setLabelFor(monto);
		parametrosPanel.add(monto, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlTipoIdent = new JLabel("Tipo Identificacion: ");
		jlTipoIdent.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlTipoIdent, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		// Items come from contenido with the description as display text and the code as second
		// argument.
		tipoIdent = new JComboBox();
		for (int j = 0; j < contenido.length; j++)
			tipoIdent.addItem(new InfoCombo(contenido[j][1], contenido[j][0]));
		// Attached after the items, so filling the combo does not touch tipoIdentSeleccionado; it
		// fires for both the deselected and selected events, and both store the current
		// selection's getValor().
		tipoIdent.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				InfoCombo tipoSeleccionado = (InfoCombo) tipoIdent.getSelectedItem();
				tipoIdentSeleccionado = tipoSeleccionado.getValor();
			}
		});
		jlTipoIdent.setLabelFor(tipoIdent);
		parametrosPanel.add(tipoIdent, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlCedula = new JLabel("C\u00e9dula: ");
		jlCedula.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlCedula, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		cedula = new JFormattedTextField();
		cedula.setColumns(10);
		cedula.setToolTipText("Ingrese el n\u00famero de c\u00e9dula");
		cedula.setHorizontalAlignment(JTextField.LEFT);
		jlCedula.setLabelFor(cedula);
		parametrosPanel.add(cedula, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlNumeroTarjeta = new JLabel("PAN de la Tarjeta: ");
		jlNumeroTarjeta.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlNumeroTarjeta, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		numeroTarjeta = new JFormattedTextField();
		numeroTarjeta.setColumns(15);
		numeroTarjeta.setToolTipText("Ingrese el Numero de la Tarjeta a Procesar");
		// Locked so the PAN normally comes from a card read; the unlock buttons switch it to
		// editable.
		numeroTarjeta.setEditable(false);
		numeroTarjeta.setHorizontalAlignment(JTextField.LEFT);
		jlNumeroTarjeta.setLabelFor(numeroTarjeta);
		parametrosPanel.add(numeroTarjeta, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 2, 15)));
		i++;

		jlFechaVcmto = new JLabel("Fecha Expiracion: ");
		jlFechaVcmto.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlFechaVcmto, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		fechaVcmto = new JFormattedTextField();
		fechaVcmto.setColumns(5);
		fechaVcmto.setToolTipText("Ingrese la Fecha de Expiracion de la Tarjeta");
		fechaVcmto.setHorizontalAlignment(JTextField.LEFT);
		jlFechaVcmto.setLabelFor(fechaVcmto);
		parametrosPanel.add(fechaVcmto, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlCodigoSeguridad = new JLabel("CVV: ");
		jlCodigoSeguridad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlCodigoSeguridad, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		codigoSeguridad = new JFormattedTextField();
		codigoSeguridad.setColumns(5);
		codigoSeguridad.setToolTipText("Ingrese el CVV de la tarjeta");
		codigoSeguridad.setHorizontalAlignment(JTextField.LEFT);
		jlCodigoSeguridad.setLabelFor(codigoSeguridad);
		parametrosPanel.add(codigoSeguridad, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlCodigoProducto = new JLabel("Producto de canje: ");
		jlCodigoProducto.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlCodigoProducto, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		codigoProducto = new JComboBox();
		// Product codes and descriptions come from configuration as comma-separated lists matched
		// by position; descripcion needs at least as many tokens as productos or
		// tokensDescripcion[j] throws.
		String productos = sistConfiguracion.getCodigoLealtad(), descripcion = sistConfiguracion.getDescripcionLealtad();
		String tokensProductos[] = productos.split(","), tokensDescripcion[] = descripcion.split(",");
		// String.split drops trailing empty strings, so length 0 happens only for input made only
		// of commas such as ","; an empty string yields one empty token instead.
		if (tokensProductos.length == 0)
			codigoProducto.addItem(new InfoCombo("No hay productos de canje", ""));
		// The header entry is always added; it is index 0 unless the no-products entry came first.
		// Example: codes "A1,B2" with descriptions "Cafe,Te" give three items: the header, Cafe
		// with A1 and Te with B2.
		codigoProducto.addItem(new InfoCombo("Productos de Canje", ""));
		for (int j = 0; j < tokensProductos.length; j++) {
			codigoProducto.addItem(new InfoCombo(tokensDescripcion[j], tokensProductos[j]));
		}
		jlCodigoProducto.setLabelFor(codigoProducto);
		parametrosPanel.add(codigoProducto, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 15)));
		i++;

		jlCantidad = new JLabel("Cantidad: ");
		jlCantidad.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlCantidad, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		cantidad = new JFormattedTextField();
		cantidad.setColumns(5);
		cantidad.setToolTipText("Ingrese la cantidad a cambiar");
		cantidad.setHorizontalAlignment(JTextField.LEFT);
		jlCantidad.setLabelFor(cantidad);
		parametrosPanel.add(cantidad, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlPuntosDisponibles = new JLabel("Puntos disponibles: ");
		jlPuntosDisponibles.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlPuntosDisponibles, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		puntosDisponibles = new JFormattedTextField();
		puntosDisponibles.setColumns(10);
		puntosDisponibles.setToolTipText("Cantidad de Puntos disponibles");
		puntosDisponibles.setEditable(false);
		puntosDisponibles.setHorizontalAlignment(JTextField.LEFT);
		jlPuntosDisponibles.setLabelFor(puntosDisponibles);
		parametrosPanel.add(puntosDisponibles, UtilFormas.setGridContraints("gridx=1,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, 15)));
		i++;

		jlPuntosCanjear = new JLabel("Puntos a canjear: ");
		jlPuntosCanjear.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlPuntosCanjear, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		puntosCanjear = new JFormattedTextField();
		puntosCanjear.setColumns(10);
		puntosCanjear.setToolTipText("Cantidad de Puntos a canjear");
		puntosCanjear.setHorizontalAlignment(JTextField.LEFT);
		jlPuntosCanjear.setLabelFor(puntosCanjear);
		parametrosPanel.add(puntosCanjear, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 2, 15)));
		i++;

		jlPuntosAcreditar = new JLabel("Puntos a acreditar: ");
		jlPuntosAcreditar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlPuntosAcreditar, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		puntosAcreditar = new JFormattedTextField();
		puntosAcreditar.setColumns(10);
		puntosAcreditar.setHorizontalAlignment(JTextField.LEFT);
		puntosAcreditar.setToolTipText("Ingrese la Cantidad de Puntos a Acreditar");
		jlPuntosAcreditar.setLabelFor(puntosAcreditar);
		parametrosPanel.add(puntosAcreditar, UtilFormas.setGridContraints("gridx=1,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, 15)));
		i++;

		jlPuntosADevolver = new JLabel("Puntos a devolver: ");
		jlPuntosADevolver.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlPuntosADevolver, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		puntosADevolver = new JFormattedTextField();
		puntosADevolver.setColumns(10);
		puntosADevolver.setToolTipText("Ingrese la Cantidad de Puntos a Devolver");
		puntosADevolver.setHorizontalAlignment(JTextField.LEFT);
		jlPuntosADevolver.setLabelFor(puntosADevolver);
		parametrosPanel.add(puntosADevolver, UtilFormas.setGridContraints("gridx=1,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, 15)));
		i++;

		jlSaldoDisponible = new JLabel("Saldo disponible: ");
		jlSaldoDisponible.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlSaldoDisponible, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
		// The balance area is filled only by the balance listeners and is read-only to the user.
		saldoCardsDisponible.setToolTipText("Saldo Disponible");
		saldoCardsDisponible.setEditable(false);

		Border border = BorderFactory.createLineBorder(Color.GRAY);
		scrollPaneCt = new JScrollPane(saldoCardsDisponible);
		scrollPaneCt.setBorder(
				BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		// Vertical scrollbar always shown so more than four account lines can be scrolled.
		scrollPaneCt.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jlSaldoDisponible.setLabelFor(scrollPaneCt);
		parametrosPanel.add(scrollPaneCt, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 2, 15)));
		i++;

		jlCuentaPagar = new JLabel("Tipo de Cuenta: ");
		jlCuentaPagar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlCuentaPagar, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		cuentaPagar = new JComboBox();
		// Placeholder at index 0 that limpiarCuentas keeps while removing every later item.
		cuentaPagar.addItem("Seleccionar...");
		// Translates the chosen display name into an account key for compraConCards.
		cuentaPagar.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				tipoCuentaSeleccionado = cuentaPagar.getSelectedItem().toString();
				// Placeholder or empty text means no account; otherwise the name is looked up in
				// listaCuenta. Example: after a query mapped Ahorro to 01, choosing Ahorro sets
				// tipoCuentaSeleccionado to 01. With listaCuenta empty the name itself is kept.
				if (tipoCuentaSeleccionado.equals("") || tipoCuentaSeleccionado.equals("Seleccionar..."))
					tipoCuentaSeleccionado = "";
				else if (listaCuenta.size() != 0)
					tipoCuentaSeleccionado = listaCuenta.get(tipoCuentaSeleccionado);
			}
		});
		jlCuentaPagar.setLabelFor(cuentaPagar);
		parametrosPanel.add(cuentaPagar, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		i++;

		jlSaldoPagar = new JLabel("Saldo a Pagar: ");
		jlSaldoPagar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		parametrosPanel.add(jlSaldoPagar, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.EAST,
				new Insets(0, 5, 5, 0)));
		saldoPagar = new JFormattedTextField();
		saldoPagar.setColumns(10);
		saldoPagar.setToolTipText("Ingrese el Saldo a Pagar");
		saldoPagar.setHorizontalAlignment(JTextField.LEFT);
		jlSaldoPagar.setLabelFor(saldoPagar);
		parametrosPanel.add(saldoPagar, UtilFormas.setGridContraints("gridx=1,gridy=" + i, GridBagConstraints.WEST,
				new Insets(0, 0, 2, 15)));
		i++;

		// The form's Limpiar button spans both columns below the last field.
		parametrosPanel.add(getLimpiarDatos(), UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + i,
				GridBagConstraints.CENTER, new Insets(10, 0, 10, 0)));

		JLabel jlNota1 = new JLabel();
		jlNota1.setText("NOTA: Los puntos deben ser expresados en monto.");
		jlNota1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		JLabel jlNota2 = new JLabel();
		jlNota2.setText("Ejemplo: 10 ptos == 10,00");
		jlNota2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

		i++;
		parametrosPanel.add(jlNota1, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(10, 0, 0, 0)));
		i++;
		parametrosPanel.add(jlNota2, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(10, 0, 0, 0)));
		i++;

		parametrosPanel.add(Box.createRigidArea(new Dimension(100, 10)),
				UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + i, GridBagConstraints.WEST,
						new Insets(0, 0, 0, 0)));
		return parametrosPanel;
	}

	/**
	 * Builds the middle column as six tabs in the order Cards, Prepago, physical card, virtual
	 * card, PIN and general methods; each tab's panel comes from its own getter.
	 */
	private JPanel armarMetodosPanel() {

		if (metodosPanel != null)
			return metodosPanel;

		tabbedPane.setBounds(new Rectangle(0, 0, 550, 245));
		tabbedPane.addTab("Metodos Cards", getMetodosCardsPanel());
		tabbedPane.addTab("Metodos Prepago", getMetodosPrepagoPanel());
		tabbedPane.addTab("Procesos Tarjeta Fisica", getMetodosFisicaPanel());
		tabbedPane.addTab("Procesos Tarjeta Virtual", getMetodosVirtualPanel());
		tabbedPane.addTab("Mantenimiento de PIN", getMetodosPINPanel());
		tabbedPane.addTab("Metodos Generales", getMetodosGPanel());

		metodosPanel = new JPanel();
		metodosPanel.add(tabbedPane, BorderLayout.CENTER);

		return metodosPanel;
	}

	/**
	 * Builds the titled Resultado panel: the transcript in a scroll pane with both scrollbars
	 * always shown, and its Limpiar button below.
	 */
	private JPanel armarResultPanel() {

		if (resultPanel != null)
			return resultPanel;

		resultPanel = new JPanel();
		resultPanel.setLayout(new GridBagLayout());
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Resultado ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		titledBorder.setTitleColor(Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		resultPanel.setBorder(titledBorder);

		resultado.setToolTipText("Muestra el resultado de la operaci\u00f3n realizada");
		resultado.setEditable(false);
		// Monospaced font keeps the formatter labels aligned: each label is padded to 13
		// characters before the colon, as in "   Cod. Resp." and "         VTID".
		resultado.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 10));

		scrollPane = new JScrollPane(resultado);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		resultPanel.add(scrollPane, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(2, 0, 2, 10)));

		// getLimpiarResultado creates the button on its first call and returns the same one
		// afterwards.
		resultPanel.add(getLimpiarResultado(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER,
				new Insets(10, 0, 0, 0)));

		return resultPanel;
	}

	/**
	 * margenDerecho is the right inset that sets the width of the column.
	 */
	private JPanel getMetodosCardsPanel() {

		// Returns the panel built on the first call; the constructor reaches it once through
		// armarMetodosPanel.
		if (metodosCardsPanel != null)
			return metodosCardsPanel;

		metodosCardsPanel = new JPanel();
		metodosCardsPanel.setLayout(new GridBagLayout());

		int i = 0, margenDerecho = 30;
		metodosCardsPanel.add(consultaLealtadButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
		i++;
		metodosCardsPanel.add(canjeProductosButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosCardsPanel.add(activacionButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosCardsPanel.add(cambioPinButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, margenDerecho)));
		i++;
		// The last button adds 150 pixels below itself, padding the tab's height.
		metodosCardsPanel.add(obtenerDatosDeLaBandaButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 150, margenDerecho)));

		return metodosCardsPanel;
	}

	/**
	 * Prepago tab: the unlock button, then purchase and the two balance queries, with a spacer row
	 * for height.
	 */
	private JPanel getMetodosPrepagoPanel() {

		if (metodosPrepagoPanel != null)
			return metodosPrepagoPanel;

		metodosPrepagoPanel = new JPanel();
		metodosPrepagoPanel.setLayout(new GridBagLayout());

		int i = 0, margenDerecho = 30;
		metodosPrepagoPanel.add(abrirPanPrepagoVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
		i++;
		metodosPrepagoPanel.add(compraPrepagoButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
		i++;
		metodosPrepagoPanel.add(consultaPrepagoGUIButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		// The NoGUI query row adds 100 pixels below, and the spacer row after it another 120.
		metodosPrepagoPanel.add(consultaPrepagoNoGUIButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 100, margenDerecho)));
		i++;
		metodosPrepagoPanel.add(Box.createRigidArea(new Dimension(0, 0)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(0, 0, 120, 0)));

		return metodosPrepagoPanel;
	}

	/**
	 * Physical card tab: three titled groups stacked vertically, points (read, query, redeem),
	 * points credit (credit, reversal) and money (read, balance, purchase).
	 */
	private JPanel getMetodosFisicaPanel() {

		if (metodosFisicaPanel != null)
			return metodosFisicaPanel;

		metodosFisicaPanel = new JPanel();
		metodosFisicaPanel = new JPanel();

		// Panel para Consulta, Consumo, canje Puntos

		metodosPuntosTarjeta = new JPanel();
		metodosPuntosTarjeta.setLayout(new GridBagLayout());
		TitledBorder tBPuntosTarjeta = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblPagoPtos,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBPuntosTarjeta.setTitleColor(Color.BLACK);
		tBPuntosTarjeta.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		metodosPuntosTarjeta.setBorder(tBPuntosTarjeta);

		// The right inset differs per group: 95 for points, 50 for credit and 75 for money.
		int i = 0, margenDerecho = 95;
		metodosPuntosTarjeta.add(leerTarjetaPuntosFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		i++;
		metodosPuntosTarjeta.add(consultaPuntosTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		i++;
		metodosPuntosTarjeta.add(canjePuntosTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + 3,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		// Panel para Acreditacion puntos

		metodosAcreditacionTarjeta = new JPanel();
		metodosAcreditacionTarjeta.setLayout(new GridBagLayout());
		TitledBorder tBAcreditacionTarjeta = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblAcredPtos,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBAcreditacionTarjeta.setTitleColor(Color.BLACK);
		tBAcreditacionTarjeta.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		metodosAcreditacionTarjeta.setBorder(tBAcreditacionTarjeta);

		// Counter and inset are reset for the credit group, which gets its own grid.
		i = 0;
		margenDerecho = 50;
		metodosAcreditacionTarjeta.add(acreditacionTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosAcreditacionTarjeta.add(devolucionAcreditacionTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		// Panel para Consulta, Compra con Saldo

		metodosBsTarjetaFisica = new JPanel();
		metodosBsTarjetaFisica.setLayout(new GridBagLayout());
		TitledBorder tBPagoBsTarjeta = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblPrepago,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBPagoBsTarjeta.setTitleColor(Color.BLACK);
		tBPagoBsTarjeta.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		metodosBsTarjetaFisica.setBorder(tBPagoBsTarjeta);

		// The money group also starts at row 0 with a right inset of 75.
		i = 0;
		margenDerecho = 75;
		metodosBsTarjetaFisica.add(leerTarjetaBsFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosBsTarjetaFisica.add(consultaSaldoTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosBsTarjetaFisica.add(compraCardsTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		// Ensamble Panel Metodos Puntos Fisico

		metodosFisicaPanel = new JPanel();
		metodosFisicaPanel.setLayout(new GridBagLayout());

		metodosFisicaPanel = new JPanel();
		metodosFisicaPanel.setLayout(new GridBagLayout());
		i = 0;
		metodosFisicaPanel.add(metodosPuntosTarjeta, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
		i++;
		metodosFisicaPanel.add(metodosAcreditacionTarjeta, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
		i++;
		metodosFisicaPanel.add(metodosBsTarjetaFisica, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
		return metodosFisicaPanel;
	}

	/**
	 * Virtual card tab: the unlock button on top, then points (query, redeem), credit (credit,
	 * reversal) and money (balance, purchase); unlike the physical tab it has no card-read button,
	 * the PAN being typed after unlocking.
	 */
	private JPanel getMetodosVirtualPanel() {

		if (metodosPuntosVirtual != null)
			return metodosPuntosVirtual;

		// Panel para Consulta, Consumo, canje Puntos

		metodosPuntosVirtual = new JPanel();
		metodosPuntosVirtual.setLayout(new GridBagLayout());
		TitledBorder tBPuntosVirtual = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblPagoPtos,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBPuntosVirtual.setTitleColor(Color.BLACK);
		tBPuntosVirtual.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		metodosPuntosVirtual.setBorder(tBPuntosVirtual);

		int i = 0, margenDerecho = 95;
		metodosPuntosVirtual.add(consultaPuntosTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosPuntosVirtual.add(canjePuntosTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		// Panel para Acreditacion puntos

		metodosAcreditacionVirtual = new JPanel();
		metodosAcreditacionVirtual.setLayout(new GridBagLayout());
		TitledBorder tBAcreditacionVirtual = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblAcredPtos,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBAcreditacionVirtual.setTitleColor(Color.BLACK);
		tBAcreditacionVirtual.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		metodosAcreditacionVirtual.setBorder(tBAcreditacionVirtual);

		// The credit group of the virtual tab uses the same 50-pixel right inset as the physical
		// one.
		i = 0;
		margenDerecho = 50;
		metodosAcreditacionVirtual.add(acreditacionTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosAcreditacionVirtual.add(devolucionAcreditacionTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		// Panel para Consulta, Compra con Saldo

		metodosBsTarjetaVirtual = new JPanel();
		metodosBsTarjetaVirtual.setLayout(new GridBagLayout());
		TitledBorder tBPagoBsTarjeta = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblPrepago,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBPagoBsTarjeta.setTitleColor(Color.BLACK);
		tBPagoBsTarjeta.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		metodosBsTarjetaVirtual.setBorder(tBPagoBsTarjeta);

		i = 0;
		margenDerecho = 100;
		metodosBsTarjetaVirtual.add(consultaSaldoTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosBsTarjetaVirtual.add(compraCardsTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		// Ensamble Panel Metodos Puntos Virtual

		metodosVirtualPanel = new JPanel();
		// The assembled tab places the unlock button above the three titled groups.
		metodosVirtualPanel.setLayout(new GridBagLayout());

		i = 0;
		metodosVirtualPanel.add(abrirPanTarjetaVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 2, 2, 0)));

		i++;
		metodosVirtualPanel.add(metodosPuntosVirtual, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
		i++;
		metodosVirtualPanel.add(metodosAcreditacionVirtual, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
		i++;
		metodosVirtualPanel.add(metodosBsTarjetaVirtual, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));

		return metodosVirtualPanel;
	}

	/**
	 * General tab lists settlement, pre-settlement, last settlement, the two voucher queries,
	 * miscelaneos and configuration sync in that order.
	 */
	private JPanel getMetodosGPanel() {

		if (metodosGPanel != null)
			return metodosGPanel;

		metodosGPanel = new JPanel();
		metodosGPanel.setLayout(new GridBagLayout());

		int i = 0, margenDerecho = 30;
		metodosGPanel.add(cierreButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.WEST,
				new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosGPanel.add(preCierreButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosGPanel.add(ultimoCierre, UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.WEST,
				new Insets(2, 0, 2, margenDerecho)));

		i++;
		metodosGPanel.add(ultTxnAprobButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosGPanel.add(ultTxnProcButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosGPanel.add(miscelaneosButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		// The last row has no right inset but a 100-pixel bottom inset.
		metodosGPanel.add(sincronizarArchivosButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 100, 0)));
		return metodosGPanel;
	}

	/**
	 * PIN tab: a physical group with one maintenance button, a virtual group with unlock and
	 * maintenance, and a spacer row; both groups use a right inset of 50.
	 */
	private JPanel getMetodosPINPanel() {

		if (metodosPINPanel != null)
			return metodosPINPanel;

		metodosPINFisicoPanel = new JPanel();
		metodosPINFisicoPanel.setLayout(new GridBagLayout());
		TitledBorder tBPINTFisica = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lblPINTFisica,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBPINTFisica.setTitleColor(Color.BLACK);
		tBPINTFisica.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		metodosPINFisicoPanel.setBorder(tBPINTFisica);

		int i = 0, margenDerecho = 50;
		metodosPINFisicoPanel.add(mantenimientoPinTFButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));

		metodosPINVirtualPanel = new JPanel();
		metodosPINVirtualPanel.setLayout(new GridBagLayout());
		TitledBorder tBPINTVirtual = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), lbkPINTVirtual,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
		tBPINTVirtual.setTitleColor(Color.BLACK);
		tBPINTVirtual.setTitleFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		metodosPINVirtualPanel.setBorder(tBPINTVirtual);

		i = 0;
		metodosPINVirtualPanel.add(abrirPanPinTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		i++;
		metodosPINVirtualPanel.add(mantenimientoPinTVButton, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, margenDerecho)));
		// Ensamble para el paner de mantenimiento de Pin
		metodosPINPanel = new JPanel();
		metodosPINPanel.setLayout(new GridBagLayout());
		i = 0;
		metodosPINPanel.add(metodosPINFisicoPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
		i++;
		// The virtual group is set 10 pixels below the physical one with 30 pixels under it.
		metodosPINPanel.add(metodosPINVirtualPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(10, 0, 30, 0)));
		i++;
		metodosPINPanel.add(Box.createRigidArea(new Dimension(0, 0)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(0, 0, 110, 0)));
		return metodosPINPanel;
	}

	/**
	 * Lazily creates the form's Limpiar button once; armarParametrosPanel calls it after every
	 * field it clears exists.
	 */
	private JButton getLimpiarDatos() {
		if (limpiarDatosButton == null) {
			limpiarDatosButton = new JButton("Limpiar");
			limpiarDatosButton.setActionCommand("limpiar");
			limpiarDatosButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Text inputs are emptied; tipoIdent and the editable state of numeroTarjeta
					// are left as they are.
					monto.setText("");
					vtId.setText("");
					cedula.setText("");
					codigoSeguridad.setText("");
					// Index 0 is the header entry, or the no-products entry when configuration
					// gave only commas.
					codigoProducto.setSelectedIndex(0);
					cantidad.setText("");
					numeroTarjeta.setText("");
					fechaVcmto.setText("");
					puntosDisponibles.setText("");
					puntosCanjear.setText("");
					puntosAcreditar.setText("");
					puntosADevolver.setText("");
					saldoCardsDisponible.setText("");
					saldoPagar.setText("");

					// Also resets the account combo, listaCuenta and tipoCuentaSeleccionado.
					limpiarCuentas();

				}
			});
		}
		return limpiarDatosButton;
	}

	/**
	 * Lazily creates the result panel's Limpiar button, which empties the transcript.
	 */
	private JButton getLimpiarResultado() {
		if (limpiarResultadoButton == null) {
			limpiarResultadoButton = new JButton("Limpiar");
			limpiarResultadoButton.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg) {
					resultado.setText("");
				}
			});
			limpiarResultadoButton.setActionCommand("limpiarResultado");
		}
		return limpiarResultadoButton;
	}

	/**
	 * Returns a plain JButton whose component name is its label and whose action command is the
	 * given string; no listener is attached here.
	 */
	private JButton initRadioButton(String etiqueta, String command) {
		JButton jrResultado = new JButton(etiqueta);
		jrResultado.setName(etiqueta);
		jrResultado.setActionCommand(command);
		return jrResultado;
	}

	/**
	 * Starts from imprimirResultBaseVU, which replaces logBuffer, then appends cedula, card, BIN,
	 * product, card type, account type, voucher and pending amount.
	 */
	private void imprimirResultProcesoVU(VPosUniversal vpos) {

		imprimirResultBaseVU(vpos);

		logBuffer += "     # C\u00e9dula: " + vpos.getNumeroCedula() + Util.NEWLINE;
		logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta() + Util.NEWLINE;
		logBuffer += "          BIN: " + vpos.getBin() + Util.NEWLINE;
		logBuffer += "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
		logBuffer += " Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
		logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
		logBuffer += "      Monto PEND: " + vpos.getMontoPendienteTransaccion() + Util.NEWLINE;
	}

	/**
	 * Overwrites logBuffer with the common response block: code and message, VTID, type, date,
	 * time, amount, then sequence, authorization, acquirer, authorizer, batch, reference,
	 * affiliation and TID. Call it before any helper or line that appends.
	 */
	private void imprimirResultBaseVU(VPosUniversal vpos) {

		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE + "  Desc. Resp.: "
				+ vpos.getMensajeRespuesta() + Util.NEWLINE + "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE + "    Fecha Txn: "
				+ vpos.getFechaTransaccion() + Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion() + Util.NEWLINE + Util.NEWLINE
				+ "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE + "#Autorizaci\u00f3n: "
				+ vpos.getNumeroAutorizacion() + Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE + "       # Lote: "
				+ vpos.getNumeroLote() + Util.NEWLINE + " # Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE
				+ "   Afiliaci\u00f3n: " + vpos.getCodigoAfiliacion() + Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE;
	}

	/**
	 * Overwrites logBuffer with only the response and the PAN from the last card read.
	 */
	private void imprimirResultLecturaTarjeta(VPosUniversal vpos) {

		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE + "  Desc. Resp.: "
				+ vpos.getMensajeRespuesta() + Util.NEWLINE + Util.NEWLINE + "    # Tarjeta: "
				+ vpos.getNumeroTarjeta() + Util.NEWLINE;

	}

	/**
	 * Appends and never resets: adds cedula, PAN and one line per balance entry, so a base block
	 * must already be in logBuffer. Each entry value must be {name, Double}; the cast throws for
	 * any other balance type.
	 */
	private void imprimirResultProcesoCards(VPosUniversal vpos) {

		logBuffer += Util.NEWLINE;
		logBuffer += "     # C\u00e9dula: " + vpos.getNumeroCedula() + Util.NEWLINE;
		logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta() + Util.NEWLINE;
		logBuffer += "    # Saldos: " + Util.NEWLINE;

		// A null balance map leaves only the Saldos heading.
		if (vpos.getSaldoPrepagoCards() != null)
			for (Map.Entry<String, Object[]> entry : vpos.getSaldoPrepagoCards().entrySet()) {
				// Example: an entry {Ahorro, 250.0} becomes "Ahorro : " followed by 250.0 as
				// formatted by Conversion.formatMontoString.
				logBuffer += entry.getValue()[0] + " : "
						+ Conversion.formatMontoString((Double) entry.getValue()[1]) + Util.NEWLINE;
			}
	}

	/**
	 * Settlement summary that replaces logBuffer and ends with a separator line.
	 */
	private void imprimirResultCierre(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE;
		logBuffer += "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
		logBuffer += "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE;
		logBuffer += "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE;
		logBuffer += "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
		logBuffer += " Arch. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * Pre-settlement prints only the closing file reported by vposU.
	 */
	private void imprimirResultPreCierre(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "    PreCierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * Last-settlement summary; unlike imprimirResultCierre it omits the transaction type and the
	 * separator.
	 */
	private void imprimirResultUltCierre(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
		logBuffer += "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE;
		logBuffer += "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE;
		logBuffer += "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
		logBuffer += " Arch. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
	}

	/**
	 * Replaces logBuffer with the last approved voucher text and a separator.
	 */
	private void imprimirResultUltVoucher(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getUltimaTransaccion() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * Same layout as imprimirResultUltVoucher, using the last processed transaction.
	 */
	private void imprimirResultUltVoucherProc(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getUltimaTransaccionProc() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * Shared by the miscelaneos and configuration sync listeners.
	 */
	private void imprimirMiscelaneos(VPosUniversal vpos) {
		
		logBuffer = Util.NEWLINE;

		// A null or empty closing file prints a completion line; otherwise the file is shown as
		// the last settlement.
		if (vpos.getArchivoCierre() == null || vpos.getArchivoCierre().length() <= 0)
			logBuffer += "  Transaccion completada " + Util.NEWLINE;
		else
			logBuffer += "  Ult. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;

		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * Resets all account state from a balance query: balance text, combo, listaCuenta and
	 * tipoCuentaSeleccionado.
	 */
	private void limpiarCuentas() {
		saldoCardsDisponible.setText("");
		// Selecting the placeholder first means the removals below never remove the selected item;
		// its listener sets tipoCuentaSeleccionado to empty.
		cuentaPagar.setSelectedIndex(0);
		// Removes index 1 repeatedly, item count minus one times, leaving only the placeholder;
		// with 3 items i runs 2 then 1 and two removals follow.
		for (int i = cuentaPagar.getItemCount() - 1; i > 0; i--)
			cuentaPagar.removeItemAt(1);
		if (listaCuenta.size() != 0)
			listaCuenta.clear();
		// Set last so the value is empty whatever the listeners stored during the removals.
		tipoCuentaSeleccionado = "";
	}
}
