/*
 * Sets up the pay-with-other-means option. The constructor stores the payment type, reference and
 * vtId in slots 1 to 3 of otrosDatos and names the section OTROS-MEDIOS. definirOpcion sets
 * transaction id 8, opens a DialogoSubFinanciera with those data, and takes the amount and the
 * transaction that the dialog produced. ejecutar is empty.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubFinanciera;

/**
 * Clase para el manejo de la opcion de pago con otros medios
 */
public class PagoOtrosMediosFront extends AbstractOpcion {

	/**
	 * Logger de la clase
	 */
	private static final Logger log = LogManager
			.getLogger(PagoOtrosMediosFront.class);

	/**
	 * Constructor por Defecto
	 * 
	 * @param configuracion
	 *            configuracion
	 * @throws VposUniversalException
	 */
	public PagoOtrosMediosFront(JFrame parent, ConfiguracionVU configuracion,
			String monto, String cedula, String tipoPago, String referencia,
			String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("tipoPago:" + tipoPago);
			log.debug("referencia:" + referencia);
			log.debug("vtId:" + vtId);
		}
		
		DatosDonacion.apagarOpcionesActivas();

		// otrosDatos must already have at least four slots from the base constructor; slot 0 keeps
		// the value set there.
		otrosDatos[1] = tipoPago;
		otrosDatos[2] = referencia;
		otrosDatos[3] = vtId;

		seccion = "OTROS-MEDIOS";
	}

	
	@Override
	protected void ejecutar() throws VposUniversalException {
	}
	
	@Override
	protected void definirOpcion() throws VposUniversalException {
		// Unlike Miscelaneos and OperacionesManualesFront, this override does not call
		// super.definirOpcion first.
		configuracion.setIdTxn(8);
		DialogoSubFinanciera dsmSubOpciones = new DialogoSubFinanciera(parent,
				true, configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		// A dialog error is logged at fatal level and rethrown with only its message, leaving
		// montoTransaccion and transaccion unchanged.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			log.fatal("error", excOpcion);
			throw new VposUniversalException(excOpcion.getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		
		transaccion = dsmSubOpciones.getT();
	}


	

}
