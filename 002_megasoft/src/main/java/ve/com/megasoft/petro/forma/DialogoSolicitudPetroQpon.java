/*
 * Builds and shows a Swing dialog that collects an identification type and number, amounts, a
 * phone area code and number and, when enabled, a virtual terminal, then copies the verified
 * entries into the shared DatosPetro. The constructor loads configuration and the resource bundle,
 * has construirPanelCampos build and arrange the field rows, adds messages and buttons, sizes and
 * places the window, starts focus handling and the inactivity timer, and makes the dialog visible.
 * Which amount rows exist depends on transOrigen and on the transaction amount already in
 * DatosPetro, and the numbered resource keys must match that choice. actionOK checks the fields in
 * a fixed order and writes each accepted value into DatosPetro, stopping at the first failure.
 */
package ve.com.megasoft.petro.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * Relies on inherited state from AbstractDialogoBasePetro: the component fields that the armar*
 * helpers fill in, plus resources, campo, datosPetro, transOrigen and excDialogo.
 */
public class DialogoSolicitudPetroQpon extends AbstractDialogoBasePetro{

	
	private static final long serialVersionUID = -4310676302455897355L;
	private static final Logger log = LogManager.getLogger(DialogoSolicitudPetroQpon.class);

   
    /**
     * parent must be non-null, because its location is read to place the dialog. transOrigen
     * decides which amount rows construirPanelCampos builds and actionOK reads.
     */
    public DialogoSolicitudPetroQpon(JFrame parent, 
                                    		ConfiguracionVU configuracion,
                                    		String resourceFile,
                                    		DatosPetro datosPetro,
                                    		int transOrigen) {
		
        super(parent, configuracion, datosPetro);
        log.info("constructor");
        
        // Failures while loading configuration or the bundle are recorded in excDialogo instead of
        // propagating, so construction goes on.
        try {
            configuracionPetro = ConfiguracionPetro.getInstance();
            resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
            this.transOrigen = transOrigen;
        } catch (Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }
        
        // camposPanel gets a GridBagLayout here, before construirPanelCampos adds its subpanels
        // with GridBag constraints.
        camposPanel.setLayout(new GridBagLayout());
        camposPanel.setBorder(BorderFactory.
                                        createEtchedBorder(EtchedBorder.LOWERED));
        
        // Must run after the try block, since it reads resources, configuracionPetro and
        // transOrigen.
        construirPanelCampos();

        construirPanelBotones("Continuar", "Cancelar");

        // The title stays empty if the key is missing or the bundle failed to load; the exception
        // is swallowed.
        String title = "";
        try {
            title = this.resources.getString("window.title");
        } catch (Exception e) {
        }
        
        
        // Three stacked rows: messages at row 0 and buttons at row 2, both spanning two columns
        // and filling horizontally, with the fields at row 1 anchored north; pos counts the rows.
        this.jContentPane.setLayout(new GridBagLayout());
        int pos = 0;

        this.jContentPane.add(mensajesPanel, 
                                UtilFormas.setGridContraints("gridx=0,gridy=" + 
                                				pos + 
                                				",gridwidth=2,fill=" + 
                                				GridBagConstraints.HORIZONTAL, 
                                				GridBagConstraints.WEST, 
                                				new Insets(0, 0, 0, 0)
                                	)
                              );		
        pos++;
        this.jContentPane.add(this.camposPanel, 
                                UtilFormas.setGridContraints("gridx=0,gridy=" + 
                                				pos, 
                                				GridBagConstraints.NORTH, 
                                				new Insets(0, 0, 0, 0)
                                	)
                              );

        pos++;
        this.jContentPane.add(this.botonesPanel, 
        						UtilFormas.setGridContraints("gridx=0,gridy=" + 
        								pos + 
        								",gridwidth=2,fill=" + 
        								GridBagConstraints.HORIZONTAL,
        								GridBagConstraints.CENTER, 
            							new Insets(0, 0, 0, 0)
            					 ) 
            				);

        this.setTitle(title);
        this.getContentPane().add(this.jContentPane, BorderLayout.CENTER);
        // Resizing is switched off before pack, and pack runs only after every panel is added, so
        // the fixed size fits all the content.
        this.setResizable(false);
        this.pack();
        
        // FocusHack is started only once the dialog is packed and all components exist.
        FocusHack fh = new FocusHack(this);
        fh.start();
        
        // Placed at the parent's top-left corner; this comes after pack so the final size is
        // already known.
        this.setLocation(parent.getLocation().x, parent.getLocation().y);
        
        this.setAlwaysOnTop(true); 
        
        // The timer is given this dialog and then initialised; actionOK cancels it and its TVM
        // counterpart.
        TimerInactividadPetro.start(this);
        TimerInactividadPetro.init();
        
        // Shown last, after layout, placement and timers are in place.
        setVisible(true);

    }
	

