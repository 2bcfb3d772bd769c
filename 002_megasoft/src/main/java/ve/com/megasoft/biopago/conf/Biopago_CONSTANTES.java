/*
 * Shared constants, implicitly public static final: the configuration file name, operation keys,
 * account-description keywords and the numeric VPos account codes that
 * ConfiguracionBioPago.obtenerTCuentaVPos returns when a payment-method description contains the
 * matching keyword.
 */
package ve.com.megasoft.biopago.conf;

public interface Biopago_CONSTANTES {

	/**
	 * The constructor of ConfiguracionBioPago appends this name directly to the configured
	 * directory, so any path separator has to come from that prefix.
	 */
	public String PATH_BIOPAGO 						= "biopagoconf.ini";
	public String BIOPAGO_COMPRA 						= "compra";
	public String BIOPAGO_COMPRA_DONACION 			= "compraDonacion";
	public String BIOPAGO_SERVICIOS_PAGO 			= "serviciosPago";
	public String BIOPAGO_SERVICIOS_PAGO_DONACION 	= "serviciosPagoDonacion";
	public String BIOPAGO_SERVICIOS_COMPRA			= "serviciosCompra";
	public String BIOPAGO_SERVICIOS_COMPRA_DONACION	= "serviciosCompraDonacion";
	public String BIOPAGO_ANULACION					= "anulacion";
	public String BIOPAGO_REVERSO						= "reverso";
	// VPos equivalencias con BioPago
	public String BIOPAGO_AHORRO						= "AHORRO";
	public String BIOPAGO_CORRIENTE					= "CORRIENTE";
	public String BIOPAGO_VISA							= "VISA";
	public String BIOPAGO_MASTER						= "MASTER";
	public String BIOPAGO_PETRO						= "PETRO";
	public String BIOPAGO_PATRIA						= "PATRIA";
	/**
	 * Each code pairs with the keyword above it. For example, a description containing CORRIENTE
	 * maps to 2.
	 */
	public int BIOPAGO_AHORRO_CTA						= 1;
	public int BIOPAGO_CORRIENTE_CTA					= 2;
	public int BIOPAGO_VISA_CTA						= 3;
	public int BIOPAGO_MASTER_CTA						= 4;
	/**
	 * This is the fallback when a non-empty description contains none of the keywords.
	 */
	public int BIOPAGO_OTROS_CTA						= 0;
	public int BIOPAGO_PETRO_CTA 						= 14;
	public int BIOPAGO_PATRIA_CTA 					= 15;

}
