/*
 * Runs an AbstractClaseGenerica's activar() behind a modal, always-on-top dialog that shows an
 * image, or directly on the caller's thread when no image is given. With an image, the constructor
 * blocks in setVisible until the dialog is disposed. Opening the window starts a worker thread on
 * run(), which calls activar and then disposes the dialog. Any exception from activar is logged
 * and kept in excepcionActivacion, for the caller to read after the constructor returns.
 */
package ve.com.megasoft.olbvpos.forma;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.clase.AbstractClaseGenerica;

public class ImagenAccion extends Dialog implements Runnable  {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(ImagenAccion.class);
	protected transient ImageIcon imagen;
	protected transient GridBagLayout gridbag = new GridBagLayout();
	protected transient GridBagConstraints gbc = new GridBagConstraints();
	protected transient JLabel jImagen;
	protected transient AbstractClaseGenerica clase;
	/**
	 * Null after construction means activar finished without throwing.
	 */
	protected Exception excepcionActivacion = null;
	
	public ImagenAccion(JFrame parent, String titulo, ImageIcon imagen, AbstractClaseGenerica clase, int x , int y) {
		super(parent, titulo, true);
		this.imagen = imagen;
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.clase = clase;
		this.clase.setFormDialogoBase(parent);

		// Created here but only started by windowOpened, so on the image path activar runs on this
		// thread and not on the caller's.
		final Thread tr2 =new Thread(this);
		setOnTop(true);
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent event){
				tr2.start();
			}
			public void windowClosing(WindowEvent event){
				// A close request is ignored while the worker is still running, so the dialog
				// cannot be dismissed in the middle of activar.
				if(!tr2.isAlive()){
					ImagenAccion.this.dispose();
				}
			}
		});

		if (imagen == null) {
			// No image: activar runs synchronously here, and the dialog is never shown.
			run();
		} else {
			ImageIcon imagenProceso = imagen;
			jImagen = new JLabel(imagenProceso);
			this.add(jImagen);
			this.setResizable(false);
			this.pack();
			// The dialog is modal, so this call returns only after run() disposes it.
			this.setVisible(true);
		}
	}
	public void run(){
		try {
			clase.activar();
		} catch(Exception e) {
			log.fatal("error", e);
			excepcionActivacion = e;
		} finally {
			// Only a shown dialog is disposed; the no-image path leaves it alone.
			if(this.isVisible())
				this.dispose();
		}
	}
	public Exception getExcepcionActivacion() {
		return excepcionActivacion;
	}
	public void setExcepcionActivacion(Exception excepcion) {
		excepcionActivacion = excepcion;
	}	
	public AbstractClaseGenerica getClase() {
		return clase;
	}
	public void setOnTop(boolean booleanValue) {
		 String version = System.getProperty("java.version");
		 // Any version string containing "1.4." skips the call. Otherwise setAlwaysOnTop is looked
		 // up by reflection, and reflection failures are only logged.
		 if(version.indexOf("1.4.") == -1) {
			try {
				Method method = this.getClass().getMethod("setAlwaysOnTop", new Class[] {Boolean.TYPE} );
				method.invoke(this, new Object[] { new Boolean (booleanValue) });
			} catch (NoSuchMethodException e) {
				log.fatal("error", e);
			} catch (IllegalArgumentException e) {
				log.fatal("error", e);
			} catch (IllegalAccessException e) {
				log.fatal("error", e);
			} catch (InvocationTargetException e) {
				log.fatal("error", e);
			}
		}			
	}
}
