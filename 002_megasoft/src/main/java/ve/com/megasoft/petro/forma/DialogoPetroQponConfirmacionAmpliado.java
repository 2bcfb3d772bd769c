/*
 * A confirmation dialog asks for an operation code, and on OK stores it with the fixed currency
 * code "928" into datosPetro, while a java.util.Timer repeatedly offers the user a cancellation
 * notice. The constructor loads configuration, builds the field and button panels, lays them out
 * and schedules the first RemindTask before showing the dialog. Each RemindTask runs on the timer
 * thread. It calls actionProcess until the repetition limit is passed, then calls windowAction
 * with a cancel. actionProcess either closes the dialog or schedules the next task. windowAction
 * cancels and clears the shared timer field, so no task runs after the user answers, and
 * buttonFlag records the outcome.
 */
package ve.com.megasoft.petro.forma;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoPetroQponConfirmacionAmpliado extends AbstractDialogoAmpliadoPetro {

	private static final long serialVersionUID = -4310676302455897355L;
	
	private static final Logger log = LogManager
			.getLogger(DialogoPetroQponConfirmacionAmpliado.class);
	  
    /**
     * Maps a field code to its help image; only one entry is ever added, because the scan in
     * construirPanelCampos stops at the first match.
     */
    private Map<String,ImageIcon> imagenes = new LinkedHashMap<String,ImageIcon>();

	protected TecladoVirtual tvTeclado = null;

	//Temporizador de espera de la confirmación
	private volatile Timer timer;
	//Tiempo de espera antes de mostrar el aviso de cancelación
	private int valInicialTimer = 1000;

	private AvisoCancelacionPetro avisoCancelacionPetro = null;

	/**
	 * Counts RemindTask runs on the timer thread; it is never reset, so the limit covers the
	 * dialog's whole lifetime.
	 */
	private int cantRepeticionEsperaBanco = 0;

	private boolean aceptar = true;



	public DialogoPetroQponConfirmacionAmpliado(JFrame parent, 
			ConfiguracionVU configuracion, 
                final String resourceFile, DatosPetro datosPetro) {
        super(parent, configuracion, datosPetro, null, resourceFile);
        log.info("constructor");
        try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			configuracionPetro = ConfiguracionPetro.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, 
                    locale);

			// If either getInstance call above throws, this line is skipped and the 1000 ms
			// default stays in effect.
			valInicialTimer = ConfiguracionPetro.timerEsperaWallet;
			
        } catch (Exception e) {
            // The error is kept in excDialogo instead of being thrown, so the dialog is still
            // built.
            excDialogo = new VPosException(e.getMessage());
        }

        //Campos
        construirPanelCampos();

        //Botones
        construirPanelBotones();

		ayudaPanel.setPreferredSize(new Dimension(275, 310));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Any failure to read the title, including a bundle that failed to load, leaves an empty
        // title.
        String title = "";
        try {
            title = resources.getString("window.title");
        } catch (Exception mre) {
        }
        setTitle(title);

        // Contenedor contentpane
		jContentPane.setLayout(new GridBagLayout());

		// Row 0 holds the messages across both columns, row 1 the fields on the left and the help
		// image on the right, and row 2 the buttons across both columns.
		jContentPane.add(mensajesPanel, 
					UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=2,fill=2",
			                                        GridBagConstraints.WEST,
			                                        new Insets(0,0,0,0)));
		jContentPane.add(camposPanel, 
					UtilFormas.setGridContraints("gridx=0,gridy=1",
			                                        GridBagConstraints.NORTH,
			                                        new Insets(0,0,0,5)));
		jContentPane.add(ayudaPanel, 
					UtilFormas.setGridContraints("gridx=1,gridy=1",
			                                        GridBagConstraints.NORTH,
			                                        new Insets(0,0,0,0)));
		jContentPane.add(botonesPanel,
					UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=2",
	                                        		GridBagConstraints.CENTER, 
	                                        		new Insets(0,0,0,0)));
        
        getContentPane().add(jContentPane, "Center");
        pack();

        //Agregado para que el foco se establezca en el panel principal
        FocusHack fh = new FocusHack(this);
        fh.start();

        //Alineado horizonzalmente con la ventana desde donde es llamado
        setLocation(parent.getLocation().x,parent.getLocation().y);

		setAlwaysOnTop(true);
		// Crear y prender el timer
		timer = new Timer();
		// Lanzar el timer luego del tiempo de espera configurado
		//Utilizado para mostrar el mensaje luego de pasado el tiempo de espera
		timer.schedule(new RemindTask(), valInicialTimer);
		    	
        // Mostrar el diálogo
        setVisible(true);
    }

    public void windowAction(final Object actionCommand) {
		// The timer is stopped before the command is handled, so a pending reminder cannot fire
		// after the user has answered.
		if (timer!=null)
		{
			timer.cancel();
			//Limpiando el objeto
			timer = null;
		}

        boolean closeWindow = false;
        try {
            String cmd = null;
            if (actionCommand != null) { 
                if (actionCommand instanceof ActionEvent) {
                    cmd = ((ActionEvent) actionCommand).getActionCommand();
                } else {
                    cmd = actionCommand.toString(); 
                }
            }
            // Commands other than these two leave closeWindow false, so the dialog stays open.
            if (cmd.equals("cmd.cancel")) {
                closeWindow = true;
				buttonFlag = false;
            } else if (cmd.equals("cmd.ok")) {
                actionOK();
		        closeWindow = true;
				// buttonFlag becomes true only after actionOK has copied the code into datosPetro.
				buttonFlag = closeWindow;
            }

			isVisibleTeclado = false;
	
        } finally {
			if (avisoCancelacionPetro!=null)
				avisoCancelacionPetro = null;		

            if (closeWindow) {
			
				removeAll();
				dispose();
            }
        } 
    }

	//Muestra el aviso de cancelación al vencer el tiempo de espera
	protected boolean actionProcess() {
		//Copia local: windowAction puede limpiar el timer desde el hilo de eventos
		final Timer timerActual = timer;
		if (timerActual == null)
			return true;
		//Declara el aviso de cancelación de la operación
		final AvisoCancelacionPetro aviso = new AvisoCancelacionPetro(this.parent);
		// The field lets windowAction drop the notice when the dialog closes.
		avisoCancelacionPetro = aviso;
		//La ventana ya se cerró mientras se mostraba el aviso
		if (timer != timerActual)
			return true;
		//Evalúa si la opción indicada no fue OK
		if (!aviso.isButtonFlag())
		{
			//Se limpia el objeto
			aviso.removeAll();
			// Choosing anything but OK in the notice disposes of both the notice and this dialog,
			// with buttonFlag false as on a cancel.
			aviso.dispose();
			avisoCancelacionPetro = null;
			//Detener el timer
			timerActual.cancel();
			//Salir de la pantalla de POS 
			buttonFlag = false;
			removeAll();
			dispose();
		}
		else
		{
			//Se vuelve a encender el timer para seguir esperando la confirmación
			try {
				// java.util.Timer throws IllegalStateException when scheduling on a cancelled
				// timer.
				timerActual.schedule(new RemindTask(), valInicialTimer);
			} catch (IllegalStateException e) {
				//El timer ya fue cancelado al cerrar la ventana
			}
		}

		return true;
	}

    protected boolean actionOK() {
	// Surrounding spaces typed in the field are removed before the code is stored.
	datosPetro.setCodigoOTP(codigoOperacion.getText().trim());
	datosPetro.setTipoMoneda("928");

        return true;
    }
  

    private void construirPanelCampos() {
        
        String campoAux = "";
  		// With the default "0" the scan below does not run and no image is found.
  		int cantCampos = (new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0")))
  		.intValue();
  	

      	// Only entries numbered from 41 upward are read, because the key uses i+1. For example,
      	// cantCampos 42 checks campo41 and campo42. Each entry has the form "code,imagePath".
      	for (int i=40; i<cantCampos; i++)   {

      		try {
    			campoAux = configuracion.getVposAmpliado().getString("camposAsistente", "campo" + String.valueOf(i+1), "0"); 			
    			String[] tokens = campoAux.split(","); 
    			
    			if (tokens[0].equals(campo))
    			{
    			    ImageIcon imagenAux = new ImageIcon(tokens[1]);
    				imagenes.put(tokens[0], imagenAux);
    				break;
    			}
    			
    			
    		} catch (Exception e) {
    			// A failing entry, for example one without a comma, which makes tokens[1] throw,
    			// is logged with its index and the scan goes on.
    			log.error("pos " + i);
    		}
      	}

		// When no entry matched, get returns null and the help panel shows no icon.
		ayudaPanel.setIcon(imagenes.get(campo));
		
	    // The labels, fields and actions below use this bundle value, not the value compared in
	    // the scan.
	    campo = resources.getString("6.campo"); // Codigo del campo (tiene que
		// existir en el bundle)

        // valores campos
		armarEtiquetas(campo);
        eCodigoOperacion.setText(resources.getString("6.label"));

		// The 6 matches the "6." prefix of the bundle keys read above.
		armarCampos(campo, 6);

        // Botones
        armarAcciones(campo);

        jpCodigoOperacion.setLayout(new GridBagLayout());        
        jpCodigoOperacion.add(eCodigoOperacion, 
                                UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill=2",
                                    GridBagConstraints.EAST, 
                                    new Insets(0,0,0,5)));
        jpCodigoOperacion.add(codigoOperacion,
                                UtilFormas.setGridContraints("gridx=2,gridy=1,ipadx=120",
                                    GridBagConstraints.WEST, 
                                    new Insets(0,0,0,0)));
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBackground(null);
		camposPanel.setBorder(BorderFactory.createEmptyBorder());                                        
        camposPanel.add(jpCodigoOperacion, 
                                UtilFormas.setGridContraints("gridx=0,gridy=1",
                                    GridBagConstraints.WEST, 
                                    new Insets(0,10,0,0)));
    }

	protected void construirPanelBotones() {
		// Only the OK button is created here; cancelButton is already present and is only
		// configured.
		okButton = new AppJButton();
		okButton.setText("Confirmacion Realizada");
		okButton.setActionCommand("cmd.ok");
		okButton.setPreferredSize( new Dimension ( 230, ThemeMetal.jBottonHeight ) );
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				windowAction(ae);
			}
		});
		// true runs the focused field's input verifier before OK can take focus; Cancel uses false
		// so the user can leave even with invalid input.
		okButton.setVerifyInputWhenFocusTarget(true);
  
		cancelButton.setText("Cancelar");
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.setActionCommand("cmd.cancel");
		cancelButton.setPreferredSize( new Dimension ( 120, ThemeMetal.jBottonHeight ) );
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				// Cancelling also stops the shared inactivity timer before the dialog closes.
				TimerInactividadPetro.cancel();
				windowAction(ae);
			}
		});

		botonesPanel.setLayout(new GridBagLayout());
		botonesPanel.setBackground(null);
		botonesPanel.setBorder(BorderFactory.createEmptyBorder());
		botonesPanel.add(okButton, 
		                        UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2",
	                                                                    GridBagConstraints.WEST, 
		                                new Insets(10,0,20,20)));
		botonesPanel.add(cancelButton,
		                        UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2",
	                                                                    GridBagConstraints.WEST, 
		                                new Insets(10,0,20,0)));
	}

	/**
	 * Runs on the Timer's background thread, not on the Swing event thread. With
	 * repeticionEsperaWallet set to 3, runs 1 to 3 call actionProcess and a fourth run closes the
	 * dialog as cancelled.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			cantRepeticionEsperaBanco++;
			if (cantRepeticionEsperaBanco<=ConfiguracionPetro.repeticionEsperaWallet)
				actionProcess(); 
			else
				//Cierra la ventana al superar la cantidad de repeticiones
				windowAction("cmd.cancel");
				
		}
	}  
	
}
