/*
 * Builds and shows a Swing confirmation dialog for a cryptocurrency transaction, laid out as a
 * message panel, a fields panel with a help panel beside it, and a button panel. The constructor
 * loads configuration and the resource bundle, then calls construirPanelCampos to add the rows;
 * that method reads numbered resource keys in order and skips the fiat or services row depending
 * on transOrigen. The inactivity timer runs from construction until actionOK cancels it. Three
 * inner InputVerifier classes check text, combo and amount fields, report errors through
 * mensajesPanel, and keep focus in a field while its input is invalid.
 */
package ve.com.megasoft.criptomonedas.forma;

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
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoPreaut;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

/**
 * Confirmation step of the crypto flow. The panels, label and field components, resources,
 * transOrigen and excDialogo used here all come from AbstractDialogoAmpliado.
 */
public class DialogoConfirmacionAmpliado extends AbstractDialogoAmpliado{

	private static final long serialVersionUID = 3329907671649432793L;

	private static final Logger log = LogManager.getLogger( DialogoConfirmacionAmpliado.class );

	private CompraCriptoPreaut procesoTransaccion = null;

	
	
	/**
	 * Builds, positions and shows the dialog in one call, so the caller gets a visible dialog
	 * straight from the constructor. The fourth argument to super is passed as null.
	 */
	public DialogoConfirmacionAmpliado( JFrame parent, ConfiguracionVU configuracion,  String resourceFile, DatosCriptomoneda datosCriptomoneda,  int transOrigen){
		
		// The parent constructor runs first, so the panels and components used below already exist
		// before this body touches them.
		super( parent, configuracion, datosCriptomoneda, null, resourceFile );
		log.info( "constructor" );
		// A configuration or bundle failure is not thrown here; it is kept in excDialogo and
		// construction goes on.
		try{
			configuracionCripto = ConfiguracionCripto.getInstance();
			resources = IntelligentResourceBundle.getIntelligentBundle( resourceFile, locale );
			this.transOrigen = transOrigen;
		}catch( Exception e ){
			excDialogo =  new VPosException( e.getMessage() );
		}
		// camposPanel gets a GridBagLayout because construirPanelCampos adds its sub-panels with
		// grid constraints.
		camposPanel.setLayout( new GridBagLayout() );
		camposPanel.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ));
		construirPanelCampos();
		// Fields are built before the buttons, and both before the content pane is assembled.
		construirPanelBotones( "Continuar", "Cancelar" );
		String title = "";
		// If the bundle lacks "window.title", or the lookup throws, the title stays an empty
		// string and the dialog still opens.
		try{
			title = resources.getString( "window.title" );
		}catch( Exception e ){
		}
		// The content pane is a three-row grid: messages across both columns, then fields and help
		// side by side, then buttons.
		jContentPane.setLayout( new GridBagLayout() );
		int pos = 0;
		// gridwidth=2 lets the message row span the fields column and the help column below it.
		jContentPane.add( mensajesPanel, UtilFormas.setGridContraints( "gridx=0,gridy=" + pos + ",gridwidth="+ 2 + ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,new Insets( 0, 0, 0, 0 )));
		pos++;
		jContentPane.add(  camposPanel, UtilFormas.setGridContraints( "gridx=0,gridy="+pos, GridBagConstraints.NORTH, new Insets( 0, 0, 0,0)));
		jContentPane.add( ayudaPanel, UtilFormas.setGridContraints( "gridx=1,gridy="+pos, GridBagConstraints.NORTH, new Insets( 0, 0, 0, 0 )));
		pos++;
		jContentPane.add( botonesPanel, UtilFormas.setGridContraints( "gridx=0,gridy="+pos, GridBagConstraints.CENTER, new Insets( 0, 0, 0, 0 )));
		setTitle( title );
		getContentPane().add( jContentPane, BorderLayout.CENTER );
		// The help panel shows the confirmation image only after the parent has loaded imagenes.
		ayudaPanel.setIcon( imagenes.get( "accionesConfirmacion" ));
		// pack sizes the dialog from the preferred sizes of the finished layout, so it must follow
		// every add above.
		pack();
		FocusHack fh = new FocusHack( this );
		fh.start();
		// The dialog opens at the parent frame's top-left corner, not centered, and stays above
		// other windows.
		setLocation( parent.getLocation().x ,  parent.getLocation().y);
		setAlwaysOnTop(true);
		
		// The inactivity timer starts before the dialog becomes visible. actionOK is where this
		// class cancels it.
		TimerInactividadCriptomonedas.start( this );
		TimerInactividadCriptomonedas.init();
		
		setVisible( true );
	}

	/**
	 * Always accepts, with no field checks of its own. It only stops the inactivity timer so the
	 * countdown cannot fire after confirmation.
	 */
	@Override
	protected boolean actionOK() {
		boolean retorno = true;
		TimerInactividadCriptomonedas.cancel();
		return retorno;
	}


	/**
	 * Resource keys are numbered "<n>.campo" and "<n>.label", and n moves forward only for rows
	 * that are built, so the bundle's numbering must match this order. Each row calls
	 * armarEtiquetas and armarCampos with the bundle's field name and then sets the label text.
	 * The sub-panels are then built with GroupLayout and stacked into camposPanel.
	 */
	private void construirPanelCampos() {
		/**
		 * Llenado de los datos del cliente
		 */
		campo = resources.getString( "1.campo" );
		armarEtiquetas(campo);
		eDCliente.setText( resources.getString( "1.label" ));
		jpDCliente.setLayout( new GridBagLayout() );
		jpDCliente.add( eDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets( 0, 0, 0, 10)));
				
		
		
		/**
		 * Llenado de los datos de la transaccion.
		 */
		
		int pos = 2;
		// When transOrigen is 1722 the fiat row is skipped entirely, and its key number goes to
		// the next row.
		if( transOrigen != 1722){
			campo = resources.getString( pos + ".campo" );
			armarEtiquetas(campo);
			eMontoFiat.setText( resources.getString(  pos + ".label" ));
			// A zero fiat amount gets the plain field plus its actions. A positive amount gets the
			// "T"-suffixed field variant with no actions. A negative amount gets neither.
			if( datosCriptomoneda.getMontoFiat().doubleValue()== 0.00d){
				armarCampos(campo);
				armarAcciones(campo);
			}else
				if( datosCriptomoneda.getMontoFiat().doubleValue() > 0.00d)
					armarCampos(campo+"T");
			pos++;
		}
		
		// When transOrigen is 172 the services row is skipped. Example: with 1721 both rows are
		// built (keys 2 and 3, pos ends at 4); with 1722 services uses key 2; with 172 fiat uses
		// key 2.
		if( transOrigen != 172){
			campo = resources.getString( pos + ".campo" );
			armarEtiquetas(campo);
			eMontoServicios.setText( resources.getString(  pos + ".label" ));
			armarCampos(campo);
			pos++;
		}
		
		// With one or fewer currency types, one key number is skipped. Example: transOrigen 1721
		// and cantTipoMonedaValores 1 give pos 5, so the crypto header reads key 5, the amount 6,
		// the type 7 and the reference 8.
		if(cantTipoMonedaValores <=1 )  	
			pos++;
		campo = resources.getString( pos + ".campo" );
		armarEtiquetas(campo);
		armarCampos(campo);
		eDCripto.setText( resources.getString(  pos + ".label" ));
		jpDCripto.add( eDCripto, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets( 0, 0, 0, 0)));
			
		pos++;
			campo = resources.getString( pos + ".campo" );
			armarEtiquetas(campo);
			eMontoCriptomoneda.setText( resources.getString(  pos + ".label" ));
			armarCampos(campo);
			pos++;
			campo = resources.getString( pos + ".campo" );
			armarEtiquetas(campo);
			eTipoCriptomoneda.setText( resources.getString(  pos + ".label" ));
			// The crypto type always uses the "T"-suffixed field variant, whatever the amounts.
			armarCampos(campo+"T");
			pos++;
			
			campo = resources.getString( pos + ".campo" );
			armarEtiquetas(campo);
			eReferencia.setText( resources.getString(  pos + ".label" ));
			armarCampos(campo);
		try{
			// The virtual terminal row is built only when ConfiguracionVP reports it active.
			// jpVTerminal is created fresh each time.
			if (ConfiguracionVP.getInstance().isActivada()) {
				super.armarTVerminal();
				jpVTerminal = new JPanel(); 
				jpVTerminal.setLayout( new GridBagLayout() );		
				jpVTerminal.add( eVTerminal , UtilFormas.setGridContraints( "gridx=0,gridy=0,ipadx=14,fill="+GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 67, 10, 5)));
				jpVTerminal.add( vtIdSeleccionado, UtilFormas.setGridContraints( "gridx=1,gridy=0,ipadx=60", GridBagConstraints.WEST, new Insets( 0, 0, 10, 0)));
			}
		}catch(Exception e){
			// On a configuration error this returns before any sub-panel is added to camposPanel,
			// leaving only the labels and fields built so far, and records the error in
			// excDialogo.
			excDialogo =  new VPosException( e.getMessage() );
			return;
		}
		JPanel jpVariables = new JPanel();
		GroupLayout layoutVariables = new GroupLayout( jpVariables );
		jpVariables.setLayout( layoutVariables );
		layoutVariables.setAutoCreateGaps( true );
		// Equal heights for the fiat and services labels only when transOrigen is 1721, the one
		// case here where both rows are present.
		if( transOrigen ==  1721)
				layoutVariables.linkSize( SwingConstants.VERTICAL, new Component[]{eMontoFiat, eMontoServicios} );
		//***************BLOQUE ARMADO DE COMPONENTES HORIZONTALES DE LAS VARIABLES**************
		GroupLayout.ParallelGroup parallelGroupVA = layoutVariables.createParallelGroup( GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupVFila1 =  layoutVariables.createSequentialGroup();
		GroupLayout.SequentialGroup sequentialGroupVFila2 = layoutVariables.createSequentialGroup();
		// GroupLayout needs each component in both the horizontal and the vertical group. The same
		// transOrigen tests are repeated in both blocks below, so any change to one condition must
		// be copied to all four places.
		if( transOrigen != 1722){
			sequentialGroupVFila1.addComponent( eMontoFiat,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupVFila1.addGap(13);
			sequentialGroupVFila1.addComponent(montoFiatT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		if( transOrigen != 172){
			sequentialGroupVFila2.addComponent( eMontoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupVFila2.addGap(13);
			sequentialGroupVFila2.addComponent(montoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		GroupLayout.ParallelGroup parallelGroupAuxiliarV1 = layoutVariables.createParallelGroup( GroupLayout.Alignment.LEADING);
		if( transOrigen != 1722)
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila1);
		if( transOrigen != 172)
			parallelGroupAuxiliarV1.addGroup(sequentialGroupVFila2);
		GroupLayout.SequentialGroup sequentialGroupHorizontalV = layoutVariables.createSequentialGroup();
		sequentialGroupHorizontalV.addGroup(parallelGroupAuxiliarV1);
		parallelGroupVA.addGroup(sequentialGroupHorizontalV);
		layoutVariables.setHorizontalGroup( parallelGroupVA );
		
		//***************BLOQUE ARMADO DE COMPONENTES VERTICALES DE LAS VARIABLES**************
		GroupLayout.ParallelGroup parallelGroupVB = layoutVariables.createParallelGroup( GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupColumnaV1 =  layoutVariables.createSequentialGroup();
		GroupLayout.SequentialGroup sequentialGroupColumnaV2 = layoutVariables.createSequentialGroup();
		// Vertically, labels form one sequence and fields a parallel sequence. Rows line up
		// because each sequence adds its components in the same order.
		if( transOrigen != 1722)
			sequentialGroupColumnaV1.addComponent(eMontoFiat,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if( transOrigen != 172)
			sequentialGroupColumnaV1.addComponent(eMontoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if( transOrigen != 1722)
			sequentialGroupColumnaV2.addComponent(montoFiatT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if( transOrigen != 172)
			sequentialGroupColumnaV2.addComponent(montoServicios,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupAuxiliarV2 = layoutVariables.createParallelGroup( GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV1);
		parallelGroupAuxiliarV2.addGroup(sequentialGroupColumnaV2);
		GroupLayout.SequentialGroup sequentialGroupVerticalV = layoutVariables.createSequentialGroup();
		sequentialGroupVerticalV.addGap(8);
		sequentialGroupVerticalV.addGroup(parallelGroupAuxiliarV2);
		parallelGroupVB.addGroup(sequentialGroupVerticalV);
		layoutVariables.setVerticalGroup( parallelGroupVB);

		
		/**
		 * Secciones de montos fijos para operaciones de criptomonedas
		 */
		
		JPanel jpFijos = new JPanel();
		GroupLayout layoutFijos = new GroupLayout(jpFijos );
		jpFijos.setLayout(layoutFijos);
		layoutFijos.setAutoCreateGaps(true);
		// The crypto amount and type rows are always present, so this block has no transOrigen
		// conditions.
		layoutFijos.linkSize( SwingConstants.VERTICAL, new Component[]{eMontoCriptomoneda, eTipoCriptomoneda} );
		//***************BLOQUE ARMADO DE COMPONENTES HORIZONTALES DE LOS MONTOS FIJOS DE CRIPTOMONEDAS**************
		GroupLayout.ParallelGroup parallelGroupFA = layoutFijos.createParallelGroup( GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupFFila1 =  layoutFijos.createSequentialGroup();
		GroupLayout.SequentialGroup sequentialGroupFFila2 = layoutFijos.createSequentialGroup();
					sequentialGroupFFila1.addComponent(eMontoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
					sequentialGroupFFila1.addGap(13);
					sequentialGroupFFila1.addComponent(montoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
					sequentialGroupFFila2.addComponent(eTipoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
					sequentialGroupFFila2.addGap(13);
					sequentialGroupFFila2.addComponent(tipoCriptomonedaT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupAuxiliarF1 = layoutFijos.createParallelGroup( GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila1);
		parallelGroupAuxiliarF1.addGroup(sequentialGroupFFila2);
		GroupLayout.SequentialGroup sequentialGroupHorizontalF = layoutFijos.createSequentialGroup();
		sequentialGroupHorizontalF.addGroup(parallelGroupAuxiliarF1);
		parallelGroupFA.addGroup(sequentialGroupHorizontalF);
		layoutFijos.setHorizontalGroup( parallelGroupFA );

		//***************BLOQUE ARMADO DE COMPONENTES VERTICALES DE LOS MONTOS FIJOS DE CRIPTOMONEDAS**************
		GroupLayout.ParallelGroup parallelGroupFB = layoutFijos.createParallelGroup( GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupColumnaF1 =  layoutFijos.createSequentialGroup();
		GroupLayout.SequentialGroup sequentialGroupColumnaF2 = layoutFijos.createSequentialGroup();
				sequentialGroupColumnaF1.addComponent(eMontoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
				sequentialGroupColumnaF1.addComponent(eTipoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
				sequentialGroupColumnaF2.addComponent(montoCriptomoneda,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupAux2VFixed = layoutFijos.createParallelGroup( GroupLayout.Alignment.TRAILING);
		parallelGroupAux2VFixed.addGroup(sequentialGroupColumnaF1);
		// The 10-pixel gap in the parallel group acts as a minimum height for the group.
		parallelGroupAux2VFixed.addGap(10);
		parallelGroupAux2VFixed.addGroup(sequentialGroupColumnaF2);
			// tipoCriptomonedaT is appended after the sequence was placed in the parallel group.
			// GroupLayout keeps the group object, so the field still takes part in the vertical
			// layout.
			sequentialGroupColumnaF2.addComponent(tipoCriptomonedaT,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.SequentialGroup sequentialGroupVerticalF = layoutFijos.createSequentialGroup();
		sequentialGroupVerticalF.addGap(10);
		sequentialGroupVerticalF.addGroup(parallelGroupAux2VFixed);
		sequentialGroupVerticalF.addGap(8);
		parallelGroupFB.addGroup(sequentialGroupVerticalF);
		layoutFijos.setVerticalGroup(parallelGroupFB );
		
		/**
		 * Seccion de referencia del cliente
		 */
		JPanel jpReferencia = new JPanel();
		GroupLayout layoutReferencia = new GroupLayout( jpReferencia );
		jpReferencia.setLayout( layoutReferencia );
		layoutReferencia.setAutoCreateGaps( true );
		layoutReferencia.linkSize( SwingConstants.VERTICAL, new Component[]{eReferencia, referencia} );
		//***************BLOQUE ARMADO DE COMPONENTES HORIZONTALES DE LAS REFERENCIAS DEL CLIENTE **************
		GroupLayout.ParallelGroup parallelGroupRA = layoutReferencia.createParallelGroup( GroupLayout.Alignment.TRAILING);
		GroupLayout.SequentialGroup sequentialGroupRFila1 =  layoutReferencia.createSequentialGroup();
		GroupLayout.SequentialGroup sequentialGroupRFila2 = layoutReferencia.createSequentialGroup();
		sequentialGroupRFila1.addComponent(eReferencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		// The reference field sits on its own row, shifted right by a fixed 95 pixels, instead of
		// beside its label.
		sequentialGroupRFila2.addGap(95);
		sequentialGroupRFila2.addComponent(referencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);	
		GroupLayout.ParallelGroup parallelGroupAuxiliarR1 = layoutReferencia.createParallelGroup( GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila1);
		parallelGroupAuxiliarR1.addGroup(sequentialGroupRFila2);
		GroupLayout.SequentialGroup sequentialGroupHorizontalR = layoutReferencia.createSequentialGroup();
		sequentialGroupHorizontalR.addGroup(parallelGroupAuxiliarR1);
		parallelGroupRA.addGroup(sequentialGroupHorizontalR);
		layoutReferencia.setHorizontalGroup( parallelGroupRA );

		//***************BLOQUE ARMADO DE COMPONENTES VERTICALES DE LAS REFERENCIAS DEL CLIENTE **************
		GroupLayout.ParallelGroup parallelGroupRB = layoutReferencia.createParallelGroup( GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup sequentialGroupColumnaR1 =  layoutReferencia.createSequentialGroup();
		sequentialGroupColumnaR1.addComponent(eReferencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumnaR1.addComponent(referencia,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		GroupLayout.ParallelGroup parallelGroupAuxiliarR2 = layoutReferencia.createParallelGroup( GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliarR2.addGroup(sequentialGroupColumnaR1);
		GroupLayout.SequentialGroup sequentialGroupVerticalR = layoutReferencia.createSequentialGroup();
		sequentialGroupVerticalR.addGroup(parallelGroupAuxiliarR2);
		parallelGroupRB.addGroup(sequentialGroupVerticalR);
		layoutReferencia.setVerticalGroup(parallelGroupRB);
		
		// Sub-panels are stacked in rows 0 to 4 in the same order the keys were read. Row 5 holds
		// the virtual terminal panel.
		camposPanel.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ));
		camposPanel.setSize( new Dimension( 350, 240 ));
		camposPanel.add( jpDCliente, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets( 3, 15, 15, 15)));
		camposPanel.add( jpVariables, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets( 0, 0, 5, 15)));
		camposPanel.add( jpDCripto, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets( 0, 15, 0, 15)));
		camposPanel.add(  jpFijos, UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets( 0, 0, 0, 15)));
		camposPanel.add(  jpReferencia, UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets( 0, 0, 20, 15)));
		// A configuration failure here is ignored, so the dialog just shows no terminal row.
		try{ 
			if (ConfiguracionVP.getInstance().isActivada()) {
					camposPanel.add( jpVTerminal, UtilFormas.setGridContraints("gridx=0,gridy=5", GridBagConstraints.WEST, new Insets( 0, 38, 10, 0)));
			}
		}catch(Exception ignore){
		}
			
	}
	
	
	/**
	 * Verifier for formatted text fields. The rules come from parmValidacion under the field's
	 * name as a comma-separated "minimum,maximum" string. Because shouldYieldFocus calls verify,
	 * focus stays in the field until it passes.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			AppJFormattedTextField ftf = (AppJFormattedTextField)input;
			String text = ftf.getText();
			text = text.trim();
			// The rule string needs at least two comma-separated numbers, or the parsing below
			// fails.
			String [] parametros = parmValidacion.get(ftf.getName()).split(",");
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
			    try {
					// The formatter check runs first. A parse failure returns at once, so the
					// length rules are not applied to badly formatted text.
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajesPanel.setNotificacion("Formato incorrecto.");
					ftf.setBackground(Color.WHITE);
					return false;
				}
			}
			// minsize and size are shared fields, overwritten on every verification.
			minsize = Integer.parseInt(parametros[0]);
			size = Integer.parseInt(parametros[1]);
			// Length is measured after trimming, so text made only of spaces counts as empty.
			if (text.length()== 0) {
				mensajeError = "El campo no puede ser vac\u00edo.";
				retorno = false;
			}
			else {
				// Example: the rule "3,10" with text "ab" fails because 2 is less than 3. Both
				// branches post the same message.
				if (text.length() < minsize) {
					if (minsize == 1) {
						mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
					}
					else {
						mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
					}
					retorno = false;
				}
			}	
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			}
			else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			// Every path resets the background to white, including the early format failure above.
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
		/**
		 * Tying focus transfer to verify blocks tabbing or clicking away until the value is valid.
		 * It also re-runs verify, so the notification is refreshed.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}
	
	/**
	 * Verifier for combo boxes, shown as items that are either plain strings or InfoCombo entries.
	 * It rejects blank choices and a few field-specific sentinel values.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			String valor = "";
			AppJComboBox ftf = (AppJComboBox)input;
			// A String item is used as-is. Any other item is cast to InfoCombo and its getValor()
			// is checked.
			if (ftf.getSelectedItem() instanceof String) {
				valor = (String)ftf.getSelectedItem();
			}
			else {
				valor = ((InfoCombo)ftf.getSelectedItem()).getValor();
			}	
			// Blank or whitespace-only values are rejected for every combo, whatever its name.
			if (valor.trim().length()== 0) {
					mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
					retorno = false;
			}
			// The switch matches on the component name, so the name given to the combo decides
			// which extra rule applies.
			switch (ftf.getName()) {
			case "areaTelf": if (valor.trim().length()==-1) {
							 	mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
								retorno = false;
			 				}
							break;
			case "bancoCliente":
							// For "bancoCliente", any value containing "0000" is rejected with the
							// same not-in-list message.
							if (valor.trim().indexOf("0000")>-1) {
								mensajeError = "Valor no esta en la lista, incluya el dato solicitado.";
								retorno = false;
							}
							break;
			}	
			
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			}
			else {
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
	 * Verifier for amount fields. It only checks that the field's formatter can parse the trimmed
	 * text and posts a prompt for the amount if not.
	 */
	public class FormattedMonedaFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			mensajesPanel.deleteNotificacion();
			boolean retorno = true;
			mensajeError = " ";
			JComponent ftf = (AppJFormattedTextField)input;
			AppJFormattedTextField field=(AppJFormattedTextField)ftf;
			String text = field.getText();
			text = text.trim();
			JFormattedTextField.AbstractFormatter formatter = field.getFormatter();
			if (formatter != null) {
			    try {
					// Unlike the text verifier, this check has no length rules. If the field has
					// no formatter, every input passes.
					formatter.stringToValue(text);
				} catch (ParseException pe) {
					mensajeError = "Ingrese el Monto de la Transaccion.";
					retorno = false;
				}
			}
			
			if (retorno) {
				mensajesPanel.deleteNotificacion();
			}
			else {
				mensajesPanel.setNotificacion(mensajeError);
			}
			field.setBackground(Color.WHITE);
			return retorno;
		}
		/**
		 * As with the other verifiers, focus is held in the amount field until its text parses.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}

}
