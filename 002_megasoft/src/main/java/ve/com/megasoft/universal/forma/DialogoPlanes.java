/*
 * Shows a modal dialog where the user picks one financing plan for a credit purchase, reading the
 * plans and their amounts from the static state in ExtrafinanciamientoBean. The constructor builds
 * the layout through initComponentes and starts the inactivity timer. It then blocks in setVisible
 * until the dialog closes. Choosing a plan button stores the plan key in parametrosAdicionales[0],
 * sets buttonFlag and disposes the dialog, while closing the window sends the cancel command. When
 * the authorized amount differs from the original one, a notice above the plans says the
 * installments were computed with the authorized amount.
 */
package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Esta clase despliega la pantalla donde se muestran los planes de
 * compra a realizar
 * 
 */
public class DialogoPlanes extends DialogoSolicitudBase {
	private static final Logger log = LogManager.getLogger(DialogoPlanes.class);

	private static final long serialVersionUID = -3910014705125693876L;

	/**
	 * Background colour taken from the option-pane look, so the read-only prompt text area blends
	 * with the dialog.
	 */
	private Color c = UIManager.getColor("OptionPaneUI.background");

	public DialogoPlanes(JFrame parent, ConfiguracionVU configuracion) {
		super(parent, true, null, null, null, configuracion);
		// A data timeout of zero or less skips the reminder entirely.
		if (configuracion.getTimeoutDatos() > 0) {
			new AbstractDialogoBase.Reminder(configuracion.getTimeoutDatos());
		}
		// Single slot that the plan button listener fills with the chosen plan key; it stays unset
		// if the user cancels.
		parametrosAdicionales = new String[1];
		// Registered before the modal show, so the window's close control cancels and stops the timer.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				windowAction("cmd.cancel");
			}
		});

		try {
			log.debug("inicializar componentes");

			// Crear el panel que tendra los botones
			buttonPanel = new JPanel();
			// Created here and not in initComponentes, because that method adds its spacers and
			// the cancel button to this panel.
			buttonPanel.setLayout(new GridBagLayout());

			// Inicializar los componentes
			initComponentes();

			// Iniciar el timer de inactividad
			TimerInactividadUniversal.start(this);
			// The timer is started with this dialog and then initialized, and both happen before
			// setVisible because the modal show blocks this thread until dispose.
			TimerInactividadUniversal.init();

			pack();
			// Being modal, this call returns only after a plan is chosen or the dialog is
			// cancelled.
			setVisible(true);

		} catch (Exception e) {
			log.fatal("error", e);
			// A message already set by the base class is kept, and only an empty one gets the
			// generic text.
			if (mensajeError.equals("")) {
				mensajeError = "Transacción no definida.";
			}
			OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos", JOptionPane.ERROR_MESSAGE);

		}

	}

	/**
	 * Inicializar los componentes del dialogo
	 * 
	 * @throws Exception
	 */
	protected void initComponentes() throws Exception {
		// Panel principal
		JPanel jpCampos = new JPanel();
		jpCampos.setLayout(new GridBagLayout());
		this.setTitle("Transacción de Crédito Financiada");
		jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
		jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Row counter for the grid: the notice, when present, takes row 0 and pushes the prompt
		// and the plan panel down one row each.
		int gridy = 0;

		if (ExtrafinanciamientoBean.isIndicaMontoAutorizado()) {
			JPanel pnlMontoAutorizado = initMontoAutorizado();
			// A null panel means the two amounts matched, so no row is used.
			if (pnlMontoAutorizado != null) {
				jpCampos.add(pnlMontoAutorizado,
						UtilFormas.setGridContraints("gridx=0,gridy=" + gridy, GridBagConstraints.WEST, new Insets(11, 12, 5, 12)));
				gridy++;
			}
		}

		// etiqueta de selecion de plan
		JTextArea jtextMessage = new JTextArea();
		jtextMessage.setEditable(false);
		jtextMessage.setBackground(c);
		jtextMessage.setText("Seleccione el plan de Compra a realizar:"); //$NON-NLS-1$

		Font newTextFieldFont = new Font(jtextMessage.getFont().getName(), Font.BOLD,
				jtextMessage.getFont().getSize());
		jtextMessage.setFont(newTextFieldFont);

		// adiciono la etiqueta al panel principal
		jpCampos.add(jtextMessage,
				UtilFormas.setGridContraints("gridx=0,gridy=" + gridy, GridBagConstraints.WEST, new Insets(11, 12, 5, 12)));
		gridy++;
		// adiciono los planes posibles al panel
		jpCampos.add(initListaBotones(),
				UtilFormas.setGridContraints("gridx=0,gridy=" + gridy, GridBagConstraints.WEST, new Insets(11, 12, 5, 12)));
		gridy++;

		// espacio superior del panel de botones
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
				UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, null));

		// Button panel grid: row 0 holds an 18-pixel top spacer, row 1 an 8-pixel gap in column 1
		// with Cancel in column 2, and row 2 a 15-pixel bottom spacer.
		buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
				UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.CENTER, null));
		cancelButton.setText("Cancelar");
		// Lets Cancel take focus without running the input verifier of the focused component.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton,
				UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.EAST, null));

		// adicionar lo componentes a la pantalla
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
				UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		jContentPane.add(mensajesPanel, BorderLayout.NORTH);
		jContentPane.add(jpCampos, BorderLayout.CENTER);
		jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(jContentPane);

	}

	/**
	 * Ver si el monto autorizado es diferente al monto solicitado
	 * 
	 * @return panel con el aviso, o null si los montos son iguales
	 */
	private JPanel initMontoAutorizado() {
		JPanel pnlMontoAutorizado = null;
		// Both amounts default to zero, so a failed parse compares as 0. When both parses fail
		// they match and no notice is shown.
		double dbMontoOriginal = 0;
		double dbMontoAutorizado = 0;
		try {
			dbMontoOriginal = Conversion.formatMontoDouble(ExtrafinanciamientoBean.getMontoOriginal());
			dbMontoAutorizado = Conversion.formatMontoDouble(ExtrafinanciamientoBean.getMontoMS());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// si son diferentes se muestra el error
		if (dbMontoOriginal != dbMontoAutorizado) {
			// The comparison is exact on the parsed doubles, so any difference shows the three-row
			// notice, whose third label is an empty spacer row.
			JLabel lblMontoAutorizado_0 = new JLabel(
					"El monto original: " + Conversion.formatMontoString(dbMontoOriginal) + " no fue autorizado.");
			JLabel lblMontoAutorizado_1 = new JLabel("Las cuotas fueron calculadas con "
					+ Conversion.formatMontoString(dbMontoAutorizado));
			JLabel lblMontoAutorizado_2 = new JLabel("");
			pnlMontoAutorizado = new JPanel();
			pnlMontoAutorizado.setLayout(new GridLayout(3, 1));
			pnlMontoAutorizado.add(lblMontoAutorizado_0);
			pnlMontoAutorizado.add(lblMontoAutorizado_1);
			pnlMontoAutorizado.add(lblMontoAutorizado_2);
		}
		return pnlMontoAutorizado;
	}

	/**
	 * Inicializar los botones de los planes
	 * 
	 * @return un panel con todas las cuotas solicitadas
	 */
	private JPanel initListaBotones() {

		JPanel jpPlanes = new JPanel();

		// The map's insertion order decides the button order, filling rows left to right. Keys
		// must be Strings and values Doubles, as the casts below require.
		LinkedHashMap planes = ExtrafinanciamientoBean.getPlanes();

		// iterador para los nombres de los planes en el HashMap
		Iterator iterator = planes.keySet().iterator();

		try {
			// calcular la cantidad de filas para una tabla uniforme
			// de 3 columnas
			int cantLineas = planes.size() / 3;
			// Rows are the ceiling of size/3: 7 plans give 7/3 = 2 with remainder 1, so 3 rows,
			// and the last row holds one button.
			int resto = planes.size() % 3;
			if (resto != 0) {
				cantLineas++;
			}
			jpPlanes.setLayout(new GridLayout(cantLineas, 3));
			JButton[] jCampoCB = new JButton[planes.size()];

			int i = 0;
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String monto = Conversion.formatMontoString(((Double) planes.get(key)).doubleValue());

				// The label shows the plan key and its formatted amount. The action command
				// carries the key behind the btn_ prefix so the listener can recover it.
				jCampoCB[i] = new JButton(key + " : " + monto);
				jCampoCB[i].setName("" + i);
				jCampoCB[i].setActionCommand("btn_" + key);

				jCampoCB[i].addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						try {
							String cmd = null;

							if (evt != null) {
								if (evt instanceof ActionEvent) {
									cmd = evt.getActionCommand();
								} else {
									cmd = evt.toString();
								}
							}

							// Only plan commands are handled: stripping the prefix from btn_12
							// leaves 12, which becomes the dialog's result.
							if (cmd.startsWith("btn_")) {
								String dato = Util.replace(cmd, "btn_", "");
								parametrosAdicionales[0] = dato;

								// The inactivity timer is cancelled before the dialog is disposed.
								// buttonFlag marks the result as an accepted plan rather than a
								// cancel.
								TimerInactividadUniversal.cancel();

								buttonFlag = true;
								removeAll();
								dispose();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				jCampoCB[i].setVerifyInputWhenFocusTarget(true);
				jpPlanes.add(jCampoCB[i]);
				i++;
			}

		} catch (Exception e) {
			// A failure while building, such as a value that is not a Double, is only logged.
			// Buttons built up to that point stay in the returned panel.
			log.error("error ", e);
		}

		return jpPlanes;
	}

}
