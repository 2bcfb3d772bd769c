/*
 * Builds and sends an advice that reports the outcome of an earlier transaction. It has two forms
 * chosen by the constructor: a card form (transCode 516 or 517) carrying band, EMV and entry mode
 * data, and a form for original types 48, 50 and 55 (transCode 518) carrying phone and issuer
 * code. preEnvio validates the input, takes a new sequence number and fills the ISO message. At
 * the same time it fills a Hashtable with the same fields and stores it as a pending advice
 * through sistConfiguracion. postEnvio clears that pending advice only when the response passes
 * evaluarRespuestaTransaccion with code "00", so any other outcome leaves it stored.
 */
package ve.com.megasoft.transaccion;

import java.io.Serializable;
import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;

public class Advice extends Pseudo implements Serializable {
  
  private static final long serialVersionUID = -816009803621768796L;
  private static final Logger log = LogManager.getLogger(Advice.class);
  
  /**
   * authId is not read anywhere in this class.
   */
  protected String authId;
  protected String track2;
  /**
   * b039 and b038 are copied unchanged into the ISO fields of the same names.
   */
  protected String b039;
  protected String b038;
  protected boolean positive;
  /**
   * Sequence number sent as SeqNumX, separate from the new numSeq that preEnvio takes.
   */
  protected int numSeqX;
  /**
   * An empty value makes preEnvio put account digit "3" into Ib003. The second constructor sets it
   * to "0".
   */
  protected String tipoCuenta = "";
  protected String cedula;
  protected String telefono;
  protected String issuercode;
  
  /**
   * Card form: isPositive chooses transCode 516 with type "16", or 517 with type "17". The flag is
   * also kept for the "positive" entry of the pending advice.
   */
  public Advice(String vtId, int numseq, String amount, String cedula, Banda banda, ConfiguracionVP sistConfiguracion, String mode, boolean isPositive, String b039, String b038, String numeroSeqEMV,
      int numseqx) throws VPosException {
    super(vtId, sistConfiguracion);
    log.info("Inicio del proceso de armar el Advice");
    
    if(log.isDebugEnabled()) {
      log.debug("numseq:" + numseq);
      log.debug("amount:" + amount);
      log.debug("mode:" + mode);
      log.debug("isPositive:" + isPositive);
      log.debug("b039:" + b039);
      log.debug("b038:" + b038);
      log.debug("numeroSeqEMV:" + numeroSeqEMV);
      log.debug("numseqx:" + numseqx);
    }
    
    if(isPositive) {
      transCode = 516;
      tipoTxn = "16";
    }
    else {
      transCode = 517;
      tipoTxn = "17";
    }
    positive = isPositive;
    descTxn = "Advice";
    this.track2 = banda.getTrack2();
    this.amount = amount;
    this.numSeq = numseq;
    this.cedula = cedula;
    this.banda = banda;
    this.mode = mode;
    this.b039 = b039;
    this.b038 = b038;
    this.numeroSecuenciaEMV = numeroSeqEMV;
    this.numSeqX = numseqx;
    
    log.info("Final del proceso de armar el Advice");
  }
  
  /**
   * Form without card data: banda, track2 and mode are not set here. preEnvio skips band data only
   * when txnOrig is "48", "50" or "55".
   */
  public Advice(String vtId, int numseq, String amount, String cedula, ConfiguracionVP sistConfiguracion, String b039, String b038, int numseqx, String telefono, String issuercode, String txnOrig)
      throws VPosException {
    super(vtId, sistConfiguracion);
    log.info("Inicio del proceso de armar el Advice");
    
    if(log.isDebugEnabled()) {
      log.debug("numseq:" + numseq);
      log.debug("amount:" + amount);
      log.debug("mode:" + mode);
      log.debug("b039:" + b039);
      log.debug("b038:" + b038);
      log.debug("telefono:" + telefono);
      log.debug("issuercode:" + issuercode);
      log.debug("numseqx:" + numseqx);
    }
    
    transCode = 518;
    tipoTxn = "49";
    descTxn = "Advice";
    this.amount = amount;
    this.numSeq = numseq;
    this.cedula = cedula;
    this.b039 = b039;
    this.b038 = b038;
    this.telefono = telefono;
    this.issuercode = issuercode;
    this.numSeqX = numseqx;
    // transCodeOrig decides in preEnvio whether band data is copied and which group of fields is
    // sent.
    transCodeOrig = txnOrig;
    
    // With type "49" this makes Ib003 "490000". The card form gives, for example, "16" + "3" +
    // "000" = "163000".
    tipoCuenta = "0";
        
    log.info("Final del proceso de armar el Advice");
  }
  
