package ve.com.megasoft.universal.clase;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Base for the objects that run one step of an operation through activar. Each constructor sets
 * only its own fields; the rest keep their defaults (null, or "" for vtId).
 */
public abstract class AbstractClaseGenerica {

    private static final Logger log = LogManager.getLogger(AbstractClaseGenerica.class);

    protected Component formDialogoBase = null;

    protected VPosInterna vpos;

    protected String vtId = "";

    protected String pathArchivo;

    protected DatosCriptomoneda datosCriptomoneda = null;

    /**
     * <code>DatosPetro</code> objecto que contiene recursos para la ejecucion de la transaccion.
     */
    protected DatosPetro datosPetro = null;

    public AbstractClaseGenerica() {
    }

    /**
     * vpos must not be null when debug logging is on, because getRutaConfiguracion is called on
     * it.
     */
    public AbstractClaseGenerica(final VPosInterna vpos) {
        if (log.isDebugEnabled()) {
            log.debug("vpos:" + vpos.getRutaConfiguracion());
        }
        this.vpos = vpos;
    }

    /**
     * Unlike the single-argument constructor, vpos is only concatenated into the log here, so a
     * null vpos does not fail at construction.
     */
    public AbstractClaseGenerica(final VPosInterna vpos, String vtid) {
        if (log.isDebugEnabled()) {
            log.debug("vpos:" + vpos);
        }
        this.vpos = vpos;
        vtId = vtid;
    }

    public AbstractClaseGenerica(final String pathVoucher) {
        this.pathArchivo = pathVoucher;
    }

    public AbstractClaseGenerica(final DatosCriptomoneda datosCriptomoneda) {
        this.datosCriptomoneda = datosCriptomoneda;
    }

    public AbstractClaseGenerica(final DatosPetro datosPetro) {
        this.datosPetro = datosPetro;
    }

    /**
     * Método utilizado para identificar cuales TXN requieren pantalla de solicitud de montos.
     * La implementación base no solicita montos.
     * 
     * @return cadena vacía en la implementación base.
     * @throws Exception Si no se completó la captura de montos.
     */
    public String pedirMontosSiEsNecesario() throws Exception {
        // An empty string means no amount capture is done. Subclasses that ask for amounts provide
        // their own method.
        return "";
    }

    public Component getFormDialogoBase() {
        return formDialogoBase;
    }

    public void setFormDialogoBase(final Component formDialogoBase) {
        this.formDialogoBase = formDialogoBase;
    }

    /**
     * Activacion del objecto de la clase generica.
     * 
     * @throws VposUniversalException
     *             ocurrio un error.
     */
    public abstract void activar() throws VposUniversalException;

    public VPosInterna getVpos() {
        return vpos;
    }
}
