/*
 * Reads the signature-capture settings once, when the object is built, from two sections of an INI
 * file ("firmaS03" and "firmaS04") into int fields that the getters return. Each value is copied
 * at construction, so later edits to the INI object do not reach an existing instance. A missing
 * key gives 0, except resolucion, which gives 999.
 */
package ve.com.megasoft.conf;

import ve.com.megasoft.util.IniFile;

public class ConfiguracionFirma {

	private String archivoImagen;
	private int tiempoInicio = 0;
	private int tiempoFin = 0;
	private int modoDespliegue = 0;
	private int modoAlmacenamiento = 0;
	private int resolucion = 0;
	private int formatoImagen = 0;
	private int memoriaFlash = 0;
	
	private int inicioEjeX = 0;
	private int inicioEjeY = 0;
	private int finEjeX = 0;
	private int finEjeY = 0;
	private int limpiarPantalla = 0;
	

	/**
	 * vpos2Conf must be non-null and already loaded; every field is read from it here and nowhere
	 * else.
	 */
	public ConfiguracionFirma(IniFile vpos2Conf) {

		tiempoInicio =vpos2Conf.getInt("firmaS03", "tiempoInicio", 0);
		tiempoFin =vpos2Conf.getInt("firmaS03", "tiempoFin", 0);
		modoDespliegue =vpos2Conf.getInt("firmaS03", "modoDespliegue", 0);
		modoAlmacenamiento =vpos2Conf.getInt("firmaS03", "modoAlmacenamiento", 0);
		// Unlike the other keys, a missing "resolucion" gives 999 rather than 0, so a caller
		// cannot tell a missing key from an explicit 999.
		resolucion =vpos2Conf.getInt("firmaS03", "resolucion", 999);
		formatoImagen =vpos2Conf.getInt("firmaS03", "formato", 0);
		memoriaFlash =vpos2Conf.getInt("firmaS03", "memoriaFlash", 0);
		
		// The axis bounds and limpiarPantalla come from a separate section, "firmaS04", with the
		// same default of 0.
		inicioEjeX =vpos2Conf.getInt("firmaS04", "inicioEjeX", 0);
		inicioEjeY =vpos2Conf.getInt("firmaS04", "inicioEjeY", 0);
		finEjeX =vpos2Conf.getInt("firmaS04", "finEjeX", 0);
		finEjeY =vpos2Conf.getInt("firmaS04", "finEjeY", 0);
		limpiarPantalla =vpos2Conf.getInt("firmaS04", "limpiarPantalla", 0);
		
	}

	public String getArchivoImagen() {
		return archivoImagen;
	}

	public int getTiempoInicio() {
		return tiempoInicio;
	}

	public int getTiempoFin() {
		return tiempoFin;
	}

	public int getModoDespliegue() {
		return modoDespliegue;
	}

	public int getModoAlmacenamiento() {
		return modoAlmacenamiento;
	}

	public int getResolucion() {
		return resolucion;
	}

	public int getFormatoImagen() {
		return formatoImagen;
	}

	public int getMemoriaFlash() {
		return memoriaFlash;
	}

	public int getInicioEjeX() {
		return inicioEjeX;
	}

	public int getInicioEjeY() {
		return inicioEjeY;
	}

	public int getFinEjeX() {
		return finEjeX;
	}

	public int getFinEjeY() {
		return finEjeY;
	}

	public int getLimpiarPantalla() {
		return limpiarPantalla;
	}

}
