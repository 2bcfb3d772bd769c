package ve.com.megasoft.cards.txn;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

/**
 * Transaccion Cards.
 */
public class TransaccionCards extends AbstractTransaccion {

	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(TransaccionCards.class);

	/** The datos transaccion. */
	private DatosTransaccion datosTransaccion = null;

	/**
	 * Class constructor.
	 * 
	 * @param parent the parent
	 * @param vpos the vpos
	 * @param configuracion the configuracion
	 * @param monto the monto
	 * @param cedula the cedula
	 * @param resourceFile the resource file
	 * @param tipoCuenta the tipo cuenta
	 * 
	 * @throws VposUniversalException the vpos universal exception
	 */
	public TransaccionCards(JFrame parent,
							 VPosInterna vpos,
							 ConfiguracionVU configuracion,
							 String monto,
							 String cedula,
							 String resourceFile,
							 int tipoCuenta)
		throws VposUniversalException
	{
		super(parent,
			  vpos,
			  configuracion,
			  resourceFile,
			  monto,
			  cedula);

		log.info("constructor - 1"); 

		//Ponerlo en modo invisible
		mostrarDialogo = false;
		// This constructor runs without showing the dialog, so acceptance is preset.
		aceptar = true;

		// Setup the default locale 
		Locale locale = Locale.getDefault();

		// Create the appropriate ResourceBundle instance 
		ResourceBundle resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

		try {
			// Fixed slot layout: 0 identity number, 1 amount, 2 account type as text (type 2
			// becomes "2"), 3 "000", 4 the "window.cta" text. A missing bundle key throws and is
			// wrapped.
			datos[0] = cedula;
			datos[1] = monto;
			datos[2] = tipoCuenta + "";
			datos[3] = "000";
			datos[4] = resources.getString("window.cta");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VposUniversalException(e);
		}
	}

	/**
	 * Class constructor.
	 * 
	 * @param parent the parent
	 * @param vpos the vpos
	 * @param configuracion the configuracion
	 * @param cedula the cedula
	 * @param resourceFile the resource file
	 * 
	 * @throws VposUniversalException the vpos universal exception
	 */
	public TransaccionCards(JFrame parent,
							 VPosInterna vpos,
							 ConfiguracionVU configuracion,
							 String cedula,
							 String resourceFile)
		throws VposUniversalException
	{
		super(parent,
			  vpos,
			  configuracion,
			  resourceFile,
			  "",
			  cedula);

		log.info("constructor - 2"); 
		// This variant keeps the dialog visible. Amount and account type start at "0".
		aceptar = true;

		// Setup the default locale 
		Locale locale = Locale.getDefault();

		// Create the appropriate ResourceBundle instance 
		ResourceBundle resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

		try {
			datos[0] = cedula;
			datos[1] = "0";
			datos[2] = "0";
			datos[3] = "000";
			datos[4] = resources.getString("window.cta");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new VposUniversalException(e);
		}	
	}	
	
	/**
	 * Metodo para cargar todas las variables de configuracion MS de acuerdo a los argumentos de llamada.
	 * 
	 * @throws VposUniversalException the vpos universal exception
	 */
	protected void dialogo() throws VposUniversalException {
		//Actualizar los datos de la tarjeta
		actualizarDatosTarjeta();

				// Card data is refreshed before the base dialog runs. aceptar is forced true again
				// before the base dialog takes it from the user.
				aceptar = true;
		super.dialogo();
		
					if (log.isDebugEnabled())
						log.debug("datos[4]:" + datos[4]);

		//Para las operaciones 27 y 16 mostrar imagen de procesando
			if ("27".equals(datos[4]) || "16".equals(datos[4]))
				imagenEspera = ConfiguracionVU.iProcesando;

			//Revisar parametros adicionales
						parametrosAdicionales = dialogo.getParametrosAdicionales();

			// Any non-null set of extra parameters, even an empty one, turns on sending them.
			if (log.isDebugEnabled())
				log.debug("parametrosAdicionales:" + parametrosAdicionales);

			if (parametrosAdicionales != null)
				enviarAdicionales = true;

	}
	
