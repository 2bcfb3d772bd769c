/*
 * Shows a modal dialog of PIN-maintenance options read from the CARDS-PROCESOS-PIN section of the
 * cards configuration, with one image button for each active entry laid out in a grid. The
 * constructor loads the configuration and builds the buttons through initComponents, armarBotones
 * and armarOtrosDatos. It then blocks in setVisible until the dialog is disposed. Clicking a
 * button, pressing Enter on it or pressing its configured key stores the chosen option in
 * opcionSeleccionada and closes the dialog through windowAction, after which the caller reads
 * getOpcionSeleccionada. Arrow keys move focus using each button's "row,column" name, and transMap
 * links configured keys to those names.
 */
package ve.com.megasoft.cards.forma;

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

import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

public class DialogoMantenimientoPIN extends JDialog {
	private static final long serialVersionUID = -2315936409493060592L;

	private static final Logger log = LogManager.getLogger(DialogoMantenimientoPIN.class);

	/**
	 * Section that supplies the entry count nroproducto and the per-entry keys activoN, teclaN,
	 * imagenN and tipoN, with N running from 0 to nroproducto minus one; the three option names
	 * below are the tipoN values armarBotones recognises and also the values stored in
	 * opcionSeleccionada.
	 */
	public static final String OPCION_PROCESOS_PIN = "CARDS-PROCESOS-PIN";
	// OPCIONES DENTRO DE LA SECCION OPCION_PROCESOS_PIN
	public static final String OPCION_ACTIVACION = "ActivacionCards";
	public static final String OPCION_CAMBIO_PIN = "CambioPinCards";
	public static final String OPCION_RESET_PIN = "ResetPinCards";
	
	private ConfiguracionVU configuracion = null;
	private ConfiguracionCards configuracionCards = null;
	/**
	 * Set only when the section has no entries, so the caller can tell that no dialog was shown.
	 */
	protected VposUniversalException excMenu;
	private String titulo = "";
	private int cantProd = 0;
	/**
	 * Starts at the configured column count and is reduced to the number of active entries when
	 * there are fewer.
	 */
	private int max = 0;// numero de columnas
	/**
	 * Computed as cantProd / max plus cantProd % max, so 5 entries with 3 columns give 1 + 2 = 3.
	 */
	private int filas = 0;
	/**
	 * Slots where no button was created stay null, which MoverAction checks before moving focus.
	 */
	private JButton[][] botones = null;
	/**
	 * Maps a configured key to the "row,column" name of its button; EjecutarTeclaAction uses it to
	 * find the button to click.
	 */
	private Map<String, String> transMap = new HashMap<String, String>();
	protected JPanel jContentPane = new JPanel();
	protected JPanel botonesPanel = new JPanel(new FlowLayout());
	/**
	 * Stays empty unless a button is pressed, so closing the window any other way lets the caller
	 * tell a cancel from a choice.
	 */
	private String opcionSeleccionada = "";

