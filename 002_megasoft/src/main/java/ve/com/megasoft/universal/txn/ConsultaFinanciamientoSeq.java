/*
 * Runs the sequential extra-financing query for credit cards. The constructor checks processors,
 * the card's bank and that the card type is 'C' before initializing the ExtrafinanciamientoBean.
 * dialogo records the plan picked in the parent dialog, and accion sends the query and stores the
 * authorization on approval. Unlike ConsultaCreditoFinanciamiento, it takes the plan from the
 * first extra parameter and does not default montoMS.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.TablaBines;

/**
 * <p>Title: Consulta Financimiento Seq</p>
 * <p>Description: Clase para manejar la consulta de extra financimiento</p>
 */

public class ConsultaFinanciamientoSeq extends AbstractTransaccion{
  
  private static final Logger log = LogManager.getLogger(ConsultaFinanciamientoSeq.class);
  
  public ConsultaFinanciamientoSeq(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource, int tipoTrans) throws VposUniversalException{
    super(parent, vpos, configuracion, resource,monto,cedula);
    log.info("constructor");
    if (!ExtrafinanciamientoBean.validarProcesadoras())
        throw new VposUniversalException(ExtrafinanciamientoBean.NOHAY_PROCESADORA);
    String bancoTH = TablaBines.getBinesBanco(vpos.getNumeroTarjeta());
    // Both checks run before inicalizarBanco and inicalizarTarjeta, so a rejected card leaves the
    // bean untouched: CFB for an unlisted bank, TARJETA_NO_ACEPTADA for a type other than 'C'.
    if (!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {
        log.fatal("Tarjeta inválida para este tipo de transacción");
        throw new VposUniversalException("CFB");
    }
    if (vpos.getTipoTarjeta() != 'C') {
        log.fatal("Tarjeta inválida para este tipo de transacción");
        throw new VposUniversalException(ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA);
    }
    ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
    ExtrafinanciamientoBean.inicalizarTarjeta(vpos.getNumeroTarjetaNoEnmascarado(), montoRecibido);
    // Evaluated after the card is initialized, so the bundle matches this card's cuotas setting.
    if (ExtrafinanciamientoBean.isIndicaCuotas()) {
        this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCuotaCredito";
    }
    else
        this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";
  }

  @Override
  protected void dialogo() throws VposUniversalException{
    actualizarDatosTarjeta();
    super.dialogo();
    if (log.isDebugEnabled()) {
        log.debug("aceptar:"+aceptar);
    }
    if(aceptar){
      parametrosAdicionales = dialogo.getParametrosAdicionales();
      if (log.isDebugEnabled()) {
          log.debug("parametrosAdicionales:"+(parametrosAdicionales != null ? parametrosAdicionales[0] : null));
      }
      // Guards against a dialog that returns no extra parameters; the bean's plan is then kept as
      // it was.
      if(parametrosAdicionales != null && parametrosAdicionales[0] != null) {
        ExtrafinanciamientoBean.setPlanSeleccionado(parametrosAdicionales[0]);
      }      
    }
  }

  @Override
  protected void accion() throws VposUniversalException{
    procesar();
    // Outside SECUENCIA mode (case-insensitive) the card is ejected now; any eject failure is
    // ignored.
    if (ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") == -1) {
      try {
        vpos.removeCardProcess();
      } catch (Exception e) {
      }        
    }      
    String codigo = vpos.getCodRespuesta();
    try{
      // Response 00 plus the bank's plan and required-data flags trigger setAutorizacion; a
      // VPosException from it becomes a VposUniversalException with the same message.
      if("00".equals(codigo) && ExtrafinanciamientoBean.isIndicaPlanesBanco() && ExtrafinanciamientoBean.isIndicaDatosRequeridos())
        ExtrafinanciamientoBean.setAutorizacion();
    }catch(VPosException ex){
      throw new VposUniversalException(ex.getMessage());
    }    
  }

  /**
   * Ejects the card only when it was read by chip, ignoring eject errors, and then shows the
   * message in an error dialog titled with the configured title.
   */
  private void mensajeRechazo(String mensaje){
    if(vpos.getBanda().isEmvRead()){
      try {
        vpos.removeCardProcess();
      } catch (Exception e) {
      }
    }      
    OwnOptionPane.showMessageDialog(parent,mensaje,configuracion.getTitulo(),JOptionPane.ERROR_MESSAGE);
  }

}
