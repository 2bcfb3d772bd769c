/*
 * Shows a confirmation dialog for a payment with fiat, services and cryptocurrency amounts. The
 * constructor loads configuration and the resource bundle, builds the field area through
 * construirPanelCampos and the Continuar/Cancelar buttons, and places messages, fields, help and
 * buttons on a grid. It then starts an inactivity timer and shows itself. Which rows appear, and
 * which resource keys they read, depend on transOrigen, the fiat amount in datosPetro and
 * cantTipoMonedaValores. Three inner InputVerifier classes check text, combo and amount fields,
 * post errors to the shared mensajesPanel and keep focus on a field until its input passes.
 */
package ve.com.megasoft.petro.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.procesos.CreacionPagoPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Most widgets, panels and helpers used here (camposPanel, mensajesPanel, armarEtiquetas,
 * armarCampos, parmValidacion and others) are not declared in this class and come from
 * AbstractDialogoAmpliadoPetro; this class decides which of them appear and how they are laid out.
 */
public class DialogoConfirmacionAmpliadoPetro extends AbstractDialogoAmpliadoPetro {
    private static final long serialVersionUID = 3329907671649432793L;
    private static final Logger log = LogManager.getLogger(DialogoConfirmacionAmpliadoPetro.class);
    private CreacionPagoPetro procesoTransaccion = null;

    public DialogoConfirmacionAmpliadoPetro(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosPetro datosPetro, int transOrigen) {
	super(parent, configuracion, datosPetro, null, resourceFile);
	log.info("constructor");
	// A failure loading configuration or resources is stored in excDialogo instead of thrown, so
	// construction goes on with whatever was assigned before the failure.
	try {
		this.configuracionPetro = ConfiguracionPetro.getInstance();
		this.resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, this.locale);
		// transOrigen must be set before construirPanelCampos runs, since every row choice there
		// reads it.
		this.transOrigen=transOrigen;
	} catch (Exception e) {
	    excDialogo = new VPosException(e.getMessage());
	}

	camposPanel.setLayout(new GridBagLayout());
	camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	
	// Fields and buttons are built before the grid is filled and before pack, so pack can size the
	// window from their preferred sizes.
	construirPanelCampos();
	
	construirPanelBotones("Continuar","Cancelar");

	// The title falls back to the empty string when the window.title key is missing or the lookup
	// throws.
	String title = "";
	try {
	    title = resources.getString("window.title");
	} catch (Exception anyExc) {
	}

	jContentPane.setLayout(new GridBagLayout());

	// Content grid: row 0 holds the messages across both columns, row 1 the field area in column 0
	// beside the help panel in column 1, and row 2 the buttons under column 0.
	int pos = 0;
	jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
		+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

