/*
 * Base for work units that ImagenAccion runs while its waiting dialog is shown: subclasses put the
 * transaction step in activar, using the DatosCambio given at construction and the parent
 * component the dialog assigns before running.
 */
package ve.com.megasoft.cambio.txn;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.universal.error.VposUniversalException;

public abstract class AbstractClaseGenerica {

	// log
	private static final Logger	log	= LogManager.getLogger(AbstractClaseGenerica.class);

	protected Component			formDialogoBase	= null;
	protected String			vtId			= "";

	protected String			pathArchivo;
	protected DatosCambio		datosCambio		= null;

	public AbstractClaseGenerica() {
	}

	public AbstractClaseGenerica(DatosCambio datosCambio) {
		this.datosCambio = datosCambio;
	}

	public Component getFormDialogoBase() {
		return formDialogoBase;
	}

	public void setFormDialogoBase(Component formDialogoBase) {
		this.formDialogoBase = formDialogoBase;
	}

	/**
	 * ImagenAccion calls this once, on its own thread or the caller's; a thrown exception is
	 * stored there rather than passed on.
	 */
	public abstract void activar() throws VposUniversalException;
}
