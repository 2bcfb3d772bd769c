/*
 * Runs a cash advance, or a purchase plus cash advance, on a credit or debit card. enviar calls
 * accion, and any failure there releases the card-in-use flag and is rethrown with the same
 * message. accion adds purchase, advance and donation into one amount and reads the card with
 * LecturaBanda. It picks the resource bundle from the card type and checks that donations are
 * allowed for the transaction key. Only then does it show the base dialog and call procesar, which
 * sends the transaction.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;

/**
 * Clase que realiza la transaccion de avance o compra mas avance, con credito o debito.
 *
 */
public class Cashback extends AbstractTransaccion {

	private static final String COMPRA_MAS_VUELTO = "compramasvuelto";

	private static final Logger log = LogManager.getLogger(Cashback.class);

	public Cashback(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion, final String monto, final String montoAvance, final String cedula, final String resource, final String transcode)
			throws VposUniversalException {
		super(parent, vpos, configuracion, resource, monto, cedula);
		log.info("constructor");

		// The advance amount is kept separately from the purchase amount, which goes to the super
		// constructor.
		this.montoAvanceRecibido = montoAvance;
		super.mostrarDialogo = false;
		super.aceptar = true;
	}

	@Override
	public boolean enviar() throws VposUniversalException {
		// The constructor clears mostrarDialogo, so this dialog runs only if the flag is set
		// before enviar is called.
		if (super.mostrarDialogo) {
			this.dialogo();
		}

		if (TimerInactividadUniversal.isIndTimeInactividad() || !super.aceptar) {
			// Se remueve la bandera de uso.
			try {
				this.vpos.removeCardProcess();
			} catch (final Exception e) {
			}
			if (TimerInactividadUniversal.isIndTimeInactividad()) {
				throw new VposUniversalException("AM");
			}
			throw new VposUniversalException("B10");
		}

		try {
			this.accion();
		} catch (final Exception e) {
			try {
				this.vpos.removeCardProcess();
			} catch (final Exception e1) {
			}
			// Messages of up to three characters are rethrown without being logged; longer or null
			// messages are logged with their stack trace.
			if (e.getMessage() == null || e.getMessage().length() > 3) {
				log.error("", e);
			}
			throw new VposUniversalException(e.getMessage());
		}
		return super.aceptar;
	}

