/*
 * Holds one transaction control record as a fixed list of 40 named fields, each kept as text in a
 * map and written as a numbered tag whose number is the field's position plus one. Every field
 * accessor turns its field name into a position through buscarIndice, and each field getter
 * returns a default (empty, 0 or "0000") when its key was never stored. armarTag writes every
 * field in list order into one tagged line. extraerTag does the reverse, filling the map from the
 * text given to setTextoRegistro. The update methods change both the map and that stored text, so
 * for those fields the two stay in step.
 */
package ve.com.megasoft.bean;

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
 * Each accessor looks up its field by name at call time, so a field's tag number follows its place
 * in campos rather than any constant.
 */
public class RegistroControlBean {
	/**
	 * Shared formatters matching the text forms of the fecha and hora fields and of the two
	 * combined.
	 */
	public final static Format formatoFecha = new SimpleDateFormat("yyyyMMdd");
	public final static Format formatoHora = new SimpleDateFormat("HH:mm:ss");
	public final static Format formatoFechaHora = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	/**
	 * Pads a number to six digits, so 42 formats as "000042".
	 */
	public final static NumberFormat formatterLoteRemesa = new DecimalFormat("000000");

	/**
	 * Order matters: a field's position fixes its tag number in armarTag, extraerTag and the
	 * update methods, so inserting or reordering names renumbers every later tag; transCode is tag
	 * 1 and telefonoAdquiriente is tag 40.
	 */
	private String campos[] = { "transCode", "adquiriente", "numeroTarjetaEnmascarado", "cardName", "montoTransaccion", "numeroTarjetaEnClaro", "tipoCuentaDesc", "numSeq", "secOrig", "nombre", "bancoOrigenFondos", "fecha", "hora",
			"lote", "modoPago", "tipoTarjeta", "authId", "montoDescuento", "montoDiferencia",
			"nombrePrograma", "terminal", "afiliacion", "referencia", "referenciaAutorizacion", "mode", "fechaContable", "montoAvance", "idMesero", "remesa", "marcaReverso",
			"numeroCuotas", "montoDescuentoProvimillas", "preautorizacionAnulada", "numeroPrestamo", "montoComision", "montoDonacion", "acqCode", "tipoCuenta", "telefonoEmisor", "telefonoAdquiriente" };

	/**
	 * Holds only fields that were set or extracted; a missing key is what makes the getters and
	 * armarTag fall back to their defaults.
	 */
	private Map<String,String> valores = new LinkedHashMap<String,String>();

	/**
	 * Tagged text of the record as given to setTextoRegistro; extraerTag reads it and the update
	 * methods patch single tags in it.
	 */
	private String textoRegistro = "";
	/**
	 * Kept apart from the map, so armarTag never writes it and extraerTag never fills it.
	 */
	private String vtId = "";
	/**
	 * Scratch position overwritten by every accessor call; it carries no meaning from one call to
	 * the next.
	 */
	private int indice = 0;

	/**
	 * 0 transCode= Tipo de Transaccion
	 */
	public int getTransCode() {
		indice =buscarIndice("transCode");

		// Numeric fields are stored as text, so a stored empty or non-numeric value makes parseInt
		// throw NumberFormatException.
		if (valores.containsKey(campos[indice]))
			return Integer.parseInt(valores.get(campos[indice]));
		else
			return 0;
	}

	public void setTransCode(int transCode) {
		indice =buscarIndice("transCode");

		// The int is stored as its decimal text, so 200 becomes "200".
		valores.put(campos[indice], transCode + "");

	}

	public void updateTransCode(int transCode) {
		indice =buscarIndice("transCode");
		valores.put(campos[indice], transCode + "");
		// The tag number is position plus one, so transCode at position 0 rewrites tag 1 in the
		// stored text; setTransCode alone would leave that text unchanged.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", transCode + "");
	}

