/*
 * Sends a test merchant transaction named by a resource and shows a success dialog when the
 * response code is "00", otherwise a failure dialog. The amount and cedula are empty and printing
 * is turned off for this option.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.TestMerchant;

public class TestMSManualFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(TestMSManualFront.class);
	private transient String nombreRecurso;

	private final String TRANSACCION_APROBADA = "00";

	public TestMSManualFront(JFrame pparent, ConfiguracionVU pconfiguracion, 
				String pvtId, String pnombreRecurso)
			throws VposUniversalException {
		super(pparent, pconfiguracion, "", "");
		log.info("constructor");
		vtId = pvtId;
		nombreRecurso = pnombreRecurso;
		flagImpresion = false;
	}

	protected void ejecutar() throws VposUniversalException {
		transaccion = new TestMerchant(parent, this.vpos, configuracion,
				nombreRecurso);
		transaccion.enviar();

		log.info("C\u00f3digo de respuesta [" + vpos.getCodRespuesta() + "]");

		// Every code other than "00" is reported as a failure by dialog and error log only; no
		// exception is thrown, so callers must read the code from vpos.
		if (vpos.getCodRespuesta().equals(TRANSACCION_APROBADA)) {

			OwnOptionPane.showMessageDialog(parent,
					"La transacci\u00f3n de prueba ha sido satisfactoria",
					"Test de prueba", JOptionPane.INFORMATION_MESSAGE);

			log.info("Transacci\u00f3n de prueba correcta");

		} else {
			OwnOptionPane.showMessageDialog(parent,
					"La transacci\u00f3n de prueba ha fallado",
					"Test de prueba", JOptionPane.ERROR_MESSAGE);

			log.error("Error en el env\u00edo de la transacci\u00f3n");
		}
	}

	/**
	 * Returns the TestMerchant built by the most recent ejecutar call.
	 */
	public AbstractTransaccion getTransaccion() {
		return transaccion;
	}

}
