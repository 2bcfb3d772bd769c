/*
 * Menu dialog that turns a key press into a miscellaneous operation. keyAction builds a
 * resource-bundle name from the key's transMap entry and the card type, determinarId reads an
 * operation code and an account number from that bundle, and a switch on the code either runs a
 * front-end option at once or stores a transaction to send. A stored transaction is sent at the
 * end of keyAction, and its amount and accept flag go into inherited fields that callers read
 * through getMontoTransaccion and getT. The constructor starts the inactivity timer, packs the
 * dialog and shows it according to the inherited mostrar flag.
 */
package ve.com.megasoft.universal.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.ConfiguracionFront;
import ve.com.megasoft.universal.opcion.ReportesMesero;
import ve.com.megasoft.universal.opcion.SicronizarArchivosFront;
import ve.com.megasoft.universal.opcion.TestMSManualFront;
import ve.com.megasoft.universal.opcion.UltimoCierreCajaFront;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.CargaLlavesPublicasEMV;
import ve.com.megasoft.universal.txn.LogonPinpad;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

	public class DialogoSubMiscelaneos extends DialogoMenu {
	
		
		private static final long serialVersionUID = -7052497391110550941L;
	
		private static final Logger log = LogManager.getLogger(DialogoSubMiscelaneos.class);
	
		protected String claseOpcion = null;
		private boolean opcionOpcion = false;
		private int opcionOpcionSeleccionada = -1;
	
		public DialogoSubMiscelaneos(JFrame parent, boolean modal, ConfiguracionVU configuracion,
				String seccion, VPosInterna vpos, String monto, String[] otrosDatos, boolean reminder) throws VposUniversalException {
	
			super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);
			log.info("constructor");
			// The inactivity timer is started before setVisible, so it is already running while a
			// modal dialog blocks that call.
			TimerInactividadUniversal.start();
			// tamanio y visualizacion
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			
			// When the dialog is modal, setVisible(true) does not return until the dialog is
			// closed.
			setVisible(mostrar);
		}
	
		@Override
		protected boolean initComponents() {
			// titulo is set before delegating, so super.initComponents() sees the empty value.
			titulo = "";
			return super.initComponents();
		}
	
		@Override
		protected void keyAction(char keyChar) throws VposUniversalException{
			if (log.isDebugEnabled())
				log.debug("keyChar:" + keyChar);
			// isTransaccion stays true only in branches that leave a transaction to send; branches
			// that run their option directly set it to false so the send block below skips them.
			boolean isTransaccion=true;
			// The name joins a fixed package prefix, the transMap entry for the pressed key and
			// the suffix configuracion gives for the terminal's card type; string concatenation
			// turns a missing key entry into the text null inside the name.
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar)) + configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
	
			// determinar el codigo
			String[] identificadores = determinarId();
			String tipo = identificadores[0];
			String cta = identificadores[1];
	
			// Shared card data is reset on every key, and the extra-financing bean is flagged for
			// deletion for any code not starting with 9; the empty code returned for the
			// transaccionespermitidas section also counts as not starting with 9.
			DatosProcesosCards.limpiar();
			if (!tipo.startsWith("9")) {
				ExtrafinanciamientoBean.setIndicaEliminar(true);
			}
			switch (tipo) {
			case "1302":
			case "1321":
			case "1401":
				// cta is the bundle's window.cta or "-1" when it is absent or blank; non-numeric
				// text makes parseInt throw, and that escapes keyAction because it is outside the
				// try block.
				ConfiguracionFront op = new ConfiguracionFront(parent, configuracion, vpos, nombreRecurso, Integer.parseInt(cta));
				op.procesar();
				isTransaccion=false;
				break;
			case "1304":
				// LogonPinpad and CargaLlavesPublicasEMV are only stored here and are sent by the
				// try block below, since isTransaccion stays true.
				transaccion = new LogonPinpad(parent, vpos, configuracion, nombreRecurso);
				break;
			case "1311":
				transaccion = new CargaLlavesPublicasEMV(parent, vpos, configuracion);
				break;
			case "1330":
				SicronizarArchivosFront opSA = new SicronizarArchivosFront(parent, configuracion);
				opSA.procesar();
				isTransaccion=false;
				break;
			case "1340":
					
					TestMSManualFront opTest = new TestMSManualFront(parent, configuracion, vpos.getVtId(), nombreRecurso);			
					opTest.procesar();
					// vpos is replaced by the terminal object carried by the test option's
					// transaction, so later operations in this dialog use it; that transaction is
					// not sent below because isTransaccion is set to false.
					transaccion = opTest.getTransaccion();
					vpos = transaccion.getVpos();
					isTransaccion=false;
					break;
			
			//1350 y 1351	
				//Reporte de Mesero
			case "1350":	
				// Both codes build the same report window through its constructor alone, with no
				// procesar call afterwards.
				new ReportesMesero(parent,configuracion,vpos.getRutaConfiguracion(), vpos);
				isTransaccion=false;
				break;
			case "1351":
			
				new ReportesMesero(parent,configuracion,vpos.getRutaConfiguracion(), vpos);
				isTransaccion=false;
				break;
			
			case "0":
				UltimoCierreCajaFront opUCierre = new UltimoCierreCajaFront(parent,  vpos);
				opUCierre.procesar();
				isTransaccion=false;
				break;
				
			// These codes and any unlisted code do nothing, but isTransaccion stays true, so a
			// transaccion still held in the field from an earlier key press is sent by the block
			// below.
			case "1303":
			case "1305":
			case "1312":
			default:
				break;
			}
			try {
				// Send errors are logged and stored in excMenu instead of being thrown, so callers
				// must check excMenu; montoTransaccion and buttonFlag then keep their previous
				// values.
				if (this.transaccion != null && isTransaccion) {
					transaccion.enviar();
					montoTransaccion = transaccion.getMonto();
					buttonFlag = transaccion.isAceptar();
				}
			} catch (Exception e) {
				log.error("", e);
				excMenu=new VposUniversalException(e.getMessage());
			}
		}
	
		@SuppressWarnings("unused")
		private String[] determinarId() throws VposUniversalException{
			Locale locale = Locale.getDefault();
			String tipo = "";
			String cta = "";
			ResourceBundle recurso;
			String mensajeError = "";
			if (!seccion.equalsIgnoreCase("transaccionespermitidas")) {
				windowAction("cmd.cancel");
				try {
					recurso = IntelligentResourceBundle.getIntelligentBundle(nombreRecurso, locale);
					try {
						tipo = recurso.getString("window.tipo");
					} catch (Exception e) {
						excMenu=new VposUniversalException(e.getMessage());
						// tipo is still empty whenever getString has thrown, so this check always
						// sets the message in this branch.
						if (tipo.trim().length() == 0) {
							mensajeError = "C\u00f3digo de transacci\u00f3n no definido. Favor verificar archivo de recursos correspondiente.";
						}
					}
					try {
						cta = recurso.getString("window.cta");
					} catch (Exception e) {
						cta = "";
		
					}
					// Example: with window.cta missing or equal to "  ", cta becomes "-1", which
					// keyAction parses to -1.
					if(cta.trim().length() == 0){
						cta = "-1";
					}
				} catch (Exception e) {
					excMenu=new VposUniversalException(e.getMessage());
					mensajeError = "Transacci\u00f3n no definida. Favor verificar archivo de recursos correspondiente.";
				}
			}
			if (mensajeError.length() > 0) {
				log.error("error", excMenu);
				OwnOptionPane.showMessageDialog(this, mensajeError, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
				// Callers receive only the fixed message "AV"; the underlying cause is kept in
				// excMenu and in the log.
				throw new VposUniversalException("AV");
			}
			String[] retorno = {tipo, cta};
			return retorno;
		}
	
		public String getMontoTransaccion() {
			return montoTransaccion;
		}
	
		/**
		 * Returns whatever transaccion holds after keyAction; branches that do not assign it leave
		 * the earlier value in place.
		 */
		public AbstractTransaccion getT() {
			return transaccion;
		}
	
		public boolean isOpcionOpcion() {
			return opcionOpcion;
		}
		
	
		public int getOpcionOpcionSeleccionada() {
			return opcionOpcionSeleccionada;
		}
	
	}
