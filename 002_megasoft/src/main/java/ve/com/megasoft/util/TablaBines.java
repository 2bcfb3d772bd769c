package ve.com.megasoft.util;

import emv.asn.ber.BerTlvChain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Clase que contiene el rango de bines de todas las tarjetas de cr&eacute;dito
 * o d&eacute;bito que se manejar&aacute;n en este POS virtual.
 */
public class TablaBines {
	private static final Logger log = LogManager.getLogger(TablaBines.class);
	private static final char TRACK2_SEPARADOR = '=';
	private static final char TRACK2_SEPARADOR_PINPAD = 'D';
	public static boolean configurado = false;
	private IniFile vpos2Conf;
	/** Contiene los bines en string con el formato(bin_i,bin_f,tipo[0-2]) */
	private static List<Object> bines = new ArrayList<Object>();
	// INICIO CARDS
	private static Map<Integer,String> binesBanco=new LinkedHashMap<Integer,String>();
	// FIN CARDS
 
	/**
	 * Contructor de arreglo de bines.
	 * 
	 * @param rutaConf
	 *            Directorio donde se encuentra el archivo de
	 *            configuración
	 * @throws VPosException
	 */
	public TablaBines(String rutaConf) throws VPosException {
		try {
			// The configuration path is concatenated directly, so rutaConf must end with a path
			// separator.
			vpos2Conf = new IniFile(rutaConf+"2vposconf.ini");
			if (vpos2Conf.getExc()!=null){
				throw vpos2Conf.getExc();
			}
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}
		// Cargar la seccion de bines del archivo de configuracion
		bines = vpos2Conf.getSection("tipo");
		// INICIO CARDS
		armarBinesBanco();
		// FIN CARDS
		configurado = true;
	}

	/**
	 * Devuelve la tabla de bines.
	 * 
	 * @return La tabla de bines.
	 */
	public static List<Object> getBines() {
		return bines;
	}

	/**
	 * Obtiene los datos del bin que corresponde a un pan.
	 * 
	 * @param pan
	 *            El número de la tarjeta.
	 * @param serviceCode
	 *            El código de servicio de la tarjeta.
	 * @return Arreglo con el tipo de tarjeta, si se usa el pan en el pin block
	 *         y el país de origen.
	 * @throws VPosException
	 */
	public static Object[] getDatosBin(String pan, String serviceCode) throws VPosException {
		// The bin is the first six PAN digits. A shorter PAN throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. Neither is
		// wrapped in VPosException.
		int bin = Integer.parseInt(pan.substring(0, 6));

		Object[] datosBin = new Object[4];
		String aux = "";
		int min = 0, max = 0;
		String[] rango = null;
		boolean existe = false;
		
		//Buscar el bin en la lista de bines del archivo 2vposconf.ini
		Iterator<Object> iterator = bines.iterator();
		// Each entry is "min,max,tipo,pinBlock[,pais]" with inclusive bounds, and the first
		// matching range wins. For example, "410000,419999,D,2" matches bin 415231.
		while (iterator.hasNext()) {
			aux = (String) iterator.next();
			rango = aux.split(",");
			try {
				min = Integer.parseInt(rango[0]);
				max = Integer.parseInt(rango[1]);
			} catch (NumberFormatException e) {
				log.error("error", e);
				throw new VPosException("JA");
			}
			if (bin >= min && bin <= max){
				existe = true;
				break;
			}
		}
		if (!existe){
			throw new VPosException("JA");
			
		}
		
		char tipo = rango[2].charAt(0);
		if (pan.charAt(0) == '4') {
			//si el pan es visa (bin 4...) el serviceCode definira 
			//el tipo de tarjeta
			if (serviceCode.equals("121") || serviceCode.equals("221") || serviceCode.equals("621")) {// Visa
				tipo = 'V';// Visa
				datosBin[1] = Boolean.FALSE;
			} else if (serviceCode.equals("120") || serviceCode.equals("126") || serviceCode.equals("220") || serviceCode.equals("226")
					|| serviceCode.equals("620") || serviceCode.equals("626")) {// Visa Electron
				tipo = 'T';// Electron
				datosBin[1] = Boolean.TRUE;
			}
		}
		String paisOrigen = ConfiguracionVU.getPaisLocal();
		//Obtener la dato del pais
		if (rango.length > 4){
			paisOrigen = rango[4];
		}
		datosBin[2] = paisOrigen;
		
		// Only credit ('C') can become international ('I'). Debit and Visa/Electron types are
		// never reclassified.
		if (ConfiguracionVU.isProcesoInternacional()){
			//Verificar si es internacional
			if (tipo == 'C' && !paisOrigen.equals(ConfiguracionVU.getPaisLocal())){
				tipo = 'I';
			}
		}		
		datosBin[0] = String.valueOf(tipo);
		datosBin[1] = Boolean.FALSE;//Pan
		// The PAN goes into the PIN block when pinBlock is 1, or when it is 2 and the type is
		// debit. In the example above, the result is TRUE. Index 3 is left null in this overload.
		int pinBlockType = Integer.parseInt(rango[3]);
		if (pinBlockType == 1){
			datosBin[1] = Boolean.TRUE;
		}else if (pinBlockType == 2 && tipo == 'D'){
			datosBin[1] = Boolean.TRUE;//Pan
		}
		
		return datosBin;
	}

