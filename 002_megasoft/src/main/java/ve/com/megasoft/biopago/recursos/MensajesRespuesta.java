/*
 * Keeps three static lookup tables that turn an integer code from a BioPago field into a
 * RespuestaBioPago, one table each for the status, transaction_result and rejected_motive fields.
 * The constructor fills each table only while it is empty, so the first instance loads them and
 * later instances leave them as they are. The static getMensajeResponse picks a table by field
 * name and reads it, and it finds nothing until some instance has been constructed.
 */
package ve.com.megasoft.biopago.recursos;

import java.util.HashMap;

import ve.com.megasoft.error.VPosException;

public class MensajesRespuesta {

	/**
	 * Keys 0 to 16 of the status field. All three tables are static, so the entries loaded by the
	 * first constructor serve every later lookup.
	 */
	static HashMap<Integer, RespuestaBioPago> mensajesResponseCode = new HashMap<Integer, RespuestaBioPago>();
	/**
	 * Only keys 0 and 3 are loaded; any other transaction_result code finds no entry.
	 */
	static HashMap<Integer, RespuestaBioPago> mensajesTransactionResult = new HashMap<Integer, RespuestaBioPago>();
	/**
	 * Keys 1 to 7 of the rejected_motive field; key 4 is put last, which changes nothing because a
	 * HashMap lookup does not depend on insertion order.
	 */
	static HashMap<Integer, RespuestaBioPago> mensajesRejectedMotive = new HashMap<Integer, RespuestaBioPago>();

	public MensajesRespuesta() throws VPosException {
		/*
		 * Campo status
		 */
		if (mensajesResponseCode.size() == 0) {
			// Each entry passes the VPos code first and the text second, so the text lands in
			// codigoRespuestaBioPago and textoRespuesta stays empty.
			RespuestaBioPago codigoRespuesta = new RespuestaBioPago("00", "OK");
			mensajesResponseCode.put(0, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO1", "Error desconocido, por favor verifique dlls y archivos de configuracion inválidos");
			mensajesResponseCode.put(1, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO2", "No se encuentra corriendo el proceso de manejo de escáner y no se encontró el archivo para abrirlo automáticamente o arrojó error al intentar hacerlo");
			mensajesResponseCode.put(2,codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO13", "No se encontró un escáner conectado en la PC o hay algún problema con el mismo (Hardware, drivers, etc). ");
			mensajesResponseCode.put(3,codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO6","Hay una transacción en progreso.");
			mensajesResponseCode.put(4, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO7", "No hay una transacción en progreso.");
			mensajesResponseCode.put(5, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO3", "Error de comunicación con el servidor.");
			mensajesResponseCode.put(6, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO4", "Los parámetros ingresados no son correctos.");
			mensajesResponseCode.put(7, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("B10", "Timeout de escáner.");
			mensajesResponseCode.put(8, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO5", "Instrumento inválido.");
			mensajesResponseCode.put(9, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO8", "Error ejecuntando una operación del servicio. ");
			mensajesResponseCode.put(10, codigoRespuesta);

			// Keys 11, 12 and 13 all carry BIO14 with different texts, so the VPos code alone
			// cannot tell them apart.
			codigoRespuesta = new RespuestaBioPago("BIO14", "El escáner no esta capturando.");
			mensajesResponseCode.put(11, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO14", "Error en el proceso cliente de manejo de escáner. Revise que el cliente BioPago esté activo y el servidor en ejecución.");
			mensajesResponseCode.put(12, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO14", "Error durante la captura de huella.");
			mensajesResponseCode.put(13, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO11", "El escáner no esta habilitado para operar en la entidad.");
			mensajesResponseCode.put(15, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO19", "Acceso Denegado.");
			mensajesResponseCode.put(14, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO8", "Error en procesamiento del Cliente.");
			mensajesResponseCode.put(16, codigoRespuesta);

		}

		/*
		 * Campo transaction_result
		 */
		if (mensajesTransactionResult.size() == 0) {
			RespuestaBioPago codigoRespuesta = new RespuestaBioPago("00","La transacción ha sido aceptada y procesada. ");
			mensajesTransactionResult.put(0, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO16", "La captura de huella ha sido cancelada.");
			mensajesTransactionResult.put(3, codigoRespuesta);

		}

		/*
		 * Campo rejected_motive
		 */
		if (mensajesRejectedMotive.size() == 0) {
			RespuestaBioPago codigoRespuesta = new RespuestaBioPago("BIO19", "Usuario no verificado.");
			mensajesRejectedMotive.put(1, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO10", "No verificable.");
			mensajesRejectedMotive.put(2, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO15", "Mala calidad.");
			mensajesRejectedMotive.put(3, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO5", "Instrumento no válido.");
			mensajesRejectedMotive.put(5, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO17","Tiempo de espera agotado al realizar una operación financiera.");
			mensajesRejectedMotive.put(6, codigoRespuesta);

			codigoRespuesta = new RespuestaBioPago("BIO10", "Transacción no encontrada.");
			mensajesRejectedMotive.put(7, codigoRespuesta);
					
			codigoRespuesta = new RespuestaBioPago("05", "Transacción rechazada por banco.");
			mensajesRejectedMotive.put(4, codigoRespuesta);

		}

	}

	/**
	 * Chooses the table by exact, case-sensitive match of campo: "status" reads the status table,
	 * "transaccion" the transaction_result table, and any other string the rejected_motive table.
	 * It returns null when the key is absent or no instance has filled the tables yet; for example
	 * ("status", 8) gives the entry with code B10, while ("transaccion", 1) gives null. A null
	 * campo throws NullPointerException from equals.
	 */
	public static RespuestaBioPago getMensajeResponse(String campo, int codigoRespuesta) {
		RespuestaBioPago respuestaBioPago = null;
		Integer key = new Integer(codigoRespuesta);
		if (campo.equals("status")) {
			respuestaBioPago = mensajesResponseCode.get(key);
		} else if (campo.equals("transaccion")) {
			respuestaBioPago = mensajesTransactionResult.get(key);
		} else {
			respuestaBioPago = mensajesRejectedMotive.get(key);
		}

		return respuestaBioPago;
	}

}
