/*
 * Builds a Swing configuration panel with three titled sections: voucher header and printing,
 * output directories, and closing-report options. Their controls are filled from the
 * ConfiguracionVP singleton, and one box is read straight from the INI file. The constructor
 * builds each section through lazy getters and then disables its inputs. Each section has one
 * edit/save button whose action command reaches windowAction: a first click enables the section's
 * inputs, and a second click writes them to the INI file through IniFile, flushes it, refreshes
 * the in-memory configuration and disables the inputs again. The button's disabled icon is the
 * only record of which mode a section is in.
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

/**
 * Controls are kept in fields so that windowAction and the activar, desactivar and guardar helpers
 * can reach them after construction. Those helpers assume the section getters have already run and
 * created every control they touch.
 */
public class PanelVouchers extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(PanelVouchers.class);
	/**
	 * Owner frame for the error and notice dialogs shown by the three save helpers.
	 */
	private JFrame parent;
	/**
	 * The edit and save icons double as mode markers. windowAction compares a button's disabled
	 * icon by reference against IMAGEN_GUARDAR, so these must stay the same instances obtained
	 * from ConfiguracionVU.
	 */
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
	private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;
	/**
	 * Directory-button icons: the active one shows while the route section is in edit mode, the
	 * inactive one while its buttons are disabled.
	 */
	private static final ImageIcon IMAGEN_DIR_ACTIVO = ConfiguracionVU.iDirectorioActivo;
	private static final ImageIcon IMAGEN_DIR_INACTIVO = ConfiguracionVU.iDirectorioInactivo;
	/**
	 * Used here only to obtain the OLB services path that guardarCamposRutas compares against.
	 */
	ConfiguracionVU configuracion;
	/**
	 * Source of every initial control value except the bank-header box. The general section also
	 * writes its saved values back through its setters.
	 */
	ConfiguracionVP sistConfiguracion;
	MaskFormatter mascara;
	/**
	 * INI file obtained from sistConfiguracion in the constructor; every save helper writes keys
	 * into it and then flushes it.
	 */
	IniFile vposFile;
	private JPanel infoGeneral = null;
	private JPanel infoGeneralAux1 = null;
	private JPanel infoGeneralAux2 = null;
	private JPanel infoRutas = null;
	private JPanel infoCierre = null;
	private AppJButton saveGeneral = null;
	private AppJButton saveRutas = null;
	private AppJButton saveCierre = null;
	private AppJButton directorioVouchers = null;
	private AppJButton directorioTimer = null;
	private JCheckBox cbPrinterFiscal = null;
	private JCheckBox cbIgualCero = null;
	private JCheckBox cbDetalle = null;
	private JCheckBox cbLealtadDebito = null;
	private JCheckBox cbLealtadCredito = null;
	private JCheckBox cbSaltoLinea = null;
	private JCheckBox cbMarca = null;
	private JCheckBox cbEncabezadoBanco = null;
	private JCheckBox cbResumenBanco = null;
	private JCheckBox cbDetalleBanco = null;
	private JCheckBox cbConsolidado = null;
	private JComboBox cbCopias = null;	
	private JCheckBox cbDetalleMesero = null;
	private JCheckBox cbImpresionTransacciones = null;
	private JLabel jlComercio = null;
	private JLabel jlLocalidad = null;
	private JLabel jlRif = null;
	private JLabel jlcopias = null;
	private JLabel jlRutaVouchers = null;
	private JLabel jlRutaTimer = null;
	private JLabel jlAux1 = null;
	private JLabel jlAux2 = null;
	private AppJFormattedTextField comercio = null;
	private AppJFormattedTextField localidad = null;
	private AppJFormattedTextField rif = null;
	private AppJFormattedTextField rutaVouchers = null;
	private AppJFormattedTextField rutaTimer = null;
	/**
	 * These strings connect each button to its branch in windowAction. Both sides read the same
	 * field, so changing a value here keeps them in step.
	 */
	protected String EDIT_GENERAL = "editGeneral";
	protected String EDIT_RUTAS = "editRutas";
	protected String EDIT_CIERRE = "editCierre";
	protected String SELECT_VOUCHER = "selectVoucher";
	protected String SELECT_TIMER = "selectTimer";

	public PanelVouchers(JFrame parent) {
		super(new GridBagLayout());
		this.parent = parent;
		// If either singleton lookup throws, the constructor returns at once. The panel then has
		// no sections and vposFile stays null.
		try{
			configuracion = ConfiguracionVU.getInstance(); 
			sistConfiguracion = ConfiguracionVP.getInstance();
		}catch (Exception e){
			return;
		}
		vposFile = sistConfiguracion.getVposConf();
		// Each section is added to its grid row and then disabled immediately. The disable helpers
		// dereference controls that only the matching getter creates, so each getter call must
		// come before its desactivar call.
		add(getinfoGeneral(),UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=2", 
															GridBagConstraints.CENTER, new Insets(20, 5, 0, 5)));
		desactivarCamposGeneral();
		add(getInfoRutas(),UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2",
														GridBagConstraints.CENTER, new Insets(20, 5, 0, 5)));
		desactivarCamposRutas();
		// The larger bottom inset of 50 leaves space under the last section.
		add(getInfoCierre(),UtilFormas.setGridContraints("gridx=0,gridy=2,fill=2",
														  GridBagConstraints.CENTER, new Insets(20, 5, 50, 5)));
		desactivarCamposCierre();
	}

	/**
	 * Builds the header/printing section once and returns the cached panel on later calls. Aux1
	 * holds the name, locality and RIF rows. Aux2 holds the copies row with the fiscal-printer box
	 * and the save button.
	 */
	private JPanel getinfoGeneral() {
		if (infoGeneral == null) {
			infoGeneral = new JPanel();
			infoGeneral.setLayout(new GridBagLayout());
			infoGeneralAux1 = new JPanel();
			infoGeneralAux1.setLayout(new GridBagLayout());
			infoGeneralAux2 = new JPanel();
			infoGeneralAux2.setLayout(new GridBagLayout());
			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" Encabezado / Impresión ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoGeneral.setBorder(titledBorder);
			// Each label is created before its field getter runs, because the getter calls
			// setLabelFor on the label and would fail if the label were still null.
			jlComercio = new JLabel();
			jlComercio.setText("Nombre del comercio: ");
			jlComercio.setFont(new Font("Dialog", Font.BOLD, 12));
			// Together with the setLabelFor call in getComercio, this mnemonic lets Alt+C move
			// focus to the name field.
			jlComercio.setDisplayedMnemonic(KeyEvent.VK_C);
			jlComercio.setHorizontalAlignment(SwingConstants.LEFT);
			// This second setFont call replaces the bold font set two lines above, so the label
			// renders plain like the others.
			jlComercio.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux1.add(jlComercio, UtilFormas.setGridContraints("gridx=0,gridy=0",
																		  GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoGeneralAux1.add(getComercio(), UtilFormas.setGridContraints("gridx=1,gridy=0",
																			 GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			jlLocalidad = new JLabel();
			jlLocalidad.setText("Localidad: ");
			jlLocalidad.setDisplayedMnemonic(KeyEvent.VK_L);
			jlLocalidad.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux1.add(jlLocalidad, UtilFormas.setGridContraints("gridx=0,gridy=1",
																		   GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoGeneralAux1.add(getLocalidad(), UtilFormas.setGridContraints("gridx=1,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 20)));
			jlRif = new JLabel();
			jlRif.setText("R.I.F.: ");
			jlRif.setDisplayedMnemonic(KeyEvent.VK_R);
			jlRif.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux1.add(jlRif, UtilFormas.setGridContraints("gridx=0,gridy=2",
																	 GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoGeneralAux1.add(getRif(), UtilFormas.setGridContraints("gridx=1,gridy=2",
																	   GridBagConstraints.WEST, new Insets(0, 0, 2, 20)));
			// Invisible spacer whose right inset of 50 pads the right side of the
			// name/locality/RIF grid.
			jlAux2 = new JLabel();
			jlAux2.setFont(new Font("Dialog", Font.BOLD, 24));
			jlAux2.setPreferredSize(new Dimension(7, 20));
			jlAux2.setText(" ");
			infoGeneralAux1.add(jlAux2, UtilFormas.setGridContraints("gridx=3,gridy=0",
					GridBagConstraints.EAST, new Insets(0, 0, 2, 50)));
			jlcopias = new JLabel();
			jlcopias.setText("Número de copias: ");
			jlcopias.setDisplayedMnemonic(KeyEvent.VK_N);
			jlcopias.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux2.add(jlcopias, UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 28)));
			infoGeneralAux2.add(getCbCopias(), UtilFormas.setGridContraints("gridx=1,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 5)));
			// Spacer whose right inset of 110 pushes the fiscal-printer box and save button toward
			// the right edge of the row.
			jlAux1 = new JLabel();
			jlAux1.setFont(new Font("Dialog", Font.BOLD, 24));
			jlAux1.setPreferredSize(new Dimension(7, 20));
			jlAux1.setText(" ");
			infoGeneralAux2.add(jlAux1, UtilFormas.setGridContraints("gridx=2,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 0, 110)));
			infoGeneralAux2.add(getCbPrinterFiscal(),UtilFormas.setGridContraints("gridx=3,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 40)));
			infoGeneralAux2.add(getsaveGeneral(), UtilFormas.setGridContraints("gridx=4,gridy=0",
																				 GridBagConstraints.EAST, new Insets(0, 0, 2, 1)));
			
			infoGeneral.add(infoGeneralAux1, UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2",
					GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
			
			infoGeneral.add(infoGeneralAux2, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2",
																		   GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		}
		// The component is logged on every call, including calls that only return the cached
		// instance.
		if (log.isDebugEnabled()) {
			log.debug("infoGeneral:" + infoGeneral);
		}
		return infoGeneral;
	}
	
	/**
	 * Starts with the header text from getEncabezado1; guardarCamposGeneral stores it trimmed
	 * under voucher/encabezado.
	 */
	private AppJFormattedTextField getComercio() {
		if (comercio == null) {
			comercio = new AppJFormattedTextField();
			comercio.setColumns(28);
			comercio.setToolTipText("Indique el nombre del comercio");
			comercio.setHorizontalAlignment(SwingConstants.LEFT);
			comercio.setText(sistConfiguracion.getEncabezado1());
			comercio.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlComercio.setLabelFor(comercio);
		}
		if (log.isDebugEnabled()) {
			log.debug("comercio:" + comercio);
		}
		return comercio;
	}
	
	/**
	 * Starts with getLocalidad and is stored trimmed under voucher/localidad.
	 */
	private AppJFormattedTextField getLocalidad() {
		if (localidad == null) {
			localidad = new AppJFormattedTextField();
			localidad.setColumns(28);
			localidad.setToolTipText("Indique la localidad del comercio");
			localidad.setHorizontalAlignment(SwingConstants.LEFT);
			localidad.setText(sistConfiguracion.getLocalidad());
			localidad.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlLocalidad.setLabelFor(localidad);
		}
		if (log.isDebugEnabled()) {
			log.debug("localidad:" + localidad);
		}
		return localidad;
	}
	
	/**
	 * Starts with getRif and is stored trimmed under voucher/rif.
	 */
	private AppJFormattedTextField getRif() {
		if (rif == null) {
			rif = new AppJFormattedTextField();
			rif.setColumns(28);
			rif.setToolTipText("Indique el RIF del comercio");
			rif.setHorizontalAlignment(SwingConstants.LEFT);
			rif.setText(sistConfiguracion.getRif());
			rif.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlRif.setLabelFor(rif);
		}
		if (log.isDebugEnabled()) {
			log.debug("rif:" + rif);
		}
		return rif;
	}
	
	/**
	 * Offers only "1" and "2". A stored copy count of exactly 1 selects "1", and every other
	 * stored value, including 0 or 3, selects "2".
	 */
	private JComboBox getCbCopias() {
		if (cbCopias == null) {
			String[] stCopias = new String[2];
			stCopias[0]="1";
			stCopias[1]="2";
			cbCopias = new JComboBox<String>(stCopias);
			cbCopias.setToolTipText("Indique el número de copias de vouchers a imprimir");
			int index = sistConfiguracion.getCopias();
			// Worked example: getCopias() returns 0, index becomes 2, and setSelectedIndex(1)
			// shows "2". Saving that section then writes 2, not 0.
			index=index==1?index:2;
			cbCopias.setSelectedIndex(index-1);
			cbCopias.setFont(new Font("Dialog", Font.PLAIN, 12));
			cbCopias.setPreferredSize(new Dimension(40, 21));
			jlcopias.setLabelFor(cbCopias);
		}
		if (log.isDebugEnabled()) {
			log.debug("cbCopias:" + cbCopias);
		}
		return cbCopias;
	}
	
	/**
	 * Checked only when the stored value is exactly 1; it is written back as 1 or 0 under
	 * printerfiscal/printerfiscal.
	 */
	private JCheckBox getCbPrinterFiscal() {
		if (cbPrinterFiscal == null) {
			cbPrinterFiscal = new JCheckBox("Uso de Impresora Fiscal");
			cbPrinterFiscal.setSelected(sistConfiguracion.getPrinterfiscal()==1);
			cbPrinterFiscal.setToolTipText("Indique si será empleada una impresora fiscal");
			cbPrinterFiscal.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbPrinterFiscal:" + cbPrinterFiscal);
		}
		return cbPrinterFiscal;
	}
	
	/**
	 * Starts in view mode, with the edit icon shown and the save icon as the disabled icon.
	 * windowAction reads that disabled icon to tell which way the next click goes.
	 */
	private AppJButton getsaveGeneral() {
		if (saveGeneral == null) {
			saveGeneral = new AppJButton();
			saveGeneral.setPreferredSize(new Dimension(25, 20));
			saveGeneral.setIcon(IMAGEN_EDITAR);
			saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
			saveGeneral.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});
			saveGeneral.setActionCommand(EDIT_GENERAL);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveGeneral:" + saveGeneral);
		}
		return saveGeneral;
	}

	/**
	 * Builds the routes section once. Each path field sits between its label and a
	 * directory-chooser button, and the section's save button goes at column 4 of the second row.
	 */
	private JPanel getInfoRutas() {
		if (infoRutas == null) {
			infoRutas = new JPanel();
			infoRutas.setLayout(new GridBagLayout());
			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" Rutas ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null);
			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoRutas.setBorder(titledBorder1);
			jlRutaVouchers = new JLabel();
			jlRutaVouchers.setText("Vouchers: ");
			jlRutaVouchers.setToolTipText("");
			jlRutaVouchers.setDisplayedMnemonic(KeyEvent.VK_H);
			jlRutaVouchers.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoRutas.add(jlRutaVouchers, UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoRutas.add(getRutaVouchers(), UtilFormas.setGridContraints("gridx=1,gridy=0",
																		  GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoRutas.add(getDirectorioVouchers(), UtilFormas.setGridContraints("gridx=2,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			jlRutaTimer = new JLabel();
			// The trailing spaces widen this label's preferred size, which sets the width of the
			// label column for both rows.
			jlRutaTimer.setText("Timer Tracking:             ");
			jlRutaTimer.setDisplayedMnemonic(KeyEvent.VK_T);
			jlRutaTimer.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoRutas.add(jlRutaTimer, UtilFormas.setGridContraints("gridx=0,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoRutas.add(getRutaTimer(), UtilFormas.setGridContraints("gridx=1,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoRutas.add(getDirectorioTimer(), UtilFormas.setGridContraints("gridx=2,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 52)));
			infoRutas.add(getsaveRutas(), UtilFormas.setGridContraints("gridx=4,gridy=1",
					GridBagConstraints.EAST, new Insets(0, 0, 2, 1)));
		}
		if (log.isDebugEnabled()) {
			log.debug("infoRutas:" + infoRutas);
		}
		return infoRutas;
	}
	
	/**
	 * Starts with getPath. On save it is trimmed, given a trailing separator if needed and stored
	 * under path/path.
	 */
	private AppJFormattedTextField getRutaVouchers() {
		if (rutaVouchers == null) {
			rutaVouchers = new AppJFormattedTextField();
			rutaVouchers.setColumns(26);
			rutaVouchers.setToolTipText("Indique la ruta donde serán ubicados los vouchers");
			rutaVouchers.setHorizontalAlignment(SwingConstants.LEFT);
			rutaVouchers.setText(sistConfiguracion.getPath());
			rutaVouchers.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlRutaVouchers.setLabelFor(rutaVouchers);
		}
		if (log.isDebugEnabled()) {
			log.debug("rutaVouchers:" + rutaVouchers);
		}
		return rutaVouchers;
	}
	
	/**
	 * Starts with getPathtimer. On save it is normalized the same way and stored under
	 * path/pathtimer.
	 */
	private AppJFormattedTextField getRutaTimer() {
		if (rutaTimer == null) {
			rutaTimer = new AppJFormattedTextField();
			rutaTimer.setColumns(26);
			rutaTimer.setToolTipText("Indique la ruta donde serán ubicados los archivos de timer tracking");
			rutaTimer.setHorizontalAlignment(SwingConstants.LEFT);
			rutaTimer.setText(sistConfiguracion.getPathtimer());
			rutaTimer.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlRutaTimer.setLabelFor(rutaTimer);
		}
		if (log.isDebugEnabled()) {
			log.debug("rutaTimer:" + rutaTimer);
		}
		return rutaTimer;
	}
	
	/**
	 * Opens a directory chooser through windowAction. It is disabled outside edit mode, so a path
	 * can only be picked after the section's edit button is pressed.
	 */
	private AppJButton getDirectorioVouchers() {
		if (directorioVouchers == null) {
			directorioVouchers = new AppJButton();
			directorioVouchers.setPreferredSize(new Dimension(25, 21));
			directorioVouchers.setIcon(IMAGEN_DIR_ACTIVO);
			directorioVouchers.setDisabledIcon(IMAGEN_DIR_INACTIVO);
			directorioVouchers.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});
			directorioVouchers.setActionCommand(SELECT_VOUCHER);
		}
		if (log.isDebugEnabled()) {
			log.debug("directorioVouchers:" + directorioVouchers);
		}
		return directorioVouchers;
	}
	
	/**
	 * Same behaviour as the vouchers chooser button, but the chosen directory fills the
	 * timer-tracking field.
	 */
	private AppJButton getDirectorioTimer() {
		if (directorioTimer == null) {
			directorioTimer = new AppJButton();
			directorioTimer.setPreferredSize(new Dimension(25, 21));
			directorioTimer.setIcon(IMAGEN_DIR_ACTIVO);
			directorioTimer.setDisabledIcon(IMAGEN_DIR_INACTIVO);
			directorioTimer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});
			directorioTimer.setActionCommand(SELECT_TIMER);
		}
		if (log.isDebugEnabled()) {
			log.debug("directorioTimer:" + directorioTimer);
		}
		return directorioTimer;
	}
	
	/**
	 * Edit/save toggle for the routes section, set up with the same icon convention as the general
	 * button.
	 */
	private AppJButton getsaveRutas() {
		if (saveRutas == null) {
			saveRutas = new AppJButton();
			saveRutas.setPreferredSize(new Dimension(25, 20));
			saveRutas.setIcon(IMAGEN_EDITAR);
			saveRutas.setDisabledIcon(IMAGEN_GUARDAR);
			saveRutas.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});
			saveRutas.setActionCommand(EDIT_RUTAS);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveRutas:" + saveRutas);
		}
		return saveRutas;
	}

	/**
	 * Builds the closing-report section once. The checkboxes are placed in two columns across grid
	 * rows 0 to 7, with the save button in column 2 of the last row.
	 */
	private JPanel getInfoCierre() {
		if (infoCierre == null) {
			infoCierre = new JPanel();
			infoCierre.setLayout(new GridBagLayout());
			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" Reporte de Cierre ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null);
			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoCierre.setBorder(titledBorder1);
			infoCierre.add(getCbDetalle(), UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbConsolidado(), UtilFormas.setGridContraints("gridx=0,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbMarca(), UtilFormas.setGridContraints("gridx=1,gridy=1",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbIgualCero(), UtilFormas.setGridContraints("gridx=0,gridy=3",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbSaltoLinea(), UtilFormas.setGridContraints("gridx=1,gridy=3",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbLealtadCredito(), UtilFormas.setGridContraints("gridx=0,gridy=4",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbLealtadDebito(), UtilFormas.setGridContraints("gridx=1,gridy=4",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbEncabezadoBanco(), UtilFormas.setGridContraints("gridx=0,gridy=5",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbResumenBanco(), UtilFormas.setGridContraints("gridx=1,gridy=5",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 35)));
			infoCierre.add(getCbDetalleBanco(), UtilFormas.setGridContraints("gridx=0,gridy=6",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbDetalleMesero(), UtilFormas.setGridContraints("gridx=1,gridy=6",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getCbImprimeTransacciones(), UtilFormas.setGridContraints("gridx=0,gridy=7",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(getSaveCierre(), UtilFormas.setGridContraints("gridx=2,gridy=7",
					GridBagConstraints.EAST, new Insets(0, 0, 2, 0)));
		}
		if (log.isDebugEnabled()) {
			log.debug("infoCierre:" + infoCierre);
		}
		return infoCierre;
	}
	
	/**
	 * Initial state comes from getImprimeFechaTrx()==1; the box is saved under
	 * cierrevoucher/detalle.
	 */
	private JCheckBox getCbDetalle() {
		if (cbDetalle == null) {
			cbDetalle = new JCheckBox("Mostrar fecha y hora en detalle de transacciones");
			cbDetalle.setSelected(sistConfiguracion.getImprimeFechaTrx()==1);
			cbDetalle.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalle:" + cbDetalle);
		}
		return cbDetalle;
	}

	/**
	 * Checked when getImprimeTransacciones() is 1; saved under
	 * cierrevoucher/imprimirTransacciones.
	 */
	private JCheckBox getCbImprimeTransacciones() {
		if (cbImpresionTransacciones == null) {
			cbImpresionTransacciones = new JCheckBox("Imprimir detalle de transacciones");
			cbImpresionTransacciones.setSelected(sistConfiguracion.getImprimeTransacciones()==1);
			cbImpresionTransacciones.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalle:" + cbImpresionTransacciones);
		}
		return cbImpresionTransacciones;
	}

	/**
	 * Mirrors isConsolidado and is saved under cierrevoucher/consolidado.
	 */
	private JCheckBox getCbConsolidado() {
		if (cbConsolidado == null) {
			cbConsolidado = new JCheckBox("Mostrar resumen consolidado");
			cbConsolidado.setSelected(sistConfiguracion.isConsolidado());
			cbConsolidado.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbConsolidado:" + cbConsolidado);
		}
		return cbConsolidado;
	}
	
	/**
	 * Mirrors isTotalMarca and is saved under cierrevoucher/totalMarca.
	 */
	private JCheckBox getCbMarca() {
		if (cbMarca == null) {
			cbMarca = new JCheckBox("Mostrar detalle por marca");
			cbMarca.setSelected(sistConfiguracion.isTotalMarca());
			cbMarca.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbMarca:" + cbMarca);
		}
		return cbMarca;
	}
	
	/**
	 * Mirrors isTotalCero and is saved under cierrevoucher/transaccionigualcero.
	 */
	private JCheckBox getCbIgualCero() {
		if (cbIgualCero == null) {
			cbIgualCero = new JCheckBox("Mostrar secciones de totales en cero");
			cbIgualCero.setSelected(sistConfiguracion.isTotalCero());
			cbIgualCero.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbIgualCero:" + cbIgualCero);
		}
		return cbIgualCero;
	}
	
	/**
	 * The box shows the inverse of isImprimeLealtadCredito, and guardarCamposCierre inverts it
	 * again on save. Example: the flag is false, so the box is checked, and saving while it is
	 * still checked writes 0.
	 */
	private JCheckBox getCbLealtadCredito() {
		if (cbLealtadCredito == null) {
			cbLealtadCredito = new JCheckBox("Detallar lealtad Crédito");
			cbLealtadCredito.setSelected(!sistConfiguracion.isImprimeLealtadCredito());
			cbLealtadCredito.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbLealtadCredito:" + cbLealtadCredito);
		}
		return cbLealtadCredito;
	}
	
	/**
	 * Uses the same inverted mapping as the credit box: checked means imprimeLealtadDebito is
	 * written as 0.
	 */
	private JCheckBox getCbLealtadDebito() {
		if (cbLealtadDebito == null) {
			cbLealtadDebito = new JCheckBox("Detallar lealtad Débito");
			cbLealtadDebito.setSelected(!sistConfiguracion.isImprimeLealtadDebito());
			cbLealtadDebito.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbLealtadDebito:" + cbLealtadDebito);
		}
		return cbLealtadDebito;
	}
	
	/**
	 * Mirrors isEspacio and is saved under cierrevoucher/saltolinea.
	 */
	private JCheckBox getCbSaltoLinea() {
		if (cbSaltoLinea == null) {
			cbSaltoLinea = new JCheckBox("Incluir líneas en blanco");
			cbSaltoLinea.setSelected(sistConfiguracion.isEspacio());
			cbSaltoLinea.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbSaltoLinea:" + cbSaltoLinea);
		}
		return cbSaltoLinea;
	}
	
	/**
	 * Loaded from vposFile and saved under cierrevoucher/encabezado1 by guardarCamposCierre.
	 */
	private JCheckBox getCbEncabezadoBanco() {
		if (cbEncabezadoBanco == null) {
			cbEncabezadoBanco = new JCheckBox("Mostrar encabezado por banco");
			cbEncabezadoBanco.setSelected(vposFile.getInt("cierrevoucher", "encabezado1", 0)==1);
			cbEncabezadoBanco.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbEncabezadoBanco:" + cbEncabezadoBanco);
		}
		return cbEncabezadoBanco;
	}
	
	/**
	 * Mirrors isResumenBanco and is saved under cierrevoucher/imprimetotalesbanco.
	 */
	private JCheckBox getCbResumenBanco() {
		if (cbResumenBanco == null) {
			cbResumenBanco = new JCheckBox("Mostrar resumen por banco");
			cbResumenBanco.setSelected(sistConfiguracion.isResumenBanco());
			cbResumenBanco.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbResumenBanco:" + cbResumenBanco);
		}
		return cbResumenBanco;
	}
	
	/**
	 * Checked only when getEnc2() is 1; saved under cierrevoucher/encabezado2.
	 */
	private JCheckBox getCbDetalleBanco() {
		if (cbDetalleBanco == null) {
			cbDetalleBanco = new JCheckBox("Mostrar detalle por banco");
			cbDetalleBanco.setSelected(sistConfiguracion.getEnc2()==1);
			cbDetalleBanco.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalleBanco:" + cbDetalleBanco);
		}
		return cbDetalleBanco;
	}
	
	/**
	 * Mirrors isReporteDetalladoMesero and is saved under cierrevoucher/reporteDetalladoMesero.
	 */
	private JCheckBox getCbDetalleMesero() {
		if (cbDetalleMesero == null) {
			cbDetalleMesero = new JCheckBox("Mostrar detalle por mesero");
			cbDetalleMesero.setSelected(sistConfiguracion.isReporteDetalladoMesero());
			cbDetalleMesero.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalleMesero:" + cbDetalleMesero);
		}
		return cbDetalleMesero;
	}

	/**
	 * Edit/save toggle for the closing-report section, set up like the other two.
	 */
	private AppJButton getSaveCierre() {
		if (saveCierre == null) {
			saveCierre = new AppJButton();
			saveCierre.setPreferredSize(new Dimension(25, 20));
			saveCierre.setIcon(IMAGEN_EDITAR);
			saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
			saveCierre.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});
			saveCierre.setActionCommand(EDIT_CIERRE);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveCierre:" + saveCierre);
		}
		return saveCierre;
	}

	/**
	 * Shared handler for all five buttons. It takes either an ActionEvent, whose action command is
	 * used, or any other object, whose toString() is used as the command.
	 */
	private void windowAction(Object actionCommand) {
		if (log.isDebugEnabled()) {
			log.debug("actionCommand:" + actionCommand);
		}
		String cmd = null;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("cmd:" + cmd);
		}
		// Mode toggle. While the disabled icon is IMAGEN_GUARDAR the section is in view mode, so a
		// click swaps the icons and enables the inputs. In edit mode a click swaps them back,
		// saves and disables the inputs. Nothing in this panel disables these buttons, so the
		// disabled icon acts purely as the mode flag.
		if (cmd.equals(EDIT_GENERAL)) {	
			if(saveGeneral.getDisabledIcon()== IMAGEN_GUARDAR){
				saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
				saveGeneral.setIcon(IMAGEN_GUARDAR);
				activarCamposGeneral();
			}else{
				// The icons are restored before saving, so even if the write fails the section
				// returns to view mode with the edited values still on screen.
				saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
				saveGeneral.setIcon(IMAGEN_EDITAR);
				guardarCamposGeneral();
				desactivarCamposGeneral();
			}
			
		} else if (cmd.equals(EDIT_RUTAS)){
			if(saveRutas.getDisabledIcon()== IMAGEN_GUARDAR){
				saveRutas.setDisabledIcon(IMAGEN_EDITAR);
				saveRutas.setIcon(IMAGEN_GUARDAR);
				activarCamposRutas();
			}else{
				saveRutas.setDisabledIcon(IMAGEN_GUARDAR);
				saveRutas.setIcon(IMAGEN_EDITAR);
				guardarCamposRutas();
				desactivarCamposRutas();
			}			
		} else if (cmd.equals(EDIT_CIERRE)){
			if(saveCierre.getDisabledIcon()== IMAGEN_GUARDAR){
				saveCierre.setDisabledIcon(IMAGEN_EDITAR);
				saveCierre.setIcon(IMAGEN_GUARDAR);
				activarCamposCierre();
			}else{
				saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
				saveCierre.setIcon(IMAGEN_EDITAR);
				guardarCamposCierre();
				desactivarCamposCierre();
			}			
		} else if (cmd.equals(SELECT_VOUCHER)){
			// The chooser accepts only directories and is anchored to the routes panel. If the
			// dialog is cancelled, the field keeps its old text.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    	int retval = chooser.showDialog(infoRutas, "Seleccionar");
	    	if (retval == JFileChooser.APPROVE_OPTION) {
	    		// Only the text field is updated here; nothing is written to the INI file until
	    		// the routes save click.
	    		rutaVouchers.setText(chooser.getSelectedFile().getAbsolutePath());
	    	}
		} else if (cmd.equals(SELECT_TIMER)){			
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    	int retval = chooser.showDialog(infoRutas, "Seleccionar");
	    	if (retval == JFileChooser.APPROVE_OPTION) {
	    		rutaTimer.setText(chooser.getSelectedFile().getAbsolutePath());
	    	} 
		} 
	}

	
	/**
	 * Enables the header/printing inputs and puts the cursor in the name field, ready for editing.
	 */
	private void activarCamposGeneral(){
		comercio.setEnabled(true);
		localidad.setEnabled(true);
		rif.setEnabled(true);
		cbCopias.setEnabled(true);
		cbPrinterFiscal.setEnabled(true);
		comercio.requestFocusInWindow();
	}
	
	/**
	 * Disables only the inputs; the save button stays enabled so it can switch the section back
	 * into edit mode.
	 */
	private void desactivarCamposGeneral(){
		comercio.setEnabled(false);
		localidad.setEnabled(false);
		rif.setEnabled(false);
		cbCopias.setEnabled(false);
		cbPrinterFiscal.setEnabled(false);
	}
	
	/**
	 * Writes the five header/printing values to the INI file, then copies them into
	 * sistConfiguracion. Unlike the other two save helpers, it updates the cached configuration
	 * through setters instead of calling reloadData.
	 */
	private void guardarCamposGeneral(){
		try {
			vposFile.setString("voucher", "encabezado", comercio.getText().trim());
			vposFile.setString("voucher", "localidad", localidad.getText().trim());
			vposFile.setInt("printerfiscal", "printerfiscal", cbPrinterFiscal.isSelected()?1:0);
			vposFile.setString("voucher", "rif", rif.getText().trim());
			// The selected item is always "1" or "2" because getCbCopias builds the combo from
			// those two strings only.
			vposFile.setInt("voucher", "copias", Integer.parseInt((String)cbCopias.getSelectedItem()));
			vposFile.flush();
			// These setters run only after flush returns. If any write or the flush throws
			// VPosException, the in-memory configuration keeps its old values and an error dialog
			// is shown.
			sistConfiguracion.setEncabezado1(comercio.getText().trim());
			sistConfiguracion.setLocalidad(localidad.getText().trim());
			sistConfiguracion.setPrinterfiscal(cbPrinterFiscal.isSelected()?1:0);
			sistConfiguracion.setRif(rif.getText().trim());
			sistConfiguracion.setCopias(Integer.parseInt((String)cbCopias.getSelectedItem()));			
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini", 
					"Configuración Vpos", JOptionPane.ERROR_MESSAGE);			
		}		 
	}
	
	/**
	 * Enables the path fields and chooser buttons, then focuses the vouchers chooser button.
	 */
	private void activarCamposRutas(){
		directorioVouchers.setEnabled(true);
		directorioTimer.setEnabled(true);
		rutaVouchers.setEnabled(true);
		rutaTimer.setEnabled(true);
		directorioVouchers.requestFocusInWindow();
	}
	
	private void desactivarCamposRutas(){
		directorioVouchers.setEnabled(false);
		directorioTimer.setEnabled(false);
		rutaVouchers.setEnabled(false);
		rutaTimer.setEnabled(false);
	}
	
	/**
	 * Normalizes both paths, stores them under the path section, flushes and reloads the
	 * configuration. If the saved timer path differs from the OLB services path and an OLB
	 * parameters file exists, it tells the user that the OLBPos configuration must be updated.
	 */
	private void guardarCamposRutas(){
		try {
			int len =0;
			String path = rutaVouchers.getText().trim();
			len=path.length();
			// Appends a backslash unless the path already ends in / or \. Example: "C:\vouchers"
			// becomes "C:\vouchers\", "data/" is left unchanged, and an empty field is stored as
			// an empty string.
			if(len > 0){
				char separador = path.charAt(len-1);
				path=separador=='/'||separador=='\\'?path:path+"\\";
			}			
			vposFile.setString("path", "path", path);
			path = rutaTimer.getText().trim();
			len = path.length();
			// Same normalization as above, applied to the timer-tracking path.
			if(path.length()>0){
				char separador = path.charAt(len-1);
				path=separador=='/'||separador=='\\'?path:path+"\\";	
			}
			vposFile.setString("path", "pathtimer", path);
			vposFile.flush();
			// Reloading ConfiguracionVP refreshes the cached values from the file just flushed, so
			// the rest of the program sees the new paths.
			ConfiguracionVP.reloadData();
			String pathOLB = configuracion.getPathApplServiciosOLB();
			// At this point path holds the normalized timer path, not the vouchers path. The
			// comparison ignores case, so "C:\OLB\" matches "c:\olb\" and no notice is shown.
			if (path.equalsIgnoreCase(pathOLB)) {
				return;
			}
			// The parameters file is looked for at the OLB services path followed by
			// "db/OLBP_001_PARAMETROS"; only if that file exists is the notice shown.
			String pathOLBParametros = configuracion.getPathApplServiciosOLB()+"db/";
			pathOLBParametros += "OLBP_001_PARAMETROS";
			if (UtilFile.existeArchivo(pathOLBParametros)) {
				OwnOptionPane.showMessageDialog(parent,"Debe actualizar la configuración del OLBPos", 
						"Configuración Vpos", JOptionPane.ERROR_MESSAGE);				
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini", 
											"Configuración Vpos", JOptionPane.ERROR_MESSAGE);			
		}		 
	}
		
	/**
	 * Enables all twelve closing-report checkboxes and focuses the first one.
	 */
	private void activarCamposCierre(){
		cbDetalle.setEnabled(true);
		cbConsolidado.setEnabled(true);
		cbMarca.setEnabled(true);
		cbIgualCero.setEnabled(true);
		cbSaltoLinea.setEnabled(true);
		cbLealtadCredito.setEnabled(true);
		cbLealtadDebito.setEnabled(true);
		cbEncabezadoBanco.setEnabled(true);
		cbResumenBanco.setEnabled(true);
		cbDetalleBanco.setEnabled(true);
		cbDetalleMesero.setEnabled(true);
		cbImpresionTransacciones.setEnabled(true);
		cbDetalle.requestFocusInWindow();
	}
	
	/**
	 * Disables the same twelve checkboxes that activarCamposCierre enables.
	 */
	private void desactivarCamposCierre(){
		cbDetalle.setEnabled(false);
		cbConsolidado.setEnabled(false);
		cbMarca.setEnabled(false);
		cbIgualCero.setEnabled(false);
		cbSaltoLinea.setEnabled(false);
		cbLealtadCredito.setEnabled(false);
		cbLealtadDebito.setEnabled(false);
		cbEncabezadoBanco.setEnabled(false);
		cbResumenBanco.setEnabled(false);
		cbDetalleBanco.setEnabled(false);
		cbDetalleMesero.setEnabled(false);
		cbImpresionTransacciones.setEnabled(false);
	}
	
	/**
	 * Writes every closing-report box as 0 or 1 under the cierrevoucher section, flushes, and then
	 * reloads the configuration so sistConfiguracion picks up the new values.
	 */
	private void guardarCamposCierre(){
		try {
			vposFile.setInt("cierrevoucher","detalle",cbDetalle.isSelected()?1:0);
			vposFile.setInt("cierrevoucher","consolidado",cbConsolidado.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "totalMarca", cbMarca.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "transaccionigualcero", cbIgualCero.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "saltolinea", cbSaltoLinea.isSelected()?1:0);
			// The two loyalty keys are written inverted (checked gives 0), matching the inversion
			// applied when the boxes are filled.
			vposFile.setInt("cierrevoucher", "imprimeLealtadCredito", cbLealtadCredito.isSelected()?0:1);
			vposFile.setInt("cierrevoucher", "imprimeLealtadDebito", cbLealtadDebito.isSelected()?0:1);
			vposFile.setInt("cierrevoucher", "encabezado1", cbEncabezadoBanco.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "imprimetotalesbanco", cbResumenBanco.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "encabezado2", cbDetalleBanco.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "reporteDetalladoMesero", cbDetalleMesero.isSelected()?1:0);
			vposFile.setInt("cierrevoucher", "imprimirTransacciones", cbImpresionTransacciones.isSelected()?1:0);
			vposFile.flush();
			// reloadData runs only if every setInt call and the flush succeed; on a VPosException
			// the error dialog is shown instead.
			ConfiguracionVP.reloadData();
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini", 
											"Configuración Vpos", JOptionPane.ERROR_MESSAGE);				
		}		 
	}

}
