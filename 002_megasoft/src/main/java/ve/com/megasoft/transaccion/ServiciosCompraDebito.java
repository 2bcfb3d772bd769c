package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

/**
 * La clase ServiciosCompraDebito procesa los datos de la tarjeta y
 * construye el mensaje de compra de servicios de debito para enviarlo
 * al autorizador.<br>
 * extends <a href="Debito.html"><i>Debito</i></a>
 *
 */
public class ServiciosCompraDebito extends Debito {

	/**
	 * log4j
	 */
	private static final Logger log = LogManager.getLogger(ServiciosCompraDebito.class);

	/**
	 * Llama al constructor de la clase padre
	 *
	 * @param vtId					identificador transaccional
	 * @param numseq				secuencia
	 * @param amount				monto de la transaccion
	 * @param cedula				cedula del tarjetahabiente
	 * @param tipoCuenta			tipo de cuenta
	 * @param cvv2					codigo de seguridad de la tarjeta
	 * @param banda					estructura que almacena datos de la banda magnetica (TRACK1)
	 * @param sistConfiguracion		configuracion del sistema.
	 * @param tarjeta				lector de tarjeta
	 * @param parametrosAdicionales	estructura que almacena el monto de servicios
	 * @exception 	VPosException 	manejo de excepciones de VPos
	 */
	public ServiciosCompraDebito(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2,
			Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String[] parametrosAdicionales)
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		// Valores transaccion
		log.info("constructor");
		if (log.isDebugEnabled()) {
			// The authId and mode logged here are inherited fields, not constructor arguments.
			log.debug("authId:" + authId);
			log.debug("mode:" + mode);
		}
		// Code 173 is the debit variant. The credit variant uses 172 with the same tipoTxn "44".
		transCode = 173;
		tipoTxn = "44";
		this.parametrosAdicionales = parametrosAdicionales;
	}

	// Metodos

	/**
	 * Sobrescribe el metodo de la clase padre y lo usa para setear el campo b004
	 * con el monto de la compra mas la donacion y agregar b054 al mensaje de
	 * solicitud.
	 *
	 * @exception VPosException manejo de excepciones de VPos
	 */
	@Override
	protected void preEnvio() throws VPosException {
		try {
			super.preEnvio();

		} catch (VPosException t) {
			throw t;
		}
		// The total is purchase plus donation, and the donation is added only when positive. For
		// example, 100.00 plus 5.00 sends 105.00 in b004.
		montoPINOnline = this.montoCompra;
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			montoPINOnline += DatosDonacion.getDbMontoDonacion();
		}
		amount = Conversion.formatMontoEntero(montoPINOnline.doubleValue());
		iso.addField("b004", Conversion.formatMontoEntero(montoPINOnline.doubleValue()));
		iso = mensajeIso.getIsoCmd();
		// Monto de servicios en el campo b054
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));
		// b054 is formatted from montoServicios, which validar must have set. The bitmap bit 54
		// set above makes the field part of the request.
		iso.addField("b054", Conversion.formatMontoEntero(montoServicios.doubleValue()));
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	/**
	 * Obtiene el monto de servicios del primer parametro adicional.
	 */
	@Override
	protected boolean validar() throws VPosException {
		// Only the first element matters. A null or empty array, or a null or empty first element,
		// makes validation fail.
		if (parametrosAdicionales == null)
			return false;
		if (parametrosAdicionales.length == 0)
			return false;
		if (!(parametrosAdicionales[0] == null) && !(parametrosAdicionales[0].length() == 0)) {
			montoServicios = Conversion.formatMontoDouble(parametrosAdicionales[0]);
			// Unlike the credit variant, amountServicios is formatted here with formatMontoEntero.
			amountServicios = Conversion.formatMontoEntero(parametrosAdicionales[0]);
			return true;
		}
		return false;
	}
}
