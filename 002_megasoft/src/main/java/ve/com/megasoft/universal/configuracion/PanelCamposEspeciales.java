/*
 * Configuration panel for the special fields. For each field key taken from ConfiguracionVU it
 * shows Visible, Validar and Editar check boxes and a label text field; keys containing "cedula"
 * also get the validation formula kept by ConfiguracionCards. The row lists are filled in the key
 * order of campoEspecialVisible, and that same order maps rows back to keys when saving. A single
 * button toggles between read-only and edit mode, and its second press writes everything back
 * through guardarCampos. itemStateChanged keeps Validar and Editar consistent with Visible.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;

public class PanelCamposEspeciales 	extends JPanel implements ItemListener {
	private static final long serialVersionUID = 7926417865926400552L;
	private static final Logger log = LogManager.getLogger(PanelCamposEspeciales.class);

	private transient ConfiguracionVU configuracion = null;

	private JFrame parent; 
	private transient JPanel infoCamposEspeciales = null;
	/**
	 * Scratch references: each getter leaves the box it just created here and the loops reassign
	 * them per row, so outside a method they point to no particular row.
	 */
	private transient JCheckBox cbVisible = null;
	private transient JCheckBox cbValidar = null;
	private transient JCheckBox cbEditar = null;
	private transient JTextField txLabel = null;
	private transient JLabel lblFormulaCedula = null;
	private transient JTextField txtFormulaCedula = null;
	private transient AppJButton btSaveInfo = null;
	
	/**
	 * Parallel lists indexed by row; row i of every list belongs to the i-th key of
	 * setKeyCampoEspecial.
	 */
	private List<JPanel> arregloinfoCampo = new ArrayList<JPanel>();
	private List<JCheckBox> arregloCbVisible = new ArrayList<JCheckBox>();
	private List<JCheckBox> arregloCbValidar = new ArrayList<JCheckBox>();
	private List<JCheckBox> arregloCbEditar = new ArrayList<JCheckBox>();
	private List<JTextField> arregloTxLabel = new ArrayList<JTextField>();
	
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
	private static final ImageIcon IMAGEN_EDITAR =	ConfiguracionVU.iEditar;
	private static final String EDIT_CAMPO = "editar";
	
	/**
	 * Border titles for the known keys, filled by rellenarLabel; a key not listed here passes null
	 * as the title.
	 */
	private Hashtable<String, String> labelCampos = new Hashtable<String, String>();
	/**
	 * Number of rows laid out, enabled and disabled; those loops run from 0 to caCampos-1 over the
	 * lists, so it must not exceed the number of keys.
	 */
	private int caCampos = 0;
	private LinkedHashMap campoEspecialVisible = new LinkedHashMap();
	private LinkedHashMap campoEspecialValidar = new LinkedHashMap();
	private LinkedHashMap campoEspecialEditar = new LinkedHashMap();
	private LinkedHashMap campoEspecialLabel = new LinkedHashMap();
	private Set setKeyCampoEspecial;
	private Iterator itKeyCampoEspecial;
	
	public PanelCamposEspeciales(JFrame parent) {
		super(new GridBagLayout());
		this.parent = parent;
		try {
			// If loading the configuration throws, the constructor returns, leaving the panel with
			// no content.
			configuracion = ConfiguracionVU.getInstance();	
			// ConfiguracionCards is constructed from the configuration path only while its activo
			// flag is off, ahead of reading the cédula formula.
			if(!ConfiguracionCards.activo){
				new ConfiguracionCards(ConfiguracionVU.getRutaConf());
			}
		} catch (Exception e) {
			return;
		}
		
		caCampos = configuracion.getCaCampos();
		campoEspecialVisible = configuracion.getCampoEspecialVisible();
		campoEspecialValidar = configuracion.getCampoEspecialValidar();
		campoEspecialEditar = configuracion.getCampoEspecialEditar();
		campoEspecialLabel = configuracion.getCampoEspecialLabel();
		// Only the keys of the visible map decide the rows; the other three maps are looked up
		// with those same keys.
		setKeyCampoEspecial = campoEspecialVisible.keySet();  	
		rellenarLabel();
		try {	
			// With zero configured fields, neither the field rows nor the save button are added.
			if(caCampos != 0){	
				add(mostrarPanel(), 
					UtilFormas.setGridContraints(
						"gridx=0,gridy=0,fill="+GridBagConstraints.HORIZONTAL,
						GridBagConstraints.NORTH,
						new Insets(20, 5, 100, 5)));
			}
		} catch (Exception e) {
			log.error("error", e);
		}			
	}
	
	/**
	 * Builds in two passes. The first creates every row's controls and sub-panel in key order; the
	 * second places sub-panels 0 to caCampos-1 in column 1 of successive grid rows. After that
	 * loop index equals caCampos, so with 4 fields the rows are 0–3 and the button goes to row 5.
	 * desactivarCampos leaves everything read-only until the button is pressed.
	 */
	private JPanel mostrarPanel() {
		infoCamposEspeciales = new JPanel();
		infoCamposEspeciales.setLayout(new GridBagLayout());
	
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Campos Especiales ",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION);
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		
		infoCamposEspeciales.setBorder(titledBorder);
		
		itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		String campo = "";
		int index = 0;
		while(itKeyCampoEspecial.hasNext()) {
		    campo = (String) itKeyCampoEspecial.next();			
			 	    	
		    // The controls must be in the lists before getInfoCampos, which fetches them by index.
		    arregloCbVisible.add(index, this.getCbVisible(campo, index));
		    arregloCbValidar.add(index, this.getCbValidar(campo, index));   
		    arregloCbEditar.add(index, this.getCbEditar(campo, index));   
		    arregloTxLabel.add(index, this.getTxLabel(campo, index));
		    arregloinfoCampo.add(this.getInfoCampos(campo, index));
	
		    index++;
		}
		JLabel jlVacio = new JLabel();
		for(index = 0; index < caCampos; index++){

			infoCamposEspeciales.add(jlVacio,
				UtilFormas.setGridContraints(
					"gridx=0,gridy="+index+", fill="+GridBagConstraints.HORIZONTAL,
					GridBagConstraints.WEST,
					new Insets(8, 20, 0, 0)));
	
			infoCamposEspeciales.add(arregloinfoCampo.get(index),
				UtilFormas.setGridContraints(
					"gridx=1,gridy="+index+", fill="+GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTHWEST,
					new Insets(8, 0, 0, 20)));
			
			this.desactivarCampos();	
		}
	
		infoCamposEspeciales.add(this.getBotonSave(campo, index),
			UtilFormas.setGridContraints(
				"gridwidth=2,gridx=1,gridy="+(index+1),
				GridBagConstraints.CENTER,
				new Insets(20, 0, 20, 10)));				
	
		if (log.isDebugEnabled()) log.debug("infoCamposEspeciales:"+infoCamposEspeciales);
		return infoCamposEspeciales;
	}
	
	/**
	 * Lays out one field's controls in a titled sub-panel, taking the title from labelCampos. A
	 * key whose lowercase form contains "cedula", such as cedulaIdentidad, gets a second row with
	 * the formula label and text field.
	 */
	private JPanel getInfoCampos(String campo, int index) {
		if (log.isDebugEnabled()) log.debug("campo:"+campo);			
		if (log.isDebugEnabled()) log.debug("index:"+index);	
		JPanel infoCampo = new JPanel();
		infoCampo.setLayout(new GridBagLayout());
		
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), labelCampos.get(campo),
				TitledBorder.DEFAULT_JUSTIFICATION, 
				TitledBorder.DEFAULT_POSITION);
		
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		infoCampo.setBorder(titledBorder);
				
		JPanel infoDetalle = new JPanel();
		infoDetalle.setLayout(new GridBagLayout());

		infoDetalle.add(arregloCbVisible.get(index),
			UtilFormas.setGridContraints(
				"gridx=0,gridy=0",
				GridBagConstraints.WEST,
				new Insets(0, 20, 0, 20)));
		
		infoDetalle.add(arregloCbValidar.get(index),
				UtilFormas.setGridContraints(
					"gridx=1,gridy=0",
					GridBagConstraints.WEST,
					new Insets(0, 20, 0, 20)));
	
		infoDetalle.add(arregloCbEditar.get(index),
			UtilFormas.setGridContraints(
				"gridx=2,gridy=0",
				GridBagConstraints.WEST,
				new Insets(0, 20, 0, 20)));
		
		infoDetalle.add(arregloTxLabel.get(index),
				UtilFormas.setGridContraints(
					"gridx=3,gridy=0",
					GridBagConstraints.WEST,
					new Insets(0, 30, 10, 20)));   
					
		infoCampo.add(infoDetalle,
		    UtilFormas.setGridContraints(
		        "gridx=0,gridy=0",
		        GridBagConstraints.WEST,
		        new Insets(0, 30, 10, 20)));
		
		//tratar de fluir la informacion del registro de la formula de validacion
		if(campo.toLowerCase().indexOf("cedula") > -1){
			JPanel infoFormula = new JPanel();
			infoFormula.setLayout(new GridBagLayout());
	
			// Recreates lblFormulaCedula and txtFormulaCedula; the most recently created text
			// field is the one that activarCampos, desactivarCampos and guardarCampos use.
			getFormulaCedula();

			infoFormula.add(lblFormulaCedula,
				UtilFormas.setGridContraints(
					"gridx=0,gridy=0",
					GridBagConstraints.WEST,
					new Insets(0, 30, 0, 12)));

			infoFormula.add(txtFormulaCedula,
				UtilFormas.setGridContraints(
					"ipadx=150,gridx=1,gridy=0",
					GridBagConstraints.WEST,
					new Insets(5, 10, 0, 10)));
				
			infoCampo.add(infoFormula,
			    UtilFormas.setGridContraints(
			        "gridx=0,gridy=1",
			        GridBagConstraints.WEST,
			        new Insets(0, 30, 10, 20)));
		}
		
		return infoCampo;
	}
	private JCheckBox getCbVisible(String campo, int index) {
		if (log.isDebugEnabled()) log.debug("campo:"+campo);			
		if (log.isDebugEnabled()) log.debug("index:"+index);
		// The stored flag is applied before the listener is attached, so building the box fires no
		// itemStateChanged.
		Boolean indicador = (Boolean)campoEspecialVisible.get(campo);
		cbVisible = new JCheckBox("Visible");	
		cbVisible.setFont(new Font("Dialog", Font.PLAIN, 12));			
		cbVisible.setSelected(indicador);
		cbVisible.addItemListener(this);
		
		if (log.isDebugEnabled()) log.debug("cbVisible:"+cbVisible);
		return cbVisible;			
	}
	
	private JCheckBox getCbValidar(String campo, int index) {
		if (log.isDebugEnabled()) log.debug("campo:"+campo);			
		if (log.isDebugEnabled()) log.debug("index:"+index);
		Boolean indicador = (Boolean)campoEspecialValidar.get(campo);
		cbValidar = new JCheckBox("Validar");
		cbValidar.setFont(new Font("Dialog", Font.PLAIN, 12));			
		cbValidar.setSelected(indicador);
		if (log.isDebugEnabled()) log.debug("cbValidar:"+cbValidar);
		return cbValidar;			
	}
	
	private JCheckBox getCbEditar(String campo, int index) {
		if (log.isDebugEnabled()) log.debug("campo:"+campo);			
		if (log.isDebugEnabled()) log.debug("index:"+index);
		Boolean indicador = (Boolean)campoEspecialEditar.get(campo);
		cbEditar = new JCheckBox("Editar");
		cbEditar.setFont(new Font("Dialog", Font.PLAIN, 12));			
		cbEditar.setSelected(indicador);
		if (log.isDebugEnabled()) log.debug("cbEditar:"+cbEditar);
		return cbEditar;			
	}
	
	private JTextField getTxLabel(String campo, int index) {
		if (log.isDebugEnabled()) log.debug("campo:"+campo);			
		if (log.isDebugEnabled()) log.debug("index:"+index);
		// The placeholder text is replaced immediately by the stored label for this key.
		txLabel = new JTextField("Etiqueta");
		txLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		txLabel.setPreferredSize(new Dimension(100,20));
		String valor = (String)campoEspecialLabel.get(campo);
		if (valor.length() == 0) valor = "";
		txLabel.setText(valor);
		return txLabel;			
	} 
	
	private void getFormulaCedula() {
		lblFormulaCedula = new JLabel("Formula de Validacion:");
		lblFormulaCedula.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		txtFormulaCedula = new JTextField();
		txtFormulaCedula.setFont(new Font("Dialog", Font.PLAIN, 12));			
		txtFormulaCedula.setPreferredSize(new Dimension(100,20));
		String valor = ConfiguracionCards.getFormatoCedula();
		if (valor.length() == 0) valor = "";
		txtFormulaCedula.setText(valor);	
	}
	
	private AppJButton getBotonSave(String campo, int index) {
		if (log.isDebugEnabled()) log.debug("campo:"+campo);			
		if (log.isDebugEnabled()) log.debug("index:"+index);	
		// Created once; its icons double as the mode flag that windowAction reads: a disabled icon
		// of IMAGEN_GUARDAR means read-only mode.
		if(btSaveInfo == null){
			btSaveInfo = new AppJButton();
			btSaveInfo.setPreferredSize(new Dimension(25,20));
			btSaveInfo.setIcon(IMAGEN_EDITAR);			
			btSaveInfo.setDisabledIcon(IMAGEN_GUARDAR);			
			btSaveInfo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					windowAction(e);
				}
			});
			btSaveInfo.setActionCommand(EDIT_CAMPO);
		}
		if (log.isDebugEnabled()) log.debug("btSaveInfo:"+btSaveInfo);
		return btSaveInfo;			
	}
	
	/**
	 * The resolved command is only logged; the branch depends solely on the button's icons. In
	 * read-only mode a press swaps the icons and enables the fields. In edit mode a press saves,
	 * and only if guardarCampos succeeds does it swap the icons back and disable the fields. On a
	 * save error the fields stay editable.
	 */
	private void windowAction(Object actionCommand) {
		if (log.isDebugEnabled()) log.debug("actionCommand:"+actionCommand);
		String cmd = null;

		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent)  {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			}
			else
				cmd = actionCommand.toString();
		}
		if (btSaveInfo.getDisabledIcon() == IMAGEN_GUARDAR) {
			btSaveInfo.setDisabledIcon(IMAGEN_EDITAR);			
			btSaveInfo.setIcon(IMAGEN_GUARDAR);
			activarCampos();
		} else {
			try {
				guardarCampos();
				btSaveInfo.setDisabledIcon(IMAGEN_GUARDAR);			
				btSaveInfo.setIcon(IMAGEN_EDITAR);
				desactivarCampos();
			} catch (VposUniversalException e) {
				log.error("error", e);
				JOptionPane.showMessageDialog(parent, "Error al guardar los campos especiales", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Validar boxes stay disabled here; in edit mode their value follows Visible through
	 * itemStateChanged. Row 0's Visible box takes focus, so at least one row must exist.
	 */
	private void activarCampos() {
		for(int index = 0; index < caCampos; index++){
			cbVisible = arregloCbVisible.get(index);
			cbVisible.setEnabled(true);
			cbEditar = arregloCbEditar.get(index);
			cbEditar.setEnabled(true);
			txLabel = arregloTxLabel.get(index);
			txLabel.setEnabled(true);
		}
		
		cbVisible = arregloCbVisible.get(0);
		cbVisible.setEnabled(true);
		cbVisible.requestFocusInWindow();
		
		txtFormulaCedula.setEnabled(true);
	}

	private void desactivarCampos() {
		for(int index = 0; index < caCampos; index++){
			cbVisible = arregloCbVisible.get(index);
			cbVisible.setEnabled(false);
			cbValidar = arregloCbValidar.get(index);
			cbValidar.setEnabled(false);
			cbEditar = arregloCbEditar.get(index);
			cbEditar.setEnabled(false);
			txLabel = arregloTxLabel.get(index);
			txLabel.setEnabled(false);
		}
		txtFormulaCedula.setEnabled(false);
	}

	/**
	 * Rebuilds the four maps by walking the keys in the same order used to build the rows, so row
	 * i is stored under the i-th key, with labels trimmed. The lists are stored first through
	 * guardarListaCamposEspeciales, and the cédula formula is written afterwards.
	 */
	private void guardarCampos() throws VposUniversalException {
		LinkedHashMap<String, Boolean> auxEspecialVisible = new LinkedHashMap<String, Boolean>();
		LinkedHashMap<String, Boolean> auxEspecialValidar = new LinkedHashMap<String, Boolean>();
		LinkedHashMap<String, Boolean> auxEspecialEditar = new LinkedHashMap<String, Boolean>();
		LinkedHashMap<String, String> auxEspecialLabel = new LinkedHashMap<String, String>();
		String campo = "";
		int index = 0;
		itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		while(itKeyCampoEspecial.hasNext()) {
			campo = (String) itKeyCampoEspecial.next();		
			cbVisible = arregloCbVisible.get(index);
			cbValidar = arregloCbValidar.get(index);
			cbEditar = arregloCbEditar.get(index);
			txLabel = arregloTxLabel.get(index);
			
			auxEspecialVisible.put(campo, new Boolean(cbVisible.isSelected()));
			auxEspecialValidar.put(campo, new Boolean(cbValidar.isSelected()));
			auxEspecialEditar.put(campo, new Boolean(cbEditar.isSelected()));
			auxEspecialLabel.put(campo, txLabel.getText().trim());
			
			index++;		    
		}
			
		configuracion.guardarListaCamposEspeciales(auxEspecialVisible, auxEspecialValidar, auxEspecialEditar, auxEspecialLabel);
		try{
			ConfiguracionCards.setFormatoCedula(txtFormulaCedula.getText());
		}catch(Exception e){}
	}
	
	private void rellenarLabel(){
		labelCampos.put("codigoSeguridad"	, " Código de seguridad (CVV) ");
		labelCampos.put("cedulaIdentidad"		, " Cédula del Cliente ");
		labelCampos.put("ultDigitosTarjeta"	, " 4 últimos dígitos de la tarjeta ");//TODO leer de recurso
		labelCampos.put("monto"					, " Monto ");
	}

	/**
	 * Any Visible box change re-syncs every row, not only the one that changed: a checked Visible
	 * box forces Validar on, and an unchecked one clears both Validar and Editar. For example,
	 * unchecking row 2 turns off row 2's Validar and Editar and re-applies the rule to the other
	 * rows. Only Visible boxes carry this listener, so the changes made here trigger no further
	 * calls.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (log.isDebugEnabled()) log.debug("e:"+e);
		int index = 0;
		itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		while(itKeyCampoEspecial.hasNext()) {
			cbVisible = arregloCbVisible.get(index);
			cbValidar = arregloCbValidar.get(index);
			cbEditar = arregloCbEditar.get(index);
			
			if(cbVisible.isSelected()){
				cbValidar.setSelected(true);
			}else{
				cbValidar.setSelected(false);
				cbEditar.setSelected(false);
			}
			index++;
			// Stops once every built row has been visited, even if the key set holds more keys
			// than there are rows.
			if(index == arregloCbValidar.size()) break;
		}
	}  
}