	// Implementacion procedimiento basico MAG y EMV
	@Override
	protected void accion() throws VposUniversalException {
		// A purchase amount of 0 gives type 1 (advance only); any positive amount, e.g. 50, gives
		// type 9.
		int tipoTransaccionEMV = 1;
		if(Conversion.formatMontoDouble(montoRecibido)>0)
			tipoTransaccionEMV = 9;

		double dbMontoTransaccion = Conversion.formatMontoDouble(montoRecibido);
		final double dbMontoAvance = Conversion.formatMontoDouble(montoAvanceRecibido);
		String montoTransaccion = "";
		String montoAvanceTransaccion = "";
		// The card read gets the full total: a purchase of 100, an advance of 20 and a donation of
		// 1 send 121, with 20 also passed as the advance.
		dbMontoTransaccion += dbMontoAvance;
		dbMontoTransaccion += DatosDonacion.getDbMontoDonacion();
		montoTransaccion = Conversion.formatMontoEntero(dbMontoTransaccion);
		montoAvanceTransaccion = Conversion.formatMontoEntero(dbMontoAvance);

		final String titulo = "";
		final ImageIcon imagenOpcion = ConfiguracionVU.iDesliceChip;
		AbstractClaseGenerica clase = new LecturaBanda(this.vpos, tipoTransaccionEMV,  montoTransaccion, montoAvanceTransaccion, this.parent);

		final ImagenAccion lecturaBanda = new ImagenAccion(this.parent, titulo, imagenOpcion, clase, this.configuracion.getTop(), this.configuracion.getLeft());

		if (lecturaBanda.getExcActivacion() != null) {
			log.fatal("error", lecturaBanda.getExcActivacion());
			throw new VposUniversalException(lecturaBanda.getExcActivacion().getMessage());
		}

		if (TimerInactividadUniversal.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		}

		// An AAC or TC response code from the read marks the receipt for printing and is thrown as
		// the error code.
		if (this.vpos.getCodRespuesta().equals("AAC") || this.vpos.getCodRespuesta().equals("TC")) {
			super.flagImpresion = true;
			throw new VposUniversalException(this.vpos.getCodRespuesta());
		}

		//Transaccion no aprobada por EMV
		String claveAutorizacion = "";
		// In the advance-only case, card types C, P and V use the credit bundle and any other type
		// uses debit; montoRecibido is set to "000" because there is no purchase part.
		if(tipoTransaccionEMV == 1) {
			// Solo avance
			if (this.vpos.getBanda().getTipoTarjeta() == 'C' || this.vpos.getBanda().getTipoTarjeta() == 'P' || this.vpos.getBanda().getTipoTarjeta() == 'V') {
				// Tarjeta Credito
				this.resource = "ve.com.megasoft.universal.resources.bundles.AvanceCredito";
			}  else {
				//Tarjeta Debito
				//Solicitar cuenta
				this.resource = "ve.com.megasoft.universal.resources.bundles.AvanceDebito";

			}
			claveAutorizacion = "AVANCE_RETIRO";

			montoRecibido = "000";
		}
		else {
			//DATOS TRANSACCION
			if (this.vpos.getBanda().getTipoTarjeta() == 'C' || this.vpos.getBanda().getTipoTarjeta() == 'P' || this.vpos.getBanda().getTipoTarjeta() == 'V') {
				// Tarjeta Credito - Compra mas Vuelto
				this.resource = "ve.com.megasoft.universal.resources.bundles.CompraMasVueltoCredito";
			} else {
				//Tarjeta Debito
				//Solicitar cuenta
				this.resource = "ve.com.megasoft.universal.resources.bundles.CompraMasVueltoDebito";
			}

			claveAutorizacion = "COMPRA_AVANCE";
		}
		// The advance amount is the only additional parameter until the dialog replaces the array.
		this.parametrosAdicionales = new String[1];
		this.parametrosAdicionales[0] = this.montoAvanceRecibido;
		super.enviarAdicionales = true;
		this.actualizarDatosTarjeta();

		Cashback.super.mostrarDialogo = true;
		Cashback.super.aceptar = true;

		boolean autorizado = true;
		// The key gets a _CREDITO or _DEBITO suffix, e.g. COMPRA_AVANCE_CREDITO. When donations
		// are active with a positive amount, a key missing from the allowed list throws DONB, and
		// any card type other than C, P, V, D or T throws GAJ.
		switch (super.tipoTarjeta) {
		case 'C':
		case 'P':
		case 'V':
			claveAutorizacion = claveAutorizacion + "_CREDITO";
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0.0 && !DatosDonacion.getTransAutorizadas().contains(claveAutorizacion)) {
				autorizado = false;
			}
			break;
		case 'D':
		case 'T':
			claveAutorizacion = claveAutorizacion + "_DEBITO";
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0.0 && !DatosDonacion.getTransAutorizadas().contains(claveAutorizacion)) {
				autorizado = false;
			}
			break;
		default:
			throw new VposUniversalException("GAJ");
		}

		if (!autorizado) {
			throw new VposUniversalException("DONB");
		}

		super.dialogo();
		super.aceptar = super.dialogo.isButtonFlag();
		// Unlike enviar, cancellation is tested before timeout here, so a cancelled dialog throws
		// B10 even if the timer has also expired.
		if (TimerInactividadUniversal.isIndTimeInactividad() || !super.aceptar) {
			// Se remueve la bandera de uso.
			try {
				this.vpos.removeCardProcess();
			} catch (final Exception e) {
			}
			if (!super.aceptar) {
				throw new VposUniversalException("B10");
			}
			throw new VposUniversalException("AM");
		}
		this.parametrosAdicionales = null;
		this.parametrosAdicionales = super.dialogo.getParametrosAdicionales();
		// If the dialog left no amount, datos[1] falls back to montoRecibido, which is "000" for
		// an advance only.
		if (super.datos[1].length() == 0) {
			super.datos[1] = super.montoRecibido;
		}
		this.procesar();
	}
}
