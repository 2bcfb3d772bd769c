/*
 * Front-end point-of-sale entry class. Each public operation builds an option object from the
 * shared parent window and configuration and hands it to the inherited enviarTxn to run it. The
 * constructor may open the main menu dialog, keeping any failure instead of throwing it, and
 * releases the windows when the system tray is off. Under the same condition that opens the menu,
 * the CARDS overrides skip processing. After every other CARDS attempt they rebuild the periodic
 * RemindTask timer, and when the optimizer setting is on they request garbage collection around
 * the transaction.
 */
package ve.com.megasoft.universal;

import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoMenuPrincipal;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.Miscelaneos;
import ve.com.megasoft.universal.opcion.PreCierreFront;
import ve.com.megasoft.universal.opcion.UltimaTransaccion;
import ve.com.megasoft.universal.opcion.UltimaTransaccionProcesada;
import ve.com.megasoft.universal.opcion.UltimoCierreCajaFront;

public class VPosUniversal extends AbstractVPosUniversal {

	private static final Logger log = LogManager.getLogger(VPosUniversal.class);

	public VPosUniversal(String rutaConf) throws VposUniversalException {
		super(rutaConf);
		log.info("constructor");
		DialogoMenuPrincipal dialogoMenuPrincipal = null;
		try {
			// The menu dialog is built only when the configuration enables it and the inherited
			// megaVpos flag is set.
			if (configuracion.isMenuActivo() && megaVpos)
				dialogoMenuPrincipal = new DialogoMenuPrincipal(parent, this, this.rutaConf);
		} catch (VposUniversalException e) {
			log.error(e);
			// The failure is kept in exc instead of propagating, so the object is still created
			// and the caller must check getExc() to see it.
			this.exc = e;
		} finally {
			// Without the system tray the windows are not kept alive
			if (configuracion != null && !configuracion.isSystemTrayActive()) {
				// This runs in finally, so the windows are released whether or not the dialog was
				// built; dialogoMenuPrincipal stays null when the menu is off or its constructor
				// failed.
				if (dialogoMenuPrincipal != null)
					dialogoMenuPrincipal.dispose();
				parent.dispose();
			}
		}

	}

