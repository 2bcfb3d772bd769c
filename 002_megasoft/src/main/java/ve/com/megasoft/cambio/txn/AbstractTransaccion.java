/*
 * Runs the shared flow for change transactions. The constructor loads system and change
 * configuration. enviar then calls dialogo, which first validates configuration in initCampos and
 * then shows a request dialog. After that, enviar checks for a pending transaction with
 * PendienteMS and calls the subclass's accion; CambioPagoMovilTxn routes accion to procesar, which
 * runs EjecutorProcesoMS inside a modal ImagenAccion so the host call happens while a waiting
 * image is shown. The subclass constructor must set transcode, origen and datosCambio before
 * enviar, because dialog choice, validation and the executor all read them.
 */
package ve.com.megasoft.cambio.txn;

import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.cambio.formas.AbstractDialogoBase;
import ve.com.megasoft.cambio.formas.DialogoSolicitudPagoMovilVuelto;
import ve.com.megasoft.cambio.formas.DialogoSolicitudPagoMovilVueltoAmpliado;
import ve.com.megasoft.cambio.formas.DialogoSolicitudPagoMovilVueltoPrivado;
import ve.com.megasoft.cambio.formas.DialogoSolicitudPagoMovilVueltoPrivadoAmpliado;
import ve.com.megasoft.cambio.procesos.AbstractProceso;
import ve.com.megasoft.cambio.procesos.CambioPagoMovil;
import ve.com.megasoft.cambio.util.TimerInactividadCambio;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;

public abstract class AbstractTransaccion {
	private static final Logger				log					= LogManager.getLogger(AbstractTransaccion.class);

	protected static final int				MAXIMO				= 13;

	protected transient ConfiguracionVU		configuracion;
	protected transient ConfiguracionVP		sistConfiguracion;
	protected transient ConfiguracionCambio	configuracionCambio;

	protected transient JFrame				parent;
	protected transient AbstractDialogoBase	dialogo;
	protected transient ImageIcon			imagenEspera;

	protected DatosCambio					datosCambio			= null;
	protected String						terminales			= "";
	protected String						descripcion 		= "";

	// atributos
	protected transient int					transcode;;
	protected transient int					origen;
	protected transient int					modo				= 0;

	protected transient boolean				aceptar;

	protected transient boolean				mostrarDialogo		= true;

	protected VPosException					excTrx				= null;
	protected AbstractProceso				procesoTransaccion	= null;

