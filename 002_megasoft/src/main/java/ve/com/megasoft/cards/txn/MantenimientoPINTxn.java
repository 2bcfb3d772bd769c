package ve.com.megasoft.cards.txn;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.cards.forma.DialogoSolicitud;
import ve.com.megasoft.cards.forma.DialogoSolicitudBase;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Transaccion de mantenimiento de PIN.
 */
public class MantenimientoPINTxn  extends AbstractTransaccion {

	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(MantenimientoPINTxn.class);

	/** The configuracion logon. */
	protected ConfiguracionLogon configuracionLogon = null;

	/** The dialogo. */
	protected DialogoSolicitudBase dialogo;	
	
	/** The pinpad. */
	protected Pinpad pinpad = null;
	
	/** The opcion. */
	protected String opcion = "";
	
	/** The banda. */
	protected Banda banda = null;
	
	/** The track2. */
	protected String track2 = "";
	
	/** The pin pad idx. */
	protected int pinPadIdx = 0;
	
	/** The wk. */
	protected String wk = "";
	
	/** The pin block. */
	protected String pinBlock = "";	
	
	/** The pin block nuevo. */
	protected String pinBlockNuevo = "";
	
	/** The pin block confirmado. */
	protected String pinBlockConfirmado = "";	
	
	/**
	 * Class constructor.
	 * 
	 * @param parent the parent
	 * @param vpos the vpos
	 * @param configuracion the configuracion
	 * @param resourceFile the resource file
	 * 
	 * @throws VposUniversalException the vpos universal exception
	 */
	public MantenimientoPINTxn(JFrame parent,
							 VPosInterna vpos,
							 ConfiguracionVU configuracion,
							 String resourceFile)
		throws VposUniversalException
	{
		super(parent,
			  vpos,
			  configuracion,
			  resourceFile,
			  "",
			  "");

		log.info("constructor - 1"); 
	}

	/**
	 * Metodo que envia la transaccion para autorizacion.
	 * 
	 * @return true, if successful
	 * @throws VposUniversalException the vpos universal exception
	 */
	public boolean enviar() throws VposUniversalException {
		dialogo();

		// accion() runs only when the dialog was accepted and the inactivity timer has not fired.
		// Inactivity is reported as "AM" ahead of a plain cancel, "B10". Reaching the return means
		// aceptar is true.
		if (!TimerInactividadUniversal.isIndTimeInactividad() && (aceptar)) {
			try {
				accion();
			} catch (VposUniversalException e) {
				// Only messages longer than four characters are logged. Short codes such as "AM"
				// or "B10" are rethrown without a log entry.
				if (e.getMessage().length() > 4)
					log.error("", e);

				throw e;
			}
		}else
			if (TimerInactividadUniversal.isIndTimeInactividad())
				throw new VposUniversalException("AM");
			else
				throw new VposUniversalException("B10");

		return aceptar;
	}
	
	/**
	 * Metodo para lanzar la transaccion una vez validada.
	 * Sin accion en esta clase.
	 */
	protected void accion() throws VposUniversalException {
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////
// VIRTUALES	
////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Metodo para cargar todas las variables de configuracion MS de acuerdo a los argumentos de llamada.
	 */
	protected void dialogo() throws VposUniversalException {
		
		// Special fields must be loaded before the dialog is built, and the timer starts before
		// the user can interact.
		initCampos();
		TimerInactividadUniversal.start();

		// A new dialog is built only in classic mode without the virtual keyboard. Otherwise the
		// current value of the dialogo field is used as is.
		if (!ConfiguracionVU.isModoAmpliado() && !ConfiguracionVU.isTecladoVirtual())
			dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos, configuracion);

		datos = dialogo.getDatosExternos();
		
		aceptar = dialogo.isButtonFlag();

		// An identity number given by the caller is kept, and the one typed in the dialog is used
		// only when none was given. With multi-company active, a caller-supplied vtId overrides
		// datos[8] so later validations use it.
		if (aceptar && cedula.length() == 0)
			cedula = datos[0];

		//Si se indico un Vtid forzarlo para las validaciones
		if (vpos.getSistConfiguracion().isActivada() && seIndicoVtId())
			datos[8] = vtId;
	}

