package ve.com.megasoft.biopago.trx;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.EjecutorBioPagoCompra;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.biopago.exception.ProcesoBioPagoException;
import ve.com.megasoft.biopago.forma.DialogoAmpliado;
import ve.com.megasoft.biopago.forma.DialogoSolicitud;
import ve.com.megasoft.biopago.forma.DialogoSolicitudBase;
import ve.com.megasoft.biopago.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.biopago.procesos.CompraBiopago;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Runs a BioPago purchase. It asks the user for the data, runs the BioPago executor, then sends
 * the transaction to the host. Callers read getDatosTxn and getExcBiopago after ejecutar; a
 * non-null exception means it failed.
 */
public class BioPagoCompra {

	private static final Logger log = LogManager.getLogger(BioPagoCompra.class);

	/**
	 * Ventana que llama a BioPago
	 */
	private JFrame parent = null;

	/**
	 * Dialogo de solicitud de datos para BioPago
	 */
	private DialogoSolicitudBase dialogo;

	/**
	 * Excepcion de Biopago ocurrida
	 */
	protected VPosException excBiopago = null;

	/**
	 * Configuracion para universal
	 */
	protected ConfiguracionVU configuracion;

	/**
	 * Configuracion Principal VPos
	 */
	protected ConfiguracionVP sistConfiguracion;

	/**
	 * Datos comunes a todas las transacciones
	 */
	protected DataCMDBiopago dataCMDBiopago = new DataCMDBiopago();

	/**
	 * Instancia de DatosTransaccion
	 */
	protected DatosTransaccion datosTxn = new DatosTransaccion();

	/**
	 * mensajes
	 */
	protected String resource = "";

	/**
	 * SI es o no verdadero
	 */
	protected boolean aceptar;

	/**
	 * Ejecutor Class Biopago Compra
	 */
	protected EjecutorBioPagoCompra classEjecutor = null;

	/**
	 * Inicializa BioPago
	 * 
	 * @param parent
	 *            , ventana que llamo a esta clase
	 * @param configuracion
	 *            , configuracion universal
	 * @param resource
	 *            , mensajes
	 * @param dataCMDBiopago
	 *            , datos comunes de la transaccion
	 */

