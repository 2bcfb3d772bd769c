/*
 * Shared base for card transactions: it holds the configuration objects, pinpad, card stripe data
 * and the DatosCards record that subclasses fill in, and offers the steps those subclasses call.
 * recuperarPinblock runs the logon through the static ConfiguracionLogon state, picks the master
 * key index and working key, and asks the pinpad for a PIN block, which it stores on DatosCards.
 * voucher and voucherError turn the host's voucher text, or a locally built fallback, into
 * merchant and client receipts and save them through VoucherConstructor. Failures surface as
 * VPosException carrying a response code or message.
 */
package ve.com.megasoft.cards.txn;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.formas.AbstractDialogoBase;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

public class AbtractTransaccion {
	
	
	private static final Logger log = LogManager.getLogger(AbtractTransaccion.class);
	
	protected ConfiguracionVU configuracion = null;
	protected ConfiguracionVP sistConfiguracion = null;
	protected ConfiguracionLogon configuracionLogon = null;
	protected String tipoProceso = "";
	protected Pinpad tarjeta = null;
	/**
	 * Holds the failure of the latest step; subclasses set it and callers read it through
	 * getExcTrx.
	 */
	protected VPosException excTrx = null;
	protected JFrame parent = null;
	protected AbstractDialogoBase dialogo = null;
	protected transient ImageIcon imagenEspera = ConfiguracionVU.iSolicitarPin;
	protected Map <String, CamposEspeciales> valoresEspecialesDialogo = new HashMap<String, CamposEspeciales>();
	protected String[] datos;
	protected boolean aceptar = false;
	protected DatosCards datosCards = null;
	protected DatosCards datosCardsConsulta = null;
	protected DatosCards datosCardsVuelto = null;
	protected Banda banda = null;
	/**
	 * Keyed by account type code as a decimal string; element 1 of each value is a Double amount
	 * read by voucherManual, and the LinkedHashMap keeps insertion order for the receipt lines.
	 */
	protected Map<String, Object[]> listaSaldosCards = new LinkedHashMap<String, Object[]>();
	protected String track2 = "";
	/**
	 * pinPadIdx, wk and pinBlock are filled by recuperarPinblock.
	 */
	protected int pinPadIdx = 0;
	protected String wk = "";
	protected String pinBlock = "";
	/**
	 * Starts true and is cleared only by voucherManual when the response code is not "00".
	 */
	protected boolean voucherAprobada = true;

	/**
	 * If ConfiguracionVP.getInstance throws, the constructor returns at once and parent,
	 * configuracion and datosCards stay unset.
	 */
	public AbtractTransaccion(JFrame parent, ConfiguracionVU configuracion, DatosCards datosCards) throws VposUniversalException{
		log.info("constructor - 1");
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			return;
		}
		
