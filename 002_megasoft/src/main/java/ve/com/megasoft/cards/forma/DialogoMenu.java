/*
 * Provides the shared frame for option menus built from a named cards-configuration section,
 * leaving subclasses to define keyAction, the work done for a chosen option. The constructor
 * checks that the section is active and calls initComponents. That method creates one AppJButton
 * for each active entry, records each entry's key and type in transMap, and assembles the message
 * area and the button grid through initMensaje and end. Key presses, button clicks and typing in
 * the message area all go through keyPressedAction, which passes to keyAction only the keys found
 * in transMap. Errors are kept in excMenu instead of being thrown, so callers check getExcMenu.
 */
package ve.com.megasoft.cards.forma;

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
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AbstractDialogoBase;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.txn.AbstractTransaccion;

/**
 * Cuadro de dialogo base para los menus de opciones configurados por seccion
 */
public abstract class DialogoMenu extends AbstractDialogoBase {

	private static final long serialVersionUID = 6715971993241488895L;

	private static final Logger log = LogManager.getLogger(DialogoMenu.class);

	/**
	 * Number of empty entries that init puts in otrosDatos when none are supplied.
	 */
	protected static final int MAXIMO_OTROS = 6;
	protected transient ConfiguracionVU configuracion;
	protected transient VPosInterna vpos;
	protected AbstractTransaccion transaccion = null;
	protected transient JFrame parent;
	protected transient JNotificacion mensaje;
	/**
	 * Maps each configured key to the entry's tipoN; keyPressedAction checks only that the key is
	 * present.
	 */
	protected transient Map<String, String> transMap = new HashMap<String, String>();
	protected transient JPanel jContentPane = new JPanel();
	protected transient JPanel componentes = new JPanel();
	/**
	 * List position equals each button's AppJButton index, which moveFocus uses for arrow
	 * navigation.
	 */
	protected transient AbstractList<AppJButton> botones = new ArrayList<AppJButton>();
	protected transient String nombreRecurso;
	protected transient String seccion;
	protected transient String adicional;
	protected transient String montoTransaccion = "";
	protected transient String[] otrosDatos;
	protected transient String titulo;
	/**
	 * Configured column count, also the step moveFocus uses for up and down.
	 */
	protected transient int max;
	/**
	 * Result of initComponents: false when no entry exists or is active, or when a single entry
	 * ran at once; it also stays false when the section is inactive and initComponents never runs.
	 */
	protected transient boolean mostrar;

	/**
	 * Constructor de la clase
	 * 
	 * @param parent
	 *            Componente padre
	 * @param modal
	 *            Bandera que indica si el cuadro se puede utilizar mientras la
	 *            existe la ventana del padre
	 * @param vpos
	 *            Objeto vpos
	 */
	public DialogoMenu(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPosInterna vpos,
			String adicional, String[] otrosDatos, boolean reminder, boolean megaVpos) {
		super(parent, modal, configuracion);
		// A Reminder is created only when requested and the configured data timeout is positive.
		if (reminder) {
			if (configuracion.getTimeoutDatos() > 0) {
				new Reminder(configuracion.getTimeoutDatos());
			}
		}
		this.otrosDatos = otrosDatos;
		titulo = configuracion.getTitulo();
		// An inactive section stops construction before initComponents, with excMenu set to AG and
		// the remaining fields left unset.
		if (!ConfiguracionCards.idOpcionActiva(seccion)) {
			excMenu = new VposUniversalException("AG");
			return;
		}
		this.configuracion = configuracion;
		this.seccion = seccion;
		this.vpos = vpos;
		this.adicional = adicional;
		this.parent = parent;

		mostrar = initComponents();

	}

