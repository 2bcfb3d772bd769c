/*
 * Shows a modal menu of payment-method buttons for one configuration section and records which
 * method the user picked. The constructor reads the section's option count from ConfiguracionVU,
 * lets initComponents lay out one icon button per active option in a grid, and then shows the
 * dialog, which blocks until it is disposed. Each button stores its matching OPCION_MEDIOS_PAGO_
 * constant in opcionSeleccionada and closes the dialog through windowAction. Enter, configured
 * hotkeys and arrow keys reach the buttons through per-button key bindings that share the botones
 * grid and transMap. After the constructor returns, callers read getOpcionSeleccionada and
 * getExcMenu.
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

public class DialogoMenuMediosPago extends JDialog{

	private static final long serialVersionUID = -3886497234608849870L;

	private static final Logger log = LogManager.getLogger(DialogoMenuMediosPago.class);
	//SECCION QUE EJECUTA ESTA PANTALLA
	public static final String SECCION_MEDIOS_PAGO= "COMPRA_MEDIOS_PAGO";
	
	//SECCION DE LB PARA PAGO
	public static final String SECCION_MEDIOS_PAGO_OLBPOS= "SERVICIOSOLB_COMPRA";
	/**
	 * Values compared case-insensitively against each option's configured tipoN entry in
	 * armarBotones; the matched value becomes the dialog's result.
	 */
	public static final String OPCION_MEDIOS_PAGO_TARJETA = "MedioPagoTarjeta";
	public static final String OPCION_MEDIOS_PAGO_BIOPAGO = "MedioPagoBioPago";
	public static final String OPCION_MEDIOS_PAGO_C2P = "MedioPagoC2P";
	public static final String OPCION_MEDIOS_PAGO_P2C = "MedioPagoP2C";
	public static final String OPCION_MEDIOS_PAGO_CRIPTO = "MedioPagoCRYPTO";
	public static final String OPCION_MEDIOS_PAGO_PRESIDENTS = "MedioPagoPresidents";
	public static final String OPCION_MEDIOS_PAGO_LIBREPAGO = "MedioPagoLibrePago";
	public static final String OPCION_MEDIOS_PAGO_ZELLE = "MedioPagoZelle";
	public static final String OPCION_MEDIOS_PAGO_PETRO = "MedioPagoPetro";
	public static final String OPCION_MEDIOS_PAGO_TRANSFERENCIA = "MedioPagoTransferencia";
	public static final String OPCION_MEDIOS_PAGO_PREPAGO = "MedioPagoPrepago";
	public static final String OPCION_MEDIOS_PAGO_CARDS = "MedioPagoCards";
	
	

	private ConfiguracionVU configuracion=null;

	protected VposUniversalException excMenu;

	private String titulo="";

	/**
	 * Number of options configured for seccionEjecutar; every index from 0 to cantProd-1 is
	 * probed, inactive ones included.
	 */
	private int cantProd=0;

	/**
	 * Column count of the grid: starts as the configured maximum, then is lowered to the number of
	 * active options when there are fewer.
	 */
	private int max=0;

	/**
	 * Row capacity of botones, computed from cantProd and the configured column maximum.
	 */
	private int filas=0;

	/**
	 * Buttons indexed [fila][columna]; cells stay null where no button was built, and MoverAction
	 * skips such cells.
	 */
	private JButton[][] botones = null;

	/**
	 * Maps each option's hotkey text to its button's name "fila,columna"; a repeated hotkey
	 * overwrites the earlier entry, so the later button wins.
	 */
	private Map<String, String> transMap = new HashMap<String, String>();

	protected JPanel jContentPane = new JPanel();

	protected JPanel botonesPanel = new JPanel(new FlowLayout());

	private String seccionEjecutar="";
	/**
	 * Stays empty if the dialog is closed through the window's close control instead of a button.
	 */
	private String opcionSeleccionada="";


	/**
	 * Because the dialog is modal, setVisible(true) at the end returns only after the dialog is
	 * disposed, so the whole selection happens inside this constructor. Any exception escaping is
	 * rethrown as VposUniversalException carrying only its message.
	 */
	public DialogoMenuMediosPago(JFrame parent, boolean modal, ConfiguracionVU configuracion,String seccionEjecutar)throws VposUniversalException {
		super(parent, true);

		try{
			this.configuracion=configuracion;
			this.seccionEjecutar=seccionEjecutar;

			// Created before initComponents, whose key bindings iterate TraductorKeyEvent's static
			// teclas and flechas maps.
			new TraductorKeyEvent();

			titulo=configuracion.getTitulo();
			cantProd=configuracion.getNroProducto(this.seccionEjecutar);

			// With no options configured, the user sees the AY error and the dialog is never
			// shown; the caller detects this through getExcMenu.
			if (cantProd==0){
				log.error("AY");
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(),JOptionPane.ERROR_MESSAGE);

				excMenu= new VposUniversalException("AY");
				return;
			}

			setTitle(titulo);

			// cargar posicion en pantalla de la pantalla...
			setLocation(configuracion.getTop(),configuracion.getLeft());

			setBackground(Color.WHITE);    
			// A false result means initComponents found no active option and has already set
			// excMenu; the dialog is again left unshown.
			if(!initComponents()){
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), configuracion.getTitulo(),JOptionPane.ERROR_MESSAGE);
				return;
			}


			// Closing the window takes the same cancel path as a button, leaving
			// opcionSeleccionada unchanged.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					windowAction("cmd.cancel");
				}
			});

			setAlwaysOnTop(true);
			setResizable(false);
			// Packing after the buttons exist lets their preferred sizes from armarOtrosDatos
			// decide the dialog's size.
			pack();

			FocusHack fh = new FocusHack(this); 
			fh.start();

			// Blocks here until windowAction disposes the dialog.
			setVisible(true);

		}catch(Exception e){
			throw new VposUniversalException(e.getMessage());
		}

	}


	/**
	 * Accepts either an ActionEvent, using its action command, or any other object, using its
	 * toString; only the command "cmd.cancel" closes the dialog, and the close itself happens in
	 * the finally block.
	 */
	public void windowAction(Object actionCommand){
		boolean closeWindow = false;

		try
		{
			String cmd = null;

			if(actionCommand !=  null){

				if(  actionCommand instanceof ActionEvent ){
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				}else{
					cmd =actionCommand.toString();
				}

			}

			/* fin de vertificacion del tipo de respuesta*/
			if (cmd.equals("cmd.cancel")) {
				closeWindow=true;
			}

		}
		finally
		{
			if (closeWindow)
			{
				removeAll();
				dispose();
			}
		}
	}


	/**
	 * Lays out one button per active option and returns false only when the section has no active
	 * option.
	 */
	protected boolean initComponents() {
		String tecla = "";

		max=configuracion.getMaxCol();
		int base = 80 + (configuracion.getFactor() * 5);
		int totalBase = base * max;

		// Rows are the quotient plus the remainder, which is never fewer than needed: for 7
		// options and 3 columns, 7/3 = 2 and 7%3 = 1 give 3 rows; for 8 options, 2 + 2 give 4 rows
		// where 3 suffice. A configured column maximum of zero makes this division throw, and the
		// constructor wraps that as VposUniversalException.
		filas = cantProd / max;
		int remainder = cantProd % max;
		filas+=remainder;

		int activos=0;
		for(int i=0; i<cantProd; i++){
			if(configuracion.isOpcionActiva(this.seccionEjecutar, i)){
				activos++;
			}
		}
		if(activos==0){
			log.error("AY");
			excMenu= new VposUniversalException("AY");
			return false;
		}
		// Shrinks the grid to the active count so a short menu has no empty columns; for example 2
		// active options with 4 columns give one row of 2. filas keeps its earlier value, which is
		// still large enough.
		if(activos<max){
			max=activos;
		}
		botones = new JButton[filas][max];


		// Zero rows lets GridLayout add rows as needed, with max buttons per row.
		botonesPanel.setLayout(new GridLayout(0, max));
		botonesPanel.setBackground(Color.WHITE);

		int fila=0; int columna=0;

		// Active options fill the grid left to right and wrap after max columns; inactive indexes
		// take no cell, so an option's index and its grid position can differ.
		for(int index=0; index<cantProd; index++){
			if(configuracion.isOpcionActiva(this.seccionEjecutar, index)){
				tecla=  configuracion.getTecla(this.seccionEjecutar, "tecla"+index);
				// The section's icon array is indexed by option index, not by grid position.
				ImageIcon icono=ConfiguracionVU.hmImagenes.get(this.seccionEjecutar)[index];
				try{
					// A failure while building a button leaves its cell null, and the next active
					// option still moves on to the following cell.
					armarBotones(fila,columna,index,tecla, icono);
				}catch(Exception e){
				}
				columna++;
				if (columna == max) { fila++; columna = 0; }

			}//FIN SI ESTA ACTIVA
		}//fin del for

		jContentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipady=0;
		c.ipadx=0;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button panel is the last cell
		// of its row.
		c.gridwidth=0;
		jContentPane.add(botonesPanel,c);

		setContentPane(jContentPane);

		return true;		
	}


	/**
	 * Scales the option's icon to the configured button size, then compares the option's tipoN
	 * entry with each OPCION_MEDIOS_PAGO_ constant in turn; the first match creates the button at
	 * [fila][columna], and a type that matches none adds no button. The branches differ only in
	 * the constant they store. A null icon or type throws before any button is added, leaving the
	 * cell null.
	 */
	private void armarBotones(int fila, int columna, int index,String tecla, ImageIcon iconoOriginal)throws Exception{

		int sizeWidht=configuracion.getBotonMenuWidth();
		int sizeHeigth=configuracion.getBotonMenuHeight();
		ImageIcon iconoEscalado=new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidht,sizeHeigth,Image.SCALE_SMOOTH));

		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_TARJETA)){
			botones[fila][columna] = new JButton();
			// The name "fila,columna" is how the key actions find a button's grid position again;
			// they parse it back with split.
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			// A click records the constant as the result and closes the dialog, which ends the
			// blocking setVisible in the constructor.
			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_TARJETA;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_BIOPAGO)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_BIOPAGO;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_C2P)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_C2P;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_P2C)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_P2C;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_CRIPTO)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_CRIPTO;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_PRESIDENTS)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_PRESIDENTS;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_LIBREPAGO)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_LIBREPAGO;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_ZELLE)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_ZELLE;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_PETRO)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_PETRO;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_TRANSFERENCIA)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_TRANSFERENCIA;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_PREPAGO)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_PREPAGO;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
		if(configuracion.getTipoTxn(this.seccionEjecutar, "tipo"+index).equalsIgnoreCase(DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_CARDS)){
			botones[fila][columna] = new JButton();
			botones[fila][columna].setName(fila + "," + columna);

			botones[fila][columna].setIcon(iconoEscalado);

			botones[fila][columna].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					opcionSeleccionada=DialogoMenuMediosPago.OPCION_MEDIOS_PAGO_CARDS;
					windowAction("cmd.cancel");
				}});
			armarOtrosDatos(fila, columna, tecla);
			botonesPanel.add(botones[fila][columna]);

			return;
		}
		
	}




	/**
	 * Sizes and whitens the button, clears its text so only the icon shows, and installs its key
	 * bindings in the default focused input map, so they fire only while that button has focus.
	 */
	private void armarOtrosDatos(int fila, int colum, String tecla) {

		int sizeHeight=configuracion.getBotonMenuHeight();
		int sizeWidth=configuracion.getBotonMenuWidth();
		botones[fila][colum].setPreferredSize(new Dimension(sizeWidth,sizeHeight));
		botones[fila][colum].setBackground(Color.WHITE); 
		botones[fila][colum].setText("");


		// EjecutarAction receives the button's own coordinates; the MoverAction entries receive
		// row and column offsets.
		botones[fila][colum].getActionMap().put("ejecutar", new EjecutarAction( fila, colum));
		botones[fila][colum].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction( fila, colum));
		botones[fila][colum].getActionMap().put("arriba", new MoverAction( -1, 0));
		botones[fila][colum].getActionMap().put("abajo", new MoverAction( 1, 0));
		botones[fila][colum].getActionMap().put("left", new MoverAction( 0, -1));
		botones[fila][colum].getActionMap().put("right", new MoverAction( 0, 1));

		botones[fila][colum].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");

		// Every key in teclas goes to the same action, which finds its target button from the
		// typed character, not from this button.
		for(Integer key : TraductorKeyEvent.teclas.keySet()){
			botones[fila][colum].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), "ejecutarTecla");
		}

		// flechas supplies the action name for each key; only names matching the four entries
		// above move focus.
		for(Integer key : TraductorKeyEvent.flechas.keySet()){
			botones[fila][colum].getInputMap().put(KeyStroke.getKeyStroke(key.intValue(), 0), TraductorKeyEvent.flechas.get(key));
		}

		// Registers the hotkey after the button is named, since the stored value is that name.
		transMap.put(tecla, botones[fila][colum].getName());
	}


	/**
	 * 
	 * EjecutarAction
	 *
	 */
	private class EjecutarAction extends AbstractAction {
		private static final long serialVersionUID = 4104062357976527671L;
		/**
		 * Despite the names, these hold the button's absolute row and column, not offsets.
		 */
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

			// Clicking runs the button's listener, so Enter behaves like a mouse click.
			botones[fil][col].doClick();
		}
	}


	/**
	 * EjecutarTeclaAction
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

		public void actionPerformed(ActionEvent e) {
			try{
				// For a key binding, Swing passes the key's character as the action command when
				// the action sets none, so uppercasing lets lowercase and uppercase presses alike
				// match hotkeys stored in uppercase.
				String tecla=e.getActionCommand().toUpperCase();

				// A key that is no hotkey of this menu's options does nothing.
				if(!transMap.containsKey(tecla)){
					return;
				}

				String[] tokens=transMap.get(tecla).split(",");
				int fil = Integer.parseInt(tokens[0]);
				int col = Integer.parseInt(tokens[1]);

				botones[fil][col].doClick();

			}catch(Exception ex){
				// Errors from parsing the name or clicking are logged and otherwise ignored,
				// leaving the dialog open.
				log.fatal("error",ex);
			}			
		}
	}

	/**
	 * 
	 * MoverAction
	 *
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

		public void actionPerformed(ActionEvent e) {
			// Moves relative to whichever button has focus, not the one the binding was installed
			// on.
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

			if (owner instanceof JButton) {
				String[] tokens=owner.getName().split(",");

				int fil = Integer.parseInt(tokens[0]) + getFilDelta();
				int col = Integer.parseInt(tokens[1]) + getColDelta();

				// These checks let an index equal to filas or max through; the array access then
				// throws and the catch below leaves focus where it is. Example: on "0,2" in a
				// 3-column grid, right gives column 3, which passes here and is caught.
				if (fil < 0 || fil > filas) {
					return;
				}
				if (col < 0 || col > max) {
					return;
				}
				try {
					// Null cells, such as the empty end of the last row, are skipped, so focus
					// stays put.
					if (botones[fil][col] != null) {
						botones[fil][col].requestFocusInWindow();
					}
				} catch (Exception ex) {
					return;
				}
			}
		}
	}


	/**
	 * Null after a normal run; set only when the section has no options or none of them is active.
	 */
	public VposUniversalException getExcMenu(){
		return excMenu;
	}

	/**
	 * One of the OPCION_MEDIOS_PAGO_ constants, or empty when the dialog was closed another way or
	 * never shown.
	 */
	public String getOpcionSeleccionada(){
		return opcionSeleccionada;
	}


}//fin de la clase
