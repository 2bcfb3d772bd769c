/*
 * Finds the latest closing summary file for a terminal and hands its name to VPosInterna for
 * printing. The constructor disables the automatic dialog. When the system configuration is
 * active, accion() shows the dialog so the user can pick the terminal, and aborts on an inactivity
 * timeout or a rejection. procesar() builds the folder path, searches it for a matching file and
 * checks the terminal id embedded in the file name. It then either stores the file or reports that
 * none exists.
 */
package ve.com.megasoft.universal.txn;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.UtilFile;


public class UltimoCierre extends AbstractTransaccion {

    private static final Logger log =
            LogManager.getLogger(UltimoCierre.class);


    public UltimoCierre(final JFrame parent, final VPosInterna vpos,
            final ConfiguracionVU configuracion,
                             final String resource,
                             final String vtId)
        throws VposUniversalException {

        super(parent, vpos, configuracion, resource, "", "");
        this.vtId = vtId;
        mostrarDialogo = false;
        aceptar = true;
        // Gives vpos the parent frame as its dialog base.
        this.vpos.setFormDialogoBase(parent);
    }


    protected void accion() throws VposUniversalException {
    	if(vpos.getSistConfiguracion().isActivada()){
			dialogo();			
			// The dialog's button flag decides acceptance. The inactivity check comes first, so a
			// timeout raises its own error ("AM") instead of the plain cancel error "B10".
			aceptar = dialogo.isButtonFlag();
			if (TimerInactividadUniversal.isIndTimeInactividad()){
				aceptar = false;
				throw new VposUniversalException(TablaMensajes.getTextError(TimerInactividadUniversal.COD_ERROR));
    		}
			
			if (!aceptar){
				throw new VposUniversalException(TablaMensajes.getTextError("B10"));			
    		} else {
    			// Slot 8 of the dialog's external data carries the chosen terminal id.
    			vtId = dialogo.getDatosExternos()[8];
    		}
		}
    	
        procesar();
    }

    protected void procesar() throws VposUniversalException {
    	boolean valido = true;
        
        StringBuffer fileBase = new StringBuffer();
        fileBase.append(vpos.getSistConfiguracion().getPath());
        
        // Whenever the configuration is active, the terminal id is appended as a subfolder, e.g.
        // path + "12" + separator. Otherwise vtId is read from the configuration and the path
        // stays flat.
        if(vtId != null && vtId.length() > 0 && vpos.getSistConfiguracion().isActivada()){
        	fileBase.append(vtId);
        	fileBase.append(File.separator);
        } else {
        	if(vpos.getSistConfiguracion().isActivada()){
        		fileBase.append(vtId);
        		fileBase.append(File.separator);
        	} else {
        		vtId = vpos.getSistConfiguracion().getVtId();
        	}
        }
        
        // Files are looked up in the cierres subfolder under the path built above.
        fileBase.append("cierres" + File.separator);
        
        archivo = UtilFile.buscarNombreArchivo(fileBase.toString(), "Cierre_Caja_" + vtId, "resumen");
        
        if (archivo.trim().length() == 0){
        	valido = false;        	
        }else{
        	if(archivo.indexOf(".txt") == -1){
        			valido = false;
        		}else{
        			// Example: for a file named Cierre_Caja_12_0001.txt, skipping the 12-character
        			// prefix leaves 12_0001.txt. The text before its last underscore, 12, must
        			// equal vtId or the file is rejected.
        			int posFin = archivo.indexOf("Cierre_Caja_")+12;
        			String resto = archivo.substring(posFin, archivo.trim().length());
        			posFin = resto.lastIndexOf("_");
            		String vtIdArchivo = resto.substring(0, posFin);
            		if(!vtIdArchivo.equals(vtId)){
            			valido = false;
            		}
        		}
        }
        
        // Any failed check sets code "99", shows an information dialog and throws with "KG", so no
        // file name reaches vpos.
        if("".equals(fileBase.toString()) || !valido){
        	vpos.setCodRespuesta("99");
        	vpos.setMensajeRespuesta("NO EXISTE VOUCHER DE CIERRE A IMPRIMIR");
        	OwnOptionPane.showMessageDialog(parent, "NO EXISTE VOUCHER DE CIERRE A IMPRIMIR", "\u00daltimo Cierre ejecutado" ,JOptionPane.INFORMATION_MESSAGE);
            throw new VposUniversalException("KG");
        } else {
	        vpos.setArchivoCierre(archivo);
        }
        
    }
}
