/*
 * Shows a modal AWT dialog with a waiting image while an AbstractClaseGenerica runs on a second
 * thread. The thread starts when the window opens. run disposes the dialog when activar ends,
 * which releases the setVisible call that was holding the constructor. Callers then read
 * getExcActivacion for any failure.
 */
package ve.com.megasoft.cambio.txn;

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

import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.FocusHack;

public class ImagenAccion extends Dialog implements Runnable {

	private static final long			serialVersionUID	= -1610936424369306734L;
	// log
	private static final Logger			log					= LogManager.getLogger(ImagenAccion.class);

	private Thread						tr2					= null;
	protected transient ImageIcon		imagen;
	protected transient GridBagLayout	gridbag				= new GridBagLayout();
	protected transient GridBagConstraints	gbc					= new GridBagConstraints();
	protected transient JLabel			jImagen;
	protected transient AbstractClaseGenerica clase;
	protected Exception					excepcionActivacion	= null;

	/**
	 * Without an image, activar runs directly on the caller's thread and no window is shown. The
	 * dialog is placed at the parent's location.
	 */
	public ImagenAccion(JFrame parent, String titulo, ImageIcon imagen, AbstractClaseGenerica clase, int x, int y) {
		super(parent, titulo, true);

		this.imagen = imagen;
		this.setLocation(parent.getLocation().x,parent.getLocation().y);

		this.clase = clase;
		this.clase.setFormDialogoBase(parent);

		tr2 = new Thread(this);
		setAlwaysOnTop(true);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent event) {
				tr2.start();
			}

			// Closing the window has no effect while the worker thread is still alive, so the user
			// cannot dismiss it during the transaction.
			public void windowClosing(WindowEvent event) {
				if (tr2.isAlive() == false)
					dispose();
			}
		});
		if (imagen == null) {
			run();
		} else {
			ImageIcon imagenProceso = imagen;
			jImagen = new JLabel(imagenProceso);
			add(jImagen);
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			setVisible(true);
		}
	}

	public void run() {

		try {

			clase.activar();

		} catch (VposUniversalException e) {
			// Only VposUniversalException is captured for the caller; other exceptions leave run
			// without being stored.
			excepcionActivacion = e;
			return;
		} finally {
			// Disposing only when visible lets the no-image path, where the dialog was never
			// shown, skip it.
			if (this.isVisible() == true)
				dispose();
		}

	}

	public Exception getExcActivacion() {
		return excepcionActivacion;
	}

	public void setExcepcionActivacion(Exception excepcion) {
		this.excepcionActivacion = excepcion;
	}

	/**
	 * @return Returns the clase.
	 */
	public AbstractClaseGenerica getClase() {
		return clase;
	}

}