	/**
	 * Obtiene datos del bin desde el campo 55, serviceCode y pais
	 * 
	 * @param field55
	 * @param serviceCode
	 * @return Object[] Obbjetos relaccionados con el bin
	 * @throws VPosException
	 */
	public static Object[] getDatosBin(BerTlvChain field55, String serviceCode) throws VPosException {
		
		Object[] datosBin = new Object[4];
		String paisOrigen = ConfiguracionVU.getPaisLocal();
		datosBin[2] = paisOrigen;
		//	Obtener PAIS DE ORIGEN del campo 55
		if (field55.containsKey("5F28")) {
			paisOrigen = field55.getTlv("5F28").getString();
			//descartar ceros a la izquierda
			paisOrigen = Integer.parseInt(paisOrigen) + "";
			datosBin[2] = paisOrigen;
		}
		//Obtener tipo de tarjeta
		char tipo='C'; //por defecto
		String aid=field55.getTlv("4F").getString();
		//Obtener numero de tarjeta
		String numeroTarjeta="";
		String[] camposTrack2 = null;

		// The first 10 AID characters select the scheme and the next 4 the application. Unlisted
		// AIDs keep the default 'C'. A missing tag 4F or an AID shorter than 14 characters throws.
		if(aid.substring(0, 10).equalsIgnoreCase("A000000004") ){ //mastercard
			if(aid.substring(10, 14).equalsIgnoreCase("1010") ){ //credito
				tipo='C';
			}else if(aid.substring(10, 14).equalsIgnoreCase("3060") ) {
				tipo='D';
				paisOrigen = ConfiguracionVU.getPaisLocal();
			}
 		}else if(aid.substring(0, 10).equalsIgnoreCase("A000000025") ){ //Amex Credito
			tipo='C';
	 	}else if(aid.substring(0, 10).equalsIgnoreCase("A000000152") ){ //Discover Credito
			tipo='C';
	 	}else if(aid.substring(0, 10).equalsIgnoreCase("A000000003") ) { //visa
			if (aid.substring(10, 14).equalsIgnoreCase("1010")) { //credito
				tipo = 'C';
			} else if (aid.substring(10, 14).equalsIgnoreCase("3060")) {
				tipo = 'D';
				paisOrigen = ConfiguracionVU.getPaisLocal();
			} else if (aid.substring(10, 14).equalsIgnoreCase("2010")) {
				if (serviceCode.equals("121") || serviceCode.equals("221") || serviceCode.equals("621")) {
					tipo = 'V';//Visa
					paisOrigen = ConfiguracionVU.getPaisLocal();
				} else if (serviceCode.equals("120") || serviceCode.equals("126") || serviceCode.equals("220") || serviceCode.equals("226")
							|| serviceCode.equals("620") || serviceCode.equals("626")) {
					tipo = 'T';//Electron
					paisOrigen = ConfiguracionVU.getPaisLocal();
				}
			}
		}
		// paisOrigen changes after datosBin[2] was set only affect this check, not the returned
		// country.
		if (ConfiguracionVU.isProcesoInternacional()){
				//Verificar si es internacional
				if (tipo == 'C' && !paisOrigen.equals(ConfiguracionVU.getPaisLocal())){
					tipo = 'I';
				}
			}		
		
		datosBin[0] = String.valueOf(tipo);
		// INICIO CARDS
		String track2 = Util.replace(UtilField55.getElementValue(field55, "57"), "D", "=");
		camposTrack2 = extrarDatosTrack2(track2);
		numeroTarjeta = camposTrack2[0];
		if (numeroTarjeta.length() >= 6) {
			int bin=Integer.parseInt(numeroTarjeta.substring(0, 6));
			// For known bank bins, index 3 receives the entity name and the country is forced to
			// local.
			if (binesBanco.containsKey(bin)){
				datosBin[3]=binesBanco.get(bin);
				datosBin[2] = ConfiguracionVU.getPaisLocal();
			}
		}
		// FIN CARDS
		return datosBin;
	}

