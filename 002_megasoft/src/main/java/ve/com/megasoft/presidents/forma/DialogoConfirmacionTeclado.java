/*
 * Shows a payment dialog where the user enters a numeric authorization code, by physical keys or
 * by a touch keyboard opened by clicking the field, and then confirms or cancels. While the dialog
 * is open, a java.util.Timer fires RemindTask after the configured wait. Each firing either shows
 * a bank cancellation notice and reschedules itself, or, once the configured repetition count is
 * exceeded, cancels the dialog. Button clicks and timer firings all end in windowAction, which
 * stops the timer, sets buttonFlag, stores the code on OK and disposes the dialog. After
 * construction, the timer field is touched from both the event thread and the timer thread only
 * inside timerLock.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoAlfaNumerico;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoConfirmacionTeclado extends AbstractDialogoBase {

	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoConfirmacionTeclado.class);
	protected TecladoAlfaNumerico tvTeclado = null;
	/**
	 * Set to null by windowAction once cancelled; the null tells actionProcess not to reschedule.
	 */
	private java.util.Timer timer;
	private final Object timerLock = new Object();
	/**
	 * Delay in milliseconds before each RemindTask firing; the default of 1000 stays only if
	 * reading the configuration throws before the reassignment.
	 */
	private int valInicialTimer = 1000;
	/**
	 * Notice opened on each timer firing; windowAction drops this reference.
	 */
	private AvisoCancelacionBanco avisoCancelacionBanco=null;
	/**
	 * Count of RemindTask firings so far; nothing here resets it, so the limit applies across the
	 * whole life of the dialog.
	 */
	private int cantRepeticionEsperaBanco = 0;

	public DialogoConfirmacionTeclado(JFrame parent, ConfiguracionVU configuracion, DatosPresidents datosPresidents) {
		
		super(parent, configuracion, datosPresidents);

		log.info("constructor");
		try{
			sistConfiguracion				= ConfiguracionVP.getInstance();
			configuracionPresidents 		= ConfiguracionPresidents.getInstance();

			//******* Inicializar el archivo de recursos con el idioma correspondiente
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.CompraPresidents";

			resources 						= IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			valInicialTimer					= ConfiguracionPresidents.timerEsperaBanco ;
		}catch(Exception e){
			// The failure is kept in excDialogo rather than thrown, so the dialog is still built.
			excDialogo = new VPosException(e.getMessage());
		}

		//****** Panel de Campos *******//
		camposPanel.setSize(new Dimension(120, 100));
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBackground(null);
		camposPanel.setBorder(BorderFactory.createEmptyBorder());

		// Must run before the layout below, because it fills jpCodigoOTP and gives codigoOTP its
		// mask and listeners.
		construirPanelOTP();
		// Also registers the button listeners.
		construirPanelBotones();


		camposPanel.setLayout(new GridBagLayout());
		camposPanel.add(jpCodigoOTP,UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST, new Insets(0, 10, 0, 0)));

		String title = "";

		//******* Titulo de la ventana
		try{
			// If the bundle lacks the key, the exception is ignored and the title stays empty.
			title = resources.getString("window.title")+" - Pago";
		}catch(Exception e){
		}

		//***** Agregar Componentes al jContentPane *******//

		jContentPane.setLayout(new GridBagLayout());
		jContentPane.setBackground(null);

		// pos gives consecutive grid rows: messages at 0, fields at 1, buttons at 2.
		int pos=0;
		jContentPane.add(mensajesPanel,UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;

		jContentPane.add(camposPanel,UtilFormas.setGridContraints("gridx=0,gridy=" + pos,GridBagConstraints.CENTER, new Insets(0, 15, 5, 0)));
		pos++;

		jContentPane.add(botonesPanel,UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + pos+",fill=" + GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		//***** Agregar jContentPane y configuraciones finales del contenedor *****//

		setTitle(title);

		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();

		//******* Forzar el foco
		FocusHack fh = new FocusHack(this);
		fh.start();
         	       
	     // Places the dialog's top-left corner on the parent's top-left corner.
	     setLocation(parent.getLocation().x,parent.getLocation().y);
	     setAlwaysOnTop(true);
         	       
	     // Starts the wait cycle before setVisible is called; the first RemindTask runs
	     // valInicialTimer ms later, for example 1000 ms with the default.
	     timer = new Timer();
	     timer.schedule(new RemindTask(), valInicialTimer);
         setVisible(true);
	}

	
	 //************************************************
	 //** Acciones
	 //************************************************

	public void windowAction(Object actionCommand) {
		
		// Every command stops the wait cycle first, so no further RemindTask fires after the user
		// acts; nulling the field also stops actionProcess from rescheduling.
		synchronized (timerLock) {
			if (timer!=null) {
					timer.cancel();
					timer=null;
			}
		}
		

		boolean closeWindow = false;
		String cmd=null; 
		try {

			// An ActionEvent supplies its action command, while the timer path passes a plain
			// String that is read through toString.
			if(actionCommand!=null){
				if(actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			}

			// cancel closes with buttonFlag false; ok stores the code and closes with buttonFlag
			// true; process closes with buttonFlag true. Any other command leaves the dialog open,
			// although the timer is already stopped.
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
				buttonFlag = false;
			}
			else if (cmd.equals("cmd.ok")) {
				actionOK();
				closeWindow = true;
				buttonFlag = closeWindow;
			}
			else if (cmd.equals("cmd.process")) {
				closeWindow = true;
				buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;
		}
		finally {
			
			// Runs in finally, so the notice reference is dropped even if processing throws;
			// closing happens only when one of the three known commands set closeWindow.
			if (avisoCancelacionBanco!=null)
					avisoCancelacionBanco=null;
			
		
			if (closeWindow) {
				removeAll();
				dispose();

			}
		}
	}

	/**
	 * Runs on the timer thread for each firing within the repetition limit. It opens the bank
	 * cancellation notice and reads its buttonFlag right after construction. If the flag is false,
	 * both windows close, the timer stops and buttonFlag stays false. If it is true, the next
	 * RemindTask is scheduled on the same timer after valInicialTimer ms. Always returns true.
	 */
	protected boolean actionProcess(){
		
	
		avisoCancelacionBanco= new AvisoCancelacionBanco(this.parent);
		if (! avisoCancelacionBanco.isButtonFlag()){
				avisoCancelacionBanco.removeAll();
				avisoCancelacionBanco.dispose();
				avisoCancelacionBanco = null;
				synchronized (timerLock) {
					if (timer!=null) timer.cancel();
				}
				buttonFlag= false;
				removeAll();
				dispose();
		}else
			synchronized (timerLock) {
				// Reschedules only while the timer is still live; once windowAction has nulled it,
				// nothing more is scheduled.
				if (timer!=null) timer.schedule(new RemindTask(), valInicialTimer);
			}
		
	  	return true;
	}
	
	protected boolean actionOK(){
		  	// Trims surrounding spaces before handing the code to the shared DatosPresidents.
		  	datosPresidents.setCodigoOTP(codigoOTP.getText().trim());
		  	
		  	return true;
	}

	private void construirPanelOTP() {
		    campo                           = resources.getString("6.campo");
		    // parseInt throws NumberFormatException if the 6.size entry is not an integer; the
		    // value becomes the field's maximum length for the mask.
		    sizeCampo                       = Integer.parseInt(resources.getString("6.size"));
	
		    eCodigoOTP.setText(resources.getString("6.label"));
		    // Validation limits are stored as "min,max" under the field name, for example "4,6"
		    // when 6.minsize is 4 and 6.size is 6.
		    parmValidacion.put(campo,           resources.getString("6.minsize") + "," + resources.getString("6.size"));
	
		    codigoOTP.setName(campo);
		    codigoOTP.setHorizontalAlignment(JFormattedTextField.LEFT);
	
		    // The mask accepts only digits, up to sizeCampo of them.
		    mascaraCodigoOTP = armarMascaraEnteros(codigoOTP,sizeCampo);
	
		    codigoOTP.setInputVerifier(new FormattedTextFieldVerifier());
		    
		    // Reinicia el temporizador de inactividad al escribir en el campo
		    codigoOTP.addKeyListener(new KeyAdapter(){
	     		public void keyPressed(KeyEvent e){
	     			TimerInactividadPresidents.init();
	     		}
	     	});
		    
				
		    codigoOTP.addMouseListener( new MouseListener(){
				public void mouseClicked(MouseEvent e){
					// Clicks that isOnTime rejects are ignored. The inactivity timer is cancelled
					// before the touch keyboard opens. Once getInstance returns, the dialog is
					// cancelled if inactivity was flagged; otherwise the inactivity timer
					// restarts.
					if (KeyboardEventHandler.isOnTime (configuracion)) {
						TimerInactividadPresidents.cancel();
						tvTeclado      = TecladoAlfaNumerico.getInstance(parent,true,configuracion,"Codigo de Autorizacion",6,codigoOTP);
						
						
						if(TimerInactividadPresidents.isIndTimeInactividad()){
							TimerInactividadPresidents.cancelTV();
							windowAction("cmd.cancel");
						}
						else
							TimerInactividadPresidents.init();
					
					 }
				}
				public void mousePressed(MouseEvent e){}
				public void mouseReleased(MouseEvent e){}
				public void mouseEntered(MouseEvent e){}
				public void mouseExited(MouseEvent e){}
			});
					      
		    jpCodigoOTP.setLayout(new GridBagLayout());
		    jpCodigoOTP.add(eCodigoOTP,         UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0, 0, 0, 5)));
		    jpCodigoOTP.add(codigoOTP,          UtilFormas.setGridContraints("gridx=2,gridy=1,ipadx=120", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
	}
	
	protected void construirPanelBotones() {
		    //******* Panel ok Button
	
		    okButton = new AppJButton();
		    okButton.setText("Confirmacion realizada");
		    okButton.setActionCommand("cmd.ok");
		    okButton.setPreferredSize(new Dimension(200, 40));
	
		    okButton.addActionListener(new ActionListener() {
	
		      public void actionPerformed(ActionEvent event) {
		        windowAction(event);
		      }
	
		    });
		    // With this on, codigoOTP's InputVerifier must accept the entry before the OK button
		    // can take focus.
		    okButton.setVerifyInputWhenFocusTarget(true);
	
		    //****** Cancelar
	
		    cancelButton.setText("Cancelar");
		    // Off, so Cancel works even when the field holds an invalid code.
		    cancelButton.setVerifyInputWhenFocusTarget(false);
		    cancelButton.setActionCommand("cmd.cancel");
		    cancelButton.setPreferredSize(new Dimension(100, 40));
	
		    cancelButton.addActionListener(new ActionListener() {
	
		      public void actionPerformed(ActionEvent event) {
		    	synchronized (timerLock) {
		    		if (timer!=null)  timer.cancel();
		    	}
		        windowAction(event);
		      }
	
		    });
		    // Grid layout: a vertical spacer in row 0; in row 1, OK at column 0, an 8-pixel gap at
		    // column 1 and Cancel at column 4; a bottom spacer in row 2.
		    botonesPanel.setLayout(new GridBagLayout());
		    botonesPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		    	botonesPanel.add(Box.createRigidArea(new Dimension(0,
		                18)),
		                        		UtilFormas.setGridContraints("gridx=0,gridy=0",
		                            		GridBagConstraints.WEST,
		                                    null));

		    botonesPanel.add(okButton,
		                     UtilFormas.setGridContraints("gridx=0,gridy=1",
		                         GridBagConstraints.WEST,
		                         null));
		    botonesPanel.add(Box.createRigidArea(new Dimension(8,
		                0)),
		                			UtilFormas.setGridContraints("gridx=1,gridy=1",
		                                                         GridBagConstraints.CENTER,
		                                                         null));
		    
		    botonesPanel.add(cancelButton,
		                     
		                         UtilFormas.setGridContraints("gridx=4,gridy=1",
		                                                      GridBagConstraints.EAST,
		                                                      null));
		    
		    // panel de espacio blanco en la parte interior del borde 
		   	botonesPanel.add(Box.createRigidArea(new Dimension(0,15)),UtilFormas.setGridContraints("gridx=5,gridy=2",GridBagConstraints.CENTER, null));
	 }

	/**
	 * Each firing counts itself. With repeticionEsperaBanco = 2, firings 1 and 2 call
	 * actionProcess, and firing 3 calls windowAction with cmd.cancel, which closes the dialog with
	 * buttonFlag false.
	 */
	class RemindTask extends TimerTask {
	     public void run() {
	    	cantRepeticionEsperaBanco++;
	    	if (cantRepeticionEsperaBanco <=ConfiguracionPresidents.repeticionEsperaBanco)
	    		actionProcess();
	    	else
	    		windowAction("cmd.cancel");
	     }
	  
	}	
	
	
}
