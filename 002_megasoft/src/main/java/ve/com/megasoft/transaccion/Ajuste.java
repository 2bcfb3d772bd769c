/*
 * Sends an adjustment to an earlier sale and records it locally. preProceso finds the sale in the
 * terminal's control file by its sequence number and transaction code 136. It adds the stored
 * amount to the requested one and takes mode, card, card type and waiter id from that record.
 * preEnvio runs validar first, then preProceso, then sends the new total with the sale's sequence
 * as SeqNumX. registrarMontoTxn reads the response from mensajeIso and appends a control-file
 * record for code 181. It also appends the sale and the new sequence to a ".adj" file and removes
 * the sale's sequence from the "seqs" list in a ".cons" ini file.
 */
package ve.com.megasoft.transaccion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;

/**
 * Esta clase sera la encargada de realizar los ajustes.
 */

public class Ajuste extends Financiera {
  
  private static final Logger log = LogManager.getLogger(Ajuste.class);
  /**
   * Sequence of the sale being adjusted, taken from the constructor's numseq. numSeq is later
   * replaced by a new sequence.
   */
  protected int seqOrig;
  /**
   * Sale amount exactly as read from tag 5 of its record. It is written to the ".adj" line.
   */
  protected String montoConsumo = "";
  
  public Ajuste(String vtId, int numseq, String amount, ConfiguracionVP sistConfiguracion) throws VPosException {
    super(vtId, numseq, amount, "", sistConfiguracion);
    log.info("constructor");
    
    transCode = 181;
    seqOrig = numseq;
    tipoTxn = "29";
    descTxn = "Ajuste";
    
  }
  
  @Override
  protected void preEnvio() throws VPosException {
    
    if(validar() == false) {
      throw new VPosException("GA");
    }
    
    try {
      preProceso();
    } catch (VPosException e) {
      throw e;
    }
    
    mensajeReg = new Mensaje();
    
    // nroTarjeta and tipoTarjeta come from the sale record, so preProceso must already have run.
    mensajeReg.setPan(nroTarjeta);
    mensajeReg.setCuentaSinEnm(Encode.encode(nroTarjeta));
    mensajeReg.setSecOrig(String.valueOf(seqOrig));
    mensajeReg.setTipoTarjeta(tipoTarjeta);
    
    numSeq = obtenerSecuencia(vtId, 0);
    
    iso = mensajeIso.getIsoCmd();
    iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
    iso.addField("SeqNum", numSeq);
    iso.addField("vtid", vtId);
    
    // Type "29" gives Ib003 "293000".
    iso.addField("Ib003", tipoTxn + "3000");
    iso.addField("b004", amount);
    // The sale's sequence travels as SeqNumX so that the adjustment refers to it.
    iso.addField("SeqNumX", seqOrig);
    
    mensajeIso.setIsoCmd(iso);
        
    reqMessage = mensajeIso.getRequest();
    
  }
  
  @Override
  protected void preProceso() throws VPosException {
    
    super.preProceso();
    
    // busco el registro para ver cual fue el ultimo monto
    String file = sistConfiguracion.getPath();
    boolean found = false;
    
    // Activated installs keep a per-terminal folder, e.g. path + "T1" + separator +
    // "archivosControl" + separator + "T1.txt".
    if(sistConfiguracion.isActivada()) {
      file += vtId + File.separator;
    }
    file += "archivosControl" + File.separator + vtId + ".txt";
    
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(file));
      
      String registro = in.readLine();
      // The scan stops at the first matching record, so a later duplicate is ignored.
      while(registro != null && found == false) {
        // Tag 8 holds the record's sequence and tag 1 its transaction code. Only code 136 records
        // can be adjusted.
        if(Util.tagMessage(registro, "8").equals(String.valueOf(seqOrig)) && Util.tagMessage(registro, "1").equals("136")) {
          found = true;
                    
          montoConsumo = Util.tagMessage(registro, "5");
          
          // amount is already normalised by validar. For example, a sale of 100.00 plus an
          // adjustment of 15.00 gives 115.00, which formatMontoEntero turns back into the request
          // amount.
          double total = Conversion.formatMontoDouble(montoConsumo) + Conversion.formatMontoDouble(amount);
          amount = Conversion.formatMontoEntero(total);
          
          mode = Util.tagMessage(registro, "25");
          // Tag 6 holds the encoded card number, which is decoded for the new request.
          nroTarjeta = Encode.decode(Util.tagMessage(registro, "6"));
          tipoTarjeta = Util.tagMessage(registro, "16");
          idMesero = Util.tagMessage(registro, "28");
        }
        registro = in.readLine();
      }
      
