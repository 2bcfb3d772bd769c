/*
 * A cart dialog built on PantallaSecundaria. mostrar builds a panel with the transaction table
 * from UtilPanelTransacciones above a row of buttons, then packs and shows it. Remover delegates
 * to removerTransacciones and Cancelar closes the dialog; errors from the table helper are shown
 * with escribirNotificacion. Subclasses reuse the layout by overriding inicializarBotones, which
 * runs after the table helper exists.
 */
package ve.com.megasoft.olbpos.forms.secundarias;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import ve.com.megasoft.olbpos.forms.PantallaSecundaria;
import ve.com.megasoft.olbpos.forms.modificados.JBotonCancelar;
import ve.com.megasoft.olbpos.forms.util.UtilPanelTransacciones;

public class PantallaCarrito extends PantallaSecundaria implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JButton botonRemover = null;

	private JBotonCancelar botonCancelar = null;

	protected UtilPanelTransacciones utilPanelTransacciones = null;

	public PantallaCarrito(JDialog ventanaPadre, String titulo, boolean modal) {
		super(ventanaPadre, titulo, modal);

	}

	public PantallaCarrito(JFrame ventanaPadre, String titulo, boolean modal) {
		super(ventanaPadre, titulo, modal);

	}

	public PantallaCarrito(JDialog ventanaPadre, String titulo, boolean modal,
			int ejeX, int ejeY) {
		super(ventanaPadre, titulo, modal);
		// A zero size only sets the position; the pack call in mostrar later gives the real size.
		setBounds(ejeX, ejeY, 0, 0);
	}

	@Override
	public void mostrar() {

		setTitle("Carrito de Servicios");
		inicializarComponentes();
		pack();
		setResizable(false);
		setVisible(true);
		setModal(true);

	}

	@Override
	public void ocultar() {

	}

	protected void inicializarComponentes() {

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 20));

		JPanel panelBotones = new JPanel();
		panelBotones.setLayout(new FlowLayout());

		// The table panel must be built first because it creates utilPanelTransacciones, which
		// inicializarBotones then uses to hide columns.
		panel.add(inicializarPanelDeTransacciones(), BorderLayout.NORTH);
		inicializarBotones(panelBotones);
		panel.add(panelBotones, BorderLayout.SOUTH);

		panelPrincipal.add(panel);

	}

	protected void inicializarBotones(JPanel panelBotones) {

		botonRemover = new JButton("Remover");
		botonRemover.setBounds(0, 0, 20, 20);

		botonCancelar = new JBotonCancelar(this, "Cancelar");

		botonRemover.addActionListener(this);
		
		panelBotones.add(botonRemover);
		panelBotones.add(botonCancelar);
		// Subclasses that override this method skip these two calls, so they hide only the columns
		// they name themselves.
		utilPanelTransacciones.ocultarColumna(5);
		utilPanelTransacciones.ocultarColumna(6);
		

	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource() == botonRemover) {
			try {
				utilPanelTransacciones.removerTransacciones();
			} catch (Exception e) {
				escribirNotificacion(e.getMessage());
				
			}
		}

	}
	@Override
	protected void limpiarFormulario() {

	}
	private JPanel inicializarPanelDeTransacciones() {

		// The helper is assigned before the try, so it is still non-null for inicializarBotones
		// even when building its panel fails.
		utilPanelTransacciones = new UtilPanelTransacciones();

		try {
			return utilPanelTransacciones.inicializarPanelDeTransacciones();
		} catch (Exception e) {
			// On failure the error is shown and an empty panel is returned instead.
			escribirNotificacion(e.getMessage());
			return new JPanel();
		}

	}

	/**
	 * Errors propagate to the caller here, unlike the other helper calls in this class, which
	 * report them through escribirNotificacion.
	 */
	protected void reiniciarPanelTransacciones() throws Exception {

		utilPanelTransacciones.reiniciarPanelTransacciones();
	}

}
