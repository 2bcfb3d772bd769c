/*
 * String codes naming kinds of input field, held as interface constants, which are implicitly
 * public, static and final. JDatoBasico repeats several of these values as its own package-private
 * constants.
 */
package ve.com.megasoft.biopago.forma;

public interface JDatoConstantes {


	public final static String NUMERICO = "numerico";

	public final static String MONEDA = "moneda";

	public final static String MONEDA0 = "moneda0";

	public final static String ALFANUMERICO = "alfanumerico";

	public final static String ALFABETICO = "alfabetico";

	public final static String NUMERICOALFA = "numericoalfa";

	public final static String MULTIPLE = "multiple";

	public final static String TABLE_MULTIPLE = "multiple-tabla";

	public final static String DYNAMIC_MULTIPLE = "multiple-dinamico";

	public final static String LISTA_MULTIPLE = "lista-multiple";

	public final static String FECHA = "fecha";

	public final static String FECHA_FULL = "fechacompleta";

	public final static String NOTIFICACION = "notificacion";

	public final static String PATHDIRECTORIO = "pathdirectorio";
	
	public final static String PASSWORD = "password";
	
	public final static String CERO = "0";
}
