/*
 * Runs card operations such as stripe reads, balance and point queries, purchases, point
 * redemption, crediting and refunds, PIN changes, gift card and loyalty actions. Each one is a
 * public no-argument method that ejecutar picks by reflection from the action name in the request
 * bean. The caller stores the request with setDatosPeticion, calls ejecutar, then reads the filled
 * bean from getDatosRespuestaCards. Operations that take inputs check them in a fixed order and
 * answer "GA" with a message at the first bad field. They then call the shared
 * VPosUniversalCardsServer singleton and copy its state into the response through cargarResultado,
 * or through cargarException after a VposUniversalException. Most operations first split an
 * optional leading identification letter off the cedula before checking it with valido.
 */
package ve.com.megasoft.vpos.service.rest;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.vpos.service.rest.beans.DatosPeticionCards;
import ve.com.megasoft.vpos.service.rest.beans.DatosRespuestaCards;
import ve.com.megasoft.vpos.vposrest.VPosUniversalCardsServer;

/**
 * One instance holds one request and one response; operations only overwrite response fields and
 * never clear them, so calling ejecutar twice on the same instance keeps any field the second
 * operation does not set.
 */
public class MetodosPublicosCards {

	private final static Logger log = LogManager.getLogger(MetodosPublicosCards.class);

	/**
	 * Stays null until setDatosPeticion runs; ejecutar and every operation dereference it without
	 * a null check, so the setter must be called first.
	 */
	private DatosPeticionCards datosPeticion = null;

	/**
	 * Created with the instance and returned as this same object by getDatosRespuestaCards, so the
	 * caller sees whatever the last operation wrote into it.
	 */
	private DatosRespuestaCards datosRespuestaCards = new DatosRespuestaCards();

	/**
	 * Ejecuta el metodo publico indicado
	 */
	public void ejecutar() {

		// A null or empty action answers "99" "Metodo inválido" at once, before any reflection is
		// tried.
		if (datosPeticion.getAccion() == null || datosPeticion.getAccion().length() == 0) {

			datosRespuestaCards.setCodRespuesta("99");
			datosRespuestaCards.setMensajeRespuesta("Metodo inválido");
			return;
		}

		String metodoEjecutar = datosPeticion.getAccion();
		try {
			log.info(String.format("Invocando método [%s]", metodoEjecutar));
			// getMethod matches only a public method with exactly this name and no parameters,
			// inherited public ones included; a private helper such as valido, a misspelled name
			// or a different letter case raises NoSuchMethodException and ends in the catch below.
			Method metodo = getClass().getMethod(metodoEjecutar, new Class[] {});
			// invoke wraps anything the operation lets escape in InvocationTargetException, such
			// as a NullPointerException or any exception other than VposUniversalException, so
			// those cases also end as "99" "Metodo inválido"; an operation that returns normally
			// keeps the code it set, "GA" included.
			metodo.invoke(this, new Object[] {});

		} catch (Exception e) {
			log.error("Problemas instanciando el metodo : " + metodoEjecutar, e);
			datosRespuestaCards.setCodRespuesta("99");
			datosRespuestaCards.setMensajeRespuesta("Metodo inválido");
		}
	}

