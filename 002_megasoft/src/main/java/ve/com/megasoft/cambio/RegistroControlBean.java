/*
 * Holds one transaction control record as up to forty numbered tags whose values are kept as
 * strings in a map keyed by tag number. Named getters and setters translate a field name into its
 * tag number through listaCampos and then read or write that map, so several names that share a
 * number read and write the same value. A raw record text is kept beside the map: extraerTag fills
 * the map from that text, while the update methods change both the map entry and the matching tag
 * in the text. Setters touch only the map, so the text keeps the old value until an update method
 * or setTextoRegistro replaces it.
 */
package ve.com.megasoft.cambio;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Accessors are not independent properties: each looks up its tag number first, and the value
 * lives only in valores, so two accessors whose names map to the same number always return the
 * same stored string.
 */
public class RegistroControlBean {

	/**
	 * Upper bound of the extraction loop in extraerTag, which reads tags 1 through 40; it matches
	 * the highest tag number registered in the constructor.
	 */
	public static final int CANT_TAG = 40;

	/**
	 * Date and time patterns matching the text the record holds: getDate joins an eight-digit
	 * fecha with a colon-separated hora before parsing.
	 */
	public static final Format formatoFecha = new SimpleDateFormat("yyyyMMdd");
	public static final Format formatoHora = new SimpleDateFormat("HH:mm:ss");
	public static final Format formatoFechaHora = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	/**
	 * Pads a number to six digits with leading zeros, so 42 formats as "000042" and 1234567 as
	 * "1234567".
	 */
	public static final NumberFormat formatterLoteRemesa = new DecimalFormat("000000");

	/**
	 * Field name to tag number; a LinkedHashMap, so iteration follows the order of the put calls
	 * in the constructor. Several names share one number, making the map's forty-odd keys point at
	 * only forty distinct tags.
	 */
	public Map<String, Integer> listaCampos = new LinkedHashMap<>();
	/**
	 * Tag number to value. An absent key means the tag was never set or extracted; after
	 * extraerTag every number from 1 to CANT_TAG is present, possibly with an empty string.
	 */
	private Map<Integer, String> valores = new LinkedHashMap<Integer, String>();

	/**
	 * Raw record text from which extraerTag reads and which the update methods rewrite tag by tag.
	 */
	private String textoRegistro = "";
	private String vtId = "";

	/**
	 * Scratch holder for the tag number of the current accessor; every accessor assigns it before
	 * use, so no method depends on the value another call left here.
	 */
	private Integer indice = 0;

	public RegistroControlBean() {
		super();
		// Each tag number 1 to 40 is registered at least once. Pairs that share a number are
		// aliases of one slot: 10 nombre/tipoTarjetaDesc, 11
		// bancoOrigenFondos/nombreBancoP2CEmisor, 19 montoDiferencia/montoServicios, 28
		// idMesero/codigoProducto, 31 cuotas/puntosCanje and 38 tipoCuenta/tipoCriptomoneda;
		// setting one overwrites what the other returns.
		listaCampos.put("transCode", new Integer("1"));
		listaCampos.put("adquiriente", new Integer("2"));
		listaCampos.put("panEnmascarado", new Integer("3"));
		listaCampos.put("cardName", new Integer("4"));
		listaCampos.put("montoTransaccion", new Integer("5"));
		listaCampos.put("panEnClaro", new Integer("6"));
		listaCampos.put("tipoCuentaDesc", new Integer("7"));
		listaCampos.put("numSeq", new Integer("8"));
		listaCampos.put("secOrig", new Integer("9"));
		listaCampos.put("nombre", new Integer("10"));
		listaCampos.put("tipoTarjetaDesc", new Integer("10"));
		listaCampos.put("bancoOrigenFondos", new Integer("11"));
		listaCampos.put("nombreBancoP2CEmisor", new Integer("11"));
		listaCampos.put("fecha", new Integer("12"));
		listaCampos.put("hora", new Integer("13"));
		listaCampos.put("lote", new Integer("14"));
		listaCampos.put("modoPago", new Integer("15"));
		listaCampos.put("tipoTarjeta", new Integer("16"));
		listaCampos.put("authId17", new Integer("17"));
		listaCampos.put("montoDescuento", new Integer("18"));
		listaCampos.put("montoDiferencia", new Integer("19"));
		listaCampos.put("montoServicios", new Integer("19"));
		listaCampos.put("nombrePrograma", new Integer("20"));
		listaCampos.put("terminalID", new Integer("21"));
		listaCampos.put("codAfiliacion", new Integer("22"));
		listaCampos.put("numeroReferencia", new Integer("23"));
		listaCampos.put("authId24", new Integer("24"));
		listaCampos.put("mode", new Integer("25"));
		listaCampos.put("fechaContable", new Integer("26"));
		listaCampos.put("montoAvance", new Integer("27"));
		listaCampos.put("idMesero", new Integer("28"));
		listaCampos.put("codigoProducto", new Integer("28"));
		listaCampos.put("remesa", new Integer("29"));
		listaCampos.put("marcaReverso", new Integer("30"));
		listaCampos.put("cuotas", new Integer("31"));
		listaCampos.put("puntosCanje", new Integer("31"));
		listaCampos.put("montoDescuentoProvimillas", new Integer("32"));
		listaCampos.put("preautorizacionAnulada", new Integer("33"));
		listaCampos.put("numeroPrestamo", new Integer("34"));
		listaCampos.put("comisionCashback", new Integer("35"));
		listaCampos.put("montoDonacion", new Integer("36"));
		listaCampos.put("codOrigenFondos", new Integer("37"));
		listaCampos.put("tipoCuenta", new Integer("38"));
		listaCampos.put("tipoCriptomoneda", new Integer("38"));
		listaCampos.put("telefonoAdquiriente", new Integer("39"));
		listaCampos.put("telefonoEmisor", new Integer("40"));

	}