	/**
	 * 1 adquiriente= Nombre del la entidadFinanciera de donde proviene la tarjeta
	 */
	public String getAdquiriente() {
		// Text getters return the stored value as is, including null if null was set, because
		// containsKey is true for a key mapped to null.
		indice =buscarIndice("adquiriente");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setAdquiriente(String adquiriente) {
		indice =buscarIndice("adquiriente");

		valores.put(campos[indice], adquiriente);
	}

	/**
	 * 2 numeroTarjetaEnmascarado, guardado codificado
	 */
	public String getNumeroTarjetaEnmascarado() {
		indice =buscarIndice("numeroTarjetaEnmascarado");

		// A missing key returns empty without calling decode; an empty stored value is also
		// returned unchanged.
		if (!valores.containsKey(campos[indice])) {
			return "";
		}
		String valor = valores.get(campos[indice]);

		if (valor.length() > 0) {
			valor = Encode.decode(valor);
		}
		return valor;
	}

	public void setNumeroTarjetaEnmascarado(String numeroTarjetaEnmascarado) {
		indice =buscarIndice("numeroTarjetaEnmascarado");
		// Stored as given while the getter decodes it, so the argument is expected already
		// encoded.
		valores.put(campos[indice], numeroTarjetaEnmascarado);

	}

	/**
	 * 3
	 * nombre del plan o la tarjeta
	 */

	public String getCardName() {
		indice =buscarIndice("cardName");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setCardName(String cardName) {
		indice =buscarIndice("cardName");
		valores.put(campos[indice], cardName);

	}

	/**
	 * 4
	 * montoTransaccion= monto de la transaccion
	 */
	public String getMontoTransaccion() {
		indice =buscarIndice("montoTransaccion");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoTransaccion(String montoTransaccion) {
		indice =buscarIndice("montoTransaccion");
		valores.put(campos[indice], montoTransaccion);
	}

	/**
	 * 5
	 * numeroTarjetaEnClaro= numero de la tarjeta, guardado codificado
	 */
	public String getNumeroTarjetaEnClaro() {
		indice =buscarIndice("numeroTarjetaEnClaro");

		if (!valores.containsKey(campos[indice])) {
			return "";
		}
		String valor = valores.get(campos[indice]);

		if (valor.length() > 0) {
			// Same decode rule as the masked card number: only non-empty values are decoded.
			valor = Encode.decode(valor);
		}
		return valor;
	}

	public void setNumeroTarjetaEnClaro(String numeroTarjetaEnClaro) {
		indice =buscarIndice("numeroTarjetaEnClaro");
		// Stored as given and decoded by the getter, so the argument is expected already encoded.
		valores.put(campos[indice], numeroTarjetaEnClaro);
	}

	/**
	 * 6
	 * nombre de la cuenta si la hubiera
	 */
	public String getTipoCuentaDesc() {
		indice =buscarIndice("tipoCuentaDesc");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setTipoCuentaDesc(String tipoCuentaDesc) {
		indice =buscarIndice("tipoCuentaDesc");
		valores.put(campos[indice], tipoCuentaDesc);
	}

	/**
	 * 7
	 * numSeq= numero de secuencia de la transaccion
	 */
	public int getNumSeq() {
		indice =buscarIndice("numSeq");

		if (valores.containsKey(campos[indice]))
			return Integer.parseInt(valores.get(campos[indice]));
		else
			return 0;
	}

	public void setNumSeq(int numSeq) {
		indice =buscarIndice("numSeq");
		valores.put(campos[indice], numSeq + "");
	}

	public void updateNumSeq(int numSeq) {

		indice =buscarIndice("numSeq");
		valores.put(campos[indice], numSeq + "");
		// numSeq sits at position 7, so this rewrites tag 8.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", numSeq + "");
	}

	/**
	 * 8 <secOrig>
	 * si es una anulacion, debera estar el numero de secuencia de la transaccion original
	 * sino 0
	 */
	public int getSecOrig() {
		indice =buscarIndice("secOrig");

		if (valores.containsKey(campos[indice]))
			return Integer.parseInt(valores.get(campos[indice]));
		else
			return 0;
	}

	public void setSecOrig(int secOrig) {

		indice =buscarIndice("secOrig");
		// Position 8 is secOrig, the same slot buscarIndice returns, so this writes the same key
		// as updateSecOrig.
		valores.put(campos[8], secOrig + "");
	}

	public void updateSecOrig(int secOrig) {
		indice =buscarIndice("secOrig");
		valores.put(campos[indice], secOrig + "");
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", secOrig + "");
	}

	/**
	 * 9
	 * nombre que va estampado en el voucher
	 */
	public String getNombre() {
		indice =buscarIndice("nombre");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setNombre(String nombre) {
		indice =buscarIndice("nombre");
		valores.put(campos[indice], nombre);
	}

	/**
	 * 10
	 * Fuente de donde se generan los fondos. (fuente de fondos)
	 */
	public String getBancoOrigenFondos() {
		indice =buscarIndice("bancoOrigenFondos");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";

	}

	public void setBancoOrigenFondos(String bancoOrigenFondos) {
		indice =buscarIndice("bancoOrigenFondos");
		valores.put(campos[indice], bancoOrigenFondos);
	}

	/**
	 * 11
	 * fecha de la transaccion formato requerido yyyyMMdd
	 */
	public String getFecha() {
		indice =buscarIndice("fecha");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setFecha(String fecha) {

		indice =buscarIndice("fecha");
		valores.put(campos[indice], fecha);
	}

	public void updateFecha(String fecha) {
		indice =buscarIndice("fecha");

		valores.put(campos[indice], fecha);
		// fecha is position 11, tag 12; it should keep the yyyyMMdd form because getDate parses
		// it.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", fecha);
	}

	/**
	 * 12
	 * HH:mm:ss
	 */
	public String getHora() {
		indice =buscarIndice("hora");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setHora(String hora) {
		indice =buscarIndice("hora");
		valores.put(campos[indice], hora);
	}

	public void updateHora(String hora) {
		indice =buscarIndice("hora");
		valores.put(campos[indice], hora);
		// hora is tag 13 and should stay in HH:mm:ss form for getDate.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", hora);
	}

	public long getDate() {

		// Joining the two fields with no separator gives yyyyMMdd followed by HH:mm:ss, the layout
		// the combined pattern expects; the result is milliseconds since the epoch.
		java.util.Date fechahora = Util.stringToDate(this.getFecha() + this.getHora(), "yyyyMMddHH:mm:ss");
		return fechahora.getTime();
	}

	/**
	 * 13
	 *  numero de lote de la transaccion
	 *
	 */

	public String getLote() {
		indice =buscarIndice("lote");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setLote(String lote) {
		indice =buscarIndice("lote");
		valores.put(campos[indice], lote);
	}

	public void updateLote(String lote) {
		indice =buscarIndice("lote");
		valores.put(campos[indice], lote);
		// lote is position 13, so this rewrites tag 14.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", lote);
	}

	/**
	 * 14
	 * modoPago = modo de pago; 0 si no es numerico
	 *
	 */
	public int getModoPago() {
		indice =buscarIndice("modoPago");
		// Unlike the other int getters, a non-numeric value is caught and 0 returned, so a stored
		// "A" reads as 0.
		int valor = 0;
		if (valores.containsKey(campos[indice])) {
			try {
				valor = Integer.parseInt(valores.get(campos[indice]));
			}
			catch (Exception e) {

			}
			return valor;
		} else
			return 0;
	}

	public void setModoPago(int modoPago) {
		indice =buscarIndice("modoPago");
		valores.put(campos[indice], modoPago + "");
	}

	public void updateModoPago(int modoPago) {
		indice =buscarIndice("modoPago");
		valores.put(campos[indice], modoPago + "");
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", modoPago + "");
	}

	/**
	 * 15 TipoTarjeta
	 */

	public String getTipoTarjeta() {
		indice =buscarIndice("tipoTarjeta");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setTipoTarjeta(String tipoTarjeta) {
		indice =buscarIndice("tipoTarjeta");
		valores.put(campos[indice], tipoTarjeta);
	}

	/**
	 * 16
	 * AUTHID
	 */
	public String getAuthId() {
		indice =buscarIndice("authId");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setAuthId(String authId) {
		indice =buscarIndice("authId");
		valores.put(campos[indice], authId);
	}

	public void updateAuthId(String authId) {
		indice =buscarIndice("authId");
		valores.put(campos[indice], authId + "");
		// authId is position 16, so this rewrites tag 17.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", authId);
	}

	/**
	 * 17
	 * monto que va en el voucher
	 */
	public String getMontoDescuento() {
		indice =buscarIndice("montoDescuento");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoDescuento(String montoDescuento) {
		indice =buscarIndice("montoDescuento");
		valores.put(campos[indice], montoDescuento);
	}

	/**
	 * 18
	 * este monto es el resultado de
	 * (montoTransaccion - montoDescuento)
	 */
	public String getMontoDiferencia() {
		indice =buscarIndice("montoDiferencia");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoDiferencia(String montoDiferencia) {
		indice =buscarIndice("montoDiferencia");
		valores.put(campos[indice], montoDiferencia);
	}

	/**
	 * 18
	 * monto de servicios; comparte el campo con montoDiferencia
	 */
	public String getMontoServicios() {
		// Reads and writes the montoDiferencia key, so setMontoServicios and setMontoDiferencia
		// overwrite each other and both end up in tag 19.
		indice =buscarIndice("montoDiferencia");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoServicios(String montoServicios) {
		indice =buscarIndice("montoDiferencia");
		valores.put(campos[indice], montoServicios);
	}

	/**
	 * 19
	 * nombre del programa o nombre del terminal especial como XML
	 */

	public String getNombrePrograma() {
		indice =buscarIndice("nombrePrograma");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setNombrePrograma(String nombrePrograma) {
		indice =buscarIndice("nombrePrograma");
		valores.put(campos[indice], nombrePrograma);
	}

	/**
	 * 20
	 * terminalId
	 */

	public String getTerminal() {
		indice =buscarIndice("terminal");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setTerminal(String terminal) {
		indice =buscarIndice("terminal");
		valores.put(campos[indice], terminal);
	}

	public void updateTerminal(String terminal) {

		indice =buscarIndice("terminal");
		valores.put(campos[indice], terminal);
		// terminal is position 20, so this rewrites tag 21.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", terminal);
	}

	/**
	 * 21
	 * afiliacion= identificador del comercio
	 *
	 */

	public String getAfiliacion() {
		indice =buscarIndice("afiliacion");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setAfiliacion(String afiliacion) {
		indice =buscarIndice("afiliacion");
		valores.put(campos[indice], afiliacion);
	}

	public void updateAfiliacion(String afiliacion) {
		indice =buscarIndice("afiliacion");
		valores.put(campos[indice], afiliacion);
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", afiliacion);
	}

	/**
	 * 22
	 *  referencia del voucher
	 */
	public String getReferencia() {
		indice =buscarIndice("referencia");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setReferencia(String referencia) {
		indice =buscarIndice("referencia");

		valores.put(campos[indice], referencia);
	}

	public void updateReferencia(String referencia) {
		indice =buscarIndice("referencia");
		valores.put(campos[indice], referencia);
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", referencia);
	}

	/**
	 * 23
	 * referenciaAutorizacion= numero de autorizacion
	 */
	public String getReferenciaAutorizacion() {
		indice =buscarIndice("referenciaAutorizacion");
		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setReferenciaAutorizacion(String referenciaAutorizacion) {
		indice =buscarIndice("referenciaAutorizacion");
		valores.put(campos[indice], referenciaAutorizacion);
	}

	public void updateReferenciaAutorizacion(String referenciaAutorizacion) {
		indice =buscarIndice("referenciaAutorizacion");
		valores.put(campos[indice], referenciaAutorizacion);
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", referenciaAutorizacion);
	}

	/**
	 * 24
	 * mode= modo de entrada
	 */
	public String getMode() {
		indice =buscarIndice("mode");
		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMode(String mode) {
		indice =buscarIndice("mode");
		valores.put(campos[indice], mode);
	}

	public void updateMode(String mode) {
		indice =buscarIndice("mode");
		valores.put(campos[indice], mode);
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", mode);
	}

	/**
	 * 25
	 * fecha contable
	 */
	public String getFechaContable() {
		indice =buscarIndice("fechaContable");
		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";

	}

	public void setFechaContable(String fechaContable) {
		indice =buscarIndice("fechaContable");
		valores.put(campos[indice], fechaContable);
	}

	/**
	 * 26
	 * montoAvance
	 */
	public String getMontoAvance() {
		indice =buscarIndice("montoAvance");
		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";

	}

	public void setMontoAvance(String montoAvance) {
		indice =buscarIndice("montoAvance");
		valores.put(campos[indice], montoAvance);
	}

	/**
	 * 27
	 * id mesero
	 */
	public String getIdMesero() {
		indice =buscarIndice("idMesero");
		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setIdMesero(String idMesero) {
		indice =buscarIndice("idMesero");

		valores.put(campos[indice], idMesero);
	}

	/**
	 * 28
	 *  remesa; "0000" si no esta cargada
	 */
	public String getRemesa() {

		indice =buscarIndice("remesa");

		// An unset remesa reads as "0000" rather than empty, yet armarTag still writes an empty
		// tag 29 for it.
		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "0000";
	}

	public void setRemesa(String remesa) {
		indice =buscarIndice("remesa");
		valores.put(campos[indice], remesa);
	}

	public void updateRemesa(String remesa) {
		indice =buscarIndice("remesa");
		valores.put(campos[indice], remesa);
		// remesa is position 28, so this rewrites tag 29.
		textoRegistro = Util.modificarTags(textoRegistro, (indice + 1) + "", remesa);
	}

	public String getMarcaReverso() {
		// Reads as empty when unset, while armarTag writes "0" for this same missing field.
		indice =buscarIndice("marcaReverso");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMarcaReverso(String marcaReverso) {
		indice =buscarIndice("marcaReverso");
		valores.put(campos[indice], marcaReverso);
	}

	public String getNumeroCuotas() {
		indice =buscarIndice("numeroCuotas");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setNumeroCuotas(String numeroCuotas) {
		indice =buscarIndice("numeroCuotas");
		valores.put(campos[indice], numeroCuotas);
	}

	public String getMontoDescuentoPrvimillas() {
		// The key used is montoDescuentoProvimillas, position 31, tag 32.
		indice =buscarIndice("montoDescuentoProvimillas");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoDescuentoPrvimillas(String montoDescuentoPrvimillas) {
		indice =buscarIndice("montoDescuentoProvimillas");
		valores.put(campos[indice], montoDescuentoPrvimillas);
	}

	public String getPreautorizacionAnulada() {
		// Reads as empty when unset, while armarTag writes "0" for this same missing field.
		indice =buscarIndice("preautorizacionAnulada");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setPreautorizacionAnulada(String preautorizacionAnulada) {
		indice =buscarIndice("preautorizacionAnulada");
		valores.put(campos[indice], preautorizacionAnulada);
	}

	public String getNumeroPrestamo() {
		indice =buscarIndice("numeroPrestamo");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setNumeroPrestamo(String numeroPrestamo) {
		indice =buscarIndice("numeroPrestamo");
		valores.put(campos[indice], numeroPrestamo);
	}

	public String getMontoComision() {
		indice =buscarIndice("montoComision");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoComision(String montoComision) {
		indice =buscarIndice("montoComision");
		valores.put(campos[indice], montoComision);
	}

	public String getMontoDonacion() {
		indice =buscarIndice("montoDonacion");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setMontoDonacion(String montoDonacion) {
		indice =buscarIndice("montoDonacion");
		valores.put(campos[indice], montoDonacion);
	}

	public String getAcqcode() {
		// The key used is acqCode, position 36, tag 37.
		indice =buscarIndice("acqCode");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setAcqcode(String acqCode) {
		indice =buscarIndice("acqCode");
		valores.put(campos[indice], acqCode);
	}

	public String getTipoCuenta() {
		indice =buscarIndice("tipoCuenta");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setTipoCuenta(String tipoCuenta) {
		indice =buscarIndice("tipoCuenta");
		valores.put(campos[indice], tipoCuenta);
	}

	public String getTelefonoAdquiriente() {
		// telefonoAdquiriente is the last field, position 39, tag 40; telefonoEmisor comes before
		// it as tag 39 even though its accessors follow these.
		indice =buscarIndice("telefonoAdquiriente");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setTelefonoAdquiriente(String telefonoAdquiriente) {
		indice =buscarIndice("telefonoAdquiriente");
		valores.put(campos[indice], telefonoAdquiriente);
	}

	public String getTelefonoEmisor() {
		indice =buscarIndice("telefonoEmisor");

		if (valores.containsKey(campos[indice]))
			return valores.get(campos[indice]);
		else
			return "";
	}

	public void setTelefonoEmisor(String telefonoEmisor) {
		indice =buscarIndice("telefonoEmisor");
		valores.put(campos[indice], telefonoEmisor);
	}

	public int cantCampos() {
		// Returns 40, one per tag from 1 to 40.
		return campos.length;
	}

	/**
	 * Must be called before extraerTag or any update method, since both work on this text.
	 */
	public void setTextoRegistro(String textoRegistro) {
		this.textoRegistro = textoRegistro;
	}

	public String getVtId() {
		return vtId;
	}

	public void setVtId(String vtId) {
		this.vtId = vtId;
	}

	/**
	 * Arma el registro con un tag numerado (posicion + 1) por campo.
	 */

	public String armarTag() throws VPosException {

		// Builds one line holding a tag for every field, in campos order whatever the map's order,
		// ending in CR LF.
		StringBuffer registro = new StringBuffer();
		String aux = "";
		String valor = "";

		for (int i = 0; i < campos.length; i++) {

			// A stored value wins even if it is empty; the defaults below apply only when the key
			// is missing.
			if (valores.containsKey(campos[i]))
				valor = valores.get(campos[i]);
			else {
				// These two flags default to "0" when unset.
				if (campos[i].equals("preautorizacionAnulada") || campos[i].equals("marcaReverso")) {
					valor = "0";
				} else if (campos[i].indexOf("monto") > -1) {
					valor = "0.00";
				} else
					valor = "";
			}
			// For example, transCode 5 at position 0 becomes <1>5</1>, and an unset montoAvance at
			// position 26 becomes <27>0.00</27>.
			aux = "<" + (i + 1) + ">" + valor + "</" + (i + 1) + ">";
			registro.append(aux);
		}
		registro.append('\r').append('\n');
		return registro.toString();
	}

	/**
	 * Overwrites the value for every field from textoRegistro, replacing anything set earlier, so
	 * values that must survive have to be set after this call.
	 */
	public void extraerTag() throws VPosException {

		String valor = "";
		// This local indice hides the field, so extraction leaves the accessors' scratch position
		// untouched.
		int indice = 0;

		for (int i = 0; i < campos.length; i++) {
			indice = i + 1;
			// Tag number i + 1 mirrors armarTag, so text produced there maps back onto the same
			// fields.
			valor = Util.tagMessage(this.textoRegistro, indice + "");

			// Every field gets a key whatever its tag yields, so after this call the getters no
			// longer fall back to defaults such as "0000" for remesa.
			valores.put(campos[i], valor);

		}

	}

	/**
	 * Linear search over the 40 names, at most 40 comparisons for each accessor call.
	 */
	private int buscarIndice(String campo) {
		for (int i = 0; i < campos.length; i++) {
			if (campos[i].equals(campo)) {
				return i;
			}
		}
		// An unknown name falls back to position 0, transCode, so a misspelled literal would read
		// and write tag 1.
		return 0;
	}
}
