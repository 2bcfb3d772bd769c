/*
 * Runs a BioPago void (anulacion) as a GUI option. The constructor loads the system configuration,
 * fixes transaction code 163 and keeps the raw control record text of the original transaction.
 * iniciarProceso parses that record and fills the shared DataCMDBiopago, so it must run before
 * procesar. procesar calls ejecutar, which loads the BioPago configuration, runs BioPagoAnulacion
 * on that same data object, then prints the voucher it produced. Failures after construction are
 * not thrown; each step stores them in excOpcion and returns early.
 */
package ve.com.megasoft.biopago.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.biopago.trx.BioPagoAnulacion;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;

public class BioPagoAnulacionFront extends AbstractOpcion {
	
	private static final Logger log = LogManager.getLogger(BioPagoAnulacionFront.class);

	/**
	 * System configuration singleton; when it is not activated, the vtId comes from it instead of
	 * from the caller.
	 */
	private ConfiguracionVP sistConfiguracion = null;
	
	private String cedula = "";
	
	private String vtId = "";
	
	private BioPagoAnulacion bioPagoAnulacion = null;
	
	/**
	 * Command data handed by reference to BioPagoAnulacion; after execution the voucher path is
	 * read back from it for printing.
	 */
	private DataCMDBiopago dataCMDBiopago = new DataCMDBiopago();
	
	protected DatosTransaccion datosTxn = new DatosTransaccion();
	
	/**
	 * Holds the original transaction's control record; extraerTag must parse it before any of its
	 * getters give values.
	 */
	private RegistroControlBean registroControlBean = new RegistroControlBean();
	
	public BioPagoAnulacionFront(JFrame parent, String cedula, String registroControl, String vtId) throws VposUniversalException {
		super(parent);
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			// If the configuration cannot be obtained, the constructor reports it to the caller.
			throw new VposUniversalException(e.getMessage());
		}
		
		// Transaccion Anulacion
		dataCMDBiopago.setTransCode(163);
		
		this.vtId = vtId;
		this.cedula = cedula;
		// Only the raw text is stored here, so a parse error shows up later in excOpcion rather
		// than as a constructor exception.
		registroControlBean.setTextoRegistro(registroControl);
	}

	@Override
	public void iniciarProceso() {
    	//Se valida si el vtid es valido pero si en multiempresa
		try {
			// On failure this method returns without setting excOpcion itself.
			validarVtidMultiempresaOFallar();
		} catch (VposUniversalException e) {
			return;
		}
		
		dataCMDBiopago.setVtId(vtId);
		dataCMDBiopago.setCedulaRIF(cedula);
		
		// With configuration not activated, the caller's vtId is replaced by the configured one,
		// and an empty configured vtId ends the setup with error code "EA".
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
		
		// Procesamos el tag de control de anulacion de una transaccion
		try {
			registroControlBean.extraerTag();
				
		    // Amount, sequence, authorization data, acquirer and account type of the original sale
		    // are copied so the void refers to it.
		    dataCMDBiopago.setMontoTransaccion(Conversion.formatMontoDouble(registroControlBean.getMontoTransaccion()));
		    dataCMDBiopago.setNumSeq(registroControlBean.getNumSeq());
		    // Integer.parseInt and Integer.valueOf throw NumberFormatException on non-numeric
		    // text, which is not a VPosException and so is not caught by this block.
		    dataCMDBiopago.setNumeroSTN(Integer.parseInt(registroControlBean.getReferenciaAutorizacion()));
		    dataCMDBiopago.setAuthId(registroControlBean.getAuthId());
		    dataCMDBiopago.setAcqCode(Integer.valueOf(registroControlBean.getAcqcode()));
		    dataCMDBiopago.setTipoCuenta(Integer.valueOf(registroControlBean.getTipoCuenta()));
		} catch (VPosException e) {
			excOpcion = new VposUniversalException(e.getMessage());
			return;
		}
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// Procesamos la anulacion
		ejecutar();
		
		// Printing is turned off when the printer is inactive or the transaction left an empty
		// voucher path.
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
    	
        // Returns true even when excOpcion holds an error, so the outcome has to be read from
        // excOpcion.
        return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		// Cargar la configuracion de BioPago
		try {
			// The instance is discarded; it is built only so that the BioPago configuration is
			// read from the configured path before the void runs.
			new ConfiguracionBioPago(ConfiguracionVU.getRutaConf());
		} catch (VPosException e) {
			excOpcion = new VposUniversalException(e.getMessage());
			return;
		}
		// Definir el bundle de labels a mostrar en la GUI
		String resourceFile = "ve.com.megasoft.biopago.resources.bundles.BioPagoAnulacion";
		
		bioPagoAnulacion = new BioPagoAnulacion(parent, configuracion, resourceFile, dataCMDBiopago);
		
		// Procesamos Anulacion
		bioPagoAnulacion.ejecutar();
		
		// A transaction error is carried over by message only.
		if(bioPagoAnulacion.getExcBiopago()!=null)
			excOpcion = new VposUniversalException(bioPagoAnulacion.getExcBiopago().getMessage());
		
		// Replaced even when the void failed, so the getter returns whatever BioPagoAnulacion
		// left.
		datosTxn = bioPagoAnulacion.getDatosTxn();		
	}
	
    public DatosTransaccion getDatosTxn()
    {
        return datosTxn;
    }

}