	/* Getter Transaction Code */
	public int getTransCode() {
		indice = listaCampos.get("transCode");
		// Stored values are strings, so the number is parsed on every read; an empty or
		// non-numeric entry, such as the "" extraerTag stores for a tag it could not read, makes
		// parseInt throw NumberFormatException here. A missing tag returns 0.
		if (valores.containsKey(indice))
			return Integer.parseInt(valores.get(indice));

		return 0;
	}

	/* Setter Transaction Code */
	public void setTransCode(int transCode) {
		indice = listaCampos.get("transCode");
		// Only valores changes; textoRegistro keeps its previous tag 1 until updateTransCode or
		// setTextoRegistro runs, and a later extraerTag would restore the old value from the text.
		valores.put(indice, transCode + "");
	}

	/* Update Transaction Code */
	public void updateTransCode(int transCode) {
		indice = listaCampos.get("transCode");
		valores.put(indice, transCode + "");
		// Unlike the setter, this also passes textoRegistro, the tag number as text and the new
		// value to Util.modificarTags. The text passed is whatever setTextoRegistro or the last
		// update stored, or "" by default.
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", transCode + "");
	}

	/* Getter Adquiriente */
	public String getAdquiriente() {
		indice = listaCampos.get("adquiriente");
		if (valores.containsKey(indice))

			return valores.get(indice);

		return "";
	}

	/* Setter Adquiriente */
	public void setAdquiriente(String adquiriente) {
		indice = listaCampos.get("adquiriente");
		valores.put(indice, adquiriente);
	}

	/* Getter Numero Tarjeta Enmascarado */
	public String getNumeroTarjetaEnmascarado() {
		indice = listaCampos.get("panEnmascarado");
		// The key test comes first because the length check below would fail on a null from an
		// absent key.
		if (!valores.containsKey(indice))
			return "";

		String valor = valores.get(indice);
		// Only non-empty values are decoded; "" is returned as it is. The setter stores its
		// argument unchanged, so the text in the map is the encoded form and each read decodes it
		// again.
		if (valor.length() > 0) 
			valor = Encode.decode(valor);

		return valor;

	}

	/* Setter Numero Tarjeta Enmascarado */
	public void setNumeroTarjetaEnmascarado(String numeroTarjetaEnmascarado) {
		indice = listaCampos.get("panEnmascarado");
		valores.put(indice, numeroTarjetaEnmascarado);
	}

	/* Getter Nombre Tarjeta o Card Name */
	public String getCardName() {
		indice = listaCampos.get("cardName");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";

	}

