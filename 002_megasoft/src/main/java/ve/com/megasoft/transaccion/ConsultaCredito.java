package ve.com.megasoft.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

/**
 * Consulta Cuenta Acreedora
 */
public class ConsultaCredito extends Consulta {
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager.getLogger(ConsultaCredito.class);    

	/**
	 * Constructor
	 * 
	 * @param vtId
	 *            String identificador de la terminal
	 * @param cedula
	 *            String cedula del cliente
	 * @param cvv2
	 *            String CVV2 de la tarjeta de credito
	 * @param tipoCuenta
	 *            String tipo de cuenta
	 * @param banda
	 *            Banda objeto que encapsula los datos de la banda
	 * @param sistConfiguracion
	 *            SistemaConfiguracion datos de configuracion de la terminal
	 * @param tarjeta
	 *            Pinpad
	 * @throws VPosException
	 */
	public ConsultaCredito(String vtId, String cedula, String cvv2,
			String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta) throws VPosException {
		// The tipoCuenta argument is handed to Consulta, but this class then sets it to "3".
		// Credit queries built here send account type 3 whatever the caller passed.
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion);

		log.info("constructor");
		// "3" credito
		this.tipoCuenta = "3";
		this.tarjeta = tarjeta;
	}

	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();

		// If neither the swipe nor the chip asks for a PIN, there is no logon, key lookup or
		// pinpad call, and field 52 stays as the parent left it.
		if( !banda.isPinblockSwipe() && 
		     !banda.isPinblockEMV() ) {
			return;
		}

		try {
			// The terminal id goes into ConfiguracionLogon first so that the logon and the key
			// lookups below refer to vtId.
			ConfiguracionLogon.setVtId( vtId );
			// si es logon al inicio de los mensajes enviar todo
			if( sistConfiguracion.getLogon() == 0 ) {
				ConfiguracionLogon.setAmount( amount );
				ConfiguracionLogon.setTrack2( banda.getTrack2() );
				ConfiguracionLogon.setTipoCuenta( tipoCuenta );
				ConfiguracionLogon.setAuthName( authName );
			}

			// Logon has to run before the master-key index and working key are read.
			ConfiguracionLogon.getLogon();

			if( sistConfiguracion.getLogon() == 1 ) {
				// The master-key entry must be an integer string. A NumberFormatException is not
				// caught here and leaves the method as is.
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
				wk        = ConfiguracionLogon.getWkey( vtId );
			} else {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				wk        = ConfiguracionLogon.getWkey();
			}

			// The amount is turned into an integer-format string for the pinpad, which needs it to
			// build the PIN block.
			double montoAux1 = Conversion.formatMontoDouble(amount);
			String monto1Certificado = Conversion
					.formatMontoEntero(montoAux1);

			// si la terminal se encuentra en tipo de operacion EMV, banda de chip
			if( banda.isEmvRead() ) 
			{
				if( banda.isPinblockEMV() ) 
				{  
					pinBlock = tarjeta.onLineCVMPinBlock(pinPadIdx, banda, monto1Certificado, wk);
					// Bit 52 is set in the primary bitmap before b052 is added, so the message
					// declares the PIN block it carries.
					iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 52));
					iso.addField("b052", pinBlock);
				} 
			} 
			else // si es por SWYPE  se pide el PIN
			{
				if( banda.isPinblockSwipe() ) 
				{
					if (log.isDebugEnabled()) 
						log.debug("pinblock swipe");

					pinBlock = tarjeta.pinBlock(pinPadIdx, banda, monto1Certificado, wk);
					iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 52));
					iso.addField("b052", pinBlock);
				}
			}	
		} catch (VPosException vpe) {
			log.error("preProceso: VPosException", vpe);
			// Both failure kinds are rethrown as a new VPosException that keeps only the message.
			throw new VPosException(vpe.getMessage());
		} catch (SerialConnectionException sce) {
			log.error("preProceso: SerialConnectionException", sce);
			throw new VPosException(sce.getMessage());
		} 
	}
}
