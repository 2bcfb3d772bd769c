/*
 * Builds a Swing help dialog for the extended layout. The constructor fixes component sizes, loads
 * the named resource bundle and fills the help-image map shown in the side panel.
 * cargaImagenesAyuda reads "key,path" image entries from the camposAsistente configuration
 * section, then links each field named in the bundle to its image. Load failures are stored in
 * excDialogo instead of being thrown.
 */
package ve.com.megasoft.origenDestino.formas;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

public class AbstractDialogoAmpliado extends AbstractDialogoBase {
	
	private static final long serialVersionUID = 5903393310318367001L;
	
	private static final Logger log = LogManager.getLogger(AbstractDialogoAmpliado.class);
	

	public AbstractDialogoAmpliado(JFrame parent, ConfiguracionVU configuracion,
		DatosOrigenDestino datosOrigenDestino,
		String resourceFile)
	{
		super(parent, configuracion, datosOrigenDestino);
		
		lenJLabel = 220;
		lenEtiqBancoTlf = 230;
		altoJComponent = 30;
		altoEtiqComboBco = 36;
		altoComboBco = 40;
		altoTipoLista = 30;
		lenMontos = 150;
		lenBanco = 210;
		lenCodigoOperacion = 170;
		// A resource file name containing "P2C" widens the terminal label to 250 (230 + 20); any
		// other name uses 170.
		if (resourceFile.indexOf("P2C") > -1)
			lenEtiqVTId = lenEtiqBancoTlf + 20;
		else
			lenEtiqVTId = 170;
		altoVTId = 30;
		lenVTId = 100;
		lenComboVTId = 160;
		
        try {
            // cargaImagenesAyuda reads resources, so the bundle must be loaded before it runs.
            resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);
            cargaImagenesAyuda();
        } catch (Exception e) {
            excDialogo = new VPosException(e.getMessage());
        }
        
    	ayudaPanel.setPreferredSize(new Dimension(267, 410));
        ayudaPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        ayudaPanel.setIcon(imagenes.get("tipoIdentificacion"));
	}
	
	@Override
	protected boolean actionOK() {
		return false;
	}
	
	protected void cargaImagenesAyuda() {
		
		// A missing cantCampos key yields "0", so no configured images are loaded.
		int cantCampos = new Integer(configuracion.getVposAmpliado().getString("camposAsistente", "cantCampos", "0"));
		String campo = "";
		for (int i=0; i< cantCampos; i++){
			try{
				campo = configuracion.getVposAmpliado().getString("camposAsistente","campo"+ String.valueOf(i+1), "0");
				String [] tokens=campo.split(",");
				// An entry with no comma has no tokens[1]; the exception is logged with its loop
				// index and that entry is skipped.
				ImageIcon imagenAux = new ImageIcon(tokens[1]); 
				listaImagenes.put(tokens[0],imagenAux);
			}
			catch(Exception e){
				log.error("pos "+i);
			}
		}
		
		int i = 0;
		String claveImagen = "";
		int maxRef = Integer.parseInt(resources.getString("window.campos")) - 1;
		// With window.campos = 5, fields 1.campo to 4.campo are mapped, and a field with no
		// configured image gets the "imagenNula" image.
		for (i = 0;i<maxRef;i++){
			try {
				campo = resources.getString(i+1+".campo");
				claveImagen = campo;
				
				if (listaImagenes.containsKey(claveImagen))
					imagenes.put(campo, listaImagenes.get(claveImagen));
				else
					imagenes.put(campo, listaImagenes.get("imagenNula"));
			}
			catch (Exception e) {
				excDialogo = new VPosException(e.getMessage());
			}
			
		}
		
		// These fixed keys are copied without the fallback, so an unconfigured key maps to null.
		campo = "codigoArea";
		imagenes.put(campo, listaImagenes.get(campo));
		campo = "vterminalSeleccionado";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "prepagoBotones";
		imagenes.put(campo, listaImagenes.get(campo));
		
		campo = "accionesConfirmacion";
		imagenes.put(campo, listaImagenes.get(campo));
	}
	
}
