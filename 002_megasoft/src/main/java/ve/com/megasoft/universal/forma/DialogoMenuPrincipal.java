/*
 * Builds a modal, always-on-top Swing menu of icon buttons, where each button starts one
 * transaction operation on the AbstractVPosUniversal passed in. The constructor reads the
 * "transaccionespermitidas" section of ConfiguracionVU and calls initComponents. That method sizes
 * a button grid and, for each active option, calls armarBotones, which creates a button by its
 * configured type; armarOtrosDatos then adds its key bindings. The botones grid, filas, max and
 * transMap are shared with the inner actions that run, click and move focus between buttons from
 * the keyboard. An optional system tray icon shows or hides the dialog, and closing the window
 * either hides it or disposes of it.
 */
package ve.com.megasoft.universal.forma;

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

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;
import snoozesoft.systray4j.SysTrayMenuListener;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.AbstractVPosUniversal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

/**
 * Each operation's result or error is shown in the notification strip above the buttons. It also
 * listens for its own system tray icon and menu items.
 */
public class DialogoMenuPrincipal extends JDialog implements SysTrayMenuListener {
	private static final long			serialVersionUID				= 1L;
	private static final Logger			log								= LogManager.getLogger(DialogoMenuPrincipal.class);
	private static String				TARJETA							= "Tarjeta";
	private static String				CAMBIO							= "Cambio";
	private static String				TECLADO_ABIERTO					= "TecladoAbierto";
	private static String				CHEQUE							= "Cheque";
	@SuppressWarnings("unused")
	private static String				PREPAGO_STANDALONE				= "PrepagoStandAlone";
	private static String				PREAUTORIZACION_COMPLETITUD		= "PreautorizacionCompletitud";
	private static String				ANULACION						= "Anulacion";
	private static String				CIERRE							= "Cierre";
	private static String				PRECIERRE						= "PreCierre";
	private static String				ULTIMA_TRANSACCION				= "UltimaTransaccion";
	private static String				MISCELANEOS						= "Miscelaneos";
	private static String				CASHBACK						= "Cashback";
	private static String				DEVOLUCION						= "Devolucion";
	private static String				CONSUMO_AJUSTE					= "ConsumoAjuste";
	private static String				OTROS_MEDIOS					= "OtrosMedios";
	private static String				OPERACION_MANUAL				= "OperacionManual";
	private static String				CONSULTA_SWIPE					= "ConsultaSwipe";
	private static String				ULTIMA_TRANSACCION_PROCESADA	= "UltimaTransaccionProcesada";
	private static String				SERVICIOSOLB_COMPRA_FRONT		= "ServiciosOLBCompraFront";
	private static String				SERVICIOSOLB_PAGO_FRONT			= "ServiciosOLBPagoFront";
	private static String				CARDS_ADMIN						= "CardsAdminitrativa";
	protected VposUniversalException	excMenu;
	public final static String			CMD_CANCEL						= "cmd.cancel";
	private final static String			CMD_HIDE						= "cmd.hide";
	/**
	 * Configuration section key passed to every option lookup: count, active flag, key, type and
	 * the image array.
	 */
	private final static String			seccionPpal						= "transaccionespermitidas";
	private ConfiguracionVU				configuracion					= null;
	private AbstractVPosUniversal		vposU							= null;
	private String						titulo							= "";
	/**
	 * Number of entries in the section, active or not; it drives both the row count and the option
	 * loops.
	 */
	private int							cantProd						= 0;
	/**
	 * Column count of the grid, taken from configuration in initComponents; MoverAction also uses
	 * it as its column bound.
	 */
	private int							max								= 0;
	/**
	 * Row count of the botones array, used by MoverAction as its row bound.
	 */
	private int							filas							= 0;
	protected JPanel					jContentPane					= new JPanel();
	protected JPanel					mensajesPanel					= new JPanel();
	protected JPanel					botonesPanel					= new JPanel(new FlowLayout());
	private JNotificacion				mensaje							= null;
	/**
	 * Grid of the created buttons, indexed [fila][columna]; cells whose option built no button
	 * stay null.
	 */
	private JButton[][]					botones							= (JButton[][]) null;
	/**
	 * Maps an option's configured shortcut key to the "fila,columna" name of its button, so
	 * EjecutarTeclaAction can find the button to click.
	 */
	private Map<String, String>			transMap						= new HashMap<String, String>();
	private SysTrayMenu					menu;

