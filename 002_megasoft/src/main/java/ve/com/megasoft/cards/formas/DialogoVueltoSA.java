/*
 * Collects an identity document number, and a VT id when the VT configuration is active, into the
 * DatosCards object passed in. The constructor loads the VueltoCards resource bundle and builds
 * the input fields and the Continuar and Cancelar buttons through base-class members. It stacks
 * messages, fields and buttons in a GridBag, starts the inactivity timer and shows the dialog.
 * Setup failures are not thrown but stored in excDialogo, which callers read through
 * getExcDialogo. actionOK validates the entered values and copies them into DatosCards.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoVueltoSA extends AbstractDialogoBase {
	private static final long serialVersionUID = 3534818587472383799L;	
	private static final Logger log = LogManager.getLogger(DialogoVueltoSA.class);
	
	private Banda banda = null;
	private int lenMto = 0;
	
	{
		lenMto = 54;
	}
	
	public DialogoVueltoSA(JFrame parent, ConfiguracionVU configuracion, 
			DatosCards datosCards, String tipoProceso) {
		super(parent, configuracion, tipoProceso, datosCards);
		log.info("constructor");
		// A bundle that fails to load is recorded rather than thrown. A failure in the second try
		// below overwrites it, so excDialogo holds the last error.
		try {
			resourceFile = "ve.com.megasoft.cards.resources.VueltoCards";
			this.datosCards = datosCards;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} 
		catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		try {
			construirPanelCampos();
			// Fields are built before buttons; any exception, including a NumberFormatException
			// from a non-numeric 1.size, ends up in excDialogo.
			construirPanelBotones("Continuar", "Cancelar");
		}
		catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		
		String title = "";
		try {
			// A missing window.title key leaves the title empty instead of failing.
			title = resources.getString("window.title");
		} catch (Exception e) {
		}
		jContentPane.setLayout(new GridBagLayout());

		int pos = 0;
		// Rows 0, 1 and 2 hold the message panel, the fields and the buttons. Messages and buttons
		// span two columns and stretch horizontally, while the fields sit at the top of their
		// cell.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos + ",gridwidth=2,fill="
				+ GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

		pos++;
		jContentPane.add(camposPanel,
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH, new Insets(0, 0, 0, 0)));

		pos++;
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0)));

		this.setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);
		pack();
		
		FocusHack fh = new FocusHack(this);
		fh.start();
		// Opens at the parent's top-left corner and stays on top.
		this.setLocation(parent.getLocation().x, parent.getLocation().y);
		this.setAlwaysOnTop(true);
		
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();
		this.setVisible(true);		
	}

	/**
	 * Returns false and shows a notification when the trimmed cedula is empty. Otherwise it stores
	 * the trimmed value and, if the VT configuration is active and datosCards has no VT id yet,
	 * copies the valor of the selected combo item. Every other path returns true.
	 */
	protected boolean actionOK() {
		if (cedulaIdentidad.getText().trim().equals("")) {
			mensajesPanel.setNotificacion("Debe ingresar " + "N\u00famero de cedula");
			return false;
		}
		datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		
		// extraccion de posible id VT
		if (sistConfiguracion.isActivada() && datosCards.getVtId().length() == 0) {
			// A VT id already present in datosCards is left as it is; the combo selection is used
			// only when the id is empty.
			InfoCombo infoVTId = (InfoCombo) vtIdASeleccionar.getSelectedItem();
			datosCards.setVtId(infoVTId.getValor());
			if (excDialogo != null)
				return true;
		}
		
		return true;
	}

	/**
	 * Sets up the cedula field under the key cedulaIdentidadSA, then lays it out with the VT label
	 * and combo in a GroupLayout panel. parmValidacion gets "minsize,size" for the key. For
	 * example, 1.minsize 6 and 1.size 10 give "6,10" and a sizeCampo of 10; both are set before
	 * armarCampos and armarAcciones run for the key.
	 */
	private void construirPanelCampos() {
		campo = "cedulaIdentidadSA";
		
		eCedulaIdentidad.setText(resources.getString("1.label"));
		if (ConfiguracionVU.isModoAmpliado()) {
			eCedulaIdentidad.setFont(ThemeMetal.labelFont);
		}
		eCedulaIdentidad.setPreferredSize(new Dimension(180,26));
		
		parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));
		sizeCampo = Integer.parseInt(resources.getString("1.size"));
		armarCampos(campo);
		armarAcciones(campo);
		
		JPanel panelVT = new JPanel();
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// linkSize gives the linked labels one common height; the VT label joins only when it is
		// laid out.
		if (!sistConfiguracion.isActivada()) {
			layout.linkSize(SwingConstants.VERTICAL, new Component[] { eCedulaIdentidad });
		} else {
			layout.linkSize(SwingConstants.VERTICAL, new Component[] { eCedulaIdentidad, eVTerminal });
		}

		// horizontal

		GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		// Horizontally each row is label, 5-pixel gap, input. The rows are left-aligned, with 5
		// pixels of padding on both sides, and the VT row exists only when the configuration is
		// active.
		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(5);
		sequentialGroupFila1.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();
		// GroupLayout needs every component in both the horizontal and the vertical groups, so
		// each VT component is added under the same isActivada test on both axes.
		if (sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(5);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		if (sistConfiguracion.isActivada())
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);

		GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);
		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);

		// vertical

		GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

		// Vertically the label column and the input column run in parallel, each with a 5-pixel
		// gap before its VT component, so each row's label and input share the same vertical span.
		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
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

		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));		
		// The layout panel sits at the west of camposPanel, with 25 pixels of space on its right.
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 25)));		
	}

	/**
	 * Exposes the last setup error recorded by the constructor, so callers can tell whether
	 * building the dialog failed.
	 */
	public VPosException getExcDialogo() {
		return excDialogo;
	}
}
