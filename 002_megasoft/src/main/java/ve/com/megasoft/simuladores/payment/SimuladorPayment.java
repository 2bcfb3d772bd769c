/*
 * Launches a Swing test dialog for cryptocurrency purchases. main resolves a configuration
 * directory from the first argument and schedules createAndShowGUI on the event dispatch thread.
 * That method builds the shared static VPos and ConfiguracionVU from the directory, creates a
 * JFrame at the configured left and top position, and opens the dialog. The constructor builds the
 * result panel first, then lets OpcionesCompras build the purchase options from the frame, the
 * static VPos and the dialog itself, and places that panel as the single tab above the result
 * area. Changing tabs or pressing Limpiar empties the result text, and closing the window ends the
 * process.
 */
package ve.com.megasoft.simuladores.payment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.simuladores.payment.opciones.OpcionesCompras;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.UtilFormas;

public class SimuladorPayment extends JDialog {

    private static final long serialVersionUID = 4700237786926758323L;
    private static final Logger log = LogManager.getLogger(SimuladorPayment.class);

    /**
     * Set once in main before the GUI is scheduled, so createAndShowGUI always sees the resolved
     * path.
     */
    private static String rutaConf;

    private static JFrame frame = null;
    /**
     * Shared with OpcionesCompras through the constructor; createAndShowGUI must assign it before
     * a SimuladorPayment is built, or the options receive null.
     */
    private static VPos vpos = null;
    
    private static ConfiguracionVU parametrosVPosU = null;


    private OpcionesCompras opCompras = null;
    private DatosCriptomoneda datosCriptomoneda = null;


    private JPanel generalPanel = new JPanel();
    private JPanel resultPanel = new JPanel();

    private JTabbedPane tabbedPane = new JTabbedPane();

    private JPanel funcionesCompras = new JPanel();


    /**
     * Output area for operation results; it is public and created in armarResultPanel, which the
     * constructor runs before the tab listener can clear it.
     */
    public JTextArea resultado;
    private JScrollPane scrollPane = null;
    private JButton limpiarResultadoButton;


    public static void main(final String args[]) {

    	
    	rutaConf = definirRuta(args);

        
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                createAndShowGUI();

            }
        });
    }

    
    private static void createAndShowGUI() {
        
           try {
		
     	      	// If either configuration object fails to load, only the message is logged and the
     	      	// event thread returns with no window opened.
     	      	vpos =  new VPos(rutaConf);
     	      	parametrosVPosU =  new ConfiguracionVU(rutaConf);

     	      	
		    } catch (Exception e) {

		    	log.error(e.getMessage());
		    	return;
		    }
                
     	   frame = new JFrame();
     	   // The frame is positioned but not made visible here; it is handed to OpcionesCompras,
     	   // not to the JDialog superclass.
     	   frame.setLocation(parametrosVPosU.getLeft(), parametrosVPosU.getTop());

           SimuladorPayment dialogoPanel = new SimuladorPayment(frame);
           dialogoPanel.setVisible(true);

        }

    
    

    public SimuladorPayment(JFrame frame) {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Exits with status 1 on any window close.
                System.exit(1);
            }
        });


        try {
            // Built first so resultado exists before OpcionesCompras receives this dialog and
            // before the tab listener is attached.
            armarResultPanel();
           opCompras   = new OpcionesCompras(frame, vpos,this);
          
           funcionesCompras = opCompras.armarOpciones();

        } catch (Exception e) {
            // Any failure skips the remaining setup, so the dialog is shown with no tabs and no
            // pack(). The cause is logged.
            log.error("Error armando las opciones de compras", e);
            return;
        }

        // GridBagLayout sets the bounds of its components during layout, so these bounds are
        // replaced once the panel is laid out.
        tabbedPane.setBounds(new Rectangle(1, 1, 350, 1));
        tabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
        tabbedPane.setBackground(new Color(255, 255,255));
        tabbedPane.setForeground(new Color(0, 0, 0));
        tabbedPane.setBorder(null);
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);

        // Registered before addTab: adding the first tab selects it, which fires this listener
        // once and clears resultado.
        tabbedPane.addChangeListener(changeListener);
        
        tabbedPane.addTab("Compras con Criptomonedas", funcionesCompras);
     
     
        generalPanel.setLayout(new GridBagLayout());
        // Two rows in one column: the tabs at row 0 anchored west, the result panel at row 1
        // centered.
        generalPanel.add(tabbedPane, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(5, 0, 0, 0)));
        generalPanel.add(resultPanel, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(5, 0, 0, 0)));

       
        getContentPane().add(generalPanel, BorderLayout.CENTER);
        
        setTitle("Simulador - Payment"+ConfiguracionVP.getVersionApp());
        setLocation(150, 100);
        // The window listener above calls System.exit during windowClosing
        // anyway.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        pack();
        validate();
    }



    private void armarResultPanel(){

        resultado = new JTextArea(20,75);
        resultado.setToolTipText("Muestra el resultado de la operación realizada");
        resultado.setEditable(false);
        resultado.setFont(new Font("Courier New",Font.PLAIN, 10));
        // With wrapping on, text wraps at the viewport width, so the always-shown horizontal bar
        // has nothing to scroll.
        resultado.setLineWrap(true);

        scrollPane = new JScrollPane(resultado);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        

        resultPanel.setLayout(new GridBagLayout());

        TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Resultado ",
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            null, null);
        titledBorder1.setTitleColor(Color.BLACK);
        titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
        
        resultPanel.setBorder(titledBorder1);

        resultPanel.add(scrollPane, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(2, 0, 2, 10)));
        resultPanel.add(getLimpiarResultado(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(10, 0, 10, 0)));
    }


    private JButton getLimpiarResultado() {
        // Created lazily on the first call; later calls return the same button with its single
        // listener.
        if (limpiarResultadoButton == null) {
          limpiarResultadoButton = new JButton("Limpiar");
          limpiarResultadoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              resultado.setText("");
            }
          });
          limpiarResultadoButton.setActionCommand("limpiarResultado");
        }
        return limpiarResultadoButton;
      }
    
    
    /**
     * Empties the result area on every tab selection change, so output from one tab does not stay
     * under another.
     */
    ChangeListener changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent changeEvent) {
        resultado.setText("");
      }
    };
    
    /**
     * Takes the first argument as given, without adding a separator, e.g. {"/opt/vpos/conf/"}
     * yields that string and no arguments yield ./conf/; a null array would throw, but the JVM
     * does not pass one to main.
     */
    private static String definirRuta(String[] args){
        
        StringBuffer ruta = new StringBuffer();

        if(args.length > 0){
            ruta.append(args[0]);
        }else{
        	ruta.append("./conf/");
        }

        return ruta.toString();
    }
    

}
