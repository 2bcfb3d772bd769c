/*
 * Handles payment with a card. The constructor checks the terminal id and pending amounts, then
 * normalizes the amount. It opens the swipe/chip prompt through LecturaBanda and ImagenAccion, and
 * can reject a card whose type differs from the requested one. definirOpcion classifies the card
 * number by BIN table into a "cards" section, an active bank section, or, if neither applies, a
 * direct Credito or Debito transaction with an empty section. A non-empty section opens that
 * bank's dialog; ejecutar sends transaccion when one is set. On any failure while defining the
 * option, the card process on vpos is removed before rethrowing.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.DialogoSubCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoProvincial;
import ve.com.megasoft.universal.forma.DialogoSubExtracredito;
import ve.com.megasoft.universal.forma.DialogoSubFinanciera;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;

/**
 * Opcion Pagar con tarjeta
 */
public class Tarjeta extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(Tarjeta.class);

	public Tarjeta(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula,
			String tipoTarjetaRecibido, String vtId)
			throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor:");

		// Stored on both this option and vpos; validarvtIdMultiempresaOFallar reads this.vtId.
		this.vtId = vtId;
		this.vpos.setVtId(vtId);
		
		validarvtIdMultiempresaOFallar();


		// leerMontosPendiente returns its failure instead of throwing; only the message is kept.
		Exception exc = leerMontosPendiente();
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		// The amount is parsed to a double and formatted back; the formatted string is what
		// LecturaBanda and later montoTransaccion carry.
		double dbMontoTransaccion = Conversion.formatMontoDouble(this.montoRecibido);
		this.montoTransaccion = Conversion.formatMontoString(dbMontoTransaccion);

		clase = new LecturaBanda(vpos, 0, montoTransaccion, parent);
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip, clase,
				configuracion.getTop(), configuracion.getLeft());
		// ImagenAccion reports activation failure through getExcActivacion rather than throwing.
		if (opcionImagen.getExcActivacion() != null) {
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}

		// Only the first character is compared, so "Credito" checks against 'C'; a null or empty
		// value skips the check.
		if ((tipoTarjetaRecibido != null) && (tipoTarjetaRecibido.length() > 0)) {
			if (vpos.getTipoTarjeta() != tipoTarjetaRecibido.charAt(0)) {
				throw new VposUniversalException("DT");
			}
		}
	}
	
	/**
	 * A null or empty vtId skips validation. Otherwise the system configuration must be activated
	 * ("GAL"), and vtId must appear in the comma-separated termCod ("GAM").
	 */
	private void validarvtIdMultiempresaOFallar() throws VposUniversalException{
		if (this.vtId != null && !this.vtId.equals("")) {
			if (!vpos.getSistConfiguracion().isActivada()) {
				throw new VposUniversalException("GAL");
			}

			String termCod = vpos.getSistConfiguracion().getTermCod();
			// Dispositivo no valido para esta transaccion.
			if (("," + termCod + ",").indexOf("," + this.vtId + ",") == -1) {
				throw new VposUniversalException("GAM");
			}
		}
	}

	/**
	 * transaccion is non-null only when it was set before, for example by the direct
	 * Credito/Debito fallback. The activation exception is checked again after sending.
	 */
	protected void ejecutar() throws VposUniversalException {
		if (transaccion != null) {
			transaccion.enviar();
		}
		if (opcionImagen.getExcActivacion() != null) {
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
	}

	private void definirTipoTarjeta(String tarjeta) throws VposUniversalException {
		numeroTarjeta = tarjeta;
		binTarjeta = "";
		// The bin is taken only when the number is longer than 6 digits; a 6-digit number leaves
		// binTarjeta empty.
		if (numeroTarjeta.length() > 6) {
			binTarjeta = numeroTarjeta.substring(0, 6);
		}
		tipoTarjeta = vpos.getTipoTarjeta();
		// Buscar el banco de los bines de tarjetas
		String banco = TablaBines.getBinesBanco(numeroTarjeta);
		String bancoAux = "";
		// Matches "cards" in any case. Any exception while loading ConfiguracionCards leaves
		// valido false, which ends in "AJ".
		if (banco.toLowerCase().indexOf("cards") > -1) {
			boolean valido = false;
			try {
				new ConfiguracionCards(ConfiguracionVU.getRutaConf());
				valido = ConfiguracionCards.idOpcionActiva(banco);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (valido == false) {
				throw new VposUniversalException("AJ");
			}
			seccion = banco;
			return;
		}

		// For example, banco "banesco" with a type name "credito" gives "BANESCO-CREDITO". When
		// both names are active, this combined name is preferred.
		bancoAux = banco + "-" + configuracion.getTipoTarjeta(tipoTarjeta);
		bancoAux = bancoAux.toUpperCase();
		if (banco.trim().length() > 0
				&& (configuracion.isBancoActivo(banco) || configuracion.isBancoActivo(bancoAux))) {
			if (configuracion.isBancoActivo(bancoAux)) {
				seccion = bancoAux;
			} else {
				seccion = banco;
			}
			return;
		}

		// Fallback when the bank is empty or inactive. The section stays empty, so definirOpcion
		// opens no dialog and ejecutar sends the transaction built below.
		ExtrafinanciamientoBean.setIndicaEliminar(true);
		seccion = "";
		// 'C', 'I', 'P' and 'V' build Credito; 'D', 'M', 'S' and 'T' build Debito, each with its
		// own bundle and extra argument. Any other type throws the pending activation error if
		// present, otherwise "GAJ".
		switch (tipoTarjeta) {
		case 'C':
		case 'I':
			transaccion = new Credito(parent, vpos, configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.CompraCredito", vtId);
			break;
		case 'D':
			transaccion = new Debito(parent, vpos, configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.CompraDebito", "",vtId);
			break;
		case 'M':
			transaccion = new Debito(parent, vpos,configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.CestaTicket", "0",vtId);
			break;
		case 'S':
			transaccion = new Debito(parent, vpos, configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.Sodexho", "99",vtId);
			break;
		case 'P':
			transaccion = new Credito(parent, vpos, configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.CompraCreditoPrivado", vtId);
			break;
		case 'T':
			transaccion = new Debito(parent, vpos, configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.VisaElectronDebito", "",vtId);
			break;
		case 'V':
			transaccion = new Credito(parent, vpos, configuracion, montoRecibido,
					otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.VisaElectronCredito", vtId);
			break;
		default:
			if (opcionImagen.getExcActivacion() != null) {
				throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
			}
			throw new VposUniversalException("GAJ");
		}
		seccion = "";

	}

	/**
	 * A failure while classifying the card removes the card process; errors from that removal are
	 * ignored, and the original exception is rethrown.
	 */
	protected void definirOpcion() throws VposUniversalException {
		try {
			definirTipoTarjeta(vpos.getNumeroTarjetaNoEnmascarado());
		} catch (Exception e) {
			try {
				vpos.removeCardProcess();
			} catch (Exception e1) {

			}
			throw e;
		}

		// Order matters: "BANESCO-CREDITO" is tested first, then exact "PROVINCIAL" or any name
		// containing "MERCANTIL", then "cards"; any other non-empty section uses the general
		// dialog.
		if (seccion.indexOf("BANESCO-CREDITO") > -1) {
			definirOpcionExtraCredito();
		} else if ( seccion.equals("PROVINCIAL") || seccion.indexOf("MERCANTIL") > -1 ) {
			definirOpcionPROVINCIAL();
		}else if (seccion.toLowerCase().indexOf("cards") > -1) {
			definirOpcionCards();
		}  
		else if (seccion.length() > 0) {
			definirOpcionTrx();
		}
				
	}

	/**
	 * Opens the general dialog for the section. On a menu error the card process is removed before
	 * throwing. Account type and cedula are copied from vpos only when the dialog produced a
	 * transaction.
	 */
	private void definirOpcionTrx() throws VposUniversalException {
		DialogoSubFinanciera dsmSubOpciones = new DialogoSubFinanciera(parent, true, configuracion, seccion, vpos,
				montoRecibido, otrosDatos, true);
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try {
				vpos.removeCardProcess();
			} catch (Exception e1) {

			}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		this.montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		if (dsmSubOpciones.getT() != null) {
			tipoCuenta = vpos.getTipoCuenta();
			numeroCedula = vpos.getCedula();
		}
	}

	/**
	 * Only the error is checked here; the amount is not read back from DialogoProvincial.
	 */
	private void definirOpcionPROVINCIAL() throws VposUniversalException {
		DialogoProvincial dsmSubOpciones = new DialogoProvincial(parent, true, configuracion, seccion, vpos,
				montoRecibido, otrosDatos, true);
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try {
				vpos.removeCardProcess();
			} catch (Exception e1) {

			}
			throw new VposUniversalException(excOpcion.getMessage());
		}

	}

	/**
	 * Same steps as definirOpcionTrx, using the cards dialog.
	 */
	private void definirOpcionCards() throws VposUniversalException {
		DialogoSubCards dsmSubOpciones = new DialogoSubCards(parent, true, configuracion, seccion, vpos,
				montoRecibido, otrosDatos, true);
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try {
				vpos.removeCardProcess();
			} catch (Exception e1) {

			}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		this.montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		if (dsmSubOpciones.getT() != null) {
			tipoCuenta = vpos.getTipoCuenta();
			numeroCedula = vpos.getCedula();
		}
	}

	/**
	 * Same steps as definirOpcionTrx, using the extracredito dialog.
	 */
	private void definirOpcionExtraCredito() throws VposUniversalException {
		DialogoSubExtracredito dsmSubOpciones = new DialogoSubExtracredito(parent, true, configuracion, seccion, vpos,
				montoRecibido, otrosDatos, true);
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try {
				vpos.removeCardProcess();
			} catch (Exception e1) {

			}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		this.montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		if (dsmSubOpciones.getT() != null) {
			tipoCuenta = vpos.getTipoCuenta();
			numeroCedula = vpos.getCedula();
		}
	}
}
