/*
 * Collects, validates and sends an origin-destination payment for one of five transcodes. The
 * constructor loads the configuration singletons. enviar then runs dialogo: initCampos checks the
 * configuration, a bundle and dialog class are chosen from transcode and origen, and aceptar and
 * the entered data are captured. After that enviar runs the host pending check (PendienteMS) for
 * the vtId and hands control to the subclass accion. procesar runs EjecutorProcesoMS behind a wait
 * image, and that executor picks the AbstractProceso subclass that talks to the host.
 * datosOrigenDestino starts null, so a subclass must set it before enviar, because initCampos and
 * the pending check read its vtId.
 */
package ve.com.megasoft.origenDestino.txn;

import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.formas.AbstractDialogoBase;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudC2P;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudC2PAmpliado;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudLibrePago;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudLibrePagoAmpliado;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudP2C;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudP2CAmpliado;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudTransferencia;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudTransferenciaAmpliado;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudZelle;
import ve.com.megasoft.origenDestino.formas.DialogoSolicitudZelleAmpliado;
import ve.com.megasoft.origenDestino.procesos.AbstractProceso;
import ve.com.megasoft.origenDestino.procesos.CompraLibrePago;
import ve.com.megasoft.origenDestino.procesos.CompraOrigenDestino;
import ve.com.megasoft.origenDestino.procesos.CompraZelle;
import ve.com.megasoft.origenDestino.procesos.VerificacionTransf;
import ve.com.megasoft.origenDestino.util.TimerInactividadOrigenDestino;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;


public abstract class AbstractTransaccion {
	private static final Logger log = LogManager.getLogger(AbstractTransaccion.class);

	protected static final int MAXIMO = 13;
	protected transient ConfiguracionVU configuracion;
	protected transient ConfiguracionVP sistConfiguracion;
	protected transient ConfiguracionO2D configuracionO2D;
	protected transient JFrame parent;
	protected transient AbstractDialogoBase dialogo;
	protected transient ImageIcon imagenEspera;
	protected DatosOrigenDestino datosOrigenDestino = null;
	protected String terminales = "";
	protected String descripcion = "";

	/**
	 * Drives bundle choice, dialog class and configuration checks. The handled values are 160,
	 * 164, 128, 137 and 138, and any other value builds no dialog.
	 */
	protected transient int transcode;

	/**
	 * Only affects the bundle name when transcode is 137 or 138, where 141, 1721 and any other
	 * value give three variants; it is also passed to every dialog.
	 */
	protected transient int origen;

	protected transient int modo = 0;
	/**
	 * Set from the dialog's button flag in dialogo; enviar continues past the dialog only when
	 * this is true and the inactivity timer has not fired.
	 */
	protected transient boolean aceptar;
	protected transient boolean mostrarDialogo = true;

	protected VPosException excTrx = null;
	/**
	 * Assigned by EjecutorProcesoMS.activar and set back to null there only after a send that
	 * completes without a VPosException.
	 */
	protected AbstractProceso procesoTransaccion = null;

	/**
	 * If any configuration step throws, the error is logged and the constructor returns. The
	 * remaining configuration fields and imagenEspera then keep their defaults.
	 */
	public AbstractTransaccion(final JFrame parent, final VPosInterna vpos, final ConfiguracionVU configuracion) {
		log.info("constructor");
		this.parent = parent;

		try {
			this.configuracion = configuracion;
			this.sistConfiguracion = ConfiguracionVP.getInstance(ConfiguracionVU.getRutaConf());
			this.configuracionO2D = ConfiguracionO2D.getInstance();
			// The inactivity timer takes its limit from a static field of ConfiguracionO2D, so
			// getInstance must run first.
			TimerInactividadOrigenDestino.setValSistema(ConfiguracionO2D.timerEsperaOrigen2Destino);
		} catch (Exception e) {
			log.error("Error al cargar la configuracion", e);
			return;
		}
		// Not reached when configuration fails, so imagenEspera stays null in that case.
		this.imagenEspera = ConfiguracionVU.iProcesando;

	}

