/*
 * Narrows postpaid validation to 11-character numbers starting with 0412 or 02. Before processing,
 * it also replaces the leading character of such numbers with the PRE_VALUE_GSM service property.
 */
package ve.com.megasoft.olbpos.transacciones.facturador;

import ve.com.megasoft.olbpos.transacciones.TransaccionPostpago;

public class TransaccionPostpagoDigitel extends TransaccionPostpago{
	
	private final static String[] PREFIJOS_VALIDOS = {"0412","02"};

	public TransaccionPostpagoDigitel(){
		super(0);
	}
	
	public TransaccionPostpagoDigitel(int tipoTransaccion){
		super(tipoTransaccion);
	}
	
	@Override
	public String validar(boolean validarMonto) throws Exception{
		String mensaje = super.validar(validarMonto);
		
		if(mensaje==null){
			// Numbers of any other length skip the prefix check, so they pass whenever the
			// parent's validation passes.
			if (servicio.length()==11){
				boolean codigoValido = false;
				for (String code:PREFIJOS_VALIDOS) {
					if (servicio.trim().startsWith(code)) {
						codigoValido = true;
						break;
					}					
				}
				
				if (!codigoValido) {
					mensaje="Los codigos de area validos son [0412 y 02]";
				}				
			}
		}
		return mensaje;
	}
	
	@Override
	public void procesarInformacion () throws Exception{

			if (servicio.length()==11){
				String value = (String) getPropiedadesServicioHashMap().get("PRE_VALUE_GSM");
				// With the property "58", "04121234567" becomes "584121234567". A missing or empty
				// property leaves the number unchanged.
				if ((value!=null) && (!value.equals(""))) servicio = value + servicio.substring(1);
			}
	}
}
