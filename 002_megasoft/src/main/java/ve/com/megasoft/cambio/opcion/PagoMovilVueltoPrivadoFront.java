/*
 * Runs a private change (vuelto privado) transaction by Pago Movil as a point-of-sale option and
 * prints its voucher. Its two full constructors read the ConfiguracionVP singleton and store
 * origin, currency and optionally a service amount, but take no terminal id, so vtId comes from
 * the inherited field. In procesar that id is replaced by the configured one when the
 * configuration is not activated, before ejecutar builds a VueltoPrivadoTxn for origin 143 and
 * sends it. Acceptance, printer settings and a voucher name decide printing, and a stored failure
 * is rethrown last.
 */
package ve.com.megasoft.cambio.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.cambio.txn.VueltoPrivadoTxn;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class PagoMovilVueltoPrivadoFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PagoMovilVueltoPrivadoFront.class);
	private ConfiguracionVP sistConfiguracion = null;
	private VueltoPrivadoTxn transaccion = null;
	
	private int transOrigen = -1;


	protected String montoServicios = "";
	protected String tipoMoneda="";

	/**
	 * Passes nulls and empty strings to the parent; sistConfiguracion stays null, so only the full
	 * constructors prepare an instance for procesar.
	 */
	public PagoMovilVueltoPrivadoFront() throws VposUniversalException {
		super(null, null, "", "");
		log.info("constructor - 1");
	}

	/**
	 * Unlike the other change options, no vtId is taken here; vtId keeps its inherited value until
	 * procesar.
	 */
	public PagoMovilVueltoPrivadoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoDonacion, String cedula,String tipoMoneda, int transOrigen) throws VposUniversalException {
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
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}
	/**
	 * Same as the constructor above, plus the service amount later passed to the transaction.
	 */
	public PagoMovilVueltoPrivadoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicio, String montoDonacion, String cedula,String tipoMoneda, int transOrigen) throws VposUniversalException {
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
		DatosDonacion.inicializarValores();
		DatosDonacion.setMontoDonacion(montoDonacion);
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// Reduces to isActivada() being false: then the configured terminal id is used.
		if ((sistConfiguracion.isActivada() == false || vtId.length() > 0) && sistConfiguracion.isActivada() == false) {
			vtId = sistConfiguracion.getVtId();
		}
			
		/**
		 * Ejecutor de comandos
		 */
		try {
			ejecutar();
			// The acceptance flag from the sent transaction gates printing.
			flagImpresion = transaccion.isAceptar();
		} catch (VposUniversalException e) {

			excOpcion = e;
			flagImpresion = false;
		}
		// Imprime el voucher, si hay y si la transaccion fue aceptada
		if (flagImpresion) {
			if ((configuracion.isImpresoraActiva()) || (configuracionPinpad.isImprime())) {
				// Printing needs a non-empty voucher name as well as an active printer or printing
				// pinpad.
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
				// A print error is thrown immediately, with the TablaMensajes text, or with the
				// raw message when that text is empty.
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
			switch (transOrigen) {
			// Origin 143 builds a VueltoPrivadoTxn with codes 150 and 143.
			case 143:				
				transaccion = new VueltoPrivadoTxn(parent, configuracion, montoRecibido, montoServicios, numeroCedula, vtId, tipoMoneda, 150, 143);
				break;
			default:
				break;
			}
			transaccion.enviar();
			// The filled response becomes datosTransaccion, whose voucher name procesar reads.
			datosTransaccion = transaccion.getDatosCambio().rellenarRespuesta();
						
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		}
		
		
	}

}
