package ve.com.megasoft.universal.forma;

/**
 * Elemento de un combo: muestra la descripcion y guarda el valor que se envia o se graba.
 */
public class InfoCombo {

	private final String descripcion;
	private final String valor;

	public InfoCombo(String descripcion, String valor) {
		this.descripcion = descripcion;
		this.valor = valor;
	}

	public String getValor() {
		return valor;
	}

	/**
	 * El combo muestra este texto.
	 */
	public String toString() {
		return descripcion;
	}
}
