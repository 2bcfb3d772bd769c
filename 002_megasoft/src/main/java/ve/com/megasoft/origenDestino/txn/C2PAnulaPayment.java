/*
 * Voids a C2P charge without a form. The constructor loads the origin/destination configuration
 * and trims the inputs. procesar then calls validar, which checks each field, copies it into
 * datosOrigenDestino, and finds the matching control record. After that it sends the void through
 * AnulacionOrigenDestino. Validation failures throw a VPosException carrying the response code. A
 * send failure does not throw; it sets "VS" and procesar still returns true, so callers must read
 * getRespCode. The getters read whichever datosOrigenDestino is current, which after a successful
 * send is the one returned by the process.
 */
package ve.com.megasoft.origenDestino.txn;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.origenDestino.procesos.AbstractProceso;
import ve.com.megasoft.origenDestino.procesos.AnulacionOrigenDestino;
import ve.com.megasoft.util.ArchivoControl;

/**
 * Anulacion de Compras P2P - C2P
 */
public class C2PAnulaPayment {

	private static final Logger log = LogManager.getLogger(C2PAnulaPayment.class);

	private ConfiguracionVP sistConfiguracion = null;

	private ConfiguracionO2D configuracionO2D = null;

	private DatosOrigenDestino datosOrigenDestino = new DatosOrigenDestino();

	private AbstractProceso procesoTransaccion = null;

	private VPosException excOpcion = null;

	private String registroControl = null;

	/**
	 * Stays null until validar finds a control record. procesar passes it to the void process only
	 * after validation succeeds.
	 */
	private RegistroControlBean registroControlBean = null;

	private ArchivoControl archivoControl = null;

	// Beneficiario
	private String tipoIdentificacion = "";

	private String cedulaIdentidad = "";

	// Hasta 13 digitos
	private String numeroTelefono = "";

	/**
	 * Not trimmed, so " 12" fails Integer.parseInt in validar with code "GA".
	 */
	private String numSeqX = "0";

	private String vtId = "";

	protected String reciboComercio = "";

	/**
	 * Constructor de la Anulacion de C2P
	 * 
	 * @param sistConfiguracion configuracion de la interfaz
	 * @param tipoIdentificacion
	 * @param cedulaIdentidad
	 * @param numeroTelefono
	 * @param numSeqX
	 * @param vtId
	 * @throws VPosException
	 */
	public C2PAnulaPayment(ConfiguracionVP sistConfiguracion, String tipoIdentificacion, String cedulaIdentidad,
			String numeroTelefono, String numSeqX, String vtId) throws VPosException {

		// If the configuration cannot be loaded, the error is logged and a VPosException is thrown.
		try {
			// Any exception from loading the configuration becomes code "AA". validar reads the
			// identification types statically, not through this field.
			this.sistConfiguracion = sistConfiguracion;

			configuracionO2D = ConfiguracionO2D.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("Error al cargar la configuracion", e);
			throw new VPosException("AA");
		}

		datosOrigenDestino = new DatosOrigenDestino();

		// A null argument throws NullPointerException here, outside the try block.
		this.vtId = vtId.trim();
		this.tipoIdentificacion = tipoIdentificacion.trim();
		this.cedulaIdentidad = cedulaIdentidad.trim();
		this.numeroTelefono = numeroTelefono.trim();
		this.numSeqX = numSeqX;

	}

	/**
	 * Envia la transaccion de anulacion de un Cobro C2P
	 * 
	 * @return true si la transaccion fue validada y enviada
	 * @throws VPosException
	 */
	public boolean procesar() throws VPosException {
		// validar leaves its failure code, such as "CDD", in datosOrigenDestino, and that code
		// becomes the exception message.
		boolean valido = validar();

		if (!valido) {
			throw new VPosException(datosOrigenDestino.getCodRespuesta());
		}

		try {

			procesoTransaccion = new AnulacionOrigenDestino(sistConfiguracion, datosOrigenDestino, registroControlBean);

			procesoTransaccion.enviarTrxHost();

			datosOrigenDestino = procesoTransaccion.getDatosOrigenDestino();

		} catch (VPosException e) {
			// The exception is kept in excOpcion and the method falls through to return true.
			// datosOrigenDestino stays as the request object, now with "VS".
			datosOrigenDestino.setCodRespuesta("VS");
			excOpcion = e;

		}

		return true;
	}

