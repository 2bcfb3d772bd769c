package ve.com.megasoft.transaccion.exclusiva;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.transaccion.ConsultaDebito;

import xmlIso.XMLMessage;

/**
 * Balance inquiry (transCode 121) for Cards prepaid, points and giftcard accounts. Its results are
 * stored in DatosProcesosCards.
 */
public class ConsultaCards extends ConsultaDebito {

	private static final Logger log = LogManager.getLogger(ConsultaCards.class);

	public ConsultaCards(String vtId, String cedula, String cvv2,
			String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);

		log.info("constructor");
		
		transCode = 121;
		tipoTxn = "32"; // consulta de saldo
		// en el caso de tener una tarjeta P o C se asignan valores por
		// defecto al tipo de cuenta, al cvv2 y a la cedula
		if (this.banda.getTipoTarjeta() == 'P'
				|| this.banda.getTipoTarjeta() == 'C') {
			if (this.tipoCuenta == null || this.tipoCuenta.length() <= 0) {
				this.tipoCuenta = "8";
			}
			if (this.cvv2 == null || this.cvv2.length() <= 0) {
				this.cvv2 = "000";
			}
			if (this.cedula == null || this.cedula.length() <= 0) {
				this.cedula = "0";
			}
		}

		if(this.banda.getTipoTarjeta() == 'Z')
			authName = "P-Ticket";
	}
	
	/**
	 * vtId and cedula come from DatosProcesosCards and cvv2 is fixed at "000". Because line 375
	 * stores the raw tipoCuenta, a null value still gets the "8" default for P and C cards.
	 */
	public ConsultaCards(String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta) throws VPosException {
		super(DatosProcesosCards.getVtId(), DatosProcesosCards.getCedula(), "000", tipoCuenta + "", banda, sistConfiguracion,
				tarjeta);

		log.info("constructor");
		
		transCode = 121;
		
		tipoTxn = "32"; // consulta de saldo
		
		this.tipoCuenta = tipoCuenta;
		
		// en el caso de tener una tarjeta P o C se asignan valores por
		// defecto al tipo de cuenta, al cvv2 y a la cedula
		if (this.banda.getTipoTarjeta() == 'P'
				|| this.banda.getTipoTarjeta() == 'C') {
			if (this.tipoCuenta == null || this.tipoCuenta.length() <= 0) {
				this.tipoCuenta = "8";
			}
			if (cvv2 == null || cvv2.length() <= 0) {
				cvv2 = "000";
			}
			if (cedula == null || cedula.length() <= 0) {
				cedula = "0";
			}
		}

		if(this.banda.getTipoTarjeta() == 'Z')
			authName = "P-Ticket";
	}
	
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		
		// This must run after super.preEnvio(). It removes bit 52 from the bitmap that super
		// built, then rebuilds reqMessage so the request sent matches.
		if(banda.getTipoTarjeta() == 'Z'){
			iso.addField ("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),	52));
            mensajeIso.setIsoCmd(iso);
            reqMessage = mensajeIso.getRequest();        	
		}
	}

	protected void postProceso() throws VPosException {
		
		int codRet = -1;

		// An unparsable response code leaves respCode and DatosProcesosCards untouched.
		try{
			codRet = Integer.parseInt (mensajeIso.getRespCode());
		}
		catch (Exception e){
			
			return;
		}
		
		// An approved reply with an empty points balance gives "CDA". A zero or unparsable balance
		// (parse failures leave 0.0) gives "CDM", and this also covers non-approved replies.
		if (tipoCuenta.equals("7")) { // puntos
			
			if (codRet == 0 && (mensajeIso.getSaldoPuntosCards() == null || mensajeIso.getSaldoPuntosCards().length() == 0)) {
				respCode = "CDA";//  --> no hay puntos disponibles
				descripcionRespuesta = TablaMensajes.getTextError (respCode);
				return;
			}
			
			double saldo = 0.0;
			
			try	{
				saldo = Double.parseDouble (mensajeIso.getSaldoPuntosCards());
			}
			catch (Exception e){}
			
			if (saldo == 0.0) {
				respCode = "CDM"; // --> no se pueden canjear puntos
				descripcionRespuesta = TablaMensajes.getTextError(respCode);
			}
			else {
				DatosProcesosCards.setSaldoDisponibleMto(mensajeIso.getSaldoMonedaCards());
				DatosProcesosCards.setSaldoDisponiblePtos(mensajeIso.getSaldoPuntosCards());
			}
		}
		else { // MONTO
			// The monetary balance is reset first, so a rejected ticket inquiry does not leave an
			// earlier balance behind.
			DatosProcesosCards.setSaldoDisponibleMto("000");
			
			// cuentas de ticket en bolivares, dolares y euros
			if (tipoCuenta.equals("5") || tipoCuenta.equals("4") || tipoCuenta.equals("9")) {

				if (codRet == 0 && (mensajeIso.getSaldoMonedaCards() == null || mensajeIso.getSaldoMonedaCards().length() == 0)) {
					
					respCode = "CDA"; //  --> no hay saldo disponible
					descripcionRespuesta = TablaMensajes.getTextError (respCode);
					return;
				}
				
				double saldo = 0.0;
				
				try	{
					saldo = Double.parseDouble (mensajeIso.getSaldoMonedaCards());
				}
				catch (Exception e){}
				
				if(saldo == 0.0){
					respCode = "CDM"; // --> no se pueden hacer transacciones con el monto = 0
					descripcionRespuesta = TablaMensajes.getTextError(respCode);
				}
				else {
					DatosProcesosCards.setTipoCuenta(Integer.parseInt(tipoCuenta));
					DatosProcesosCards.setSaldoDisponibleMto(mensajeIso.getSaldoMonedaCards());
					DatosProcesosCards.setSaldoDisponiblePtos(mensajeIso.getSaldoPuntosCards());
				}
			}
			else {
				
				// Accounts 7 and 8 reach this branch with no balance or response-code check.
				DatosProcesosCards.setSaldoDisponibleMto(mensajeIso.getSaldoMonedaCards());
				DatosProcesosCards.setTipoCuenta(Integer.parseInt(tipoCuenta));
			}
		}

		
	}
	/**
	 * chequea la cedula, cvv2 y tipo de cuenta
	 * 
	 * @return true: si los datos son validos
	 */
	protected boolean validar() throws VPosException {

		// Valida la cedula
		if (cedula.length() < 1 || cedula.length() > 13) {
			return false;
		}

		if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
			try {
				Integer.parseInt(cedula);
			} catch (NumberFormatException e) {
				log.error("error", e);
				return false;
			}
		}

		// Valida el tipo de cuenta
		if (tipoCuenta == null || tipoCuenta.equals("")) {
			throw new VPosException("DD");
		}

		// These accepted codes are the same as in CompraCards.validar. A non-numeric tipoCuenta
		// throws NumberFormatException.
		switch (Integer.parseInt(tipoCuenta)) {
		case 4:
		case 5:
		case 7:
		case 8:
		case 9: {
			
			if (!banda.isEmvRead()) {
				// Valida el cvv2 : 3 o 4 caracteres numéricos, o igual a 0
				if ((!cvv2.equals("0")
					 && cvv2.length() < 3)
					 || cvv2.length() > 4) {
					return false;
				}
	
				try {
					Integer.parseInt(cvv2);
				} catch (NumberFormatException e) {
					return false;
				}
			}

			return true;
		}
		default: {
			return false;
		}
		}
	}

}
