/*
 * Runs a purchase with Cards prepaid, points or gift cards on top of the Debito transaction. The
 * constructor sets transaction code 180 and type "12". It also fills in default account type, cvv2
 * and cedula for P or C cards, and forces mode to "0" while keeping the original mode from
 * DatosProcesosCards. validar checks the cedula, the cvv2 (only for non-EMV reads) and the account
 * type, and sets tipo. postProceso copies the host balances into DatosProcesosCards.
 * registrarMontoTxn restores the original mode and writes one tagged record to the control file
 * through ArchivoControl.
 */
package ve.com.megasoft.transaccion.exclusiva;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Debito;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Implementacion de una transaccion de compra con tarjetas Cards (prepago,
 * puntos y giftcard).
 * 
 **/
public class CompraCards extends Debito {

	private static final Logger log = LogManager.getLogger(CompraCards.class);

	public CompraCards(String vtId, int numseq, String amount,
			String cedula, String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
				sistConfiguracion, tarjeta);
		// With code 180, registrarMontoTxn records montoCompra and amountDivisa and names the
		// record with descrMoneda, unless montoServicios is positive.
		transCode = 180;
		tipoTxn = "12"; // compra
		// guarda el modo original, que se registra en el archivo de control
		modeCardsOrigen = DatosProcesosCards.getModo();
		// The request goes out with mode "0"; registrarMontoTxn later sets mode back from
		// modeCardsOrigen.
		mode = "0";

