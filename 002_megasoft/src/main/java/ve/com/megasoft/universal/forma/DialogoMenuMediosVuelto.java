/*
 * Shows a modal grid of icon buttons, one for each active option of a configuration section, and
 * records which change-payment option the user picks. The constructor reads the option count,
 * builds the grid through initComponents, armarBotones and armarOtrosDatos, then shows the dialog.
 * Because the dialog is modal, setVisible returns only after it is disposed, so callers read
 * getOpcionSeleccionada or getExcMenu once construction returns. Each button is named "row,column"
 * and stored at that position in botones, and the keyboard actions parse that name, or look it up
 * by key through transMap, to click or focus a button. Every option button and the window's close
 * box end in windowAction with cmd.cancel, which disposes the dialog.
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

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

/**
 * Esta clase muestra la lista de medios de vuelto que se han definido en
 * la aplicacion.
 */
public class DialogoMenuMediosVuelto extends JDialog {

	private static final long serialVersionUID = -3886497234608849870L;

	// Manejador de log
	private static final Logger log = LogManager.getLogger(DialogoMenuMediosVuelto.class);
	public static final String SECCION_MEDIOS_VUELTO = "C@MBIO_MEDIO_PAGO";
	public static final String SECCION_MEDIOS_PAGO_OLBPOS = "SERVICIOSOLB_COMPRA";
	/**
	 * These option values are matched case-insensitively against each option's configured
	 * transaction type, and the matching one is what getOpcionSeleccionada returns.
	 */
	public static final String OPCION_MEDIOS_VUELTO_PAGOMOVIL = "MedioC@mbioPagoMovil";
	public static final String OPCION_MEDIOS_VUELTO_CARDS = "MedioC@mbioCards";
	public static final String OPCION_MEDIOS_VUELTO_OTROS = "MedioC@mbioOtros";
	public static final String OPCION_MEDIOS_VUELTO_PETRO = "MedioC@mbioPetro";

	// Configuracion disponible para la terminal
	private ConfiguracionVU configuracion = null;

	// Excepcion que pueda ocurrir desde el menu
	protected VposUniversalException excMenu;

	// Titulo para el menu de productos
	private String titulo = "";

	// Cantidad de productos disponibles
	private int cantProd = 0;

	// Cantidad maxima de botones en fila por columna
	private int max = 0;

	// Cantidad de filas para disponer los botones.
	private int filas = 0;

	// Matriz para construir los botones y poder indexarlos
	private JButton[][] botones = null;

	// Mapa de teclas a nombres de los botones
	private Map<String,String> transMap = new HashMap<String,String>();
	// Formulario principal
	protected JPanel jContentPane = new JPanel();

	// Panel para disponer los botones
	protected JPanel botonesPanel = new JPanel(new FlowLayout());


	/**
	 * Name of the configuration section whose options are listed; it keys the option count, the
	 * active flags, the keys, the types and the icon array.
	 */
	private String seccionEjecutar = "";

	/**
	 * Stays the empty string if the dialog is closed without pressing an option button.
	 */
	private String opcionSeleccionada = "";
	
