package ve.com.megasoft.olbpos.forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.beans.Boton;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.modelos.ModeloBotones;

/**
 * Menu principal: un boton por cada opcion activa de la seccion PRINCIPAL (tabla de botones).
 * Cada boton abre su pantalla secundaria, una clase con constructor (JDialog, String, boolean).
 */
public class PantallaPrincipal extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager.getLogger(PantallaPrincipal.class);

	private static final String SECCION = "PRINCIPAL";

	private List listaBotones;

	private JTextField notificacion;

	/**
	 * @param ventanaPadre la ventana de la aplicacion que lo integra, o null
	 * @param integrada presentado a traves de la integrada
	 * @param ejeX posicion; con 0,0 se toman EJEX y EJEY
	 */
	public PantallaPrincipal(JFrame ventanaPadre, boolean integrada, int ejeX, int ejeY) throws Exception {
		super(ventanaPadre, "Pago de Servicios", true);

		listaBotones = new ModeloBotones().obtenerBotonesActivos(SECCION);

		JPanel panelBotones = new JPanel(new GridLayout(0, 1, 5, 5));
		String rutaIconos = ControladorOlb.getProdiedades().getProperty("ruta_configuracion");
		Iterator it = listaBotones.iterator();
		while (it.hasNext()) {
			Boton boton = (Boton) it.next();
			JButton jboton = new JButton(boton.getTexto());
			if (boton.getIcono() != null && new File(rutaIconos + boton.getIcono()).exists())
				jboton.setIcon(new ImageIcon(rutaIconos + boton.getIcono()));
			jboton.setActionCommand(boton.getClase());
			jboton.addActionListener(this);
			panelBotones.add(jboton);
		}

		notificacion = new JTextField();
		notificacion.setEditable(false);
		notificacion.setForeground(Color.RED);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelBotones, BorderLayout.CENTER);
		getContentPane().add(notificacion, BorderLayout.SOUTH);
		pack();

		if (ejeX == 0 && ejeY == 0) {
			ejeX = Integer.parseInt(ControladorOlb.getValorParametro("EJEX").trim());
			ejeY = Integer.parseInt(ControladorOlb.getValorParametro("EJEY").trim());
		}
		setLocation(ejeX, ejeY);
	}

	public List getListaBotones() {
		return listaBotones;
	}

	public void mostrar() {
		escribirNotificacion("");
		setVisible(true);
	}

	/**
	 * Abre directamente la opcion del primer boton, sin mostrar el menu.
	 */
	public void mostrarOpcionActiva() throws Exception {
		abrir(((Boton) listaBotones.get(0)).getClase(), ((Boton) listaBotones.get(0)).getTexto());
	}

	public void escribirNotificacion(String mensaje) {
		notificacion.setText(mensaje);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			abrir(e.getActionCommand(), ((JButton) e.getSource()).getText());
		} catch (Exception ex) {
			log.error("Error abriendo la opcion [" + e.getActionCommand() + "]", ex);
			escribirNotificacion(ex.getMessage());
		}
	}

	private void abrir(String clase, String titulo) throws Exception {
		PantallaSecundaria pantalla = (PantallaSecundaria) Class.forName(clase)
				.getConstructor(new Class[] { JDialog.class, String.class, boolean.class })
				.newInstance(new Object[] { this, titulo, Boolean.TRUE });
		pantalla.mostrar();
	}
}
