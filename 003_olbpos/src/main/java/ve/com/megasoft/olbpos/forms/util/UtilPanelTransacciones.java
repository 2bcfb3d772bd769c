/*
 * Shows the controller's cart in a read-only table and removes the selected entries from the cart.
 * inicializarPanelDeTransacciones must run first, because it creates the model and table that the
 * other methods use. Each refill copies the cart into filas so that a row index leads straight to
 * its TransaccionServicio.
 */
package ve.com.megasoft.olbpos.forms.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

/**
 * Tabla con las transacciones del carrito. Columnas: 0 servicio, 1 proveedor, 2 numero,
 * 3 monto, 4 cedula/rif, 5 codigo de respuesta, 6 motivo de falla.
 */
public class UtilPanelTransacciones {

	private static final String[] COLUMNAS = { "Servicio", "Proveedor", "Nro. Servicio", "Monto", "Cedula/Rif",
			"Respuesta", "Motivo" };

	private DefaultTableModel modeloTabla;

	private JTable tabla;

	// Las transacciones en el orden de las filas
	private ArrayList filas = new ArrayList();

	public JPanel inicializarPanelDeTransacciones() throws Exception {
		modeloTabla = new DefaultTableModel(COLUMNAS, 0) {
			private static final long serialVersionUID = 1L;

			// Every cell is read-only.
			public boolean isCellEditable(int fila, int columna) {
				return false;
			}
		};
		tabla = new JTable(modeloTabla);
		// With reordering off, view column indices stay equal to model indices, which
		// ocultarColumna relies on.
		tabla.getTableHeader().setReorderingAllowed(false);
		JScrollPane scroll = new JScrollPane(tabla);
		scroll.setPreferredSize(new Dimension(400, 100));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		reiniciarPanelTransacciones();
		return panel;
	}

	/**
	 * Vuelve a llenar la tabla con el contenido actual del carrito.
	 */
	public void reiniciarPanelTransacciones() throws Exception {
		modeloTabla.setRowCount(0);
		// filas is taken in the same order the rows are added, so table row i is filas.get(i).
		filas = new ArrayList(ControladorOlb.getInstance().verCarrito());
		Iterator it = filas.iterator();
		while (it.hasNext()) {
			TransaccionServicio ts = (TransaccionServicio) it.next();
			modeloTabla.addRow(new Object[] { ts.getTipo(), ts.getNombreProveedor(), ts.getServicio(), ts.getMonto(),
					ts.getCedulaRif(), ts.getCodigoRespuesta(), ts.getMotivoFalla() });
		}
	}

	/**
	 * Quita del carrito las transacciones de las filas seleccionadas.
	 */
	public void removerTransacciones() throws Exception {
		// No row sorter is set, so the selected view rows equal the model rows and can index filas
		// directly.
		int[] seleccionadas = tabla.getSelectedRows();
		if (seleccionadas.length == 0)
			throw new Exception("Seleccione la transacci\u00f3n a remover");
		ControladorOlb controlador = ControladorOlb.getInstance();
		// All removals use the filas snapshot, so removing one entry does not shift the others;
		// for example, rows 0 and 2 remove filas[0] and filas[2]. The table is refilled only
		// afterwards.
		for (int i = 0; i < seleccionadas.length; i++)
			controlador.removerTransaccion((TransaccionServicio) filas.get(seleccionadas[i]));
		reiniciarPanelTransacciones();
	}

	public void ocultarColumna(int columna) {
		// The column is hidden by setting its width to 0 rather than removing it, so its values
		// stay in the model returned by getModeloTabla.
		TableColumn c = tabla.getColumnModel().getColumn(columna);
		c.setMinWidth(0);
		c.setMaxWidth(0);
		c.setPreferredWidth(0);
	}

	public TableModel getModeloTabla() {
		return modeloTabla;
	}
}
