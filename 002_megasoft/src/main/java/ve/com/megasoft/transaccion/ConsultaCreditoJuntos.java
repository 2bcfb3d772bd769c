/*
 * Builds a credit account inquiry for the Juntos program. It reuses the parent credit inquiry,
 * replaces its transaction code, type, description and authName, and adds the operator's ID to the
 * request.
 */
package ve.com.megasoft.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta Cuenta Acreedora de Juntos
 */
public class ConsultaCreditoJuntos extends ConsultaCredito {
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
			.getLogger(ConsultaCreditoJuntos.class);

	private String idOperador;

	public ConsultaCreditoJuntos(String vtId, String cedula, String cvv2,
			String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
			String cedulaOperador, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);

		log.info("constructor");

		transCode = 124;
		tipoTxn = "36";
		descTxn = "Consulta Juntos Credito";
		authName = "P-VzlaJuntosCredit";
		// A null or empty operator ID is sent as "0".
		idOperador = cedulaOperador == null ? "" : cedulaOperador;
		idOperador = idOperador.equals("") ? "0" : idOperador;
	}

	@Override
	protected void preEnvio() throws VPosException {
		// The parent builds the request first, and the operator field is added to that result.
		super.preEnvio();

		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", idOperador);

		// The command is stored back and reqMessage rebuilt, so the request includes cid_operador.
		mensajeIso.setIsoCmd(iso);
		this.reqMessage = mensajeIso.getRequest();
	}
}