	/**
	 * Método que permite cargar la información de retorno de las operaciones
	 * realizadas en el Servidor de VPOS Universal Cards al Bean de respuesta de
	 * VPOS Universal Cards Rest
	 * 
	 * @param vposUniversalCardsServer
	 */
	private void cargarResultado(VPosUniversalCardsServer vposUniversalCardsServer) {

		// Reads the server's fields only after the operation's server call has returned, because
		// the server keeps its results as state on the singleton rather than returning them.
		try {

			// A null or empty code means the server left no answer; the response gets "99"
			// "TRANSACCION FALLIDA" and none of the server's other fields are copied.
			if (vposUniversalCardsServer.getCodRespuesta() == null || vposUniversalCardsServer.getCodRespuesta().equals("")) {

				datosRespuestaCards.setCodRespuesta("99");
				datosRespuestaCards.setMensajeRespuesta("TRANSACCION FALLIDA");
				return;
			}

			// Code, message, voucher name and sequence number are copied for any non-empty code,
			// whether the operation was approved or declined.
			datosRespuestaCards.setCodRespuesta(vposUniversalCardsServer.getCodRespuesta());
			datosRespuestaCards.setMensajeRespuesta(vposUniversalCardsServer.getMensajeRespuesta());
			datosRespuestaCards.setNombreVoucher(vposUniversalCardsServer.getNombreVoucher());
			datosRespuestaCards.setNumSeq(vposUniversalCardsServer.getNumSeq());

			// Only code "00" copies the transaction details; for any other code, e.g. "05", those
			// response fields keep whatever they held before this call.
			if (vposUniversalCardsServer.getCodRespuesta() != null && vposUniversalCardsServer.getCodRespuesta().equals("00")) {
				datosRespuestaCards.setNumeroTarjeta(vposUniversalCardsServer.getNumeroTarjeta());
				datosRespuestaCards.setSaldoDisponible(vposUniversalCardsServer.getSaldoDisponibleCards());
				datosRespuestaCards.setMontoTransaccion(vposUniversalCardsServer.getMontoTransaccion());
				datosRespuestaCards.setTerminalVirtual(vposUniversalCardsServer.getTerminalVirtual());
				// Concatenating "" turns the server's transaction type into its String form,
				// whatever its declared type.
				datosRespuestaCards.setTipoTransaccion(vposUniversalCardsServer.getTipoTransaccion() + "");
				datosRespuestaCards.setNumeroAutorizacion(vposUniversalCardsServer.getNumeroAutorizacion());
				datosRespuestaCards.setCodigoAfiliacion(vposUniversalCardsServer.getCodigoAfiliacion());
				datosRespuestaCards.setTid(vposUniversalCardsServer.getTID());
				datosRespuestaCards.setNumeroReferencia(vposUniversalCardsServer.getNumeroReferencia());
				datosRespuestaCards.setNombreAutorizador(vposUniversalCardsServer.getNombreAutorizador());
				datosRespuestaCards.setCodigoAdquiriente(vposUniversalCardsServer.getCodigoAdquiriente());
				datosRespuestaCards.setNumeroLote(vposUniversalCardsServer.getNumeroLote());
				datosRespuestaCards.setTipoProducto(vposUniversalCardsServer.getTipoProducto());
			}

			// Cedula, date, time and the voucher-copy flag sit outside the "00" block, so they are
			// copied for every non-empty code.
			datosRespuestaCards.setCedula(vposUniversalCardsServer.getNumeroCedula());
			datosRespuestaCards.setFechaTransaccion(vposUniversalCardsServer.getFechaTransaccion());
			datosRespuestaCards.setHoraTransaccion(vposUniversalCardsServer.getHoraTransaccion());
			datosRespuestaCards.setExisteCopiaVoucher(vposUniversalCardsServer.existeCopiaVoucher());

		} catch (Exception e) {

			// A failing getter is logged and swallowed, leaving the response with only the fields
			// copied before it, and the operation still returns normally with that partial result.
			log.error("Problemas con la recuperacion de la data resultado", e);
		}
	}

	/**
	 * Método que permite cargar la información de retorno de las Exceptions
	 * realizadas en el Servidor de VPOS Universal Cards al Bean de respuesta de
	 * VPOS Universal Cards Rest
	 * 
	 * @param vposUniversalCardsServer
	 */
	private void cargarException(VPosUniversalCardsServer vposUniversalCardsServer) {
		// Copies only code and message. Unlike cargarResultado, it checks explicitly for a null
		// server instance, since the exception path may run before the server has filled anything.
		try {
			if (vposUniversalCardsServer == null) {

				datosRespuestaCards.setCodRespuesta("99");
				datosRespuestaCards.setMensajeRespuesta("TRANSACCION FALLIDA");

			} else if (vposUniversalCardsServer.getCodRespuesta() == null || vposUniversalCardsServer.getCodRespuesta().equals("")) {
				// When the server did store a non-empty code, that code and message are reported
				// instead of the generic "99", even though the call ended in an exception.
				datosRespuestaCards.setCodRespuesta("99");
				datosRespuestaCards.setMensajeRespuesta("TRANSACCION FALLIDA");

			} else {
				datosRespuestaCards.setCodRespuesta(vposUniversalCardsServer.getCodRespuesta());
				datosRespuestaCards.setMensajeRespuesta(vposUniversalCardsServer.getMensajeRespuesta());
			}
		} catch (Exception e) {

			// Any failure while reading the server's state is logged and leaves the response as it
			// was.
			log.error("Problemas con la recuperacion de la data resultado", e);
		}
	}

