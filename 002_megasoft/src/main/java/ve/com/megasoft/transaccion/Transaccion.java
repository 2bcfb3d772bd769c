/*
 * Abstract base for one point-of-sale transaction that exchanges ISO 8583 messages with a host
 * over a MerchantSocket. The public procesar* methods follow one template: send any pending advice
 * stored for the till, build the ISO message with fixed header fields, then call the subclass
 * hooks preEnvio, enviar and postEnvio, checking the host's sequence and till id in between.
 * ConfiguracionVP holds the shared state per vtId: sequence counters, the mark (code, sequence,
 * original sequence) that crearMarca sets and eliminarMarca clears, and the pending advice.
 * enviarReverso reads that mark to send a reversal. The voucher methods build receipts through
 * VoucherConstructor and save them, recording the file name or creating a mark.
 */
package ve.com.megasoft.transaccion;

import b2b.platform.base.IsoCmdTransport;

import emv.asn.ber.BerTlvChain;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.bean.TimeTracker;
import ve.com.megasoft.comm.net.MerchantSocket;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VariablesVoucher;
import ve.com.megasoft.voucher.VoucherConstructor;

public abstract class Transaccion {
	
	private static final Logger log = LogManager.getLogger(Transaccion.class);
			
	public static final String VOUCHER_ROOT = "vouchers";
	/**
	 * Folder name joined into the per-till control file path in evaluarTxnOriginal.
	 */
	public static final String CONTROL_FILE_ROOT = "archivosControl";
	public static final String CLOSING_ROOT = "cierres";
	public static final String PRE_CLOSING_ROOT = "precierres";
	
	protected static final int TAGS = 37;
	/**
	 * Size of respuestaError; inicializarRespError clears this many slots.
	 */
	protected static final int ITEMS = 15;
	
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionPinpad configuracionPinpad;
	protected Banda banda;
	protected Pinpad tarjeta;
	protected MerchantSocket socket = null;
	protected TimeTracker tracker;
	protected Mensaje mensajeReg = null;
	protected JFrame parent = null;
	protected VariablesVoucher varFieldsCliente = null;
	protected VariablesVoucher varFieldsComercio = null;
	protected String codigoExcepcion;
	/**
	 * getFileControl turns a null here into "".
	 */
	protected transient String fileControl = "";
	protected String[] parametrosAdicionales;
	
	/**
	 * Descripcion de la transaccion
	 */
	protected String descTxn = "";
	/**
	 * Arreglo de bytes con el mensaje de requerimiento
	 */
	protected byte[] reqMessage;
	/**
	 * Arreglo de bytes con el mensaje de respuesta
	 */
	protected byte[] respMessage = null;
	/**
	 * Descripcion de la respuesta
	 */
	protected String descripcionRespuesta = "";
	/**
	 * Tipo de transaccion
	 */
	protected int transCode;
	/**
	 * Identificador de la caja
	 */
	protected String vtId = "";
	/**
	 * Numero de identidad del cliente
	 */
	protected transient String cedula;
	/**
	 * Monto de la transaccion
	 */
	protected String amount = "";
	protected Double montoCompra = new Double("0");
	protected String amountAvance= "";
	protected Double montoAvance = new Double("0");
	protected String amountServicios= "";
	protected Double montoServicios = new Double("0");
	protected String amountCards= "";
	protected Double montoCards = new Double("0");
	protected String amountDivisa = "";
	protected Double montoDivisa = new Double("0");
	protected String tipoMoneda = "";
	protected String descrMoneda = ""; 
	protected String amountComision= "";
	protected String amountPendiente= "";
	protected Double montoPendientee = new Double("0");
	protected Double montoPINOnline = new Double("0");
	protected String nroTarjeta = "";
	protected String tipoTarjeta = "";
	/**
	 * Codigo de respuesta
	 */
	protected String respCode = "";
	protected String authId = "";
	protected String lote = "";
	protected String terminal = "";
	protected String referencia = "";
	protected String fechaMs = "";
	protected String horaMs = "";
	protected String afiliacion = "";
	/**
	 * Número de Secuencia de la transaccion
	 */
	protected int numSeq;
	protected String cardName = "";
	// Variables de cards
	protected String authName = "0";	
	protected String voucher = "";
	protected boolean copiaVoucher = false;
	protected String respCodeAvance = "";
	protected String fileVoucher = "";
	protected String reciboComercio = "";
	protected String reciboCliente = "";
	protected boolean voucherCopiaConsulta = true;
	protected boolean soloVoucherCliente = false;
	protected boolean transaccionAprobada = false;
	protected String transCodeOrig = "";
	/**
	 * Original sequence read from the stored mark in enviarReverso; 0 means no reversal is
	 * pending. evaluarTxnOriginal compares it with tag "8" of the last control-file line.
	 */
	protected int seqOrig = 0;
	/**
	 * Transaction code stored in the mark, loaded by enviarReverso and compared with tag "1" in
	 * evaluarTxnOriginal(true).
	 */
	private int codeReverso = 0;
	protected String mode = "0";
	/**
	 * Holds ITEMS entries. In this class only the (String, int, ConfiguracionVP) constructor fills
	 * them through inicializarRespError; otherwise every slot starts as null.
	 */
	protected String[] respuestaError = new String[ITEMS];
	

	// Variables ISO
	protected Iso8583 mensajeIso;
	/**
	 * Main, advice and reversal messages are kept apart so one exchange does not overwrite
	 * another. voucherError takes the first non-null in the order reversal, advice, main.
	 */
	protected Iso8583 mensajeISOAdvice;
	protected Iso8583 mensajeISOReverso;
	protected IsoCmdTransport iso;	
	protected IsoCmdTransport isoReverso;
	protected IsoCmdTransport isoAdvice;
	protected String pcode;
	protected String msgtype;
	protected String tipoTxn;	
	/**
	 * Kept as fields so evaluarTxnOriginal can read to the last line and then truncate the file
	 * through the same handle.
	 */
	RandomAccessFile archivoRegistroTxns = null;		
	String prevStr = "";
	
	protected transient String numeroSecuenciaEMV = "";
	
