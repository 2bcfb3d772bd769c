package ve.com.megasoft.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;

/**
 * Personalizacion de los dialogos de solicitud de datos desde su resource bundle. Claves
 * opcionales: window.bounds (x,y,ancho,alto), window.imagenFondo (ruta de una imagen) y
 * color.validacion (r,g,b, color de fondo de un campo con error). Sin esas claves el dialogo queda
 * como lo arma su clase y el color de validacion es el de omision.
 */
public class CustomizeWindows {

	private static final Color COLOR_VALIDACION = new Color(255, 200, 200);

	private final JPanel mensajesPanel;
	private Color colorFondoValidacion = COLOR_VALIDACION;
	private boolean bounds = false;
	private boolean imagenFondo = false;

	public CustomizeWindows(ConfiguracionVU configuracion, boolean emv, JPanel mensajesPanel) {
		this.mensajesPanel = mensajesPanel;
	}

	/**
	 * Aplica las claves del bundle. Con limites o imagen de fondo, coloca aqui los mensajes, los
	 * campos y los botones en el contenido y el contenido en el dialogo.
	 */
	public void customize(JDialog dialogo, ResourceBundle recursos, AppJButton okButton,
			AppJButton cancelButton, JPanel contenido, JPanel campos, JPanel botones, Vector camposForma) {
		if (recursos == null) {
			return;
		}
		if (recursos.containsKey("color.validacion")) {
			int[] rgb = enteros(recursos.getString("color.validacion"));
			colorFondoValidacion = new Color(rgb[0], rgb[1], rgb[2]);
		}
		if (recursos.containsKey("window.imagenFondo")) {
			JLabel fondo = new JLabel(new ImageIcon(recursos.getString("window.imagenFondo").trim()));
			fondo.setLayout(new BorderLayout());
			dialogo.setContentPane(fondo);
			contenido.setOpaque(false);
			imagenFondo = true;
		}
		if (recursos.containsKey("window.bounds")) {
			int[] b = enteros(recursos.getString("window.bounds"));
			dialogo.setBounds(b[0], b[1], b[2], b[3]);
			bounds = true;
		}
		if (bounds || imagenFondo) {
			contenido.add(mensajesPanel, BorderLayout.NORTH);
			contenido.add(campos, BorderLayout.CENTER);
			contenido.add(botones, BorderLayout.SOUTH);
			dialogo.getContentPane().add(contenido);
		}
	}

	private static int[] enteros(String texto) {
		String[] partes = texto.split(",");
		int[] valores = new int[partes.length];
		for (int i = 0; i < partes.length; i++) {
			valores[i] = Integer.parseInt(partes[i].trim());
		}
		return valores;
	}

	public Color getColorFondoValidacion() {
		return colorFondoValidacion;
	}

	public boolean isBounds() {
		return bounds;
	}

	public boolean isImagenFondo() {
		return imagenFondo;
	}
}
