/*
 * Shows a modal menu of prepaid card types read from the CARDS-PREPAGO section of the cards
 * configuration, and records which one the user picks. The constructor reads the product count,
 * and initComponents turns each usable entry into an icon button in a one-row grid. Then the
 * dialog is shown. Because it is modal, setVisible blocks until a button or a window close calls
 * windowAction, which disposes the dialog. Callers then read getOpcionSeleccionada, which stays
 * empty on cancel, or getExcMenu, which is set when no product is active. Enter, and the keys in
 * TraductorKeyEvent's maps, click a button or move focus between buttons.
 */
package ve.com.megasoft.cards.formas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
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

public class DialogoMenuTipoProceso extends JDialog {
	private static final long serialVersionUID = 7570120993905946183L;
	private static final Logger log = LogManager.getLogger(DialogoMenuTipoProceso.class);
	public static final String SECCION_CARDS_PAGO_DINERO = "CARDS-PREPAGO";
	/**
	 * Compared case-insensitively against each product's tipo entry and also stored as the
	 * selected option, so the same text is both configuration value and result.
	 */
	public static final String OPCION_DINERO_TFISICA = "PrepagoTFisica";
	public static final String OPCION_DINERO_TDESMATERIAL = "PrepagoTDesmaterializada";
	private ConfiguracionVU configuracion = null;

	/**
	 * Set only when the menu cannot be built; the constructor then returns normally without
	 * showing the dialog, so callers must check getExcMenu before trusting the selection.
	 */
	protected VposUniversalException excMenu;
	
	private String titulo = "";
	/**
	 * Number of product entries, indexes 0 to cantProd-1, read from the nroproducto key; 0 when
	 * the key is missing.
	 */
	private int cantProd = 0;

	/**
	 * Counts the entries whose activo flag equals 1 and is both the width of botones and the
	 * GridLayout column count; initComponents fixes filas at 1.
	 */
	private int max = 0;
	private int filas = 0;
	/**
	 * Indexed [fila][columna]; a slot stays null when its entry's tipo matches neither option.
	 */
	private JButton[][] botones = null;

	/**
	 * Maps each configured tecla to the "fila,columna" name of its button, which
	 * EjecutarTeclaAction parses back into array indexes; a repeated tecla keeps the later button.
	 */
	private Map<String, String> transMap = new HashMap<String, String>();

	protected JPanel jContentPane = new JPanel();
	protected JPanel botonesPanel = new JPanel(new FlowLayout());
	private String seccionEjecutar = "";
	/**
	 * Empty until a button is clicked, so closing the window leaves it empty.
	 */
	private String opcionSeleccionada = "";