	protected transient boolean aditionalVoucher = false;
	/**
	 * Passed to VoucherConstructor.voucherRecibido whenever a host-supplied voucher is rendered.
	 */
	protected transient BerTlvChain field55;
	
	protected String productoCards = "";
	protected int transaccionId = 0;
	protected int modeCardsOrigen = 0;	
	protected String codMoneda;
	protected ConfiguracionCripto configuracionCrypto = null;

	/**
	 * If the pinpad configuration cannot be loaded, the error is logged and configuracionPinpad
	 * stays null; tracker and socket are still created.
	 */
	public Transaccion(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		this.vtId = vtId;
		this.sistConfiguracion = sistConfiguracion;
		try {
			configuracionPinpad = ConfiguracionPinpad.getInstance(sistConfiguracion.getRutaConf());
		} catch (Exception e) {
			log.error("Transaccion: error al cargar la configuracion del pinpad", e);
		}

		tracker = new TimeTracker(sistConfiguracion);
		socket = new MerchantSocket(sistConfiguracion.getHost(), sistConfiguracion.getPort(), 
				sistConfiguracion.getConnectTimeout(), sistConfiguracion.isSSL()); 
	}

	/**
	 * Unlike the other constructors, this one also sets numSeq, creates the client and merchant
	 * voucher variables, and fills respuestaError. It does not load the pinpad configuration.
	 */
	public Transaccion(String vtId, int numseq, ConfiguracionVP sistConfiguracion) throws VPosException {
		this.vtId = vtId;
		this.numSeq = numseq;
		this.sistConfiguracion = sistConfiguracion;
		socket = new MerchantSocket(sistConfiguracion.getHost(), sistConfiguracion.getPort(), 
				sistConfiguracion.getConnectTimeout(), sistConfiguracion.isSSL());
																								
		tracker = new TimeTracker(sistConfiguracion);
		
		varFieldsCliente = new VariablesVoucher("Copia del Cliente");
		varFieldsComercio = new VariablesVoucher("");
		// Must run after vtId is assigned, because it copies vtId into slot 1.
		inicializarRespError();
	}
		
	/**
	 * Constructor de la clase
	 * @param sistConfiguracion	Objeto con los atributos de configuracion del sistema
	 * @throws VPosException 
	 */
	public Transaccion(ConfiguracionVP sistConfiguracion) throws VPosException {
		// The till id comes from DatosProcesosCards rather than a parameter. Voucher variables and
		// respuestaError are left at their field defaults.
		this.vtId = DatosProcesosCards.getVtId();
		this.sistConfiguracion = sistConfiguracion;
		tracker = new TimeTracker(sistConfiguracion);
		socket = new MerchantSocket(sistConfiguracion.getHost(), sistConfiguracion.getPort(), 
				sistConfiguracion.getConnectTimeout(), sistConfiguracion.isSSL());
	}
	
	public void instanciarISO() throws VPosException {
		// The layout file name is appended directly to getRutaConf(), so that path must already
		// end with a separator. Each call replaces mensajeIso, discarding any earlier message.
		mensajeIso = new Iso8583(sistConfiguracion.getRutaConf() + "iso.xml");
										
		/* Metemos en el IsoCmd la informacion fija enviada */
		mensajeIso.getIsoCmd().addField("TPDU",sistConfiguracion.getTPDU());
		mensajeIso.getIsoCmd().addField("Dest Add",sistConfiguracion.getDestino());
		mensajeIso.getIsoCmd().addField("Org Add",sistConfiguracion.getOrigen());		
	}
	