	@Override
	public void miscelaneos() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Miscelaneos");
		// Goes through procesarMetodoUniversal rather than calling enviarTxn directly, so the
		// optimizer garbage collection applies to this operation.
		procesarMetodoUniversal(new Miscelaneos(parent, configuracion));
		log.info("Final de Procesamiento de Miscelaneos");
	}

	/********************************************************
	 * Procedimiento PRE Cierre
	 **************************************************/
	@Override
	public void precierre() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Precierre");
		PreCierreFront opMetodo = null;
		// Sends an empty vtId with the flag true; precierreStandAlone differs only by passing
		// false.
		opMetodo = new PreCierreFront(parent, configuracion, "", true);
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de Precierre");

	}

	/**
	 * *****************************************************
	 * Procedimiento PRE Cierre Stand Alone
	 **************************************************/
	@Override
	public void precierreStandAlone() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Precierre");
		PreCierreFront opMetodo = null;
		opMetodo = new PreCierreFront(parent, configuracion, "", false);
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de Precierre");
	}

	/******************************************************
	 * Procedimiento PRE Cierre
	 **************************************************/
	@Override
	public void precierre(String vtId) throws VposUniversalException {
		log.info("Inicio de Procesamiento de Precierre");
		// A null vtId is sent as an empty string, the same value the no-argument overload uses.
		String vtidTmp = vtId == null ? "" : vtId;
		PreCierreFront opMetodo = null;
		opMetodo = new PreCierreFront(parent, configuracion, vtidTmp, true);
		enviarTxn(opMetodo);
		// Unlike the other operations, this overload throws to the caller an error the option
		// recorded during enviarTxn, and the final log line is then skipped.
		if (opMetodo.getExcOpcion() != null) {
			throw opMetodo.getExcOpcion();
		}
		log.info("Final de Procesamiento de Precierre");
	}

	@Override
	public String ultimaTransaccion() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Ultima Transaccion Aprobada");
		String retorno = "";
		UltimaTransaccion ultima = new UltimaTransaccion(parent, configuracion);
		enviarTxn(ultima);
		// The file content is also cached in the inherited ultimaTransaccion field before it is
		// returned.
		ultimaTransaccion = ultima.getArchivo();
		retorno = ultimaTransaccion;
		log.info("Final de Procesamiento de Ultima Transaccion Aprobada");
		return retorno;
	}

	@Override
	public String ultimaTransaccionRealizada() throws VposUniversalException {
		log.info("Inicio de Procesamiento de Ultima Transaccion Realizada");
		String retorno = "";
		UltimaTransaccionProcesada ultima = new UltimaTransaccionProcesada(parent, configuracion);
		enviarTxn(ultima);
		// Cached in ultimaTransaccionProc, kept apart from the last approved transaction.
		ultimaTransaccionProc = ultima.getArchivo();
		retorno = ultimaTransaccionProc;
		log.info("Final de Procesamiento de Ultima Transaccion Realizada");
		return retorno;
	}

	/**
	 * ****************************************************
	 * Procedimiento de Ultimo Cierre
	 *************************************************************/
	@Override
	public void ultimoCierre() throws VposUniversalException {
		log.info("Inicio de Procesamiento de UltimoCierre");

		UltimoCierreCajaFront opMetodo = null;
		// Uses the inherited vtIdRecibido field instead of a terminal id supplied by the caller.
		opMetodo = new UltimoCierreCajaFront(parent, configuracion, vtIdRecibido);
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de UltimoCierre");
	}

	/**
	 * ****************************************************
	 * Procedimiento de Ultimo Cierre
	 *************************************************************/
	@Override
	public void ultimoCierre(String vtId) throws VposUniversalException {
		log.info("Inicio de Procesamiento de UltimoCierre");
		String vtidTmp = vtId == null ? "" : vtId;
		UltimoCierreCajaFront opMetodo = null;
		opMetodo = new UltimoCierreCajaFront(parent, configuracion, vtidTmp);
		enviarTxn(opMetodo);
		log.info("Final de Procesamiento de UltimoCierre");
	}

	@Override
	protected void procesarMetodoUniversal(AbstractOpcion procesadorTrx) throws VposUniversalException {
		// With the optimizer on, a collection is requested before the transaction and again in
		// finally, so the second request runs even when enviarTxn fails.
		if (configuracion.isOptimizer())
			System.gc();
		try {
			enviarTxn(procesadorTrx);
		} catch (Exception e) {
			throw e;
		} finally {
			if (configuracion.isOptimizer())
				System.gc();
		}
	}

	@Override
	protected void procesarMetodoCARDS(String opMetodo, String vtid, String cedula, String montoCompra)
			throws VposUniversalException {
		// Returns without processing when the main menu is active under megaVpos, so CARDS
		// requests are ignored in that mode.
		if (configuracion.isMenuActivo() && megaVpos)
			return;
		if (configuracion.isOptimizer())
			System.gc();
		try {
			super.procesarMetodoCARDS(opMetodo, vtid, cedula, montoCompra);
		} catch (VposUniversalException e) {
			log.error("error", e);
			throw e;
		} finally {
			// Restart the periodic task after the transaction
			if (frecuencia > 0) {
				timerTask.cancel();
				if (timer != null)
					timer.cancel();
				timerTask = new RemindTask();
				timer = new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
			}
		}
		// Reached only on success, since failures are rethrown above.
		if (configuracion.isOptimizer())
			System.gc();
	}

	@Override
	protected void procesarMetodoCARDS(String opMetodo, String vtid, String cedula, String montoCompra,
			String numeroTarjeta, String fechaVecmto) throws VposUniversalException {
		// Same flow as the four-argument overload, adding the card number and expiry date to the
		// superclass call.
		if (configuracion.isMenuActivo() && megaVpos)
			return;
		if (configuracion.isOptimizer())
			System.gc();
		try {
			super.procesarMetodoCARDS(opMetodo, vtid, cedula, montoCompra, numeroTarjeta, fechaVecmto);
		} catch (VposUniversalException e) {
			log.error("error", e);
			throw e;
		} finally {
			// Restart the periodic task after the transaction
			if (frecuencia > 0) {
				timerTask.cancel();
				if (timer != null)
					timer.cancel();
				timerTask = new RemindTask();
				timer = new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
			}
		}
		if (configuracion.isOptimizer())
			System.gc();
	}
}
