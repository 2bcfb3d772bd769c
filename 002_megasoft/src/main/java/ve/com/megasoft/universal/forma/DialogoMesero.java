/*
 * Shows the contents of a report file in a read-only, scrollable text area, with a print button
 * and a cancel button laid out by absolute position. The constructor loads the text, builds the
 * layout in jbInit and shows the dialog. Any exception during that setup is stored for
 * getExcepcion instead of being thrown. Pressing print sets flagRetorno, which actionOK reports;
 * if a VPosInterna was supplied, it also runs an ImagenAccion wrapping ImpresionReporteMesero
 * before finishing with cmd.ok.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.UtilFile;

public class DialogoMesero extends AbstractDialogoBase {
	private static final long serialVersionUID = 1L;

	// Manejador de log
	private static final Logger log = LogManager.getLogger(DialogoMesero.class);

	private final transient JTextArea jTextArea1 = new JTextArea();

	private final transient AppJButton printButton = new AppJButton();

	private final transient String texto;

	// Objeto excepción
	private transient Exception excepcion = null;

	// Flag de retorno para efectuar acciones
	private transient boolean flagRetorno = false;

	private transient VPosInterna vpos;

	private transient String fileName;

	public DialogoMesero(JFrame parent, boolean modal, String archivo, String titulo, ConfiguracionVU configuracion, VPosInterna vpos) {
		super(parent, modal, configuracion);
		log.info("constructor");

		if (log.isDebugEnabled()) {
			log.debug("archivo:" + archivo);
			log.debug("titulo:" + titulo);
			log.debug("vpos:" + vpos);
		}
		this.fileName = archivo;

		// The file's text is read once here; setTexto is the only way to change what is displayed
		// afterwards.
		this.texto = UtilFile.getFileContent(archivo, "PRE-CIERRE");
		this.vpos = vpos;
		setTitle(titulo);

		try {
			// A failure while building or showing the dialog is logged and kept in excepcion, so
			// callers must check getExcepcion after construction.
			jbInit();
			this.setVisible(true);

		} catch (Exception e) {
			log.fatal("error", e);
			excepcion = e;
		}
	}

	@Override
	protected boolean actionOK() {
		// The return flag is false unless print was pressed and, when a vpos is present, the print
		// action was created without an exception.
		return this.flagRetorno;
	}

	private void jbInit() {

		// In enlarged mode the height grows by the theme button height minus the 10 pixels the
		// default layout allows for it. With a null layout, every component below must get
		// explicit bounds.
		Dimension d = new Dimension(328, 510);
		if (ConfiguracionVU.isModoAmpliado()) {
			d = new Dimension(328, 510 + ThemeMetal.jBottonHeight - 10);
		}

		getContentPane().setLayout(null);
		setSize(d);

		cancelButton.setText("Cancelar");

		if (ConfiguracionVU.isModoAmpliado()) {
			cancelButton.setBounds(new Rectangle(25 + ThemeMetal.jBottonWidth, 437, ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		} else {
			cancelButton.setBounds(new Rectangle(180, 437, 85, 25));
		}

		// A fixed-width font keeps the text's character columns aligned.
		jTextArea1.setFont(new Font("Courier New", Font.PLAIN, 13));
		jTextArea1.setEditable(false);
		jTextArea1.setBorder(BorderFactory.createTitledBorder(""));
		jTextArea1.setFocusable(false);
		jTextArea1.setText(texto);
		// Puts the caret at the start after setting the text, so the view opens at the top of the
		// report.
		jTextArea1.setCaretPosition(0);
		JScrollPane scrollPane1 = new JScrollPane(jTextArea1);
		scrollPane1.setBounds(new Rectangle(5, 5, 312, 415));

		printButton.setText("Imprimir");

		if (ConfiguracionVU.isModoAmpliado()) {
			printButton.setBounds(new Rectangle(15, 437, ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		} else {
			printButton.setBounds(new Rectangle(65, 437, 85, 25));
		}

		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Set before printing, so actionOK reports true when vpos is null; it is reset if the
				// print action cannot be created.
				flagRetorno = true;

				if (vpos != null) {
					try {
						new ImagenAccion(parent, "REPORTE DETALLADO POR MESERO", ConfiguracionVU.iProcesando, new ImpresionReporteMesero(vpos), configuracion.getTop(),
								configuracion.getLeft());
					} catch (VposUniversalException e) {
						log.fatal("error", e);
						excepcion = e;
						// On failure the exception is kept for getExcepcion and the flag is
						// cleared, yet the dialog still finishes with cmd.ok below.
						flagRetorno = false;
					}
				}
				
				windowAction("cmd.ok");
			}
		});

		// Agregando los paneles
		getContentPane().add(printButton, null);
		getContentPane().add(scrollPane1, null);
		getContentPane().add(cancelButton, null);
	}

	/**
	 * Método para colocar un texto desde otra clase de código
	 * 
	 * @param texto
	 */
	public void setTexto(String texto) {
		this.jTextArea1.setText(texto);
	}

	/**
	 * Método para obtener la excepción del diálogo
	 * 
	 * @return
	 */
	public Exception getExcepcion() {
		return excepcion;
	}

	/**
	 * <p>
	 * Title: ImpresionReporteMesero
	 * </p>
	 * <p>
	 * Description: Clase para tareas adicionales de las transacciones
	 * </p>
	 */
	class ImpresionReporteMesero extends AbstractClaseGenerica {

		/**
		 * Constructor
		 * 
		 * @throws VposUniversalException
		 */
		public ImpresionReporteMesero(VPosInterna vposInterna) throws VposUniversalException {
			super(vposInterna);
			log.info("constructor");
		}

		/**
		 * Metodo donde se implementan las acciones a ejecutar.
		 */
		@Override
		public void activar() throws VposUniversalException {
		}
	}
}
