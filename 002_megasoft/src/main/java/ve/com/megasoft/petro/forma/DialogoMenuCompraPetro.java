package ve.com.megasoft.petro.forma;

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
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

/**
 * Modal menu with one button per active option of the configured section. The constructor blocks
 * until the dialog closes, so the caller reads getOpcionSeleccionada right after it returns; an
 * empty string means it closed without a choice.
 */
public class DialogoMenuCompraPetro extends JDialog
{

	private static final long serialVersionUID = -3886497234608849870L;
	
	private static final Logger log = LogManager.getLogger(DialogoMenuCompraPetro.class);
	public static final String SECCION_MEDIOS_PAGO = "PETRO";
	public static final String SECCION_MEDIOS_PAGO_OLBPOS = "SERVICIOSOLB_COMPRA";
	/**
	 * Compared case-insensitively against each option's "tipo" value; only these two values
	 * produce a button.
	 */
	public static final String OPCION_MEDIOS_PAGO_PETRO="MedioPagoPetro";
	public static final String OPCION_MEDIOS_PAGO_PETRO_CUPON="MedioPagoPetroCupon";
	private ConfiguracionVU		configuracion	= null;
	
	protected VposUniversalException excMenu;
	/** titulo del menu */
	private String titulo = "";
	/** numero de transacciones en el menu */
	private int cantProd = 0;
	/** numero de columnas del menu */
	private int max = 0;
	/** numero de filas del menu */
	private int filas = 0;
	/** botones del menu */
	private JButton[][] botones  = null;
	

	/** todos los event key event se traduce para usar el action command de un swing action */
	private Map<String, String> transMap = new HashMap<String, String>();

	protected JPanel jContentPane = new JPanel();

	protected JPanel botonesPanel = new JPanel(new FlowLayout());
	
	/* Atributo para indicar la seccion a ejecutar en base al menu de configuracion*/
	private String seccionEjecutar = "";
	
	private String opcionSeleccionada = "";


	/**
	 * Because the dialog is modal, setVisible(true) does not return until dispose runs in
	 * windowAction.
	 */
	public DialogoMenuCompraPetro(JFrame parent, boolean simpleModal, ConfiguracionVU configuracion, String seccionEjecutar) throws VposUniversalException

