package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

/**
 * Transaccion de Devolucion
 **/
public class Devolucion extends Financiera {
	private static final Logger log = LogManager.getLogger(Devolucion.class);
	
	protected String seqOrig;
	protected String cvv2;
	protected String pan = "";
	protected String digitosChequeo;
	protected String track1;
	protected String track2;
	protected String expiracion = "";
	protected char tipoTarjeta;
	protected Pinpad tarjeta = null;
	protected Banda banda = null;
	protected String cardName;
	/**
	 * "0" means no PIN block; preEnvio adds bit 52 and b052 only when this value changes.
	 */
	protected String pinBlock = "0";
	protected String numerofactura = "";
	protected String fechaTransAfectada = "";
	
	/**
	 * Constructor con BANDA
	 * @param vtId
	 * @param numSeq
	 * @param amount
	 * @param cedula
	 * @param cvv2
	 * @param banda
	 * @param sistConfiguracion
	 * @param digitosChequeo
	 * @param tarjeta
	 * @param mode
	 * @param paramAdicionales
	 * @throws VPosException
	 */
	public Devolucion(String vtId, int numSeq, String amount, String cedula, String cvv2,
						Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo,
						Pinpad tarjeta, String mode, String[] paramAdicionales) throws VPosException{
		//constructor de Financiera
		super(vtId, numSeq, amount, cedula, sistConfiguracion);
		log.info("constructor - 1");
		if(log.isDebugEnabled()){
			log.debug("cvv2:"+(cvv2 == null ? "null" : "***"));
			log.debug("digitosChequeo:"+digitosChequeo);
			log.debug("mode:"+mode);
			log.debug("paramAdicionales:"+paramAdicionales);
		}
		
		transCode = 171;
		tipoTxn = "81";
		
		// The sequence given at construction is kept here, because preEnvio later replaces numSeq
		// with a new one; this value is sent as SeqNumX.
		seqOrig = new Integer(numSeq).toString();
		this.cvv2 = cvv2;
		this.digitosChequeo = digitosChequeo;
		this.tarjeta = tarjeta;
		this.mode = mode;
		
		if(banda != null){
			pan = banda.getPan();
			tipoTarjeta = banda.getTipoTarjeta();
			track2 = banda.getTrack2();
			track1 = banda.getTrack1();
			expiracion = banda.getFechaVenc();
			this.banda = banda;
		}
		// When given, index 0 holds the invoice number and index 1 the date of the affected
		// transaction.
		if(paramAdicionales!=null && paramAdicionales.length>0){
			numerofactura = paramAdicionales[0];
			if(paramAdicionales.length>1){
				fechaTransAfectada = paramAdicionales[1];
			}
			if(log.isDebugEnabled()){
				log.debug("numerofactura:"+numerofactura);
				log.debug("fechaTransAfectada:"+fechaTransAfectada);
			}
		}
	}
	
	/**
	 * Constructor sin BANDA (solo con numero de tarjeta)
	 * @param vtId
	 * @param numSeq
	 * @param amount
	 * @param cedula
	 * @param cvv2
	 * @param pan
	 * @param sistConfiguracion
	 * @param mode
	 * @param digitosChequeo
	 * @throws VPosException
	 */
	public Devolucion(String vtId, int numSeq, String amount, String cedula, String cvv2,
						String pan, ConfiguracionVP sistConfiguracion, String mode,
						String digitosChequeo) throws VPosException{
		//constructor de Financiera
		super(vtId, numSeq, amount, cedula, sistConfiguracion);
		log.info("constructor - 2");
		if(log.isDebugEnabled()){
			log.debug("cvv2:"+(cvv2 == null ? "null" : "***"));
			// Only the last four PAN digits are logged, or the whole value if it is shorter than
			// four.
			log.debug("pan:"+(pan == null? "null" : (pan.length()<4)? pan : pan.substring(pan.length()-4)));
			log.debug("mode:"+mode);
			log.debug("digitosChequeo:"+digitosChequeo);
		}
		
		transCode = 171;
		tipoTxn = "81";
		
		seqOrig = new Integer(numSeq).toString();
		this.cvv2 = cvv2;
		this.pan = pan;
		this.mode = mode;
		this.digitosChequeo = digitosChequeo;
	}	
	
