package ve.com.megasoft.util;

import java.lang.reflect.Method;

/**
 * Acceso a las propiedades de un bean por el nombre del campo, a traves de su getter y su setter.
 */
public class Reflexion {

	/**
	 * Valor devuelto por getCampo() (o isCampo()).
	 */
	public Object callGetter(Object objeto, String campo) throws Exception {
		String sufijo = Character.toUpperCase(campo.charAt(0)) + campo.substring(1);
		for (Method metodo : objeto.getClass().getMethods()) {
			if (metodo.getParameterTypes().length == 0
					&& (metodo.getName().equals("get" + sufijo) || metodo.getName().equals("is" + sufijo))) {
				return metodo.invoke(objeto);
			}
		}
		throw new NoSuchMethodException("get" + sufijo);
	}

	/**
	 * Llama setCampo(valor).
	 */
	public void callSetter(Object objeto, String campo, Object valor) throws Exception {
		String nombre = "set" + Character.toUpperCase(campo.charAt(0)) + campo.substring(1);
		for (Method metodo : objeto.getClass().getMethods()) {
			if (metodo.getParameterTypes().length == 1 && metodo.getName().equals(nombre)) {
				metodo.invoke(objeto, valor);
				return;
			}
		}
		throw new NoSuchMethodException(nombre);
	}
}
