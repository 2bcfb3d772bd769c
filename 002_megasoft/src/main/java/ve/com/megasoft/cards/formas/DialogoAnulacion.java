/*
 * Dialog for voiding a card transaction: it asks for the sequence number, the ID number and either
 * the card's last digits or the authorization number, then checks the input against the stored
 * DatosCards. The constructor loads the resource bundle and builds the field and button panels. It
 * stacks messages, fields and buttons in a grid, packs the window and places it at the parent's
 * corner. It then starts FocusHack and the inactivity timer and shows itself. actionOK validates
 * the fields in order and stops at the first failure. Errors raised while building are not thrown;
 * they are kept in excDialogo and read back through getExcDialogo.
 */
package ve.com.megasoft.cards.formas;

import java.awt.BorderLayout;
import java.awt.Color;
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

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.util.FocusHack;

public class DialogoAnulacion extends AbstractDialogoBase {

	private static final long serialVersionUID = -7752420205162787213L;

	private static final Logger log = LogManager.getLogger(DialogoAnulacion.class);

	public DialogoAnulacion(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion,
			DatosCards datosCards, String resourceFile, boolean indicaSA) {

		super(parent, configuracion, sistConfiguracion, datosCards, indicaSA, true);
		log.info("constructor");

		try {
			this.resourceFile = resourceFile;

			// The bundle must load before construirPanelCampos, because every label, field name
			// and size is read from it; a failure is recorded and the build below then fails too.
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		try {
			construirPanelCampos();

			construirPanelBotones("Aceptar", "Cancelar");

		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
		// If "window.title" is missing, the window is shown with an empty title.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e2) {
		}

		jContentPane.setLayout(new GridBagLayout());
		int pos = 0;
		// Rows go top to bottom: messages at gridy 0, fields at 1, buttons at 2. The buttons row
		// is fixed at 2, which equals pos after its two increments.
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos + ",gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(0, 0, 0, 0)));
		pos++;

		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy=" + pos, GridBagConstraints.NORTH,
				new Insets(0, 0, 0, 0)));
		pos++;

