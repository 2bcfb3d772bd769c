/*
 * Runs an AbstractClaseGenerica's activar() while a modal dialog shows an image, so the
 * constructor returns only after that work ends. With an image, the dialog is packed and shown.
 * Its window-opened event starts a worker thread that calls run(), which disposes the dialog when
 * it finishes. With no image, run() is called directly on the caller's thread. A VPosException
 * from activar() is kept and read back through getExcActivacion.
 */
package ve.com.megasoft.cards.forma;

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

import ve.com.megasoft.cards.txn.AbstractClaseGenerica;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.FocusHack;

public class ImagenAccion extends Dialog implements Runnable{
	private static final long serialVersionUID = 1474737734809459736L;
	private static final Logger log = LogManager.getLogger(ImagenAccion.class);
	protected ImageIcon imagen;
	protected GridBagLayout gridbag = new GridBagLayout();
	protected GridBagConstraints gbc = new GridBagConstraints();
	protected JLabel jImagen;

	protected AbstractClaseGenerica clase;
	protected Exception excepcionActivacion = null;
	private Thread tr2 = null;

	public ImagenAccion(JFrame parent,String titulo, ImageIcon imagen, AbstractClaseGenerica clase, int x, int y){
		super(parent,titulo, true);
		this.imagen = imagen;
		this.setLocation(parent.getLocation().x, parent.getLocation().y);

		this.clase = clase;
		this.clase.setFormDialogoBase(parent);
		tr2 = new Thread(this);
		this.setAlwaysOnTop(true);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing is ignored while the worker is still inside activar(), so the dialog
				// closes only through run()'s dispose.
				if(!tr2.isAlive())
					dispose();
			}

			public void windowOpened(WindowEvent event) {
				tr2.start();
			}
		});

		// Without an image no window is shown, so activar() runs on the caller's thread and
		// run()'s isVisible check skips dispose.
		if(imagen==null){
			run();
		}else{

			ImageIcon imagenProceso = imagen;
			jImagen = new JLabel(imagenProceso);
			this.add(jImagen);
			// The worker starts from windowOpened, once the dialog is shown, because
			// setVisible(true) blocks on a modal dialog until run() disposes it.
			this.setResizable(false);
			this.pack();

			FocusHack fh = new FocusHack(this);
			fh.start();

			this.setVisible(true);
		}
	}

	@Override
	public void run(){
		try{
			clase.activar();
		}catch (VPosException e){
			excepcionActivacion = e;
		}finally{
			if(this.isVisible())
				this.dispose();
		}
	}


	public Exception getExcActivacion(){
		return excepcionActivacion;
	}


	public void setExcepcionActivacion(Exception excepcion){
		excepcionActivacion = excepcion;
	}


	public AbstractClaseGenerica getClase(){
		return clase;
	}

}
