/*
 * Runs an extra-financing credit query. A constructor picks the resource bundle from the
 * ExtrafinanciamientoBean's cuotas flag, dialogo collects the cedula and plan, and accion sends
 * the query through procesar. On approval, accion also records the authorization in the bean. The
 * second constructor additionally checks that processors exist, binds the bean to the card's bank
 * by BIN (code CFB if not listed) and initializes the card with the amount.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.TablaBines;

/**
 * <p>Title: VPUNX</p>
 * <p>Description: Implementación del objeto Consulta Extra Financimiento para la version UniversaL </p>
 */
public class ConsultaCreditoFinanciamiento extends AbstractTransaccion {
  
  private static final Logger log = LogManager.getLogger(ConsultaCreditoFinanciamiento.class);

  
   /**
   * Constructor 1.
   *
   * @param parent JFrame
   * @param vpos VPosInterna
   * @param configuracion ConfiguracionVU
   * @param monto String
   * @param cedula String
   * @param resource String
   * @param iniciado boolean
   * @throws VposUniversalException
   */
  public ConsultaCreditoFinanciamiento(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource, boolean iniciado) throws VposUniversalException{
      // Does no processor, bank or card setup; it only replaces the caller's resource with one of
      // two bundles based on the bean's current cuotas flag.
      super(parent, vpos, configuracion, resource, monto, cedula);
      log.info("constructor - 1 ");
      if (ExtrafinanciamientoBean.isIndicaCuotas()) {
          this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCuotaCredito";
      }
      else
          this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";

  }  
    
  public ConsultaCreditoFinanciamiento(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource) throws VposUniversalException{
      super(parent, vpos, configuracion, resource, monto, cedula);
      log.info("constructor - 2");
      // Fails with NOHAY_PROCESADORA before the card is looked at.
      if (!ExtrafinanciamientoBean.validarProcesadoras())
          throw new VposUniversalException(ExtrafinanciamientoBean.NOHAY_PROCESADORA);
      String bancoTH = TablaBines.getBinesBanco(vpos.getNumeroTarjeta());
      if (ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH))
          ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
      else {
        log.fatal("Tarjeta inválida para este tipo de transacción");
        throw new VposUniversalException("CFB");
      }
      ExtrafinanciamientoBean.inicalizarTarjeta(vpos.getNumeroTarjetaNoEnmascarado(), monto);
      // Read after inicalizarTarjeta, so the bundle choice reflects the bean as set for this card.
      if (ExtrafinanciamientoBean.isIndicaCuotas()) {
          this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCuotaCredito";
      }
      else
          this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";

  }

  /**
   * Lógica de la escena 1.  Esta muestra en pantalla la información
   * de los datos solicitados al usuario usando la clase DialogoSolicitud y
   * guarda los datos adquiridos por esta.
   *
   * @throws VposUniversalException if cancelled
   */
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
          log.debug("parametrosAdicionales:"+parametrosAdicionales);
      }
      // With installments the plan comes from datos[11]; otherwise the bean's plan is left as it
      // was.
      if(ExtrafinanciamientoBean.isIndicaCuotas()) {           
        ExtrafinanciamientoBean.setPlanSeleccionado(datos[11]);      
      }      
      // A cedula changed in the dialog is pushed back to vpos so later steps use it.
      if (!datos[0].equals(vpos.getCedula())) {
          vpos.setCedula(datos[0]);
    }    
    }
  }

  /**
   * Logica de la escena 2.
   *
   * @throws VposUniversalException if cancelled
   */
  @Override
  protected void accion() throws VposUniversalException{
    procesar();
    // The card is ejected only outside SECUENCIA mode, matched case-insensitively; in that mode it
    // stays inserted after the query, and eject errors are ignored.
    if (ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") == -1) {
      try {
        vpos.removeCardProcess();
      } catch (Exception e) {
      }        
    }      
    String codigo = vpos.getCodRespuesta();
    // An empty montoMS defaults to the original amount.
    if (ExtrafinanciamientoBean.getMontoMS().length() == 0)
        ExtrafinanciamientoBean.setMontoMS(ExtrafinanciamientoBean.getMontoOriginal());
    try{
      
      // Authorization is stored only for response code 00 when the bank uses plans and requires
      // data; a VPosException from storing it is rethrown with its message.
      if("00".equals(codigo) && ExtrafinanciamientoBean.isIndicaPlanesBanco() && ExtrafinanciamientoBean.isIndicaDatosRequeridos()){
        ExtrafinanciamientoBean.setAutorizacion();
      }
    }catch(VPosException ex){
      throw new VposUniversalException(ex.getMessage());
    }
    
  }

}
