package ve.com.megasoft.olbpos.interfaces;

/**
 * Esta interface permite determinar las constates que seran utilizadas por las clases de validacion de lo llaves para las triplets
 */
public interface IClaseValidacion {
	
	
	/**
	 * Llave donde guarda el triplet con numero de servicio
	 */
	String NUMERO_SERVICIO="NUMERO_SERVICIO";
	
	/**
	 * Llave donde guarda el triplet con monto
	 */
	String MONTO="MONTO";
	
	/**
	 * Llave donde guarda el triplet con monto minimo
	 */
	String MONTO_MINIMO="MTO_MINIMO";
	
	/**
	 * Llave donde guarda el triplet con monto intervalo
	 */
	String MONTO_INTERVALO="MTO_INTERVALO";
	
	/**
	 * Llave donde guarda el triplet con monto maximo
	 */
	String MONTO_MAXIMO="MTO_MAXIMO";

	/**
	 * Llave donde guarda el triplet con prefijos validos
	 */
	String PREFIJOS_VALIDOS="PREFIJOS_VALIDOS";
	
	/**
	 * Llave donde guarda el triplet con longitud m&iacute;nima de servicio
	 */
	String LONGITUD_SERVICIO_MINIMA="LONGITUD_MINIMA";
	
	/**
	 * Llave donde guarda el triplet con longitud m&aacute;xima de servicio
	 */
	String LONGITUD_SERVICIO_MAXIMA="LONGITUD_MAXIMA";
	
	/**
	 * Llave con montos permitidos
	 */
	String MPERMITIDOS="MONTOS_PERMITIDOS";
	
	/**
	 * Llave que contiene el mensaje en caso de que al pagar digitos fuera del rango del monto la deuda es vencida.
	 */
	String PAGO_DEUDA_VENCIDA="PAGO_DEUDA_VENCIDA";
	
	/**
	 * Llave que determina el tipo de dato de la referencia del servicio (alfanumerico, numerico, cedula)
	 */
	String TIPO_DATO_SERVICIO="TIPO_DATO_SERVICIO";
	
	
	
	/**
	 * Los datos a validar son los caracteres alfanumericos
	 */
	String DATO_ALFANUMERICO="ALFANUMERICO";
	
	/**
	 * Los datos a validar son los numericos
	 */
	String DATO_NUMERICO="NUMERICO";
	
	
	/**
	 * Los datos a validar son de tipo cedula
	 */
	String DATO_CEDULA="CEDULA";
}