	/**
	 * Any failure while loading configuration is rethrown as VposUniversalException with the
	 * original message. The constructor also pushes ConfiguracionCambio.timerEsperaOrigen2Destino
	 * into TimerInactividadCambio's shared setting.
	 */
	public AbstractTransaccion(JFrame parent, VPosInterna vpos, ConfiguracionVU configuracion) throws VposUniversalException {
		log.info("constructor");
		this.parent = parent;
		try {
			this.configuracion = configuracion;
			this.sistConfiguracion = ConfiguracionVP.getInstance(ConfiguracionVU.getRutaConf());

			this.configuracionCambio = ConfiguracionCambio.getInstance();
			TimerInactividadCambio.setValSistema(ConfiguracionCambio.timerEsperaOrigen2Destino);
		} catch (Exception e) {
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		this.imagenEspera = ConfiguracionVU.iProcesando;

	}

	/**
	 * Returns true only when the dialog was accepted and accion finished. Returns false when
	 * PendienteMS answers VR or EL, after copying that code and its TablaMensajes text into
	 * datosCambio. Throws AM when TimerInactividadCambio reports inactivity, B10 when the dialog
	 * was not accepted, and VR when the pending check itself fails.
	 */
	public boolean enviar() throws VposUniversalException {
		dialogo();

		if (!TimerInactividadCambio.isIndTimeInactividad() && aceptar) {

			PendienteMS pendienteMS = null;
			try {
				pendienteMS = new PendienteMS(datosCambio.getVtId(), this.sistConfiguracion);
				pendienteMS.procesar();
				if (pendienteMS.getCodRespuesta().contentEquals("VR") || pendienteMS.getCodRespuesta().contentEquals("EL")) {
					datosCambio.setCodRespuesta(pendienteMS.getCodRespuesta());
					datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
					return false;
				}
			} catch (Exception e) {
				throw new VposUniversalException("VR");
			} finally {
				pendienteMS = null;
			}

			try {
				accion();
			} catch (VposUniversalException e) {
				// Only messages longer than four characters are logged, so bare codes such as B10
				// or CDH pass through without a log entry, while longer text such as "Error en
				// archivo de configuración" is recorded with its stack trace.
				if (e.getMessage().length() > 4)
					log.error("", e);
				throw e;
			}
			return aceptar;
		} else if (TimerInactividadCambio.isIndTimeInactividad())
			throw new VposUniversalException("AM");
		else
			throw new VposUniversalException("B10");

	}

	/**
	 * Chooses the resource bundle and dialog class from transcode (134 or 150) and from
	 * ConfiguracionVU.isModoAmpliado, then reads aceptar from the dialog's button flag. Only an
	 * accepted dialog replaces datosCambio with the dialog's copy; the finally drops the dialog
	 * reference either way.
	 */
	protected void dialogo() throws VposUniversalException {
		try {
			initCampos();

			String resourceFile = "ve.com.megasoft.cambio.resources.bundles.";
			switch (transcode) {
			case 134:
				resourceFile += "TrxPagoMovilVuelto";
				break;
			case 150:
				resourceFile += "TrxPagoMovilVueltoPrivado";
				break;
			}

			if (ConfiguracionVU.isModoAmpliado()) {
				switch (transcode) {
				case 134:
					dialogo = new DialogoSolicitudPagoMovilVueltoAmpliado(parent, ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);
					break;
				case 150:
					dialogo = new DialogoSolicitudPagoMovilVueltoPrivadoAmpliado(parent, ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);
					break;
				}
			} else {

				switch (transcode) {
				case 134:
					dialogo = new DialogoSolicitudPagoMovilVuelto(parent, ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);
					break;
				case 150:
					dialogo = new DialogoSolicitudPagoMovilVueltoPrivado(parent, ConfiguracionVU.getInstance(), resourceFile, datosCambio, origen);
					break;
				}
			}

			this.aceptar = dialogo.isButtonFlag();

			if (aceptar == false)
				return;
			this.datosCambio = dialogo.getDatosCambio();

		} finally {
			dialogo = null;
		}
	}

	/**
	 * Shows ImagenAccion, whose modal setVisible holds this call until the executor's activar has
	 * ended. Any exception the executor stored is read back afterwards and rethrown with its
	 * message.
	 */
	protected void procesar() throws VposUniversalException {

		log.info("inicio");
		ImagenAccion img = new ImagenAccion(parent, "Transacción en proceso", imagenEspera, new EjecutorProcesoMS(datosCambio), configuracion.getTop(), configuracion.getLeft());

		Exception exc = img.getExcActivacion();
		if (exc != null)
			throw new VposUniversalException(exc.getMessage());
		log.info("fin");
	}

	/**
	 ********************************************************************** 
	 * Valida la configuracion requerida antes de mostrar el dialogo
	 **********************************************************************
	 */
	protected void initCampos() throws VposUniversalException {
		// Each missing prerequisite shows a message to the user and throws CDH; the bank list is
		// required only for transcode 134.
		if (ConfiguracionCambio.getListaTipoIdentificacion().size() == 0) {
			OwnOptionPane.showMessageDialog(parent, "NO HAY TIPOS DE IDENTIFICACION CONFIGURADOS.", configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("CDH");
		}

		if (configuracionCambio.getListaAreaTelf() == null) {
			OwnOptionPane.showMessageDialog(parent, "NO HAY CODIGOS DE AREAS CONFIGURADOS.", configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("CDH");
		}

		switch (transcode) {
		case 134:
			if (configuracionCambio.getBancoAcqcodec2pSize() == 0) {
				OwnOptionPane.showMessageDialog(parent, "NO HAY BANCOS DEFINIDOS PARA REALIZAR LA TRANSACCION.", configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("CDH");
			}
			break;
		}

		// SE VALIDA LA CONFIGURACION DE MULTIEMPRESA
		if (!sistConfiguracion.isActivada()) {
			// With multi-company mode off, the terminal list and vtId are not checked at all.
			return;
		}

		// Terminal codes and descriptions are parallel comma lists and must have the same count:
		// "001,002" with "Norte,Sur" gives 2 and 2 and passes, while an empty code list or
		// "001,002" with "Norte" fails.
		String terminales = sistConfiguracion.getTermCod();
		String descripcion = sistConfiguracion.getDescripcion();
		StringTokenizer valor = new StringTokenizer(terminales, ",");
		StringTokenizer desc = new StringTokenizer(descripcion, ",");
		if ("".equals(terminales) || valor.countTokens() != desc.countTokens()) {
			OwnOptionPane.showMessageDialog(this.parent, "Error en archivo de configuración (vposconf.ini)." + "Por favor verifique la sección multiempresa.", "VPos", JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException("Error en archivo de configuración");
		}

		// An empty vtId skips the membership check. Tokens are trimmed before comparing, so " 002"
		// in the list matches vtId "002", but vtId itself is compared as it stands.
		if (datosCambio.getVtId().length() <= 0) {
			return;
		}
		// vtId must equal one of the comma-separated terminal codes.
		boolean encontrado = false;
		while (valor.hasMoreTokens()) {
			if (valor.nextToken().trim().equals(datosCambio.getVtId()))
				encontrado = true;
		}
		if (!encontrado) {
			OwnOptionPane.showMessageDialog(this.parent, "Error en archivo de configuración (vposconf.ini)." + "Por favor verifique la sección multiempresa.", "Vpos", JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException("Error en archivo de configuración");
		}
	}

	/**
	 **********************************************************************************************
	 * Función para activar la imagen que representa el estado de "ESPERANDO"
	 **********************************************************************************************
	 */

	protected abstract void accion() throws VposUniversalException;

	/**
	 * Reflects the last dialog's button flag, so it is meaningful only after enviar has called
	 * dialogo.
	 */
	public boolean isAceptar() {
		return aceptar;
	}

	// ****************************Clase ejecutora
	class EjecutorProcesoMS extends AbstractClaseGenerica {
		/**
		 * Executor that procesar runs inside ImagenAccion; it reads sistConfiguracion from the
		 * enclosing transaction and writes its procesoTransaccion.
		 */
		public EjecutorProcesoMS(DatosCambio datosCambio) {
			super(datosCambio);
		}

		@Override
		public void activar() throws VposUniversalException {

			boolean aceptar = true;
			try {
				// The code comes from datosCambio, not the outer transcode field; only 134 starts
				// CambioPagoMovil, and any other code returns without contacting the host.
				int transcode = datosCambio.getTransCode();
				switch (transcode) {
				// ==================== CAMBIO PAGO MOVIL =======================
				// PAGO MOVIL VUELTO
				case 134:
					procesoTransaccion = new CambioPagoMovil(sistConfiguracion, datosCambio);
					procesoTransaccion.enviarTrxHost();
					// This assigns the datosCambio field inherited from AbstractClaseGenerica,
					// which takes precedence over the enclosing transaction's field of the same
					// name.
					datosCambio = procesoTransaccion.getDatosCambio();
					// ======================================================================
				}
			} catch (VPosException e) {
				// A host failure marks the data with VS and rethrows the message, so ImagenAccion
				// stores it and procesar raises it again.
				datosCambio.setCodRespuesta("VS");
				throw new VposUniversalException(e.getMessage());
			}

			if (procesoTransaccion != null)
				procesoTransaccion = null;
		}
	}

	/**
	 * An interruption ends the wait early and is ignored.
	 */
	protected void sleep(int tiempoEspera) {
		try {
			Thread.sleep(tiempoEspera);
		} catch (InterruptedException e) {
		}
	}

	public DatosCambio getDatosCambio() {
		return datosCambio;
	}
}
