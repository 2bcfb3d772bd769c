/*
 * Builds the records a change-type transaction leaves behind: a control-file line with its
 * amounts, banks and identifiers, and the merchant and customer receipts. All of it is read from
 * the DatosCambio passed to the constructor, together with the terminal configuration and the
 * ConfiguracionCambio singleton. registrarMontoTxn turns the data into a RegistroControlBean and
 * appends its tag text to the control file. voucher, voucherError and voucherAdviceCambio each
 * produce a two-element receipt array (merchant first, customer second) and hand it to
 * VoucherConstructor.guardarVoucher. Depending on the flag it returns, they then either call
 * crearMarca or copy the receipt path and flags back into datosCambio. The inherited send hooks
 * are overridden with empty bodies here.
 */
package ve.com.megasoft.cambio.procesos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.cambio.bean.DatosCambio;
import ve.com.megasoft.cambio.conf.ConfiguracionCambio;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

/**
 * Each instance serves one DatosCambio, whose terminal id is copied into the inherited vtId used
 * by the control file and receipt storage.
 */
public class AbstractProceso extends Transaccion {

	private static final Logger log = LogManager.getLogger(AbstractProceso.class);

	protected JFrame parent = null;
	protected ConfiguracionVP sistConfiguracion = null;
	protected ConfiguracionCambio configuracionCambio = null;
	protected DatosCambio datosCambio = null;
	protected RegistroControlBean registroControlBean = new RegistroControlBean();

	/**
	 * Reassigned with a clone of the shared amount format before each use, so formatting here
	 * works on this object's own copy.
	 */
	private DecimalFormat df = null;
	private String error = "GA";

