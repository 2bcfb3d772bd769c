/*
 * Swing dialog for exercising the VPosUniversal payment API by hand. The operator types amounts,
 * cédula, VTID and other data in the left panel and presses a button in one of the method tabs;
 * that button's listener reads the fields, calls the matching vposU method and renders the
 * response into the read-only text area on the right. The constructor loads the configuration and
 * creates vposU, then builds the buttons before the panels that lay them out. All listeners share
 * the instance fields logBuffer, vposU and the montoTxn family: an imprimir* method fills
 * logBuffer from vposU's getters, then the listener appends logBuffer to resultado. Failures are
 * routed by whether the exception message contains "VPOS_ERROR": those print the base response
 * fields, and any other message is shown as is.
 */
package ve.com.megasoft.simuladores.vpos;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Clase principal que soporta la util ventana grafica para simulacion de
 * metodos.
 * 
 */
public class VposUtility extends JDialog {
	
	private static final long serialVersionUID = 4700237786926758323L;
	
	/**
	 * Each listener logs its caught exception through this logger with a short text tag before
	 * writing anything to the result area.
	 */
	private static final Logger log = LogManager.getLogger(VposUtility.class);
    
	/**
	 * Built as soon as the class loads; the dialog shown by createAndShowGUI is given a separate
	 * new frame as its owner.
	 */
	private static JFrame frame = new JFrame("VPOS Utility - Prueba de Metodos Universales");

	/**
	 * Closing line appended by imprimirMiscelaneos after its completion message.
	 */
	private static final String LINEA_SEPARADORA = "--------------------------------------";
	
	// Metodos binarios universales

	private static final String MISCELANEOS_COMMAND = "miscelaneos";

	/**
	 * Action-command strings: initJButton sets each one on its button, and a few listeners also
	 * pass theirs as the log.error tag.
	 */
	private static final String  INTERCAMBIO_LLAVES = "intercambioLLaves";

	private static final String TEST_MS = "testMS";

	private static final String SINCRONIZAR_ARCHIVOS = "sincronizarArchivos";
	
    //otros metodos universales
	
	private static final String TARJETA_COMMAND = "tarjeta";

	private static final String VUELTO_COMMAND = "vuelto";

	private static final String TECLADO_COMMAND = "tecladoAbierto";
	
	private static final String PREA_COMPL_COMMAND = "preautorizacionCompletitud";

	private static final String CONSUMO_AJUSTE_COMMAND = "consumoAjuste";
	
	private static final String OTROS_MEDIOS_COMMAND = "pagoOtrosMedios";
	
	private static final String CHEQUE_COMMAND = "cheque";

	private static final String AVANCEEFECTIVO_COMMAND = "avanceEfectivo";				
	
	private static final String AVANCEEFECTIVO_DONACION_COMMAND = "avanceEfectivoDonacion";
	
	private static final String AVANCERETIRO_COMMAND = "avanceRetiro";				
	
	private static final String ANULACION_COMMAND = "anulacion";

	private static final String DEVOLUCION_COMMAND = "devolucion";
	
	private static final String CIERRE_COMMAND = "cierre";

	private static final String PRECIERRE_COMMAND = "precierre";
	
	private static final String ULTIMO_CIERRE = "ultimoCierre";	
	
	private static final String ULTTXN_COMMAND = "ultimaTransaccion";
	
	private static final String ULTIMA_PROC_COMMAND = "ultimaTransaccionProcesada";				
	
	private static final String MANUALES_COMMAND = "operacionesManuales";

	private static final String CONSULTAS_COMMAND = "consultas";
	
	private static final String MULTIEMPRESA_VTID = "multiempresa_vtid";

 
	
	/**
	 * Command strings for the OLB tab buttons; several match by name the vposU getters those
	 * buttons read, for example getMontoServicios.
	 */
	private static final String SERVICIOSOLB_COMPRA_COMMAND = "serviciosOLBCompras";
	
	private static final String SERVICIOSOLB_PAGO_COMMAND = "serviciosOLBPagos";

	private static final String MONTO_SERVICIOS_OLB = "getMontoServicios";
	
	private static final String VOUCHER_SERVICIOS_OLB = "getVoucherServicios";
	
	private static final String MONTO_SERVICIO_APROBADOS_OLB = "getMontoAprobado";
	
	private static final String MEDIO_PAGO_OLB = "getMedioPago";

	private static final String LISTA_TRANSACCIONES_OLB = "getListaTransaccionesServicio";

	private static final String CIERRE_OLB = "cierreCaja";

	private static final String CONFIGURACION_OLB = "mostrarPantallaConfiguracion";


	
	private static final String TARJETA_DONACION_COMMAND = "tarjetaDonacion";

	private static final String TECLADO_DONACION_COMMAND = "tecladoAbiertoDonacion";

	
    /**
     * Configuration directory path. main fills it from the first argument before scheduling the
     * GUI, and both the constructor and setVPosUniversalInstance read it, so it must be set before
     * any instance is created.
     */
    private static String rutaConf = "";
    
    /**
     * Loaded from rutaConf in the constructor; if either this load or the VPosUniversal
     * construction throws, the process ends before any panel is built.
     */
    private ConfiguracionVP sistConfiguracion = null;
	// Referencia a la clase que implementa una simulacción de VPOS
    private VPosUniversal vposU = null;
	// JPanel que tendra todos los objetos
	private JPanel generalPanel = new JPanel();
	// JPanel que tendra todos los parametros
	private JPanel parametrosPanel = new JPanel();
	// JPanel que tendra todos los botones
	private JPanel metodosPanel = new JPanel();
	// JPanel que tendra todos los resultados
	private JPanel resultPanel = new JPanel();
	// Pestañas de Metodos
	private JTabbedPane tabbedPaneMetodos = new JTabbedPane();
	// Pestañas de datos
	private JTabbedPane tabbedPaneDatos = new JTabbedPane();

	// Pantallas para metodos de la interface grafica 
	private JPanel cashback = new JPanel();
	private JPanel anulacion = new JPanel();
	private JPanel cierre = new JPanel();
	private JPanel reportes = new JPanel();
	private JPanel otrosMetodos = new JPanel();
	
	/**
	 * Tab holding the OLB buttons; getMetodosyReportesOLB fills it and armarMetodosPanel adds it
	 * as the last tab.
	 */
	private JPanel metodosyReportesOLB = new JPanel();
	// Pestañas para metodos 
	private JPanel metodosPagosPanel = new JPanel();
	private JPanel metodosChequesPanel = new JPanel();
	private JPanel metodosCashbackPanel = new JPanel();
	private JPanel metodosAnulacionPanel = new JPanel();
	private JPanel metodosReportesPanel = new JPanel();
	private JPanel metodoSCierrePanel = new JPanel();
	private JPanel metodosOtrosMetodosPanel = new JPanel();
	// Pestañas para datos
	private JPanel dCheques = new JPanel();
	private JPanel dAnulacion = new JPanel();
	private JPanel dOtrosMedios = new JPanel();
	private JPanel dMultiempresa = new JPanel();

	/**
	 * Each button is created together with its listener in armarBotones and placed in a tab by the
	 * get* layout methods, so armarBotones has to run before armarMetodosPanel.
	 */
	private JButton tarjetaButton;
	private JButton vueltoButton;
	private JButton tecladoAbiertoButton;
	private JButton preautComplButton;
	private JButton consumoAjusteButton;
	private JButton otrosMediosButton;
	private JButton chequeButton;
	private JButton avanceEfectivoButton;
	private JButton avanceEfectivoDonacionButton;
	private JButton avanceRetiroButton;
	private JButton anulacionButton;
	private JButton devolucionButton;
	private JButton ultTxnAprobButton;
	private JButton ultTxnProcButton;
	private JButton cierreButton;
	private JButton preCierreButton;
	private JButton ultimoCierre;
	private JButton opManualesButton;
	private JButton consultasButton;
	private JButton getMultiempresaVTIdButton;
	private JButton olbCompraButton;
	private JButton olbPagoButton;
	private JButton montoServiciosButton;
	private JButton montoServiciosAprobadoButton;
	private JButton voucherServiciosButton;
	private JButton olbMedioPagoButton;
	private JButton olbListaTrxsButton;
	private JButton olbCierreButton;
	private JButton olbConfiguracionButton;
	private JButton miscelaneosButton;
	private JButton intercambioLlavesButton;
	private JButton testMS;
	private JButton sincronizarArchivosButton;
	private JButton tarjetaDonacionButton;
	private JButton tecladoAbiertoDonacionButton;
	/**
	 * Created on first request by getLimpiarDatos and getLimpiarResultado; the null check there
	 * keeps a single instance and a single listener for each.
	 */
	private JButton limpiarDatosButton;
	private JButton limpiarResultadoButton;


	private JLabel jlMonto;
	private JLabel jlMontoAvance;
	private JLabel jlMontoAjuste;
	private JLabel jlMontoDonacion;
	private JLabel jlCedula;
	private JLabel jlTipomoneda;
	
	private JLabel jlNumSeq;
	private JLabel jlNumCheque;
	private JLabel jlNumCuenta;
	private JLabel jlVtid;
	private JLabel jlReference;
	private JLabel jlType;
	private JLabel jlTipoTarjeta;
	private JLabel jlMultiEmpresa;

	/**
	 * Created with the no-argument JFormattedTextField constructor, so getText returns whatever
	 * was typed. Listeners trim the text and pass it on as a string, except for the donation
	 * amount, which some listeners parse with Conversion.formatMontoDouble.
	 */
	private JFormattedTextField monto;
	private JFormattedTextField montoAvance;
	private JFormattedTextField montoAjuste;
	private JFormattedTextField montoDonacion;
	private JTextField cedula;
	private JTextField numSeq;
	private JTextField numCheque;
	private JTextField numCuenta;
	private JTextField vtId;
	private JTextField reference;
	private JTextField type;
	private JTextField multiEmpresa;

	/**
	 * Raw JComboBox holding InfoCombo items; listeners cast getSelectedItem() to InfoCombo and use
	 * getValor(), which is the code column of the tables in initComboTCta and initComboTMon.
	 */
	private JComboBox tipoTarjeta;
	private JComboBox tipoMoneda;

	/**
	 * Code of the card type picked in tipoTarjeta, stored by the Tarjeta listener; the placeholder
	 * entry's code "0" means no card type is forwarded to vposU.
	 */
	private String  valor = "";

	/**
	 * Amount text last read by a listener. It is instance state that every click overwrites, so
	 * its value only has meaning inside the listener that just set it.
	 */
	private String  montoTxn = "";

	/**
	 * Donation amount text; some listeners pass it as typed, and others replace it with a value
	 * reformatted by Conversion before the call.
	 */
	private String  montoDonacionTxn = "";

	/**
	 * Second amount read by the adjustment and advance listeners, from montoAjuste or montoAvance,
	 * and passed as the second argument of those calls.
	 */
	private String  montoTxnAux = "";
	
