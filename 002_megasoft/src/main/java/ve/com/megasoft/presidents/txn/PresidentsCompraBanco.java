/*
 * Shows a confirmation form for a Presidents purchase and ends either with a normal return or with
 * a VposUniversalException. The display settings pick the form type, while the user's answer and
 * the inactivity timer decide the failure code. On any failure, the response code and its message
 * text are copied into datosTxn before the exception is thrown.
 */
package ve.com.megasoft.presidents.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.forma.DialogoConfirmacion;
import ve.com.megasoft.presidents.forma.DialogoConfirmacionAmpliado;
import ve.com.megasoft.presidents.forma.DialogoConfirmacionTeclado;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;

public class PresidentsCompraBanco{
    private static final Logger log = LogManager.getLogger(PresidentsCompraBanco.class);
	 private JFrame parent=null;
	 private AbstractDialogoBase dialogo;
	    protected VPosException excPresidents=null;
	    protected ConfiguracionVU configuracion;
	    protected ConfiguracionVP sistConfiguracion;
	    protected ConfiguracionPresidents configuracionPresidents;
	    protected DatosPresidents datosPresidents=new DatosPresidents();
	    protected DatosTransaccion datosTxn=new DatosTransaccion();
	    protected boolean aceptar;
	    
	    
	public PresidentsCompraBanco(JFrame parent, ConfiguracionVU configuracion, DatosPresidents datosPresidents){
		log.info("constructor");
		// A failure to load either singleton is stored in excPresidents rather than thrown, so
		// enviar still shows the form and then throws with that message.
		try {
			this.sistConfiguracion		= ConfiguracionVP.getInstance();			
			this.configuracionPresidents= ConfiguracionPresidents.getInstance();
		} catch (Exception e) {
			this.excPresidents=new VPosException(e.getMessage());
		}
		this.parent					= parent;
		this.configuracion			= configuracion;
		this.datosPresidents		= datosPresidents;
	}	
	
	public boolean enviar() throws VposUniversalException{
		try {
		// Extended mode wins over the virtual keyboard: when both are set, the extended form is
		// used.
		if(ConfiguracionVU.isModoAmpliado()) {					
           this.dialogo=new DialogoConfirmacionAmpliado(this.parent,
                                             this.configuracion, 
                                             this.datosPresidents);
		 }else if(ConfiguracionVU.isTecladoVirtual()) {	
			 this.dialogo=new DialogoConfirmacionTeclado(this.parent ,
                                                         this.configuracion, 
                                                         this.datosPresidents);
		 }else{
			this.dialogo=new DialogoConfirmacion(this.parent, 
                                                 this.configuracion, 
                                                 this.datosPresidents);
           } 
          this.aceptar=this.dialogo.isButtonFlag(); 
          
        // An expired inactivity timer gives AM; otherwise a refused form gives B10. Either one
        // replaces an error stored by the constructor.
        if(TimerInactividadPresidents.isIndTimeInactividad() || !this.aceptar){
        	if(TimerInactividadPresidents.isIndTimeInactividad()){
        		this.excPresidents=new VPosException("AM");
        	}else{
        		this.excPresidents=new VPosException("B10");
        	}
        }
        if(this.excPresidents!=null){
        	// Here an empty response code defaults to MAP, not AM as in the annulment flow.
        	if(this.datosPresidents.getCodRespuesta().equals("")) this.datosPresidents.setCodRespuesta("MAP");
        	this.datosTxn.setCodRespuesta(this.datosPresidents.getCodRespuesta());									
			this.datosTxn.setMensajeRespuesta(TablaMensajes.getTextError(this.datosPresidents.getCodRespuesta()));
			throw new VposUniversalException(this.excPresidents.getMessage());
        }
    	}finally{
    		if(this.dialogo!=null){
    			this.dialogo=null;
    		}
    	}
        // Reached only when no exception was recorded, so true means the user confirmed before the
        // timer ran out.
        return true;
	}  	
 
	public VPosException getExcPresidents() {
		return excPresidents;
	}
}
