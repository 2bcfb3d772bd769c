/*
 * Points redemption on the Debito flow, with transCode 319, tipoTxn "14", account type "7" and
 * mode "0". preEnvio() loads the amounts before the base send step. postProceso() compares the
 * stored balances with those returned in the response and records the differences in the registry
 * message. It then stores the new balances in DatosProcesosCards, so each redemption's difference
 * is taken against the previous result. validar() checks the cedula, CVV2 and account type.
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

public class CanjePuntos extends Debito {
	private static final Logger log = LogManager.getLogger(CanjePuntos.class);

	public CanjePuntos(final String vtId, final int numseq,
			final String amount, final String cedula, final String tipoCuenta,
			final String cvv2, final Banda banda,
			final ConfiguracionVP sistConfiguracion, final Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		log.info("constructor");
		this.transCode = 319;
		this.tipoTxn = "14";
		this.tipoCuenta = "7";
		// Card type 'Z' gets the auth name "P-Ticket"; other types keep the inherited one.
		if (this.banda.getTipoTarjeta() == 'Z') {
			this.authName = "P-Ticket";
		}
		this.mode = "0";
	}

	@Override
	protected void preEnvio() throws VPosException {
		this.montoPINOnline = 0.0;
		if (DatosProcesosCards.getTipoValor() == 1) {
			this.montoPINOnline = Conversion.formatMontoDouble(this.amount
					+ "00");
		}
		this.montoCompra = 0.0;
		// Unlike the points credit, the card amount is the redeemed amount itself, kept both as a
		// number and as the string amountCards.
		this.montoCards = Conversion.formatMontoDouble(this.amount);
		this.amountCards = this.amount;
		super.preEnvio();
	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		this.mensajeReg.setNombrePrograma("Canje");
		// Both balances are scaled to 2 and divided by 100 with ROUND_UNNECESSARY. A stored 500000
		// gives 5000.00 and a returned 350000 gives 3500.00, so difBs is 1500.00. A balance
		// needing more decimals throws ArithmeticException.
		BigDecimal saldoBsAct = new BigDecimal(
				DatosProcesosCards.getSaldoDisponibleMto()).setScale(2);
		saldoBsAct = saldoBsAct.divide(
				new BigDecimal(100), 7);
		BigDecimal saldoBsNuevo = new BigDecimal(
				this.mensajeIso.getSaldoMonedaCards()).setScale(2);
		saldoBsNuevo = saldoBsNuevo.divide(
				new BigDecimal(100), 7);
		final BigDecimal difBs = saldoBsNuevo.subtract(saldoBsAct).abs();
		final BigDecimal saldoPtosAct = new BigDecimal(
				DatosProcesosCards.getSaldoDisponiblePtos());
		final BigDecimal saldoPtosNuevo = new BigDecimal(
				this.mensajeIso.getSaldoPuntosCards());
		// The points difference is absolute and truncated to an int: 1200 before and 900 after
		// give 300.
		final int difPtos = saldoPtosNuevo.subtract(saldoPtosAct).abs()
				.intValue();
		this.mensajeReg.setMonto(Conversion.formatMontoEntero(difBs
				.doubleValue()));
		this.mensajeReg.setMontoCanje(difPtos + "");
		this.mensajeReg.setMontoDiferencia(Conversion
				.formatMontoString("0"));
		this.mensajeReg.setMontoDescuento(Conversion
				.formatMontoString("0"));
		this.mensajeReg.setNombre("");
		// the balances left, as the host gives them
		DatosProcesosCards.setSaldoDisponibleMto(this.mensajeIso.getSaldoMonedaCards());
		DatosProcesosCards.setSaldoDisponiblePtos(this.mensajeIso.getSaldoPuntosCards());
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
			if (this.tipoCuenta.equals("") || this.tipoCuenta == null) {
				throw new VPosException("DD");
			}
			// With the constructor's "7" this sets "Puntos Lealtad"; 5 maps to the same label, and
			// any number other than 5, 7 or 8 throws "DE".
			switch (Integer.parseInt(this.tipoCuenta)) {
			case 5:
				this.tipo = "Puntos Lealtad";
				break;
			case 7:
				this.tipo = "Puntos Lealtad";
				break;
			case 8:
				this.tipo = "Gift Card";
				break;
			default:
				throw new VPosException("DE");
			}
		} else {
			return false;
		}
		return true;
	}

}
