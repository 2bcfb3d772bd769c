/*
 * Base class for BioPago transaction processes built on Transaccion. It keeps the system and VU
 * configurations and the DataCMDBiopago shared with the front options, and leaves the Transaccion
 * hooks for pre-processing, pre-send, send and post-send empty. registrarMontoTxn merges the
 * command data with fields of the inherited ISO message into a RegistroControlBean and appends it
 * to the control file. voucher builds receipts from received content or locally and saves them,
 * while voucherManual fills the BioPago template instead. These methods read inherited state such
 * as mensajeIso, numSeq, respCode and voucher, which must be set before they are called.
 */
package ve.com.megasoft.biopago.procesos;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.biopago.conf.ConfiguracionBioPago;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

public class AbstractProceso extends Transaccion {
	
	private static final Logger log = LogManager
			.getLogger(AbstractProceso.class);
	
	protected JFrame parent = null;
	
	protected ConfiguracionVP sistConfiguracion = null;
	
	protected ConfiguracionVU configuracion = null;
	
	protected DataCMDBiopago dataCMDBiopago = null;
	
    protected DatosTransaccion datosTxn = new DatosTransaccion();
    
    /**
     * Purchase code; a void also records it as its payment mode.
     */
    public final static int transCode199 = 199;
    
    /**
     * Void code; registrarMontoTxn adds the original sequence only for this code.
     */
    public final static int transCode163 = 163;
    
    public final static String modeIb022 = "2";
    
    /**
     * Written as the mode of every record that registrarMontoTxn builds.
     */
    public final static String mode90 = "90";
	
	public AbstractProceso(ConfiguracionVP sistConfiguracion,  DataCMDBiopago dataCMDBiopago) throws VPosException {
		super("", 0, sistConfiguracion);
		try {
			// Obtener Objeto de ConfiguracionVU
			configuracion = ConfiguracionVU.getInstance();
			
			// Configuracion del sistema
			this.sistConfiguracion = sistConfiguracion;
			
			// Data Transaccion CMD BioPago
			this.dataCMDBiopago = dataCMDBiopago;
			
			// Any exception during setup is only logged, so the object can be built with
			// configuracion or dataCMDBiopago left null.
			vtId = dataCMDBiopago.getVtId();
			
		} catch (Exception e) {
			log.error(e);
		}
	}
	
    @Override
    protected void preProceso() throws VPosException
    {
    }

    public void enviarTrxHost() throws VPosException
    {
    }
    
    
    
    protected void registrarMontoTxn() throws VPosException
    {
    	// A new bean for each call; nothing is saved unless armarTag and registrarTrx succeed at
    	// the end.
    	RegistroControlBean registroControlBean = new RegistroControlBean();
        registroControlBean.setTransCode(dataCMDBiopago.getTransCode());
        registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(mensajeIso.getAcquirer()));
        registroControlBean.setCardName(ConfiguracionBioPago.getCardNameBiopago());
        
        // Monto de la transaccion
        String mtoAux = Conversion.formatMontoString(dataCMDBiopago.getMontoTransaccion().doubleValue());
        // Every comma in the formatted amount becomes a dot, for example "15,50" becomes "15.50".
        mtoAux = mtoAux.replaceAll(",", ".");
        registroControlBean.setMontoTransaccion(mtoAux);    
        
		// Si contiene monto de servicios
		if (dataCMDBiopago.getMontoServicios() > 0) {

			// Es compra?
			if (dataCMDBiopago.getMontoTransaccion() > dataCMDBiopago.getMontoServicios()) {
				// Worked case: total 15.50 with services 5.50 gives CompraOLBPos, while total 5.50
				// with services 5.50 is not greater and gives PagoOLBPos.
				registroControlBean.setNombrePrograma("CompraOLBPos");
			} else {
				registroControlBean.setNombrePrograma("PagoOLBPos");
			}
		}    
        