    /**
     * Returns true when every field that has an input verifier passes. On the first failure the
     * field turns cyan, takes focus and false is returned. A field with no verifier is neither
     * checked nor copied. Values accepted before a failure stay in datosPetro: if the ID number
     * passes and the area code fails, the ID number (and the fiat amount, if checked) is already
     * stored when false comes back.
     */
    @Override
    protected boolean actionOK() {
        // Both timers are stopped before any field is checked, so they stay stopped whether this
        // returns true or false.
        TimerInactividadPetro.cancel();
        TimerInactividadPetro.cancelTVM();
        datosPetro.setModoCaptura(2);
        
        // The shown text of the selected item is turned into a code by ConfiguracionPetro; this
        // field has no verifier check.
        String valor = (String) tipoIdentificacion.getSelectedItem();
        datosPetro.setTipoIdentificacion(configuracionPetro.getCodigoTipoIdentificacion(valor));
        
        if (cedulaIdentidad.getInputVerifier() != null) {
            if (! (cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad))) {
                cedulaIdentidad.setBackground(Color.CYAN);
                cedulaIdentidad.requestFocusInWindow();
                return false;
            } else {
                // The ID number is stored trimmed; the phone number further down is stored as
                // typed.
                datosPetro.setCedula(cedulaIdentidad.getText().trim());
            }
        }
        
