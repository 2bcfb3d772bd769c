/*
 * Performs a Petro purchase against the host, repeating the request while the host reports the
 * payment as not yet confirmed. enviar hands an EjecutorProcesoPetro to ImagenConfirmacionPago,
 * and the executor's activar holds the polling loop. If that window reports an activation error,
 * enviar records it in excCrypto, copies the response code and its message into datosTxn, and
 * throws.
 */
package ve.com.megasoft.petro.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.ImagenConfirmacionPago;
import ve.com.megasoft.petro.procesos.CompraPetroapp;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;

public class CompraPetroTxn {
	private static final Logger log = LogManager.getLogger(CompraPetroTxn.class);
	/**
	 * PD and PH keep the polling going, MD marks a failed host call, and MEC marks that polling
	 * ran out of tries.
	 */
	public static String FALLA_DE_CONFIRMACION = "PD";
	public static String ERROR_DE_CONEXION = "PH";
	public static String CONSULTANDO_PAGO_CRYPTO = "MD";
	public static String TIEMPO_VENCIDO = "MEC";
	private JFrame parent = null;
	private VPosException excCrypto = null;
	private ConfiguracionVP sistConfiguracion;
	private CompraPetroapp procesoTransaccion = null;
	private ImagenConfirmacionPago imgConfirmacionPago = null;
	private DatosPetro datosPetro = new DatosPetro();
	private DatosTransaccion datosTxn = new DatosTransaccion();
	protected boolean aceptar;

	public CompraPetroTxn(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion,
			DatosPetro datosPetro) {
		log.info("constructor");
		this.parent = parent;
		this.sistConfiguracion = sistConfiguracion;
		this.datosPetro = datosPetro;
	}

	public boolean enviar() throws VposUniversalException {
		try {

			imgConfirmacionPago = new ImagenConfirmacionPago(parent, new EjecutorProcesoPetro(datosPetro),
					ConfiguracionVU.getInstance().getTop(), ConfiguracionVU.getInstance().getLeft());
			if ( imgConfirmacionPago.getExcActivacion() != null) {
				 excCrypto = new VPosException(
						 imgConfirmacionPago.getExcActivacion().getMessage());

				datosTxn.setCodRespuesta(datosPetro.getCodRespuesta());
				datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));

				throw new VposUniversalException(excCrypto.getMessage());
			}
		} finally {
			if (imgConfirmacionPago != null) {
				imgConfirmacionPago = null;
			}
		}
		return true;
	}

	class EjecutorProcesoPetro extends AbstractClaseGenerica {
		public EjecutorProcesoPetro(DatosPetro dataPetro) {
			super(dataPetro);
		}

		@Override
		public void activar() throws VposUniversalException
		{
			// Polls until the host answers with a code containing neither PD nor PH, sleeping
			// timerEsperaRespuesta between tries. With repeticionEsperaRespuesta at 3, calls one
			// to three that still return PD sleep and retry, and a fourth PD ends the loop with
			// MEC. So at most the limit plus one host calls are made.
			boolean aceptar = true;
			int repeticion = 0;

			do {
					try {
						procesoTransaccion = new CompraPetroapp(sistConfiguracion, datosPetro);
						procesoTransaccion.enviarTrxHost();
						datosPetro = procesoTransaccion.getDatosPetro();
						repeticion ++;
						// indexOf is a substring test, so the code matches wherever PD or PH
						// appears in the response, not only as the whole code.
						if (datosPetro.getCodRespuesta().indexOf(FALLA_DE_CONFIRMACION) > -1 
							|| datosPetro.getCodRespuesta().indexOf(ERROR_DE_CONEXION) > -1) {
							if(ConfiguracionPetro.repeticionEsperaRespuesta>=repeticion) {
								Util.sleep(ConfiguracionPetro.timerEsperaRespuesta);
							}else{
								datosPetro.setCodRespuesta(TIEMPO_VENCIDO);
								aceptar = false;
							}							
						} else {
							aceptar = false;
						}

					} catch (VPosException e) {
						// A failed host call ends the loop at once without retrying: the data is
						// marked MD and the exception message is rethrown.
						datosPetro.setCodRespuesta(CONSULTANDO_PAGO_CRYPTO);
						throw new VposUniversalException(e.getMessage());
					}
	
			} while (aceptar);

			if( procesoTransaccion != null ){
				procesoTransaccion = null;
			}
		}
	}

	public VPosException getExcCrypto() {
		return excCrypto;
	}
}