	/**
	 * Returns false when the pending check reports "VR" or "EL" and returns aceptar after accion
	 * succeeds. It throws "AM" on inactivity timeout and "B10" when the dialog was not accepted.
	 * The dialog runs first because the pending check needs the vtId held in datosOrigenDestino.
	 */
	public boolean enviar() throws VposUniversalException {
		dialogo();
		if (!TimerInactividadOrigenDestino.isIndTimeInactividad() && this.aceptar) {
			PendienteMS pendienteMS = null;
			try {
				pendienteMS = new PendienteMS(this.datosOrigenDestino.getVtId(), this.sistConfiguracion);
				pendienteMS.procesar();
				// Either code stops the flow before accion; the code and its message text from
				// TablaMensajes are left on datosOrigenDestino for the caller.
				if (pendienteMS.getCodRespuesta().contentEquals("VR")
						|| pendienteMS.getCodRespuesta().contentEquals("EL")) {
					this.datosOrigenDestino.setCodRespuesta(pendienteMS.getCodRespuesta());
					this.datosOrigenDestino
							.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
					return false;
				}
			} catch (Exception e) {
				// Any failure while building or running the pending check, including a null
				// response code, surfaces only as "VR" and the cause is dropped.
				throw new VposUniversalException("VR");
			} finally {
				pendienteMS = null;
			}
			try {
				accion();
			} catch (VposUniversalException e) {
				// Messages of four characters or fewer are rethrown without being logged; longer
				// ones are logged with their stack trace first.
				if (e.getMessage().length() > 4)
					log.error("", e);
				throw e;
			}
			return this.aceptar;
		} else if (TimerInactividadOrigenDestino.isIndTimeInactividad()) {
			throw new VposUniversalException("AM");
		}
		throw new VposUniversalException("B10");
	}

