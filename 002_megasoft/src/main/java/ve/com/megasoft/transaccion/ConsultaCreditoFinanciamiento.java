/*
 * Builds and handles a credit financing inquiry. The constructor sets the transaction code,
 * amount, installment plan, entry mode and authName code. preEnvio validates the amount and adds
 * the amount, plan, chip data and pinpad identity fields to the ISO request, and postEnvio loads
 * an approved reply into ExtrafinanciamientoBean. For chip reads, postEnvioEMV passes the host
 * answer back to the pinpad to close the EMV transaction and may rewrite the response code. The
 * entry mode chosen in the constructor decides whether preEnvio sends field 55 and the card
 * sequence number.
 */
package ve.com.megasoft.transaccion;

import b2b.util.BcdLib;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

/**
 * Consulta Extra-financiamiento Credito
 */
public class ConsultaCreditoFinanciamiento extends ConsultaCredito
{
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
		.getLogger( ConsultaCreditoFinanciamiento.class );

	/**
	 * Constructor
	 * 
	 * @param vtId
	 *            String identificador de la terminal
	 * @param cedula
	 *            String cedula del cliente
	 * @param cvv2
	 *            String CVV2 de la tarjeta de credito
	 * @param tipoCuenta
	 *            String tipo de cuenta
	 * @param banda
	 *            Banda
	 * @param sistConfiguracion
	 *            SistemaConfiguracion configuracion de la terminal
	 * @param monto
	 *            String monto total de la transaccion
	 * @param plan
	 *            String plan de cuotas ha seleccionado el cliente
	 * @throws VPosException
	 */
	public ConsultaCreditoFinanciamiento( String vtId, String cedula,
			String cvv2, String tipoCuenta, Banda banda,
			ConfiguracionVP sistConfiguracion, String monto,
			String plan, Pinpad tarjeta ) throws VPosException
	{
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);

		log.info( "constructor" );

		transCode   = 122;
		tipoTxn     = "38";
		descTxn     = "Consulta Financiamiento Credito";
		// authName starts as "0" and is replaced below only when the bean holds a non-empty
		// payment code.
		this.authName = "0";
		amount        = monto;

  		// Entry mode: "5" for a chip read or an EMV pseudo transaction, "8" for fallback, and "0"
  		// for a plain swipe. Only "5" makes preEnvio add the chip fields.
  		if( banda.isEmvRead() || 
  		    banda.getTypeTransaction() == EMVTypeTransaction.PSEUDO_TRANSACTION )
  		{
  			mode = "5";
	  	} 
  		else 
  		{
  			if( banda.isFallback() )
  				mode = "8";
  			else
  				mode = "0";
  		}

  		// SI APLICA PARA EXTRAFINANCIAMIENTO COLOCAR EN EL CAMPO 4 DE
	    // authName EL CODIGO QUE LO IDENTIFICA
		if( ExtrafinanciamientoBean.getPaymentExtrafinancimiento().length() > 0 ) 
			this.authName = ExtrafinanciamientoBean.getPaymentExtrafinancimiento();

	    // "-1" means no installment plan, and preEnvio then leaves out tipo_promocion.
	    numeroCuotas = plan;
		
