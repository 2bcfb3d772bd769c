/*
 * Builds and shows a Swing dialog for an extended annulment that displays a sequence number and
 * collects an identification type, an identity document number and a reference number. It adds a
 * virtual-terminal row when that feature is active. The constructor loads the resource bundle,
 * fills the identification combo from configuration, registers a help image per field and builds
 * the field rows. It then lays out messages, fields, help image and buttons before showing itself.
 * Focus, clicks or actions on a field swap the help panel's icon to the image registered under
 * that field's name. On OK, actionOK checks both text fields with their input verifiers and copies
 * accepted values into the shared DatosPresidents object, while setup failures are kept in
 * excDialogo rather than thrown.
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
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoAnulacionAmpliado extends AbstractDialogoBase {
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoAnulacionAmpliado.class);
	
	/**
	 * Row panel pairing the caption eNumSeqX with numSeqX, a read-only JLabel rather than an
	 * editable field, which shows the sequence number taken from datosPresidents.
	 */
	private JPanel jpNumSeqX = new JPanel();
	private JLabel eNumSeqX = new JLabel(); 
	private JLabel numSeqX = new JLabel(); 
	
	private ImageIcon imgTerminal = null;
	
	//Cacheamos la fuente original desde el Themes.class
    private Font fontOriginal = ThemeMetal.userFont;
		
	public DialogoAnulacionAmpliado(JFrame parent, ConfiguracionVU configuracion,
			ConfiguracionPresidents configuracionPresidents, DatosPresidents datosPresidents,
			Map<String, CamposEspeciales> valoresEspecialesDialogo) {
		// The bundle must load before cargaImagenesAyuda and construirPanelCampos, which read all
		// their keys from resources; a failure here is only recorded in excDialogo and
		// construction continues.
		super(parent, configuracion, datosPresidents, valoresEspecialesDialogo);
		log.info("constructor");
		
		try{
			this.configuracionPresidents = configuracionPresidents;	
			String resourceFile = "ve.com.megasoft.presidents.resources.bundles.AnulacionPresidents";
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			
		}catch(Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		// Configuración del panel principal
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250,250));
		
		// Order matters: the combo is filled and the help-image keys registered before
		// construirPanelCampos sets the first help icon from them. An exception in any of the
		// three skips the remaining ones but not the button and layout code below.
		try{
			cargaValoresTablas();
			cargaImagenesAyuda();
			construirPanelCampos();
			
		}catch(Exception e){
			excDialogo = new VPosException(e.getMessage());
		}
		
		// Both buttons reset the help icon the same way and pass their event to windowAction.
		construirPanelBotones("Continuar", "Cancelar");
		
		// Acción del botón OK
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				ayudaPanel.setIcon(imagenes.get(imgTerminal));
				windowAction(event);
			}
		});

		// Acción del botón Cancel
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				ayudaPanel.setIcon(imagenes.get(imgTerminal));
				windowAction(event);
				
			}
		});
		
		ayudaPanel.setPreferredSize(new Dimension(267,410)); 
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// A missing window.title key leaves the title empty instead of aborting construction.
		String title = "";
		try{
			title = resources.getString("window.title");
		}catch(Exception e){}

		// Construccion del panel principal (columna 1)
		jContentPane.setLayout(new GridBagLayout());
		
		int pos = 0;

		// Three grid rows: row 0 spans both columns with the message panel, row 1 puts the fields
		// in column 0 beside the help image in column 1, and row 2 spans both columns with the
		// buttons; the literal gridy=2 equals pos after its two increments.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth=" + 2 +",fill="+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,0,0)));
		pos++;
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="+ pos, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="+ pos, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=" + 2 +",fill="+ GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0,0,0,0)));
		// Fin construccion del panel principal
		
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		
		// pack sizes the dialog from the preferred sizes set above, so it must follow every add;
		// the dialog is then placed at the parent's top-left corner and kept above other windows.
		pack();
		
		// FOCUS HACK
		FocusHack fh = new FocusHack(this);
		fh.start();
		
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);
		
		//Iniciamos el reloj del timer de inactividad (timeout)
		TimerInactividadPresidents.start(this);
		// start receives this dialog and init then resets the clock; the combo's listeners call
		// init again on each selection or key press, so activity there delays the timeout.
		TimerInactividadPresidents.init();
		
		setVisible(true);
	}
			
	/**
	 * Returns false when a field fails its verifier: that field turns cyan and takes focus, and
	 * later fields are not checked, so an invalid document number hides any error in the reference
	 * number. The inactivity timer is cancelled and the identification type stored before any
	 * check, on either outcome. An empty combo gives a null selection, and info.getValor() then
	 * throws.
	 */
	@Override
	/**
	 * Acción del botón OK
	 */
	protected boolean actionOK(){
		TimerInactividadPresidents.cancel();
		
		InfoCombo info = (InfoCombo)tipoIdentificacion.getSelectedItem();
		datosPresidents.setTipoIdentificacion(info.getValor());
		
		if(cedulaRIF.getInputVerifier() != null && !cedulaRIF.getInputVerifier().verify(cedulaRIF)){
			/** No pasa la validacion */
			cedulaRIF.setBackground(Color.CYAN);
			cedulaRIF.requestFocusInWindow();
			return false;
		}else{
			datosPresidents.setCedulaIdentidad(cedulaRIF.getText().trim());
		}
		
		if(numeroReferencia.getInputVerifier() != null && !numeroReferencia.getInputVerifier().verify(numeroReferencia)){
			/** No pasa la validacion */
			numeroReferencia.setBackground(Color.CYAN);
			numeroReferencia.requestFocusInWindow();
			return false;
		}else{
			// The reference number is stored in datosPresidents as the OTP code.
			datosPresidents.setCodigoOTP(numeroReferencia.getText().trim());
		}
		
		return true;
	}	
	
	/** Construir el panel de campos */
	private void construirPanelCampos(){
		// Each row reads its caption and field name from the bundle keys N.label and N.campo, and
		// the two text fields also read N.size and N.minsize. The name given with setName is the
		// key into imagenes for that field's help icon. A non-numeric N.size throws
		// NumberFormatException, which ends this method and leaves every later row unbuilt.
		Border bo = modelo.getBorder();
		modelo.getFont();
		
		eNumSeqX.setText(resources.getString("1.label"));
		campo = resources.getString("1.campo");
		numSeqX.setName(campo);  
		numSeqX.setFont(new Font("Arial", Font.PLAIN, 18));
		numSeqX.setBorder(bo);
		numSeqX.setOpaque(true);
		numSeqX.setBackground(Color.white);
		numSeqX.setText(datosPresidents.getNumSeqX() + "");
		// reconfigurarCampo replaces the Arial font set just above with the reduced theme font
		// and, for sizeBase 10, sets a width of nine digit widths.
		reconfigurarCampo(numSeqX, "numerico", 10);
		
		jpNumSeqX.setLayout(new GridBagLayout());
		jpNumSeqX.add(eNumSeqX, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+ 5 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,25,10,5)));
		jpNumSeqX.add(numSeqX, UtilFormas.setGridContraints("gridx=2,gridy=0,ipadx="+ 40, GridBagConstraints.WEST, new Insets(0,11,10,0)));
				
		eTipoIdentificacion.setText(resources.getString("2.label"));
		campo = resources.getString("2.campo");
		
		tipoIdentificacion.setName(campo);  
		tipoIdentificacion.setFont(new Font("Arial", Font.PLAIN, 18));
		tipoIdentificacion.setBackground(Color.white);
		reconfigurarCombo(tipoIdentificacion);

		// Choosing an item fires this item listener for both the deselect and the select, and also
		// the action listener below. Each stores the same value and resets the timer, so the
		// repeats change nothing.
		tipoIdentificacion.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){

				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
				InfoCombo info = (InfoCombo)tipoIdentificacion.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());
				//Reiniciamos el reloj del timer de inactividad
				TimerInactividadPresidents.init();
			}
		});
		tipoIdentificacion.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				//Reiniciamos el reloj del timer de inactividad
				TimerInactividadPresidents.init();
			}
		});
		tipoIdentificacion.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
				InfoCombo info = (InfoCombo)tipoIdentificacion.getSelectedItem();
				datosPresidents.setTipoIdentificacion(info.getValor());
				//Reiniciamos el reloj del timer de inactividad
				TimerInactividadPresidents.init();
			}
		});
		
		tipoIdentificacion.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName()));
			}
			public void focusLost(FocusEvent e){}
		});
		// The combo's help image is shown first, before any field has gained focus.
		ayudaPanel.setIcon(imagenes.get(tipoIdentificacion.getName() ) );

		
		jpTipoIdentificacion.setLayout(new GridBagLayout());
		jpTipoIdentificacion.add(eTipoIdentificacion, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+ 14 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,32,10,3)));
		jpTipoIdentificacion.add(tipoIdentificacion, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx="+ 20 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,10,0)));
		

		// Cedula RIF
		campo = resources.getString("3.campo");
		sizeCampo = Integer.parseInt(resources.getString("3.size"));
		eCedulaRIF.setText(resources.getString("3.label"));
		
		// Validation parameters are stored under the field name as minsize,size,label; with
		// 3.minsize=6 and 3.size=10 the entry begins "6,10,".
		parmValidacion.put(campo,resources.getString("3.minsize")+","+resources.getString("3.size")+","+resources.getString("3.label"));
		cedulaRIF.setName(campo);
		cedulaRIF.setFont(new Font("Arial", Font.PLAIN, 18));
		cedulaRIF.setHorizontalAlignment(JTextField.LEFT);
			
		// sizeCampo must be parsed before this call, since the integer mask takes its length from
		// it.
		mascaraCedulaRIF = armarMascaraEnteros(cedulaRIF, sizeCampo);
		reconfigurarCampo(cedulaRIF, "texto", 18);
		
		// With a verifier set, the getInputVerifier() check in actionOK always runs for this
		// field.
		cedulaRIF.setInputVerifier(new FormattedTextFieldVerifier());
		
		cedulaRIF.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));
			}
		});
		
		cedulaRIF.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));}
			public void mousePressed(MouseEvent e){}
			public void mouseReleased(MouseEvent e){}
			public void mouseEntered(MouseEvent e){}
			public void mouseExited(MouseEvent e){}
		});
		
		cedulaRIF.addKeyListener(new ProcesoTeclado(cedulaRIF));
		
		cedulaRIF.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				ayudaPanel.setIcon(imagenes.get(cedulaRIF.getName()));
			}
			public void focusLost(FocusEvent e){}
		});

		jpCedulaRIF.setLayout(new GridBagLayout());
		jpCedulaRIF.add(eCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+ 14 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,50,10,4)));
		jpCedulaRIF.add(cedulaRIF, UtilFormas.setGridContraints("ipadx="+ 55 + ",gridx=1,gridy=0,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,10,0)));
		
		
		// Numero de referencia
		campo = resources.getString("4.campo");
		// campo and sizeCampo are shared fields overwritten for each row, so this row must read
		// its own keys before building its mask and validation entry.
		sizeCampo = Integer.parseInt(resources.getString("4.size"));
		eNumeroReferencia.setText(resources.getString("4.label"));
		parmValidacion.put(campo,resources.getString("4.minsize")+","+resources.getString("4.size")+","+resources.getString("4.label"));
		numeroReferencia.setName(campo);
		numeroReferencia.setFont(new Font("Arial", Font.PLAIN, 18));
		numeroReferencia.setHorizontalAlignment(JTextField.LEFT);
			
		mascaraNumeroReferencia = armarMascaraEnteros(numeroReferencia, sizeCampo);
		reconfigurarCampo(numeroReferencia, "texto", 18);
		
		numeroReferencia.setInputVerifier(new FormattedTextFieldVerifier());
		
		numeroReferencia.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ayudaPanel.setIcon(imagenes.get(numeroReferencia.getName()));
			}
		});
		
		numeroReferencia.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
				ayudaPanel.setIcon(imagenes.get(numeroReferencia.getName()));}
			public void mousePressed(MouseEvent e){}
			public void mouseReleased(MouseEvent e){}
			public void mouseEntered(MouseEvent e){}
			public void mouseExited(MouseEvent e){}
		});
		
		numeroReferencia.addKeyListener(new ProcesoTeclado(numeroReferencia));
		
		numeroReferencia.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				ayudaPanel.setIcon(imagenes.get(numeroReferencia.getName()));
			}
			public void focusLost(FocusEvent e){}
		});

		jpNumeroReferencia.setLayout(new GridBagLayout());
		jpNumeroReferencia.add(eNumeroReferencia, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+ 14 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,16,10,4)));
		jpNumeroReferencia.add(numeroReferencia, UtilFormas.setGridContraints("ipadx="+ 55 + ",gridx=1,gridy=0,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,10,0)));
		
		// On failure the terminal row is left out; the other rows are still added.
		try{
			//Si tenemos Virtual Terminal activa
			if (ConfiguracionVP.getInstance().isActivada() == true ){
				super.armarTVerminal();
				vtIdSeleccionado.setFont(new Font("Arial", Font.PLAIN, 18));
				reconfigurarCampo(vtIdSeleccionado, "texto", 18);
				
				jpVTerminal = new JPanel();
				jpVTerminal.setLayout(new GridBagLayout());
				jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx="+ 14 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(0,87,0,5)));
				jpVTerminal.add(vtIdSeleccionado, UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx="+ 40, GridBagConstraints.WEST, new Insets(0,0,10,0)));
			}
		}
		catch(Exception e){
			excDialogo = new VPosException(e.getMessage());
			jpVTerminal = null;
		}
				
		// Rows are stacked using the inherited counter cantCampos, advanced before each later row;
		// starting from 0, the four fixed rows take gridy 0 to 3 and the terminal row takes 4.
		camposPanel.add(jpNumSeqX, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3,10,0,10)));
				
		cantCampos++;
		camposPanel.add(jpTipoIdentificacion, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3,10,0,10)));
		
		cantCampos++;
		camposPanel.add(jpCedulaRIF, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(3,10,0,10)));
		
		cantCampos++;
		camposPanel.add(jpNumeroReferencia, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0,10,0,10)));
		
		if(jpVTerminal != null){
			cantCampos++;
			camposPanel.add(jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos, GridBagConstraints.WEST, new Insets(0,10,0,10)));
		}
	}
		
	/** Carga de valores de las tablas */
	private void cargaValoresTablas(){
		// Combo items are added in the iteration order of the configuration map.
		InfoCombo info = null;
		String[] partes = null;
		
		//Carga de tipos de identificacion
		for (Map.Entry<String, String> entry : configuracionPresidents.getListaTipoIdent().entrySet()) {
			// Each value is read as "code:text"; partes[1] is the text shown and the map key is the
			// stored value. For "a:Texto" the combo shows "Texto". A value with no ':' throws.
			partes = entry.getValue().split(":");
			info = new InfoCombo(partes[1], entry.getKey());
			tipoIdentificacion.addItem(info);
		}
				
		// Both branches end the method, so this check adds no items; its only lasting effect is
		// recording a failure in excDialogo.
		try{
			//Consulta si la Virtual Terminal esta activa; no carga nada adicional
			if (ConfiguracionVP.getInstance().isActivada() == true ){
				return;
			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}
	}
	
	/** Carga las imagenes iniciales */
	private void cargaImagenesAyuda(){
		// Registers every help-image key with a null image, then replaces the image of any
		// registered key named in the camposAsistente configuration. The local cantCampos below
		// counts configuration entries and does not touch the inherited cantCampos used for grid
		// rows.
		String campo = "";
		int i = 0;
		ImageIcon imagenAux;
		
		// Recuperar las imagenes de los campos definidos por defecto
		int maxRef = Integer.parseInt(resources.getString("window.campos"));
		// window.campos gives the number of bundle fields; with 4, keys 1.campo through 4.campo
		// are registered. A missing key only records excDialogo, and the loop goes on.
		for(i=0; i < maxRef; i++)
		{
			try{
				campo = resources.getString((i+1)+".campo");
				imagenes.put(campo, null);
			}catch(Exception e){
				excDialogo = new VPosException(e.getMessage());
			}
		}
		campo = "vtIdSeleccionado";
		imagenes.put(campo, null);
		
		//Revisamos si se ha cambiado alguna imagen para campos existentes y si se ha agregado algun campo al fomulario
		int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0")).intValue();
		for(i=0;i<cantCampos;i++)
		{
			try{
				campo = configuracion.getVposAmpliado().getString("camposAsistente", "campo" + String.valueOf(i + 1),"0");
			}catch(Exception e){
				log.error("pos " + i);
				continue;
			}
			
			// Each entry is read as name,imagePath. Names that are not already registered are
			// ignored, so configuration can only swap images here, not add fields. A registered
			// name with no comma has no second token and throws ArrayIndexOutOfBoundsException.
			String [] tokens = campo.split(",");
			if(imagenes.containsKey(tokens[0]))
			{
				imagenAux = new ImageIcon(tokens[1]);
				imagenes.put(tokens[0], imagenAux);
			}
		}
	}

		//El método reconfigura el campo a un tamaño
		//estipulado.
		private void reconfigurarCampo(JComponent jc, String tipo, int sizeBase) {
			// Width is sizeBase minus one characters of the reduced theme font, measured with "1"
			// for moneda or numerico and "A" otherwise: for sizeBase 18 and an 8-pixel "A", that
			// is 17 × 8 = 136 pixels. Height is the font ascent plus ThemeMetal.jComboHeight. This
			// local fontOriginal reads ThemeMetal.userFont on each call and hides the field of the
			// same name.
			Font fontOriginal = ThemeMetal.userFont;
	        Font fontNuevo = new Font(fontOriginal.getFamily(), fontOriginal.PLAIN, fontOriginal.getSize() - 1);
	        FontMetrics metrics =  jc.getFontMetrics(fontNuevo);
	        int width = 0;
	        if (tipo.equals("moneda") || tipo.equals("numerico")){
	        	width = (sizeBase-1) * metrics.stringWidth("1");
	        } else {
	        	width = (sizeBase-1) * metrics.stringWidth("A");
	        }
	        int height = metrics.getAscent()+ThemeMetal.jComboHeight;
	        Dimension jcDimension = new Dimension(width, height);
	        jc.setPreferredSize(jcDimension);
	        jc.setFont (fontNuevo);
	        jc.setBackground(Color.WHITE);
	    }
		
}
