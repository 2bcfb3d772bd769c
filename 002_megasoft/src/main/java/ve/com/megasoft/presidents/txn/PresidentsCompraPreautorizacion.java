/*
 * Runs a pre-authorization purchase from data capture to host reply: enviar checks that the
 * currency list loaded, opens a capture dialog through dialogoCapturaDatos, processes any pending
 * transaction for the chosen terminal with PendienteMS, and then sends the purchase through
 * CompraPresidentsPreaut. Errors are kept in the shared excPresidents field and mirrored into the
 * response code and message of datosPresidents, which each step reads and may replace. Failures
 * before the host send either return false or throw VposUniversalException. A host reply or a
 * VPosException from the host stage ends with true, so callers must read getExcPresidents and
 * getDatosPresidents to learn the outcome. The inactivity flag of TimerInactividadPresidents and
 * the dialog's button flag decide whether a closed dialog counts as a timeout or a cancellation.
 */
package ve.com.megasoft.presidents.txn;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.forma.DialogoConfirmacion;
import ve.com.megasoft.presidents.forma.DialogoPreautorizacion;
import ve.com.megasoft.presidents.forma.DialogoPreautorizacionAmpliado;
import ve.com.megasoft.presidents.forma.DialogoPreautorizacionTeclado;
import ve.com.megasoft.presidents.procesos.CompraPresidentsPreaut;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Util;

public class PresidentsCompraPreautorizacion 
{
    private static final Logger log = LogManager.getLogger( PresidentsCompraPreautorizacion.class );
    private JFrame parent = null;
    /** Clase base del cuadro de dialogo usado por la transaccion */
    private AbstractDialogoBase dialogo = null;
    
    /**
     * Error outcome of the transaction; null means no error so far. It is set by the capture step,
     * by the timeout or cancel check and by the host stage, and enviar reads it to decide whether
     * to stop.
     */
    protected VPosException excPresidents = null;
  
    protected ConfiguracionVU configuracion;
    protected ConfiguracionVP sistConfiguracion;
    protected ConfiguracionPresidents configuracionPresidents;
   
    /**
     * Replaced by the constructor argument, then by the copies returned from the dialog and from
     * the host process.
     */
    protected DatosPresidents datosPresidents = new DatosPresidents();
    
    /**
     * Button flag of the last dialog; false after capture counts as a cancellation unless the
     * inactivity flag is set.
     */
    protected boolean aceptar;
    
    /**Constructor
     * @param parent frame contenedor
     * @param configuracion configuracion de la aplicacion
     * @param datosPresidents datos de la transaccion
     */
    public PresidentsCompraPreautorizacion(JFrame parent, ConfiguracionVU configuracion,
    		DatosPresidents datosPresidents ) 
    {
        log.info("constructor");
        // If either singleton fails to load, the constructor returns before storing its arguments,
        // so configuracionPresidents stays null and enviar stops at its first check with false.
        try {
            sistConfiguracion = ConfiguracionVP.getInstance();
            configuracionPresidents = ConfiguracionPresidents.getInstance();
        }catch(Exception e) {
            return;
        }
        
        this.parent = parent;
        this.configuracion = configuracion;
        this.datosPresidents = datosPresidents;
    }

