/*
 * Shows a dialog with a QR code generated from the cryptocurrency data's URL, a configured text
 * template and two buttons, then waits for the customer to pay. A java.util.Timer runs RemindTask
 * after the configured delay. Each firing counts one repetition. While the count is within the
 * configured maximum, actionProcess asks through AvisoCancelacionWallet whether to keep waiting,
 * and either reschedules the task or closes. Past the maximum, the task cancels through
 * windowAction. buttonFlag is set true only by the payment button and false on cancel. Setup
 * failures are stored in excDialogo, and a QR failure stops construction before anything is laid
 * out or shown.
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
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.qrcodegenerator.QRCodeGenerator;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.Util;

/**
 * 
 *         <p>
 *         Clase que muestra un dialogo para mostrar el QR de solicitud
 *         </p>
 * 
 */
public class DialogoSolicitudWallet extends AbstractDialogoBase
{

	private static final long serialVersionUID = -4310676302455897355L;
	private final static Logger log = LogManager.getLogger(DialogoSolicitudWallet.class);
	private Font eQRWalletFont = null;
	private JTextArea eQRWallet = new JTextArea();
	private JLabel qrRWallet = new JLabel();
	private ImageIcon imageQR = null;
	private Timer timer ;
	/**
	 * Delay in milliseconds before each RemindTask firing; stays at 1000 when configuration
	 * loading throws before it is replaced from ConfiguracionCripto.
	 */
	private int valInicialTimer = 1000;
    private  AvisoCancelacionWallet avisoCancelacionWallet = null;
    /**
     * Number of RemindTask firings so far; it is never reset, so it counts across the whole life
     * of the dialog.
     */
    private int cantRepeticionEsperaWallet = 0;

