/*
 * Runs a void as a Swing option within the AbstractOpcion flow and maps the result into the shared
 * transaction fields. The constructor loads the configuration, resolves the vtId and stores the
 * control record text. iniciarProceso parses that text and takes the sequence number from it.
 * procesar calls ejecutar, which sends PresidentsAnulacion and copies its response into
 * datosTransaccion, and then prints the voucher when printing applies. Failures are stored in
 * excOpcion rather than thrown, except during construction.
 */
package ve.com.megasoft.presidents.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.txn.PresidentsAnulacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Util;

public class PresidentsAnulacionFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PresidentsAnulacionFront.class);
	
	private ConfiguracionVP sistConfiguracion = null;
	private String cedula = "";
	private String vtId = "";
	private ConfiguracionPresidents configuracionPresidents = null;
	private PresidentsAnulacion presidentsAnulacion = null;
	private DatosPresidents datosPresidents = new DatosPresidents();

	private RegistroControlBean registroControlBean = new RegistroControlBean();
	private DecimalFormat df=null;
	
	public PresidentsAnulacionFront(JFrame parent, VPosInterna vpos,
			String cedula, String registroControl, String vtId) throws VposUniversalException {
		super(parent);

		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			configuracionPresidents = ConfiguracionPresidents.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			// A failure is reported to the caller.
			throw new VposUniversalException(e.getMessage());
		}

		// The internal transaction code is 159, while the result copied into datosTransaccion is
		// typed "161".
		datosPresidents.setTransCode(159);

		try {
			// A vtId that VPosInterna cannot resolve makes construction fail with a
			// VposUniversalException.
			this.vtId = vpos.obtenerVtId(vtId);
		} catch (Exception e) {
			// If the vtId can't be resolved, the failure is reported to the caller.
			throw new VposUniversalException(e.getMessage());
		}
		this.cedula = cedula;
		// Only the raw text is stored here; its tags are parsed in iniciarProceso.
		registroControlBean.setTextoRegistro(registroControl);
	}

	@Override
	public void iniciarProceso() {
		try {
			// If the check throws, the option returns without filling vtId, cedula or the sequence
			// number in datosPresidents.
			validarVtidMultiempresaOFallar();
		} catch (VposUniversalException e) {
			return;
		}

		datosPresidents.setVtId(vtId);
		datosPresidents.setCedulaIdentidad(cedula);
		
		try {
			// The control record's sequence number becomes the one sent in the void; a parse error
			// is stored in excOpcion rather than thrown.
			registroControlBean.extraerTag();
			datosPresidents.setNumSeqX(registroControlBean.getNumSeq());
		} catch (VPosException e) {
			excOpcion = new VposUniversalException(e.getMessage());
		}
	}

	@Override
	public boolean procesar() throws VposUniversalException {

		// The net effect is that an inactive system always uses its own configured vtId; an active
		// system keeps the vtId resolved in the constructor.
		if (!sistConfiguracion.isActivada() || vtId.length()>0) {
			if (!sistConfiguracion.isActivada()) {
				this.vtId = sistConfiguracion.getVtId();
				datosPresidents.setVtId(this.vtId);
			}
		}

		ejecutar();

		// Printing also needs an active printer and a voucher path; if either is missing,
		// flagImpresion is cleared.
		if (configuracion.isImpresoraActiva()) {
			if (datosPresidents.getPathVoucher().length() == 0)
				flagImpresion = false;
		} else
			flagImpresion = false;

		if (flagImpresion) {
			ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(datosPresidents.getPathVoucher()), configuracion.getTop(), configuracion.getLeft());
			//Tomo la excepcion de la opcion interna
			if (img.getExcActivacion() != null) {
				excOpcion = new VposUniversalException(img.getExcActivacion().getMessage());
			}
		}

		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		try {

			// A new configuration is read from ConfiguracionVU's path each time, replacing the
			// instance loaded in the constructor.
			configuracionPresidents = new ConfiguracionPresidents(ConfiguracionVU.getRutaConf());

			presidentsAnulacion = new PresidentsAnulacion(parent, configuracion, configuracionPresidents, datosPresidents, registroControlBean);
			presidentsAnulacion.enviar();
			
			// If the void recorded an error, the method returns before filling datosTransaccion,
			// so none of the result fields below are set.
			if (presidentsAnulacion.getExcPresidents() != null) {
				excOpcion = new VposUniversalException(presidentsAnulacion.getExcPresidents().getMessage());
				return;
			}
			
			String data= "";

			datosTransaccion.setCodRespuesta(datosPresidents.getCodRespuesta());
			datosTransaccion.setMensajeRespuesta(datosPresidents.getMensajeRespuesta());
			datosTransaccion.setTipoTransaccion("161");
			datosTransaccion.setTipoProducto("BANCO EJEMPLO MOVIL");
			datosTransaccion.setTerminalVirtual(datosPresidents.getVtId());
			datosTransaccion.setNombreVoucher(datosPresidents.getPathVoucher());
			datosTransaccion.setCopiaVoucher(datosPresidents.isSoloVoucherCliente());
			   
            try {			     
				// The shared amount format is cloned so this call works on its own instance. The
				// separators are then removed, so if the format gives "1.234,50", the amount field
				// becomes "123450". If formatting fails, the amount is left empty.
				df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
		        data = df.format(datosPresidents.getMontoCompra());
		        
		        data = Util.replace(data, ",", "");
		        data = Util.replace (data, ".", "");
			} catch (Exception e) {
			}  
            datosTransaccion.setMontoTransaccion(data);

			datosTransaccion.setTipoMoneda(datosPresidents.getTipoMoneda() + "");
			datosTransaccion.setDescrMoneda(datosPresidents.getDescrMoneda());
			datosTransaccion.setFechaTransaccion(datosPresidents.getFechaMs());
			datosTransaccion.setHoraTransaccion(datosPresidents.getHoraMs());
			datosTransaccion.setNumSeq(datosPresidents.getNumSeq());
			
			// An authName of "0" skips the acquirer lookup, so code and name stay unset; otherwise
			// the name is looked up from the code just stored.
			if (!datosPresidents.getAuthName().equals("0")){
                datosTransaccion.setCodigoAdquiriente(sistConfiguracion.getCodigoAdquiriente(datosPresidents.getAuthName()));
                datosTransaccion.setNombreAdquiriente(sistConfiguracion.getNombreAdquiriente(datosTransaccion.getCodigoAdquiriente()));
			}
			
			datosTransaccion.setNumeroLote(datosPresidents.getLote() + "");
			datosTransaccion.setCodigoAfiliacion(datosPresidents.getAfiliacion());
			datosTransaccion.setTid(datosPresidents.getTerminal());
			datosTransaccion.setAuthId(datosPresidents.getAuthId());
			// The reference number carries the OTP code.
			datosTransaccion.setNumeroReferencia(datosPresidents.getCodigoOTP());

		} catch (VPosException e) {
			// Both exception types end up in excOpcion, so ejecutar itself does not throw.
			excOpcion = new VposUniversalException(e.getMessage());
		} catch (VposUniversalException e) {
			excOpcion = new VposUniversalException(e.getMessage());
		}
	}

}
