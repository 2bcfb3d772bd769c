/*
 * Adjusts prepaid handling by person type. For a Natural person, a leading V or E is removed from
 * the service after the parent's preprocessing. For a Juridica person, validar requires the
 * service to be one of V, E, J, G or P followed by nine digits.
 */
package ve.com.megasoft.olbpos.transacciones.facturador;

import java.util.regex.Pattern;

import ve.com.megasoft.olbpos.transacciones.TransaccionPrevioPago;

public class TransaccionPrevioPagoNetuno extends TransaccionPrevioPago{
	
	private static final String TP_NATURAL = "Natural";
	private static final String TP_JURIDICA = "Juridica";
	private static final String TEXTO_VALIDACION_DOCUMENTO_PARAM_NAME = "TEXTO_VALIDACION_DOCUMENTO";
	private String listadoTipoOriginal;

	public TransaccionPrevioPagoNetuno(){
		super(0);
	}
	
	public TransaccionPrevioPagoNetuno(int tipoTransaccion){
		super(tipoTransaccion);
	}		
		
	@Override
	public void preProcesarInformacion() throws Exception {
		super.preProcesarInformacion();
		// si el tipo de persona es "Natural" y el servicio comienza con V o E, se elimina el primer caracter
		if (this.getTipoPersona().equals(TP_NATURAL) && (this.getServicio().startsWith("V") || this.getServicio().startsWith("E"))){
			this.setServicio(this.getServicio().substring(1));
		}
	}	
	
	@Override
	public String validar(boolean validarMonto) throws Exception{
		String mensaje = super.validar(validarMonto);
		// A 10-character service such as "J123456789" matches, while "J12345678" and "X123456789"
		// fail.
		Pattern pat = Pattern.compile("^([VEJGP]{1})([0-9]{9})$");
		if(mensaje==null){
			if (this.getTipoPersona().equals(TP_JURIDICA)){
				if (!pat.matcher(this.getServicio()).matches()){
					String texto = (String) this.campos.get(TEXTO_VALIDACION_DOCUMENTO_PARAM_NAME);
					// The TEXTO_VALIDACION_DOCUMENTO entry in campos, when present and non-empty,
					// replaces the default error text.
					mensaje = (texto != null && !texto.equals("")) ?  texto : "Tipo de documento incorrecto o longitud incorrecta, esta debe ser de 10.";					
				}
			}
		}
		return mensaje;
	}
}
