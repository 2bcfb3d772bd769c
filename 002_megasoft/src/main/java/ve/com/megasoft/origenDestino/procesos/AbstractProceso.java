/*
 * Records an origin-destination payment in the control file and builds its merchant and customer
 * receipts, on top of Transaccion. The constructor stores the system configuration, the
 * ConfiguracionO2D singleton and the transaction data in protected fields that every other method
 * reads. registrarMontoTxn copies DatosOrigenDestino into a RegistroControlBean, choosing bank
 * lookups by transaction code, and appends its tag string through ArchivoControl. voucher and
 * voucherError use a received <P1> block or fill a configured template, while voucherAdviceCambio
 * always fills one; all three hand both copies to VoucherConstructor.guardarVoucher and write the
 * outcome back into datosOrigenDestino.
 */
package ve.com.megasoft.origenDestino.procesos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.origenDestino.conf.ConfiguracionO2D;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

/**
 * Holds the shared state and receipt logic for origin-destination operations; the send hooks
 * inherited from Transaccion are overridden with empty bodies.
 */
public class AbstractProceso extends Transaccion {

	private static final Logger log = LogManager.getLogger(AbstractProceso.class);
	
	protected JFrame parent = null;		
	protected ConfiguracionVP sistConfiguracion = null;
	protected ConfiguracionO2D configuracionO2D = null;
	protected DatosOrigenDestino datosOrigenDestino = null;	
	/**
	 * Replaced by a fresh bean on each registrarMontoTxn call, so fields from a previous call
	 * never carry over.
	 */
	protected RegistroControlBean registroControlBean = new RegistroControlBean();
	/**
	 * Set from a clone of the shared amount format before each use, so formatting here never
	 * changes the pattern held by ConfiguracionVP.
	 */
	private DecimalFormat df = null;
	private String error = "GA";
	

