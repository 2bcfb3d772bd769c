/*
 * Sends a test transaction for a terminal and turns the response code into a user message. The
 * first constructor takes the terminal id directly; the second reads it from the global
 * ConfiguracionVP when that configuration is active and from VPosInterna otherwise. dialogo()
 * fills the code, terminal id and timeout into datos. accion() sets the terminal id again before
 * procesar() and reads the result back from vpos.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;


public class TestMerchant extends AbstractTransaccion {
    private static final Logger log =
            LogManager.getLogger(TestMerchant.class);


    /**
     * Null icon that both constructors assign to imagenEspera, so this transaction has no waiting
     * image set.
     */
    private static final ImageIcon NULLSTRING = null;

    public TestMerchant(final JFrame parent, final VPosInterna vpos,
    					final ConfiguracionVU configuracion, 
    					String vtId,
                        final String resource)
        throws VposUniversalException {
        super(parent, vpos, configuracion, resource, "", "");
        
        log.info("constructor - 1");
        
        if (log.isDebugEnabled()) {
            log.debug("vtid:"+vtId);
        }

        this.vtId = vtId;
        
        this.imagenEspera = NULLSTRING;

    }

    public TestMerchant(final JFrame parent,
                             final VPosInterna vpos,final ConfiguracionVU configuracion,
                              final String resource)
        throws VposUniversalException {
        super(parent, vpos, configuracion, resource, "", "");
        
        log.info("constructor - 2");
        
        // Starts empty so vtId is still defined if the configuration lookup throws.
        vtId = "";

        try {
        	ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
        	if(sistConfiguracion.isActivada()){
        		vtId = sistConfiguracion.getVMapVtId();
        	} else {
        		vtId = vpos.getVtId();
        	}
        }
        catch (VPosException e) {
        	e.printStackTrace();
        }
        
        this.imagenEspera = NULLSTRING;


    }

    protected void dialogo() throws VposUniversalException {

        datos[4] = "101";

        datos[8] = vtId;
        // Timeout goes into slot 10 as decimal text, e.g. 30 becomes "30".
        datos[10] = String.valueOf(configuracion.getTimeout());

        aceptar = true;
    }

    protected void accion() throws VposUniversalException {

        datos[8] = vtId;
        procesar();

        // Code "00" gives the success message; every other code gives the sending-error message.
        if (vpos.getCodRespuesta().equals("00")) {
            vpos.setMensajeRespuesta("Transacci\u00f3n de prueba correcta");
        } else {
            vpos.setMensajeRespuesta("Error en el envio de la transacci\u00f3n");
        }


    }
}
