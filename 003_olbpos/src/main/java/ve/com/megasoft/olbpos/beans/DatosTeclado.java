/*
 * Holds keyboard settings: virtual keyboard, border and 4690 GUI flags, a backspace icon, an
 * event-handler gap time and a data timeout. The constructor sets all but the timeout and logs the
 * flags and icon at debug level. The gap time is a static field, so every instance reads and
 * writes the same value, and the latest constructor or setGapTime call decides it for all.
 */
package ve.com.megasoft.olbpos.beans;

import java.io.Serializable;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatosTeclado  implements Serializable {
	private static final Logger log = LogManager.getLogger(DatosTeclado.class);
	private static final long serialVersionUID = 4831474323581932225L;
	private boolean tecladoVirtual;
	private boolean bordeTeclado;
	private boolean gui4690;
	private ImageIcon imagenBackspace;
	/**
	 * Static, so all instances share it and it is not written when an instance is serialized.
	 */
	private static int eventHandlerGapTime;
	/**
	 * The constructor does not set this; it reads 0 until setTimeoutDatos is called.
	 */
	private int timeoutDatos;
	
	public DatosTeclado(boolean bTecladoVirtual,boolean bBordeTeclado,boolean bGui4690,ImageIcon iBackspace,int eventHandlerGapTime) {
		log.info("inicio");
		if (log.isDebugEnabled())
		{
			log.debug("bTecladoVirtual:"+bTecladoVirtual);
			log.debug("bBordeTeclado:"+bBordeTeclado);
			log.debug("bGui4690:"+bGui4690);
			log.debug("iBackspace:"+iBackspace);
		}
		this.tecladoVirtual=bTecladoVirtual;
		this.bordeTeclado=bBordeTeclado;
		this.gui4690=bGui4690;
		this.imagenBackspace=iBackspace;
		// Also changes the gap time seen by existing instances: building one with 50 and then
		// another with 100 makes both return 100.
		DatosTeclado.eventHandlerGapTime = eventHandlerGapTime;
		log.info("fin");
	}
	public boolean isTecladoVirtual() {
		return tecladoVirtual;
	}
	public void setTecladoVirtual(boolean tecladoVirtual) {
		this.tecladoVirtual = tecladoVirtual;
	}
	public boolean isBordeTeclado() {
		return bordeTeclado;
	}
	public void setBordeTeclado(boolean bordeTeclado) {
		this.bordeTeclado = bordeTeclado;
	}
	public boolean isGui4690() {
		return gui4690;
	}
	public void setGui4690(boolean gui4690) {
		this.gui4690 = gui4690;
	}
	public ImageIcon getImagenBackspace() {
		return imagenBackspace;
	}
	public void setImagenBackspace(ImageIcon imagenBackspace) {
		this.imagenBackspace = imagenBackspace;
	}
	public int getGapTime() {
		return eventHandlerGapTime;
	}
	/**
	 * Returns the argument, which is now the shared value.
	 */
	public int setGapTime(int eventHandlerGapTime) {
		DatosTeclado.eventHandlerGapTime = eventHandlerGapTime;
		return eventHandlerGapTime;
	}
	public int getTimeoutDatos() {
		return timeoutDatos;
	}
	public void setTimeoutDatos(int timeoutDatos) {
		this.timeoutDatos = timeoutDatos;
	}
	
	
	
}
