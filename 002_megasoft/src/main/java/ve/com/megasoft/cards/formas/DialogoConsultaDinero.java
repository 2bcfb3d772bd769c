/*
 * Builds and runs a Swing dialog that collects the cardholder's ID and either the last card digits
 * (physical card) or the full card number, plus a virtual terminal when the system configuration
 * is active, and then lists account balances. The constructor fills the inherited panels through
 * construirPanelCampos, lays them out, starts the inactivity timer and shows the dialog. When
 * actionProcess runs, it checks the inputs, copies them into datosCards and calls
 * armarListaCuentas, which turns listaSaldosCards into table rows. Errors are not thrown out of
 * the dialog: they are stored in excDialogo and read back through getExcDialogo.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;

/**
 * Most of the state used here comes from AbstractDialogoBase: the panels, buttons, input fields,
 * resources, tipoProceso, datosCards, listaSaldosCards, the table fields and excDialogo.
 */
public class DialogoConsultaDinero extends AbstractDialogoBase {
		
	private static final long serialVersionUID = 3534818587472383799L;
	private static final Logger log = LogManager.getLogger(DialogoConsultaDinero.class);
	private Banda banda = null;


	// Lista cuentas.
	private int lenMto = 54; 

	/**
	 * Each setup stage has its own try block, so a failure in one stage only records a
	 * VPosException in excDialogo and the next stages still run. Within this constructor,
	 * tipoProceso means the parameter, not the field that construirPanelCampos may rewrite, so the
	 * focus check below still sees the caller's original value.
	 */
	public DialogoConsultaDinero(JFrame parent, ConfiguracionVU configuracion, Banda b, DatosCards datosCards, Map<String, Object[]> listaSaldosCards, String archivoRecursos, String tipoProceso) {
		// Especificos padre
		super(parent,  configuracion, tipoProceso, datosCards);
			
		String title = "";
		log.info("constructor");		
		// If the bundle cannot be loaded, resources stays unset and construirPanelCampos then
		// fails on its first getString. That failure is caught at the next try and also ends up in
		// excDialogo.
		try {
			
			this.banda = b;
			resourceFile = archivoRecursos;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			this.datosCards = datosCards;
			this.listaSaldosCards = listaSaldosCards;
			
		} catch (Exception e) {
			
			excDialogo = new VPosException(e.getMessage());
			
		}
		
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {

			construirPanelCampos();
			construirPanelBotones("Consultar", "Cancelar");

		} catch (Exception e) {

			excDialogo = new VPosException(e.getMessage());

		}
		
		// A missing "window.title" key is ignored, and the dialog keeps the empty title set above.
		try {
			
			title = resources.getString("window.title");
			
		} catch (Exception e) {

		}

		jContentPane.setLayout(new GridBagLayout());

		int pos = 0;

		// Row 0 holds the messages panel, spanning two columns and stretched horizontally.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos
                + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		
		pos++;

		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
                GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
        pos++;

        // gridy is fixed at 2, which matches pos after its two increments; pos is not read again.
        jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="
                + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		
		// pack() runs first so the window has its real size before focus handling starts and
		// before it is moved.
		pack();
		// Arreglo para el comportamiento del focus
		FocusHack fh = new FocusHack(this);
		fh.start();	

		// Places the dialog at the parent's top-left corner; parent must be non-null or this line
		// throws.
		setLocation(parent.getLocation().x, parent.getLocation().y);	
		setAlwaysOnTop(true);
		
		boolean indicaFocus1 = false;
		boolean indicaFocus2 = false;
		
		// The OK button takes the initial focus only in the non-physical-card flow and only when
		// the ID already came filled in from datosCards.
		if (!tipoProceso.equals("tFisica")) {

			indicaFocus1 = true;
			
		}
		

		if (datosCards.getCedulaIdentidad().length() > 0) {

			indicaFocus2 = true;
			
		}
		
		// Si no es tarjeta física y la cédula ya viene cargada, el foco pasa al botón.
		if (indicaFocus1 && indicaFocus2){
			okButton.requestFocus();
		}
		
		// The inactivity timer runs while the user types; actionProcess cancels it as its first
		// step.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();
		
		// The dialog becomes visible only after layout, positioning, focus and the timer are all
		// set up.
		setVisible(true);

	}

	/**
	 * Returns false unconditionally; the real work is done in actionProcess.
	 */
	@Override
	protected boolean actionOK() {

		return false;

	}

