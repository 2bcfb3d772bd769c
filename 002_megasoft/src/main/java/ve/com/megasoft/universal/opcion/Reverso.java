/*
 * Runs a manual reversal for a given terminal id and sequence. The constructor only stores those
 * two values. ejecutar builds a ReversoManual with them and keeps the boolean returned by enviar.
 * procesar runs the inherited processing and then returns that boolean.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.ReversoManual;

public class Reverso extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(Reverso.class);

	/**
	 * Starts true, so procesar returns true unless ejecutar stored a result from enviar.
	 */
	private transient boolean result = true;
	private final transient String vtid;
	private final transient String secuencia;

	public Reverso(JFrame parent, ConfiguracionVU configuracion, String ruta,  String vtid, String secuencia) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("constructor");
		
		if (log.isDebugEnabled()) {
			log.debug("vtid:"+vtid);
			log.debug("secuencia:"+secuencia);
		}
		
		DatosDonacion.apagarOpcionesActivas();
		
		this.vtid = vtid;
		this.secuencia = secuencia;

	}

	

	protected void ejecutar() throws VposUniversalException {
		transaccion = new ReversoManual( parent, vpos, configuracion,  vtid, secuencia, "ve.com.megasoft.universal.resources.bundles.Reverso");
		result =transaccion.enviar();
		
	}
	
	/**
	 * Returns result after the inherited procesar; the value is whatever ejecutar last stored.
	 */
	public boolean procesar() throws VposUniversalException{
		super.procesar();
		
		if (log.isDebugEnabled()) {
			log.debug("result:"+result);
		}
		return result;
	}

}