	public BioPagoCompra(JFrame parent, ConfiguracionVU configuracion, String resource, DataCMDBiopago dataCMDBiopago) {
		// If the main configuration cannot be loaded, the constructor logs the error, records it in
		// excBiopago and returns without storing any argument, so the other fields keep their default.
		log.info("constructor");
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			log.error("Error al cargar la configuracion principal", e);
			this.excBiopago = new VPosException(e);
			return;
		}
		this.parent = parent;
		this.configuracion = configuracion;
		this.resource = resource;
		this.dataCMDBiopago = dataCMDBiopago;
	}

	/**
	 * Ejecuta BioPago Llamando la clase que contiene las reglas de negocios
	 */
	public void ejecutar() {
		if (this.sistConfiguracion == null)
			return;
		// The dialog stores any failure or cancellation in excBiopago, and a non-null value stops
		// before the executor runs.
		dialogo();
		if (this.excBiopago != null)
			return;

		try {
			this.classEjecutor = new EjecutorBioPagoCompra();
			// The returned data object replaces the one the dialog filled and is the one sent to
			// the host.
			this.dataCMDBiopago = this.classEjecutor.ejecutarTrxBiopago(this.dataCMDBiopago);
		} catch (ProcesoBioPagoException e) {
			//este que atrapa aqui recope el texto y va a la tabla de mensajes a buscar la descripcion
			if (this.dataCMDBiopago.getCodRespuesta().equals(""))
				this.dataCMDBiopago.setCodRespuesta("BIO0");
				// The if above guards only the code assignment; these two lines run on every
				// executor failure. datosTxn therefore always carries a code, BIO0 when the
				// executor left it empty, with its text from TablaMensajes.
				this.datosTxn.setCodRespuesta(this.dataCMDBiopago.getCodRespuesta()); 
				this.datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(this.dataCMDBiopago.getCodRespuesta()));
					
			this.excBiopago = new VPosException(e.getMessage());
			return;
		} finally {
			// cancelar runs after both success and failure, and then the executor is released.
			this.classEjecutor.cancelar();
			this.classEjecutor = null;
		}

		// activar runs through ImagenAccion. The VPosException it catches goes straight to
		// excBiopago; other activation errors come back through getExcActivacion.
		ImagenAccion opcionImagen = new ImagenAccion(this.parent, "Transacci\u00f3n en proceso", null,
				new EjecutorProcesoBioPago(), this.configuracion.getTop(), this.configuracion.getLeft());

		if (opcionImagen.getExcActivacion() != null) {
			this.excBiopago = new VPosException(opcionImagen.getExcActivacion());
			return;
		}
		log.info("fin");
	}

	/**
	 * Carga cada uno de los textFields a pedir de acuerdo a las caracteristicas
	 * de la clase DataCMDBiopago
	 */
	protected void dialogo() {
		Map<String, CamposEspeciales> valoresEspecialesDialogo = new HashMap<String, CamposEspeciales>();
		try {
			// The array needs at least two elements, with index 1 passed first and index 0 second.
			// A shorter array or any failure in the lookup ends the dialog with excBiopago set.
			String[] tipoIdent = ConfiguracionBioPago.getTipoIdentificacion();
			valoresEspecialesDialogo.put("tipoIdentificacion", new CamposEspeciales(tipoIdent[1], tipoIdent[0], 2));
		} catch (Exception e) {
			log.error("Error al instanciar ClienteBioPago", e);
			this.excBiopago = new VPosException(e);
			return;
		}

		// The ID field is prefilled only when an ID was already given.
		if (this.dataCMDBiopago.getCedulaRIF().length() > 0) {
			try {
				valoresEspecialesDialogo.put("cedulaRIF", new CamposEspeciales(this.dataCMDBiopago.getCedulaRIF(), 3));
			} catch (Exception e) {
				log.error("Error al instanciar ClienteBioPago", e);
				this.excBiopago = new VPosException(e);
				return;
			}
		}
		// When active and no terminal is given, the user picks from the configured list. termCod
		// and descripcion are comma-separated and must hold the same number of items, e.g. "T1,T2"
		// with "A,B". An empty termCod, or "T1,T2" with only "A", shows the error and stops.
		// StringTokenizer skips empty items, so "T1,,T2" counts as two.
		if (this.sistConfiguracion.isActivada()) {
			if (dataCMDBiopago.getVtId().length() > 0) {
				valoresEspecialesDialogo.put("vtId",
						new CamposEspeciales(dataCMDBiopago.getVtId(), 21));
			} else {
				String terminales = this.sistConfiguracion.getTermCod();
				String descripcion = this.sistConfiguracion.getDescripcion();
				StringTokenizer valor = new StringTokenizer(terminales, ",");
				StringTokenizer desc = new StringTokenizer(descripcion, ",");

				if ("".equals(terminales) || valor.countTokens() != desc.countTokens()) {
					OwnOptionPane.showMessageDialog(this.parent,
							"Error en archivo de configuraci\u00f3n (vposconf.ini)."
									+ "Por favor verifique la secci\u00f3n multiempresa.",
							"VPos", JOptionPane.ERROR_MESSAGE);
					this.excBiopago = new VPosException("Error en archivo de configuraci\u00f3n");
					return;
				}
				valoresEspecialesDialogo.put("vtId", new CamposEspeciales(terminales, descripcion, 2));
			}
		}

		// The timer starts before the dialog is built, so inactivity while the dialog is open is
		// tracked.
		TimerInactividadUniversal.start();

		// Modo ampliado takes precedence over the virtual keyboard setting.
		if (ConfiguracionVU.isModoAmpliado()) {
			this.dialogo = new DialogoAmpliado(this.parent, this.resource, this.dataCMDBiopago,
					valoresEspecialesDialogo);
		} else {
			if (ConfiguracionVU.isTecladoVirtual()) {
				this.dialogo = new DialogoSolicitudTeclado(this.parent, this.resource, this.dataCMDBiopago,
						valoresEspecialesDialogo);
			} else {
				this.dialogo = new DialogoSolicitud(this.parent, this.resource, this.dataCMDBiopago,
						valoresEspecialesDialogo);
			}
		}

		/*
		 * Calcula el monto total de la transaccion
		 */
		double mtoTrx = this.dataCMDBiopago.getMontoCompra() + this.dataCMDBiopago.getMontoServicios()
				+ this.dataCMDBiopago.getMontoDonacion();

		// Example: 100.00 + 5.50 + 2.00 gives 107.50. The total is read after the dialog, from the
		// same object the dialog received. It is set before the button check, so it is stored even
		// when the dialog ends in error.
		this.dataCMDBiopago.setMontoTransaccion(mtoTrx);

		// Only a dialog with the button flag set and no inactivity timeout returns without error.
		// Otherwise excBiopago becomes "AM" on an inactivity timeout and "B10" in every other
		// case.
		if (!TimerInactividadUniversal.isIndTimeInactividad()) {
			if (this.dialogo.isButtonFlag())
				return;

		}
		String resp = "B10";
		if (TimerInactividadUniversal.isIndTimeInactividad()) {
			resp = "AM";
		}
		this.excBiopago = new VPosException(resp);

	}

	/**
	 * Sends the purchase to the host and keeps the resulting DatosTransaccion.
	 */
	class EjecutorProcesoBioPago extends AbstractClaseGenerica {

		public EjecutorProcesoBioPago() {
		}

		@Override
		public void activar() {
			CompraBiopago procesoTransaccion = null;
			try {
				procesoTransaccion = new CompraBiopago(BioPagoCompra.this.sistConfiguracion,
						BioPagoCompra.this.dataCMDBiopago);
				procesoTransaccion.enviarTrxHost();
			} catch (VPosException e) {
				log.error(e.getMessage());
				BioPagoCompra.this.excBiopago = e;
				return;
			} finally {
				// Copied in finally, so datosTxn comes from the process whether enviarTrxHost
				// succeeds or throws VPosException, and the caller sees the host data in both
				// cases.
				BioPagoCompra.this.datosTxn = procesoTransaccion.getDatosTxn();
			}
		}
	}// Fin de clase EjecutorProcesoBioPago

	/**
	 * @return the datosTxn
	 */
	public DatosTransaccion getDatosTxn() {
		return this.datosTxn;
	}

	/**
	 * @return the excBiopago
	 */
	public VPosException getExcBiopago() {
		return this.excBiopago;
	}
}
