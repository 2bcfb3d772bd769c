/*
 * Holds the data of one cryptocurrency payment: the fiat, service, foreign-currency and crypto
 * amounts with their type codes and descriptions, the response code and message, the batch,
 * terminal and acquirer identifiers, and the voucher texts. Every field starts at zero, an empty
 * string or false, except authName, which starts at "0", so getters return non-null values until a
 * setter stores null. Amount getters come in raw and text form. The text forms use Conversion,
 * except the crypto amount, which uses the shared format built by ConfiguracionCripto. The
 * transaction total is computed on each call rather than read from a field.
 */
package ve.com.megasoft.criptomonedas.bean;

import java.text.DecimalFormat;

import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class DatosCriptomoneda
{
	private int	   		transCode					= 0;
	/**
	 * The getter below sums montoFiat and montoServicios instead of reading this field.
	 */
	private Double		montoTransaccion			= 0.00;
	private Double     	montoFiat					= 0.00;
	private String     	tipoMonedaFiat				= "";
	private String		descrMonedaFiat				= "";
	private Double      montoDivisa					= 0.00;
	private String      tipoMoneda					= "";
	private String		descrMoneda					= "";
	private Double     	montoServicios				= 0.00;
	private Double      montoCriptomoneda			= 0.00;
	private String      tipoCriptomoneda			= "";
	private String		descrCriptomoneda			= "";
	private String		referenciaCripto			= "";
	private String		qrURL						= "";
	private String		vtId						= "";
	private String		codRespuesta				= "";
	private String		mensajeRespuesta			= "";
	private int			numSeq						= 0;
	private String      fechaMs 					= "";
	private String      horaMs						= "";
	private String      lote						= "";
	private String		terminal					= "";
	private String		afiliacion					= "";
	/**
	 * Starts at "0" rather than empty, unlike the other text fields.
	 */
	private String		authName					= "0";
	private String		codigoAdquiriente			= "";
	private String 		nombreAdquiriente			= "";
	private String		voucher						= "";
	private boolean		soloVoucherCliente			= false;
	private String		reciboComercio				= "";
	private String		pathVoucher					= "";

	public int getTransCode() 
	{
		return transCode;
	}
	public void setTransCode(int transCode) 
	{
		this.transCode = transCode;
	}
	/**
	 * Returns the fiat amount plus the service amount, for example 100.00 + 2.50 = 102.50. Both
	 * must be non-null because the sum unboxes them.
	 */
	public Double getMontoTransaccion()
	{
		return montoFiat + montoServicios;
	}
	public Double getMontoFiat()
	{
		return montoFiat;
	}
	/**
	 * Text form of the fiat amount as produced by Conversion.formatMontoEdited, with no leading
	 * space, unlike the service amount below.
	 */
	public String getMontoFiatEdited()
	{
		return Conversion.formatMontoEdited(montoFiat);
	}
	public void setMontoFiat(Double montoFiat)
	{
		this.montoFiat = montoFiat;
	}
	public Double getMontoServicios()
	{
		return montoServicios;
	}
	/**
	 * Prefixes one space to the Conversion.formatMontoEdited text of the service amount.
	 */
	public String getMontoServiciosEdited()
	{
		return " " + Conversion.formatMontoEdited(montoServicios.doubleValue());
	}
	public void setMontoServicios(Double montoServicios)
	{
		this.montoServicios = montoServicios;
	}	
	public String getTipoMonedaFiat()
	{
		return tipoMonedaFiat;
	}
	public void setTipoMonedaFiat(String tipoMonedaFiat)
	{
		this.tipoMonedaFiat = tipoMonedaFiat;
	}
	public String getDescrMonedaFiat()
	{
		return descrMonedaFiat;
	}
	public void setDescrMonedaFiat(String descrMonedaFiat)
	{
		this.descrMonedaFiat = descrMonedaFiat;
	}	
	/**
	 * Returns the foreign-currency amount as text. Passing true selects
	 * Conversion.formatMontoString and passing false selects Conversion.formatMontoEntero.
	 */
	public String getMontoDivisa(boolean caracterDecimal)
	{
		if (caracterDecimal)
			return Conversion.formatMontoString(montoDivisa.doubleValue());
		else 
			return Conversion.formatMontoEntero(montoDivisa.doubleValue());
	}
	public Double getMontoDivisa()
	{
		return montoDivisa;
	}
	public void setMontoDivisa(Double montoDivisa)
	{
		this.montoDivisa = montoDivisa;
	}
	public String getTipoMoneda()
	{
		return tipoMoneda;
	}
	public void setTipoMoneda(String tipoMoneda)
	{
		this.tipoMoneda = tipoMoneda;
	}
	public String getDescrMoneda()
	{
		return descrMoneda;
	}
	public void setDescrMoneda(String descrMoneda)
	{
		this.descrMoneda = descrMoneda;
	}	
	public Double getMontoCriptomoneda()
	{
		return montoCriptomoneda;
	}
	/**
	 * Formats the crypto amount with the format configured in ConfiguracionCripto, which uses
	 * eight decimals. With "," as the thousands mark, 1234.5 gives "1,234.50000000".
	 */
	public String getMontoCriptomonedaEdited()
	{		
		String stMonto = "";
		
		try
		{
			// The clone gives this call its own DecimalFormat, because the configured one is a
			// static object shared by every caller and DecimalFormat is not synchronized. If the
			// configuration is not loaded, the getter returns null, the clone throws, and the
			// catch below leaves the result empty.
			DecimalFormat df = (DecimalFormat)ConfiguracionCripto.getFormatoMontoCripto().clone();
			stMonto = df.format(montoCriptomoneda);
		}
		catch(Exception e)
		{
			
		}
		
		// The result is an empty string when formatting fails for any reason.
		return stMonto;
	}
	public void setMontoCriptomoneda(Double montoCriptomoneda)
	{
		this.montoCriptomoneda = montoCriptomoneda;
	}
	public String getTipoCriptomoneda()
	{
		return tipoCriptomoneda;
	}
	public void setTipoCriptomoneda(String tipoCriptomoneda)
	{
		this.tipoCriptomoneda = tipoCriptomoneda;
	}
	public String getDescrCriptomoneda() 
	{
		return descrCriptomoneda;
	}
	public void setDescrCriptomoneda(String descrCriptomoneda) 
	{
		this.descrCriptomoneda = descrCriptomoneda;
	}
	///////////refernciaCrip
	
	public String getReferenciaCripto()
	{
		return referenciaCripto;
	}
	public void setReferenciaCripto(String referenciaCripto)
	{
		this.referenciaCripto = referenciaCripto;
	}
	////////////qrUrl
	public String getQrURL()
	{
		return qrURL;
	}
	public void setQrURL(String qrURL)
	{
		this.qrURL = qrURL;
	}
	///////////VTID
	public String getVtId() 
	{
		return vtId;
	}
	public void setVtId(String vtId) 
	{
		this.vtId = vtId;
	}
	public String getCodRespuesta() 
	{
		return codRespuesta;
	}
	public void setCodRespuesta(String codRespuesta)
	{
		this.codRespuesta = codRespuesta;
	}
	public String getMensajeRespuesta() 
	{
		return mensajeRespuesta;
	}
	public void setMensajeRespuesta(String mensajeRespuesta) 
	{
		this.mensajeRespuesta = mensajeRespuesta;
	}
	public int getNumSeq() 
	{
		return numSeq;
	}
	public void setNumSeq(int numSeq) 
	{
		this.numSeq = numSeq;
	}
	public String getFechaMs() 
	{
		return fechaMs;
	}
	public void setFechaMs(String fechaMs) 
	{
		this.fechaMs = fechaMs;
	}
	public String getHoraMs() 
	{
		return horaMs;
	}
	public void setHoraMs(String horaMs) 
	{
		this.horaMs = horaMs;
	}
	public String getLote() 
	{
		return lote;
	}
	public void setLote(String lote) 
	{
		this.lote = lote;
	}
	public String getTerminal() 
	{
		return terminal;
	}
	public void setTerminal(String terminal) 
	{
		this.terminal = terminal;
	}
	public String getAfiliacion() 
	{
		return afiliacion;
	}
	public void setAfiliacion(String afiliacion) 
	{
		this.afiliacion = afiliacion;
	}
	public String getAuthName() 
	{
		return authName;
	}
	public void setAuthName(String authName) 
	{
		this.authName = authName;
	}
	public String getCodigoAdquiriente()
	{
		return codigoAdquiriente;
	}
	public void setCodigoAdquiriente(String codigoAdquiriente)
	{
		this.codigoAdquiriente = codigoAdquiriente;
	}
	public String getNombreAdquriente()
	{
		return nombreAdquiriente;
	}
	public void setNombreAdquiriente(String nombreAdquiriente)
	{
		this.nombreAdquiriente = nombreAdquiriente;
	}
	public String getVoucher() 
	{
		return voucher;
	}
	public void setVoucher(String voucher) 
	{
		this.voucher = voucher;
	}
	public boolean isSoloVoucherCliente()
	{
		return soloVoucherCliente;
	}
	public void setSoloVoucherCliente(boolean soloVoucherCliente)
	{
		this.soloVoucherCliente = soloVoucherCliente;
	}
	public String getReciboComercio()
	{
		return reciboComercio;
	}
	public void setReciboComercio(String reciboComercio)
	{
		this.reciboComercio = Util.replace(reciboComercio, "@ultimo", " ");
	}
	public String getPathVoucher()
	{
		return pathVoucher;
	}
	public void setPathVoucher(String pathVoucher)
	{
		this.pathVoucher = pathVoucher;
	}	
}