	{
		super(parent, true);
		RespuestaError respError = null;
		try
		{
			this.configuracion = configuracion;
			this.seccionEjecutar=seccionEjecutar;
			new TraductorKeyEvent();
			titulo = configuracion.getTitulo();
			cantProd = configuracion.getNroProducto(this.seccionEjecutar);
			// With no products the dialog is never shown or disposed; the constructor returns
			// normally and the caller must check getExcMenu.
			if (cantProd == 0)
			{
				log.error("AY");
				respError=UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
				excMenu = new VposUniversalException("AY");
				return;
			}				
			setTitle(titulo);

			setLocation(configuracion.getTop(), configuracion.getLeft());
			setBackground(Color.WHITE);

			initComponents();

			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent event)
				{
					windowAction("cmd.cancel");
				}
			});
			setAlwaysOnTop(true);
			setResizable(false);
			pack();
			FocusHack fh = new FocusHack(this);
			fh.start();
			setVisible(true);
			
		}
		catch (Exception e)
		{
			// Only the message survives; the original exception type and stack are dropped.
			throw new VposUniversalException(e.getMessage());

		} // if catch

	} // DialogoMenuCompraPetro


	/**
	 * Accion generica de todos los botones de la pantalla.
	 */
	public void windowAction(Object actionCommand)
	{
		boolean closeWindow = false;
		try
		{
			String cmd = null;
			if (actionCommand != null)
			{
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			} // if

			// Both option buttons and the window close box end here, so choosing an option and
			// cancelling close the dialog the same way.
			if (cmd.equals("cmd.cancel"))
			{
				closeWindow = true;
				return;
			} // if

		}

		finally
		{
			if (closeWindow)
			{
				removeAll();
				dispose();
			} // if
		} // finally
	} // windowAction


	/**
	 * Inicializar los componentes del menu.
	 */
	protected boolean initComponents() throws VposUniversalException
	{
		String tecla = "";
		max = configuracion.getMaxCol();
		
		int base = 80 + configuracion.getFactor() * 5;
		int totalBase = base * max;
		// Rows are counted as quotient plus remainder over all products, active or not. For
		// example, 5 products and 3 columns give 1 + 2 = 3 rows.
		filas = cantProd / max;
		int resto = cantProd % max;
		filas = filas + resto;
		
		int activos = 0;
		for (int i = 0; i < cantProd; i++)
		{
			if (configuracion.isOpcionActiva(seccionEjecutar, i))
				activos++;
		} // for

		// With no active option the menu is not shown and "AY" reaches the caller.
		if (activos == 0)
			throw new VposUniversalException("AY");

		// Columns shrink to the number of active options so the GridLayout has no empty columns.
		// For example, with 3 columns but 2 active options, the grid gets 2 columns.
		if (activos < max)
			max = activos;

		botones = new JButton[filas][max];

		// A row count of zero lets GridLayout add rows as buttons arrive.
		botonesPanel.setLayout(new GridLayout(0, max));
		botonesPanel.setBackground(Color.WHITE);

		int fila = 0;
		int columna = 0;
		for (int i = 0; i < cantProd; i++)
		{
			if (configuracion.isOpcionActiva(seccionEjecutar, i))
			{
				tecla = configuracion.getTecla(seccionEjecutar, "tecla" + i);
				ImageIcon[] iconos = ConfiguracionVU.hmImagenes.get(seccionEjecutar);
				// Icons are indexed by configuration position, not by grid position, because
				// inactive options are skipped in the grid.
				ImageIcon icono = iconos[i];
				try
				{
					armarBotones(fila, columna, i, tecla, icono);
				} // try
				catch (Exception e)
				{
					// un boton que no se puede armar se omite
				} // catch

				// The slot advances only when a button was built, so grid indices follow the
				// order in which buttons are added to the panel.
				if (botones[fila][columna] != null)
				{
					columna++;
					if (columna == max)
					{
						fila++;
						columna = 0;
					} // if
				} // if
			} // if
		} // for

		// ---------------------------------------------------------
		// definir el GridBagLayout
		jContentPane.setLayout(new GridBagLayout());
		// crear el GridBagConstraints componente
		GridBagConstraints c = new GridBagConstraints();

		// panel de botones principal
		c.gridx = 0;
		c.gridy = 0;
		c.ipady = 0;
		c.ipadx = 0;

		// ultima columna del grid layout
		c.gridwidth = GridBagConstraints.REMAINDER;
		jContentPane.add(botonesPanel, c);

		setContentPane(jContentPane);
		

		return true;
	} // initComponents


	/**
	 * Arma cada boton del menu.
	 *
	 * @param fila
	 * @param columna
	 * @param i
	 * @param tecla
	 * @param icono
	 */
	private void armarBotones(final int fila, final int columna, int i, String tecla,ImageIcon icono) throws Exception
	{
		int sizeWidht = configuracion.getBotonMenuWidth();
		int sizeHeigth = configuracion.getBotonMenuHeight();
		ImageIcon iconoEscalado = new ImageIcon(icono.getImage().getScaledInstance(sizeWidht, sizeHeigth,Image.SCALE_SMOOTH));
	
		String tipoTxn = configuracion.getTipoTxn(seccionEjecutar, "tipo" + i);
		
		// Any other tipo leaves botones[fila][columna] null and adds nothing to the panel.
		if (tipoTxn.equalsIgnoreCase(DialogoMenuCompraPetro.OPCION_MEDIOS_PAGO_PETRO_CUPON))
		{
			botones[fila][columna] = new JButton();
			// tag usado en el boton para saber posicion
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					opcionSeleccionada=DialogoMenuCompraPetro.OPCION_MEDIOS_PAGO_PETRO_CUPON;
					windowAction("cmd.cancel");
				} // actionPerformed
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}
		else if (tipoTxn.equalsIgnoreCase(DialogoMenuCompraPetro.OPCION_MEDIOS_PAGO_PETRO))
		{
			botones[fila][columna] = new JButton();
			// tag usado en el boton para saber posicion
			botones[fila][columna].setName(fila + "," + columna);
			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					opcionSeleccionada=DialogoMenuCompraPetro.OPCION_MEDIOS_PAGO_PETRO;
					windowAction("cmd.cancel");
				} // actionPerformed
			});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);
		}
					
	} // armarBotones


	/**
	 * Arma las dimensiones y otros datos del boton.
	 *
	 * @param fila
	 * @param columna
	 * @param tecla
	 */
	private void armarOtrosDatos(final int fila, final int columna, String tecla)
	{
		
		int sizeHeight = configuracion.getBotonMenuHeight();
		int sizeWidth = configuracion.getBotonMenuWidth();
		
		botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));

		botones[fila][columna].setBackground(Color.WHITE);
		botones[fila][columna].setText("");

		// The default input map only fires while this button has focus; every button gets the same
		// bindings so keys work from whichever one is focused.
		botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila, columna));

		botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila, columna));

		botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));

		botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));

		botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));

		botones[fila][columna].getActionMap().put("right", new MoverAction(0, 1));

		botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");

		for (Integer key : TraductorKeyEvent.teclas.keySet())
		{
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");
		} // fin for

		for (Integer key : TraductorKeyEvent.flechas.keySet())
		{
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), TraductorKeyEvent.flechas.get(key));
		} // fin for

		// mapeo las teclas a los botones para ejecutar sus actions
		transMap.put(tecla, botones[fila][columna].getName());
	} // armarOtrosDatos





	/**
	 * ejecuta el enter a un boton.
	 */
	private class EjecutarAction extends AbstractAction
	{

		private static final long serialVersionUID = 4104062357976527671L;
		private int	filDelta	= 0;
		private int	colDelta	= 0;


		/**
		 * Despite the names, the arguments are this button's own row and column, not offsets.
		 */
		public EjecutarAction(int filDelta, int colDelta)
		{
			super();
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		} // Constructor


		public int getFilDelta()
		{
			return this.filDelta;
		} // getFilDelta


		public int getColDelta()
		{
			return this.colDelta;
		} // getColDelta


		/**
		 * This method is invoked when the button is selected.
		 * 
		 * @param e
		 *           The event
		 */
		public void actionPerformed(ActionEvent e)
		{
			int fil = getFilDelta();
			int col = getColDelta();
			botones[fil][col].doClick();
		} // actionPerformed

	} // class EjecutarAction





	/**
	 * ejecuta las teclas de funciones de los botones, tales como ascii, a-z,
	 * back_space,etc.
	 */
	private class EjecutarTeclaAction extends AbstractAction
	{

		private static final long serialVersionUID = 4104062357976527671L;
		private int	filDelta	= 0;
		private int	colDelta	= 0;


		public EjecutarTeclaAction(int filDelta, int colDelta)
		{
			super();
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		} // EjecutarTeclaAction


		public int getFilDelta()
		{
			return this.filDelta;
		} // getFilDelta


		public int getColDelta()
		{
			return this.colDelta;
		} // getColDelta


		/**
		 * This method is invoked when the button is selected.
		 * 
		 * @param e
		 *           The event
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// For key bindings the action command carries the typed character; keys with no
				// character give a null command, which lands in the catch.
				String tecla = e.getActionCommand().toUpperCase();
				if (transMap.containsKey(tecla))
				{
					String[] tokens = transMap.get(tecla).split(",");
					int fil = Integer.parseInt(tokens[0]);
					int col = Integer.parseInt(tokens[1]);
					botones[fil][col].doClick();
				} // if
			} // try
			catch (Exception e1)
			{
				log.fatal("error", e1);
			} // catch
			
		} // actionPerformed

	} // EjecutarTeclaAction





	/**
	 * mover los botones mediante las teclas:arriba,abajo,izquierda,derecha
	 */
	private class MoverAction extends AbstractAction
	{

		private static final long serialVersionUID = 4104062357976527671L;
		private int	filDelta	= 0;
		private int	colDelta	= 0;


		public MoverAction(int filDelta, int colDelta)
		{
			super();
			this.filDelta = filDelta;
			this.colDelta = colDelta;
		} // Constructor


		public int getFilDelta()
		{
			return this.filDelta;
		} // getFilDelta


		public int getColDelta()
		{
			return this.colDelta;
		} // getColDelta


		/**
		 * This method is invoked when the button is selected.
		 * 
		 * @param e
		 *           The event
		 */
		public void actionPerformed(ActionEvent e)
		{
			JButton btnTmp = null;
			// Moves relative to whichever button holds focus, not the one the action was
			// registered on.
			Component o = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (o instanceof JButton)
			{
				btnTmp = (JButton) o;
			}
			else
				return;

			// Relies on the "fila,columna" name set in armarBotones; a focused JButton without
			// that name throws here.
			String[] tokens = btnTmp.getName().split(",");
			int fil = Integer.parseInt(tokens[0]) + getFilDelta();
			int col = Integer.parseInt(tokens[1]) + getColDelta();

			// Indexes equal to filas or max pass this check and are stopped by the catch below.
			if ((fil < 0) || (fil > filas))
				return;
			if ((col < 0) || (col > max))
				return;

			try
			{
				// A null cell stops the move rather than skipping over it to the next button.
				if (botones[fil][col] != null)
					botones[fil][col].requestFocusInWindow();
			} // try
			catch (Exception ex)
			{
				// posicion fuera del arreglo de botones: no se mueve el foco
			} // catch
		} // actionPerformed

	} // class MoverAction


	/**
	 * @return the excMenu
	 */
	public VposUniversalException getExcMenu()
	{
		// Non-null only when the section had no products; in that case the dialog was never shown.
		return excMenu;
	}


	/**
	 * @return the opcionSeleccionada
	 */
	public String getOpcionSeleccionada()
	{
		return opcionSeleccionada;
	}

} // DialogoMenuCompraPetro
