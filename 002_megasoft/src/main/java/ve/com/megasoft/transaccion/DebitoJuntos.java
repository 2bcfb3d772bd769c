package ve.com.megasoft.transaccion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

/**
 * Transaccion de debito Juntos
 **/
public class DebitoJuntos extends Debito {
	private static final Logger log = LogManager.getLogger(DebitoJuntos.class);
	protected String opcion;
	protected String idOperador;
	
	public DebitoJuntos(String vtId, int numSeq, String amount, String cedula, 
						String tipoCuenta, String cvv2, Banda banda, 
						ConfiguracionVP sistConfiguracion, Pinpad tarjeta,
						String cedulaOperador, String opcion) throws VPosException{
		
		super(vtId, numSeq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("constructor");
		if(log.isDebugEnabled()){
			log.debug("cedulaOperador:"+cedulaOperador);
			log.debug("opcion:"+opcion);
		}
		
		transCode = 190;
		tipoTxn = "10";
		descTxn = "";
		// A null or empty operator id is sent as "0", so cid_operador always carries a value.
		this.idOperador = cedulaOperador==null?"0":cedulaOperador.equals("")?"0":cedulaOperador;
		authName = "P-VzlaJuntosDebit";
		this.opcion = opcion;
	}	
	
	/**
	 * metodo lleno de valores iniciales y info adicional para estart ransaccion
	 */
	@Override
	protected void preEnvio() throws VPosException{
		super.preEnvio();
		mensajeReg.setNombrePrograma("Juntos");
		// These two fields are added after the parent's preEnvio, so setIsoCmd and getRequest run
		// again to build a request that includes them.
		iso.addField("cid_operador", idOperador);
		iso.addField("tipo_promocion", opcion);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	/**
	 * metodo de post proceso para retornar a forma de pago los resultados
	 */	
	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		mensajeReg.setMontoDiferencia(Conversion.formatMontoString(mensajeIso.getMontoDiferencia()));
		// The discount is the requested amount minus the returned difference, e.g. 100.00
		// requested and 80.00 difference gives 20.00.
		double descuento = Conversion.formatMontoDouble(this.amount) - 
							Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());
		mensajeReg.setMontoDescuento(Conversion.formatMontoString(descuento));
		mensajeReg.setNombre("");
	}
	
	/**
	 * The parent's rules run first, so opcion is only checked for requests the parent already
	 * accepts.
	 */
	@Override
	protected boolean validar() throws VPosException{
		/**
		 * si la super clase retorna invalido, salgo...
		 */
		if(!super.validar())
			return false;
		
		/**
		 * El parametro opcion que recibo para identificar el tipo de promocion
		 * valores validos: 1 o 2
		 */
		if(!opcion.equals("1") && !opcion.equals("2"))
			return false;
		
		return true;
	}
}
