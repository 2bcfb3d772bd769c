package ve.com.megasoft.test.exception;

/*
 * Excepcion de archivo de configuracion: falta o no se puede leer un archivo o un parametro
 */
public class ConfigFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigFileException(String message) {
		super(message);
	}

	public ConfigFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
