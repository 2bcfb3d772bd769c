/*
 * Sends an AnulacionOrigenDestino request to the host for a C2P operation, built on the universal
 * AbstractTransaccion rather than the origin-destination one. The constructor records the sequence
 * and resolves the vtId. enviar loads the O2D configuration, runs the pending check, parses the
 * control record, shows the universal dialog and then calls accion. accion fills its own
 * DatosOrigenDestino from the parsed record and copies the host reply into datosTransaccion.
 */
package ve.com.megasoft.origenDestino.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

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

public class AnulacionC2P extends ve.com.megasoft.universal.txn.AbstractTransaccion 
{
	private static final Logger log = LogManager.getLogger(AnulacionC2P.class);
	private DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();
	private RegistroControlBean registroControlBean = new RegistroControlBean();
	private AbstractProceso procesoTransaccion = null;

	public AnulacionC2P(final JFrame parent, final VPosInterna vpos,final ConfiguracionVU configuracion,final String cedula, final String secuencia,
			final String vtId) throws VposUniversalException {
		super(parent, vpos, configuracion, "", "", cedula);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("secuencia:" + secuencia);
			log.debug("vtId:" + vtId);
		}
		// The cedula argument only reaches the super constructor; the field is then taken from
		// vpos.
		this.cedula = vpos.getCedula();
		this.secuencia = secuencia;
		try {
			// If the vtId lookup throws, the constructor returns quietly and vtId keeps whatever
			// value the superclass gave it.
			this.vtId = vpos.obtenerVtId(vtId);
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public boolean enviar() throws VposUniversalException {
		PendienteMS pendienteMS = null;
		try {
			// The O2D configuration is loaded from the system config path before anything else; a
			// failure is rethrown with its own message.
			ConfiguracionO2D.getInstance(this.vpos.getSistConfiguracion().getRutaConf());
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}
		try {
			pendienteMS = new PendienteMS(this.vtId,this.sistConfiguracion);
			pendienteMS.procesar();
			if (pendienteMS.getCodRespuesta().contentEquals("VR") || pendienteMS.getCodRespuesta().contentEquals("EL")) {
				this.datosOrigenDestino.setCodRespuesta(pendienteMS.getCodRespuesta());
				this.datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
				return false;
			}
		} catch (Exception e) {
			throw new VposUniversalException("VR");
		} finally {
			pendienteMS = null;
		}
		try {
			// Parsing must come before dialogo, which compares the entered phone with the emitter
			// phone extracted here.
			this.registroControlBean.setTextoRegistro(this.registroControl);
			this.registroControlBean.extraerTag();
			this.registroControlBean.setVtId(this.vtId);
		} catch (VPosException e) {
			if (e.getMessage().length() > 4)
				log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		dialogo();
		// The timeout checks here use TimerInactividadUniversal, while dialogo tests
		// TimerInactividadOrigenDestino.
		if (!TimerInactividadUniversal.isIndTimeInactividad() && this.aceptar) {
			try {
				accion();
			} catch (VposUniversalException e) {
				if (e.getMessage().length() > 4)
					log.error("", e);
				throw e;
			}
			return this.aceptar;
		} else if (TimerInactividadUniversal.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		}
		throw new VposUniversalException("B10");
	}

	@Override
	protected void dialogo() throws VposUniversalException {
		// Slots are prefilled before super.dialogo: 7 takes the sequence, 8 and 6 take the vtId, 4
		// and 12 are blanked, and posVtid is "7".
		this.datos[7] = this.secuencia;
		this.datos[8] = this.vtId;
		String numTelefono = this.registroControlBean.getTelefonoEmisor();
		this.datos[12] = "";
		this.resource = "ve.com.megasoft.universal.resources.bundles.AnulacionC2P";
		this.posVtid = "7";
		this.datos[4] = "";
		this.datos[6] = this.datos[8];

		super.dialogo();
		if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		}
		// On a mismatch aceptar becomes false, so enviar, without a timeout, ends with "B10" and
		// never calls accion.
		if (!this.datos[3].equals(numTelefono)) {
			OwnOptionPane.showMessageDialog(this.parent, "N\u00famero de tel\u00e9fono no corresponde al n\u00famero de referencia indicado", "VPos",
					JOptionPane.ERROR_MESSAGE);
			this.aceptar = false;
		}
	}

	@Override
	protected void accion() throws VposUniversalException {
		this.datosOrigenDestino.setNumeroTelefono(this.registroControlBean.getTelefonoEmisor());
		// A non-numeric sequence throws NumberFormatException here, which the VPosException
		// handler below does not catch.
		this.datosOrigenDestino.setNumSeqX(Integer.parseInt(this.secuencia));
		this.datosOrigenDestino.setModo(this.registroControlBean.getMode());
		this.datosOrigenDestino.setVtId(this.vtId);

		try {
			this.procesoTransaccion = new AnulacionOrigenDestino(this.vpos.getSistConfiguracion(), this.datosOrigenDestino, this.registroControlBean);
			this.procesoTransaccion.enviarTrxHost();
			this.datosOrigenDestino = this.procesoTransaccion.getDatosOrigenDestino();
		} catch (VPosException e) {
			// A VPosException from the host process marks the data with "VS" before its message is
			// rethrown.
			this.datosOrigenDestino.setCodRespuesta("VS");
			throw new VposUniversalException(e.getMessage());
		}
		// The reply fields come from the process's data, the same object just stored in
		// datosOrigenDestino.
		this.datosTransaccion = this.procesoTransaccion.getDatosOrigenDestino().rellenarRespuesta();
	}
}
