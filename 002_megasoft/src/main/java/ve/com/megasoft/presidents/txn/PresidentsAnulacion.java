/*
 * Runs an annulment for the Presidents flow in three stages. First, dialogo shows a form chosen by
 * the display settings. Next, enviar uses PendienteMS to check the terminal for a pending
 * operation. Last, a Proceso is handed to an ImagenAccion window. Proceso.activar compares the OTP
 * code with the authorization id in registroControlBean, and on a match it sends the annulment to
 * the host through AnulacionPresidents. Results travel through shared fields, not return values:
 * excPresidents holds the failure, datosPresidents holds the latest response, and datosTxn holds
 * the code and message given back to callers.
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
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.forma.DialogoAnulacion;
import ve.com.megasoft.presidents.forma.DialogoAnulacionATV;
import ve.com.megasoft.presidents.forma.DialogoAnulacionAmpliado;
import ve.com.megasoft.presidents.forma.DialogoAnulacionTeclado;
import ve.com.megasoft.presidents.procesos.AbstractProceso;
import ve.com.megasoft.presidents.procesos.AnulacionPresidents;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;

public class PresidentsAnulacion {
    private static final Logger log = LogManager.getLogger(PresidentsAnulacion.class);
	 private JFrame parent=null;
	 private AbstractDialogoBase dialogo;
	    /**
	     * Set by dialogo, enviar or Proceso.activar when the flow stops; its message is usually a
	     * response code such as AM, B10, MZ, VR or MN.
	     */
	    protected VPosException excPresidents=null;
	    protected ConfiguracionVU configuracion;
	    protected ConfiguracionVP sistConfiguracion;
	    
	    private ConfiguracionPresidents configuracionPresidents=null;
	    private RegistroControlBean  registroControlBean=null;
	    private DatosPresidents datosPresidents=new DatosPresidents();
	    private DatosTransaccion datosTxn=new DatosTransaccion();
	    private ImagenAccion imgEjecucion=null;
	    
	    private AbstractProceso procesoTransaccion=null;
	    
	    /**
	     * Extra values passed to the form; dialogo stores either the fixed terminal id or the
	     * comma-separated terminal list under the key vtId.
	     */
	    private Map<String, CamposEspeciales> valoresEspecialesDialogo = new HashMap<String, CamposEspeciales>();
	    private boolean aceptar;
	    
	public PresidentsAnulacion(JFrame parent, ConfiguracionVU configuracion, ConfiguracionPresidents configuracionPresidents, DatosPresidents datosPresidents, RegistroControlBean registroControlBean){
		log.info("constructor");
		// If ConfiguracionVP.getInstance throws, the constructor returns at once, so
		// registroControlBean, parent, configuracion, configuracionPresidents and datosPresidents
		// keep their initial values.
		try {
			this.sistConfiguracion	= ConfiguracionVP.getInstance();
			this.registroControlBean=registroControlBean;
		} catch (Exception e) {
			return;
		}
		this.parent					= parent;
		this.configuracion			= configuracion;
		this.configuracionPresidents= configuracionPresidents;
		this.datosPresidents		= datosPresidents;
	}	
	
	/**
	 * Returns false when the form or the pending check stops the flow, throws when the window
	 * reports an activation error, and returns true otherwise. True does not mean the host
	 * approved, because a wrong OTP or a host failure reaches callers only through
	 * getExcPresidents.
	 */
	public boolean enviar() throws VposUniversalException{
		try{
		   	this.dialogo();
        	// dialogo reports cancellation, timeout and configuration errors only through
        	// excPresidents, so this check stops the flow before any host work.
        	if(this.excPresidents!=null){
        		return false;
        	}
        	PendienteMS pendiente=null;
        	try {
        		pendiente=new PendienteMS(this.datosPresidents.getVtId(), this.sistConfiguracion);
    			pendiente.procesar();   				
    			// A pending result of VR or EL ends the flow with false after its code and message
    			// text are copied into datosPresidents.
    			if(pendiente.getCodRespuesta().contentEquals("VR") || pendiente.getCodRespuesta().contentEquals("EL")){
    				this.datosPresidents.setCodRespuesta(pendiente.getCodRespuesta());
    				this.datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(pendiente.getCodRespuesta())); 
    				return false;
    			}
			} catch (Exception e) {
				// Any failure of the pending check is reported as VR, the same code as a pending
				// result, and datosPresidents is left unchanged.
				this.excPresidents=new VPosException("VR");
				return false;
			}finally{
				pendiente=null;
			}
        		
        	imgEjecucion=new ImagenAccion(this.parent,
        			                      "Transacci\u00f3n en proceso",
        			                      ConfiguracionVU.iProcesando,
        			                      new PresidentsAnulacion.Proceso(),
        			                      this.configuracion.getTop(),
        			                      this.configuracion.getLeft());
        	// An activation error is rethrown after the current response code and its message text
        	// are copied into datosTxn, so getDatosTxn still shows the failure.
        	if(this.imgEjecucion.getExcActivacion()!=null){
        		this.excPresidents=new VPosException(this.imgEjecucion.getExcActivacion().getMessage());        			
        		this.datosTxn.setCodRespuesta(this.datosPresidents.getCodRespuesta());
        		this.datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(this.datosPresidents.getCodRespuesta()) );
				throw new VposUniversalException(this.excPresidents.getMessage());
			}
        	return true;
		}finally{
	    	if(this.imgEjecucion!=null){
    			this.imgEjecucion=null;
	    	}
		}
	}  
	
    /**
     * Validates the configuration, prepares the vtId field, shows the annulment form, and turns a
     * timeout or a refused form into excPresidents.
     */
    protected void dialogo(){
    	try{
            // An absent or empty currency list stops the flow with code MZ before any form is
            // shown.
            if(this.configuracionPresidents.getListaTipoMoneda()==null || this.configuracionPresidents.getListaTipoMoneda().size()==0 ){
            	OwnOptionPane.showMessageDialog(this.parent, 
                                                "Error al intentar recuperar la lista de Monedas de Banco Ejemplo ", 
                                                "Configuración VPos",  
                                                JOptionPane.ERROR_MESSAGE);
            	this.excPresidents= new VPosException("MZ");           				   
            	return;
            }   
            if(this.sistConfiguracion.isActivada()){
            	// A vtId already in datosPresidents is passed as a single value with 21; otherwise
            	// the terminal codes and their descriptions are passed with 2. The two comma lists
            	// must pair up: termCod 001,002 with descripcion A,B gives two tokens each and
            	// passes, while descripcion A alone gives one token against two and fails.
            	if(this.datosPresidents.getVtId().length()>0){
            		this.valoresEspecialesDialogo.put("vtId", new CamposEspeciales(this.datosPresidents.getVtId(), 21));
            	}else{
                	String terminales   = this.sistConfiguracion.getTermCod();
                	String descripcion  = this.sistConfiguracion.getDescripcion();       		
                	StringTokenizer valor      = new StringTokenizer(terminales    ,",");
                	StringTokenizer desc	   = new StringTokenizer(descripcion   ,",");
                	if( "".equals(terminales) ||  ((valor.countTokens()) != (desc.countTokens()))){
                		OwnOptionPane.showMessageDialog(this.parent,
                				  "Error en archivo de configuración (vposconf.ini).Por favor verifique la sección multiempresa.",
                				  "VPos", JOptionPane.ERROR_MESSAGE);  	
                		this.excPresidents= new VPosException("Error en archivo de configuración");
                		return;
                	}
                	this.valoresEspecialesDialogo.put("vtId", new CamposEspeciales(terminales, descripcion, 2));
            	}
            }
            // The inactivity timer is started before the form is built, and its flag is read after
            // the form returns.
            TimerInactividadPresidents.start();
            if(ConfiguracionVU.isModoAmpliado()){
         	   if(ConfiguracionVU.isTecladoVirtual()){
         	         this.dialogo=new DialogoAnulacionATV(this.parent,
                                                          this.configuracion,
                                                          this.configuracionPresidents,
                                                          this.datosPresidents,
                                                          this.valoresEspecialesDialogo); 
         	   }else{
                     this.dialogo=new DialogoAnulacionAmpliado(this.parent,
                                                               this.configuracion,
                                                               this.configuracionPresidents,
                                                               this.datosPresidents,
                                                               this.valoresEspecialesDialogo);
         	   } 
            }else {
            	if(ConfiguracionVU.isTecladoVirtual()){
            		this.dialogo=new DialogoAnulacionTeclado(this.parent,
                                                             this.configuracion,
                                                             this.configuracionPresidents, 
                                                             this.datosPresidents, 
                                                             this.valoresEspecialesDialogo); 
            	}else{
            		this.dialogo=new DialogoAnulacion(this.parent, 
                                                      this.configuracion,
                                                      this.configuracionPresidents,
                                                      this.datosPresidents, 
                                                      this.valoresEspecialesDialogo); 
            	}
            }
            this.aceptar=this.dialogo.isButtonFlag();                        
          //Control de que el timer de inactividad no se haya vencido
          	if(TimerInactividadPresidents.isIndTimeInactividad() || !this.aceptar){
        	if(TimerInactividadPresidents.isIndTimeInactividad()){
        		this.excPresidents=new VPosException("AM");
        	}else{
        		this.excPresidents=new VPosException("B10");
        	}
        }
        // An empty response code defaults to AM before the code and its message text are copied
        // into datosTxn. The early returns for MZ and configuration errors skip this block, so
        // datosTxn stays unchanged for them.
        if(this.excPresidents!=null){
        	if(this.datosPresidents.getCodRespuesta().equals(""))	this.datosPresidents.setCodRespuesta("AM");
        	this.datosTxn.setCodRespuesta(this.datosPresidents.getCodRespuesta());
        	this.datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(this.datosPresidents.getCodRespuesta()));									
        }
        }finally{
        	if(this.dialogo!=null){
        		this.dialogo=null;
        	}
        }
    }
    
    /**
     * activar declares no exception, so its result reaches enviar and callers only through the
     * enclosing instance's datosPresidents and excPresidents.
     */
    class Proceso extends ve.com.megasoft.universal.clase.AbstractClaseGenerica{
    	public Proceso(){
    		super();
    	}
		@Override
		public void activar(){
			try	{
				// A mismatch between the recorded authorization id and the OTP code sets MN with
				// its message, and nothing is sent to the host.
				if(!PresidentsAnulacion.this.registroControlBean.getAuthId().equals(PresidentsAnulacion.this.datosPresidents.getCodigoOTP())){
					PresidentsAnulacion.this.datosPresidents.setCodRespuesta("MN");
					PresidentsAnulacion.this.datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("MN"));
					PresidentsAnulacion.this.excPresidents=new VPosException("MN");
					return;
				}
				PresidentsAnulacion.this.procesoTransaccion=new AnulacionPresidents(PresidentsAnulacion.this.sistConfiguracion,PresidentsAnulacion.this.datosPresidents,PresidentsAnulacion.this.registroControlBean);
				PresidentsAnulacion.this.procesoTransaccion.enviarTrxHost();
				// The host response replaces the whole datosPresidents reference, so later reads
				// see the object returned by the process.
				PresidentsAnulacion.this.datosPresidents=PresidentsAnulacion.this.procesoTransaccion.getDatosPresidents();
			}catch (VPosException e) {
				// A host failure sets MDP, the CONSULTANDO_PAGO_BANCO constant, and keeps the
				// exception for getExcPresidents.
				PresidentsAnulacion.this.datosPresidents.setCodRespuesta(PresidentsCompraConfirmacion.CONSULTANDO_PAGO_BANCO);
				PresidentsAnulacion.this.excPresidents=e;
			}		
		}
    }

	/**
	 * The code and message are filled only after a form failure or an activation error; other
	 * outcomes leave the object as it was built.
	 */
	public DatosTransaccion getDatosTxn() {
		return datosTxn;
	}

	public VPosException getExcPresidents() {
		return excPresidents;
	}   
}
