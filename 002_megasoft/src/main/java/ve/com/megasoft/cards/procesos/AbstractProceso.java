package ve.com.megasoft.cards.procesos;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cards.bean.DatosCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

/**
 * Clase encargada de capturar los datos generales para
 * crear cualquier transaccion
 */

public class AbstractProceso  extends Transaccion {

	private static final Logger log = LogManager.getLogger(AbstractProceso.class);
	
	// cods transaccion cards
	public static final int transCode121 = 121;
	public static final int transCode180 = 180;
	public static final int transCode161 = 161;
	public static final int transCode192 = 192;
	public static final int transCode163 = 163;
	

	// Tipos de transaccion
	public static final String tipo121 = "32"; // Consulta
	public static final String tipo180 = "12"; // Compra
	public static final String tipo161 = "";   // Reverso
	public static final String tipo192 = "192";  // Devolucion
	public static final String tipo163 = "80";
	public static final String descr163 = "Anulacion";
	

	/**
	 * Pads to six digits, so 42 formats as "000042".
	 */
	protected NumberFormat formatter = new DecimalFormat("000000");

	// Modalidades de Envio
	public static final int modoVPos    = 2; // Por Recorte de Espacios
	public static final int modoPayment = 4; // Por Tag

	
    //Propiedad de la ventana padre
	protected JFrame parent = null;
    
	//Propiedades del banco	
    protected ConfiguracionVP sistConfiguracion = null;
    protected ConfiguracionVU configuracion     = null;
    
    //El archivo de datos de las transacciones
    protected DatosCards   datosCards = null;
    
    protected RegistroControlBean registroControlBean = new RegistroControlBean(); 
    
    
	protected String nombrePrograma = "";

    
	/**
	 * Constructor
	 * @param sistConfiguracion
	 * @param banda
	 * @param datosCards
	 * @throws VPosException
	 */	
	public AbstractProceso(ConfiguracionVP	sistConfiguracion,
						   Banda			banda,
						   DatosCards 		datosCards
						   ) throws VPosException {

		super("", 0 , sistConfiguracion);

		// A failure here, such as a null datosCards, is only logged. Fields already assigned keep
		// their values and the later ones are not set.
		try {
			     this.sistConfiguracion = sistConfiguracion;
			     this.datosCards        = datosCards;
			     this.vtId              = datosCards.getVtId();
			     this.banda             = banda;
		}
		catch(Exception e ) {
			log.error(e);
		}			     
	}

	
    /**
     * Enviar TRX Saldo C / Compra D
     * @throws VPosException
     */
    public void enviarTrxHost() throws VPosException {}

    
    /**
     * Enviar TRX Saldo C / Compra D
     * @throws VPosException
     */
    public void enviarTrxHost(String tipoCuenta) throws VPosException {}
    
    
	/**
	 * Registrar el monto de la transaccion y la fecha
	 */
	public void registrarMontoTxn()	throws VPosException  {
		
		registroControlBean.updateTransCode(datosCards.getTransCode());
		registroControlBean.updateNumSeq(datosCards.getNumSeq());
		
		// Actualiza campos
		registroControlBean.updateFecha(datosCards.getFechaMs());
		registroControlBean.updateHora(datosCards.getHoraMs());
		registroControlBean.updateModoPago(datosCards.getModoPago());
		registroControlBean.setSecOrig(datosCards.getNumSeqX());
		
		int batchNum = 0;
		
		try{
			// The batch number is parsed from its text form. A non-numeric value is only printed,
			// and the batch field keeps its previous value.
			batchNum=Integer.parseInt(datosCards.getLote()+"");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum)+"");
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		registroControlBean.updateTerminal(datosCards.getTerminal());
		registroControlBean.updateAfiliacion(datosCards.getAfiliacion());
		registroControlBean.updateReferencia(datosCards.getReferencia());
		registroControlBean.updateRemesa(datosCards.getReferencia());
		registroControlBean.updateAuthId(datosCards.getAuthId());
		// The same authorization id fills both the authorization id and the authorization
		// reference.
		registroControlBean.updateReferenciaAutorizacion(datosCards.getAuthId());
		registroControlBean.updateMode(datosCards.getModoCaptura()+"");
		log.info("");
		
