/*
 * Builds a wider dialog layout. The constructor overrides the inherited sizes, loads the resource
 * bundle and fills the help image map, then shows one image in the help panel. cargaImagenesAyuda
 * reads image entries from the "camposAsistente" configuration into listaImagenes. It then maps
 * each field named in the bundle to its image, or to "imagenNula". Load failures go into
 * excDialogo instead of being thrown.
 */
package ve.com.megasoft.cambio.formas;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

public class AbstractDialogoAmpliado extends AbstractDialogoBase {

    private static final long serialVersionUID = 5903393310318367001L;
	
	private static final Logger log = LogManager.getLogger(AbstractDialogoAmpliado.class);

	public AbstractDialogoAmpliado(JFrame parent, ConfiguracionVU configuracion, DatosCambio datosCambio, String resourceFile) {
		super(parent, configuracion, datosCambio);
		
		this.lenJLabel = 220;
		this.lenEtiqBancoTlf = 230;
		this.altoJComponent = 30;			
		this.altoEtiqComboBco = 36;
		this.altoComboBco = 40;
		this.altoTipoLista =30;
		this.lenMontos = 150;
		this.lenBanco = 210;			
		this.lenCodigoOperacion = 170;
		// With a "P2C" resource name the label width is 230 + 20 = 250; otherwise it is 170.
		if((resourceFile.indexOf("P2C")>-1)){
			this.lenEtiqVTId=lenEtiqBancoTlf + 20;
		} else {
			this.lenEtiqVTId=170;
		}
		this.altoVTId=30;
		this.lenVTId=100;
		this.lenComboVTId=160;
		try {
			resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile,locale);
			cargaImagenesAyuda();
		}catch(Exception e){
			excDialogo = new VPosException(e.getMessage());
		}
		ayudaPanel.setPreferredSize(new Dimension(267, 410));
		ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// If no "tipoIdentificacion" image was loaded, the map gives null here.
		ayudaPanel.setIcon(imagenes.get("tipoIdentificacion"));
	}
	
	@Override
	protected boolean actionOK() {
		return false;
	}
	
	protected void cargaImagenesAyuda() {
		// obtengo las imagenes de ayuda de los objetos
		int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0"));
		String campo = "";
		for (int i = 0; i < cantCampos; i++) {
			try {
				campo = configuracion.getVposAmpliado().getString("camposAsistente", "campo" + String.valueOf(i + 1),"0");
				// Each entry must be "key,path"; a value without a comma fails at tokens[1], and
				// that entry is logged and skipped.
				String[] tokens = campo.split(",");
				ImageIcon imagenAux = new ImageIcon(tokens[1]);
				listaImagenes.put(tokens[0], imagenAux);
			} catch (Exception e) {
				log.error("pos " + i);
			}
		}

		int i = 0;
		String claveImagen = "";
		// The loop runs window.campos − 1 times; with window.campos = 5 it reads fields 1 to 4.
		int maxRef = Integer.parseInt(resources.getString("window.campos")) - 1;
		for (i = 0; i < maxRef; i++) {
			try {
				campo = resources.getString((i + 1)+ ".campo");
				claveImagen = campo;
				if (listaImagenes.containsKey(claveImagen))
					imagenes.put(campo, listaImagenes.get(claveImagen));
				else
					imagenes.put(campo, listaImagenes.get("imagenNula"));
			} catch (Exception e) {
				excDialogo = new VPosException(e.getMessage());
			}
		}
		
		// These four keys take their images from listaImagenes with no "imagenNula" fallback, so a
		// missing entry stores null.
		campo="codigoArea";
		imagenes.put(campo, listaImagenes.get(campo));
		campo="vterminalSeleccionado";
		imagenes.put(campo, listaImagenes.get(campo));
		campo="prepagoBotones";
		imagenes.put(campo, listaImagenes.get(campo));
		campo="accionesConfirmacion";
		imagenes.put(campo, listaImagenes.get(campo));
	}
}
