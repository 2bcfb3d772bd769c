/*
 * Points-credit transaction on the Debito flow, using the same codes as the Bs credit, with tipo
 * fixed at "Puntos Lealtad" in the constructor. preEnvio() zeroes the purchase and card amounts
 * before the base send step runs. postProceso() then fills the registry message with the amount in
 * Bs and in points. validar() checks the cedula and CVV2 the same way as the other transactions in
 * this package.
 */
package ve.com.megasoft.transaccion.exclusiva;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Debito;
import ve.com.megasoft.util.Conversion;

public class AcreditacionPtos extends Debito {
	private static final Logger log = LogManager
			.getLogger(AcreditacionPtos.class);

	public AcreditacionPtos(final String vtId, final int numseq,
			final String amount, final String cedula, final String tipoCuenta,
			final String cvv2, final Banda banda,
			final ConfiguracionVP sistConfiguracion, final Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		this.transCode = 318;
		this.tipoTxn = "23";
		this.tipoCuenta = "7";
		this.tipo = "Puntos Lealtad";
	}

	@Override
	protected void preEnvio() throws VPosException {
		this.montoPINOnline = 0.0;
		// When the configured value type is 1, the PIN-online amount is the amount with two zeros
		// appended before conversion, so "15" is converted as "1500".
		if (DatosProcesosCards.getTipoValor() == 1) {
			this.montoPINOnline = Conversion.formatMontoDouble(this.amount
					+ "00");
		}
		this.montoCompra = 0.0;
		this.montoCards = 0.0;
		// Runs last so the base step sees the amounts set above.
		super.preEnvio();
	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		this.mensajeReg.setNombrePrograma("Canje");
		// setScale(2) followed by divide with rounding mode 7 (ROUND_UNNECESSARY) keeps the result
		// at scale 2: "1500" becomes 1500.00 and then 15.00. An amount whose quotient needs more
		// than two decimals, such as "1234.5", throws ArithmeticException.
		BigDecimal saldoBsNuevo = new BigDecimal(this.amount).setScale(2);
		saldoBsNuevo = saldoBsNuevo.divide(
				new BigDecimal(100), 7);
		this.mensajeReg.setMonto(Conversion.formatMontoEntero(saldoBsNuevo
				.doubleValue()));
		this.mensajeReg.setMontoCanje(this.amount);
		this.mensajeReg.setMontoDiferencia(Conversion
				.formatMontoString("0"));
		this.mensajeReg.setMontoDescuento(Conversion
				.formatMontoString("0"));
		this.mensajeReg.setNombre("");
	}

	@Override
	protected boolean validar() throws VPosException {
		if (this.cedula.length() >= 1 && this.cedula.length() <= 13) {
			if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(),
					this.cedula)) {
				try {
					Integer.parseInt(this.cedula);
				} catch (final NumberFormatException e) {
					log.error("error", e);
					return false;
				}
			}
			if (!this.banda.isEmvRead()) {
				if (!this.cvv2.equals("0")
						&& this.cvv2.length() < 3) {
					return false;
				}
				if (this.cvv2.length() > 4) {
					return false;
				}
				try {
					Integer.parseInt(this.cvv2);
				} catch (final NumberFormatException e) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

}
