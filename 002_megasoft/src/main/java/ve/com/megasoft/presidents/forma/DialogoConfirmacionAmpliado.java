/*
 * Shows a larger OTP confirmation dialog, with a help image beside the code field, and runs the
 * same bank-wait cycle as the smaller dialog. The constructor builds the fields and buttons, lays
 * out messages, fields, help image and buttons, then starts a java.util.Timer. Its RemindTask asks
 * through an AvisoCancelacionBanco notice, via actionProcess, until the configured repetition
 * count is passed, and then cancels through windowAction. The timer field is shared by the Swing
 * event thread and the timer thread and is only touched under timerLock. Only ok and cancel close
 * the window; ok stores the trimmed code in datosPresidents, and buttonFlag records the outcome.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoAlfaNumerico;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Clase para el manejo de la creacion de la ventana y
 * la invocacion de las acciones correspondientes a la funcionalida
 * del componente, para el dialogo en pantalla con el usuario
 * para confirmar la operacion con el codigo OTP
 */
public class DialogoConfirmacionAmpliado extends AbstractDialogoBase {

	
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoConfirmacionAmpliado.class);
	/**
	 * Help images keyed by field name; construirPanelCampos stops at the first match, so it ends
	 * with at most one entry.
	 */
	private Map<String, ImageIcon> imagenes = new LinkedHashMap<String, ImageIcon>();

	protected TecladoAlfaNumerico tvTeclado = null;
	/**
	 * Wait timer, guarded by timerLock because RemindTask runs on the timer's own thread;
	 * windowAction cancels it and sets it to null.
	 */
	private java.util.Timer timer;
	private final Object timerLock = new Object();
	/**
	 * Delay in milliseconds before each RemindTask run; 1000 unless the constructor reads
	 * ConfiguracionPresidents.timerEsperaBanco.
	 */
	private int valInicialTimer = 1000;
	private AvisoCancelacionBanco avisoCancelacionBanco = null;
	/**
	 * Count of RemindTask runs so far; nothing resets it, so the limit covers the dialog's whole
	 * life.
	 */
	private int cantRepeticionEsperaBanco = 0;
	private boolean aceptar = true;
	
	/**
	 * Constructor de la clase DialogoConfirmacionAmpliado
	 */
	public DialogoConfirmacionAmpliado(JFrame parent, ConfiguracionVU configuracion,
					DatosPresidents datosPresidents) {

		super(parent, configuracion, datosPresidents);

		log.info("constructor");
		// A failure while loading the configuration or bundle is kept in excDialogo instead of
		// being thrown, so the dialog is still built.
		try {
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			this.configuracionPresidents = ConfiguracionPresidents.getInstance();
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.CompraPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			valInicialTimer = ConfiguracionPresidents.timerEsperaBanco;
		} catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}
		
		// generamos el panel del codigo OTP
		this.construirPanelCampos();
		
		// Replaces okButton with a new instance and registers the button listeners.
		this.construirPanelBotones();
		
		// configuracion del layout de los contenedores principal y ventana
		String title = "";
		
		// The help panel gets a fixed preferred size of 275 by 310 and sits to the right of the
		// fields in row 1.
		ayudaPanel.setPreferredSize(new java.awt.Dimension(275, 310));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.BevelBorder.LOWERED));
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {
			// Excepcion ignorada
		}

		setTitle(title);

		// Messages fill row 0 and buttons row 2, both spanning two columns; row 1 holds the fields
		// in column 0 and the help panel in column 1.
		this.jContentPane.setLayout(new java.awt.GridBagLayout());
		int pos = 0;
		jContentPane.add(mensajesPanel,
						UtilFormas.setGridContraints("gridx=0,gridy=" + pos
										+ ",gridwidth=2,fill="
										+ GridBagConstraints.HORIZONTAL,
										GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos += 1;
		jContentPane.add(camposPanel,
						UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
										GridBagConstraints.NORTH, new Insets(0, 0, 0, 5)));
		pos += 1;
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.NORTH,
						new Insets(0, 0, 0, 0)));
		jContentPane.add(botonesPanel,
						UtilFormas.setGridContraints("gridx=0,gridy=" + pos
										+ ",gridwidth=2,fill="
										+ GridBagConstraints.HORIZONTAL,
										GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		getContentPane().add(jContentPane, java.awt.BorderLayout.CENTER);
		pack();		
		FocusHack fh = new FocusHack(this);
		fh.start();
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		// The first wait is scheduled before setVisible, so the countdown starts as the dialog
		// appears; later waits are scheduled by actionProcess.
		timer = new Timer();
        timer.schedule(new RemindTask(), valInicialTimer);
        
		setVisible(true);
		
	}
	

	/**
	 * Metodo para manejar las acciones de la ventana,
	 * solo para los botones ok y cancel
	 */
	@Override
	public void windowAction(Object actionCommand) {
		
		// The timer is stopped first, under the lock, so that no RemindTask runs while a command
		// is handled or after the window closes.
		synchronized (timerLock) {
			if(timer!=null) {
				timer.cancel();
				timer = null;
			}
		}
		
		boolean closeWindow = false;
		try {

			String cmd = null;
			// Button clicks arrive as an ActionEvent carrying their action command, while
			// RemindTask passes the plain string cmd.cancel.
			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}

			// Only cmd.cancel and cmd.ok close the window; any other command, cmd.process
			// included, leaves it open with the timer already stopped.
			if (cmd.equals("cmd.cancel")) {
				closeWindow = true;
				this.buttonFlag = false;
			} else if (cmd.equals("cmd.ok")) {
				this.actionOK();
				closeWindow = true;
				this.buttonFlag = closeWindow;
			}
			isVisibleTeclado = false;

		} finally {
			// The reference to the bank notice is dropped whether or not the window closes.
			if(this.avisoCancelacionBanco!=null) {
				this.avisoCancelacionBanco = null;
			}
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}

	}


	/**
	 * Metodo que muestra el aviso de espera del banco; si no se continua
	 * esperando cierra la ventana, si no reprograma el timer
	 */
	@Override
	protected boolean actionProcess() {
		// The notice's button flag is read as soon as the notice is built. False disposes the
		// notice and this dialog with buttonFlag false; true queues one more RemindTask on the
		// same timer after valInicialTimer milliseconds.
		avisoCancelacionBanco = new AvisoCancelacionBanco(parent);
		if(!this.avisoCancelacionBanco.isButtonFlag()) {
			this.avisoCancelacionBanco.removeAll();
			this.avisoCancelacionBanco.dispose();
			this.avisoCancelacionBanco = null;
			synchronized (timerLock) {
				if (timer != null) {
					timer.cancel();
				}
			}
			this.buttonFlag = false;
			this.removeAll();
			this.dispose();
		}else {
			synchronized (timerLock) {
				if (timer != null) {
					timer.schedule(new RemindTask(), valInicialTimer);
				}
			}
		}
		return true;
	}

	
	/**
	 * Metodo para el proceso al cliquiear ok
	 */
	@Override
	protected boolean actionOK() {
		// Only the trimmed text is stored; for example, a field holding " 123456 " gives 123456.
		datosPresidents.setCodigoOTP(codigoOTP.getText().trim());
		return true;
	}

	/*
	 * Metodo que contruye el panel central con el campo del codigo otp
	 */
	private void construirPanelCampos() {		
		
		String campoAux = "";
		//Solicitando la cantidad de items, campos del panel para el asistente
		int cantCampos = (new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0"))).intValue();
		this.campo = this.resources.getString("6.campo");
		//Desde la posicion 40 hasta la cantidad de campos
		for (int i = 40; i < cantCampos; i++) {
			try {
				// Obteniendo cada campo de la tabla
				campoAux = configuracion.getVposAmpliado().getString("camposAsistente", "campo"+ String.valueOf(i + 1), "0");

				// Cortando el campo que viene separado por ,
				String[] tokens = campoAux.split(",");

				// Converir la imagen a imagen de java
				if (tokens[0].equals(campo)) {
					ImageIcon imagenAux = new ImageIcon(tokens[1]);
					imagenes.put(tokens[0], imagenAux);
					break;
				}

			} catch (Exception e) {
				// An entry with no comma fails on tokens[1] and is logged with its index while the
				// search goes on.
				log.error("pos " + i);
			}
		}

		// When no entry matched, the lookup gives null and the help panel shows no icon.
		this.ayudaPanel.setIcon(imagenes.get(this.campo));

		this.modelo.getBorder();
		
		// Plantamos fuente
		Font fo = ThemeMetal.userFont;
				
		//componente
		this.campo = this.resources.getString("6.campo");
		// Integer.parseInt throws NumberFormatException if the bundle's 6.size is not a whole
		// number, and nothing here catches it.
		this.sizeCampo = Integer.parseInt(this.resources.getString("6.size"));
		eCodigoOTP.setText(this.resources.getString("6.label"));

		// The validation entry is keyed by the field name and holds minsize,size; with 6.minsize 4
		// and 6.size 8 it is the string 4,8.
		this.parmValidacion.put(this.campo, this.resources.getString("6.minsize")
						+ ","+ this.resources.getString("6.size"));
		
		this.codigoOTP.setName(this.campo);
		this.codigoOTP.setHorizontalAlignment(SwingConstants.LEFT);
		this.codigoOTP.setFont(fo);
		reconfigurarCampoTexto(this.codigoOTP, "numerico", 5);
		this.mascaraCodigoOTP = this.armarMascaraEnteros(this.codigoOTP, this.sizeCampo);
		this.codigoOTP.setInputVerifier(new FormattedTextFieldVerifier());
		
		//etiqueta
		this.jpCodigoOTP.setLayout(new GridBagLayout());
		this.jpCodigoOTP.add(eCodigoOTP,
						UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill="
										+ GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
										new Insets(0, 0, 0, 5)));

		this.jpCodigoOTP.add(codigoOTP,
						UtilFormas.setGridContraints("gridx=2,gridy=1,ipadx=120", GridBagConstraints.WEST,
										new Insets(0, 0, 0, 0)));
		
		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.setBackground(null);
		this.camposPanel.setBorder(BorderFactory.createEmptyBorder());
		this.camposPanel.add(jpCodigoOTP,
						UtilFormas.setGridContraints("gridx=0,gridy=1",
										GridBagConstraints.WEST, new Insets(0, 10, 0, 0)));
	}
	
	/**
	 * Metodo para construir el panel para los botones ok y cancel
	 */
	protected void construirPanelBotones() {

		this.okButton = new AppJButton();
		this.okButton.setText("Confirmacion Realizada");
		this.okButton.setActionCommand("cmd.ok");
		this.okButton.setPreferredSize(new Dimension(230, ThemeMetal.jBottonHeight));
		this.okButton.addActionListener(
					new java.awt.event.ActionListener() {
						@SuppressWarnings("synthetic-access")
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							windowAction(evt);
						}
					});
		// Only the OK button runs input verification when it takes focus, so the code's
		// FormattedTextFieldVerifier is checked before confirming; Cancel skips it so the user can
		// leave with an invalid code.
		this.okButton.setVerifyInputWhenFocusTarget(true);
		
		this.cancelButton.setText("Cancelar");
		this.cancelButton.setVerifyInputWhenFocusTarget(false);
		this.cancelButton.setActionCommand("cmd.cancel");
		this.cancelButton.setPreferredSize(new Dimension(120, ThemeMetal.jBottonHeight));
		this.cancelButton.addActionListener(
					new java.awt.event.ActionListener() {
						@SuppressWarnings("synthetic-access")
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							// The static TimerInactividadPresidents.cancel runs before the command
							// is handled; the dialog's own wait timer is stopped inside
							// windowAction.
							TimerInactividadPresidents.cancel();
							windowAction(evt);
						}
					});
		

		this.botonesPanel.setLayout(new GridBagLayout());
		this.botonesPanel.setBackground(null);
		this.botonesPanel.setBorder(BorderFactory.createEmptyBorder());
		// OK and Cancel sit side by side in row 0, both stretched horizontally, with a 20 pixel
		// gap between them, 10 pixels above and 20 below.
		this.botonesPanel.add(okButton,
						UtilFormas.setGridContraints("gridx=0,gridy=0,fill="
										+ GridBagConstraints.HORIZONTAL,
										GridBagConstraints.WEST, new Insets(10, 0, 20, 20)));
		this.botonesPanel.add(cancelButton,
						UtilFormas.setGridContraints("gridx=1,gridy=0,fill="
										+ GridBagConstraints.HORIZONTAL,
										GridBagConstraints.WEST, new Insets(10, 0, 20, 0)));

	}
	
	/**
	 * Runs on the java.util.Timer's background thread, not the Swing event thread. With
	 * repeticionEsperaBanco at 3, runs one to three call actionProcess and the fourth run cancels
	 * the dialog.
	 */
	class RemindTask extends TimerTask {

		@Override
		public void run() {
			cantRepeticionEsperaBanco ++;
			if(cantRepeticionEsperaBanco <= ConfiguracionPresidents.repeticionEsperaBanco ) {
				actionProcess();
			}else {
				windowAction("cmd.cancel");
			}
		}
	}
}
