/*
 * Handles a cheque purchase, either from data the caller supplies or from a physical cheque
 * reader. The constructor clears active donation options and rejects malformed cheque data. When
 * the reader is enabled, it asks the user to insert the cheque and runs LecturaCheque behind an
 * ImagenAccion screen. ejecutar() later takes the account and cheque numbers from vpos (reader) or
 * from DatosCheque, and sends a CompraCheque. A cancelled prompt sets aceptar to false, so
 * ejecutar() does nothing.
 */
package ve.com.megasoft.universal.opcion;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosCheque;
import ve.com.megasoft.universal.clase.LecturaCheque;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.CompraCheque;

public class Cheque extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(Cheque.class);
	
	/**
	 * Stays true unless the user declines the reader prompt; it controls whether ejecutar() sends
	 * anything.
	 */
	private transient boolean aceptar = true;
	private final transient DatosCheque datosCheque;
	/**
	 * Starts as CANCEL_OPTION; it is overwritten by the dialog result and can also be set by the
	 * Reminder timer thread.
	 */
	private int seleccion = JOptionPane.CANCEL_OPTION;
	
	public Cheque(JFrame parent,ConfiguracionVU configuracion,String monto,String cedula,DatosCheque datosCheque) throws VposUniversalException {
		super(parent,configuracion,monto,cedula);
		log.info("constructor");
		DatosDonacion.apagarOpcionesActivas();
		if(log.isDebugEnabled()) log.debug("datosCheque:"+datosCheque);
		this.datosCheque = datosCheque;
		if(!validarDatos(datosCheque)){
			log.error("datos de cheque invalidos");
			throw new VposUniversalException("GA: DATOS DE CHEQUE INVALIDOS");
		}
		// Verify Pos Configuration
		if (vpos.getSistConfiguracion().isUsarLector()) {
			if(log.isDebugEnabled()) log.debug("usa lector");
			String nomOpciones[] = { "Aceptar", "Cancelar" };
			// The timeout reminder is armed only for a positive timeout, in milliseconds, before
			// the dialog opens.
			if(configuracion.getTimeoutDatos()>0)
			new Reminder(configuracion.getTimeoutDatos());
			seleccion = OwnOptionPane.showOptionDialog(this.parent, "Coloque el cheque en el lector",
					"Conformación de Cheque",
				    JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE, null, nomOpciones,"si");
			// Any answer other than Aceptar (YES_OPTION) ends the constructor without reading the
			// cheque.
			if(seleccion!=JOptionPane.YES_OPTION) { aceptar = false; return; }
			clase = new LecturaCheque(vpos);
			opcionImagen = new ImagenAccion(parent,titulo,ConfiguracionVU.iDesliceCheque,clase,configuracion.getTop(),configuracion.getLeft());
			if (opcionImagen.getExcActivacion()!= null){
				log.fatal("error",opcionImagen.getExcActivacion());
				throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
			}
		}
	}
	@Override
	protected void ejecutar() throws VposUniversalException {
		if (aceptar) {
			log.debug("aceptado");
			if (opcionImagen != null && opcionImagen.getExcActivacion() != null)
				throw new VposUniversalException(opcionImagen.getExcActivacion()
						.getMessage());
			if (vpos.getSistConfiguracion().isUsarLector()) {
				log.debug("usa lector");
				// Slots 1 and 2 of otrosDatos carry the account and cheque numbers into
				// CompraCheque.
				otrosDatos[1] = vpos.getNumeroCuenta();
				otrosDatos[2] = vpos.getNumeroCheque();
			} else 
				if(datosCheque!=null){
					log.debug("datosCheque != null");
					otrosDatos[1] = datosCheque.getNumeroCuenta();
					otrosDatos[2] = datosCheque.getNumeroCheque();
				}
				// The transaction is built and sent whenever aceptar is true, including when the
				// reader is off and datosCheque is null.
				transaccion = new CompraCheque(parent,vpos,configuracion,montoRecibido,otrosDatos,"ve.com.megasoft.universal.resources.bundles.CompraCheque");
				transaccion.enviar();
			}
	}
	/**
	 * Null data counts as valid. Otherwise the account must be non-null and either empty or
	 * exactly 20 characters, and the cheque number must be non-null. The 10-character limit on the
	 * cheque number applies only when the account is non-empty. For example, account "" with an
	 * 11-digit cheque passes, while a 20-digit account with the same cheque fails.
	 */
	private boolean validarDatos(DatosCheque datos){
		if(log.isDebugEnabled()) log.debug("datos:"+datos);
		boolean valido = true;
		if(datos!=null){
			if(datos.getNumeroCuenta()==null || (!datos.getNumeroCuenta().equals("") && datos.getNumeroCuenta().length()!=20))
				valido=false;
			else if(datos.getNumeroCheque()==null || (!datos.getNumeroCuenta().equals("") && datos.getNumeroCheque().length()>10))
				valido=false;
		}
		if(log.isDebugEnabled()) log.debug("valido:"+valido);
		return valido;
	}		
	/**
	 * Timer helper: after the given milliseconds, its task sets seleccion to CLOSED_OPTION from
	 * the timer thread and cancels that timer.
	 */
	class Reminder {
		private final transient  Timer timer;
		public Reminder(int miliseconds) {
			timer = new Timer();
			timer.schedule(new RemindTask(), miliseconds);
		}
		class RemindTask extends TimerTask {
			public void run() {
				seleccion = JOptionPane.CLOSED_OPTION;
				timer.cancel(); // Terminate the timer thread
			}
		}
	}
}
