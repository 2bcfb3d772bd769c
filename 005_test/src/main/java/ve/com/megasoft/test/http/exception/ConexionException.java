package ve.com.megasoft.test.http.exception;

/*
 * Excepcion de conexion: no se pudo obtener respuesta del servicio
 */
public class ConexionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConexionException(String message, Throwable cause) {
		super(message, cause);
	}
}
