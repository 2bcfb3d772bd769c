/*
 * Runs a BioPago purchase, services purchase or services payment, chosen by the transEjecutar key.
 * The constructor loads both configurations and parses the purchase, services and donation amounts
 * into montosTrx. iniciarProceso fills the shared DataCMDBiopago with code 199, vtId, cedula and
 * the amounts for that key. procesar then calls definirOpcion to pick the label bundle for the
 * same key; it stops with false for an unknown key, otherwise runs BioPagoCompra through ejecutar
 * and prints the voucher. Errors after construction are stored in excOpcion rather than thrown.
 */
package ve.com.megasoft.biopago.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.biopago.trx.BioPagoCompra;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;

public class BioPagoCompraFront extends AbstractOpcion {

private static final Logger log = LogManager.getLogger(BioPagoCompraFront.class);

	private ConfiguracionVP sistConfiguracion = null;
	
	/**
	 * Must be one of "compra", "serviciosCompra" or "serviciosPago"; the switches in
	 * iniciarProceso and definirOpcion both match on these exact strings.
	 */
	private String transEjecutar = "";
	
	private String cedula = "";
	
	private String vtId = "";
	
	/**
	 * Index 0 is the purchase amount, 1 the services amount and 2 the donation amount, parsed once
	 * in the constructor.
	 */
	private double[] montosTrx = new double[3];
	
	/**
	 * Stays empty until definirOpcion matches transEjecutar; procesar treats empty as no option
	 * chosen.
	 */
	private String resourceFile = "";
	
	private BioPagoCompra bioPagoCompra = null;
	
	private DataCMDBiopago dataCMDBiopago = new DataCMDBiopago();
	
	private DatosTransaccion datosTxn = new DatosTransaccion();
	
	
	public BioPagoCompraFront(JFrame parent, String cedula, String montoCompra, String montoServicios, String montoDonacion, String vtId, String transEjecutar) throws VposUniversalException {
		super(parent);
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			new ConfiguracionBioPago(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			// On failure the error is passed to the caller and the option is not built.
			throw new VposUniversalException(e.getMessage());
		}
		this.vtId = vtId;
		this.cedula = cedula;
		this.transEjecutar = transEjecutar;
		
		//Convertir montos
		montosTrx[0] = Conversion.formatMontoDouble(montoCompra); 
		montosTrx[1] = Conversion.formatMontoDouble(montoServicios);
		montosTrx[2] = Conversion.formatMontoDouble(montoDonacion);
	}
	
	@Override
	public void iniciarProceso()
    {
		//Se valida si el vtid es valido pero si en multiempresa
		try {
			validarVtidMultiempresaOFallar();
		} catch (VposUniversalException e) {
			return;
		}
		
		// Transaccion Compra BioPago
		dataCMDBiopago.setTransCode(199);
		dataCMDBiopago.setVtId(vtId);
		dataCMDBiopago.setCedulaRIF(cedula);
		// The donation is set for every key, before the key is checked.
		dataCMDBiopago.setMontoDonacion(new Double(montosTrx[2]));
		
		
        // With configuration not activated, the configured vtId replaces the caller's one, and an
        // empty value sets error code "EA".
        if (! sistConfiguracion.isActivada())
        {
            try{
            	dataCMDBiopago.setVtId(sistConfiguracion.getVtId());
                if(dataCMDBiopago.getVtId().length()==0){
                	excOpcion = new VposUniversalException("EA");
                	return;
                } 
            }
            catch(Exception e){
            	excOpcion = new VposUniversalException(e.getMessage());
            	return;
            }
        }
        
        //Monto de la Transaccion
        double mtoTransaccion = 0f;
        // Worked case: "serviciosCompra" with purchase 10.00 and services 5.50 sends a transaction
        // amount of 15.50. An unmatched key sets no amounts, and a null key makes the switch throw
        // NullPointerException.
        switch (transEjecutar) {
        	case "compra":
        		dataCMDBiopago.setMontoCompra(new Double(montosTrx[0]));
        		dataCMDBiopago.setMontoTransaccion(new Double(montosTrx[0])); //Debito inmediato
        		break;
        	case "serviciosCompra":
        		dataCMDBiopago.setMontoCompra(montosTrx[0]);
        		dataCMDBiopago.setMontoServicios(new Double(montosTrx[1]));
        		mtoTransaccion = montosTrx[0] + montosTrx[1];
        		dataCMDBiopago.setMontoTransaccion(new Double(mtoTransaccion)); //Debito inmediato
        		break;
        	case "serviciosPago":
        		dataCMDBiopago.setMontoServicios(new Double(montosTrx[1]));
        		dataCMDBiopago.setMontoTransaccion(new Double(montosTrx[1])); //Debito inmediato
        		break;
        }
        
	}
	

	@Override
	public boolean procesar() throws VposUniversalException {
		// Definir Opcion
		definirOpcion();
		
		// Si no selecciono en el switch ninguna opcion
		if (resourceFile.length() == 0) {
			// Nothing is sent or printed for an unknown key.
			return false;
		}
		
		// Procesamos tx Compra BioPago
		ejecutar();
		
		// Printing needs an active printer and a non-empty voucher path left by the transaction.
		if (! configuracion.isImpresoraActiva() || dataCMDBiopago.getPathVoucher().length()==0)
            flagImpresion = false;
        
		// Imprimir el recibo
        if(flagImpresion)
        {
        	//Pedimos al componente de imagen y accion que imprima
        	ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher",
        			ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(dataCMDBiopago.getPathVoucher()),
        			configuracion.getTop(), configuracion.getLeft());
        	
        	//Obtenemos la excepcion de imprimir para mostrarla luego 
        	if(img.getExcActivacion()!=null)
        		excOpcion = new VposUniversalException(img.getExcActivacion().getMessage());
        }//fin de imprimir
    	
        // True also when excOpcion holds an error from the transaction or from printing.
        return true;
	}
	
	@Override
	protected void definirOpcion() {
		// Every case here needs a matching case in iniciarProceso, or the bundle is set while the
		// amounts stay unset.
		switch (transEjecutar) {
		case "compra":
			resourceFile = "ve.com.megasoft.biopago.resources.bundles.BioPagoCompra";
			break;
		case "serviciosCompra":
			resourceFile = "ve.com.megasoft.biopago.resources.bundles.BioPagoCompraOLBP";
			break;
		case "serviciosPago":
			resourceFile = "ve.com.megasoft.biopago.resources.bundles.BioPagoPagoOLBP";
			break;
		}
	}

	@Override
	protected void ejecutar() {
		// procesar has already checked that resourceFile is not empty.
		bioPagoCompra = new BioPagoCompra(parent, configuracion, resourceFile, dataCMDBiopago);
		
		// Procesamos comprar
		bioPagoCompra.ejecutar();
		
		if(bioPagoCompra.getExcBiopago()!=null)
			excOpcion = new VposUniversalException(bioPagoCompra.getExcBiopago().getMessage());
		
		// Replaced even when the purchase failed.
		datosTxn = bioPagoCompra.getDatosTxn();		
	}
	
    public DatosTransaccion getDatosTxn()
    {
        return datosTxn;
    }

}
