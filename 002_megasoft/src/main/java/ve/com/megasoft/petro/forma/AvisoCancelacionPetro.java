/*
 * Shows a modal dialog asking whether to continue or end, with its text taken from
 * ConfiguracionPetro.templateTimerInactividad. The constructor builds the text and button panels,
 * schedules a 30-second timer, then calls setVisible(true), which blocks until the dialog is
 * disposed; the caller reads the answer afterwards with isButtonFlag. Every exit passes through
 * windowAction. The Terminar button and the close control set the flag to false, while the
 * Continuar button and the timer's expiry set it to true. windowAction also cancels the timer and
 * disposes the dialog.
 */
package ve.com.megasoft.petro.forma;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.FocusHack;

/**
 *
 * Esta es una clase JDialog que pregunta si continuar o terminar; al vencer
 * el timer se cierra sola como si se hubiese elegido continuar.
 *
 */
public class AvisoCancelacionPetro extends JDialog {
	private static final long serialVersionUID = -2003859637733157477L;
	
	private static final Logger log = LogManager.getLogger(AvisoCancelacionPetro.class); // Log
    
    private JPanel jContentPane = new JPanel(new GridBagLayout());

    private JPanel camposPanel = new JPanel();
    private JPanel botonesPanel = new JPanel();

	private AppJButton okButton = new AppJButton();
    private AppJButton cancelButton = new AppJButton();
    /**
     * Static, so it is shared by all instances and holds the answer of the dialog that closed
     * last. Its value is only meaningful after the constructor has returned.
     */
    private static boolean buttonFlag;

    /* Variables para render Panel con Area de Contenido de Texto */
    private JTextArea eQRWallet = new JTextArea();
    private Font eQRWalletFont = null;
    private Timer timer;
    /**
     * Milliseconds before the dialog closes itself as Continuar: 30000 ms is 30 seconds. The value
     * is fixed here and is not read from ConfiguracionPetro.
     */
    private int valInicialTimer = 30000;

    /**
     * AvisoCancelacion Constructor
     *
     * @param parent Frame_ from caller.
     */
    public AvisoCancelacionPetro(JFrame parent) {
        super(parent, true);

        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.createEmptyBorder());
        construirPanelCampos();
        construirPanelBotones("Continuar", "Terminar");
        
        String tit = ""; 
        try
        {
        	tit = "PETROAPP Confirmación de Pago";
        }catch(Exception e) {
        }
        //build jContentPane
        jContentPane.setLayout(new GridBagLayout());
        int pos = 0;

