/*
 * Voids a card transaction after checking that the card shown is the one used in the original
 * sale. dialogo reads the original's fields by tag from registroControl, fills datos and checks
 * the card before the base dialog runs. For modes "0", "8" and "5" the card is read through
 * LecturaBanda and its PAN is compared. For any other mode the user types the card number and it
 * is compared with the record's unmasked number. accion uses the aceptar and datos left by dialogo
 * and hands the work to a Debito or Credito transaction chosen by the configured card type.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Clase que maneja la solicitud de los datos para la transacci&oacute;n de anulacion con tarjeta.
 * Adem&aacute;s, se verifica que el n&uacute;mero de la secuencia y la tarjeta con la cual se realiz&oacute; la transacci&oacute;n original correspondan.
 *
 */
public class AnulacionTarjeta extends AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(AnulacionTarjeta.class);
	/**
	 * Card-reading action built in the read path; its getExcActivacion is checked before the PAN
	 * comparison.
	 */
	private transient ImagenAccion opcion;

	/** El modo de transaccion aqui es el mismo que se usa para realizar la transaccion original */
	private transient String modoTransaccion = "0";

	/**
	 * Sequence number given at construction; dialogo copies it into datos[7].
	 */
	private final transient String secuencia;

	/**
	 * Decoded tag 3 of the control record; shown as "Número:" in the read path and used as the
	 * card number in the typed path.
	 */
	private transient String documento = "";

	/**
	 * Decoded tag 6 of the control record; in the typed path the value entered in datos[4] must
	 * equal it exactly.
	 */
	private transient String tarjetaSinEnm = "";

	/**
	 * Tag 11 of the control record; when it differs from the local country, it is pushed to the
	 * card reader state.
	 */
	private transient String paisOrigen = "";
	
	public AnulacionTarjeta(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion, final String cedula, final String secuencia, final String vtId) throws VposUniversalException {
		super(parent, vpos, configuracion, "", "", cedula);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("secuencia:" + secuencia);
			log.debug("vtId:" + vtId);
		}
		// The cedula argument only reaches the super constructor; the field is then replaced with
		// the one held by vpos.
		this.cedula = vpos.getCedula();
		this.secuencia = secuencia;
		this.vtId = vtId;
	}

	@Override
	protected void dialogo() throws VposUniversalException {
		// Datos para confirmacion.
		this.datos[7] = this.secuencia;
		this.datos[8] = this.vtId;
		// Every value below comes from the original transaction's control record, looked up by
		// tag.
		this.modoTransaccion = Util.tagMessage(this.registroControl, "25");
		this.documento = Encode.decode(Util.tagMessage(this.registroControl, "3"));
		this.tarjetaSinEnm = Encode.decode(Util.tagMessage(this.registroControl, "6"));
		this.montoRecibido = Util.tagMessage(this.registroControl, "5");

		this.paisOrigen = Util.tagMessage(this.registroControl, "11");

		// Verifica si la transaccion tiene vuelto asociado
		if (Util.tagMessage(this.registroControl, "36").length() > 0) {
			// When tag 36 is present, montoRecibido becomes base plus extra, so a base of 100 and
			// an extra of 5 carry 105 forward to the card read and to datos[1].
			final double mtoAux = Conversion.formatMontoDouble(Util.tagMessage(this.registroControl, "36"));
			final double mtoTotal = Conversion.formatMontoDouble(this.montoRecibido) + mtoAux;
			this.montoRecibido = Conversion.formatMontoString(mtoTotal);
		}

		//verificar que la tarjeta sea la misma
		String tarjetaAnulacion = Encode.decode(Util.tagMessage(this.registroControl, "6"));

		// Modes "0", "8" and "5" take the card-reading path; any other value, including an empty
		// tag, takes the typed-number path.
		if (("0".equals(this.modoTransaccion) || "8".equals(this.modoTransaccion) || "5".equals(this.modoTransaccion))) {

			// The read uses the combined amount and type -1; its outcome is checked through
			// getExcActivacion and vpos.getBanda() below.
			this.opcion = new ImagenAccion(this.parent, "Número: " + this.documento, ConfiguracionVU.iDesliceChip, new LecturaBanda(this.vpos, -1, this.montoRecibido, this.montoAvanceRecibido, this.parent), this.configuracion.getTop(),
					this.configuracion.getLeft());

			// For a foreign-origin transaction, the banda gets the original country and its EMV
			// read and finish flags are cleared.
			if (!this.paisOrigen.equals(ConfiguracionVU.getPaisLocal())) {
				this.vpos.getBanda().setPaisOrigen(this.paisOrigen);
				this.vpos.getBanda().setEmvRead(false);
				this.vpos.getBanda().setEmvFinish(false);
			}
			if (TimerInactividadUniversal.isIndTimeInactividad()) {
				throw new VposUniversalException("AM");
			}
			if (this.opcion.getExcActivacion() != null) {
				log.fatal("error, lanza una excepción previa", this.opcion.getExcActivacion());
				throw new VposUniversalException(this.opcion.getExcActivacion().getMessage());
			}
			// The decoded tag 6 must equal the PAN just read; on a mismatch aceptar is cleared so
			// accion would do nothing, and MO is thrown.
			if (!tarjetaAnulacion.equals(this.vpos.getBanda().getPan())) {
				OwnOptionPane.showMessageDialog(this.parent, "Tarjeta no corresponde al número de secuencia indicado", "VPos", JOptionPane.ERROR_MESSAGE);
				this.aceptar = false;
				throw new VposUniversalException("MO");
			}

			this.actualizarDatosTarjeta();

			// The bundle must be set before super.dialogo so the base dialog loads these fields.
			this.resource = "ve.com.megasoft.universal.resources.bundles.AnulacionExtras";
			super.dialogo();
			// The timer flag is tested again inside the block so that AM wins over B10; a failure
			// to remove the card flag is ignored so that one of those codes is still thrown.
			if (TimerInactividadUniversal.isIndTimeInactividad() || !this.aceptar) {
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
			if (log.isDebugEnabled()) {
				log.debug("aceptar:" + this.aceptar);
			}

			// datos[1] carries the amount including any extra, and datos[4] is cleared before
			// accion hands datos on.
			this.datos[1] = this.montoRecibido;
			this.datos[4] = "";
			this.vpos.setDigitosChequeo(this.digitosChequeo);
		} else {
			// Typed path: the card label goes into datos[12], posVtid "7" is set, and datos[6]
			// gets the vtId placed in datos[8] above; datos[4] is emptied so the dialog's entry
			// lands there.
			this.numeroTarjeta = this.documento;
			this.datos[12] = " (Tarjeta: " + this.documento + ")";
			this.resource = "ve.com.megasoft.universal.resources.bundles.AnulacionTecladoAbierto";
			this.posVtid = "7";
			this.datos[4] = "";
			this.datos[6] = this.datos[8];
			super.dialogo();
			if (TimerInactividadUniversal.isIndTimeInactividad()) {
				throw new VposUniversalException("AM");
			}
			if (!this.aceptar) {
				throw new VposUniversalException("B10");
			}

			// The number typed into datos[4] is compared with the unmasked card number from tag 6.
			if (!this.datos[4].equals(this.tarjetaSinEnm)) {
				OwnOptionPane.showMessageDialog(this.parent, "Tarjeta no corresponde al número de secuencia indicado", "VPos", JOptionPane.ERROR_MESSAGE);
				this.aceptar = false;
				throw new VposUniversalException("MO");
			}

			// The last four characters become the check digits, e.g. "4111111111111111" gives
			// "1111".
			this.digitosChequeo = this.datos[4].substring(this.datos[4].length() - 4, this.datos[4].length());

			this.vpos.setDigitosChequeo(this.digitosChequeo);
			// Mode 1 is set, and the sequence moves from datos[7] to datos[9] before datos[8] and
			// datos[7] are overwritten.
			super.modo = 1;
			this.datos[9] = this.datos[7];
			this.datos[8] = "0163";
			this.datos[7] = "";
		}
	}

	@Override
	protected void accion() throws VposUniversalException {
		if (log.isDebugEnabled()) {
			log.debug("aceptar:" + this.aceptar);
		}
		// Nothing is sent when dialogo ended without acceptance.
		if (!this.aceptar) {
			return;
		}
		AbstractTransaccion trans;
		// Only a configured type name of exactly "Debito" selects Debito; every other name goes to
		// Credito.
		if (this.configuracion.getTipoTarjeta(this.vpos.getTipoTarjeta()).equals("Debito")) {
			trans = new Debito(this.parent, this.vpos, this.configuracion, this.montoRecibido, "", this.resource, "-1");
		} else {
			trans = new Credito(this.parent, this.vpos, this.configuracion, this.montoRecibido, "", this.resource);
		}
		trans.setModo(super.modo);
		// The delegate gets this datos array itself, so it sees every slot dialogo filled.
		trans.datos = this.datos;
		try {
			trans.accion();
		} catch (final VposUniversalException e) {
			log.fatal("error", e);
			final String error = e.getMessage();
			// ERROR_GA and ERROR_MJ in the message are shown to the user and not rethrown; any
			// other error goes back to the caller.
			if (error.indexOf("ERROR_GA") >= 0) {
				OwnOptionPane.showMessageDialog(this.parent, "Identificación de empresa o número de secuencia inválidos.", "Vpos", JOptionPane.ERROR_MESSAGE);
			} else if (error.indexOf("ERROR_MJ") >= 0) {
				OwnOptionPane.showMessageDialog(this.parent, "La tarjeta no corresponde al número de secuencia indicado", "VPos", JOptionPane.ERROR_MESSAGE);
			} else {
				throw e;
			}
		}
	}
}
