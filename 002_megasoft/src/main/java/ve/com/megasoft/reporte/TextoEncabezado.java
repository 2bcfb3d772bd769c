package ve.com.megasoft.reporte;

import ve.com.megasoft.util.MyString;

/**
 * Each constant carries a fixed label. Outside this enum it is only available fitted to a width
 * through texto(longMax), which differs from name().
 */
public enum TextoEncabezado {
	COMPRAS("Compras"),
	ANULACIONES("Anulaciones"),
	DEVOLUCIONES("Devoluc"),
	CASHBACK("Ret/Avance"),
	PREAUTORIZACION("Preaut"),
	ANUL_PREAUTORIZACION("Anul Preaut"),	
	EXTRACREDITO("Extracredito"),	
	ANUL_EXTRECREDITO("Anul Extracr."),	
	COMISIONES("Com. Banco"),
	DONACION("Donaciones"),
	DONACION_ANUL("Donac. Anul"),
	CANJE("Canje Ptos."),
	ACREDITACION("Acreditac."),
	DEV_ACREDITACION("Devoluc Acred"),
	COMPRA_CUOTAS("Compra/Cuotas"),
	ANUL_COMPRA_CUOTAS("Anul C/Cuotas"),
	TOTALES("Total"),
	SERVICIOS_OLB("Pago OLBPos");
	// Texto del encabezado
	private String texto;

    private TextoEncabezado(String url) {
    	this.texto=url;
    }
    
    /**
     * Retorna el texto ya formateado con el tamaño dado
     * 
     * @param longMax	Longitud maxima del texto
     * @return			Texto ajustado
     */
    public String texto(int longMax)
    {
    	return MyString.ajustaString(texto, longMax);
    }

}