	public DialogoSolicitudWallet(JFrame parent, ConfiguracionVU configuracion,
			DatosCriptomoneda datosCriptomoneda)
	{
		super(parent, configuracion, datosCriptomoneda);
		log.info("constructor");
		try
		{
			// Any exception here is kept in excDialogo, but construction continues, so the QR and
			// panels are still built with whatever was loaded.
			sistConfiguracion = ConfiguracionVP.getInstance();
			configuracionCripto = ConfiguracionCripto.getInstance();
			String resourceFile = "ve.com.megasoft.criptomonedas.resources.bundles.CompraCriptomonedas";
			resources = IntelligentResourceBundle
					.getIntelligentBundle(resourceFile, locale);
			valInicialTimer = ConfiguracionCripto.timerEsperaWallet;	
		}
		catch(Exception e)
		{
			excDialogo = new VPosException(e.getMessage());
		}
		try
		{
		 // If QR generation fails, the constructor returns here, so the dialog is never laid out,
		 // timed or shown and the error stays in excDialogo.
		 construirQR();	
		}
		catch(VposUniversalException e)
		{
			excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		camposPanel.setSize(new Dimension(120, 100));
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBackground(null);
		camposPanel.setBorder(BorderFactory.createEmptyBorder());
		
		construirPanelCampos();
		
		String textoPrimerBotonL = "Pago Realizado";
		String textoSegundoBotonL = "Cancelar";
		
		construirPanelBotones(textoPrimerBotonL, textoSegundoBotonL);
			
		// construirPanelBotones gives the ok button the command cmd.process; this overrides it
		// with cmd.ok, which windowAction treats as payment done, so this line must stay after
		// that call.
		okButton.setActionCommand("cmd.ok");
		
		String title = "";
		try
		{
			// If the bundle failed to load or lacks the key, the exception is swallowed and the
			// title stays blank.
			title = resources.getString("window.title") + " - Pago";
		}
		catch(Exception e)
		{
		
		}
		
		jContentPane.setLayout(new GridBagLayout());
		jContentPane.setBackground(null);
		
		int pos = 0;
	
		
		// Three stacked rows: messages on row 0 spanning two columns, the text and QR on row 1,
		// and the buttons on row 2.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="
				+ pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy="
				+ pos, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0)));
		
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints(
				"gridwidth=2,gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		
		
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();
		
		
		FocusHack fh = new FocusHack(this);
		fh.start();
		
		// Places the dialog at the parent's top-left corner rather than centring it.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
	
		this.setAlwaysOnTop (true);
		// The timer is started before setVisible so the wait runs while the dialog is up;
		// RemindTask runs on the Timer's own background thread, not the Swing event thread.
		timer = new Timer();
		/*
		 * Procesar cada vez que se vencea el tiempo de espera del wallet
		 */
		timer.schedule(new RemindTask(),valInicialTimer);
		
		this.setVisible(true);
	}
	
	@Override
	public void windowAction(Object actionCommand)
	{
		// Stops any pending RemindTask before handling the command; Timer.cancel has no effect
		// when called again, as the cancel button listener also does before calling here.
		timer.cancel();
		timer = null;
		boolean closeWindow = false;
		try
		{
			String cmd = null;
			// Buttons pass an ActionEvent whose command is read, while RemindTask passes the plain
			// string cmd.cancel.
			if (actionCommand != null)
			{
				if (actionCommand instanceof ActionEvent)
				{
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				}
				else
				{
					cmd = actionCommand.toString();
				}
			}
			// cmd.cancel closes with buttonFlag false, cmd.ok closes with buttonFlag true, and any
			// other command leaves the dialog open.
			if (cmd.equals("cmd.cancel"))
			{
				closeWindow = true;
				buttonFlag = false;
			}
			else if (cmd.equals("cmd.ok"))
			{
				closeWindow = true;
				buttonFlag = closeWindow;
			}
			isVisibleTeclado = false; 
		}
		finally
		{
			// Drops the reference to the last wait prompt so it is not kept after the command is
			// handled.
			if(avisoCancelacionWallet!=null)
			{
				avisoCancelacionWallet = null;
			}
			if (closeWindow)
			{
				removeAll();
				dispose();
			}
		}
	}
	
	@Override
	protected boolean actionProcess()
	{
		// pregunta si se sigue esperando; si no, cierra el dialogo, si si, reprograma la espera
		avisoCancelacionWallet = new  AvisoCancelacionWallet(parent);
		// Declining to wait ends with buttonFlag false, the same outcome as cancel, but without
		// passing through windowAction; the boolean returned is ignored by RemindTask.
		if(!avisoCancelacionWallet.isButtonFlag())
		{
			avisoCancelacionWallet.removeAll();
			avisoCancelacionWallet.dispose();
			avisoCancelacionWallet = null;
			timer.cancel();
			buttonFlag =false;
			removeAll();
			dispose();
		}
		else
		{
			// Reuses the same Timer; the next firing increments the counter again, so the prompts
			// end once repeticionEsperaWallet is passed.
			timer.schedule(new RemindTask(),valInicialTimer);
		}
		
		return true; 
	}
	
	
	@Override
	protected boolean actionOK()
	{
		
		return true; 
	}
	
	
	
	/**
	 * Metodo que carga los datos en el panel de campos.
	 */
	private void construirPanelCampos()
	{
		
		
		// muestra el texto y la imagen QR de la wallet
		
		String template = ConfiguracionCripto.templateMostrarQR;
		// Lines are counted on the raw template before the markers are replaced; "A<LF>B<LF>C"
		// gives 3 rows, and since split drops trailing empty strings, "A<LF>" gives 1.
		int cantLineas = template.split("<LF>").length;
		// The "|" marker becomes a space and each "<LF>" becomes Util.NEWLINE.
		template =  Util.replace(template,"|"," ");
		template =  Util.replace(template,"<LF>",Util.NEWLINE);
		
		// Bold version of the text area's own default font, keeping its name and size.
		eQRWalletFont = new Font(eQRWallet.getFont().getFontName(),Font.BOLD, eQRWallet.getFont().getSize());
		eQRWallet.setColumns(1);
		eQRWallet.setRows(cantLineas);
		eQRWallet.setEditable(false);
		eQRWallet.setBackground(null);
		eQRWallet.setFont(eQRWalletFont);
		eQRWallet.append(template);
		
		qrRWallet.setBackground(null);
		// imageQR was set by construirQR before this runs, since the constructor returns early
		// when QR generation fails.
		qrRWallet.setIcon(imageQR);
	
		
		camposPanel.add(eQRWallet, UtilFormas.setGridContraints(
				"gridx=0,gridy=0",GridBagConstraints.CENTER,new Insets(
						0, 20,5, 5)));
		camposPanel.add(qrRWallet, UtilFormas.setGridContraints(
				"gridx=0,gridy=1",GridBagConstraints.CENTER, new Insets(
						0, 20,10, 0)));
		
		
	}
	
	@Override
	protected void construirPanelBotones(String textoPrimerBoton,
			String textoSegundoBoton)
	{

		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		// This command is replaced by cmd.ok in the constructor after this method returns.
		okButton.setActionCommand("cmd.process");
		okButton.setPreferredSize(new Dimension(210, 40));
		if (ConfiguracionVU.isModoAmpliado())
			okButton.setPreferredSize(new Dimension(210, ThemeMetal.jBottonHeight));
		// Both buttons route to windowAction, so the close logic and buttonFlag are handled in one
		// place.
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				windowAction(event);
			}
		});
		okButton.setVerifyInputWhenFocusTarget(true);

		cancelButton.setText(textoSegundoBoton);
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand("cmd.cancel");
		cancelButton.setPreferredSize(new Dimension(210, 40));
		if (ConfiguracionVU.isModoAmpliado())
			cancelButton.setPreferredSize(new Dimension(
					ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				timer.cancel(); 
				windowAction(event);
			}
		});
		
		

		botonesPanel.setLayout(new GridBagLayout());
		botonesPanel.add(okButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=0,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(10, 0, 0,  0)));
		
		botonesPanel.add(cancelButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=1,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(5, 0, 5, 0)));
		

	}

	
	/**
	 * 
	 * genera el codigo qr a partir de la URL de los datos de la criptomoneda
	 *
	 * @throws VposUniversalException
	 */
	private void construirQR() throws VposUniversalException
	{
		try
		{
			// crear codigo QR
			BufferedImage qrCodeGenerado = QRCodeGenerator
					.crearCodigoQR(datosCriptomoneda.getQrURL());
    		imageQR = new ImageIcon(qrCodeGenerado);
		}
		catch(Exception e)
		{
			// Any failure from the generator is rethrown as VposUniversalException, carrying the
			// original as its cause.
			VposUniversalException ex = new VposUniversalException(e.toString());
			ex.initCause(e);
			throw ex;
		}
	
	
	}
	
	
	
	/**
	 * Clase TimerTask que permitira cancelar el espera del wallet 
	 *
	 */
	class RemindTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Example: with repeticionEsperaWallet at 2, firings one and two each show the wait
			// prompt, and the third, with the count at 3, cancels the dialog.
			cantRepeticionEsperaWallet++;
			if(cantRepeticionEsperaWallet <= ConfiguracionCripto.repeticionEsperaWallet)
			{
				actionProcess();
			}
			else
			{
			 windowAction("cmd.cancel");
			}
		}
	}
	
	
}
