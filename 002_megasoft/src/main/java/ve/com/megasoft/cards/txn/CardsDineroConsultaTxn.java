/*
 * Runs a balance inquiry over several account types and prints one combined voucher. enviar first
 * checks PendienteMS for a pending transaction, then leerDatosCuentas queries types "5", "4" and
 * "9" in that order. It keeps each account with a non-zero balance in two ordered maps:
 * listaSaldosCards holds a label and balance for display, and listaDatos holds the full reply. If
 * every query succeeds and some balance exists, an optional dialog shows the balances. The first
 * account's reply then becomes datosCards, with the balance lines of every account merged into its
 * voucher before printing.
 */
package ve.com.megasoft.cards.txn;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.formas.DialogoConsultaDinero;
import ve.com.megasoft.cards.procesos.ConsultaDineroCards;
import ve.com.megasoft.cards.util.TimerInactividadCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Clase que maneja las acciones para la transaccion Consulta.
 * 
 */
public class CardsDineroConsultaTxn extends AbtractTransaccion {
	private static final Logger log = LogManager
			.getLogger(CardsDineroConsultaTxn.class);

	private String resourceFile = "ve.com.megasoft.cards.resources.ConsultaDinero";

	/**
	 * Insertion order is kept, which the voucher merge depends on: the first stored account
	 * supplies the header and trailer.
	 */
	private Map<String, Object[]> listaSaldosCards = new LinkedHashMap<String, Object[]>();
	private Map<String, DatosCards> listaDatos = new LinkedHashMap<String, DatosCards>();
	private boolean indicaSA = false;
	/**
	 * When false, the balance dialog is skipped and enviar goes straight to building and printing
	 * the voucher.
	 */
	private boolean interfazGrafica = false;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param configuracion
	 * @param tarjeta
	 * @param banda
	 * @param datosCards
	 * @param tipoProceso
	 * @param indicaSA
	 * @param interfazGrafica
	 * @throws VposUniversalException
	 */
	public CardsDineroConsultaTxn(JFrame parent, ConfiguracionVU configuracion,
			Pinpad tarjeta, Banda banda, DatosCards datosCards,
			String tipoProceso, boolean indicaSA, boolean interfazGrafica)
			throws VposUniversalException {
		super(parent, configuracion, datosCards);
		log.info("constructor");

		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception exc) {
			throw new VposUniversalException(exc.getMessage());
		}

