/*
 * Sets up the enlarged-mode variant of the Petro dialog: larger component sizes, its own resource
 * bundle, and a help panel whose image follows the current field. After the base constructor runs,
 * the constructor overrides the inherited size fields, loads the bundle and calls
 * cargaImagenesAyuda. That method reads image paths from the enlarged configuration into
 * listaImagenes, then maps each resource field name to one of those images in imagenes. Failures
 * during setup are stored in excDialogo instead of being thrown.
 */
package ve.com.megasoft.petro.forma;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

/**
 * Dialogo Swing en modo ampliado, con su propio resource y un panel de ayuda
 * que muestra la imagen asociada a cada campo.
 */
public class AbstractDialogoAmpliadoPetro extends AbstractDialogoBasePetro {
	
	private static final long serialVersionUID = -6789073727813791887L;
	
	private static final Logger log = LogManager.getLogger(AbstractDialogoAmpliadoPetro.class); // Log
	/**
     * Constructor
     *
     * @param parent                   Parent Frame who calls this dialog
     * @param configuracion            Vpos initial configuration objecto
     * @param datosPetro               objeto de Datos Petro inicial
     * @param valoresEspecialesDialogo campos especiales del dialogo
     * @param resourceFile             resource del dialogo
     */
    public AbstractDialogoAmpliadoPetro(JFrame parent, ConfiguracionVU configuracion, DatosPetro datosPetro,
    		Map<String, CamposEspeciales> valoresEspecialesDialogo, String resourceFile) {
        super(parent, configuracion, datosPetro, valoresEspecialesDialogo, resourceFile);
        lenJLabel = 200;
        altoJComponent = 30;
        lenMontos = 160;
        lenReferencia = 330;
        altoReferencia = 30;
        altoVTId = 40;
        lenVTId = 98;
        // Errors here, including a non-numeric cantCampos or window.campos, do not stop
        // construction. They are stored in excDialogo, and the help panel is still sized below.
        try {
        	resources =
                IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
        	cargaImagenesAyuda();
        } catch(Exception e) {
        	excDialogo = new VPosException(e.getMessage());
        }
        ayudaPanel.setPreferredSize(new Dimension(267,410));
        ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    }

    /**
     * Reports false on every call in this class.
     */
    @Override
    protected boolean actionOK() {
        return false;
    }
    
    protected void cargaImagenesAyuda() {
    	int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0")).intValue();
    	String campo = "";
    	// Each campoN entry is "fieldName,imagePath". An entry without a comma, including the
    	// fallback "0", throws and is only logged with its position, so the other entries still
    	// load.
    	for (int i = 0; i < cantCampos; i++) {
			try {
				// Nombre del campo, ruta de la imagen
				campo = configuracion.getVposAmpliado().getString("camposAsistente", "campo"+String.valueOf((i+1)),"0");
				java.lang.String tokens[] = campo.split(",");
				ImageIcon imagenAux = new ImageIcon(tokens[1]);
				listaImagenes.put(tokens[0],imagenAux);
			}catch (Exception e) {
    			log.error("pos "+i);
			}
		}
    	
    	int i = 0;
    	String claveImagen = "";
    	int maxRef=0;
    	// Fields are numbered from 1, and the loop stops one short of window.campos: with
    	// window.campos=5 it maps 1.campo through 4.campo. A field with no image of its own gets
    	// the one stored under imagenNula.
    	maxRef= Integer.parseInt(resources.getString("window.campos"))-1;
    	for (i=0;i<maxRef;i++){
    		try {
    		campo = resources.getString((i+1)+".campo");
    		claveImagen=campo;
    		if(listaImagenes.containsKey(claveImagen))
    		{
    			imagenes.put(campo, listaImagenes.get(claveImagen));
    		}else
    		{
    		imagenes.put(campo, listaImagenes.get("imagenNula"));
    		}
    		}catch(Exception e) {
    			excDialogo = new VPosException(e.getMessage());
              }
        }
    	// These fixed keys are mapped by name. vtIdASeleccionar is the exception: it reuses the
    	// image loaded under vterminal.
    	campo = "vterminalSeleccionado";
		imagenes.put(campo, listaImagenes.get(campo));
		
		
		campo = "prepagoBotones";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "accionesConfirmacion";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "vtIdASeleccionar";
		imagenes.put(campo, listaImagenes.get("vterminal"));
    	
    }


}
