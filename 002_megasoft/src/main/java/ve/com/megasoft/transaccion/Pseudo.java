package ve.com.megasoft.transaccion;

import java.net.SocketException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.VPosException;

/**
 * La clase Pseudo es una clase abstracta que define el flujo común de las
 * pseudo-transacciones.<br>
 * Extiende a Transaccion.
 *
 */
public abstract class Pseudo extends Transaccion {

	/**
	 * log4j
	 */
	private static final Logger log = LogManager.getLogger(Pseudo.class);

	/**
	 * Código de transacción de logon.
	 */
	private static final int LOGON = 108;

	/**
	 * Registra si ocurrió o no un reverso.
	 */
	protected boolean reversoOn = false;

	/**
	 * Llama al constructor de la clase padre y, si corresponde, elimina la
	 * autorización de extrafinanciamiento.
	 *
	 * @param vtId				identificador transaccional
	 * @param sistConfiguracion	configuracion del sistema
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	public Pseudo(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		// Every pseudo-transaction passes a fixed sequence number of 0 to the parent constructor.
		super(vtId, 0, sistConfiguracion);
		log.info("constructor");
		// The authorization is removed only when the bean's flag is set. A failure is rethrown, so
		// construction fails.
		if (ExtrafinanciamientoBean.isIndicaEliminar()) {
			try{
				ExtrafinanciamientoBean.removeAutorizacion(this.vtId);
			}catch(VPosException vp){
				throw vp;
			}
		}
	}

	/**
	 * Define el flujo de la transacción.<br>
	 * Llama a los métodos: <b>sendPendingAdvice</b>, <b>instanciarISO</b>,
	 * <b>preEnvio</b>, <b>enviar</b>, <b>postEnvio</b>.<br>
	 * Cierra el socket.
	 *
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	@Override
	public void procesar() throws VPosException {
		try {
			// The socket is closed after the pending advices whether they succeed or not. A close
			// failure is raised as "HA" and replaces any earlier exception.
			sendPendingAdvice();
		} catch (VPosException t) {
			log.error("procesar: VPosException", t);
			throw t;
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException se) {
				log.error("procesar: finally SocketException", se);
			}
		}

		try {
			// The order matters: preEnvio fills the ISO object created here, and postEnvio reads
			// the response that enviar stores.
			instanciarISO();
			preEnvio();
			enviar();
			postEnvio();
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();			// Llaves públicas para EMV
		} catch (VPosException t) {
			log.error("procesar: VPosException", t);
			throw t;
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException se) {
				log.error("procesar: finally SocketException", se);
			}
		}
	}

	/**
	 * En esta clase no se usa el método.
	 */
	@Override
	protected void preProceso() throws VPosException {}

	/**
	 * En esta clase no se usa el método.
	 */
	protected void postProceso() throws VPosException {}

	/**
	 * Envía el mensaje al host, creando la marca de reverso si corresponde.<br>
	 * Si el envío falla, elimina la marca cuando aplica y lanza la excepción
	 * correspondiente.
	 *
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	@Override
	protected void enviar() throws VPosException {
		if (log.isDebugEnabled())
			log.debug("inicio");
		try {
			// The reversal mark is created before sending, so it exists if the send fails or no
			// response arrives.
			if (reversoOn) {
				if (log.isDebugEnabled())
					log.debug("reverso");
				crearMarca();
			}
			respMessage = socket.enviarMensaje(reqMessage);
			if (respMessage != null) {
				mensajeIso.getResponse(respMessage);
				voucher = mensajeIso.getVoucher();
			}
		} catch (SocketException s) {
			log.fatal("error", s);
			String response;
			if ("HA".equals(s.getMessage())) {
				eliminarMarca();
				response = "VS";
			} else
				response = transCode == LOGON ? "VL" : "VS";
			tracker.trackerFin(transCode, response, "0", vtId);
			throw new VPosException(response);
		} finally {
			// This runs on success and on failure. When the command carries forcedlogon equal to
			// 1, the logon configuration is reinitialized for all.
			if (mensajeIso.getIsoCmd().getInt("forcedlogon") == 1)
				ConfiguracionLogon.iniConfLogon("todas");
		}
		if (log.isDebugEnabled())
			log.debug("fin");
	}
}
