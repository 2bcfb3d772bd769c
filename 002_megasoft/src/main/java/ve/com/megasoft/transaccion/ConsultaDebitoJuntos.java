package ve.com.megasoft.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta Cuenta Solvente de Juntos
 */
public class ConsultaDebitoJuntos extends ConsultaDebito
{
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
		.getLogger( ConsultaDebitoJuntos.class );

	private String idOperador;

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
	 *            Banda
	 * @param sistConfiguracion
	 *            SistemaConfiguracion
	 * @throws VPosException
	 */
	public ConsultaDebitoJuntos( String vtId, String cedula,
			String cvv2, String tipoCuenta, Banda banda,
			ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta,
			String cedulaOperador ) throws VPosException
	{
		super( vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta );
		
		log.info( "constructor" );

		transCode = 124;
		tipoTxn   = "36";
		descTxn   = "Consulta Juntos Debito";
		authName  = "P-VzlaJuntosDebit";
		// A null or empty operator id becomes "0", so cid_operador always carries a value.
		idOperador = cedulaOperador == null ? "" : cedulaOperador;
		idOperador = idOperador.equals("") ? "0" : idOperador;
	}

	@Override
	protected void preEnvio() throws VPosException {
		// The parent builds the full message first. cid_operador is then added to the command held
		// by mensajeIso, and the request is rebuilt, because reqMessage from the parent does not
		// include it.
		super.preEnvio();

		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", idOperador);

		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}
}
