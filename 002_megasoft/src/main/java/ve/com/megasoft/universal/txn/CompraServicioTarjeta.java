/*
 * Sells a recharge of a service card. When no transcode was given, dialogo reads the card through
 * an ImagenAccion window, rejects card types T and V, and extends the bundle name with the card's
 * type before the parent dialog collects input. accion then builds a Debito or Credito
 * transaction, passes it this object's mode, datos array and extra parameters, and runs its
 * accion. A non-empty transcode skips the card read and leaves tipo empty, so it goes to Credito
 * with that code in datos[4].
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * <p>Title: VPUNX</p>
 * <p>Description: Venta para recarga de tarjetas de servicio</p>
 */

public class CompraServicioTarjeta extends AbstractTransaccion{
  private static final Logger log = LogManager.getLogger(CompraServicioTarjeta.class);
  private transient ImagenAccion opcion;
  private transient String tipo = "";
  /**
   * Empty means the card is read in dialogo; any other value is sent as the Credito transaction
   * code.
   */
  private final transient String transcode;
  
  public CompraServicioTarjeta(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource, String transcode) throws VposUniversalException{
    super(parent, vpos, configuracion, resource, monto, cedula);
    log.info("constructor");
    if (log.isDebugEnabled()) {
        log.debug("transcode:"+transcode);
    }
    this.transcode = transcode;
  }

  /**
   * Lógica de la escena 1.  Este método muestra en pantalla la informacion
   * de los datos solicitados al usuario usando la clase DialogoSolicitud y
   * guarda los datos adquiridos por esta.
   *
   * @throws VposUniversalException if cancelled
   */
  @Override
  protected void dialogo() throws VposUniversalException{
    aceptar = true;
    if("".equals(transcode)){
        // 9 is the default read type; 1 is used when only an advance amount was given, e.g. monto
        // "" and avance "50" gives 1.
        int typeTransaction = 9;
        if (montoRecibido.length() == 0 && montoAvanceRecibido.length() != 0)
            typeTransaction = 1;        
        opcion = new ImagenAccion(parent, "", ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos, typeTransaction, montoRecibido, parent), configuracion.getTop(), configuracion.getLeft());
        if (TimerInactividadUniversal.isIndTimeInactividad()) {
            try {
                vpos.removeCardProcess();
            } catch (Exception e) {    }
            throw new VposUniversalException("AM");
        }
    
        if(opcion.getExcActivacion()!=null){
          log.fatal("error",opcion.getExcActivacion());
          throw new VposUniversalException(opcion.getExcActivacion().getMessage());
        }
        // A chip that answered the first certificate with AAC or TC ends the flow with that name
        // as the error code; TC wins if both flags are set.
        if (vpos.getBanda().isAAC() || vpos.getBanda().isTC()) {
            log.info("Salida por 1er Certificado");
            String codRet = "AAC";
            if (vpos.getBanda().isTC())
                codRet = "TC";
            throw new VposUniversalException(codRet); 
        }    
        switch(vpos.getTipoTarjeta()){
          case 'T':
          case 'V':
            // A rejected card type only clears aceptar; the method still updates card data and
            // then returns before the parent dialog.
            aceptar = false;
            OwnOptionPane.showMessageDialog(parent,"Tarjeta no permitida para realizar la recarga","Vpos",JOptionPane.ERROR_MESSAGE);
            break;
          default:
            break;
        }
        actualizarDatosTarjeta();
        tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
        // Appends the type name to the resource bundle name, so each card type loads its own
        // bundle; tipo also picks the delegate in accion.
        resource+=tipo;
    }
    if (log.isDebugEnabled()) {
        log.debug("aceptar:"+aceptar);
    }
    if(!aceptar)  
        return;
    super.dialogo();
    if (TimerInactividadUniversal.isIndTimeInactividad()) {
      try {
          vpos.removeCardProcess();
      } catch (Exception e) { }    
      throw new VposUniversalException("AM");      
    }
    parametrosAdicionales = dialogo.getParametrosAdicionales();
  }

  /**
   * Lógica de la escena 2. Si aceptar==true, se delega la transacción
   * a Debito o Credito según el tipo de tarjeta.
   *
   * @throws VposUniversalException if canceled.
   */
  @Override
  protected void accion() throws VposUniversalException{
    if(aceptar){
      AbstractTransaccion trans;
      if("Debito".equals(tipo)){
        trans = new Debito(parent, vpos, configuracion, montoRecibido, montoAvanceRecibido, resource, vtId);     
    }else if("Credito".equals(tipo)){
        trans = new Credito(parent,vpos,configuracion,montoRecibido,"",resource);
      }else{
        trans = new Credito(parent,vpos,configuracion,montoRecibido,"",resource);
        // Set on this.datos before it is assigned to trans, so the delegate sees the code through
        // the shared array.
        datos[4] = transcode;
      }
      trans.setModo(modo);
      trans.datos = datos;
      trans.parametrosAdicionales = parametrosAdicionales;
      trans.enviarAdicionales = true;
      trans.accion();
    }
  }
}
