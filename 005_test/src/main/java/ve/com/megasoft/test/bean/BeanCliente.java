/*
 * Holds the retry count and the retry interval, which Main stores in milliseconds, and passes both
 * to the test thread.
 */
package ve.com.megasoft.test.bean;

public class BeanCliente
{
	private int intentos;
	/**
	 * Milliseconds, as set by Main.
	 */
	private int intervalo;
	private int segundoReporte;
	private int tercerReporte;
	
	
	@Override
	public String toString() {
		return "BeanCliente [intentos=" + intentos + ", intervalo=" + intervalo + "]";
	}
	
	
	public int getIntentos() {
		return intentos;
	}
	public void setIntentos(int intentos) {
		this.intentos = intentos;
	}
	public int getIntervalo() {
		return intervalo;
	}
	public void setIntervalo(int intervalo) {
		this.intervalo = intervalo;
	}
	
	
	
}
