/*
 * Builds a debit account inquiry. preProceso runs the logon, gets the key index and working key,
 * and asks the pinpad for a PIN block in field 52 when the card requires one. validar turns the
 * numeric account type into its description and rejects codes outside 0 to 8. VISA cards have
 * their account type forced to "3".
 */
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
 * Consulta Cuenta Solvente
 */
public class ConsultaDebito extends Consulta {
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
			.getLogger(ConsultaDebito.class);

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
	 * @throws VPosException
	 */
	public ConsultaDebito(String vtId, String cedula, String cvv2,
			String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion);

		log.info("constructor");
		this.tarjeta = tarjeta;
	}

	@Override
	protected void preProceso() throws VPosException {
		super.preProceso();

		// With no PIN required on either chip or swipe, there is no logon or key work.
		if( !banda.isPinblockSwipe() && 
		     !banda.isPinblockEMV() ) {
			return;
		}

		try {
			ConfiguracionLogon.setVtId(vtId);
			// With logon mode 0, the amount, track 2, account type and authName are passed to
			// ConfiguracionLogon through static calls before getLogon. Those values are shared by
			// every caller of that class.
			if( sistConfiguracion.getLogon() == 0 ) {
				ConfiguracionLogon.setAmount(amount);
				ConfiguracionLogon.setTrack2(banda.getTrack2());
				ConfiguracionLogon.setTipoCuenta(tipoCuenta);
				ConfiguracionLogon.setAuthName(authName);
			}

			// obtengo logon
			ConfiguracionLogon.getLogon();

			// Logon mode 1 reads the key index and working key for this terminal ID. Other modes
			// read the single shared keys.
			if( sistConfiguracion.getLogon() == 1 ) {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
				wk        = ConfiguracionLogon.getWkey( vtId );
			} else {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				wk        = ConfiguracionLogon.getWkey();
			}

			// The amount is converted to its integer form before it is passed to the pinpad with
			// the PIN request.
			double montoAux1 = Conversion
					.formatMontoDouble(amount);

			String monto1Certificado = Conversion
					.formatMontoEntero(montoAux1);

			if( banda.isEmvRead() ) 
			{
				if( banda.getTipoTarjeta() == 'V' ) // VISA
					tipoCuenta = "3"; // 3 es credito

				if( banda.isPinblockEMV() ) 
				{
					pinBlock = tarjeta.onLineCVMPinBlock(pinPadIdx, banda,
							monto1Certificado, wk);
					iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 52));
					iso.addField("b052", pinBlock);
				} 
				else 
				{
					iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(
							iso.getString("PrimaryBitmap"), 52));
				}
			} 
			else 
			{
				// A VISA swipe asks for no PIN block and leaves bit 52 unchanged. Only its account
				// type changes.
				if( banda.getTipoTarjeta() == 'V' ) 
				{ 
					// VISA
					tipoCuenta = "3"; // 3 es credito
					
				} 
				else 
				{
					if( banda.isPinblockSwipe() ) 
					{
						pinBlock = tarjeta.pinBlock(pinPadIdx, banda, monto1Certificado, wk);
						
						iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
								iso.getString("PrimaryBitmap"), 52));
						iso.addField("b052", pinBlock);
					} 
					else 
					{
						iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(
								iso.getString("PrimaryBitmap"), 52));
					}
				}
			}
		} catch (VPosException vpe) {
			log.error("preProceso: VPosException", vpe);
			throw new VPosException(vpe.getMessage());
		} catch (SerialConnectionException sce) {
			log.error("preProceso: SerialConnectionException", sce);
			throw new VPosException(sce.getMessage());
		} 
	}

	@Override
	protected boolean validar() throws VPosException {
		boolean flag = super.validar();
		// A false result from the parent returns at once, without checking the account type.
		if (!flag)
			return false;

		// A missing account type is code "DD". A non-numeric one throws NumberFormatException from
		// parseInt.
		if( tipoCuenta == null || 
			tipoCuenta.equals("") ) 
		{
			throw new VPosException("DD");
		} 
		
		if (log.isDebugEnabled()) 
			log.debug( "tipoCuenta:" + tipoCuenta );

		switch (Integer.parseInt(tipoCuenta)) {
			case 0:
				descTipo = "FAL";
			break;
	
			case 1:
				descTipo = "Ahorro";
			break;
	
			case 2:
				descTipo = "Corriente";
			break;
	
			case 3:
				descTipo = "Credit Facility";
			break;
	
			case 4:
				descTipo = "Universal";
			break;
	
			case 5:
				descTipo = "Ticket en Bolivares";
			break;
	
			case 6:
				descTipo = "Ticket en Dolaares";
			break;
	
			case 7:
				descTipo = "Puntos Lealtad";
			break;
	
			case 8:
				descTipo = "Gift Card";
			break;
	
			// Any account type outside 0 to 8 is rejected with code "DE".
			default:
				throw new VPosException("DE");
		}
		
		if (log.isDebugEnabled()) 
			log.debug( "this.descTipo:" + descTipo );

		return true;
	}
}