	/**
	 * Constructor de la clase
	 */
	public AbstractProceso(ConfiguracionVP sistConfiguracion, DatosCambio datosCambio) throws VPosException {
		super("", 0, sistConfiguracion);

		// Any exception here, such as a null datosCambio, is only logged, so the object is still
		// built but the fields after the failing step stay unset.
		try {			
			this.sistConfiguracion = sistConfiguracion;
			configuracionCambio = ConfiguracionCambio.getInstance();
			this.datosCambio = datosCambio;
			vtId = datosCambio.getVtId();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Método genérico para el envío de la transacción al host
	 * 
	 * @throws VPosException
	 */
	public void enviarTrxHost() throws VPosException {
	}

	/**
	 * Rebuilds registroControlBean from scratch on every call, serializes it with armarTag and
	 * appends it under vtId. Only a failure in that final write is raised as VPosException;
	 * earlier formatting problems are swallowed.
	 */
	public void registrarMontoTxn() throws VPosException {
		String data = "";
		registroControlBean = new RegistroControlBean();

		registroControlBean.setTransCode(datosCambio.getTransCode());

		registroControlBean.setAdquiriente(sistConfiguracion.getAcronimoAdquiriente(datosCambio.getAuthName()));

		registroControlBean.setCardName(datosCambio.getProducto());

		// The recorded amount is the transaction amount plus services, e.g. 100.00 + 5.50 gives
		// 105.50, with any comma in the formatted text turned into a dot.
		String mtoAux = Conversion
				.formatMontoString(datosCambio.getMontoTransaccion().doubleValue() + datosCambio.getMontoServicios().doubleValue());
		mtoAux = mtoAux.replaceAll(",", ".");
		registroControlBean.setMontoTransaccion(mtoAux);
		
		// If formatting the change amount throws, data stays empty and an empty discount is
		// recorded.
		try { 
			df = (DecimalFormat)ConfiguracionVP.getFormatoMontoDec().clone();
			data = df.format(datosCambio.getMontoVuelto());
			data = data.replace(',', '.');
		}catch(Exception e) {}
		registroControlBean.setMontoDescuento(data);

		// Code 134 keeps the host acquirer code and looks up the funding bank from the issuer
		// code. Any other code stores the issuer code as acqcode, looks up the bank from the
		// acquirer code, and adds the merchant phone.
		if (datosCambio.getTransCode() == 134) {
			registroControlBean.setAcqcode(datosCambio.getAcqCode());
			registroControlBean.setBancoOrigenFondos(configuracionCambio.getBancoAcqcodec2p(datosCambio.getIssuerCode()));
		} else {
			registroControlBean.setAcqcode(datosCambio.getIssuerCode());
			registroControlBean.setBancoOrigenFondos(configuracionCambio.getBancoAcqcodep2c(datosCambio.getAcqCode()));
			registroControlBean.setTelefonoAdquiriente(datosCambio.getTelefonoComercio());
		}
		if (datosCambio.getTransCode() == 134) {
			registroControlBean.setTipoCuenta(datosCambio.getTipoMoneda());
		}
			
		registroControlBean.setTelefonoEmisor(datosCambio.getTelefono());
		
		registroControlBean.setNumSeq(datosCambio.getNumSeq());
		registroControlBean.setFecha(datosCambio.getFechaMs());
		registroControlBean.setHora(datosCambio.getHoraMs());
		
		int batchNum = 0;
		try {
			
			// The batch value is turned into text and parsed as an int. If it is not numeric, the
			// stack trace is printed and no batch is set on the bean.
			batchNum = Integer.parseInt((datosCambio.getLote()) +"");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum) +"");
			
		}catch(Exception e) { e.printStackTrace();}
		registroControlBean.setAuthId(datosCambio.getAuthId());
		registroControlBean.setReferencia(datosCambio.getReferencia());
		registroControlBean.setTerminal(datosCambio.getTerminal());
		
		registroControlBean.setAfiliacion(datosCambio.getAfiliacion());

		registroControlBean.setMode(datosCambio.getModo());
		registroControlBean.setRemesa(datosCambio.getRemesa());
		
		
		// Default name is "Compra". With services above zero, a zero transaction amount gives
		// "PagoOLBPos", otherwise "CompraOLBPos", and code 134 overrides either with "C@mbio". For
		// example, code 134 with 0 services stays "Compra".
		String nombrePrograma = "Compra";
		
		if (datosCambio.getMontoServicios() > 0) {
			try {
				// If this formatting throws, data keeps the change-amount text formatted above,
				// and that text is what gets stored as the services amount.
				df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
				data = df.format(datosCambio.getMontoServicios());
				data = data.replace(',', '.');
			} catch (Exception e) {
			}
			registroControlBean.setMontoServicios(data);

			if (datosCambio.getMontoTransaccion().doubleValue() ==0) {
				nombrePrograma = "PagoOLBPos";
			} else {
				nombrePrograma = "CompraOLBPos";
			}
			
			if (datosCambio.getTransCode() == 134) {
				nombrePrograma = "C@mbio";
			} 
		}

		registroControlBean.setNombrePrograma(nombrePrograma);

		// Serializes the bean to tag text and appends it to the control file; any failure is
		// logged and wrapped.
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

	/**
	 * Prefers the receipt sent by the host inside the inherited voucher text and builds one
	 * locally only when none is found. The final argument to guardarVoucher is fixed at true here.
	 */
	@Override
	protected void voucher() throws VPosException {
		log.info("Inicio de proceso de generar los voucher de la transaccion");

		String[] vouchers = null;
		try {
			String contenido = "";

			// Si la respuesta no trae el voucher entre <P1>...</P1> se arma localmente
			int index = voucher.indexOf("<P1>");
			// Both markers only need to appear somewhere. The text is kept from the opening marker
			// to the end of the response, closing tag included.
			if (index >= 0 && voucher.indexOf("</P1>") > 0) {
				contenido = voucher.substring(index);
			}

			if (contenido.equals("")) {
				vouchers = voucherManual();
			} else
				vouchers = ve.com.megasoft.voucher.VoucherConstructor.voucherRecibido(contenido);

		} catch (VPosException e) {
			log.fatal("error", e);
			// Rethrown with only the message, so the original cause is not attached.
			throw new VPosException(e.getMessage());
		}

		reciboComercio = vouchers[0];
		reciboCliente = vouchers[1];

		Object[] valores = null;
		try {
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers,
					vtId, numSeq, respCode, soloVoucherCliente, transaccionAprobada,
					voucherCopiaConsulta, true);
			
			// valores holds the saved path at 0, the customer-only flag at 1, and at 2 the flag
			// that selects crearMarca instead of storing the receipt in datosCambio.
			if ((boolean) valores[2]) {
				crearMarca();
			} else {
				datosCambio.setReciboComercio(vouchers[0]);
				datosCambio.setPathVoucher((String) valores[0]);
				datosCambio.setSoloVoucherCliente((boolean) valores[1]);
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

			if (contenido.equals("")) {
				vouchers = voucherManual();
			} else
				vouchers = VoucherConstructor.voucherRecibido(banda, contenido, null);

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}

		Object[] valores = null;
		try {
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers,
					vtId, numSeq, datosCambio.getCodRespuesta(), soloVoucherCliente, transaccionAprobada,
					voucherCopiaConsulta, opcion);

			if ((boolean) valores[2]) {
				crearMarca();
			} else {
				datosCambio.setReciboComercio(vouchers[0]);
				datosCambio.setPathVoucher((String) valores[0]);
				datosCambio.setSoloVoucherCliente((boolean) valores[1]);
			}

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("fin");
			}
		}
	}

	/**
	 * Builds an advice receipt from the template selected by trx. Unlike voucherManual, date and
	 * time come from the current clock, not from the transaction.
	 */
	public void voucherAdviceCambio(boolean opcion, int trx) throws VPosException {
		String voucher = "";
		try {
			voucher = ConfiguracionCambio.getInstance().getVoucherAdviceCambio(trx);
		} catch (Exception e) {
			throw new VPosException(e);
		}

		voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());

		Date fechaActual = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		voucher = Util.replace(voucher, "@fechaMs@", sdf.format(fechaActual));
		sdf = new SimpleDateFormat("HH:mm:ss");
		voucher = Util.replace(voucher, "@horaMs@", sdf.format(fechaActual));

		// When the configuration is activated, location and tax id are looked up per terminal;
		// otherwise the single global value is used.
		String valor = sistConfiguracion.isActivada() ? sistConfiguracion.getLocalidad(vtId)
				: sistConfiguracion.getLocalidad();
		voucher = Util.replace(voucher, "@localidad@", valor);
		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId) : sistConfiguracion.getRif();
		voucher = Util.replace(voucher, "@rif@", valor);
		voucher = Util.replace(voucher, "@cid@", datosCambio.getCedulaIdentidad());
		voucher = Util.replace(voucher, "@vtId@", datosCambio.getVtId());
		voucher = Util.replace(voucher, "@numSeq@", datosCambio.getNumSeq() + "");
		voucher = Util.replace(voucher, "@detalle@", datosCambio.getMensajeRespuesta());
		voucher = Util.replace(voucher, "@telefono@", datosCambio.getTelefono());
		// Pipes become spaces and double quotes become underscores before the <LF> markers are
		// turned into real newlines.
		voucher = Util.replace(voucher, "|", " ");
		voucher = voucher.replace('"', '_');
		voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);

		reciboComercio = voucher;
		reciboCliente = voucher;
		// The same filled text is copied twice, and each copy goes through eliminarTags with the
		// OC/CC pair in opposite order to give the merchant and customer variants.
		reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
		reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");

		String[] vouchers = { reciboComercio, reciboCliente };

		Object[] valores = null;
		try {
			valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers,
					vtId, numSeq, datosCambio.getCodRespuesta(), soloVoucherCliente, transaccionAprobada,
					voucherCopiaConsulta, opcion);

			if ((boolean) valores[2]) {
				crearMarca();
			} else {
				datosCambio.setReciboComercio(vouchers[0]);
				datosCambio.setPathVoucher((String) valores[0]);
				datosCambio.setSoloVoucherCliente((boolean) valores[1]);
			}

		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());

		} finally {
			if (log.isDebugEnabled()) {
				log.debug("fin");
			}
		}
	}

	/**
	 * Arma los recibos de comercio y cliente a partir de la plantilla local
	 */
	private String[] voucherManual() throws VPosException {
		// The template depends on two tests: approval means respCode equals "00", and inherited
		// transCode 161 selects the non-purchase variant. A null respCode throws inside the try
		// and comes out as VPosException.
		String voucher = "";
		boolean voucherAprobada = true;
		try {
			boolean compra = true;
			if (!respCode.equals("00")) {
				voucherAprobada = false;
			}
			if (transCode == 161) {
				compra = false;
			}
			voucher = ConfiguracionCambio.getInstance().getVoucherManual(voucherAprobada, compra);
		} catch (Exception e) {
			throw new VPosException(e);
		}

		String valor = datosCambio.getProducto();
		// This suffix checks the code in datosCambio, whereas the template choice above used the
		// inherited transCode.
		if (datosCambio.getTransCode() == 161) {
			valor = valor + " ANULACION";
		}
		voucher = Util.replace(voucher, "@producto@", valor);
		voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
		voucher = Util.replace(voucher, "@fechaMs@", datosCambio.getFechaMs());
		voucher = Util.replace(voucher, "@horaMs@", datosCambio.getHoraMs());
		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getLocalidad(vtId) : sistConfiguracion.getLocalidad();
		voucher = Util.replace(voucher, "@localidad@", valor);
		valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId) : sistConfiguracion.getRif();
		voucher = Util.replace(voucher, "@rif@", valor);
		voucher = Util.replace(voucher, "@vtId@", datosCambio.getVtId());
		voucher = Util.replace(voucher, "@numSeq@", datosCambio.getNumSeq() + "");

		// Declined receipts also get the response code and detail. An empty message is filled from
		// TablaMensajes and written back into datosCambio, so later readers see it too.
		if (!voucherAprobada) {
			voucher = Util.replace(voucher, "@respCode@", datosCambio.getCodRespuesta());
			if (datosCambio.getMensajeRespuesta().length() == 0) {
				datosCambio.setMensajeRespuesta(TablaMensajes.getTextError(datosCambio.getCodRespuesta()));
			}
			voucher = Util.replace(voucher, "@detalle@", datosCambio.getMensajeRespuesta());
		}

		voucher = Util.replace(voucher, "|", " ");
		voucher = voucher.replace('"', '_');
		voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);

		// Besides returning the pair, this sets the inherited reciboComercio and reciboCliente as
		// a side effect.
		reciboComercio = voucher;
		reciboCliente = voucher;
		reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
		reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");

		String[] vouchers = { reciboComercio, reciboCliente };
		return vouchers;
	}


	/**
	 * The inherited processing steps are overridden with empty bodies, so this class performs none
	 * of them itself.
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

	public DatosCambio getDatosCambio() {
		return datosCambio;
	}

}
