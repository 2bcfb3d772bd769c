/*
 * Handles a key pressed in a financing submenu. The key is mapped to a resource bundle name, that
 * bundle supplies a transaction code (window.tipo) and an optional account value (window.cta), and
 * a switch on the code builds the matching transaction object. Most purchase codes first pass a
 * DatosDonacion gate that throws "DONB" when donation options are active, the amount is positive
 * and the code's key is missing from the authorized list. The built transaction is then sent, and
 * its amount and accept flag are kept for callers to read through the getters. Errors raised while
 * sending are stored in excMenu, not thrown.
 */
package ve.com.megasoft.universal.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.CompraFinanciamientoFront;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.CompraFinanciamiento;
import ve.com.megasoft.universal.txn.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.CreditoManual;
import ve.com.megasoft.universal.txn.CreditoSwipe;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.universal.txn.OtrosMedios;
import ve.com.megasoft.universal.txn.PreautorizacionSwipe;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

public class DialogoSubFinanciera extends DialogoMenu {
	private static final long serialVersionUID = -1229373614292781472L;
	private static final Logger log = LogManager.getLogger(DialogoSubFinanciera.class);
	protected String claseOpcion = null;
	
	private boolean opcionOpcion = false;
	private int opcionOpcionSeleccionada = -1;
	

	/**
	 * Sets the title to empty before delegating, so the value is already in place when
	 * DialogoMenu.initComponents runs.
	 */
	@Override
	protected boolean initComponents() {
		this.titulo = "";
		return super.initComponents();
		
	}

	
	/**
	 * Constructor del cuadro de dialogo.
	 * @throws VposUniversalException 
	 */
	public DialogoSubFinanciera(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPosInterna vpos, String monto, String otrosDatos[], boolean reminder) throws VposUniversalException  {
		super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);
		if(log.isInfoEnabled()){
			log.info("constructor");
		}		
		// Starts the inactivity timer and calls start on a FocusHack before pack and setVisible,
		// so both are running by the time the dialog appears. Whether it appears follows the
		// inherited mostrar flag.
		TimerInactividadUniversal.start();
        this.setResizable(false);
        
        FocusHack fh=new FocusHack(this);
		fh.start();
		
