/*
 * Checks the inputs for voiding a payment and sends the void to the host. The constructor only
 * stores the trimmed inputs. procesar first calls validar, which checks each field in a fixed
 * order and copies the accepted values into datosPresidents. validar also finds the control record
 * for the sequence number and vtId and parses it into registroControlBean. Only then is
 * AnulacionPresidents built from that bean and the data and sent. The getters read the response
 * from datosPresidents, which procesar replaces with the host's result, so they are meant to be
 * called after procesar.
 */
package ve.com.megasoft.presidents.opcion;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.procesos.AbstractProceso;
import ve.com.megasoft.presidents.procesos.AnulacionPresidents;
import ve.com.megasoft.presidents.txn.PresidentsCompraConfirmacion;
import ve.com.megasoft.util.ArchivoControl;

public class PresidentsAnulaPayment {
	private static final Logger log = LogManager.getLogger(PresidentsAnulaPayment.class);

	private ConfiguracionVP sistConfiguracion = null;
	private ConfiguracionPresidents configuracionPresidents = null;
	private DatosPresidents datosPresidents = new DatosPresidents();
	private AbstractProceso procesoTransaccion = null;
	private VPosException excOpcion = null;

	private String registroControl = null;
	/**
	 * Filled only by validar from the control file; procesar passes it to AnulacionPresidents, so
	 * the void depends on validar having run first.
	 */
	private RegistroControlBean registroControlBean = null;
	private ArchivoControl archivoControl = null;

	private String tipoIdentificacion = "";
	private String cedulaIdentidad = "";
	private String codigoOTP = "";
	private String numSeqX ="0";
	private String modoCaptura = "";
	private String vtId = "";
	protected String reciboComercio = "";

	private int modoCapturaProceso = 0;

	private DecimalFormat df=null;

	public PresidentsAnulaPayment (ConfiguracionVP sistConfiguracion, String tipoIdentificacion, 
			String cedulaIdentidad, String codigoOTP, String numSeqX, String modoCaptura, String vtId) 
	throws VPosException {
		try {
			this.sistConfiguracion = sistConfiguracion;
			configuracionPresidents = ConfiguracionPresidents.getInstance();
		} catch (Exception e) {
			// If the configuration cannot be obtained, the input fields keep their defaults, so
			// validar later rejects at the first check with CDD because tipoIdentificacion is
			// empty.
			return;
		}

		datosPresidents = new DatosPresidents();
		// Each of these calls throws NullPointerException on a null argument. numSeqX is stored
		// untrimmed, so a value such as " 5" later fails Integer.parseInt and is rejected with GA.
		this.modoCaptura = modoCaptura.trim();
		this.vtId = vtId.trim();
		this.tipoIdentificacion = tipoIdentificacion.trim();
		this.cedulaIdentidad = cedulaIdentidad.trim();
		this.codigoOTP = codigoOTP.trim();
		this.numSeqX = numSeqX;
	}

	/**
	 * A validation failure is thrown with the stored response code. A host failure is not thrown:
	 * it only sets the response code and keeps the exception, and the method still returns true.
	 */
	public boolean procesar() throws VPosException {
		if (!validar()) {
			throw new VPosException(datosPresidents.getCodRespuesta());
		}

		try {
			procesoTransaccion = new AnulacionPresidents(sistConfiguracion, datosPresidents, registroControlBean);
			procesoTransaccion.enviarTrxHost();
			datosPresidents = procesoTransaccion.getDatosPresidents();
		} catch (VPosException e) {
			// Replaces whatever code was stored with
			// PresidentsCompraConfirmacion.CONSULTANDO_PAGO_BANCO, so callers read that code
			// through getRespCode after a failed send.
			datosPresidents.setCodRespuesta(PresidentsCompraConfirmacion.CONSULTANDO_PAGO_BANCO);
			excOpcion = e;
		}

		return  true;
	}