		this.parent = parent;
		this.configuracion = configuracion;
		this.tarjeta = tarjeta;
		this.banda = banda;
		this.datosCards = datosCards;
		this.tipoProceso = tipoProceso;
		this.indicaSA = indicaSA;
		this.interfazGrafica = interfazGrafica;
	}

	/**
	 * Metodo para enviar la trama de consulta
	 * 
	 * @return true si la consulta fue procesada
	 */
	public boolean enviar() throws VposUniversalException {

		PendienteMS pendienteMS = null;

		try {

			pendienteMS = new PendienteMS(datosCards.getVtId(),
					sistConfiguracion);
			pendienteMS.procesar();
			// A pending "VR" or "EL" returns false with that code and message, without querying
			// balances.
			if (pendienteMS.getCodRespuesta().contentEquals("VR")
					|| pendienteMS.getCodRespuesta().contentEquals("EL")) {
				datosCards.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(pendienteMS.getCodRespuesta()));
				return false;
			}
		} catch (Exception e) {
			excTrx = new VPosException("VR");
			return false;
		} finally {
			pendienteMS = null;
		}

		// Afterwards excTrx holds a hard error, or the response code is "00", "CDM" or the first
		// non-"00" code the host returned.
		leerDatosCuentas();
		if (excTrx == null && datosCards.getCodRespuesta().equals("00")) {

			try {
				if (!datosCards.getCodRespuesta().equals("00")) {
					voucherError(1, false, datosCards.getCodRespuesta());
					return false;
				}
			} catch (Exception e) {
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards
						.getCodRespuesta()));
				throw new VposUniversalException(excTrx.getMessage());
			}
			// The dialog only runs when a graphical interface was requested; a dialog error is
			// thrown here before any voucher is printed.
			if (interfazGrafica) {
				dialogoCapturaDatos();
				// En caso que no se haya capturado los datos
				if (excTrx != null) {
					datosCards.setMensajeRespuesta(TablaMensajes
							.getTextError(datosCards.getCodRespuesta()));
					throw new VposUniversalException(excTrx.getMessage());
				}
			}

			// With one account, its own reply and voucher are used unchanged.
			if (listaDatos.size() == 1) {
				String key = (String) listaDatos.keySet().toArray()[0];
				datosCards = listaDatos.get(key);
			} else if (listaDatos.size() > 1) {
				// Se combinan las lineas de saldo de cada cuenta en un solo voucher
				int indice;
				// The first voucher is cut just after its first "<LF>SALDO" line. The search from
				// indice+4 skips that line's own "<LF>", giving a head ending in that line and a
				// trailer from the next "<LF>". The SALDO line of each other account is inserted
				// between them.
				String key = (String) listaDatos.keySet().toArray()[0];
				String voucher = listaDatos.get(key).getVoucher();
				indice = voucher.indexOf("<LF>SALDO");
				indice = voucher.indexOf("<LF>", indice + 4);
				String voucherAux = voucher.substring(indice, voucher.length());
				voucher = voucher.substring(0, indice);
				for (int i = 1; i < listaDatos.size(); i++) {
					key = (String) listaDatos.keySet().toArray()[i];
					String montos = listaDatos.get(key).getVoucher();
					indice = montos.indexOf("<LF>SALDO");
					montos = montos.substring(indice);
					// Offset 10 starts the search past the 9-character "<LF>SALDO" marker. For
					// vouchers "A<LF>SALDO 10<LF>B" and "X<LF>SALDO 20<LF>Y", the result is
					// "A<LF>SALDO 10<LF>SALDO 20<LF>B".
					indice = montos.indexOf("<LF>", 10);
					montos = montos.substring(0, indice);
					voucher = voucher + montos;
				}
				voucher = voucher + voucherAux;
				key = (String) listaDatos.keySet().toArray()[0];
				datosCards = listaDatos.get(key);
				// The merged text is stored on the first account's reply, which becomes
				// datosCards.
				datosCards.setVoucher(voucher);
			}
			try {
				if (datosCards.getCodRespuesta().equals("00"))

					voucher();
				else
					voucherError(1, false, datosCards.getCodRespuesta());

				// The voucher text is cleared once printed.
				datosCards.setVoucher("");
				return true;
			} catch (Exception e) {
				datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards
						.getCodRespuesta()));
				throw new VposUniversalException(excTrx != null ? excTrx
						.getMessage() : e.getMessage());
			}
		} else {
			// This branch covers hard errors, "CDM" and host rejections. The merchant receipt goes
			// to DatosProcesosCards, aceptar is set only when a voucher path exists, and the
			// result is false.
			DatosProcesosCards.setVoucher(datosCards.getReciboComercio());
			if (datosCards.getPathVoucher().length() > 0)
				aceptar = true;
			return false;
		}
	}

	/**
	 * Queries each account type in turn with a single ConsultaDineroCards instance and fills
	 * listaSaldosCards and listaDatos. It ends by setting datosCards' response code or excTrx.
	 */
	private void leerDatosCuentas() throws VposUniversalException {

		ConsultaDineroCards procesoTransaccion = null;

		// The order of these account type codes sets the query order and therefore the order of
		// the lines in the merged voucher.
		String[] tiposCuenta = { "5", "4", "9" };

		DatosCards datosConsulta = null;
		double total = 0;
		try {
			procesoTransaccion = new ConsultaDineroCards(sistConfiguracion,
					banda, datosCards);
			for (int i = 0; i < tiposCuenta.length; i++) {

				procesoTransaccion.enviarTrxHost(tiposCuenta[i]);

				datosConsulta = new DatosCards();
				// A clone of each reply is stored, not the object the process reuses across
				// queries.
				datosConsulta = (DatosCards) procesoTransaccion.getDatosCards()
						.clone();

				// Codes starting with "X" or "V" abort every remaining query. The catch below then
				// records them as excTrx, with "VS" as the response code.
				if (datosConsulta.getCodRespuesta().startsWith("X")
						|| datosConsulta.getCodRespuesta().startsWith("V"))
					throw new VPosException(datosConsulta.getCodRespuesta());
				// Any other non-"00" code makes that reply the transaction result and stops.
				// Accounts already collected stay in the maps.
				if (!datosConsulta.getCodRespuesta().equals(
						"00")) {
					datosCards = datosConsulta;
					return;
				}
				// Zero-balance accounts are left out of both maps. The total adds getSaldoMoneda,
				// not the getSaldoCuenta value shown to the user.
				if (datosConsulta.getSaldoCuenta().doubleValue() != 0.0) {
					Object[] valores = new Object[2];
					valores[0] = ConfiguracionCards.getTipoCuentaCards().get(
							Integer.parseInt(tiposCuenta[i]));
					valores[1] = datosConsulta.getSaldoCuenta();
					listaSaldosCards.put(tiposCuenta[i], valores);
					listaDatos.put(tiposCuenta[i], datosConsulta);
					total = total + datosConsulta.getSaldoMoneda();
				}
			}

			// With balances of 0, 150 and 0, only type "4" is stored and total is 150, so the code
			// is "00". All zeros give "CDM".
			if (total == 0) {
				datosCards.setCodRespuesta("CDM");
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(datosCards.getCodRespuesta()));
				return;
			} else {
				datosCards.setCodRespuesta("00");
				datosCards.setMensajeRespuesta(TablaMensajes
						.getTextError(datosCards.getCodRespuesta()));
				return;
			}

		} catch (VPosException exc) {
			log.error("", exc);
			excTrx = exc;
			datosCards.setCodRespuesta("VS");
			datosCards.setMensajeRespuesta(TablaMensajes
					.getTextError(datosCards.getCodRespuesta()));
			return;
		} finally {
			if (procesoTransaccion != null)
				procesoTransaccion = null;
		}
	}

	/**
	 * Muestra el dialogo con los saldos consultados
	 */
	protected void dialogoCapturaDatos() {

		try {
			int tipoDialogo = 0;
			// Every combination of mode and indicaSA builds DialogoConsultaDinero, since the
			// switch has no other case; it displays listaSaldosCards.
			if (!ConfiguracionVU.isModoAmpliado() && !indicaSA)
				tipoDialogo = 1;
			else if (!ConfiguracionVU.isModoAmpliado() && indicaSA)
				tipoDialogo = 2;
			else if (ConfiguracionVU.isModoAmpliado() && !indicaSA)
				tipoDialogo = 3;
			else
				tipoDialogo = 4;

			switch (tipoDialogo) {
			default:
			case 1:
				dialogo = new DialogoConsultaDinero(parent, configuracion,
						banda, datosCards, listaSaldosCards, resourceFile,
						tipoProceso);
				break;

			}

			if (dialogo.getExcDialogo() != null) {
				excTrx = dialogo.getExcDialogo();
				return;
			}

			aceptar = dialogo.isButtonFlag();

			// Only an inactivity timeout changes the outcome: excTrx becomes "AM" and that code is
			// also written to datosCards. Otherwise the method just records the button flag.
			if (TimerInactividadCards.isIndTimeInactividad()) {
				if (TimerInactividadCards.isIndTimeInactividad())
					excTrx = new VPosException("AM");
				else {
					if (datosCards.getCodRespuesta().length() > 0) {
						if (datosCards.getCodRespuesta().equals(
								"00"))
							datosCards.setMensajeRespuesta("PROCESADO");
						return;
					} else {
						excTrx = new VPosException("B10");
					}
				}
				datosCards.setCodRespuesta(excTrx.getMessage());
			}

			return;

		} finally {
			dialogo = null;
		}
	}

	/**
	 * 
	 * @return Map<String, Object[]>
	 */
	public Map<String, Object[]> getListaSaldosCards() {
		// Returns the field itself, so callers see the same ordered map that leerDatosCuentas
		// filled.
		return listaSaldosCards;
	}

}