  @Override
  protected void preEnvio() throws VPosException {
    log.info("Inicio del preenvio del Advice");
    
    Hashtable<String, String> fields = new Hashtable<String, String>();
    
    // An invalid amount or ID fails with code "GA" before any sequence number is taken.
    if(validar() == false) {
      log.error("preEnvio: validar = false");
      throw new VPosException("GA");
    }
    
    preProceso();
    
    // Each send takes a fresh sequence number. numSeq is not placed in the pending-advice table.
    numSeq = obtenerSecuencia(vtId, 0);
    // A new Mensaje is created on every call. For types 48, 50 and 55 its PAN stays unset, and
    // postEnvio passes that PAN to the tracker.
    mensajeReg = new Mensaje();
    
    // estas transacciones no usan los datos de la banda
    if ("48".equals(transCodeOrig) 
        || "50".equals(transCodeOrig)
        || "55".equals(transCodeOrig)) {
    }
    else {
      mensajeReg.setPan(banda.getPan());
      mensajeReg.setNombre("");
      mensajeReg.setFechaVenc(banda.getFechaVenc());
      mensajeReg.setTipoTarjeta(Character.toString(banda.getTipoTarjeta()));
      mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
    }
    
    
    iso = mensajeIso.getIsoCmd();
    iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
    iso.addField("SeqNum", numSeq);
    iso.addField("SeqNumX", numSeqX);
    
    // Each ISO field is mirrored into fields, so the stored pending advice holds the same values
    // that were sent.
    fields.put("SeqNumX", "" + numSeqX);
    iso.addField("vtid", vtId);
    fields.put("vtid", vtId);
    iso.addField("Ib003", tipoTxn + ((tipoCuenta.equals("")) ? "3" : tipoCuenta) + "000");
    fields.put("Ib003", tipoTxn + ((tipoCuenta.equals("")) ? "3" : tipoCuenta) + "000");
    iso.addField("b039", b039);
    fields.put("b039", b039);
    iso.addField("b038", b038);
    fields.put("b038", b038);
    iso.addField("CID", cedula);
    fields.put("CID", cedula);
    iso.addField("b004", amount);
    fields.put("b004", amount);
        
    switch (transCodeOrig) {
      case "48":
      case "50":
      case "55":
        iso.addField("IssuerCode", this.issuercode);
        fields.put("IssuerCode", this.issuercode);
        iso.addField("OriginalIb003", transCodeOrig);
        fields.put("OriginalIb003", transCodeOrig);
        iso.addField("Telefono", this.telefono);
        fields.put("Telefono", this.telefono);
        break;
      default:
        iso.addField("Ib022", mode);
        fields.put("Ib022", mode);
        iso.addField("b055", banda.getField55().getString());
        fields.put("b055", banda.getField55().getString());
        iso.addField("b023", numeroSecuenciaEMV);
        fields.put("b023", numeroSecuenciaEMV);
        iso.addField("b035", track2);
        fields.put("b035", track2);
        
        // The pending advice records the card form's direction as "1" for positive and "0" for
        // negative. The phone form has no such entry.
        fields.put("positive", positive ? "1" : "0");
    }
    
    
    mensajeIso.setIsoCmd(iso);
    
    reqMessage = mensajeIso.getRequest();
    
    // The pending mark is stored once reqMessage is built. eliminarMarcaAdvice removes it later.
    crearMarcaAdvice(fields);
    
    log.info("Final del preenvio del Advice");
  }
  
  @Override
  protected void postEnvio() throws VPosException {
    log.info("Inicio del postenvio del Advice");
    if(log.isDebugEnabled()) {
      log.debug("respMessage:" + respMessage);
    }
    
    // With no response, the tracker is closed with code "VA" and PAN "0", and the pending advice
    // stays stored.
    if(respMessage == null) {
      log.error("postEnvio respMessage nulo");
      tracker.trackerFin(transCode, "VA", "0", vtId);
      throw new VPosException("EK");
    }
    
    respCode = mensajeIso.getRespCode();
    tracker.trackerFin(transCode, respCode, mensajeReg.getPan(), vtId);
    
    descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
    
    // When evaluation returns false, no exception is thrown: only eliminarMarca runs, and the
    // pending advice stays stored.
    if(evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
      
      if(log.isDebugEnabled()) {
        log.debug("respCode:" + respCode);
      }
      
      // A response that evaluates as valid but is not approved throws "EK" before any mark is
      // removed.
      if(respCode.equals("00") == false) {
        log.error("postEnvio: evaluarRespuestaTransaccion, respCode <> 00");
        throw new VPosException("EK");
      }
      
      eliminarMarcaAdvice();
      
    }
    
    // Reached after an approval and also after a failed evaluation, so in the approved case
    // eliminarMarca runs twice.
    eliminarMarca();
    
    log.info("Final del postenvio del Advice");
    
  }
  
  private void crearMarcaAdvice(Hashtable<String, String> fields) throws VPosException {
    log.info("inicio");
    sistConfiguracion.setPendingAdvice(fields, vtId);
    log.info("fin");
  }
  
  /**
   * Clears the general mark first, then sets the pending advice for this terminal to null.
   */
  private void eliminarMarcaAdvice() throws VPosException {
    log.info("inicio");
    eliminarMarca();
    sistConfiguracion.setPendingAdvice(null, vtId);
    log.info("fin");
  }
  
  /**
   * Returns false, and does not throw, when the amount cannot be parsed or the ID is not 1 to 13
   * characters that parse as a number. For example, "V123" or a 14-digit ID is rejected.
   */
  protected boolean validar() throws VPosException {
    
    boolean retorno = true;
    
    // chequeo que el monto sea un numero
    try {
      Conversion.formatMontoDouble(amount);
    } catch (NumberFormatException e) {
      log.fatal("error", e);
      retorno = false;
    }
    
    // Chequeo de cedula
    if(cedula.length() >= 1 && cedula.length() <= 13) {
      try {
        Double.parseDouble(cedula);
      } catch (NumberFormatException e1) {
        log.fatal("error", e1);
        retorno = false;
      }
    }
    else {
      retorno = false;
    }
    
    if(log.isDebugEnabled()) {
      log.debug("retorno:" + retorno);
    }
    
    return retorno;
  }
  
}
