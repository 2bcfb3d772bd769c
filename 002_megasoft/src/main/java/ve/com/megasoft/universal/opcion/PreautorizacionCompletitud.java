/*
 * Prepares the completion of a pre-authorization. The first constructor fixes the section to
 * "PREAUTORIZACION-COMPLETITUD". The second takes the section and puts the card number, expiry
 * date and authorizer into otrosDatos slots 4, 3 and 5. definirOpcion then opens a
 * DialogoSubFinanciera with the section, amount and otrosDatos, and keeps the amount and the
 * transaction it returns.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubFinanciera;

public class PreautorizacionCompletitud extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PreautorizacionCompletitud.class);

	public PreautorizacionCompletitud(JFrame parent, ConfiguracionVU configuracion, String monto,
			String cedula) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor");
		// Only this constructor calls apagarOpcionesActivas; the second constructor does not.
		DatosDonacion.apagarOpcionesActivas();
		seccion = "PREAUTORIZACION-COMPLETITUD";
	}

	public PreautorizacionCompletitud(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula,
			String numeroTarjeta, String fechaExpiracion, String autorizador, String seccion)
			throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor");
		
		if (log.isDebugEnabled()) {
			// El numero de tarjeta no se escribe en el log
			log.debug("numeroTarjeta presente:"+(numeroTarjeta != null && numeroTarjeta.length() > 0));
			log.debug("fechaExpiracion:"+fechaExpiracion);
			log.debug("autorizador:"+autorizador);
			log.debug("seccion:"+seccion);
		}
		// Assigned through the class name, so seccion is static: every option reading it sees this
		// value until the next assignment.
		PreautorizacionCompletitud.seccion = seccion;
		otrosDatos[4] = numeroTarjeta;
		otrosDatos[3] = fechaExpiracion;
		otrosDatos[5] = autorizador;
	}

	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
		// Set before the dialog is built; the dialog receives this same configuration object.
		configuracion.setIdTxn(2);
		DialogoSubFinanciera dsmSubOpciones = new DialogoSubFinanciera(parent, true, configuracion, seccion, vpos,
				montoRecibido, otrosDatos, true);
		// The dialog reports failure through getExcMenu instead of throwing. A non-null value
		// aborts here, before montoTransaccion and transaccion are set.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			log.error("error",excOpcion);
			throw new VposUniversalException(excOpcion.getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		transaccion = dsmSubOpciones.getT();
	}

	protected void ejecutar() throws VposUniversalException {
	}

}
