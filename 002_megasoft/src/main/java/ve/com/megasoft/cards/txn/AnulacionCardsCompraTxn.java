/*
 * Voids a card purchase: enviar shows a capture dialog, checks for a pending transaction through
 * PendienteMS, then runs the AnulacionCards process inside a wait window. The dialog step records
 * any failure in excTrx, which enviar rethrows. The pending check reports its outcome through
 * datosCards or excTrx and returns false, and the inner EjecutorProceso fetches the PIN block and
 * sends the host message. Callers read getExcTrx and getDatosCards after enviar returns.
 */
package ve.com.megasoft.cards.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.forma.ImagenAccion;
import ve.com.megasoft.cards.formas.DialogoAnulacion;
import ve.com.megasoft.cards.formas.DialogoAnulacionAmpliado;
import ve.com.megasoft.cards.procesos.AnulacionCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class AnulacionCardsCompraTxn extends AbtractTransaccion{

	private static final Logger log = LogManager.getLogger(CardsDineroConsultaTxn.class);
	private String resourceFile = "ve.com.megasoft.cards.resources.AnulacionCompraCards";
	protected RegistroControlBean registroControlBean = new RegistroControlBean();
	/**
	 * Chosen at construction; passed as the last flag of whichever dialog is built.
	 */
	private boolean indicaSA = false;

	/**
	 * Unlike the base constructor, a failure to get ConfiguracionVP here becomes a
	 * VposUniversalException, so construction fails instead of leaving fields unset.
	 */
	public AnulacionCardsCompraTxn(JFrame parent,ConfiguracionVU configuracion, Pinpad tarjeta,
			Banda banda, DatosCards datosCards, boolean indicaSA) throws VposUniversalException {
		super(parent, configuracion, datosCards);
		log.info("constructor");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}

		this.parent = parent;
		this.configuracion = configuracion;
		this.tarjeta = tarjeta;
		this.banda = banda;
		this.datosCards = datosCards;
		this.indicaSA = indicaSA;
	}
	
	/**
	 * Returns true only after the host process finishes without error. It returns false when a
	 * pending transaction is found or the check fails, and throws when the dialog or the process
	 * fails. dialogo is released in finally either way.
	 */
	public boolean enviar() throws VPosException {
		try {
			dialogoCapturaDatos();
			if (excTrx != null) {
				throw excTrx;
			}

		} finally {
			dialogo = null;
		}
		// Verifica si hay transaccion pendiente
		PendienteMS pendienteMS = null;
		try {
			pendienteMS = new PendienteMS(datosCards.getVtId(), sistConfiguracion);
			pendienteMS.procesar();
			// A "VR" or "EL" result from the pending check is copied, with its message text, into
			// datosCards for the caller; any other code lets the void go on.
			if (pendienteMS.getCodRespuesta().contentEquals("VR")
					|| pendienteMS.getCodRespuesta().contentEquals("EL")) {
				datosCards.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
				return false;
			}

		} catch (Exception e) {
			// Any failure of the pending check is reported as "VR" in excTrx rather than thrown.
			excTrx = new VPosException("VR");
			return false;
		}
		finally {
			pendienteMS = null;
		}

		// Ejecucion real de la transaccion
		ImagenAccion img = null;
		try {
			// EjecutorProceso receives datosCards as replaced by the dialog, and any failure
			// ImagenAccion reports through getExcActivacion is rethrown here.
			img = new ImagenAccion(parent, "Transacción en proceso", imagenEspera, new EjecutorProceso(datosCards) , configuracion.getTop(), configuracion.getLeft());
			excTrx = (VPosException) img.getExcActivacion();
			if(excTrx != null) {
				throw new VPosException(excTrx.getMessage());
			}
		} finally {
			img = null;
		}
		
		return true;
	}
	
	/**
	 * Picks one of four dialogs from two flags, standard or extended screen mode and indicaSA.
	 * Example: standard mode with indicaSA true gives type 2, a DialogoAnulacion with flag true;
	 * extended mode with indicaSA true falls to the default case.
	 */
	protected void dialogoCapturaDatos() {
		
		int tipoDialogo = 0;
		if (!ConfiguracionVU.isModoAmpliado() && !indicaSA){
			tipoDialogo= 1;
		} else
			if (!ConfiguracionVU.isModoAmpliado() && indicaSA){
				tipoDialogo= 2;
			} else
				if (ConfiguracionVU.isModoAmpliado()&& !indicaSA){
					tipoDialogo= 3;
				} else
					tipoDialogo= 4;
		
		switch (tipoDialogo){ 
		case 1: 
			dialogo = new DialogoAnulacion(parent, configuracion, sistConfiguracion, datosCards, resourceFile, false);
			break;
		case 2: 
			dialogo = new DialogoAnulacion(parent, configuracion, sistConfiguracion, datosCards, resourceFile, true);
			break;
		case 3: 
			dialogo = new DialogoAnulacionAmpliado(parent, configuracion, sistConfiguracion, datosCards, resourceFile, false); 
			break;
		default: 
			dialogo = new DialogoAnulacionAmpliado(parent, configuracion, sistConfiguracion, datosCards, resourceFile, true);
			break;
		} 
		
		if (dialogo.getExcDialogo() != null) {
			excTrx = new VPosException(dialogo.getExcDialogo().getMessage());
			return;
		}
		aceptar = dialogo.isButtonFlag();
		// Order matters: an inactivity timeout ("AM") wins over a cancel ("B10"), and a response
		// code already present on datosCards becomes the error even when the dialog was accepted.
		// Only a clean accept adopts the dialog's datosCards and clears the authorization id.
		if(TimerInactividadCards.isIndTimeInactividad()) {
			excTrx = new VPosException("AM");
		} else if (!aceptar) {
			excTrx = new VPosException("B10");
		} else {
			if(datosCards.getCodRespuesta().length() > 0) {
				excTrx = new VPosException(datosCards.getCodRespuesta());
			} else{
				datosCards = dialogo.getDatosCards();
				datosCards.setAuthId("");
			}
		}	
	}
	
	/**
	 * Inside this class, datosCards names the field inherited from AbstractClaseGenerica, set from
	 * the constructor argument, not the enclosing transaction's field. recuperarPinblock, banda,
	 * sistConfiguracion and excTrx are the enclosing transaction's.
	 */
	class EjecutorProceso extends AbstractClaseGenerica {
		public EjecutorProceso(DatosCards datosCards) {
			super(datosCards);
		}

		@Override
		public void activar() throws VPosException{
			AnulacionCards procesoTransaccion = null;
			try { 
				recuperarPinblock();
				procesoTransaccion = null;
			} catch (VPosException e) {
				log.error("", e);
				// On failure, the error code comes from the response code in datosCards, not from
				// the caught exception's message, and it is stored in excTrx before being thrown.
				excTrx = new VPosException(datosCards.getCodRespuesta());
				throw excTrx;
			}

			try {
				procesoTransaccion = new AnulacionCards(sistConfiguracion, banda, datosCards);
				procesoTransaccion.setRegistroControlBean(registroControlBean);
				procesoTransaccion.enviarTrxHost();
				// The host call's result is assigned to this object's own datosCards field.
				datosCards = procesoTransaccion.getDatosCards();
			} catch (VPosException e) {
				log.error("", e);
				excTrx = new VPosException(datosCards.getCodRespuesta());
				throw excTrx;
			} finally {
				if (procesoTransaccion != null) {
					procesoTransaccion = null;
				}
			}
		}
	}
	
	/**
	 * Set this before enviar, because the AnulacionCards process built during enviar receives the
	 * record held at that moment.
	 */
	public void setRegistroControlBean(RegistroControlBean registroControlBean) {
		this.registroControlBean = registroControlBean;
	}
	
}
