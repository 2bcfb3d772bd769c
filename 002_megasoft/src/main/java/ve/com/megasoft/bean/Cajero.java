package ve.com.megasoft.bean;

/**
 * Cajero que opera el punto de venta; su cedula viaja como cid_operador en las compras "Juntos"
 * (codigos 6, 7 y 8). El punto de venta lo entrega con AbstractVPos.setCajero.
 */
public class Cajero {

	private String cedula = "";

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}
}