	/**
	 * Metodo para lanzar la transaccion una vez validada.
	 * 
	 * @throws VposUniversalException the vpos universal exception
	 */
	protected void accion() throws VposUniversalException {
		Exception exc = null;

		ImagenAccion img = null;
		// With this flag set, processing runs directly with no image. exc stays null, so only
		// exceptions thrown by procesar() reach the caller.
		if (DatosProcesosCards.isIndicaImagenProcesando())
			procesar();
		else {
			//Start and ok / cancel using a dialog flag
			img = new ImagenAccion(parent,
					"Transacción en proceso",
					null,
					new Proceso(vpos),				
					configuracion.getTop(),
					configuracion.getLeft());
			exc = img.getExcActivacion();
		}

		// Only the message of an activation failure is carried into the new exception.
		if (exc != null)
			throw new VposUniversalException(exc.getMessage());
	}
	/**
	 * The Class Proceso.
	 */
	class Proceso extends ve.com.megasoft.universal.clase.AbstractClaseGenerica {

		/**
		 * Instantiates a new proceso.
		 * 
		 * @param vpos the vpos
		 * 
		 * @throws VposUniversalException the vpos universal exception
		 */
		public Proceso(VPosInterna vpos) throws VposUniversalException  {
				super(vpos);
				log.info("constructor"); 
		}

		/* (non-Javadoc)
		 * @see ve.com.megasoft.universal.clase.AbstractClaseGenerica#activar()
		 */
		public void activar() throws VposUniversalException {
			// The form must be set on vpos before datosExternos runs.
			vpos.setFormDialogoBase(formDialogoBase);
			try {
				vpos.datosExternos(datos[0], datos[1], datos[2],
						   datos[3], datos[4], datos[5],
						   datos[6], datos[7], datos[8],
						   datos[9], datos[10]);
			} catch (Throwable e) {
				// Any Throwable, including errors, is wrapped and only its message is kept. In
				// that case datosTransaccion is not rebuilt.
				throw new VposUniversalException(e.getMessage());
			}

			//Crear el objeto con los datos de resultado de la transaccion
			datosTransaccion = new DatosTransaccion();

			datosTransaccion.setCodRespuesta(vpos.getCodRespuesta());			
			datosTransaccion.setMensajeRespuesta(vpos.getMensajeRespuesta());
			// The amount comes from the request slot, not from the host reply. Identity number and
			// card number come from this class and DatosProcesosCards.
			datosTransaccion.setMontoTransaccion(datos[1]);
			datosTransaccion.setTipoCuenta(vpos.getTipoCuenta());
			datosTransaccion.setTipoTransaccion(vpos.getTipoTransaccion());				
			datosTransaccion.setNombreVoucher(vpos.getNombreVoucher());
			datosTransaccion.setNumSeq(vpos.getNumSeq());
			datosTransaccion.setFechaTransaccion(vpos.getFechaTransaccion());
			datosTransaccion.setHoraTransaccion(vpos.getHoraTransaccion());
			datosTransaccion.setTid(vpos.getNumeroTerminal());
			datosTransaccion.setCodigoAfiliacion(vpos.getCodigoAfiliacion());
			datosTransaccion.setNumeroReferencia(vpos.getNumeroReferencia());
			datosTransaccion.setAuthId(vpos.getNumeroAutorizacion());
			datosTransaccion.setNombreAutorizador(vpos.getNombreAutorizador());			
			datosTransaccion.setTipoProducto(vpos.getMarcaTarjeta());
			datosTransaccion.setNumeroLote(vpos.getNumeroLote());
			datosTransaccion.setCedula(cedula);
			datosTransaccion.setNumeroTarjeta(DatosProcesosCards.getPan());
		}
	}	
	
	/**
	 * Gets the datos transaccion.
	 * 
	 * @return the datos transaccion
	 */
	public DatosTransaccion getDatosTransaccion() {
		// Null until a run through Proceso completes. The direct procesar() path does not set it
		// here.
		return datosTransaccion;
	}	
}
