/*
 * Provides the shared base for Presidents transactions built on Transaccion. It holds the
 * configuration and the DatosPresidents record, writes a transaction to the control file, and
 * builds the merchant and customer receipts. The voucher and voucherError methods take the receipt
 * from the <P1> section of the host's voucher text when there is one. Otherwise they fill a local
 * template through voucherManual, then store the result with VoucherConstructor.guardarVoucher.
 * The lifecycle hooks are empty here, so the host exchange is done in enviarTrxHost as a subclass
 * overrides it.
 */
package ve.com.megasoft.presidents.procesos;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

public class AbstractProceso extends Transaccion {

	private static final Logger log = LogManager.getLogger(AbstractProceso.class);
	
	public static final int transCode158 = 158;
	public static final int transCode159 = 159;
	public static final int transCode161 = 161;
	
	public static final int modoVPos = 2;  	    //Modo de trxBolivares E-Commerce    
	public static final int modoPayment = 4;  	//Modo de trxBolivares Payment  
	
	protected JFrame parent = null;
    protected ConfiguracionVP sistConfiguracion = null;
    protected ConfiguracionPresidents configuracionPresidents=null;
    protected DatosPresidents datosPresidents = new DatosPresidents();
    
    protected RegistroControlBean registroControlBean = new RegistroControlBean();
    
    
    private DecimalFormat df = null;
	private String error="GA" ;

	/**
	 * Passes an empty string and zero to the base constructor, then keeps the configuration and
	 * data and takes vtId from the data. An exception raised inside the try is only logged, so the
	 * object can be left with some of these fields unset.
	 */
	public AbstractProceso(ConfiguracionVP sistConfiguracion, DatosPresidents datosPresidents) throws VPosException {
		//Se invoca constructor de clase base
        super("", 0, sistConfiguracion);
        try {	            
        	this.sistConfiguracion = sistConfiguracion;
        	configuracionPresidents = ConfiguracionPresidents.getInstance();
        	this.datosPresidents = datosPresidents;        	
        	vtId=datosPresidents.getVtId();
        	
        } catch (Exception e) {
        	log.error(e);
        }
    	
    }
	