        pack();
        setVisible(mostrar);
	}

	/**
	 * Runs after a menu key is pressed. Exceptions from determinarId, from the DatosDonacion
	 * gates, from the 901/902 front-ends and from parsing cta leave this method. Only exceptions
	 * raised while sending are caught at the end and kept in excMenu.
	 */
	@Override
	protected void keyAction(char keyChar) throws VposUniversalException {
		
		
		
		boolean isTransaccion = true;
		// The bundle name is the prefix, then the transMap entry for the key, then the card-type
		// suffix. For example, an entry A and a suffix B give ...bundles.AB. A key with no
		// transMap entry puts the text "null" into the name.
		nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar))
				+ this.configuracion.getTipoTarjeta(this.vpos.getTipoTarjeta());
		String tipo = "";
		String cta = "";
		
		// Must run after nombreRecurso is set, because determinarId loads the bundle by that name.
		// It returns the code at index 0 and the account at index 1.
		String[] identificadores = determinarId();
		tipo = identificadores[0];
		cta = identificadores[1];
		
		//Limpiar bean de procesos cards		
		DatosProcesosCards.limpiar();
				
		//Limpiar bean de extrafinanciamiento
		if(!tipo.startsWith("9")){
			// Only codes not starting with "9" mark the extrafinancing bean for deletion. Codes
			// starting with "9" leave the flag as it was, except 900 and 922, which force it to
			// false below.
			ExtrafinanciamientoBean.setIndicaEliminar(true);
		}
			
		// The string switch compares by equals, so "1" and "01" are different codes. The empty
		// code that determinarId returns for the transaccionespermitidas section falls to the
		// default branch.
		switch (tipo) {
		//Compras
		case "00"://credito
			// Gate repeated in most cases. The case's key must be in the authorized list only when
			// options are active and the donation amount is above zero; otherwise "DONB" is thrown
			// before any transaction is built. With a zero amount the gate passes whatever the
			// list holds.
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO")){
						throw new VposUniversalException("DONB");
		            }
		        }
		    }
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
		    break;

		case "110"://Credito manual
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO_MANUAL")){
						throw new VposUniversalException("DONB");
					}
				}
			}				
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "1":// Debito
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_DEBITO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;
		case "04"://Credito
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "01":
		case "02":
		case "03":
		case "05":// Credito privado
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO_PRIVADO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
		    break;
		// lealtad
		case "201":
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("LEALTAD_CREDITO_BODDESCUENTO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "202":
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("LEALTAD_DEBITO_BODDESCUENTO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;
		case "203":
		case "205":
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("LEALTAD_CREDITO_JUNTOS")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "204":
		case "206":
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("LEALTAD_DEBITO_JUNTOS")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;
		case "207":
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("LEALTAD_CREDITO_PROVIMILLAS")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "208":
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("LEALTAD_DEBITO_PROVIMILLAS")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;
		// Codes 211, 212, 1472, the pre-authorization cases, 51 to 53, 1501, 1502 and 1801 build
		// their transaction with no DatosDonacion gate.
		case "211":
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "212":
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;
		case "901": // Credicard
			{
				if(DatosDonacion.isOpcionesActivas()){
					if(DatosDonacion.getDbMontoDonacion() > 0){
						if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_CREDICARD")){
							throw new VposUniversalException("DONB");
						}
					}
				}
				
				// The cedula from otrosDatos[0] is set on vpos before the front-end runs. procesar
				// does the whole operation itself, so isTransaccion is cleared and the send step
				// below is skipped for this code.
				this.vpos.setCedula(otrosDatos[0]);
				CompraFinanciamientoFront opCredicard = new CompraFinanciamientoFront(parent, vpos, adicional);
				opCredicard.procesar();
				isTransaccion = false;				
			}
			break;
		case "1472":
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
		    break;
			
		case "924": //Vasa
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_VASA")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "902": // Platco
			{
				if(DatosDonacion.isOpcionesActivas()){
					if(DatosDonacion.getDbMontoDonacion() > 0){
						if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_PLATCO")){
							throw new VposUniversalException("DONB");
						}
					}
				}
				
				this.vpos.setCedula(otrosDatos[0]);
				CompraFinanciamientoFront opPlatco = new CompraFinanciamientoFront(parent, vpos, adicional);
				opPlatco.procesar();
				isTransaccion = false;
			}
			break;
		case "900": // Banesco - consulta
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_BANESCO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			
			// Because codes starting with "9" skip the earlier setIndicaEliminar(true), the flag
			// is forced to false after this query rather than left at its previous value.
			transaccion = new ConsultaCreditoFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso);	
			
			//Seteo indicador para que no elimine los datos
			ExtrafinanciamientoBean.setIndicaEliminar(false);
			break;
		case "922": //Visanet
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_VISANET")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			
			transaccion = new ConsultaCreditoFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso);

			//Seteo indicador para que no elimine los datos
			ExtrafinanciamientoBean.setIndicaEliminar(false);
			break;	
		case "911": //Visanet
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_VISANET")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			// cta is parsed as an integer here. It is "-1" when window.cta is missing or blank,
			// and text that is not a number throws NumberFormatException out of keyAction, since
			// this runs outside the try.
			transaccion = new CompraFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, Integer.parseInt(cta));
			break;
		case "921": //Visanet
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_VISANET")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new CompraFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, Integer.parseInt(cta));
			break;
		
		case "931": //Credito privado
		case "932": //Credito privado
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO_PRIVADO")){
						throw new VposUniversalException("DONB");
					}
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
		    break;
		case "933": //Debito
			if(DatosDonacion.isOpcionesActivas()){
				if(DatosDonacion.getDbMontoDonacion() > 0){
					if(!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO_PRIVADO")){
						throw new VposUniversalException("DONB");
					}
				}
			}	
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
		    break;
		    
		// pre autorizacion
		case "801":// Pre-autorizacion manual
		case "811":// Pre-autorizacion manual
			// The pre-authorization and manual credit cases receive cta as a string, which is "-1"
			// when the bundle defines none.
			transaccion = new CreditoManual(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], nombreRecurso, cta);
			break;
		case "802":// Pre-autorizacion por swipe
			transaccion = new PreautorizacionSwipe(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], nombreRecurso);
			break;
		case "812":// Credito por swipe
			transaccion = new CreditoSwipe(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], nombreRecurso);
			break;
			
		case "51":
		case "53":
			{
				transaccion = new CreditoManual(parent, this.vpos, this.configuracion, this.adicional,otrosDatos[0], nombreRecurso, cta);
			}
			break;		
		case "52":
			transaccion = new PreautorizacionSwipe(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], nombreRecurso);
			break;
		// otros medios de pago
		case "1501":
		case "1502":
			transaccion = new OtrosMedios(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], nombreRecurso, otrosDatos, true);
			break;
		case "1801":
				transaccion = new Credito(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], this.nombreRecurso, vpos.getVtId());
			break;
		// Covers unknown codes, including the empty one. transaccion is cleared and "AV" is stored
		// in excMenu instead of being thrown, so the caller must check excMenu.
		default:
			log.error("AV");
			transaccion = null;
			isTransaccion = false;
			excMenu = new VposUniversalException("AV");
			return;//return porque no necesitamos enviar nada o llamar a los metodos cuando no existe la opcion
		}// switch
		// Sends only when a transaction was built and no front-end already handled the code. After
		// enviar, the amount and the isAceptar result are copied into fields the caller reads. Any
		// exception is logged and kept in excMenu by its message.
		try {
			if (transaccion != null && isTransaccion) {
					this.transaccion.enviar();
					this.montoTransaccion = this.transaccion.getMonto();
					this.buttonFlag = this.transaccion.isAceptar();
			}// if

		} catch (Exception e) {
			log.error("", e);
			this.excMenu = new VposUniversalException(e.getMessage());
		}

	}// keyAction

	/**
	 * Reads the transaction code and account from the bundle named by nombreRecurso. When seccion
	 * equals transaccionespermitidas, ignoring case, nothing is read and both returned values stay
	 * empty.
	 */
	private String[] determinarId() throws VposUniversalException {
		Locale locale = Locale.getDefault();

		String tipo = "";
		String cta = "";
		
		String mensajeError = "";
		  
		if (!this.seccion.equalsIgnoreCase("transaccionespermitidas")) {
			// Issued before the bundle is loaded, so it happens even when loading then fails.
			windowAction("cmd.cancel");
			try {
				ResourceBundle recurso = IntelligentResourceBundle.getIntelligentBundle(this.nombreRecurso, locale);
				try {
					tipo = recurso.getString("window.tipo");
				} catch(Exception e){
					excMenu = new VposUniversalException(e.getMessage());//devuelve MissingResourceException
					// tipo is still empty whenever getString has thrown, so this check always sets
					// the message. A missing window.tipo therefore always ends in the "AV"
					// exception below.
					if (tipo.trim().length() == 0) {
						mensajeError = "C\u00f3digo de transacci\u00f3n no definido. Favor verificar archivo de recursos correspondiente."; 
					}
				}
				
				try {
					cta = recurso.getString("window.cta");
				} catch (Exception e) {
					cta = "";
				}
				
				// A missing or blank window.cta becomes "-1". Callers that parse it then get -1
				// instead of an exception.
				if (cta.trim().length() == 0) {
					cta = "-1";
				}
																			
			} catch (Exception e) {
				// Reached when the bundle itself cannot be loaded, which shows a different message
				// from the missing-code case.
				excMenu = new VposUniversalException(e.getMessage());
				
				mensajeError = "Transacci\u00f3n no definida. Favor verificar archivo de recursos correspondiente.";
			}
		} 
		
					
		// The error is shown to the user under the configured title before "AV" is thrown, so the
		// switch in keyAction never runs on a bundle that could not be read.
		if (mensajeError.length() > 0) {
			log.error("error", excMenu);
				
			OwnOptionPane.showMessageDialog(this, mensajeError, this.configuracion.getTitulo(),JOptionPane.ERROR_MESSAGE);

			throw new VposUniversalException("AV");
		}

		String retorno[] = new String[2];
		retorno[0] = tipo;
		retorno[1] = cta;
		
		return retorno;
		
	}//private String [] determinarId()


	/**
	 * Copied from the transaction only after enviar succeeds. This class leaves it unchanged when
	 * sending was skipped or failed.
	 */
	public String getMontoTransaccion(){
		return montoTransaccion;
	}
	
	/**
	 * Returns the transaction built by the last keyAction, or null after an unknown code.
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
