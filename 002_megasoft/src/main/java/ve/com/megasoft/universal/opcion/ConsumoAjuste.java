/*
 * Adjusts a consumption. The section is fixed to CONSUMO-AJUSTE, and definirOpcion sets
 * transaction id 2 on the shared configuration, runs the financial sub-menu and keeps its amount
 * and transaction. ejecutar adds nothing.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubFinanciera;

public class ConsumoAjuste extends AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(ConsumoAjuste.class);

	public ConsumoAjuste(JFrame parent, ConfiguracionVU configuracion, String montoRecibido, String numeroCedula) throws VposUniversalException {
		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor");
		
		DatosDonacion.apagarOpcionesActivas();

		seccion = "CONSUMO-AJUSTE";
	}

	/**
	 * Performs the same setup as the four-argument constructor.
	 */
	public ConsumoAjuste(JFrame parent, ConfiguracionVU configuracion, String montoRecibido, String numeroCedula, String ajuste) throws VposUniversalException {
		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor");
		
		DatosDonacion.apagarOpcionesActivas();

		seccion = "CONSUMO-AJUSTE";
	}

	// sobrescribiendo el metodo definirOpcion
	@Override
	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
	
		// The id is set on configuracion before the dialog is built so the dialog is created with
		// it.
		configuracion.setIdTxn(2);
		DialogoSubFinanciera dsmSubOpciones = new DialogoSubFinanciera(parent, true, configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		// A menu error aborts before the amount and transaction are taken.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			log.error("error", excOpcion);
			throw new VposUniversalException(excOpcion.getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		transaccion = dsmSubOpciones.getT();		
	}

	@Override
	protected void ejecutar() throws VposUniversalException {

	}
}
