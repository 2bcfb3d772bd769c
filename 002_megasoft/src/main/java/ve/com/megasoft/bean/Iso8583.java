/*
 * Builds and reads the framed messages of one exchange with a payment host, keeping the fields in
 * an IsoCmdTransport. getRequest encodes the current isoCmd with a Formatter loaded from the XML
 * file given to the constructor and puts a two-byte length header in front. getResponse decodes
 * the reply into isoCmd and copies trimmed values into fields that the getters return.
 * agregarInfoTranscode fills a caller's IsoCmdTransport with message and transaction data looked
 * up by transcode. getRequest should run before getResponse, since it records the request sequence
 * number used in the response log. Failures surface as VPosException with code EH, EI or EJ.
 */
package ve.com.megasoft.bean;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;
import b2b.platform.interfaces.Interface;
import b2b.util.BcdLib;
import b2b.util.MyString;

import beans.Message;
import beans.Transaction;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class Iso8583 extends Interface {
	
	private static final Logger log = LogManager.getLogger(Iso8583.class);
	/**
	 * Starts empty, and setIsoCmd can replace it with the caller's fields to send. A successful
	 * getResponse replaces it again with the decoded reply, so after that it no longer holds the
	 * request.
	 */
	private IsoCmdTransport isoCmd;
	private String xmlFile;

	private String respCode;
	private String descRespuesta;
	private String vtId = "";
	private String secuencia = "0";
	/**
	 * Captured from the outgoing SeqNum in getRequest so the response log line can be matched to
	 * its request; getSecuencia falls back to it while secuencia is null.
	 */
	private String secuenciaRequest = "";
	private String fecha;
	private String hora;
	private String voucher;
	private String voucherRechazoEMV;
	/**
	 * Stays 0 unless the reply carries a non-empty IndicadorSoloCopia.
	 */
	private int soloVoucherCliente = 0;
	private String acquirer;
	private String cardName;
	private String batchNum;
	private String terminal;
	private String afiliacion;
	private String referencia;
	private String authid;
	private String fechaContable = ""; // Fecha de la transaccion en los servidores y fecha con que procesa el banco
	private String montoDiferencia;
	private String montoDescuento;
	private String porcentajeDescuento;
	private String numeroPrestamo;
	private String montoComision;
	private String productosCards;
	private String saldoPuntosCards;
	private String saldoMonedaCards;
	private String saldoDineroCards;
	private String codigoCriptomoneda = "";
	private String montoCriptomoneda = "";
	private String qrURL = "";
	private String referenciaCripto = "";
	private String montoDivisa = "";
	private String tipoMoneda = "";
	private String seqRemesa = "0";
	
	private String workingKey;
	private String indiceWk;

	

	/**
	 * Only the path is stored; the file is read into a new Formatter on each getRequest call.
	 */
	public Iso8583(String xmlFile) {
		isoCmd = new IsoCmdTransport();
		this.xmlFile = xmlFile;
	}

	/**
	 * Returns the encoded frame with a binary length prefix; the prefix counts only the encoded
	 * body, not itself.
	 */
	public byte[] getRequest() throws VPosException {
		byte[] trama = null;
		byte[] buffer = null;
		
		try {
			// Sets the inherited fmt to a fresh Formatter configured from the XML file before
			// encoding.
			fmt = new Formatter();
			fmt.setXMLFile(new File(xmlFile));

			this.secuenciaRequest = isoCmd.getString("SeqNum");

			String datosIsoCmd = isoCmd.toString();
			// The field dump goes through Util.enmascararCamposSensibles unless debug logging is
			// on, so full values reach the log only at debug level.
			if (!log.isDebugEnabled()) {
				datosIsoCmd = Util.enmascararCamposSensibles(datosIsoCmd);
			}
			log.info("\n \n Contenido IsoCmd (" + this.secuenciaRequest + "): " + datosIsoCmd + "\n \n ");

			trama = this.encode(isoCmd);

			int headerLen = 2;

			// The body length in hex is fitted to four characters (headerLen * 2) and then turned
			// into bytes; for a 300-byte body Integer.toHexString gives "12c".
			String strHeader = MyString.ajustaNum(Integer.toHexString(trama.length), headerLen * 2);

			byte[] head = BcdLib.hexStr_bytes(strHeader);
			// Taken from the converted array rather than assumed to be 2, so the copy offsets
			// follow whatever BcdLib.hexStr_bytes produced.
			int largo = head.length;

			buffer = new byte[largo + trama.length];

			System.arraycopy(head, 0, buffer, 0, largo);
			System.arraycopy(trama, 0, buffer, largo, trama.length);

			return buffer;

		} catch (Exception e) {
			log.error("getRequest byte[] : EH ", e);
			throw new VPosException("EH");
		}	
	}

	/**
	 * Decoding and field extraction are separate try blocks but both report code EI. If decode
	 * throws, isoCmd keeps the request fields because the assignment never happens.
	 */
	public void getResponse(byte[] trama) throws VPosException {
		NumberFormat formatterFecha = new DecimalFormat("0000");
		NumberFormat formatterHora = new DecimalFormat("000000");
		Format formatterAnno = new SimpleDateFormat("yyyy");
		
		try {
			isoCmd = decode(trama);
		} catch (Exception e) {
			log.error("getRequest : EI ", e);
			throw new VPosException("EI");
		}
		
		try {
			String datosIsoCmd = isoCmd.toString();
			if (!log.isDebugEnabled()) {
				datosIsoCmd = Util.enmascararCamposSensibles(datosIsoCmd);
			}
			log.info("\n \n Respuesta : --->>" + this.secuenciaRequest + "): " + datosIsoCmd + "\n \n ");
			
			respCode = procesarString(isoCmd.getString("b039"));
			descRespuesta = procesarString(isoCmd.getString("PaymentRespcode"));

			// With no description from the host, code 00 takes its text from TablaMensajes under
			// codretorno, and every other code, including an empty one, gets a generic failure
			// text.
			if (descRespuesta.length() == 0) {
				if (respCode.equals("00"))
					descRespuesta = TablaMensajes.getMessageError("codretorno", respCode);
				else
					descRespuesta = "TRANSACCION FALLIDA";
			}
			
			// Stored untrimmed and possibly null here; getVtId trims it on read.
			vtId = isoCmd.getString("vtid");
			secuencia = procesarString(isoCmd.getString("seqnum"));
			
			// Hacemos formato de la hora y fecha
			fecha = procesarString(isoCmd.getString("b013"));
			// b013 is read as an integer, padded to four digits and prefixed with the current year
			// from the local clock, so "315" becomes the year followed by "0315". A non-numeric
			// value throws and ends as EI.
			if (!fecha.equals("")) {
				fecha = formatterFecha.format(Integer.parseInt(fecha));
				fecha = formatterAnno.format(new Date()) + fecha;
			}
			// Padded to six digits, so "93015" becomes "093015".
			hora = procesarString(isoCmd.getString("b012"));
			if (!hora.equals(""))
				hora = formatterHora.format(Integer.parseInt(hora));
			
			voucher = procesarString(isoCmd.getString("voucher"));
			voucherRechazoEMV = procesarString(isoCmd.getString("VoucherAdicional"));
			// Verifica si esta lleno y si es diferente de vacio para convertir en entero
			if (isoCmd.getString("IndicadorSoloCopia") != null && isoCmd.getString("IndicadorSoloCopia").length()>0)
				soloVoucherCliente = Integer.parseInt(procesarString(isoCmd.getString("IndicadorSoloCopia")));

			acquirer = procesarString(isoCmd.getString("authname"));
			cardName = procesarString(isoCmd.getString("cardname"));
			
			batchNum = procesarString(isoCmd.getString("batchnum"));
			// Missing values default to "0" here, for seqRemesa and for porcentajeDescuento, so
			// these three never come back empty.
			if (batchNum.equals(""))
				batchNum = "0";
			
			referencia = procesarString(isoCmd.getString("b037"));
			terminal = procesarString(isoCmd.getString("b041"));
			afiliacion = procesarString(isoCmd.getString("b042"));
			authid = procesarString(isoCmd.getString("b038"));
			seqRemesa = procesarString(isoCmd.getString("SeqRemesa"));
			if (seqRemesa.equals(""))
				seqRemesa = "0";
			
			fechaContable = procesarString(isoCmd.getString("FechaAdicional"));
			montoDiferencia = procesarString(isoCmd.getString("monto_dif"));
			montoDescuento = procesarString(isoCmd.getString("monto_descuento"));
			porcentajeDescuento = procesarString(isoCmd.getString("Porc_Desc"));
			if (porcentajeDescuento.equals(""))
				porcentajeDescuento = "0";
			
			// The Ref field feeds both numeroPrestamo and referenciaCripto, and Saldodisp below
			// feeds both saldoMonedaCards and saldoDineroCards.
			numeroPrestamo = procesarString(isoCmd.getString("Ref"));
			montoComision = procesarString(isoCmd.getString("montocomision"));
			
			productosCards = procesarString(isoCmd.getString("productos_disponibles"));
			saldoMonedaCards = procesarString(isoCmd.getString("Saldodisp"));
			saldoDineroCards = procesarString(isoCmd.getString("Saldodisp"));
			saldoPuntosCards = procesarString(isoCmd.getString("saldo_puntos"));
			
			codigoCriptomoneda = procesarString(isoCmd.getString("codigocriptomoneda"));
			montoCriptomoneda = procesarString(isoCmd.getString("montocriptomoneda"));
			qrURL = procesarString(isoCmd.getString("qrurl"));
			referenciaCripto = procesarString(isoCmd.getString("Ref"));
			montoDivisa = procesarString(isoCmd.getString("MontoDivisa"));
			tipoMoneda = procesarString(isoCmd.getString("b049"));

			// Working key and its pin pad index, both empty strings when the reply lacks them.
			workingKey = procesarString(isoCmd.getString("wk"));
			indiceWk = procesarString(isoCmd.getString("PinPadIdx"));

			
		} catch (Exception e) {
			log.error("getRequest : EI ", e);
			throw new VPosException("EI");
		}
	}

	/**
	 * Each field assigned through this helper is non-null after getResponse, which the getters
	 * that skip null checks depend on.
	 */
	private String procesarString(String cadena) {
		// hace el trim de la variable, si es null devuelve vacio para evitar null pointer
		cadena = cadena == null ? "" : cadena;
		cadena = cadena.trim();

		return cadena;
	}
	
	/**
	 * Works on the isoCmd parameter, not the field, and returns that same object. The message
	 * definition and the transaction info both come from the XMLMessage data at ruta, keyed by
	 * transcode, and lookup failures are rethrown as EJ with the cause attached.
	 */
	public IsoCmdTransport agregarInfoTranscode(int transcode, IsoCmdTransport isoCmd, String tipo, String ruta, String version)
			throws VPosException {
		try {
			XMLMessage xml = new XMLMessage();
			xml.setRuta(ruta);
			Message m = xml.getMessTranscode(transcode);
			Transaction t = xml.getTranscodeInfo(transcode);

			isoCmd.addField("version_app", version);
			isoCmd.addField("requestPrivateBmp", t.getReqBmp());
			isoCmd.addField("tipoTrans", t.getProcCode());
			isoCmd.addField("msgId", m.getMsgid());
			isoCmd.addField("mensaje", m.getMsgName());
			isoCmd.addField("PrimaryBitmap", m.getMsgBmp());
			isoCmd.addField("IMsgType", m.getMsgType());
			isoCmd.addField("trans", tipo);

			return isoCmd;
		} catch (Exception e) {
			log.error("agregarInfoTranscode : EJ ", e);
			throw new VPosException("EJ", e);
		}
	}

	/**
	 * Getters of this form replace a null field with a default and store it, so later reads see
	 * the same value.
	 */
	public String getRespCode() {
		if (respCode == null)
			respCode = "";
		
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	
	public void setDescRespuesta(String descRespuesta) {
		this.descRespuesta = descRespuesta;
	}

	public String getAcquirer() {
		if (acquirer == null)
			acquirer = "";
		acquirer = acquirer.trim();
		
		return acquirer;
	}
	
	public String getCardName() {
		if (cardName == null)
			cardName = "";
		cardName = cardName.trim();
		
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	
	public String getVoucher() {
		return voucher;
	}

	public String getSecuencia() {
		if (secuencia == null)
			secuencia = this.secuenciaRequest;
		
		return secuencia;
	}
	
	public String getBatchNum() {
		if (batchNum == null)
			batchNum = "0";
		
		return batchNum;
	}

	public String getFecha() {
		if (fecha == null)
			fecha = "";
		
		return fecha;
	}	
	
	public String getHora() {
		if (hora == null)
			hora = "";
		
		return hora;
	}
	
	public String getAfiliacion() {
		if (afiliacion == null)
			afiliacion = "";
		afiliacion = afiliacion.trim();
		
		return afiliacion;
	}
	
	public String getReferencia() {
		if (referencia == null)
			referencia = "";
		
		return referencia;
	}
	
	public String getTerminal() {
		if (terminal == null)
			terminal = "";
		terminal = terminal.trim();
		
		return terminal;
	}
	
	public String getAuthid() {
		if (authid == null)
			authid = "";
		
		return authid;
	}
	
	public String getWorkingKey() {
		return this.workingKey;
	}
	
	public String getIndiceWk() {
		return this.indiceWk;
	}
	
	public String getDescRespuesta() {
		return descRespuesta;
	}
	
	/**
	 * Trims and stores vtId, turning null into an empty string.
	 */
	public String getVtId() {
		vtId = procesarString(vtId);
		
		return this.vtId;
	}
	
	public void setVtid(String sVtid) {
		this.vtId = sVtid;
	}
	
	public String getFechaContable() {
		return this.fechaContable;
	}
	
	/**
	 * Calls equals on the field, so it needs getResponse to have run first, since before that the
	 * field is null. An empty amount reads as "0"; getMontoDiferencia works the same way.
	 */
	public String getMontoDescuento() {
		if (montoDescuento.equals(""))
			montoDescuento = "0";
		
		return this.montoDescuento;
	}
	
	public String getMontoDiferencia() {
		if (montoDiferencia.equals(""))
			montoDiferencia = "0";
		
		return this.montoDiferencia;
	}
	
	public String getPorcentaDescuento() {
		return this.porcentajeDescuento;
	}

	public String getNumeroPrestamo() {
		return this.numeroPrestamo;
	}

	public void setNumeroPrestamo(String numeroPrestamo) {
		this.numeroPrestamo = numeroPrestamo;
	}
	
	public String getMontoComision() {
		return this.montoComision;
	}

	public void setMontoComision(String montoComision) {
		this.montoComision = montoComision;
	}

	public IsoCmdTransport getIsoCmd() {
		return this.isoCmd;
	}

	public void setIsoCmd(IsoCmdTransport isoCmd) {
		this.isoCmd = isoCmd;
	}

	/**
	 * A product list of "0" is reported as empty, as is null.
	 */
	public String getProductosCards() {
		if (productosCards == null)
			productosCards = "";
		if (productosCards.equals("0"))
			productosCards = "";

		return this.productosCards;
	}

	public String getSaldoMonedaCards() {
		return this.saldoMonedaCards;
	}

	public String getSaldoDineroCards() {
		return this.saldoDineroCards;
	}

	public String getSaldoPuntosCards() {
		return this.saldoPuntosCards;
	}

	public String getSeqRemesa() {
		return this.seqRemesa;
	}

	public void setSeqRemesa(String seqRemesa) {
		this.seqRemesa = seqRemesa;
	}

	public String getVoucherRechazoEMV() {
		return this.voucherRechazoEMV;
	}

	/**
	 * 0 unless the last reply had IndicadorSoloCopia.
	 */
	public int getSoloVoucherCliente() {
		return this.soloVoucherCliente;
	}

	public String getCodigoCriptomoneda() {
		return this.codigoCriptomoneda;
	}

	public void setCodigoCriptomoneda(String codigoCriptomoneda) {
		this.codigoCriptomoneda = codigoCriptomoneda;
	}

	public String getMontoCriptomoneda() {
		return this.montoCriptomoneda;
	}

	public void setMontoCriptomoneda(String montoCriptomoneda) {
		this.montoCriptomoneda = montoCriptomoneda;
	}

	public String getQrURL() {
		return qrURL;
	}

	public void setQrURL(String qrURL) {
		this.qrURL = qrURL;
	}

	public String getReferenciaCripto() {
		return referenciaCripto;
	}

	public String getMontoDivisa() {
		return montoDivisa;
	}

	public String getTipoMoneda() {
		return tipoMoneda;
	}

	public void setTipoMoneda(String tipoMoneda) {
		this.tipoMoneda = tipoMoneda;
	}

}
