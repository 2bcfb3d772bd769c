/*
 * Shows a modal waiting dialog with a header image, a configured text template and a progress
 * image while a separate thread runs activar on the given class. The thread is started from
 * windowOpened and disposes the dialog when activar ends, which releases the constructor's
 * blocking setVisible. The caller then reads getExcActivacion for any failure. Errors while
 * building the dialog are stored in excepcionActivacion instead, and the dialog is never shown.
 */
package ve.com.megasoft.criptomonedas.forma;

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

import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialogo de espera que se muestra mientras se ejecuta la activacion de la
 * clase en un hilo aparte
 */
public class ImagenConfirmacionPago extends JDialog implements Runnable
{

	private static final long serialVersionUID = -1234391141353503199L;
	private final static Logger log = LogManager
			.getLogger(ImagenConfirmacionPago.class);

	protected transient ImageIcon imagenEncab;
	protected transient ImageIcon imagenGif;
	protected transient JLabel jImagenEncab = new JLabel();
	protected transient JLabel jImagenGIF = new JLabel();
	protected transient AbstractClaseGenerica clase;
	/**
	 * Holds either a construction failure or the exception thrown by activar; stays null when
	 * neither occurs.
	 */
	protected Exception excepcionActivacion = null;
	/**
	 * Worker that runs this dialog's run method; it is created just before the dialog is shown.
	 */
	private Thread tr2 = null;
	protected JPanel jContentPane = new JPanel(new GridBagLayout());
	private JPanel templatePanel = new JPanel();
	private JTextArea templateProcesandoConfirmacion = null;
	private Font templateFont = null;

	public ImagenConfirmacionPago(JFrame parent, AbstractClaseGenerica clase,
			int x, int y)
	{
		// true makes the dialog modal, so setVisible at the end blocks the constructor until the
		// dialog is disposed.
		super(parent, true);
		// Grid row counter, incremented before each add, so the three parts land on rows 1, 2 and
		// 3.
		int cantCampos = 0;
		try
		{

			imagenEncab = ConfiguracionVU.iConfirmacionPago;
			imagenGif = new ImageIcon(
					ConfiguracionCripto.rutaIconProcesandoConfirmacion);
			jImagenEncab.setIcon(imagenEncab);
			jImagenGIF.setIcon(imagenGif);
			String template = ConfiguracionCripto.templateProcesandoConfirmacion;
			// Rows are counted on the raw template by its "<LF>" markers before they become line
			// breaks; split drops trailing empty pieces, so "A<LF>" counts as 1.
			int cantLineas = template.split("<LF>").length;
			template = Util
					.replace(template, "|",
							" ");
			template = Util
					.replace(template,
							"<LF>", Util.NEWLINE);

			templateProcesandoConfirmacion = new JTextArea();
			templateFont = new Font(templateProcesandoConfirmacion.getFont()
					.getFontName(), Font.BOLD, templateProcesandoConfirmacion
					.getFont().getSize());
			// Because a preferred size is set, layout uses 250 by 140 for the text area instead of
			// a size derived from its rows.
			templateProcesandoConfirmacion.setPreferredSize(new Dimension(250,
					140));
			templateProcesandoConfirmacion.setBackground(Color.WHITE);
			templateProcesandoConfirmacion.setRows(cantLineas);
			templateProcesandoConfirmacion.setColumns(1);
			templateProcesandoConfirmacion.setEditable(false);
			templateProcesandoConfirmacion.setFont(templateFont);
			templateProcesandoConfirmacion.append(template);
			templatePanel.setLayout(new GridBagLayout());
			templatePanel.setBackground(Color.WHITE);
			templatePanel
					.add(templateProcesandoConfirmacion, UtilFormas
							.setGridContraints(
									"gridx=" + 0 + ",gridy=" + 0,
									GridBagConstraints.CENTER, new Insets(5, 10,
											0, 5)));

			// Elementos
			jContentPane.setBackground(Color.WHITE);
			jContentPane.setLayout(new GridBagLayout());

			cantCampos++;
			jContentPane.add(
					this.jImagenEncab,
					UtilFormas.setGridContraints(
							"gridx=" + 0 + ",gridy=" + cantCampos,
							GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

			cantCampos++;
			jContentPane
					.add(templatePanel, UtilFormas.setGridContraints(
							"gridx=" + 0 + ",gridy=" + cantCampos,
							GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

			cantCampos++;
			jContentPane.add(
					this.jImagenGIF,
					UtilFormas.setGridContraints("gridx=" + 0 + ",gridy="
							+ cantCampos, GridBagConstraints.CENTER, new Insets(
							5, 10, 10, 10)));

			setTitle("");
			getContentPane().add(jContentPane, BorderLayout.CENTER);
			// Assigned last, so a failure earlier in the block leaves clase null.
			this.clase = clase;
		}
		catch (Exception e)
		{
			// On any failure while building the content, the dialog is not shown and the
			// activation thread is never started, so activar never runs; the error is kept.
			excepcionActivacion = e;
			return;
		}
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(false);

		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				// Disposes on close only when the worker has finished.
				if (!tr2.isAlive())
				{
					dispose();
				}
			}

			@Override
			public void windowOpened(WindowEvent event)
			{
				// The worker starts only once the dialog is open, so the dispose in run always
				// targets a dialog that has already been shown.
				tr2.start();
			}
		});

		// The thread is created before setVisible because the modal setVisible blocks, and starts
		// once the dialog is open. When run disposes the dialog, the caller is released.
		tr2 = new Thread(this);
		this.setResizable(false);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}

	@Override
	public void run()
	{
		try
		{
			this.clase.activar();

		}
		catch (Exception e)
		{
			// Kept for the caller to read through getExcActivacion once setVisible returns.
			excepcionActivacion = e;
		}
		finally
		{
			// Disposes only while visible; disposing the modal dialog returns control from
			// setVisible in the constructor.
			if (isVisible())
			{
				dispose();
			}
		}
	}

	public Exception getExcActivacion()
	{
		return excepcionActivacion;
	}

	/**
	 * Lets a caller replace or clear the stored exception.
	 */
	public void setExcepcionActivacion(Exception excepcion)
	{
		this.excepcionActivacion = excepcion;
	}

	/**
	 * Returns the class passed in, on which activar has run when the dialog completed normally.
	 */
	public AbstractClaseGenerica getClase()
	{
		return clase;
	}

}