	pos++;
	jContentPane.add(camposPanel,
		UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
	jContentPane.add(ayudaPanel,
		UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

	pos++;
	jContentPane.add(botonesPanel,
		UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

	this.setTitle(title);
	this.getContentPane().add(jContentPane, BorderLayout.CENTER);

	ayudaPanel.setIcon(imagenes.get("accionesConfirmacion"));
	// pack must run after all content and the help icon are in place, because it takes the window
	// size from their preferred sizes.
	this.pack();

	FocusHack fh = new FocusHack(this);
	fh.start();

	// Puts the dialog's top-left corner on the parent's top-left corner; parent cannot be null
	// here, since getLocation is called on it.
	setLocation(parent.getLocation().x, parent.getLocation().y);

	this.setAlwaysOnTop(true);
	// The inactivity timer is started with this dialog and initialised before the dialog becomes
	// visible; actionOK is where it is cancelled.
	TimerInactividadPetro.start(this);
	TimerInactividadPetro.init();
	setVisible(true);
    }

    @Override
    protected boolean actionOK() {
	TimerInactividadPetro.cancel();// Cancelar TimerInactividad
	return true;
    }
    
    /**
     * Builds the field area from numbered resource keys: each row reads "N.campo" for its field
     * identifier and "N.label" for its caption, and pos only advances for rows that are shown, so
     * the numbers shift with the case. With cantTipoMonedaValores 1 and transOrigen 1721, fiat
     * uses key 2 and services 3, pos jumps from 4 to 5, then crypto header, amount, type and
     * reference use 5 to 8. With 1722 (no fiat) or 172 (no services), the remaining amount row
     * uses 2 and the later rows use 4 to 7.
     */
    private void construirPanelCampos() {
		// Key 1 is always the client header row.
		campo = resources.getString("1.campo");
		armarEtiquetas(campo);
		eDCliente.setText(resources.getString("1.label"));
		
		jpDCliente.setLayout(new GridBagLayout());
		
		jpDCliente.add(eDCliente, 
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 10)));
	
		int pos=2;
		if(transOrigen!=1722) {
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoFiat.setText(resources.getString(pos+".label"));
			// A zero fiat amount gets the plain field plus its actions via armarAcciones; a
			// positive amount uses the field identifier with a "T" suffix and no actions; a
			// negative amount builds no fiat field, though its label is still set.
			if(datosPetro.getMontoFiat().doubleValue()==0) {
				armarCampos(campo, pos);
				armarAcciones(campo);
			}
			else if(datosPetro.getMontoFiat().doubleValue()>0){
				String propiedad=campo+"T";
				armarCampos(propiedad, pos);
			}
			pos+=1;
		}
		// 172 hides the services row and 1722 hides the fiat row; any other value shows both.
		if(transOrigen!=172) {
			campo = resources.getString(pos+".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos+".label"));
			armarCampos(campo, pos);
			pos+=1;
		}
		//SI SOLO HAY UNA TIPO DE MONEDA
		if(cantTipoMonedaValores<=1) {
			pos+=1;
		}
		campo = resources.getString(pos+".campo");
		armarEtiquetas(campo);
		armarCampos(campo, pos);
		eDCripto.setText(resources.getString(pos+".label"));
		
		jpDCripto.add(eDCripto, 
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		
		pos+=1;
		campo = resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eMontoCriptomoneda.setText(resources.getString(pos+".label"));
		armarCampos(campo, pos);
	
		
		pos+=1;
		campo = resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eTipoCriptomoneda.setText(resources.getString(pos+".label"));
		// The crypto type uses the "T" variant of its field identifier, as a positive fiat amount
		// does.
		armarCampos(campo+"T", pos);

		pos+=1;
		campo = resources.getString(pos+".campo");
		armarEtiquetas(campo);
		eReferencia.setText(resources.getString(pos+".label"));
		armarCampos(campo, pos);
		
		// The terminal row is built only when the VP configuration is active. Any exception here
		// sets excDialogo and returns before any subpanel is added to camposPanel, so the field
		// area is left empty.
		try {
			if(ConfiguracionVP.getInstance().isActivada()) {
				//Terminales            
		        super.armarTVerminal();
		        jpVTerminal = new JPanel();
		        jpVTerminal.setLayout(new GridBagLayout());
		        
		        jpVTerminal.add(eVTerminal, UtilFormas.setGridContraints(
		                "gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL,
		                GridBagConstraints.EAST, new Insets(0, 67, 10, 5)));
		        jpVTerminal.add(vtIdSeleccionado,
		                UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST,
		                        new Insets(0, 0, 10, 0)));
			}
		}catch(Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		// jpVariables holds the optional fiat and services rows in a GroupLayout, which needs
		// every component placed in both the horizontal and the vertical group; that is why each
		// addComponent below repeats the same transOrigen conditions.
		JPanel jpVariables = new JPanel();
		GroupLayout layoutVariables = new GroupLayout(jpVariables);
		jpVariables.setLayout(layoutVariables);
		layoutVariables.setAutoCreateGaps(true);
		// The two labels get equal heights only for 1721, one of the cases where both rows exist.
		if(transOrigen==1721) {
			layoutVariables.linkSize(SwingConstants.VERTICAL, new Component[]{eMontoFiat,eMontoServicios});
		}
		// Horizontally each row is label, a 13-pixel gap, then field, and the rows share a leading
		// edge.
		GroupLayout.ParallelGroup parallelGroupVA = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupVFila1 = layoutVariables.createSequentialGroup();
		if(transOrigen!=1722) {
			sequentialGroupVFila1.addComponent(eMontoFiat,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
			sequentialGroupVFila1.addGap(13);
			sequentialGroupVFila1.addComponent(montoFiatT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}
		
		GroupLayout.SequentialGroup sequentialGroupVFila2 = layoutVariables.createSequentialGroup();
		if(transOrigen!=172) {
			sequentialGroupVFila2.addComponent(eMontoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
			sequentialGroupVFila2.addGap(13);
			sequentialGroupVFila2.addComponent(montoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupAuxiliarV1 = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);
		if(transOrigen!=1722) {
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila1);
		}
		if(transOrigen!=172) {
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila2);
		}
		GroupLayout.SequentialGroup sequentialGroupHorizontalV = layoutVariables.createSequentialGroup();
		sequentialGroupHorizontalV.addGroup(parallelGroupAuxiliarV1);
		parallelGroupVA.addGroup(sequentialGroupHorizontalV);
		layoutVariables.setHorizontalGroup(parallelGroupVA);
		
		// Vertically the labels form one stacked column and the fields another, side by side under
		// an 8-pixel top gap, so a label and its field line up only as far as their heights match.
		GroupLayout.ParallelGroup parallelGroupVB = layoutVariables.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupColumnaV1 = layoutVariables.createSequentialGroup();
		if(transOrigen!=1722) {
			sequentialGroupColumnaV1.addComponent(eMontoFiat,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}
		if(transOrigen!=172) {
			sequentialGroupColumnaV1.addComponent(eMontoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.SequentialGroup sequentialGroupColumnaV2 = layoutVariables.createSequentialGroup();
		if(transOrigen!=1722) {
			sequentialGroupColumnaV2.addComponent(montoFiatT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}
		if(transOrigen!=172) {
			sequentialGroupColumnaV2.addComponent(montoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupAuxiliarV2 = layoutVariables.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV1);
		
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV2);
		GroupLayout.SequentialGroup sequentialGroupVerticalV = layoutVariables.createSequentialGroup();
		
		sequentialGroupVerticalV.addGap(8);
		sequentialGroupVerticalV.addGroup(parallelGroupAuxiliarV2);
		parallelGroupVB.addGroup(sequentialGroupVerticalV);
		layoutVariables.setVerticalGroup(parallelGroupVB);
		
		
		// jpFijos always shows the crypto amount and crypto type rows, built the same way as
		// jpVariables, with the two labels linked to equal height.
		JPanel jpFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpFijos);
		jpFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[]{eMontoCriptomoneda,eTipoCriptomoneda});
		
		GroupLayout.ParallelGroup parallelGroupFA = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		GroupLayout.SequentialGroup sequentialGroupFFila1 = layoutFijos.createSequentialGroup();
		sequentialGroupFFila1.addComponent(eMontoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupFFila1.addGap(13);
		sequentialGroupFFila1.addComponent(montoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupFFila2 = layoutFijos.createSequentialGroup();
		sequentialGroupFFila2.addComponent(eTipoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupFFila2.addGap(13);
		sequentialGroupFFila2.addComponent(tipoCriptomonedaT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupAuxiliarF1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila1);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila2);
		GroupLayout.SequentialGroup sequentialGroupHorizontalF = layoutFijos.createSequentialGroup();
		sequentialGroupHorizontalF.addGroup(parallelGroupAuxiliarF1);
		parallelGroupFA.addGroup(sequentialGroupHorizontalF);
		layoutFijos.setHorizontalGroup(parallelGroupFA);
		
		GroupLayout.ParallelGroup parallelGroupFB = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupColumnaF1 = layoutFijos.createSequentialGroup();
		
		sequentialGroupColumnaF1.addComponent(eMontoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaF1.addComponent(eTipoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupColumnaF2 = layoutFijos.createSequentialGroup();

		sequentialGroupColumnaF2.addComponent(montoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaF2.addComponent(tipoCriptomonedaT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		
		// The 10-pixel gap inside the parallel group only sets a minimum height for it; the 10 and
		// 8 pixel gaps in the sequential group add space above and below.
		GroupLayout.ParallelGroup parallelGroupAuxiliarF2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		parallelGroupAuxiliarF2.addGroup(sequentialGroupColumnaF1);
		parallelGroupAuxiliarF2.addGap(10);
		
		parallelGroupAuxiliarF2.addGroup(sequentialGroupColumnaF2);
		GroupLayout.SequentialGroup sequentialGroupVerticalF = layoutFijos.createSequentialGroup();
		sequentialGroupVerticalF.addGap(10);
		sequentialGroupVerticalF.addGroup(parallelGroupAuxiliarF2);
		sequentialGroupVerticalF.addGap(8);
		parallelGroupFB.addGroup(sequentialGroupVerticalF);
		layoutFijos.setVerticalGroup(parallelGroupFB);
		
		
		// jpReferencia puts the label on one row and the field on a second row indented 95 pixels,
		// and stacks them vertically so the field sits below its label.
		JPanel jpReferencia = new JPanel();
		GroupLayout layoutReferencia = new GroupLayout(jpReferencia);
		jpReferencia.setLayout(layoutReferencia);
		layoutReferencia.setAutoCreateGaps(true);
		layoutFijos.linkSize(SwingConstants.VERTICAL, new Component[]{eReferencia,referencia});
		
		GroupLayout.ParallelGroup parallelGroupRA = layoutReferencia.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		GroupLayout.SequentialGroup sequentialGroupRFila1 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila1.addComponent(eReferencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.SequentialGroup sequentialGroupRFila2 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila2.addGap(95);
		sequentialGroupRFila2.addComponent(referencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		
		GroupLayout.ParallelGroup parallelGroupAuxiliarR1 = layoutReferencia.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila1);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila2);
		GroupLayout.SequentialGroup sequentialGroupHorizontalR = layoutReferencia.createSequentialGroup();
		sequentialGroupHorizontalR.addGroup(parallelGroupAuxiliarR1);
		parallelGroupRA.addGroup(sequentialGroupHorizontalR);
		layoutReferencia.setHorizontalGroup(parallelGroupRA);
		
		GroupLayout.ParallelGroup parallelGroupRB = layoutReferencia.createParallelGroup(GroupLayout.Alignment.LEADING);
		
		GroupLayout.SequentialGroup sequentialGroupColumnaR1 = layoutReferencia.createSequentialGroup();
		
		sequentialGroupColumnaR1.addComponent(eReferencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaR1.addComponent(referencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
		
		
		GroupLayout.ParallelGroup parallelGroupAuxiliarR2 = layoutReferencia.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		parallelGroupAuxiliarR2.addGroup(sequentialGroupColumnaR1);
		
		GroupLayout.SequentialGroup sequentialGroupVerticalR = layoutReferencia.createSequentialGroup();
		sequentialGroupVerticalR.addGroup(parallelGroupAuxiliarR2);

		parallelGroupRB.addGroup(sequentialGroupVerticalR);
		layoutReferencia.setVerticalGroup(parallelGroupRB);
		
		//JPANEL PRINCIPAL
		
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(350, 240));
		
		camposPanel.add(jpDCliente,
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(3, 15, 15, 15)));
		camposPanel.add(jpVariables,
				UtilFormas.setGridContraints("gridx=0,gridy=1",
						GridBagConstraints.WEST, new Insets(0, 0, 5, 15)));
		camposPanel.add(jpDCripto,
				UtilFormas.setGridContraints("gridx=0,gridy=2",
						GridBagConstraints.WEST, new Insets(0, 15, 0, 15)));
		camposPanel.add(jpFijos,
				UtilFormas.setGridContraints("gridx=0,gridy=3",
						GridBagConstraints.WEST, new Insets(0, 0, 0, 15)));
		camposPanel.add(jpReferencia,
				UtilFormas.setGridContraints("gridx=0,gridy=4",
						GridBagConstraints.WEST, new Insets(0, 0, 20, 15)));
		// A failure reading the VP configuration here is ignored and the terminal row is left out;
		// if the earlier check had failed, the method would already have returned.
		try {
			if(ConfiguracionVP.getInstance().isActivada()) {
				camposPanel.add(jpVTerminal,
						UtilFormas.setGridContraints("gridx=0,gridy=5",
								GridBagConstraints.WEST, new Insets(0, 38, 10, 0)));
			}
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Checks a formatted text field: the formatter must accept the trimmed text, then the field's
	 * parmValidacion entry, keyed by component name, gives a minimum length as its first
	 * comma-separated number. Returning verify from shouldYieldFocus keeps focus in the field
	 * until it passes.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
		    // mensajeError, minsize and size are fields of the dialog, not locals, so each check
		    // overwrites the values left by the previous one.
		    mensajesPanel.deleteNotificacion();
		    boolean retorno = true;
		    mensajeError = " ";
		    AppJFormattedTextField ftf = (AppJFormattedTextField)input;
		    String text = ftf.getText();
		    text = text.trim();
		    // Each field name must map to an entry holding at least two comma-separated integers;
		    // only the first is compared with the text length, and the second is only stored in
		    // size.
		    String[] parametros = parmValidacion.get(ftf.getName()).split(",");
		    JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
		    if (formatter != null) {
		    	try {
		    	    formatter.stringToValue(text);
		    	} catch (ParseException pe) {
		    		mensajesPanel.setNotificacion("Formato incorrecto.");
		    	    ftf.setBackground(Color.WHITE);
		    	    return false;
		    	}
		    }
		    minsize = Integer.parseInt(parametros[0]);
		    size = Integer.parseInt(parametros[1]);
		    // Example, assuming the formatter accepts the text: with entry "3,10", "ab" fails as
		    // too short, "abc" passes, and whitespace-only text fails as empty because it was
		    // trimmed.
		    if (text.length() == 0) {
		    	mensajeError = "El campo no puede ser vacío.";
		    	retorno = false;
		    } else if (text.length() < minsize) {
				if (minsize == 1) {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				} else {
					mensajeError = "Longitud inválida, complete el dato solicitado.";
				}
				retorno = false;
		    }
		    if (retorno) {
		    	mensajesPanel.deleteNotificacion();
		    } else {
		    	mensajesPanel.setNotificacion(mensajeError);
		    }
		    // The background is reset to white on every outcome, pass or fail.
		    ftf.setBackground(Color.WHITE);
		    return retorno;
		}
	
		@Override
		public boolean shouldYieldFocus(JComponent input) {
		    return verify(input);
		}
    }
	
	/**
	 * Checks a combo box whose items are Strings or InfoCombo objects, taking the String itself or
	 * getValor. A blank value fails, and for the field named "bancoCliente" any value containing
	 * "0000" also fails.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
		    mensajesPanel.deleteNotificacion();
		    boolean retorno = true;
		    mensajeError = " ";
		    String valor = "";
		    AppJComboBox ftf = (AppJComboBox) input;
		    // Any item that is not a String is cast to InfoCombo, so an item of another type
		    // throws ClassCastException.
		    if (ftf.getSelectedItem() instanceof String) {
		    	valor = (String)ftf.getSelectedItem();
		    } else {
		    	valor = ((InfoCombo)ftf.getSelectedItem()).getValor();
		    }
		    if (valor.trim().length() == 0) {
		    	mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";	
		    	retorno = false;
		    }
		    // The name-specific checks run after the blank check and only ever turn a pass into a
		    // fail, each with the same message.
		    switch (ftf.getName()) {
		    case "areaTelf":
		    	if (valor.trim().length() == -1) {
		    		mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";	
		    		retorno = false;
		    	}
		    	break;
		    case "bancoCliente":
		    	if (valor.trim().indexOf("0000")>-1) {
		    		mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";	
		    		retorno = false;
		    	}
		    	break;
		    default:
		    }
		    if (retorno) {
		    	mensajesPanel.deleteNotificacion();
		    } else {
		    	mensajesPanel.setNotificacion(mensajeError);
		    }
		    ftf.setBackground(Color.WHITE);
		    return retorno;
		}
	
		@Override
		public boolean shouldYieldFocus(JComponent input) {
		    return verify(input);
		}
    }
	
	/**
	 * Checks an amount field only by whether its formatter accepts the trimmed text; there is no
	 * length rule and no parmValidacion lookup, so with no formatter any text passes.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
		    mensajesPanel.deleteNotificacion();
		    boolean retorno = true;
		    mensajeError = " ";
		    AppJFormattedTextField ftf = (AppJFormattedTextField)input;
		    String text = ftf.getText();
		    text = text.trim();
		    JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
		    if (formatter != null) {
		    	try {
		    	    // Unlike FormattedTextFieldVerifier, a parse failure does not return early; it
		    	    // sets the amount message and falls through to the shared notification and
		    	    // background handling.
		    	    formatter.stringToValue(text);
		    	} catch (ParseException pe) {
		    		mensajeError = "Ingrese el Monto de la Transaccion.";
		    		retorno = false;
		    	}
		    }
		    
		    if (retorno) {
		    	mensajesPanel.deleteNotificacion();
		    } else {
		    	mensajesPanel.setNotificacion(mensajeError);
		    }
		    ftf.setBackground(Color.WHITE);
		    return retorno;
		}
	
		@Override
		public boolean shouldYieldFocus(JComponent input) {
		    return verify(input);
		}
    }
	
}