	/**
	 * Método público que permite Leer la información de la Banda de la Tarjeta de
	 * VPOS Universal Cards
	 * 
	 * @throws Exception
	 */
	public void leerTarjetaCards() throws Exception {

		try {

			// No inputs are read from the request; the server call works alone and cargarResultado
			// copies back whatever state it left.
			VPosUniversalCardsServer.getInstance().leerTarjetaCards();
			cargarResultado(VPosUniversalCardsServer.getInstance());
		} catch (VposUniversalException e) {

			log.error("Error procesando metodo leerTarjetaCards", e);
			// Only VposUniversalException is handled here; any other exception leaves the method
			// and ejecutar turns it into "99".
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Consultar el saldo de los puntos de cierta Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void consultarPuntosTFisica() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Null becomes "", so an absent cedula follows the empty-value path below instead of
		// failing.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			// parseInt serves only as a test: a value that parses is taken whole as the cedula
			// with no identification type, e.g. "12345678" gives tipoIdent "" and cedula
			// "12345678".
			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			// Every value that does not parse reaches here, "" included; an empty value leaves
			// both parts empty, and valido accepts that because the cedula is optional.
			if (cedulaAux.length() > 0) {

				// The first character becomes the identification type and the number starts after
				// it or after a separator: "V12345678" and "V-12345678" both give "V" and
				// "12345678".
				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		// The number part must be all digits or empty; "V12A" leaves "12A" and answers "GA"
		// without calling the server.
		if (!valido(cedula, false)) {

			log.error("Error procesando metodo consultaPuntosTFisica - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// A null card number becomes "", which parseLong rejects, so the card number is required
		// here.
		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			// The value is only tested; the original String is what goes to the server. parseLong
			// also accepts a leading sign, so "-5" passes this test.
			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo consultaPuntosTFisica - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		try {

			// The physical-card points query sends "" where the virtual variant sends the checked
			// expiry date.
			VPosUniversalCardsServer.getInstance().consultaPuntosCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"",
					"tFisica");

			// Reached only when the server call returned without VposUniversalException.
			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaPuntosTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Canjear Puntos de cierta Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void canjePuntosTFisica() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// The same identification split as in the other operations: the whole value if it parses
		// as an int, otherwise a leading type letter plus the digits that follow.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			// A digits-only cedula above 2147483647, e.g. "3000000000", fails parseInt and is
			// split too, giving type "3" and cedula "000000000".
			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		// The validity check runs after the split, so it judges only the number part and never the
		// type letter.
		if (!valido(cedula, false)) {

			log.error("Error procesando metodo canjePuntosTFisica - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			// The card number must be present and numeric; leading zeros survive because the
			// String, not the parsed long, is forwarded.
			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo canjePuntosTFisica - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// Points to redeem are required; null becomes "", which fails the numeric test and answers
		// "GA".
		String puntosCanjear = (datosPeticion.getPuntosCanjear() == null ? "" : datosPeticion.getPuntosCanjear());

		try {

			// Only proves the points text is a whole number; no lower or upper bound is checked
			// here.
			Long.parseLong(puntosCanjear);

		} catch (Exception ex) {

			log.error("Error procesando metodo canjePuntosTFisica - PUNTOS A CANJEAR NO PARECE SER VALIDOS");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, PUNTOS A CANJEAR NO PARECE SER VALIDOS");
			return;
		}

		try {

			// These five arguments are the same ones canjePuntosTVirtual sends to
			// canjePuntosCards, so nothing in the call marks the card as physical.
			VPosUniversalCardsServer.getInstance().canjePuntosCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					puntosCanjear);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaPuntosTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Consultar el saldo de cierta Tarjeta
	 * 
	 * @throws Exception
	 */
	public void consultarSaldoCards() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// No trim happens here, so " 123" fails parseInt and is split with type " " and a number
		// part "123" that then passes valido.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				// inicioCedula picks 1 or 2 as the start of the number, depending on whether the
				// second character is a digit.
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		// An empty cedula passes this check, so the server may receive "" for both type and
		// cedula.
		if (!valido(cedula, false)) {

			log.error("Error procesando metodo consultaSaldoTFisica - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			// An empty, non-numeric or out-of-range card number, longer than a long can hold,
			// answers "GA".
			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo consultaSaldoTFisica - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		try {

			// Unlike the virtual balance query, this call passes the fixed "9912" argument and the
			// "tfisica" label.
			VPosUniversalCardsServer.getInstance().consultaSaldoCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"9912",
					"tfisica");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaSaldoTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Consultar el saldo de cierta Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void consultaSaldoTVirtual() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		// A bad cedula stops the method before the card number is looked at.
		if (!valido(cedula, false)) {

			log.error("Error procesando metodo consultaSaldoTVirtual - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// Without a card number, the raw request cedula is used before any splitting: "12345678"
		// then works as both, "V123" fails parseLong, and a null cedula as well gives
		// parseLong(null), which also answers "GA".
		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? datosPeticion.getCedula() : datosPeticion
				.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo consultaSaldoTVirtual - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		try {

			// The virtual balance query sends "" instead of "9912" and labels the card "tVirtual".
			VPosUniversalCardsServer.getInstance().consultaSaldoCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"",
					"tVirtual");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaSaldoTVirtual", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Realizar una Compra con la Tarjeta
	 * 
	 * @throws Exception
	 */
	public void compraCards() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Purchases apply the same cedula handling; an empty cedula still reaches the server.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo compraCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// The card number is required; there is no empty-value exemption here as there is in
		// consultarPrepagoCards.
		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// The amount to pay arrives as text and is checked after the card number, so with several
		// bad fields only the card error is reported.
		String saldoPagar = (datosPeticion.getSaldoPagar() == null ? "" : datosPeticion.getSaldoPagar());

		try {

			// It must be an integer string: "1050" passes and "10.50" or "10,50" answers "GA".
			Long.parseLong(saldoPagar);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - SALDO A PAGAR NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, SALDO A PAGAR NO PARECE SER VALIDO");
			return;
		}

		try {

			// This plain purchase sends five arguments, with no fixed "9912" value, wallet type or
			// card-kind flag, unlike compraConCards.
			VPosUniversalCardsServer.getInstance().compraCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					saldoPagar);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo compraCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Realizar una Compra con la Tarjeta y el Tipo de
	 * Producto Monedero de Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void compraConCardsTF() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// This physical-card wallet purchase repeats the same identification split before its
		// extra wallet check.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo compraCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// The card number must be numeric before the amount and wallet type are looked at.
		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// The amount to pay is checked like in compraCards and forwarded unchanged.
		String saldoPagar = (datosPeticion.getSaldoPagar() == null ? "" : datosPeticion.getSaldoPagar());

		try {

			Long.parseLong(saldoPagar);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - SALDO A PAGAR NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, SALDO A PAGAR NO PARECE SER VALIDO");
			return;
		}

		// The wallet type is required and must be numeric; "" or "A" answers "GA".
		String tipoMonedero = (datosPeticion.getTipoMonedero() == null ? "" : datosPeticion.getTipoMonedero());

		try {

			// Checked as a long but forwarded as the original text, so "007" reaches the server
			// with its leading zeros.
			Long.parseLong(tipoMonedero);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - TIPO DE MONEDERO NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, TIPO DE MONEDERO NO PARECE SER VALIDO");
			return;
		}

		try {

			// The final false is the only argument that differs from compraConCardsTV, which sends
			// true; everything else is built the same way.
			VPosUniversalCardsServer.getInstance().compraConCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"9912",
					saldoPagar,
					tipoMonedero,
					false);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo compraConCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Realizar una Compra con la Tarjeta y el Tipo de
	 * Producto Monedero de Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void compraConCardsTV() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// The virtual-card wallet purchase shares the whole validation order with
		// compraConCardsTF: cedula, card, amount, wallet type.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo compraCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		String saldoPagar = (datosPeticion.getSaldoPagar() == null ? "" : datosPeticion.getSaldoPagar());

		try {

			Long.parseLong(saldoPagar);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - SALDO A PAGAR NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, SALDO A PAGAR NO PARECE SER VALIDO");
			return;
		}

		String tipoMonedero = (datosPeticion.getTipoMonedero() == null ? "" : datosPeticion.getTipoMonedero());

		try {

			Long.parseLong(tipoMonedero);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - TIPO DE MONEDERO NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, TIPO DE MONEDERO NO PARECE SER VALIDO");
			return;
		}

		try {

			// The same call as compraConCardsTF except that the final flag is true.
			VPosUniversalCardsServer.getInstance().compraConCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"9912",
					saldoPagar,
					tipoMonedero,
					true);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo compraConCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Consultar el Saldo Prepago de una Tarjeta Fisica en
	 * particular o Virtual
	 * 
	 * @throws Exception
	 */
	public void consultarPrepagoCards() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// This method and compraPrepagoCards trim the cedula first, so " 12345678 " parses here as
		// a plain number, while elsewhere it is split and answers "GA".
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula().trim());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo consultarPrepagoCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// The card number is trimmed and may be left empty here, so the query can run by cedula
		// alone.
		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta()
				.trim());

		// Only a non-empty card number is tested; "" skips the test and is forwarded as "".
		if (numeroTarjeta.length() > 0) {

			try {

				Long.parseLong(numeroTarjeta);

			} catch (Exception ex) {

				log.error("Error procesando metodo consultarPrepagoCards - NUMERO DE TARJETA NO PARECE SER VALIDO");
				datosRespuestaCards.setCodRespuesta("GA");
				datosRespuestaCards
						.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
				return;
			}
		}

		// isInterfazGrafica yields a String. Only "1" sets the flag, so "0", "true" or "" all give
		// false, and a null value throws NullPointerException, which ejecutar reports as "99".
		boolean interfazGUI = (datosPeticion.isInterfazGrafica().equals("1") ? true : false);

		try {

			VPosUniversalCardsServer.getInstance().consultaPrepago(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"9912",
					interfazGUI);

			cargarResultado(VPosUniversalCardsServer.getInstance());

			// The prepaid balance list is copied after cargarResultado and only when the server
			// has one, so a null list leaves the response's earlier list in place.
			if (VPosUniversalCardsServer.getInstance().getSaldoPrepagoCards() != null) {

				datosRespuestaCards.setListaSaldosPrepago(VPosUniversalCardsServer.getInstance().getSaldoPrepagoCards());
			}

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaSaldoTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Realizar una Compra con Cards Con Prepago de
	 * Tarjeta Fisica y Virtual
	 * 
	 * @throws Exception
	 */
	public void compraPrepagoCards() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// The cedula is trimmed as in consultarPrepagoCards before the split.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula().trim());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo compraPrepagoCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// Here the trimmed card number is required, unlike in consultarPrepagoCards.
		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta()
				.trim());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// The amount is not trimmed, so " 100" fails parseLong and answers "GA" even though the
		// card number above would have been trimmed.
		String saldoPagar = (datosPeticion.getSaldoPagar() == null ? "" : datosPeticion.getSaldoPagar());

		try {

			Long.parseLong(saldoPagar);

		} catch (Exception ex) {

			log.error("Error procesando metodo compraCards - SALDO A PAGAR NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, SALDO A PAGAR NO PARECE SER VALIDO");
			return;
		}

		try {

			// The prepaid purchase sends the fixed "9912" value before the amount, and no wallet
			// type.
			VPosUniversalCardsServer.getInstance().compraPrepago(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					"9912",
					saldoPagar);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo compraPrepagoCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Acreditar Puntos a una Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void acreditarPuntosTFisica() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Crediting points to a physical card reads only the cedula and the points from the
		// request.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo acreditarPuntosTFisica - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// Points to credit are required; null becomes "" and is rejected.
		String puntosAcreditar = (datosPeticion.getPuntosAcreditar() == null ? "" : datosPeticion.getPuntosAcreditar());

		try {

			// Whole numbers only; the sign is not checked, so "-20" passes this test.
			Long.parseLong(puntosAcreditar);

		} catch (Exception ex) {

			log.error("Error procesando metodo acreditarPuntosTFisica - PUNTOS A ACREDITAR NO PARECE SER VALIDOS");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, PUNTOS A ACREDITAR NO PARECE SER VALIDOS");
			return;
		}

		try {

			// No card number or expiry date is read for a physical card; both go to the server as
			// "", with "tFisica" as the label.
			VPosUniversalCardsServer.getInstance().acreditacionPuntosCards(
					"",
					tipoIdent,
					cedula,
					"",
					"",
					puntosAcreditar,
					"tFisica");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo acreditarPuntosTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Devolver Puntos Acreditados a una Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void devolverPuntosTFisica() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Refunding credited points on a physical card uses the same cedula split as crediting
		// them.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo devolverPuntosTFisica - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// Points to refund are required and, like crediting, read only after the cedula check.
		String puntosDevolver = (datosPeticion.getPuntosDevolver() == null ? "" : datosPeticion.getPuntosDevolver());

		try {

			Long.parseLong(puntosDevolver);

		} catch (Exception ex) {

			log.error("Error procesando metodo devolverPuntosTFisica - PUNTOS A DEVOLVER NO PARECE SER VALIDOS");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, PUNTOS A DEVOLVER NO PARECE SER VALIDOS");
			return;
		}

		try {

			// The argument layout matches acreditarPuntosTFisica, with the refund amount in place
			// of the credit amount.
			VPosUniversalCardsServer.getInstance().devolucionAcreditacionCards(
					"",
					tipoIdent,
					cedula,
					"",
					"",
					puntosDevolver,
					"tFisica");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo devolverPuntosTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Consultar los puntos de cierta Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void consultarPuntosTVirtual() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// The virtual points query needs a card number and an expiry date besides the cedula.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo consultaPuntosTVirtual - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			// A card number that passes here may still carry leading zeros, which are kept because
			// the String is forwarded.
			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo consultaPuntosTVirtual - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// A null expiry date becomes "", which parseInt rejects, so the date is required for
		// virtual cards.
		String fechaVcmto = (datosPeticion.getFechaVcmto() == null ? "" : datosPeticion.getFechaVcmto());

		try {

			// Only an int parse is tested: "0125" or "2512" pass, while "01/25" answers "GA"; no
			// month or year range is checked.
			Integer.parseInt(fechaVcmto);

		} catch (Exception ex) {

			log.error("Error procesando metodo consultaPuntosTVirtual - FECHA DE VENCIMIENTO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, FECHA DE VENCIMIENTO NO PARECE SER VALIDA");
			return;
		}

		try {

			// The checked expiry date and the "tVirtual" label take the places that the physical
			// query fills with "" and "tFisica".
			VPosUniversalCardsServer.getInstance().consultaPuntosCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					fechaVcmto,
					"tVirtual");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaPuntosTVirtual", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Canjear Puntos de cierta Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void canjePuntosTVirtual() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Virtual redemption uses the same cedula split as the physical one.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo canjePuntosTVirtual - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			// Card number first, then points; no expiry date is read, unlike the virtual points
			// query.
			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo canjePuntosTVirtual - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// Points to redeem are required and must be a whole number.
		String puntosCanjear = (datosPeticion.getPuntosCanjear() == null ? "" : datosPeticion.getPuntosCanjear());

		try {

			Long.parseLong(puntosCanjear);

		} catch (Exception ex) {

			log.error("Error procesando metodo canjePuntosTVirtual - PUNTOS A CANJEAR NO PARECE SER VALIDOS");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, PUNTOS A CANJEAR NO PARECE SER VALIDOS");
			return;
		}

		try {

			// These arguments have the same shape as those in canjePuntosTFisica.
			VPosUniversalCardsServer.getInstance().canjePuntosCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					puntosCanjear);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo canjePuntosTVirtual", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Acreditar Puntos a una Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void acreditarPuntosTVirtual() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Virtual crediting checks four inputs in a fixed order: cedula, card number, expiry date
		// and points.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo acreditarPuntosTVirtual - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo acreditarPuntosTVirtual - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// The expiry date is required and int-checked before the points, so a bad date hides a bad
		// points value.
		String fechaVcmto = (datosPeticion.getFechaVcmto() == null ? "" : datosPeticion.getFechaVcmto());

		try {

			Integer.parseInt(fechaVcmto);

		} catch (Exception ex) {

			log.error("Error procesando metodo acreditarPuntosTVirtual - FECHA DE VENCIMIENTO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, FECHA DE VENCIMIENTO NO PARECE SER VALIDA");
			return;
		}

		// Points are checked last; their error message matches the physical-card crediting.
		String puntosAcreditar = (datosPeticion.getPuntosAcreditar() == null ? "" : datosPeticion.getPuntosAcreditar());

		try {

			Long.parseLong(puntosAcreditar);

		} catch (Exception ex) {

			log.error("Error procesando metodo acreditarPuntosTFisica - PUNTOS A ACREDITAR NO PARECE SER VALIDOS");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, PUNTOS A ACREDITAR NO PARECE SER VALIDOS");
			return;
		}

		try {

			// Unlike acreditarPuntosTFisica, which sends "" for both, this call forwards the card
			// number and expiry date with the "tVirtual" label.
			VPosUniversalCardsServer.getInstance().acreditacionPuntosCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					fechaVcmto,
					puntosAcreditar,
					"tVirtual");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo acreditarPuntosTVirtual", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Devolver Puntos Acreditados de una Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void devolverPuntosTVirtual() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// Virtual refunds validate the same four inputs as virtual crediting, in the same order.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo devolverPuntosTVirtual - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo devolverPuntosTVirtual - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// The expiry date must parse as an int before the refund amount is looked at.
		String fechaVcmto = (datosPeticion.getFechaVcmto() == null ? "" : datosPeticion.getFechaVcmto());

		try {

			Integer.parseInt(fechaVcmto);

		} catch (Exception ex) {

			log.error("Error procesando metodo devolverPuntosTVirtual - FECHA DE VENCIMIENTO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, FECHA DE VENCIMIENTO NO PARECE SER VALIDA");
			return;
		}

		// The refund amount is required and forwarded as text after the numeric test.
		String puntosDevolver = (datosPeticion.getPuntosDevolver() == null ? "" : datosPeticion.getPuntosDevolver());

		try {

			Long.parseLong(puntosDevolver);

		} catch (Exception ex) {

			log.error("Error procesando metodo devolverPuntosTVirtual - PUNTOS A DEVOLVER NO PARECE SER VALIDOS");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, PUNTOS A DEVOLVER NO PARECE SER VALIDOS");
			return;
		}

		try {

			// This call carries the card number, expiry date and "tVirtual", where the physical
			// refund sends "", "" and "tFisica".
			VPosUniversalCardsServer.getInstance().devolucionAcreditacionCards(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					fechaVcmto,
					puntosDevolver,
					"tVirtual");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo devolverPuntosTVirtual", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite cambiar el PIN de cierta Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void mantenimientoPINTFisica() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// A physical PIN change reads nothing but the cedula from the request.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo mantenimientoPINTFisica - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		try {

			// Card number and expiry date go as "", so the physical card is described to the
			// server only by type, cedula and the "tFisica" label.
			VPosUniversalCardsServer.getInstance().mantenimientoPIN(
					"",
					tipoIdent,
					cedula,
					"",
					"",
					"tFisica");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo mantenimientoPINTFisica", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite cambiar el PIN de cierta Tarjeta Virtual
	 * 
	 * @throws Exception
	 */
	public void mantenimientoPINTVirtual() throws Exception {

		// Identificando el posible tipo de identificacion y la cedula
		String tipoIdent = "";
		String cedula = "";

		// A virtual PIN change also needs the card number and the expiry date.
		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			if (cedulaAux.length() > 0) {

				tipoIdent = cedulaAux.substring(0, 1);
				cedula = cedulaAux.substring(inicioCedula(cedulaAux), cedulaAux.length());
			}
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo mantenimientoPINTVirtual - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		String numeroTarjeta = (datosPeticion.getNumeroTarjeta() == null ? "" : datosPeticion.getNumeroTarjeta());

		try {

			Long.parseLong(numeroTarjeta);

		} catch (Exception ex) {

			log.error("Error procesando metodo mantenimientoPINTVirtual - NUMERO DE TARJETA NO PARECE SER VALIDO");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, NUMERO DE TARJETA NO PARECE SER VALIDO");
			return;
		}

		// The expiry date gets the same int test as in the other virtual operations.
		String fechaVcmto = (datosPeticion.getFechaVcmto() == null ? "" : datosPeticion.getFechaVcmto());

		try {

			Integer.parseInt(fechaVcmto);

		} catch (Exception ex) {

			log.error("Error procesando metodo mantenimientoPINTVirtual - FECHA DE VENCIMIENTO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards
					.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, FECHA DE VENCIMIENTO NO PARECE SER VALIDA");
			return;
		}

		try {

			// This call forwards the checked card number and date with "tVirtual".
			VPosUniversalCardsServer.getInstance().mantenimientoPIN(
					"",
					tipoIdent,
					cedula,
					numeroTarjeta,
					fechaVcmto,
					"tVirtual");

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo mantenimientoPINTVirtual", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite obtener los datos de la Banda No Enmascarados de una Tarjeta Fisica
	 * 
	 * @throws Exception
	 */
	public void obtenerDatosDeLaBandaNoEnmascarado() throws Exception {

		try {

			// The response is filled directly rather than through cargarResultado, so only code,
			// message and card number are set, whatever the server's code is.
			VPosUniversalCardsServer.getInstance().obtenerDatosDeLaBandaNoEnmascarado();

			// An empty code answers "99" "TRANSACCION FALLIDA", the same rule cargarResultado
			// applies.
			if (VPosUniversalCardsServer.getInstance().getCodRespuesta() == null
				|| VPosUniversalCardsServer.getInstance().getCodRespuesta().equals("")) {

				datosRespuestaCards.setCodRespuesta("99");
				datosRespuestaCards.setMensajeRespuesta("TRANSACCION FALLIDA");
				return;
			}

			datosRespuestaCards.setCodRespuesta(VPosUniversalCardsServer.getInstance().getCodRespuesta());
			datosRespuestaCards.setMensajeRespuesta(VPosUniversalCardsServer.getInstance().getMensajeRespuesta());
			// The server's card number goes into the plain card-number field of the response.
			datosRespuestaCards.setNumeroTarjeta(VPosUniversalCardsServer.getInstance().getNumeroTarjeta());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo obtenerDatosDeLaBandaNoEnmascarado", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite obtener los datos de la Banda Enmascarados de una Tarjeta
	 * 
	 * 
	 * @throws Exception
	 */
	public void obtenerDatosDeLaBandaEnmascarado() throws Exception {

		try {

			// This calls the same server method as obtenerDatosDeLaBanda, but the result is stored
			// differently below.
			VPosUniversalCardsServer.getInstance().obtenerDatosDeLaBanda();

			if (VPosUniversalCardsServer.getInstance().getCodRespuesta() == null
				|| VPosUniversalCardsServer.getInstance().getCodRespuesta().equals("")) {

				datosRespuestaCards.setCodRespuesta("99");
				datosRespuestaCards.setMensajeRespuesta("TRANSACCION FALLIDA");
				return;
			}

			datosRespuestaCards.setCodRespuesta(VPosUniversalCardsServer.getInstance().getCodRespuesta());
			datosRespuestaCards.setMensajeRespuesta(VPosUniversalCardsServer.getInstance().getMensajeRespuesta());
			// The server's card number is stored in the masked-number field, leaving the plain
			// card-number field untouched.
			datosRespuestaCards.setNumeroTarjetaEnmascarado(VPosUniversalCardsServer.getInstance().getNumeroTarjeta());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo obtenerDatosDeLaBandaNoEnmascarado", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite leer los datos de un GiftCard
	 * 
	 * @throws Exception
	 */
	public void getDatosGiftcard() throws Exception {

		try {

			// No request fields are read; the server reads the gift card itself.
			VPosUniversalCardsServer.getInstance().getDatosGiftcard();

			// Because of short-circuiting, the card number is read only when the code is
			// non-empty; a non-empty code with an empty card number still counts as failure, and a
			// null card number throws outside this handler.
			if (VPosUniversalCardsServer.getInstance().getCodRespuesta() == null
				|| VPosUniversalCardsServer.getInstance().getCodRespuesta().equals("")
				|| VPosUniversalCardsServer.getInstance().getNumeroTarjeta().length() == 0) {

				datosRespuestaCards.setCodRespuesta("99");
				datosRespuestaCards.setMensajeRespuesta("TRANSACCION FALLIDA");
				return;
			}

			datosRespuestaCards.setCodRespuesta(VPosUniversalCardsServer.getInstance().getCodRespuesta());
			datosRespuestaCards.setMensajeRespuesta(VPosUniversalCardsServer.getInstance().getMensajeRespuesta());
			// Only code, message and card number are copied, so the other cargarResultado fields
			// stay as they were.
			datosRespuestaCards.setNumeroTarjeta(VPosUniversalCardsServer.getInstance().getNumeroTarjeta());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo obtenerDatosDeLaBandaNoEnmascarado", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite Consultar el saldo de puntos de un monedero
	 * 
	 * 
	 * @throws Exception
	 */
	public void consultarLealtadCards() throws Exception {

		// vtId is forwarded without any check; null becomes "".
		String vtId = (datosPeticion.getVtId() == null ? "" : datosPeticion.getVtId());

		String cedula = "";

		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			// No identification letter is allowed here: the cedula must parse as an int, so "V123"
			// and "" both answer "GA", unlike the methods that split a type off.
			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			log.error("Error procesando metodo consultaLealtadCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		// This still rejects values parseInt accepts, such as "-123" or "+123", because valido
		// needs digits only.
		if (!valido(cedula, false)) {

			log.error("Error procesando metodo consultaLealtadCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		try {

			// Only vtId and the digits-only cedula reach the server; no identification type is
			// sent.
			VPosUniversalCardsServer.getInstance().consultaLealtadCards(
					vtId,
					cedula);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo consultaLealtadCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite el Canje de un producto de un monedero
	 * 
	 * 
	 * @throws Exception
	 */
	public void canjeProductoCards() throws Exception {

		// Product redemption takes vtId unchecked and null-safe, like the loyalty query.
		String vtId = (datosPeticion.getVtId() == null ? "" : datosPeticion.getVtId());

		String cedula = "";

		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			// The cedula must be a plain int here too; an empty cedula answers "GA".
			Integer.parseInt(cedulaAux);
			cedula = cedulaAux;

		} catch (Exception ex) {

			log.error("Error procesando metodo canjeProductoCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo canjeProductoCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		try {

			// The arguments have the same two-part shape as consultaLealtadCards.
			VPosUniversalCardsServer.getInstance().canjeProductoCards(
					vtId,
					cedula);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo canjeProductoCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite la Activación de una tarjeta
	 * 
	 * 
	 * @throws Exception
	 */
	public void activacionCards() throws Exception {

		// Activation reads only vtId and runs no validation at all, so even an empty vtId reaches
		// the server.
		String vtId = (datosPeticion.getVtId() == null ? "" : datosPeticion.getVtId());

		try {

			VPosUniversalCardsServer.getInstance().activacionCards(vtId);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo activacionCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método público que permite el cambio de PIN de una tarjeta
	 * 
	 * 
	 * @throws Exception
	 */
	public void cambioPINCards() throws Exception {

		// The PIN change by vtId follows the same strict-cedula rules as the loyalty query.
		String vtId = (datosPeticion.getVtId() == null ? "" : datosPeticion.getVtId());

		String cedula = "";

		String cedulaAux = (datosPeticion.getCedula() == null ? "" : datosPeticion.getCedula());
		try {

			Integer.parseInt(cedulaAux);
			// Leading zeros pass parseInt, and the original String keeps them: "00123" is sent as
			// "00123".
			cedula = cedulaAux;

		} catch (Exception ex) {

			log.error("Error procesando metodo cambioPINCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		if (!valido(cedula, false)) {

			log.error("Error procesando metodo cambioPINCards - LA CEDULA NO PARECE SER VALIDA");
			datosRespuestaCards.setCodRespuesta("GA");
			datosRespuestaCards.setMensajeRespuesta("REVISE. PARAMETROS DE ENTRADA ERRADOS, LA CEDULA NO PARECE SER VALIDA");
			return;
		}

		try {

			// No card number or expiry date is sent; the card is given only by vtId and cedula.
			VPosUniversalCardsServer.getInstance().cambioPINCards(
					vtId,
					cedula);

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo cambioPINCards", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Método publico que permite obtener los datos de la banda
	 * 
	 * 
	 * @throws Exception
	 */
	public void obtenerDatosDeLaBanda() throws Exception {

		try {

			// Shares the server call with obtenerDatosDeLaBandaEnmascarado, but this copies the
			// full result through cargarResultado.
			VPosUniversalCardsServer.getInstance().obtenerDatosDeLaBanda();

			cargarResultado(VPosUniversalCardsServer.getInstance());

		} catch (VposUniversalException e) {

			log.error("Error procesando metodo obtenerDatosDeLaBanda", e);
			cargarException(VPosUniversalCardsServer.getInstance());
		}
	}

	/**
	 * Valida que la cadena contenga solo digitos; una cadena vacia es valida si
	 * no es obligatoria
	 * 
	 * @param cadena
	 * @param obligatorio
	 * @return true si la cadena es valida
	 */
	private boolean valido(String cadena, boolean obligatorio) {

		// cadena is dereferenced before the null test below, so callers must pass a non-null
		// String; each caller here passes a String that is at least "". Since each caller passes
		// false, an empty cedula is accepted.
		if (cadena.equals("") && !obligatorio) {

			return true;
		}

		// The pattern is compiled again on each call; it has no state, so results do not depend on
		// earlier calls.
		Pattern numberPattern = Pattern.compile("\\d+");

		// matches() needs the whole string to be one or more digits: "0012" passes, while "12 ",
		// "-12" and "1.5" do not.
		return (cadena != null && numberPattern.matcher(cadena).matches() ? true : false);
	}

	/**
	 * Indica la posicion donde comienza el numero de cedula, omitiendo el
	 * separador si existe
	 */
	private int inicioCedula(String cedulaAux) {

		// Returns 2 when a second character exists and is not a digit, treating it as a separator,
		// else 1: "V-123" gives 2 and "V123" gives 1. "V" alone gives 1 and leaves an empty
		// cedula, which valido accepts.
		return (cedulaAux.length() > 1 && !Character.isDigit(cedulaAux.charAt(1)) ? 2 : 1);
	}

	/**
	 * Must run before ejecutar; the reference is stored as given, so later changes to the bean are
	 * seen by the operations.
	 */
	public void setDatosPeticion(DatosPeticionCards datosPeticion) {
		this.datosPeticion = datosPeticion;
	}

	/**
	 * Returns the live response object itself, so it can be read after ejecutar without any
	 * further copy.
	 */
	public DatosRespuestaCards getDatosRespuestaCards() {
		return datosRespuestaCards;
	}
}