	/**
	 * Returns false to keep the dialog open, both when validation fails and after the balance
	 * table is shown. Returns true only when armarListaCuentas throws a VPosException, which is
	 * kept in excDialogo.
	 */
	@Override
	protected boolean actionProcess() {
		
		TimerInactividadCards.cancel();
		      
		// Validaciones
		if (cedulaIdentidad.getInputVerifier() != null){
			
			// A failed check paints the field cyan, gives it focus and stops here, leaving
			// datosCards unchanged.
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)){
				
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
				
			}
			datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
			
		}
	
		// This branch depends on the resource file name, not on tipoProceso. The card number is
		// checked only when the name does not contain "TFisica", since indexOf returns -1 when the
		// text is absent.
		if (resourceFile.indexOf("TFisica") <= -1) {
			
			if (numeroTarjeta.getInputVerifier() != null){
				
				if (!numeroTarjeta.getInputVerifier().verify(numeroTarjeta)){
					
					numeroTarjeta.setBackground(Color.CYAN);
					numeroTarjeta.requestFocusInWindow();
					return false;
					
				}
				datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
				
			}
			
		}
		
		
		// After a successful listing, OK is hidden and Cancel becomes "Salir", so the dialog can
		// only be closed; this also stops the table from being filled a second time from the same
		// screen.
		try {
		
			armarListaCuentas();
			
			okButton.setVisible(false);
			okButton.validate();
			
			cancelButton.setText("  Salir ");
			cancelButton.validate();
			
			return false;
		
		} catch (VPosException e) {
			
			excDialogo = e;
			return true;
			
		}
		
	}
	
	/*
	 * Construccion campos de captura
	 */
	private void construirPanelCampos() {
		
		// Construir panel de datos cédula del tarjeta-habiente
		campo = resources.getString("1.campo");
		// The "1.*" resource keys describe the ID field. parmValidacion stores "minsize,size"
		// under the field name, for example "6,10", and sizeCampo must parse as an integer or the
		// constructor records the error.
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180,26));
		parmValidacion.put(campo, resources.getString("1.minsize")+","+resources.getString("1.size"));
		sizeCampo = Integer.parseInt((resources.getString("1.size")));
		// An empty ID gives an editable field with its actions attached. An ID already present is
		// shown through the "cedulaIdentidadT" variant, which gets no actions.
		if (datosCards.getCedulaIdentidad().length() == 0) {
			
			armarCampos(campo);
			armarAcciones(campo);
			
		} else {
			
			armarCampos("cedulaIdentidadT");
			
		}
		
		// Construir panel de datos del PAN de la tarjeta
		if (!tipoProceso.equals("tFisica")) {
			
			// This rewrites the tipoProceso field for the non-physical flow. The switch below and
			// the layout code both rely on this rewrite.
			if (datosCards.getNumeroTarjeta().length() == 0) {
				
				tipoProceso = "numeroTarjeta";
				
			} else {
				
				tipoProceso = "numeroTarjetaT";
				
			}
			
		}
		
		// "tFisica" uses the "2.*" keys and attaches actions. Both card-number cases use the "3.*"
		// keys. The "T" case builds its field under the tipoProceso name rather than the resource
		// field name, and neither card-number case attaches actions.
		switch (tipoProceso)
        {
			case "tFisica":						
				
				campo = resources.getString("2.campo");
				ePANTarjeta.setText(resources.getString("2.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180,26));
				parmValidacion.put(campo, resources.getString("2.minsize")+","+resources.getString("2.size"));
				sizeCampo = Integer.parseInt((resources.getString("2.size")));
				armarCampos(campo);
				armarAcciones(campo);
				
				break;
				
			case "numeroTarjeta":
    	
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180,26));
				parmValidacion.put(campo, resources.getString("3.minsize")+","+resources.getString("3.size"));
				sizeCampo = Integer.parseInt((resources.getString("3.size")));
				
				armarCampos(campo);
				
				break;
				
			case "numeroTarjetaT":
				
				campo = resources.getString("3.campo");
				ePANTarjeta.setText(resources.getString("3.label"));
				ePANTarjeta.setPreferredSize(new Dimension(180,26));
				parmValidacion.put(campo, resources.getString("3.minsize")+","+resources.getString("3.size"));
				sizeCampo = Integer.parseInt((resources.getString("3.size")));
				
				armarCampos(tipoProceso);
				
				break;
				
			default:
				break;
        }
		
		
		// The table is created here but stays hidden until armarListaCuentas appends the rows.
		tableModel = new DefaultTableModel(dataCtas,columnNames);

		jtCuentas = new JTable(tableModel);
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(new Font("Dialog", Font.PLAIN, 12));
		jtCuentas.setRowHeight(27);

		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(new Font("Dialog", Font.BOLD, 12));

		TableColumnModel	columnModel = jtCuentas.getColumnModel();

		columnModel.getColumn(0).setPreferredWidth(80);
		columnModel.getColumn(1).setPreferredWidth(135);

		jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));
		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		// Removing the horizontal bar and always showing the vertical one keeps the viewport width
		// fixed at 300 pixels.
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// Para la selección de una cuenta.
		jtCuentas.addKeyListener(new KeyListener() {
			// Enter is consumed so JTable does not move the selection down. Instead, the selected
			// row becomes tipoCuentaSelecciona and focus moves to OK.
			public void keyPressed(KeyEvent e) {
				
				int p = e.getKeyCode();

				if (p == KeyEvent.VK_ENTER){
					
					e.consume();

					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();

				} else if (p == KeyEvent.VK_TAB) {
					
					// Tab moves the selection down and wraps around. With 3 rows, row 2 becomes -1
					// and then 0, and row 0 becomes 1. With no selection (-1) and at least one
					// row, it selects row 0.
					int pos=jtCuentas.getSelectedRow();
					if(jtCuentas.getSelectedRow()+1==jtCuentas.getRowCount()) {
						pos = -1;
					}
					pos++;
					// El focus se desplaza al siguiente renglon.
					jtCuentas.changeSelection(pos, 0, false, false);

				}

			}

			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}

		});
		
		jtCuentas.addMouseListener(new MouseAdapter() {
			
		    // A mouse click stores the selected row in tipoCuentaSelecciona and moves focus to OK,
		    // just as Enter does.
		    public void mouseClicked(MouseEvent e) {
		    	
		        tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		        okButton.requestFocus();
		        
		    }
		    
		});

		jtCuentas.setVisible(false);
		
		try {
		
			// The virtual-terminal row exists only when the system configuration is active. A
			// stored vtId is shown as fixed; otherwise the user picks one. If this fails, the
			// method returns before panelVT and the table are added to camposPanel.
			if (sistConfiguracion.isActivada()) {  
				
			   if (datosCards.getVtId().length() > 0) {
				   
				   super.armarTVerminal();
				   
			   } else {
				   
				 super.armarTVerminalASeleccionar();
				 
			   }
			   
		    }
		
		} catch (Exception e) {
			
			excDialogo = new VPosException(e.getMessage());
			return;
		
		}
		
		JPanel panelTabla = new JPanel();
		panelTabla.add(scrollCuentas);
		
		JPanel panelVT = new JPanel();
		// panelVT is laid out as two columns, labels and fields. Every component is added to
		// panelVT through the groups below, and linkSize gives the labels the same height.
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		if (!sistConfiguracion.isActivada()) {
			
			layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta);
			
        } else {
        	
        	layout.linkSize(SwingConstants.VERTICAL, eCedulaIdentidad, ePANTarjeta, eVTerminal);
        	
        }
		
		
        // Grupo paralelo para el eje horizontal.
        GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        
        // Un grupo secuencial por cada fila: etiqueta y campo.
        GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
        // Each horizontal row is: label, a 5-pixel gap, then the field variant chosen with the
        // same conditions used in construirPanelCampos.
        sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila1.addGap(5); 
        if (datosCards.getCedulaIdentidad().length() == 0) {
        	
        	sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	
	    } else {
	    	
	    	sequentialGroupFila1.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    	
	    }
        
        GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
        sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila2.addGap(5); 
        
        if (tipoProceso.equals("tFisica")) {
        
        	sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	
        } else {
        	if (tipoProceso.equals("numeroTarjeta")) {
        	
        		sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        		
        	} else {
        		
        		sequentialGroupFila2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
             
        	}
        	
        }
        
        GroupLayout.SequentialGroup sequentialGroupFilaVTId = null;
        if(sistConfiguracion.isActivada()) {
        	
        	sequentialGroupFilaVTId = layout.createSequentialGroup();
            sequentialGroupFilaVTId.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            sequentialGroupFilaVTId.addGap(5); 
            if (datosCards.getVtId().length() > 0) {
            	
            	sequentialGroupFilaVTId.addComponent(vtIdSeleccionado, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            	
            } else {
            	
            	sequentialGroupFilaVTId.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            	
            }
            
        }
    		
        // The rows are stacked in a leading-aligned parallel group, wrapped in 5-pixel margins on
        // both sides.
        GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);  
            parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);  
            
            if(sistConfiguracion.isActivada()) {
            
            	parallelGroupAuxiliar1.addGroup(sequentialGroupFilaVTId);
            
            }
            
        GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
            sequentialGroupHorizontal.addGap(5);
            sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
            sequentialGroupHorizontal.addGap(5);
            
        parallelGroupA.addGroup(sequentialGroupHorizontal);
        layout.setHorizontalGroup(parallelGroupA);

        GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
        
        // Vertically, the labels and the fields form two separate stacks that are placed side by
        // side, not paired row by row.
        sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        if(sistConfiguracion.isActivada()) {

        	sequentialGroupColumna1.addGap(5); 
        	sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        
        }
        
        GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
        
        if (datosCards.getCedulaIdentidad().length() == 0) {
        	
        	sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	
	    } else {
	    	
	    	sequentialGroupColumna2.addComponent(cedulaIdentidadT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
	    	
	    }
        
        sequentialGroupColumna2.addGap(5);
        
        if (tipoProceso.equals("tFisica")) {
        	
        	sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	
        } else {
        	
        	// In the card-number flows the field stack gets two 5-pixel gaps, 10 in total, between
        	// the ID and the card field, while the label stack gets 5.
        	sequentialGroupColumna2.addGap(5);
        	if (tipoProceso.equals("numeroTarjeta")) {
        		
        		sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        		
        	} else {
        		
        		sequentialGroupColumna2.addComponent(numeroTarjetaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        		
        	}
        	
        }
        
        if(sistConfiguracion.isActivada()) {
            
            sequentialGroupColumna2.addGap(5);
        	if (datosCards.getVtId().length() > 0) {
        		
        		sequentialGroupColumna2.addComponent(vtIdSeleccionado, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        		
        	} else {
        		
        		sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        		
        	}
        	
        }

        // Grupo paralelo para el eje vertical con las columnas de etiquetas y campos.
        GroupLayout.ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        
            parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);  
            parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);  
            
        GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
            sequentialGroupVertical.addGap(5);
            sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
            sequentialGroupVertical.addGap(5);
       
        parallelGroupB.addGroup(sequentialGroupVertical);
        layout.setVerticalGroup(parallelGroupB); 
		
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250,250));
        
		// panelVT sits at row 0. The table panel sits at row 1, indented 30 pixels on the left.
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 25)));
		camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 30, 0, 25)));
		
	}
	
	/*
	 * Rellena la tabla jtCuentas con la lista de cuentas consultadas.
	 */
	private void armarListaCuentas() throws VPosException {

		// datos is sized to the whole map, but zero balances are skipped, so i counts only the
		// rows actually added and any trailing slots stay null.
		int	i = 0;
		String descripcion = "", monto = "", saldoFormateado = "";
		Object [][] datos = new Object[listaSaldosCards.size()][2];
		// The shared amount format is cloned so this method works with its own DecimalFormat
		// instance.
		DecimalFormat df = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();

		Iterator<Entry<String, Object[]>> iter = listaSaldosCards.entrySet().iterator();
		
		//recorrer la lista
		while(iter.hasNext()) {
			
            Map.Entry<String, Object[]> entry = iter.next();
			
			// Se omiten las cuentas con saldo cero
            if(((Double)entry.getValue()[1]).doubleValue() == 0){
				continue;
			} 
            
            
			descripcion = "  " + ConfiguracionCards.getTipoCuentaCards().get(Integer.parseInt(entry.getKey()));	
			
			
			// The description is written back into the caller's map entry at index 0.
			entry.getValue()[0] = descripcion;
			// The amount is padded using lenMto (54) minus its formatted length; for example,
			// "1.234,56" has 8 characters, so 46 is passed. If formatting fails, monto keeps its
			// previous row's value, or "" on the first row.
			try {
				saldoFormateado = df.format((Double)entry.getValue()[1]);		
				monto = MyString.stringFormat(saldoFormateado ,lenMto-saldoFormateado.length());
			} catch (Exception e) {

			}
			datos[i][0] = descripcion;
			datos[i][1] = monto;
			((DefaultTableModel)jtCuentas.getModel()).addRow(datos[i]);
			i++;
			
		}
		
		// After the table is shown, the ID field is disabled, and each card field is disabled only
		// if it exists and holds text. validate() then re-lays out the dialog.
		jtCuentas.setVisible(true);
		cedulaIdentidad.setEnabled(false);
		if(ultDigitosTarjeta != null && ultDigitosTarjeta.getText().length() > 0) {
			
			ultDigitosTarjeta.setEnabled(false);
			
		}
		
		if (numeroTarjeta != null && numeroTarjeta.getText().length() > 0) {
			
			numeroTarjeta.setEnabled(false);
			
		}
		
		validate();

	}

	/**
	 * Returns the last exception recorded by the constructor or by actionProcess, so the caller
	 * can check for failure after the dialog closes.
	 */
	@Override
	public VPosException getExcDialogo() {
		
		return this.excDialogo;
		
	}

	
}
