/*
 * Carries one special field's value with its description, integer action, diff offset, base value
 * and a desactivarComboMultiempresa flag. Constructors of growing length fill subsets of these and
 * chain to one another. Anything not passed keeps its field default: empty strings, 0 and false.
 */
package ve.com.megasoft.universal.bean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CamposEspeciales {
	
	private static final Logger log = LogManager.getLogger( CamposEspeciales.class );

	public CamposEspeciales(String valor, int accion) {
		super();
		this.valor = valor;
		this.accion = accion;
	}

	/**
	 * Logs at debug level. The valorBase constructor goes through this one, so it logs too.
	 */
	public CamposEspeciales(String valor, String descripcion, int accion) {
		if (log.isDebugEnabled()) {
			log.debug("constructor");
		}
		this.valor = valor;
		this.descripcion = descripcion;
		this.accion = accion;
	}	
	
	public CamposEspeciales(String valor, String descripcion, int accion, int diff) {
		super();
		this.valor = valor;
		this.descripcion = descripcion;
		this.accion = accion;
		this.diff = diff;
	}		
	
	/**
	 * Delegates to the four-argument constructor for the shared fields, then sets only the flag.
	 */
	public CamposEspeciales(String valor, String descripcion, int accion, int diff, boolean desactivarComboMultiempresa) {
		this(valor,descripcion,accion,diff);
		this.desactivarComboMultiempresa = desactivarComboMultiempresa;
	}
	
	/**
	 * diff stays 0 here. valorBase has no setter, so this constructor is the only way to give it a
	 * value other than empty.
	 */
	public CamposEspeciales(String valor, String descripcion, int accion, String valorBase) {
		this(valor, descripcion, accion);
		this.valorBase = valorBase;
	}

	private int accion;

	private String valor;

	private String descripcion = "";
	
	private int diff = 0;
	
	private String valorBase = "";
	
	private boolean desactivarComboMultiempresa = false;

	public int getAccion() {
		return accion;
	}

	public void setAccion(int accion) {
		this.accion = accion;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getDiff() {
		return diff;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}
	
	public boolean isDesactivarComboMultiempresa() {
		return desactivarComboMultiempresa;
	}

	public void setDesactivarComboMultiempresa(boolean desactivarComboMultiempresa) {
		this.desactivarComboMultiempresa = desactivarComboMultiempresa;
	}

	public String getValorBase() {
		return valorBase;
	}
}
