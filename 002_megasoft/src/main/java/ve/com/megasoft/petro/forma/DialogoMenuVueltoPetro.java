package ve.com.megasoft.petro.forma;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

/**
 * Modal menu of image buttons, one for each active option of seccionEjecutar whose type is
 * OPCION_MEDIOS_VUELTO_PETRO or OPCION_MEDIOS_VUELTO_PETRO_CUPON. When the menu is shown, the
 * constructor returns only after it closes, and the caller then reads getOpcionSeleccionada() and
 * getExcMenu().
 */
public class DialogoMenuVueltoPetro extends JDialog {
	private static final long serialVersionUID = -3886497234608849870L;

	private static final Logger log = LogManager
			.getLogger(DialogoMenuVueltoPetro.class);

	public static final String SECCION_MEDIOS_VUELTO = "PETRO_VUELTO";
	public static final String SECCION_MEDIOS_PAGO_OLBPOS = "SERVICIOSOLB_COMPRA";
	public static final String OPCION_MEDIOS_VUELTO_PETRO = "MedioC@mbioPetro";
	public static final String OPCION_MEDIOS_VUELTO_PETRO_CUPON = "MedioC@mbioPetroCupon";

	private ConfiguracionVU configuracion = null;
	protected VposUniversalException excMenu;
	private String titulo = "";
	private int cantProd = 0;
	private int max = 0;
	private int filas = 0;
	private JButton[][] botones = null;
	private Map<String, String> transMap = new HashMap<String, String>();
	protected JPanel jContentPane = new JPanel();
	protected JPanel botonesPanel = new JPanel(new FlowLayout());
	private String seccionEjecutar = "";
	private String opcionSeleccionada = "";

