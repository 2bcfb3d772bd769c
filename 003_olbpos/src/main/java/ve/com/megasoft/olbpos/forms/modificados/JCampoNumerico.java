package ve.com.megasoft.olbpos.forms.modificados;

import java.awt.event.KeyEvent;

/**
 * Campo que solo acepta digitos; el teclado virtual es el numerico.
 */
public class JCampoNumerico extends JCampoGenerico {

	private static final long serialVersionUID = 1L;

	public JCampoNumerico() {
		super();
		tipoTecladoVirtual = 2;
	}

	public void keyTyped(KeyEvent e) {
		if (!Character.isDigit(e.getKeyChar()) && !Character.isISOControl(e.getKeyChar()))
			e.consume();
	}
}
