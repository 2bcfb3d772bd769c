/*
 * Builds an abstract menu dialog that shows one icon button for each active option of a configured
 * section, and turns option keys, arrow keys and clicks into calls to the subclass's keyAction.
 * The constructor runs initComponents only when the section's bank is active, and stores the
 * result in mostrar. initComponents builds the buttons and the key-to-transaction map, then calls
 * initMensaje and end in that order, because end places the mensaje component that initMensaje
 * creates. Failures are kept in excMenu instead of being thrown, and callers read them through
 * getExcMenu.
 */
package ve.com.megasoft.olbvpos.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AbstractDialogoBase;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.txn.AbstractTransaccion;

abstract public class DialogoMenu extends AbstractDialogoBase {

	private static final long serialVersionUID = 6715971993241488895L;

	private static final Logger log = LogManager.getLogger(DialogoMenu.class);

	protected static final int MAXIMO_OTROS = 6;

	transient protected ConfiguracionVU configuracion;

	transient protected VPosInterna vpos;

	protected AbstractTransaccion transaccion = null;

	transient protected JFrame parent;

	transient protected JNotificacion mensaje;

	/**
	 * Maps each option key string to its transaction type. keyPressedAction passes a key on to
	 * keyAction only when the key is present here.
	 */
	transient protected Map<String, String> transMap = new HashMap<>();

	transient protected JPanel jContentPane = new JPanel();

	transient protected JPanel componentes = new JPanel();

	/**
	 * Holds the buttons of active options only, in the order they were added. Each button's index
	 * is its position in this list, which moveFocus relies on.
	 */
	transient protected AbstractList<AppJButton> botones = new ArrayList<>();

	transient protected String nombreRecurso;

	transient protected String seccion;

	transient protected String titulo;

	/**
	 * Column count from the configuration, used as the row stride when focus moves up or down.
	 */
	transient protected int max;

	transient protected boolean mostrar;

	public DialogoMenu(JFrame parent, boolean modal,
			ConfiguracionVU configuracion, String seccion) {

		super(parent, modal, configuracion);
		this.titulo = configuracion.getTitulo();

		// With an inactive bank nothing is built: this class's configuracion, seccion and parent
		// fields stay null and mostrar stays false.
		if (configuracion.isBancoActivo(seccion)) {

			this.configuracion = configuracion;
			this.seccion = seccion;
			this.parent = parent;
			mostrar = initComponents();

		}

	}

