/*
 * Shows a modal warning about inactivity in a crypto payment, with a message built from
 * ConfiguracionCripto.templateTimerInactividad and Continuar/Terminar buttons. The dialog is modal
 * and made visible at the end of the constructor, so the constructor returns only after
 * windowAction disposes it; the caller then reads isButtonFlag. Every exit goes through
 * windowAction: either button, closing the window, or the RemindTask that fires after 30 seconds
 * and acts as Continuar. windowAction stops the timer first, so a choice made before the timeout
 * is not overridden.
 */
package ve.com.megasoft.criptomonedas.forma;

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

import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialogo de aviso por inactividad en el pago con Criptomonedas
 */
public class AvisoCancelacionWallet extends JDialog 
{
	private static final long serialVersionUID = -2003859637733157477L;
	private static final Logger log = LogManager.getLogger(AvisoCancelacionWallet.class);
	private JPanel jContentPane = new JPanel(new GridBagLayout());
	private JPanel camposPanel = new JPanel();
	private JPanel botonesPanel = new JPanel();

	private AppJButton okButton = new AppJButton();
	private AppJButton cancelButton = new AppJButton();
	/**
	 * Static, so it is shared by all instances and keeps the last choice: false after Terminar or
	 * closing, true after Continuar or the timeout.
	 */
	private static boolean buttonFlag = false;
	
	private JTextArea eQRWallet = new JTextArea();
	
	private Font eQRWalletFont = null;
	private Timer timer;
	/**
	 * Delay in milliseconds before RemindTask answers on the user's behalf: 30000 ms is 30
	 * seconds.
	 */
	private int valInicialTimer = 30000;
	
	/**
	 * Constructor del AvisoCancelacionWallet.
	 *
	 */
	public AvisoCancelacionWallet(JFrame parent)
	{
		super(parent, true);
		
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEmptyBorder());

		construirPanelCampos();
		construirPanelBotones("Continuar", "Terminar");

		// Configuracion basica del dialog
		String title = "";
		try{

			title = "CRIPTOMONEDAS Confirmación de Pago";
		}
		catch (Exception e) {}
		
		jContentPane.setLayout(new GridBagLayout());
		
		int pos = 0;
		jContentPane.add(camposPanel,  UtilFormas.setGridContraints("gridx=0,gridy="+pos, GridBagConstraints.CENTER, new Insets(0, 20,0,0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0,0,0)));

		this.setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();
		
		//FocusHack stuff
		FocusHack fh = new FocusHack(this);
		fh.start();
		
		// Ubica el dialog sobre el padre
		this.setLocation(parent.getLocation().x, parent.getLocation().y + 100);
		this.setAlwaysOnTop(true);
		
		// Closing with the window control counts as Terminar and stops the timer.
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event) { windowAction("cmd.cancel"); }
		});
		
		// The timer is started before setVisible, since setVisible blocks on this modal dialog
		// until it is disposed.
		timer = new Timer();
		timer.schedule(new RemindTask(), valInicialTimer);
		setVisible(true);
	}

	/**
	 * Procesamos evento de los botones
	 * 
	 * @param actionCommand
	 */
	public void windowAction(Object actionCommand) 
	{
		// Cancelling first stops a pending RemindTask from firing after the user has already
		// answered.
		timer.cancel();
		String cmd = null;
		try 
		{
			// Button clicks arrive as ActionEvent, while the window listener and RemindTask pass
			// plain strings.
			if (actionCommand != null) // Obtiene el nombre del comando
			{
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				else cmd = actionCommand.toString();
			}

			// Any command other than cmd.cancel, including cmd.ok and cmd.process, counts as
			// continuing.
			if (cmd.equals("cmd.cancel"))
				buttonFlag=false;
			else buttonFlag=true;
		}
		finally
		{
			// In finally so the dialog is disposed, and the modal wait in the constructor
			// released, even if reading the command fails.
			this.removeAll();
			this.dispose();
		}
	}
	
	/**
	 * Crea el panel del mensaje
	 * 
	 */
	private void construirPanelCampos()
	{   
		String template = ConfiguracionCripto.templateTimerInactividad; 
        // Counts lines before replacing markers: "A|B<LF>C" gives 2 rows and the text "A B", then
        // "C" on the next line.
        int cantLineas = template.split("<LF>").length;
        template = Util.replace(template, "|", " ");
        template = Util.replace(template, "<LF>", Util.NEWLINE);
        
        eQRWalletFont = new Font(eQRWallet.getFont().getFontName(), Font.BOLD,eQRWallet.getFont().getSize());
        eQRWallet.setRows(cantLineas);
        eQRWallet.setColumns(1);
        eQRWallet.setEditable(false);
        eQRWallet.setBackground(null);
        eQRWallet.setFont(eQRWalletFont);
        eQRWallet.append(template);
	
		camposPanel.setSize(new Dimension(270, 200));
		camposPanel.add(eQRWallet, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(0,0, 10, 5)));
	
	}
	

	/**
	 * Construye el panel de les botons
	 *
	 */
	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton)
	{
		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		// Only the text Pago Realizado maps to cmd.process; with Continuar this button sends
		// cmd.ok.
		if(textoPrimerBoton.equals("Pago Realizado"))
			okButton.setActionCommand("cmd.process");
		else
			okButton.setActionCommand("cmd.ok");
		
		if (ConfiguracionVU.isModoAmpliado())
		{
		    okButton.setPreferredSize(new Dimension(80, 40));
		    // The second setPreferredSize replaces the 80x40 size, so the theme button size is
		    // what applies.
		    okButton.setPreferredSize(new Dimension (ThemeMetal.jBottonWidth-5, ThemeMetal.jBottonHeight));
		}
			
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent event) { windowAction(event); }
		});

		okButton.setVerifyInputWhenFocusTarget(true);

		cancelButton.setText(textoSegundoBoton);
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand("cmd.cancel");
		
		if (ConfiguracionVU.isModoAmpliado())
		{
		    cancelButton.setPreferredSize(new Dimension(80, 40));
		    cancelButton.setPreferredSize(new Dimension (ThemeMetal.jBottonWidth-5, ThemeMetal.jBottonHeight));
		}
		
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent event) { windowAction(event); }
		});		

		botonesPanel.setLayout(new GridBagLayout());
		
		botonesPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(10, 0, 20, 20)));
		botonesPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=1,gridy=0,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(10, 0, 20, 0)));
	}
	
	class RemindTask extends TimerTask 
	{
	    @Override
	    public void run() 
	    {
	    	// Runs on the Timer's own thread, not the Swing event thread; calling cancel again
	    	// after windowAction has no further effect.
	    	windowAction("cmd.ok");
	        timer.cancel(); //Terminate the timer thread
	    }
	}

	public boolean isButtonFlag() {
		return buttonFlag;
	}
}