	/**
	 * initCampos runs before any dialog, so missing configuration aborts with "CDH" or a
	 * configuration error without showing a form. Example: transcode 137 with origen 1721 gives
	 * the bundle "ve.com.megasoft.origenDestino.resources.bundles.TrxP2CCompraOLB", and origen 5
	 * gives "...TrxP2CPagoOLB".
	 */
	protected void dialogo() throws VposUniversalException {
		try {
			this.initCampos();
			String resourceFile = "ve.com.megasoft.origenDestino.resources.bundles.";
			switch (this.transcode) {
			case 160:
				resourceFile = resourceFile + "TrxLibrePago";
				break;
			case 164:
				resourceFile = resourceFile + "TrxZelleCompra";
				break;
			case 128:
				resourceFile = resourceFile + "TrxTransferencia";
				break;
			case 137:
				switch (this.origen) {
				case 141:
					resourceFile = resourceFile + "TrxP2CCompra";
					break;
				case 1721:
					resourceFile = resourceFile + "TrxP2CCompraOLB";
					break;
				default:
					resourceFile = resourceFile + "TrxP2CPagoOLB";
					break;
				}
				break;
			case 138:
				switch (this.origen) {
				case 141:
					resourceFile = resourceFile + "TrxC2PCompra";
					break;
				case 1721:
					resourceFile = resourceFile + "TrxC2PCompraOLB";
					break;
				default:
					resourceFile = resourceFile + "TrxC2PPagoOLB";
					break;
				}
				break;
			}
			// The enlarged mode picks the *Ampliado dialog for the same transcode with identical
			// arguments; otherwise the standard dialog is used.
			if (ConfiguracionVU.isModoAmpliado()) {
				switch (this.transcode) {
				case 160:
					this.dialogo = new DialogoSolicitudLibrePagoAmpliado(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				case 164:
					this.dialogo = new DialogoSolicitudZelleAmpliado(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				case 128:
					this.dialogo = new DialogoSolicitudTransferenciaAmpliado(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				case 137:
					this.dialogo = new DialogoSolicitudP2CAmpliado(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				case 138:
					this.dialogo = new DialogoSolicitudC2PAmpliado(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				}
			} else
			{
				switch (this.transcode) {
				case 160:
					this.dialogo = new DialogoSolicitudLibrePago(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				case 164:
					this.dialogo = new DialogoSolicitudZelle(this.parent, ConfiguracionVU.getInstance(), resourceFile,
							this.datosOrigenDestino, this.origen);
					break;
				case 128:
					this.dialogo = new DialogoSolicitudTransferencia(this.parent, ConfiguracionVU.getInstance(),
							resourceFile, this.datosOrigenDestino, this.origen);
					break;
				case 137:
					this.dialogo = new DialogoSolicitudP2C(this.parent, ConfiguracionVU.getInstance(), resourceFile,
							this.datosOrigenDestino, this.origen);
					break;
				case 138:
					this.dialogo = new DialogoSolicitudC2P(this.parent, ConfiguracionVU.getInstance(), resourceFile,
							this.datosOrigenDestino, this.origen);
					break;
				}
			}
			this.aceptar = dialogo.isButtonFlag();
			if (!this.aceptar)
				return;
			// Only an accepted dialog replaces the data; on cancel datosOrigenDestino keeps its
			// earlier value.
			this.datosOrigenDestino = dialogo.getDatosOrigenDestino();
		} finally {
			// Cleared on every exit, including exceptions, so no dialog reference outlives the
			// call.
			this.dialogo = null;
		}
	}

	/**
	 * The executor runs through ImagenAccion with the wait image at the configured top/left
	 * position. Any exception reported by getExcActivacion is rethrown with the same message.
	 */
	protected void procesar() throws VposUniversalException {
		log.info("inicio");
		ImagenAccion img = new ImagenAccion(this.parent, "Transacci\u00f3n en proceso", this.imagenEspera,
				new EjecutorProcesoMS(this.datosOrigenDestino), this.configuracion.getTop(),
				this.configuracion.getLeft());
		Exception exc = img.getExcActivacion();
		if (exc != null)
			throw new VposUniversalException(exc.getMessage());
		log.info("fin");
	}

	/**
	 * Inner class that uses the outer sistConfiguracion and procesoTransaccion but keeps its own
	 * datosOrigenDestino, received through the super constructor.
	 */
	class EjecutorProcesoMS extends AbstractClaseGenerica {
		public EjecutorProcesoMS(DatosOrigenDestino datosOrigenDestino) {
			super(datosOrigenDestino);
		}

		@Override
		public void activar() throws VposUniversalException {
			boolean aceptar = true;
			try {
				// The transcode comes from the data object, not from the outer transcode field.
				int transcode = this.datosOrigenDestino.getTransCode();
				switch (transcode) {
				case 160:
					procesoTransaccion = new CompraLibrePago(sistConfiguracion, this.datosOrigenDestino);
					procesoTransaccion.enviarTrxHost();
					// The returned data is stored on the executor, not on the outer
					// datosOrigenDestino field.
					this.datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
					break;
				case 164:
					procesoTransaccion = new CompraZelle(sistConfiguracion, this.datosOrigenDestino);
					procesoTransaccion.enviarTrxHost();
					this.datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
					break;
				case 128:
					procesoTransaccion = new VerificacionTransf(sistConfiguracion, this.datosOrigenDestino);
					procesoTransaccion.enviarTrxHost();
					this.datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
					break;
				case 137:
				case 138:
					// Both 137 and 138 share the same process class; an unhandled transcode sends
					// nothing.
					procesoTransaccion = new CompraOrigenDestino(sistConfiguracion, this.datosOrigenDestino);
					procesoTransaccion.enviarTrxHost();
					this.datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();
					break;
				}
			} catch (VPosException e) {
				// A host-side VPosException marks the data with "VS" before the message is
				// rethrown.
				this.datosOrigenDestino.setCodRespuesta("VS");
				throw new VposUniversalException(e.getMessage());
			}
			if (procesoTransaccion != null)
				procesoTransaccion = null;
		}
	}

	/**
	 * Valida que la configuracion necesaria para la transaccion exista y que el
	 * terminal pertenezca a la seccion multiempresa cuando esta activada.
	 */
	protected void initCampos() throws VposUniversalException {
		ConfiguracionO2D configuracionO2D = this.configuracionO2D;
		// Checks run in this order, and the first gap shows an information dialog and throws
		// "CDH". The area code list is tested for null, not for emptiness.
		if (ConfiguracionO2D.getListaTipoIdentificacion().size() == 0) {
			OwnOptionPane.showMessageDialog(this.parent, "NO HAY TIPOS DE IDENTIFICACION CONFIGURADOS.",
					this.configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("CDH");
		}
		if (this.configuracionO2D.getListaAreaTelf() == null) {
			OwnOptionPane.showMessageDialog(this.parent, "NO HAY CODIGOS DE AREAS CONFIGURADOS.",
					this.configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("CDH");
		}
		// Transcode 138 needs c2p acquirer banks, 137 needs p2c banks and bank phones, and 128
		// needs transfer accounts.
		if (this.transcode == 138 && this.configuracionO2D.getBancoAcqcodec2pSize() == 0) {
			OwnOptionPane.showMessageDialog(this.parent, "NO HAY BANCOS DEFINIDOS PARA REALIZAR LA TRANSACCION.",
					this.configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("CDH");
		}
		if (this.transcode == 137) {
			if (this.configuracionO2D.getBancoAcqcodep2cSize() == 0) {
				OwnOptionPane.showMessageDialog(this.parent, "NO HAY BANCOS DEFINIDOS PARA REALIZAR LA TRANSACCION.",
						this.configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("CDH");
			}
			if (this.configuracionO2D.getListaBcoTlf().size() == 0) {
				OwnOptionPane.showMessageDialog(this.parent,
						"NO HAY BANCOS-TELEFONOS DEFINIDOS PARA REALIZAR LA TRANSACCION.",
						this.configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("CDH");
			}
		}
		if (this.transcode == 128 && this.configuracionO2D.getListaCtaTrans().size() == 0) {
			OwnOptionPane.showMessageDialog(this.parent, "NO HAY CUENTAS DEFINIDAS PARA REALIZAR LA TRANSACCION.",
					this.configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("CDH");
		}
		// With the multiempresa section inactive, validation ends after the list checks.
		if (!this.sistConfiguracion.isActivada())
			return;
		// These locals shadow the fields of the same names, so the terminales and descripcion
		// fields are not updated here.
		String terminales = this.sistConfiguracion.getTermCod();
		String descripcion = this.sistConfiguracion.getDescripcion();
		StringTokenizer valor = new StringTokenizer(terminales, ",");
		StringTokenizer desc = new StringTokenizer(descripcion, ",");
		// termCod must be non-empty and have as many comma items as the description. Example:
		// "001,002" with "A,B" gives 2 and 2, so it passes; "001,002" with "A" falls through to
		// the error dialog.
		if (!"".equals(terminales) && valor.countTokens() == desc.countTokens()) {
			// vtId must equal one of the comma items of termCod. An empty vtId skips
			// this check.
			if (this.datosOrigenDestino.getVtId().length() > 0
					&& !contieneTerminal(terminales, this.datosOrigenDestino.getVtId())) {
				OwnOptionPane.showMessageDialog(this.parent,
						"Error en archivo de configuraci\u00f3n (vposconf.ini).Por favor verifique la secci\u00f3n multiempresa.",
						"Vpos", JOptionPane.ERROR_MESSAGE);
				throw new VposUniversalException("Error en archivo de configuraci\u00f3n");
			}
			return;
		}
		OwnOptionPane.showMessageDialog(this.parent,
				"Error en archivo de configuraci\u00f3n (vposconf.ini).Por favor verifique la secci\u00f3n multiempresa.",
				"VPos", JOptionPane.ERROR_MESSAGE);
		throw new VposUniversalException("Error en archivo de configuraci\u00f3n");
	}

	/**
	 * Splits on commas and trims both sides before comparing, so the list "001, 002" matches a
	 * vtId of "002".
	 */
	private static boolean contieneTerminal(String terminales, String vtId) {
		StringTokenizer st = new StringTokenizer(terminales, ",");
		while (st.hasMoreTokens()) {
			if (st.nextToken().trim().equals(vtId.trim()))
				return true;
		}
		return false;
	}

	/**
	 * Subclass step that enviar runs only after the dialog is accepted and the pending check
	 * passes.
	 */
	protected abstract void accion() throws VposUniversalException;

	public boolean isAceptar() {
		return this.aceptar;
	}

	/**
	 * An interruption ends the wait early and is swallowed, so the thread's interrupted status is
	 * not set again.
	 */
	protected void sleep(int tiempoEspera) {
		try {
			Thread.sleep(tiempoEspera);
		} catch (InterruptedException e) {
		}
	}

	public DatosOrigenDestino getDatosOrigenDestino() {
		return datosOrigenDestino;
	}

}
