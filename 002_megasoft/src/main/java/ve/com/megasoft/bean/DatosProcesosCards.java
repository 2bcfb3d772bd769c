package ve.com.megasoft.bean;

/**
 * Datos compartidos de la tarjeta procesada: datos de entrada (pan, cédula,
 * tipo de cuenta, tracks) y datos de salida (modo, vtId, saldos y voucher).
 */
public class DatosProcesosCards 
{
	public static int TIPO_CUENTA_PUNTOS = 7;
	public static int TIPO_CUENTA_TICKETS = 5;
	
	protected static String formatoCedula = "";
	protected static int tipoValor = 0;
	
	private static boolean indicaImagenProcesando = false; 
	
	// indicador del mecanismo de entrada de datos
	// false: entrada via teclado, true: entrada via dispositivo
	private static boolean indicaDispositivo = false;
	private static boolean indicaDesmaterializado = false;
	
	// parámetros de entrada
	private static String pan = "";
	private static String cedula = "";
	private static int tipoCuenta = 0;	// tipoCuenta
	/**
	 * "0" rather than an empty string is also the value limpiar restores.
	 */
	private static String track1 = "0";
	private static String track2 = "";
	
	// parámetros de salida
	private static int modo = 0;
	private static String vtId = "";
	private static String saldoDisponiblePtos = "";
	private static String saldoDisponibleMto = "";
	private static String voucher = "";
	
	/**
	 * For a card read by the device: sets the device flag and clears balances and voucher. modo
	 * and vtId keep their previous values.
	 */
	public static void inicializar(
			String panEntrada, String cedulaEntrada, int tipoCuentaEntrada,
			String track1Entrada, String track2Entrada)
	{
		indicaDispositivo = true;
		indicaDesmaterializado = false;		
		pan = panEntrada;
		cedula = cedulaEntrada;
		tipoCuenta = tipoCuentaEntrada;
		track1 = track1Entrada;
		track2 = track2Entrada;
		
		saldoDisponiblePtos = "";
		saldoDisponibleMto = "";
		voucher = "";
	}
	
	/**
	 * For a keyed card: track 2 is built from pan and expiry date, and track1 keeps whatever value
	 * it had before.
	 */
	public static void inicializar(
			String panEntrada, String cedulaEntrada, int tipoCuentaEntrada,
			String fechaVcmtoEntrada)
	{
		indicaDispositivo = false;
		indicaDesmaterializado = true;		
		pan = panEntrada;
		cedula = cedulaEntrada;
		tipoCuenta = tipoCuentaEntrada;
		track2 = construirTrack2(panEntrada,fechaVcmtoEntrada);
		
		saldoDisponiblePtos = "";
		saldoDisponibleMto = "";
		voucher = "";
	}
	
	/**
	 * Leaves modo, vtId, formatoCedula, tipoValor and indicaImagenProcesando untouched.
	 */
	public static void limpiar()
	{
		indicaDispositivo = false;
		indicaDesmaterializado = false;
		pan = "";
		cedula = "";
		tipoCuenta = 0;	// tipoCuenta
		track1 = "0";
		track2 = "";
		
		saldoDisponiblePtos = "";
		saldoDisponibleMto = "";
		voucher = "";
	}
	
	/**
	 * Construye un track 2 a partir del pan y la fecha de vencimiento,
	 * con el formato pan=fecha0000
	 * @param panEntrada
	 * @param fechaVcmtoEntrada
	 * @return el track 2 construido
	 */
	public static String construirTrack2(String panEntrada, String fechaVcmtoEntrada)
	{
		String track2Construido = "";
		
		// Example: pan "123456" and date "2512" give "123456=25120000". The four zeros fill the
		// positions that extrarDatosTrack2 reads as service code, so it yields "000".
		track2Construido = panEntrada + "=" + fechaVcmtoEntrada + "0000";
		
		return track2Construido;
	}
	
	/**
	 * Extrae número de tarjeta, fecha de vencimiento y service code del track 2
	 * @param track2
	 * @return arreglo con número de tarjeta, fecha de vencimiento y service code
	 */
	public static String[] extrarDatosTrack2(String track2)
	{
		String[] camposTrack2 = {"","",""};
		
		// Either 'D' or '=' is accepted as separator. Every 'D' in the string is replaced, and the
		// first separator found wins.
		track2 = track2.replace('D', '=');
		
		int index = track2.indexOf('=');
		// With no separator, all three fields come back as empty strings.
		if(index==-1)
			return camposTrack2;
		
		String numeroTarjeta = track2.substring(0, index);
		// At least seven characters must follow the separator: four for the date and three for the
		// service code. A shorter track throws StringIndexOutOfBoundsException.
		String fechaVecmto = track2.substring(index + 1, index + 5);
		int posSC = index + 5;
		int posSCF = index +5+ 3;
		String serviceCode = track2.substring(posSC, posSCF);
		
		camposTrack2[0] = numeroTarjeta;
		camposTrack2[1] = fechaVecmto;
		camposTrack2[2] = serviceCode;
		
		return camposTrack2;
	}
	
