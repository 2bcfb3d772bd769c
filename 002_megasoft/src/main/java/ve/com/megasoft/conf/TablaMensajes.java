/*
 * Builds a static map of messages from vposerror.ini, keyed "section#code". The constructor first
 * gathers section names from the file's header lines, then loads every entry of each section. The
 * static lookups try the requested section, then "codretorno", and otherwise return "MENSAJE NO
 * ENCONTRADO". The map is never cleared, so building another instance adds or overwrites entries.
 */
package ve.com.megasoft.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;

public class TablaMensajes implements Serializable {

	private static final long serialVersionUID = 6045888754707673778L;
	private static final Logger log = LogManager.getLogger(TablaMensajes.class);

	private String rutaConf;
	private IniFile vposError; 
	
	/**
	 * Shared by every instance and read by the static lookups; it is empty until a constructor has
	 * run.
	 */
	public static Map<String,String> listaMensajes = new HashMap<String,String>();
	
	public TablaMensajes (String rutaConfEntry) throws VPosException {
		log.info("TablaMensajes - ruta " + rutaConfEntry);
		rutaConf = rutaConfEntry;
		try {
			vposError = new IniFile(rutaConf + "vposerror.ini");
			if (vposError.getExc() != null) {
				throw vposError.getExc();
			}
		} catch (Exception e) {
			throw new VPosException(e.getMessage());
		}

		List<String> secciones = new ArrayList<String>();
		
		Vector lines;
		String str = "";
		String aux = "";
		try {
			lines = vposError.getLinesFile();
			for (int i = 0; i < lines.size(); i++) {
				str = (String) lines.elementAt(i);
				// Every line starting with "[" counts as a section except one containing
				// "[vigenciaVersion]"; all brackets are removed, so "[codretorno]" becomes
				// "codretorno". A read error is printed, and the sections found so far are still
				// loaded.
				if (str.indexOf("[vigenciaVersion]") <= -1
						&& str.startsWith("[")) {
					aux = Util.replace(str, "[", "");
					aux = Util.replace(aux, "]", "");
					secciones.add(aux);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String codigo = "";
		String[] parametro = null;
		List<String> valores = new ArrayList<String>();
		
			try {
				// clave "seccion#codigo" -> mensaje
				for (String section : secciones) {
					valores = vposError.getLista(section);
					for (String valor : valores) {
						// "05=Fondos insuficientes" in [codretorno] gives key "codretorno#05".
						// Text after a second "=" stays in the message, and a line without "=" throws,
						// which ends the load.
						parametro = valor.split("=", 2);
						
						codigo = section+"#"+parametro[0];
						listaMensajes.put(codigo, parametro[1]);
		
					}	
				}
				
			} catch (Exception e) {
				// se conservan los mensajes cargados hasta el error
			}
	
		}
	
	/**
	 * For example, ("pinpad", "05") tries "pinpad#05", then "codretorno#05".
	 */
	public static String getMessageError(String name, String value) {

		String codigo = name+"#"+value;
		if ( listaMensajes.containsKey(codigo)) {
			return listaMensajes.get(codigo);
		}

		codigo = "codretorno#"+value;
		if ( listaMensajes.containsKey(codigo)) {
			return listaMensajes.get(codigo);
		}
		
		return "MENSAJE NO ENCONTRADO";
	}
	
	/**
	 * Same fallback as getMessageError, but the first section tried is always "texto".
	 */
	public static String getTextError(String value) {
		
		String codigo = "texto#"+value;
		if ( listaMensajes.containsKey(codigo)) {
			return listaMensajes.get(codigo);
		}
		
		codigo = "codretorno#"+value;
		if ( listaMensajes.containsKey(codigo)) {
			return listaMensajes.get(codigo);
		}
		
		return "MENSAJE NO ENCONTRADO";
	}
		
}