		try {
			// The tag is built only after every field above is updated. A failure building or
			// writing it is rethrown as VPosException.
			String registro = registroControlBean.armarTag();

			// Registrar la Transaccion en los diferentes ficheros
			ArchivoControl archivoControl = new ArchivoControl();
			
			// Se registra el fichero
			archivoControl.registrarTrx(sistConfiguracion, vtId, registro);	
			archivoControl = null;
			
		}catch(Exception e) {
			
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
			
		}
	}
	
	/** 
	 * manejo del voucher, se crea el archivo, se cambio 
	 * como se agregaron las marcas y se renombro el objeto retornado
	 * @param grabarVoucher
	 * @throws VPosException
	 */
	protected void voucher(boolean grabarVoucher) throws VPosException {
			
		log.info("Inicio de proceso de generar los voucher de la transaccion");
		
		 
		String[] vouchers = null;
		
		try {
			String contenido = "";
			// Both tags must be present, and the content runs from the opening tag to the end of
			// the string, so "ab<P1>x</P1>" gives "<P1>x</P1>".
			int index = voucher.indexOf("<P1>");
				
			if (index >= 0 && voucher.indexOf("</P1>") > 0) {
				contenido = voucher.substring(index);			
			}
			// Si el comercio no puede imprimir por algún problema, en el pinpad se intenta imprimir por local
			// (el recibo vendra en el campo P1), en caso contrario se imprime el vacio, entonces,
			// generamos un voucher en limpio.
			if (contenido.equals(""))
			      vouchers = voucherManual();
			else {
				vouchers = VoucherConstructor.voucherRecibido(contenido);
			}
			
		} catch (VPosException e) {

			log.fatal("error", e);
				
			throw new VPosException(e.getMessage());

		}

	    //El voucher del comercio se graba para poder llamarlo desde el menu de impresion
	    reciboComercio = vouchers[0];
	    datosCards.setReciboComercio(reciboComercio);
	    reciboCliente  = vouchers[1];
	    
		//Si no hay que graba voucher, retornamos
	    if (!grabarVoucher) return;
	    
		//Mandamos a grabar el archivo y obtenemos el nombre
		try {

			grabarVoucher(datosCards, vouchers);

		} catch (VPosException e) {

			log.fatal("error", e);
				
			throw new VPosException(e.getMessage());
			
		} finally {
			
			log.info("Final de proceso de generar los voucher de la transaccion");
			
		}
	}
	
	/**
	 * realizar el voucher error  
	 * 
	 * @param detalle
	 * @param credito
	 * @param codResp
	 * @throws VPosException
	 */
	@Override
	public void voucherError(int detalle, boolean credito, String codResp) throws VPosException {
		
		String[] vouchers = null;
		
		try {
			
			String contenido = "";
			int index = voucher.indexOf("<P1>");
				
			if (index >= 0 && voucher.indexOf("</P1>") > 0) {
				contenido = voucher.substring(index);			
			}
			// Si el comercio no puede imprimir por algún problema, en el pinpad se intenta imprimir por local
			// (el recibo vendra en el campo P1), en caso contrario se imprime el vacio, entonces,
			// generamos un voucher en limpio.
			if (contenido.equals(""))
			      vouchers = voucherManual();
			else
			      vouchers = VoucherConstructor.voucherRecibido(banda, contenido, null);
			      
			
		} catch (VPosException e) {

			log.fatal("error", e);
				
			throw new VPosException(e.getMessage());

		}
				
		//Mandamos a grabar el archivo y obtenemos el nombre y 
		// la informacion me dice cuando cambie la ruta donde voy a crear el voucher
		Object[] valores = null;
		
		try {
			
			// Index 2 decides between crearMarca and storing the result; otherwise index 0 is the
			// voucher path and index 1 the client-only flag.
			valores = VoucherConstructor.guardarVoucher(
					sistConfiguracion,
					vouchers,
					vtId,
					numSeq,
					datosCards.getCodRespuesta(),
					soloVoucherCliente,
					transaccionAprobada,
					voucherCopiaConsulta,
					credito);

			
		    if (  ((Boolean)valores[2]).booleanValue() ) {
			    
			    crearMarca();
			    
		    } else {

		    	//Guardo el voucher que fue generado
			    datosCards.setReciboComercio(vouchers[0]);
			    
			    datosCards.setPathVoucher((String)valores[0]);
			    datosCards.setSoloVoucherCliente( ((Boolean)valores[1]).booleanValue());
			    
			    // fileVoucher is set only on this path, not by grabarVoucher.
			    fileVoucher = (String)valores[0]; 
					    
		    }
		
		} catch (VPosException e) {

			log.fatal("error", e);

			throw new VPosException(e.getMessage());


		} finally {
			
			if (log.isDebugEnabled()) 
				log.debug("fin");
				
		}
	    

		
	}
	
	/**
	 * manejo del voucher, se crea el archivo, se cambio 
	 * como se agregaron las marcas y se renombro el objeto retornado
	 * @param datosCards
	 * @param vouchers
	 * @throws VPosException
	 */
	protected void grabarVoucher(DatosCards datosCards, String[] vouchers) throws VPosException {
			
		log.info("Inicio de proceso de grabar los voucher de la transaccion");
		
		//Mandamos a grabar el archivo y obtenemos el nombre y 
		// la informacion me dice cuando cambie la ruta donde voy a crear el voucher
		Object[] valores = null;
			
		try {
			
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion,
					vouchers,
					vtId,
					numSeq,
					datosCards.getCodRespuesta(),
					soloVoucherCliente,
					transaccionAprobada,
					voucherCopiaConsulta,
					true);
			
		    if (  ((Boolean)valores[2]).booleanValue() ) {
			    
			    crearMarca();
			    
		    } else {

			    //Guardo el voucher que fue generado
			    datosCards.setPathVoucher((String)valores[0]);
			    datosCards.setSoloVoucherCliente( ((Boolean)valores[1]).booleanValue());
			    
		    }

		} catch (VPosException e) {

			log.fatal("error", e);

			throw new VPosException(e.getMessage());

		} finally {
		    
			log.info("Final de proceso de grabar los voucher de la transaccion");
			
		}
		
	}
		
	/**
	 * Manejo de voucher manual
	 * @return
	 * @throws VPosException
	 */
	protected String[] voucherManual() throws VPosException {
		
			boolean voucherAprobada = true;
			
			String voucher = "";
						
			SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");	
			SimpleDateFormat hora  = new SimpleDateFormat("HH:mm:ss");
			
			Date date = null;
			
			// El recibo fu manual por ende viene del Servidor en el MensajeISO
			if( mensajeIso != null)
			    date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
			else
				date = new Date();
			
			// En caso de Carga de llaves, si formateo
			DecimalFormat df       = null;
			String dataMontoFiat   = "";

			try {
			    // The configured format is cloned before use, and any failure leaves the amount as
			    // an empty string.
			    df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			    dataMontoFiat = df.format(datosCards.getMontoCompra()); 			    
			} catch (Exception e) {}	            			
			
			// TODO revisar que la localidad sea recuperada desde el msf de Entrada
			String valor = "";
			voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
			
			voucher = Util.replace(voucher, "@fechaMs@", fecha.format(date));
			voucher = Util.replace(voucher, "@horaMs@", hora.format(date));
			// An activated configuration looks up locality and RIF for this vtId; otherwise the
			// general values are used.
			valor = sistConfiguracion.isActivada() ? sistConfiguracion.getLocalidad(vtId):sistConfiguracion.getLocalidad();
			voucher = Util.replace(voucher, "@localidad@", valor);
			valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId):sistConfiguracion.getRif();
			voucher = Util.replace(voucher, "@rif@", valor);
			voucher = Util.replace(voucher, "@vtId@", datosCards.getVtId());			
			voucher = Util.replace(voucher, "@numSeq@", datosCards.getNumSeq() + "");
			voucher = Util.replace(voucher, "@montoCompra@", dataMontoFiat);
			
			if (!voucherAprobada) {

				voucher = Util.replace(voucher, "@respCode@", datosCards.getCodRespuesta());
				if (datosCards.getMensajeRespuesta().length() == 0)
					datosCards.setMensajeRespuesta(TablaMensajes.getTextError(datosCards.getCodRespuesta()));
				voucher = Util.replace(voucher, "@detalle@", datosCards.getMensajeRespuesta());
				
			}

			// Pipes become spaces and double quotes become underscores before <LF> markers are
			// turned into line breaks.
			voucher = Util.replace(voucher, "|", " ");
	    	voucher = voucher.replace('"','_');
		    voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);
		    
		    reciboComercio = voucher;
		    reciboCliente  = voucher;

		    // Both copies start from the same text and differ only in the order of the tag pair
		    // given to eliminarTags.
		    reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
		    reciboCliente  = Util.eliminarTags(reciboCliente , "CC", "OC");

		    String vouchers[] = null;

		    vouchers = new String[]{ reciboComercio, reciboCliente };
		    
		    return vouchers;            

	}	

	/* Estos métodos fueron creados en el base y son enviados a implementar a la transacción final */
	
	@Override
	protected void preProceso() throws VPosException{}

	@Override
	protected void preEnvio() throws VPosException{}
	
	@Override
	protected void enviar() throws VPosException{}
	
	@Override
	protected void postEnvio() throws VPosException{}
	
	/**
	 * This replaces the bean created with the instance, and registrarMontoTxn writes into
	 * whichever bean is set.
	 */
	public void setRegistroControlBean(RegistroControlBean registroControlBean) {

		this.registroControlBean = registroControlBean;

	}
	
	public DatosCards getDatosCards() {
		return datosCards;
	}

}
