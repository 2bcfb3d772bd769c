/*
 * Builds and shows a Swing form with a read-only sequence number, an identification-type combo,
 * two masked text fields and, when ConfiguracionVP is active, a virtual terminal row. The
 * constructor loads the resource bundle, fills the combo from configuracionPresidents, registers
 * help images and builds the field rows. It then lays out the window and starts the inactivity
 * timer before showing it. Enter or a click in a text field can open TecladoVirtual, and
 * FormattedTextFieldVerifier enforces each field's minimum length, possibly through the same
 * keyboard. actionOK copies the values into the shared datosPresidents and returns true only after
 * both text fields pass verification.
 */
package ve.com.megasoft.presidents.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.forma.listener.ProcesoTeclado;
import ve.com.megasoft.presidents.forma.tecladoVirtual.TecladoVirtual;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Fields used here but not declared here (camposPanel, imagenes, parmValidacion, campo,
 * cantCampos, tvTeclado, the masks and the field components) are shared state inherited from
 * AbstractDialogoBase. construirPanelCampos overwrites campo and cantCampos as it goes.
 */
public class DialogoAnulacionATV extends AbstractDialogoBase{

	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoAnulacionATV.class);
	
	/**
	 * Row panel for the sequence number: a caption label and a label holding the value read from
	 * datosPresidents.
	 */
	private JPanel jpNumSeqX = new JPanel();
	private JLabel eNumSeqX = new JLabel();
	private JLabel numSeqX = new JLabel();

	/**
	 * Stays null in the code shown; cargaImagenesAyuda registers it as the help image for
	 * vtIdSeleccionado.
	 */
	private ImageIcon  imgTerminal = null;
	
	private Font fontOriginal = ThemeMetal.userFont;
	
	
	public DialogoAnulacionATV(JFrame parent, ConfiguracionVU configuracion,ConfiguracionPresidents configuracionPresidents,
			DatosPresidents datosPresidents, Map<String, CamposEspeciales> valoresEspecialesDialogo){
		
		super(parent,configuracion,datosPresidents,valoresEspecialesDialogo);
		log.info("constructor");
		
		// The bundle is loaded first because every later label, field key and size comes from
		// resources. A failure here is only recorded in excDialogo, and construction carries on.
		try{
			this.configuracionPresidents = configuracionPresidents;
			
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.AnulacionPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		}catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));			
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));	
		camposPanel.setSize(new Dimension(250,250));

		// The order matters: the combo must hold its items before the panel wires it, and imagenes
		// must hold the field keys before construirPanelCampos sets the first help icon. The first
		// exception skips the remaining calls and is recorded in excDialogo, leaving a partial
		// form.
		try{
			//Carga los valores de las tablas de soporte
			cargaValoresTablas();
			
			//Carga las imagenes de ayuda de los campos
			cargaImagenesAyuda();

			//Construye el panel de campos
			construirPanelCampos();

		}catch (Exception e) {
			this.excDialogo = new VPosException(e.getMessage());
		}
			
		super.construirPanelBotones("Continuar","Cancelar");	
		
		//Acciones de los botones
		okButton.addActionListener(new ActionListener() {	
			// Both buttons reset the help icon, then pass the event to windowAction.
			public void actionPerformed(ActionEvent e) {		
				ayudaPanel.setIcon(imagenes.get(imgTerminal));
				windowAction(e);
			}
		});
		
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){	
				ayudaPanel.setIcon(imagenes.get(imgTerminal));	
				windowAction(e);
			}
		});
		

		//Apariencia
		ayudaPanel.setPreferredSize(new Dimension(267,410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));			
		String title = "";
		
		// A missing window.title key leaves the title empty instead of aborting construction.
		try {
			title = resources.getString("window.title");
		}catch (Exception e) {
		}
		
		//Armado de la ventana
		//Panel de fondo
        jContentPane.setLayout(new GridBagLayout());
		
		// pos counts GridBagLayout rows. Row 0 is the message strip across both columns, row 1
		// holds the fields and the help image side by side, and row 2 holds the buttons.
		int pos = 0;
		
        jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=" + 0 + ",gridy="	+ pos + ",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL ,GridBagConstraints.WEST,new Insets(0,0,0,0)));	        
        
        pos++;
        
        jContentPane.add(camposPanel,UtilFormas.setGridContraints("gridx="+String.valueOf(0)+",gridy="+pos,GridBagConstraints.NORTH,new Insets(0,0,0,0)));
        jContentPane.add(ayudaPanel,UtilFormas.setGridContraints("gridx="+String.valueOf(1)+",gridy="+pos,GridBagConstraints.NORTH,new Insets(0,0,0,0)));

        pos++;
        // gridy is written as 2 here, the same value pos holds after its second increment.
        jContentPane.add(botonesPanel,UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill=" +GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,new Insets(0,0,0,0)));
           
        //Dialogo
    	setTitle(title);
        this.getContentPane().add(jContentPane,BorderLayout.CENTER);

    	// pack sizes the window from the preferred sizes set on each field and on ayudaPanel.
    	pack();
    
        FocusHack fh = new FocusHack(this);        
        fh.start();
               
    	// Puts the dialog's top-left corner on the parent's top-left corner.
    	setLocation(parent.getLocation().x,parent.getLocation().y);


    	//Inicia el timer inactividad
    	setAlwaysOnTop(true);
		// The timer is started with this dialog and initialised before setVisible, so inactivity
		// is already being tracked when the form appears.
		TimerInactividadPresidents.start(this);
		TimerInactividadPresidents.init();
			
		setVisible(true);

	}

	/**
	 * Cancels the inactivity timer, stores the combo selection, then checks the two text fields in
	 * form order. The first field that fails gets focus, and the method returns false.
	 * datosPresidents keeps the identification type even on failure, and it keeps the first
	 * field's value when only the second field fails.
	 */
	@Override
	protected boolean actionOK() {
		
		TimerInactividadPresidents.cancel();
		
		InfoCombo info = (InfoCombo)tipoIdentificacion.getSelectedItem();
		datosPresidents.setTipoIdentificacion(info.getValor());
		
		// Cyan is applied after verify returns, since verify always resets the background to
		// white; this keeps the failing field highlighted.
		if (cedulaRIF.getInputVerifier()!= null && !cedulaRIF.getInputVerifier().verify(cedulaRIF)){
			cedulaRIF.setBackground(Color.CYAN);
			cedulaRIF.requestFocusInWindow();
			return false;
		}else{
			datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
			
		}
		
		if (numeroReferencia.getInputVerifier()!= null && !numeroReferencia.getInputVerifier().verify(numeroReferencia)){
			numeroReferencia.setBackground(Color.CYAN);
			numeroReferencia.requestFocusInWindow();
			return false;
		}else{
			// The second field's trimmed text is stored through setCodigoOTP.
			datosPresidents.setCodigoOTP(numeroReferencia.getText().trim());
		}
		
		return true;
	}
	
	/**
	 * Builds one GridBag row panel per field, wires listeners and stacks the rows in camposPanel.
	 * Each text field and the combo are named with their bundle key "N.campo". That name is the
	 * key into imagenes for help icons and into parmValidacion for length rules.
	 */
	private void construirPanelCampos(){
		
		Border bo = modelo.getBorder();
		
		modelo.getFont();
		
		// numSeqX is a JLabel, so the value is shown but cannot be edited.
		eNumSeqX.setText(resources.getString("1.label"));

		//Campo NumSeq X
		numSeqX.setName(campo);
		numSeqX.setFont(new Font("Arial", Font.PLAIN, 18));
		numSeqX.setBorder(bo);
		numSeqX.setOpaque(true);
		numSeqX.setBackground(Color.WHITE);
		// Concatenating with "" turns the sequence number into text whatever its type.
		numSeqX.setText(datosPresidents.getNumSeqX()+"");
		
		// Numeric sizing with base 10 gives a width of nine "1" digits. It also replaces the Arial
		// font set above with the theme font one point smaller.
		reconfigurarCampo(numSeqX, "numerico", 10);		

		jpNumSeqX.setLayout(new GridBagLayout());	
		jpNumSeqX.add(eNumSeqX,UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=5,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,	new Insets(0,25,10,5)));
		jpNumSeqX.add(numSeqX,UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=40",	GridBagConstraints.WEST,new Insets(0,11,10,0)));
		
		
		//Tipo de identificacion
		eTipoIdentificacion.setText(resources.getString("2.label"));
		campo = resources.getString("2.campo");
		
		tipoIdentificacion.setName(campo);
		tipoIdentificacion.setFont(new Font("Arial", Font.PLAIN, 18));  
		tipoIdentificacion.setBackground(Color.WHITE);
		reconfigurarCombo(tipoIdentificacion);		
		
		// A combo selection can fire both an ItemEvent and an ActionEvent. Both listeners below
		// store the selection, show the combo's help icon and restart the inactivity timer, so
		// either one keeps datosPresidents in step.
		tipoIdentificacion.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
			
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
				InfoCombo info = (InfoCombo)tipoIdentificacion.getSelectedItem();
		        datosPresidents.setTipoIdentificacion(info.getValor());
		        
		        TimerInactividadPresidents.init();
			}
			
		});
		
		// Any key press on the combo counts as activity and restarts the inactivity timer.
		tipoIdentificacion.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e){
				TimerInactividadPresidents.init();
			}
		});
		
		tipoIdentificacion.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
				
				InfoCombo info = (InfoCombo)tipoIdentificacion.getSelectedItem();
				
				datosPresidents.setTipoIdentificacion(info.getValor());
				TimerInactividadPresidents.init();
			}
			
		});
		
		tipoIdentificacion.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e) 
			{
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
			}
			
			public void focusLost(FocusEvent e){}
		});
		
		ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));//Imagen inicial
		
		jpTipoIdentificacion.setLayout(new GridBagLayout());	
		jpTipoIdentificacion.add(eTipoIdentificacion,UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,	new Insets(0,32,10,3)));
		jpTipoIdentificacion.add(tipoIdentificacion,UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=20,fill="+GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,	new Insets(0,0,10,0)));	

		
		//Cedula-RIF
		campo = resources.getString("3.campo");
		// "3.size" must parse as an integer, and it sets the mask length built below. A
		// NumberFormatException aborts construirPanelCampos and is recorded by the constructor.
		sizeCampo = Integer.parseInt(resources.getString("3.size")); 
		
		eCedulaRIF.setText(resources.getString("3.label"));
		// Stored as "minsize,size,label". The verifier splits on commas, so only the label text
		// before its first comma reaches the keyboard prompt.
		parmValidacion.put(campo, resources.getString("3.minsize") + "," + 
								  resources.getString("3.size") + "," +
								  resources.getString("3.label"));
		cedulaRIF.setName(campo);
		cedulaRIF.setFont(new Font("Arial", Font.PLAIN, 18));
		cedulaRIF.setHorizontalAlignment(JTextField.LEFT);		
		// The mask is kept in a field because TecladoVirtual receives it again on every opening,
		// from these listeners and from the verifier.
		mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);
		reconfigurarCampo(cedulaRIF, "texto", 18);

		cedulaRIF.setInputVerifier(new FormattedTextFieldVerifier());

		// Enter and a mouse click run the same sequence: show the help icon and, only when
		// KeyboardEventHandler.isOnTime allows, pause the timer and open TecladoVirtual for this
		// field. The state is read right after getInstance returns. If the inactivity flag is set
		// or the keyboard's button flag is false, the keyboard timer is cancelled and the dialog
		// cancels itself with "cmd.cancel"; otherwise the timer restarts.
		cedulaRIF.addActionListener(new ActionListener(){			
			public void actionPerformed(ActionEvent e) {		
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));

				if (KeyboardEventHandler.isOnTime(configuracion)){
					//Desactiva el timer inactividad
					TimerInactividadPresidents.cancel();

					tvTeclado = TecladoVirtual.getInstance(parent,configuracion,resources.getString("3.label"),
							2,cedulaRIF,mascaraCedulaRIF);
					
					if (TimerInactividadPresidents.isIndTimeInactividad() || !tvTeclado.isButtonFlag()){
						TimerInactividadPresidents.cancelTV();	
						windowAction("cmd.cancel");
					}else{
						//Reactiva el timer inactividad
						TimerInactividadPresidents.init();
					}
				}
			}
		});	
		
		// Only mouseClicked acts; it repeats the Enter handler above.
		cedulaRIF.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){		
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));

				if (KeyboardEventHandler.isOnTime(configuracion)){
					//Desactiva el timer inactividad
					TimerInactividadPresidents.cancel();

					tvTeclado =TecladoVirtual.getInstance(parent,configuracion,resources.getString("3.label"),
							2,cedulaRIF,mascaraCedulaRIF);
					
					if (TimerInactividadPresidents.isIndTimeInactividad() || !tvTeclado.isButtonFlag()){
						TimerInactividadPresidents.cancelTV();	
						windowAction("cmd.cancel");
					}else{
						//Reactiva el timer inactividad
						TimerInactividadPresidents.init();
					}
				}
			}

			public void mousePressed(MouseEvent e){}

			public void mouseReleased(MouseEvent e){}

			public void mouseEntered(MouseEvent e){}

			public void mouseExited(MouseEvent e){}			
		});
		
		cedulaRIF.addKeyListener(new ProcesoTeclado(cedulaRIF));

		cedulaRIF.addFocusListener(new FocusListener() 
        {
			public void focusGained(FocusEvent e) 
			{
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));
			}			
			
			public void focusLost(FocusEvent e){}
		});
					
		jpCedulaRIF.setLayout(new GridBagLayout());	
		jpCedulaRIF.add(eCedulaRIF,UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,	new Insets(0,50,10,4)));
		jpCedulaRIF.add(cedulaRIF,UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx=14",	GridBagConstraints.WEST,new Insets(0,0,10,0)));
		
		//Numero Referencia
		campo = resources.getString("4.campo");
		// The second text field repeats the first field's setup with the "4.*" keys and its own
		// mask.
		sizeCampo = Integer.parseInt(resources.getString("4.size")); 

		eNumeroReferencia.setText(resources.getString("4.label"));
		parmValidacion.put(campo, resources.getString("4.minsize") + "," + 
								  resources.getString("4.size") + "," +
								  resources.getString("4.label"));
		numeroReferencia.setName(campo);
		numeroReferencia.setFont(new Font("Arial", Font.PLAIN, 18));
		numeroReferencia.setHorizontalAlignment(JTextField.LEFT);		
		mascaraNumeroReferencia = armarMascaraEnteros(numeroReferencia, sizeCampo);
		reconfigurarCampo(numeroReferencia, "texto", 18);
		
		numeroReferencia.setInputVerifier(new FormattedTextFieldVerifier());

		numeroReferencia.addActionListener(new ActionListener(){			
			public void actionPerformed(ActionEvent e) {		
				ayudaPanel.setIcon(imagenes.get(numeroReferencia.getName()));

				if (KeyboardEventHandler.isOnTime(configuracion)){
					//Desactiva el timer inactividad
					TimerInactividadPresidents.cancel();

					tvTeclado = TecladoVirtual.getInstance(parent,configuracion,resources.getString("4.label"),
							2,numeroReferencia,mascaraNumeroReferencia);
					
					if (TimerInactividadPresidents.isIndTimeInactividad() || !tvTeclado.isButtonFlag()){
						TimerInactividadPresidents.cancelTV();	
						windowAction("cmd.cancel");
					}else{
						//Reactiva el timer inactividad
						TimerInactividadPresidents.init();
					}
				}
			}
		});	
		
		numeroReferencia.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){		
				ayudaPanel.setIcon(imagenes.get(numeroReferencia.getName()));

				if (KeyboardEventHandler.isOnTime(configuracion)){
					//Desactiva el timer inactividad
					TimerInactividadPresidents.cancel();

					tvTeclado = TecladoVirtual.getInstance(parent,configuracion,resources.getString("4.label"),
							2,numeroReferencia,mascaraNumeroReferencia);
					
					if (TimerInactividadPresidents.isIndTimeInactividad() || !tvTeclado.isButtonFlag()){
						TimerInactividadPresidents.cancelTV();	
						windowAction("cmd.cancel");
					}else{
						//Reactiva el timer inactividad
						TimerInactividadPresidents.init();
					}
				}
			}

			public void mousePressed(MouseEvent e){}

			public void mouseReleased(MouseEvent e){}

			public void mouseEntered(MouseEvent e){}

			public void mouseExited(MouseEvent e){}			
		});
		
		numeroReferencia.addKeyListener(new ProcesoTeclado(numeroReferencia));

		numeroReferencia.addFocusListener(new FocusListener() 
        {
			public void focusGained(FocusEvent e) 
			{
				ayudaPanel.setIcon(imagenes.get(numeroReferencia.getName()));
			}			
			
			public void focusLost(FocusEvent e){}
		});
					
		jpNumeroReferencia.setLayout(new GridBagLayout());	
		jpNumeroReferencia.add(eNumeroReferencia,UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,	new Insets(0,16,10,4)));
		jpNumeroReferencia.add(numeroReferencia,UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,new Insets(0,0,10,0)));
		
		//Si esta con VP parametrizado
		try{
			
			// After armarTVerminal, vtIdSeleccionado is restyled like the text fields and placed
			// with eVTerminal in a new row panel.
			if (ConfiguracionVP.getInstance().isActivada()){
				super.armarTVerminal();
				
				vtIdSeleccionado.setFont(new Font("Arial", Font.PLAIN, 18));
		
				reconfigurarCampo(vtIdSeleccionado, "texto", 18);
			
				jpVTerminal = new JPanel();

				jpVTerminal.setLayout(new GridBagLayout());	
				jpVTerminal.add(eVTerminal,UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,	new Insets(0,87,0,5)));
				jpVTerminal.add(vtIdSeleccionado,UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=40",	GridBagConstraints.WEST,new Insets(0,0,10,0)));			
			}		
		
		}catch (Exception e) {
			// On failure the terminal row is left out; the other field panels are still added.
			this.excDialogo = new VPosException(e.getMessage());
			jpVTerminal = null;
		}	
		
		//Ubica los paneles de campos
		camposPanel.add(jpNumSeqX,UtilFormas.setGridContraints("gridx=0,gridy="+(cantCampos),
							GridBagConstraints.WEST,new Insets(3,10,0,10)));

		// cantCampos serves as gridy. jpNumSeqX went to its value on entry, and each later row
		// increments it first. Starting from 0, the rows land at 0, 1, 2 and 3, and the terminal
		// row at 4.
		cantCampos++;
		camposPanel.add(jpTipoIdentificacion,UtilFormas.setGridContraints("gridx=0,gridy="+(cantCampos),
				GridBagConstraints.WEST,new Insets(3,10,0,10)));
		
		cantCampos++;
		camposPanel.add(jpCedulaRIF,UtilFormas.setGridContraints("gridx=0,gridy="+(cantCampos),
				GridBagConstraints.WEST,new Insets(3,10,0,10)));

		cantCampos++;
		camposPanel.add(jpNumeroReferencia,UtilFormas.setGridContraints("gridx=0,gridy="+(cantCampos),
				GridBagConstraints.WEST,new Insets(0,10,0,10)));
		
		//Agrega el terminal virtual si fue armado
		if(jpVTerminal!=null){
			// The terminal row is added only when jpVTerminal is non-null, which the catch above
			// ensures is false after a failure.
			cantCampos++; 
		
			camposPanel.add(jpVTerminal,UtilFormas.setGridContraints("gridx=0,gridy="+(cantCampos),
					GridBagConstraints.WEST,new Insets(0,10,0,10)));
		}

	}
	
	/**
	 * Fills the identification combo in the iteration order of getListaTipoIdent. Each value is
	 * split on ':', and the part after the first colon plus the entry key are passed to InfoCombo;
	 * actionOK later stores getValor of the selection. For example, "A:B" passes "B" as the first
	 * argument. A value without a colon throws ArrayIndexOutOfBoundsException, which reaches the
	 * constructor's catch.
	 */
	private void cargaValoresTablas(){
		
		//tipoIdentificacion
		InfoCombo info = null;
		String[] partes = null;
		
		for (Map.Entry<String, String> entry:configuracionPresidents.getListaTipoIdent().entrySet())
		{
			partes = entry.getValue().split(":");
			
			info = new InfoCombo(partes[1], entry.getKey());
			tipoIdentificacion.addItem(info);

		}
				
		try{
			
			if (ConfiguracionVP.getInstance().isActivada()){
			}
			
		}catch(Exception e){
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}
		
	}
	
	
	/**
	 * Registers each bundle key "1.campo" through "N.campo" in imagenes with no icon, where N
	 * comes from window.campos. It also registers vtIdSeleccionado, then attaches icons from the
	 * camposAsistente section. A missing key is recorded in excDialogo and the loop goes on. A
	 * non-numeric window.campos aborts the method.
	 */
	private void cargaImagenesAyuda(){

		//Imagenes de Ayuda de la forma
		 
		String campo = "";
		
		int i = 0;
		int maxRef = Integer.parseInt(this.resources.getString("window.campos"));
		
		for(i = 0;i<maxRef;i++){
			try{
				//Carga el campo						
				campo = this.resources.getString((i+1) + ".campo");
				
				//Registra el campo sin imagen de ayuda				
				this.imagenes.put(campo, null);
	
			}catch (Exception e){
				this.excDialogo = new VPosException(e.getMessage());
			}
		}

		//Carga el campo del terminal virtual
		campo = "vtIdSeleccionado";
		this.imagenes.put(campo, imgTerminal);		
		//Campos Especiales
		
		int cantCampos = new Integer(this.configuracion.getVposAmpliado().getString("camposAsistente","cantCampos","0"));
		
		// This local cantCampos shadows the inherited one, so counting here does not move any row.
		// An absent count defaults to "0", meaning no special fields.
		for(i = 0;i<cantCampos;i++){
			// Each entry is read as "fieldKey,imagePath". A lookup that throws is logged with its
			// index and skipped.
			try{
				campo = this.configuracion.getVposAmpliado().getString("camposAsistente","campo" + String.valueOf(i+1),"0"); 
			} catch (Exception e) {
				log.error("pos " + i);
				continue;
			}
			
			String[] tokens = campo.split(",");
			
			// Only keys already registered receive an icon, so entries for unknown fields are
			// ignored. An absent entry yields "0", which matches only a field key of "0".
			if (this.imagenes.containsKey(tokens[0])){
				ImageIcon imagenAux = new ImageIcon(tokens[1]);
				this.imagenes.put(tokens[0], imagenAux);
			}
			
		}	

	}
	
	/**
	 * Sizes a component for about sizeBase-1 characters, using the width of "1" for "moneda" and
	 * "numerico" and the width of "A" otherwise. The height is the font ascent plus
	 * ThemeMetal.jComboHeight. For example, sizeBase 18 with an "A" 10 pixels wide gives a width
	 * of 170. The component also gets the theme font one point smaller and a white background,
	 * replacing any font set before the call.
	 */
	private void reconfigurarCampo (JComponent jc, String tipo, int sizeBase){
		int width = 0;
		int height = 0;
		
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font(fontOriginal.getFamily(), Font.PLAIN, fontOriginal.getSize()-1);
		
		FontMetrics metrics = jc.getFontMetrics(fontNuevo);

		if (tipo.equals("moneda") || tipo.equals("numerico")){
			width = ((sizeBase)-1) * metrics.stringWidth("1");
		}else{
			width = ((sizeBase)-1) * metrics.stringWidth("A");
		}
		
		height = metrics.getAscent() + ThemeMetal.jComboHeight;
		
		Dimension jcDimension = new Dimension(width,height);
		
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);
		jc.setBackground(Color.WHITE);
	}
	
	
	/**
	 * Checks only the lower length bound stored in parmValidacion under the field's name. The
	 * input must be an AppJFormattedTextField whose name is registered there.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			// The message is reset each run, so a stale error is never shown for a field that now
			// passes.
			mensajeError = " ";
			
			AppJFormattedTextField ftf = (AppJFormattedTextField) input;
			String text = ftf.getText();
			text = text.trim();
			String[] parametros = parmValidacion.get(ftf.getName()).split(",");
			
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]); 
			
			// For example, with minsize 6, the text "123" fails. Both branches set the same
			// message.
			if(text.length() < minsize){
				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
			} 
			
			
			// A failed check gives the user one pass through TecladoVirtual when isOnTime allows.
			// The mask is chosen by field name: "cedulaIdentidad" gets mascaraCedulaRIF, and any
			// other name gets mascaraNumeroReferencia. If the inactivity flag was raised
			// meanwhile, the dialog cancels itself; otherwise the timer restarts and the edited
			// text is re-read.
			if (!retorno){
				if (KeyboardEventHandler.isOnTime(configuracion)){
					//Desactiva el timer inactividad
					TimerInactividadPresidents.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent,configuracion,parametros[2],
							2,ftf,
							((ftf.getName().equals("cedulaIdentidad")?mascaraCedulaRIF   :mascaraNumeroReferencia)));
					
					if (TimerInactividadPresidents.isIndTimeInactividad()){			
						TimerInactividadPresidents.cancelTV();	
						windowAction("cmd.cancel");
					}else{
						TimerInactividadPresidents.init();
						TimerInactividadPresidents.cancelTV();
						text = ftf.getText();
						text = text.trim();
						mensajeError="";
					}
				}
				
				//Revalida la longitud del dato luego del teclado virtual
				retorno = text.length() >= minsize;	
			}
			
			// If "123" becomes "123456" in the keyboard with minsize 6, the recheck passes and the
			// notification is cleared. Without the keyboard, the old text is tested again and
			// fails.
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			} 
			else {
				mensajesPanel.setNotificacion(mensajeError);
			}

			// The background always returns to white here, which is why actionOK applies cyan only
			// after this returns.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		/**
		 * Focus may leave only when verify succeeds.
		 */
		public boolean shouldYieldFocus(JComponent input) {

			// Every attempt to move focus out of the field runs the full check, including the
			// notification and possibly the virtual keyboard.
			return verify(input);
		} 
	}
	


}
