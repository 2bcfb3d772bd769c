/*
 * Builds the capture form for a fiat amount, a fiat currency and a cryptocurrency type, and copies
 * the chosen values into the inherited DatosCriptomoneda when the user saves. The constructor
 * first fills the two list models from the configuration, then lays out the labelled rows, then
 * places them on the panel. A single button toggles the fields between locked and editable, using
 * its disabled icon as the state flag. Any exception while loading or laying out is stored in
 * excDialogo, and the panel is then left without its fields.
 */
package ve.com.megasoft.simuladores.payment.parametros;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.Conversion;

/**
 * Panel del simulador para capturar el monto y la moneda fiat y el tipo de
 * criptomoneda a usar en la operacion.
 */
public class PanelCapturaDatos extends AbstractPanel {

	private static final long serialVersionUID = -8962730492809780105L;

	private static final Logger log = LogManager.getLogger(PanelCapturaDatos.class);
	
	/** Contiene los datos para enviar o recibir */
	private JPanel jpParametros = new JPanel();

	private AppJButton saveDatos = null;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param configuracionCrypto
	 */
	public PanelCapturaDatos(JFrame parent, ConfiguracionCripto configuracionCrypto) {
		// The superclass loads the resource bundle that construirPanelCampos reads every label and
		// field name from.
		super(parent, configuracionCrypto);
		
		setLayout(new GridBagLayout());

		try {

			this.configuracionCrypto = configuracionCrypto;

			//Cargo las de toma de datos de las Listas
			cargaValoresTablas();

			// Must follow cargaValoresTablas: it sizes both lists from tipoMonedaValores and
			// tipoCriptomonedaValores, which stay null until that call.
			construirPanelCampos();

		} catch (Exception e) {
			// Returning here skips adding camposPanel, so a failed construction yields an empty
			// panel with the error held in excDialogo.
			this.excDialogo = new VPosException(e.getMessage());
			return;
		}
		
		jpParametros.setLayout(new GridBagLayout());
		
		//Agrega Parte superior
		add(camposPanel,
				UtilFormas	.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(10, 0, 0, 0)));
		
