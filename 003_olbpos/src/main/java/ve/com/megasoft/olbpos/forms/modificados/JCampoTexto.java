package ve.com.megasoft.olbpos.forms.modificados;

/**
 * Campo de texto libre; el teclado virtual es el alfanumerico.
 */
public class JCampoTexto extends JCampoGenerico {

	private static final long serialVersionUID = 1L;

	public JCampoTexto() {
		super();
		tipoTecladoVirtual = 1;
	}
}
