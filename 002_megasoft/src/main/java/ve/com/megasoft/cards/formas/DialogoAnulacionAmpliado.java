/*
 * Builds and checks an enlarged card void dialog. The constructor loads the resource bundle,
 * builds the input fields, the button row and the help image, then lays them out, shows the dialog
 * and starts the inactivity timer. `actionOK` cancels that timer and validates the sequence
 * number, the ID number and, outside capture mode 0, the authorization number. It writes the
 * accepted values into the shared `DatosCards`. Setup failures are not thrown; they are stored in
 * `excDialogo` and exposed through `getExcDialogo` for the caller to inspect.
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

/**
 * Which fields appear depends on two settings: `indicaSA` chooses an editable sequence field
 * (`numeroSecuencia`) or `numeroSecuenciaT`, and `datosCards.getModoCaptura()` chooses card digits
 * or authorization number for the second row.
 */
public class DialogoAnulacionAmpliado extends AbstractDialogoAmpliado {

	private static final long serialVersionUID = -5620905963351485893L;

	private static final Logger log = LogManager.getLogger(DialogoAnulacionAmpliado.class);
	
	
	/**
	 * Every step runs in order inside the constructor, ending with `setVisible(true)`, so the
	 * dialog is on screen as soon as it is constructed; `resourceFile` picks the bundle that
	 * supplies labels, sizes and the title.
	 */
	public DialogoAnulacionAmpliado(JFrame parent, ConfiguracionVU configuracion, ConfiguracionVP sistConfiguracion, DatosCards datosCards, String resourceFile, boolean indicaSA) {
		
		super(parent, configuracion, sistConfiguracion, datosCards, indicaSA, true);
		log.info("constructor");

		// A bundle load failure is recorded in `excDialogo` instead of aborting; later
		// `resources.getString` calls then fail inside the next try block, which overwrites
		// `excDialogo` with that error.
		try {
			this.resourceFile = resourceFile;
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);			
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}

		// `camposPanel` needs a `GridBagLayout` before `construirPanelCampos` runs, because that
		// method adds `panelVT` with GridBag constraints.
		camposPanel.setLayout(new GridBagLayout());
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// If any build step throws, the remaining steps in this block are skipped but the dialog
		// is still laid out and shown; the error is kept for `getExcDialogo`.
		try {

			cargaImagenesAyuda();
			construirPanelCampos();
			construirPanelBotones("Aceptar", "Cancelar");
			
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
		}
			
		// Fixed help-panel size of 267 by 410 pixels, so `pack()` sizes the window around it
		// whatever image is shown.
		ayudaPanel.setPreferredSize(new Dimension(267, 410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// The help image matches the first editable field: the sequence-number picture when
		// `indicaSA` is set, otherwise the ID-number picture.
		if (indicaSA)
			ayudaPanel.setIcon(imagenes.get("numeroSecuencia"));
		else
			ayudaPanel.setIcon(imagenes.get("cedulaIdentidad"));
			
		// A missing `window.title` key is ignored, leaving an empty title.
		String title = "";
		try {
			title = resources.getString("window.title");
		} catch (Exception e) {}
		
		/**
		 * Armado del panel de contenido
		 */
		jContentPane.setLayout(new GridBagLayout());
		// `pos` is the current grid row: messages on row 0 spanning both columns, fields and help
		// side by side on row 1. After two increments it equals 2, the row the buttons use.
		int pos = 0;
		
		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos+",gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, 
		GridBagConstraints.WEST, new Insets(0,0,0,0)));
		pos += 1;		
		
		// Fields go in column 0 and the help image in column 1, both anchored to the top of row 1.
		jContentPane.add(camposPanel, UtilFormas.setGridContraints("gridx=0,gridy="+pos, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy="+pos, GridBagConstraints.NORTH, new Insets(0,0,0,0)));
		pos += 1;
		
		// The button row spans both columns like the message row and fills horizontally so the
		// buttons can be centred across the full width.
		jContentPane.add(botonesPanel, UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2,fill="+GridBagConstraints.HORIZONTAL, 
		GridBagConstraints.CENTER, new Insets(0,0,0,0)));
		
		/**
		 * Seteo del panel de contenido a la forma
		 */
		setTitle(title);
		getContentPane().add(jContentPane, BorderLayout.CENTER);

		// `pack()` must follow all `add` calls so the window takes the preferred size of the
		// finished content.
		pack();

		// `FocusHack` is started with this dialog after packing; its effect is not visible in this
		// class.
		FocusHack fh = new FocusHack(this);
		fh.start();
		// Places the dialog's top-left corner at the parent frame's top-left corner; `parent` must
		// not be null here.
		setLocation(parent.getLocation().x, parent.getLocation().y);

		setAlwaysOnTop(true);

		// The inactivity timer is bound to this dialog and initialised before it is shown, so
		// inactivity is measured while it is on screen.
		TimerInactividadCards.start(this);
		TimerInactividadCards.init();
		setVisible(true);
		
	}
	
