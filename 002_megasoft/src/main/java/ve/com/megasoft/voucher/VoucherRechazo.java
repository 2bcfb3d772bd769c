/*
 * Base for rejection slips: construir records the configuration, response message and RIF in
 * protected fields, and descripcionRespuesta appends a failure caption and the response
 * description to reciboComercio. VoucherConstructor uses VoucherRechazoDefault through this type.
 * construir must run before descripcionRespuesta, which reads the stored response.
 */
package ve.com.megasoft.voucher;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

public abstract class VoucherRechazo {

	protected ConfiguracionVP sistConfiguracion;
	protected Iso8583 respuesta;
	protected Mensaje mensaje;
	protected String titulo;
	protected String descError = "";
	protected String reciboComercio = "";
	protected Format fecha = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * hora uses a 12-hour clock with an AM/PM marker, and today is fixed when the object is
	 * created.
	 */
	protected Format hora = new SimpleDateFormat("hh:mm:ss aa");
	protected Date today = new Date();
	protected String textoRespuesta = "";
	protected String rifVtid = "";
	
	protected String textoFallida; 
	protected String simboloFallida; 
	protected String respCode ;

	/**
	 * Stores the inputs, resets titulo and the failure texts, picks the RIF and returns an empty
	 * slip. A null mensaje is replaced by an empty Mensaje. The RIF is looked up per terminal only
	 * when the response carries a terminal id and activation is on.
	 */
	public String construir(int detalle, Iso8583 respuesta,
			ConfiguracionVP sistConfiguracion, Mensaje mensaje) throws VPosException {

		this.sistConfiguracion = sistConfiguracion;
		
		titulo = "        RECIBO DE COMPRA";
		textoFallida = "TRANSACCION FALLIDA"; 
		simboloFallida = ":" + Util.NEWLINE;
		
		if(respuesta != null){
			this.respuesta = respuesta;
			this.respCode = respuesta.getRespCode();
		}
		
		this.mensaje = (mensaje == null ? new Mensaje() : mensaje);
		
		if(respuesta.getVtId() == null || respuesta.getVtId().length() == 0)
			rifVtid = sistConfiguracion.getRif();
		else
			rifVtid = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(respuesta.getVtId()) : sistConfiguracion.getRif();
				
		return "";
	}
	
	/**
	 * Uses the response's own description when it is non-empty. Otherwise, for tipo 1 with
	 * acquirer "" or "0", it takes the TablaMensajes text for the response code, and any result
	 * still empty falls back to that table. With detalle 1, ":" and the description passed to
	 * Util.formatMsg with 32 and 'L' follow the caption, or "Codigo no definido" if the
	 * description is empty.
	 */
	protected void descripcionRespuesta(int detalle, int tipo) {
		if (respuesta.getDescRespuesta() != null
				&& respuesta.getDescRespuesta().length() > 0)
			descError = respuesta.getDescRespuesta();
		else if(tipo == 1){
			if(respuesta.getAcquirer().equals("") || respuesta.getAcquirer().equals("0"))
				descError = TablaMensajes.getTextError(respuesta.getRespCode());
		}
		else
			descError = Util.replace(respuesta.getDescRespuesta(), "_", " ");
		
			
		if (descError.length() == 0)
			descError = TablaMensajes.getTextError(respuesta.getRespCode());
				
		textoRespuesta = descError;
		reciboComercio += this.textoFallida;
		if (detalle == 1) {
			reciboComercio += this.simboloFallida;
			reciboComercio += (!descError.equals("") ? Util.formatMsg(
					descError, " ", 32, 'L') : "Codigo no definido");

		}
		reciboComercio += Util.NEWLINE + Util.NEWLINE;
	}

	public String getTextoRespuesta() {
		return textoRespuesta;
	}
}