	protected boolean initComponents() {

		String tecla = null;
		int indice = 0, base = 75, columnas = 0, totalBase = 0;
		boolean retorno = true;

		setTitle(this.titulo);

		// Closing the window hides it when the system tray is active and otherwise cancels.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				if (log.isDebugEnabled()) {
					log.debug("configuracion.isSystemTrayActive():"
							+ configuracion.isSystemTrayActive());
				}
				if (configuracion.isSystemTrayActive()) {
					windowAction("cmd.hide");
				} else {
					windowAction("cmd.cancel");
				}
			}

		});

		int cantProd = configuracion.getNroProducto(seccion);

		// With no products in the section, error "AG" is kept and no component is built.
		if (cantProd == 0) {

			excMenu = new VposUniversalException("AG");

			return false;

		}

		max = configuracion.getMaxCol();

		// Worked example: factor 1 and max 3 give base 80 and totalBase 240. With 5 products
		// baseButton is 240 / 3 = 80, and with 2 products it is 120, so a full row of buttons
		// spans totalBase.
		base = base + (configuracion.getFactor() * 5);

		totalBase = base * max;

		int baseButton = totalBase / ((cantProd > max) ? max : cantProd);

		if (log.isDebugEnabled()) {
			log.debug("cantProd:" + cantProd);
			log.debug("max:" + max);
			log.debug("base:" + base);
			log.debug("totalBase:" + totalBase);
			log.debug("baseButton:" + baseButton);
		}

		for (int index = 0; index < cantProd; index++) {

			if (configuracion.isOpcionActiva(seccion, index)) {

				// After the loop, tecla still holds the last active option's key, which the
				// single-product shortcut below uses.
				tecla = configuracion.getTecla(seccion, "tecla" + index);

				// When two options share a key, the first keeps its transaction type, though each
				// of them still gets a button.
				if (!this.transMap.containsKey(tecla)) {

					this.transMap.put(
							tecla,
							configuracion.getTipoTxn(seccion, "tipo" + index));

				}

				ImageIcon icono = ConfiguracionVU.hmImagenes
						.get(seccion)[index];

				AppJButton iconButton = new AppJButton(icono);

				iconButton.setPreferredSize(new Dimension(baseButton, 100));
				// indice counts only active options, so inactive ones leave no gap in botones or
				// in the grid.
				iconButton.setIndex(indice);
				botones.add(indice, iconButton);

				this.botones.get(indice).setBackground(Color.WHITE);

				this.jContentPane.add(this.botones.get(indice));
				this.botones.get(indice).setName(tecla);
				this.botones.get(indice).addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent e) {

						try {

							int key = e.getKeyCode();

							// Arrow keys move focus. Any other key goes through keyPressedAction,
							// so pressing another option's key while this button has focus runs
							// that other option.
							if (key != KeyEvent.VK_LEFT
									&& key != KeyEvent.VK_RIGHT
									&& key != KeyEvent.VK_UP
									&& key != KeyEvent.VK_DOWN) {

								keyPressedAction(e.getKeyChar());

							} else {

								moveFocus(
										key,
										((AppJButton) e.getSource()).getIndex());

							}

						} catch (Exception e1) {
							// Errors are logged and stored in excMenu instead of leaving the
							// listener.
							log.fatal("error", e1);
							excMenu = new VposUniversalException(
									e1.getMessage());
						}

					}

					// Moves the focus across the button grid with the arrow keys
					private void moveFocus(int key, int index) {

						// Left and right move focus by one, and up and down move it by max; a
						// target outside 0..botones.size()-1 leaves focus where it is. Example:
						// with max 3 and 5 buttons, down from 1 goes to 4, but down from 2 is
						// ignored because 5 is out of range.
						switch (key) {

						case KeyEvent.VK_LEFT:
							if (index > 0) {
								botones.get(index - 1).requestFocus();
							}
							break;

						case KeyEvent.VK_UP:
							if ((index - max) >= 0) {
								botones.get(index - max).requestFocus();
							}
							break;

						case KeyEvent.VK_RIGHT:
							if (index + 1 < botones.size()) {
								botones.get(index + 1).requestFocus();
							}
							break;

						case KeyEvent.VK_DOWN:
							if ((index + max) < botones.size()) {
								botones.get(index + max).requestFocus();
							}
							break;

						default:
							break;

						}

					}

				});

				this.botones.get(indice).addActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {

								try {

									// The button's name holds its key, so a click is handled
									// exactly like pressing the first character of that key.
									char tecla = ((JButton) e.getSource())
											.getName().charAt(0);
									keyPressedAction(tecla);

								} catch (Exception e1) {
									log.fatal("error", e1);
									excMenu = new VposUniversalException(
											e1.getMessage());
								}

							}

						});

				indice++;

			}

		}


		// Products exist but none is active, which gives the same "AG" error as having no
		// products.
		if (indice == 0) {
			excMenu = new VposUniversalException("AG");
			retorno = false;
		}

		else {
			// A single product skips the choice: its key goes straight to keyAction and mostrar
			// becomes false, but the components are still built below.
			if (cantProd == 1) {
				try {
					retorno = false;
					this.keyAction(tecla.charAt(0));
				} catch (Exception e) {
					log.fatal("error", e);
					excMenu = new VposUniversalException(e.getMessage());
				}
			}

			// Columns are capped both at max and at the number of buttons, so 2 buttons with max 3
			// give a 2-column grid.
			columnas = (indice > max) ? max : indice;

			this.jContentPane.setLayout(new GridLayout(0, columnas));
			this.jContentPane.setBackground(Color.WHITE);

			// The notification strip gets the full row width, and initMensaje subtracts 20 from
			// it.
			initMensaje(totalBase);

			end();
		}

		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}

		return retorno;

	}

	protected void initMensaje(int cols) {


		// The strip also listens for key presses, so option keys still work while it has focus.
		this.mensaje = new JNotificacion(Color.BLACK, cols - 20, 20);
		this.mensaje.setBackground(Color.BLACK);

		this.mensaje.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evento) {

				try {

					keyPressedAction(evento.getKeyChar());

				} catch (Exception e1) {
					log.fatal("error", e1);
					excMenu = new VposUniversalException(e1.getMessage());
				}

			}

		});

	}

	protected void keyPressedAction(char keyChar) throws Exception {
		// Any earlier error is cleared before each dispatch, so excMenu reflects only the latest
		// key. Keys without a transMap entry are ignored, and the match is case-sensitive.
		this.excMenu = null;
		if (this.transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}

	@Override
	protected boolean actionOK() {
		return true;
	}

	/**
	 * Stacks the notification strip in row 0 above the button grid in row 1 and makes that panel
	 * the content pane; mensaje must already exist.
	 */
	protected void end() {


		componentes.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		componentes.add(this.mensaje, c);

		c.gridx = 0;
		c.gridy = 1;
		c.ipady = 0;
		c.ipadx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		componentes.add(this.jContentPane, c);

		setContentPane(componentes);

	}

	abstract protected void keyAction(char tecla) throws Exception;

	/**
	 * Dispatches the first character of the clicked button's name, the same way the buttons'
	 * action listener does.
	 */
	public class MyMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent me) {

			try {

				char tecla = ((JButton) me.getComponent()).getName().charAt(0);

				keyPressedAction(tecla);

			} catch (Exception e) {
				log.fatal("error", e);
				excMenu = new VposUniversalException(e.getMessage());
			}

		}

	}

	@Override
	public Exception getExcMenu() {
		return this.excMenu;
	}

}
