/*
 * Drives a cryptocurrency payment request through its user-facing steps. enviar first sets the
 * virtual terminal and runs the logon that refreshes ConfiguracionCripto, then shows a capture
 * dialog, settles pending host work through PendienteMS, fills in the fiat and crypto descriptions
 * from configured lists, and finally shows a confirmation dialog. The dialog helpers and enviar
 * share the dialogo, aceptar, excCripto and datosCriptomoneda fields, so a helper's early return
 * or a cancel reaches enviar through them. Failures store a response code and its text in
 * datosCriptomoneda before throwing a VPosException, while a PendienteMS rejection returns false
 * instead.
 */
package ve.com.megasoft.criptomonedas.txn;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.forma.AbstractDialogoBase;
import ve.com.megasoft.criptomonedas.forma.DialogoConfirmacion;
import ve.com.megasoft.criptomonedas.forma.DialogoConfirmacionAmpliado;
import ve.com.megasoft.criptomonedas.forma.DialogoPreautorizacion;
import ve.com.megasoft.criptomonedas.forma.DialogoPreautorizacionAmpliado;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.Util;

/**
 * Solicitud de pago con Criptomoneda 
 */
public class CriptoCompraPreautorizacion {

	private static final Logger log = LogManager.getLogger(CriptoCompraPreautorizacion.class);
	
	private JFrame parent = null;
	
	private AbstractDialogoBase dialogo = null;
	private String resourceFile = "";
	/**
	 * Holds the error found by the constructor, the logon or either dialog helper; once it is set,
	 * enviar throws after the step that set it.
	 */
	protected VPosException excCripto = null;
	
	protected ConfiguracionVU configuracion;

	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionCripto configuracionCripto;

	protected DatosCriptomoneda datosCriptomoneda = new DatosCriptomoneda();
	
	/** Indica si el usuario presiono Si o No */
	protected boolean aceptar;
	/**
	 * Passed unchanged to every dialog created here.
	 */
	private int transOrigen = -1;
	
