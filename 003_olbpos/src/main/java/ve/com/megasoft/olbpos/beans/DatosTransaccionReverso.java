/*
 * Serializable record of a reversal's sequence number, date and vtid. The file name starts as
 * reverso.dat and has no setter, so it is the same for every instance.
 */
package ve.com.megasoft.olbpos.beans;

import java.io.Serializable;
import java.util.Date;

public class DatosTransaccionReverso implements Serializable {
	private static final long serialVersionUID = 5496414440692157519L;
	private int numeroSecuencia;
	private Date fecha;
	private String vtid;
	private String nombreArchivo="reverso.dat";

	public int getNumeroSecuencia() {
		return numeroSecuencia;
	}

	public void setNumeroSecuencia(int numeroSecuencia) {
		this.numeroSecuencia = numeroSecuencia;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getVtid() {
		return vtid;
	}

	public void setVtid(String vtid) {
		this.vtid = vtid;
	}
	
	public String getNombreArchivo() {
		return nombreArchivo;
	}

	/**
	 * Builds one bracketed line per field for the sequence number, date and vtid; the file name is
	 * not included.
	 */
	public String toStrin(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("Numero de secuencia [" + numeroSecuencia + "]\n");
		sb.append("Fecha ["  + fecha + "]\n");
		sb.append("Vtid ["  + vtid + "]\n");
		
		return sb.toString();
	}
}
