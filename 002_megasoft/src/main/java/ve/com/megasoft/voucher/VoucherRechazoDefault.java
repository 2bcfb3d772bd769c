/*
 * Appends the merchant copy of a failed-purchase receipt after the parent's construir has run: a
 * fixed title, the configured header and locality, RIF, date and time, terminal id and response
 * code, then calls descripcionRespuesta.
 */
package ve.com.megasoft.voucher;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

public class VoucherRechazoDefault extends VoucherRechazo {
	
	public VoucherRechazoDefault() {
		
	}
	
	@Override
	public String construir(int detalle, Iso8583 respuesta, ConfiguracionVP sistConfiguracion, Mensaje mensaje) throws VPosException {
		super.construir(detalle, respuesta, sistConfiguracion, mensaje);
		String vtid = "";
		textoFallida = "";
		simboloFallida = "";

		this.reciboComercio = this.reciboComercio + "        RECIBO DE COMPRA"
				+ Util.NEWLINE + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + sistConfiguracion.getEncabezado1()+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + sistConfiguracion.getLocalidad()+ Util.NEWLINE
				+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "RIF     : " + this.rifVtid+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "FECHA   : " + this.fecha.format(this.today)
				+ " HORA:" + this.hora.format(this.today)+ Util.NEWLINE;

		vtid = respuesta.getVtId();
		
		// A null terminal id adds only one line break; otherwise the id is followed by a blank
		// line.
		if (vtid == null) {
			vtid = Util.NEWLINE;
		} else {
			vtid = vtid + Util.NEWLINE + Util.NEWLINE;
		}
		this.reciboComercio = this.reciboComercio + vtid;
		// The colon and line break follow the title only for a non-empty respCode; with an empty
		// code, the newline on the next line ends the title.
		this.reciboComercio = this.reciboComercio + "TRANSACCION FALLIDA"
				+ (respCode.equals("") ? "" : ":" + Util.NEWLINE);
		this.reciboComercio = this.reciboComercio + respCode + Util.NEWLINE;
		descripcionRespuesta(detalle, 1);

		
		return reciboComercio;

	}

}