    /**
     * Envia la transaccion
     * @return true si todo salio bien
     * @throws VposUniversalException 
     */
    public boolean enviar() throws VposUniversalException
    {
        //verificar que efectivamente se haya leido la configuracion

        try
        {
            // A missing configuration or a missing or empty currency list stops before any dialog opens. The method returns
            // false, and "MZP" is recorded only in excPresidents; the response code is left as it
            // was.
            if (configuracionPresidents == null || configuracionPresidents.getListaTipoMoneda() == null || configuracionPresidents.getListaTipoMoneda().size() == 0)
            {
                OwnOptionPane.showMessageDialog(parent,"Error al intentar recuperar la lista de Monedas de Banco Ejemplo Presidents ", "Configuración VPos", JOptionPane.ERROR_MESSAGE);
                excPresidents = new VPosException("MZP");
                return false;
            }

            // May set excPresidents itself when the terminal configuration is invalid; in that
            // case no dialog is built and the timeout or cancel check below is skipped.
            dialogoCapturaDatos();

            // Verificar si el dialogo se cerro por inactividad
            if(excPresidents == null && (TimerInactividadPresidents.isIndTimeInactividad() || !aceptar))
            {
                // If the inactivity flag is set the code is "AM" even when aceptar is false;
                // otherwise a dialog closed without accepting gives "B10".
                if( TimerInactividadPresidents.isIndTimeInactividad() )
                {
                    excPresidents = new VPosException("AM");          
                }else
                {
                    excPresidents = new VPosException("B10");                   
                }
                datosPresidents.setCodRespuesta(excPresidents.getMessage());
            }

            // Hubo un error y no se puede continuar el proceso
            if (excPresidents!=null) 
            {
                // Capture errors from dialogoCapturaDatos leave the response code untouched, so an
                // empty code falls back to "MAP" before the message text is looked up.
                if(datosPresidents.getCodRespuesta().equals(""))
                {
                    datosPresidents.setCodRespuesta("MAP");                     
                }

                datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));

                // The thrown message is the error's own text, such as "EA" or the configuration
                // text, not necessarily the response code stored above.
                throw new VposUniversalException(excPresidents.getMessage()) ;
            }
        }
        finally
        {
            // Drops the dialog reference on every exit from the capture phase, including the false
            // return and the throw.
            if (dialogo != null)
            {
                dialogo = null;
            }
        }
        
        //verificar que el pendiente (si hubiera alguno) sea enviado a producir
        PendienteMS pendienteMS = null;
        try
        {
            // The pending transaction is looked up by the terminal chosen during capture, so vtId
            // must already be set at this point.
            pendienteMS = new PendienteMS(datosPresidents.getVtId(), sistConfiguracion);
            pendienteMS.procesar();

            // A "VR" or "EL" reply ends the call with false and copies that code and its message
            // into the transaction data; any other code lets the purchase go on.
            if (pendienteMS.getCodRespuesta().contentEquals("VR") || pendienteMS.getCodRespuesta().contentEquals("EL"))
            {
                datosPresidents.setCodRespuesta(pendienteMS.getCodRespuesta());
                datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));

                return false;
            }
            
            ////////////////////////
            //Envio La transaccion//
            ///////////////////////
        }catch (VPosException ve)
        {
            // Any VPosException while handling the pending transaction surfaces as "VR", and its
            // original message is dropped.
            throw new VposUniversalException("VR");// VR: volver a registrar, en tabla de mensajes VPos
        }
        
        CompraPresidentsPreaut procesoTransaccion = null;
        try
        {   
        	procesoTransaccion = new CompraPresidentsPreaut(sistConfiguracion, datosPresidents);
        	procesoTransaccion.enviarTrxHost();
        	
        	// The host process hands back its own data object, which replaces the one held here so
        	// getDatosPresidents shows the reply.
        	datosPresidents = procesoTransaccion.getDatosPresidents();
            
            //Control de validacion de errores y mensaje de salida
            if(datosPresidents.getCodRespuesta().startsWith("X") || datosPresidents.getCodRespuesta().startsWith("V") )
            {
            	// Codes beginning with "X" or "V" are recorded as the error outcome but still
            	// return true; a reply of "X1" leaves excPresidents holding "X1".
            	excPresidents =  new VPosException(datosPresidents.getCodRespuesta() );                	
            	return true;
            }
                             
            //verificar el tipo de error llegado                
            if(excPresidents!=null) 
            {
                if(datosPresidents.getCodRespuesta().equals(""))
                {
                    datosPresidents.setCodRespuesta("MAP");                    
                }
                datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));
                throw new VposUniversalException(excPresidents.getMessage()) ;
            }
            
            return true;
        }
        catch (VPosException e)
        {
            log.error(e.getMessage());

            // Messages of up to four characters are kept as response codes, and longer text
            // becomes "MAP": "EA" is stored as is, while "Tiempo agotado" gives "MAP".
            if (e.getMessage().length() > 4)
            {
                datosPresidents.setCodRespuesta("MAP");
            }
            else
            {
                datosPresidents.setCodRespuesta(e.getMessage());
            }

            // The message text is looked up with the original exception message, not the stored
            // code, so a long message that became "MAP" is looked up by its full text.
            datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(e.getMessage()));
            excPresidents =  new VPosException(datosPresidents.getCodRespuesta() );
           
            // Returns true on this error path as well; the failure shows only in excPresidents and
            // the response fields.
            return true;
        }
        finally
        {
            procesoTransaccion = null;
        }
    }


    
    /**
     * Muestra el dialogo de captura de datos
     */
    protected void dialogoCapturaDatos() 
    {
        // Extra dialog fields keyed by name; only "vtId" is filled here, and the map goes to
        // whichever dialog is built.
        Map<String, CamposEspeciales> valoresEspecialesDialogo = new HashMap<>();
        
        if (sistConfiguracion.isActivada())
        {
            // A terminal already present in the data is passed as a single value; otherwise the
            // configured comma lists are offered.
            if (datosPresidents.getVtId().length()> 0)
            {
                valoresEspecialesDialogo.put("vtId", new CamposEspeciales(datosPresidents.getVtId(), 21));
            }
            else
            {
                String terminales = sistConfiguracion.getTermCod();
                String descripcion = sistConfiguracion.getDescripcion();

                StringTokenizer valor = new StringTokenizer(terminales, ",");
                StringTokenizer desc = new StringTokenizer(descripcion, ",");

                // Codes and descriptions are paired by position, so both lists need the same
                // count: "T1,T2" with "Caja 1,Caja 2" passes with two tokens each, while "T1,T2"
                // with "Caja 1" stops with an error and no dialog.
                if ("".equals(terminales) || valor.countTokens() != desc.countTokens() )
                {
                    OwnOptionPane.showMessageDialog(parent, "Error en archivo de configuración (vposconf.ini)."
                            + "Por favor verifique la sección multiempresa.", "VPos", JOptionPane.ERROR_MESSAGE);
                    excPresidents = new VPosException("Error en archivo de configuración");
                    return;
                }

                valoresEspecialesDialogo.put("vtId", new CamposEspeciales(terminales, descripcion, 2));
            }
        }
        else
        {
            // Without the activated setting, the single configured terminal is used, and an empty
            // value stops with "EA" before any dialog.
            String vtId = sistConfiguracion.getVtId();

            if (vtId.equals("")) 
            {
                OwnOptionPane.showMessageDialog(parent, "Error, no hay VTerminal configurado. "+Util.NEWLINE+
                                                                     " Por favor verifique la sección vtId.", "VPos", JOptionPane.ERROR_MESSAGE);                
                excPresidents = new VPosException("EA");
                return;
            }
             datosPresidents.setVtId(vtId); 
        } //if setActivada

        // Extended mode takes precedence over the virtual keyboard, and the plain dialog is the
        // fallback.
        if (ConfiguracionVU.isModoAmpliado())
        {
            dialogo = new DialogoPreautorizacionAmpliado(parent, configuracion, datosPresidents, valoresEspecialesDialogo);
        }
        else if (ConfiguracionVU.isTecladoVirtual()) 
        {
            dialogo = new DialogoPreautorizacionTeclado(parent, configuracion, datosPresidents, valoresEspecialesDialogo);
        }
        else 
        {
            dialogo = new DialogoPreautorizacion(parent, configuracion, datosPresidents, valoresEspecialesDialogo);
        }          

        // Data and button flag are read right after the constructor returns; nothing here waits on
        // the dialog separately.
        datosPresidents =  dialogo.getDatosPresidents();
        aceptar = dialogo.isButtonFlag();
    }     

   // ********************************************************************************************
   // M:dialogoMostrarDatos()
   // Muestra el dialogo de datos del cliente y verifica el boton que fue presionado
   //  return: Ninguno
   // ********************************************************************************************    
    
    protected void dialogoMostrarDatos()
    {
        //inicia timer inactividad
        TimerInactividadPresidents.start();

        // start only resets the inactivity flag and delay and schedules nothing. In extended mode
        // no confirmation dialog is built, and the flag is read from the dialog already held in
        // dialogo.
        if (!ConfiguracionVU.isModoAmpliado())
        {
            dialogo = new DialogoConfirmacion(parent, configuracion, datosPresidents);  
        }
        aceptar = dialogo.isButtonFlag();
    }


    /**
     * Null after a true return from enviar means no error was recorded; the response code in
     * getDatosPresidents still holds the host reply.
     */
    public VPosException getExcPresidents() {
        return excPresidents;
    }

    public DatosPresidents getDatosPresidents() {
        return datosPresidents;
    }
    
    
}