	/**
	 * The superclass gets an empty string and zero; vtId is then taken from the transaction data.
	 * Any exception, such as a null datosOrigenDestino or a failing getInstance, is only logged,
	 * so the object can exist with configuracionO2D null or vtId unset.
	 */
	public AbstractProceso(ConfiguracionVP sistConfiguracion, DatosOrigenDestino datosOrigenDestino) throws VPosException {
		super("", 0, sistConfiguracion);
		try {
			this.sistConfiguracion = sistConfiguracion;
			configuracionO2D = ConfiguracionO2D.getInstance();						
			this.datosOrigenDestino = datosOrigenDestino;
			this.vtId = datosOrigenDestino.getVtId();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Has no body here, so calling it on this class sends nothing.
	 */
	public void enviarTrxHost() throws VPosException {

	}

	/**
	 * Builds one control record from datosOrigenDestino and appends it to the control file for
	 * this terminal. The transaction code picks which bank table resolves the acquirer code and
	 * where the phone numbers come from; the other fields are copied for every code.
	 */
	public void registrarMontoTxn() throws VPosException {
		
		String data = "";
		
		registroControlBean = new RegistroControlBean(); 
		registroControlBean.setTransCode(datosOrigenDestino.getTransCode());		
		
		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosOrigenDestino.getAuthName()));
		registroControlBean.setCardName(datosOrigenDestino.getProducto());
		
		// The recorded amount is the transaction amount plus the services amount, and commas
		// become dots, so a formatted "12,50" is stored as "12.50".
		String mtoAux= Conversion.formatMontoString(datosOrigenDestino.getMontoTransaccion() + datosOrigenDestino.getMontoServicios());
		mtoAux=mtoAux.replaceAll(",",".");
		registroControlBean.setMontoTransaccion(mtoAux);
			
		// Codes 138 and 160 resolve the bank with getBancoAcqcodec2p, 164 with
		// getBancoAcqcodeZelle, and 128 with getBancoAcqcodep2c; any other code resolves the
		// issuer code through getBancoAcqcodep2c.
		if(datosOrigenDestino.getTransCode() == 138 || datosOrigenDestino.getTransCode() == 160) {
			registroControlBean.setAcqcode(datosOrigenDestino.getAcqCode());
			registroControlBean.setBancoOrigenFondos(configuracionO2D.getBancoAcqcodec2p(datosOrigenDestino.getAcqCode()));
			registroControlBean.setTipoTarjeta(datosOrigenDestino.getTipoMoneda() + "");
			registroControlBean.setNombre(datosOrigenDestino.getDescrMoneda()); //Tipo de moneda
			
			// If formatting the foreign-currency amount throws, the error is ignored and data
			// keeps its initial empty string, so an empty amount is stored.
			try {
				df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
				data = df.format(datosOrigenDestino.getMontoDivisa());
				data = data.replace(',', '.');
			} catch (Exception e) {
			}
			registroControlBean.setMontoDescuento(data);         // monto en divisa
			} else {
					
				if(datosOrigenDestino.getTransCode() == 164) {
					registroControlBean.setAcqcode(datosOrigenDestino.getAcqCode());
					registroControlBean.setBancoOrigenFondos(configuracionO2D.getBancoAcqcodeZelle(datosOrigenDestino.getAcqCode()));
					registroControlBean.setTipoTarjeta(datosOrigenDestino.getTipoMoneda() + "");
					registroControlBean.setNombre(datosOrigenDestino.getDescrMoneda()); //Tipo de moneda	
					
					try {
						df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
						data = df.format(datosOrigenDestino.getMontoDivisa());
						data = data.replace(',', '.');
					} catch (Exception e) {
					}
					registroControlBean.setMontoDescuento(data);         // monto en divisa
						
				}else {
					
					if(datosOrigenDestino.getTransCode() == 128) {
						registroControlBean.setAcqcode(datosOrigenDestino.getAcqCode());
						registroControlBean.setBancoOrigenFondos(configuracionO2D.getBancoAcqcodep2c(datosOrigenDestino.getAcqCode()));
						registroControlBean.setTipoTarjeta(datosOrigenDestino.getTipoMoneda() + "");
						registroControlBean.setNombre(datosOrigenDestino.getDescrMoneda()); //Tipo de moneda	
						
						try {
							df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
							data = df.format(datosOrigenDestino.getMontoDivisa());
							data = data.replace(',', '.');
						} catch (Exception e) {
						}
						registroControlBean.setMontoDescuento(data);         // monto en divisa
						// Only code 128 takes both phone fields from the origin and destination
						// accounts.
						registroControlBean.setTelefonoEmisor(datosOrigenDestino.getCuentaOrigen());
						registroControlBean.setTelefonoAdquiriente(datosOrigenDestino.getCuentaDestino());
					}else {
						// For codes outside 138, 160, 164 and 128, the issuer code stands in the
						// acquirer-code field and the merchant phone fills the acquirer phone.
						registroControlBean.setAcqcode(datosOrigenDestino.getIssuerCode());
						registroControlBean.setBancoOrigenFondos(configuracionO2D.getBancoAcqcodep2c(datosOrigenDestino.getIssuerCode()));
						registroControlBean.setTelefonoAdquiriente(datosOrigenDestino.getTelefonoComercio());
						try {
							df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
							data = df.format(datosOrigenDestino.getMontoDivisa());
							data = data.replace(',', '.');
						} catch (Exception e) {
						}
						registroControlBean.setMontoDescuento(data);         // monto en divisa
						registroControlBean.setTipoTarjeta(datosOrigenDestino.getTipoMoneda() + "");
						registroControlBean.setNombre(datosOrigenDestino.getDescrMoneda()); //Tipo de moneda	
					}
				}
			}
		
		// Skipped for 128 so the origin account set above is not overwritten by getTelefono.
		if(datosOrigenDestino.getTransCode() != 128) {
			registroControlBean.setTelefonoEmisor(datosOrigenDestino.getTelefono());
		}

		registroControlBean.setNumSeq(datosOrigenDestino.getNumSeq()); 
		registroControlBean.setFecha(datosOrigenDestino.getFechaMs());
		registroControlBean.setHora(datosOrigenDestino.getHoraMs());
		
		int batchNum= 0;	
		// The lot goes through a string and an int so that formatterLoteRemesa can pad it; if
		// parsing fails the trace is printed and the lot field stays unset, but the record is
		// still written.
		try {
			batchNum= Integer.parseInt(datosOrigenDestino.getLote()+"");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum)+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		registroControlBean.setAuthId(datosOrigenDestino.getAuthId());
		registroControlBean.setReferencia(datosOrigenDestino.getReferencia());
		registroControlBean.setTerminal(datosOrigenDestino.getTerminal());
		registroControlBean.setAfiliacion(datosOrigenDestino.getAfiliacion());
		registroControlBean.setMode(datosOrigenDestino.getModo());
		registroControlBean.setRemesa(datosOrigenDestino.getRemesa());

		// Program name rule: "Compra" when there are no services; with services above zero it is
		// "PagoOLBPos" if the transaction amount is zero (0 + 10 gives PagoOLBPos) and
		// "CompraOLBPos" otherwise (50 + 10).
		String nombrePrograma = "Compra";
		
		if (datosOrigenDestino.getMontoServicios() > 0) {
			
			try {
				df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
				data = df.format(datosOrigenDestino.getMontoServicios());
				data = data.replace(',', '.');
			} catch (Exception e) {
			}
			registroControlBean.setMontoServicios(data);
			
			if (datosOrigenDestino.getMontoTransaccion() == 0) {
				nombrePrograma = "PagoOLBPos";
			} else {
				nombrePrograma = "CompraOLBPos";
			}
		}
		
		registroControlBean.setNombrePrograma(nombrePrograma);
		

		// Any failure while building the tag or writing the file is logged and rethrown as
		// VPosException.
		try {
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
	protected void voucher() throws VPosException {
		
		log.info("Inicio de proceso de generar los voucher de la transaccion");
		
		String[] vouchers = null;

		try {		
			String contenido = "";
			int index = this.voucher.indexOf("<P1>");
			
			if (index >= 0 && this.voucher.indexOf("</P1>") > 0) {
				contenido = this.voucher.substring(index);
			}
			
			if (contenido.equals("")) {
				vouchers = this.voucherManual();
			} else {
				vouchers = VoucherConstructor.voucherRecibido(contenido);
			}

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}

		// Index 0 is the merchant copy and index 1 the customer copy, in both the received and the
		// manual paths.
		this.reciboComercio = vouchers[0];
		this.reciboCliente = vouchers[1];		
		
		Object valores[] = null;

		try {
			// guardarVoucher returns an array read here as path, customer-only flag and a third
			// flag; when the third flag is true only crearMarca runs and datosOrigenDestino is
			// left unchanged. This path passes the inherited respCode and always true as the final
			// argument.
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion,
					vouchers, this.vtId, this.numSeq,
					this.respCode, this.soloVoucherCliente, this.transaccionAprobada, 
					this.voucherCopiaConsulta, true);

			if((Boolean) valores[2]) {
				this.crearMarca();				
			} else {					
				this.datosOrigenDestino.setReciboComercio(vouchers[0]);
				this.datosOrigenDestino.setPathVoucher((String) valores[0]);
				this.datosOrigenDestino.setSoloVoucherCliente((Boolean) valores[1]);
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
			int index = this.voucher.indexOf("<P1>");
			
			if (index >= 0 && this.voucher.indexOf("</P1>") > 0) {
				contenido = this.voucher.substring(index);
			}
			
			if (contenido.equals("")) {
				vouchers = this.voucherManual();
			} else {
				vouchers = VoucherConstructor.voucherRecibido(this.banda , contenido, null);
			}

		} catch (VPosException e) {			
			log.fatal("error", e);			
			throw new VPosException(e.getMessage());
		}

		Object valores[] = null;

		try {			
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion,
					vouchers, this.vtId, this.numSeq,
					this.datosOrigenDestino.getCodRespuesta(), this.soloVoucherCliente, this.transaccionAprobada, 
					this.voucherCopiaConsulta, opcion);

			if((Boolean) valores[2]) {
				this.crearMarca();				
			} else {					
				this.datosOrigenDestino.setReciboComercio(vouchers[0]);
				this.datosOrigenDestino.setPathVoucher((String) valores[0]);
				this.datosOrigenDestino.setSoloVoucherCliente((Boolean) valores[1]);
			}
			
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());			
		}		

		finally {

			if (log.isDebugEnabled()) {
				log.debug("fin");
			}
		}
	}
	