	/**
	 * Metodo que ejecuta la transaccion, contiene tres metodos que son
	 * siempre sobrecargados
	 * <ol>
	 * <li>preEnvio()
	 * <li>enviar()
	 * <li>postEnvio()
	 * </ol>
	 * @throws VPosException
	 */
	public void procesar() throws VPosException {
		try {
			// Pending advice goes first, in its own try. A failure here aborts before the new
			// transaction is built, and the socket is still closed.
			sendPendingAdvice();
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			throw e;			
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
			
		try {			
			instanciarISO();
		
			/* Preparativos pre envio */
			preEnvio();

			/* Envio */
			try {
				// The finally block makes the sequence and till check and postEnvioEMV run even
				// when enviar throws, though postEnvio is then skipped. An exception raised inside
				// that finally block replaces the one from enviar.
				enviar();
			} finally {
				evaluarRespuestaSeqNumVtId(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
				postEnvioEMV();					
			}
			
			/* Acciones posteriores al envio */
			postEnvio();
			
			// Reached only if postEnvio completed without throwing.
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			throw e;
		} finally {			
			try {
				socket.closeSocket();				
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}				
		}
	}
	
	/**
	 * Same flow as procesar, except that no pending advice is sent first and postEnvioEMV is not
	 * called. Exceptions are rethrown without logging.
	 */
	public void procesarAdvice() throws VPosException{
		try {			
			instanciarISO();
	
			/* Preparativos pre envio */
			preEnvio();

			/* Envio */
			try {
				enviar();
			} finally {
				evaluarRespuestaSeqNumVtId(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
			}
			
			/* Acciones posteriores al envio */
			postEnvio();
			
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} catch (VPosException gv) {			
			throw gv;
		} finally {			
			try {
				socket.closeSocket();				
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}				
		}
	}
	
	/**
	 * Flow identical to procesarAdvice: no pending advice and no EMV hook.
	 */
	public void procesarLogon() throws VPosException{
		try {			
			instanciarISO();
	
			/* Preparativos pre envio */
			preEnvio();

			/* Envio */
			try {
				enviar();
			} finally {
				evaluarRespuestaSeqNumVtId(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
			}
			
			/* Acciones posteriores al envio */
			postEnvio();
			
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} catch (VPosException gv) {			
			throw gv;
		} finally {			
			try {
				socket.closeSocket();				
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}				
		}
	}
	
	/**
	 * Like procesar, including the pending advice step, but without postEnvioEMV.
	 */
	public void procesarCierre() throws VPosException{
		try {
			sendPendingAdvice();
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			throw e;			
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
			
		try {			
			instanciarISO();
			
			/* Preparativos pre envio */
			preEnvio();

			/* Envio */
			try {
				enviar();
			} finally {
				evaluarRespuestaSeqNumVtId(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId());
			}
			
			/* Acciones posteriores al envio */
			postEnvio();
			
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} catch (VPosException e) {
			throw e;
		} finally {			
			try {
				socket.closeSocket();				
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}				
		}
	}
	
	/**
	 * After the pending advice, only instanciarISO and preEnvio run; enviar and postEnvio are
	 * never called here.
	 */
	public void procesarLLavesEMV() throws VPosException{
		try {
			sendPendingAdvice();
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			throw e;			
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}
		}
			
		try {			
			instanciarISO();
			
			/* Preparativos pre envio */
			preEnvio();
			
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} catch (VPosException e) {
			log.error("procesar: VPosException", e);
			// Rewrapped with only the message, so the original exception object and its stack are
			// not carried along.
			throw new VPosException(e.getMessage());
		} finally {			
			try {
				socket.closeSocket();				
			} catch (SocketException e) {
				log.error("procesar: finally SocketException", e);
			}				
		}
	}
	
	/**
	 * Metodo que cancela y repone valores para una nueva transaccion
	 * @throws VPosException
	 */
	public void cancelar() throws VPosException {
		// After this call the object cannot be processed again: procesar dereferences socket, and
		// obtenerSecuencia uses tracker.
		socket = null;
		tracker = null;
		mensajeReg = null;
		varFieldsCliente = null;
		varFieldsComercio = null;
	}

	/**
	 * Metodo que implementa pasos previos a la transaccion como por ejemplo leer los 
	 * parametros de entrada y setear las variables de tipo de requerimiento
	 * 
	 * @throws VPosException
	 */
	protected abstract void preProceso() throws VPosException;
			
	/**
	 * Metodo que implementa pasos previos al envio de la transaccion como por ejemplo 
	 * chequeo interno de variables y generar los objetos tipo iso
	 * 
	 * @throws VPosException
	 */
	protected abstract void preEnvio() throws VPosException;

	/**
	 * Metodo que implementa el envio de la transaccion aplicando
	 * las reglas definidas en la clase preEnvio
	 * 
	 * @throws VPosException
	 */
	protected abstract void enviar() throws VPosException;

	/**
	 * Metodo que implementa pasos posteriores al envio de la transaccion como por ejemplo
	 * aplicar valores a la clase ConfiguracionVP para poder imprimir el voucher con los
	 * valores recibidos, desmarcar la caja con respecto al numero de sequencia y transaccion
	 * 
	 * @throws VPosException
	 */
	protected abstract void postEnvio() throws VPosException;
	
	/**
	 * Empty default hook, called in this class only from procesar's finally block after enviar.
	 */
	public void postEnvioEMV() throws VPosException {
		//Metodo que sera usado solo en transacciones que usen chip emv
	}	
	
	/** 
	 * Metodo que obtiene el numero de secuencia de la caja y deja
	 * almacenado el siguiente
	 * 
	 * @throws VPosException
	 */
	protected int obtenerSecuencia(String caja, int tipo)throws VPosException {
		// Reads the current number for the till when the configuration is activated, otherwise the
		// global one. A zero fails with "EB". The value wraps to 1 when it equals getLimite(), and
		// the next number is stored as seq + 1. Example: stored 42 with limit 999 returns 42 and
		// stores 43; stored 999 returns 1 and stores 2.
		int seq = 0;
		
		if (sistConfiguracion.isActivada()){
			seq = sistConfiguracion.getSeqnum(caja);
		} else {
			seq = sistConfiguracion.getSeqnum();
		}
		if (seq == 0) {
			log.error("obtenerSecuencia: secuencia en cero");
			throw new VPosException("EB");
		}		
		seq = (seq == sistConfiguracion.getLimite() ? 1 : seq); 
			
		if (sistConfiguracion.isActivada()){
			sistConfiguracion.setSeqnum(seq + 1, caja);
		} else {
			sistConfiguracion.setSeqnum(seq + 1);
			// Without activation the number is global, so the tracker is keyed by this
			// transaction's vtId instead of caja.
			caja = vtId;
		}	
		// With tipo 1, seq + 1 is also written as the mark's SeqNumber for vtId, not for caja.
		if (tipo == 1) {
			sistConfiguracion.setSeqNumber(seq + 1, vtId);
		}
		
		tracker.trackerInicio(caja, seq);
		return seq;
	}

	protected void sendPendingAdvice() throws VPosException {		
		// With no till id, no advice lookup is attempted.
		if (vtId.length() == 0) {
			return;
		}
	
		// A null table means nothing is pending for this till.
		Hashtable<String,String> advice = sistConfiguracion.getPendingAdvice(vtId);
	    if (advice == null) {
	    	return;
	    }
	    
	   log.info("sendPendingAdvice: inicio");
	   mensajeISOAdvice = new Iso8583(sistConfiguracion.getRutaConf() + "iso.xml");	    	    	  
		try {
			isoAdvice = mensajeISOAdvice.getIsoCmd();					
						
			if (advice.containsKey("positive")) {				
				// Transaction code 516 when "positive" is "1", 517 for any other value of that
				// key, and 518 when the key is absent.
				isoAdvice = mensajeISOAdvice.agregarInfoTranscode(advice.get("positive").equals("1")? 516 : 517,
						isoAdvice,"Advice", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());				
				
			} else {				
				isoAdvice = mensajeISOAdvice.agregarInfoTranscode(518, isoAdvice,"Advice", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
			}
					
			isoAdvice.addField("TPDU",sistConfiguracion.getTPDU());
			isoAdvice.addField("Dest Add",sistConfiguracion.getDestino());
			isoAdvice.addField("Org Add",sistConfiguracion.getOrigen());
			// Consumes a fresh sequence number; tipo 1 also records it in the mark.
			isoAdvice.addField("SeqNum",obtenerSecuencia(vtId,1));
			// Each value is read from the stored table. A missing key makes get return null, so
			// toString throws and the last catch wraps the error.
			isoAdvice.addField("SeqNumX",advice.get("SeqNumX").toString());
			isoAdvice.addField("vtid",advice.get("vtid").toString());		
			isoAdvice.addField("Ib003",advice.get("Ib003").toString());
			isoAdvice.addField("b039",advice.get("b039").toString());
			isoAdvice.addField("b038",advice.get("b038").toString());
			isoAdvice.addField("CID",advice.get("CID").toString());
			isoAdvice.addField("b004",advice.get("b004").toString());
			// Stored advices with processing code "490000" carry issuer, original code and phone
			// fields instead of entry mode, field 55, field 23 and track 2.
			if (advice.get("Ib003").equals("490000")) {
				isoAdvice.addField("IssuerCode",advice.get("IssuerCode").toString());
				isoAdvice.addField("OriginalIb003",advice.get("OriginalIb003").toString());
				isoAdvice.addField("Telefono",advice.get("Telefono").toString());
			} else {
				isoAdvice.addField("Ib022",advice.get("Ib022").toString());
				isoAdvice.addField("b055",advice.get("b055").toString());
				isoAdvice.addField("b023",advice.get("b023").toString());
				isoAdvice.addField("b035",advice.get("b035").toString());
			}
			mensajeISOAdvice.setIsoCmd(isoAdvice);
			byte[] response = socket.enviarMensaje(mensajeISOAdvice.getRequest());
			
			if (response == null) {
				log.error("sendPendingAdvice: transaccion rechazada");
				// This "EL" and the one below are caught by the VPosException handler in this
				// method and rethrown as "VR".
				throw new VPosException("EL");
			}
			mensajeISOAdvice.getResponse(response);			
			if (!mensajeISOAdvice.getRespCode().equals("00")) {
				throw new VPosException("EL");
			}
			
			// The mark and the stored advice are cleared only after a "00" reply, so any failure
			// leaves the advice to be retried on the next call.
			eliminarMarca();
			sistConfiguracion.setPendingAdvice(null,vtId);
		} catch (SocketException se) {
			//Hubo problemas en el envio del mensaje al socket del VS.
			log.error("sendPendingAdvice: SocketException", se);
			// A socket failure ends tracking with "VS" and is reported as "VS". Every
			// VPosException, including "EB" from obtenerSecuencia, becomes "VR".
			tracker.trackerFin(111, "VS", "0", vtId);
			throw new VPosException("VS");   
		} catch (VPosException vpe2){
			log.error("sendPendingAdvice: VPosException", vpe2);
			tracker.trackerFin(111, "VR", "0", vtId);
			throw new VPosException("VR");
		} catch (Exception e) {
			log.fatal("sendPendingAdvice: Exception", e);
			throw new VPosException(e);
    	} finally {
    		log.info("sendPendingAdvice: fin");
		}
	}

		
	/*
	 * Establece el codigo de transaccion y la secuencia en el registro de marcas
	 */
	protected void crearMarca() throws VPosException {
		// Records transCode and numSeq for vtId. The original sequence is written only when the
		// stored one is "" or "0", so the first marked sequence survives later marks. Example:
		// marking 7 then 8 leaves the original at 7 until eliminarMarca.
		String txnMarcada;
		
		sistConfiguracion.setCodigo(this.transCode, this.vtId);
		sistConfiguracion.setSeqNumber(this.numSeq, this.vtId);		
		
		//Variable para el almacenamiento de la secuencia
		txnMarcada = sistConfiguracion.getSeqnumberoriginal(this.vtId);		
		if (txnMarcada.equals("") || txnMarcada.equals("0") ){
			sistConfiguracion.setSeqnumberoriginal(this.numSeq, this.vtId);
		}
		log.info("crearMarca: [" + this.transCode+ "],[" + this.numSeq + "],[" + this.vtId +"]");
	}
	
	/*
	 * Resetea los campos del registro de marcas 
	 */
	protected void eliminarMarca() throws VPosException {
		// Resets all three mark fields for this till, which enviarReverso reads to decide whether
		// a reversal is pending.
		sistConfiguracion.setCodigo(0, this.vtId);
		sistConfiguracion.setSeqNumber("", this.vtId);
		sistConfiguracion.setSeqnumberoriginal("", this.vtId);
		log.info("eliminarMarca: [" + this.transCode+ "],[" + this.numSeq + "],[" + this.vtId +"]");
	}

	protected boolean enviarReverso() throws VPosException {
		// Returns true without sending anything when the stored original sequence is 0. Otherwise
		// it builds a transaction 111 message with processing code "040000", a new SeqNum and the
		// original as SeqNumber X, then sends it. The result is true only for a "00" reply.
		log.info("Inicio de proceso de enviarReverso");
		try {
			// Revisa en el registro de marcas si hay reverso pendiente
			seqOrig = Integer.parseInt(sistConfiguracion.getSeqnumberoriginal(this.vtId));	
			if (seqOrig == 0){
				return true;
			}
		} catch (Exception e) {
			tracker.trackerFin(111, "VS", "0", vtId);
			log.error("enviarReverso: SocketException", e);
			throw new VPosException("VS");
		}			
		
		mensajeISOReverso = new Iso8583(sistConfiguracion.getRutaConf() + "iso.xml");    		
						
		byte[] reqReverso;
		byte[] respReverso = null;
		try {
			/* Metemos en el IsoCmd la informacion del transcode y las variables fijas */
			codeReverso = sistConfiguracion.getCodigo(vtId);
			
			int secuencia = 0;
			try {
				// A sequence failure becomes "EB". It is thrown outside the inner try, so it
				// reaches the caller unchanged.
				secuencia = obtenerSecuencia(vtId,1);
			} catch (VPosException vpe1) {
				log.error("enviarReverso: VPosException a obtener secuencia", vpe1);
				throw new VPosException("EB");
			}
	              
			try {
				isoReverso = mensajeISOReverso.getIsoCmd();		
				isoReverso = mensajeISOReverso.agregarInfoTranscode(111,isoReverso,"Reverso", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());				
				isoReverso.addField("TPDU",sistConfiguracion.getTPDU());
				isoReverso.addField("Dest Add",sistConfiguracion.getDestino());
				isoReverso.addField("Org Add",sistConfiguracion.getOrigen());
				isoReverso.addField("Ib003", "040000");
				isoReverso.addField("SeqNum",secuencia);
				isoReverso.addField("SeqNumX",seqOrig);
				isoReverso.addField("VTID", vtId);
				mensajeISOReverso.setIsoCmd(isoReverso);
				reqReverso = mensajeISOReverso.getRequest();
				respReverso = socket.enviarMensaje(reqReverso);
				
				// With no reply, false is returned and the tracker is not ended.
				if (respReverso == null) {
					return false;
				}
				mensajeISOReverso.getResponse(respReverso);
				
				// evaluarRespuestaReverso returns null only for "00", and in that case it has
				// already cleared the mark.
				if (evaluarRespuestaReverso(mensajeISOReverso.getRespCode()) == null) {					
					return true;
				} else {
					return false;
				}
																
			} catch (VPosException vpe2) {
				tracker.trackerFin(111, "VR", "0", vtId);
				log.error("enviarReverso: VPosException", vpe2);
				throw new VPosException("VR");
			} catch (Exception e) {
				log.fatal("enviarReverso: Exception", e);
				throw new VPosException("VR");
			}
		} finally {
			log.info("Final de proceso de enviarReverso");
		}		
	}

    /**
     * A null code prints an error voucher and yields "VA". "00" clears the mark and yields null.
     * Any other code yields "VR". Every path except null ends tracking with the code received.
     */
    private String evaluarRespuestaReverso(String codigo) throws VPosException	{
    	if (codigo == null){    		
    		voucherError(0, false);
    		tracker.trackerFin(111, "VA", "0", vtId);
    		return "VA";    		    		    		
    	} else if (codigo.equals("00")){						
			// Elimina la marca en el registro de marcas
			eliminarMarca();
			tracker.trackerFin(111, codigo, "0", vtId);
    		return null;
		} else {				
			tracker.trackerFin(111, codigo, "0", vtId);
			log.error("fin:Rechazada");
    		return "VR";    	
		}
    }
	
	protected void reversarPrevia() throws VPosException {
		
		// No till id means no mark can exist, so nothing is reversed.
		if (vtId.length() == 0) {
			return;
		}
		
		log.info("Inicio de proceso de reversarPrevia");
		try {
			// A reversal that was not approved stops the transaction with "VR".
			if (!enviarReverso()) {
				log.error("reversarPrevia: enviarReverso = false");
				throw new VPosException("VR");
			}
					
			// With nivel true, this trims the control file's last line when it matches the
			// reversed transaction; the boolean result is not used.
			evaluarTxnOriginal(true);
		} catch (VPosException vpe) {
			log.error("reversarPrevia: VPosException", vpe);
			throw new VPosException(vpe.getMessage());
		} finally{
			log.info("Final de proceso de reversarPrevia");
		}
	}
		    
	/*
	 * Evalua si el codigo de respuesta permite continuar con la transaccion
	 */
	protected boolean evaluarRespuestaTransaccion(String codigo, String secuenciaMS, String vtIdMS) throws VPosException {
		
		// Returns false for XA, XC, CA, VX, VY and XG, and true for any other code. The sequence
		// and till arguments are only logged. A null codigo throws NullPointerException.
		log.info("codigo -----------> " + codigo);
		log.info("secuenciaMS ------> " + secuenciaMS + " --->"+ numSeq);
		log.info("vtIdMS -----------> " + vtIdMS + " --->" + vtId);
		
		if (codigo.equals("XA") || codigo.equals("XC") || codigo.equals("CA") || codigo.equals("VX") || codigo.equals("VY")) {
			return false;
		} else if (codigo.equals("XG")) {
			return false;
		}
		
		return true;
	}
	
	protected void evaluarRespuestaSeqNumVtId(String respCode, String secuenciaMS, String vtIdMS) throws VPosException {
		
		// Only approved replies are checked. A sequence field of "XG" skips the check.
		if (!respCode.equals("00")) {
			return;
		}
		
		log.info("secuenciaMS ------> " + secuenciaMS + " --->"+ numSeq);
		log.info("vtIdMS -----------> " + vtIdMS + " --->" + vtId);
				
		if (secuenciaMS.equals("XG")) {
			return;
		}
		
		// Example: with numSeq 15, "0015" parses to 15 and passes, while "16" or a different till
		// id downgrades the code to "VY". A non-numeric sequence throws NumberFormatException.
		if (!(vtIdMS.equals(vtId)) || Integer.parseInt(secuenciaMS) != numSeq) {
			mensajeIso.setRespCode("VY");
		}		
	}
	
	
	public boolean  generaVoucher(String codigo) {		
		// True for the listed codes or any code starting with "X". An empty code fails every
		// equals test and then throws StringIndexOutOfBoundsException at substring(0, 1).
		if (!("VL".equals(codigo) || "VA".equals(codigo) || "VR".equals(codigo) || "VS".equals(codigo) ||
				"EC".equals(codigo)|| "EE".equals(codigo) || "AF".equals(codigo)  ||
				"X".equals(codigo.substring(0,1))|| "TC".equals(codigo) || "AAC".equals(codigo))) {										
			return false;				
		}										
		
		return true;		
	}
	/**
	 * Metodo que arma el voucher de la transaccion
	 * 
	 * @throws VPosException
	 */
	protected void voucher() throws VPosException 
	{
		//No se imprime voucher para esta respuesta
	    if (transCode == 181) {
	    	return;
	    }
	    
	    // The host voucher text is used when it contains "<P1>" and "</P1>" appears past position
	    // 0, taken from "<P1>" onward. Otherwise a manual voucher is built from mensajeReg and
	    // mensajeIso.
	    log.info("Inicio de proceso de generar los voucher de la transaccion");
	    String[] vouchers = null;

	    try {
	    	String contenido = "";
	    	int index = voucher.indexOf("<P1>");

	    	if (index >= 0) {		    				    		
	    		if (voucher.indexOf("</P1>") > 0) {				
	    			contenido = voucher.substring(index);
	    		}
	    	}

	    	if (contenido.equals("")) {
	    		vouchers = VoucherConstructor.voucherManual(sistConfiguracion, mensajeReg.getMonto(),
	    				mensajeIso.getFecha(), mensajeIso.getHora(), vtId, mensajeIso.getCardName(),
	    				mensajeReg.getPan(), numSeq + "", mensajeIso.getReferencia(), mensajeIso.getAuthid());
		    } else {
		       vouchers = VoucherConstructor.voucherRecibido(banda, contenido, field55);
		    }
	    } catch (VPosException vpe1) {
		    log.fatal("error", vpe1);
		    throw new VPosException(vpe1.getMessage());
	    }
	    // Slot 0 holds the merchant receipt and slot 1 the client receipt.
	    reciboComercio = vouchers[0];
	    reciboCliente =  vouchers[1];
	    Object[] valores = null;
	    try {
	    	// guardarVoucher returns three values. When slot 2 is true a mark is created;
	    	// otherwise slot 0 gives the file name and slot 1 the copy flag.
	    	valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, this.numSeq,
	    			respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, true);
	    	
	    	if ((Boolean)valores[2]) {
	    		crearMarca();
	    	} else {
	    		fileVoucher = (String)valores[0];
	    		copiaVoucher = (Boolean)valores[1];	    		
	    	}
	    } catch (VPosException vpe2) {
	    	log.fatal("error", vpe2);
	    	throw new VPosException(vpe2.getMessage());
	    }
	}
	
	public void voucherError(int detalle, boolean opcion) throws VPosException {
		voucherError(detalle, opcion, "");
	}
	
	public void voucherError(int detalle, boolean opcion, String codResp) throws VPosException {
	    String[] vouchers = null;
	    // These locals shadow the fields of the same names. Only the branch without "<P1>" fills
	    // them from the chosen ISO message, and vtId is taken from mensajeIso again before saving.
	    String vtId = "";
	    int numSeq = 0;
	    boolean soloVoucherCliente = false;
	    
	    try {
	    	String contenido = "";
	    	int index = voucher.indexOf("<P1>");
	    	if (index >= 0) {
	    		if (voucher.indexOf("</P1>") > 0) {
	    			contenido = voucher.substring(index);
	    		}

	    		// Reached only when "<P1>" exists; if "</P1>" is missing, contenido stays "" and a
	    		// manual voucher is built.
	    		if (contenido.equals("")) {
	    			vouchers = VoucherConstructor.voucherManual(sistConfiguracion, mensajeReg.getMonto(),
	    					mensajeIso.getFecha(), mensajeIso.getHora(), vtId, mensajeIso.getCardName(),
	    					mensajeReg.getPan(), numSeq + "", mensajeIso.getReferencia(), mensajeIso.getAuthid());
	    		} else {
	    			vouchers = VoucherConstructor.voucherRecibido(banda, contenido, field55);
	    		}
	    	}
	    	else 
	    	{	
	    		// Picks the most specific exchange: the reversal, then the advice, then the main
	    		// message.
	    		Iso8583 mensajeISOAux = null;
	    		if(mensajeISOReverso!= null ) {
	    			mensajeISOAux = mensajeISOReverso;
	    		} else if (mensajeISOAdvice !=null ){
	    			mensajeISOAux = mensajeISOAdvice;
	    		} else if (mensajeIso !=null ){
	    			mensajeISOAux = mensajeIso;
	    		}
	    		
	    		// contenido is always "" in this branch, since it is set only when "<P1>" was
	    		// found.
	    		vouchers = VoucherConstructor.voucherError(sistConfiguracion, mensajeISOAux, mensajeReg, 
	    				contenido, contenido, mensajeISOAux.getAcquirer(), detalle, codResp);
	    		vtId = mensajeISOAux.getVtId();
	    		numSeq = Integer.parseInt(mensajeISOAux.getSecuencia());
	    		// Only a flag value of 1 restricts saving to the client copy.
	    		soloVoucherCliente = (mensajeISOAux.getSoloVoucherCliente() == 1);
	    	}
	    } catch (VPosException vpe1) {
	    	log.fatal("error", vpe1);
	    	throw new VPosException(vpe1.getMessage());
	    } finally {
	    	if (log.isDebugEnabled()) {
	    		log.debug("fin");
	    	}
	    }
	    Object[] valores = null;
	    try {
	    	vtId = mensajeIso.getVtId();
	    	// opcion is passed through as guardarVoucher's last argument; voucher() passes true
	    	// there.
	    	valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, 
	    			respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, opcion);
	    	
	    	if ((Boolean)valores[2]) {
	    		crearMarca();
	    	} else {
	    		fileVoucher = (String)valores[0];
	    		copiaVoucher = (Boolean)valores[1];	  
	    	}
	    } catch (VPosException vpe2) {
	    	log.fatal("error", vpe2);
	    	throw new VPosException(vpe2.getMessage());
	    }    
	}
	
	public void voucherErrorEMV(int detalle, boolean opcion, Banda banda, String respCode) throws VPosException {
		 // Same selection as voucherError, but the fallback is voucherErrorEMV with the client
		 // voucher variables. The banda and respCode parameters shadow the fields, and the field
		 // values of vtId and numSeq are used when saving.
		 String[] vouchers = null;
		    
		    try {
		    	String contenido = "";
		    	int index = voucher.indexOf("<P1>");
		    	if (index >= 0) {
		    		if (voucher.indexOf("</P1>") > 0) {
		    			contenido = voucher.substring(index);
		    		}

		    		if (contenido.equals("")) {
		    			vouchers = VoucherConstructor.voucherManual(sistConfiguracion, mensajeReg.getMonto(),
		    					mensajeIso.getFecha(), mensajeIso.getHora(), vtId, mensajeIso.getCardName(),
		    					mensajeReg.getPan(), numSeq + "", mensajeIso.getReferencia(), mensajeIso.getAuthid());
		    		} else {
		    			vouchers = VoucherConstructor.voucherRecibido(banda, contenido, field55);
		    		}
		    	}
		    	else 
		    	{	
		    		Iso8583 mensajeISOAux = null;
		    		if(mensajeISOReverso!= null ) {
		    			mensajeISOAux = mensajeISOReverso;
		    		} else if (mensajeISOAdvice !=null ){
		    			mensajeISOAux = mensajeISOAdvice;
		    		} else if (mensajeIso !=null ){
		    			mensajeISOAux = mensajeIso;
		    		}
		    		
		    		vouchers = VoucherConstructor.voucherErrorEMV(sistConfiguracion, mensajeISOAux, mensajeReg, 
		    				varFieldsCliente, banda, respCode, mensajeISOAux.getAcquirer(), detalle);
		    	}
		    } catch (VPosException vpe1) {
		    	log.fatal("error", vpe1);
		    	throw new VPosException(vpe1.getMessage());
		    } finally {
		    	if (log.isDebugEnabled()) {
		    		log.debug("fin");
		    	}
		    }
		    Object[] valores = null;
		    try {
		    	valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, 
		    			respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, opcion);
		    	
		    	if ((Boolean)valores[2]) {
		    		crearMarca();
		    	} else {
		    		fileVoucher = (String)valores[0];
		    		copiaVoucher = (Boolean)valores[1];	  
		    	}
		    } catch (VPosException vpe2) {
		    	log.fatal("error", vpe2);
		    	throw new VPosException(vpe2.getMessage());
		    }  
	}
	
	protected void voucherErrorReverso() throws VPosException {
		// The reversal message's till id is filled in from this transaction when it is empty,
		// before the voucher is built from it.
		if (mensajeISOReverso.getVtId().length() == 0){
			mensajeISOReverso.setVtid(this.vtId);
		}
		
		String vtId = "";
		int numSeq = 0;
		
		// The reversal voucher goes in the merchant slot and the client slot is left empty.
		String voucherRV = VoucherConstructor.voucherReverso (sistConfiguracion, mensajeISOReverso, 
				mensajeISOReverso.getRespCode());
		String[] vouchers = new String[2];
	    vouchers[0] = voucherRV;
	    vouchers[1] = "";
	    Object[] valores = null;
	    try {
	    	// Saved under till "" and sequence 0 with response "VR" and every flag false.
	    	valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, 
	    			"VR", false, false, false, false);
	    	
	    	if ((Boolean)valores[2]) {
	    		// This "VA" is caught just below and only logged, so the method returns normally
	    		// and fileVoucher stays unchanged.
	    		throw new VPosException("VA");
	    	} else {
	    		fileVoucher = (String)valores[0];	  
	    	}
	    	
	    	
	    } catch (VPosException vpe) {
	    	log.fatal("error", vpe);
	    }    
	}
	
	/**
	 * Metodo que evalua si el registro de la transaccion original 
	 * esta en el archivo control de transacciones
	 * 
	 * @return true existe el registro en el log de transacciones
	 */
	protected boolean evaluarTxnOriginal(boolean nivel) {		
		// Path is getPath(), then "vtId/" when activated, then "archivosControl/vtId.txt".
		// Example: "/pos/" with till "C1" activated gives "/pos/C1/archivosControl/C1.txt". Mode
		// "rw" creates the file when absent.
		String file = sistConfiguracion.getPath();
		try {
			if (sistConfiguracion.isActivada()) {
				file += this.vtId + File.separator;
			} 
			file += CONTROL_FILE_ROOT + File.separator + this.vtId + ".txt";
			    		
			archivoRegistroTxns = new RandomAccessFile(file,"rw");
			prevStr = "";
			String actStr;
			// Keeps only the last line read.
			while ((actStr = archivoRegistroTxns.readLine()) != null) {				
				prevStr = actStr;				    				
			}

			// prevStr is a field and is cleared at the start of this method, so with an empty file
			// it stays empty.
			if (prevStr.equals("")){
				return false;				
			}
			
			if (nivel) {
				if (Util.tagMessage(prevStr,"1").equals(String.valueOf(codeReverso)) &&
						Util.tagMessage(prevStr,"8").equals(seqOrig + "")) {					
					// On a match with both the stored code and the original sequence, the file is
					// shortened by that line plus two terminator bytes. Example: length 200 with a
					// 48-character last line becomes 150.
					archivoRegistroTxns.setLength(archivoRegistroTxns.length()-prevStr.length() - 2);
					return true;
				}							
			} else if (Util.tagMessage(prevStr,"8").equals(seqOrig + "")) {					
				return true;
			}
			return false;
		} catch (Exception vpe) {
			log.fatal("error", vpe);
			// After any error the method sets "AK" and falls through to the final return true.
			codigoExcepcion = "AK";			
		} finally {
			try {
				if (nivel && archivoRegistroTxns != null) {
					archivoRegistroTxns.close();	
				}				    		
			} catch (IOException ioe) {
				log.fatal("error", ioe);
			}
		}
		return true;
	}
	
	protected String obtenerPan(String origPan) {
		String pan = "";
		// Keeps the first 6 digits and the last 4, replaces the rest with '*', then encodes.
		// Example: a 16-digit PAN has len 6 and gives 6 digits, 6 stars and the last 4. PANs of 6
		// to 10 digits pass unmasked, and shorter ones are encoded as they are.
		int maximo = 10;			
		pan = origPan;
		int len = 0;
		if (pan.length() > maximo) {
			len = pan.length() - maximo;
		} else {
			len = 0;
			maximo = pan.length();
		}
		
		char[] complemento = new char[len];
		Arrays.fill(complemento, '*');
		if (pan.length() > 5) {
			pan = pan.substring(0, 6) + new String(complemento) + pan.substring(len + 6, len + maximo);	
			pan = Encode.encode(pan);
		} else {
			pan = Encode.encode(pan);
		}
		
		return pan;
	}
	
	protected String obtenerDescripcion(String codigo, String payment,String respuesta){
		// "P-ProviMillas" replies have underscores turned into spaces. An empty payment uses the
		// message table text for the code, and any other payment returns respuesta unchanged.
		String descripcion = "";
		
		if (payment.equals("P-ProviMillas")) {
    		descripcion = Util.replace(respuesta,"_"," ");
    	} else if (payment.equals("")) {
    		descripcion = TablaMensajes.getTextError(codigo);    		
    	} else {
    		descripcion = respuesta;
    	}
		
		return descripcion;
	}

	protected void inicializarRespError(){
		// Clears every slot, then puts the till id in slot 1.
		for (int i = 0; i < ITEMS; i++) {
			respuestaError[i]="";
		}
		
		respuestaError[1] = vtId;
	}
	
	protected boolean generateAdvice(String codigo) {
		log.info("inicio");
		
		// The test is negated, so it returns true for codes outside the list. Example: "00" gives
		// true, "VS" or "X5" gives false, and "XA" or "XC" gives true because they are excluded
		// from the X group.
		if (!("VL".equals(codigo) || "VA".equals(codigo) || "VR".equals(codigo) || "VS".equals(codigo) ||
				"EC".equals(codigo)|| "EE".equals(codigo) || "AF".equals(codigo) ||
				"VZ".equals(codigo) || "VY".equals(codigo) || "FF".equals(codigo) ||
				(codigo.startsWith("X") && (!(codigo.equals("XA") || codigo.equals("XC")))))) {										
			log.info("fin:true");
			return true;				
		}		
		
		log.info("fin:false");
		
		return false;
	}
	
	protected boolean isTimeOut(String codigo) {
		// Unlike generateAdvice, XA and XC are counted here, along with FF.
		if ("VL".equals(codigo) || "VA".equals(codigo) || "VR".equals(codigo) || "VS".equals(codigo) ||
				"EC".equals(codigo)|| "EE".equals(codigo) || "AF".equals(codigo) || "FF".equals(codigo) ||
				"XA".equals(codigo)|| "XC".equals(codigo)) {										
			if (log.isDebugEnabled()) {
				log.debug("fin:true");
			}
			return true;				
		}
		
		if (log.isDebugEnabled()) {
			log.debug("fin:false");
		}
		
		return false;
	}
	
	protected boolean isMerchantError(String codigo){				
		// Any code starting with "X" or "V" counts.
		if (codigo.startsWith("X") || codigo.startsWith("V")) {						
			if (log.isDebugEnabled()) {
				log.debug("fin:true");
			}
			return true;				
		}
		
		if (log.isDebugEnabled()) {
			log.debug("fin:false");
		}
		
		return false;
	}
	
	/**
	 * Metodo get para obtener el codigo de la respuesta
	 * 
	 * @return the respCode
	 */
	public String getRespCode() {
		return respCode;
	}
	
	public String getFileVoucher() {
		// Appends ".txt" to the field itself, so repeated calls return the same value. Example:
		// "abc" becomes "abc.txt".
		if (fileVoucher.indexOf(".txt") == -1){
			fileVoucher += ".txt"; 
		}
		
		return fileVoucher;
	}

	public int getNumSeq() {
		return numSeq;
	}
	
	public String getDescripcionRespuesta() {
		return descripcionRespuesta;
	}

	public String getNroTarjeta() {
		return nroTarjeta;
	}
		
	public String getAuthId() {
		return authId;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthId(String id) {
		authId = id;
	}

	public void setAuthName(String name) {
		authName = name;
	}

	/**
	 * @return the fechaMs
	 */
	public String getFechaMs() {
		return fechaMs;
	}

	/**
	 * @return the horaMs
	 */
	public String getHoraMs() {
		return horaMs;
	}

	/**
	 * @return the lote
	 */
	public String getLote() {
		return lote;
	}
	
	/**
	 * @return the referencia
	 */
	public String getReferencia() {
		return referencia;
	}

	/**
	 * @return the terminal
	 */
	public String getTerminal() {
		return terminal;
	}
	
	/**
	 * @return the tipoMoneda
	 */
	public String getTipoMoneda() {
		return tipoMoneda;
	}
	
	/**
	 * @return the descrMoneda
	 */
	public String getDescrMoneda() {
		return descrMoneda;
	}

	/**
	 * @return the cardName
	 */
	public String getCardName() {
		return cardName;
	}

	/**
	 * @return the afiliacion
	 */
	public String getAfiliacion() {
		return afiliacion;
	}

	public String getReciboComercio() {
		// Replaces the "@ultimo" marker with a space in the stored receipt itself.
		reciboComercio = Util.replace(reciboComercio, "@ultimo", " ");
		return reciboComercio;
	}

	public boolean isCopiaVoucher() {
		return copiaVoucher;
	}

	public String getAmount() {
		return amount;
	}

	public String getAmountAvance() {
		return amountAvance;
	}

	public String getAmountPendiente() {
		return amountPendiente;
	}

	/**
	 * @return the amountDivisa
	 */
	public String getAmountDivisa() {
		return amountDivisa;
	}

	/**
	 * @return the amountComision
	 */
	public String getMontoComision() {
		return amountComision;
	}
		
	public int getTransCode() {
		return transCode;
	}

	public String getRespCodeAvance() {
		return respCodeAvance;
	}

	public Component getParent() {
		return parent;
	}

	public void setParent(Component parent) {
		// Any Component that is not a JFrame throws ClassCastException; null is accepted.
		this.parent = (JFrame) parent;
	}	
	
	public String getProductoCards() {
		return productoCards;
	}

	public void setProductoCards(String productoCards) {
		this.productoCards = productoCards;
	}
	
	public String getFileControl() {
		return (fileControl == null ? "" : fileControl);
	}
	
	protected final void marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon() {
		// Reads the "forcedlogon" field of the current message, so instanciarISO must have run. A
		// value of 2 sets the flag to load EMV keys, and a failure to save it is only logged.
		if(mensajeIso.getIsoCmd().getInt("forcedlogon") == 2) {
			try {
				sistConfiguracion.setMarcaCargaLLaves(true);
			} catch (Exception e) {
				log.error(e);
			}
		}
	}
	
	public ConfiguracionCripto getConfiguracionCrypto() {
		return configuracionCrypto;
	}
}
