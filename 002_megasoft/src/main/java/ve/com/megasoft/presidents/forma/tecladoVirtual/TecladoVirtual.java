package ve.com.megasoft.presidents.forma.tecladoVirtual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.forma.AbstractDialogoBase;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Clase que representa la ventana del teclado virtual.
 */
public class TecladoVirtual extends AbstractDialogoBase {

	private static final long serialVersionUID = -2003859637733157477L;

	/**
	 * Instancia de la clase que produce el mensaje en caso de error.
	 */
	private static final Logger log = LogManager.getLogger(TecladoVirtual.class);

	/**
	 * Excepcon Nula.
	 */
	protected static final Exception NULLEXC = null;
	
	private static TecladoVirtual instance;
	
	/**
	 * parent.
	 */
	protected transient JFrame parent;

	/**
	 * configuracion.
	 */
	protected transient ConfiguracionVU configuracion;

	/**
	 * campoOrigen.
	 */
	protected transient JFormattedTextField campoOrigen;

	/**
	 * campoDestino.
	 */
	protected transient JFormattedTextField campoDestino;

	/**
	 * mascara.
	 */
	protected transient MaskFormatter mascara;

	/**
	 * size.
	 */
	protected transient int size;
	
	/**
	 * Indica cuando se cambia de teclado.
	 */
	private boolean indCambioTeclado = false;

	/**
	 * Indica si ya se registro el listener de cierre de la ventana.
	 */
	private boolean listenerCierreAgregado = false;

	/**
	 * modal.
	 */
	protected boolean modal;

	/**
	 * excMenu.
	 */
	protected transient Exception excMenu;

	/**
	 * nombreRecurso.
	 */
	protected String nombreRecurso;

	/**
	 * tipoTeclado.
	 */
	protected transient int tipoTeclado;

	/**
	 * mapa de teclas.
	 */
	protected transient Map<String, String> transMap = new HashMap<>();

	/**
	 * componentes.
	 */
	protected transient JPanel componentes = new JPanel();

	/**
	 * botones.
	 */
	protected transient Vector    botones = new Vector();

	/**
	 * jpEntradaDatos.
	 */
	protected transient JPanel jpEntradaDatos;

	/**
	 * jpLinea.
	 */
	protected JPanel[] jpLinea = new JPanel[4];

	/**
	 * jpTeclado.
	 */
	protected transient JPanel jpTeclado = new JPanel();

	/**
	 * literalCampo.
	 */
	protected transient String literalCampo;
	/**
	 * etiqueta.
	 */
	protected JLabel jlEtiqueta;

	/**
	 * alfabetico1.
	 */
	protected transient Vector<Object> alfabetico1 = new Vector<>();

	/**
	 * alfabetico2.
	 */
	protected transient Vector<Object> alfabetico2 = new Vector<>();

	/**
	 * numerico1.
	 */
	protected transient Vector<Object> numerico1 = new Vector<>();

	/**
	 * numerico2.
	 */
	protected transient Vector<Object> numerico2 = new Vector<>();

	/**
	 * numerico3.
	 */
	protected transient Vector<Object> numerico3 = new Vector<>();

	/**
	 * numerico4.
	 */
	protected transient Vector<Object> numerico4 = new Vector<>();

	/**
	 * constante abLinea1.
	 */
	protected transient String[][] abLinea1 = {{"Q","1","0"},{"W","1","0"},
			    {"E","1","0"},{"R","1","0"},{"T","1","0"},{"Y","1","0"},
			    {"U","1","0"},{"I","1","0"},{"O","1","0"},{"P","1","0"}};

	/**
	 * constante abLinea2.
	 */
	protected transient String[][] abLinea2 = {{"A","1","0"},{"S","1","0"},
			    {"D","1","0"},{"F","1","0"},{"G","1","0"},{"H","1","0"},
			    {"J","1","0"},{"K","1","0"},{"L","1","0"},
			    {"Backspace","1","0","backspace.gif"}};

	/**
	 * constante abLinea3.
	 */
	protected transient String[][] abLinea3 = {{"Z","1","0"},
			    {"X","1","0"},{"C","1","0"},{"V","1","0"},
			    {"B","1","0"},{"N","1","0"},{"M","1","0"},
			    {" ","1","0"},{"Cancelar","2","1"}};

