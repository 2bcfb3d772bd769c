/*
 * Runs the payment-status phase of a cryptocurrency purchase. enviar opens an
 * ImagenConfirmacionPago window and hands it an EjecutorProcesoCrypto, whose activar keeps sending
 * CompraCriptoConfirma queries to the host until the payment is no longer reported as unpaid or
 * the retry budget runs out. The executor shares sistConfiguracion and procesoTransaccion with the
 * enclosing object, and it leaves the final response code in the DatosCriptomoneda it works on.
 * Any error the window reports through getExcActivacion becomes a VposUniversalException, after
 * the response code and its message text are copied into datosTxn.
 */
package ve.com.megasoft.criptomonedas.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.forma.ImagenConfirmacionPago;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoConfirma;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;

public class CriptoCompraConfirmacion {

	private static final Logger log = LogManager.getLogger(CriptoCompraConfirmacion.class);
	
	/**
	 * Response codes the executor checks or sets: MC marks a payment still unpaid, MD is set when
	 * a host query fails, and MEC is set when the retries are used up.
	 */
	public static String NO_HA_SIDO_PAGADA  = "MC";
	public static String CONSULTANDO_PAGO_CRYPTO = "MD";
	public static String TIEMPO_VENCIDO = "MEC";  
	
	private JFrame parent = null;
	private VPosException excCrypto = null;

	private ConfiguracionVP sistConfiguracion;
	private CompraCriptoConfirma procesoTransaccion = null;
	
	private ImagenConfirmacionPago imgConfirmacionPago = null;
	
	private DatosCriptomoneda datosCriptomoneda = new DatosCriptomoneda();
	private DatosTransaccion datosTxn = new DatosTransaccion();
	
	/** Indica si el usuario presiono Si o No */
	protected boolean aceptar;

	public CriptoCompraConfirmacion(	JFrame parent, 
							ConfiguracionVU configuracion,
							ConfiguracionVP sistConfiguracion,
							DatosCriptomoneda datosCriptomoneda) {
		log.info("constructor");
		this.parent = parent;
		this.sistConfiguracion = sistConfiguracion;
		this.datosCriptomoneda = datosCriptomoneda;
	}
	
	/**
	 * Muestra la confirmacion del pago mientras se consulta su estado en el host.
	 * @return - true si la consulta termino sin error.
	 * @throws VposUniversalException
	 */
	public boolean enviar()
	throws VposUniversalException
	{
		try {
			
		    imgConfirmacionPago = new ImagenConfirmacionPago(parent, new  EjecutorProcesoCrypto(datosCriptomoneda), 
		    													  ConfiguracionVU.getInstance().getTop(),
		    													  ConfiguracionVU.getInstance().getLeft());
		    
		    // The window keeps the exception raised while it ran. A non-null one means the
		    // confirmation failed, and only its message is carried into the new exceptions.
		    if (imgConfirmacionPago.getExcActivacion() != null) {
		      	this.excCrypto = new VPosException(imgConfirmacionPago.getExcActivacion().getMessage());
		      	this.datosTxn.setCodRespuesta(datosCriptomoneda.getCodRespuesta());
		      	this.datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(datosCriptomoneda.getCodRespuesta()));
				throw (new VposUniversalException(excCrypto.getMessage()));
		    }
			
		} finally {
			if (imgConfirmacionPago != null) {
				imgConfirmacionPago = null;
			}
		}
		return true;
	}
	
	
	
	/**
	 * Ejecuta la confirmacion del pago contra el host, repitiendo la consulta
	 * mientras el pago siga pendiente.
	 */
	class EjecutorProcesoCrypto extends AbstractClaseGenerica {
		
		public EjecutorProcesoCrypto(DatosCriptomoneda dataCriptoMoneda) {
			super(dataCriptoMoneda);
		}
		
		@Override
		public void activar() throws VposUniversalException {
			boolean aceptar = true;
			int repeticion = 0;
			// Each pass builds a fresh CompraCriptoConfirma, queries the host and counts the
			// attempt. A code containing MC (substring match) waits timerEsperaRespuesta and
			// retries while the count stays within repeticionEsperaRespuesta; any other code ends
			// the loop. With repeticionEsperaRespuesta at 3, queries one to three each sleep, and
			// a fourth still-unpaid answer sets MEC and stops, so four queries in all.
			do {
				try{
					procesoTransaccion = new CompraCriptoConfirma(sistConfiguracion, datosCriptomoneda);
					
					
					procesoTransaccion.enviarTrxHost();
					
					// Unqualified datosCriptomoneda here refers to the executor's inherited field,
					// as the this-qualified uses below show, so the next pass reads the data
					// returned by this query.
					datosCriptomoneda = procesoTransaccion.getDatosCriptomoneda();
					repeticion = repeticion + 1;

					
					if(datosCriptomoneda.getCodRespuesta().indexOf(NO_HA_SIDO_PAGADA)> -1)
					{
						if(ConfiguracionCripto.repeticionEsperaRespuesta >= repeticion)
						{ 
							Util.sleep(ConfiguracionCripto.timerEsperaRespuesta);
						} else {			
							this.datosCriptomoneda.setCodRespuesta(TIEMPO_VENCIDO);
							aceptar = false;
						}
					}else
					{
						aceptar = false;
					}
				    
				} catch (VPosException ex) {
					// A failed query ends the loop at once with MD as the stored code and no
					// further retries.
					this.datosCriptomoneda.setCodRespuesta(CONSULTANDO_PAGO_CRYPTO);
					throw (new VposUniversalException(ex.getMessage()));
				}
			} while (aceptar);
			if (procesoTransaccion != null) { procesoTransaccion = null; }
			
		}
	}
	
	public VPosException getExcCrypto() {
		return excCrypto;
	}
}