	/**
	 * Returns true only when every shown field passes its check. On the first failure it colours
	 * that field cyan, focuses it and returns false; fields checked before the failure have
	 * already been written to `datosCards`.
	 */
	@Override
	protected boolean actionOK() {
		
		// The inactivity timer is cancelled at the start of every OK attempt, before any check.
		TimerInactividadCards.cancel();
		
		// The sequence number is checked only in `indicaSA` mode, where `numeroSecuencia` is the
		// editable field, and only if a verifier was attached.
		if ((indicaSA) && (numeroSecuencia.getInputVerifier()!=null)) {
				if (!numeroSecuencia.getInputVerifier().verify(numeroSecuencia)) {
					numeroSecuencia.setBackground(Color.CYAN);
					numeroSecuencia.requestFocusInWindow();	
					return false;
				} else {
					// The verified text is trimmed and parsed as an int, so " 42 " becomes 42
					// before it is stored with `setNumSeqX`.
					int iAux = Integer.parseInt(numeroSecuencia.getText().trim());
					datosCards.setNumSeqX(iAux);
				}
		}
		
		// The ID number is stored trimmed, and only after its verifier accepts it; without a
		// verifier it is neither checked nor stored.
		if ((cedulaIdentidad.getInputVerifier()!=null)) {
			if (!cedulaIdentidad.getInputVerifier().verify(cedulaIdentidad)) {
				cedulaIdentidad.setBackground(Color.CYAN);
				cedulaIdentidad.requestFocusInWindow();
				return false;
			} else {
				datosCards.setCedulaIdentidad(cedulaIdentidad.getText().trim());
			}
		}
		
		// Capture mode 0 shows the card-digits field instead of the authorization field.
		if (datosCards.getModoCaptura() != 0) {
		if ((numeroAutorizacion.getInputVerifier() != null) && 
			(!numeroAutorizacion.getInputVerifier().verify(numeroAutorizacion))) {
				numeroAutorizacion.setBackground(Color.CYAN);
				numeroAutorizacion.requestFocusInWindow();
				return false;
		}
		
		// Besides format, the typed authorization must equal the one already in `datosCards`. For
		// example, stored "123456" and typed " 123456 " match after trimming. A mismatch shows a
		// notice in the message panel.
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
	 * Builds each field from numbered bundle entries (`n.campo`, `n.label`, `n.minsize`,
	 * `n.size`), then arranges labels and inputs in a `GroupLayout` panel placed in `camposPanel`.
	 */
	private void construirPanelCampos() {

		// `campo` and `sizeCampo` are instance fields overwritten for each entry, so every block
		// sets them before its `armarCampos`/`armarAcciones` calls.
		campo = resources.getString("1.campo");
		armarEncabezado(campo, resources.getString("1.label"));

		// Without `indicaSA` the first row uses `numeroSecuenciaT` and gets no validation entry or
		// actions.
		if (indicaSA) {
			
			// The validation parameter is stored as "minsize,size". For example, a `minsize` of 4
			// and a `size` of 10 give "4,10" under this field's name.
			parmValidacion.put(campo, resources.getString("1.minsize") + ","	+ resources.getString("1.size"));
			sizeCampo = Integer.parseInt(resources.getString("1.size"));
			armarCampos(campo);
			armarAcciones(campo);
		} else
			armarCampos("numeroSecuenciaT");
		
		
		campo = resources.getString("2.campo");
		armarEncabezado(campo, resources.getString("2.label"));

		parmValidacion.put(campo, resources.getString("2.minsize") + ","	+ resources.getString("2.size"));
		sizeCampo = Integer.parseInt(resources.getString("2.size"));
		armarCampos(campo);
		armarAcciones(campo);
		
		// Entry 3 is built only in capture mode 0, the mode whose second row shows
		// `ultDigitosTarjeta`.
		if (datosCards.getModoCaptura() == 0) {
		
			campo = resources.getString("3.campo");
			armarEncabezado(campo, resources.getString("3.label"));

			parmValidacion.put(campo, resources.getString("3.minsize") + ","+ resources.getString("3.size"));
			sizeCampo = Integer.parseInt(resources.getString("3.size"));
			armarCampos(campo);
			armarAcciones(campo);
			
		}
		
		// Entry 4 is built only in capture mode 2.
		if (datosCards.getModoCaptura() == 2) {
			
			campo = resources.getString("4.campo");
			armarEncabezado(campo, resources.getString("4.label"));

			parmValidacion.put(campo, resources.getString("4.minsize") + ","	+ resources.getString("4.size"));
			sizeCampo = Integer.parseInt(resources.getString("4.size"));
			armarCampos(campo);
			armarAcciones(campo);
			
		}
		
		// The virtual-terminal selector is built only when `sistConfiguracion` is activated. If
		// that fails, the method returns before `panelVT` is built or added, leaving `camposPanel`
		// without the field rows.
		try {
			if (sistConfiguracion.isActivada())
				super.armarTVerminalASeleccionar();
		} catch (Exception e) {
			excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		JPanel panelVT = new JPanel();
		
		// `GroupLayout` needs every component in both the horizontal and vertical groups; when
		// adding or removing a row, change both groups below in the same way.
		GroupLayout layout = new GroupLayout(panelVT);
		panelVT.setLayout(layout);
		layout.setAutoCreateGaps(true);						// horizontalPad/verticalPad
		layout.setAutoCreateContainerGaps(true);

		/**
		 * Dimension en Y de los labels
		 */
		
		if (!sistConfiguracion.isActivada()) {
			// Linking the labels' vertical size gives them one common height, so the label column
			// steps evenly beside the field column. The set must list the same second-row label
			// the layout uses for the current capture mode.
			if (datosCards.getModoCaptura() == 0)
				layout.linkSize(SwingConstants.VERTICAL, new Component[]{eNumeroSecuencia, ePANTarjeta, eCedulaIdentidad});
			else
				layout.linkSize(SwingConstants.VERTICAL, new Component[]{eNumeroSecuencia, eNumeroAutorizacion, eCedulaIdentidad});
		} else {
			if (datosCards.getModoCaptura() == 0)
				layout.linkSize(SwingConstants.VERTICAL, new Component[]{eNumeroSecuencia, ePANTarjeta, eCedulaIdentidad, eVTerminal});
			else
				layout.linkSize(SwingConstants.VERTICAL, new Component[]{eNumeroSecuencia, eNumeroAutorizacion, eCedulaIdentidad, eVTerminal});
		}
		
		// Horizontal gap in pixels between each label and its input.
		int gapCampos = 20;

		/**
		 * Armado de componentes horizontales
		 */
		
		GroupLayout.ParallelGroup parallelGroupA = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		
		/**
		 * Fila 1 Columna 1 y 2
		 */
		GroupLayout.SequentialGroup sequentialGroupFila1 = layout.createSequentialGroup();
		// Each row is a horizontal sequence: label at preferred size, a 20-pixel gap, then the
		// input at preferred size.
		sequentialGroupFila1.addComponent(eNumeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila1.addGap(gapCampos);
		if (indicaSA)
			sequentialGroupFila1.addComponent(numeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupFila1.addComponent(numeroSecuenciaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		
		/**
		 * Fila 2 Columna 1 y 2
		 */
		GroupLayout.SequentialGroup sequentialGroupFila2 = layout.createSequentialGroup();
		if (datosCards.getModoCaptura() == 0) {
			sequentialGroupFila2.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila2.addGap(gapCampos);
			sequentialGroupFila2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		} else {
			sequentialGroupFila2.addComponent(eNumeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila2.addGap(gapCampos);
			sequentialGroupFila2.addComponent(numeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		
		/**
		 * Fila 3 Columna 1 y 2
		 */
		GroupLayout.SequentialGroup sequentialGroupFila3 = layout.createSequentialGroup();
		sequentialGroupFila3.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupFila3.addGap(gapCampos);
		sequentialGroupFila3.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

		/**
		 * Fila 4 Columna 1 y 2
		 */
		GroupLayout.SequentialGroup sequentialGroupFila4 = layout.createSequentialGroup();
		if (sistConfiguracion.isActivada()) {
			sequentialGroupFila4.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			sequentialGroupFila4.addGap(gapCampos);
			sequentialGroupFila4.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}		

		// The rows are stacked in a LEADING parallel group so all labels start at the same x; the
		// terminal row joins only when activated.
		GroupLayout.ParallelGroup parallelGroupAuxiliar1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila1);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila2);
		parallelGroupAuxiliar1.addGroup(sequentialGroupFila3);
		if (sistConfiguracion.isActivada())
			parallelGroupAuxiliar1.addGroup(sequentialGroupFila4);

		// Adds 5 pixels of padding on the left and right of the rows.
		GroupLayout.SequentialGroup sequentialGroupHorizontal = layout.createSequentialGroup();
		sequentialGroupHorizontal.addGap(5);
		sequentialGroupHorizontal.addGroup(parallelGroupAuxiliar1);
		sequentialGroupHorizontal.addGap(5);
		parallelGroupA.addGroup(sequentialGroupHorizontal);

		layout.setHorizontalGroup(parallelGroupA);

		/**
		 * Armado de componentes verticales
		 */
		
		GroupLayout.ParallelGroup parallelGroupB = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		
		// Vertically the labels form one sequence and the inputs another, placed side by side.
		// Rows line up only because both sequences use the same components order and the same
		// explicit gaps.
		GroupLayout.SequentialGroup sequentialGroupColumna1 = layout.createSequentialGroup();
		sequentialGroupColumna1.addComponent(eNumeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(7);
		if (datosCards.getModoCaptura() == 0)
			sequentialGroupColumna1.addComponent(ePANTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else 
			sequentialGroupColumna1.addComponent(eNumeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addComponent(eCedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna1.addGap(7);
		
		// When activated, the terminal row follows two consecutive 7-pixel gaps, 14 pixels in all,
		// in both columns to keep them aligned.
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna1.addGap(7);
			sequentialGroupColumna1.addComponent(eVTerminal, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}

		
		GroupLayout.SequentialGroup sequentialGroupColumna2 = layout.createSequentialGroup();
		if (indicaSA)
			sequentialGroupColumna2.addComponent(numeroSecuencia, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupColumna2.addComponent(numeroSecuenciaT, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna2.addGap(7);
		if (datosCards.getModoCaptura() == 0)
			sequentialGroupColumna2.addComponent(ultDigitosTarjeta, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		else
			sequentialGroupColumna2.addComponent(numeroAutorizacion, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna2.addComponent(cedulaIdentidad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupColumna2.addGap(7);
		if (sistConfiguracion.isActivada()) {
			sequentialGroupColumna2.addGap(7);
			sequentialGroupColumna2.addComponent(vtIdASeleccionar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}		

		// The label column and the input column are set side by side, with 5 pixels of padding
		// above and below.
		GroupLayout.ParallelGroup parallelGroupAuxiliar2 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna1);
		parallelGroupAuxiliar2.addGroup(sequentialGroupColumna2);

		GroupLayout.SequentialGroup sequentialGroupVertical = layout.createSequentialGroup();
		sequentialGroupVertical.addGap(5);
		sequentialGroupVertical.addGroup(parallelGroupAuxiliar2);
		sequentialGroupVertical.addGap(5);
		parallelGroupB.addGroup(sequentialGroupVertical);
		layout.setVerticalGroup(parallelGroupB);
		
		/**
		 * configuracion del panel de solicitud de datos
		 */
		camposPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));
		// `panelVT` fills grid cell 0,0 of `camposPanel`, anchored west with a 25-pixel right
		// inset.
		camposPanel.add(panelVT, UtilFormas.setGridContraints("gridx=0,gridy=0", 
				GridBagConstraints.WEST, new Insets(0,0,0,25)));

	}

	/**
	 * Returns the last setup error recorded during construction, or null if construction raised
	 * none.
	 */
	@Override
	public VPosException getExcDialogo() {
		return excDialogo;
	}

	

}
