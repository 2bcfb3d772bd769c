/*
 * Builds the merchant copy for a purchase whose reversal could not be sent: the configured header
 * and locality, RIF, date and time, terminal id, a VR marker line and a fixed failure message.
 */
package ve.com.megasoft.voucher;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

public class VoucherRechazoReverso extends VoucherRechazo {

	public VoucherRechazoReverso() {
		
	}

	public String construir(int detalle, Iso8583 respuesta, ConfiguracionVP sistConfiguracion, String respCode)
			throws VPosException {

		// No parent construir is called here, so the text appends to whatever reciboComercio,
		// rifVtid, fecha, hora and today already hold.
		textoFallida = "";
		simboloFallida = "";

		this.reciboComercio = this.reciboComercio + "        RECIBO DE COMPRA"
				+ Util.NEWLINE + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + sistConfiguracion.getEncabezado1()+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + sistConfiguracion.getLocalidad() + Util.NEWLINE
				+ Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "RIF     : " + this.rifVtid + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "FECHA   : " + this.fecha.format(this.today)
				+ " HORA:" + this.hora.format(this.today) + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + respuesta.getVtId() + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "VR" + Util.NEWLINE;
		this.reciboComercio = this.reciboComercio + "TRANSACCION FALLIDA AL TRATAR DE ENVIAR REVERSO"
				 + Util.NEWLINE;
		return this.reciboComercio;

	}

}
