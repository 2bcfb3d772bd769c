/*
 * Sends one origin-to-destination payment with fixed codes and prints its voucher. The constructor
 * loads the ConfiguracionVP singleton, stores the terminal id and resets the shared donation data.
 * procesar calls ejecutar to send an Origen2DestinoTxn and read the response into
 * datosTransaccion, prints when the host accepted, and rethrows a send failure at the end.
 */
package ve.com.megasoft.origenDestino.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.origenDestino.txn.Origen2DestinoTxn;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;

public class TransferenciaFront extends AbstractOpcion{
	
	private static final Logger log = LogManager.getLogger(TransferenciaFront.class);
	private ConfiguracionVP sistConfiguracion = null;
	private Origen2DestinoTxn transaccion = null;
	private int transOrigen = -1;
	protected String montoServicios = "";

	public TransferenciaFront() throws VposUniversalException {
		super(null, null, "", "");
		log.info("constructor - 1");
	}
	
	public TransferenciaFront(JFrame parent,ConfiguracionVU configuracion,String monto,String montoDonacion, String cedula, int transOrigen, String vtId) throws VposUniversalException{
		super(parent, configuracion, monto, cedula);
		
		log.info("constructor - 2");

		try{
			sistConfiguracion = ConfiguracionVP.getInstance();
			this.transOrigen = transOrigen;
		}catch(Exception e){
			log.error("",e);
			throw new VposUniversalException(e.getMessage());
		}
		
		this.vtId = vtId;
		
		// Resetting before setting the amount keeps donation values from an earlier option out of
		// this one.
		DatosDonacion.inicializarValores();
		
		DatosDonacion.setMontoDonacion(montoDonacion);
	}
	
	@Override
	public boolean procesar() throws VposUniversalException {
		ImagenAccion img;
		Exception exc;
		String respuesta;
		
		// When the configuration is not activated, the configured terminal id replaces the one
		// given to the constructor.
		if(!sistConfiguracion.isActivada() || vtId.length()>0){
			if(!sistConfiguracion.isActivada()){
				vtId = sistConfiguracion.getVtId();
			}
		}
		
		try{
			ejecutar();
			
			flagImpresion = transaccion.isAceptar();
			
		}catch(VposUniversalException e){
			// The failure is stored instead of thrown so the print block is skipped and the
			// exception is rethrown at the end.
			excOpcion = e;
			flagImpresion = false;
		}
		
		if(flagImpresion){
			// No voucher is printed without a printing printer or pinpad, or without a voucher
			// name.
			if((!configuracion.isImpresoraActiva()&& !configuracionPinpad.isImprime()) || datosTransaccion.getNombreVoucher().length()==0 ){
				flagImpresion = false;
			}
			
			if(flagImpresion){				
				img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(datosTransaccion.getNombreVoucher()), configuracion.getTop(),configuracion.getLeft());
				
				// Cleared once the print step has run, whatever it reported.
				flagImpresion = false;
				
				exc = img.getExcActivacion();
				
				if(exc != null){
					respuesta = TablaMensajes.getTextError(exc.getMessage());
					
					if(respuesta.length()==0){
						respuesta = exc.getMessage();
					}
					
					throw new VposUniversalException(respuesta);
				}
			}
		}
		
		if(excOpcion!=null){
			
			throw new VposUniversalException(excOpcion.getMessage());
		}
		
		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		
		try{
			// With no branching on transOrigen, this always passes 128 and 141 and an empty
			// services amount.
			transaccion= new Origen2DestinoTxn(parent, configuracion, montoRecibido, "", numeroCedula, vtId, 128, 141);
			transaccion.enviar();
			
			datosTransaccion = transaccion.getDatosOrigenDestino().rellenarRespuesta();
			
		}catch(VposUniversalException e){
			log.error("",e);
			throw e;
		}
	}

}
