/*
 * Shows a Swing dialog that first queries a cardholder's points balance and then lets the user
 * confirm a redemption against it. The constructor builds the field panel, the help image panel
 * and buttons labelled "Consultar" and "Cancelar", then starts the inactivity timer and shows the
 * window. A first press runs actionProcess, which validates the entered fields into the shared
 * datosCards and calls ejecutarConsulta. On response "00" it keeps the dialog open with a one-row
 * "Puntos" table and relabelled buttons. A later actionOK validates the amount and the chosen row.
 * Failures are kept in excDialogo rather than thrown, and callers read them through getExcDialogo.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.opcion.CardsProcesosFront;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.MyString;
import ve.com.megasoft.util.TablaBines;

/**
 * Dialogo para el canje con consulta previa
 * de puntos Cards SA
 */
public class DialogoCanjeSAAmpliado extends AbstractDialogoAmpliado {
	private static final long serialVersionUID = -5843960025067006969L;
	private static final Logger log = LogManager.getLogger(DialogoCanjeSAAmpliado.class);
	/**
	 * Magnetic stripe data passed in; an empty track 2 means the card data was typed, and
	 * ejecutarConsulta then builds the track from the form values.
	 */
	private Banda banda = null;
	/**
	 * Width used when sizing the formatted points balance: ejecutarConsulta passes lenMto minus
	 * the balance text length to MyString.stringFormat.
	 */
	private int lenMto = 48;