	// INICIO CARDS
	/**
	 * Obtiene el banco que posee la tarjeta
	 * @param numeroTarjeta numero de la tarjeta
	 * @return string banco al que pertenece la tarjeta
	 */
	public static String getBinesBanco(String numeroTarjeta) {
		Integer bin=Integer.parseInt(numeroTarjeta.substring(0, 6));
		String banco="";
		if (binesBanco.containsKey(bin)){
			banco=binesBanco.get(bin);
		}
		return banco;
	}
	/**
	 * Arma la lista de bines por entidad bancaria
	 */
	private void armarBinesBanco() throws VPosException{
		// An empty "entidades" value yields one empty name, so section "bin_" is looked up.
		String[] entidades=vpos2Conf.getString("entidad_bines", "entidades", "").split(",");
		String base="bin_";
		String section="";
		List<String> lista=new ArrayList<String>();
		String[] aux=null;
		int indexCARDSPROCESOS=-1;
		
		for(int i=0; i<entidades.length; i++){
			// Only the last CARDS-PROCESOS entry is remembered. It is loaded after all other
			// entities, so it overrides them for any bin they share.
			if(entidades[i].indexOf("CARDS-PROCESOS")>-1 ){
				indexCARDSPROCESOS=i;
				log.info(indexCARDSPROCESOS);
			}else{
				section=base+entidades[i];
				lista=vpos2Conf.getLista(section);
				if(lista.size()!=0){
					for(String valor: lista){
						aux=valor.split(",");
						for(int j=0; j<aux.length; j++){
							// A non-numeric bin throws NumberFormatException, which is not
							// converted to VPosException.
							binesBanco.put(Integer.valueOf(aux[j]), entidades[i]);
						}
					}
				}
			}
		}
		//para el seccion CARDS-PROCESOS porque no es la misma estructura
		if(indexCARDSPROCESOS>=0){
			section=base+entidades[indexCARDSPROCESOS];
			lista=vpos2Conf.getLista(section);
			if(lista.size()>0){
				for(String valor: lista){
					aux=valor.split(",");
					for(int j=0; j<aux.length; j++){
						if(aux[j].indexOf("-")>-1){
							// rango de bines inicio-fin, ambos incluidos
							int inicio=new Integer(aux[j].split("-")[0]);
							int fin=new Integer(aux[j].split("-")[1]);
							// Decrement first so the do-while puts inicio itself. "500100-500102"
							// puts 500100, 500101 and 500102. If fin < inicio, only inicio is put.
							inicio--;
							do{
								inicio++;
								binesBanco.put(inicio, entidades[indexCARDSPROCESOS]);
							}while(inicio<fin);
						}else{
							binesBanco.put(Integer.valueOf(aux[j]), entidades[indexCARDSPROCESOS]);
						}
					}
				}
			}
		}
		entidades=null;
		lista=null;
	}
	// FIN CARDS

	/**
	 * Extrae el número de tarjeta de crédito/débito y fecha de vencimiento de
	 * un track2
	 * 
	 * @param track2
	 *            Una cadena en formato ISO 7813 .
	 * @return Un arreglo de cadenas de dos elementos, el primero en el arreglo
	 *         es el número de tarjeta de crédito/débito y el segundo es la fecha de vencimiento.
	 */
	private static String[] extrarDatosTrack2(String track2) {
		String[] camposTrack2 = { "", "" };
		
		track2=track2.replace(TRACK2_SEPARADOR_PINPAD, TRACK2_SEPARADOR);
		
		// El Pan termina en el separador
		int index = track2.indexOf(TRACK2_SEPARADOR);
		if (index == -1)
			return camposTrack2;

		String numeroTarjeta = track2.substring(0, index);
		// The expiry is the four characters after the separator. For "123456789=2512101" this
		// gives PAN "123456789" and date "2512". Fewer than four characters throws.
		String fechaVecmto = track2.substring(index + 1, index + 5);

		camposTrack2[0] = numeroTarjeta;
		camposTrack2[1] = fechaVecmto;

		return camposTrack2;
	}

}
