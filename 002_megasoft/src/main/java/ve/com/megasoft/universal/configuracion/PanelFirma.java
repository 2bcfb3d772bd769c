/*
 * Builds a Swing configuration panel for signature capture, loads its starting values from the
 * 2vposconf.ini file, and writes them back when the user saves. The constructor opens the shared
 * configurations and the ini file, then lazily builds two bordered panels (capture parameters and
 * capture region) through getters that each create their component once and reuse it. An edit/save
 * button toggles between editing and locked states, using its disabled icon as the state flag.
 * Saving writes every field into the sections firmaS03 and firmaS04 of the same IniFile instance
 * opened at construction, then locks the fields again.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.ConfiguracionFirma;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

/**
 * Panel de configuración de la firma.
 */
public class PanelFirma extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Define un objeto Logger.
	 */
	private static final Logger log=LogManager.getLogger(PanelFirma.class);

	/**
	 * Atributo que indica el contenedor de la ventana.
	 */
	private JFrame parent;
	/**
	 * Definicion de imagenes usadas dentro de la clase.
	 */
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
	/**
	 * Together with IMAGEN_GUARDAR, these two icons are swapped on the edit/save button, and
	 * windowAction compares the disabled icon by reference to tell which state the panel is in.
	 */
	private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;
	/**
	 * Atributo que contiene los datos originales del archivo de configuración.
	 */
	private ConfiguracionVU configuracion;
	/**
	 * Atributo que contiene los datos originales del archivo de configuración del VP.
	 */
	private ConfiguracionVP sistConfiguracion;
	/**
	 * Atributo que contiene los datos originales del archivo de configuracion 2vposconf.ini
	 */
	private ConfiguracionFirma configuracionFirma;	
	/**
	 * Atributo con el archivo de configuración.
	 */
	private IniFile vpos2Conf;
	/**
	 * Atributo para definir una mascara.
	 */
	MaskFormatter mascara;

	/** Paneles internos a la clase **/
	private JPanel infoParametros; // contiene el panel de parametros de captura
	private JPanel infoTiempos; 
	private JPanel infoImagen; 
	private JPanel infoRegion;
	/**
	 * Single edit/save toggle button; its action command is EDIT_GENERAL and its disabled icon
	 * records the current mode.
	 */
	private AppJButton saveGeneral;
	
	// etiquetas
	private JLabel jlTiempoEsperaInicio;
	private JLabel jlTiempoEsperaFin;
	private JLabel jlModoAlmacenamiento;
	private JLabel jlResolucionImagen;
	private JLabel jlFormatoImagen;
	
	/** Campos del panel infoParametros **/
	private JSpinner tiempoInicio;
	private JSpinner tiempoFin;
	private JCheckBox cbModoDespliegue;
	/**
	 * Combo whose selected index (0 Big Endian, 1 Little Endian) is read from and written to the
	 * ini file as an integer.
	 */
	private JComboBox modoAlmacenamiento;
	private JSpinner resolucionImagen;
	/**
	 * Combo whose selected index (0 to 6, in the order of its seven entries) is the stored image
	 * format number.
	 */
	private JComboBox formatoImagen;
	private JCheckBox cbMemoriaFlash;
	/** Etiquetas del panel infoRegion **/
	private JLabel jlInicioX;
	private JLabel jlInicioY;
	private JLabel jlFinX;
	private JLabel jlFinY;
	/** Campos del panel infoRegion **/
	private JSpinner inicioX;
	private JSpinner inicioY;
	private JSpinner finX;
	private JSpinner finY;
	
	/** Acciones **/
	protected static final String EDIT_GENERAL = "editGeneral";
	
	/**
	 * Constructor de la clase.
	 */
	public PanelFirma(JFrame Parent){
		super(new GridBagLayout());
		
		// Every lazy getter builds its component only while the field is null, so these fields
		// must start as null for the panel to be built.
		this.configuracion = null;
		this.infoParametros = null;
		this.infoTiempos = null;
		this.infoImagen = null;
		this.infoRegion = null;
		this.saveGeneral = null;
		this.jlTiempoEsperaInicio = null;
		this.jlTiempoEsperaFin = null;
		this.jlModoAlmacenamiento = null;
		this.jlResolucionImagen = null;
		this.jlFormatoImagen = null;
		this.tiempoInicio = null;
		this.tiempoFin = null;
		this.cbModoDespliegue = null;
		this.modoAlmacenamiento  = null;
		this.resolucionImagen  = null;
		this.formatoImagen = null;
		this.cbMemoriaFlash = null;
		this.jlInicioX = null;
		this.jlInicioY = null;
		this.jlFinX = null;
		this.jlFinY = null;
		this.inicioX = null;
		this.inicioY = null;
		this.finX = null;
		this.finY = null;
		
		this.parent = Parent;
		try {
			// Configuracion general
			this.configuracion = ConfiguracionVU.getInstance();
			// Both shared configurations must load before the ini file is opened; a failure here
			// is handled by the catch below.
			this.sistConfiguracion = ConfiguracionVP.getInstance();
		} 
		catch (Exception e) {
			// If either shared configuration cannot be obtained, the constructor returns before
			// adding any component. The panel stays empty, the error is only logged, and every field
			// remains null.
			log.error("Error al cargar la configuración general", e);
			return;
		}

		try {
			// Configuracion referente a la firma.
			vpos2Conf = new IniFile(new StringBuilder().append(ConfiguracionVU.getRutaConf()).append("2vposconf.ini").toString());
			// The file name is appended directly to whatever getRutaConf returns, with no
			// separator added; the same vpos2Conf instance is later used by guardarCamposGeneral
			// to write changes.
			configuracionFirma = new ConfiguracionFirma(vpos2Conf);
		}
		catch (Exception e) {
			// A failure to open or parse 2vposconf.ini also leaves the panel empty; the error is only logged.
			log.error("Error al cargar el archivo de configuración 2vposconf.ini", e);
			return;
		}
		
		// The parameters panel is built first because its getters create the label objects that
		// the spinner and combo getters then attach with setLabelFor.
		this.add(this.getinfoParametros(), UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(20, 5, 0, 5)));
		// Both panels must exist before desactivarCamposGeneral runs, since that method
		// dereferences every input field and would throw NullPointerException on a field still
		// null.
		this.add(this.getInfoRegion(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(20, 5, 0, 5)));
		
		// Desactivar campos generales
		desactivarCamposGeneral();
		
		// The button is added after the fields are locked, so the panel first appears in read-only
		// mode with the edit icon showing.
		this.add(this.getsaveGeneral(), UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, new Insets(20, 5, 140, 5)));
	}
	
	/**
	 * Panel de parámetros de captura (tiempos de espera e imagen).
	 * @return JPanel
	 */
	private JPanel getinfoParametros(){
		// Built once; later calls return the same panel. The capture times and image settings go
		// into two nested bordered subpanels stacked inside it.
		if (this.infoParametros == null) {
			// panel de parametros
			this.infoParametros = new JPanel();
			this.infoParametros.setLayout(new GridBagLayout());
			
			// panel de tiempo de espera
			this.infoTiempos =  new JPanel();
			this.infoTiempos.setLayout(new GridBagLayout());
			
			// panel de parametros de imagen
			this.infoImagen =  new JPanel();
			this.infoImagen.setLayout(new GridBagLayout());

			TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Parámetros de Captura ",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,Color.BLACK);
			border.setTitleFont(new Font("Dialog",Font.BOLD, 11));
			this.infoParametros.setBorder(border);

			TitledBorder border2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Tiempo de Espera (segundos) ",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,Color.BLACK);
			border2.setTitleFont(new Font("Dialog",Font.BOLD, 11));
			this.infoTiempos.setBorder(border2);
			
			TitledBorder border3 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Imagen ",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,Color.BLACK);
			border3.setTitleFont(new Font("Dialog",Font.BOLD, 11));
			this.infoImagen.setBorder(border3);
			
			// Each label is created before its field's getter is called, because those getters
			// call setLabelFor on the label; reversing the order raises NullPointerException.
			jlTiempoEsperaInicio = new JLabel();
			jlTiempoEsperaInicio.setText("Por el inicio de la firma: ");
			jlTiempoEsperaInicio.setFont(new Font("Dialog", Font.BOLD, 12));
			jlTiempoEsperaInicio.setDisplayedMnemonic(KeyEvent.VK_I);
			jlTiempoEsperaInicio.setHorizontalAlignment(SwingConstants.LEFT);
			jlTiempoEsperaInicio.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoTiempos.add(jlTiempoEsperaInicio,UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,2,5,5)));
			
			this.infoTiempos.add(getTiempoInicio(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(10,0,5,20)));
			
			jlTiempoEsperaFin= new JLabel();
			jlTiempoEsperaFin.setText("Mostrar opciones Retry/OK luego de firmar: ");
			jlTiempoEsperaFin.setDisplayedMnemonic(KeyEvent.VK_F);
			jlTiempoEsperaFin.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoTiempos.add(jlTiempoEsperaFin,UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0,0,2,5)));
			
			this.infoTiempos.add(getTiempoFin(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(0,0,2,0)));
			
			// Construir el panel de imagen
			this.infoImagen.add(getModoDespliegue(), UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,5,0)));
			
			// Row 1 of the image subpanel holds resolution in columns 0 and 1 and format in
			// columns 2 and 3.
			jlResolucionImagen = new JLabel();
			jlResolucionImagen.setText("Resolución Imagen: ");
			jlResolucionImagen.setDisplayedMnemonic(KeyEvent.VK_R);
			jlResolucionImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoImagen.add(jlResolucionImagen,UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,5,5,10)));
			
			this.infoImagen.add(getResolucionImagen(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0,0,5,30)));
			
			jlFormatoImagen = new JLabel();
			jlFormatoImagen.setText("Formato Imagen: ");
			jlFormatoImagen.setDisplayedMnemonic(KeyEvent.VK_T);
			jlFormatoImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlFormatoImagen.setHorizontalAlignment(SwingConstants.RIGHT);
			this.infoImagen.add(jlFormatoImagen,UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.WEST, new Insets(0,0,5,10)));
			
			this.infoImagen.add(getFormatoImagen(), UtilFormas.setGridContraints("gridx=3,gridy=1", GridBagConstraints.WEST, new Insets(0,0,5,10)));
			
			jlModoAlmacenamiento = new JLabel();
			jlModoAlmacenamiento.setText("Modo de Almacenamiento: ");
			jlModoAlmacenamiento.setDisplayedMnemonic(KeyEvent.VK_A);
			jlModoAlmacenamiento.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoImagen.add(jlModoAlmacenamiento,UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0,5,5,5)));
			
			this.infoImagen.add(getModoAlmacenamiento(), UtilFormas.setGridContraints("gridx=1,gridy=2", GridBagConstraints.WEST, new Insets(0,0,5,20)));		
			
			// The flash checkbox shares row 0 with the display-mode checkbox, which spans columns
			// 0 and 1, so this one sits in columns 2 and 3.
			this.infoImagen.add(getMemoriaFlash(), UtilFormas.setGridContraints("gridx=2,gridy=0,gridwidth=2", GridBagConstraints.WEST, new Insets(0,0,5,5)));
			
			// The times subpanel sits in row 0 and the image subpanel in row 1, both stretched
			// horizontally to the same width.
			this.infoParametros.add(this.infoTiempos,UtilFormas.setGridContraints("gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5,0,5,0)));
			this.infoParametros.add(this.infoImagen, UtilFormas.setGridContraints("gridx=0,gridy=1,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5,0,10,0)));
			
		}
		// The guard avoids building the debug string when debug logging is off; every getter below
		// repeats this pattern.
		if (log.isDebugEnabled()){
			log.debug("infoParametros:"+infoParametros);
		}
		return this.infoParametros;
	}
	
	/**
	 * Tiempo de espera en la captura de firma hasta que se reciba el primer punto.
	 *
	 */
	private JSpinner getTiempoInicio(){
		// Allowed range is 0 to 300 seconds in steps of 1; 300 seconds is the five-minute limit
		// noted below.
		if (this.tiempoInicio == null) {
			int min = 0;
			int max = 300; // 5 minutos
			int step = 1;
			int initValue = (configuracionFirma.getTiempoInicio());
			// SpinnerNumberModel throws IllegalArgumentException when the stored value lies
			// outside min and max, for example 350 here, and that exception leaves the constructor
			// uncaught.
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.tiempoInicio = new JSpinner(model);
			
			tiempoInicio.setToolTipText("Indique el tiempo máximo de espera para que el usuario comience a firmar");
			tiempoInicio.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlTiempoEsperaInicio.setLabelFor(tiempoInicio);
		}
		if (log.isDebugEnabled()){
			log.debug("tiempoInicio:"+tiempoInicio);
		}
		return this.tiempoInicio;
	}
	
	/**
	 * Tiempo de espera en la captura de firma después que el usuario termina de firmar.
	 *
	 */
	private JSpinner getTiempoFin() {
		// Same 0 to 300 second range as the start time, initialised from the stored end time.
		if (this.tiempoFin == null) {
			int min = 0;
			int max = 300;
			int step = 1;
			int initValue = (configuracionFirma.getTiempoFin());
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.tiempoFin = new JSpinner(model);
			
			tiempoFin.setToolTipText("Indique el tiempo máximo que la aplicación esperará después que el usuario termine de firmar");
			tiempoFin.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlTiempoEsperaFin.setLabelFor(tiempoFin);
		}
		if (log.isDebugEnabled()){
			log.debug("tiempoFin:"+tiempoFin);
		}
		return tiempoFin;
	}
	
	/**
	 * Función para obtener el modo de despliegue de la imagen.
	 */
	private JCheckBox getModoDespliegue(){
		if (cbModoDespliegue == null) {
			cbModoDespliegue = new JCheckBox("Borrar pantalla antes de firmar");
			cbModoDespliegue.setToolTipText("Indique el modo de despliegue de la imagen");
			// Checked only when the stored value is exactly 1; any other value, such as 0 or 2,
			// shows unchecked, and saving then writes 0.
			cbModoDespliegue.setSelected(configuracionFirma.getModoDespliegue()==1);
			cbModoDespliegue.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()){
			log.debug("cbModoDespliegue:"+cbModoDespliegue);
		}
		return cbModoDespliegue;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private JComboBox getModoAlmacenamiento() {
		if (modoAlmacenamiento == null) {
			modoAlmacenamiento = new JComboBox(new Object[] { "Big Endian","Little Endian"});
			modoAlmacenamiento.setFont(new Font("Dialog", Font.PLAIN, 12));
			modoAlmacenamiento.setPreferredSize(new Dimension(100,21));
			modoAlmacenamiento.setToolTipText("Indique el modo de almacenamiento de la imagen");
			// The stored integer is used directly as the list index; a value other than -1, 0 or 1
			// makes JComboBox throw IllegalArgumentException.
			modoAlmacenamiento.setSelectedIndex(configuracionFirma.getModoAlmacenamiento());
			jlModoAlmacenamiento.setLabelFor(modoAlmacenamiento);
		}
		if (log.isDebugEnabled()){
			log.debug("modoAlmacenamiento:"+modoAlmacenamiento);
		}
		return modoAlmacenamiento;
	}

	private JSpinner getResolucionImagen(){
		if (this.resolucionImagen ==null){
			int min = 0;
			// Resolution is limited to 0 to 999 in steps of 1.
			int max = 999;
			int step = 1;
			int initValue = (configuracionFirma.getResolucion());
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.resolucionImagen = new JSpinner(model);
			
			resolucionImagen.setToolTipText("Indique la resolución de la imagen");
			resolucionImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlResolucionImagen.setLabelFor(resolucionImagen);
		}
		if (log.isDebugEnabled()){
			log.debug("resolucionImagen:"+resolucionImagen);
		}
		return resolucionImagen;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private JComboBox getFormatoImagen(){
		if(this.formatoImagen == null){
			formatoImagen = new JComboBox(new Object[] { "VFI RAW", "100 DPI TIF", "200 DPI TIF",  "300 DPI TIF","400 DPI TIF", "3-Byte ASCII", "BMP" });
			formatoImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			formatoImagen.setPreferredSize(new Dimension(100,21));
			formatoImagen.setToolTipText("Indique el formato de almacenamiento de la imagen");
			// The stored format number must be between -1 and 6 to be a valid index for these
			// seven entries.
			formatoImagen.setSelectedIndex(configuracionFirma.getFormatoImagen());
			formatoImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlFormatoImagen.setLabelFor(formatoImagen);
		}
		if (log.isDebugEnabled()){
			log.debug("formatoImagen:"+formatoImagen);
		}
		return formatoImagen;
	}

	private JCheckBox getMemoriaFlash(){
		if(this.cbMemoriaFlash == null){
			this.cbMemoriaFlash = new JCheckBox("Usar Memoria Flash");
			cbMemoriaFlash.setToolTipText("Indique si la imagen debe ser almacenada en memoria flash");
			// Same rule as the display-mode checkbox: selected only when the stored value equals
			// 1.
			cbMemoriaFlash.setSelected(configuracionFirma.getMemoriaFlash()==1);
			cbMemoriaFlash.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()){
			log.debug("cbMemoriaFlash:"+cbMemoriaFlash);
		}
		return cbMemoriaFlash;
	}

	private AppJButton getsaveGeneral(){
		if (this.saveGeneral == null) {
			this.saveGeneral = new AppJButton();
			this.saveGeneral.setPreferredSize(new Dimension(50,20));
			// The starting pair (edit icon shown, save icon as disabled icon) marks the locked
			// state that windowAction checks for.
			this.saveGeneral.setIcon(IMAGEN_EDITAR);
			this.saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
			this.saveGeneral.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					windowAction(e);
				}
			});
			// windowAction acts only on this command string, so changing it here requires the same
			// change in the constant.
			this.saveGeneral.setActionCommand(EDIT_GENERAL);
		}
		if (log.isDebugEnabled()){
			log.debug("saveGeneral:"+saveGeneral);
		}
		return this.saveGeneral;
	}
	
	/**
	 * Panel de region de captura.
	 * */
	private JPanel getInfoRegion(){
		// Built once; the two coordinate rows (start and end) each hold an X spinner in column 1
		// and a Y spinner in column 3.
		if (this.infoRegion == null) {
			// panel de region
			this.infoRegion = new JPanel();
			this.infoRegion.setLayout(new GridBagLayout());
			
			TitledBorder border2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Región de Captura ",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,null);
			border2.setTitleColor(Color.BLACK);
			border2.setTitleFont(new Font("Dialog",Font.BOLD, 11));
			this.infoRegion.setBorder(border2);
			
			jlInicioX = new JLabel();
			jlInicioX.setText("Coordenada de inicio de la pantalla.................         Eje X: ");
			jlInicioX.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoRegion.add(jlInicioX,UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,5,5,10)));
			
			this.infoRegion.add(getInicioX(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,0,5,20)));
			
			jlInicioY = new JLabel();
			jlInicioY.setText("Eje Y: ");
			jlInicioY.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoRegion.add(jlInicioY,UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0,5,5,10)));
			
			this.infoRegion.add(getInicioY(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(0,0,5,20)));
			
			jlFinX = new JLabel();
			jlFinX.setText("Coordenada de fin de la pantalla......................         Eje X: ");
			jlFinX.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoRegion.add(jlFinX,UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,5,5,10)));
			
			this.infoRegion.add(getFinX(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0,0,5,20)));
			
			jlFinY = new JLabel();
			jlFinY.setText("Eje Y: ");
			jlFinY.setFont(new Font("Dialog", Font.PLAIN, 12));
			this.infoRegion.add(jlFinY,UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.WEST, new Insets(0,5,5,10)));
			
			this.infoRegion.add(getFinY(), UtilFormas.setGridContraints("gridx=3,gridy=1", GridBagConstraints.WEST, new Insets(0,0,5,20)));
		}
		if (log.isDebugEnabled()){
			log.debug("infoRegion:"+infoRegion);
		}
		return this.infoRegion;
	}
	
	/**
	 * Coordenada de inicio de captura de la firma en el eje x.
	 * 
	 */
	private JSpinner getInicioX(){
		if (this.inicioX == null) {
			int min = 0;
			// X coordinates range from 0 to 320 and Y coordinates from 0 to 220; an out-of-range
			// stored value makes the spinner model throw IllegalArgumentException.
			int max = 320;
			int step = 1;
			int initValue = (configuracionFirma.getInicioEjeX());
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.inicioX = new JSpinner(model);
			inicioX.setToolTipText("Indique la coordenada de inicio en el eje x de la pantalla");
			inicioX.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlInicioX.setLabelFor(inicioX);
		}
		if (log.isDebugEnabled()){
			log.debug("inicioX:"+inicioX);
		}
		return this.inicioX;
	}
	
	/**
	 * Coordenada de inicio de captura de la firma en el eje y.
	 * 
	 */
	private JSpinner getInicioY(){
		if (this.inicioY == null) {
			int min = 0;
			// Y uses the smaller 0 to 220 range, shared with finY.
			int max = 220;
			int step = 1;
			int initValue = (configuracionFirma.getInicioEjeY());
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.inicioY = new JSpinner(model);
			inicioY.setToolTipText("Indique la coordenada de inicio en el eje y de la pantalla");
			inicioY.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlInicioY.setLabelFor(inicioY);
		}
		if (log.isDebugEnabled()){
			log.debug("inicioY:"+inicioY);
		}
		return this.inicioY;
	}
	
	/**
	 * Coordenada de fin de captura de la firma en el eje x.
	 * 
	 */
	private JSpinner getFinX(){
		if (this.finX == null) {
			int min = 0;
			// End X uses the same 0 to 320 range as start X; nothing here checks that the end lies
			// after the start.
			int max = 320;
			int step = 1;
			int initValue = (configuracionFirma.getFinEjeX());
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.finX = new JSpinner(model);
			finX.setToolTipText("Indique la coordenada de fin en el eje x de la pantalla");
			finX.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlFinX.setLabelFor(finX);
		}
		if (log.isDebugEnabled()){
			log.debug("finX:"+finX);
		}
		return this.finX;
	}
	
	/**
	 * Coordenada de fin de captura de la firma en el eje y.
	 * 
	 */
	private JSpinner getFinY(){
		if (this.finY == null) {
			int min = 0;
			int max = 220;
			int step = 1;
			int initValue = (configuracionFirma.getFinEjeY());
			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
			this.finY = new JSpinner(model);
			finY.setToolTipText("Indique la coordenada de fin en el eje y de la pantalla");
			finY.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlFinY.setLabelFor(finY);
		}
		if (log.isDebugEnabled()){
			log.debug("finY:"+finY);
		}
		return this.finY;
	}
	
	/**
	 * Alterna entre el modo de edición y el de guardado de los campos.
	 */
	private void windowAction(Object actionCommand){
		// Accepts either the ActionEvent from the button listener or any object whose toString
		// gives the command.
		if (log.isDebugEnabled()){
			log.debug("actionCommand:"+actionCommand);
		}
		String cmd = null;
		if (actionCommand != null){
			if (actionCommand instanceof ActionEvent){
				cmd=((ActionEvent)actionCommand).getActionCommand();
			}
			else{
				cmd=actionCommand.toString();
			}
		}
		if (log.isDebugEnabled()){
			log.debug("cmd:"+cmd);
		}
		// Commands other than EDIT_GENERAL fall through and change nothing.
		if (cmd.equals(EDIT_GENERAL)){
			// A disabled icon equal to the save icon means the panel is locked: the click swaps
			// the icons and unlocks the fields. Otherwise the panel is in edit mode, and the click
			// restores the locked icons, saves and locks.
			if (saveGeneral.getDisabledIcon()==IMAGEN_GUARDAR){
				saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
				saveGeneral.setIcon(IMAGEN_GUARDAR);
				activarCamposGeneral();
			}
			else{
				saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
				saveGeneral.setIcon(IMAGEN_EDITAR);
				
				// Values are saved before the fields are locked again; the locking also happens
				// when saving fails, because guardarCamposGeneral catches its own error.
				guardarCamposGeneral();
				desactivarCamposGeneral();
			}
		}
	}
	
	private void activarCamposGeneral(){
		// Every input field is unlocked, and focus goes to the start-time spinner so typing can
		// begin at once.
		tiempoInicio.setEnabled(true);
		tiempoFin.setEnabled(true);
		cbModoDespliegue.setEnabled(true);
		modoAlmacenamiento.setEnabled(true);
		resolucionImagen.setEnabled(true);
		formatoImagen.setEnabled(true);
		cbMemoriaFlash.setEnabled(true);
		tiempoInicio.requestFocusInWindow();
		inicioX.setEnabled(true);
		inicioY.setEnabled(true);
		finX.setEnabled(true);
		finY.setEnabled(true);
	}
	
	private void desactivarCamposGeneral(){
		// Locks the same eleven fields that activarCamposGeneral unlocks; a new field must be
		// added to both methods and to guardarCamposGeneral.
		tiempoInicio.setEnabled(false);
		tiempoFin.setEnabled(false);
		cbModoDespliegue.setEnabled(false);
		modoAlmacenamiento.setEnabled(false);
		resolucionImagen.setEnabled(false);
		formatoImagen.setEnabled(false);
		cbMemoriaFlash.setEnabled(false);
		inicioX.setEnabled(false);
		inicioY.setEnabled(false);
		finX.setEnabled(false);
		finY.setEnabled(false);
	}

	/**
	 * Guarda los valores de los campos en el archivo 2vposconf.ini.
	 * */
	private void guardarCamposGeneral(){
		try {
			// Spinner values are written as strings from their Integer values, while combos and
			// checkboxes below are written with setInt.
			vpos2Conf.setString("firmaS03", "tiempoInicio", tiempoInicio.getValue().toString());
			vpos2Conf.setString("firmaS03", "tiempoFin", tiempoFin.getValue().toString());
			// Checkboxes are stored as 1 when selected and 0 otherwise, matching the ==1 test used
			// when loading.
			vpos2Conf.setInt("firmaS03", "modoDespliegue", (cbModoDespliegue.isSelected())?1:0);
			// The stored value is the list index, for example 1 for Little Endian, which
			// getModoAlmacenamiento uses again on the next load.
			vpos2Conf.setInt("firmaS03", "modoAlmacenamiento", modoAlmacenamiento.getSelectedIndex());
			vpos2Conf.setString("firmaS03", "resolucion", resolucionImagen.getValue().toString());
			vpos2Conf.setInt("firmaS03", "formato", formatoImagen.getSelectedIndex());
			vpos2Conf.setInt("firmaS03", "memoriaFlash", (cbMemoriaFlash.isSelected())?1:0);
			
			// Region coordinates go to section firmaS04, while the capture parameters above go to
			// firmaS03.
			vpos2Conf.setString("firmaS04", "inicioEjeX", inicioX.getValue().toString());
			vpos2Conf.setString("firmaS04", "inicioEjeY", inicioY.getValue().toString());
			vpos2Conf.setString("firmaS04", "finEjeX", finX.getValue().toString());
			vpos2Conf.setString("firmaS04", "finEjeY", finY.getValue().toString());
			
			// flush is called only after all eleven keys have been set; if any earlier call
			// throws, flush is skipped.
			vpos2Conf.flush();
		} catch (VPosException e) {
			// On failure the error is logged and a modal error dialog is shown over the parent
			// frame; the exception is not passed on to windowAction.
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini", "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
		}
	}
}
