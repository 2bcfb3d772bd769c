package ve.com.megasoft.forma;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ve.com.megasoft.util.TimerInactividad;

/**
 * Solicitud del porcentaje de la compra que se paga con Provimillas. Muestra el porcentaje que
 * ofrece el autorizador y deja corregirlo (entero de 0 a 100); getResult()[0] es el aceptado. La
 * inactividad (TimerInactividad) o el tiempo de datos (timeout ms) cancelan el dialogo.
 */
public class DialogoSolicitudProvimillas extends AbstractDialogoBase {

	private static final long serialVersionUID = 1L;

	protected JTextField campo;
	protected JPanel datos;

	public DialogoSolicitudProvimillas(JFrame parent, String porcentaje, int timeout) {
		super(parent);
		setTitle("Provimillas");
		campo = new JTextField(porcentaje, 5);

		datos = new JPanel(new BorderLayout());
		JPanel linea = new JPanel(new FlowLayout());
		linea.add(new JLabel("Porcentaje a pagar con Provimillas:"));
		linea.add(campo);
		datos.add(linea, BorderLayout.NORTH);

		JPanel botones = new JPanel(new FlowLayout());
		botones.add(okButton);
		botones.add(cancelButton);

		getContentPane().add(datos, BorderLayout.CENTER);
		getContentPane().add(botones, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		prepararCampo();

		Runnable cancelar = new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						windowAction(CMD_CANCEL);
					}
				});
			}
		};
		Timer tiempoDatos = new Timer(true);
		if (timeout > 0) {
			tiempoDatos.schedule(new TimerTask() {
				public void run() {
					cancelar.run();
				}
			}, timeout);
		}
		TimerInactividad.start(cancelar);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
		TimerInactividad.cancel();
		tiempoDatos.cancel();
	}

	/**
	 * Punto para que las variantes agreguen controles al panel de datos antes de mostrarlo.
	 */
	protected void prepararCampo() {
	}

	protected boolean actionOK() {
		String texto = campo.getText().trim();
		try {
			int valor = Integer.parseInt(texto);
			if (valor >= 0 && valor <= 100) {
				result = new String[] { String.valueOf(valor) };
				return true;
			}
		} catch (NumberFormatException e) {
			// se pide de nuevo
		}
		Toolkit.getDefaultToolkit().beep();
		return false;
	}
}