	/* Setter Nombre Tarjeta o Card Name */
	public void setCardName(String cardName) {
		indice = listaCampos.get("cardName");
		valores.put(indice, cardName);
	}

	/* Getter Monto de la transaccion */
	public String getMontoTransaccion() {
		indice = listaCampos.get("montoTransaccion");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Monto de la transaccion */
	public void setMontoTransaccion(String montoTransaccion) {
		indice = listaCampos.get("montoTransaccion");
		valores.put(indice, montoTransaccion);
	}

	/* Getter Numero Tarjeta sin Enmascarado */
	public String getNumeroTarjetaEnClaro() {
		indice = listaCampos.get("panEnClaro");
		// Same read path as the masked number: absent gives "", empty stays "", anything else goes
		// through Encode.decode.
		if (!valores.containsKey(indice))

			return "";

		String valor = valores.get(indice);
		if (valor.length() > 0) 
			valor = Encode.decode(valor);

		return valor;
	}

	/* Setter Numero Tarjeta sin Enmascarado */
	public void setNumeroTarjetaEnClaro(String numeroTarjetaEnClaro) {
		indice = listaCampos.get("panEnClaro");
		valores.put(indice, numeroTarjetaEnClaro);
	}

	/* Getter Tipo Cuenta Desc */
	public String getTipoCuentaDesc() {
		indice = listaCampos.get("tipoCuentaDesc");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Tipo Cuenta Desc */
	public void setTipoCuentaDesc(String tipoCuentaDesc) {
		indice = listaCampos.get("tipoCuentaDesc");
		valores.put(indice, tipoCuentaDesc);
	}

	/* Getter Numero Secuencial */
	public int getNumSeq() {
		// Parsed on each read like getTransCode, with the same NumberFormatException on empty or
		// non-numeric text.
		indice = listaCampos.get("numSeq");
		if (valores.containsKey(indice))
			return Integer.parseInt(valores.get(indice));

		return 0;
	}

	/* Setter Numero Secuencial */
	public void setNumSeq(int numSeq) {
		indice = listaCampos.get("numSeq");
		valores.put(indice, numSeq + "");
	}

	/* UpdateNumero Secuencial */
	public void updateNumSeq(int numSeq) {
		indice = listaCampos.get("numSeq");
		// Map first, then the text, so after the call both hold the same value for tag 8; the text
		// is whatever setTextoRegistro or an earlier update stored.
		valores.put(indice, numSeq + "");
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", numSeq + "");
	}

	/* Getter Numero Secuencial Orignal */
	public int getSecOrig() {
		indice = listaCampos.get("secOrig");
		if (valores.containsKey(indice))
			return Integer.parseInt(valores.get(indice));

		return 0;
	}

	/* Setter Numero Secuencial Orignal */
	public void setSecOrig(int secOrig) {
		indice = listaCampos.get("secOrig");
		valores.put(indice, secOrig + "");
	}

	/* UpdateNumero Secuencial Orignal */
	public void updateSecOrig(int secOrig) {
		indice = listaCampos.get("secOrig");
		valores.put(indice, secOrig + "");
		// The new value is written into tag 9 of the record text, keeping the text in step with
		// the map.
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", secOrig + "");
	}

	/* Getter Nombre */
	public String getNombre() {
		indice = listaCampos.get("nombre");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Nombre */
	public void setNombre(String nombre) {
		indice = listaCampos.get("nombre");
		valores.put(indice, nombre);
	}

	/* Getter Tipo Tarjeta Desc */
	public String getTipoTarjetaDesc() {
		indice = listaCampos.get("tipoTarjetaDesc");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Tipo Tarjeta Desc (comparte campo con Nombre) */
	public void setTipoTarjetaDesc(String tipoTarjetaDesc) {
		// Looks up "nombre" rather than "tipoTarjetaDesc", but both names map to tag 10, so this
		// writes the same slot getTipoTarjetaDesc and getNombre read.
		indice = listaCampos.get("nombre");
		valores.put(indice, tipoTarjetaDesc);
	}

	/* Getter Banco Origen de Fondos */
	public String getBancoOrigenFondos() {
		// Shares tag 11 with nombreBancoP2CEmisor, which has no accessor of its own here.
		indice = listaCampos.get("bancoOrigenFondos");
		if (valores.containsKey(indice)) {
			System.out.println(valores.get(indice));
			return valores.get(indice);
		}

		return "";
	}

	/* Setter Banco Origen de Fondos */
	public void setBancoOrigenFondos(String bancoOrigenFondos) {
		indice = listaCampos.get("bancoOrigenFondos");
		valores.put(indice, bancoOrigenFondos);
	}

	/* Getter Fecha */
	public String getFecha() {
		indice = listaCampos.get("fecha");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Fecha */
	public void setFecha(String fecha) {
		indice = listaCampos.get("fecha");
		valores.put(indice, fecha);
	}

	/* Update Fecha */
	public void updateFecha(String fecha) {
		indice = listaCampos.get("fecha");
		valores.put(indice, fecha);
		// Unlike setFecha, this also rewrites tag 12 in the record text.
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", fecha);

	}

	/* Getter Hora */
	public String getHora() {
		indice = listaCampos.get("hora");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Hora */
	public void setHora(String hora) {
		indice = listaCampos.get("hora");
		valores.put(indice, hora);
	}

	/* Update hora */
	public void updateHora(String hora) {
		indice = listaCampos.get("hora");
		valores.put(indice, hora);
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", hora);
	}

	/* Fecha y hora del registro en milisegundos; si no se puede leer, la fecha actual */
	public long getDate() {
		// Defaults to the current time; it is only replaced when the parse below succeeds, so any
		// failure returns the moment of the call rather than throwing.
		Date date = new Date();
		try {

			// A hora without a colon cannot match the pattern, so it is sent straight to the
			// catch; for example "103000" yields the current time.
			if (getHora().indexOf(":") == -1)
				throw new Exception("-------------");

			// Joins the two fields with no separator, so an eight-digit fecha and "10:30:00" form
			// a sixteen-character string matching "yyyyMMddHH:mm:ss". An empty fecha with a valid
			// hora also reaches this parse.
			date = Util.stringToDate(getFecha() + getHora(), "yyyyMMddHH:mm:ss");

		} catch (Exception e) {
			// The failure is only printed; the caller still gets a valid time and cannot tell it
			// was a fallback.
			e.printStackTrace();
		}

		return date.getTime();
	}

	/* Getter Numero de Lote */
	public String getLote() {
		indice = listaCampos.get("lote");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Numero de Lote */
	public void setLote(String lote) {
		indice = listaCampos.get("lote");
		valores.put(indice, lote);
	}

	/* Update Numero de Lote */
	public void updateLote(String lote) {
		indice = listaCampos.get("lote");
		valores.put(indice, lote);
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", lote);
	}

	/* Getter Modo Pago */
	public int getModoPago() {
		indice = listaCampos.get("modoPago");
		// Unlike getTransCode and getNumSeq, a failed parse here is caught, so an empty or
		// non-numeric tag 15 reads as 0, the same as an absent one.
		if (valores.containsKey(indice)) {
			int valor = 0;

			try {
				valor = Integer.parseInt(valores.get(indice));
			} catch (Exception e) {
				// valor no numerico: se deja en 0
			}

			return valor;

		}

		return 0;
	}

	/* Setter Modo Pago */
	public void setModoPago(int modoPago) {
		indice = listaCampos.get("modoPago");
		valores.put(indice, modoPago + "");
	}

	/* Update Modo Pago */
	public void updateModoPago(int modoPago) {
		indice = listaCampos.get("modoPago");
		valores.put(indice, modoPago + "");
		// Tag 15 in the text receives the decimal form of the int, for example 3 becomes "3".
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", modoPago + "");
	}

	/* Getter Tipo Tarjeta */
	public String getTipoTarjeta() {
		indice = listaCampos.get("tipoTarjeta");
		if (valores.containsKey(indice)) {
			
			
		    return valores.get(indice);

		}

		return "";
	}

	/* Setter Tipo Tarjeta */
	public void setTipoTarjeta(String tipoTarjeta) {

		indice = listaCampos.get("tipoTarjeta");
		valores.put(indice, tipoTarjeta);
	}

	/* Getter Auth Id / Numero Autorizacion */
	public String getAuthId() {
		// Two authorization fields exist: this one uses tag 17, while getReferenciaAutorizacion
		// uses tag 24.
		indice = listaCampos.get("authId17");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Auth Id / Numero Autorizacion */
	public void setAuthId(String authId) {
		indice = listaCampos.get("authId17");
		valores.put(indice, authId);
	}

	/* Update Auth Id / Numero Autorizacion */
	public void updateAuthId(String authId) {
		indice = listaCampos.get("authId17");
		// The map gets authId concatenated with "", while the text update below receives authId
		// itself.
		valores.put(indice, authId + "");
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", authId);
	}

	/* Getter Monto Descuento */
	public String getMontoDescuento() {
		indice = listaCampos.get("montoDescuento");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Monto Descuento */
	public void setMontoDescuento(String montoDescuento) {
		indice = listaCampos.get("montoDescuento");
		valores.put(indice, montoDescuento);
	}

	/* Getter Monto Diferencia */
	public String getMontoDiferencia() {
		indice = listaCampos.get("montoDiferencia");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Monto Diferencia */
	public void setMontoDiferencia(String montoDiferencia) {
		indice = listaCampos.get("montoDiferencia");
		valores.put(indice, montoDiferencia);
	}

	/* Getter Monto Servicios */
	public String getMontoServicios() {
		// Shares tag 19 with montoDiferencia, so it returns whatever either setter last stored.
		indice = listaCampos.get("montoServicios");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Monto Servicios */
	public void setMontoServicios(String montoServicios) {
		indice = listaCampos.get("montoServicios");
		valores.put(indice, montoServicios);
	}

	/* Getter Nombre Programa */
	public String getNombrePrograma() {
		indice = listaCampos.get("nombrePrograma");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/* Setter Nombre Programa */
	public void setNombrePrograma(String nombrePrograma) {
		indice = listaCampos.get("nombrePrograma");
		valores.put(indice, nombrePrograma);
	}

	/** Getter Codigo Terminal */
	public String getTerminal() {
		indice = listaCampos.get("terminalID");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Codigo Terminal */
	public void setTerminal(String terminal) {
		indice = listaCampos.get("terminalID");
		valores.put(indice, terminal);
	}

	/* Update Codigo Terminal */
	public void updateTerminal(String terminal) {
		indice = listaCampos.get("terminalID");
		valores.put(indice, terminal);
		// Tag 21 is rewritten in the record text as well as in the map.
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", terminal);
	}

	/** Getter Cod Afiliacion */
	public String getAfiliacion() {
		indice = listaCampos.get("codAfiliacion");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Cod Afiliacion */
	public void setAfiliacion(String afiliacion) {
		indice = listaCampos.get("codAfiliacion");
		valores.put(indice, afiliacion);
	}

	/* Update Cod Afiliacion */
	public void updateAfiliacion(String afiliacion) {
		indice = listaCampos.get("codAfiliacion");
		valores.put(indice, afiliacion);
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", afiliacion);
	}

	/** Getter Numero Referencia */
	public String getReferencia() {
		indice = listaCampos.get("numeroReferencia");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Numero Referencia */
	public void setReferencia(String referencia) {
		indice = listaCampos.get("numeroReferencia");
		valores.put(indice, referencia);
	}

	/* Update Referencia Transaccion */
	public void updateReferencia(String referencia) {
		indice = listaCampos.get("numeroReferencia");
		valores.put(indice, referencia);
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", referencia);
	}

	/** Getter Numero Autorizacion */
	public String getReferenciaAutorizacion() {
		// Tag 24, distinct from the tag 17 that getAuthId reads.
		indice = listaCampos.get("authId24");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Numero Autorizacion */
	public void setReferenciaAutorizacion(String referenciaAutorizacion) {
		indice = listaCampos.get("authId24");
		valores.put(indice, referenciaAutorizacion);
	}

	/* Update Numero de Autorizacion */
	public void updateReferenciaAutorizacion(String referenciaAutorizacion) {
		indice = listaCampos.get("authId24");
		valores.put(indice, referenciaAutorizacion);
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", referenciaAutorizacion);

	}

	/** Getter Mode */
	public String getMode() {
		indice = listaCampos.get("mode");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Mode */
	public void setMode(String mode) {
		indice = listaCampos.get("mode");
		valores.put(indice, mode);
	}

	/* Update Mode */
	public void updateMode(String mode) {
		indice = listaCampos.get("mode");
		valores.put(indice, mode);
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", mode);
	}

	/** Getter Fecha Contable */
	public String getFechaContable() {
		indice = listaCampos.get("fechaContable");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Fecha Contable */
	public void setFechaContable(String fechaContable) {
		indice = listaCampos.get("fechaContable");
		valores.put(indice, fechaContable);
	}

	/** Getter Monto Avance */
	public String getMontoAvance() {
		indice = listaCampos.get("montoAvance");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Monto Avance */
	public void setMontoAvance(String montoAvance) {
		indice = listaCampos.get("montoAvance");
		valores.put(indice, montoAvance);
	}

	/** Getter Id Mesero */
	public String getIdMesero() {
		indice = listaCampos.get("idMesero");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Id Mesero */
	public void setIdMesero(String idMesero) {
		indice = listaCampos.get("idMesero");
		valores.put(indice, idMesero);
	}

	/** Getter Codigo Producto */
	public String getCodigoProducto() {
		// Shares tag 28 with idMesero; the two getters return the same value.
		indice = listaCampos.get("codigoProducto");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Codigo Producto */
	public void setCodigoProducto(String codigoProducto) {
		indice = listaCampos.get("codigoProducto");
		valores.put(indice, codigoProducto);
	}

	/** Getter Numero Remesa */
	public String getRemesa() {
		indice = listaCampos.get("remesa");
		if (valores.containsKey(indice))
			return valores.get(indice);

		// The only String getter whose default is not empty. After extraerTag the key is always
		// present, so a tag the parse could not read returns "" instead of this default.
		return "0000";
	}

	/** Setter Numero Remesa */
	public void setRemesa(String remesa) {
		indice = listaCampos.get("remesa");
		valores.put(indice, remesa);
	}

	/* Update Numero Remesa */
	public void updateRemesa(String remesa) {
		indice = listaCampos.get("remesa");
		valores.put(indice, remesa);
		// Tag 29 changes in both the map and the record text.
		textoRegistro = Util.modificarTags(textoRegistro, indice + "", remesa);
	}

	/** Getter Marca de Reverso */
	public String getMarcaReverso() {
		indice = listaCampos.get("marcaReverso");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Marca de Reverso */
	public void setMarcaReverso(String marcaReverso) {
		indice = listaCampos.get("marcaReverso");
		valores.put(indice, marcaReverso);
	}

	/** Getter Numero Cuotas */
	public String getNumeroCuotas() {
		// Shares tag 31 with puntosCanje, so a points value set there is returned here as the
		// number of installments and the reverse.
		indice = listaCampos.get("cuotas");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Cantidad Cuotas */
	public void setNumeroCuotas(String numeroCuotas) {
		indice = listaCampos.get("cuotas");
		valores.put(indice, numeroCuotas);
	}

	/** Getter Puntos Canje */
	public String getPuntosCanje() {
		indice = listaCampos.get("puntosCanje");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Puntos Canje */
	public void setPuntosCanje(String puntosCanje) {
		indice = listaCampos.get("puntosCanje");
		valores.put(indice, puntosCanje);
	}

	/** Getter Monto Descuento Provimillas */
	public String getMontoDescuentoProvimillas() {
		indice = listaCampos.get("montoDescuentoProvimillas");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Monto Descuento Provimillas */
	public void setMontoDescuentoProvimillas(String montoDescuentoProvimillas) {
		indice = listaCampos.get("montoDescuentoProvimillas");
		valores.put(indice, montoDescuentoProvimillas);
	}

	/** Getter Preautorizacion Anulada */
	public String getPreautorizacionAnulada() {
		indice = listaCampos.get("preautorizacionAnulada");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Preautorizacion Anulada */
	public void setPreautorizacionAnulada(String preautorizacionAnulada) {
		indice = listaCampos.get("preautorizacionAnulada");
		valores.put(indice, preautorizacionAnulada);
	}

	/** Getter Numero Prestamo */
	public String getNumeroPrestamo() {
		indice = listaCampos.get("numeroPrestamo");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter NumeroPrestamo */
	public void setNumeroPrestamo(String numeroPrestamo) {
		indice = listaCampos.get("numeroPrestamo");
		valores.put(indice, numeroPrestamo);
	}

	/** Getter Monto Comision */
	public String getMontoComision() {
		indice = listaCampos.get("comisionCashback");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Monto Comision */
	public void setMontoComision(String montoComision) {
		indice = listaCampos.get("comisionCashback");
		valores.put(indice, montoComision);
	}

	/** Getter Monto Donacion */
	public String getMontoDonacion() {
		indice = listaCampos.get("montoDonacion");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Monto Donacion */
	public void setMontoDonacion(String montoDonacion) {
		indice = listaCampos.get("montoDonacion");
		valores.put(indice, montoDonacion);
	}

	/** Getter Codigo Origen de Fondos */
	public String getCodOrigenFondos() {
		indice = listaCampos.get("codOrigenFondos");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Codigo Origen de Fondos */
	public void setCodOrigenFondos(String codOrigenFondos) {
		indice = listaCampos.get("codOrigenFondos");
		valores.put(indice, codOrigenFondos);
	}

	/** Getter Tipo Cuenta / Tipo Criptomoneda */
	public String getTipoCuenta() {
		// tipoCuenta and tipoCriptomoneda both map to tag 38, so this getter and
		// getTipoCriptomoneda always agree.
		indice = listaCampos.get("tipoCuenta");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Tipo Cuenta / Tipo Criptomoneda */
	public void setTipoCuenta(String tipoCuenta) {
		indice = listaCampos.get("tipoCuenta");
		valores.put(indice, tipoCuenta);
	}

	/** Getter Tipo Criptomoneda */
	public String getTipoCriptomoneda() {
		indice = listaCampos.get("tipoCriptomoneda");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Tipo Criptomoneda */
	public void setTipoCriptomoneda(String tipoCriptomoneda) {
		indice = listaCampos.get("tipoCriptomoneda");
		valores.put(indice, tipoCriptomoneda);
	}

	/** Getter Telefono Adquiriente */
	public String getTelefonoAdquiriente() {
		indice = listaCampos.get("telefonoAdquiriente");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Telefono Adquiriente */
	public void setTelefonoAdquiriente(String telefonoAdquiriente) {
		indice = listaCampos.get("telefonoAdquiriente");
		valores.put(indice, telefonoAdquiriente);
	}

	/** Getter Telefono Emisor */
	public String getTelefonoEmisor() {
		indice = listaCampos.get("telefonoEmisor");
		if (valores.containsKey(indice))
			return valores.get(indice);

		return "";
	}

	/** Setter Telefono Emisor */
	public void setTelefonoEmisor(String telefonoEmisor) {
		indice = listaCampos.get("telefonoEmisor");
		valores.put(indice, telefonoEmisor);
	}

	/**
	 * extraerTag reads tags from this text, and the update methods pass it on and keep the
	 * result. Until this or an update method is called it is "".
	 */
	public void setTextoRegistro(String textoRegistro) {
		// Replacing the text does not touch valores; extraerTag must be called to load the new
		// text into the map.
		this.textoRegistro = textoRegistro;
	}

	public String getVtId() {
		return vtId;
	}

	public void setVtId(String vtId) {
		this.vtId = vtId;
	}

	/** Arma el registro de tags; actualmente retorna una cadena vacia */
	public String armarTag() throws VPosException {
		StringBuffer registro = new StringBuffer();

		return registro.toString();

	}

	/** Carga los valores de los tags 1..CANT_TAG desde el texto del registro */
	public void extraerTag() throws VPosException {

		String valor = "";
		int indice = 0;

		// Walks tag numbers 1 to CANT_TAG; the local indice shadows the field, so the field keeps
		// whatever the last accessor stored.
		for (int i = 0; i < CANT_TAG; i++) {
			indice = i + 1;
			try {
				// Each tag is read from the current record text by its number as a string, for
				// example "23" for numeroReferencia; the value overwrites anything a setter stored
				// for that number.
				valor = Util.tagMessage(textoRegistro, indice + "");
				valores.put(indice, valor);

			} catch (Exception e) {
				// A tag that cannot be read still gets an entry, so later getters see an empty
				// value instead of their default; getTransCode and similar int getters then throw
				// on parse, while getModoPago returns 0.
				valores.put(indice, "");
			}

		}

		System.out.println("");

	}

}
