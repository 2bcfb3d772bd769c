/*
 * Sends a manually keyed credit purchase with a CreditoManual built for the
 * "TecladoAbiertoCredito" bundle and code "0141". The first constructor turns off the active
 * donation options. The second stores a supplied expiry date and card number in otrosDatos. The
 * third records a donation amount. ejecutar builds the transaction when it runs and sends it at
 * once.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.CreditoManual;

public class TecladoAbierto extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(TecladoAbierto.class);
	public TecladoAbierto(JFrame pparent, ConfiguracionVU pconfiguracion, String monto, String pcedula) throws VposUniversalException {
		super(pparent,pconfiguracion,monto,pcedula);
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();
	}
	
	public TecladoAbierto(JFrame pparent, ConfiguracionVU pconfiguracion, String monto, String pcedula,
			String fechaExpiracion, String numeroTarjeta) throws VposUniversalException {
		super(pparent,pconfiguracion,monto,pcedula);
		log.info("constructor");
		// The card number is masked to its last four digits; a null number or one of four digits
		// or fewer logs only "****".
		if (log.isDebugEnabled()){
			log.debug("fechaExpiracion:"+fechaExpiracion);
			// solo los ultimos cuatro digitos de la tarjeta
			log.debug("numeroTarjeta:"+(numeroTarjeta != null && numeroTarjeta.length() > 4
					? "****" + numeroTarjeta.substring(numeroTarjeta.length() - 4) : "****"));
		}
		// Slots 4 and 3 are what ejecutar checks to choose the CreditoManual form that takes card
		// data.
		otrosDatos[4] = numeroTarjeta;
		otrosDatos[3] = fechaExpiracion;
		
	}
	public TecladoAbierto(JFrame pparent, ConfiguracionVU pconfiguracion, String monto, 
			String pmontoDonacion, String pcedula) throws VposUniversalException {
		super(pparent,pconfiguracion,monto,pcedula);
		log.info("constructor");
		DatosDonacion.setMontoDonacion(pmontoDonacion);
	}

	
	protected void ejecutar() throws VposUniversalException{
		
		
		// Both expiry and card number must be non-null and non-empty; if either is missing, the
		// shorter constructor is used without card data.
		if (otrosDatos[3]!=null && otrosDatos[3].length()>0 
				&& otrosDatos[4]!=null && otrosDatos[4].length()>0){

			// otrosDatos[5] is passed as well, though no constructor here sets it.
			transaccion = new CreditoManual(parent, this.vpos, configuracion,
					montoRecibido, otrosDatos[0],
					"ve.com.megasoft.universal.resources.bundles.TecladoAbiertoCredito", "0141",
					otrosDatos[3], otrosDatos[4], otrosDatos[5]);
		
		}else{
			
			transaccion = new CreditoManual(parent, this.vpos, configuracion,
					montoRecibido, otrosDatos[0],
					"ve.com.megasoft.universal.resources.bundles.TecladoAbiertoCredito", "0141");
		}
		// Any VposUniversalException from sending propagates unchanged.
		try {
			transaccion.enviar();
		} catch (VposUniversalException e) {
			throw e;
		}
	}

}
