package b2b.platform.connector.ConnectorAsynchGateway;

/**
 * Receptor de tramas de SourceHeaderAsynch: los limites de longitud que acepta para una trama
 * (sin el header). Una trama fuera de ellos cierra la conexion.
 */
public class ConnectorSocketBiAsynchReceiver {

	public static int trxMinLength = 1;
	public static int trxMaxLength = 2048;
}