	/**
	 * Does nothing in the base class; AnulacionPresidents overrides it to run the whole exchange
	 * with the host.
	 */
	public void enviarTrxHost() throws VPosException {
	}
	/**
	 * Copies sequence, date, time, batch, authorization id, terminal and affiliation from
	 * datosPresidents into registroControlBean. It then serializes the bean with armarTag and
	 * appends it to the control file for vtId. Values a subclass set on the bean before calling
	 * this, such as the transaction code, are kept.
	 */
	public void registrarMontoTxn() throws VPosException {
		
		registroControlBean.setNumSeq(datosPresidents.getNumSeq());
		registroControlBean.setFecha(datosPresidents.getFechaMs());		
		registroControlBean.setHora(datosPresidents.getHoraMs());		
		int batchNum = 0;
		try {
			// A batch that does not parse as an integer only prints the stack trace and leaves the
			// bean's previous batch value, without stopping the registration.
			batchNum = Integer.parseInt(datosPresidents.getLote()+"");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum)+"");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		registroControlBean.setAuthId(datosPresidents.getAuthId());	
		registroControlBean.setTerminal(datosPresidents.getTerminal());	
		registroControlBean.setAfiliacion(datosPresidents.getAfiliacion());		
		try {
			String registro=registroControlBean.armarTag();
			ArchivoControl archivoControl=new ArchivoControl();
			archivoControl.registrarTrx(sistConfiguracion, vtId, registro);
			archivoControl=null;
		}catch(Exception e ) {
			log.error( "registrarMontoTxn -  Exception ", e );
			// Any failure while writing the record is wrapped in VPosException so the caller's
			// flow stops.
			throw new VPosException(e);
		}
	}	
    @Override
	protected void voucher() throws VPosException {
    	
    	log.info("Inicio de proceso de generar los voucher de la transaccion");

		String[] vouchers = null;
        try {
			String contenido = "";
			// Text is kept from the first <P1> onwards only when a </P1> also appears. For
			// example, "ab<P1>x</P1>" gives index 2 and contenido "<P1>x</P1>"; without the
			// closing tag contenido stays empty and the local template is used.
			int index = voucher.indexOf("<P1>");
			if (index >= 0 && voucher.indexOf("</P1>") > 0) {
				contenido = voucher.substring(index);
			}
			// Si el voucher no viene del servidor del emisor se arma localmente
			if (contenido.equals("")) {
				vouchers = voucherManual();
			} else {
				vouchers = VoucherConstructor.voucherRecibido(contenido);
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());

		}
		// Element 0 is the merchant copy and element 1 the customer copy, the same order
		// voucherManual returns.
		reciboComercio = vouchers[0];
		reciboCliente = vouchers[1];
		

		Object[] valores = null;
		try {
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, datosPresidents.getCodRespuesta(),
					soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, true);
			// Element 2 of the result chooses the path. When it is true, crearMarca is called and
			// datosPresidents is not updated. Otherwise the merchant receipt, the saved path from
			// element 0 and the customer-only flag from element 1 are copied into datosPresidents.
			if (((Boolean) valores[2]).booleanValue()) {
				crearMarca();
			} else {
				datosPresidents.setReciboComercio(vouchers[0]);
				datosPresidents.setPathVoucher((String) valores[0]);
				datosPresidents.setSoloVoucherCliente(((Boolean) valores[1]).booleanValue());
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());

		} finally {
			log.info("Final de proceso de generar los voucher de la transaccion");
		}
	}

 	
	@Override
	public void voucherError(int detalle, boolean opcion, String codResp) throws VPosException {

		String[] vouchers = null;

		try {
			String contenido = "";
			int index = voucher.indexOf("<P1>");
			if (index >= 0 && voucher.indexOf("</P1>") > 0) {
				contenido = voucher.substring(index);
			}
			// Si el voucher no viene del servidor del emisor se arma localmente
			if (contenido.equals(""))
				vouchers = voucherManual();
			else {
				vouchers = VoucherConstructor.voucherRecibido(banda, contenido, null); // vouchers recibidos por el servidor del emisor
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());

		}
		Object[] valores = null;
		try {
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq,  respCode, soloVoucherCliente,
					transaccionAprobada, voucherCopiaConsulta, opcion);
			if (((Boolean) valores[2]).booleanValue()) {
				crearMarca();
			} else {
				datosPresidents.setReciboComercio(vouchers[0]);
				datosPresidents.setPathVoucher((String) valores[0]);
				datosPresidents.setSoloVoucherCliente(((Boolean) valores[1]).booleanValue());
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
	 * Voucher personalizado
	 */
	private String[] voucherManual() throws VPosException 
	{
		String voucher = "";
		boolean voucherAprobada = true;
		try {
			
			boolean compra=true;
			// Any code other than "00" selects the declined template; the test reads the inherited
			// respCode, not the code in datosPresidents.
			if (!respCode.equals("00"))
				voucherAprobada = false;
			voucher =ConfiguracionPresidents.getInstance().getVoucherManual(voucherAprobada);
			

		} catch (Exception e) {
			throw new VPosException(e);
		}

		String valor = "";
		
		voucher = Util.replace(voucher, "@producto@", "BANPLUS PAY");
		voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
		
		voucher = Util.replace(voucher, "@fechaMs@", datosPresidents.getFechaMs());
		voucher = Util.replace(voucher, "@horaMs@", datosPresidents.getHoraMs());

		// When the configuration is activated, locality and RIF are looked up per vtId; otherwise
		// the single global values are used.
		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getLocalidad(vtId)
				: sistConfiguracion.getLocalidad();
		voucher = Util.replace(voucher, "@localidad@", valor);

		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId) : sistConfiguracion.getRif();
		voucher = Util.replace(voucher, "@rif@", valor);
		
		voucher = Util.replace(voucher, "@vtId@", datosPresidents.getVtId());
		voucher = Util.replace(voucher, "@numSeq@", datosPresidents.getNumSeq() + "");

		String mto = Conversion.formatMontoEdited(datosPresidents.getMontoCompra());
		voucher = Util.replace(voucher, "@montoCompra@", mto);
		voucher = Util.replace(voucher, "@descrMoneda@", datosPresidents.getDescrMoneda());
		
		// Declined receipts also show the code and a detail text. When no message is present, the
		// table text for the code is stored back into datosPresidents, so later steps see it as
		// well.
		if (!voucherAprobada) {
			voucher = Util.replace(voucher, "@respCode@", datosPresidents.getCodRespuesta());
			if(datosPresidents.getMensajeRespuesta().length()==0)
				datosPresidents.setMensajeRespuesta(TablaMensajes.getTextError(datosPresidents.getCodRespuesta()));
			voucher = Util.replace(voucher, "@detalle@", datosPresidents.getMensajeRespuesta());
		}
		
		// Pipes become spaces, double quotes become underscores and <LF> markers become line
		// breaks, all before the copies are split, so both copies get the same cleanup.
		voucher = Util.replace(voucher, "|", " ");
		voucher = voucher.replace('"', '_');
		voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);
		
		reciboComercio = voucher;
		reciboCliente = voucher;
		
		// Se eliminan tags <CC> </CC> y </OC>;
		// Ojo en el voucher se usan tambien los signos < y > para indicar alguna
		// acción
		reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
		// Both copies start from the same text; eliminarTags gets OC and CC in swapped order, so
		// the copies differ only in which tagged sections are removed.
		reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");
		
		String[] vouchers = { reciboComercio, reciboCliente };
		return vouchers;
	}

	/**
	 * Left empty for Presidents processes; the exchange with the host runs in enviarTrxHost.
	 */
	@Override
	protected void preProceso() throws VPosException {
	}

	@Override
	protected void preEnvio() throws VPosException {
	}

	@Override
	protected void enviar() throws VPosException {
	}

	@Override
	protected void postEnvio() throws VPosException {
	}

	public DatosPresidents getDatosPresidents() {
		return datosPresidents;
	}

}
