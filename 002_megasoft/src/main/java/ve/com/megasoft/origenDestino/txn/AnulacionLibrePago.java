/*
 * Voids a LibrePago payment from a form. enviar loads the origin/destination configuration and
 * checks pending transactions through PendienteMS, returning false early on a "VR" or "EL" code.
 * It then parses the inherited registroControl text into registroControlBean and shows the dialog.
 * accion runs only if the user accepted and no inactivity timeout fired. The bean must be filled
 * before dialogo and accion, since the first reads its issuer phone and the second its mode.
 */
package ve.com.megasoft.origenDestino.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.procesos.AbstractProceso;
import ve.com.megasoft.origenDestino.procesos.AnulacionOrigenDestino;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Anulacion de un pago LibrePago
 */
public class AnulacionLibrePago extends ve.com.megasoft.universal.txn.AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(AnulacionLibrePago.class);

	private DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();

	private RegistroControlBean registroControlBean = new RegistroControlBean();

	private AbstractProceso procesoTransaccion = null;

	/**
	 * Constructor de la Anulacion de un pago OrigenDestino de Control
	 * 
	 * @param parent        padre del Formulario
	 * @param vpos          configuracion del POS de segurdad
	 * @param configuracion configuracion de la interfaz
	 * @param cedula
	 * @param secuencia
	 * @param vtId
	 */
	public AnulacionLibrePago(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion, String cedula,
			String secuencia, String vtId) throws VposUniversalException {
		// The cedula argument goes to the superclass but is then replaced by the value vpos
		// reports.
		super(parent, vpos, configuracion, "", "", cedula);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("secuencia:" + secuencia);
			log.debug("vtId:" + vtId);
		}
		this.cedula = vpos.getCedula();

		this.secuencia = secuencia;

		try {
			this.vtId = vpos.obtenerVtId(vtId);
		} catch (Exception e) {
			// Si no se puede obtener el vtId se mantiene el valor actual
		}

	}

	@Override
	public boolean enviar() throws VposUniversalException {
		PendienteMS pendienteMS;

		try {
			// Called only so the configuration is loaded. Any failure is rethrown with its message
			// as the exception text.
			ConfiguracionO2D.getInstance(vpos.getSistConfiguracion().getRutaConf());
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		try {
			pendienteMS = new PendienteMS(vtId, sistConfiguracion);

			pendienteMS.procesar();

			// A "VR" or "EL" pending code stops the void before any dialog, leaving that code and
			// its message text in datosOrigenDestino. Any exception in this block, including one
			// thrown while reading the code, becomes "VR".
			if (pendienteMS.getCodRespuesta().contentEquals("VR")
					|| pendienteMS.getCodRespuesta().contentEquals("EL")) {
				datosOrigenDestino.setCodRespuesta(pendienteMS.getCodRespuesta());
				datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
				return false;
			}
		} catch (Exception e) {
			throw new VposUniversalException("VR");
		} finally {
			pendienteMS = null;

		}

		try {
			// Parsing happens here, ahead of dialogo and accion, because both read fields of this
			// bean.
			registroControlBean.setTextoRegistro(registroControl);
			registroControlBean.extraerTag();
			registroControlBean.setVtId(vtId);
		} catch (VPosException e) {
			// Only messages longer than four characters are logged with a stack trace. Every
			// message is passed on as the new exception's text.
			if (e.getMessage().length() > 4)
				log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}

		dialogo();

		// Accepted with no timeout runs accion and returns true. A timeout throws "AM". A cancel
		// or a phone mismatch from dialogo throws "B10".
		if (TimerInactividadUniversal.isIndTimeInactividad() == false && aceptar == true) {
			try {
				accion();
			} catch (VposUniversalException e) {
				if (e.getMessage().length() > 4)
					log.error("", e);
				throw e;
			}

			return aceptar;
		} else if (TimerInactividadUniversal.isIndTimeInactividad() == true) {
			throw new VposUniversalException("AM");
		} else {
			throw new VposUniversalException("B10");
		}
	}

	@Override
	protected void dialogo() throws VposUniversalException {
		// These slots must be filled before super.dialogo shows them. Slot 6 copies slot 8, so the
		// vtId also appears in the account number position.
		datos[7] = secuencia; // Secuencia a buscar en registro de control de Comercio
		datos[8] = vtId; // vtId a buscar en registro de control

		String numTelefono = registroControlBean.getTelefonoEmisor();

		// Cedula
		datos[12] = "";

		resource = "ve.com.megasoft.universal.resources.bundles.AnulacionLibrePago";
		posVtid = "7";

		// Producto
		datos[4] = "";
		// Numero de cuenta
		datos[6] = datos[8];

		super.dialogo();

		// Checked after the dialog closes. This timer is separate from the universal timer that
		// enviar checks.
		if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		}

		/**
		 * Validar que el numero de tlf se corresponda al numero de referencia
		 */
		if (!datos[3].equals(numTelefono)) {
			// The typed phone in slot 3 must equal the control record's issuer phone exactly.
			// Clearing aceptar makes enviar throw "B10".
			OwnOptionPane.showMessageDialog(parent, "Número de teléfono no corresponde al número de referencia indicado",
					"VPos", 0);
			aceptar = false;
		}

	}

	@Override
	protected void accion() throws VposUniversalException {

		datosOrigenDestino.setNumeroTelefono(registroControlBean.getTelefonoEmisor());

		// A non-numeric secuencia throws NumberFormatException. enviar does not catch it, since it
		// only catches VposUniversalException from accion.
		datosOrigenDestino.setNumSeqX(Integer.parseInt(secuencia));

		datosOrigenDestino.setModo(registroControlBean.getMode());
		datosOrigenDestino.setVtId(vtId);

		try {

			// On success datosOrigenDestino is replaced by the process's object. On VPosException
			// the code is set to "VS" on the request object and the error is rethrown.
			procesoTransaccion = new AnulacionOrigenDestino(vpos.getSistConfiguracion(), datosOrigenDestino,
					registroControlBean);

			procesoTransaccion.enviarTrxHost();

			datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();

		} catch (VPosException e) {
			datosOrigenDestino.setCodRespuesta("VS");
			throw new VposUniversalException(e.getMessage());
		}

		// Builds the form's result data from the host response.
		datosTransaccion = procesoTransaccion.getDatosOrigenDestino().rellenarRespuesta();

	}

}