        // camposPanel sits in row 0, and the buttons sit in row 2, spanning two columns and
        // stretched horizontally.
        jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=" + 0 + ",gridy=" + pos,
                                     GridBagConstraints.CENTER,
                                             new Insets(0, 20, 0, 0)));
        pos++;
        jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=" + 0 + ",gridy=" + 2 +
                  ",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                   new Insets(0, 0, 0, 0)));

        //build the content pane
        setTitle(tit);
        getContentPane().add(jContentPane, BorderLayout.CENTER);
        pack();

        FocusHack fh = new FocusHack(this);
        fh.start();
        // Places the dialog 100 pixels below the parent's top-left corner, so parent must not be
        // null here.
        setLocation(parent.getLocation().x, parent.getLocation().y + 100);

        setAlwaysOnTop(true);
        
        // Closing with the window control counts as Terminar and stops the timer.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                windowAction("cmd.cancel");
            }
        });
        
        // The timer has to start before setVisible, because the modal setVisible call does not
        // return until the dialog is closed.
        timer = new Timer();
        timer.schedule(new RemindTask(), valInicialTimer);
        
        setVisible(true);
    }

    

    /**
     * Function to process OK or Cancel button
     *
     * @param actionCommand The {@link java.awt.event.ActionEvent} or command text
     */
    public void windowAction(Object actionCommand) {
    	// Cancelling first stops a pending timeout from firing after a button was pressed.
    	// Cancelling a Timer that is already cancelled has no effect.
    	timer.cancel();
        String cmd = null;

        try {
            /**
             * Parsing input
             */
            if (actionCommand != null) {
                // Button clicks arrive as ActionEvent, while the timer and the close handler pass
                // plain strings; both reduce to the same command text.
                if (actionCommand instanceof ActionEvent)
                    cmd = ((ActionEvent) actionCommand).getActionCommand();
                else
                    cmd = actionCommand.toString();
            }

            /**
             * Processing...
             */
            if (cmd.equals("cmd.cancel")) {
                buttonFlag = false;
            } else {
                buttonFlag = true;
            }
        } finally {
            //clean up
            this.removeAll();
            this.dispose();
        }
    }
    
    /**
     *  Construir Panel con Data de Panel Campos
     */
    private void construirPanelCampos() {
        String template = ConfiguracionPetro.templateTimerInactividad;
    	// Lines are counted on the <LF> markers before they are replaced: "uno|dos<LF>tres" gives
    	// 2 rows, showing "uno dos" and "tres" on separate lines. An empty template still gives 1
    	// row.
    	int cantLineas = template.split("<LF>").length;
        template = Util.replace(template, "|", " ");
    	template = Util.replace(template, "<LF>", Util.NEWLINE);
    	
    	eQRWalletFont = new Font(eQRWallet.getFont().getFontName(), Font.BOLD, eQRWallet.getFont().getSize());
        eQRWallet.setRows(cantLineas);
        eQRWallet.setColumns(1);
        eQRWallet.setEditable(false);
        eQRWallet.setBackground(null);
        eQRWallet.setFont(eQRWalletFont);
        eQRWallet.append(template);
        
        camposPanel.setSize(new Dimension(270, 200));
        camposPanel.add(eQRWallet,
                UtilFormas.setGridContraints("gridx=" + 0 + ",gridy=" + 0, GridBagConstraints.CENTER,
                        new Insets(0, 0, 10, 5)));
    }
    
    /**
     * Construye los botones de la forma.
     *
     * @param textoPrimerBoton  texto del boton de aceptar
     * @param textoSegundoBoton texto del boton de cancelar
     */
    protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {
        okButton = new AppJButton();
        okButton.setText(textoPrimerBoton);
        // The first button sends cmd.process only when its text is Pago Realizado. This dialog
        // passes Continuar, so it sends cmd.ok.
        if(textoPrimerBoton.equals("Pago Realizado"))
        {
        	okButton.setActionCommand("cmd.process");	
        }else
        {
        	okButton.setActionCommand("cmd.ok");
        }
        
        if (ConfiguracionVU.isModoAmpliado()) {
        	okButton.setPreferredSize(new Dimension(80, 40));
        	okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth-5, ThemeMetal.jBottonHeight));
        }
        
        okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                	windowAction(event);
                }
            });
        okButton.setVerifyInputWhenFocusTarget(true);

        //constructing the cancel button
        cancelButton.setText(textoSegundoBoton);
        cancelButton.setVerifyInputWhenFocusTarget(false);
        cancelButton.setActionCommand("cmd.cancel");
        if (ConfiguracionVU.isModoAmpliado()) {
        	cancelButton.setPreferredSize(new Dimension(80, 40));
        	cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth-5, ThemeMetal.jBottonHeight));
        }
        
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                	windowAction(event);
                }
            });

        //adding the bottons
        botonesPanel.setLayout(new GridBagLayout());
        botonesPanel.add(okButton,
                         UtilFormas.setGridContraints("gridx=" + 0 + ",gridy=" + 0 + ",fill="+GridBagConstraints.HORIZONTAL,
                                                 GridBagConstraints.WEST,
                                                 new Insets(10, 0, 20, 20)));
        botonesPanel.add(cancelButton,
                         UtilFormas.setGridContraints("gridx=" + 1 + ",gridy=" + 0 + ",fill="+GridBagConstraints.HORIZONTAL,
                                                 GridBagConstraints.WEST,
                                                 new Insets(10, 0, 20, 0)));
    }
    
    /**
     * Cierra el dialogo con "cmd.ok" al vencer el tiempo de espera.
     */
    class RemindTask extends TimerTask {
	    @Override
	    public void run() {
	        // Runs on the timer's own thread after valInicialTimer ms and closes the dialog as if
	        // Continuar had been chosen.
	        windowAction("cmd.ok");
	        timer.cancel(); //Terminar el timer después que se ejecute.
	    }
    }

	/**
	 * True after Continuar or a timeout, false after Terminar or closing the window.
	 */
	public boolean isButtonFlag() {
		return buttonFlag;
	}


}
