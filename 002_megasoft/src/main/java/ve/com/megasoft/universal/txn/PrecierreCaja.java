package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Clase que se ejecuta cuando se desea efectuar un precierre de bloque en el POS
 * 
 */
public class PrecierreCaja extends AbstractTransaccion {

	/** Logger de la clase. */
	private static final Logger log = LogManager.getLogger(PrecierreCaja.class);		
	/** Excepcion */
	private transient Exception exc = null;
	/** Titulo */
	private String titulo = "";
	/** Procesando cierre del POS */
	private boolean procesoCierre=false;
	private boolean confirmacionSettlement = false;
	
	/**
	 * With no dialog and aceptar already true, enviar goes straight to accion unless
	 * confirmacionSettlement is set.
	 */
	public PrecierreCaja(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String resource, String vtid, boolean confirmacionSettlement ) throws VposUniversalException {
		super(parent, vpos, configuracion, resource, "", "");
		this.vtId = vtid;
		this.confirmacionSettlement = confirmacionSettlement;
		mostrarDialogo = false;
		aceptar=true;
		datos[4]="";
		// Indentificar el nombre del reporte
		titulo = "Reporte Pre-Cierre";			
		this.vpos.setFormDialogoBase( parent );
	}
	
	/**
	 * Metodo enviar
	 */
	public boolean enviar() throws VposUniversalException {
		if(confirmacionSettlement){			
			dialogo();
			// The terminal chosen in the dialog comes back in datos[8] and must reach VPosInterna
			// before accion runs.
			this.vtId = datos[8];
			// La propiedad vtId se coloca en la clase VPosInterna
			vpos.setVtId(vtId);
			aceptar = dialogo.isButtonFlag();
			// The timeout is checked before the cancel, so an expired dialog reports the AM
			// message rather than B10.
			if(TimerInactividadUniversal.isIndTimeInactividad()){
				throw (new VposUniversalException(TablaMensajes.getTextError("AM")));
			}
			if (!aceptar) {
				throw new VposUniversalException(TablaMensajes.getTextError("B10"));
			}
		}	
		try {
			accion();
		} catch (Exception e) {
			log.error("", e);
			throw (new VposUniversalException(e.getMessage()));
		}
		return aceptar;
	}
	
	/**
	 * Accion de precierre de caja
	 */
	protected void accion() throws VposUniversalException {
		DialogoArchivo dialogo = null;		
		// Se ejecuta el precierre; si falla se registra el error y se cancela el proceso
		try {
			try {
				procesar();
			} catch (Exception e) {
				log.error("", e);
				// A failed close stops here, so the report dialog is never shown.
				throw (new VposUniversalException(e.getMessage()));			
			}
		
			try {
				// Se debe mostrar el contenido del archivo				
				dialogo = new DialogoArchivo(parent, true, vpos
						.getTextoArchivoCierre(), titulo,configuracion,vpos.getSistConfiguracion().isMostrarBotonImprimirPreCierre());
				// Flag
				flagImpresion = dialogo.isButtonFlag();				
				// The print flag and the caption of the pressed button are kept for the caller.
				btnDialogoPrecierre = dialogo.getCaptionBoton();
			} catch (Exception e) {
				log.error("", e);
				throw (new VposUniversalException(e.getMessage()));
			}
		} finally {
			dialogo = null;
		}
	}
	
	/**
	 * Procesar
	 */
	protected void procesar() throws VposUniversalException {
		ImagenAccion img = null;
		AbstractClaseGenerica clase = null;
		Exception exc = null;
		// Se usa el try para poder usar el finally para liberar los recursos
		try {			
			// se crea el objeto
			clase = new ProcesoCierreVPos(vpos, vtId, procesoCierre);
			// se crea el objeto
			img = new ImagenAccion(parent, "Transacci\u00F3n en proceso",
					imagenEspera, clase,configuracion.getTop(),configuracion.getLeft());
			// se obtienen los datos y flag
			if (img.getExcActivacion() != null) {
				exc = img.getExcActivacion();				
			}
			// se verifica si hubo error
			if (exc != null) {
				// The whole exception is wrapped here. accion then rewraps it, keeping only its
				// message.
				throw (new VposUniversalException(exc));
			}
		} finally {
			// The wait window is disposed even when the process reported an error.
			img.removeAll();
			img.dispose();
			img = null;
			
		}
	}
	
}