	/**
	 * Inicializa los campos especiales del dialogo.
	 */
	protected void initCampos() throws VposUniversalException {
		// Key "1" carries a caller-supplied identity number into the dialog.
		if (!"".equals(cedula))
			ceMap.put("1", new CamposEspeciales(cedula, 3));

		//Procesamiento especial si esta activado MS
		if (vpos.getSistConfiguracion().isActivada()) {
			terminales = vpos.getSistConfiguracion().getTermCod();
			descripcion = vpos.getSistConfiguracion().getDescripcion();

			StringTokenizer valor = new StringTokenizer(terminales, ",");
			StringTokenizer desc = new StringTokenizer(descripcion, ",");

			// Terminal codes and descriptions are parallel comma lists and must be non-empty with
			// equal counts. For example, "T1,T2" with "A,B" passes, while "T1,T2" with "A" shows
			// the error and throws.
			if(("".equals(terminales) || "".equals(descripcion)) || 
					valor.countTokens() != desc.countTokens()){
				OwnOptionPane.showMessageDialog(parent, 
						"Error en archivo de configuración (vposconf.ini)." +
						"Por favor verifique la sección multiempresa." , 
						"VPos - Cards", 
						JOptionPane.ERROR_MESSAGE);
				throw new VposUniversalException("Error en archivo de configuración");
			}

			if (!"".equals(terminales)) {
				if (seIndicoVtId() && "".equals(datos[8]))
					datos[8] = vtId;

				// A matching company index fixes the field to vtId (type 21). With no match, the
				// field offers the whole terminal/description list (type 2).
				int indice = indiceEmpresa(terminales);
				if (indice > -1)
					ceMap.put(posVtid, new CamposEspeciales(vtId, 21));
				else
					ceMap.put(posVtid, new CamposEspeciales(terminales, descripcion, 2));
			}
		}
	}	
	
	/**
	 * Metodo para abrir el puerto y ejecutar comando logon.
	 */
	protected void ejecutarLogon() throws VPosException {
		ConfiguracionLogon.setVtId(vtId);

		// Logon mode 0 needs the card data set before getLogon() is called: amount "000", account
		// type "0" and authorizer "cards".
		if (vpos.getSistConfiguracion().getLogon() == 0) {
			ConfiguracionLogon.setAmount("000");
			ConfiguracionLogon.setTrack2(track2);
			ConfiguracionLogon.setTipoCuenta("0");
			ConfiguracionLogon.setAuthName("cards");
		}

		ConfiguracionLogon.getLogon();

		if (vpos.getSistConfiguracion().getLogon() == 1) {
			// Mode 1 keeps keys per terminal, and other modes use a single global pair. The master
			// key index must be numeric, or parseInt throws NumberFormatException.
			pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
			wk = ConfiguracionLogon.getWkey(vtId);
		} else {
			pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
			wk = ConfiguracionLogon.getWkey();	
		}
	}
	
	/**
	 * Metodo para instanciar datos dentro de la clase de pin pad correspondiente.
	 */
	protected void instanciarPinpad() throws VPosException {
		try {
			ConfiguracionPinpad.getInstance();

			// Only types 1 and 4 are supported. Any other type fails with "NK", which is rethrown
			// as VPosException carrying the same message.
			switch (configuracionPinpad.getTipo()) {
				case 1:
					pinpad = new Verifone(configuracionPinpad);
					break;
				case 4:
					pinpad = new Ingenico(configuracionPinpad);
					break;
				default:
					log.error("lecturaBanda: Pinpad no definido. Excepcion NK");
					throw new SerialConnectionException("NK");
			}
		} catch (SerialConnectionException e) {
			throw new VPosException(e.getMessage());
		}
	}

}
