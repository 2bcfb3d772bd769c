/*
 * Runs a cashback sale in integrated mode, with no selection dialog. The constructors normalize
 * the terminal id, format the advance as an integer amount and always store the donation amount in
 * DatosDonacion. ejecutar() then builds a Cashback transaction from the received amount, the
 * advance, otrosDatos[0] and the bundle base name, and sends it.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.Cashback;
import ve.com.megasoft.util.Conversion;

public class CashbackIntegrado extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CashbackIntegrado.class);
	public CashbackIntegrado(JFrame parent, ConfiguracionVU configuracion, String monto,String montoAvance, String cedula,
			String vtId) throws VposUniversalException {
		// Delegates with an empty donation, which the shared constructor still writes to
		// DatosDonacion.
		this(parent, configuracion, monto, montoAvance,"", cedula, vtId, true);
	}
	public CashbackIntegrado(JFrame parent, ConfiguracionVU configuracion, String monto,String montoAvance, String montoDonacion, 
			String cedula, String vtId)
	throws VposUniversalException {
		this(parent, configuracion, monto,  montoAvance, montoDonacion, cedula, vtId, true);
	}
	private CashbackIntegrado(JFrame parent, ConfiguracionVU configuracion, String monto, String montoAvance, String montoDonacion, 
			String cedula, String vtId, boolean privado)
	throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor");
		
		if (vtId==null)
			vtId="";
		
		this.vtId = vtId;
		vpos.setVtId(vtId);
		// Unlike the front-end variant, the advance is always formatted, with formatMontoEntero,
		// even when it is empty.
		this.montoAvance = Conversion.formatMontoEntero(montoAvance);
		
		// The donation is stored unconditionally, so an empty value overwrites any earlier
		// donation amount.
		DatosDonacion.setMontoDonacion(montoDonacion);
		
		validarVtidMultiempresaOFallar();
		seccion = "CASHBACK";
	}
	protected void ejecutar() throws VposUniversalException {
		boolean autorizado = true;
		String nombreRecurso = "ve.com.megasoft.universal.resources.bundles.";
		Conversion.formatMontoDouble(montoRecibido);
		// The terminal id is read back from vpos, where the constructor stored it after replacing
		// null with "".
		transaccion = new Cashback(parent, vpos, configuracion, montoRecibido,montoAvance,
				otrosDatos[0], nombreRecurso, vpos.getVtId());
		transaccion.enviar();		
	}
}