		// en el caso de tener una tarjeta P o C se asignan valores
		// por defecto
		// al tipo de cuenta, al cvv2 y a la cedula
		if(this.banda.getTipoTarjeta() == 'Z')
			authName = "P-Ticket";
		// These defaults are chosen so validar passes for P and C cards: account "8" maps to
		// "Giftcard", "000" passes the cvv2 length and numeric checks, and "0" parses as an
		// integer.
		if (this.banda.getTipoTarjeta() == 'P'
				|| this.banda.getTipoTarjeta() == 'C') {
			if (log.isDebugEnabled()) {
				log.debug("tarjeta es P o C");
			}
			if (this.tipoCuenta == null || this.tipoCuenta.length() == 0) {
				this.tipoCuenta = "8";
			}
			if (this.cvv2 == null || this.cvv2.length() <= 0) {
				this.cvv2 = "000";
			}
			if (this.cedula == null || this.cedula.length() <= 0) {
				this.cedula = "0";
			}
		}

	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		// the balance left, when the host gives it
		if (mensajeIso.getSaldoMonedaCards().length() > 0) {
			// The balances are copied only when the host sent a money balance; an empty one leaves
			// the previous DatosProcesosCards values as they were.
			DatosProcesosCards.setSaldoDisponibleMto(mensajeIso.getSaldoMonedaCards());
			DatosProcesosCards.setSaldoDisponiblePtos(mensajeIso.getSaldoPuntosCards());
		}
	}

	/**
	 * chequea la cedula, cvv2 y tipo de cuenta
	 * 
	 * @return true: si los datos son validos
	 */
	protected boolean validar() throws VPosException {

		// Valida la cedula
		if (cedula.length() < 1 || cedula.length() > 13) {
			// The length check comes first, so an empty cedula is rejected before the pattern is
			// tried.
			return false;
		}

		// A cedula that fails the configured pattern is still accepted if it parses as an int,
		// e.g. "12345678"; "12a" is then rejected.
		if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
			try {
				Integer.parseInt(cedula);
			} catch (NumberFormatException e) {
				log.error("error", e);
				return false;
			}
		}

		// The cvv2 is checked only when the card was not read by chip.
		if (!banda.isEmvRead()) {

			// Valida el cvv2 : 3 o 4 caracteres numericos, o igual a 0
			if ((!cvv2.equals("0") && cvv2
					.length() < 3)
					|| cvv2.length() > 4) {
				// "0" is the only value allowed below three characters: "12" and "12345" are
				// rejected, while "000" and "1234" go on to the numeric check.
				return false;
			}

			try {
				Integer.parseInt(cvv2);
			} catch (NumberFormatException e) {
				return false;
			}

		}

		// Valida el tipo de cuenta
		if (tipoCuenta == null || tipoCuenta.equals("")) {
			// A missing account type is raised as error "DD" instead of returning false.
			throw new VPosException("DD");
		}

		// Account types 5, 4, 9, 7 and 8 each get the text written as field 7 of the control
		// record. Any other number returns false, and a non-numeric value throws
		// NumberFormatException out of this method.
		if (Integer.parseInt(tipoCuenta) == 5) {

			tipo = "Ticket en Bolivares";

		} else if (Integer.parseInt(tipoCuenta) == 4) {

			tipo = "Ticket en Dolares";
		}
		else if (Integer.parseInt(tipoCuenta) == 9) {

			tipo = "Ticket en Euros";
		}

		else if (Integer.parseInt(tipoCuenta) == 7) {

			tipo = "Canje de Puntos";
		} else if (Integer.parseInt(tipoCuenta) == 8) {

			tipo = "Giftcard";
		} else {
			return false;
		}

		return true;
	}

	/**
	 * guarda la transaccion en el archivo de control
	 */
	protected void registrarMontoTxn() throws VPosException {

		int remesa = 0;
		Format fecha = new SimpleDateFormat("yyyyMMdd");
		Format hora = new SimpleDateFormat("HH:mm:ss");

		Date date = null;
		String pan = "";
		NumberFormat formatter = new DecimalFormat("000000");

		// The mode saved by the constructor is restored before the record is built.
		mode = Integer.toString(modeCardsOrigen);

		try {
			// An empty PAN is written as an empty string; otherwise obtenerPan transforms it
			// first.
			if (!mensajeReg.getPan().equals(""))
				pan = obtenerPan(mensajeReg.getPan());

			mensajeReg.setPan(pan);

			// Ticket accounts in any of the three currencies are all recorded under program name
			// "Prepago".
			if (tipoCuenta.equals("5") || tipoCuenta.equals("4") || tipoCuenta.equals("9"))
				mensajeReg.setNombrePrograma("Prepago");

			String fileAmount = "";
			String fileDescuento = "";
			
			/*si hay montos de servicios, se suman al monto de la compra
			 * para poder registrarlo en amount
			 */
			
			if(montoServicios > 0){
				// montoCompra itself is increased, so the purchase total includes services after
				// this call; the discount field stays empty here.
				montoCompra = montoCompra + montoServicios;
				fileAmount = Conversion.formatMontoString(montoCompra);
			}
			else if(transCode == 197 || transCode == 198 ) {
				fileAmount = Conversion.formatMontoString(montoCompra);
			}
			else if (transCode == 180) {
				fileAmount = Conversion.formatMontoString(montoCompra);
				fileDescuento = Conversion.formatMontoString(amountDivisa);
				mensajeReg.setNombre(descrMoneda);
			} else {
				// Other codes record the raw amount and take the discount from mensajeReg.
				fileAmount = Conversion.formatMontoString(amount);
				fileDescuento = Conversion.formatMontoString(mensajeReg.getMontoDescuento());
			}
			// Canje overrides whichever amount was chosen above and puts the redeemed amount in
			// numeroCuotas.
			if (mensajeReg.getNombrePrograma().equals("Canje")) {
				fileAmount = Conversion.formatMontoString(mensajeReg.getMonto());
				numeroCuotas = mensajeReg.getMontoCanje();
			}

			// Commas become dots, e.g. "12,50" to "12.50", so amounts use a decimal point whatever
			// the formatter produced.
			fileAmount = fileAmount.replaceAll(",", ".");
			fileDescuento = fileDescuento.replaceAll(",", ".");

			String fileDiferencia = Conversion.formatMontoString(mensajeReg
					.getMontoDiferencia());
			fileDiferencia = fileDiferencia.replaceAll(",", ".");

			String fileAvance = Conversion.formatMontoString(montoAvance);
			fileAvance = fileAvance.replaceAll(",", ".");
			
			String fileComision = Conversion.formatMontoString(amountComision);
			fileComision = fileComision.replaceAll(",", ".");
			
			String fileDonacion = "0.00";
			// The donation amount is used only when getDbMontoDonacion is above -1; otherwise
			// "0.00" is written.
			if(DatosDonacion.getDbMontoDonacion() > -1){
				fileDonacion = Conversion.formatMontoString(DatosDonacion.getMontoDonacion());
				fileDonacion = fileDonacion.replaceAll(",", ".");
			}

			// Host date (yyyyMMdd) and time (HHmmss) are joined into one Date, which the fecha and
			// hora formats split again for fields 12 and 13.
			date = Util.stringToDate(mensajeIso.getFecha()
					+ mensajeIso.getHora(), "yyyyMMddHHmmss");
			mensajeReg.setFecha(date);

			// revisa si la adquiriente asignada es remesa o lote
			try {
				// Remittance acquirers use the host's remittance sequence and others use the batch
				// number; a non-numeric value falls back to 0.
				if (sistConfiguracion.isRemesaPayment(sistConfiguracion
						.getAcronimoAdquiriente(mensajeIso.getAcquirer())))
					remesa = Integer.parseInt(mensajeIso.getSeqRemesa());
				else
					remesa = Integer.parseInt(mensajeIso.getBatchNum());
			} catch (NumberFormatException e) {
				log.error("error", e);
				remesa = 0;
			}

			// Unlike remesa, a non-numeric batch number here escapes to the outer catch and
			// becomes "ED".
			int lote = Integer.parseInt(mensajeIso.getBatchNum());

			// The record is written only for a completed, registrable process, or when
			// registrarNoRev is set.
			if ((procCompleto && registrar) || registrarNoRev) {
				// Fields 11, 32, 37 and 38 are empty, 30 and 33 are fixed at 0, and authId fills
				// both 17 and 24. lote and remesa are padded to six digits, e.g. 42 becomes
				// "000042". The line ends in CR LF.
				String registro = "<1>"
						+ transCode
						+ "</1><2>"
						+ sistConfiguracion.getAcronimoAdquiriente(mensajeIso
								.getAcquirer())
						+ "</2><3>"
						+ pan
						+ "</3><4>"
						+ mensajeIso.getCardName()
						+ "</4><5>"
						+ fileAmount
						+ "</5><6>"
						+ mensajeReg.getCuentaSinEnm()
						+ "</6><7>"
						+ tipo
						+ "</7><8>"
						+ numSeq
						+ "</8><9>"
						+ mensajeReg.getSecOrig()
						+ "</9><10>"
						+ mensajeReg.getNombre()
						+ "</10><11></11><12>"
						+ fecha.format(date)
						+ "</12><13>"
						+ hora.format(date)
						+ "</13><14>"
						+ formatter.format(lote)
						+ "</14><15>"
						+ mensajeReg.getModoPago()
						+ "</15><16>"
						+ mensajeReg.getTipoTarjeta()
						+ "</16><17>"
						+ authId
						+ "</17><18>"
						+ fileDescuento
						+ "</18><19>"
						+ fileDiferencia
						+ "</19><20>"
						+ mensajeReg.getNombrePrograma()
						+ "</20><21>"
						+ terminal
						+ "</21><22>"
						+ afiliacion
						+ "</22><23>"
						+ referencia
						+ "</23><24>"
						+ authId
						+ "</24><25>"
						+ modeCardsOrigen
						+ "</25><26>"
						+ fechaContable
						+ "</26><27>"
						+ fileAvance
						+ "</27><28>"
						+ idMesero
						+ "</28><29>"
						+ formatter.format(remesa)
						+ "</29><30>"
						+ 0
						+ "</30><31>"
						+ tipoCuenta
						+ "</31><32></32><33>"
						+ 0
						+ "</33><34>"
						+ numeroPrestamo
						+ "</34><35>"
						+ fileComision
						+ "</35><36>"
						+ fileDonacion
						+ "</36><37></37><38></38>" + '\r' + '\n';

				ArchivoControl archivoControl = new ArchivoControl();
				fileBase = archivoControl.registrarTrx(sistConfiguracion, vtId,
						registro);

				archivoControl = null;
				if (log.isDebugEnabled())
					log.debug("archivo de control registrado");
			}
		} catch (Exception e) {
			// Any failure inside, including parsing and formatting, is logged and rethrown as
			// VPosException "ED".
			log.error("registrarMontoTxn: IOException", e);
			throw new VPosException("ED");
		}

	}

}