	/**
	 * If either configuration instance cannot be obtained, the error is logged and kept in excCripto,
	 * and enviar throws it.
	 */
	public CriptoCompraPreautorizacion(	JFrame parent, 
							ConfiguracionVU configuracion,
							String resourceFile,
							DatosCriptomoneda datosCriptomoneda,
							int transOrigen) {
		log.info("constructor");
		// se obtienen la instancia de los objetos de configuracion
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionCripto = ConfiguracionCripto.getInstance();
		} catch (Exception e) {
			log.error("Error obteniendo la configuracion", e);
			this.excCripto = (e instanceof VPosException) ? (VPosException) e : new VPosException(e.getMessage());
		}
		this.parent = parent;
		this.configuracion = configuracion;
		this.resourceFile = resourceFile;
		this.datosCriptomoneda = datosCriptomoneda;
		this.transOrigen = transOrigen;
	}
	
	/**
	 * Ejecutar la solicitud de pago con criptomoneda.
	 * @return - true si la transaccion se completo con exito, false de otro modo.
	 * @throws VPosException
	 */
	public boolean enviar()
			throws VPosException
	{
		try {
			  // A failed configuration lookup in the constructor leaves a field null and stores
			  // the cause in excCripto, which is rethrown here.
			  if (this.sistConfiguracion == null || this.configuracionCripto == null) {
					throw (this.excCripto);
			  }
			  try {
					// si permite VTerminal Dinamicos
					if (this.sistConfiguracion.isActivada()) {
						ve.com.megasoft.conf.ConfiguracionLogon.setVtId(datosCriptomoneda.getVtId());
					} else {
						ve.com.megasoft.conf.ConfiguracionLogon.setVtId(sistConfiguracion.getVtId());
					}
				  
					// se obtiene la información requerida de la terminal asociada
					ve.com.megasoft.conf.ConfiguracionLogon.getLogon(this.configuracionCripto);
					// se obtiene la instancia de los objetos de configuracion
					configuracionCripto = ve.com.megasoft.conf.ConfiguracionLogon.configuracionCrypto;
			   } catch (VPosException ex) {
					// A VS failure from the logon stays VS; any other logon failure is reported as
					// VL.
					if ("VS".equals(ex.getMessage())) {
						this.excCripto = new VPosException("VS");
					} else {
						this.excCripto = new VPosException("VL");
					}
					throw(excCripto);
			}
		    // With no configured cryptocurrency type the request cannot go on, so the user is told
		    // and MZ is raised.
		    if (configuracionCripto.getListaTipoCriptomoneda() == null || configuracionCripto.getListaTipoCriptomoneda().size() == 0) {
		    	OwnOptionPane.showMessageDialog(parent,"Error al intentar recuperar la lista de Criptomonedas ","Configuración Vpos",
		                JOptionPane.ERROR_MESSAGE);
		        this.excCripto = new VPosException("MZ");
				throw(this.excCripto);
		    }
			// captura la informacion de la transaccion
			dialogoCapturaDatos();
		    
			// After capture, an accepted dialog with no timeout still fails when it left a code
			// other than 00, using the response text as the error. Otherwise a timeout gives AM
			// and a refusal gives B10, and that value is stored as the response code.
			if ( ( TimerInactividadCriptomonedas.isIndTimeInactividad()== false ) &&  ( aceptar == true )) {
				if (!datosCriptomoneda.getCodRespuesta().equals("00")) {
					this.excCripto = new VPosException(datosCriptomoneda.getMensajeRespuesta());
				}
			} else {
				if (TimerInactividadCriptomonedas.isIndTimeInactividad()) {
					this.excCripto = new VPosException("AM");
				} else {
					this.excCripto = new VPosException("B10");
				}
				this.datosCriptomoneda.setCodRespuesta(excCripto.getMessage());
			}
			if (this.excCripto != null) {
				// An error with no recorded code is reported as MAC, and the stored text always
				// comes from TablaMensajes for the final code.
				if (datosCriptomoneda.getCodRespuesta().equals("")) { datosCriptomoneda.setCodRespuesta("MAC"); }
				if (datosCriptomoneda.getCodRespuesta().equals("MI")) {
					this.datosCriptomoneda.setMensajeRespuesta(datosCriptomoneda.getCodRespuesta());
				}
				this.datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
				throw (new VPosException(excCripto.getMessage()));
			}
			PendienteMS pendienteMS = null;
			try{
				// Pending host work for the terminal is processed before the confirmation is
				// shown. VR or EL stops the purchase with false and the code stored, and any
				// exception in this step becomes VR.
				pendienteMS = new PendienteMS(datosCriptomoneda.getVtId(),sistConfiguracion);
				
				pendienteMS.procesar();
				if (pendienteMS.getCodRespuesta().contentEquals("VR") || pendienteMS.getCodRespuesta().contentEquals("EL")) {
					this.datosCriptomoneda.setCodRespuesta(pendienteMS.getCodRespuesta());
					this.datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
				 	return false;
				}
			}catch (Exception e) {
				throw (new VPosException("VR"));
			}
			//devolvemos los valores de las listas de monedas a la clase de datos
			String [] listaMonedas = configuracionCripto.getListaMonedas();
			// Index 0 holds comma-separated codes and index 1 the matching texts in the same
			// order. For codes "A,B" and texts "Uno, Dos", a fiat type B gets "Dos" after
			// trimming; with no match the description is left as it was.
			String [] codigosMoneda = listaMonedas[0].split(",");
			String [] textosMoneda = listaMonedas[1].split(",");
			for (int i = 0; i<codigosMoneda.length;i++) {
				if (codigosMoneda[i].trim().contentEquals(datosCriptomoneda.getTipoMonedaFiat()+"")) {
					datosCriptomoneda.setDescrMonedaFiat(textosMoneda[i].trim());
					break;
				}
			}
			//devolvemos los valores de las listas de criptomonedas a la clase de datos
			String [] listaCriptomonedas = configuracionCripto.getListaCriptomonedas();
			// Same pairing for cryptocurrency codes, but the matched text is stored without
			// trimming.
			String [] codigosCripto = listaCriptomonedas[0].split(",");
			String [] textosCripto = listaCriptomonedas[1].split(",");
			for (int j = 0; j<codigosCripto.length;j++) {
				if (codigosCripto[j].trim().contentEquals(datosCriptomoneda.getTipoCriptomoneda()+"")) {
					datosCriptomoneda.setDescrCriptomoneda(textosCripto[j]);
					break;					
				}
			}
			// muestra la informacion de la transaccion
			dialogoMostrarDatos();
			// A timeout or refusal on the confirmation dialog maps to AM or B10, the same way as
			// after capture.
			if (TimerInactividadCriptomonedas.isIndTimeInactividad() == true  || !aceptar) {
				if (TimerInactividadCriptomonedas.isIndTimeInactividad()) {
					this.excCripto = new VPosException("AM");
				} else {
					this.excCripto = new VPosException("B10");
				}
				this.datosCriptomoneda.setCodRespuesta(excCripto.getMessage());
			}
			if (this.excCripto != null) {
				// At this stage an empty code becomes CY01 instead of MAC.
				if (datosCriptomoneda.getCodRespuesta().equals("")) { datosCriptomoneda.setCodRespuesta("CY01"); }
				this.datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
				throw (new VPosException(excCripto.getMessage()));
			}
			return true;
		} finally {
			// Drops the dialog reference on every exit, including the false return and thrown
			// errors.
			if (this.dialogo != null) {
				this.dialogo = null;
			}
		}
	}
	
	
	
	/**
	 * Builds the vtId entry handed to the capture dialog, then shows the normal or enlarged
	 * variant and copies back its data and button flag. On a configuration error it shows a
	 * message, sets excCripto and returns without any dialog, so aceptar keeps its previous value.
	 */
	protected void dialogoCapturaDatos() {
		Map <String , CamposEspeciales>		valoresEspecialesDialogo = new HashMap <String , CamposEspeciales> ();
		
		// si tiene VT dinamicos, datosCrypto.getVtId() debe estar inicializado
		// de lo contrario, hubo un error configurando el POS/Multiempresa
		// si no tiene VT dinamicos lo toma del archivo de configuracion
		if (this.sistConfiguracion.isActivada()) {
			// A terminal already set in the purchase data is passed on its own. Otherwise the
			// configured terminal codes and descriptions are offered as a pair of comma lists.
			if (datosCriptomoneda.getVtId().length() > 0) {
				valoresEspecialesDialogo.put("vtId",new CamposEspeciales(datosCriptomoneda.getVtId(),21));
			} else {
				String terminales = sistConfiguracion.getTermCod();
				String descripcion = sistConfiguracion.getDescripcion();
				StringTokenizer valor = new StringTokenizer(terminales,",");
				StringTokenizer desc = new StringTokenizer(descripcion,",");
				// Both lists must be non-empty and of equal length so that each terminal pairs
				// with a description. For example, "T1,T2" with a single description gives 2
				// tokens against 1 and is rejected.
				if ( "".equals(terminales) || valor.countTokens() != desc.countTokens() ) {
					OwnOptionPane.showMessageDialog(parent,
		    										"Error en archivo de configuración (vposconf.ini)." +
		    										"Por favor verifique la sección multiempresa.",
		                                            "VPos",
		                                            JOptionPane.ERROR_MESSAGE);
					this.excCripto = new VPosException("Error en archivo de configuración");
					return;
				}
				valoresEspecialesDialogo.put("vtId",new CamposEspeciales(terminales,descripcion,2));
			}
		} else {
			String vtId = this.sistConfiguracion.getVtId();
			// Without dynamic terminals a configured vtId is required, and it is written into the
			// purchase data instead of being offered in the dialog.
			if (vtId.equals("")) {
				OwnOptionPane.showMessageDialog(parent,	"Error, no hay VTerminal configurado. " + Util.NEWLINE+ " Por favor verifique la sección vtId.",
		                                        "VPos",
		                                        JOptionPane.ERROR_MESSAGE);
				this.excCripto = new VPosException("EA");
				return;
			}
			datosCriptomoneda.setVtId(vtId);
		}
		
		if (ConfiguracionVU.isModoAmpliado()) {
			dialogo = new DialogoPreautorizacionAmpliado( this.parent,
		                this.configuracion,
		                this.resourceFile,
		                datosCriptomoneda,
		                valoresEspecialesDialogo,transOrigen);
		} else {
			dialogo = new DialogoPreautorizacion( this.parent,
		    				                   this.configuracion,
		    				                   this.resourceFile,
		    				                   this.datosCriptomoneda,
		    				                   valoresEspecialesDialogo,transOrigen);
		}
		// The field is replaced by the dialog's data object so the later steps work on it.
		datosCriptomoneda = dialogo.getDatosCriptomoneda();
		aceptar = dialogo.isButtonFlag();
	}
	
	/**
	 * Starts the inactivity timer and shows the confirmation dialog in normal or enlarged form.
	 * Only the button flag is read back; the data object stays the one already held.
	 */
	protected void dialogoMostrarDatos() {
		TimerInactividadUniversal.start();
		if (ConfiguracionVU.isModoAmpliado()) {
			dialogo = new DialogoConfirmacionAmpliado( this.parent,
									   					    this.configuracion,
									   					    this.resourceFile,
									   					    this.datosCriptomoneda,transOrigen);
		} else {
			dialogo = new DialogoConfirmacion( this.parent,
												this.configuracion,
												this.resourceFile,
												this.datosCriptomoneda,transOrigen);
		}
		aceptar = dialogo.isButtonFlag();
	}
	
	public VPosException getExcCrypto() {
		return excCripto;
	}
	
	public DatosCriptomoneda getDatosCriptomoneda() {
		return datosCriptomoneda;
	}	
}
