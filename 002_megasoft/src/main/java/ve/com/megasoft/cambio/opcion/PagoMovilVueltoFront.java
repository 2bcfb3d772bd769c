/*
 * Runs a Pago Movil change (vuelto) transaction as a point-of-sale option and prints its voucher.
 * The two full constructors read the ConfiguracionVP singleton, store currency and origin, and
 * reset the donation data; they differ only in whether a service amount is given. procesar settles
 * the terminal id, then calls ejecutar, which checks the origin before building a
 * CambioPagoMovilTxn and sending it. The voucher is printed only when the transaction was
 * accepted, a printer or printing pinpad is active, and a voucher name exists. Any failure from
 * ejecutar is held in excOpcion and rethrown at the end.
 */
package ve.com.megasoft.cambio.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.cambio.txn.CambioPagoMovilTxn;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class PagoMovilVueltoFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PagoMovilVueltoFront.class);
	private ConfiguracionVP sistConfiguracion = null;
	private CambioPagoMovilTxn transaccion = null;
	
	private int transOrigen = -1;


	protected String montoServicios = "";
	protected String tipoMoneda="";

	/**
	 * Leaves sistConfiguracion null and transOrigen at -1, so procesar needs an instance from a
	 * full constructor.
	 */
	public PagoMovilVueltoFront() throws VposUniversalException {
		super(null, null, "", "");
		log.info("constructor - 1");
	}

	public PagoMovilVueltoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoDonacion, String cedula,String tipoMoneda, int transOrigen, String vtId) throws VposUniversalException {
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
		// Static calls: reinitialize DatosDonacion, then record this sale's donation amount.
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}
	/**
	 * Same as the constructor above, but also stores montoServicio, which the other leaves as an
	 * empty string.
	 */
	public PagoMovilVueltoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicio, String montoDonacion, String cedula,String tipoMoneda, int transOrigen, String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 2");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			this.transOrigen = transOrigen;
			montoServicios = montoServicio;
			this.tipoMoneda = tipoMoneda;
		} catch (Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		this.vtId = vtId;
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// Reduces to isActivada() being false: in that case the configured terminal id replaces
		// the passed vtId.
		if ((sistConfiguracion.isActivada() == false || vtId.length() > 0) && sistConfiguracion.isActivada() == false) {
			vtId = sistConfiguracion.getVtId();
		}
			
		/**
		 * Ejecutor de comandos
		 */
		try {
			ejecutar();
			// Only an accepted transaction leads on to the printing checks.
			flagImpresion = transaccion.isAceptar();
		} catch (VposUniversalException e) {

			excOpcion = e;
			flagImpresion = false;
		}
		// Imprime el voucher, si hay y si la transaccion fue aceptada
		if (flagImpresion) {
			if ((configuracion.isImpresoraActiva()) || (configuracionPinpad.isImprime())) {
				// A missing voucher name cancels printing even when a printer is active.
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
				// A print failure is thrown at once, with its message translated by TablaMensajes,
				// or kept raw when no translation exists.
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
			// Only origin 142 is supported, building a CambioPagoMovilTxn with codes 134 and 142.
			// Any other origin, such as 143, throws here; the catch below logs it and rethrows it
			// to procesar, which keeps it in excOpcion.
			switch (transOrigen) {
			case 142:
				
				transaccion = new CambioPagoMovilTxn(parent, configuracion, montoRecibido, montoServicios, numeroCedula, vtId, tipoMoneda, 134, 142);
				break;
			default:
				throw new VposUniversalException("Origen de transaccion no soportado: " + transOrigen);
			}
			transaccion.enviar();
			// rellenarRespuesta supplies the response data whose voucher name procesar then
			// checks.
			datosTransaccion = transaccion.getDatosCambio().rellenarRespuesta();
						
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		}
		
		
	}

}
