/*
 * Shows a modal payment-method picker with one image button for each active option of a configured
 * section; after the dialog closes, the caller reads the chosen method from getOpcionSeleccionada.
 * The constructor checks the product count, builds the grid through initComponents, which fills
 * the fila/columna array via armarBotones and armarOtrosDatos, and then packs and shows the
 * dialog. Because the dialog is modal, setVisible blocks until a button or the close box disposes
 * it. Each button's name "fila,columna" is the shared link between transMap, the key-binding
 * actions and arrow navigation. Problems end up either in excMenu or in a thrown
 * VposUniversalException.
 */
package ve.com.megasoft.olbvpos.forma;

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

public class DialogoMenuMediosPago extends JDialog {

	private static final long serialVersionUID = -3886497234608849870L;

	private static final Logger log = LogManager
			.getLogger(DialogoMenuMediosPago.class);

	private ConfiguracionVU configuracion = null;

	/**
	 * Set when the menu cannot be built; the constructor then returns without showing the dialog.
	 */
	protected VposUniversalException excMenu;

	private String titulo = "";

	private int cantProd = 0;

	private int max = 0;

	/**
	 * Number of rows allocated in botones, which is also the row bound that MoverAction checks.
	 */
	private int filas = 0;

	/**
	 * Buttons indexed [fila][columna]. Slots past the last built button stay null.
	 */
	private JButton[][] botones = null;

	/**
	 * Maps each option key to its button position as "fila,columna". When two options share a key,
	 * the later one replaces the earlier entry.
	 */
	private Map<String, String> transMap = new HashMap<>();

	protected JPanel jContentPane = new JPanel();

	protected JPanel botonesPanel = new JPanel(new FlowLayout());

	private String seccionEjecutar = "";

	/**
	 * Stays empty unless a button is chosen, so closing the dialog any other way leaves it empty.
	 */
	private String opcionSeleccionada = "";

