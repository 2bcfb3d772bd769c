package ve.com.megasoft.petro.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialogo modal que muestra la imagen de confirmacion de pago
 * mientras se activa la clase generica en un hilo aparte.
 */
public class ImagenConfirmacionPago extends JDialog implements Runnable {
	private static final long serialVersionUID = -1234391141353503199L;
	private static final Logger						log							= LogManager.getLogger(ImagenConfirmacionPago.class);
	private Thread 									tr2 						= null;
	protected JPanel 								jContentPane 				= new JPanel(new GridBagLayout());
	protected transient ImageIcon 					imagenEncab;
	protected transient ImageIcon 					imagenGif;
	protected transient JLabel 						jImagenEncab 				= new JLabel();
	protected transient JLabel 						jImagenGIF 					= new JLabel();
	private JPanel									templatePanel 				= new JPanel();
	private JTextArea								templateProcesandoConfirmacion = null;
	private Font									templateFont 				=null;
	protected transient AbstractClaseGenerica 		clase;
	protected Exception 							excepcionActivacion 		= null;

	/**
	 * @param parent
	 *            parent component.
	 * @param clase
	 *            Begin activation.
	 */
	public ImagenConfirmacionPago(final JFrame parent, AbstractClaseGenerica clase, int x, int y) {

		// Modal: setVisible(true) at the end of the constructor blocks until the dialog is
		// disposed, normally by run() once activation ends.
		super(parent, true);

		int cantCampos = 0;
		try {
			imagenEncab = ConfiguracionVU.iConfirmacionPago;
			imagenGif = new ImageIcon(ConfiguracionPetro.rutaIconProcesandoConfirmacion);
			jImagenEncab.setIcon(imagenEncab);
			jImagenGIF.setIcon(imagenGif);

			String template = ConfiguracionPetro.templateProcesandoConfirmacion;
			// Rows equal the "<LF>"-separated parts, with trailing empty parts dropped. "|"
			// becomes a space.
			int cantLineas = template.split("<LF>").length;
			template = Util.replace(template, "|", " ");
			template = Util.replace(template, "<LF>", Util.NEWLINE);
			templateProcesandoConfirmacion = new JTextArea();
			templateFont = new Font(templateProcesandoConfirmacion.getFont().getFontName(), Font.BOLD,templateProcesandoConfirmacion.getFont().getSize());
			templateProcesandoConfirmacion.setPreferredSize(new Dimension(250,140));
			templateProcesandoConfirmacion.setBackground(Color.WHITE);
			templateProcesandoConfirmacion.setRows(cantLineas);
			templateProcesandoConfirmacion.setColumns(1);
			templateProcesandoConfirmacion.setEditable(false);
			templateProcesandoConfirmacion.setFont(templateFont);
			templateProcesandoConfirmacion.append(template);
			templatePanel.setLayout(new GridBagLayout());
			templatePanel.setBackground(Color.WHITE);
			templatePanel.add(templateProcesandoConfirmacion,UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.CENTER, new Insets(5, 10, 0, 5)));
			jContentPane.setBackground(Color.WHITE);
			jContentPane.setLayout(new GridBagLayout());
			// Pre-increment puts header, template and GIF in rows 1, 2 and 3.
			jContentPane.add(jImagenEncab, UtilFormas.setGridContraints("gridx=0,gridy=" + ++cantCampos, GridBagConstraints.CENTER,new Insets(0, 0, 0, 0)));
			jContentPane.add(templatePanel,UtilFormas.setGridContraints("gridx=0,gridy=" + ++cantCampos, GridBagConstraints.CENTER,new Insets(0, 0, 0, 0)));
			jContentPane.add(jImagenGIF, UtilFormas.setGridContraints("gridx=0,gridy=" + ++cantCampos, GridBagConstraints.CENTER,new Insets(5, 10, 10, 10)));
			setTitle("");
			getContentPane().add(jContentPane, BorderLayout.CENTER);
			this.clase = clase;
		} catch (Exception ex) {
			// Any setup error returns without starting the thread or showing the dialog. activar()
			// never runs and getExcActivacion() returns the setup error.
			excepcionActivacion = ex;
			return;
		}

		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(false);

		// destroy the dialog only if the thread isn't alive, so the user can
		// close the dialog
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing is ignored while activation is still running.
				if (!tr2.isAlive()) {
					dispose();
				}
			}

			@Override
			public void windowOpened(WindowEvent e) {
				tr2.start();
			}
		});

		// Created before setVisible(true), because that call blocks this thread for a modal
		// dialog. It is started once the dialog is open, so run() can always dispose it.
		tr2 = new Thread(this);
		setResizable(false);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		setAlwaysOnTop(true);
		setVisible(true);
	}

	/**
	 * Ejecuta el proceso de activacion en un Thread
	 */
	@Override
	public void run() {
		try {
			clase.activar();
		} 
		catch (Exception e) {
			// Any exception is kept for the caller. The finally block still closes the dialog.
			excepcionActivacion = e;
		} 
		finally {
			// Disposes only when shown. This is what lets the blocked setVisible(true) in the
			// constructor return.
			if (isVisible()) {
				dispose();
			}
		}
	}

	/**
	 * @return Returns the Exception while activating a generic class
	 */
	public Exception getExcActivacion() {
		// Null when activation succeeded or was never started.
		return excepcionActivacion;
	}

	/**
	 * Set the excepcionActivacion variable
	 * 
	 * @param excepcion
	 */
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
