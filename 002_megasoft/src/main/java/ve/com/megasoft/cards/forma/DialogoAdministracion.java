package ve.com.megasoft.cards.forma;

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

import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.universal.AbstractVPosUniversal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.TraductorKeyEvent;

/**
 * +------------------------------------+ 
 * Clase DialogoAdministracion
 * +-------------------------------+
 * Descripcion.
 * Despliega un menu
 *
 */
public class DialogoAdministracion extends JDialog {
	
	private static final long serialVersionUID = -2315936409493060592L;

	private static final Logger log = LogManager.getLogger(DialogoAdministracion.class);
	
	/** Constantes */
	public static final String OPCION_ADMINISTRACION = "ADMINISTRACION-CARDS";
	public static final String OPCION_ACTIVACION = "Activacion";
	public static final String OPCION_PIN = "Pin";
	public static final String OPCION_DEVOLUCION = "DevolucionAcreditacion";
	public static final String OPCION_CONSULTA = "ConsultaCards";
	public static final String OPCION_CONSULTA_LEALTAD = "ConsultaLealtad";
	
	/** Seccion principal */
	private static final String seccionPpal = "ADMINISTRACION-CARDS";

	/** Atributos */
	private ConfiguracionVU configuracion = null;
	private ConfiguracionCards configuracionCards = null;
	protected VposUniversalException excMenu;
	private String titulo = "";
	private int cantProd = 0;
	private int max = 0;
	private int filas = 0;
	private JButton[][] botones = null;
	private Map<String,String> transMap = new HashMap<String,String>();

	/** Panels Principales */
	protected JPanel jContentPane = new JPanel();
	protected JPanel botonesPanel = new JPanel(new FlowLayout());

	private String opcionSeleccionada = "";
	private AbstractVPosUniversal vposU = null;