      // The VPosException "GAK" is not an IOException, so it passes through the catch below
      // unchanged.
      if(found == false) {
        log.error("preProceso: registro no encontrado");
        throw new VPosException("GAK");
      }
      
    } catch (IOException e) {
      log.error("preProceso: IOException", e);
      throw new VPosException("GA");
    } finally {
      try {
        if(in != null) {
          in.close();
        }
      } catch (IOException e) {}
      
    }
    
  }
  
  @Override
  protected void registrarMontoTxn() throws VPosException {
    
    if(log.isDebugEnabled()) {
      log.debug("registrarMontoTxn: inicio");
    }
    
    int remesa = 0;
    Format fecha = new SimpleDateFormat("yyyyMMdd");
    Format hora = new SimpleDateFormat("HH:mm:ss");
    Date date = null;
    String pan = "";
    NumberFormat formatter = new DecimalFormat("000000");
    
    try {
      
      if(!mensajeReg.getPan().equals("")) {
        pan = obtenerPan(mensajeReg.getPan());
      }
      
      // When the PAN equals the cheque number, the record gets an empty PAN instead of the
      // obtenerPan result.
      if(mensajeReg.getPan().equals(mensajeReg.getCheque())) {
        mensajeReg.setPan("");
      }
      else {
        mensajeReg.setPan(pan);
      }
      
      String fileAmount = "";
      String fileDescuento = "";
      
      fileAmount = Conversion.formatMontoString(amount);
      fileDescuento = Conversion.formatMontoString(mensajeReg.getMontoDescuento());
      // Commas become dots, so the amounts in the file use a dot as decimal separator.
      fileAmount = fileAmount.replaceAll(",", ".");
      fileDescuento = fileDescuento.replaceAll(",", ".");
      
      String fileDiferencia = Conversion.formatMontoString(mensajeReg.getMontoDiferencia());
      fileDiferencia = fileDiferencia.replaceAll(",", ".");
      
      String fileAvance = Conversion.formatMontoString(montoAvance.doubleValue());
      fileAvance = fileAvance.replaceAll(",", ".");
      
      String fileComision = Conversion.formatMontoString(amountComision);
      fileComision = fileComision.replaceAll(",", ".");
      
      String fileDonacion = "0.00";
      
      // The donation is written only when getDbMontoDonacion is above -1. Otherwise the file gets
      // "0.00".
      if(DatosDonacion.getDbMontoDonacion() > -1) {
        fileDonacion = Conversion.formatMontoString(DatosDonacion.getMontoDonacion());
        fileDonacion = fileDonacion.replaceAll(",", ".");
      }
      
      // Saco la fecha y hora de la respuesta
      date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
      mensajeReg.setFecha(date);
      
      try {
        // si para el adquiriente de pago se lleva remesa con numeros consecutivos
        
        if(sistConfiguracion.isRemesaPayment(sistConfiguracion.getAcronimoAdquiriente(mensajeIso.getAcquirer()))) {
          remesa = Integer.parseInt(mensajeIso.getSeqRemesa());
        }
        else {
          // en caso contrario la remesa sera el batch
          remesa = Integer.parseInt(mensajeIso.getBatchNum());
        }
        
      } catch (NumberFormatException e) {
        log.error("error", e);
        remesa = 0;
      }
      
      int lote = 0;
      // This parse has no catch of its own, so a bad batch number is caught below and fails with
      // "ED".
      lote = Integer.parseInt(mensajeIso.getBatchNum());
      
      // The control record is written only after a complete process that should be registered, or
      // when registrarNoRev is set.
      if((procCompleto && registrar) || registrarNoRev) {
        // Each value sits between <n> and </n> tags that preProceso reads back. Tag 1 is
        // transCode, 5 the amount, 6 the encoded card, 8 the new numSeq and 25 the mode ("" is
        // written as "0"). Batch and remittance are padded to six digits, e.g. 42 becomes
        // "000042".
        String registro = "<1>" 
            + transCode 
            + "</1><2>" 
            + sistConfiguracion.getAcronimoAdquiriente(mensajeIso.getAcquirer()) 
            + "</2><3>" 
            + pan 
            + "</3><4>" 
            + mensajeIso.getCardName() 
            + "</4><5>" 
            + fileAmount 
            + "</5><6>" 
            + mensajeReg.getCuentaSinEnm() 
            + "</6><7>" 
            + tipo 
            + "</7><8>" 
            + numSeq 
            + "</8><9>" 
            + mensajeReg.getSecOrig() 
            + "</9><10>" 
            + mensajeReg.getNombre() 
            + "</10><11>" 
            + "" 
            + "</11><12>" 
            + fecha.format(date) 
            + "</12><13>" 
            + hora.format(date) 
            + "</13><14>" 
            + formatter.format(lote) 
            + "</14><15>" 
            + mensajeReg.getModoPago() 
            + "</15><16>" 
            + mensajeReg.getTipoTarjeta() 
            + "</16><17>" 
            + authId 
            + "</17><18>" 
            + fileDescuento 
            + "</18><19>" 
            + fileDiferencia 
            + "</19><20>" 
            + mensajeReg.getNombrePrograma() 
            + "</20><21>" 
            + terminal 
            + "</21><22>" 
            + afiliacion 
            + "</22><23>" 
            + referencia 
            + "</23><24>" 
            + authId 
            + "</24><25>" 
            + (mode.equals("") ? "0" : mode) 
            + "</25><26>" 
            + fechaContable 
            + "</26><27>" 
            + fileAvance 
            + "</27><28>" 
            + idMesero 
            + "</28><29>" 
            + formatter.format(remesa) 
            + "</29><30>" 
            + "0" 
            + "</30><31>" 
            + numeroCuotas 
            + "</31><32>" 
            + "" 
            + "</32><33>" 
            + "0" 
            + "</33><34>" 
            + numeroPrestamo 
            + "</34><35>" 
            + fileComision 
            + "</35><36>" 
            + fileDonacion 
            + "</36><37>" 
            + "" 
            + "</37><38>" 
            + "" 
            + "</38>" 
            + '\r' + '\n';
        
        ArchivoControl archivoControl = new ArchivoControl();
        // fileBase names the ".adj" and ".cons" files used below.
        fileBase = archivoControl.registrarTrx(sistConfiguracion, vtId, registro);
        archivoControl = null;
        if(log.isDebugEnabled()) {
          log.debug("archivo de control registrado");
        }
      }
      
    } catch (Exception e) {
      log.error("registrarMontoTxn: IOException", e);
      throw new VPosException("ED");
    }
    
    String registro = "";
    BufferedWriter out = null;
    
    try {
      
      out = new BufferedWriter(new FileWriter(fileBase + ".adj", true));
      
      // Appends one line of the form sale sequence|sale amount|new sequence, e.g. "12|115.00|15".
      out.write(seqOrig + "|" + montoConsumo + "|" + numSeq + Util.NEWLINE);
      
      IniFile consumoConf = new IniFile(fileBase + ".cons");
      
      registro = consumoConf.getString("consumos", "seqs", "");
      
      // Putting "|" in front lets the first entry match. The index found is also where that entry
      // starts in the list without the prefix. For example, removing 12 from "5|12|20|" gives
      // index 2 and index1 4, which leaves "5|20|".
      int index = ("|" + registro).indexOf("|" + seqOrig + "|");
      int index1 = registro.indexOf("|", index);
      
      // A sequence missing from the list leaves the ini file unchanged.
      if(index >= 0) {
        registro = registro.substring(0, index) + registro.substring(index1 + 1);
        consumoConf.setString("consumos", "seqs", registro);
        
        // flush writes the shortened list to disk. Without it the change is not saved.
        consumoConf.flush();
      }
      
    } catch (IOException e) {
      log.error("registrarMontoTxn: IOException", e);
      throw new VPosException("ED");
    } finally {
      try {
        if(out != null) {
          out.close();
        }
      } catch (IOException e) {
        log.error("registrarMontoTxn: finally IOException", e);
      }
      
    }
    
  }
  
  @Override
  protected boolean validar() throws VPosException {
    
    boolean retorno = true;
    
    // Normalises the amount before parsing it. This happens before preProceso adds the sale
    // amount, so both sides of the sum use the same form.
    amount = Conversion.formatMontoEntero(amount);
    if(log.isDebugEnabled()) {
      log.debug("amount:" + amount);
    }
    
    // chequeo que el monto sea un numero
    try {
      Double.parseDouble(amount);
    } catch (NumberFormatException e) {
      log.error("error", e);
      retorno = false;
    }
    
    return retorno;
    
  }
  
}