	/**
	 * Constructor del menu de medios de vuelto disponibles
	 * 
	 * @param parent
	 * @param modal
	 * @param configuracion
	 * @param seccionEjecutar
	 * @throws VposUniversalException
	 */
	public DialogoMenuMediosVuelto(final JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccionEjecutar) throws VposUniversalException {

		// Modality is always true here, so the setVisible call at the end of this constructor
		// blocks until the dialog is disposed.
		super(parent, true);
		try{
			this.configuracion = configuracion;
			this.seccionEjecutar = seccionEjecutar;
			
			// Created before any button is built; armarOtrosDatos later reads its static teclas
			// and flechas maps.
			new TraductorKeyEvent();

			// Seteando el titulo de la ventana
			this.titulo = configuracion.getTitulo();

			// Seteando la cantidad de productos
			this.cantProd = configuracion.getNroProducto(this.seccionEjecutar);
			// With no options the window is never built or shown: the error message is displayed,
			// excMenu is set for the caller to check through getExcMenu, and the constructor
			// returns normally.
			if (this.cantProd == 0) {
				log.error("AY");
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				String cadena = respError.getDescripcion();
				OwnOptionPane.showMessageDialog(parent, cadena, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
				this.excMenu = new VposUniversalException("AY");
				return;
			}
			// Seteando el titulo de la ventana
			this.setTitle(this.titulo);
			this.setLocation(configuracion.getTop(), configuracion.getLeft());
			setBackground(Color.WHITE);
			this.initComponents();
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					windowAction("cmd.cancel");
				}
			});
			this.setAlwaysOnTop(true);
			this.setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			this.setVisible(true);
		}catch(Exception e){
			log.info(e.getMessage());
			// Any failure while building or showing the dialog reaches the caller as a
			// VposUniversalException carrying only the original message.
			throw new VposUniversalException(e.getMessage());
		}
	}

	// Shared window close/cancel method ALL buttons wil call with the
	// appropriate action command

	public void windowAction(Object actionCommand) {

		String cmd = null;
		boolean closeWindow = false;

		// Process action command

		try {
			// An ActionEvent contributes its action command; any other object is turned into its
			// string form.
			if (actionCommand != null) {
				if (actionCommand instanceof java.awt.event.ActionEvent) {
					cmd = ((java.awt.event.ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}

			// Check cancel flag

			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
			}

		} finally {
			// Always cleanup window
			if (closeWindow) {
				this.removeAll();
				this.dispose();
			}
		}
	}

	/**
	 * Rutina que inicializa y coloca los componentes en la forma
	 * 
	 * @return
	 */
	protected boolean initComponents() {

		String tecla = "";
		// Imagen de icono del producto
		ImageIcon icono = null;
		this.max = configuracion.getMaxCol();
		int base = 80 + (configuracion.getFactor() * 5);
		int totalBase = base * max;
		// Rows are the whole quotient plus the remainder, not plus one. For example, 5 options
		// with 3 columns give 1 + 2 = 3 rows, which is never fewer than the rows the active
		// buttons fill.
		this.filas = this.cantProd / this.max;
		int remainder = this.cantProd % this.max;
		this.filas += remainder;
		
		int activos = 0;
		for (int index = 0; index < this.cantProd; index++) {
			
			// Counts only the active options, because only they take a grid cell.
			if( configuracion.isOpcionActiva(seccionEjecutar, index) ) {
				activos++;
			}
		}
		
		// Narrows the grid to the number of active options, so 2 active options with 3 configured
		// columns give a single row of 2. The row count computed above keeps its larger value.
		if( activos<this.max ) {
			this.max = activos;
		}
		this.botones = new JButton[this.filas][this.max];
		botonesPanel.setLayout(new GridLayout(0, this.max));
		botonesPanel.setBackground(Color.WHITE);

		int fila = 0, columna = 0;

		// Active options fill the matrix in row-major order, and the column advances even when no
		// button was created for that option.
		for (int index = 0; index < this.cantProd; index++) {
			
			if( configuracion.isOpcionActiva(seccionEjecutar, index) ) {

			tecla = configuracion.getTecla(seccionEjecutar, "tecla" + index);
			// The icon is picked by option index within the section, not by grid position.
			icono = ConfiguracionVU.hmImagenes.get(seccionEjecutar)[index];
			try {

				// A failure here, for example a missing icon, is ignored and leaves that cell
				// null. MoverAction tolerates a null cell.
				armarBotones(fila, columna, index, tecla, icono);
			} catch (Exception e) {

			}
			columna++;
			if (columna == this.max) {
				fila++;
				columna = 0;
			}
		  }
		}

		// A single GridBag cell holding the button panel keeps the panel at its preferred size and
		// centers it.
		this.jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipady = 0;
		c.ipadx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		jContentPane.add(this.botonesPanel, c);

		this.setContentPane(jContentPane);

		return true;
	}

	/**
	 * @param fila
	 * @param columna
	 * @param index
	 * @param tecla
	 * @param iconoOriginal
	 * @throws Exception 
	 */
	private void armarBotones(int fila, int columna, int index, String tecla, ImageIcon iconoOriginal) throws Exception {
		
		
		int sizeWidht = configuracion.getBotonMenuWidth();
		int sizeHeigth = configuracion.getBotonMenuHeight();
		// The icon is scaled to the same width and height that armarOtrosDatos gives the button.
		ImageIcon iconoEscalado = new ImageIcon( iconoOriginal.getImage().getScaledInstance( sizeWidht, sizeHeigth, Image.SCALE_SMOOTH));
		
		// The four branches differ only in the constant stored on click. A type that matches none
		// of them creates no button, and that cell stays null.
		if (configuracion.getTipoTxn(seccionEjecutar, "tipo" + index).equalsIgnoreCase(OPCION_MEDIOS_VUELTO_PAGOMOVIL)) {
			botones[fila][columna] = new JButton();
			// This "row,column" name is what MoverAction parses and what transMap stores for key
			// lookup.
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// The choice is stored before the dialog is closed, so it is already set when
					// the blocked constructor returns.
					opcionSeleccionada = OPCION_MEDIOS_VUELTO_PAGOMOVIL;
					windowAction("cmd.cancel");
				}

			});
			armarOtrosDatos(fila, columna, tecla);

			botonesPanel.add(botones[fila][columna]);
			return;
		} else if (configuracion.getTipoTxn(seccionEjecutar, "tipo" + index).equalsIgnoreCase(OPCION_MEDIOS_VUELTO_CARDS)) {

			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_MEDIOS_VUELTO_CARDS;
					windowAction("cmd.cancel");
				}

			});
			armarOtrosDatos(fila, columna, tecla);

			botonesPanel.add(botones[fila][columna]);
			return;
		} else if (configuracion.getTipoTxn(seccionEjecutar, "tipo" + index).equalsIgnoreCase(OPCION_MEDIOS_VUELTO_OTROS)) {

			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_MEDIOS_VUELTO_OTROS;
					windowAction("cmd.cancel");
				}

			});
			armarOtrosDatos(fila, columna, tecla);

			botonesPanel.add(botones[fila][columna]);
			return;
		} else if (configuracion.getTipoTxn(seccionEjecutar, "tipo" + index).equalsIgnoreCase(OPCION_MEDIOS_VUELTO_PETRO)) {

			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					opcionSeleccionada = OPCION_MEDIOS_VUELTO_PETRO;
					windowAction("cmd.cancel");
				}

			});
			armarOtrosDatos(fila, columna, tecla);

			botonesPanel.add(botones[fila][columna]);
			return;
		} 
	}

	/**
	 * @param fila
	 * @param columna
	 * @param tecla
	 */
	private void armarOtrosDatos(int fila, int columna, String tecla) {

		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth = configuracion.getBotonMenuWidth();
		// Uses the same configured size as the scaled icon, so the image fills the button.
		botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
		botones[fila][columna].setBackground(Color.WHITE);
		botones[fila][columna].setText("");
		
		// EjecutarAction receives the button's own row and column, so Enter clicks the focused
		// button.
		this.botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila,columna));
		this.botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila,columna));
		this.botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1,0));
		this.botones[fila][columna].getActionMap().put("abajo", new MoverAction(1,0));
		this.botones[fila][columna].getActionMap().put("left", new MoverAction(0,-1));
		this.botones[fila][columna].getActionMap().put("right", new MoverAction(0,1));
		// The default input map applies only while this button has focus, so these bindings act on
		// whichever button currently holds focus.
		this.botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");
		// Every key in teclas goes to one shared action, and the pressed key alone decides which
		// button it clicks.
		for (Integer key : TraductorKeyEvent.teclas.keySet()) {
			this.botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");			
		}
		
		// Each flechas value must be one of the action names registered above; otherwise that key
		// does nothing.
		for (Integer key : TraductorKeyEvent.flechas.keySet()) {
			this.botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), TraductorKeyEvent.flechas.get(key));						
		}
		
		// Maps the configured key to the button's "row,column" name. A key repeated across options
		// keeps only the last button.
		this.transMap.put(tecla, this.botones[fila][columna].getName());
	}

	/**
	 * Clicks the button at the stored row and column, which fires the same listener as a mouse
	 * press.
	 */
	private class EjecutarAction extends AbstractAction{
		private static final long serialVersionUID = 4104062357976527671L;
		private int filDelta;
	    private int colDelta;
				
		public EjecutarAction(int filDelta, int colDelta){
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
	
	private class EjecutarTeclaAction extends AbstractAction{
		private static final long serialVersionUID = 4104062357976527671L;
		private int filDelta;
	    private int colDelta;
				
		public EjecutarTeclaAction(int filDelta, int colDelta){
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
			try{
				// The action command is upper-cased before lookup, so a key stored in transMap in
				// lower case never matches. A missing command ends in the catch and is logged.
				String tecla = e.getActionCommand().toUpperCase();
				if(transMap.containsKey(tecla)){
					String [] tokens = transMap.get(tecla).split(",");
					int fil = Integer.parseInt(tokens[0]);
					int col = Integer.parseInt(tokens[1]);
					// The row and column parsed from the key's transMap entry decide the button
					// here, not this action's own fields.
					botones[fil][col].doClick();				
				}
			}catch(Exception e1){
				log.fatal("error",e1);
			}
		}
			
	}	
	
	/**
	 * Moves focus by the given row and column step from the focused button. A step off the grid or
	 * onto an empty cell leaves focus where it is, and there is no wrap-around.
	 */
	private class MoverAction extends AbstractAction{
		private static final long serialVersionUID = 4104062357976527671L;
		private int filDelta;
	    private int colDelta;
				
		public MoverAction(int filDelta, int colDelta){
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
			if( owner instanceof JButton){
				// The focused button's own "row,column" name gives the starting cell.
				String [] tokens = owner.getName().split(",");
				int fil = Integer.parseInt(tokens[0]) + this.getFilDelta();
				int col = Integer.parseInt(tokens[1]) + this.getColDelta();
				if( fil < 0 || fil>DialogoMenuMediosVuelto.this.filas ){
					return;
				}
				if( col < 0 || col >DialogoMenuMediosVuelto.this.max ){
					return;
				}
				try {
					if(botones[fil][col] != null){
						botones[fil][col].requestFocusInWindow();	
					}
					
				} catch (Exception e2) {
					
				}
			}
		}
			
	}
	/**
	 * Non-null only when the section had no options and the constructor returned early.
	 */
	public VposUniversalException getExcMenu() {
		return excMenu;
	}

	public String getOpcionSeleccionada() {
		return opcionSeleccionada;
	}
	
	
}
