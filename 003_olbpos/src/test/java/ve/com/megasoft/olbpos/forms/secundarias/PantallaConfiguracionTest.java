/*
 * Drives the configuration screen end to end on the Swing event thread. It changes SERVER_PORT
 * through the server tab, answers the confirmation, and checks the saved value both in the
 * controller and in the parameter table. It then presses the printer test button and reads what
 * the fiscal printer wrote to a file in the temporary directory. Window lookup and event-thread
 * helpers come from PantallaRecargaTest.
 */
package ve.com.megasoft.olbpos.forms.secundarias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ve.com.megasoft.olbpos.forms.secundarias.PantallaRecargaTest.buscar;
import static ve.com.megasoft.olbpos.forms.secundarias.PantallaRecargaTest.enEdt;
import static ve.com.megasoft.olbpos.forms.secundarias.PantallaRecargaTest.esperarVentana;
import static ve.com.megasoft.olbpos.forms.secundarias.PantallaRecargaTest.notificacion;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ve.com.megasoft.olbpos.Entorno;
import ve.com.megasoft.olbpos.beans.Parametro;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.modelos.ModeloParametros;

/** The configuration screen saves a parameter, and prints a test receipt. */
public class PantallaConfiguracionTest {

	private Entorno entorno;

	@Before
	public void preparar() throws Exception {
		entorno = new Entorno();
	}

	@After
	public void limpiar() throws Exception {
		// Windows are disposed before the environment is deleted, so a failed test leaves no
		// screen open for the next one.
		for (Window w : Window.getWindows())
			w.dispose();
		entorno.cerrar();
	}

	@Test(timeout = 30000)
	public void guardarUnParametroYProbarLaImpresora() throws Exception {
		final File puerto = new File(entorno.dir.toFile(), "puerto_impresora.txt");
		// The printer parameters are written before iniciar, which starts a fresh controller over
		// the edited table. PUERTO_IMPRESORA points at a file so the printed bytes can be read
		// back.
		entorno.parametro("NOMBRE_IMPRESORA", "BIXOLON");
		entorno.parametro("CLASE_IMPRESORA", "com.oms.printer.bixolon.Bixolon");
		entorno.parametro("TIPO_IMPRESORA", "Fiscal");
		entorno.parametro("ESTADO_IMPRESORA", "Activa");
		entorno.parametro("PUERTO_IMPRESORA", puerto.getPath());
		final ControladorOlb controlador = entorno.iniciar();
		// Uses invokeLater rather than enEdt, so the test thread does not wait for the screen call
		// to return and can poll for the window instead.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				controlador.mostrarPantallaConfiguracion(new JDialog());
			}
		});
		final PantallaConfiguracion p = esperarVentana(PantallaConfiguracion.class);

		// "Servidor Olb" tab: change the port and accept, answering yes to the question
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				p.tabbedPane.setSelectedIndex(1);
				((JTextField) buscar(p.panelServidor, "SERVER_PORT")).setText("9999");
				((AbstractButton) buscar(p, "Aceptar")).doClick();
			}
		});
		// The accept click was queued with invokeLater because the confirmation question blocks
		// that event. The test finds the question dialog among the screen's owned windows instead.
		final JDialog pregunta = esperarPregunta(p);
		// Setting the option pane's value to YES_OPTION answers the question as pressing yes
		// would.
		enEdt(new Callable<Object>() {
			public Object call() {
				((JOptionPane) pregunta.getContentPane().getComponent(0)).setValue(Integer.valueOf(JOptionPane.YES_OPTION));
				return null;
			}
		});
		assertEquals("Los cambios han sido guardados", enEdt(new Callable<String>() {
			public String call() {
				return notificacion(p);
			}
		}));
		assertEquals("9999", ControladorOlb.getValorParametro("SERVER_PORT"));
		// The terminal id passed to ControladorOlb.getInstance is also reported as CODIGO_VTID.
		assertEquals(Entorno.VTID, ControladorOlb.getValorParametro("CODIGO_VTID"));
		boolean enTabla = false;
		// Reads the table again through ModeloParametros to prove the change was written and not
		// only held in memory; any matching row sets enTabla.
		for (Object o : new ModeloParametros().obtenerParametros())
			enTabla |= "SERVER_PORT".equals(((Parametro) o).getNombre()) && "9999".equals(((Parametro) o).getValor());
		assertTrue(enTabla);

		// printer test: the fiscal printer prints the test receipt to its port
		enEdt(new Callable<Object>() {
			public Object call() {
				// Index 3 is the printer tab. The button is found by its action command among the
				// direct children of panelImpresoras.
				p.tabbedPane.setSelectedIndex(3);
				for (java.awt.Component c : p.panelImpresoras.getComponents())
					if (c instanceof AbstractButton && "testImpresion".equals(((AbstractButton) c).getActionCommand()))
						((AbstractButton) c).doClick();
				return null;
			}
		});
		// The port file is read right after the click returns and decoded as ISO-8859-1.
		String impreso = new String(Files.readAllBytes(puerto.toPath()), "ISO-8859-1");
		assertTrue(impreso, impreso.contains("MONTO     : Bs. 100.00"));
	}

	/** A dialog owned by the given window (the confirmation question). */
	static JDialog esperarPregunta(Window duenno) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds, and returns the first showing JDialog
		// owned by the window.
		for (int i = 0; i < 200; i++) {
			for (Window w : duenno.getOwnedWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no se mostro la pregunta");
	}
}
