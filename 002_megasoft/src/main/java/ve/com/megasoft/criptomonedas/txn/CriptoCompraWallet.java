/*
 * Shows the wallet request dialog for a cryptocurrency purchase and turns its outcome into either
 * true or a VposUniversalException. A configuration lookup failure in the constructor is kept in
 * excCrypto and makes enviar fail after the dialog closes, even when the user accepted. On failure
 * the response code and its TablaMensajes text are copied into datosTxn.
 */
package ve.com.megasoft.criptomonedas.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.forma.AbstractDialogoBase;
import ve.com.megasoft.criptomonedas.forma.DialogoSolicitudWallet;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;

public class CriptoCompraWallet {

	private static final Logger log = LogManager.getLogger(CriptoCompraWallet.class);
	
	private JFrame parent = null;
	private AbstractDialogoBase dialogo;
	/**
	 * Set by the constructor or by enviar; any non-null value makes enviar throw.
	 */
	protected VPosException excCrypto = null;
	
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionCripto configuracionCrypto;
	
	protected DatosCriptomoneda datosCriptomoneda = new DatosCriptomoneda();
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	
	/** Indica si el usuario presiono Si o No */
	protected boolean aceptar;
	
	/**
	 * Configuration errors are not thrown here; only their message is kept for enviar.
	 */
	public CriptoCompraWallet(	JFrame parent, 
							ConfiguracionVU configuracion,
							DatosCriptomoneda datosCriptomoneda) {
		log.info("constructor");
		// se obtienen la instancia de los objetos de configuracion
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionCrypto = ConfiguracionCripto.getInstance();
		} catch (Exception e) {
				excCrypto = new VPosException(e.getMessage());
		}
		this.parent = parent;
		this.configuracion = configuracion;
		this.datosCriptomoneda = datosCriptomoneda;
	}
	
	/**
	 * Muestra el dialogo de solicitud de la wallet.
	 * @return - true si el usuario acepto el dialogo.
	 * @throws VposUniversalException
	 */
	public boolean enviar()
			throws VposUniversalException
	{
		try {
				dialogo = new DialogoSolicitudWallet(this.parent, this.configuracion, this.datosCriptomoneda);
				aceptar = dialogo.isButtonFlag();
			// Acceptance with no timeout needs no action. Otherwise AM marks a timeout and B10 a
			// refusal, and that value is written as the response code.
			if ( ( TimerInactividadCriptomonedas.isIndTimeInactividad()== false ) &&  ( aceptar == true )) {

			}  else {
				if (TimerInactividadCriptomonedas.isIndTimeInactividad()) {
					excCrypto = new VPosException("AM");
				} else {
					excCrypto = new VPosException("B10");
				}
				this.datosCriptomoneda.setCodRespuesta(excCrypto.getMessage());
			}
			if (excCrypto != null) {
					// An error with no recorded code, such as a constructor failure after
					// acceptance, is reported as CY01.
					if (this.datosCriptomoneda.getCodRespuesta().equals("")) { this.datosCriptomoneda.setCodRespuesta("CY01"); }
				datosTxn.setCodRespuesta(this.datosCriptomoneda.getCodRespuesta());
				datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(this.datosCriptomoneda.getCodRespuesta()));
				throw (new VposUniversalException(excCrypto.getMessage()));
			}
		} finally {
			// Drops the dialog reference whether enviar returns or throws.
			if (dialogo != null) {
				dialogo = null;
			}
		}
		return true;
	}
	
	public VPosException getExcCrypto() {
		return excCrypto;
	}
}