		// One-pixel filler in the grid row below the fields.
		add(Box.createRigidArea(new Dimension(1, 1)), UtilFormas
				.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
						new Insets(0, 0, 0, 0)));

	}

	/**
	 * Construye el panel con todos los campos de captura
	 */
	private void construirPanelCampos() {

		String campo = "";

		/** Datos Cliente */
		eDCliente.setText(resources.getString("1.label"));

		jpDCliente.setLayout(new GridBagLayout());
		jpDCliente.add(
				eDCliente,
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));

		/** monto fiat */
		campo = resources.getString("2.campo");

		eMontoFiat.setText(resources.getString("2.label"));
		montoFiat.setName(campo);
		montoFiat.setHorizontalAlignment(SwingConstants.LEFT);

		jpMontoFiat.setLayout(new GridBagLayout());
		jpMontoFiat
				.add(eMontoFiat,
						UtilFormas.setGridContraints(
								"gridx=0,gridy=0,ipadx=14,fill=2",
								GridBagConstraints.EAST,
								new Insets(0, 20, 10, 5)));
		jpMontoFiat.add(
				montoFiat,
				UtilFormas.setGridContraints("gridx=1,gridy=0,ipadx=110",
						GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

		/** moneda fiat **/

		campo = resources.getString("3.campo");

		eMonedaFiat.setText(resources.getString("3.label"));

		monedaFiat.setBackground(Color.WHITE);
		monedaFiat.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
		// Reads the configuration array length, so cargaValoresTablas must already have run.
		monedaFiat.setVisibleRowCount(tipoMonedaValores.length);
		monedaFiat.setFixedCellWidth(130);
		monedaFiat.setFixedCellHeight(20);
		monedaFiat.setBorder(new LineBorder(Color.DARK_GRAY));
		monedaFiat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		monedaFiat.setModel(tipoMonedaModel);
		// Preselects the first entry so a save without any click still has a selected index.
		monedaFiat.setSelectedIndex(0);

		jpMonedaFiat.setLayout(new GridBagLayout());
		jpMonedaFiat.add(eMonedaFiat,
				UtilFormas.setGridContraints(
						"gridx=0,gridy=0,ipadx=14,fill=2", GridBagConstraints.EAST, new Insets(0,
								44, 10, 5)));
		
		jpMonedaFiat.add(monedaFiat,
				UtilFormas.setGridContraints("gridx=1,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 0, 10, 10)));


		/** Datos Criptomoneda **/
		
		eDCripto.setText(resources.getString("4.label"));

		jpDCripto.setLayout(new GridBagLayout());
		jpDCripto.add(
				eDCripto,
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));

		/** tipo criptomoneda **/

		campo = resources.getString("6.campo");

		eTipoCriptomoneda.setText("             Tipo a usar:");
		// Stores the bounds as "minsize,size" under the field's name; for example, bundle values 1
		// and 10 give "1,10".
		parmValidacion.put(campo, resources.getString("6.minsize") + ","
				+ resources.getString("6.size"));
		
		tipoCriptomoneda.setBackground(Color.WHITE);
		tipoCriptomoneda.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
		tipoCriptomoneda.setVisibleRowCount(tipoCriptomonedaValores.length);
		tipoCriptomoneda.setFixedCellWidth(130);
		tipoCriptomoneda.setFixedCellHeight(20);
		tipoCriptomoneda.setBorder(new LineBorder(Color.DARK_GRAY));
		tipoCriptomoneda.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tipoCriptomoneda.setModel(tipoCriptomonedaModel);
		tipoCriptomoneda.setSelectedIndex(0);

		jpTipoCriptomoneda.setLayout(new java.awt.GridBagLayout());
		jpTipoCriptomoneda.add(eTipoCriptomoneda,
				UtilFormas.setGridContraints("gridx=0,gridy=0",
						GridBagConstraints.NORTHEAST, new Insets(0, 32, 10, 18)));
		jpTipoCriptomoneda.add(tipoCriptomoneda, UtilFormas.setGridContraints(
				"gridx=1,gridy=0,ipadx=10", GridBagConstraints.WEST,
				new Insets(0, 0, 10, 12)));

		camposPanel.setLayout(new GridBagLayout());

		// Row counter: each section goes in the next grid row, giving rows 0 to 4, or 0 to 5 when
		// a virtual terminal panel is present.
		int cantCampos = 0;
		
		camposPanel.setBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));
		camposPanel.setSize(new Dimension(250, 250));

		camposPanel.add(jpDCliente,
				UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos,
						GridBagConstraints.WEST, new Insets(3, 10, 0, 10)));

		cantCampos++;
		camposPanel.add(jpMontoFiat,
				UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos,
						GridBagConstraints.WEST, new Insets(10, 10, 0, 10)));

		cantCampos++;
		camposPanel.add(jpMonedaFiat,
				UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos,
						GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));

		cantCampos++;
		camposPanel.add(jpDCripto,
				UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos,
						GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));

		cantCampos++;
		camposPanel.add(jpTipoCriptomoneda,
				UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos,
						GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));

		// jpVTerminal is null unless it was set before this point; only then does it take an extra
		// row.
		if(jpVTerminal!=null) {
			cantCampos++;
			camposPanel.add(jpVTerminal,
					UtilFormas.setGridContraints("gridx=0,gridy=" + cantCampos,
							GridBagConstraints.WEST, new Insets(0, 10, 0, 10)));
		}

		// The save button goes in column 3 of the last row used, so it lines up with the final
		// section whether or not the terminal row was added.
		camposPanel.add(getSaveDatos(), UtilFormas
				.setGridContraints("gridx=3,gridy=" + cantCampos,
						GridBagConstraints.EAST, new Insets(0, 15, 5, 10)));

	}

	private AppJButton getSaveDatos() {

		// Creates a new button on each call; construirPanelCampos calls this once.
		saveDatos = new AppJButton();
		saveDatos.setPreferredSize(new Dimension(25, 20));
		
		saveDatos.setIcon(ConfiguracionVU.iEditar);
		saveDatos.setDisabledIcon(ConfiguracionVU.iInsertar);
		
		// The fields start locked, so the user must press the button before editing.
		montoFiat.setEnabled(false);
		monedaFiat.setEnabled(false);
		tipoCriptomoneda.setEnabled(false);

		saveDatos.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The disabled icon is the mode flag, compared by reference to the shared static
				// icons. When it is iInsertar the fields are locked, so this press unlocks them
				// and swaps both icons. Otherwise the press saves the values and locks the fields
				// again.
				if(saveDatos.getDisabledIcon()==ConfiguracionVU.iInsertar) {
					
					saveDatos.setDisabledIcon(ConfiguracionVU.iEditar);
					saveDatos.setIcon(ConfiguracionVU.iInsertar);
					
					montoFiat.setEnabled(true);
					monedaFiat.setEnabled(true);
					tipoCriptomoneda.setEnabled(true);

				} else {

					// Records response code "00" together with the captured values.
					datosCriptomoneda.setCodRespuesta("00");
					
					datosCriptomoneda.setMontoFiat(Conversion.formatMontoDouble(montoFiat.getText().trim()));
					// The list index picks the same position in the code row (index 0) and the
					// description row (index 1); with codes "X,Y" and index 1, the stored code is
					// "Y".
					int indice = monedaFiat.getSelectedIndex();
					String[] datos = tipoMonedaValores[0].split(",");
					
					datosCriptomoneda.setTipoMonedaFiat(datos[indice].trim());
					
					datos = tipoMonedaValores[1].split(",");
					
					datosCriptomoneda.setDescrMonedaFiat(datos[indice].trim());

					// The same index lookup applies to the cryptocurrency rows, using this list's
					// own selection.
					indice = tipoCriptomoneda.getSelectedIndex();
					datos = tipoCriptomonedaValores[0].split(",");
					
					datosCriptomoneda.setTipoCriptomoneda(datos[indice].trim());
					
					datos = tipoCriptomonedaValores[1].split(",");
					
					datosCriptomoneda.setDescrCriptomoneda(datos[indice].trim());
					
					// Relocks the fields and restores the initial icons, so the next press unlocks
					// them again.
					montoFiat.setEnabled(false);
					monedaFiat.setEnabled(false);
					tipoCriptomoneda.setEnabled(false);
					
					saveDatos.setDisabledIcon(ConfiguracionVU.iInsertar);
					saveDatos.setIcon(ConfiguracionVU.iEditar);
						
				}
				
			}
		});
	
		return saveDatos;

	}

	/**
	 * Fills both list models from the configuration's description rows. List position i later maps
	 * to the i-th comma-separated code when the user saves.
	 */
	private void cargaValoresTablas() {

		String[] descripciones = null;
		

		/**
		 * Valores para cada Lista *
		 */
		tipoMonedaValores = configuracionCrypto.getListaMonedas();
		// Only row 1, the descriptions, feeds the model; the codes in row 0 are read on save, and
		// each entry gets a leading space.
		descripciones = tipoMonedaValores[1].split(",");
		int j = 0;
		for (int i = 0; i < descripciones.length; i++) {

			tipoMonedaModel.addElement(" " + descripciones[i]);
			// Counts the currencies added, one per description.
			cantTipoMonedaValores++;
		}

		tipoCriptomonedaValores = configuracionCrypto.getListaCriptomonedas();
		descripciones = tipoCriptomonedaValores[1].split(",");
		for (int i = 0; i < descripciones.length; i++) {

			tipoCriptomonedaModel.addElement(" " + descripciones[i]);
		}

	}
	
}
