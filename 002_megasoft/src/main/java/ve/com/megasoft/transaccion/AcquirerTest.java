/*
 * Runs a test transaction against one payment acquirer and appends its result to a text report
 * file. The constructor fixes the transaction code and type and keeps the acquirer and the report
 * path. preEnvio builds the request in the inherited mensajeIso and reqMessage. postEnvio reads
 * the inherited respMessage and response code, writes a header block only when the report file is
 * new, then adds the acquirer acronym, a start time and the result.
 */
package ve.com.megasoft.transaccion;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class AcquirerTest extends Pseudo {
  
  private static final Logger log = LogManager.getLogger(AcquirerTest.class);
  
  /**
   * Acquirer identifier: sent in the AuthName field and used to look up the acronym printed in the
   * report.
   */
  protected String payment;
  /**
   * Report path: postEnvio always appends to it and never truncates it.
   */
  protected String file;
  
  public AcquirerTest(String vtId, ConfiguracionVP sistConfiguracion, String payment, String file) throws VPosException {
    super(vtId, sistConfiguracion);
    log.info("constructor");
    
    if(log.isDebugEnabled()) {
      log.debug("payment:" + payment);
      log.debug("file:" + file);
    }
    
    // Code 103 with type "99" marks the acquirer test, so Ib003 is sent as "990000".
    transCode = 103;
    tipoTxn = "99";
    
    this.payment = payment;
    this.file = file;
    
  }
  
  @Override
  protected void preEnvio() throws VPosException {
    try {
      // If either step fails, no request is built and the exception is rethrown with only its
      // message, so the original stack trace is kept only in the log.
      reversarPrevia();
      numSeq = obtenerSecuencia(vtId, 0);
    } catch (VPosException e) {
      log.error("preEnvio: VPosException", e);
      throw new VPosException(e.getMessage());
    }
    
    iso = mensajeIso.getIsoCmd();
    iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Test Acquirer", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
    
    iso.addField("Ib003", tipoTxn + "0000");
    iso.addField("SeqNum", numSeq);
    iso.addField("vtid", vtId);
    iso.addField("AuthName", payment);
    
    // setIsoCmd must come before getRequest, or the fields added above would be missing from
    // reqMessage.
    mensajeIso.setIsoCmd(iso);
    
    reqMessage = mensajeIso.getRequest();
    
  }
  
  @Override
  protected void postEnvio() throws VPosException {
    
    String registro = "";
    // The time written is taken when postEnvio runs, after the exchange, not when the request was
    // built.
    SimpleDateFormat inicio = new SimpleDateFormat("HH:mm:ss");
    
    // Si el archivo no existe creo el encabezado
    if(UtilFile.existeArchivo(file) == false) {
      if(log.isDebugEnabled()) {
        log.debug("no existe el archivo");
      }
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss");
      
      registro += sistConfiguracion.getLocalidad() + Util.NEWLINE;
      registro += sistConfiguracion.getEncabezado1() + Util.NEWLINE + Util.NEWLINE;
      registro += "VTID: " + sistConfiguracion.getId() + Util.NEWLINE + Util.NEWLINE;
      registro += "FECHA: " + sdf.format(new Date()) + Util.NEWLINE + Util.NEWLINE;
      registro += "          TEST PAYMENTS" + Util.NEWLINE;
      registro += "================================" + Util.NEWLINE;
    }
    
    registro += sistConfiguracion.getAcronimoAdquiriente(payment) + Util.NEWLINE;
    registro += "Ini:  " + inicio.format(new Date());
    
    // A null respMessage is written as "No Responde". Otherwise "00" becomes "OK" and any other
    // code is written as it is, e.g. "  05".
    if(respMessage == null) {
      registro += "  No Responde";
    }
    else {
      registro += (mensajeIso.getRespCode().equals("00")) ? "  OK" : "  " + mensajeIso.getRespCode();
    }
    registro += Util.NEWLINE + Util.NEWLINE;
    
    // The true flag appends the record to the file.
    UtilFile.writeFile(file, true, registro, "");
    
    if(log.isDebugEnabled()) {
      log.debug("registro:" + registro);
    }
    
  }
  
}
