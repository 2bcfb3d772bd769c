/*
 * Runs an extra-financing credit purchase on top of Credito. Each constructor sets mode 0, one
 * extra parameter, no dialog and accepted, plus a transaction code in datos[4]; the second also
 * binds the static ExtrafinanciamientoBean to the card's bank and card. accion then either opens a
 * plan dialog or runs the parent dialog, records the chosen plan in the bean, hands off to
 * Credito.accion and finally clears the bean. The plan dialog is used when the bank reports plans
 * and the process mode contains SECUENCIA. Because the bean is static, its contents persist across
 * transactions until limpiar runs.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoPlanes;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.TablaBines;

/**
 * <p>Title: Compra Financimiento</p>
 * <p>Description: Clase para manejar la transacción de compra extra financiamiento</p>
 */
public class CompraFinanciamiento extends Credito {
  
  private static final Logger log = LogManager.getLogger(CompraFinanciamiento.class);

  /**
   * Uses the fixed code "0140" in datos[4] and leaves the bean, vtId and datos[8] as they are, so
   * accion works with whatever the bean already holds.
   */
  public CompraFinanciamiento(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource, boolean iniciado) throws VposUniversalException {
    super(parent, vpos, configuracion, monto, cedula, resource);
    log.info("constructor - 1");
    modo=0;
    parametrosAdicionales = new String[1];
    enviarAdicionales = true;
    this.mostrarDialogo = false;
    this.aceptar = true;
    datos[4] = "0140";
  }
  
  /**
   * Constructor 2.
   *
   * @param parent JFrame
   * @param vpos VPosInterna
   * @param configuracion ConfiguracionVU
   * @param monto String
   * @param cedula String
   * @param resource String
   * @param transCode int
   * @throws VposUniversalException
   */
  public CompraFinanciamiento(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource, int transCode) throws VposUniversalException{
      super(parent, vpos, configuracion, monto, cedula, resource);
      log.info("constructor - 2");
      // Inicializa el banco y la tarjeta si aún no hay banco de extrafinanciamiento
      if (ExtrafinanciamientoBean.getBancoExtrafinancimiento().length() == 0) {
          // The bank is looked up from the masked card number's BIN; a bank missing from
          // getListaBancoCF aborts with code CFB before any card data is stored.
          String bancoTH = TablaBines.getBinesBanco(vpos.getNumeroTarjeta());
          if (ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) 
              ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
          else {
              log.fatal("Tarjeta inválida para este tipo de transacción");
              throw new VposUniversalException("CFB");
          }
          ExtrafinanciamientoBean.inicalizarTarjeta(vpos.getNumeroTarjetaNoEnmascarado(), this.montoRecibido);
      }
      vtId = vpos.getVtId();
      modo = 0;
      parametrosAdicionales = new String[1];
      enviarAdicionales = true;
      mostrarDialogo = false;
      aceptar = true;
      // The caller's transCode replaces the fixed code of the other constructor, and datos[8]
      // carries the terminal id read from vpos.
      datos[4] = String.valueOf(transCode);
      datos[8] = vtId;          
  }

  /**
   * Lógica de la escena 2..
   * 
   * @throws VposUniversalException    
   */
  @Override
  protected void accion() throws VposUniversalException{    
    actualizarDatosTarjeta();
    // Con proceso en secuencia se muestran los planes del banco
    if(ExtrafinanciamientoBean.isIndicaPlanesBanco() && ExtrafinanciamientoBean.getProcesoExtrafinancimiento().indexOf("SECUENCIA") > -1) {
        TimerInactividadUniversal.start();
        dialogo = new DialogoPlanes(parent,configuracion);
        datos[0] = ExtrafinanciamientoBean.getCedula();
        datos[1] = ExtrafinanciamientoBean.getMontoOriginal();
        datos[2] = ExtrafinanciamientoBean.getTipoCuenta();
        datos[3] = ExtrafinanciamientoBean.getCvv2();              
    }    
    else{
        datos[1] = ExtrafinanciamientoBean.getMontoOriginal();
        super.dialogo();
        // The parent dialog's results replace datos as a whole, and clearing enviarAdicionales
        // makes the plan come from datos[11] below instead of from the extra parameters.
        datos = dialogo.getDatosExternos();
        enviarAdicionales = false;  
  }
  // Acceptance is read from whichever dialog was built; an inactivity timeout overrides it, ejects
  // the card (ignoring errors) and aborts with code AM.
  aceptar = dialogo.isButtonFlag();

  if (TimerInactividadUniversal.isIndTimeInactividad()) {
      aceptar = false;
      try {
          vpos.removeCardProcess();
      } catch (Exception e) {    }
    throw new VposUniversalException("AM");    
  }  
  
  if(!aceptar){
    throw new VposUniversalException(TablaMensajes.getTextError("B10"));
  }
    if(enviarAdicionales){
      // In the plan-dialog path an empty first extra parameter means no plan was chosen and is
      // treated like a cancel (B10).
      if(dialogo.getParametrosAdicionales()[0].length()==0){ 
          log.fatal("getopcion no pasó");
          throw new VposUniversalException( TablaMensajes.getTextError("B10"));  
      }
      parametrosAdicionales=dialogo.getParametrosAdicionales();
      ExtrafinanciamientoBean.setPlanSeleccionado(parametrosAdicionales[0]);
    }else{
        ExtrafinanciamientoBean.setPlanSeleccionado(datos[11]);
    }
    // Fills in the terminal id only when datos[8] is empty, for example after constructor 1 or
    // after datos was replaced by the dialog.
    if(datos[8] == null || datos[8].length() == 0)
      datos[8] = vpos.getVtId();
    super.accion();
    try{
      // The shared bean is cleared only after Credito.accion returns normally; a VPosException
      // from clearing is rethrown with its message.
      ExtrafinanciamientoBean.limpiar();
    }catch(VPosException ex){
      throw new VposUniversalException(ex.getMessage());
    }
  }
}
