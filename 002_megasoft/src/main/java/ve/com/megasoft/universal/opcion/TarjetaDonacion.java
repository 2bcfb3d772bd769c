/*
 * Reads a card for a purchase that carries a donation, works out from the card which transaction
 * or bank section applies, and sends it. The constructor checks the vtId against the terminal's
 * company codes and loads pending amounts. It adds the donation to the received amount, runs the
 * card-read screen, and rejects a card whose type differs from the one requested. definirOpcion
 * then resolves the card: it either leaves a non-empty seccion, handled by a bank-specific dialog,
 * or empties seccion and builds transaccion from the card type. ejecutar sends transaccion only if
 * one was built. The donation amount is kept in static DatosDonacion state, which
 * definirTipoTarjeta reads later.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.forma.DialogoSubCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoProvincial;
import ve.com.megasoft.universal.forma.DialogoSubExtracredito;
import ve.com.megasoft.universal.forma.DialogoSubFinanciera;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;

public class TarjetaDonacion extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(TarjetaDonacion.class);
	public TarjetaDonacion(JFrame pparent, ConfiguracionVU pconfiguracion, String monto,
				String pmontoDonacion, String pcedula, String ptipoTarjeta, 
				String pvtId) 
	throws VposUniversalException {
		super(pparent,pconfiguracion,monto,pcedula);
		log.info("constructor:");
		vtId = pvtId;
		vpos.setVtId(vtId);
		validarvtIdMultiempresaOFallar();
		
		// leerMontosPendiente returns its failure instead of throwing it, so only the message is
		// carried into the thrown VposUniversalException.
		Exception exc = leerMontosPendiente(); 
		if (exc!=null){
			throw new VposUniversalException(exc.getMessage());
		}
		
		// Stored statically in DatosDonacion; the card-type switch in definirTipoTarjeta reads it
		// back with getDbMontoDonacion to decide whether donation rules apply.
		DatosDonacion.setMontoDonacion(pmontoDonacion);
		
		// el monto leido en banda incluye la donacion
		double dbMontoTransaccion = Conversion.formatMontoDouble(montoRecibido);
		dbMontoTransaccion += DatosDonacion.getDbMontoDonacion();
		
		montoTransaccion = Conversion.formatMontoEntero(dbMontoTransaccion);
		clase = new LecturaBanda(vpos,0,montoTransaccion,pparent);
		// The reader's failures come back through getExcActivacion rather than as a thrown
		// exception, so they are checked right after.
		opcionImagen = new ImagenAccion(pparent, titulo,
				ConfiguracionVU.iDesliceChip, clase,pconfiguracion.getTop(),
				pconfiguracion.getLeft());	
		
		if (opcionImagen.getExcActivacion() != null){
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}		
		
		// A null or empty ptipoTarjeta accepts any card; otherwise its first character must equal
		// the type the reader reported, or "DT" is thrown.
		if (ptipoTarjeta!=null && ptipoTarjeta.length()>0 
				&& vpos.getTipoTarjeta() != ptipoTarjeta.charAt(0)){
			throw new VposUniversalException("DT");
		}
	}

	
	/**
	 * An empty or null vtId skips the check. Otherwise the system configuration must be activated
	 * ("GAL") and vtId must be one of termCod's comma-separated codes ("GAM").
	 */
	private void validarvtIdMultiempresaOFallar() throws VposUniversalException{
		if (vtId==null || vtId.equals("")){
			return;
		}else{
			if (!vpos.getSistConfiguracion().isActivada()){
				throw new VposUniversalException("GAL");
			}else{
				String termCod = vpos.getSistConfiguracion().getTermCod();
				// Both sides are wrapped in commas so only whole codes match: with termCod
				// "112,120" and vtId "12", ",112,120," does not contain ",12,", so "GAM" is
				// thrown.
				if (("," + termCod + ",").indexOf("," + vtId + ",")==-1){
					throw new VposUniversalException("GAM");
				}
			}
		}
	}
		
	/**
	 * transaccion is only built in definirTipoTarjeta's card-type switch; when a bank section was
	 * chosen it may still be null and nothing is sent here. The activation error is checked again
	 * after sending.
	 */
	protected void ejecutar() throws VposUniversalException{
		if (transaccion!=null){
			transaccion.enviar();
		}
		if (opcionImagen.getExcActivacion() != null){
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
	}	

	private void definirTipoTarjeta(String tarjeta) throws VposUniversalException {

		numeroTarjeta = tarjeta;
		// Keeps the first six digits only when the number is longer than six; a six-digit or
		// shorter number gets an empty bin.
		binTarjeta = (tarjeta.length() > 6 ? tarjeta.substring(0, 6) : "");
		tipoTarjeta = vpos.getTipoTarjeta();
		
		String banco = TablaBines.getBinesBanco(numeroTarjeta);
		// Banks whose name contains "cards" (any case) must be an active option in the cards
		// configuration; a load failure is printed and, like an inactive option, ends in "AJ".
		if (banco.toLowerCase().indexOf("cards")>-1){
			try{
				boolean valido = false;
				// The new instance is discarded; only the static idOpcionActiva check is used
				// afterwards.
				new ConfiguracionCards(ConfiguracionVU.getRutaConf());
				valido = ConfiguracionCards.idOpcionActiva(banco);
				if (valido){
					seccion = banco;
					return;					
				}
			
			} catch (Exception e) {	e.printStackTrace(); }
			
			throw new VposUniversalException("AJ");
		}
		
		// Combines bank and type description: if the bank were "BANESCO" and the type description
		// "Credito", bancoAux is "BANESCO-CREDITO", which definirOpcion sends to the extra-credit
		// dialog.
		String bancoAux = (banco + "-" + configuracion.getTipoTarjeta(tipoTarjeta)).toUpperCase();	
		// A blank bank name never selects a section. When both names are active, the
		// bank-plus-type name wins over the plain bank name.
		if (banco.trim().length() > 0 
				&& ( configuracion.isBancoActivo(banco) || configuracion.isBancoActivo((bancoAux)) )){
				if (configuracion.isBancoActivo((bancoAux))){
					seccion = bancoAux;
				}else{
					seccion = banco;
				}
				return;
		}else{
			ExtrafinanciamientoBean.setIndicaEliminar(true);
				}
				
					// An empty seccion makes definirOpcion skip every dialog, so the transaction
					// built below is what ejecutar sends.
					seccion = "";
					switch (tipoTarjeta) {
						case 'C':
						case 'I':
							// With a donation above zero, the matching transaction kind must be
							// listed in the authorized transactions, or "DONB" is thrown; with no
							// donation the list is not consulted.
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO")){
								throw new VposUniversalException("DONB"); 
							}
							// Built with montoRecibido, not with the donation-inclusive
							// montoTransaccion computed in the constructor.
							transaccion = new Credito(parent,vpos, configuracion, montoRecibido,
									otrosDatos[0],
									"ve.com.megasoft.universal.resources.bundles.CompraCredito",vtId);
							break;
						case 'D':
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("COMPRA_DEBITO")){
								throw new VposUniversalException("DONB"); 
							}
							transaccion = new Debito(parent,vpos, configuracion,
									montoRecibido, otrosDatos[0],
									"ve.com.megasoft.universal.resources.bundles.CompraDebito","",vtId);
							break;
						case 'M':
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("CESTA_TICKET")){
								throw new VposUniversalException("DONB"); 
							}							
							transaccion = new Debito(parent,vpos, configuracion,montoRecibido,
									otrosDatos[0],"ve.com.megasoft.universal.resources.bundles.CestaTicket"
									,"0",vtId);
							break;
						case 'P':
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO_PRIVADO")){
								throw new VposUniversalException("DONB"); 
							}							
							transaccion = new Credito(parent, vpos,configuracion,montoRecibido,
								otrosDatos[0],
								"ve.com.megasoft.universal.resources.bundles.CompraCreditoPrivado",vtId);
							break;
						case 'S':
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("SODEXHO")){
								throw new VposUniversalException("DONB"); 
							}							
							transaccion = new Debito(parent,vpos, configuracion,
								montoRecibido,
								otrosDatos[0],
								"ve.com.megasoft.universal.resources.bundles.Sodexho","99",vtId);
							break;
						case 'T':
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("VISA_ELECTRON_DEBITO")){
								throw new VposUniversalException("DONB"); 
							}							
							transaccion = new Debito(parent, vpos,configuracion,
									montoRecibido,
									otrosDatos[0],
									"ve.com.megasoft.universal.resources.bundles.VisaElectronDebito","",vtId);
							break;
						case 'V':
							if (DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("VISA_ELECTRON_CREDITO")){
								throw new VposUniversalException("DONB"); 
							}							
							transaccion = new Credito(parent, vpos,configuracion,
									montoRecibido,
									otrosDatos[0],"ve.com.megasoft.universal.resources.bundles.VisaElectronCredito",vtId);
							break;
						default:
							
							// For an unknown card type, an error left by the card-read screen is
							// reported in preference to the generic "GAJ".
							if (opcionImagen.getExcActivacion() != null){
								throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
							}
							
							throw new VposUniversalException("GAJ");
					}
					
					seccion = "";
		}

	/**
	 * Any failure while resolving the card first tries to remove the card process, ignoring errors
	 * from that, then rethrows the original exception.
	 */
	protected void definirOpcion() throws VposUniversalException{
		try{
			definirTipoTarjeta(vpos.getNumeroTarjeta());
		}catch(Exception e){
			try{vpos.removeCardProcess();}catch(Exception ge){ }
			throw e; 
		}
		
		// Order matters: the "BANESCO-CREDITO" substring is tested before the exact "PROVINCIAL"
		// match, then "cards" in any case, then any other non-empty section; an empty seccion
		// means a transaction was already built.
		if (seccion.indexOf("BANESCO-CREDITO")>-1){
			definirOpcionExtraCredito();		
		} else if (seccion.equals("PROVINCIAL")){
			definirOpcionPROVINCIAL();
		} else if (seccion.toLowerCase().indexOf("cards")>-1){
			definirOpcionCards();
		}else if (seccion.length()>0){
			definirOpcionTrx();
		}		
	}
	
	private void definirOpcionTrx() throws VposUniversalException{

		
		DialogoSubFinanciera dsmSubOpciones = new DialogoSubFinanciera(parent, true,
				configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		
		// The dialog reports failure through getExcMenu; the card process is removed before the
		// failure is rethrown by message.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try{ vpos.removeCardProcess(); }catch(Exception ge){}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		// The dialog may change the amount. The account type and cedula are copied from vpos only
		// when the dialog's getT() is non-null.
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		if (dsmSubOpciones.getT()!=null){
			tipoCuenta = vpos.getTipoCuenta();
			numeroCedula = vpos.getCedula();
		}
	}	

	private void definirOpcionPROVINCIAL() throws VposUniversalException {
		
				
		DialogoProvincial dsmSubOpciones = new DialogoProvincial(parent, true,
				configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		// Unlike the other dialogs, this one does not update montoTransaccion, tipoCuenta or
		// numeroCedula.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null){
			try{ vpos.removeCardProcess(); }catch(Exception ge){}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		
	}
	
	private void definirOpcionCards() throws VposUniversalException{
		
		
		DialogoSubCards dsmSubOpciones = new DialogoSubCards(parent, true,
				configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try{ vpos.removeCardProcess(); }catch(Exception ge){}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		// Same handling as the financial dialog: the amount comes from the dialog, and the account
		// type and cedula are copied only when getT() is non-null.
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		if (dsmSubOpciones.getT()!=null){
			tipoCuenta = vpos.getTipoCuenta();
			numeroCedula = vpos.getCedula();
		}
	}	

	private void definirOpcionExtraCredito() throws VposUniversalException {
		
				
		DialogoSubExtracredito dsmSubOpciones = new DialogoSubExtracredito(parent, true,
				configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			try{ vpos.removeCardProcess(); }catch(Exception ge){}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		// The extra-credit dialog follows the same error and amount handling as the other bank
		// dialogs.
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		if (dsmSubOpciones.getT()!=null){
			tipoCuenta = vpos.getTipoCuenta();
			numeroCedula = vpos.getCedula();
		}
	}	

}