		this.parent = parent;
		this.configuracion = configuracion;
		this.datosCards = datosCards;
	}
	
	/**
	 * Requires datosCards, tarjeta and banda to be set, and track2 as well when logon mode is 0.
	 * In mode 0 the amount, track 2, account type "0" and auth name are pushed into
	 * ConfiguracionLogon before getLogon runs; mode 1 reads the keys per terminal id, and any
	 * other mode uses the global keys.
	 */
	protected void recuperarPinblock() throws VPosException{
		String monto = Conversion.formatMontoEntero(datosCards.getMontoCompra().doubleValue());
		ConfiguracionLogon.setVtId(datosCards.getVtId());
		if(this.sistConfiguracion.getLogon() == 0) {
			ConfiguracionLogon.setAmount(monto);
			ConfiguracionLogon.setTrack2(track2);
			ConfiguracionLogon.setTipoCuenta("0");
			ConfiguracionLogon.setAuthName("cards"); 
		}
		
		ConfiguracionLogon.getLogon();
		
		if(this.sistConfiguracion.getLogon() == 1) {
			// The master key value must be a decimal integer; parseInt sits outside the try, so a
			// non-numeric value escapes as NumberFormatException rather than VPosException.
			pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(datosCards.getVtId()));
			wk = ConfiguracionLogon.getWkey(datosCards.getVtId());
		}else {
			pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
			wk = ConfiguracionLogon.getWkey();
		}
		// A serial link failure maps to code "BF"; any other failure is rethrown with its own
		// message, so callers see only VPosException.
		try {
			pinBlock = tarjeta.pinBlock(pinPadIdx, banda, datosCards.getMontoCompra(false), wk);
		} catch(SerialConnectionException sce){
			log.error("preProceso: SerialConnectionException", sce);
			throw new VPosException("BF");
		}catch(Exception e){
			log.error("preProceso: VPosException", e);
			throw new VPosException(e.getMessage());
		}
		
		// Later steps read the PIN block from datosCards.
		datosCards.setPinBlock(pinBlock);
	}
	
	/**
	 * Prefers the host voucher: when the text holds "<P1>" and also contains "</P1>", the part
	 * from "<P1>" onward is parsed by VoucherConstructor; otherwise voucherManual builds a
	 * fallback. Example: "HDR<P1>x</P1>" yields "<P1>x</P1>".
	 */
	protected void voucher() throws VPosException{
		log.info("Inicio de proceso de generar los voucher de la transaccion");
		String[] vouchers = null;

		try{
			String contenido="";
			int index;
			index=datosCards.getVoucher().indexOf("<P1>");
			if (index>=0 && datosCards.getVoucher().indexOf("</P1>")>0){
				contenido = datosCards.getVoucher().substring(index);
			}

			if (contenido.equals("")){
				vouchers = voucherManual();
			}else{
				vouchers = VoucherConstructor.voucherRecibido(contenido);
			}
		}catch(VPosException e){
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}

		Object[] valores = null;
		try{
			// The approval flag is true only for response code "00". The last argument is true
			// here and false in voucherError, and only this path keeps the merchant copy in
			// reciboComercio. valores[0] is the saved path and valores[1] the client-only flag.
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, datosCards.getVtId(),
					datosCards.getNumSeq(), datosCards.getCodRespuesta(), datosCards.isSoloVoucherCliente(),
					datosCards.getCodRespuesta().equals("00"), false, true);
			datosCards.setPathVoucher((String)valores[0]);
			datosCards.setSoloVoucherCliente((Boolean)valores[1]);
			datosCards.setReciboComercio(vouchers[0]);
		}catch(VPosException e){
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}finally{
			log.info("Final de proceso de generar los voucher de la transaccion");
		}
	}
	
	/**
	 * Chooses the receipt source the same way as voucher, but saves with the last guardarVoucher
	 * flag false and leaves reciboComercio untouched.
	 */
	public void voucherError(int detalle, boolean opcion, String codResp)  throws VPosException{
		String[] vouchers = null;
		try{
				String contenido = "";
				int index = datosCards.getVoucher().indexOf("<P1>"); 
				if (index>=0){
					if (datosCards.getVoucher().indexOf("</P1>")>0) 
						contenido = datosCards.getVoucher().substring(index); 
				}

				if (contenido.equals("")){
						vouchers = voucherManual();
				}else{
						vouchers = VoucherConstructor.voucherRecibido(contenido);
				}
		}catch(VPosException e){
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}

		Object[] valores = null;
		try{
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, datosCards.getVtId(), 
					datosCards.getNumSeq(), datosCards.getCodRespuesta(), datosCards.isSoloVoucherCliente(),
					datosCards.getCodRespuesta().equals("00"), false, false);
			datosCards.setPathVoucher((String)valores[0]);
			datosCards.setSoloVoucherCliente((Boolean)valores[1]);
		}catch(VPosException e){
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}finally {
			if(log.isDebugEnabled()){
				log.debug("fin");
			}
		}
	}
	
	/**
	 * Builds a fallback receipt from datosCards and the system configuration when the host sent no
	 * tagged voucher.
	 */
	private String[] voucherManual() throws VPosException{
		if(!datosCards.getCodRespuesta().equals("00")){
			voucherAprobada = false;
		}
		SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
		String reciboComercio = "";

    	reciboComercio +=  "   ULTIMA TRANS APROBADA" + Util.NEWLINE;
    	reciboComercio +=  "NO SE IMPRIMIO VOUCHER ORIG" + Util.NEWLINE + Util.NEWLINE;
    	
    	reciboComercio += this.sistConfiguracion.getEncabezado1() + Util.NEWLINE; 
    	reciboComercio += datosCards.getCardName() + Util.NEWLINE;
    	// The date (yyyyMMdd) and time (HH:mm:ss) strings are parsed to print; an empty one prints as blank.
    	reciboComercio += "FECHA    : " + (datosCards.getFechaMs().equals("") ? "" : fecha.format(Util.stringToDate(datosCards.getFechaMs(), "yyyyMMdd"))) + " "
									      + (datosCards.getHoraMs().equals("") ? "" : hora.format(Util.stringToDate(datosCards.getHoraMs(), "HH:mm:ss"))) + Util.NEWLINE;
    	reciboComercio += "LOCALIDAD: " + this.sistConfiguracion.getLocalidad() + Util.NEWLINE;
    	reciboComercio += "RIF      : " + (this.sistConfiguracion.isActivada() ? this.sistConfiguracion.getRif(datosCards.getVtId()) : this.sistConfiguracion.getRif()) + Util.NEWLINE;
    	reciboComercio += "CAJA     : " + datosCards.getVtId() + Util.NEWLINE;
    	reciboComercio += "SECUENCIA: " + datosCards.getNumSeq() + Util.NEWLINE;
    	// The card number goes through Encode.decode before it is printed.
    	reciboComercio += "TARJETA  : " + Encode.decode(datosCards.getNumeroTarjeta()) + Util.NEWLINE;
    	reciboComercio += "NRO. REF : " + datosCards.getReferencia() + Util.NEWLINE;
    	reciboComercio += "APROBACION: " + datosCards.getAuthId() + Util.NEWLINE + Util.NEWLINE;

    	String descripcion = "";
    	String monto = "";
    	// Formats with a clone of the shared amount format from ConfiguracionVP rather than the
    	// shared instance.
    	DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
    	for (Map.Entry<String, Object[]> entry : listaSaldosCards.entrySet()) {
    		// Accounts with a zero amount get no line. The key is parsed as an integer to look up
    		// the account type name, so a non-numeric key throws NumberFormatException. Example:
    		// key "1" with 25.5 prints "MONTO", the name for type 1 and the formatted 25.5.
    		if((Double)entry.getValue()[1] == 0.0) continue;
    		descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(entry.getKey())); 
    		try {monto = df.format((Double)entry.getValue()[1]);} catch (Exception e) {}
    		reciboComercio += "MONTO " + descripcion + ": " + monto + Util.NEWLINE + Util.NEWLINE;
		}

    	// The client copy heading is wrapped in CC tags so the tag removal below can treat it
    	// differently in each copy.
    	reciboComercio += "<CC>      COPIA CLIENTE </CC>" + Util.NEWLINE + Util.NEWLINE;
    	reciboComercio +=  "NO SE ENCONTRO VOUCHER ASIGNADO" + Util.NEWLINE + 
							"PARA ESTA TRANSACCION, FAVOR" + Util.NEWLINE +
							"REPORTAR AL 0212.555.01.00" + Util.NEWLINE + Util.NEWLINE + Util.NEWLINE; 
		
		
		// Both receipts start from the same text, and Util.eliminarTags is called with the OC and
		// CC names in opposite order for each. Index 0 of the result is the merchant copy and
		// index 1 the client copy.
		String reciboCliente = reciboComercio;
		reciboComercio = Util.eliminarTags(reciboComercio,"OC","CC");
		reciboCliente = Util.eliminarTags(reciboCliente,"CC","OC");
				
		String[] vouchers = {reciboComercio, reciboCliente};

		return vouchers;
		
	}
	
	/**
	 * True only when the terminal id is non-null and not blank after trimming; for example, "  "
	 * gives false.
	 */
	protected boolean seIndicoVtId(){
		return datosCards.getVtId() != null && !datosCards.getVtId().trim().equals("");
	}

	public VPosException getExcTrx() {
		return excTrx;
	}

	public DatosCards getDatosCards() {
		return datosCards;
	}
}