	/**
	 * Builds a notice receipt from the configured advice template; date and time are the moment of
	 * this call, not the transaction time used by voucherManual.
	 */
	public void voucherAdviceCambio(boolean opcion) throws VPosException {
		String voucher = "";		
		try {
			voucher = ConfiguracionO2D.getInstance().getVoucherAdviceCambio();
		} catch (Exception e) {
			throw new VPosException(e);			
		}
		
		voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
					
		Date fechaActual = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");				
		voucher = Util.replace(voucher, "@fechaMs@", sdf.format(fechaActual));
		
		sdf = new SimpleDateFormat("HH:mm:ss");		
		voucher = Util.replace(voucher, "@horaMs@", sdf.format(fechaActual));
		
		// With an activated configuration the locality and RIF are looked up per terminal;
		// otherwise the global values are used.
		String valor = sistConfiguracion.isActivada() ? sistConfiguracion
				.getLocalidad(vtId) : sistConfiguracion.getLocalidad();
		voucher = Util.replace(voucher, "@localidad@", valor);
	
		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId)
				: sistConfiguracion.getRif();
		voucher = Util.replace(voucher, "@rif@", valor);
		voucher = Util.replace(voucher, "@vtId@", datosOrigenDestino.getVtId());
		voucher = Util.replace(voucher, "@numSeq@", datosOrigenDestino.getNumSeq()+"");
		voucher = Util.replace(voucher, "@detalle@", datosOrigenDestino.getMensajeRespuesta());
		voucher = Util.replace(voucher, "@telefono@", datosOrigenDestino.getTelefono());
		// Pipes become spaces and double quotes become underscores before <LF> markers become line
		// breaks, so the template's own separators and quotes never reach the printed text.
		voucher = Util.replace(voucher, "|", " ");
		voucher = voucher.replace('"','_');
		voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);

		this.reciboComercio = voucher;
		this.reciboCliente = voucher;
		
		// Both copies start from the same text; eliminarTags is called with the two tag names in
		// opposite order to derive the merchant and customer versions.
		this.reciboComercio = Util.eliminarTags(this.reciboComercio, "OC",
		"CC");

		this.reciboCliente = Util.eliminarTags(this.reciboCliente, "CC",
		"OC");
		
		String [] vouchers = {this.reciboComercio,this.reciboCliente}; 
		
		Object valores[] = null;
		
		try {			
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion,
					vouchers, this.vtId, this.numSeq,
					this.datosOrigenDestino.getCodRespuesta(), this.soloVoucherCliente, this.transaccionAprobada, 
					this.voucherCopiaConsulta, opcion);

			if((Boolean) valores[2]) {
				this.crearMarca();				
			} else {					
				this.datosOrigenDestino.setReciboComercio(vouchers[0]);
				this.datosOrigenDestino.setPathVoucher((String) valores[0]);
				this.datosOrigenDestino.setSoloVoucherCliente((Boolean) valores[1]);
			}
			
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());			
		}		

		finally {

			if (log.isDebugEnabled()) {
				log.debug("fin");
			}
		}
	}

	/**
	 * Fills the manual template and returns the merchant and customer copies. The approval flag is
	 * true only when respCode is "00" and selects the approved or rejected template, together with
	 * the purchase flag.
	 */
	private String[] voucherManual() throws VPosException {

		String voucher = "";
		boolean voucherAprobada = true;

		try {
			boolean compra = true;

			if (!this.respCode.equals("00")) {
				voucherAprobada = false;
			}
			
			// Code 161 in the inherited transCode selects the non-purchase template, while the
			// product label below checks the code held in datosOrigenDestino.
			if (this.transCode == 161) {
				compra = false;
			}
			
			voucher = ConfiguracionO2D.getInstance().getVoucherManual(voucherAprobada, compra);
		} catch (Exception e) {
			throw new VPosException(e);			
		}
		
		String valor = datosOrigenDestino.getProducto();

		if (this.datosOrigenDestino.getTransCode() == 161) {
			// For example, product "DEBITO" under code 161 prints as "DEBITO ANULACION".
			valor += " ANULACION";
		}


		voucher = Util.replace(voucher, "@producto@", valor);
		voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
		voucher = Util.replace(voucher, "@fechaMs@", datosOrigenDestino.getFechaMs());
		voucher = Util.replace(voucher, "@horaMs@", datosOrigenDestino.getHoraMs());

		valor = sistConfiguracion.isActivada() ? sistConfiguracion
				.getLocalidad(vtId) : sistConfiguracion.getLocalidad();
		voucher = Util.replace(voucher, "@localidad@", valor);
	
		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId)
				: sistConfiguracion.getRif();
		voucher = Util.replace(voucher, "@rif@", valor);
		voucher = Util.replace(voucher, "@vtId@", datosOrigenDestino.getVtId());
		voucher = Util.replace(voucher, "@numSeq@", datosOrigenDestino.getNumSeq() + "");

		// Response code and detail placeholders are filled only on the rejected template.
		if (!voucherAprobada) {

			voucher = Util.replace(voucher, "@respCode@", datosOrigenDestino.getCodRespuesta());

			//sin mensaje de respuesta se toma el texto de la tabla de errores
			if (datosOrigenDestino.getMensajeRespuesta().length() == 0) {
				// The looked-up text is also written back into datosOrigenDestino, so later
				// readers see it as the response message.
				datosOrigenDestino.setMensajeRespuesta(TablaMensajes.getTextError(datosOrigenDestino.getCodRespuesta()));
			}

			voucher = Util.replace(voucher, "@detalle@", datosOrigenDestino.getMensajeRespuesta());
		} 

		
		voucher = Util.replace(voucher, "|", " ");
		voucher = voucher.replace('"','_');
		voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);

		this.reciboComercio = voucher;
		this.reciboCliente = voucher;
		
		this.reciboComercio = Util.eliminarTags(this.reciboComercio, "OC",
				"CC");

		this.reciboCliente = Util.eliminarTags(this.reciboCliente, "CC",
				"OC");
					
		String vouchers[] = {this.reciboComercio ,this.reciboCliente};
		
		return vouchers;

	}

	/**
	 * The pre-process, pre-send, send and post-send hooks all have empty bodies, so calling them
	 * on this class does nothing.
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

	/**
	 * Returns the same object that the voucher methods update with the receipt, path and
	 * customer-only flag.
	 */
	public DatosOrigenDestino getDatosOrigenDestino() {
		return datosOrigenDestino;
	}

}
