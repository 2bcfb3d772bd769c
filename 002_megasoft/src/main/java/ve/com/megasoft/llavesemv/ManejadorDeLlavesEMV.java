package ve.com.megasoft.llavesemv;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;

/**
 * Conjunto de llaves publicas EMV descargadas del autorizador (CargaLlavesPublicasEMV) y su carga
 * en el PINPad configurado ([pinpad] tipo 1 Verifone, 4 Ingenico).
 */
public class ManejadorDeLlavesEMV {

	private static final Logger log = LogManager.getLogger(ManejadorDeLlavesEMV.class);

	private static final List<LlavePublicaEMV> llaves = new ArrayList<LlavePublicaEMV>();

	public static synchronized void limpiarLlaves() {
		llaves.clear();
	}

	public static synchronized void agregarLlave(LlavePublicaEMV llave) {
		llaves.add(llave);
	}

	/**
	 * Llaves descargadas hasta ahora (copia).
	 */
	public static synchronized List<LlavePublicaEMV> getLlaves() {
		return new ArrayList<LlavePublicaEMV>(llaves);
	}

	/**
	 * Envia al PINPad de la configuracion dada las llaves descargadas. Sin PINPad que las reciba
	 * da "NK"; un error del PINPad pasa con su codigo.
	 */
	public static void cargarLlavesAlPINPad(ConfiguracionPinpad configuracionPinpad) throws VPosException {
		try {
			if (configuracionPinpad == null) {
				throw new VPosException("NK");
			}
			Pinpad pinpad;
			switch (configuracionPinpad.getTipo()) {
			case 1:
				pinpad = new Verifone(configuracionPinpad);
				break;
			case 4:
				pinpad = new Ingenico(configuracionPinpad);
				break;
			default:
				log.error("cargarLlavesAlPINPad: Pinpad no definido. Excepcion NK");
				throw new VPosException("NK");
			}
			pinpad.cargarLlavesPublicasEMV(getLlaves());
		} catch (SerialConnectionException e) {
			log.error("cargarLlavesAlPINPad", e);
			throw new VPosException(e.getMessage());
		}
	}
}