	/**
	 * metodo de pre proceso: arma el mensaje de registro y solicita el PIN si aplica
	 */
	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();
		// preProceso and preEnvio read banda, so they need an instance built with the Banda
		// constructor.
		mensajeReg = new Mensaje(banda.getPan(), "", banda.getFechaVenc(), banda.getTipoTarjeta(), "", sistConfiguracion);
		//si tiene band y el pinfblock es EMV o SWIPE
		if(banda.isPinblockSwipe() || banda.isPinblockEMV()) {
			pinBlock = this.solicitarPIN();
		}
		// C and P share code 141, and any unlisted card type falls back to 145.
		mensajeReg.setModoPago( 
				(tipoTarjeta=='D' ? "145"//debito
						:tipoTarjeta=='M' ? "149"//maestro
						:tipoTarjeta=='S' ? "147"//prepago
						:tipoTarjeta=='T' ? "196"
						:tipoTarjeta=='C' ? "141"//credito
						:tipoTarjeta=='P' ? "141"//credito
						:tipoTarjeta=='T' ? "196"
						:"145")//debito
		);	
		mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
	}
	
	/**
	 * metodo lleno de valores iniciales y info adicional para start ransaccion
	 */
	@Override
	protected void preEnvio() throws VPosException{
		// preProceso runs first so pinBlock is set before the b052 check below.
		preProceso();
		// This replaces numSeq; seqOrig still holds the value passed to the constructor.
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Devolucion", 
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());

		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003", tipoTxn+"0000");
		iso.addField("SeqNumX", seqOrig);
		iso.addField("Ib022", mode);
		iso.addField("CID", cedula);
		iso.addField("CVV2", cvv2);
		iso.addField("b004", amount);
		if(log.isDebugEnabled()){
			log.debug("mode:"+mode);
		}
		//rellenos asociados al track2
		if(mode.equals("0")){
			iso.addField("b035", track2);
			// A track1 of "0" means there is no track 1, so bit 45 is cleared and the bitmap does
			// not announce an absent b045.
			if(track1.equals("0")){
				//como voy a borrar un bit, llamo el metodo que lo hace en vez de manipular el pimary bitmap yo
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			}
			else{
				iso.addField("b045", track1);
			}
		}
		//en otro modo, envio el numero de tarjeta (b002) y la expiracion (b014) separados por '_' en track2
		else{
			// The bitmap must match the fields sent: 2 and 14 are set, 35 and 45 cleared.
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));
			//en este caso no van track 2 ni track 1, borro estos bits
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			// track2 must contain '_' in this mode, e.g. "AAAA_BBBB" gives b002 "AAAA" and b014
			// "BBBB"; without it indexOf returns -1 and substring throws.
			iso.addField("b002", track2.substring(0, track2.indexOf('_')));
			iso.addField("b014", track2.substring(track2.indexOf('_')+1));
		}
		
		if(log.isDebugEnabled()){
			log.debug("pinBlock:"+(pinBlock.equals("0") ? "0" : "***"));
			log.debug("numerofactura:"+numerofactura);
			log.debug("fechaTransAfectada:"+fechaTransAfectada);
		}
		if(!pinBlock.equals("0")) {
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
			iso.addField("b052", pinBlock);
		}	
		if(!this.numerofactura.equals("")){
			iso.addField("InvoiceNum", numerofactura);
		}
		if(!this.fechaTransAfectada.equals("")){
			iso.addField("FechaAdicional", fechaTransAfectada);
		}
		
		// Serial and application version use the private bitmap, bits 43 and 44, and are sent only
		// when non-empty.
		if(banda.getPinpadSerial().length() > 0)
		{
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}
		if(banda.getPinpadAppl().length() > 0)
		{
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}
		
		
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}
	
	/**
	 * llama al pin pad para que solicite al usuario el PIN para el PINBLOCK
	 * @return el pinblock obtenido del pinpad
	 * @throws VPosException
	 */
	protected String solicitarPIN() throws VPosException {
		final String methodName = "solicitarPIN";
		if(log.isDebugEnabled()){
			log.debug("inicio-"+methodName);
		}
		
		String pinBlock = "";
	
		try {
			//maneja el log on de los pinpads.. si no tiene logon lo hace, de resto retorno las mk y wk
			ConfiguracionLogon.setVtId(vtId);
			// With logon 0 the transaction data is handed to ConfiguracionLogon before getLogon;
			// with logon 1 the keys are read per vtId.
			if(sistConfiguracion.getLogon()==0){
				ConfiguracionLogon.setAmount(Conversion.formatMontoEntero(amount));
				ConfiguracionLogon.setTrack2(track2);
				ConfiguracionLogon.setTipoCuenta(tipoCuenta);
				ConfiguracionLogon.setAuthName(authName);
			}
			ConfiguracionLogon.getLogon();
			
			//si entro por indice 1, entonces me sirve para seleccionar la mk dependiendo si es el pinpad 1 o el 2.. pinpad1=0 ;1=pinpad2
			int pinPadIdx = 0;
			String wk   = "";
			if(sistConfiguracion.getLogon()==1){
				// A non-numeric key index throws NumberFormatException, which neither catch below
				// handles.
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
				wk  = ConfiguracionLogon.getWkey(vtId);
			}
			else{
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				wk  = ConfiguracionLogon.getWkey();
			}
			pinBlock = tarjeta.pinBlock(pinPadIdx, banda, "0", wk); //llamo el pinBlock del pinpad y envio el track2
	    }
	    catch (VPosException e) {
	    	log.error(methodName +": VPosException", e);
			throw new VPosException(e.getMessage());
		}
	    catch (SerialConnectionException e) {
	    	log.error(methodName +": SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		}
		if(log.isDebugEnabled()){
			log.debug("pinBlock:"+(pinBlock == null ? "null" : "***"));
			log.debug("fin-"+methodName);
		}
		
		return pinBlock;
	}
}