	public static String getFechaVcmto()
	{
		if(track2.length()==0)
			return "";
		
		// This also rewrites the stored track2, so getTrack2 afterwards returns '=' wherever a 'D'
		// was.
		track2 = track2.replace('D', '=');
		
		int index = track2.indexOf('=');
		if(index==-1)
			return "";
		
		// At least four characters must follow the separator, otherwise substring throws.
		return track2.substring(index + 1, index + 5);
	}
	
	/**
	 * Indica si los datos se deben usar del pinpad
	 * @return boolean
	 */
	public static boolean isIndicaDispositivo() {
		return indicaDispositivo;
	}


	/**
	 * Asigna el valor del indicador de uso de datos del pinpad
	 * @param indicaDispositivoEntry
	 */
	public static void setIndicaDispositivo(boolean indicaDispositivoEntry)
	{
		DatosProcesosCards.indicaDispositivo = indicaDispositivoEntry;
	}


	public static boolean isIndicaDesmaterializado() {
		return indicaDesmaterializado;
	}

	/**
	 * Indica si se muestra la imagen de "Procesando"
	 * @return true: se muestra imagen, false se oculta
	 */
	public static boolean isIndicaImagenProcesando() {
		return indicaImagenProcesando;
	}


	/**
	 * @param indicaImagenProcesando the indicaImagenProcesando to set
	 */
	public static void setIndicaImagenProcesando(boolean indicaImagenProcesando) {
		DatosProcesosCards.indicaImagenProcesando = indicaImagenProcesando;
	}

	//*********************************** SECCIÓN PARÁMETROS DE ENTRADA **********************
	/**
	 * @return the pan
	 */
	public static String getPan() {
		return pan;
	}

	/**
	 * @return the cedula
	 */
	public static String getCedula() {
		return cedula;
	}

	/**
	 * @param cedulaNum the cedula to set
	 */
	public static void setCedula(String cedulaNum) {
		cedula = cedulaNum;
	}

	/**
	 * @return the tipoCuenta
	 */
	public static int getTipoCuenta() {
		return tipoCuenta;
	}

	/**
	 * @param tipoCuentaNum the tipoCuenta to set
	 */
	public static void setTipoCuenta(int tipoCuentaNum) {
		tipoCuenta = tipoCuentaNum;
	}

	/**
	 * @return the track1
	 */
	public static String getTrack1() {
		return track1;
	}

	/**
	 * @return the track2
	 */
	public static String getTrack2() {
		return track2;
	}

	// ****************************** SECCIÓN PARÁMETROS DE SALIDA *************************************
	/**
	 * @return the vtId
	 */
	public static String getVtId() {
		return vtId;
	}
	
	
	/**
	 * @return modo
	 */
	public static int getModo() {
		return modo;
	}

	/**
	 * Asigna el modo; el modo 0 activa el indicador de dispositivo
	 * @param modo the modo to set
	 */
	public static void setModo(int modo) {
		DatosProcesosCards.modo = modo;
		
		// Any other modo leaves indicaDispositivo as it was. This method never clears it.
		if(modo==0)
			indicaDispositivo = true;
	}

	/**
	 * @param vtId the vtId to set
	 */
	public static void setVtId(String vtId) {
		DatosProcesosCards.vtId = vtId;
	}


	/**
	 * @return the saldoDisponiblePtos
	 */
	public static String getSaldoDisponiblePtos() {
		return saldoDisponiblePtos;
	}


	/**
	 * @param saldoDisponiblePtos the saldoDisponiblePtos to set
	 */
	public static void setSaldoDisponiblePtos(String saldoDisponiblePtos) {
		DatosProcesosCards.saldoDisponiblePtos = saldoDisponiblePtos;
	}


	/**
	 * @return the saldoDisponibleMto
	 */
	public static String getSaldoDisponibleMto() {
		return saldoDisponibleMto;
	}


	/**
	 * @param saldoDisponibleMto the saldoDisponibleMto to set
	 */
	public static void setSaldoDisponibleMto(String saldoDisponibleMto) {
		DatosProcesosCards.saldoDisponibleMto = saldoDisponibleMto;
	}


	/**
	 * @return the voucher
	 */
	public static String getVoucher() {
		return voucher;
	}


	/**
	 * @param voucher the voucher to set
	 */
	public static void setVoucher(String voucher) {
		DatosProcesosCards.voucher = voucher;
	}


	/**
	 * Formato de cédula para validar la cajas de texto
	 * @return the formatoCedula
	 */
	public static String getFormatoCedula() {
		return formatoCedula;
	}


	/**
	 * @param formatoCedula the formatoCedula to set
	 */
	public static void setFormatoCedula(String formatoCedula) {
		DatosProcesosCards.formatoCedula = formatoCedula;
	}


	/**
	 * @return the tipoValor
	 */
	public static int getTipoValor() {
		return tipoValor;
	}


	/**
	 * @param tipoValor the tipoValor to set
	 */
	public static void setTipoValor(int tipoValor) {
		DatosProcesosCards.tipoValor = tipoValor;
	}
	
	
}
