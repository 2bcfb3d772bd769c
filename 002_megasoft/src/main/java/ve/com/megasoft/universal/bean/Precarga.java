package ve.com.megasoft.universal.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.util.IniFile;

public class Precarga {	
	private static final Logger log = LogManager.getLogger( Precarga.class );
	private static final String KEY = "nroproducto";
	/**
	 * Static and shared by all calls. Earlier entries remain, a reloaded section replaces its own
	 * entry, and callers get this same map.
	 */
	private static Map<String,ImageIcon[]> hmImagenes = new HashMap<String,ImageIcon[]>();
		
	//Loads the images of each section into memory a priori
	public static Map<String,ImageIcon[]> getImagenes(IniFile vposUniversal)
	{
		// Scans the raw INI lines. For each section whose nroproducto is above 0, it loads imagen0
		// to imagenN-1 into an array keyed by section name. For example, nroproducto=3 loads
		// imagen0, imagen1 and imagen2.
		ImageIcon[] iImagen;
		String stNombreImagen;
		if(log.isDebugEnabled())
		{
			log.debug("Inicio del Proceso de Carga de Imagenes");
		}
		//check if it's enclosed in brackets
		boolean insideSection = false;//Señal, si estamos dentro de una seccion
		char sectionChar = '[';
		String sectionStr = "";
		Vector contenido = vposUniversal.getLinesFile();
		int index=0, indexSection;
		while(index < contenido.size())
		{
			String str = (String)contenido.elementAt(index);
			// Skipping empty lines here keeps charAt(0) from throwing on "".
			if (! "".equals(str))
			{
				// Loading happens on the first non-empty line after a header. That line is
				// then also checked as a new header.
				if (insideSection)
				{
					//si estamos dentro de una seccion, buscamos el numero de imaginenes
					int cantProd = vposUniversal.getInt(sectionStr, KEY, 0);
					if (cantProd > 0)
					{
						iImagen = new ImageIcon[cantProd];
						for(indexSection = 0;indexSection < cantProd; indexSection++)
						{
							//asignamos a una variable el nombre de la imagen
							stNombreImagen = vposUniversal.getString(sectionStr, "imagen" +indexSection, "");	
							// A missing imagenN key gives an empty path, and an ImageIcon is still
							// created for that slot.
							iImagen[indexSection] = new ImageIcon(stNombreImagen);
						}
						hmImagenes.put(sectionStr, iImagen);
					}
					//colocamos la señal de seccion en 0
					insideSection = false;
				}
				if (!insideSection)
				{
					//si no estamos dentro de otra seccion, verificamos si es el caracter donde comienza una seccion.
					if(str.charAt(0) == sectionChar)
					{
						// The section name is the line minus its first and last characters, so
						// "[caja]" gives "caja".
						insideSection = true;
						//guardamos el resto de la linea en modo cadena
						sectionStr = str.substring(1, str.length()-1);
					}
				}
			}
			index++;
		}	
		if (log.isDebugEnabled())
		{
			log.debug("Final del Proceso de Carga de Imagenes");
		}
		return hmImagenes;
	}
}
