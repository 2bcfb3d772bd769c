/*
 * Waits for a bank payment to be confirmed by polling the host. enviar hands an
 * EjecutorProcesoPresidents to an ImagenConfirmacionPago window. If the window reports an
 * activation error, enviar copies the response code and message into datosTxn and throws a
 * VposUniversalException. The executor's activar repeats CompraPresidentsConfirma queries for as
 * long as the response says the purchase is not yet paid.
 */
package ve.com.megasoft.presidents.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.ImagenConfirmacionPago;
import ve.com.megasoft.presidents.procesos.CompraPresidentsConfirma;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;

public class PresidentsCompraConfirmacion {
	private static final Logger log = LogManager.getLogger(PresidentsCompraConfirmacion.class);
	/**
	 * MC keeps the polling going, MDP marks a failed query, and MEP replaces MC once the retry
	 * limit is passed.
	 */
	public static String NO_HA_SIDO_PAGADA = "MC";
	public static String CONSULTANDO_PAGO_BANCO = "MDP";
	public static String TIEMPO_VENCIDO = "MEP";

	private JFrame parent = null;
	private VPosException excPresidents = null;

	private ConfiguracionVP sistConfiguracion;

	private CompraPresidentsConfirma procesoTransaccion = null;
	private ImagenConfirmacionPago imgConfirmacionPago = null;
	private DatosPresidents datosPresidents = new DatosPresidents();
	private DatosTransaccion datosTxn = new DatosTransaccion();
	protected boolean aceptar;

	public PresidentsCompraConfirmacion(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion, DatosPresidents datosPresidents) {
		log.info("constructor");
		this.parent = parent;
		this.sistConfiguracion = sistConfiguracion;
		this.datosPresidents = datosPresidents;
	}

	public boolean enviar() throws VposUniversalException {
		try {
			imgConfirmacionPago = new ImagenConfirmacionPago(parent, new EjecutorProcesoPresidents(datosPresidents), ConfiguracionVU.getInstance().getTop(), ConfiguracionVU.getInstance().getLeft());
			if (imgConfirmacionPago.getExcActivacion() != null) {
				excPresidents = new VPosException(imgConfirmacionPago.getExcActivacion().getMessage());
				datosTxn.setCodRespuesta(datosPresidents.getCodRespuesta());
				datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));
				throw new VposUniversalException(excPresidents.getMessage());
			}
		} finally {
			if (imgConfirmacionPago != null) {
				imgConfirmacionPago = null;
			}
		}
		return true;
	}

	class EjecutorProcesoPresidents extends AbstractClaseGenerica {
		public EjecutorProcesoPresidents(DatosPresidents datosPresidents) {
			super(datosPresidents);
		}

		@Override
		public void activar() throws VposUniversalException {
			// Inside activar, datosPresidents refers to the field inherited from
			// AbstractClaseGenerica, not the enclosing class's field, so each host response
			// replaces only the executor's reference.
			boolean aceptar = true;
			int repeticion = 0;
			do {
				try {
					procesoTransaccion = new CompraPresidentsConfirma(sistConfiguracion, datosPresidents);
					procesoTransaccion.enviarTrxHost();
					this.datosPresidents = procesoTransaccion.getDatosPresidents();
					repeticion++;
					// indexOf matches MC anywhere in the code. With repeticionEsperaRespuesta set
					// to 3, queries 1 to 3 that answer MC each sleep timerEsperaRespuesta and
					// retry, and a fourth MC sets MEP and stops, so at most four queries run. Any
					// other code ends the loop at once.
					if (datosPresidents.getCodRespuesta().indexOf(NO_HA_SIDO_PAGADA) > -1) {
						if (ConfiguracionPresidents.repeticionEsperaRespuesta >= repeticion) {
							Util.sleep(ConfiguracionPresidents.timerEsperaRespuesta);
						} else {
							datosPresidents.setCodRespuesta(TIEMPO_VENCIDO);
							aceptar = false;
						}
					} else {
						aceptar = false;
					}
				} catch (VPosException e) {
					datosPresidents.setCodRespuesta(PresidentsCompraConfirmacion.CONSULTANDO_PAGO_BANCO);
					throw new VposUniversalException(e.getMessage());
				}
			} while (aceptar);
			if (procesoTransaccion != null)
				procesoTransaccion = null;
		}
	}

	public VPosException getExcPresidents() {
		return excPresidents;
	}
}
