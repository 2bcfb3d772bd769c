/*
 * Abstract base holding a parent AWT component, a vtId, a file path and the shared
 * DatosOrigenDestino for subclasses. Each subclass provides activar, which may throw
 * VposUniversalException.
 */
package ve.com.megasoft.origenDestino.txn;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.universal.error.VposUniversalException;

public abstract class AbstractClaseGenerica {
    private static final Logger log = LogManager.getLogger(AbstractClaseGenerica.class);
    protected Component formDialogoBase = null;
    protected String vtId = "";
    protected String pathArchivo;
    protected DatosOrigenDestino datosOrigenDestino = null;

    /**
     * Leaves datosOrigenDestino null, so a subclass using this constructor must set it before
     * relying on it.
     */
    public AbstractClaseGenerica() {
        super();
    }

    public AbstractClaseGenerica(DatosOrigenDestino datosOrigenDestino) {
        super();
        this.datosOrigenDestino = datosOrigenDestino;
    }

    /**
     * @return the formDialogoBase
     */
    public Component getFormDialogoBase() {
        return formDialogoBase;
    }

    /**
     * @param formDialogoBase
     *            the formDialogoBase to set
     */
    public void setFormDialogoBase(final Component formDialogoBase) {
        this.formDialogoBase = formDialogoBase;
    }

    /**
     * Metodo de activacion
     *
     * @throws VposUniversalException
     */
    public abstract void activar() throws VposUniversalException;

}