	/**
	 * Errors while loading the resource bundle or building the panels do not abort construction;
	 * they are stored in excDialogo and the dialog is still laid out and shown. The card layout
	 * comes from tipoTransaccion: only "Fisica" yields tipoProceso "tFisica", and
	 * construirPanelCampos turns any other value into the typed card-number layout.
	 */
	public DialogoCanjeSAAmpliado(JFrame parent, ConfiguracionVU config,
			Banda bandaMagnetica, DatosCards datos, String resourceFile, String tipoTransaccion) {
		super(parent, config, datos, tipoTransaccion);
		log.info("constructor");

		try {
			this.banda = bandaMagnetica;
			this.resourceFile = resourceFile;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		this.tipoProceso = "t" + tipoTransaccion;

		this.camposPanel.setLayout(new GridBagLayout());
		this.camposPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

		lenNumeroTarjeta = 170;
		try {
			// construirPanelCampos reads resources and datosCards, so it runs after the bundle is
			// loaded; any exception it raises, including a bad number in a size key, is recorded
			// in excDialogo.
			this.cargaImagenesAyuda();
			this.construirPanelCampos();
			this.construirPanelBotones("Consultar", "Cancelar");
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		ayudaPanel.setPreferredSize(new Dimension(267, 410));
		ayudaPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

		// The help image starts on the ID field when no ID is preset. When an ID is preset and a
		// card number is also preset, it shows the card-digits image; otherwise no icon is set
		// here.
		if (datosCards.getCedulaIdentidad().length() == 0)
			ayudaPanel.setIcon(imagenes.get("cedulaIdentidad"));
		else if (datosCards.getNumeroTarjeta().length() > 0)
			ayudaPanel.setIcon(imagenes.get("ultDigitosTarjeta"));

		// The title falls back to an empty string when the bundle lacks window.title or could not
		// be read.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception ee) {
		}

		// Content grid: messages span both columns in row 0, fields and help image sit side by
		// side in row 1, and buttons span both columns in row 2.
		this.jContentPane.setLayout(new GridBagLayout());
		int pos = 0;
		this.jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		pos++;
		this.jContentPane.add(camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		this.jContentPane.add(ayudaPanel,
				UtilFormas.setGridContraints("gridx=1,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));
		pos++;
		this.jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		// The dialog opens at the parent's top-left corner and above other windows; the inactivity
		// timer is started and initialised before setVisible.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();
		this.setVisible(true);
	}
	/**
	 * Procesa los datos de la forma y ejecuta la consulta de puntos
	 * 
	 * @return true para cerrar el dialogo, false para permanecer en el
	 */
	@Override
	protected boolean actionProcess() {
		// The inactivity timer is stopped before validation. Each invalid field is tinted cyan and
		// focused, and the method returns false so the dialog stays open for correction; valid
		// values are copied into datosCards. A field without an input verifier is neither checked
		// nor copied.
		TimerInactividadCards.cancel();
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}
			datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}
		// The card branch is chosen from the resource file name, not from tipoProceso. In the
		// physical-card branch the last-digits field is only checked and is not copied into
		// datosCards here.
		if (resourceFile.indexOf("TFisica") > -1) {
			if (ultDigitosTarjeta.getInputVerifier() != null &&
				!ultDigitosTarjeta.getInputVerifier().verify(ultDigitosTarjeta)) {
				ultDigitosTarjeta.setBackground(Color.CYAN);
				ultDigitosTarjeta.requestFocusInWindow();
				return false;
			}
		} else {
			if (numeroTarjeta.getInputVerifier() != null) {
				if (!numeroTarjeta.getInputVerifier().verify(numeroTarjeta)) {
					numeroTarjeta.setBackground(Color.CYAN);
					numeroTarjeta.requestFocusInWindow();
					return false;
				}
				datosCards.setNumeroTarjeta(numeroTarjeta.getText().trim());
			}
			if (fechaVcmto.getInputVerifier() != null) {
				if (!fechaVcmto.getInputVerifier().verify(fechaVcmto)) {
					fechaVcmto.setBackground(Color.CYAN);
					fechaVcmto.requestFocusInWindow();
					return false;
				}
				datosCards.setFechaVcmto(fechaVcmto.getText().trim());
			}
		}
		if (montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		// The buttons are relabelled for the purchase step before the query runs, so they keep the
		// new labels whatever the query returns; the OK button also gets the action command
		// "cmd.ok".
		okButton.setText("Comprar");
		okButton.setActionCommand("cmd.ok");
		cancelButton.setText(" Salir ");
		try {
			// Card type 'Z' sets the authorisation name before the query.
			if (banda.getTipoTarjeta() == 'Z')
				datosCards.setAuthName("P-Ticket");
			// The return value decides whether the dialog closes. Response "00" keeps it open,
			// with focus on the accounts table for the purchase step. Any other code, including
			// "AJ" and "VS" set inside ejecutarConsulta, closes it. A VPosException, such as the
			// one raised for an empty points balance, is stored and also closes it.
			ejecutarConsulta();
			if (datosCards.getCodRespuesta().equals("00"))
				jtCuentas.requestFocus();
			else
				return true;
		} catch (VPosException e) {
			excDialogo = e;
			return true;
		}
		return false;
	}
	/**
	 * Valida el monto y la cuenta seleccionada antes
	 * del proceso de la transaccion
	 * 
	 * @return true si los datos son validos
	 */
	@Override
	protected boolean actionOK() {
		// The amount is validated again because ejecutarConsulta disables the ID and card fields
		// but leaves an editable amount field enabled.
		if (montoCompra.getInputVerifier() != null) {
			if (!montoCompra.getInputVerifier().verify(montoCompra)) {
				montoCompra.setBackground(Color.CYAN);
				montoCompra.requestFocusInWindow();
				return false;
			}
			datosCards.setMontoCompra(Conversion.formatMontoDouble(montoCompra.getText().trim()));
		}
		// A value of -1 means no row was chosen by Enter or a click, and then the current table
		// selection is not consulted. Any other value is refreshed from the current selection,
		// which is -1 when nothing is selected, leading to the message below.
		if (tipoCuentaSelecciona != -1) {
			tipoCuentaSelecciona = jtCuentas.getSelectedRow();
		}
		if (tipoCuentaSelecciona == -1) {
			mensajesPanel.setNotificacion("Debe seleccionar la cuenta a debitar.");
			return false;
		}
		// The row index maps straight into tipoCuentaValores: column 0 is stored as the account
		// type and column 1 as its description. With the single "Puntos" row added by
		// ejecutarConsulta, the index is 0.
		datosCards.setTipoCuenta(tipoCuentaValores[tipoCuentaSelecciona][0]);
		datosCards.setDescrCuenta(tipoCuentaValores[tipoCuentaSelecciona][1]);
		
		// When virtual-terminal selection is active and no terminal id is set yet, the value of
		// the combo's selected InfoCombo is used.
		if (sistConfiguracion.isActivada() && datosCards.getVtId().length() == 0) {
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosCards.setVtId(infoVTId.getValor());
			if (excDialogo != null)
				return true;
		}
		return true;
	}

	/**
	 * Builds the field rows from resource keys prefixed 1 (ID), 2 (physical-card digits) or 3
	 * (card number), and 4 (amount). For each, the field name comes from N.campo and the label
	 * from N.label, and parmValidacion gets "minsize,size"; for example, minsize 6 and size 10
	 * give "6,10". sizeCampo is assigned before each armarCampos call. Integer.parseInt throws
	 * NumberFormatException if N.size is not numeric.
	 */
	private void construirPanelCampos() {
		campo = resources.getString("1.campo");
		eCedulaIdentidad.setText(resources.getString("1.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180, 26));
		parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));
		sizeCampo = Integer.parseInt(resources.getString("1.size"));
		armarCampos(campo);
		armarAcciones(campo);
		// tipoProceso is narrowed to two values here, so the switch and the layout code below only
		// see "tFisica" or "numeroTarjeta".
		if (!tipoProceso.equals("tFisica"))
			tipoProceso = "numeroTarjeta";
		switch (tipoProceso) {
		case "tFisica":
			campo = resources.getString("2.campo");
			ePANTarjeta.setText(resources.getString("2.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
			sizeCampo = Integer.parseInt(resources.getString("2.size"));
			armarCampos(campo);
			armarAcciones(campo);
			break;
		case "numeroTarjeta":
			campo = resources.getString("3.campo");
			ePANTarjeta.setText(resources.getString("3.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
			sizeCampo = Integer.parseInt(resources.getString("3.size"));
			armarCampos(campo);
			armarAcciones(campo);
			// Typed cards also need an expiry field, fixed at exactly four characters ("4,4")
			// rather than read from resources.
			campo = "fechaVencimiento";
			eFechaVcmto.setText("Fecha de Vencimiento");
			eFechaVcmto.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, "4,4");
			sizeCampo = 4;
			armarCampos(campo);
			armarAcciones(campo);
			break;
		}
		campo = resources.getString("4.campo");
		eMontoCompra.setText(resources.getString("4.label"));
		eMontoCompra.setPreferredSize(new Dimension(180, 26));
		// A zero preset amount gives an editable formatted field with a currency verifier; a
		// non-zero one is shown in the read-only label montoCompraT. The same test is repeated
		// when the layout is built, so the matching component is the one placed.
		if (datosCards.getMontoCompra().doubleValue() == 0) {
			montoCompra = new AppJFormattedTextField();
			montoCompra.setName(campo);
			montoCompra.setFont(fo);
			montoCompra.setPreferredSize(new Dimension(130, 26));
			montoCompra.setHorizontalAlignment(SwingConstants.LEFT);
			montoCompra.setInputVerifier(new FormattedMonedaFieldVerifier());
			armarMascaraMonto();
			armarAcciones(campo);
		} else {
			montoCompraT.setName("montoCompra");
			montoCompraT.setBackground(Color.WHITE);
			montoCompraT.setHorizontalAlignment(SwingConstants.LEFT);
			montoCompraT.setBorder(bo);
			montoCompraT.setFont(fo);
			montoCompraT.setPreferredSize(new Dimension(130, 26));
			montoCompraT.setOpaque(true);
			montoCompraT.setText(datosCards.getMontoCompra(true));
		}

		// The accounts table is built from dataCtas and columnNames; it stays hidden until
		// ejecutarConsulta adds the balance row.
		tableModel = new DefaultTableModel(dataCtas, columnNames);
		jtCuentas = new JTable(tableModel);
		jtCuentas.setBackground(Color.white);
		jtCuentas.setFont(new Font("Dialog", Font.PLAIN, 12));
		jtCuentas.setRowHeight(27);
		JTableHeader tblHdr = jtCuentas.getTableHeader();
		tblHdr.setFont(new Font("Dialog", Font.BOLD, 12));
		TableColumnModel columnModel = jtCuentas.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(80);
		columnModel.getColumn(1).setPreferredWidth(135);
		jtCuentas.setPreferredScrollableViewportSize(new Dimension(300, 80));
		scrollCuentas = new JScrollPane(jtCuentas);
		scrollCuentas.setBounds(jtCuentas.getBounds());
		scrollCuentas.getViewport().setBackground(Color.WHITE);
		scrollCuentas.setHorizontalScrollBar(null);
		scrollCuentas.setVerticalScrollBarPolicy((javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS));

		// Enter records the selected row and moves focus to OK. The event is consumed so the
		// table's own Enter handling does not move the selection.
		jtCuentas.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				int p = e.getKeyCode();
				if (p == KeyEvent.VK_ENTER) {
					e.consume();
					tipoCuentaSelecciona = jtCuentas.getSelectedRow();
					okButton.requestFocus();
				} else if (p == KeyEvent.VK_TAB) {
					// Avanza a la siguiente fila, volviendo a la primera al final
					int pos = jtCuentas.getSelectedRow();
					// Tab wraps around the rows: with 3 rows and row 2 selected, pos becomes -1
					// then 0; with row 0 selected it becomes 1.
					if ((jtCuentas.getSelectedRow() + 1) == jtCuentas.getRowCount()) {
						pos = -1;
					}
					pos++;
					jtCuentas.changeSelection(pos, 0, false, false);
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
		// A mouse click also records the row, which actionOK later checks.
		jtCuentas.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				tipoCuentaSelecciona = jtCuentas.getSelectedRow();
				okButton.requestFocus();
			}
		});
		jtCuentas.setVisible(false);
		
		// If building the terminal combo fails, the error is stored and the method returns before
		// panelVT and panelTabla are added, so those two panels never appear in the field panel.
		try {
			if (sistConfiguracion.isActivada())
				super.armarTVerminalASeleccionar();
		} catch (Exception e1) {
			excDialogo = new VPosException(e1.getMessage());
			return;
		}

		JPanel panelTabla = new JPanel();
		panelTabla.add(scrollCuentas);
		
		JPanel panelVT = new JPanel();
        // The horizontal group stacks label-field pairs as rows inside one leading-aligned
        // parallel group. The vertical group places two sequential columns, labels and fields,
        // side by side. linkSize gives the listed labels one common height, and eVTerminal is
        // included only when the terminal row exists.
        GroupLayout layout = new GroupLayout(panelVT);
        panelVT.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        if (!sistConfiguracion.isActivada())
        	layout.linkSize(SwingConstants.VERTICAL, new Component[] {eCedulaIdentidad, ePANTarjeta, eMontoCompra});
        else
        	layout.linkSize(SwingConstants.VERTICAL, new Component[] {eCedulaIdentidad, ePANTarjeta, eMontoCompra, eVTerminal});
        GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
        sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE,
        		GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila1.addGap(5);
        sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE,
            	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();
        sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE,
        		GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila2.addGap(5);
        if (tipoProceso.equals("tFisica"))
        	sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        else {
        	sequentialGroupFila2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupFila2.addGap(5);
        	sequentialGroupFila3.addComponent(eFechaVcmto, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupFila3.addGap(5);
        	sequentialGroupFila3.addComponent(fechaVcmto, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();
        sequentialGroupFila4.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE,
        		GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupFila4.addGap(5);
        if (datosCards.getMontoCompra().doubleValue() == 0)
        	sequentialGroupFila4.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupFila4.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        GroupLayout.SequentialGroup sequentialGroupFila5 = layout.createSequentialGroup();
        if (sistConfiguracion.isActivada()) {
            sequentialGroupFila5.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupFila5.addGap(5);
        	sequentialGroupFila5.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
        // Row 3 is added in both modes; in the physical-card mode it holds no components.
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
        parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
        if (sistConfiguracion.isActivada()) parallelGroupAuxiliar1.addGroup(sequentialGroupFila5);
        GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
        sequentialGroupHorizontal.addGap(5);
        sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
        sequentialGroupHorizontal.addGap(5);
        parallelGroupA.addGroup(sequentialGroupHorizontal);
        layout.setHorizontalGroup(parallelGroupA);
        GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
        sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE,
    	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE,
    	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna1.addGap(5);
        if (!tipoProceso.equals("tFisica")) {
        	sequentialGroupColumna1.addComponent(eFechaVcmto, GroupLayout.PREFERRED_SIZE,
        	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupColumna1.addGap(5);
        }
        sequentialGroupColumna1.addComponent(eMontoCompra, GroupLayout.PREFERRED_SIZE,
    	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        if (sistConfiguracion.isActivada()) {
            sequentialGroupColumna1.addGap(5);
            sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE,
                	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
        sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE,
    	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        sequentialGroupColumna2.addGap(5);
        if (tipoProceso.equals("tFisica")) {
        	sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE,
        	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        } else {
        	sequentialGroupColumna2.addGap(5);
        	sequentialGroupColumna2.addComponent(numeroTarjeta, GroupLayout.PREFERRED_SIZE,
        	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        	sequentialGroupColumna2.addComponent(fechaVcmto, GroupLayout.PREFERRED_SIZE,
            	    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        sequentialGroupColumna2.addGap(5);
        if (datosCards.getMontoCompra().doubleValue() == 0)
        	sequentialGroupColumna2.addComponent(montoCompra, GroupLayout.PREFERRED_SIZE,
        	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        else
        	sequentialGroupColumna2.addComponent(montoCompraT, GroupLayout.PREFERRED_SIZE,
        	        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    	if (sistConfiguracion.isActivada()) {
    		sequentialGroupColumna2.addGap(5);
    		sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE,
        	    	GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    	}
        
        
        GroupLayout.ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
        parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);
        GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
        sequentialGroupVertical.addGap(5);
        sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
        sequentialGroupVertical.addGap(5);
        parallelGroupB.addGroup(sequentialGroupVertical);
        layout.setVerticalGroup(parallelGroupB);

		// panelVT goes in grid row 0 and the accounts table in row 1, with a 30-pixel left inset
		// that sets the table in from the fields.
		camposPanel.setBorder(javax.swing.BorderFactory
				.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 0, 25)));
		camposPanel.add(panelTabla, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
				new Insets(0, 30, 0, 25)));
	}

	/**
	 * Ejecuta la consulta de Puntos de Cards
	 * @throws VPosException
	 */
	private void ejecutarConsulta() throws VPosException {
		// Sin banda leida: arma el track2 con los datos ingresados
		if (banda.getTrack2().length() == 0) {
			// With no stripe read and the ID equal to the card number, a card number is derived
			// from the ID. It is accepted only if TablaBines maps it to "CARDS-PROCESOS" and that
			// option is active. Otherwise code "AJ" and its message are set and the method returns
			// without querying, leaving the table hidden and the fields enabled. Track 2 is then
			// built from the card number and expiry.
			if (datosCards.getCedulaIdentidad().equals(datosCards.getNumeroTarjeta())) {
				String pan = UtilCards.generarNumeroTarjeta(datosCards.getCedulaIdentidad());
				String opcionSeleccionado = TablaBines.getBinesBanco(pan);
				if ( "CARDS-PROCESOS".equals(opcionSeleccionado) && 
					  ConfiguracionCards.idOpcionActiva(opcionSeleccionado) )
					datosCards.setNumeroTarjeta(pan);
				else {
					mensajesPanel.setNotificacion("AJ");
					datosCards.setCodRespuesta("AJ");
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
					return;
				}
			}
			banda.setDatosTrack2(datosCards.getNumeroTarjeta(), datosCards.getFechaVcmto());
		}
		// The shared DatosProcesosCards state is initialised with the card number, the ID text and
		// the expiry before the query; the balance read after procesar comes from there.
		DatosProcesosCards.inicializar(datosCards.getNumeroTarjeta(), cedulaIdentidad.getText().trim(), 
									   7, datosCards.getFechaVcmto());
		CardsProcesosFront procesoTransaccion = null;
		try {
			// The amount text comes from the editable field when it has a verifier, otherwise from
			// the read-only label.
			procesoTransaccion = new CardsProcesosFront(parent, configuracion, datosCards.getVtId(),
					datosCards.getCedulaIdentidad(), montoCompra.getInputVerifier() != null ? montoCompra.getText().trim()
							: montoCompraT.getText().trim(), datosCards.getNumeroTarjeta(), 
					datosCards.getFechaVcmto(), "consultaPuntosCardsSA");
			procesoTransaccion.procesar();
			// An empty balance is treated as failure: the response code becomes the message of a
			// VPosException, which is not caught here and reaches actionProcess. Only
			// VposUniversalException is turned into code "VS".
			if (DatosProcesosCards.getSaldoDisponiblePtos().equals(""))
				throw new VPosException(procesoTransaccion.getCodigoRespuesta());
			datosCards.setCodRespuesta("00");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
		} catch (VposUniversalException e) {
			log.error("", e);
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
			return;
		} finally {
			if (procesoTransaccion != null)
				procesoTransaccion = null;
		}
		jtCuentas.setVisible(true);
		int i = 0;
		String monto = "";
		String saldoFormateado = "";
		Object[][] datos = new Object[1][2];
		// The balance is formatted with a copy of the configured amount format.
		DecimalFormat df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
		try {
			// If parsing or formatting fails, monto stays empty and the row is still added. For
			// example, an eight-character formatted balance is passed to MyString.stringFormat
			// with 48 - 8 = 40.
			Double amount = Conversion.formatMontoDouble(DatosProcesosCards.getSaldoDisponiblePtos());
			saldoFormateado = df.format(amount);
			monto = MyString.stringFormat(saldoFormateado, lenMto - saldoFormateado.length());
		} catch (Exception e) {
		}
		datos[i][0] = "Puntos";
		datos[i][1] = monto;
		((DefaultTableModel) jtCuentas.getModel()).addRow(datos[i++]);
		// Row 0 is preselected, but actionOK reads the table selection only while
		// tipoCuentaSelecciona is not -1.
		jtCuentas.getSelectionModel().setSelectionInterval(0, 0);
		jtCuentas.setVisible(true);
		// After a successful query, the ID field and any non-empty card fields are disabled so the
		// purchase step uses the queried card.
		cedulaIdentidad.setEnabled(false);
		if (ultDigitosTarjeta != null)
			if (ultDigitosTarjeta.getText().length() > 0)
				ultDigitosTarjeta.setEnabled(false);
		if (numeroTarjeta != null)
			if (numeroTarjeta.getText().length() > 0)
				numeroTarjeta.setEnabled(false);
		if (fechaVcmto != null)
			if (fechaVcmto.getText().length() > 0)
				fechaVcmto.setEnabled(false);
	}
	/**
	 * Devuelve la excepcion lanzada
	 * 
	 * @return VPosException
	 */
	@Override
	public VPosException getExcDialogo() {
		// Returns the error last stored by construction, the terminal-combo build or
		// actionProcess; nothing here clears it between calls.
		return excDialogo;
	}

}
