/*
 * Sends one origin-to-destination payment and then prints its voucher. The constructors take the
 * amounts, ID number, origin code and terminal id, load the ConfiguracionVP singleton and reset
 * the shared donation data before setting the donation amount. procesar picks the terminal id,
 * calls ejecutar to build and send an Origen2DestinoTxn and read its response into
 * datosTransaccion, then prints if the host accepted. A failure from sending is rethrown only
 * after the print step.
 */
package ve.com.megasoft.origenDestino.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.origenDestino.txn.Origen2DestinoTxn;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class LibrePagoFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(LibrePagoFront.class);
	
	private ConfiguracionVP sistConfiguracion = null;
	private Origen2DestinoTxn transaccion = null;
	private int transOrigen = -1;
	/**
	 * Stays empty with the seven-argument constructor, so the 1721 and 1722 branches then send an
	 * empty services amount.
	 */
	protected String montoServicios = "";

	public LibrePagoFront() throws VposUniversalException {
		// Leaves sistConfiguracion null, so procesar needs one of the other constructors.
		super(null, null, "", "");
		log.info("constructor - 1");
	}

	public LibrePagoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoDonacion, 
			String cedula, int transOrigen, String vtId) throws VposUniversalException {
		
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 2");

		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			
			this.transOrigen = transOrigen;
			
		} catch (Exception e) {
			log.error("",e);
			// Any failure loading the configuration surfaces as a VposUniversalException with the
			// same message.
			throw new VposUniversalException(e.getMessage());
		}

		this.vtId = vtId;

		DatosDonacion.inicializarValores();

		DatosDonacion.setMontoDonacion(montoDonacion);
	}

	public LibrePagoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios,
			String montoDonacion, String cedula, int transOrigen, String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor - 2");

		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			
			this.transOrigen = transOrigen;
			this.montoServicios = montoServicios;
			
		} catch (Exception e) {
			log.error("",e);
			throw new VposUniversalException(e.getMessage());
		}

		this.vtId = vtId;

		DatosDonacion.inicializarValores();

		DatosDonacion.setMontoDonacion(montoDonacion);
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		ImagenAccion img;
		Exception exc;
		String respuesta;

		if (!sistConfiguracion.isActivada() || vtId.length() > 0) {
			if (!sistConfiguracion.isActivada()) {
				vtId = sistConfiguracion.getVtId();
			}
		}

		try {
			ejecutar();

			// Only a transaction the host accepted leads on to printing.
			flagImpresion = transaccion.isAceptar();

		} catch (VposUniversalException e) {
			excOpcion = e;
			flagImpresion = false;
		}

		if (flagImpresion) {
			// Even an accepted transaction is not printed when neither printer nor pinpad prints,
			// or when the response names no voucher.
			if ((!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime())
					|| datosTransaccion.getNombreVoucher().length() == 0) {
				flagImpresion = false;
			}

			if (flagImpresion) {
				img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(datosTransaccion.getNombreVoucher()), configuracion.getTop(),
						configuracion.getLeft());

				// Cleared once the print step has run, whether or not it reported a failure.
				flagImpresion = false;

				exc = img.getExcActivacion();

				if (exc != null) {
					respuesta = TablaMensajes.getTextError(exc.getMessage());

					if (respuesta.length() == 0) {
						respuesta = exc.getMessage();
					}

					throw new VposUniversalException(respuesta);
				}
			}
		}

		if (excOpcion != null) {
			// A failure stored from ejecutar is rethrown here, keeping only its message.
			throw new VposUniversalException(excOpcion.getMessage());
		}

		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {

		try {

			// Example: every branch passes 160; 1721 sends both amounts, 1722 only montoServicios,
			// and any other code, such as the default -1, only montoRecibido with 141 as the last
			// argument.
			switch (transOrigen) {
				case 1721:
					transaccion = new Origen2DestinoTxn(parent, configuracion, montoRecibido, montoServicios, numeroCedula, 
							vtId, 160, 1721);
					
					break;
	
				case 1722:
					transaccion = new Origen2DestinoTxn(parent, configuracion, "", montoServicios, numeroCedula, 
							vtId, 160, 1722);
					
					break;
	
				default:
					transaccion = new Origen2DestinoTxn(parent, configuracion, montoRecibido, "", numeroCedula, 
							vtId, 160, 141);
					
					break;
			}

			transaccion.enviar();

			datosTransaccion = transaccion.getDatosOrigenDestino().rellenarRespuesta();

		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		}
	}

}
