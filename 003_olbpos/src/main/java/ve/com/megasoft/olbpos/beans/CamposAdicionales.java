/*
 * A raw HashMap subclass that carries extra transaction fields, with string constants to use as
 * its keys, each holding its own identifier as text; the map itself checks neither key nor value
 * types.
 */
package ve.com.megasoft.olbpos.beans;

import java.util.HashMap;

public class CamposAdicionales extends HashMap{
	private static final long serialVersionUID = 1L;
	public static final String CEDULA_CLIENTE = "CEDULA_CLIENTE";
	public static final String TIPO_CUENTA = "TIPO_CUENTA";
	public static final String SECUENCIA_POS_OLB = "SECUENCIA_POS_OLB";
	public static final String VTID = "VTID";
    public static final String CODIGO_SECUENCIA = "CODIGO_SECUENCIA";
    public static final String CODIGO_AUTORIZACION = "CODIGO_AUTORIZACION";

}