	public DialogoMenuVueltoPetro(JFrame parent, boolean modal,
			ConfiguracionVU configuracion, String seccionEjecutar)
			throws VposUniversalException {
		super(parent, true);
		try {
			this.configuracion = configuracion;
			this.seccionEjecutar = seccionEjecutar;
			/** Inicializamos el traductor de teclas **/
			new TraductorKeyEvent();
			titulo = configuracion.getTitulo();
			cantProd = configuracion.getNroProducto(this.seccionEjecutar);
			// With no products the error is shown and stored in excMenu. The constructor then
			// returns without throwing and without showing the menu, so callers must check
			// getExcMenu().
			if (cantProd == 0) {
				log.error("AY");
				RespuestaError respError = UtilUniversal
						.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(
						parent,
						respError.getDescripcion(),
						configuracion.getTitulo(),
						JOptionPane.ERROR_MESSAGE);
				this.excMenu = new VposUniversalException("AY");
				return;
			}

			setTitle(titulo);
			/** Configuramos la ubicacion de la ventana **/
			setLocation(configuracion.getTop(), configuracion.getLeft());
			/** Se desea el color de background en blanco **/
			setBackground(Color.WHITE);
			initComponents();

			// Closing from the window frame takes the same path as a button but leaves
			// opcionSeleccionada as "".
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.cancel");
				}
			});
			/** Se desea que la ventana sea desplegada siempre de encima **/
			setAlwaysOnTop(true);
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			// The dialog is always modal, so this call blocks until windowAction disposes it.
			setVisible(true);
		} catch (Exception e) {
			// Any failure here, including one from initComponents, reaches the caller as a
			// VposUniversalException that carries only the message.
			throw new VposUniversalException(e.getMessage());
		}

	}

	/**
	 * Only "cmd.cancel" closes the dialog, and any other command leaves it open. Both buttons send
	 * it after storing their choice.
	 */
	public void windowAction(Object actionCommand) {
		boolean closeWindow = false;

		try {
			String cmd = null;
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}
			// -- Window closing
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
			}

		} finally {
			if (closeWindow) {
				this.removeAll();
				this.dispose();
			}
		}

	}

	protected boolean initComponents() throws VposUniversalException {
		String tecla = "";

		/**
		 * Realizamos el calculo del tamaño del boton: Ancho=80+(tamaño
		 * imagen*5) y Numero de columnas
		 **/
		max = configuracion.getMaxCol();
		int base = 80 + (configuracion.getFactor() * 5);
		int totalBase = (base * max);

		// Rows are the quotient plus the remainder, which is never fewer than needed: 7 products
		// and 3 columns give 2 + 1 = 3, and 5 and 3 give 1 + 2 = 3. A getMaxCol() of 0 throws
		// ArithmeticException here.
		filas = cantProd / max;
		int modM = cantProd % max;
		filas = filas + modM;

		// Rows are computed from all products and the configured column count, so they still cover
		// the active buttons after max is reduced below.
		int cont = 0;
		for (int h = 0; h < cantProd; h++) {
			if (configuracion.isOpcionActiva(seccionEjecutar, h)) {
				cont++;
			}
		}

		// With no active option the menu is not shown and "AY" reaches the caller.
		if (cont == 0) {
			throw new VposUniversalException("AY");
		}
		// Narrows the grid to the active count so a single row is not padded.
		if (cont < max) {
			max = cont;
		}
		/** Se instancia el arreglo de botones **/
		this.botones = new JButton[filas][max];
		/** Definimos el tipo de layout a ingresar **/
		botonesPanel.setLayout(new GridLayout(0, max));
		/*** Asignamos el color a las capas de menu ***/
		botonesPanel.setBackground(Color.WHITE);

		int fila = 0;
		int columna = 0;

		// Positions advance only for active options, so k (the configuration index) and the grid
		// cell can differ.
		for (int k = 0; k < cantProd; k++) {
			if (configuracion.isOpcionActiva(seccionEjecutar, k)) {
				/**
				 * Cargamos la tecla que se ejecutara el boton en caso de ser
				 * precionada
				 **/
				tecla = configuracion.getTecla(seccionEjecutar, "tecla" + k);
				/** Extraemos la imagen a mostrar del boton **/
				ImageIcon icono = ConfiguracionVU.hmImagenes
						.get(seccionEjecutar)[k];
				// A button that fails to build is logged and skipped, as is an option of any other
				// type; the position advances only when a button was built.
				try {
					/**
					 * Generamos el menu de botones, donde se le indican los
					 * siguientes parametros fila columna Indice tecla
					 * ImageIcon(Dibujo del boton)
					 **/
					armarBotones(fila, columna, k, tecla, icono);

				} catch (Exception e) {
					log.error("error", e);
				}
				/** Agregamos un incremento como indice de boton **/
				if (this.botones[fila][columna] != null) {
					columna++;
					/**
					 * verificamos si contador de botones es igual a un tope
					 * predeterminado
					 **/
					if (columna == max) {
						fila++;
						columna = 0;
					}
				}
			}
		}
		/**
		 * Se asigna el manejo de datos en cada componente del panel de contenido
		 **/
		jContentPane.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipady = 0;
		c.ipadx = 0;
		// 0 is GridBagConstraints.REMAINDER, so the button panel takes the rest of the row.
		c.gridwidth = 0;

		jContentPane.add(botonesPanel, c);

		setContentPane(jContentPane);
		return true;

	}

	/**
	 * Builds and adds a button only when the option type matches one of the two constants,
	 * ignoring case; otherwise the cell stays null. EjecutarTeclaAction and MoverAction parse the
	 * name "fila,columna" back, so its format must stay.
	 */
	@SuppressWarnings("serial")
	private void armarBotones(int fila, final int columna, int k, String tecla,
			ImageIcon iconoOriginal) throws Exception {

		int sizeWidht = configuracion.getBotonMenuWidth();
		int sizeHeigth = configuracion.getBotonMenuHeight();
		ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(
				sizeWidht, sizeHeigth, java.awt.Image.SCALE_SMOOTH));

		/** Extraemos el tipo de opcion de transaccion seleccionada **/
		if (configuracion.getTipoTxn(seccionEjecutar, "tipo" + k)
				.equalsIgnoreCase(OPCION_MEDIOS_VUELTO_PETRO_CUPON)) {
			/** Insertamos el boton en la matriz **/
			this.botones[fila][columna] = new JButton();

			/** Se le da el nombre que tendra **/
			this.botones[fila][columna].setName(fila + "," + columna);
			/** Se extrae la imagen a cargar **/
			this.botones[fila][columna].setIcon(iconoEscalado);
			/** Especificamos la accion a sostener cuando sea preionad **/

			this.botones[fila][columna].addActionListener(new ActionListener() {
				// The choice must be stored before closing, because the caller reads it once the
				// modal call returns.
				public void actionPerformed(ActionEvent e) {
					/** Se asigna valor del valor de acciones **/
					opcionSeleccionada = DialogoMenuVueltoPetro.OPCION_MEDIOS_VUELTO_PETRO_CUPON;
					windowAction("cmd.cancel");

				}
			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);
			return;
		}
		if (configuracion.getTipoTxn(seccionEjecutar, "tipo" + k)
				.equalsIgnoreCase(OPCION_MEDIOS_VUELTO_PETRO)) {
			/** Insertamos el boton en la matriz **/
			this.botones[fila][columna] = new JButton();

			/** Se le da el nombre que tendra **/
			this.botones[fila][columna].setName(fila + "," + columna);
			/** Se extrae la imagen a cargar **/
			this.botones[fila][columna].setIcon(iconoEscalado);
			/** Especificamos la accion a sostener cuando sea preionad **/

			this.botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					/** Se asigna valor del valor de acciones **/
					opcionSeleccionada = DialogoMenuVueltoPetro.OPCION_MEDIOS_VUELTO_PETRO;
					windowAction("cmd.cancel");

				}
			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);
			return;
		}
	}

	/**
	 * Bindings use the default WHEN_FOCUSED input map, so they act only on the button that holds
	 * focus.
	 */
	private void armarOtrosDatos(int fila, final int columna, String tecla) {
		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth = configuracion.getBotonMenuWidth();

		/** Especificamos tamaño del boton **/
		this.botones[fila][columna].setPreferredSize(new Dimension(sizeWidth,
				sizeHeight));
		/** Para focia frame se setea el color blanco **/
		this.botones[fila][columna].setBackground(Color.WHITE);
		/*** Carga de imagenes reemplazando **/
		this.botones[fila][columna].setText("");

		/** Configurar Acciones **/
		this.botones[fila][columna].getActionMap().put("ejecutar",
				new EjecutarAction(fila, columna));
		this.botones[fila][columna].getActionMap().put("ejecutarTecla",
				new EjecutarTeclaAction(fila, columna));
		this.botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
		this.botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
		this.botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
		this.botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));

		/** Configurar Teclas de la columna **/
		this.botones[fila][columna].getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");
		for (Iterator iterator = TraductorKeyEvent.teclas.keySet()
				.iterator(); iterator.hasNext();) {
			Integer key = (Integer) iterator.next();
			this.botones[fila][columna].getInputMap()
					.put(KeyStroke.getKeyStroke(key.intValue(), 0),
							"ejecutarTecla");
		}
		/** Configurar flechas de la columna **/
		for (Iterator iterator = TraductorKeyEvent.flechas.keySet()
				.iterator(); iterator.hasNext();) {
			Integer key = (Integer) iterator.next();
			// The values of TraductorKeyEvent.flechas must be "arriba", "abajo", "left" or "right"
			// to reach a MoverAction.
			this.botones[fila][columna].getInputMap().put(
					KeyStroke.getKeyStroke(key.intValue(), 0),
					TraductorKeyEvent.flechas.get(key));
		}

		// A later option with the same tecla replaces the earlier one. Keys are matched against an
		// upper-cased action command, so only upper-case tecla values can fire.
		transMap.put(tecla, this.botones[fila][columna].getName());
	}

	/**
	 * Clases internas para generar acciones
	 * 
	 */

	private class EjecutarAction extends AbstractAction {
		private static final long serialVersionUID = 4104062357976527671L;
		private int filDelta;
		private int colDelta;

		public EjecutarAction(int filDelta, int colDelta) {
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		}

		public int getFilDelta() {
			return filDelta;
		}

		public int getColDelta() {
			return colDelta;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			int fil = getFilDelta();
			int col = getColDelta();
			botones[fil][col].doClick();
		}
	}

	/**
	 * The stored cell is not used. The pressed key's command looks up the target in transMap, so a
	 * hot key works from whichever button has focus.
	 */
	private class EjecutarTeclaAction extends AbstractAction {
		private static final long serialVersionUID = 4104062357976527671L;
		private int filDelta;
		private int colDelta;

		public EjecutarTeclaAction(int filDelta, int colDelta) {
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		}

		public int getFilDelta() {
			return filDelta;
		}

		public int getColDelta() {
			return colDelta;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				String tecla = e.getActionCommand().toUpperCase();

				if (transMap.containsKey(tecla)) {
					String name = transMap.get(tecla);
					String[] tokens = name.split(",");
					int fil = Integer.parseInt(tokens[0]);
					int col = Integer.parseInt(tokens[1]);
					botones[fil][col].doClick();
				}
			} catch (Exception e2) {
				// A malformed name or a missing cell ends here, and the key press is ignored.
				log.fatal("error", e2);
			}

		}

	}

	/**
	 * Moves focus by the stored delta from the cell of the focused button.
	 */
	private class MoverAction extends AbstractAction {
		private static final long serialVersionUID = 4104062357976527671L;
		private int filDelta;
		private int colDelta;

		public MoverAction(int filDelta, int colDelta) {
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		}

		public int getFilDelta() {
			return filDelta;
		}

		public int getColDelta() {
			return colDelta;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final KeyboardFocusManager focusManager = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();
			final Component c = focusManager.getFocusOwner();

			if (!(c instanceof JButton))
				return;

			String[] tokens = c.getName().split(",");

			int fil = Integer.parseInt(tokens[0]) + getFilDelta();
			int col = Integer.parseInt(tokens[1]) + getColDelta();

			// A move past the last row or column leaves focus unchanged, either here or through
			// the exception caught below.
			if (fil < 0 || fil > filas) {
				return;
			}

			if (col < 0 || col > max) {
				return;
			}

			/** Movemos el foco al boton destino si existe **/
			try {
				// Focus does not skip over empty cells: a move into a null cell does nothing.
				if (botones[fil][col] != null) {
					botones[fil][col].requestFocusInWindow();
				}
			} catch (Exception e2) {
			}

		}
	}

	/**
	 * Non-null only when the section has no products.
	 */
	public VposUniversalException getExcMenu() {
		return excMenu;
	}

	/**
	 * "" when the dialog was closed without choosing.
	 */
	public String getOpcionSeleccionada() {
		return opcionSeleccionada;
	}

}
