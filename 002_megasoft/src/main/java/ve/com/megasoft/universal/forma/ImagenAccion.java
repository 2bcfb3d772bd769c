/*
 * Modal dialog that shows an image while an AbstractClaseGenerica's activar runs on a worker
 * thread, then closes itself. With an image, the constructor blocks in setVisible until run
 * disposes the dialog. Without one, activar runs directly on the calling thread and no window is
 * shown. A VposUniversalException from activar is kept for callers to read through
 * getExcActivacion.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.FocusHack;

public class ImagenAccion extends Dialog implements Runnable {
	
		private static final long serialVersionUID = 1L;
		private static final Logger log = LogManager.getLogger(ImagenAccion.class);
	
		private Thread  tr2 = null;
	
		protected transient ImageIcon  imagen;
		protected transient GridBagLayout gridbag = new GridBagLayout();
		protected transient GridBagConstraints gbc = new GridBagConstraints();
		protected transient JLabel jImagen;
		protected transient AbstractClaseGenerica clase;
		protected VPosInterna vpos;
		protected Exception excepcionActivacion = null;
	
		
		public ImagenAccion(JFrame parent, String titulo, ImageIcon imagen, AbstractClaseGenerica clase, int x, int y) {
			super(parent, titulo, true);
			this.imagen = imagen;
			// The dialog opens at the parent's top-left corner, and the parent is handed to clase
			// before any work starts.
			this.setLocation(parent.getLocation().x, parent.getLocation().y);
			this.clase =clase;
			this.clase.setFormDialogoBase(parent);
			tr2 = new Thread(this);
			this.setAlwaysOnTop(true);
	
		this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					// A close request is ignored while the worker thread is alive, so the window
					// cannot be dismissed before activar finishes; without an image tr2 is never
					// started, so isAlive is false.
					if(!tr2.isAlive()){
							 dispose();
					}
				 }
			});
	
			if (imagen == null) {
				// Without an image, run executes synchronously here, so activar has finished and
				// any error is stored before the constructor returns.
				this.run();
	
			}else{
				ImageIcon imagenProceso = this.imagen;
	
			this.jImagen = new JLabel(imagenProceso);
			this.add(jImagen);
			// setVisible(true) blocks on this modal dialog until run() disposes it, so the worker
			// starts once the dialog is open: started earlier, a quick activation could dispose it
			// before it was shown and leave it open for good.
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent event) {
					tr2.start();
				}
			});
			this.setResizable(false);
			this.pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			this.setVisible(true);
			}
		}
	
		@Override
		public void run() {
			try {
				this.clase.activar();
			} catch (VposUniversalException e) {
				this.excepcionActivacion = e;
				return;
			}finally{
				log.info(this.isVisible());
				dispose();
			    if (this.isVisible()) {
					dispose();
					log.info("dispose");
				}
			}
		}
	
		public Exception getExcActivacion() {
			return this.excepcionActivacion ;
		}
	
		/**
		 * Lets callers record or clear the activation error themselves.
		 */
		public void setExcepcionActivacion(Exception excepcion){
			this.excepcionActivacion = excepcion;
		}
		
		public AbstractClaseGenerica getClase() {
			return this.clase;
		}
	  }