	/**
	 * Builds and shows the menu. Because the dialog is modal, the final setVisible(true) blocks,
	 * so the constructor only returns once the dialog is hidden or disposed.
	 */
	public DialogoMenuPrincipal(JFrame parent, AbstractVPosUniversal vposU, String ruta) throws VposUniversalException {
		super(parent, true);
		try {
			this.vposU = vposU;
			// Created before initComponents, because armarOtrosDatos reads TraductorKeyEvent's
			// static teclas and flechas maps to bind keys.
			new TraductorKeyEvent();
			configuracion = vposU.getConfiguracion();
			titulo = configuracion.getTitulo();
			cantProd = configuracion.getNroProducto(seccionPpal);
			// A section with no entries is refused: the user sees the "AY" error description, and
			// the caller gets a VposUniversalException instead of an empty dialog.
			if (cantProd == 0) {
				log.error("AY");
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(),
						JOptionPane.ERROR_MESSAGE);
				throw new VposUniversalException("AY");
			}
			setTitle(titulo);
			setLocation(configuracion.getTop(), configuracion.getLeft());
			setBackground(Color.WHITE);
			initComponents();
			setAlwaysOnTop(true);
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			// The close box defers to windowAction: with the tray active the dialog only hides, so
			// it can be reopened from the icon; without the tray it is disposed.
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					if (configuracion.isSystemTrayActive()) {
						windowAction(CMD_HIDE);
					} else {
						windowAction(CMD_CANCEL);
					}
				}
			});
			// The tray must be set up before setVisible, because that modal call blocks the rest
			// of the constructor.
			if (configuracion.isSystemTrayActive()) {
				initSystemTray();
			}
			setVisible(true);
		} catch (VposUniversalException e) {
			throw e;
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * Accepts either an ActionEvent, whose action command is used, or any object whose toString()
	 * is the command. CMD_CANCEL disposes of the dialog, CMD_HIDE only hides it, and any other
	 * command does nothing.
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
			if (cmd.equals(CMD_CANCEL)) {
				closeWindow = true;
			} else if (cmd.equals(CMD_HIDE)) {
				setVisible(false);
			}
		} finally {
			// Teardown runs in finally and only when the cancel command was matched; removeAll and
			// dispose then release the dialog, which ends the blocking setVisible in the
			// constructor.
			if (closeWindow) {
				this.removeAll();
				this.dispose();
			}
		}
	}

	/**
	 * Lays out the notification strip above a grid of up to max columns and fills the grid with
	 * one button per active option; it always returns true.
	 */
	protected boolean initComponents() {
		int tamBoton = 0;
		int activos = 0;
		for (int index = 0; index < cantProd; index++) {
			if (configuracion.isOpcionActiva(seccionPpal, index)) {
				activos++;
			}
		}
		if (activos < max) {
			max = activos;
		}
		String tecla = "";
		// The configured column count replaces whatever max held before, so it is the value used
		// for every size below.
		max = configuracion.getMaxCol();
		// The base button size grows by 5 pixels per factor step; for example factor 4 gives 80 +
		// 20 = 100, and with max = 3 the strip width base is 300.
		tamBoton = 80 + (configuracion.getFactor() * 5);
		int totalBase = tamBoton * max;
		// Rows are the whole quotient plus the remainder; for example 7 entries over 3 columns
		// give 2 + 1 = 3 rows, and 8 entries give 2 + 2 = 4 rows.
		filas = cantProd / max;
		int remainder = cantProd % max;
		filas = filas + remainder;
		botones = new JButton[filas][max];
		// With zero rows requested, GridLayout derives the rows from the number of buttons added,
		// so only max needs to be fixed.
		botonesPanel.setLayout(new GridLayout(0, max));
		botonesPanel.setBackground(Color.WHITE);
		initMensaje(totalBase);
		int fila = 0;
		int columna = 0;
		// Only active options take a cell, and they are packed row by row. For example, with
		// options 0, 2 and 3 active and max = 2, they land in (0,0), (0,1) and (1,0), while i
		// still selects each option's own key, image and type.
		for (int i = 0; i < cantProd; i++) {
			if (configuracion.isOpcionActiva(seccionPpal, i)) {
				tecla = configuracion.getTecla(seccionPpal, "tecla" + i);
				// The image array is indexed by the option number, so it must hold an entry for
				// every index below cantProd.
				ImageIcon icono = ConfiguracionVU.hmImagenes.get(seccionPpal)[i];
				try {
					armarBotones(fila, columna, i, tecla, icono);
				} catch (Exception e) {
					e.printStackTrace();
				}
				columna++;
				if (columna == max) {
					fila++;
					columna = 0;
				}
			}
		}
		// The notification strip goes in row 0 and the button panel in row 1, spanning the
		// remaining width.
		jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.PAGE_START;
		jContentPane.add(mensaje, c);
		c.gridx = 0;
		c.gridy = 1;
		c.ipady = 0;
		c.ipadx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		jContentPane.add(botonesPanel, c);
		setContentPane(jContentPane);
		return true;
	}

	/**
	 * Creates the button for option i at (fila, columna) according to its configured type. Logo
	 * gets a plain image button, and each known operation gets a button whose click runs the
	 * matching vposU call. An unmatched type creates nothing, so the cell stays null.
	 */
	private void armarBotones(int fila, int columna, int i, String tecla, ImageIcon iconoOriginal) throws Exception {
		int sizeWidht = configuracion.getBotonMenuWidth();
		int sizeHeigth = configuracion.getBotonMenuHeight();
		// Every icon is rescaled to the configured menu button size before use, whatever the
		// original image's size.
		ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidht, sizeHeigth, Image.SCALE_SMOOTH));
		String seccion = configuracion.getTipoTxn(seccionPpal, "tipo" + i);
		// Logo cells have no click action and do not go through armarOtrosDatos. They get a fixed
		// 100x100 size, no Enter or shortcut bindings and no entry in transMap, but they can still
		// receive focus.
		if (seccion.equalsIgnoreCase("Logo")) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].setPreferredSize(new Dimension(100,100));
			botones[fila][columna].setBackground(Color.WHITE);
			botones[fila][columna].setText("");
			botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
			botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
			botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
			botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(TARJETA)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			// Every operation listener follows the same pattern. It clears the strip, runs the
			// operation, and then shows vposU.getMensajeRespuesta(). On an exception it shows the
			// exception's own message, unless that message is null or contains "VPOS_ERROR", in
			// which case it shows vposU's response message instead.
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						// Card, open-keypad, change and admin operations reset the DatosDonacion
						// active options before running; the other operations do not.
						DatosDonacion.inicializarOpcionesActivas();
						vposU.tarjetaStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(TARJETA, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(TECLADO_ABIERTO)) {
			botones[fila][columna] = new JButton("tecladoAbierto");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						DatosDonacion.inicializarOpcionesActivas();
						vposU.tecladoAbiertoStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error("Teclado Abierto", e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(CHEQUE)) {
			botones[fila][columna] = new JButton("cheque");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.chequeStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CHEQUE, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(PREAUTORIZACION_COMPLETITUD)) {
			botones[fila][columna] = new JButton("PreautorizacionCompletitud");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						// These operations are called with two empty strings instead of
						// caller-supplied values.
						vposU.preautorizacionCompletitud("", "");
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(PREAUTORIZACION_COMPLETITUD, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(ANULACION)) {
			botones[fila][columna] = new JButton("Anulacion");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.anulacionFront();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(ANULACION, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(CIERRE)) {
			botones[fila][columna] = new JButton("Cierre");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.cierreStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CIERRE, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(PRECIERRE)) {
			botones[fila][columna] = new JButton("PreCierre");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.precierreStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(PRECIERRE, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(ULTIMA_TRANSACCION)) {
			botones[fila][columna] = new JButton("UlTransaccion");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.ultimaTransaccion();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(ULTIMA_TRANSACCION, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(MISCELANEOS)) {
			botones[fila][columna] = new JButton("Miscelaneos");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.miscelaneos();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(MISCELANEOS, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(CASHBACK)) {
			botones[fila][columna] = new JButton("Cashback");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.avanceEfectivoStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CASHBACK, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(DEVOLUCION)) {
			botones[fila][columna] = new JButton("Devolucion");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.devolucion("", "");
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(DEVOLUCION, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(CONSUMO_AJUSTE)) {
			botones[fila][columna] = new JButton("ConsumoAjuste");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.consumoAjusteStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CONSUMO_AJUSTE, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(OTROS_MEDIOS)) {
			botones[fila][columna] = new JButton("OtrosMedios");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.pagoOtrosMedios("", "");
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(OTROS_MEDIOS, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(OPERACION_MANUAL)) {
			botones[fila][columna] = new JButton("OperacionManual");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.operacionesManuales("", "");
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(OPERACION_MANUAL, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(CONSULTA_SWIPE)) {
			botones[fila][columna] = new JButton("ConsultaSwipe");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.consultas("", "");
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CONSULTA_SWIPE, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(ULTIMA_TRANSACCION_PROCESADA)) {
			botones[fila][columna] = new JButton("UltTrxProcesada");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.ultimaTransaccionRealizada();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(ULTIMA_TRANSACCION_PROCESADA, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(SERVICIOSOLB_COMPRA_FRONT)) {
			botones[fila][columna] = new JButton("OLBCompraFront");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.compraServicioStansAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(SERVICIOSOLB_COMPRA_FRONT, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(SERVICIOSOLB_PAGO_FRONT)) {
			botones[fila][columna] = new JButton("OLBPagoFront");
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						vposU.servicioStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(SERVICIOSOLB_PAGO_FRONT, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		} else if (seccion.equalsIgnoreCase(CAMBIO)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						DatosDonacion.inicializarOpcionesActivas();
						vposU.vueltoStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CAMBIO, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}
		else if (seccion.equalsIgnoreCase(CARDS_ADMIN)) {
			botones[fila][columna] = new JButton();

			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						mensaje.setNotificacion("");
						DatosDonacion.inicializarOpcionesActivas();
						vposU.cardsAdminStandAlone();
						mensaje.setNotificacion(vposU.getMensajeRespuesta());
					} catch (Exception e) {
						log.error(CAMBIO, e);
						if (e.getMessage() != null && e.getMessage().indexOf("VPOS_ERROR") == -1) {
							mensaje.setNotificacion(e.getMessage());
						} else {
							mensaje.setNotificacion(vposU.getMensajeRespuesta());
						}
					}
				}
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}
	}

	/**
	 * Finishes an operation button: it sets size and look, adds the Enter, shortcut and arrow key
	 * bindings, and records the button's shortcut in transMap.
	 */
	private void armarOtrosDatos(int fila, int columna, String tecla) {
		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth = configuracion.getBotonMenuWidth();
		botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
		botones[fila][columna].setBackground(Color.WHITE);
		botones[fila][columna].setText("");
		// EjecutarAction holds this button's own position, so Enter clicks the button that has
		// focus.
		botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));
		botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));
		botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
		botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
		botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
		botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));
		// getInputMap() without arguments is the WHEN_FOCUSED map, so these keys only act on the
		// button that currently has focus.
		botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");
		// Every key in TraductorKeyEvent.teclas is bound to the same shortcut action on every
		// button. The key actually pressed is resolved later through transMap, so any button can
		// trigger any other.
		for (Integer key : TraductorKeyEvent.teclas.keySet()) {
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key, 0), "ejecutarTecla");
		}
		// Each arrow key is bound to the action name stored in flechas. That name must match one
		// of the four MoverAction keys above for the arrow to move focus.
		for (Integer key : TraductorKeyEvent.flechas.keySet()) {
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key, 0), TraductorKeyEvent.flechas.get(key));
		}
		// A key shared by two options keeps only the last button registered, so that key clicks
		// the later one.
		transMap.put(tecla, botones[fila][columna].getName());
	}

	/**
	 * The strip is given the grid width minus 20 and the value 20, so the black message area
	 * follows the button grid width.
	 */
	protected void initMensaje(int cols) {
		mensaje = new JNotificacion(Color.BLACK, cols - 20, 20);
		mensaje.setBackground(Color.BLACK);
		mensajesPanel.add(mensaje);
	}

	/**
	 * Bound to Enter; it programmatically clicks the button at its stored position, which fires
	 * that button's operation listener exactly as a mouse click would.
	 */
	private class EjecutarAction extends AbstractAction {
		private static final long	serialVersionUID	= 4104062357976527671L;
		private int					filDelta			= 0;
		private int					colDelta			= 0;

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

	/**
	 * Bound to every shortcut key on every operation button; it looks up the pressed key in
	 * transMap and clicks the matching button, wherever it is in the grid.
	 */
	private class EjecutarTeclaAction extends AbstractAction {
		private static final long	serialVersionUID	= 4104062357976527671L;
		private int					filDelta			= 0;
		private int					colDelta			= 0;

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
				mensaje.setNotificacion("");
				// This action sets no command of its own, so Swing fills the event's command from
				// the pressed key's character. Upper-casing it means transMap keys must be upper
				// case to match.
				String tecla = e.getActionCommand().toUpperCase();
				// A key with no mapped button does nothing beyond clearing the strip, and parse or
				// index errors are only logged.
				if (transMap.containsKey(tecla)) {
					String[] tokens = transMap.get(tecla).split(",");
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
	 * Moves keyboard focus by a fixed row/column offset from the focused button, using the
	 * "fila,columna" name that every button here carries. For example, focus on "1,2" with offset
	 * (0, 1) targets cell (1,3).
	 */
	private class MoverAction extends AbstractAction {
		private static final long	serialVersionUID	= 4104062357976527671L;
		private int					filDelta			= 0;
		private int					colDelta			= 0;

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

		public void actionPerformed(ActionEvent e) {
			// Reads the focus owner instead of the button that owns the binding, so the move
			// starts from whichever button has focus right now.
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (!(owner instanceof JButton))
				return;
			String[] tokens = owner.getName().split(",");
			int fil = Integer.parseInt(tokens[0]) + getFilDelta();
			int col = Integer.parseInt(tokens[1]) + getColDelta();
			// A target outside the grid, or a null cell (a skipped or unmatched option, or the gap
			// after the last button), leaves focus where it was.
			if (fil >= 0 && fil <= filas) {
				if (col >= 0 && col <= max) {
					try {
						if (botones[fil][col] != null) {
							mensaje.setNotificacion("");
							botones[fil][col].requestFocusInWindow();
						}
					} catch (Exception ex) {
						// moving past the grid edge is ignored
					}
				}
			}
		}
	}

	/**
	 * Adds a tray icon with the dialog title and two menu entries, "Salir" (exit) and "Accion"
	 * (action), all handled by this dialog's own listener methods.
	 */
	private void initSystemTray() {
		SysTrayMenuItem itemExit = new SysTrayMenuItem("Salir", "exit");
		itemExit.addSysTrayMenuListener(this);
		SysTrayMenuItem itemOpen = new SysTrayMenuItem("Accion", "action");
		itemOpen.addSysTrayMenuListener(this);
		SysTrayMenuIcon icon = new SysTrayMenuIcon(configuracion.getSystemTrayIconRoot());
		icon.addSysTrayMenuListener(this);
		menu = new SysTrayMenu(icon, configuracion.getTitulo());
		menu.addItem(itemExit);
		menu.addSeparator();
		menu.addItem(itemOpen);
	}

	/**
	 * A left click toggles the dialog, showing it when hidden and hiding it when shown.
	 */
	public void iconLeftClicked(SysTrayMenuEvent e) {
		if (isVisible()) {
			setVisible(false);
		} else {
			setVisible(true);
		}
	}

	/**
	 * A double click toggles visibility in the same way as a single left click.
	 */
	public void iconLeftDoubleClicked(SysTrayMenuEvent e) {
		if (isVisible()) {
			setVisible(false);
		} else {
			setVisible(true);
		}
	}

	/**
	 * Menu commands are told apart by the action command strings set in initSystemTray: "exit" and
	 * "action".
	 */
	public void menuItemSelected(SysTrayMenuEvent e) {
		if (e.getActionCommand().equals("exit")) {
			// Ends the whole JVM, not just this dialog.
			System.exit(0);
		}
		// "Accion" shows or hides the dialog through the same toggle as a left click on the icon.
		if (e.getActionCommand().equals("action")) {
			iconLeftClicked(e);
		}
	}
}
