/*
 * Runs a Petro change transaction as a point-of-sale option and prints its voucher. The
 * constructor reads the ConfiguracionVP singleton and stores the terminal id. procesar calls
 * ejecutar, which sends a PetroVuelto and treats a crypto error specially: it is stored in
 * excOpcion instead of thrown. The response code and message still reach datosTransaccion on that
 * path. Printing follows the same acceptance, printer and voucher-name checks as the other change
 * options, and a stored failure is rethrown at the end.
 */
package ve.com.megasoft.cambio.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.txn.PetroVuelto;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class PetroFrontVuelto extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PetroFrontVuelto.class);
	private ConfiguracionVP sistConfiguracion = null;
	/**
	 * Starts as an empty DatosCambio and is replaced by the transaction's data once enviar
	 * returns; ejecutar's catch compares its response code against the exception message.
	 */
	private DatosCambio datosCambio = new DatosCambio();
	private PetroVuelto transaccion = null;
	private ImagenAccion imgImpresion = null;
	private DecimalFormat df = null;
	
	private int transOrigen = -1;


	protected String montoServicios = "";

	public PetroFrontVuelto(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula, String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 2");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		this.vtId = vtId;
		// Only reinitializes DatosDonacion; this option records no donation amount.
		DatosDonacion.inicializarValores();
		
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// Reduces to isActivada() being false: then the configured terminal id replaces the passed
		// one.
		if ((sistConfiguracion.isActivada() == false || vtId.length() > 0) && sistConfiguracion.isActivada() == false) {
			vtId = sistConfiguracion.getVtId();
		}
			
		/**
		 * Ejecutor de comandos
		 */
		try {
			ejecutar();
			// After a crypto error, ejecutar returns normally, so acceptance still decides
			// printing, and the stored excOpcion is thrown at the end.
			flagImpresion = transaccion.isAceptar();
		} catch (VposUniversalException e) {

			excOpcion = e;
			flagImpresion = false;
		}
		// Imprime el voucher, si hay y si la transaccion fue aceptada
		if (flagImpresion) {
			if ((configuracion.isImpresoraActiva()) || (configuracionPinpad.isImprime())) {
				if (datosTransaccion.getNombreVoucher().length() == 0) {
					flagImpresion = false;
				}
			} else {
				flagImpresion = false;
			}
			if (flagImpresion) {

				ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(datosTransaccion.getNombreVoucher()), configuracion.getTop(),
						configuracion.getLeft());
				flagImpresion = false;
				Exception exc = img.getExcActivacion();
				if (exc != null) {
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if (respuesta.length() == 0) {
						respuesta = exc.getMessage();
					}
					throw new VposUniversalException(respuesta);
				}
			}
		}
		if (excOpcion != null) {
			throw new VposUniversalException(excOpcion.getMessage());
		}
		return true;

	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		try {		
			// Sends the amount, cedula and vtId with the fixed codes 150 and 143; no service
			// amount or currency type is passed.
			transaccion = new PetroVuelto(parent, configuracion, montoRecibido, numeroCedula, vtId, 150, 143);
			transaccion.enviar();
			datosCambio = transaccion.getDatosCambio();
			// A crypto error is stored in excOpcion rather than thrown. Only the response code and
			// message are copied into the existing datosTransaccion, which rellenarRespuesta does
			// not replace on this path.
			if (transaccion.getExcCrypto() != null) {
				excOpcion =  new VposUniversalException(transaccion.getExcCrypto().getMessage());
				datosTransaccion.setCodRespuesta(datosCambio.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosCambio.getMensajeRespuesta());
				return;
			}
			datosTransaccion = transaccion.getDatosCambio().rellenarRespuesta();
						
		} catch (VposUniversalException e) {
			log.error("", e);
			// When the exception message equals the response code held in datosCambio, that code
			// and its message are copied to datosTransaccion before rethrowing with the same
			// message.
			if (datosCambio.getCodRespuesta().equals(e.getMessage())) {
				datosTransaccion.setCodRespuesta(datosCambio.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosCambio.getMensajeRespuesta());
			}
			throw new VposUniversalException(e.getMessage());
		}
		
		
	}

}
