/*
 * Base for a unit of card work that holds a DatosCards record, a terminal id, a file path and an
 * optional Swing component to parent its dialogs. Subclasses put the actual work in activar, which
 * reports failure through VPosException.
 */
package ve.com.megasoft.cards.txn;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.error.VPosException;

public abstract class AbstractClaseGenerica {
	
	private static final Logger log = LogManager.getLogger(AbstractClaseGenerica.class);
	
	protected Component formDialogoBase = null;
	protected String vtId = "";
	protected String pathArchivo;
	protected DatosCards datosCards = null;

	public AbstractClaseGenerica() {
		
	}
	
	public AbstractClaseGenerica(DatosCards datosCards) {
		this.datosCards = datosCards;
	}
	
	public Component getFormDialogoBase() {
		return formDialogoBase;
	}

	public void setFormDialogoBase(Component formDialogoBase) {
		this.formDialogoBase = formDialogoBase;
	}

	public abstract void activar() throws VPosException;

}