	/**
	 * constante abLinea4.
	 */
	protected transient String[][] abLinea4 = {{"space","8","1"},
			    {"Aceptar","2","1"}};

	/**
	 * constante abLinea5.
	 */
	protected transient String[][] abLinea5 = {{"123","8","1"},
			    {"Aceptar","2","1"}};

	/**
	 * constante n1Linea1.
	 */
	protected transient String[][] n1Linea1 = {{"7","1","0"},{"8","1","0"},
			    {"9","1","0"},{"Backspace","1","0","backspace.gif"}};

	/**
	 * constante n1Linea2.
	 */
	protected transient String[][] n1Linea2 = {{"4","1","0"},{"5","1","0"},
	             	{"6","1","0"},{"Cancelar","1","0"}};

	/**
	 * constante n1Linea3.
	 */
	protected transient String[][] n1Linea3 = {{"1","1","0"},{"2","1","0"},
			    {"3","1","0"},{"Aceptar","1","0","","2"}};

	/**
	 * constante n1Linea4.
	 */
	protected transient String[][] n1Linea4 = {{"","1","0"},{"0","1","0"},
			    {"Backspace","1","0","backspace.gif"}};
	
	/**
	 * constante n1Linea5.
	 */
	protected transient String[][] n1Linea5 = {{"ABC","1","0"},{"0","1","0"}};

	/**
	 * constante n2Linea4.
	 */
	protected transient String[][] n2Linea4 = {{"0","2","1"},{",","1","0"}};

	/**
	 * constante n3Linea4.
	 */
	protected transient String[][] n3Linea4 = {{"0","3","1"}};
	
	/**
	 * Contador para el borrado en el teclado.
	 */
	private int contClean = 0;
	
	/**
	 * Maxima cantidad del teclado pueda borrar porta completo.
	 */
	private int maxClean = 2;

	/**
	 * Temporizador de cierre automatico del dialogo actual.
	 */
	private transient Reminder reminder;
	
	/**
	 * Color colorButtonsBackground.
	 */
	public static Color colorButtonsBackground = new Color(221, 221, 221);

	/**
	 * Color colorButtonsForeground.
	 */
	public static Color colorButtonsForeground = Color.BLACK;

	/**
	 * Color colorPanelBackground.
	 */
	public static Color colorPanelBackground = new Color(215, 215, 215);
	
	/**
	 * Color colorBackgroundPanel.
	 */
	 public static Color colorBackgroundPanel = new Color(215, 215, 215);
	
