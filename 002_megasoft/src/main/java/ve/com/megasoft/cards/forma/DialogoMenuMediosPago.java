/*
 * Shows a modal menu of card payment options read from ConfiguracionVU and records which one the
 * user picks. The constructor builds a grid of icon buttons through initComponents, armarBotones
 * and armarOtrosDatos, then blocks in setVisible until a click, a bound key or the window's close
 * box reaches windowAction, which disposes the dialog. Each button's name holds its "row,column"
 * cell, and the key actions parse that name to find buttons in the shared botones grid. Callers
 * check getExcMenu first, then read getOpcionSeleccionada, which stays empty if the window was
 * closed without a choice.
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

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

public class DialogoMenuMediosPago extends JDialog{

	private static final long serialVersionUID = -2315936409493060592L;
	private static final Logger log				= LogManager.getLogger(DialogoMenuMediosPago.class);
	
	public static final String OPCION_CARDS = "CARDS-GUI";
	public static final String OPCION_COMPRA_CARDS = "CompraCards";
	public static final String OPCION_CONSULTA_CARDS = "ConsultaCards";
	public static final String OPCION_MANTENIMIENTO_PIN = "MantenimientoPIN";
	
	private ConfiguracionVU configuracion = null;
	protected VposUniversalException excMenu;
	
	private String titulo 	= "";
	/**
	 * Number of configured products under OPCION_CARDS, active or not; it bounds every loop over
	 * option indexes.
	 */
	private int cantProd 	= 0;
	/**
	 * Column count of the grid, taken from the configuration and lowered to the number of active
	 * options when there are fewer of those.
	 */
	private int max 		= 0;
	private int filas 		= 0;
	/**
	 * Grid of buttons indexed [row][column]; cells stay null where no button was built, and the
	 * move action skips such cells.
	 */
	private JButton[][] botones = null;
	/**
	 * Maps each configured key to the "row,column" name of its button; if two options share a key,
	 * the one added last wins.
	 */
	private Map<String,String> transMap = new HashMap<String, String>();
		
	protected JPanel	jContentPane  = new JPanel();
	protected JPanel  	botonesPanel  = new JPanel(new FlowLayout());

	private String opcionSeleccionada = "";
	
	/**
	 *	Constructor
	 *
	 *	@param parent
	 *	@param configuracion
	 */
	public DialogoMenuMediosPago(JFrame parent, ConfiguracionVU configuracion) throws VposUniversalException{
		// The dialog is modal, so setVisible(true) below does not return until dispose runs, and
		// the constructor returns only after the user has chosen or closed.
		super(parent, true);
		try {	
			this.configuracion = configuracion;
			// Created before initComponents, which reads the static tables teclas and flechas in
			// armarOtrosDatos.
			new TraductorKeyEvent();
			
			this.titulo = configuracion.getTitulo();
			this.cantProd = configuracion.getNroProducto(OPCION_CARDS);
			// With no products, or none active, the dialog is never shown. The error goes into
			// excMenu, so callers must check getExcMenu before reading the selection.
			if (cantProd == 0 || !initComponents()) {
				// On this path the dialog is never packed or shown; the constructor returns with
				// excMenu set.
				log.error("AY");
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
				excMenu = new VposUniversalException("AY");
				return;
			}
			
			setTitle(titulo);
			setLocation(configuracion.getTop(), configuracion.getLeft());
			setBackground(Color.WHITE);
			
			this.addWindowListener
			(
				new WindowAdapter() 
				{
					public void windowClosing(WindowEvent e)
					{
						windowAction("cmd.cancel");
					}
				}
			);

			setAlwaysOnTop(true);
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			setVisible(true);

		} catch (Exception e) {
			// Any failure during setup is rethrown carrying only the original message.
			throw new VposUniversalException (e.getMessage());
		}
	}	
	
	/**
	 *	Event handler
	 *
	 *	@param actionCommand
	 */
	public void windowAction(Object actionCommand)
	{
		boolean 	closeWindow 	= false;
		
		try
		{
			String 		cmd = null;
			// An ActionEvent gives its command string; any other object is turned into a string,
			// so plain strings such as "cmd.cancel" work too.
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent)actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			}

			if (cmd.equals("cmd.cancel"))
			{
				closeWindow = true;	
			}

		}
		/*	Make sure the popup gets closed	*/
		finally
		{
			if ( closeWindow  )
			{
				// Disposing the modal dialog is what lets the blocked setVisible call in the
				// constructor return.
				this.removeAll();
				this.dispose();
			}
		}
	}
	
	/**
	 *	Internal GUI layout engine.
	 *
	 */
	protected boolean initComponents(){
		
		String tecla = "";
		
		max = configuracion.getMaxCol();
		int base = 80 + configuracion.getFactor()*5;
		int	totalBase = base * max;
		// Rows are cantProd / max plus the remainder, which is at least the rows needed. For
		// example, 5 products and 3 columns give 1 + 2 = 3 rows, while 2 would fit.
		filas = cantProd / max;
		int m = cantProd % max;
		filas = filas + m;
		
		int activos = 0;
		// Only active options get buttons, so they are counted first to detect an empty menu and
		// to narrow the grid.
		for(int	i	=	0;	  i < cantProd; i++){
			if(configuracion.isOpcionActiva(OPCION_CARDS, i)) {
				activos++;
			}
		}
		if(activos == 0) {
			return false;
		}
		if(activos < max) {
			max = activos;
		}
			
		botones = new JButton[filas][max];
					
		// Zero rows lets GridLayout add rows as needed while keeping exactly max columns.
		botonesPanel.setLayout(new GridLayout(0, max));
		botonesPanel.setBackground(Color.WHITE);
		int fila = 0, columna = 0;
		
		for(int	i	=	0;	  i < cantProd; i++){
			
			if(configuracion.isOpcionActiva(OPCION_CARDS, i)) {
				tecla = configuracion.getTecla(OPCION_CARDS, "tecla" + i);
				// The icon array in the static image map is indexed by product number, not by grid
				// position.
				ImageIcon icono = ConfiguracionVU.hmImagenes.get(OPCION_CARDS)[i];
				try {
					armarBotones(fila, columna, i, tecla, icono);
				} catch (Exception e) {
					log.error("error", e);
				}
				// The position advances after each active option even if armarBotones failed or
				// built no button, which leaves a null cell in the grid.
				columna++;
				if(columna == max) {
					fila++;
					columna = 0;
				}
			}
		}

		jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints	c	=	new	GridBagConstraints();
		c.gridx		=	0;
		c.gridy		=	0;
		c.ipady		=	0;
		c.ipadx		=	0;
		c.gridwidth	=	GridBagConstraints.REMAINDER;
		jContentPane.add(botonesPanel, c);	
		setContentPane(jContentPane);
		return true;
	}

	/**
	 * Builds a button only when the option's type matches one of the three known transactions,
	 * compared ignoring case; any other type leaves the cell null. The button's name "row,column"
	 * is what the key actions later parse, and a click stores the option and closes the dialog.
	 */
	private void armarBotones(int fila, int columna, int index, String tecla, ImageIcon iconoOriginal) throws Exception {
		
		int sizeWidht 	= configuracion.getBotonMenuWidth();
		int sizeHeigth  = configuracion.getBotonMenuHeight();
				
		// The icon is scaled to the same configured size that armarOtrosDatos sets as the button's
		// preferred size.
		ImageIcon iconoEscalado  = new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidht, sizeHeigth, java.awt.Image.SCALE_SMOOTH));
		
		if(configuracion.getTipoTxn(OPCION_CARDS, "tipo" + index).equalsIgnoreCase(OPCION_COMPRA_CARDS)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada = OPCION_COMPRA_CARDS;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);	
			botonesPanel.add(botones[fila][columna]);
		}else if(configuracion.getTipoTxn(OPCION_CARDS, "tipo" + index).equalsIgnoreCase(OPCION_CONSULTA_CARDS)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					opcionSeleccionada = OPCION_CONSULTA_CARDS;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}else if(configuracion.getTipoTxn(OPCION_CARDS, "tipo" + index).equalsIgnoreCase(OPCION_MANTENIMIENTO_PIN)) {
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);
			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					opcionSeleccionada = OPCION_MANTENIMIENTO_PIN;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}
	}
	
	/**
	 * Key bindings use the button's default input map, so they fire only while that button has
	 * focus.
	 */
	private void armarOtrosDatos(int fila, int columna, String tecla) {
		
		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth  = configuracion.getBotonMenuWidth();
		
		botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
		botones[fila][columna].setBackground(Color.WHITE);
		botones[fila][columna].setText("");
		
		botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));
		botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));
		botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
		botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
		botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
		botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));

		// Enter clicks the focused button itself.
		botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");
		// Every key in the teclas table is bound to the same action, which looks up the target
		// button by key, so any focused button can trigger any other.
		for(Integer	key	: TraductorKeyEvent.teclas.keySet())	{
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key, 0), "ejecutarTecla");
		}
		
		for(Integer	key	: TraductorKeyEvent.flechas.keySet())	{
			// Each arrow key is bound to the action name stored for it in the flechas table,
			// matching the movement actions put in the action map above.
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key, 0), TraductorKeyEvent.flechas.get(key));
		}

		transMap.put(tecla, botones[fila][columna].getName());
	}
	
	/**
	 * Despite the field names, the two values are this button's own row and column, not offsets.
	 */
	private class EjecutarAction extends AbstractAction {
		
		private static final long	serialVersionUID	= 4104062357976527671L;

		private int filDelta, colDelta; 
		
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
		
		private static final long	serialVersionUID	= 4104062357976527671L;

		private int filDelta, colDelta; 
		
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

		public void actionPerformed(ActionEvent e) {
			try {
				// The action command carries the pressed key's character, and it is upper-cased
				// before lookup, so only keys configured in upper case can match transMap.
				String tecla = e.getActionCommand().toUpperCase();
				if(transMap.containsKey(tecla)) {
					// The stored name "row,column" is split back into indexes into botones.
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

	private class MoverAction extends AbstractAction {
		
		private static final long	serialVersionUID	= 4104062357976527671L;

		private int filDelta, colDelta; 
		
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
			
			// Moves from whichever button currently has focus, not from the button that owns this
			// binding.
			Component	owner	= KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof JButton) {
				String[] tokens = ((JButton)owner).getName().split(",");
				int fil = Integer.parseInt(tokens[0]) + getFilDelta();
				int col = Integer.parseInt(tokens[1]) + getColDelta();
				
				// The bounds allow one step past the last row or column; an index past the array
				// end throws, the catch returns, and focus stays where it was. For example, from
				// "0,2" with 3 columns, moving right gives column 3, which passes the check but
				// has no cell.
				if (fil >= 0 && fil <= filas){
					if (col >= 0 && col <= max){
						try {
							if(botones[fil][col] != null) {
								botones[fil][col].requestFocusInWindow(); 
							}
						} catch (Exception e2) {
							return;
						}
					}	
				}
			}
		}
	}
	
	/**
	 * @return the excMenu
	 */
	public VposUniversalException getExcMenu() {
		// Null after a normal setup; set only when there were no products or no active option.
		return excMenu;
	}

	public String getOpcionSeleccionada() {
		// Empty when the dialog was closed without pressing an option.
		return opcionSeleccionada;
	}

	
}