	/**
	 * +------------------------------------+
	 * Metodo DialogoAdministracion (parent,c)
	 * +-------------------------------+
	 * Descripcion.
	 * Constructor
	 * 
	 * @param parent
	 *            el parent que manda a llamar la forma
	 * @param c
	 *            Configuracion
	 */
	public DialogoAdministracion(final JFrame parent, final ConfiguracionVU c) throws VposUniversalException {
		super(parent, true);
		
		try {
			/** Instanciamos Atributos */
			this.configuracion = c;
			this.configuracionCards = new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			
			/** Traemos el mapa de teclas */
            new TraductorKeyEvent();
			
            /** Obtenemos la Informacion de la Configuracion */
            this.titulo = this.configuracion.getTitulo();
            // This is the count of configured options, inactive ones included. Options are read by
            // index 0 to cantProd-1.
            this.cantProd = this.configuracion.getNroProducto(seccionPpal);
			
			/** Verficamos el numero de productos */
            if (this.cantProd == 0) {
            	log.error("AY");
            	RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
                OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), this.configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
                this.excMenu = new VposUniversalException("AY");
                // The dialog is never shown here. The caller must check getExcMenu(), and
                // opcionSeleccionada stays "".
                return;
            }

			setTitle(this.titulo);
			setLocation(this.configuracion.getTop(), this.configuracion.getLeft());
			setBackground(Color.white);
			
            /** Inicializo los componentes de la ventana */
			if (!initComponents()) {
				log.error("AY");
				RespuestaError respError = UtilUniversal.detalleRespuesta("AY");
				OwnOptionPane.showMessageDialog(parent, respError.getDescripcion(), this.configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
				this.excMenu = new VposUniversalException("AY");
				return;
			}
			
            /** Esta linea logra que cuando se cierre la ventana llame a this.windowAction() */
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                	// Closing with the window box sets no option, so the caller sees "" as a
                	// cancel.
                	windowAction("cmd.cancel");
                }
            });
			
            /** Hacemos que la ventana se posicione al frente del resto y configuramos la ventana
             * para que no pueda ser redimensionada*/
			setAlwaysOnTop(true);
            setResizable(false);
                
            // pack runs after the buttons are added, so the size follows their preferred sizes.
            pack();
        
            /** HACK para la perdida inexplicable del focus para JDialogs */
            FocusHack fh = new FocusHack(this);
            // The focus helper starts before setVisible because that call blocks on a modal dialog
            // until it closes.
            fh.start();

            // The dialog is modal, so this call blocks until a button or the close box disposes
            // it. The constructor returns only after a choice, and the caller reads
            // getOpcionSeleccionada() right after.
            this.setVisible(true);

		} catch (Exception e) {
			// Every failure is rethrown as VposUniversalException, keeping only the message.
			throw new VposUniversalException(e.getMessage());
		}
	}
	
    /**
     * Método windowAction(actionCommand)
     * Descripcion. Método que cierra el dialogo si se le manda como accion cmd.cancel  
     * @param actionCommand
     * 		  opcion elegida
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

            // Only "cmd.cancel" closes the dialog. Any other command leaves it open.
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
    
    /**
     * Metodo initComponents()
     * Descripcion. Método que inicializa los componentes de la ventana para el menu
     */
    protected boolean initComponents() {

        String tecla = "";
        int base;
        int totalBase;
        
        /** Obtenemos el numero maximo de Productos por columna */
        this.max = configuracion.getMaxCol();

        base = 80 + this.configuracion.getFactor() * 5;
        totalBase = base * this.max;	

        /** Obtenemos el numero de filas */
        this.filas = this.cantProd / this.max;
        
        /** Si la cantidad de productos no llena la matriz ajustamos las filas */
        int resto = this.cantProd % this.max;
        this.filas += resto;

        int i;
        int activos = 0;
        int opcionActiva = 0;

        /** El maximo de columnas debe ser el numero de productos activos */ 
        for (i = 0; i < this.cantProd; i++) {
        	if (configuracion.isOpcionActiva(seccionPpal, i)) activos++;
        }
        
        // This clamps the columns to the number of active options, e.g. maxCol 4 with 3 active
        // gives 3 columns. The row count above is computed with the unclamped value.
        if (activos == 0) return false;
        if (activos < this.max) this.max = activos;
        
        this.botones = new JButton[this.filas][this.max];
        
        /** Tamano para los paneles de botones */
        this.botonesPanel.setLayout(new GridLayout(0, this.max));
        this.botonesPanel.setBackground(Color.white);
        
        int fila = 0;
        int columna = 0;
        String stNombreImagen = "";
        
        /** creamos el Menu filtrando las opciones desactivadas */
        for (i = 0; i < this.cantProd; i++) {
        	
        	if (configuracion.isOpcionActiva(seccionPpal, i)) {
                tecla = configuracion.getTecla(seccionPpal, "tecla" + i);
                ImageIcon icono = ConfiguracionVU.hmImagenes.get(seccionPpal)[i];
                try {
                    armarBotones(fila, columna, i, tecla, icono);
                } catch (Exception e) {
                    log.error("error", e);
                }
                columna++;
                if(columna==this.max){
                	fila++;
                	columna=0;
                }
        	}
        }
       
        /** configuramos el dialog para que maneje el Layout de Botones */
        jContentPane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.ipady = 0;
        c.ipadx = 0;
        c.gridwidth = 0;
        
        jContentPane.add(this.botonesPanel, c);
        this.setContentPane(jContentPane);
        
        return true;
    }
    
    /**
     * Método armarBotones(fila,columna,index,tecla,imagen)
     * Descripcion. Al armar los botones hay que hacer dinámicamente los actionListener por
     * cada uno y tambien crear la acción que se llevará a cabo de acuerdo a las teclas
     * 
     * @param fila
     *            fila del boton en la matriz
     * @param columna
     *            columna del boton en la matriz
     * @param index
     *            indice de la tecla
     * @param tecla
     *            tecla asociada al boton
     * @param imagen
     *            imagen del boton
     */
    private void armarBotones(final int fila, final int columna,final int index,final String tecla, ImageIcon imagen) throws Exception{
    	final String PIN = "Pin";
    	final String ACTIVACION = "Activacion";


        int sizeWidht, sizeHeigth;
        
        sizeWidht = configuracion.getBotonMenuWidth();
        sizeHeigth = configuracion.getBotonMenuHeight();      
        
        // The icon is scaled to the configured button size. A missing image throws, and
        // initComponents catches it.
        ImageIcon iconoEscalado = new ImageIcon(imagen.getImage().getScaledInstance(sizeWidht,sizeHeigth, Image.SCALE_SMOOTH));
        
        String tipo = this.configuracion.getTipoTxn(seccionPpal, "tipo" + index);
        
    	
    	// The match ignores case, but opcionSeleccionada always gets the fixed constant. A tipo
    	// matching no branch creates no button.
    	if (tipo.equalsIgnoreCase(ACTIVACION)) {
    		
    		botones[fila][columna] = new JButton();
    		// The "fila,columna" name is parsed back by EjecutarTeclaAction and MoverAction, so
    		// the format must stay two integers joined by a comma.
    		botones[fila][columna].setName(fila + "," + columna);
    		botones[fila][columna].setIcon(iconoEscalado);

    		/** Agregamos las acciones   */
    		botones[fila][columna].addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// The option is stored before windowAction disposes the dialog, because
    				// disposing ends the modal wait and the caller reads the field at once.
    				opcionSeleccionada = ACTIVACION;
    				windowAction("cmd.cancel");
    			}    
    		});
    		this.armarOtrosDatos(fila, columna, tecla);
    		botonesPanel.add(botones[fila][columna]);
    		
    	}else if (tipo.equalsIgnoreCase(PIN)) {
    		
    		botones[fila][columna] = new JButton();
    		botones[fila][columna].setName(fila + "," + columna);
    		botones[fila][columna].setIcon(iconoEscalado);
    		
    		/** Agregamos las acciones   */
    		botones[fila][columna].addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				opcionSeleccionada = PIN;
    				windowAction("cmd.cancel");
    			}    
    		});
    		this.armarOtrosDatos(fila, columna, tecla);
    		botonesPanel.add(botones[fila][columna]);
    		
    	}else if (tipo.equalsIgnoreCase(OPCION_CONSULTA)) {
    		
    		botones[fila][columna] = new JButton();
    		botones[fila][columna].setName(fila + "," + columna);
    		botones[fila][columna].setIcon(iconoEscalado);
    		
    		/** Agregamos las acciones   */
    		botones[fila][columna].addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				opcionSeleccionada = OPCION_CONSULTA;
    				windowAction("cmd.cancel");
    			}    
    		});
    		this.armarOtrosDatos(fila, columna, tecla);
    		botonesPanel.add(botones[fila][columna]);
    		
    	}else if (tipo.equalsIgnoreCase(OPCION_CONSULTA_LEALTAD)) {
    		
    		botones[fila][columna] = new JButton();
    		botones[fila][columna].setName(fila + "," + columna);
    		botones[fila][columna].setIcon(iconoEscalado);
    		
    		/** Agregamos las acciones   */
    		botones[fila][columna].addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				opcionSeleccionada = OPCION_CONSULTA_LEALTAD;
    				windowAction("cmd.cancel");
    			}    
    		});
    		this.armarOtrosDatos(fila, columna, tecla);
    		botonesPanel.add(botones[fila][columna]);
    		
    	}else if (tipo.equalsIgnoreCase(OPCION_DEVOLUCION)) {
    		
    		botones[fila][columna] = new JButton();
    		botones[fila][columna].setName(fila + "," + columna);
    		botones[fila][columna].setIcon(iconoEscalado);
    		
    		/** Agregamos las acciones   */
    		botones[fila][columna].addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				opcionSeleccionada = OPCION_DEVOLUCION;
    				windowAction("cmd.cancel");
    			}    
    		});
    		this.armarOtrosDatos(fila, columna, tecla);
    		botonesPanel.add(botones[fila][columna]);
    	}
    }
    
    private void armarOtrosDatos(final int fila, final int columna, final String tecla) {
		int sizeHeight, sizeWidth;
        
		sizeHeight = this.configuracion.getBotonMenuHeight();
		sizeWidth = this.configuracion.getBotonMenuWidth();
		
		botones[fila][columna].setPreferredSize(new Dimension(sizeWidth, sizeHeight));
		botones[fila][columna].setBackground(Color.white);
		botones[fila][columna].setText("");
        
		/* Creamos el InputMap y el ActionMap para trabajar con el Teclado */
		/* e instanciamos cada objeto necesario */
		
		botones[fila][columna].getActionMap().put("ejecutar", new EjecutarAction(fila,columna));
		                                    
		botones[fila][columna].getActionMap().put("ejecutarTecla", new EjecutarTeclaAction(fila,columna));
		    
		botones[fila][columna].getActionMap().put("arriba", new MoverAction(-1, 0));
		botones[fila][columna].getActionMap().put("abajo", new MoverAction(1, 0));
		botones[fila][columna].getActionMap().put("left", new MoverAction(0, -1));
		botones[fila][columna].getActionMap().put("right", new MoverAction(0, +1));
		
		/* Se mandan a agregar al inputMap el keystroke y la accion que realizara */
		
		botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ejecutar");

		/* Lo mismo que arriba pero recorriendo el for para agregar las demas teclas que esten configuradas */
		
		Iterator<Integer> itTeclas = TraductorKeyEvent.teclas.keySet().iterator();
		while (itTeclas.hasNext()) {
            Integer key = itTeclas.next();
			// Every configured key is bound on every button. Whichever button has focus, the key
			// is resolved through transMap to its own button.
			botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key,0), "ejecutarTecla");
        }
        
		Iterator<Integer> itFlechas = TraductorKeyEvent.flechas.keySet().iterator();
		while (itFlechas.hasNext()){
            Integer key = itFlechas.next();
            String accionEvento = TraductorKeyEvent.flechas.get(key);
        	// Each flechas value must be one of the action names registered above (arriba, abajo,
        	// left, right), or the key does nothing.
        	botones[fila][columna].getInputMap().put(KeyStroke.getKeyStroke(key,0), accionEvento);
        }

		/* Se agrega al mapa el evento encontrado en la configuracion con su respectivo JButton se hace */
		/* esto para lograr que la tecla presionada sea la que se esta mapeando al 'Button' */
		
		this.transMap.put(tecla, botones[fila][columna].getName());
	}
    

    /**
     * Holds this button's own row and column, and clicks it on Enter.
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
        
        public int getFilDelta(){
        	return filDelta;
        }
        
        public int getColDelta(){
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
            super();
            this.filDelta = filDelta;
            this.colDelta = colDelta;
        }
        
        public int getFilDelta(){
        	return filDelta;
        }
        
        public int getColDelta(){
        	return colDelta;
        }

		public void actionPerformed(ActionEvent e) {
			try {
				// For a key binding the action command carries the pressed key's character. It is
				// upper-cased to match transMap keys.
				String tecla = e.getActionCommand().toUpperCase();
				if (transMap.containsKey(tecla)) {
					String nombre = transMap.get(tecla);
					String[] tokens = nombre.split(",");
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
     * Holds a row and column offset applied from the focused button.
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
        
        public int getFilDelta(){
        	return filDelta;
        }
        
        public int getColDelta(){
        	return colDelta;
        }

		public void actionPerformed(ActionEvent e) {
			// The move starts from the current focus owner, not from fixed coordinates, so the
			// same action works on every button. Focus moves only onto an existing button, and it
			// never wraps around.
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof JButton) {
				String nombre = owner.getName();
				String[] tokens = nombre.split(",");
				int fil = Integer.parseInt(tokens[0]) + getFilDelta();
				int col = Integer.parseInt(tokens[1]) + getColDelta();
				if (fil >= 0 && fil <= filas) {
					if (col >= 0 && col <= max) {
						try {
							if(botones[fil][col] != null) {
								botones[fil][col].requestFocusInWindow();
							}
						} catch (Exception e1) { ; }
					}
				}
			}
		}
    }
	
	/**
	 * Non-null only when no active options were configured and the dialog was not shown.
	 */
	public VposUniversalException getExcMenu() {
		return excMenu;
	}
	
	/**
	 * Returns "" if the dialog was closed without a choice or never shown. Otherwise it returns
	 * the type of the clicked button.
	 */
	public String getOpcionSeleccionada(){
		return this.opcionSeleccionada;
	}
}