	public DialogoMenuTipoProceso(JFrame parent, ConfiguracionVU configuracion) throws VposUniversalException {
		super(parent, true);
		
		try {
			this.configuracion = configuracion;
			seccionEjecutar = SECCION_CARDS_PAGO_DINERO;
			
			new TraductorKeyEvent();
			titulo = configuracion.getTitulo();
			cantProd=ConfiguracionCards.getCardsConf().getInt(seccionEjecutar, "nroproducto", 0);
			// No products, or none active: the dialog is never shown.
			if (cantProd == 0 || !initComponents()) {
				// Reached when cantProd is 0, in which case initComponents is skipped, or when
				// initComponents found no entry with activo equal to 1; the user sees the AY
				// description and excMenu carries the same code.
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
			// Closing from the title bar takes the same path as a button, through windowAction
			// with cmd.cancel, but leaves opcionSeleccionada empty.
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.cancel");
				}
			});
			setAlwaysOnTop(true);		
			setResizable(false);
			// pack sizes the dialog from the preferred button sizes set in armarOtrosDatos.
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			// The dialog is modal, so this call returns only after windowAction has disposed it,
			// and the selection is already recorded when the constructor finishes.
			setVisible(true);
				
		} catch (Exception e) {
			// Any failure during setup, including one from initComponents, reaches the caller as a
			// VposUniversalException that carries only the original message.
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * Accepts either an ActionEvent, whose action command is used, or any object whose toString
	 * gives the command; only cmd.cancel closes and disposes the dialog, and any other command
	 * leaves it open.
	 */
	public void windowAction(Object actionCommand) {
		boolean closeWindow = false;
		try {
			String cmd = null;
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			}
			if (cmd.equals("cmd.cancel"))
				closeWindow = true;
		} finally {
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}
	
	/**
	 * Builds the button grid in two passes over indexes 0 to cantProd-1. The first pass counts
	 * entries with activo equal to 1 into max. The second passes each entry whose activo is not 0
	 * to armarBotones and advances the column. Returns false, without setting the content pane,
	 * when max is 0. Example: activo flags 1,0,1 give max 2, and entries 0 and 2 go to cells 0,0
	 * and 0,1.
	 */
	protected boolean initComponents() {
		int index = 0;
		filas = 1;
		int activo = 0;
		
		for (index = 0; index < cantProd; index++) {
			activo = ConfiguracionCards.getCardsConf().getInt(seccionEjecutar, "activo" + index, 0);
			if (activo == 1)
				max++;
		}

		if (max == 0)
			return false;
		botones = new JButton[filas][max];
		// Zero rows with max columns puts all buttons in one row; GridLayout adds rows only if
		// more than max buttons are added.
		botonesPanel.setLayout(new GridLayout(0, max));
		botonesPanel.setBackground(Color.WHITE);

		String tecla = "";
		String stNombreImagen = "";
		ImageIcon icono = null;

		int fila = 0;
		int columna = 0;

		for (index = 0; index < cantProd; index++) {
			activo = ConfiguracionCards.getCardsConf().getInt(seccionEjecutar, "activo" + index, 0);
			if (activo == 0)
				continue;

			tecla = ConfiguracionCards.getCardsConf().getString(seccionEjecutar, "tecla" + index, "");
			stNombreImagen = ConfiguracionCards.getCardsConf().getString(seccionEjecutar, "imagen" + index, "");
			icono = new ImageIcon(stNombreImagen);

			// A failure building one entry is logged and the loop moves on; the column still
			// advances, so that slot stays null.
			try {
				armarBotones(fila, columna, index, tecla, icono);
			}
			catch (Exception e) {
				log.error("error", e);
			}

			columna++;
			// Wraps to a new row every max columns.
			if (columna == max) {
				fila++;
				columna = 0;
			}

		}

		jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.ipady = 0;
		c.ipadx = 0;
		// gridwidth 0 is GridBagConstraints.REMAINDER, so the button panel takes the rest of its
		// row.
		c.gridwidth = 0;
		jContentPane.add(botonesPanel, c);

		this.setContentPane(jContentPane);		
		return true;

	}

	/**
	 * Builds a button only when the entry's tipo equals one of the two option strings, ignoring
	 * case; any other tipo adds nothing. The two branches differ only in the option stored before
	 * the dialog closes.
	 */
	private void armarBotones(int fila, int columna, int index, String tecla, ImageIcon iconoOriginal)
			throws Exception {

		int sizeWidht = configuracion.getBotonMenuWidth();
		int sizeHeigth = configuracion.getBotonMenuHeight();

		// The icon is scaled to the configured menu button width and height, the same dimensions
		// armarOtrosDatos gives the button.
		ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidht, sizeHeigth, Image.SCALE_SMOOTH));
		if (ConfiguracionCards.getCardsConf().getString(seccionEjecutar, "tipo" + index, "").equalsIgnoreCase(OPCION_DINERO_TFISICA)) {
			botones[fila][columna] = new JButton();
			// MoverAction and transMap parse this "fila,columna" name to find a button's grid
			// position, so it must keep this format.
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada = OPCION_DINERO_TFISICA;
					windowAction("cmd.cancel");										
				}
			});

			armarOtrosDatos(fila, columna, tecla);

			botonesPanel.add(botones[fila][columna]);
		}
		else if (ConfiguracionCards.getCardsConf().getString(seccionEjecutar, "tipo" + index, "").equalsIgnoreCase(OPCION_DINERO_TDESMATERIAL)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_DINERO_TDESMATERIAL;
					windowAction("cmd.cancel");										
				}
			});
			armarOtrosDatos(fila, columna, tecla);

			botonesPanel.add(botones[fila][columna]);
		}
	}

	/**
	 * Gives the button its size and key bindings, and registers its tecla. The bindings go in the
	 * default input map, which is active only while this button has focus.
	 */
	private void armarOtrosDatos(int fila, int columna, String tecla) {
		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth = configuracion.getBotonMenuWidth();
		
		botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
		botones[fila][columna].setBackground(Color.WHITE);
		botones[fila][columna].setText("");

		// ejecutar clicks this same button; the four move actions shift focus by one row or column
		// from whichever button has focus.
		botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));
		botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));

		botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
		botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
		botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
		botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));

		botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");

		// Every key code in TraductorKeyEvent.teclas triggers ejecutarTecla, which picks its
		// target by the event's action command rather than by this button.
		for (Integer key : TraductorKeyEvent.teclas.keySet()) {
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");
		}

		// flechas maps key codes to action names, which are resolved against the entries put into
		// this button's action map above.
		for (Integer key : TraductorKeyEvent.flechas.keySet()) {
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0),
					TraductorKeyEvent.flechas.get(key));
		}

		transMap.put(tecla, botones[fila][columna].getName());
	}
	
	/**
	 * filDelta and colDelta hold the button's own grid position, not an offset, so Enter clicks
	 * the focused button itself.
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

		public void actionPerformed(ActionEvent e) {
			int fil = getFilDelta();
			int col = getColDelta();
			botones[fil][col].doClick();
		}
	}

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

		/**
		 * Uppercases the action command and looks it up in transMap, so a tecla matches only if it
		 * is stored in upper case. An unknown key does nothing, and parse or index errors are
		 * logged.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				String tecla = e.getActionCommand().toUpperCase();
				if (transMap.containsKey(tecla)) {
					String[] tokens = transMap.get(tecla).split(",");
					int fil = Integer.parseInt(tokens[0]);
					int col = Integer.parseInt(tokens[1]);
					botones[fil][col].doClick();
				}
			}
			catch (Exception e1) {
				log.fatal("error", e1);
			}
		}
	}	
			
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

		/**
		 * Reads the focused button's "fila,columna" name, adds the deltas and moves focus there.
		 * Example: from "0,0" the left action gives column -1 and returns at once. Any exception
		 * from the array lookup or the focus request is ignored, leaving focus where it was.
		 */
		public void actionPerformed(ActionEvent e) {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof JButton) {
				String[] tokens = (owner.getName()).split(",");
				int fil = Integer.parseInt(tokens[0]) + getFilDelta();
				int col = Integer.parseInt(tokens[1]) + getColDelta();

				if ((fil < 0) || (fil > filas)) {
					return;
				}

				if ((col < 0) || (col > max)) {
					return;
				}
				try {
					if (botones[fil][col] != null) {
						botones[fil][col].requestFocusInWindow();
					}
				}
				catch (Exception ex) {
				}
			}
		}
	}

	public VposUniversalException getExcMenu() {
		return excMenu;
	}
	
	/**
	 * Returns OPCION_DINERO_TFISICA or OPCION_DINERO_TDESMATERIAL after a click, or an empty
	 * string if the dialog closed without one.
	 */
	public String getOpcionSeleccionada() {
		return opcionSeleccionada;
	}
}