	/**
	 * Fuente fontButtons.
	 */
	public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);
	
	/**
	 * Constante fontTitle.
	 */
	 public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);
	
	/**
	 * Color titleColor.
	 */
	 public static Color titleColor = Color.BLACK;

	 /**
	 * Implementa el Singleton de la clase Teclado Virtual.
	 * @param parent	   Frame del padre
	 * @param configuracion	   Configuracion
	 * @param literalCampo     Nombre del campo
	 * @param tipoTeclado      Tipo de teclado
	 * @param campoOrigen      Campo de origen
	 * @param mascara          Mascara
	 * @return (TecladoVirtual) Instancia de la clase
	 */
		public static TecladoVirtual getInstance(JFrame parent, ConfiguracionVU configuracion, String literalCampo, int tipoTeclado,
				JFormattedTextField campoOrigen, MaskFormatter mascara) {
			// Only one keyboard exists at a time. Later calls reuse it and overwrite its field,
			// mask and caller instead of building a new window; the parent and configuration
			// passed then are ignored.
			isVisibleTeclado = true;
			literalCampo = Util.replace(literalCampo, ":", "");
			if(instance != null) {
				instance.literalCampo = literalCampo;
				instance.getReloadTitle();
				instance.campoOrigen = campoOrigen;
				instance.mascara = mascara;
				// The mask length is the text limit that keyAction enforces, so it must be
				// refreshed for each new field.
				instance.size = mascara.getMask().length();
				// For type 3 the field's text is carried over only when it parses to an amount
				// above zero; zero or a non-positive amount opens the keyboard empty.
				if(tipoTeclado == 3) {
					double monto = Conversion.formatMontoDouble(campoOrigen.getText().trim());
					if(monto > 0) {
						instance.campoDestino.setText(campoOrigen.getText().trim());
					} else {
						instance.campoDestino.setText("");
					}	
				} else {
					instance.campoDestino.setText(campoOrigen.getText().trim());
				}
				
				// Si el teclado iniciar es diferente al inicial, recargar las teclas
				if(tipoTeclado != instance.tipoTeclado) {
					instance.tipoTeclado = tipoTeclado;
					instance.indCambioTeclado = true;
					instance.mostrarTeclado(tipoTeclado);
					instance.end();
					instance.setResizable(false);
					TimerInactividadPresidents.startTV(instance);
					TimerInactividadPresidents.initTV();
				} else {
					// De lo contrario, dejar el teclado tal cual esta en pantalla
					TimerInactividadPresidents.startTV(instance);
					TimerInactividadPresidents.initTV();
					instance.pack();
				}
				if (instance.reminder != null) {
					instance.reminder.timer.cancel();
					instance.reminder = null;
				}
				if (instance.configuracion.getTimeoutDatos() > 0) {
					instance.reminder = instance.new Reminder(instance.configuracion.getTimeoutDatos());
				}
				instance.setVisible(true);
			} else {
				instance = new TecladoVirtual(parent, configuracion, literalCampo, tipoTeclado, campoOrigen, mascara);
			}
			return instance;
		}

	/**
	 * Contructor.
	 * @param parent	   Frame del padre
	 * @param configuracion	   Configuracion
	 * @param literalCampo     Nombre del campo
	 * @param tipoTeclado      Tipo de teclado
	 * @param campoOrigen      Campo de origen
	 * @param mascara          Mascara
	 */
	public TecladoVirtual(JFrame parent, ConfiguracionVU configuracion, String literalCampo, int tipoTeclado,
			JFormattedTextField campoOrigen, MaskFormatter mascara) {
		super(parent, configuracion);
		if (configuracion.getTimeoutDatos() > 0) {
			// The reminder is started only for a positive data timeout; zero or less disables it.
			reminder = new Reminder(configuracion.getTimeoutDatos());
		}

		literalCampo = Util.replace(literalCampo, ":", "");
		// Must run before mostrarTeclado, which reads the key vectors this fills.
		this.initTeclados();

		this.configuracion = configuracion;

		this.parent = parent;
		this.tipoTeclado = tipoTeclado;
		// campoOrigen and mascara must be set before mostrarTeclado: getCampo copies campoOrigen's
		// text and keyAction limits the text to the mask length.
		this.campoOrigen = campoOrigen;
		this.mascara = mascara;
		this.size = mascara.getMask().length();
		this.literalCampo = literalCampo;
		mostrarTeclado(tipoTeclado);
		// Set before starting the timer, which receives the static instance.
		instance = this;
	    
	    setLocation(parent.getLocation().x, parent.getLocation().y);
	    
	    setAlwaysOnTop(true);
			
	    TimerInactividadPresidents.startTV(instance);
		TimerInactividadPresidents.initTV();
		setResizable(false);
		this.setVisible(true);

	}

	@Override
	public void windowAction(Object actionCommand) {
		// The inactivity timer stops for every command, including ones that leave the window open.
		TimerInactividadPresidents.cancelTV();
		boolean closeWindow = false;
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
			this.buttonFlag = false;
			this.setVisible(false);
		} else if (cmd.equals("cmd.ok")) {
			closeWindow = this.actionOK();
			this.buttonFlag = closeWindow;
		} else if (cmd.equals("cmd.hide")) {
			this.buttonFlag = false;
			this.setVisible(false);
		} else if (cmd.equals("cmd.process")) {
			this.buttonFlag = this.actionOK();
			this.setVisible(false);
		}
		// Every command clears the visibility flag, even cmd.ok, which keeps the window shown.
		isVisibleTeclado = false;
	}

	/**
	 * Construye los botones del teclado a partir de sus lineas; el primer
	 * elemento del teclado indica el ancho adicional (ipadx) de cada boton,
	 * de modo que el teclado no varie de tamaño al ingresar datos.
	 * 
	 * @param teclado      La constante
	 */
	private void initComponents(Vector teclado) {
		int indice = 0;
		// Varaibles para capturar los eventos
		String tecla = null;

		// borde
		Border edge = BorderFactory.createRaisedBevelBorder();

		setTitle(configuracion.getTitulo());
		botones.clear();
		if (!listenerCierreAgregado) {
			listenerCierreAgregado = true;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					windowAction("cmd.hide");
				}
			});
		}
		
		jpTeclado = new JPanel(new GridBagLayout());
		// Element 0 of a keyboard is the extra width (ipadx) for every button: "0" for the letter
		// keyboards, "63" for the numeric ones.
		int ancho  = Integer.parseInt((String) teclado.get(0));

		// Exactly four rows are read, so every keyboard vector needs the width plus at least four
		// rows.
		for (int i = 0; i < 4; i++) {
			// Each key is {label, gridwidth, wide flag} plus optional elements. With 4 elements
			// the backspace icon replaces the text; with 5 the key spans two rows.
			String[][] linea = (String[][]) teclado.get(i + 1);
			int cantProd = linea.length;
			int posX = 0;
			for (int index = 0; index < cantProd; index++) {
				tecla = linea[index][0];
				// Labels are added but never removed, so the map keeps keys from every keyboard
				// shown before; only labels in it reach keyAction.
				transMap.put(tecla, tecla);
				int longitud    = Integer.parseInt(linea[index][1]);
				
				AppJButton iconButton = new AppJButton();
				if (configuracion.isBordeTeclado()) {
					iconButton.setBorder(edge);
				}
				Dimension dAux = null;
				if (ConfiguracionVU.isModoAmpliado()) {
					dAux = new Dimension(ThemeMetal.jBottonWidth , ThemeMetal.jBottonHeight);
				} else {
					// Outside the enlarged mode a key is 50 px high and 100 px wide when its wide
					// flag is "1", else 50 px wide.
					dAux = new Dimension(50 * (linea[index][2].equals("1")
							? (linea[index][2].equals("1") ? 2 : 1) : 1),50);
				}
				iconButton.setPreferredSize(dAux);

				if (linea[index].length == 4) {
					iconButton.setIcon(ConfiguracionVU.iBackspace);
				} else {
					iconButton.setText(tecla);
				}

				// Seteo de Color de Fondo y Fuente
				iconButton.setBackground(colorButtonsBackground);
				iconButton.setFont(fontButtons);
				iconButton.setForeground(colorButtonsForeground);

				// Inserting at indice, which starts at 0 on every rebuild, puts the new buttons
				// ahead of earlier ones, so get(indice) returns the button just added.
				botones.add(indice, iconButton);
				jpTeclado.add((AppJButton) botones.get(indice),
						UtilFormas.setGridContraints(
								"gridx=" + posX
								+ ",gridy=" + i 
								+ ",gridwidth=" + longitud 
								+ ",gridheight=" + (linea[index].length == 5 ? "2" : "1") 
								+ ",fill=" + GridBagConstraints.BOTH 
								+ ",weightx=1.0,weighty=1.0,ipadx=" + ancho + ",ipady=0", 
								GridBagConstraints.CENTER, 
								new Insets(0, 0, 0, 0)));
				((AppJButton) botones.get(indice)).setName(tecla);
				
				((AppJButton) botones.get(indice)).addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {
							String tecla = ((AppJButton) e.getSource()).getName();
							keyPressedAction(tecla);
						} catch (VposUniversalException e1) {
							log.fatal("error", e1);
							excMenu = e1;
						} catch (RuntimeException e1) {
							log.fatal("error", e1);
							
						}

					}
				});

				// Aceptar has two listeners: the key handler, which ignores it, and windowAction
				// with cmd.process, which copies the value back and hides the window.
				if ("Aceptar".equals(tecla)) {
					((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
					((AppJButton) botones.get(indice)).addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent event) {
							windowAction(event);
						}
					});
					((AppJButton) botones.get(indice))
							.setVerifyInputWhenFocusTarget(true);
				}

				// Cancelar maps to cmd.hide, which hides the window without copying the typed
				// value back.
				if ("Cancelar".equals(tecla)) {
					((AppJButton) botones.get(indice))
							.setActionCommand("cmd.hide");
					((AppJButton) botones.get(indice)).addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent event) {
							windowAction(event);
						}
					});
				}
				indice++;
				// posX advances by the key's gridwidth, so a width-2 key takes two grid columns.
				posX += longitud;
			}
		}
		jpTeclado.setBackground(new Color(215, 215, 215));
	}

	/**
	 * keyPressedAction.
	 * @param keyChar Tecla a ser presionada
	 * @throws VposUniversalException Excepcion general
	 */
	protected void keyPressedAction(String keyChar) throws VposUniversalException {
		// Cleared on every key, so getExcMenu reports only the error of the last key pressed.
		excMenu = NULLEXC;

		if (transMap.containsKey(String.valueOf(keyChar)))
			keyAction(keyChar);
	}

	/**
	 * actionOK.
	 * @return cierra la ventana
	 */
	@Override
	protected boolean actionOK() {
		// Always returns true, so the window always closes on OK and the trimmed text always
		// replaces the origin field.
		campoOrigen.setText(campoDestino.getText().trim());
		return true;
	}

	/**
	 * getEntradaDatos.
	 * Método que genera el Swing donde se muestra el campo a llenar por el usuario
	 * @return (JPanel)
	 */
	private JPanel getEntradaDatos() {
		// Built once; later rebuilds re-add this same panel and field.
		if (jpEntradaDatos != null) {
			return jpEntradaDatos;
		}
		jpEntradaDatos = new JPanel();
		jpEntradaDatos.setLayout(new GridBagLayout());
		jpEntradaDatos.setBackground(colorPanelBackground);
		
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				 BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + this.literalCampo + " ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(fontTitle);
		titledBorder.setTitleColor(titleColor);
		jpEntradaDatos.setBorder(titledBorder);
		jpEntradaDatos.add(getCampo(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));

		return jpEntradaDatos;
	}
	
	/**
	 * getReloadTitle.
	 * Actualiza el titulo del panel de entrada de datos con el nombre del campo
	 */
	private void getReloadTitle() {
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				 BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " " + this.literalCampo + " ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		// Needs jpEntradaDatos, which exists once the constructor has shown a keyboard.
		jpEntradaDatos.setBorder(titledBorder);
	}

	/**
	 * Obtiene el campo de destino.
	 * @return (JFormattedTextField)
	 */
	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();	
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
		}
		// Runs on every end(), so each keyboard rebuild reloads the trimmed origin text over what
		// was typed.
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;

	}

	/**
	 * keyAction.
	 * @param key  Tecla a ser presionada
	 * @throws VposUniversalException  excepcion general
	 */
	protected void keyAction(String key) throws VposUniversalException {
		TimerInactividadPresidents.initTV();
		String valorCampoDestino = "";
		campoDestino.requestFocusInWindow();
		//mueve el cursor dependiendo de la longitud de la máscara y/o del largo del campo
		int pos = campoDestino.getCaretPosition();

		// When the text fills the mask length no key acts, except Backspace.
		if (campoDestino.getText().length() >= this.size && !"Backspace".equals(key)) {
			return;
		}

		valorCampoDestino = campoDestino.getText();
		
		// After a keyboard switch the caret was reset to 0, so the first key acts at the end of
		// the text instead.
		if(indCambioTeclado) {
			pos = valorCampoDestino.length();
			indCambioTeclado = false;
		}
		
		if ("Backspace".equals(key)) {
			// Removes the character left of the caret, e.g. "123" with caret 2 becomes "13" with
			// caret 1.
			if (pos > 0) {
				valorCampoDestino = valorCampoDestino.substring(0, pos-1) +
	  				valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			} else {
				// Backspace at the start restarts the timer only while the count stays below
				// maxClean (2), so only the first such press does.
				contClean++;
				if(contClean < maxClean) {
					TimerInactividadPresidents.initTV();
				}
			}
		} else if ("space".equals(key)) {
			// Space always appends at the end, whatever the caret position, and leaves the caret
			// where it was.
			campoDestino.setText(valorCampoDestino + ' ');
		}
		//Cambia a teclado numerico si es presionada la tecla 123
		else if ("123".equals(key)) {
			// Type 6 (letters with a 123 key) switches to 5 (digits with an ABC key); any other
			// type goes to keyboard 2.
			if(tipoTeclado == 6) {
				tipoTeclado = 5;
			} else {
				tipoTeclado = 2;
			}
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		} else if ("ABC".equals(key)) {
			// Type 5 switches back to 6, keeping the 123/ABC pair; any other type goes to keyboard
			// 1.
			if(tipoTeclado == 5) {
				tipoTeclado = 6;
			} else {
				tipoTeclado = 1;
			}
			indCambioTeclado = true;
			mostrarTeclado(tipoTeclado);
		} else if (!(key.equals("Cancelar") || key.equals("Aceptar") || key.charAt(0) == ' ')) {
			String textoTrasCursor = valorCampoDestino.substring(pos);
			valorCampoDestino = valorCampoDestino.substring(0, pos) + key + textoTrasCursor;
			campoDestino.setText(valorCampoDestino);
			campoDestino.setCaretPosition(pos + 1);
		} 
	}

	/**
	 * Nombre interno <code>MyMouseListener</code>.
	 */
	public class MyMouseListener extends MouseAdapter {

		/**
		 * mouseClicked.
		 * @param  me  Evento click del mouse
		 */
		@Override
		public void mouseClicked(MouseEvent me) {
			try {
				String tecla = ((AppJButton) me.getComponent()).getName();
				keyPressedAction(tecla);
			} catch (VposUniversalException e) {
				log.fatal("error", e);
				excMenu = e;
			} catch (RuntimeException e) {
				log.fatal("error", e);
			}

		}
	}

	/**
	 * initTeclados.
	 * Arma las lineas de teclas de cada tipo de teclado
	 */
	private void initTeclados() {
		alfabetico1.add("0");
		alfabetico1.add(abLinea1);
		alfabetico1.add(abLinea2);
		alfabetico1.add(abLinea3);
		alfabetico1.add(abLinea4);

		numerico1.add("63");
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n3Linea4);

		numerico2.add("63");
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);

		try {
			// The decimal key's label comes from the configured separator, with "," if reading it
			// fails; being a label, it is also what gets inserted.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		} catch (VPosException e) {
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0] = ",";
		}

		numerico2.add(n2Linea4);

		numerico3.add("63");
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);

		numerico4.add("63");
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
		numerico4.add(n1Linea5);

		alfabetico2.add("0");
		alfabetico2.add(abLinea1);
		alfabetico2.add(abLinea2);
		alfabetico2.add(abLinea3);
		alfabetico2.add(abLinea5);

	}

	/**
	 * mostrarTeclado.
	 * Selecciona el tipo de teclado que se usara
	 * @param tipo constante que representa el tipo de teclado
	 */
	private void mostrarTeclado(int tipo) {
		switch (tipo) {
		case 1:
			initComponents(this.alfabetico1);
			break;
		case 2:
			initComponents(this.numerico1);
			break;
		case 3:
			initComponents(this.numerico2);
			break;
		case 4:
			initComponents(this.numerico3);
			break;
		case 5:
			initComponents(this.numerico4);
			break;
		case 6:
			initComponents(this.alfabetico2);
			break;
		// An unknown type keeps the current keys, but the panel is still rebuilt and the caret
		// reset.
		default:
			break;
		}
		end();
		// Each rebuild puts the caret at 0; indCambioTeclado makes the next key use the end of the
		// text instead.
		campoDestino.setCaretPosition(0);
		this.pack();
	}
	
	/**
	 * setLineas.
	 */
	private void setLineas() {
		componentes.add(jpTeclado, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10",
	            GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
	}

	/**
	 * end.
	 * realiza la carga de los componentes al panel principal
	 */
	private void end() {
		// Removes the previous panel before adding a new one, so rebuilding never stacks panels.
		getContentPane().remove(componentes);
		componentes = new JPanel(new GridBagLayout());
		componentes.setBackground(colorBackgroundPanel);
		componentes.add(getEntradaDatos(),
				UtilFormas.setGridContraints("gridx=0,gridy=0," + "fill=10", GridBagConstraints.CENTER,
						new Insets(5, 0, 5, 0)));
		setLineas();
		getContentPane().add(componentes);
		validate();
	}

	/**
	 * @return  excepcion en menu
	 */
	public Exception getExcMenu() {
		return this.excMenu;
	}

	/**
	 * @return  flag del boton
	 */
	@Override
	public boolean isButtonFlag() {
		return this.buttonFlag;
	}

}