		try {
			// Element 0 is used as the source bank and element 1 as the account type description;
			// any failure is only printed and these fields stay unset.
			String[] descripcion = ConfiguracionBioPago.obtenerDescrProducto(
					dataCMDBiopago.getAcqCode(), dataCMDBiopago.getTipoCuenta());    
			registroControlBean.setTipoCuentaDesc(descripcion[1]);
			registroControlBean.setTipoCuenta(dataCMDBiopago.getTipoCuenta() + "");
			registroControlBean.setBancoOrigenFondos(descripcion[0]);
			registroControlBean.setAcqcode(dataCMDBiopago.getAcqCode()
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Si la transaccion es una anulacion
		
		if (dataCMDBiopago.getTransCode() == AbstractProceso.transCode163) {
			// A void records the sequence of the sale it cancels.
			registroControlBean.setSecOrig(dataCMDBiopago.getNumSeq());

			// Modo de pago
			registroControlBean.setModoPago(AbstractProceso.transCode199);		
		}
		
        // Secuencia
        registroControlBean.setNumSeq(numSeq);
        
        // armar fecha y hora para el registro
        Date date = Util.stringToDate(
                mensajeIso.getFecha() + mensajeIso.getHora(),
                "yyyyMMddHHmmss");
        // The ISO date and time strings are joined and parsed as yyyyMMddHHmmss before being
        // reformatted with the bean's formats.
        registroControlBean.setFecha(RegistroControlBean.formatoFecha.format(date));
        registroControlBean.setHora(RegistroControlBean.formatoHora.format(date));
        
        // Numero de lote
    	int batchNum = 0;
        try {
			// A non-numeric batch number leaves the lot unset and registration goes on.
			batchNum = Integer.parseInt(mensajeIso.getBatchNum());
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Codigo de Autorizacion
        registroControlBean.setAuthId(mensajeIso.getAuthid());
        registroControlBean.setTerminal(mensajeIso.getTerminal());
        registroControlBean.setAfiliacion(mensajeIso.getAfiliacion());
        
        // Referencia
        registroControlBean.setReferencia(mensajeIso.getReferencia());
        
        // Referencia de autorizacion (STAN)
        registroControlBean.setReferenciaAutorizacion(dataCMDBiopago.getNumeroSTN() + "");
        registroControlBean.setMode(AbstractProceso.mode90);
        
        // Secuencia de Remesa
        try {
			int remesa = 0;
			// The remittance comes from the remittance sequence when the acquirer's acronym is set
			// for remittance payment, and otherwise from the batch number.
			if (sistConfiguracion.isRemesaPayment(sistConfiguracion
					.getAcronimoAdquiriente(mensajeIso.getAcquirer()))) {
				remesa = Integer.parseInt(mensajeIso.getSeqRemesa());
			} else {
				remesa = Integer.parseInt(mensajeIso.getBatchNum());
			}
			registroControlBean.setRemesa(RegistroControlBean.formatterLoteRemesa
					.format(remesa));
		} catch (NumberFormatException e) {
			log.error("error", e);
		}
		
		// The donation field is only written for a positive donation.
		if (dataCMDBiopago.getMontoDonacion() > 0) {
			mtoAux = Conversion.formatMontoString(dataCMDBiopago.getMontoDonacion().doubleValue());
	        mtoAux = mtoAux.replaceAll(",", ".");
	        registroControlBean.setMontoDonacion(mtoAux);        	
		}
        
		try {
			// This is the only step whose failure makes the method throw; it is wrapped as a
			// VPosException.
			String registro = registroControlBean.armarTag();
			ArchivoControl archivoControl = new ArchivoControl();
			archivoControl.registrarTrx(sistConfiguracion, vtId, registro);
			archivoControl = null;
		} catch (Exception e) {
			log.error("registrarMontoTxn -  Exception ", e);
			throw new VPosException(e);
		}
    }
    
    @Override
    protected void preEnvio() throws VPosException
    {
    }
    
    @Override
    protected void enviar() throws VPosException
    {
    }
    
    @Override
    protected void postEnvio() throws VPosException
    {
    }
    
    @Override
	protected void voucher() throws VPosException {

		log.info("Inicio de proceso de generar los voucher de la transaccion");
		String[] vouchers = null;

		try {
			String contenido = "";

			// Content from "<P1>" onward is used only when a closing "</P1>" is also present;
			// otherwise the voucher is assembled locally from the ISO and registration data.
			int index = voucher.indexOf("<P1>");
			if (index >= 0 && voucher.indexOf("</P1>") > 0)
				contenido = voucher.substring(index);

			// sin contenido recibido se arma el voucher localmente
			if (contenido.equals(""))
				vouchers = VoucherConstructor.voucherManual(sistConfiguracion,
						mensajeReg.getMonto(), mensajeIso.getFecha(),
						mensajeIso.getHora(), vtId,
						mensajeIso.getCardName(), mensajeReg.getPan(),
						numSeq + "", mensajeIso.getReferencia(),
						mensajeIso.getAuthid());

			// voucher a partir del contenido recibido
			else
				vouchers = VoucherConstructor.voucherRecibido(banda,
						contenido, field55);

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());

		} finally {
			log.info("Final de proceso de generar los voucher de la transaccion");
		}

		//guarda la impresion en un archivo
		reciboComercio = vouchers[0];
		reciboCliente = vouchers[1];
		Object[] valores = null;

		try {
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion,
					vouchers, vtId, numSeq, respCode, soloVoucherCliente,
					transaccionAprobada, voucherCopiaConsulta, true);

			// When valores[2] is true, crearMarca is called and fileVoucher and copiaVoucher are
			// left unchanged.
			if ((Boolean)valores[2]){
				crearMarca();
			}
			else {
				fileVoucher = (String) valores[0];
				copiaVoucher = (Boolean) valores[1];
			}

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}
	}
    
