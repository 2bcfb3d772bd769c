/*
 * Base dialog for the product screens. The constructors build a central panel and a read-only red
 * notification field, and send the window's close button to cerrar(). Subclasses fill
 * panelPrincipal and implement mostrar, ocultar and limpiarFormulario. They may call
 * establecerTiempoEspera to start the inactivity timer, which is canceled once the dialog has been
 * disposed.
 */
package ve.com.megasoft.olbpos.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.util.TimerInactividadOlbPos;

/**
 * Base de las pantallas del producto: un panel principal (BorderLayout) y debajo una barra de
 * notificacion. Cerrar la ventana llama a cerrar(), que cada pantalla puede redefinir.
 */
public abstract class PantallaSecundaria extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager.getLogger(PantallaSecundaria.class);

	protected Window ventanaPadre;

	protected JPanel panelPrincipal;

	/**
	 * A predefined wait cursor that subclasses can use.
	 */
	protected Cursor curEspera = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	private JTextField notificacion;

	public PantallaSecundaria(JDialog ventanaPadre, String titulo, boolean modal) {
		super(ventanaPadre, titulo, modal);
		this.ventanaPadre = ventanaPadre;
		inicializar();
	}

	public PantallaSecundaria(JFrame ventanaPadre, String titulo, boolean modal) {
		super(ventanaPadre, titulo, modal);
		this.ventanaPadre = ventanaPadre;
		inicializar();
	}

	private void inicializar() {
		panelPrincipal = new JPanel(new BorderLayout());
		notificacion = new JTextField();
		notificacion.setName("notificacion");
		notificacion.setEditable(false);
		notificacion.setForeground(Color.RED);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelPrincipal, BorderLayout.CENTER);
		getContentPane().add(notificacion, BorderLayout.SOUTH);

		// With DO_NOTHING_ON_CLOSE the close button neither hides nor disposes the dialog by
		// itself; cerrar alone decides. An override that skips dispose therefore leaves the window
		// open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cerrar();
			}

			// windowClosed fires after dispose, so the inactivity timer is canceled however the
			// dialog is disposed, whether from cerrar or from elsewhere.
			public void windowClosed(WindowEvent e) {
				TimerInactividadOlbPos.cancel();
			}
		});
	}

	public abstract void mostrar() throws Exception;

	public abstract void ocultar();

	protected abstract void limpiarFormulario();

	/**
	 * Cierre de la ventana por el usuario.
	 */
	protected void cerrar() {
		// By default closing disposes the dialog, which in turn fires windowClosed and cancels the
		// timer.
		dispose();
	}

	public void escribirNotificacion(String mensaje) {
		notificacion.setText(mensaje);
	}

	public void setSizeNotificacion(int ancho, int alto) {
		notificacion.setPreferredSize(new Dimension(ancho, alto));
	}

	/**
	 * Inicia el cierre por inactividad con TIEMPO_ESPERA (segundos).
	 */
	protected void establecerTiempoEspera() {
		// segundos stays 0 unless the parameter parses. A value of " 30 " gives 30 after trim,
		// while "abc", or a null value (trim throws), is caught, logged, and leaves 0 for the
		// timer.
		int segundos = 0;
		try {
			segundos = Integer.parseInt(ControladorOlb.getValorParametro("TIEMPO_ESPERA").trim());
		} catch (Exception e) {
			log.warn("TIEMPO_ESPERA no es un numero, sin tiempo de espera");
		}
		TimerInactividadOlbPos.start(this, segundos);
	}
}
