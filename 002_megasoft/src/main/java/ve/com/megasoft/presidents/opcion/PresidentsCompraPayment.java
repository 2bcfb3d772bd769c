/*
 * Validates the input for a purchase and runs one of two host transactions: 158, a pre-authorised
 * purchase, or 159, a purchase confirmation that polls until the payment shows up or the retries
 * run out. A constructor stores the inputs, and procesar() first calls validar(), which parses
 * each field, checks it against the configuration lists and copies the accepted values into the
 * shared DatosPresidents. procesar() then dispatches to ejecutar158 or ejecutar159, whose process
 * objects replace DatosPresidents with the host reply. The getters read the code, message, amounts
 * and receipt data from that object, so they reflect the host only after procesar has run.
 */
package ve.com.megasoft.presidents.opcion;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.procesos.AbstractProceso;
import ve.com.megasoft.presidents.procesos.CompraPresidentsConfirma;
import ve.com.megasoft.presidents.procesos.CompraPresidentsPreaut;
import ve.com.megasoft.presidents.txn.PresidentsCompraConfirmacion;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class PresidentsCompraPayment {

	private static final Logger log = LogManager
			.getLogger(PresidentsCompraPayment.class);

	private ConfiguracionVP sistConfiguracion = null;

	/**
	 * Singleton that supplies the identification, currency and product tables used by validar; it
	 * stays null when getInstance throws.
	 */
	private ConfiguracionPresidents configuracionPresidents = null;

	/**
	 * Holds the validated input first and, after a successful host call, the reply object returned
	 * by the process, which replaces it.
	 */
	private DatosPresidents datosPresidents = new DatosPresidents();

	protected DatosTransaccion datosTransaccion = new DatosTransaccion();

	private AbstractProceso procesoTransaccion = null;

	/**
	 * Last exception from a host call; the ejecutar methods turn it into the response code after
	 * their calls finish.
	 */
	private VPosException excOpcion = null;

	private String tipoIdentificacion = "";
	private String cedulaIdentidad = "";
	private String montoCompra = "";
	private String tipoMoneda = "";
	private String tipoProducto = "";
	private String transCode = "";
	private String modoCaptura = "";
	private String vtId = "";
	protected String reciboComercio = "";

	/**
	 * Set by validar from transCode and read by the switch in procesar.
	 */
	private int transCodeProceso = 0;

	private int modoCapturaProceso = 0;

	private DecimalFormat df = null;

	// *************************** CONSTRUCTOR *****************************************

	public PresidentsCompraPayment(String tipoProducto,
			ConfiguracionVP sistConfiguracion, String transCode,
			String tipoIdentificacion, String cedulaIdentidad,
			String montoCompra, String tipoMoneda, String modoCaptura,
			String vtId) throws VPosException {

		// If getInstance throws, the constructor returns with every string field still "", so
		// validar later fails at parsing the empty transCode and reports "GA".
		try {
			this.sistConfiguracion = sistConfiguracion;
			configuracionPresidents = ConfiguracionPresidents.getInstance();
		} catch (Exception e) {
			return;
		}

		datosPresidents = new DatosPresidents();
		// transCode is the only argument not trimmed, so " 158" makes Integer.parseInt throw in
		// validar and yields "GA"; each trimmed argument must be non-null or trim throws
		// NullPointerException.
		this.transCode = transCode;
		this.modoCaptura = modoCaptura.trim();
		this.vtId = vtId.trim();
		this.tipoIdentificacion = tipoIdentificacion.trim();
		this.cedulaIdentidad = cedulaIdentidad.trim();
		this.montoCompra = montoCompra.trim();
		this.tipoMoneda = tipoMoneda.trim();
		this.tipoProducto = tipoProducto.trim();
	}

	/**
	 * Variant that takes an OTP instead of a product type; tipoProducto stays "", which validar
	 * only rejects for transaction 158.
	 */
	public PresidentsCompraPayment(ConfiguracionVP sistConfiguracion,
			String transCode, String tipoIdentificacion,
			String cedulaIdentidad, String montoCompra, String tipoMoneda,
			String codigoOTP, String modoCaptura, String vtId)
			throws VPosException {

		try {
			this.sistConfiguracion = sistConfiguracion;
			configuracionPresidents = ConfiguracionPresidents.getInstance();
		} catch (Exception e) {
			return;
		}

		datosPresidents = new DatosPresidents();
		this.transCode = transCode;
		this.modoCaptura = modoCaptura.trim();
		this.vtId = vtId.trim();
		this.tipoIdentificacion = tipoIdentificacion.trim();
		this.cedulaIdentidad = cedulaIdentidad.trim();
		this.montoCompra = montoCompra.trim();
		this.tipoMoneda = tipoMoneda.trim();

		/*
		 * en el caso de la transaccion 159 es un parametro
		 * adicional, se inicializa solo si tiene longitud
		 * mayor a cero
		 */
		if (codigoOTP.trim().length() > 0) {
			// The OTP is stored untrimmed, and only when it is not blank after trimming.
			datosPresidents.setCodigoOTP(codigoOTP);
		}
	}

	// *************************** FUNCIONES *****************************************

	/**
	 * 
	 * realiza el proceso a traves de la transaccion recibida
	 * 
	 * @return true si la transaccion fue procesada
	 * 
	 * */
	public boolean procesar() throws VPosException {

		// A validation failure is thrown with the code that validar placed in datosPresidents.
		boolean valido = validar();

		if (!valido) {
			throw new VPosException(datosPresidents.getCodRespuesta());
		}

		try {

			// validar has already limited transCodeProceso to 158 or 159, so the default branch is
			// not reached after a successful validation.
			switch (transCodeProceso) {

			// transaccion de compra preautorizada
			case 158:

				ejecutar158();
				break;

				// transaccion de confirmacion de compra
			case 159:

				ejecutar159();
				break;

			default:
				break;
			}

			// Returns true even when the host call failed, because both ejecutar methods record
			// failures in the response code instead of throwing; callers must read getRespCode.
			return true;

		} catch (VPosException e) {
			excOpcion = e;
			throw new VPosException(excOpcion.getMessage());
		}
	}

	/**
	 * realiza un pre-proceso de la preautorizacion
	 * */
	protected void ejecutar158() throws VPosException {

		try {
			procesoTransaccion = new CompraPresidentsPreaut(sistConfiguracion, datosPresidents);
			procesoTransaccion.enviarTrxHost();
			
			// busca los datos de respuesta de la compra 
			datosPresidents = procesoTransaccion.getDatosPresidents();

		} catch (VPosException e) {
			log.error(e.getMessage());
			excOpcion = e;
		}

		if (excOpcion != null) {
			// si el codigo es mayor a 4 es un error interno
			if (excOpcion.getMessage().length() > 4) {
				datosPresidents
						.setCodRespuesta("MAP");
			} else {
				datosPresidents.setCodRespuesta(excOpcion.getMessage());
			}

			// The text is looked up with the original exception message even when the code was
			// replaced by "MAP".
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(excOpcion.getMessage()));
		}
	}

	/**
	 * realiza la confirmacion de la compra
	 * */
	protected void ejecutar159() throws VPosException {

		boolean aceptar = true;
		int repeticion = 0;

		// Each pass builds a new process from the current datosPresidents, which after the first
		// success is the previous host reply.
		do {
			try {
				procesoTransaccion = new CompraPresidentsConfirma(sistConfiguracion,datosPresidents);
				
				procesoTransaccion.enviarTrxHost();
				datosPresidents = procesoTransaccion.getDatosPresidents();
				// Clearing the exception lets a later successful reply override an earlier thrown
				// not-paid reply.
				excOpcion = null;
				
				repeticion += 1;
				
				// With repeticionEsperaRespuesta = 3, replies 1 to 3 that are still unpaid each
				// sleep and retry, and the 4th sets TIEMPO_VENCIDO, so there are at most 4 host
				// calls and 3 waits.
				if (datosPresidents.getCodRespuesta().indexOf(PresidentsCompraConfirmacion.NO_HA_SIDO_PAGADA) > -1) {
					
					if (ConfiguracionPresidents.repeticionEsperaRespuesta >= repeticion) {
						Util.sleep(ConfiguracionPresidents.timerEsperaRespuesta);
					} else {
						// The timeout ends with excOpcion null, so the method returns right after
						// the loop and TIEMPO_VENCIDO remains the code.
						datosPresidents.setCodRespuesta(PresidentsCompraConfirmacion.TIEMPO_VENCIDO);
						aceptar = false;
					}
				} else {
					aceptar = false;
				}
			} catch (VPosException e) {
				
				// A thrown not-paid reply keeps the loop going with CONSULTANDO_PAGO_BANCO and
				// records the exception. Any other exception is recorded and ends the loop.
				if (e.getMessage().indexOf(PresidentsCompraConfirmacion.NO_HA_SIDO_PAGADA) == -1) {
					excOpcion = e;
					aceptar = false;
				} else {
					datosPresidents.setCodRespuesta(PresidentsCompraConfirmacion.CONSULTANDO_PAGO_BANCO);
					excOpcion = e;
					// The counter also advances on this path, so thrown and returned not-paid
					// replies share one retry limit.
					repeticion += 1;
					if (ConfiguracionPresidents.repeticionEsperaRespuesta >= repeticion) {
						Util.sleep(ConfiguracionPresidents.timerEsperaRespuesta);
					} else {
						// When the limit runs out here, excOpcion stays set, so the code after the
						// loop overwrites CONSULTANDO_PAGO_BANCO with "MD" or with the message.
						aceptar = false;
					}
				}
			}

		} while (aceptar);

		// Without a recorded exception, the host reply code, or TIEMPO_VENCIDO, is left as the
		// final code.
		if (excOpcion == null ) {
			return;
		}

		// Same length rule as ejecutar158, but long internal messages become "MD".
		if (excOpcion.getMessage().length() > 4)
			datosPresidents.setCodRespuesta("MD");
		else
			datosPresidents.setCodRespuesta(excOpcion.getMessage());

		datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(excOpcion.getMessage()));
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, leaving its code and
	 * message in datosPresidents; each accepted value is copied in as it passes, so a failure
	 * leaves the earlier values loaded.
	 */
	private boolean validar() {

		try {
			transCodeProceso = Integer.parseInt(transCode);
		} catch (Exception e) {
			datosPresidents.setCodRespuesta("GA");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GA"));
			return false;
		}

		if ((transCodeProceso != 158)
				&& (transCodeProceso != 159)) {
			datosPresidents.setCodRespuesta("GB");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GB"));
			return false;
		}

		try {
			// validar modo de captura
			modoCapturaProceso = Integer.parseInt(modoCaptura);

		} catch (Exception e) {
			datosPresidents.setCodRespuesta("GA");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GA"));
			return false;
		}

		// Only capture modes 2 and 4 pass; a non-numeric value or any other number gives the same
		// "GA".
		if ((modoCapturaProceso != 2)
				&& (modoCapturaProceso != 4)) {
			datosPresidents.setCodRespuesta("GA");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GA"));
			return false;
		}

		// cargar modo de captura
		datosPresidents.setModoCaptura(modoCapturaProceso);

		try {

			if (tipoIdentificacion.length() == 0) {
				datosPresidents.setCodRespuesta("CDD");
				datosPresidents.setMensajeRespuesta(TablaMensajes
						.getTextError("CDD"));
				return false;
			}

			// Debe existir en la tabla de identificaciones
			Object[] valores = configuracionPresidents.getListaTipoIdent()
					.keySet().toArray();

			String tiposIdent = Arrays.toString(valores);

			// The identification type must match one of the keys exactly.
			if (!Arrays.asList(valores).contains(tipoIdentificacion)) {
				datosPresidents.setCodRespuesta("CDD");
				datosPresidents.setMensajeRespuesta(TablaMensajes
						.getTextError("CDD"));
				return false;
			} else {
				datosPresidents.setTipoIdentificacion(tipoIdentificacion);
			}

		} catch (Exception e) {
			log.error("Error al instanciar ClienteBioPago", e);
			datosPresidents.setCodRespuesta("GAN");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GAN"));
			return false;
		}

		// Accepts 1 to 13 characters; 13 digits fit in a long, so Long.parseLong below fails only
		// on non-numeric text, and it accepts a leading sign such as "-123".
		if (cedulaIdentidad.length() < 1 || cedulaIdentidad.length() > 13) {

			log.error("cedula con longitud invalida");
			datosPresidents.setCodRespuesta("CDC");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("CDC"));
			return false;
		}

		try {
			@SuppressWarnings("unused")
			Long longAux = Long.parseLong(cedulaIdentidad);
		} catch (NumberFormatException e) {
			log.error("error", e);
			datosPresidents.setCodRespuesta("CDE");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("CDE"));
			return false;
		}

		datosPresidents.setCedulaIdentidad(cedulaIdentidad);

		Double monto = 0.0;

		try {
			String montoTexto = Conversion.formatMontoString(montoCompra);
			// A comma in the formatted amount is turned into a dot so that Double.parseDouble can
			// read it, for example "10,50" becomes 10.5.
			montoTexto = montoTexto.replace(',', '.');
			monto = Double.parseDouble(montoTexto);
		} catch (Exception e) {
			datosPresidents.setCodRespuesta("GAC");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GAC"));
			return false;
		}

		// Only an amount of exactly zero is rejected here; the Double is unboxed for the
		// comparison.
		if (monto == 0) {
			datosPresidents.setCodRespuesta("GAC");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GAC"));
			return false;
		}

		// cargar monto de compra
		datosPresidents.setMontoCompra(monto);

		if (tipoMoneda.length() == 0) {
			datosPresidents.setCodRespuesta("GAN");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GAN"));
			return false;
		}

		// Linear search over the currency codes; on a match both the code and its description are
		// copied.
		Iterator<String> it = configuracionPresidents.getListaTipoMoneda()
				.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			if (tipoMoneda.equals(key)) {
				datosPresidents.setTipoMoneda(tipoMoneda);
				datosPresidents.setDescrMoneda(configuracionPresidents
						.getListaTipoMoneda().get(key));
				break;
			}
		}

		// An unmatched currency is detected by the description still being empty after the search.
		if (datosPresidents.getDescrMoneda().length() == 0) {
			datosPresidents.setCodRespuesta("GAN");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("GAN"));
			return false;
		}

		// The product type is checked only for transaction 158; the confirmation does not need it.
		if (transCodeProceso == 158) {
			// Tipo Producto
			if (tipoProducto.length() == 0) {
				datosPresidents.setCodRespuesta("GAN");
				datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GAN"));
				return false;
			}

			it = configuracionPresidents.getListaTipoProducto().keySet()
					.iterator();

			while (it.hasNext()) {
				String key = it.next();
				if (tipoProducto.equals(key)) {
					datosPresidents.setTipoProducto(tipoProducto);
					datosPresidents.setDescrProducto(configuracionPresidents
							.getListaTipoProducto().get(key));
					break;
				}
			}

			if (datosPresidents.getDescrProducto().length() == 0) {

				datosPresidents.setCodRespuesta("GAP");
				datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GAP"));
				return false;
			}

		}

		// vtId was already trimmed in the constructor, so this rejects an empty or all-blank
		// terminal id.
		if (vtId.trim().length() == 0) {
			datosPresidents.setCodRespuesta("IA");
			datosPresidents.setMensajeRespuesta(TablaMensajes
					.getTextError("IA"));
			return false;
		}

		datosPresidents.setVtId(vtId);

		return true;
	}

	/**
	 * se usa para obtener la respuesta de la transaccion
	 * */
	public String getRespCode() {
		return datosPresidents.getCodRespuesta();
	}

	/**
	 * retorna la descripcion de la respuesta recibida
	 * 
	 * */
	public String getDescripcionRespuesta() {
		return datosPresidents.getMensajeRespuesta();
	}

	/**
	 * retorna el monto de venta de la transaccion recibida del banco
	 * 
	 * */
	public String getMontoDivisa() {

		String data = "";

		try {
			// The shared amount format is cloned so formatting here leaves the configured instance
			// untouched; any exception returns "".
			df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			data = df.format(datosPresidents.getMontoDivisa());
		} catch (Exception e) {
			return data;
		}

		return data;
	}
	
	/**
	 * retorna el monto de venta de la transaccion recibida del banco
	 * 
	 * */
	public String getMontoDivisaPresidents() {
		return this.datosPresidents.getMontoDivisa(false);
	}

	public String getCodigoOTP() {
		return datosPresidents.getCodigoOTP();
	}

	public String getDescrMoneda() {
		return datosPresidents.getDescrMoneda();
	}

	public String getTipoMoneda() {
		return datosPresidents.getTipoMoneda();
	}

	public String getReciboComercio() {
		// Also stores the receipt in the reciboComercio field before returning it.
		reciboComercio = datosPresidents.getReciboComercio();
		return reciboComercio;
	}

	public int getNumSeq() {
		return datosPresidents.getNumSeq();
	}

	public String getFechaMs() {
		return datosPresidents.getFechaMs();
	}

	public String getHoraMs() {
		return datosPresidents.getHoraMs();
	}

	public String getAuthName() {
		return datosPresidents.getAuthName();
	}

	public String getAuthId() {
		return datosPresidents.getAuthId();
	}

	public String getCodigoAdquiriente() {
		return datosPresidents.getCodigoAdquiriente();
	}

	public String getLote() {
		return datosPresidents.getLote();
	}

	public String getAfiliacion() {
		return datosPresidents.getAfiliacion();
	}

	public String getTerminal() {
		return datosPresidents.getTerminal();
	}

	public String getNombreVoucher() {
		return datosPresidents.getPathVoucher();
	}

	public boolean isCopiaVoucher() {
		return datosPresidents.isSoloVoucherCliente();
	}
}