    /**
     * Builds both receipts by replacing the @...@ placeholders of the BioPago template with
     * configuration, ISO message and command data.
     */
    protected void voucherManual() throws VPosException
    {
    	String voucher = "";
    	
    	try {
    		boolean aprobada = true;
    		if (respCode.equals("00"))
    			aprobada = false;
    			
			voucher = ConfiguracionBioPago.getVoucherBiopago(aprobada); 
    	}
    	catch (Exception e) {
    		throw new VPosException(e); 
    	}
    	
    	// Obtener descripcion del producto (Cuenta)	              
    	String[] descripcion = ConfiguracionBioPago.obtenerDescrProducto(dataCMDBiopago.getAcqCode(),
				dataCMDBiopago.getTipoCuenta());  	    	
    	
    	// vtid
        voucher = Util.replace(voucher, "@vtId@", dataCMDBiopago.getVtId());
        
        // Fecha hora
        SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
        
        Date date = Util.stringToDate(
                mensajeIso.getFecha() + mensajeIso.getHora(),
                "yyyyMMddHHmmss");
        
        String valor = "";
        voucher = Util.replace(voucher, "@fecha@", fecha.format(date));
        voucher = Util.replace(voucher, "@hora@", hora.format(date));
        
        // Localidad
        voucher = Util.replace(voucher, "@localidad@",
                sistConfiguracion.getEncabezado1());
        
        // Rif segun la configuracion este activada o no
        valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId)
                : sistConfiguracion.getRif();

        // Rif 
        voucher = Util.replace(voucher, "@rif@", valor);
        
        // Numero de Secuencia
        voucher = Util.replace(voucher, "@numSeq@", String.valueOf(numSeq));
        
        // Tipo producto
        voucher = Util.replace(voucher, "@tipoProducto@", descripcion[1]);
        
        // Numero STN
        voucher = Util.replace(voucher, "@numeroSTN@", dataCMDBiopago.getNumeroSTN() + "");
        
        // authId
        voucher = Util.replace(voucher, "@authId@", authId); 
        
        // Monto de la Transaccion
        valor = ConfiguracionVP.getFormatoMonto().format(dataCMDBiopago.getMontoTransaccion()); 
        voucher = Util.replace(voucher, "@monto@", valor);     
        
        // agregar los caracteres necesarios al voucher 
        voucher = Util.replace(voucher, "|", " ");
        voucher = voucher.replace('"', '_');
        voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);

        // Both receipts start from the same text; eliminarTags is then called with the two tag
        // names in swapped order, so each copy keeps different tagged sections.
        reciboComercio = voucher; 
        reciboCliente = voucher;

        reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
        reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");
    }
    
    
    public DatosTransaccion getDatosTxn()
    {
        return datosTxn;
    }
}