		jContentPane.add(botonesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=2,gridwidth=2,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0)));

		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);

		// pack runs after all panels are added so the window size fits them; the location and
		// visibility steps come after it.
		pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		// The dialog's top-left corner is placed on the parent's top-left corner.
		setLocation(parent.getLocation().x, parent.getLocation().y);
		setAlwaysOnTop(true);

		// inactividad
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();
		// setVisible is the last step, after the timer is started and initialised.
		setVisible(true);

	}

	@Override
	protected boolean actionOK() {

		// The inactivity timer is cancelled on every call, whether or not validation passes.
		TimerInactividadCards.cancel();

		// The sequence number is checked only when indicaSA is set, because only then is the
		// editable numeroSecuencia field built. Its trimmed text is parsed as an int into numSeqX.
		if (indicaSA && numeroSecuencia.getInputVerifier() != null) {
			if (!numeroSecuencia.getInputVerifier().verify(numeroSecuencia)) {
				numeroSecuencia.setBackground(Color.CYAN);
				numeroSecuencia.requestFocusInWindow();
				return false;
			}

			// A verifier that accepts non-digits or a value beyond int range would make parseInt
			// throw here.
			int iAux = Integer.parseInt(numeroSecuencia.getText().trim());
			datosCards.setNumSeqX(iAux);
		}

		// A field with no InputVerifier skips its format check; for the ID number this also means
		// DatosCards is not updated.
		if (cedulaIdentidad.getInputVerifier() != null) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			}

			datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
		}

		// Capture mode 0 checks the card's last digits; every other mode checks the authorization
		// number, which matches the fields construirPanelCampos builds.
		if (datosCards.getModoCaptura() == 0) {
			if (ultDigitosTarjeta.getInputVerifier() != null) {
				if (!ultDigitosTarjeta.getInputVerifier().verify(ultDigitosTarjeta)) {
					ultDigitosTarjeta.setBackground(Color.CYAN);
					ultDigitosTarjeta.requestFocusInWindow();
					return false;
				}
			}
			// The stored card number needs at least four characters. For example, a 16-digit
			// number gives ini = 12 and substring(12, 16), the last four digits. The typed text is
			// compared without trimming.
			int ini = datosCards.getNumeroTarjeta().length() - 4;
			String uDigitosTarjeta = datosCards.getNumeroTarjeta().substring(ini,
					datosCards.getNumeroTarjeta().length());
			if (!uDigitosTarjeta.equals(ultDigitosTarjeta.getText())) {
				mensajesPanel.setNotificacion("Los ultimos digitos no corresponden con el registrado");
				ultDigitosTarjeta.setBackground(Color.CYAN);
				ultDigitosTarjeta.requestFocusInWindow();
				return false;
			}
		} else {
			if (numeroAutorizacion.getInputVerifier() != null) {
				if (!numeroAutorizacion.getInputVerifier().verify(numeroAutorizacion)) {
					numeroAutorizacion.setBackground(Color.CYAN);
					numeroAutorizacion.requestFocusInWindow();
					return false;
				}
			} // verifica autorizacion
			// The stored authorization ID must equal the trimmed input exactly. This check runs
			// even when the field has no verifier.
			if (!datosCards.getAuthId().equals(numeroAutorizacion.getText().trim())) {
				mensajesPanel.setNotificacion("El numero de Autorizacion no corresponde con el registrado");
				numeroAutorizacion.setBackground(Color.CYAN);
				numeroAutorizacion.requestFocusInWindow();
				return false;
			}

		}

		return true;
	}

	/**
	 * Builds each field from resource entries "N.campo", "N.label", "N.minsize" and "N.size". For
	 * each one it sets campo and the label text, stores "minsize,size" in parmValidacion (for
	 * example "1,6") and sets sizeCampo. Only then does it call armarCampos and armarAcciones,
	 * which use campo for that field.
	 */
	private void construirPanelCampos() {

		campo = resources.getString("1.campo");
		eNumeroSecuencia.setText(resources.getString("1.label"));
		eNumeroSecuencia.setPreferredSize(new Dimension(180, 26));

		// With indicaSA the sequence number is editable, with validation and actions. Otherwise
		// only the "numeroSecuenciaT" variant is built, with no validation entry.
		if (indicaSA) {
			parmValidacion.put(campo, resources.getString("1.minsize") + "," + resources.getString("1.size"));

			sizeCampo = Integer.parseInt(resources.getString("1.size"));
			armarCampos(campo);

			armarAcciones(campo);
		} else {
			armarCampos("numeroSecuenciaT");
		}

		campo = resources.getString("2.campo");
		eCedulaIdentidad.setText(resources.getString("2.label"));
		eCedulaIdentidad.setPreferredSize(new Dimension(180, 26));
		parmValidacion.put(campo, resources.getString("2.minsize") + "," + resources.getString("2.size"));
		sizeCampo = Integer.parseInt(resources.getString("2.size"));
		armarCampos(campo);
		armarAcciones(campo);
		// Field 3 (last card digits) is built only for capture mode 0, and field 4 (authorization)
		// only for mode 2. Any other mode builds neither, while the layout below still places the
		// authorization controls.
		if (datosCards.getModoCaptura() == 0) {

			campo = resources.getString("3.campo");
			ePANTarjeta.setText(resources.getString("3.label"));
			ePANTarjeta.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("3.minsize") + "," + resources.getString("3.size"));
			sizeCampo = Integer.parseInt(resources.getString("3.size"));
			armarCampos(campo);
			armarAcciones(campo);

		}

		if (datosCards.getModoCaptura() == 2) {
			campo = resources.getString("4.campo");
			eNumeroAutorizacion.setText(resources.getString("4.label"));
			eNumeroAutorizacion.setPreferredSize(new Dimension(180, 26));
			parmValidacion.put(campo, resources.getString("4.minsize") + "," + resources.getString("4.size"));
			sizeCampo = Integer.parseInt(resources.getString("4.size"));
			armarCampos(campo);
			armarAcciones(campo);
		}

		try {
			if (sistConfiguracion.isActivada()) {

				// The terminal selector row is added only when sistConfiguracion is active.
				super.armarTVerminalASeleccionar();

			}
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			// If building the selector fails, the error is recorded and the method returns before
			// any layout, so camposPanel stays empty.
			return;
		}

		JPanel panelVT = new JPanel();
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		if (!sistConfiguracion.isActivada()) {
			if (datosCards.getModoCaptura() == 0) {
				// linkSize gives the labels in the layout the same height. eVTerminal is included
				// only when the selector row exists.
				layout.linkSize(SwingConstants.VERTICAL, new Component[] { eNumeroSecuencia, ePANTarjeta, eCedulaIdentidad });
			} else
				layout.linkSize(SwingConstants.VERTICAL, new Component[] { eNumeroSecuencia, eNumeroAutorizacion, eCedulaIdentidad });
		} else {
			if (datosCards.getModoCaptura() == 0) {
				layout.linkSize(SwingConstants.VERTICAL, new Component[] { eNumeroSecuencia, ePANTarjeta, eCedulaIdentidad, eVTerminal });
			} else
				layout.linkSize(SwingConstants.VERTICAL, new Component[] { eNumeroSecuencia, eNumeroAutorizacion, eCedulaIdentidad, eVTerminal });
		}

		// gapCampos is the 20-pixel horizontal space between each label and its input.
		int gapCampos = 20;

		// The horizontal group puts each row side by side: label, gap, input. The rows are
		// left-aligned, with 5-pixel margins on both sides.
		GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);

		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		sequentialGroupFila1.addComponent(eNumeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(gapCampos);
		if (indicaSA) {
			sequentialGroupFila1.addComponent(numeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila1.addComponent(numeroSecuenciaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();

		if (datosCards.getModoCaptura() == 0) {
			sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila2.addGap(gapCampos);
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila2.addComponent(eNumeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila2.addGap(gapCampos);
			sequentialGroupFila2.addComponent(numeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();
		sequentialGroupFila3.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila3.addGap(gapCampos);
		sequentialGroupFila3.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);

		GroupLayout.SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();

		if (sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(8);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		if (sistConfiguracion.isActivada()) {
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);
		}

		GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5); // margen izquierdo
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5); // margen derecho
		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);

		// The vertical group runs two columns in parallel, labels in one and inputs in the other,
		// each stacked with 5-pixel gaps.
		GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eNumeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(5);
		if (datosCards.getModoCaptura() == 0) {
			sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna1.addComponent(eNumeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupColumna1.addGap(5);
		sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(5);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		if (indicaSA) {
			sequentialGroupColumna2.addComponent(numeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addComponent(numeroSecuenciaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupColumna2.addGap(5);
		if (datosCards.getModoCaptura() == 0) {
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupColumna2.addComponent(numeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna2.addGap(5);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(5);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
					GroupLayout.PREFERRED_SIZE);
		}

		GroupLayout.ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
		sequentialGroupVertical.addGap(5); // margen superior
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5); // margen inferior
		parallelGroupB.addGroup(sequentialGroupVertical);

		layout.setVerticalGroup(parallelGroupB);

		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));

		// The GroupLayout panel goes into the GridBagLayout camposPanel at cell 0,0 with a
		// 25-pixel right inset.
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
				new Insets(0, 0, 0, 25)));

	}

	public static void main(String[] args) {

	}

	@Override
	public VPosException getExcDialogo() {
		return excDialogo;
	}

}
