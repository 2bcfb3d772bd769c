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
 * La clase ServiciosCompraCredito procesa los datos de la tarjeta y construye
 * el mensaje de compra de servicios de credito para enviarlo al autorizador.<br>
 * extends <a href="Credito.html"><i>Credito</i></a>
 *
 */
public class ServiciosCompraCredito extends Credito {

	/**
	 * log4j
	 */
	private static final Logger log = LogManager.getLogger(ServiciosCompraCredito.class);

	/**
	 * Llama al constructor de la clase padre
	 *
	 * @param vtId			identificador transaccional
	 * @param numseq		secuencia
	 * @param amount		monto de la transaccion
	 * @param cvv2			numero que está al respaldo de la tarjeta
	 * @param cedula		cedula del tarjetahabiente
	 * @param tipoCuenta	tipo de cuenta
	 * @param authId		autorizacion para PDV
	 * @param banda			estructura que almacena datos de la banda magnetica (opcional) (TRACK1)
	 * @param sistConfiguracion	configuracion del sistema.
	 * @param mode			modo de entrada del pin
	 * @param parametrosAdicionales	estructura que almacena el monto de servicios
	 * @param tarjeta		informacion de la tarjeta (variable dinamica)
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	public ServiciosCompraCredito(String vtId, int numseq, String amount, String cvv2, String cedula,
			String tipoCuenta, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode,
			String[] parametrosAdicionales, Pinpad tarjeta) throws VPosException {
		// The account type is not passed to the parent. It is assigned below, after the parent
		// constructor runs.
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		// Valores transaccion
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("authId:" + authId);
			log.debug("mode:" + mode);
		}
		// Code 172 is the credit variant. The debit variant uses 173 with the same tipoTxn "44".
		transCode = 172;
		tipoTxn = "44";
		this.tipoCuenta = tipoCuenta;

		this.parametrosAdicionales = parametrosAdicionales;
	}

	/**
	 * Sobrescribe el metodo de la clase padre y lo usa para setear el campo
	 * b004 con el monto de la compra mas la donacion y agregar b054 al mensaje
	 * de solicitud.
	 *
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	@Override
	protected void preEnvio() throws VPosException {
		try {
			super.preEnvio();
		} catch (VPosException t) {
			throw t;
		}
		// b004 and amount carry the purchase plus the donation, and the donation is added only
		// when it is positive. For example, a purchase of 100.00 with a donation of 5.00 sends
		// 105.00.
		montoPINOnline = this.montoCompra;
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			montoPINOnline += DatosDonacion.getDbMontoDonacion();
		}
		amount = Conversion.formatMontoEntero(montoPINOnline.doubleValue());
		iso.addField("b004", Conversion.formatMontoEntero(montoPINOnline.doubleValue()));

		// Monto de servicios en el campo b054
		amountServicios = Conversion.formatMontoEntero(montoServicios.doubleValue());
		// Bit 54 must be set in PrimaryBitmap, or the b054 field added next is not part of the
		// message.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));

		iso.addField("b054", amountServicios);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	/**
	 * Obtiene el monto de servicios del primer parametro adicional.
	 */
	@Override
	protected boolean validar() throws VPosException {
		// Only the first element is read and any extra elements are ignored. A null or empty
		// array, or a null or empty first element, makes validation fail.
		if (parametrosAdicionales == null)
			return false;
		if (parametrosAdicionales.length == 0)
			return false;
		if (!(parametrosAdicionales[0] == null) && !(parametrosAdicionales[0].length() == 0)) {
			montoServicios = Conversion.formatMontoDouble(parametrosAdicionales[0]);
			// Here amountServicios is formatted with formatMontoString. preEnvio then overwrites
			// it using formatMontoEntero.
			amountServicios = Conversion.formatMontoString(parametrosAdicionales[0]);
			return true;
		}
		return false;
	}
}