	/**
	 * Checks run in order: identification type, cedula, phone, sequence, vtId, control record.
	 * Each returns false at the first failure, except the control record section, which records
	 * its code and still returns at the end.
	 */
	private boolean validar() {

		try {

			/**
			 * Valida el tipo de identificacion del beneficiario
			 */
			if (tipoIdentificacion.length() == 0) {
				datosOrigenDestino.setCodRespuesta("CDD");
				datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("CDD"));
				return false;
			} else {

				// The type must equal one of the configured keys.
				Object[] valores = ConfiguracionO2D.getListaTipoIdentificacion().keySet().toArray();
				// The type must equal a configured key's string exactly, including case. Any
				// exception in this block maps to "GAN".
				if (Arrays.stream(valores).noneMatch(v -> String.valueOf(v).equals(tipoIdentificacion))) {
					datosOrigenDestino.setCodRespuesta("CDD");
					datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("CDD"));
					return false;
				}

				datosOrigenDestino.setTipoIdentificacion(tipoIdentificacion);
			}
		} catch (Exception e) {
			log.error("Error al instanciar ClienteBioPago", e);
			datosOrigenDestino.setCodRespuesta("GAN");
			datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("GAN"));
			return false;
		}

		/**
		 * Valida el numero de cedula
		 */
		if (cedulaIdentidad.length() < 1 || cedulaIdentidad.length() > 13) {
			log.error("cedula con longitud invalida");
			datosOrigenDestino.setCodRespuesta("CDC");
			datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("CDC"));
			return false;
		} else {

			try {
				Long.parseLong(cedulaIdentidad);
			} catch (NumberFormatException e) {
				log.error("error", e);
				datosOrigenDestino.setCodRespuesta("CDE");
				datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("CDE"));
				return false;
			}

			datosOrigenDestino.setCedulaIdentidad(cedulaIdentidad);
		}

		/**
		 * Valida el numero de telefono del beneficiario longitud: 1 a 13
		 */
		if (numeroTelefono.length() < 1 || numeroTelefono.length() > 13) {
			log.error("numeroTelefono con longitud invalida");
			datosOrigenDestino.setCodRespuesta("CDC");
			datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("CDC"));
			return false;
		} else {
			datosOrigenDestino.setNumeroTelefono(numeroTelefono);
		}

		/**
		 * Valida el numero de secuencia
		 */
		int seqNumX = 0;
		try {
			seqNumX = Integer.parseInt(numSeqX);
		} catch (Exception e) {
			datosOrigenDestino.setCodRespuesta("GA");
			datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("GA"));
			return false;
		}

		datosOrigenDestino.setNumSeqX(seqNumX);

		// Modo
		datosOrigenDestino.setModo("4");

		/**
		 * Valida el vtId
		 */
		if (vtId.trim().length() == 0) {
			datosOrigenDestino.setCodRespuesta("IA");
			datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("IA"));
			return false;
		} else {
			datosOrigenDestino.setVtId(vtId);
		}

		boolean codRet = true;
		try {
			archivoControl = new ArchivoControl();

			// Looks up the record by sequence text and vtId. An empty result or any exception
			// gives "ML".
			registroControl = archivoControl.isAnulacion(sistConfiguracion, datosOrigenDestino.getNumSeqX() + "",
					datosOrigenDestino.getVtId());

			if (registroControl.length() == 0) {
				datosOrigenDestino.setCodRespuesta("ML");
				datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("ML"));
				codRet = false;
			} else {

				registroControlBean = new RegistroControlBean();
				registroControlBean.setTextoRegistro(registroControl);
				registroControlBean.extraerTag();

				// A phone mismatch sets "MN". The bean and the product name are still stored, but
				// validation fails.
				if (!registroControlBean.getTelefonoEmisor().equals(numeroTelefono)) {

					/**
					 * Numero de telefono digitado debe coincidir con numero de telefono del registro de control
					 * 
					 */
					datosOrigenDestino.setCodRespuesta("MN");
					datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("MN"));
					codRet = false;
				}

				datosOrigenDestino.setProducto(registroControlBean.getCardName());
			}
		} catch (Exception e) {
			datosOrigenDestino.setCodRespuesta("ML");
			datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError("ML"));
			codRet = false;
		}

		return codRet;
	}

	/**
	 * Returns the code from the current datosOrigenDestino: a validation code, "VS", or the host's
	 * code after a successful send.
	 */
	public String getRespCode() {
		return datosOrigenDestino.getCodRespuesta();
	}

	public String getDescripcionRespuesta() {
		return datosOrigenDestino.getMensajeRespuesta();
	}

	public String getReciboComercio() {
		// Also caches the receipt in reciboComercio on every call.
		reciboComercio = datosOrigenDestino.getReciboComercio();
		return reciboComercio;
	}

	public int getNumSeq() {
		return datosOrigenDestino.getNumSeq();
	}
	
	public String getFechaMs() {
		return datosOrigenDestino.getFechaMs();
	}
	
	public String getHoraMs() {
		return datosOrigenDestino.getHoraMs();
	}
	
	public String getAuthName(){
           return datosOrigenDestino.getAuthName();
       }

	public String getLote(){
		return datosOrigenDestino.getLote();
	}
	
	public String getAfiliacion(){
		return datosOrigenDestino.getAfiliacion();
	}
	
	public String getTerminal(){
		return datosOrigenDestino.getTerminal();
	}
	
}