	/**
	 * Stops at the first failing check and leaves its code and message text from TablaMensajes in
	 * datosPresidents; true means every field passed and the control record was found and matched
	 * the OTP.
	 */
	private boolean validar() {
		/*
		 * tipoidentificacion
		 * cedulaidentidad
		 * codigo OTP
		 * Modo Captura
		 * VtId
		 * Control Archivo
		 * */

		try {
			// validacion tipo identificacion
			if (tipoIdentificacion.length() == 0) {
				datosPresidents.setCodRespuesta("CDD");
				datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("CDD"));
				return false;
			}
			Object[] valores = configuracionPresidents.getListaTipoIdent().keySet().toArray(); 
			String tiposIdent = Arrays.toString(valores);

			// The match is a substring search over the bracketed key list, so with keys V and E
			// the text is "[V, E]" and any value found anywhere in that text is accepted.
			if(tiposIdent.indexOf(tipoIdentificacion)==-1)
			{
				datosPresidents.setCodRespuesta("CDD");
				datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("CDD"));
				return false;
			}
			datosPresidents.setTipoIdentificacion(tipoIdentificacion);

		} catch (Exception e) {
			log.error("Error al instanciar ClienteBioPago",e);
			datosPresidents.setCodRespuesta("GAN");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GAN"));
			return false;
		}

		// validacion ceula identidad
		if (cedulaIdentidad.length() < 1 || cedulaIdentidad.length() > 13) {
			log.error("cedula con longitud invalida");
			datosPresidents.setCodRespuesta("CDC");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("CDC"));
			return false;
		}

		try {
			// Long.parseLong also accepts a leading sign, so "-123" passes this numeric check.
			Long.parseLong(cedulaIdentidad);
		} catch (NumberFormatException e) {
			log.error("error", e);

			datosPresidents.setCodRespuesta("CDE");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("CDE"));
			return false;
		}

		datosPresidents.setCedulaIdentidad(cedulaIdentidad);

		// Codigo OTP
		if (codigoOTP.length() < 1 || codigoOTP.length() > 13) {
			log.error("codigoOTP con longitud invalida");

			datosPresidents.setCodRespuesta("CDC");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("CDC"));
			return false;
		}
		datosPresidents.setCodigoOTP(codigoOTP);
		
		// Codigo NumSeqX
		int seqNumX = 0;
		try {
			seqNumX = Integer.parseInt(numSeqX);
		} catch (Exception e) {
			datosPresidents.setCodRespuesta("GA");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GA"));
			return false;
		}
		datosPresidents.setNumSeqX(seqNumX);
			
		// modoCaptura
		try {
			modoCapturaProceso = Integer.parseInt(modoCaptura);
		} catch (Exception e) {
			datosPresidents.setCodRespuesta("GA");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GA"));
			return false;
		}
		// solo se aceptan los modos de captura 2 y 4
		if (modoCapturaProceso != 2 &&
				modoCapturaProceso != 4) {
			datosPresidents.setCodRespuesta("GA");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("GA"));
			return false;
		}

		datosPresidents.setModoCaptura(modoCapturaProceso);

		if (vtId.trim().length() == 0) {
			datosPresidents.setCodRespuesta("IA");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("IA"));
			return false;
		}

		datosPresidents.setVtId(vtId);
		
		boolean codRet = true;
		try {
			archivoControl = new ArchivoControl();
			// Looks up the transaction to void by sequence number and vtId; an empty result means
			// no matching record and gives ML.
			registroControl = archivoControl.isAnulacion(sistConfiguracion,
					datosPresidents.getNumSeqX()+"", datosPresidents.getVtId());
			if (registroControl.length() == 0) {
				datosPresidents.setCodRespuesta("ML");
				datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("ML"));
				codRet = false;
			} else {
				registroControlBean = new RegistroControlBean();
				registroControlBean.setTextoRegistro(registroControl);
				registroControlBean.extraerTag();

				// The record's authorization id must equal the OTP entered, otherwise the void is
				// refused with MN.
				if (!registroControlBean.getAuthId().equals(codigoOTP)) {
					datosPresidents.setCodRespuesta("MN");
					datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("MN"));
					codRet = false;
				}
			}
		} catch (Exception e) {
			// Any failure while reading or parsing the control record is also reported as ML, the
			// same code as a missing record.
			datosPresidents.setCodRespuesta("ML");
			datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError("ML"));
			codRet = false;
		}

		return codRet;
	}

	public String getRespCode() {
		return datosPresidents.getCodRespuesta();
	}

	public String getDescripcionRespuesta() {
		return datosPresidents.getMensajeRespuesta();
	}

	public String getCodigoOTP() {
		return datosPresidents.getCodigoOTP();
	}

	public String getReciboComercio() {
		// Reads datosPresidents on every call, so it returns the receipt of the last procesar
		// result.
		reciboComercio = datosPresidents.getReciboComercio();
		return reciboComercio;
	}

	public int getNumSeq() {
		return datosPresidents.getNumSeq();
	}

	public String getFechaMs() {
		return datosPresidents.getFechaMs();
	}
	public String getHoraMs() {
		return datosPresidents.getHoraMs();
	}

	public String getAuthName() {
		return datosPresidents.getAuthName();
	}

	public String getLote() {
		return datosPresidents.getLote();
	}

	public String getAfiliacion() {
		return datosPresidents.getAfiliacion();
	}

	public String getTerminal() {
		return datosPresidents.getTerminal();
	}

	public String getCodigoAdquiriente() {
		return datosPresidents.getCodigoAdquiriente();
	}
}