	/**
	 * Metodo que se encarga de inicializar los controles de la interfaz
	 */
	protected boolean initComponents() {
		String tecla = null;
		int indice = 0;
		int base = 75;
		int columnas = 0;
		int totalBase = 0;
		boolean retorno = true;

		init();

		setTitle(titulo);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				windowAction("cmd.cancel");
			}
		});

		// With no entries the method ends here with excMenu set; the window listener is already
		// added, but no content is built.
		int cantProd = ConfiguracionCards.getCardsConf().getInt(seccion, "nroproducto", 0);
		if (cantProd == 0) {
			log.error("AG");
			excMenu = new VposUniversalException("AG");
			return false;
		}

		max = configuracion.getMaxCol();
		base += (configuracion.getFactor() * 5);
		totalBase = base * max;
		// Spreads totalBase over the buttons in one row: with factor 2 and maxCol 3, base is 85
		// and totalBase is 255, so five entries give 255 / 3 = 85 and two entries give 255 / 2 =
		// 127.
		int baseButton = totalBase / (cantProd > max ? max : cantProd);

		int opcionActiva = 0;
		String stNombreImagen = "";
		for (int index = 0; index < cantProd; index++) {
			opcionActiva = ConfiguracionCards.getCardsConf().getInt(seccion, "activo" + index, 0);
			if (opcionActiva == 0) {
				continue;
			}
			// An entry without teclaN uses its index as its key; when two entries share a key,
			// transMap keeps the first entry's type, though both buttons get that key as their
			// name.
			tecla = ConfiguracionCards.getCardsConf().getString(seccion, "tecla" + index, index + "");
			if (!transMap.containsKey(tecla)) {
				transMap.put(tecla, ConfiguracionCards.getCardsConf().getString(seccion, "tipo" + index, ""));
			}
			stNombreImagen = ConfiguracionCards.getCardsConf().getString(seccion, "imagen" + index, "");
			ImageIcon icono = new ImageIcon(stNombreImagen);
			AppJButton iconButton = new AppJButton(icono);
			iconButton.setPreferredSize(new Dimension(baseButton, 100));
			// indice counts only active entries, so indexes stay contiguous when entries are
			// skipped.
			iconButton.setIndex(indice);
			botones.add(indice, iconButton);
			botones.get(indice).setBackground(Color.WHITE);
			jContentPane.add(botones.get(indice));
			botones.get(indice).setName(tecla);
			botones.get(indice).addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					try {
						int key = e.getKeyCode();
						// Arrow keys move by index, one step for left or right and max steps for
						// up or down, matching the row-major GridLayout once there are at least
						// max buttons; any other key goes to keyPressedAction.
						if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_UP
								|| key == KeyEvent.VK_DOWN) {
							moveFocus(key, ((AppJButton) e.getSource()).getIndex());
						} else {
							keyPressedAction(e.getKeyChar());
						}
					} catch (VposUniversalException e1) {
						log.fatal("error", e1);
						excMenu = e1;
					}
				}

				private void moveFocus(int key, int index) {
					switch (key) {
					case KeyEvent.VK_LEFT:
						if (index > 0) {
							botones.get(index - 1).requestFocus();
						}
						break;
					case KeyEvent.VK_RIGHT:
						if ((index + 1) < botones.size()) {
							botones.get(index + 1).requestFocus();
						}
						break;
					case KeyEvent.VK_UP:
						if ((index - max) >= 0) {
							botones.get(index - max).requestFocus();
						}
						break;
					case KeyEvent.VK_DOWN:
						if ((index + max) < botones.size()) {
							botones.get(index + max).requestFocus();
						}
						break;
					}
				}
			});

			botones.get(indice).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// A click counts as pressing the first character of the button's name,
						// which is its configured key, so clicks and keystrokes share one path.
						char tecla = ((JButton) e.getSource()).getName().charAt(0);
						keyPressedAction(tecla);
					} catch (VposUniversalException e1) {
						log.fatal("error", e1);
						excMenu = e1;
					} catch (RuntimeException e1) {
						log.fatal("error", e1);
						e1.getMessage();
					}
				}
			});

			indice++;
		}

		// Having no active entries is also reported as AG.
		if (indice == 0) {
			excMenu = new VposUniversalException("AG");
			retorno = false;
		} else {
			// With exactly one configured entry the menu is not shown: retorno becomes false and
			// keyAction runs at once with that entry's key, and any error goes to excMenu.
			if (cantProd == 1) {
				try {
					retorno = false;
					keyAction(tecla.charAt(0));
				} catch (VposUniversalException e) {
					log.fatal("error", e);
					excMenu = e;
				}
			}

			// Columns are capped at the number of buttons, so two buttons with maxCol 3 give a
			// two-column grid.
			columnas = indice > max ? max : indice;

			jContentPane.setLayout(new GridLayout(0, columnas));
			jContentPane.setBackground(Color.WHITE);
			initMensaje(totalBase);
			end();
		}
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}
		return retorno;
	}

	/**
	 * Inicializa el area de mensajes del menu
	 */
	protected void initMensaje(int cols) {
		// The message area gets cols minus 20 and 20 as its size values; its key listener lets an
		// option be chosen while it has focus.
		mensaje = new JNotificacion(Color.BLACK, cols - 20, 20);
		mensaje.setBackground(Color.BLACK);
		mensaje.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evento) {
				try {
					keyPressedAction(evento.getKeyChar());
				} catch (VposUniversalException e1) {
					log.fatal("error", e1);
					excMenu = e1;
				}
			}
		});
	}

	protected void keyPressedAction(char keyChar) throws VposUniversalException {
		// Clearing excMenu first makes it reflect only the latest key; an unknown key is ignored
		// and leaves no error.
		excMenu = null;
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
	}

	/**
	 * Receives only keys found in transMap, from keyPressedAction or from the single-entry case in
	 * initComponents.
	 */
	protected abstract void keyAction(char keyChar) throws VposUniversalException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see ve.com.megasoft.universal.forma.AbstractDialogoBase#actionOK()
	 */
	protected boolean actionOK() {
		return true;
	}

	/**
	 * Arma el panel con el area de mensajes y los botones del menu
	 */
	protected void end() {
		// mensaje must already exist, so initMensaje runs before this; the message area sits on
		// row 0 stretched across, and the buttons sit on row 1 ending the row.
		componentes.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		componentes.add(mensaje, c);
		c.gridx = 0;
		c.gridy = 1;
		c.ipady = 0; // reset to default
		c.ipadx = 0; // reset to default
		c.gridwidth = 0; // end row
		componentes.add(jContentPane, c);
		setContentPane(componentes);
	}

	/**
	 * Inicializa los otros datos vacios si no fueron suministrados
	 */
	protected void init() {

		if (otrosDatos == null) {
			otrosDatos = new String[MAXIMO_OTROS];
			for (int i = 0; i < MAXIMO_OTROS; i++) {
				otrosDatos[i] = "".intern();
			}
		}
	}

	/**
	 * Clase que responde a los clicks del mouse sobre los botones del menu
	 */

	public class MyMouseListener extends MouseAdapter {

		/**
		 * Handles a click the same way as the buttons' action listener, passing the first
		 * character of the button's name as a key press; runtime errors are only logged.
		 */
		public void mouseClicked(MouseEvent me) {
			try {
				char tecla = ((JButton) me.getComponent()).getName().charAt(0);
				keyPressedAction(tecla);
			} catch (VposUniversalException e) {
				log.fatal("error", e);
				excMenu = e;
			} catch (RuntimeException e) {
				log.fatal("error", e);
				e.getMessage();
			}

		}
	} // MyMouseListener

	/**
	 * @return the excMenu
	 */
	public VposUniversalException getExcMenu() {
		return excMenu;
	}
}