	    if (log.isDebugEnabled()) 
	    	log.debug( "numeroCuotas:" + numeroCuotas );
	}

	@Override
	protected void preEnvio() throws VPosException 
	{
		// validar also strips separators from amount, so it must run before the amount is written
		// to b004. A false result stops the send with code "GA".
		if( !validar() ) 
		{
			log.error( "preEnvio: validar = false" );

			String msg = "GA";
			throw new VPosException( msg );
		}

		super.preEnvio();

		iso.addField( "requestPrivateBmp", XMLMessage.addBitmapField( 
					iso.getString( "requestPrivateBmp" ), 3 ) );
		iso.addField( "authName", this.authName );

		// iso is read again from mensajeIso after the parent has built its fields, so the fields
		// that follow are added to the message object's current command.
		iso = mensajeIso.getIsoCmd();

		iso.addField( "PrimaryBitmap",XMLMessage.addBitmapField( 
					iso.getString( "PrimaryBitmap" ), 4 ) );
		iso.addField( "b004",amount );

		if( !numeroCuotas.equals( "-1" ) ) {
			NumberFormat formatter = new DecimalFormat( "00" );

			// Pads the plan to two digits, e.g. "3" becomes "03" and "12" stays "12". A
			// non-numeric plan throws NumberFormatException here.
			numeroCuotas = formatter.format( new Integer( numeroCuotas ) );

			iso.addField( "requestPrivateBmp", XMLMessage.addBitmapField( 
					iso.getString( "requestPrivateBmp" ), 26 ) );
			iso.addField( "tipo_promocion", numeroCuotas );
		}

		// EMV
		if( this.mode.equals("5") ) 
		{
			iso.addField( "PrimaryBitmap", XMLMessage.addBitmapField(iso.getString( "PrimaryBitmap"), 55));
			iso.addField( "b055", this.banda.getField55().getString());

			try
			{
				// The card sequence number (tag 5F34) goes in b023 only when field 55 carries it.
				// For the one value tested below, the tag is instead removed from field 55 and bit
				// 23 is cleared.
				if( this.banda.getField55().containsKey("5F34") )
				{
					String tag5F34 = this.banda.getField55().getTlv("5F34").getString();
					if( tag5F34.equals("4E50") && 
							BcdLib.hexStr_ascii(tag5F34).equalsIgnoreCase("NP") )
					{
						this.banda.getField55().remove("5F34");
						this.iso.addField("PrimaryBitmap",
								XMLMessage.removeBitmapField(this.iso.getString("PrimaryBitmap"),23));
					}
					else
					{
						this.iso.addField("PrimaryBitmap",
								XMLMessage.addBitmapField(this.iso.getString("PrimaryBitmap"),23));
						// se debe enviar el numero de secuencia de la tarjeta, tag 5F34
						this.numeroSecuenciaEMV = this.banda.getField55().getTlv("5F34").getString();
						this.iso.addField("b023", this.numeroSecuenciaEMV );		
					}
				} 
			}
			catch( Exception e ) 
			{
				// error no se pudo procesar el campo 55
				log.error( "preEnvio: procesar Field55 Exception", e );

				// Any failure while reading the chip data becomes VPosException "EH".
				throw new VPosException( "EH" );
			}
		}

		// codigo de terminal del fabricante del pinpad
		if( this.banda.getPinpadSerial().length() > 0 ) 
		{
			// The pinpad serial and application version are sent only when they are non-empty.
			this.iso.addField( "requestPrivateBmp", XMLMessage.addBitmapField( 
							iso.getString( "requestPrivateBmp" ), 43 ) );
			this.iso.addField( "SerialElectronico", this.banda.getPinpadSerial() );
		}	

		// version de la aplicacion del pinpad
		if( this.banda.getPinpadAppl().length() > 0 ) 
		{
			this.iso.addField( "requestPrivateBmp", XMLMessage.addBitmapField( 
						iso.getString("requestPrivateBmp"), 44 ) );
			this.iso.addField( "versionAppPOS", this.banda.getPinpadAppl() );
		}	

		// Stores the finished command and rebuilds reqMessage, so that the request contains every
		// field added above.
		mensajeIso.setIsoCmd( iso );
		this.reqMessage = mensajeIso.getRequest();
	}

	@Override
	protected boolean validar() throws VPosException {
		// The parent's result is kept, but the amount is still normalized and checked, so either
		// check can make the result false.
		boolean flag = super.validar();

		// Removes both kinds of separator, e.g. "1.234,50" becomes "123450", the integer form sent
		// in b004.
		this.amount = Util.replace(this.amount,".","");
		this.amount = Util.replace(this.amount,",","");
		// debe venir numerico, de lo contrario se retorna false
		try {
			Double.parseDouble( this.amount );
		} catch( NumberFormatException nfe ) {
			log.fatal( "error", nfe );
			flag = false;
		}

		if( log.isDebugEnabled() ) 
			log.debug( "flag:" + flag );

		return flag;
	}


	@Override
	public void postEnvioEMV() throws VPosException 
	{
		// The check is case-insensitive because of toUpperCase. When the process name contains
		// SECUENCIA, the pinpad is not told the result here.
		if( ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") > -1 ) 
			return;
		
		if( sistConfiguracion.isEMV() && this.banda.isEmvRead() ) 
		{
			// Status 2 means there was no host response. It becomes 0 for approval ("00") and 1
			// for any other code.
			int status = 2;
			String b039 = "FF";
			String b038 = "";

			if( this.respMessage != null && this.banda.isEmvRead() ) 
			{
				// A blank response code counts the same as no response, "FF".
				b039 = this.mensajeIso.getRespCode().trim().length() > 0 ? 
						this.mensajeIso.getRespCode() : "FF";

				b038 = this.mensajeIso.getAuthid();
				this.banda.setAuthID( b038 );
				
				if( b039.equalsIgnoreCase("00") ) 
				{
					status = 0;
				} 
				else 
				{
					status = 1;
				}
			}

			// chequear respuesta de adquirente (timeout o error merchant)
			this.banda.createEmptyField55( true );
			// A timeout is reported to the pinpad as "FF" and a merchant error as "05", so the
			// card sees only those codes in these cases.
			if( isTimeOut( b039 ) ) 
			{
				b039 = "FF";
			} 
			else 
			{
				if( this.isMerchantError( b039 ) ) 
				{
					b039 = "05";
				}
			}

			try 
			{
				// The pinpad returns the updated Banda, which replaces the current one.
				this.banda = this.tarjeta.finishEMVTransaction( this.banda, b039, status );
				
				// If the host approved but the card ended with an AAC, the response is changed to
				// decline "05".
				if( this.banda.isAAC() && this.mensajeIso.getRespCode().equals("00") ) 
				{
					this.mensajeIso.setRespCode( "05" );
				}
			}
			catch( SerialConnectionException sce ) 
			{
				// When the pinpad fails after a host approval, the code becomes "VX". Any other
				// code is left as it is.
				if( this.mensajeIso.getRespCode().equals("00") ) 
				{
					this.mensajeIso.setRespCode( "VX" );
					log.error( "postEnvioEMV: ERROR PINPAD + RespCode = 00", sce );
				}
				else 
				{
					log.error( "postEnvioEMV: ERROR PINPAD + RespCode <> 00", sce );
				}
			}
			finally 
			{
				// This runs even after a pinpad failure: no response ("FF") or codes XA or XC end
				// as "VZ".
				if( b039.equals("FF") || 
						this.mensajeIso.getRespCode().equals("XA") || 
						this.mensajeIso.getRespCode().equals("XC") ) 
				{
					this.mensajeIso.setRespCode( "VZ" );
				}
			}
		}
	}

	@Override
	protected void postEnvio() throws VPosException 
	{
		super.postEnvio();

		// The bean is filled only for an approved reply.
		if( !respCode.equals("00") ) 
			return;

		iso = mensajeIso.getIsoCmd();

	    // When bank plans are expected but the reply has no cuotas_consulta, the inquiry becomes
	    // error CFE and only an error voucher is produced.
	    if( ExtrafinanciamientoBean.isIndicaPlanesBanco() && 
	    		( iso.getString("cuotas_consulta") == null ||
	    				iso.getString("cuotas_consulta").length() == 0) ) 
	    { 
	    	respCode = "CFE";
	    	voucher      = ""; 
	    	voucherError( 1, true, respCode );
	    }
	    else 
	    {
	    	ExtrafinanciamientoBean.inicalizarTrx( vtId, cedula, tipoCuenta, cvv2, authName );

	    	if( ExtrafinanciamientoBean.isIndicaPlanesBanco() ) 
	    	{ 
	    		ExtrafinanciamientoBean.setCuotasMS(iso.getString("cuotas_consulta"));
	    		ExtrafinanciamientoBean.parserCuotas();  
	    	}

	    	if( ExtrafinanciamientoBean.isIndicaMontoAutorizado() ) 
	    	{ 
	    		// The authorized amount comes from saldodisp when the reply carries it. Otherwise
	    		// it is the request amount.
	    		if( iso.getString("saldodisp") == null || 
	    				iso.getString("saldodisp").length() == 0 ) 
	    		{
	    			ExtrafinanciamientoBean.setMontoMS( Conversion.formatMontoString(amount) );
	    		}
	    		else 
	    		{
	    			ExtrafinanciamientoBean.setMontoMS(iso.getString("saldodisp"));  
	    		}
	    	}

	    	// If neither path set an amount, the original amount is used.
	    	if( ExtrafinanciamientoBean.getMontoMS().length() == 0 ) 
	    		ExtrafinanciamientoBean.setMontoMS( ExtrafinanciamientoBean.getMontoOriginal() );

	    	cardName = mensajeIso.getCardName();
	    }
	}
}
