/*
 * A discount debit that runs the full Debito flow with its own transaction code, processing prefix
 * "11" and auth name. It tags the registry record with a program name. After the reply it copies
 * the accounting date and the difference and discount amounts into that record.
 */
package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

public class DebitoBODescuentos extends Debito {
	private static final Logger log = LogManager.getLogger(DebitoBODescuentos.class);

	public DebitoBODescuentos(String vtId, int numseq, String amount, String cedula, String tipoCuenta,
			String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("constructor");
		this.transCode = 188;
		this.tipoTxn = "11";
		this.descTxn = "";
		this.authName = "P-BodDebit";
	}	
	
	@Override
	protected void preEnvio() throws VPosException {
		// mensajeReg is created inside the parent preEnvio, so the program name can only be set
		// after it returns.
		super.preEnvio();
		mensajeReg.setNombrePrograma("BODescuento");
	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		// Unlike Debito, the accounting date is taken for any acquirer, and the name on the record
		// is blanked.
		fechaContable = mensajeIso.getFechaContable();
		mensajeReg.setMontoDiferencia(Conversion.formatMontoString(mensajeIso.getMontoDiferencia()));
		mensajeReg.setMontoDescuento(Conversion.formatMontoString(mensajeIso.getMontoDescuento()));
		mensajeReg.setNombre("");
	}
}
