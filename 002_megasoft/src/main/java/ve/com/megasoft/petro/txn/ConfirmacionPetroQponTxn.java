/*
 * Confirms a coupon payment with the bank, polling the host until the payment is no longer
 * reported as unpaid. enviar passes an EjecutorProcesoPetroQpon to ImagenConfirmacionPago, and
 * activar in that executor holds the loop. When the window reports an activation error, enviar
 * stores it in excPresidents, copies the response code and its message into datosTxn, and throws.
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
import ve.com.megasoft.petro.procesos.ConfirmacionPetroQpon;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;

public class ConfirmacionPetroQponTxn {
	private static final Logger log = LogManager.getLogger(ConfirmacionPetroQponTxn.class);
	/**
	 * MC means the payment is still pending and triggers another try, MDP marks a failed host
	 * call, and MEP marks that the retries ran out.
	 */
	public static String NO_HA_SIDO_PAGADA= "MC";
	public static String CONSULTANDO_PAGO_BANCO = "MDP";
	public static String TIEMPO_VENCIDO= "MEP";
	private JFrame parent = null;
	private VPosException excPresidents = null;
	private ConfiguracionVP sistConfiguracion;
	private ConfirmacionPetroQpon procesoTransaccion = null;
	private ImagenConfirmacionPago imgConfirmacionPago = null;
	private DatosPetro datosPetro = new DatosPetro();
	private DatosTransaccion datosTxn = new DatosTransaccion();
	
	protected boolean aceptar;

	public ConfirmacionPetroQponTxn(JFrame parent,
			ConfiguracionVU configuracion,
			ConfiguracionVP sistConfiguracion,
			DatosPetro datosPetro) {
		log.info("constructor");
		this.parent = parent;
		this.sistConfiguracion = sistConfiguracion;
		this.datosPetro = datosPetro;
	}

	public boolean enviar() throws VposUniversalException {
		try {

			imgConfirmacionPago = new ImagenConfirmacionPago(parent, new EjecutorProcesoPetroQpon(datosPetro),
					ConfiguracionVU.getInstance().getTop(), ConfiguracionVU.getInstance().getLeft());
			if ( imgConfirmacionPago.getExcActivacion() != null) {
				 excPresidents = new VPosException(
						 imgConfirmacionPago.getExcActivacion().getMessage());

				datosTxn.setCodRespuesta(datosPetro.getCodRespuesta());
				datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));

				throw new VposUniversalException(excPresidents.getMessage());
			}
		} finally {
			if (imgConfirmacionPago != null) {
				imgConfirmacionPago = null;
			}
		}
		return true;
	}

	class EjecutorProcesoPetroQpon extends AbstractClaseGenerica {
		public EjecutorProcesoPetroQpon(DatosPetro datosPetro) {
			super(datosPetro);
		}

		@Override
		public void activar() throws VposUniversalException
		{
			// Each pass builds a new ConfirmacionPetroQpon from the latest datosPetro and sends
			// it. With repeticionEsperaRespuesta at 2, MC on the first and second calls sleeps
			// timerEsperaRespuesta and retries, and MC on the third call ends with MEP. Any code
			// without MC ends the loop at once.
			boolean aceptar = true;
			int repeticion = 0;
			
			do {
					try {
							
						procesoTransaccion = new ConfirmacionPetroQpon(sistConfiguracion, datosPetro);
						procesoTransaccion.enviarTrxHost();
						datosPetro = procesoTransaccion.getDatosPetro();
						repeticion ++;
							
						// A substring test, so any response code containing MC keeps the loop
						// going.
						if (datosPetro.getCodRespuesta().indexOf(NO_HA_SIDO_PAGADA) > -1) {				
							if(ConfiguracionPetro.repeticionEsperaRespuesta >= repeticion) {
								Util.sleep(ConfiguracionPetro.timerEsperaRespuesta);
							}else{
								datosPetro.setCodRespuesta(TIEMPO_VENCIDO);
								aceptar = false;
							}							
						} else {
							aceptar = false;
						}
	
					} catch (VPosException e) {
						// There is no retry after a failed host call: the code becomes MDP and the
						// exception message is rethrown.
						datosPetro.setCodRespuesta(CONSULTANDO_PAGO_BANCO);
						throw new VposUniversalException(e.getMessage());
					}
				
			} while (aceptar);

			if (procesoTransaccion != null) {
				procesoTransaccion = null;
			}

		}
	}

	public VPosException getExcPresidents() {
		return excPresidents;
	}
}
