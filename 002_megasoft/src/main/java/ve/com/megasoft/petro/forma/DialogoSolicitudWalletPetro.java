/*
 * Shows a payment dialog with a QR code built from the payment data's URL and a configured text,
 * then waits for the user or a timer. A java.util.Timer fires RemindTask after the configured
 * delay. Each run raises a counter and, while the counter stays within the configured repetition
 * limit, asks through a cancellation notice whether to keep waiting, rescheduling the task if so.
 * The "Pago Realizado" button closes with buttonFlag true; the cancel button, a declined notice or
 * an exhausted limit close with buttonFlag false. The constructor, windowAction, actionProcess and
 * the task all share the timer.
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
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.qrcodegenerator.QRCodeGenerator;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.Util;

public class DialogoSolicitudWalletPetro extends AbstractDialogoBasePetro  {
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger				log 					= LogManager.getLogger(DialogoSolicitudWalletPetro.class);
	private Font eQRWalletFont = null;
	private JTextArea					eQRWallet 				= new JTextArea();
	private JLabel 						qrRWallet 				= new JLabel();
	private ImageIcon 					imageQR 				= null;
	private Timer						timer;
	/**
	 * Delay in milliseconds before each RemindTask run; it stays 1000 only when the configuration
	 * load in the constructor fails before replacing it.
	 */
	private int							valInicialTimer			= 1000;
	private AvisoCancelacionPetro 		avisoCancelacionPetro 	= null;
	/**
	 * Counts RemindTask runs over the dialog's whole life and is never reset, so a confirmed wait
	 * does not restore the limit.
	 */
	private int 		   				cantRepeticionEsperaWallet = 0;
	
	public DialogoSolicitudWalletPetro(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro) {
		super(parent, configuracion, datosPetro);
		log.info("constructor");
        //construye pantalla
        try {
        	sistConfiguracion 	 = ConfiguracionVP.getInstance();
        	configuracionPetro 	 = ConfiguracionPetro.getInstance();
			String resourceFile = "ve.com.megasoft.petro.resources.bundles.CompraPetro";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.valInicialTimer = ConfiguracionPetro.timerEsperaWallet;
        }
        catch (Exception e) {
            // A configuration or bundle failure is recorded, but construction goes on, so
            // resources may be unset and the timer keeps its default delay.
            excDialogo = new VPosException(e.getMessage()); 
        }
        try {
        	// Must come before construirPanelCampos, which puts imageQR on the label; on failure
        	// the constructor returns before any layout, timer or display, leaving only excDialogo
        	// set.
        	construirQR(); 
        } catch (VposUniversalException e) {
            excDialogo = new VPosException(e.getMessage()); 
            return;
        }
        //establece parametros del panel
        camposPanel.setSize(new Dimension(120, 100));
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBackground(null);
        camposPanel.setBorder(BorderFactory.createEmptyBorder());
        //construye panel con controles
        construirPanelCampos();
        //construye botonera, ok es pago realizado y cancel cierra el dialogo
		construirPanelBotones("Pago Realizado", "Cancelar");
		// Replaces the cmd.process command set inside construirPanelBotones, so a click on the
		// first button reaches windowAction as cmd.ok.
		okButton.setActionCommand("cmd.ok");
		String title = "";
		// Any failure here, including resources left unset by the first block, leaves the title
		// empty.
		try {
			title = resources.getString("window.title") + " - Pago";
		} catch (Exception e) {
		}
		jContentPane.setLayout(new GridBagLayout());
		jContentPane.setBackground(null);
		 // Rows stack top to bottom: messages at row 0, fields at row 1, buttons at row 2.
		 int pos = 0;	
		//de forma ascendente se van inicializando en el panel
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="  + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.CENTER,
			new Insets(0, 0, 0, 0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridwidth=2,gridx=0,gridy=" + pos +",fill=" + GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		setTitle(title);
		this.getContentPane().add(jContentPane, BorderLayout.CENTER);
		this.pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		this.setLocation(parent.getLocation().x,parent.getLocation().y);
		this.setAlwaysOnTop(true);
		// The first wait starts just before setVisible; the task runs on the timer's own thread,
		// not on the Swing event thread.
		timer = new Timer();
		timer.schedule(new RemindTask(), valInicialTimer);
		this.setVisible(true);
	}

	@Override
	public void windowAction(Object actionCommand) {
		// Stops any pending RemindTask before the dialog closes; when the task itself calls with
		// cmd.cancel, the timer is ended from inside its own run.
		timer.cancel();
		timer = null;
		boolean closeWindow = false;
		try {
			String cmd = null;
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					// Strings such as the task's cmd.cancel arrive directly and are used as the
					// command.
					cmd = actionCommand.toString();
				}
			}
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
				buttonFlag = false;
			} else if (cmd.equals("cmd.ok")) {
				closeWindow = true;
				buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;
		} 		finally {
			if (avisoCancelacionPetro != null) 
				avisoCancelacionPetro = null;
			// Commands other than cmd.cancel and cmd.ok leave the dialog open, even though the
			// timer is already cancelled.
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}
	
	/**
	 * Metodo: actionProcess  
	 * Muestra el aviso de cancelacion; si no se confirma la espera cierra el dialogo,
	 * en caso contrario reprograma la espera
	 * @return siempre true
	 */
	@Override
	protected boolean actionProcess() {
			// Built on the timer thread; its isButtonFlag result decides whether waiting
			// continues.
			avisoCancelacionPetro = new AvisoCancelacionPetro(parent);
			if (!avisoCancelacionPetro.isButtonFlag()) {
				avisoCancelacionPetro.removeAll();
				avisoCancelacionPetro.dispose();
				avisoCancelacionPetro = null;
				timer.cancel();
				buttonFlag = false;
				removeAll();
				dispose();
			}else
				timer.schedule(new RemindTask(), valInicialTimer);
			return true;
	}

	@Override
	protected boolean actionOK() {
		return true;
	}

	private void construirPanelCampos() {
		String template = ConfiguracionPetro.templateMostrarQR;
		// Counts lines before the markers are replaced: "A<LF>B<LF>C" gives 3 rows; split drops
		// trailing empty segments, so "A<LF>" gives 1.
		int cantLineas = template.split("<LF>").length;
		template = Util.replace(template, "|", " ");
		template = Util.replace(template, "<LF>", Util.NEWLINE);
		// Bold copy of the text area's current font, keeping its name and size.
		eQRWalletFont = new Font(this.eQRWallet.getFont().getFontName(), Font.BOLD,this.eQRWallet.getFont().getSize());
		eQRWallet.setColumns(1);
		eQRWallet.setRows(cantLineas);
		eQRWallet.setEditable(false);
		eQRWallet.setBackground(null);
		eQRWallet.setFont(eQRWalletFont);
		eQRWallet.append(template);
		qrRWallet.setBackground(null);
		qrRWallet.setIcon(imageQR);
		//se articulen controles de objeto
		camposPanel.add(eQRWallet, UtilFormas.setGridContraints("gridx=0,gridy=" + 0, GridBagConstraints.CENTER, 
				new Insets(0, 20, 5, 5)));
		camposPanel.add(qrRWallet, UtilFormas.setGridContraints("gridx=0,gridy=" + 1, GridBagConstraints.CENTER, 
				new Insets(0, 20, 10, 0)));
		
	}
	
	@Override
	protected void construirPanelBotones(String textoPrimerBoton, String textoSegundoBoton) {
		okButton = new AppJButton();
		okButton.setText(textoPrimerBoton);
		// The constructor replaces this command after the method returns.
		okButton.setActionCommand("cmd.process");
		okButton.setPreferredSize(new  Dimension(210,40));
		if (ConfiguracionVU.isModoAmpliado())
			okButton.setPreferredSize(new Dimension(210, ThemeMetal.jBottonHeight));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		okButton.setVerifyInputWhenFocusTarget(true);

		// cancel button
		cancelButton.setText(textoSegundoBoton);
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand("cmd.cancel");
		cancelButton.setPreferredSize(new  Dimension(210,40));
		if (ConfiguracionVU.isModoAmpliado())
			cancelButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth - 5, ThemeMetal.jBottonHeight));
		cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancels before windowAction, which cancels again and clears the field; a
					// second cancel on a java.util.Timer has no effect.
					timer.cancel();
					windowAction(e);
					
				}
			});
		botonesPanel.setLayout(new GridBagLayout());
		// Both buttons sit in one column, the first above the cancel button.
		botonesPanel.add(this.okButton, UtilFormas.setGridContraints("gridx=0,gridy=0,fill=" + GridBagConstraints.HORIZONTAL, 
				GridBagConstraints.CENTER, new Insets(10, 0, 0, 0)));
		botonesPanel.add(this.cancelButton, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=" + GridBagConstraints.HORIZONTAL,  
				GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));
	}
	
	/**
	 * Metodo: construirQR  
	 * Se encarga de construir el codigo qr con la url de los datos del pago
	 * @throws VposUniversalException 
	 */
	private void construirQR() throws VposUniversalException {
		try {
			BufferedImage qrCodeGenerado = QRCodeGenerator.crearCodigoQR(datosPetro.getQrURL());
			imageQR = new ImageIcon(qrCodeGenerado);
		} catch (Exception e) {
			// Any generator or URL failure becomes an exception with an empty message, so
			// excDialogo carries no detail.
			throw new VposUniversalException("");
		}
	}
	
	/**
	 * Tarea que repite la espera del pago hasta el maximo de repeticiones
	 * configurado; al superarlo cancela el dialogo
	 */
	class RemindTask extends TimerTask {
		@Override
		public void run() {
			// With repeticionEsperaWallet at 3, runs 1 to 3 show the notice and run 4 closes
			// through windowAction with cmd.cancel; with 0, the first run closes.
			cantRepeticionEsperaWallet++;
			if (cantRepeticionEsperaWallet <= ConfiguracionPetro.repeticionEsperaWallet)
				actionProcess();
			else
				windowAction("cmd.cancel");
		}
	}
}
