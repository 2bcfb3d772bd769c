/*
 * Runs a transaction in which the cardholder's PIN is entered on the pinpad and must be confirmed
 * before the request is sent. preEnvio takes the ISO command from mensajeIso and adds the
 * transcode data. It then calls preProceso, which gets keys through ConfiguracionLogon, reads PIN
 * blocks from the pinpad and puts the first block in b052. After that preEnvio adds the card,
 * account, ID and CVV2 fields and serializes the request. postEnvio handles the reply: a missing
 * or unevaluated reply can trigger a reversal, and an evaluated reply runs postProceso and prints
 * either the approval voucher or an error voucher.
 */
package ve.com.megasoft.transaccion.exclusiva;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.ConfiguracionLogon;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.Pseudo;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class DebitoConfirmacion extends Pseudo{

	private static final Logger log = LogManager.getLogger(DebitoConfirmacion.class);
	
	private int pinPadIdx;
	private String wk;
	protected String pinBlock;
	protected String tipoCuenta;
	protected String cvv2;
	protected String track1;
	protected String track2;
	protected Pinpad tarjeta;
	protected String pan;
	/**
	 * Both fields start empty and are filled in preProceso. A mismatch between them stops the
	 * transaction with "MK".
	 */
	protected String pinBlockNuevo="";
	protected String pinBlockConfirmado="";
	/**
	 * When true, preProceso asks for an extra new-PIN entry between the first and the confirmation
	 * reads. When false, the first entry itself is compared against the confirmation.
	 */
	protected boolean nuevo=false;

	
	/**
	 * Track 1, track 2 and pan are copied from banda, which is kept. numseq is not stored; preEnvio fetches
	 * the sequence again.
	 */
	public DebitoConfirmacion(String vtId, int numseq, String cedula, String tipoCuenta, String cvv2,Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {

	
			super(vtId,sistConfiguracion);
			log.info("constructor");
			if (log.isDebugEnabled()){
				log.debug("tipoCuenta:" + tipoCuenta);
				log.debug("cvv2:" + cvv2);}		
		
			this.authName = "0";
			this.mode = "0";
			this.cedula=cedula;
			this.tipoCuenta=tipoCuenta;
			this.cvv2=cvv2;
			this.track1 = banda.getTrack1();
			this.track2 = banda.getTrack2();
			this.pan=banda.getPan();
			this.banda=banda;
			this.tarjeta=tarjeta;
	}
	

	@Override
	protected void preProceso() throws VPosException  {
	
		// If the band reports neither a swipe nor an EMV PIN block, nothing here runs: no logon,
		// no pinpad prompt and no b052 field.
		if (banda.isPinblockSwipe() || banda.isPinblockEMV()) {
			try {
				super.preProceso();
				
				try {
					ConfiguracionLogon.setVtId(this.vtId);
					
					// Logon mode 0 loads the transaction data into ConfiguracionLogon before
					// getLogon. In any other mode only the vtId is set.
					if (sistConfiguracion.getLogon() == 0){
						ConfiguracionLogon.setAmount(this.amount);
						ConfiguracionLogon.setTrack2(this.track2);
						ConfiguracionLogon.setTipoCuenta(this.tipoCuenta);
						ConfiguracionLogon.setAuthName(this.authName);
					}
					
												
					// This must run after the setters above and before the keys are read below.
					ConfiguracionLogon.getLogon();
					
					// Mode 1 reads per-terminal keys by vtId; every other mode reads the single
					// global keys. The first key must be a numeric string for parseInt.
					if (sistConfiguracion.getLogon() == 1){
						this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(this.vtId));
						this.wk = ConfiguracionLogon.getWkey(this.vtId);}
												else
												{
													this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
													this.wk = ConfiguracionLogon.getWkey();	
													}
					
										
					Util.sleep(200);
					
					try {
						// Loaded lazily on first use and then reused by later calls.
						if (configuracionPinpad == null) {
							configuracionPinpad = ConfiguracionPinpad.getInstance(sistConfiguracion.getRutaConf());
						}
						
						// This first entry, prompted with the wait message, is the block that ends
						// up in b052.
						this.pinBlock = this.tarjeta.pinBlock(this.pinPadIdx, this.banda, "0", this.wk, configuracionPinpad.getMensajeEspera());
						
						// Without nuevo, the first block doubles as the new one, so the check
						// below compares the first entry with the confirmation entry.
						this.pinBlockNuevo=this.pinBlock;
						if(this.nuevo){
							Util.sleep(200);
							this.pinBlockNuevo = this.tarjeta.pinBlock(this.pinPadIdx, this.banda, "0", this.wk, configuracionPinpad.getMensajeNuevaClave());
						}
						Util.sleep(200);
						this.pinBlockConfirmado = this.tarjeta.pinBlock(this.pinPadIdx, this.banda, "0", this.wk, configuracionPinpad.getMensajeConfirmar());
					} catch (SerialConnectionException e) {
						// Serial failures are rethrown as VPosException with the same message, so
						// callers only handle one exception type.
						throw new VPosException(e.getMessage());
					}
					
					Util.sleep(200);
					// On a mismatch, "MK" is thrown before b052 is added, so no request is built.
					if(!this.pinBlockNuevo.equals(this.pinBlockConfirmado)){
						if (log.isDebugEnabled()){
							log.debug("!pinBlockNuevo.equals(pinBlockConfirmado)");
							}		
						throw new VPosException("MK");
					}
					
					iso.addField("b052", this.pinBlock);

				} catch (VPosException e) {
					log.fatal("error", e);
					throw e;
		
				}
			} catch (VPosException e) {
				throw e;
	
			}
		}
	}



	@Override
	protected void preEnvio() throws VPosException  {
	
		// The ISO command must exist before preProceso, because preProceso writes b052 into
		// this.iso.
		this.iso = this.mensajeIso.getIsoCmd();
		this.iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
		
		try {
			this.preProceso();
		} catch (VPosException e) {
			// Only the message is carried over; the original stack trace is dropped.
			throw new VPosException(e.getMessage());
		}
		
		try {
				
				// The sequence is fetched here rather than taken from the constructor.
				this.numSeq = obtenerSecuencia(vtId, 0);    
				
				this.mensajeReg = new Mensaje(this.banda.getPan(), "",banda.getFechaVenc(), banda.getTipoTarjeta(), "", sistConfiguracion);

				this.iso.addField("SeqNum", this.numSeq);
				this.iso.addField("vtid", this.vtId);
				// Account type is padded to six characters. For example, tipoTxn "65" with
				// tipoCuenta "0" gives "65"+"0"+"000" = "650000", and tipoCuenta "10" gives
				// "651000".
				this.iso.addField("Ib003", (this.tipoTxn + this.tipoCuenta + ((this.tipoCuenta.length() > 1)?"00":"000")));
				this.iso.addField("CID", this.cedula);
				this.iso.addField("CVV2", this.cvv2);
				this.iso.addField("b004", "000");
				this.iso.addField("b035", this.track2);
				this.iso.addField("Ib022", this.mode);
				// authName is "0" from the constructor, so the authname field is only sent if a
				// subclass or earlier step changed it.
				if (!this.authName.equals("0"))
					this.iso.addField("authname", this.authName);
				// With no track 1 ("0" or empty), bit 45 is cleared from the primary bitmap
				// instead of sending an empty b045.
				if (this.track1.equals("0") || this.track1.equals("")) {
					this.iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(this.iso.getString("PrimaryBitmap"), 45));
				} else {
					this.iso.addField("b045", this.track1);
				}
		
			
				this.mensajeIso.setIsoCmd(this.iso);
		
				this.reqMessage = this.mensajeIso.getRequest();
			} catch (VPosException e) {
				log.fatal("error", e);
				throw new VPosException(e.getMessage());
		}
		
	}
	
	
	@Override
	protected void postEnvio() throws VPosException {
		   if(log.isDebugEnabled()) {
		    	log.debug("respMessage:"+respMessage);}
					// With no reply, the tracker records "VA". If reversoOn is set, the outcome is
					// "EE" when enviarReverso returns true and "VR" when it returns false. If
					// reversoOn is not set, the method returns without an exception.
					if (respMessage == null) {
						log.error("postEnvio respMessage nulo");
						tracker.trackerFin(transCode, "VA", "0", vtId);
						

							try {
								
								if (reversoOn){
									if(enviarReverso()){
									log.error("postEnvio respMessage nulo - EE");
										throw new VPosException("EE");}
									else {
										log.error("postEnvio respMessage nulo - VR");
										throw new VPosException("VR");}
								}
								
						
							} catch (VPosException e) {
								log.error("postEnvio respMessage nulo - VPosException" , e);
								throw new VPosException(e.getMessage());
							}

				} else {
					respCode = mensajeIso.getRespCode();
					tracker.trackerFin(transCode, respCode, mensajeReg.getPan(), vtId);
						
						// The PAN in the record is replaced by the result of obtenerPan, but only
						// when it is not empty.
						if (!mensajeReg.getPan().equals("")) {
							mensajeReg.setPan(obtenerPan(mensajeReg.getPan()));
						}
						

					
						descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
						// postProceso runs for every evaluated reply, whether approved or
						// declined.
						if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
							
								postProceso();
							
						
							if (respCode.equals("00")) {

								transaccionAprobada = true;

								if (log.isDebugEnabled()){
										log.debug("mensajeIso:" + mensajeIso);}		
										
									authId = mensajeIso.getAuthid();
									authName = mensajeIso.getAcquirer();
									
				
									tipoTarjeta=mensajeIso.getCardName();
									lote=mensajeIso.getBatchNum();
									fechaMs= mensajeIso.getFecha();
			 	    				 horaMs = mensajeIso.getHora();
			 	    				 terminal= mensajeIso.getTerminal();
			 	    				 afiliacion= mensajeIso.getAfiliacion();
			 	    				 referencia=mensajeIso.getReferencia();
								

				
			 	    				 if (log.isDebugEnabled()){
			 	    						log.debug("aditionalVoucher:" + this.aditionalVoucher);}		
			 	    				 // aditionalVoucher picks the EMV rejection voucher text
			 	    				 // instead of the normal voucher.
			 	    				 if(this.aditionalVoucher)
									voucher = mensajeIso.getVoucherRechazoEMV();
			 						else
									voucher = mensajeIso.getVoucher();

									voucher();
									
							} else {
								// Any evaluated code other than "00" prints an error voucher
								// instead.
								voucherError(1, true);
							}
	
		
						// Runs after both approved and declined evaluated replies.
						eliminarMarca();

						} else {
		
							if (log.isDebugEnabled()){
								log.debug("no evaluada");}	
		
							try {
								
								// For a reply that was received but not evaluated, a successful
								// reversal gives "EE" and a failed one gives "EC".
								if (reversoOn){
									if(enviarReverso()){
										log.error("postEnvio respMessage no nulo - EE");
										throw new VPosException("EE");}
									else {
										log.error("postEnvio respMessage no nulo - EC");
										throw new VPosException("EC");}
								}
							
							} catch (VPosException e) {
								log.error("postEnvio respMessage no nulo - VPosException" , e);
								throw new VPosException(e.getMessage());
							}
		
						}
						
				}
		
		
		
		
	}



	protected boolean validar() throws VPosException {
		
		if (log.isDebugEnabled()){
			log.debug("cvv2:" + this.cvv2);}			
		
		// CVV2 must be exactly "0" or three to four characters long, and all digits. For example,
		// "0" and "123" pass, while "12" and "12345" fail.
		if ((!this.cvv2.equals("0") && this.cvv2.length() < 3) || this.cvv2.length() > 4)
				return false;
	
		try {
			Integer.parseInt(this.cvv2);
		} catch (NumberFormatException nfe) {
			return false;
		}
		
		// The cedula must be one to thirteen characters long and must parse as an int.
		if (this.cedula.length() >= 1 && this.cedula.length() <= 13) {
			try {
				Integer.parseInt(this.cedula);
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}
	
}