	public DialogoMantenimientoPIN(JFrame parent, ConfiguracionVU configuracion) throws VposUniversalException {
		super(parent, true);
		try {
			this.configuracion = configuracion;
			configuracionCards = new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			new TraductorKeyEvent();
			titulo = configuracion.getTitulo();
			cantProd = ConfiguracionCards.getCardsConf().getInt(OPCION_PROCESOS_PIN, "nroproducto", 0);
			// With no entries, an error message is shown and the constructor returns with excMenu
			// set, before the dialog is ever made visible.
			if (cantProd == 0) {
				log.error("AY");
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(),
						JOptionPane.ERROR_MESSAGE);
				excMenu = new VposUniversalException("AY");
				return;
			}
			setTitle(titulo);
			this.setLocation(configuracion.getTop(), configuracion.getLeft());
			setBackground(Color.WHITE);
			initComponents();
			// Closing from the window frame takes the same path as a cancel and leaves
			// opcionSeleccionada unchanged.
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.cancel");
				}
			});

			setAlwaysOnTop(true);
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();

			// Because the dialog is modal, this call blocks until windowAction disposes it, so the
			// constructor returns only after a choice or a cancel.
			setVisible(true);
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * Takes the action command from an ActionEvent, or the toString of any other object; only
	 * "cmd.cancel" closes the dialog, and every option button passes that command after storing
	 * its choice.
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
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
			}
		} finally {
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}

	/**
	 * Builds the button grid and installs it as the content pane; it always returns true.
	 */
	protected boolean initComponents() {
		String tecla = "";
		max = configuracion.getMaxCol();
		int base = 80 + (configuracion.getFactor() * 5);
		int totalBase = base * max;

		filas = cantProd / max;
		int i = cantProd % max;
		filas += i;
		
		// A first pass counts entries whose activoN is 1 so the column count can shrink: with
		// maxCol 4 and three active entries, the grid gets three columns.
		int activos = 0;
		int opcionActiva = 0;
		int index;
		for (index = 0; index < cantProd; index++) {
			opcionActiva = ConfiguracionCards.getCardsConf().getInt(OPCION_PROCESOS_PIN, "activo" + index, 0);
			if (opcionActiva == 1) {
				activos++;
			}
		}
		
		if (activos < max) {
			max = activos;
		}
		
		botones = new JButton[filas][max];
		
		// Zero rows lets GridLayout add rows as buttons arrive, max to a row.
		botonesPanel.setLayout(new GridLayout(0, max));
		botonesPanel.setBackground(Color.WHITE);
		int fila = 0;
		int columna = 0;
		String stNombreImagen = "";
		// A second pass places active entries row by row, and inactive ones take no slot: with 2
		// columns and active entries 0, 2 and 3, the buttons land at (0,0), (0,1) and (1,0).
		for (index = 0; index < cantProd; index++) {
			opcionActiva = ConfiguracionCards.getCardsConf().getInt(OPCION_PROCESOS_PIN, "activo" + index, 0);
			if (opcionActiva == 0) {
				continue;
			}
			tecla = ConfiguracionCards.getCardsConf().getString(OPCION_PROCESOS_PIN, "tecla" + index, "");
			stNombreImagen = ConfiguracionCards.getCardsConf().getString(OPCION_PROCESOS_PIN, "imagen" + index,
					"");
			ImageIcon icono = new ImageIcon(stNombreImagen);
			// A failure on one button is dropped, but the position still advances below, so that
			// slot is left empty.
			try {
				armarBotones(fila, columna, index, tecla, icono);
			} catch (Exception e) {
				// se ignora y se continua con la siguiente posicion
			}

			columna++;
			if (columna == max) {
				fila++;
				columna = 0;
			}
		}
		jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipady = 0; // reset to default
		c.ipadx = 0; // reset to default
		c.gridwidth = 0; // end row
		jContentPane.add(botonesPanel, c);
		setContentPane(jContentPane);
		return true;
	}

	/**
	 * Creates a button only when tipoN matches one of the three option names, ignoring case; when
	 * tipoN is missing the index is used, which matches none, so no button is made and the slot
	 * stays null. The three branches differ only in the option they store before closing.
	 */
	private void armarBotones(final int fila, final int columna, int index, String tecla, ImageIcon icono)
			throws Exception {
		String tipo = ConfiguracionCards.getCardsConf().getString(OPCION_PROCESOS_PIN, "tipo" + index, index + "");
		if (tipo.equalsIgnoreCase(OPCION_ACTIVACION)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(icono);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_ACTIVACION;
					windowAction("cmd.cancel");
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
			
		} else if (tipo.equalsIgnoreCase(OPCION_CAMBIO_PIN)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(icono);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_CAMBIO_PIN;
					windowAction("cmd.cancel");
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
			
		} else if (tipo.equalsIgnoreCase(OPCION_RESET_PIN)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(icono);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_RESET_PIN;
					windowAction("cmd.cancel");
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}
	}	
	
	/**
	 * Needs botones[fila][columna] to be filled already; it adds sizing, key bindings and the
	 * transMap entry for that button.
	 */
	private void armarOtrosDatos(final int fila, final int columna, String tecla) {
		botones[fila][columna].setPreferredSize(new Dimension(100, 100));
		botones[fila][columna].setBackground(Color.WHITE);
		// configuracion componente
		botones[fila][columna].setText("");
		// para que reaccione automaticamente al enter cuando tiene el foco
		botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));
		// Every key code in TraductorKeyEvent.teclas fires ejecutarTecla on this button, which
		// looks up the pressed key in transMap and may click a different button.
		botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));
		
		// Row and column offsets for the four movement actions; a flechas binding below works only
		// if the action name it maps to is one of these four.
		botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
		botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
		botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
		botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));

		botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");
		for (Integer key : TraductorKeyEvent.teclas.keySet()) {
			botones[fila][columna].getInputMap()
					.put(KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");
		}
		for (Integer key : TraductorKeyEvent.flechas.keySet()) {
			botones[fila][columna].getInputMap()
					.put(KeyStroke.getKeyStroke(key.intValue(), 0), TraductorKeyEvent.flechas.get(key));
		}
		
		// The key is stored as configured, while EjecutarTeclaAction upper-cases the pressed key
		// before the lookup, so only keys configured in upper case or keys without case can match;
		// a repeated key keeps the last button.
		transMap.put(tecla, botones[fila][columna].getName());
	}

	/**
	 * Clicks the button at the position given at creation; here filDelta and colDelta hold that
	 * row and column, not an offset.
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
		public void actionPerformed(ActionEvent e) {
			int fil = this.getFilDelta();
			int col = this.getColDelta();
			botones[fil][col].doClick();
		}

	}
	
	/**
	 * The position it holds is not used; the target button is found in transMap from the pressed
	 * key.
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
		public void actionPerformed(ActionEvent e) {
			try {
				// For a key binding, the event's action command carries the typed character; any
				// failure, such as a malformed name, is logged and ignored.
				String tecla = e.getActionCommand().toUpperCase();
				if (transMap.containsKey(tecla)) {
					String[] tokens = transMap.get(tecla).split(",");// fila,col
					int fil = Integer.parseInt(tokens[0]);
					int col = Integer.parseInt(tokens[1]);
					botones[fil][col].doClick();
				}
			} catch (Exception e1) {
				log.fatal("error", e1);
			}
		}
	}

	/**
	 * Moves focus from the focused button by the given row and column offsets; it does nothing
	 * when the focus owner is not a button or when no button exists at the target.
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
		public void actionPerformed(ActionEvent e) {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof JButton) {
				String[] tokens = owner.getName().split(",");
				int fil = Integer.parseInt(tokens[0]) + this.getFilDelta();
				int col = Integer.parseInt(tokens[1]) + this.getColDelta();
				if (fil < 0 || fil > filas)
					return;
				if (col < 0 || col > max)
					return;
				try {
					if (botones[fil][col] != null) {
						botones[fil][col].requestFocusInWindow();
					}
				}catch(Exception e2) {
					// posicion fuera de la matriz, se ignora
				}
			}
		}
	}

	/**
	 * Non-null only when the section had no entries.
	 */
	public VposUniversalException getExcMenu() {
		return excMenu;
	}

	public String getOpcionSeleccionada() {
		return opcionSeleccionada;
	}
	
}
