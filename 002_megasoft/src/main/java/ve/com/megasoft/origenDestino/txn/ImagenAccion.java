package ve.com.megasoft.origenDestino.txn;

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

/**
 * Imagen a Mostrar en el Formulario Base mientras se activa en forma externa una Clase, como por ejemplo los procesos
 * de servicios Bancarios
 */
public class ImagenAccion extends Dialog implements Runnable {

	private static final long serialVersionUID = -1610936424369306734L;

	private static final Logger log = LogManager.getLogger(ImagenAccion.class);

	private Thread tr2 = null;

	protected transient ImageIcon imagen;

	protected transient GridBagLayout gridbag = new GridBagLayout();
	protected transient GridBagConstraints gbc = new GridBagConstraints();

	protected transient JLabel jImagen;

	protected transient AbstractClaseGenerica clase;

	protected Exception excepcionActivacion = null;

	private volatile boolean terminado = false;

	public ImagenAccion(JFrame parent, String titulo, ImageIcon imagen, AbstractClaseGenerica clase, int x, int y) {
		super(parent, titulo, true);

		this.imagen = imagen;

		// Places the dialog at the parent's top-left corner. The x and y arguments are not used
		// for this.
		setLocation(parent.getLocation().x, parent.getLocation().y);

		this.clase = clase;
		this.clase.setFormDialogoBase(parent);

		tr2 = new Thread(this);

		this.setAlwaysOnTop(true);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window is ignored while the worker thread is still running, so the
				// action cannot be dismissed half done.
				if (!tr2.isAlive())
					dispose();
			}

			@Override
			public void windowOpened(WindowEvent e) {
				// The worker may have finished before the dialog became visible.
				if (terminado)
					dispose();
			}
		});
		// Without an image, activar runs on the calling thread and no dialog is shown. With an
		// image, the worker starts before the modal setVisible(true), which blocks until run
		// disposes the dialog.
		if (imagen == null) {
			run();
		} else {
			ImageIcon imagenProceso = this.imagen;
			jImagen = new JLabel(imagenProceso);
			add(jImagen);
			tr2.start();
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();

			setVisible(true);
		}

	}

	@Override
	public void run() {
		try {

			// A VposUniversalException is kept for getExcActivacion rather than thrown. Other
			// unchecked exceptions escape run.
			clase.activar();

		} catch (VposUniversalException e) {
			excepcionActivacion = (Exception) e;
			return;
		} finally {
			// Disposing ends the modal wait in the constructor. In the no-image path the dialog
			// was never shown, so nothing is disposed.
			terminado = true;
			if (isVisible()) {
				dispose();
			}
		}

	}

	/**
	 * Permite conocer la Exception que ocurrio
	 * 
	 * @return Exception
	 */
	public Exception getExcActivacion() {
		return excepcionActivacion;
	}

	/**
	 * Permite setear la Exception que ocurrio
	 * 
	 * @param excepcion
	 */
	public void setExcepcionActivacion(Exception excepcion) {
		this.excepcionActivacion = excepcion;
	}

	/**
	 * Permite conocer la Clase de la operacion
	 * 
	 * @return clase activada
	 */
	public AbstractClaseGenerica getClase() {
		return clase;
	}

}
