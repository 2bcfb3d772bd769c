/*
 * Loads EMV public keys by building a CargaLlavesPublicasEMV transaction and running it through
 * ProcesarTransaccion.activar. Nothing is sent until ejecutar is called.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.ProcesarTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.CargaLlavesPublicasEMV;

public class CargaLlavesPublicasEMVFront extends
		AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(CargaLlavesPublicasEMVFront.class);

	public CargaLlavesPublicasEMVFront(JFrame parent,
			ConfiguracionVU ppconfiguracion)
			throws VposUniversalException {
		super(	parent,
				ppconfiguracion,
				"",
				"");
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();
	}

	@Override
	protected void ejecutar()
			throws VposUniversalException {
		Exception exc = null;
		transaccion = new CargaLlavesPublicasEMV(
				parent,
				vpos,
				configuracion);
		clase = new ProcesarTransaccion(
				vpos,
				transaccion);
		try {
			clase.activar();
		} catch (VposUniversalException e) {
			// Failures are logged with their stack trace and rethrown as a new exception that
			// keeps only the message.
			log.error("error",
					e);
			throw new VposUniversalException(e.getMessage());
		}
	}
}
