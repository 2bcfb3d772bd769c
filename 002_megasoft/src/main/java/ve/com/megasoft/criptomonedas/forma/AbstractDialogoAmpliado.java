/*
 * Sets up the enlarged-mode variant of the base dialog. The constructor fixes component widths and
 * heights, loads the resource bundle for the locale and then fills the help-image maps. Any load
 * failure is kept in excDialogo instead of being thrown. Help images are loaded in two steps:
 * configured key/path pairs go into listaImagenes, then each field named in the bundle, plus four
 * fixed keys, is mapped to its image in imagenes. For that reason cargaImagenesAyuda needs
 * resources set before it runs.
 */
package ve.com.megasoft.criptomonedas.forma;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

/**
 * Abstract para dialogo completo de MegaPos
 */
public class AbstractDialogoAmpliado extends AbstractDialogoBase {
	private static final long serialVersionUID = -6789073727813791887L;
	private static final Logger log = LogManager.getLogger(AbstractDialogoAmpliado.class);

	public AbstractDialogoAmpliado(JFrame parent, ConfiguracionVU configuracion, DatosCriptomoneda datosCriptomoneda, Map<String, CamposEspeciales>valoresEspecialesDialogo, String resourceFile) {
		super(parent, configuracion, datosCriptomoneda, valoresEspecialesDialogo, resourceFile);

		//atributos del abstract
		lenJLabel = 200;
		altoJComponent = 30;
		lenMontos = 160;
		lenReferencia = 330;
		altoReferencia = 30;
		altoVTId = 40;
		lenVTId = 98;
		
		//carga bundle 
		try {
			// If the bundle cannot be loaded, cargaImagenesAyuda is skipped, because it reads
			// resources.
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
			// Carga las imagenes de ayuda
			cargaImagenesAyuda();
						
		} catch (Exception e) {
			// Catches failures from the bundle lookup and from the window.campos parse, which sits
			// outside the loops' own catch blocks.
			excDialogo = new VPosException(e.getMessage());
		}
		
		//ayudaPanel
		ayudaPanel.setPreferredSize(new Dimension(267, 410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));	
	}

	@Override
	protected boolean actionOK() { return false; }
	
	/**
	 * Sube imagenes
	 */
	protected void cargaImagenesAyuda()
	{
		// cantCampos defaults to 0, so with no entry the first loop does nothing.
		int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0")).intValue();
		String campo = "";
		for (int i = 0; i < cantCampos; i++) {
			try {
	 		 	// Each campoN entry is read as key,path; the default "0" gives a single token, so
	 		 	// tokens[1] throws and the entry is only logged.
	 		 	campo = configuracion.getVposAmpliado().getString("camposAsistente", "campo" + String.valueOf(i+1), "0");
		 		// cargamos el panel de la ayuda
		 		String[] tokens  = campo.split(",");
		 		ImageIcon imagenAux = new ImageIcon(tokens[1]) ;
		 		listaImagenes.put(tokens[0], imagenAux);
				
			} catch (Exception e) {
				log.error("pos " + i);
			}
		}	

		// carga los campos desde properties
		int i = 0;
		String claveImagen = "";
		// Reads fields 1 to window.campos minus one; with window.campos=5 the keys are 1.campo to
		// 4.campo.
		int maxRef = (Integer.parseInt(resources.getString("window.campos"))-1);
		
		for (i = 0; i < maxRef; i++)
		{
			try {
				campo = resources.getString(i+1+".campo");
				claveImagen = campo;
				
				if(listaImagenes.containsKey(claveImagen))
					imagenes.put(campo, listaImagenes.get(claveImagen));
				else
					imagenes.put(campo, listaImagenes.get("imagenNula"));
				
			} catch (Exception e) {
				excDialogo = new VPosException(e.getMessage());
			}
		}
		
		campo = "vterminalSeleccionado";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "prepagoBotones";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "accionesConfirmacion";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "vtIdASeleccionar";
		// vtIdASeleccionar reuses the image stored under vterminal.
		imagenes.put(campo, listaImagenes.get("vterminal"));
	}
}
