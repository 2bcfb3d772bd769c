package ve.com.megasoft.olbpos.dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import ve.com.megasoft.olbpos.exceptions.OlbPosDaoException;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/**
 * Archivo de transacciones procesadas (OLBP_007_TRANSACCIONES bajo ruta_tablas): la lista de
 * TransaccionServicio serializada, que lee el cierre de caja.
 */
public class TransaccionDao {

	static final String TABLA = "OLBP_007_TRANSACCIONES";

	/**
	 * Guarda la transaccion. Un reintento de la misma (misma secuencia, caja, servicio y numero)
	 * reemplaza al anterior.
	 */
	public void guardar(TransaccionServicio transaccion) throws OlbPosDaoException {
		synchronized (TransaccionDao.class) {
			ArrayList lista = obtenerTransacciones();
			Iterator it = lista.iterator();
			while (it.hasNext()) {
				TransaccionServicio t = (TransaccionServicio) it.next();
				if (t.getId() == transaccion.getId() && t.getCodigo() == transaccion.getCodigo()
						&& String.valueOf(t.getCodigoPuntoVenta()).equals(String.valueOf(transaccion.getCodigoPuntoVenta()))
						&& String.valueOf(t.getServicio()).equals(String.valueOf(transaccion.getServicio())))
					it.remove();
			}
			lista.add(transaccion);
			escribir(lista);
		}
	}

	/**
	 * @return las transacciones guardadas (vacia si no hay archivo)
	 */
	public ArrayList obtenerTransacciones() throws OlbPosDaoException {
		synchronized (TransaccionDao.class) {
			File archivo = ArchivoTabla.getArchivo(TABLA);
			if (!archivo.exists())
				return new ArrayList();
			try {
				FileInputStream flujo = new FileInputStream(archivo);
				try {
					ObjectInputStream entrada = new ObjectInputStream(flujo);
					try {
						return (ArrayList) entrada.readObject();
					} finally {
						entrada.close();
					}
				} finally {
					flujo.close();
				}
			} catch (Exception e) {
				throw new OlbPosDaoException("Error leyendo el archivo de transacciones", e);
			}
		}
	}

	/**
	 * Elimina las transacciones de la caja indicada; con vtid null, todas.
	 */
	public void limpiarArchivoTransacciones(String vtid) throws OlbPosDaoException {
		synchronized (TransaccionDao.class) {
			ArrayList lista = obtenerTransacciones();
			Iterator it = lista.iterator();
			while (it.hasNext()) {
				TransaccionServicio t = (TransaccionServicio) it.next();
				if (vtid == null || vtid.equals(t.getCodigoPuntoVenta()))
					it.remove();
			}
			escribir(lista);
		}
	}

	private void escribir(ArrayList lista) throws OlbPosDaoException {
		try {
			ObjectOutputStream salida = new ObjectOutputStream(new FileOutputStream(ArchivoTabla.getArchivo(TABLA)));
			try {
				salida.writeObject(lista);
			} finally {
				salida.close();
			}
		} catch (Exception e) {
			throw new OlbPosDaoException("Error guardando el archivo de transacciones", e);
		}
	}
}