	/**
	 * Output area. Listeners only append to it, so results from successive clicks accumulate until
	 * the result panel's Limpiar button empties it.
	 */
	private JTextArea resultado;

	private JScrollPane scrollPane = null;
	
	private int anchoTab = 10;
	
	/**
	 * Right inset in pixels for every button row added by the get* tab layout methods.
	 */
	private int complemento = 20;
	
	/**
	 * Text the next append will show. The base-style printers assign it and the detail printers
	 * add to it, so the last assignment in a call chain decides what the area receives.
	 */
	private String  logBuffer;
	
	/**
	 * Compared against the trimmed amount field by the Devolucion, Operaciones Manuales and
	 * Consultas listeners; when they are equal, those listeners send an empty amount instead of
	 * the text.
	 */
	private String  montoAux = "";
		
	/**
	 * Starts the application.
	 */
	public static void main(String[] args) {
		// The path is resolved before the GUI task is queued, so the constructor, which runs later
		// on the event thread, reads the final value.
		rutaConf = definirRuta(args);
		// invokeLater programa la creacion de la interfaz grafica en el EDT
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			} // end run
		}); // end SwingUtilities.invokeLater
	} // end main

	/**
	 * Method responsible for initializing GUI
	 */
	private static void createAndShowGUI() {
		// Setup main UI component
		JFrame frame = new JFrame();
	    // The new frame only serves as the dialog's owner and is never made visible; the dialog
	    // itself is the window the user sees.
	    VposUtility dialogoPanel = new VposUtility(frame);
		dialogoPanel.setVisible(true);
	}

	/**
	 * Constructor de la ventana de pruebas.
	 * 
	 * @param frame
	 */
	public VposUtility(JFrame frame) {

		 // Closing the dialog ends the JVM with exit status 1. JDialog notifies window listeners
		 // before it applies the DISPOSE_ON_CLOSE operation set further down, so this exit runs
		 // first.
		 addWindowListener(new WindowAdapter()
	      {
	        public void windowClosing(WindowEvent event)
	        {
	          System.exit(1);
	        }
	      });
		    try {
		        // Both objects are built from rutaConf, and an exception from either one lands in
		        // the catch below.
		        sistConfiguracion = ConfiguracionVP.getInstance(rutaConf);		        
		        // ":-99:" marks a caller of the methods, not the main menu of MegaVpos
		        vposU = new VPosUniversal(":-99:" + rutaConf);
		    }
		    catch (Exception e) {
		      // Every failure in the block above is reported with the same no-configuration
		      // message, whatever its cause, and the process exits with status 1.
		      OwnOptionPane.showMessageDialog(frame,
		    		  "No hay archivo de configuracion", 
		    		  "Vpos Universal", 
		    		  JOptionPane.ERROR_MESSAGE);
		      System.exit(1);
		    }
			//Inicializa todos los botones
			try {
				// Any exception thrown while building the buttons is caught and discarded, and
				// construction continues with the layout steps below.
				armarBotones();
			} catch (Exception e) {
			}
		// Order matters here. armarParametrosPanel creates the text fields the listeners read,
		// armarMetodosPanel places the buttons built above, and armarResultPanel creates
		// resultado, which every listener appends to. A failure in these steps is only printed,
		// and the dialog is still shown.
		try {
			// JPanel para parametros
			armarParametrosPanel();
			// JPanel para botones
			armarMetodosPanel();
			// JTextArea de resultados
			armarResultPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// parametrosPanel, metodosPanel and resultPanel share row 0 of this grid, from left to
		// right.
		generalPanel.setLayout(new GridBagLayout());

 

		// JPanel con parametros iniciadores
		generalPanel.add(parametrosPanel, UtilFormas.setGridContraints("gridx=0,gridy=0",
				GridBagConstraints.CENTER, new Insets(5, 0, 228, 0)));

		// JPanel con la botonera
		generalPanel.add(metodosPanel, UtilFormas.setGridContraints("gridx=1,gridy=0",
				GridBagConstraints.CENTER, new Insets(5, 0, 0, 0)));

		// Placed at gridx=3 with nothing at gridx=2; GridBagLayout gives an empty column no width,
		// so the results panel ends up directly right of the method panel.
		generalPanel.add(resultPanel, UtilFormas.setGridContraints("gridx=3,gridy=0",
				GridBagConstraints.CENTER, new Insets(5, 0, 76, 0)));

		
		// Adding the tab content
		setContentPane(generalPanel);

		// The title carries the application version reported by ConfiguracionVP.
		setTitle("VPosUtility - " + ConfiguracionVP.getVersionApp());
		setLocation(150, 100);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		
		// pack sizes the dialog from the preferred sizes set on the panels and buttons, and with
		// setResizable(false) above, that size stays fixed.
		pack();
		validate();
	}
  
	/**
	 * Creates every method button and wires its listener. Each listener follows one pattern: read
	 * the fields at click time, call vposU, build logBuffer with an imprimir* method, then append
	 * logBuffer to resultado. The fields they read are created later in armarParametrosPanel,
	 * which works because listeners only run once the dialog is shown. They run on the Swing event
	 * thread, so the window does not repaint until the vposU call returns.
	 */
	private void armarBotones() throws Exception {

		miscelaneosButton = initJButton("Misceláneos", MISCELANEOS_COMMAND);
		// Overrides the 200x35 size from initJButton; the four buttons stacked under the tabs are
		// 25 pixels high.
		miscelaneosButton.setPreferredSize(new Dimension(200, 25));
		miscelaneosButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					vposU.miscelaneos();
					imprimirMiscelaneos(vposU);
				} catch (Exception e1) {
					log.error(MISCELANEOS_COMMAND, e1);
					// Error routing shared by all listeners. A message without "VPOS_ERROR", such
					// as a NumberFormatException text, is shown as is. A message containing it
					// makes imprimirResultBase print the base response fields read from vposU
					// instead.
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				// Runs after both the success path and the failure path, so the text shown is
				// whatever the taken branch left in logBuffer.
				resultado.append(logBuffer);				
			}
		});		
		
		intercambioLlavesButton = initJButton("Intercambio de LLaves", INTERCAMBIO_LLAVES);
		intercambioLlavesButton.setPreferredSize(new Dimension(200, 25));
		intercambioLlavesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// On success only the response code is shown for this call; the full base
					// fields appear only on the VPOS_ERROR path.
					vposU.cargarLlavesPublicasEMV();
					logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()+ Util.NEWLINE;
				} catch (Exception e1) {
					log.error("intercambio de llaves", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) { 
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});
		
		
		testMS = initJButton("Test Merchant", TEST_MS);
		testMS.setPreferredSize(new Dimension(200, 25));
		testMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The VTID text is passed here without trimming, so surrounding spaces or an
					// empty field reach testMerchant as typed.
					vposU.testMerchant(vtId.getText());
					imprimirMiscelaneos(vposU);					
				} catch (Exception e1) {
					log.error(TEST_MS, e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else { 
						imprimirResultBase(vposU);
					}
				}
				resultado.append(logBuffer);				
			}
		});
		
		sincronizarArchivosButton = initJButton("Sincronizar Configuracion", SINCRONIZAR_ARCHIVOS);
		sincronizarArchivosButton.setPreferredSize(new Dimension(200, 25));
		sincronizarArchivosButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Same shape as the key-exchange listener: a successful run prints just the
					// response code.
					vposU.sicronizarArchivosConf();
					logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()+ Util.NEWLINE;
				} catch (Exception e1) {
					log.error("sincronizar configuracion", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});
		
		tarjetaButton = initJButton("Tarjeta", TARJETA_COMMAND);
		tarjetaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Called before the fields are read and before vposU is invoked, as in the other
				// card and advance listeners.
				DatosDonacion.inicializarOpcionesActivas();
				try {
					montoTxn = monto.getText().trim();
					// Card type from the combo. The placeholder entry carries code "0" and is
					// skipped, so vposU only receives a type when the operator picked a real one;
					// choosing the Débito entry, for example, sends "D".
					valor = ((InfoCombo) tipoTarjeta.getSelectedItem()).getValor();
					if (!"0".equals(valor))
						vposU.setTipoTarjetaRecibido(valor);
					String valorVtdId = vtId.getText().trim();
					// A non-empty VTID selects the three-argument overload of tarjeta; otherwise
					// the two-argument one is used.
					if (valorVtdId.length() > 0)
						vposU.tarjeta(montoTxn, cedula.getText().trim(),valorVtdId);
					else
						vposU.tarjeta(montoTxn, cedula.getText().trim());
					
					// The upper-cased product type picks the printer. Keywords are tested in this
					// order and the first one contained in the string wins, so a product string
					// holding two keywords goes to the earlier branch. Two different keywords
					// share imprimirResultCrypto, and any unmatched product falls through to
					// imprimirResultTarjeta.
					if(vposU.getTipoProducto().toUpperCase().indexOf("BIOPAGO") > -1) {
						imprimirResultBiopago(vposU);
					}
					else if((vposU.getTipoProducto().toUpperCase().indexOf("C2P")) > -1
							|| (vposU.getTipoProducto().toUpperCase().indexOf("P2C")) > -1) {
						imprimirResultO2D(vposU);
					}
					else if((vposU.getTipoProducto().toUpperCase().indexOf("CRIPTOMONEDA")) > -1) {
						imprimirResultCrypto(vposU);
					}
					else if((vposU.getTipoProducto().toUpperCase().indexOf("PRESIDENTS")) > -1) {
						imprimirResultPresidents(vposU);
					}
					else if((vposU.getTipoProducto().toUpperCase().indexOf("LIBREPAGO")) > -1) {
						imprimirResultLibrePago(vposU);
					}
					else if((vposU.getTipoProducto().toUpperCase().indexOf("ZELLE")) > -1) {
						imprimirResultZelle(vposU);
					}
					else if((vposU.getTipoProducto().toUpperCase().indexOf("PETROAPP")) > -1) {
						imprimirResultCrypto(vposU);
					}
					else {
						imprimirResultTarjeta(vposU);
					}
				} catch (Exception e1) {
					log.error("tarjeta", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});
		
		vueltoButton = initJButton("C@mbio", VUELTO_COMMAND);
		vueltoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				try {
					// Passes VTID, amount, cédula and the currency code chosen in tipoMoneda, with
					// false as the last argument; if the operator leaves the placeholder entry,
					// its code is passed unchanged.
					InfoCombo dato = ((InfoCombo) tipoMoneda.getSelectedItem()); 					
					vposU.cambio(vtId.getText().trim(), monto.getText().trim(), 
							cedula.getText().trim(), dato.getValor(), false);
					
					// imprimirResultBase runs first, but imprimirResultVuelto assigns logBuffer
					// from scratch, so the appended text is the one imprimirResultVuelto builds.
					imprimirResultBase(vposU);
					imprimirResultVuelto(vposU);

				} catch (Exception e1) {
					log.error("vuelto", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});
		
		// Unlike the Tarjeta listener, this one does not call DatosDonacion and ignores the VTID
		// and card-type fields.
		tecladoAbiertoButton = initJButton("Teclado Abierto", TECLADO_COMMAND);
		tecladoAbiertoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = monto.getText().trim();
					vposU.tecladoAbierto(montoTxn, cedula.getText().trim());
					
					imprimirResultTeclado(vposU);
				} catch (Exception e1) {
					log.error("teclado abierto", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});

		tecladoAbiertoDonacionButton = initJButton("Teclado Abierto Donacion", TECLADO_DONACION_COMMAND);
		tecladoAbiertoDonacionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = monto.getText().trim();
					montoDonacionTxn = montoDonacion.getText().trim();
					// The donation text is parsed to a double by Conversion.formatMontoDouble and
					// passed boxed as the third argument, which selects the donation overload of
					// tecladoAbierto.
					double dbmontoDonacion = Conversion.formatMontoDouble(montoDonacionTxn);
								
					vposU.tecladoAbierto(montoTxn, cedula.getText().trim(), new Double(dbmontoDonacion) );
					
					imprimirResultTeclado(vposU);
				} catch (Exception e1) {
					log.error("teclado abierto", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});

		tarjetaDonacionButton = initJButton("Tarjeta Donacion", TARJETA_DONACION_COMMAND);
		tarjetaDonacionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				try {
					montoTxn = monto.getText().trim();
					montoDonacionTxn = montoDonacion.getText().trim();
					double dbmontoDonacion = Conversion.formatMontoDouble(montoDonacionTxn);
						
					String valorVtdId = vtId.getText().trim();

					// Always uses the four-argument overload and passes the VTID even when it is
					// empty. Result printing only checks one keyword before falling back to
					// imprimirResultTarjeta.
					vposU.tarjeta(montoTxn, cedula.getText().trim(),valorVtdId, new Double(dbmontoDonacion));
					
					if(vposU.getTipoProducto().toUpperCase().indexOf("BIOPAGO") > -1) {
						imprimirResultBiopago(vposU);
					}
					else {
						imprimirResultTarjeta(vposU);
					}
				} catch (Exception e1) {
					log.error("tarjeta", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});

		preautComplButton = initJButton("Preautorización/Completitud", PREA_COMPL_COMMAND);
		preautComplButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = monto.getText().trim();
					// Sends only the amount and cédula; the result is printed in the card layout.
					vposU.preautorizacionCompletitud(montoTxn, cedula.getText().trim());
					
					imprimirResultTarjeta(vposU);
				} catch (Exception e1) {
					log.error("preautorizacion/completitud", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});
		
		consumoAjusteButton = initJButton("Consumo/Ajuste", CONSUMO_AJUSTE_COMMAND);
		consumoAjusteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = monto.getText().trim();
					// montoTxn is the consumption amount and montoTxnAux the adjustment amount,
					// passed in that order.
					montoTxnAux = montoAjuste.getText().trim();
					vposU.consumoAjuste(montoTxn, montoTxnAux,
							cedula.getText().trim());
					
					imprimirResultTarjeta(vposU);
				} catch (Exception e1) {
					log.error("consumo/ajuste", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		
		
		otrosMediosButton = initJButton("Pago Otros Medios", OTROS_MEDIOS_COMMAND);
		otrosMediosButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = monto.getText().trim();
					String sReference = reference.getText().trim();
					String sType = type.getText().trim();
					String sVtid = vtId.getText().trim();
					
					// If all three optional fields are empty, the short overload is used; if any
					// one is filled, all three are sent, with empty ones as empty strings. For
					// example, with only Reference set to 123 the call is pagoOtrosMedios("",
					// amount, cédula, "123", "").
					if("".equals(sVtid) && "".equals(sReference) && "".equals(sType))
					    vposU.pagoOtrosMedios(montoTxn, cedula.getText().trim());
					else
						vposU.pagoOtrosMedios(sVtid, montoTxn
							, cedula.getText().trim(), sReference, sType);
						
					imprimirResultBase(vposU);
				} catch (Exception e1) {
					log.error("cheque", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		


		
		chequeButton = initJButton("Conformación Cheque", CHEQUE_COMMAND);
		chequeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = monto.getText().trim();
					String cuenta = numCuenta.getText().trim();
					String cheque = numCheque.getText().trim();
					// If both the account and cheque number are empty, the two-argument call is
					// used; if either is filled, both are passed, so a single blank field is sent
					// as an empty string.
					if("".equals(cuenta) && "".equals(cheque))
					    vposU.cheque(montoTxn, cedula.getText().trim());
					else
						vposU.cheque(montoTxn, cedula.getText().trim(),
							cuenta, cheque);
						
					imprimirResultCheque(vposU);
				} catch (Exception e1) {
					log.error("cheque", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});	
		
		avanceEfectivoButton = initJButton("Avance/Efectivo", AVANCEEFECTIVO_COMMAND);
		avanceEfectivoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				// montoDonacionTxn is set to zero as formatted by Conversion, while the call below
				// passes only the amount, the advance amount and the cédula.
				Double dbMontoDonacion = new Double("0");
				try {
					montoTxn = monto.getText().trim();
					montoTxnAux = montoAvance.getText().trim();
					montoDonacionTxn = Conversion.formatMontoString(dbMontoDonacion.doubleValue());
					
					vposU.avanceEfectivo(montoTxn, montoTxnAux,cedula.getText().trim());
					
					imprimirAvance(vposU);
				} catch (Exception e1) {
					log.error("avance/efectivo", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});	
					
		avanceEfectivoDonacionButton = initJButton("Avance/Efectivo Donacion", AVANCEEFECTIVO_DONACION_COMMAND);
		avanceEfectivoDonacionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				try {
					montoTxn = monto.getText().trim();
					montoTxnAux = montoAvance.getText().trim();
					montoDonacionTxn = montoDonacion.getText().trim();
					
					// Here the donation field text is passed through as typed, with no Conversion
					// step, as the fourth argument.
					vposU.avanceEfectivo(montoTxn, montoTxnAux,cedula.getText().trim(),montoDonacionTxn);
					
					imprimirAvance(vposU);
				} catch (Exception e1) {
					log.error("avance/efectivo", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});	
		

		avanceRetiroButton = initJButton("Avance/Retiro", AVANCERETIRO_COMMAND);
		avanceRetiroButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				Double dbMontoDonacion = new Double("0");
				try {
					montoTxn = monto.getText().trim();
					montoTxnAux = montoAvance.getText().trim();
					montoDonacionTxn = montoDonacion.getText().trim();

					// With the donation options inactive, the donation text is replaced by a
					// formatted zero and the three-argument call is used; when they are active,
					// the typed donation text goes unchanged to the four-argument call.
					if (! DatosDonacion.isOpcionesActivas()) 
						montoDonacionTxn = Conversion.formatMontoString(dbMontoDonacion.doubleValue());
					
					if (DatosDonacion.isOpcionesActivas())
						vposU.avanceRetiro(montoTxn, montoTxnAux,cedula.getText().trim(), montoDonacionTxn);
					else
						vposU.avanceRetiro(montoTxn, montoTxnAux,cedula.getText().trim());
					
					imprimirAvance(vposU);
				} catch (Exception e1) {
					log.error("avance/efectivo", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});	
		
		
		anulacionButton = initJButton("Anulacion", ANULACION_COMMAND);
		anulacionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					DatosDonacion.inicializarOpcionesActivas();
					String vtIdRecibido = vtId.getText().trim();					
					String secuencia = numSeq.getText().trim();
					// An empty sequence becomes "0", so the sequence is non-empty when the branch
					// below runs and the overload depends on the VTID: no VTID gives
					// anulacion(seq), a VTID gives anulacion(seq, vtid). A non-numeric entry such
					// as 12a makes the integer parse throw NumberFormatException, whose message
					// lacks VPOS_ERROR and is shown as is.
					if (secuencia.length() == 0)
						secuencia = "0";
					boolean ejecutado = true;
					if (secuencia.length() > 0 && vtIdRecibido.length() == 0)
						vposU.anulacion(Integer.parseInt(secuencia));
					else if (secuencia.length() > 0 && vtIdRecibido.length() > 0)						
						vposU.anulacion(new Integer(secuencia).intValue(),vtIdRecibido);	
					else
						vposU.anulacion();
					if (ejecutado)
						imprimirResultTarjeta(vposU);
				} catch (Exception e1) {
					log.error("anulacion", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				resultado.append(logBuffer);
			}
		});		
		
		devolucionButton = initJButton("Devolucion", DEVOLUCION_COMMAND);
		devolucionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The field text is trimmed and replaced by an empty amount when it equals
					// montoAux; otherwise, for example, "  50 " is sent as "50". The Operaciones
					// Manuales and Consultas listeners derive their amount the same way.
					montoTxn = montoAux.equals(monto.getText().trim())?"":monto.getText().trim();
					vposU.devolucion(montoTxn, cedula.getText().trim());
					
					imprimirResultTeclado(vposU);
				} catch (Exception e1) {
					log.error("devolucion", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});

		
		// Prints only the voucher data from ultimaTransaccion, not the base response fields.
		ultTxnAprobButton = initJButton("Voucher Ult Trx Aprobada", ULTTXN_COMMAND);
		ultTxnAprobButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					vposU.ultimaTransaccion();
					
					imprimirResultUltVoucher(vposU);
				} catch (Exception e1) {
					log.error("ultimo voucher aprob", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});

		ultTxnProcButton = initJButton("Voucher Ult Trx Procesada", ULTIMA_PROC_COMMAND);
		ultTxnProcButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Calls ultimaTransaccionRealizada, after which imprimirResultUltVoucherProc
					// reads the voucher through getUltimaTransaccionProc.
					vposU.ultimaTransaccionRealizada();
					
					imprimirResultUltVoucherProc(vposU);
				} catch (Exception e1) {
					log.error("ult voucher proc", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});				
		
		cierreButton = initJButton("Cierre", CIERRE_COMMAND);
		cierreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String vtIdTemp = vtId.getText().trim();					
					// An empty VTID closes with the no-argument overload; otherwise the typed VTID
					// selects the terminal. The precierre and ultimoCierre listeners below choose
					// their overloads the same way.
					if (vtIdTemp.length() == 0)
						vposU.cierre();
					else
						vposU.cierre(vtIdTemp);					
					imprimirResultCierre(vposU);
				} catch (Exception e1) {
					log.error(CIERRE_COMMAND, e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		

		preCierreButton = initJButton("Precierre", PRECIERRE_COMMAND);
		preCierreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String vtIdTemp = vtId.getText().trim();					
					if (vtIdTemp.length() == 0)
						vposU.precierre(); 
					else 
						vposU.precierre(vtIdTemp);					
					imprimirResultPreCierre(vposU);
				} catch (Exception e1) {
					log.error(PRECIERRE_COMMAND, e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		

		ultimoCierre = initJButton("Ultimo Cierre", ULTIMO_CIERRE);
		ultimoCierre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String vtIdTemp = vtId.getText().trim();					
					if (vtIdTemp.length() == 0)
						vposU.ultimoCierre();   
					else 
						vposU.ultimoCierre(vtIdTemp);					
					imprimirResultUltCierre(vposU);
				} catch (Exception e1) {
					log.error("ultimo cierre", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			} 
		});		
				
		opManualesButton = initJButton("Operaciones Manuales", MANUALES_COMMAND);
		opManualesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = montoAux.equals(monto.getText().trim())?"":monto.getText().trim();
					vposU.operacionesManuales(montoTxn, cedula.getText().trim());
					
					imprimirResultTeclado(vposU);
				} catch (Exception e1) {
					log.error("operaciones manuales", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		

		consultasButton = initJButton("Consultas", CONSULTAS_COMMAND);
		consultasButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					montoTxn = montoAux.equals(monto.getText().trim())?"":monto.getText().trim();
					vposU.consultas(montoTxn, cedula.getText().trim());
					
					imprimirResultTarjeta(vposU);
				} catch (Exception e1) {
					log.error("consultas", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		
		
		
					
		getMultiempresaVTIdButton = initJButton("Consulta VTId de Empresa", MULTIEMPRESA_VTID);
		getMultiempresaVTIdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Without a company id, the listener writes its own message, appends it here
					// and returns early, skipping the append at the end.
					if (multiEmpresa.getText().trim().length() == 0) {
						logBuffer = "Falta la identificacion de la empresa" + Util.NEWLINE;
						resultado.append(logBuffer);
						return;
					}
					
					// A successful call prints the response code, the description and the VTID
					// returned by getTerminalVirtual.
					vposU.getVTIdMultiempresa(multiEmpresa.getText());
					
					logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()
					+ Util.NEWLINE + "  Desc. Resp.: " + vposU.getMensajeRespuesta()+ Util.NEWLINE
					+ "         VTID: " + vposU.getTerminalVirtual()+ Util.NEWLINE;
					
				} catch (Exception e1) {
					log.error("consultas", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;
					} else {
						imprimirResultBase(vposU);
					}
				}
				
				resultado.append(logBuffer);				
			}
		});		
		
		
		
		// OLBPOS
		olbCompraButton = initJButton("Compra y ServiciosOLB", SERVICIOSOLB_COMPRA_COMMAND);
		olbCompraButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				Double dbMontoDonacion = new Double("0");
				try {
					montoTxn = monto.getText().trim();
					montoDonacionTxn = montoDonacion.getText().trim();
					// A non-empty donation field is normalized: with options active it is parsed
					// by Conversion, otherwise the amount stays 0, and either way it is formatted
					// back. For example, with options inactive and 10 typed, the formatted zero is
					// sent; an empty field stays empty.
					if (montoDonacionTxn.trim().length() > 0) {
						
						if (DatosDonacion.isOpcionesActivas())
							dbMontoDonacion = Conversion.formatMontoDouble(montoDonacionTxn);

						montoDonacionTxn = Conversion.formatMontoString(dbMontoDonacion.doubleValue());

					}
					
					String valorVtdId = vtId.getText().trim();



					// Active donation options take priority and use the four-argument overload,
					// where cédula is passed untrimmed. Otherwise a VTID selects the
					// three-argument call, and no VTID the two-argument one.
					if (DatosDonacion.isOpcionesActivas())
						vposU.compraServicio(montoTxn, cedula.getText(), valorVtdId, montoDonacionTxn);
					else if (valorVtdId.length() != 0)
						vposU.compraServicio(montoTxn, cedula.getText().trim(), valorVtdId);
					else 
						vposU.compraServicio(montoTxn, cedula.getText().trim());
				
					imprimirResultCompraServicio(vposU);
				} catch (Exception e1) {
					log.error("compra mas pago Servicios", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});
		
		olbPagoButton = initJButton("Pago ServiciosOLB", SERVICIOSOLB_PAGO_COMMAND);
		olbPagoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DatosDonacion.inicializarOpcionesActivas();
				Double dbMontoDonacion = new Double("0");
				try {
					// Same donation normalization as the purchase listener, but no purchase amount
					// is read; servicio receives the cédula, VTID and donation as available.
					montoDonacionTxn = montoDonacion.getText().trim();
					if (montoDonacionTxn.trim().length() > 0) {
						
						if (DatosDonacion.isOpcionesActivas())
							dbMontoDonacion = Conversion.formatMontoDouble(montoDonacionTxn);

						montoDonacionTxn = Conversion.formatMontoString(dbMontoDonacion.doubleValue());

					}
					
					String valorVtdId = vtId.getText().trim();

					if (DatosDonacion.isOpcionesActivas()) 
						vposU.servicio(cedula.getText(), valorVtdId, montoDonacionTxn);
					else
						if (valorVtdId.length() != 0)
						vposU.servicio(cedula.getText().trim(), valorVtdId);

						else 
							vposU.servicio(cedula.getText().trim());
					
				
					imprimirResultCompraServicio(vposU);
				} catch (Exception e1) {
					log.error("compra mas pago Servicios", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});
		
		montoServiciosButton = initJButton("Monto Servicio", MONTO_SERVICIOS_OLB);
		montoServiciosButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Shows only the stored services amount; imprimirParametro prints a
					// no-OLB-transaction notice when the value is null or empty.
					imprimirParametro("Monto Servicio", vposU.getMontoServicios());
				} catch (Exception e1) {
					log.error("monto Servicios", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});

		montoServiciosAprobadoButton = initJButton("Monto Servicio Aprobado", MONTO_SERVICIO_APROBADOS_OLB);
		montoServiciosAprobadoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					imprimirParametro("Monto Servicio Aprobado", vposU.getMontoServiciosAprobado());
				} catch (Exception e1) {
					log.error("monto Servicios Aprobado ", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});

		voucherServiciosButton = initJButton("Voucher Servicio", VOUCHER_SERVICIOS_OLB);
		voucherServiciosButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					imprimirParametro("voucher", vposU.getVoucherServicios());
				} catch (Exception e1) {
					log.error("voucher servicios", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});

		olbMedioPagoButton = initJButton("Medio de Pago", MEDIO_PAGO_OLB);
		olbMedioPagoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Concatenating with an empty string turns whatever getMedioPago returns into
					// text before imprimirParametro checks it.
					imprimirParametro("Medio de Pago", vposU.getMedioPago()+"");
				} catch (Exception e1) {
					log.error("medio de pago OLB", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {						
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});


		olbListaTrxsButton = initJButton("Lista de Transacciones", LISTA_TRANSACCIONES_OLB);
		olbListaTrxsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Prints each service transaction held by vposU, or a notice when the list is
					// null or empty.
					imprimirListaTransaccionesOLB(vposU.getListaTransaccionesServicio());
				} catch (Exception e1) {
					log.error("lista trx OLB", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						imprimirResultBase(vposU);
					}
				}	
				resultado.append(logBuffer);				
			}
		});

		olbCierreButton = initJButton("Cierre", CIERRE_OLB);
		olbCierreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A fresh VPosUniversal replaces vposU before the close, so this button and
					// every later one work on the new instance and no longer see responses held by
					// the old one.
					setVPosUniversalInstance();
					vposU.cierreOLB();
					
					logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()
					+ Util.NEWLINE + "  Desc. Resp.: " + vposU.getMensajeRespuesta()+ Util.NEWLINE
					+ " Arch. Cierre: " + vposU.getVoucherServicios()+ Util.NEWLINE;
					
				} catch (Exception e1) {
					log.error("cierre OLB", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						
						// On VPOS_ERROR this listener prints the code, description and services
						// voucher inline instead of calling imprimirResultBase, giving the same
						// text as on success.
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()
						+ Util.NEWLINE + "  Desc. Resp.: " + vposU.getMensajeRespuesta()+ Util.NEWLINE
						+ " Arch. Cierre: " + vposU.getVoucherServicios()+ Util.NEWLINE;
					}
				}	
				resultado.append(logBuffer);				
			}
		});	
		
		olbConfiguracionButton = initJButton("Configuración OLB", CONFIGURACION_OLB);
		olbConfiguracionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Swaps in a new vposU before calling configuracionOLB, as the OLB close
					// listener does.
					setVPosUniversalInstance();
					vposU.configuracionOLB();
					
					logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()
					+ Util.NEWLINE + "  Desc. Resp.: " + vposU.getMensajeRespuesta()+ Util.NEWLINE;
					
				} catch (Exception e1) {
					log.error("cierre OLB", e1);
					if (e1.getMessage().indexOf("VPOS_ERROR") == -1) {
						logBuffer = Util.NEWLINE + e1.getMessage()+ Util.NEWLINE;						
					} else {
						
						logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vposU.getCodRespuesta()
						+ Util.NEWLINE + "  Desc. Resp.: " + vposU.getMensajeRespuesta()+ Util.NEWLINE;
					}
				}	
				resultado.append(logBuffer);				
			}
		});	
		
	}

	/**
	 * Builds the left column: a Base panel with one label-and-field row per pos value, a tab set
	 * for the optional data of cheques, voids, other means and multi-company lookups, and the
	 * Limpiar button under them. It creates every text field and combo the listeners read.
	 */
	private void armarParametrosPanel() {
		parametrosPanel.setLayout(new GridBagLayout());

		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED), " Datos ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION,
				null, null);
		titledBorder.setTitleColor(Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));

		parametrosPanel.setBorder(titledBorder);

		JPanel basePanel = initPanel("Base");
		// Row counter: each label goes in column 0 and its field in column 1 of the same row, so
		// adding a field only needs another pos++ block.
		int pos = 0;
		jlMonto = initLabel("Monto: ");
		basePanel.add(jlMonto, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		monto = new JFormattedTextField();
		monto.setColumns(10);
		monto.setToolTipText("Ingrese el monto de la transacción");
		monto.setHorizontalAlignment(JTextField.LEFT);
		monto.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlMonto.setLabelFor(monto);
		
		basePanel.add(monto, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 15)));

		pos++;
		jlCedula = initLabel("Cédula: ");
		basePanel.add(jlCedula, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		cedula = new JTextField();
		cedula.setColumns(10);
		cedula.setToolTipText("Ingrese el número de cédula");
		cedula.setHorizontalAlignment(JTextField.LEFT);
		cedula.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlCedula.setLabelFor(cedula);
		basePanel.add(cedula, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));

		pos++;
		jlTipomoneda = initLabel("Tipo Moneda: ");
		basePanel.add(jlTipomoneda, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		tipoMoneda = initComboTMon();
		tipoMoneda.setToolTipText("Ingrese el tipo de moneda empleada para realizar la transacción");
		jlTipomoneda.setLabelFor(tipoMoneda);
		basePanel.add(tipoMoneda, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		
		pos++;
		jlVtid = initLabel("VTID: ");
		basePanel.add(jlVtid, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		vtId = new JTextField();
		vtId.setColumns(10);
		vtId.setToolTipText("Ingrese la identificación de VTID");
		vtId.setHorizontalAlignment(JTextField.LEFT);
		vtId.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlVtid.setLabelFor(vtId);
		basePanel.add(vtId, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		
		
		pos++;
		jlTipoTarjeta = initLabel("Tipo Moneda: ");
		basePanel.add(jlTipoTarjeta, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		tipoTarjeta = initComboTCta();
		tipoTarjeta.setToolTipText("Ingrese el tipo de tarjeta empleada para realizar la transacción");
		jlTipoTarjeta.setLabelFor(tipoTarjeta);
		basePanel.add(tipoTarjeta, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));

		pos++;
		jlMontoAvance = initLabel("Monto Avance: ");
		basePanel.add(jlMontoAvance, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		montoAvance = new JFormattedTextField();
		montoAvance.setColumns(10);
		montoAvance.setToolTipText("Ingrese el monto de avance");
		montoAvance.setHorizontalAlignment(JTextField.LEFT);
		montoAvance.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlMontoAvance.setLabelFor(montoAvance);
		basePanel.add(montoAvance, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 15)));
		
		
		pos++;
		jlMontoAjuste = initLabel("Monto Ajuste: ");
		basePanel.add(jlMontoAjuste, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		montoAjuste = new JFormattedTextField();
		montoAjuste.setColumns(10);
		montoAjuste.setToolTipText("Ingrese el monto de ajuste");
		montoAjuste.setHorizontalAlignment(JTextField.LEFT);
		montoAjuste.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlMontoAjuste.setLabelFor(montoAjuste);
		basePanel.add(montoAjuste, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 15)));

		
		pos++;
		jlMontoDonacion = initLabel("Monto Donacion: ");
		basePanel.add(jlMontoDonacion, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		montoDonacion = new JFormattedTextField();
		montoDonacion.setColumns(10);
		montoDonacion.setToolTipText("Ingrese el monto del Donacion");
		montoDonacion.setHorizontalAlignment(JTextField.LEFT);
		montoDonacion.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlMontoDonacion.setLabelFor(montoDonacion);
		basePanel.add(montoDonacion, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.WEST,
				new Insets(0, 0, 5, 15)));

		// Each data tab gets its own GridBagLayout before its components are added below.
		dCheques.setLayout(new GridBagLayout());
		dAnulacion.setLayout(new GridBagLayout());
		dOtrosMedios.setLayout(new GridBagLayout());
		dMultiempresa.setLayout(new GridBagLayout());
		
		// The parent uses GridBagLayout, which sets the bounds of its children during layout, so
		// the tab pane ends up sized from its preferred size.
		tabbedPaneDatos.setBounds(new Rectangle(20, 100, 600, 500));
		tabbedPaneDatos.addTab("Cheques", dCheques);
		tabbedPaneDatos.addTab("Anulacion", dAnulacion);
		tabbedPaneDatos.addTab("Otros Medios", dOtrosMedios);		
		tabbedPaneDatos.addTab("Multiempresa", dMultiempresa);
		tabbedPaneDatos.setFont(new Font("Dialog", Font.BOLD, 11));

		/**** JPanel - Cheques ****/
		jlNumCuenta = initLabel("# Cuenta: ");
		numCuenta = new JTextField();	
		numCuenta.setColumns(20);
		numCuenta.setToolTipText("Ingrese el número de cuenta");
		numCuenta.setHorizontalAlignment(JTextField.LEFT);
		numCuenta.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlNumCuenta.setLabelFor(numCuenta);
				
		jlNumCheque = initLabel("# Cheque: ");		
		numCheque = new JTextField();			
		numCheque.setColumns(10);
		numCheque.setToolTipText("Ingrese el número de cheque");
		numCheque.setHorizontalAlignment(JTextField.LEFT);
		numCheque.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlNumCheque.setLabelFor(numCheque);	
		
		// Width in pixels of the rigid areas padding the cheque tab; reassigned to 150 and 152 for
		// the next tabs.
		int left=50;
		
		dCheques.add(jlNumCuenta, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 5, 5, 0)));
		dCheques.add(numCuenta, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));
		dCheques.add(javax.swing.Box.createRigidArea(new Dimension(left, 1))
				, UtilFormas.setGridContraints("gridx=2,gridy=2", GridBagConstraints.WEST, new Insets( 0, 0, 5, 0)));
		dCheques.add(jlNumCheque, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
				new Insets(0, 5, 5, 0)));
		dCheques.add(numCheque, UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST,
				new Insets(0, 0, 5, 25)));
		dCheques.add(javax.swing.Box.createRigidArea(new Dimension(left, 1))
				, UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets( 0, 0, 5, 0)));
		
		/**** JPanel - Anulacion ****/
		jlNumSeq = initLabel("# Secuencia: ");
		numSeq = new JTextField();	
		numSeq.setColumns(10);
		numSeq.setToolTipText("Ingrese el número de secuencia de transacción original");
		numSeq.setHorizontalAlignment(JTextField.LEFT);
		numSeq.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlNumSeq.setLabelFor(numSeq);

		left = 150;
		dAnulacion.add(jlNumSeq, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 25, 0)));
		dAnulacion.add(numSeq, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 25, 0)));		
		dAnulacion.add(javax.swing.Box.createRigidArea(new Dimension(left, 5))
				, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets( 0, 0, 25, 0)));
		
		/**** JPanel - Otros Medios ****/
		jlReference = initLabel("Reference: ");
		reference = new JTextField();
		reference.setColumns(10);
		reference.setToolTipText("Ingrese el número de reference");
		reference.setHorizontalAlignment(JTextField.LEFT);
		reference.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlReference.setLabelFor(reference);

		jlType = initLabel("Type: ");
		type = new JTextField();
		type.setColumns(10);
		type.setToolTipText("Ingrese el valor del campo type");
		type.setHorizontalAlignment(JTextField.LEFT);
		type.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlType.setLabelFor(type);

		left = 152;
		dOtrosMedios.add(jlReference, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 5, 5, 0)));
		dOtrosMedios.add(reference, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));		
		dOtrosMedios.add(javax.swing.Box.createRigidArea(new Dimension(left, 5))
				, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets( 0, 0, 5, 0)));

		dOtrosMedios.add(jlType, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
				new Insets(0, 5, 5, 0)));
		dOtrosMedios.add(type, UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST,
				new Insets(0, 0, 5, 0)));		
		dOtrosMedios.add(javax.swing.Box.createRigidArea(new Dimension(left, 5))
				, UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.WEST, new Insets( 0, 0, 5, 0)));

		/**** JPanel - Multiempresa VTId ****/
		jlMultiEmpresa = initLabel("Empresa: ");
		multiEmpresa = new JTextField();
		multiEmpresa.setColumns(20);
		multiEmpresa.setToolTipText("Ingrese el número de reference");
		multiEmpresa.setHorizontalAlignment(JTextField.LEFT);
		multiEmpresa.setFont(new Font("Verdana", Font.PLAIN, 10));
		jlMultiEmpresa.setLabelFor(multiEmpresa);
		
		dMultiempresa.add(jlMultiEmpresa, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 5, 5, 0)));
		// The spec adds ipadx=100 as extra width for the company field, which sits on its own row
		// below its label rather than beside it.
		dMultiempresa.add(multiEmpresa, UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=100", GridBagConstraints.WEST,
				new Insets(0, 10, 20, 10)));
		
		// Row 0 of parametrosPanel stays empty; Base goes in row 1, the data tabs in row 2 and
		// Limpiar in row 3.
		parametrosPanel.add(basePanel, UtilFormas.setGridContraints("gridx=0,gridy=1",
				GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
		
		// fill=HORIZONTAL stretches the data tabs to the width of the column.
		parametrosPanel.add(tabbedPaneDatos, UtilFormas.setGridContraints(
				"gridx=0,gridy=2," + "fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.NORTH, new Insets(10, 10, 30, 10)));

		// getLimpiarDatos returns the same button instance on every call because of its null
		// check.
		parametrosPanel.add((getLimpiarDatos()), UtilFormas.setGridContraints(
				"gridwidth=2,gridx=0,gridy=3", GridBagConstraints.CENTER, 
				new Insets(10, 0, 10, 0)));
	}
	
	/**
	 * Builds the method tabs and stacks the four utility buttons under them, one per row. The get*
	 * helpers add buttons that must already exist, which is why armarBotones runs first in the
	 * constructor.
	 */
	private void armarMetodosPanel() {
		metodosPanel.setLayout(new GridBagLayout());
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED), " Métodos Universales ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION,
				null, null);
		titledBorder.setTitleColor(Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		metodosPanel.setBorder(titledBorder);
		
		getPagos();
		getCheques();
		getCashback();	
		getAnulaciones();	
		getReportes();	
		getCierre();
		getOtrosMetodos();	
		getMetodosyReportesOLB();
		tabbedPaneMetodos.setBounds(new java.awt.Rectangle(1, 1, 1, 1));
		tabbedPaneMetodos.addTab("Pagos", metodosPagosPanel);
		tabbedPaneMetodos.addTab("Cheques", metodosChequesPanel);
		tabbedPaneMetodos.addTab("Cashback", metodosCashbackPanel);
		tabbedPaneMetodos.addTab("Anulacion", metodosAnulacionPanel);
		tabbedPaneMetodos.addTab("Reportes", metodosReportesPanel);
		tabbedPaneMetodos.addTab("Cierre", metodoSCierrePanel);
		tabbedPaneMetodos.addTab("Otros Metodos", metodosOtrosMetodosPanel);
		tabbedPaneMetodos.addTab("OLBPos", metodosyReportesOLB);
		tabbedPaneMetodos.setFont(new Font("Dialog", Font.BOLD, 12));
		
		int pos=0;
		// Add the tabbed pane to this panel.
		metodosPanel.add(tabbedPaneMetodos, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos + ",fill="+ GridBagConstraints.HORIZONTAL,
				GridBagConstraints.NORTH, new Insets(10, 10, 5, 0)));
		
		pos++;
		// Each utility button gets its own row under the tabs, and pos counts the rows.
		metodosPanel.add((miscelaneosButton), UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, 
				GridBagConstraints.NORTH, new Insets(5, 0, 5, 0)));		

		pos++;
		metodosPanel.add((intercambioLlavesButton), UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, 
				GridBagConstraints.NORTH, new Insets(5, 0, 5, 0)));		

		pos++;
		metodosPanel.add((testMS), UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, 
				GridBagConstraints.NORTH, new Insets(5, 0, 5, 0)));		

		pos++;
		metodosPanel.add((sincronizarArchivosButton), UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, 
				GridBagConstraints.NORTH, new Insets(5, 0, 5, 0)));		

	}

	  private void armarResultPanel() {

		    // 41 rows by 65 columns in a monospaced font, so the printers' labels, most padded
		    // with leading spaces to put their colons in the same column, line up.
		    resultado = new JTextArea(41, 65);
		    resultado.setToolTipText("Muestra el resultado de la operación realizada");
		    resultado.setEditable(false);		    
		    resultado.setFont(new Font("Courier New", Font.PLAIN, 10));
		    scrollPane = new JScrollPane(resultado);
		    // Both scrollbars are always shown, so the area's size does not change as text grows.
		    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		    resultPanel.setLayout(new GridBagLayout());

		    TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory
		        .createEtchedBorder(EtchedBorder.LOWERED), " Resultado ", TitledBorder.DEFAULT_JUSTIFICATION,
		        TitledBorder.DEFAULT_JUSTIFICATION, null, null);
		    titledBorder.setTitleColor(Color.BLACK);
		    titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		    resultPanel.setBorder(titledBorder);
		    
		    // Scroll pane in row 0, its Limpiar button in row 1 below it.
		    resultPanel.add(scrollPane, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
		        new Insets(2, 0, 2, 10)));
		    resultPanel.add((getLimpiarResultado()), UtilFormas.setGridContraints(
		    		"gridx=0,gridy=1",
		            GridBagConstraints.CENTER, new Insets(10, 0, 10, 0)));

		  }	
	
	/**
	 * Returns a new GridBag panel with an etched titled border; the title gets one space on each
	 * side, as the hand-written borders elsewhere do.
	 */
	private JPanel initPanel(String titulo){
		JPanel panelRetorno = new JPanel();
		panelRetorno.setLayout(new GridBagLayout());
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED), " " + titulo + " ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_JUSTIFICATION,
				null, null);
		titledBorder.setTitleColor(Color.BLACK);
		titledBorder.setTitleFont(new Font("Verdana", Font.BOLD, 10));
		panelRetorno.setBorder(titledBorder);
		
		return panelRetorno;
	}

	/**
	 * Lays out the Pagos tab as one column, with complemento as the right inset of each row. The
	 * first two buttons get a 22-pixel top inset and the rest 2, and a closing rigid area 110
	 * pixels high pads the column downward.
	 */
	private void getPagos(){
		int i = 0;
		metodosPagosPanel.setLayout(new GridBagLayout());
		metodosPagosPanel.add(tarjetaButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		
		i++;
		metodosPagosPanel.add(vueltoButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));

		i++;
		metodosPagosPanel.add(tarjetaDonacionButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));

		i++;
		metodosPagosPanel.add(tecladoAbiertoButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));

		i++;
		metodosPagosPanel.add(tecladoAbiertoDonacionButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));

				
		i++;
		metodosPagosPanel.add(preautComplButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));

		i++;
		metodosPagosPanel.add(consumoAjusteButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));

		i++;
		metodosPagosPanel.add(otrosMediosButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		
		i++;
		metodosPagosPanel.add(javax.swing.Box.createRigidArea(new Dimension(
				1, 110)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));
						
	}
	
	private void getCheques(){
		metodosChequesPanel.setLayout(new GridBagLayout());
		int i = 0;
		metodosChequesPanel.add(chequeButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		i++;
		// Filler heights across the tabs shrink by roughly one button row per extra button (338
		// with one button, 298 with two, 258 with three), since each row is a 35-pixel button plus
		// 2+2 insets, so those tabs come out at about the same height.
		metodosChequesPanel.add(javax.swing.Box.createRigidArea(new Dimension(1,
				338)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));
	}
	
	private void getCashback(){
		
		metodosCashbackPanel.setLayout(new GridBagLayout());
		int i = 0;
		metodosCashbackPanel.add(avanceEfectivoButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		i++;
		
		metodosCashbackPanel.add(avanceEfectivoDonacionButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;

		metodosCashbackPanel.add(avanceRetiroButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosCashbackPanel.add(javax.swing.Box.createRigidArea(new Dimension(
				1, 258)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));

	}

	
	private void getAnulaciones(){
		
		metodosAnulacionPanel.setLayout(new GridBagLayout());
		int i = 0;
		metodosAnulacionPanel.add(anulacionButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		i++;
		
		metodosAnulacionPanel.add(devolucionButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;
		
		
		metodosAnulacionPanel.add(javax.swing.Box.createRigidArea(new Dimension(
				1, 298)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));

	}	
	
	
	private void getReportes(){
		
		metodosReportesPanel.setLayout(new GridBagLayout());
		int i = 0;
		metodosReportesPanel.add(ultTxnAprobButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		i++;
		
		metodosReportesPanel.add(ultTxnProcButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosReportesPanel.add(javax.swing.Box.createRigidArea(new Dimension(
				1, 298)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));

	}	
	
	private void getCierre(){
		
		metodoSCierrePanel.setLayout(new GridBagLayout());
		int i = 0;
		metodoSCierrePanel.add(cierreButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		i++;
		
		metodoSCierrePanel.add(preCierreButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodoSCierrePanel.add(ultimoCierre, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;

		metodoSCierrePanel.add(javax.swing.Box.createRigidArea(new Dimension(
				1, 258)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));

	}	
	
	private void getOtrosMetodos(){
		
		metodosOtrosMetodosPanel.setLayout(new GridBagLayout());
		int i = 0;
		metodosOtrosMetodosPanel.add(opManualesButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(22, 20, 2, complemento)));
		i++;
		
		metodosOtrosMetodosPanel.add(consultasButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosOtrosMetodosPanel.add(getMultiempresaVTIdButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.WEST, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosOtrosMetodosPanel.add(javax.swing.Box.createRigidArea(new Dimension(
				1, 258)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.WEST, new Insets(2, 20, 10, complemento)));

	}	
	
	
	private void getMetodosyReportesOLB() {
		
		metodosyReportesOLB.setLayout(new GridBagLayout());
		
		int i = 0;
		// OLB buttons use CENTER anchors, while the other tabs anchor their buttons WEST.
		metodosyReportesOLB.add(olbCompraButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(22, 20, 2, complemento)));
		i++;
		
		metodosyReportesOLB.add(olbPagoButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosyReportesOLB.add(montoServiciosButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosyReportesOLB.add(montoServiciosAprobadoButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosyReportesOLB.add(voucherServiciosButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosyReportesOLB.add(olbMedioPagoButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;
		
		metodosyReportesOLB.add(olbListaTrxsButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;

		// A 20-pixel spacer separates the query buttons above from the close and configuration
		// buttons below.
		metodosyReportesOLB.add(javax.swing.Box.createRigidArea(new Dimension(1,
				20)), UtilFormas.setGridContraints("gridx=0,gridy=" + i,
				GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));
		i++;
		metodosyReportesOLB.add(olbCierreButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 2, complemento)));

		i++;
		metodosyReportesOLB.add(olbConfiguracionButton, UtilFormas.setGridContraints
				("gridx=0,gridy=" + i, GridBagConstraints.CENTER, new Insets(2, 20, 16, complemento)));
	}

	/**
	 * Clears the typed data fields; the combo boxes keep their selection.
	 */
	private JButton getLimpiarDatos() {
		
		if (limpiarDatosButton == null) {
			limpiarDatosButton = new JButton("Limpiar");
			limpiarDatosButton.addActionListener(new java.awt.event.ActionListener() { 

				public void actionPerformed(java.awt.event.ActionEvent e) {

					monto.setText("");
					montoAvance.setText("");
					montoAjuste.setText("");
					cedula.setText("");
					numSeq.setText("");
					numCheque.setText("");
					numCuenta.setText("");
					vtId.setText("");
					reference.setText("");
					type.setText("");
				}
			});
			limpiarDatosButton.setActionCommand("limpiar");
		}
		return limpiarDatosButton;
	}

	/**
	 * Empties resultado, discarding all accumulated output.
	 */
	private JButton getLimpiarResultado() {
		         
		if (limpiarResultadoButton == null) {
			limpiarResultadoButton = new JButton("Limpiar");
			limpiarResultadoButton.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					resultado.setText("");
				}
			});
			limpiarResultadoButton.setActionCommand("limpiarResultado");
		}
		return limpiarResultadoButton;
	}

	private JLabel initLabel(String texto) {
		JLabel ctrJabel = new JLabel(texto);
		ctrJabel.setFont(new Font("Verdana", Font.PLAIN, 10));
		return ctrJabel;
	}

	/**
	 * Each row is {code, label}. InfoCombo receives the label first and the code second, and
	 * getValor later returns the code. The first row is the placeholder the Tarjeta listener
	 * skips.
	 */
	private JComboBox initComboTCta() {

		String[][] contenido = { 		
				{"0", "Seleccione..."},
				{"C", "Crédito"},
				{"D", "Débito"},
				{"P", "Crédito Privado"},
				{"M", "Cesta Ticket"},
				{"S", "Sodexo"},
				{"T",  "Visa Electron (PIN)"},
				{"V",  "Visa Electron"}
		};

		JComboBox jcResultado = new JComboBox();
		jcResultado.setFont(new java.awt.Font("Verdana", Font.PLAIN, 10));

		for (int i = 0; i < contenido.length; i++)
			jcResultado.addItem(new InfoCombo(contenido[i][1].toString(),
					contenido[i][0].toString()));		
		return jcResultado;
	}
	
	/**
	 * Metodo que carga la data del JComboBox
	 * 
	 * @return
	 */
	private JComboBox initComboTMon() {

		// Currency entries whose label equals their code; the vuelto listener sends getValor of
		// the selected entry.
		String[][] contenido = { 		
				{"", "Seleccione..."},
				{"VES", "VES"},
				{"EUR", "EUR"},
				{"USD", "USD"}
		};

		JComboBox jcResultado = new JComboBox();
		jcResultado.setFont(new java.awt.Font("Verdana", Font.PLAIN, 10));

		for (int i = 0; i < contenido.length; i++)
			jcResultado.addItem(new InfoCombo(contenido[i][1].toString(),
					contenido[i][0].toString()));		
		return jcResultado;
	}

	/**
	 * Metodo que carga la data del JComboBox de codigos de transaccion
	 * 
	 * @return
	 */
	private JComboBox initComboTransCode() {

		// Same {code, label} table shape as the other combos, filled into a new combo in the same
		// way.
		String[][] contenido = {
				{"0","Seleccione..."},
				{"155", "Autenticacion"},
				{"138", "Pago"}
		};

		JComboBox jcResultado = new JComboBox();
		jcResultado.setFont(new java.awt.Font("Verdana", Font.PLAIN, 10));

		for (int i = 0; i < contenido.length; i++)
			jcResultado.addItem(new InfoCombo(contenido[i][1].toString(),
					contenido[i][0].toString()));
		return jcResultado;
	}	
	/**
	 * Metodo que crea un boton con su etiqueta y comando de accion
	 */
	private JButton initJButton(String etiqueta, String command) {
		// Gives every method button a size of 200x35 and a bold 11-point font; the label also
		// becomes the component name, and the command string is set as its action command.
		JButton jrResultado = new JButton(etiqueta);
		jrResultado.setFont(new java.awt.Font("Arial", Font.BOLD, 11));
		jrResultado.setPreferredSize(new Dimension(200, 35));	    
		jrResultado.setName(etiqueta);
		jrResultado.setActionCommand(command);
		return jrResultado;
	}

	/**
	 * Starts a fresh logBuffer (assignment, not append) with the response fields common to all
	 * transaction kinds. The services and donation amounts appear only when vposU reports them
	 * non-empty, and the donation line ends with its own newline, so a blank line follows it. The
	 * text ends with a newline so callers can append labelled lines directly.
	 */
	private void imprimirResultBase(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion();
		if (vpos.getMontoServicios().length() > 0)
			logBuffer += Util.NEWLINE + "    Monto Srv: "+ vpos.getMontoServicios();
		if (vpos.getMontoDonacion().trim().length() > 0)
			logBuffer += Util.NEWLINE + "Monto donacion: "+ vpos.getMontoDonacion() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + "#Autorización: " + vpos.getNumeroAutorizacion()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()
				+ Util.NEWLINE + " # Referencia: " + vpos.getNumeroReferencia()
				+ Util.NEWLINE + "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID() + Util.NEWLINE;		
	}
	
	/**
	 * Base fields plus card, currency and voucher details; imprimirResultTeclado and
	 * imprimirAvance extend this output further.
	 */
	private void imprimirResultTarjeta(VPosUniversal vpos) {
		imprimirResultBase(vpos);
	
		logBuffer += "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
		logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta() + Util.NEWLINE;
		logBuffer += "          BIN: " + vpos.getBin() + Util.NEWLINE;
		logBuffer += "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
		logBuffer += " Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
		logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE+ Util.NEWLINE;
		logBuffer += "       Moneda: " + vpos.getTipoMoneda() + Util.NEWLINE;
		logBuffer += "  Descripcion: " + vpos.getDescrMoneda() + Util.NEWLINE;
		logBuffer += " Monto Divisa: " + vpos.getMontoDivisa() + Util.NEWLINE+ Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher Cliente: " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
		logBuffer += "Copia Voucher Comercio: " + vpos.getTextoVoucherComercio() + Util.NEWLINE;
	}

	/**
	 * Base fields plus a shorter product and voucher section without card number or BIN; the
	 * donation line is added at the end when non-empty.
	 */
	private void imprimirResultBiopago(VPosUniversal vpos) {
		imprimirResultBase(vpos);
	
		logBuffer += "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
		logBuffer += "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
		logBuffer += " Tipo Transaccion: " + vpos.getTipoTransaccion() + Util.NEWLINE;
		logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE;
		logBuffer += "  Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher Cliente: " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
		logBuffer += "Copia Voucher Comercio: " + vpos.getTextoVoucherComercio() + Util.NEWLINE;

		if (vpos.getMontoDonacion().trim().length() > 0) 
			logBuffer += "Monto donacion: "+ vpos.getMontoDonacion() + Util.NEWLINE;
	}
	
	/**
	 * Base fields, then a detail section chosen by the numeric transaction type, then the OLB
	 * services block from imprimirResultServicio. Types 137/138, 154/155, 158/159 and 199 each
	 * have their own section, and any other type prints the card details.
	 */
	private void imprimirResultCompraServicio(VPosUniversal vpos) {
		imprimirResultBase(vpos);
		// Detalle segun el tipo de transaccion
		switch (vpos.getTipoTransaccion()) {
		// Types 137 and 138 repeat the terminal data after the base block.
		case 137:
		case 138:
			logBuffer += Util.NEWLINE;
			logBuffer += "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
			logBuffer += "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
			logBuffer += " # Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE;						
			logBuffer += "  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE;
			logBuffer += "Cod. Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE;
			logBuffer += "       # Lote: " + vpos.getNumeroLote() + Util.NEWLINE;			
			logBuffer += "   Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE;
			logBuffer += "          TID: " + vpos.getTID() + Util.NEWLINE;		
			break;	
		// Adds the fiat and crypto currency fields after the terminal data.
		case 154:
		case 155:
            logBuffer += Util.NEWLINE;
		    logBuffer += "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
		    logBuffer += "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
		    logBuffer += " # Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE;
		    logBuffer += "Cod. Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE;
		    logBuffer += "  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE;
		    logBuffer += "       # Lote: " + vpos.getNumeroLote() + Util.NEWLINE;	
		    logBuffer += "   Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE;
			logBuffer += "          TID: " + vpos.getTID() + Util.NEWLINE+ Util.NEWLINE;

		    logBuffer += "  Moneda Fiat: " + vpos.getTipoMonedaFiat() + Util.NEWLINE;
		    logBuffer += "  descripcion: " + vpos.getDescrMonedaFiat() + Util.NEWLINE;					
		    logBuffer += "  Monto Cryto: " + vpos.getMontoCriptomoneda() + Util.NEWLINE;
		    logBuffer += " Criptomoneda: " + vpos.getTipoCriptomoneda() + Util.NEWLINE;
		    logBuffer += "  descripcion: " + vpos.getDescrCriptomoneda() + Util.NEWLINE;	
		    break;	
		// Adds the currency and foreign amount fields after the terminal data.
		case 158:
		case 159:
            logBuffer += Util.NEWLINE;
		    logBuffer += "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
		    logBuffer += "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
		    logBuffer += " # Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE;
		    logBuffer += "  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE;
		    logBuffer += "Cod. Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE;
		    logBuffer += "       # Lote: " + vpos.getNumeroLote() + Util.NEWLINE;	
		    logBuffer += "   Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE;
			logBuffer += "          TID: " + vpos.getTID() + Util.NEWLINE+ Util.NEWLINE;

		    logBuffer += "      Moneda: " + vpos.getTipoMoneda() + Util.NEWLINE;			
		    logBuffer += "  descripcion: " + vpos.getDescrMoneda() + Util.NEWLINE;					
		    logBuffer += " Monto Divisa: " + vpos.getMontoDivisa() + Util.NEWLINE;		
	
			break;			
		// Prints cédula, product and voucher data without the card number or BIN.
		case 199:
			
			logBuffer += Util.NEWLINE;
			logBuffer += "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
			logBuffer += "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
			logBuffer += " Tipo Transaccion: " + vpos.getTipoTransaccion() + Util.NEWLINE;
			logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE;
			logBuffer += "  Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
			logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
			logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
			logBuffer += "Copia Voucher Cliente: " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
			logBuffer += "Copia Voucher Comercio: " + vpos.getTextoVoucherComercio() + Util.NEWLINE;
		break;	
		
		// Card details without the currency block that imprimirResultTarjeta adds.
		default:		

			logBuffer += "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
			logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta() + Util.NEWLINE;
			logBuffer += "          BIN: " + vpos.getBin() + Util.NEWLINE;
			logBuffer += "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
			logBuffer += " Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
			logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE;		

			logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
			logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
			logBuffer += "Copia Voucher Cliente: " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
			logBuffer += "Copia Voucher Comercio: " + vpos.getTextoVoucherComercio() + Util.NEWLINE;
			break;
			
		}
		imprimirResultServicio(vpos);
	}				

	/**
	 * Appends the services summary, with the purchase amount derived by subtraction. For example,
	 * a transaction of 150 with services of 50 gives a purchase of 100, reformatted by Conversion;
	 * with no services amount, the whole transaction amount is shown as the purchase.
	 */
	private void imprimirResultServicio(VPosUniversal vpos) {
		logBuffer += Util.NEWLINE + "-----------Resultado OLB--------------"+ Util.NEWLINE;
		logBuffer += " Medio de Pago: " + vpos.getMedioPago() + Util.NEWLINE;
		String mtoCompra = "";
		
		if (vpos.getMontoServicios().length() > 0) {
			double mto = Conversion.formatMontoDouble(vpos.getMontoTransaccion()) - 
						Conversion.formatMontoDouble(vpos.getMontoServicios());
			mtoCompra=Conversion.formatMontoString(mto);			
		} else
			mtoCompra = vpos.getMontoTransaccion();
			
		logBuffer += "Monto Compra: " + mtoCompra  + Util.NEWLINE;
		logBuffer += "Monto Servicio: " + vpos.getMontoServicios()+ Util.NEWLINE;
		logBuffer += "Monto Aprobado: " + vpos.getMontoServiciosAprobado()+ Util.NEWLINE;
		logBuffer += "       Voucher: " + vpos.getVoucherServicios()+ Util.NEWLINE;
		
		imprimirListaTransaccionesOLB(vpos.getListaTransaccionesServicio());
	 	
	}

	/**
	 * Takes a raw List whose elements are cast to TransaccionServicio; it writes one block per
	 * entry, or a single notice line for a null or empty list.
	 */
	private void imprimirListaTransaccionesOLB(List listaTransaccionesServicio) {
		TransaccionServicio trans = null;
		if (listaTransaccionesServicio != null && !listaTransaccionesServicio.isEmpty()) {
            for (int i = 0; i < listaTransaccionesServicio.size(); i++) {
            	trans = (TransaccionServicio)listaTransaccionesServicio.get(i);
            	logBuffer += Util.NEWLINE + "-------------servicio---------------"+Util.NEWLINE;
            	logBuffer += "     Proveedor: " + trans.getNombreProveedor()+ Util.NEWLINE;
            	logBuffer += "          Tipo: " + trans.getTipo() + Util.NEWLINE;
            	logBuffer += "      Servicio: " + trans.getServicio() + Util.NEWLINE;     
            	logBuffer += "         Monto: " + trans.getMonto() + Util.NEWLINE;
            	logBuffer += "     Cod. Resp: " + trans.getCodigoRespuesta() + Util.NEWLINE;	
            	logBuffer += "    Aprobación: " + trans.getCodigoAprobacion() + Util.NEWLINE;	
            	// The failure reason line appears only when the entry has one.
            	if (trans.getMotivoFalla() != null)
            		logBuffer += "         Falla: " + trans.getMotivoFalla() + Util.NEWLINE;	
            }
        } else
        	logBuffer += Util.NEWLINE + "No existe una transacción de servicios olb" + Util.NEWLINE;

	}

	/**
	 * Builds logBuffer afresh without imprimirResultBase: header fields, terminal data, then the
	 * currency lines, with no trailing newline before the listener appends it.
	 */
	private void imprimirResultO2D(VPosUniversal vpos) {
		
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion()
				+ Util.NEWLINE + Util.NEWLINE;
		logBuffer+= "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + " # Referencia: " + vpos.getNumeroReferencia()						
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()			
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE;
      logBuffer+= Util.NEWLINE + "      Moneda: " + vpos.getTipoMoneda();			
      logBuffer+= Util.NEWLINE + "  descripcion: " + vpos.getDescrMoneda();					
      logBuffer+= Util.NEWLINE + " Monto Divisa: " + vpos.getMontoDivisa();		
	}

	/**
	 * Same header and terminal layout as imprimirResultO2D but without the reference number, and
	 * with newlines after the currency lines; the next printer below has the same shape.
	 */
	private void imprimirResultLibrePago(VPosUniversal vpos) {
		
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion()
				+ Util.NEWLINE + Util.NEWLINE;
		logBuffer+= "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()			
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE + Util.NEWLINE;
      logBuffer+= "      Moneda: " + vpos.getTipoMoneda() + Util.NEWLINE;			
      logBuffer+= "  descripcion: " + vpos.getDescrMoneda() + Util.NEWLINE;					
      logBuffer+= " Monto Divisa: " + vpos.getMontoDivisa();		

	}
	private void imprimirResultZelle(VPosUniversal vpos) {
		
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion()
				+ Util.NEWLINE + Util.NEWLINE;
		logBuffer+= "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()			
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE + Util.NEWLINE;
      logBuffer+= "      Moneda: " + vpos.getTipoMoneda() + Util.NEWLINE;			
      logBuffer+= "  descripcion: " + vpos.getDescrMoneda() + Util.NEWLINE;					
      logBuffer+= " Monto Divisa: " + vpos.getMontoDivisa();		

	}


	/**
	 * Fresh logBuffer with the header, terminal data and the fiat and crypto fields; two keyword
	 * branches of the Tarjeta listener use it.
	 */
	private void imprimirResultCrypto(VPosUniversal vpos) {
					
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion()
				+ Util.NEWLINE + Util.NEWLINE;
	    logBuffer+= "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + " # Referencia: " + vpos.getNumeroReferencia()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()			
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE + Util.NEWLINE;
	    logBuffer+= "  Moneda Fiat: " + vpos.getTipoMonedaFiat()+ Util.NEWLINE;
	    logBuffer+= "  descripcion: " + vpos.getDescrMonedaFiat() + Util.NEWLINE;		    
	    logBuffer+= "  Monto Cryto: " + vpos.getMontoCriptomoneda() + Util.NEWLINE;
	    logBuffer+= " Criptomoneda: " + vpos.getTipoCriptomoneda() + Util.NEWLINE;
	    logBuffer+= "  descripcion: " + vpos.getDescrCriptomoneda();				
	}
	
	
	/**
	 * Same header and terminal data as imprimirResultO2D, followed by the currency and foreign
	 * amount.
	 */
	private void imprimirResultPresidents(VPosUniversal vpos) {
		
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion()
				+ Util.NEWLINE + Util.NEWLINE;
		logBuffer+= "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + " # Referencia: " + vpos.getNumeroReferencia()						
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()			
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE + Util.NEWLINE;
        logBuffer+= "      Moneda: " + vpos.getTipoMoneda();
        logBuffer+= Util.NEWLINE + "  descripcion: " + vpos.getDescrMoneda();
        logBuffer+= Util.NEWLINE + " Monto Divisa: " + vpos.getMontoDivisa();
	}

	/**
	 * Fresh logBuffer with the header and terminal data, plus product, currency and foreign
	 * amount.
	 */
	private void imprimirResultVuelto(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE + "   Cod. Resp.: " + vpos.getCodRespuesta()
				+ Util.NEWLINE + "  Desc. Resp.: " + vpos.getMensajeRespuesta()
				+ Util.NEWLINE + "     Tipo Txn: " + vpos.getTipoTransaccion()
				+ Util.NEWLINE + "    Fecha Txn: " + vpos.getFechaTransaccion()
				+ Util.NEWLINE + "     Hora Txn: " + vpos.getHoraTransaccion()
				+ Util.NEWLINE + "    Monto Txn: " + vpos.getMontoTransaccion()
				+ Util.NEWLINE + Util.NEWLINE;
		logBuffer+= "         VTID: " + vpos.getTerminalVirtual()
				+ Util.NEWLINE + "  # Secuencia: " + vpos.getNumSeq()
				+ Util.NEWLINE + " # Referencia: " + vpos.getNumeroReferencia()						
				+ Util.NEWLINE + "  Autorizador: " + vpos.getNombreAutorizador()
				+ Util.NEWLINE + "Cod. Acquirer: " + vpos.getCodigoAdquiriente()
				+ Util.NEWLINE + "       # Lote: " + vpos.getNumeroLote()			
				+ Util.NEWLINE + "   Afiliación: " + vpos.getCodigoAfiliacion()
				+ Util.NEWLINE + "          TID: " + vpos.getTID()
				+ Util.NEWLINE + Util.NEWLINE;
        logBuffer+= "      Producto: " + vpos.getTipoProducto();
        logBuffer+= Util.NEWLINE + "      Moneda: " + vpos.getTipoMoneda();
        logBuffer+= Util.NEWLINE + "  descripcion: " + vpos.getDescrMoneda();
        logBuffer+= Util.NEWLINE + " Monto Divisa: " + vpos.getMontoDivisa();
	}
	
	/**
	 * Card layout like imprimirResultTarjeta, without the currency block.
	 */
	private void imprimirResultVTIdMultiempresa(VPosUniversal vpos) {
		imprimirResultBase(vpos);
	
		logBuffer += "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
		logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta() + Util.NEWLINE;
		logBuffer += "          BIN: " + vpos.getBin() + Util.NEWLINE;
		logBuffer += "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
		logBuffer += " Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
		logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
		logBuffer += "Vter " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
		logBuffer += "Copia Voucher Cliente: " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
		logBuffer += "Copia Voucher Comercio: " + vpos.getTextoVoucherComercio() + Util.NEWLINE;
	}
	
	/**
	 * Assigns logBuffer a single labelled line when valor has text; null or empty gives the
	 * no-OLB-transaction notice instead.
	 */
	private void imprimirParametro(String etiqueta, String valor) {
		if (valor != null && valor.length() > 0)
            logBuffer = etiqueta + ": " + valor + Util.NEWLINE;
        else
        	logBuffer = Util.NEWLINE + "No existe una transacción de servicios olb" + Util.NEWLINE;
	}
	
	/**
	 * Card output plus the expiry date and a closing separator line.
	 */
	private void imprimirResultTeclado(VPosUniversal vpos) {
		imprimirResultTarjeta(vpos);
		logBuffer += "   Fecha Exp.: " + vpos.getFechaExpiracion()+Util.NEWLINE;
		logBuffer += Util.NEWLINE+ "---------------------------------------------------------------";
	}
	
	/**
	 * Base fields plus cheque number, account, issuing bank and voucher, closed by a separator.
	 */
	private void imprimirResultCheque(VPosUniversal vpos) {
		imprimirResultBase(vpos);
		
		logBuffer += "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
		logBuffer += "     # Cheque: " + vpos.getNumeroCheque() + Util.NEWLINE;
		logBuffer += "     # Cuenta: " + vpos.getNumeroCuenta() + Util.NEWLINE;
		logBuffer += "       Emisor: " + vpos.getBancoEmisorCheque() + Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}
	
	/**
	 * Card output plus the advance response code; the advance amount line is added only when
	 * non-empty.
	 */
	private void imprimirAvance(VPosUniversal vpos) {
		imprimirResultTarjeta(vpos);
		logBuffer += " Resp. Avance: " + vpos.getCodRespuestaAvance() + Util.NEWLINE;
		
		if (vpos.getMontoAvance().length() > 0)
        	logBuffer += Util.NEWLINE + "    Monto Avc: " + vpos.getMontoAvance();

		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}
	
	/**
	 * Fresh logBuffer with the close result and the names of the close file and services file.
	 */
	private void imprimirResultCierre(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer +=  "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE;
		logBuffer +=  "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
		logBuffer +=  "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE;
		logBuffer +=  "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE;
		logBuffer +=  "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
		logBuffer +=  " Arch. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
		logBuffer +=  "   Arch. Serv: " + vpos.getVoucherServicios() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}
	
	/**
	 * Labels here are wider so their colons align with the longest one, Indicador de Impresion;
	 * the flag prints as true or false.
	 */
	private void imprimirResultPreCierre(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE +  "           Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE
				+  "          Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE
				+  "             PreCierre: " + vpos.getArchivoCierre() + Util.NEWLINE
				+  "Indicador de Impresion: " + vpos.isFlagImpresionIntegrado() + Util.NEWLINE;
		logBuffer += "---------------------------------------------------------------";
	}
	
	/**
	 * Fresh logBuffer with the response code, description and the last close file, closed by a
	 * separator.
	 */
	private void imprimirResultUltCierre(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE +  "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE 
				+ "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE 
				+ " Arch. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
		logBuffer += "---------------------------------------------------------------";
	}
	
	/**
	 * Voucher from getUltimaTransaccion, with the copy flag and both voucher texts.
	 */
	private void imprimirResultUltVoucher(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getUltimaTransaccion() + Util.NEWLINE;
		logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
		logBuffer += "Copia Voucher Cliente: " + vpos.getTextoVoucherCliente() + Util.NEWLINE;
		logBuffer += "Copia Voucher Comercio: " + vpos.getTextoVoucherComercio() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}
	
	/**
	 * Voucher from getUltimaTransaccionProc with the copy flag only, without the client and
	 * merchant texts.
	 */
	private void imprimirResultUltVoucherProc(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer += "      Voucher: " + vpos.getUltimaTransaccionProc() + Util.NEWLINE;
		logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE;
		logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}	
	
	/**
	 * Prints a fixed completion line; nothing is read from vpos, so success output does not vary
	 * with the response.
	 */
	private void imprimirMiscelaneos(VPosUniversal vpos) {
		logBuffer = Util.NEWLINE;
		logBuffer +=  "  Transaccion completada " + Util.NEWLINE;
		logBuffer += Util.NEWLINE + LINEA_SEPARADORA;
	}
	
    /**
     * Replaces vposU with a new instance built with the same prefix and path as in the
     * constructor; an exception here propagates to the calling listener's catch.
     */
    private void setVPosUniversalInstance() throws VposUniversalException {
        vposU = new VPosUniversal(":-99:" + rutaConf);
    }
    
    /**
     * The first command-line argument is the configuration path, used as given; without arguments,
     * ./conf/ relative to the working directory is used, and any extra arguments are ignored.
     */
    private static String definirRuta(String[] args) {
		StringBuffer ruta = new StringBuffer();

		if (args.length > 0)
			ruta.append(args[0]);
		else
			ruta.append("./conf/");

		return ruta.toString();

	}

}
