/*
 * Runs a PetroQpon change transaction as a point-of-sale option and prints its voucher. The full
 * constructor reads the ConfiguracionVP singleton and stores the currency type. procesar settles
 * the terminal id, then calls ejecutar to build and send a PetroQponCambioTxn. It prints through
 * ProcesoImpresionVoucher only when the transaction was accepted and printing is possible. A
 * failure from ejecutar is kept in excOpcion until printing has been decided, and is then rethrown
 * as a new VposUniversalException with the same message.
 */
package ve.com.megasoft.cambio.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.cambio.txn.PetroQponCambioTxn;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class CambioPetroQponFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CambioPetroQponFront.class);
	private ConfiguracionVP sistConfiguracion = null;
	private PetroQponCambioTxn transaccion = null;
	
	private int transOrigen = -1;


	protected String montoServicios = "";
	protected String tipoMoneda="";

	/**
	 * Builds an option with no frame, configuration or amount, and sistConfiguracion stays null,
	 * so only the full constructor prepares an instance for procesar.
	 */
	public CambioPetroQponFront() throws VposUniversalException {
		super(null, null, "", "");
		log.info("constructor - 1");
	}

	public CambioPetroQponFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoDonacion, String cedula,String tipoMoneda, int transOrigen, String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 2");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			this.transOrigen = transOrigen;
			this.tipoMoneda=tipoMoneda;
		} catch (Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		this.vtId = vtId;
		// Both calls are static, so the values live on DatosDonacion rather than on this option:
		// reinitialize them, then store this sale's donation amount.
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// The condition reduces to isActivada() being false: then the configured terminal id
		// replaces the one passed in; when the configuration is activated, the passed vtId is
		// kept.
		if ((sistConfiguracion.isActivada() == false || vtId.length() > 0) && sistConfiguracion.isActivada() == false) {
			vtId = sistConfiguracion.getVtId();
		}
			
		/**
		 * Ejecutor de comandos
		 */
		try {
			ejecutar();
			// Printing is only attempted when the sent transaction reports acceptance.
			flagImpresion = transaccion.isAceptar();
		} catch (VposUniversalException e) {

			excOpcion = e;
			flagImpresion = false;
		}
		// Imprime el voucher, si hay y si la transaccion fue aceptada
		if (flagImpresion) {
			if ((configuracion.isImpresoraActiva()) || (configuracionPinpad.isImprime())) {
				// An empty voucher name means there is nothing to print, so the flag is cleared.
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
				// The print error is read right after the ImagenAccion is built; its message is
				// mapped through TablaMensajes, and the raw message is kept when no mapped text
				// exists.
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
			// Passes the amounts, cedula, vtId and currency with the fixed codes 167 and 143;
			// montoServicios is still the empty string, as no constructor of this class sets it.
			transaccion = new PetroQponCambioTxn(parent, configuracion, montoRecibido, montoServicios, numeroCedula, vtId, tipoMoneda, 167, 143);
			transaccion.enviar();
			datosTransaccion = transaccion.getDatosCambio().rellenarRespuesta();
						
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		}
		
		
	}

}