        // Mirrors construirPanelCampos: the editable fiat field exists only when transOrigen is
        // not 1722 and the transaction amount is zero. When the amount is positive, the T variant
        // shows it and nothing is read here. getMontoTransaccion must not be null.
        if ((transOrigen != 1722) 
            && (datosPetro.getMontoTransaccion().doubleValue() == 0) 
            && montoFiat.getInputVerifier() != null) {
			
        	if (!(montoFiat.getInputVerifier().verify(montoFiat))) {
                montoFiat.setBackground(Color.CYAN);
                montoFiat.requestFocusInWindow();
                return false;
            } else {
                // The typed amount is converted by Conversion.formatMontoDouble before it is
                // stored.
                datosPetro.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));
            }
        }
        
        if (codigoArea.getInputVerifier() != null) {
            if (!(codigoArea.getInputVerifier().verify(codigoArea))) {
                codigoArea.setBackground(Color.CYAN);
                codigoArea.requestFocusInWindow();
                return false;
            } else {
                // The area code is the combo's selected item, cast to String.
                datosPetro.setAreaTelefono((String) codigoArea.getSelectedItem());
            }
        }
        if (numeroTelefono.getInputVerifier() != null) {
            if (!(numeroTelefono.getInputVerifier().verify(numeroTelefono))) {
                numeroTelefono.setBackground(Color.CYAN);
                numeroTelefono.requestFocusInWindow();
                return false;
            } else {
                datosPetro.setNumeroTelefono(numeroTelefono.getText());
			}
        }
        // Código ISO 4217 del bolívar (VES)
        datosPetro.setTipoMoneda("928");
        // A terminal is taken from the selection combo only when the feature is on and no vtId was
        // preset; a preset vtId is kept as passed in, matching the fixed display built in
        // construirPanelCampos.
        if(sistConfiguracion.isActivada() && datosPetro.getVtId().length()==0){
    		
    		InfoCombo infoVTId =(InfoCombo)this.vtIdASeleccionar.getSelectedItem(); 
    		datosPetro.setVtId(infoVTId.getValor());
			
		} 
        
        return true; 
    }
    
 
    

    /**
     * Each row is read from resource keys "N.campo" (field name, kept in campo) and "N.label"
     * (label text). N is 1 and 2 for identification type and number, then advances only for the
     * rows actually built. The method then builds a virtual terminal panel when enabled and
     * assembles three GroupLayout subpanels (identification, amounts, phone) inside camposPanel.
     */
    private void construirPanelCampos() {
        campo = resources.getString("1.campo");
        // For each row the order is: label built, label text set, field built, then actions
        // attached to the field name.
        armarEtiquetas(campo);
        eTipoIdentificacion.setText(resources.getString("1.label"));
        armarCampos(campo, 1);
        armarAcciones(campo);

        campo = resources.getString("2.campo");
        armarEtiquetas(campo);
        eCedulaIdentidad.setText(resources.getString("2.label"));
        armarCampos(campo, 2);
        armarAcciones(campo);
        
        // Worked keys: transOrigen 1722 skips fiat, so services uses key 3 and phone key 4; 172
        // skips services, so fiat uses 3 and phone 4; any other value uses fiat 3, services 4,
        // phone 5.
        int pos = 3;
        if (transOrigen != 1722) {

	        campo = resources.getString(pos + ".campo");
	        armarEtiquetas(campo);
	        eMontoFiat.setText(resources.getString(pos + ".label"));
            
            // An amount of zero builds the editable field with actions. A positive amount builds
            // the field named campo plus "T" at the same key, with no actions. A negative amount
            // builds neither.
            if (datosPetro.getMontoTransaccion().doubleValue() == 0) {
                armarCampos(campo, pos);
                armarAcciones(campo);
            } else if (datosPetro.getMontoTransaccion().doubleValue() > 0) {
            	armarCampos(campo + "T", pos);
            }
	        // pos advances whenever the fiat row's label is built, whichever field variant was
	        // chosen.
	        ++pos;
        }


        // This test uses 172, not 1722: 1722 removes the fiat row and 172 removes the services
        // row. The services field is built without armarAcciones.
        if (transOrigen != 172) {
        	
			campo = resources.getString(pos + ".campo");
			armarEtiquetas(campo);
			eMontoServicios.setText(resources.getString(pos + ".label"));
			armarCampos(campo, pos);
			++pos;
		} 

        // The phone row takes whatever key pos has reached.
        campo = resources.getString(pos + ".campo");
        armarEtiquetas(campo);
        eNumeroTelefono.setText(resources.getString(pos + ".label"));
        armarCampos(campo, pos);
        
        // The phone row is two components, so actions are attached to each by its own name instead
        // of through campo.
        armarAcciones("codigoArea");
        armarAcciones("numeroTelefono");
        // Area code combo at column 0 with an 8 px right inset, number field at column 1, both
        // anchored west.
        jpNumeroTelefono.setLayout(new GridBagLayout());
        jpNumeroTelefono.add(codigoArea, 
        						UtilFormas.setGridContraints("gridx=0,gridy=0", 
        											GridBagConstraints.WEST,  
        											new Insets(0, 0, 0, 8)
            				)
            );

        jpNumeroTelefono.add(numeroTelefono, 
            					UtilFormas.setGridContraints("gridx=1,gridy=0", 
            									GridBagConstraints.WEST,
            									new Insets(0, 0, 0, 0)
                				)
                );
		try {
	
			// The terminal section is built only when ConfiguracionVP is activated. A preset vtId
			// gets the fixed display via armarTVerminal; an empty one gets the selection combo via
			// armarTVerminalASeleccionar.
			if (ConfiguracionVP.getInstance().isActivada()) {
	
				if (datosPetro.getVtId().length() > 0) {
					
					super.armarTVerminal();
					} else {
	
					super.armarTVerminalASeleccionar();
				}
	
				// Label in column 0, anchored east with a 90 px left inset; value in column 1 with
				// 90 px internal padding for the fixed display or 50 px for the combo.
				jpVTerminal = new JPanel();
	            jpVTerminal.setLayout(new GridBagLayout());
	
	            jpVTerminal.add(this.eVTerminal, 
	                    UtilFormas.setGridContraints("gridx=0,gridy=0", 
	                            GridBagConstraints.EAST,  
	                            new Insets(0, 90, 10, 8))
	                    );
	            
	            if (datosPetro.getVtId().length() > 0) {
	                jpVTerminal.add(this.vtIdSeleccionado, 
	                        UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=90", 
	                                GridBagConstraints.WEST, 
	                                new Insets(0, 0, 10, 0))
	                        );
	            } else {
	                jpVTerminal.add(this.vtIdASeleccionar, 
	                        UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=50", 
	                                GridBagConstraints.WEST, 
	                                new Insets(0, 0, 10, 0))
	                        );
	            }
	

			}
			
		} catch (Exception e) {
			// Returning here means no subpanel is added to camposPanel, so the dialog shows an
			// empty field area and the error is left in excDialogo.
			excDialogo = new VPosException(e.getMessage());
			return;
		}
        
        // Horizontally, two rows of label, 8 px gap, field. Vertically, a label column and a field
        // column side by side. GroupLayout needs each component in both axes, so all four appear
        // in each.
        JPanel jpPanelCliente = new JPanel();
    	GroupLayout layoutCliente = new GroupLayout(jpPanelCliente);
        jpPanelCliente.setLayout(layoutCliente);

        layoutCliente.setAutoCreateGaps(true);
        // Axis 1 is SwingConstants.VERTICAL, so the two labels get the same height and the stacked
        // label column lines up with the field column.
        layoutCliente.linkSize(1, eTipoIdentificacion, eCedulaIdentidad);
	        ParallelGroup parallelGroupClienteH = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
	        SequentialGroup sequentialGroupClienteFila1 = layoutCliente.createSequentialGroup();
	        sequentialGroupClienteFila1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupClienteFila1.addGap(8);         
	        sequentialGroupClienteFila1.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        SequentialGroup sequentialGroupClienteFila2 = layoutCliente.createSequentialGroup();
	        sequentialGroupClienteFila2.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupClienteFila2.addGap(8);         
	        sequentialGroupClienteFila2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	        ParallelGroup parallelGroupCliente1 = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);
	        parallelGroupCliente1.addGroup(sequentialGroupClienteFila1);
	   	    parallelGroupCliente1.addGroup(sequentialGroupClienteFila2);
	        SequentialGroup sequentialGroupClienteHorizontal = layoutCliente.createSequentialGroup();
	        sequentialGroupClienteHorizontal.addGroup(parallelGroupCliente1);
	        parallelGroupClienteH.addGroup(sequentialGroupClienteHorizontal);
	        layoutCliente.setHorizontalGroup(parallelGroupClienteH);
	        // The vertical structure places the labels as one stacked column and the fields as
	        // another, parallel to it.
	        ParallelGroup parallelGroupClienteV = layoutCliente.createParallelGroup(GroupLayout.Alignment.LEADING);

	        SequentialGroup sequentialGroupClienteColumna1 = layoutCliente.createSequentialGroup();
	        sequentialGroupClienteColumna1.addComponent(eTipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupClienteColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

	        SequentialGroup sequentialGroupClienteColumna2 = layoutCliente.createSequentialGroup();
	        sequentialGroupClienteColumna2.addComponent(tipoIdentificacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        sequentialGroupClienteColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	        
	        ParallelGroup parallelGroupCliente2 = layoutCliente.createParallelGroup(GroupLayout.Alignment.TRAILING);
	        parallelGroupCliente2.addGroup(sequentialGroupClienteColumna1);
	   	    parallelGroupCliente2.addGroup(sequentialGroupClienteColumna2);

	        SequentialGroup sequentialGroupClienteV = layoutCliente.createSequentialGroup();
	        sequentialGroupClienteV.addGroup(parallelGroupCliente2);
	        parallelGroupClienteV.addGroup(sequentialGroupClienteV);
	        layoutCliente.setVerticalGroup(parallelGroupClienteV);

	        JPanel jpPanelMontos = new JPanel();
	    	GroupLayout layoutMontos = new GroupLayout(jpPanelMontos);
	        jpPanelMontos.setLayout(layoutMontos);
	        

	        layoutMontos.setAutoCreateGaps(true);
	        // Heights are linked only for 1721. Under 1722 or 172 one of these labels is left out
	        // of the layout.
	        if(transOrigen == 1721)
	        layoutMontos.linkSize(1, eMontoFiat, eMontoServicios);
	        
		        ParallelGroup parallelGroupMontosH = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		        SequentialGroup sequentialGroupMontosFila1 = layoutMontos.createSequentialGroup();
		        // The fiat row is guarded by the same test as the fiat column below, and the
		        // services row by the same test as its column, so each component that is added
		        // lands in both axes as GroupLayout requires.
		        if (transOrigen != 1722) {
		        sequentialGroupMontosFila1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		        sequentialGroupMontosFila1.addGap(8);
		        // A null montoFiat means the positive-amount branch ran, so the T variant is laid
		        // out instead.
		        if(montoFiat != null)
		        	sequentialGroupMontosFila1.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		        else {
		        	sequentialGroupMontosFila1.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		        }
		        }
		        
		        SequentialGroup sequentialGroupMontosFila2 = layoutMontos.createSequentialGroup();
		        if (transOrigen != 172) {
		        	sequentialGroupMontosFila2.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		        	sequentialGroupMontosFila2.addGap(8);         
		        	sequentialGroupMontosFila2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			    } 

		        ParallelGroup parallelGroupMontos1 = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);
		        parallelGroupMontos1.addGroup(sequentialGroupMontosFila1);
		   	    parallelGroupMontos1.addGroup(sequentialGroupMontosFila2);
		        SequentialGroup sequentialGroupMontosHorizontal = layoutMontos.createSequentialGroup();
		        sequentialGroupMontosHorizontal.addGroup(parallelGroupMontos1);
		        // A 30 px trailing gap after the amount rows widens the panel on the right.
		        sequentialGroupMontosHorizontal.addGap(30);
		        parallelGroupMontosH.addGroup(sequentialGroupMontosHorizontal);
		        layoutMontos.setHorizontalGroup(parallelGroupMontosH);
		        ParallelGroup parallelGroupMontosV = layoutMontos.createParallelGroup(GroupLayout.Alignment.LEADING);

		        SequentialGroup sequentialGroupMontosColumna1 = layoutMontos.createSequentialGroup();
		        // These columns repeat the row conditions exactly; changing one without the other
		        // leaves a component in only one axis.
		        if (transOrigen != 1722) {
		        	sequentialGroupMontosColumna1.addComponent(eMontoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		        } 
		        if (transOrigen != 172) {
		        	sequentialGroupMontosColumna1.addComponent(eMontoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			    } 
		        
		        SequentialGroup sequentialGroupMontosColumna2 = layoutMontos.createSequentialGroup();
		        if (transOrigen != 1722) {
		        	if(montoFiat != null)
		        		sequentialGroupMontosColumna2.addComponent(montoFiat, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		        	else
		        		sequentialGroupMontosColumna2.addComponent(montoFiatT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			    } 
		        if (transOrigen != 172) {
		        	sequentialGroupMontosColumna2.addComponent(montoServicios, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			    } 
		        
		        ParallelGroup parallelGroupMontos2 = layoutMontos.createParallelGroup(GroupLayout.Alignment.TRAILING);
		        parallelGroupMontos2.addGroup(sequentialGroupMontosColumna1);
		   	    parallelGroupMontos2.addGroup(sequentialGroupMontosColumna2);
		        
		        SequentialGroup sequentialGroupMontosV = layoutMontos.createSequentialGroup();
		        // A 5 px gap sits above the amount columns.
		        sequentialGroupMontosV.addGap(5);
		        sequentialGroupMontosV.addGroup(parallelGroupMontos2);
		        parallelGroupMontosV.addGroup(sequentialGroupMontosV);
		        layoutMontos.setVerticalGroup(parallelGroupMontosV);

		        // The phone panel holds one label and the composite area-code/number panel, with a
		        // 20 px trailing gap and 5 px above and below.
		        JPanel jpPanelFijos = new JPanel();
		    	GroupLayout layoutFijos = new GroupLayout(jpPanelFijos);
		        jpPanelFijos.setLayout(layoutFijos);

		        layoutFijos.setAutoCreateGaps(true);
		        layoutFijos.linkSize(1, eNumeroTelefono);
			        ParallelGroup parallelGroupFijosH = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
			        SequentialGroup sequentialGroupFijosFila1 = layoutFijos.createSequentialGroup();
			        sequentialGroupFijosFila1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			        sequentialGroupFijosFila1.addGap(8);         
			        sequentialGroupFijosFila1.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

			        ParallelGroup parallelGroupFijos1 = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);
			        parallelGroupFijos1.addGroup(sequentialGroupFijosFila1);
			        SequentialGroup sequentialGroupFijosHorizontal = layoutFijos.createSequentialGroup();
			        sequentialGroupFijosHorizontal.addGroup(parallelGroupFijos1);
			        sequentialGroupFijosHorizontal.addGap(20);
			        parallelGroupFijosH.addGroup(sequentialGroupFijosHorizontal);
			        layoutFijos.setHorizontalGroup(parallelGroupFijosH);
			        ParallelGroup parallelGroupFijosV = layoutFijos.createParallelGroup(GroupLayout.Alignment.LEADING);

			        SequentialGroup sequentialGroupFijosColumna1 = layoutFijos.createSequentialGroup();
			        sequentialGroupFijosColumna1.addComponent(eNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

			        SequentialGroup sequentialGroupFijosColumna2 = layoutFijos.createSequentialGroup();
			        sequentialGroupFijosColumna2.addComponent(jpNumeroTelefono, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

			        ParallelGroup parallelGroupFijos2 = layoutFijos.createParallelGroup(GroupLayout.Alignment.TRAILING);
			        parallelGroupFijos2.addGroup(sequentialGroupFijosColumna1);
			 		parallelGroupFijos2.addGroup(sequentialGroupFijosColumna2);
			        
			        SequentialGroup sequentialGroupFijosV = layoutFijos.createSequentialGroup();
			        sequentialGroupFijosV.addGap(5);
			        sequentialGroupFijosV.addGroup(parallelGroupFijos2);
			        sequentialGroupFijosV.addGap(5);
			        parallelGroupFijosV.addGroup(sequentialGroupFijosV);
			        layoutFijos.setVerticalGroup(parallelGroupFijosV);
		        
		        // Left (xI) and right (xF) insets shared by the three subpanels.
		        int xI = 0;
		        int xF = 15;
		        
		        this.camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				this.camposPanel.setSize(new Dimension(250,250));
				// Identification, amounts and phone go in GridBag rows 0, 1 and 2, all anchored
				// west.
				this.camposPanel.add(jpPanelCliente, 
						UtilFormas.setGridContraints("gridx=0,gridy=0", 
								GridBagConstraints.WEST, 
								new Insets(10, xI, 0, xF)));
				this.camposPanel.add(jpPanelMontos, 
						UtilFormas.setGridContraints("gridx=0,gridy=1", 
								GridBagConstraints.WEST, 
								new Insets(0, xI, 0, xF)));
				this.camposPanel.add(jpPanelFijos, 
						UtilFormas.setGridContraints("gridx=0,gridy=2", 
								GridBagConstraints.WEST, 
								new Insets(0, xI, 0, xF)));
				// The activation check is repeated; jpVTerminal was only created when the first
				// check passed. Row 3 is left empty, and GridBagLayout gives an empty row no
				// height. Exceptions here are ignored.
				try {
					if (ConfiguracionVP.getInstance().isActivada()) {
						this.camposPanel.add(jpVTerminal, 
								UtilFormas.setGridContraints("gridx=0,gridy=4", 
										GridBagConstraints.WEST, 
										new Insets(0, 2, 10, 0)));
					} 
					
				} catch (Exception ex) {}
	        
	}
}
