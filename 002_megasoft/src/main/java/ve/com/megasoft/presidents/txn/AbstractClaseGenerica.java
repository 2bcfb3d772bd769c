/*
 * Base for work objects that a caller starts through activar; it holds a parent Swing component, a
 * terminal id, a path and a DatosPresidents bean that subclasses read or replace while they run.
 */
package ve.com.megasoft.presidents.txn;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.universal.error.VposUniversalException;

public abstract class AbstractClaseGenerica {
    private static final Logger log = LogManager.getLogger(AbstractClaseGenerica.class);
	 protected Component formDialogoBase = null;	 
	 protected String vtId = "";
	 protected String pathArchivo;
	 protected DatosPresidents datosPresidents = null;
	    
	public AbstractClaseGenerica() {
	}
		
	/**
	 * Subclasses that need the transaction data use this constructor so that activar can read it
	 * from datosPresidents.
	 */
	public AbstractClaseGenerica(DatosPresidents datosPresidents) {
		super();
		this.datosPresidents = datosPresidents;
	}

	public Component getFormDialogoBase() {
		return formDialogoBase;
	}

	public void setFormDialogoBase(Component formDialogoBase) {
		this.formDialogoBase = formDialogoBase;
	}
	
	public abstract void activar() throws VposUniversalException;
	
}
