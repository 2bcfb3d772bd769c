/*
 * Sends a ProviMillas debit purchase whose discount depends on a prior query. preEnvio reverses
 * any earlier pending transaction, runs a ConsultaProvimillas query for the discount percentage
 * and payment type, and then builds the inherited debit request. After that it caps the percentage
 * and adds both values. postEnvio and postProceso use the response's difference amount to work out
 * the pending balance and the discount. tipoProv and porcentaje are shared between these steps.
 */
package ve.com.megasoft.transaccion;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Conversion;

public class DProvimillas extends Debito {
	
	private static final Logger log = LogManager.getLogger(DProvimillas.class);
	/**
	 * Stays "0" until obtenerPorcentaje copies in the query result; "99" switches on the
	 * pending-balance handling.
	 */
	protected String tipoProv="0";
	/**
	 * A porcentajeExterno of -1 means no outside cap on the percentage.
	 */
	protected int porcentaje=0, porcentajeExterno=0;
	protected boolean pagarMismaTarjeta;
	
	public DProvimillas(String vtId, int numseq, String amount, String cedula,
			String tipoCuenta, String cvv2, Banda banda, 
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta, int porcentajeExterno, boolean pagarMismaTarjeta) throws VPosException	{
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion,tarjeta);
		
		log.info("constructor");
		
		if (log.isDebugEnabled()){
			log.debug("porcentajeExterno:"+porcentajeExterno);
			log.debug("pagarMismaTarjeta:" + pagarMismaTarjeta );
		}
		
		transCode = 146;
		tipoTxn = "08";
		descTxn = "";
		authName = "P-ProviMillas";
		this.porcentajeExterno=porcentajeExterno;
		this.pagarMismaTarjeta=pagarMismaTarjeta;
		
		
	    }
	
	protected void preEnvio() throws  VPosException{
			
		try {
			reversarPrevia();
		} catch (VPosException e) {
			throw e;
		}
		
		
		try {
            // The query must run before the request is built, because porcentaje and tipoProv are
            // sent in it.
            obtenerPorcentaje();
		} catch (VPosException e) {
			throw e;
		}		
		
		super.preEnvio();
		
		
		
		// Keeps the lower of the two values. Example: query 20 and external 10 give 10; external
		// 30 leaves 20; -1 leaves 20.
		if (porcentajeExterno!=-1 && porcentajeExterno<porcentaje){
			porcentaje=porcentajeExterno;
		}
		
		
		mensajeReg.setNombrePrograma("ProviMillas");
		iso.addField("MedioPago", tipoProv);
		iso.addField("Porc_Desc", porcentaje);
		mensajeIso.setIsoCmd(iso);
	
		reqMessage = mensajeIso.getRequest();
	}// fin preEnvio
	
    
	protected void postProceso() throws VPosException{

		super.postProceso();
		// For type "99" the recorded difference is "0.00", though the discount below still uses
		// the response difference.
		mensajeReg.setMontoDiferencia(tipoProv.equals("99")?"0.00":Conversion.formatMontoString(mensajeIso.getMontoDiferencia()));
		// Example: an amount of 100.00 and a difference of 30.00 give a discount of 70.00.
		double descuento = Conversion.formatMontoDouble(amount) - Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());
		mensajeReg.setMontoDescuento(Conversion.formatMontoString(descuento));
		mensajeReg.setNombre("");
		
		if (log.isDebugEnabled()){
			log.debug("mensajeReg.getMontoDiferencia():"+mensajeReg.getMontoDiferencia());
			log.debug("mensajeReg.getMontoDescuento():"+mensajeReg.getMontoDescuento());
		}
		
		
	}
	
	protected void postEnvio() throws VPosException{
		super.postEnvio();
		
		if (log.isDebugEnabled()){
			log.debug("respCode:"+respCode);
			log.debug("tipoProv:"+tipoProv);
		}
		
		// Only an approved response of type "99" splits the payment.
		if (respCode.equals("00") && tipoProv.equals("99")){
			
			Double montoTxn = Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());
			DecimalFormat df = sistConfiguracion.getFormatoMonto();
			// Example: an amount of 100.00 and a difference of 30.00 make amountPendiente 30.00
			// and amount 70.00.
			amountPendiente = df.format(montoTxn);
			double montoCancelado = Conversion.formatMontoDouble(amount)-montoTxn;
			amount= Conversion.formatMontoString(montoCancelado);
			
			// The pending balance is shown in a dialog only when message boxes are turned on in
			// the configuration.
			if (ConfiguracionVP.isMessageBox()){
				OwnOptionPane.showMessageDialog(parent, 
						"SALDO PENDIENTE POR CANCELAR :  " + amountPendiente + " BS.", "VPOS",
						JOptionPane.INFORMATION_MESSAGE);
			
			}
			
		}
			
		
		
	}
	
	
	protected void obtenerPorcentaje() throws VPosException {	
		// The query reuses this transaction's card data, amount, CVV and pin block.
		ConsultaProvimillas consulta = new ConsultaProvimillas(vtId,
				sistConfiguracion, track1, track2, amount, cedula, cvv2, pinBlock, "3", banda, 
				tarjeta,pagarMismaTarjeta);

		consulta.setParent(parent);
		// procesar runs the whole query; its percentage and payment type are copied only after it
		// returns.
		consulta.procesar();
		if (log.isDebugEnabled()) log.debug("preProceso: resultado consulta %"+ consulta.getPorcentaje());
		if (log.isDebugEnabled()) log.debug("preProceso: resultado consulta tipo "+ consulta.getTipoProv());
		this.porcentaje = consulta.getPorcentaje();
		this.tipoProv = consulta.getTipoProv();

	}//fin obtenerPorcentaje   
}
