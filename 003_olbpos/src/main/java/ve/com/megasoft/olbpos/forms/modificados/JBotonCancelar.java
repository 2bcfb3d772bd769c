/*
 * A button that closes the dialog passed to its constructor, both when clicked and when doClick is
 * called in code.
 */
package ve.com.megasoft.olbpos.forms.modificados;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class JBotonCancelar extends AppJButton {

	private static final long serialVersionUID = 1L;

	JDialog ventanaContenedora = null;
	
	public JBotonCancelar(JDialog ventanaContenedora, String texto) {
		super();
		
		this.ventanaContenedora = ventanaContenedora;
		setText(texto);
		
		this.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				cerrarVentana();
				
			}
		});
		
	}
	
	protected void cerrarVentana()
	{
		ventanaContenedora.dispose();
		ventanaContenedora.setVisible(false);
	}
	
	
/**
 * Closes the dialog directly without calling super, so action listeners, including the one added
 * in the constructor, are not notified.
 */
@Override
	public void doClick() {
		cerrarVentana();
	}

	

}