	public DialogoMenuMediosPago(JFrame parent, ConfiguracionVU configuracion,
			String seccionEjecutar) throws VposUniversalException {

		super(parent, true);

		try {

			this.configuracion = configuracion;
			this.seccionEjecutar = seccionEjecutar;

			// armarOtrosDatos later reads TraductorKeyEvent's static teclas and flechas maps.
			new TraductorKeyEvent();

			this.titulo = configuracion.getTitulo();

			cantProd = configuracion.getNroProducto(this.seccionEjecutar);

			// With no products, the error text for "AY" is shown to the user and kept in excMenu,
			// and the dialog is never made visible.
			if (cantProd == 0) {

				log.error("AY");

				RespuestaError respError = UtilUniversal
						.detalleRespuesta("AY");

				OwnOptionPane.showMessageDialog(parent,
						respError.getDescripcion(), configuracion.getTitulo(),
						JOptionPane.ERROR_MESSAGE);

				excMenu = new VposUniversalException("AY");

				return;

			}

			setTitle(this.titulo);

			setLocation(configuracion.getTop(), configuracion.getLeft());

			setBackground(Color.WHITE);

			// initComponents returns false when no option is active, so the dialog stays hidden
			// with excMenu set.
			if (!initComponents()) {
				return;
			}

			this.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.cancel");
				}

			});

			setAlwaysOnTop(true);

			setResizable(false);

			pack();

			FocusHack fh = new FocusHack(this);
			fh.start();
			// The dialog is modal, so this call blocks until windowAction disposes it.
			setVisible(true);

		} catch (Exception e) {
			// Any exception raised during construction is rethrown as a VposUniversalException
			// that carries only its message.
			throw new VposUniversalException(e.getMessage());
		}

	}

	/**
	 * Takes an ActionEvent, whose action command is used, or any other object, whose toString is
	 * used. Only "cmd.cancel" closes the dialog, which removeAll and dispose do in the finally
	 * block.
	 */
	public void windowAction(Object actionCommand) {

		boolean closeWindow = false;

		try {

			String cmd = null;

			if (actionCommand != null) {

				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				}

				else {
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

	protected boolean initComponents() {

		String tecla = "";
		int base = 80, totalBase = 0, fila = 0, columna = 0;

		this.max = configuracion.getMaxCol();
		base = base + (configuracion.getFactor() * 5);
		totalBase = base * max;

		// Rows are over-allocated rather than rounded up: 7 products with max 3 give 2 + 1 = 3
		// rows, and 5 products also give 1 + 2 = 3 where two would fit. This still leaves room for
		// every active option, since activos never exceeds cantProd.
		this.filas = cantProd / max;
		int remainder = cantProd % max;
		this.filas += remainder;

		int activos = 0;

		// Active options are counted first so that the column count can shrink before the grid is
		// sized.
		for (int index = 0; index < cantProd; index++) {

			if (configuracion.isOpcionActiva(this.seccionEjecutar, index)) {
				activos++;
			}

		}

		// With no active option the menu is not shown and "AY" is reported, as with no products.
		if (activos == 0) {
			excMenu = new VposUniversalException("AY");
			return false;
		}

		// With fewer active options than columns, max shrinks to that count: 2 options with max 3
		// use a 2-column grid, and MoverAction then bounds columns by 2.
		if (activos < max) {
			max = activos;
		}

		this.botones = new JButton[this.filas][max];

		this.botonesPanel.setLayout(new GridLayout(0, max));
		this.botonesPanel.setBackground(Color.WHITE);

		for (int index = 0; index < cantProd; index++) {

			if (configuracion.isOpcionActiva(this.seccionEjecutar, index)) {

				tecla = configuracion.getTecla(this.seccionEjecutar, "tecla"
						+ index);

				ImageIcon icono = ConfiguracionVU.hmImagenes
						.get(this.seccionEjecutar)[index];

				// The position advances only when a button was built, so grid indices follow the
				// order in which buttons are added to the panel.
				try {
					armarBotones(fila, columna, index, tecla, icono);
				} catch (Exception e) {
					log.error("error", e);
				}

				if (this.botones[fila][columna] != null) {

					columna++;

					// Moves to the next row after max buttons, matching where the GridLayout
					// breaks its rows.
					if (columna == max) {

						fila++;
						columna = 0;

					}

				}

			}

		}

		// The button panel is the only child and spans the whole row of the content pane.
		this.jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.ipady = 0;
		c.ipadx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		jContentPane.add(this.botonesPanel, c);

		setContentPane(this.jContentPane);

		return true;

	}

	/**
	 * The type is lowercased and matched by substring in this order: tarjeta, efectivo, biopago,
	 * c2p, p2c, cripto. The first match wins. An unmatched type gets no button and no key, and
	 * its slot goes to the next option.
	 */
	private void armarBotones(int fila, int columna, int index, String tecla,
			ImageIcon iconoOriginal) throws Exception {

		// Every icon is scaled to the configured button size, which armarOtrosDatos also sets as
		// the preferred size.
		int sizeWidht = configuracion.getBotonMenuWidth();
		int sizeHeigth = configuracion.getBotonMenuHeight();

		ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(
				sizeWidht, sizeHeigth, Image.SCALE_SMOOTH));

		String tipo = configuracion.getTipoTxn(this.seccionEjecutar, "tipo"
				+ index);

		tipo = tipo.toLowerCase();

		// Every branch builds the same kind of button, and only the name stored in
		// opcionSeleccionada differs. A choice closes the dialog with "cmd.cancel", the same
		// command as the close box, so the stored name is what tells the two apart.
		if (tipo.indexOf("tarjeta") > -1) {

			this.botones[fila][columna] = new JButton();
			this.botones[fila][columna].setName(fila + "," + columna);

			this.botones[fila][columna].setIcon(iconoEscalado);

			this.botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {

					opcionSeleccionada = "tarjeta";
					windowAction("cmd.cancel");

				}

			});

			// Size, key bindings and the transMap entry are set before the button joins the panel.
			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);

		}

		else if (tipo.indexOf("efectivo") > -1) {

			this.botones[fila][columna] = new JButton();
			this.botones[fila][columna].setName(fila + "," + columna);

			this.botones[fila][columna].setIcon(iconoEscalado);

			this.botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {

					opcionSeleccionada = "efectivo";
					windowAction("cmd.cancel");

				}

			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);

		}

		else if (tipo.indexOf("biopago") > -1) {

			this.botones[fila][columna] = new JButton();
			this.botones[fila][columna].setName(fila + "," + columna);

			this.botones[fila][columna].setIcon(iconoEscalado);

			this.botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {

					opcionSeleccionada = "biopago";
					windowAction("cmd.cancel");

				}

			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);

		}

		else if (tipo.indexOf("c2p") > -1) {

			this.botones[fila][columna] = new JButton();
			this.botones[fila][columna].setName(fila + "," + columna);

			this.botones[fila][columna].setIcon(iconoEscalado);

			this.botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {

					opcionSeleccionada = "c2p";
					windowAction("cmd.cancel");

				}

			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);

		}

		else if (tipo.indexOf("p2c") > -1) {

			this.botones[fila][columna] = new JButton();
			this.botones[fila][columna].setName(fila + "," + columna);

			this.botones[fila][columna].setIcon(iconoEscalado);

			this.botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {

					opcionSeleccionada = "p2c";
					windowAction("cmd.cancel");

				}

			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);

		}

		else if (tipo.indexOf("cripto") > -1) {

			this.botones[fila][columna] = new JButton();
			this.botones[fila][columna].setName(fila + "," + columna);

			this.botones[fila][columna].setIcon(iconoEscalado);

			this.botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {

					opcionSeleccionada = "cripto";
					windowAction("cmd.cancel");

				}

			});

			armarOtrosDatos(fila, columna, tecla);

			this.botonesPanel.add(this.botones[fila][columna]);

		}

	}

	private void armarOtrosDatos(int fila, int columna, String tecla) {

		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth = configuracion.getBotonMenuWidth();

		this.botones[fila][columna].setPreferredSize(new Dimension(sizeWidth,
				sizeHeight));
		this.botones[fila][columna].setBackground(Color.WHITE);
		this.botones[fila][columna].setText("");

		// These bindings use the default focused input map, so they act only while this button has
		// focus.
		this.botones[fila][columna].getActionMap().put("ejecutar",
				new EjecutarAction(fila, columna));
		this.botones[fila][columna].getActionMap().put("ejecutarTecla",
				new EjecutarTeclaAction(fila, columna));

		this.botones[fila][columna].getActionMap().put("arriba",
				new MoverAction(-1, 0));
		this.botones[fila][columna].getActionMap().put("abajo",
				new MoverAction(1, 0));
		this.botones[fila][columna].getActionMap().put("left",
				new MoverAction(0, -1));
		this.botones[fila][columna].getActionMap().put("right",
				new MoverAction(0, 1));

		// Enter clicks the focused button itself.
		this.botones[fila][columna].getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");

		// Every key in teclas goes to ejecutarTecla, which picks a button by the typed character,
		// so any option's key works from whichever button has focus.
		Iterator<Integer> it = TraductorKeyEvent.teclas.keySet().iterator();

		while (it.hasNext()) {

			Integer key = it.next();

			this.botones[fila][columna].getInputMap().put(
					KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");

		}

		// Arrow keys are bound to the action names stored as values in flechas, and only arriba,
		// abajo, left and right reach a MoverAction.
		it = TraductorKeyEvent.flechas.keySet().iterator();

		while (it.hasNext()) {

			Integer key = it.next();

			this.botones[fila][columna].getInputMap().put(
					KeyStroke.getKeyStroke(key.intValue(), 0),
					TraductorKeyEvent.flechas.get(key));

		}

		// The key maps to the button position, stored as "fila,columna"
		this.transMap.put(tecla, this.botones[fila][columna].getName());

	}

	/**
	 * Clicks the button it was registered on: filDelta and colDelta hold that button's own fila
	 * and columna.
	 */
	private class EjecutarAction extends AbstractAction {

		private static final long serialVersionUID = 4104062357976527671L;

		private int filDelta;
		private int colDelta;

		public EjecutarAction(int filDelta, int colDelta) {

			super();

			this.filDelta = filDelta;
			this.colDelta = colDelta;

		}

		public int getFilDelta() {
			return this.filDelta;
		}

		public int getColDelta() {
			return this.colDelta;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			int fil = getFilDelta();
			int col = getColDelta();

			botones[fil][col].doClick();

		}

	}

	/**
	 * Clicks the button whose key matches the typed character; actionPerformed never reads its own
	 * position fields.
	 */
	private class EjecutarTeclaAction extends AbstractAction {

		private static final long serialVersionUID = 4104062357976527671L;

		private int filDelta;
		private int colDelta;

		public EjecutarTeclaAction(int filDelta, int colDelta) {

			super();

			this.filDelta = filDelta;
			this.colDelta = colDelta;

		}

		public int getFilDelta() {
			return this.filDelta;
		}

		public int getColDelta() {
			return this.colDelta;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			try {

				// For a key binding, Swing sets the action command to the typed character. It is
				// uppercased before the lookup, so pressing 'b' looks up "B", and only keys stored
				// in uppercase can match.
				String tecla = e.getActionCommand().toUpperCase();

				if (transMap.containsKey(tecla)) {

					String[] tokens = transMap.get(tecla).split(",");
					int fil = Integer.parseInt(tokens[0]);
					int col = Integer.parseInt(tokens[1]);

					botones[fil][col].doClick();

				}

			} catch (Exception e1) {

				// A missing action command or a malformed position is only logged, and the dialog
				// stays open.
				log.fatal("error", e1);

			}



		}

	}

	/**
	 * Moves focus from the focused button by a fixed row and column step, starting from that
	 * button's "fila,columna" name.
	 */
	private class MoverAction extends AbstractAction {

		private static final long serialVersionUID = 4104062357976527671L;

		private int filDelta;
		private int colDelta;

		public MoverAction(int filDelta, int colDelta) {
			super();
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		}

		public int getFilDelta() {
			return this.filDelta;
		}

		public int getColDelta() {
			return this.colDelta;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			Component owner = KeyboardFocusManager
					.getCurrentKeyboardFocusManager().getFocusOwner();

			if (owner instanceof JButton) {

				String[] tokens = owner.getName().split(",");

				int fil = Integer.parseInt(tokens[0]) + this.getFilDelta();
				int col = Integer.parseInt(tokens[1]) + this.getColDelta();

				// Targets outside filas rows or max columns, or empty slots, leave focus
				// unchanged, so focus never wraps. Example: with max 3, right from "0,2" gives
				// column 3 and is ignored, and down from "0,1" into an empty slot of row 1 is
				// ignored too.
				if ((fil >= 0) && (fil < filas)) {

					if ((col >= 0) && (col < max)) {

						try {

							if (botones[fil][col] != null) {

								botones[fil][col].requestFocusInWindow();

							}

						} catch (Exception e2) {
						}

					}

				}

			}

		}

	}

	public VposUniversalException getExcMenu() {
		return this.excMenu;
	}

	/**
	 * Returns tarjeta, efectivo, biopago, c2p, p2c or cripto after a selection, and an empty
	 * string otherwise.
	 */
	public String getOpcionSeleccionada() {
		return this.opcionSeleccionada;
	}

}
