/*
 * Checks how ControladorOlb.getInstance starts up. With file access it reads parameters and
 * services from the table files under entorno.dir. With rest access it takes them from a stub
 * configuration server. A missing required parameter stops startup. Results are read back through
 * the static getValorParametro and the DAO factory.
 */
package ve.com.megasoft.olbpos.modelos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.olb.ServidorConfiguracionOlb;
import ve.com.megasoft.olbpos.Entorno;
import ve.com.megasoft.olbpos.beans.Servicio;
import ve.com.megasoft.olbpos.dao.FactoryDriver;
import ve.com.megasoft.olbpos.dao.ServicioDao;

/** getInstance(ruta, vtid) loads the properties and the parameters. */
public class ControladorOlbTest {

	private Entorno entorno;

	@Before
	public void preparar() throws Exception {
		entorno = new Entorno();
	}

	@After
	public void limpiar() throws Exception {
		entorno.cerrar();
	}

	@Test(timeout = 20000)
	public void cargaParametrosDeLasTablasLocales() throws Exception {
		ControladorOlb.getInstance(entorno.dir + "/", Entorno.VTID);

		assertEquals(Entorno.VTID, ControladorOlb.getValorParametro("CODIGO_VTID"));
		assertEquals("127.0.0.1", ControladorOlb.getValorParametro("SERVER_HOST"));
		// Comes from tipo_acceso=archivo in olbpos.properties, the same line that the rest test
		// rewrites.
		assertEquals("archivo", FactoryDriver.tipoAcceso);
		Servicio s = ((ServicioDao) FactoryDriver.getDao("ServicioDao")).obtenerServicio(2, true);
		assertEquals("Digitel Postpago", s.getNombre());
		assertTrue(s.getListaPropiedadesAsMap().containsKey("SERVICIO_PROVEEDOR_CONSULTA"));
	}

	@Test(timeout = 20000)
	public void cargaLaConfiguracionRest() throws Exception {
		// Created with port 0, and the port actually used is read back with getPuerto. The stub
		// serves configuracion.json under /olbconfig.
		ServidorConfiguracionOlb config = new ServidorConfiguracionOlb(0,
				new File("../stubs/hosts/src/main/resources/stubs/olb/configuracion.json"), "/olbconfig");
		try {
			entorno.reemplazar("olbpos.properties", "tipo_acceso=archivo", "tipo_acceso=rest");
			// Both edits must be made before getInstance reads olbpos.properties. The first
			// switches access to rest; the second points the configured :8092 port at the stub.
			entorno.reemplazar("olbpos.properties", ":8092/", ":" + config.getPuerto() + "/");
			// the local tables are not read in rest mode
			new File(entorno.dir.toFile(), "db/OLBP_001_PARAMETROS").delete();

			ControladorOlb.getInstance(entorno.dir + "/", Entorno.VTID);

			// The parameters table was deleted above, so this value can only come from the REST
			// configuration.
			assertEquals("PAGO", ControladorOlb.getValorParametro("TRANSACCION_TIPO"));
			assertEquals(Entorno.VTID, ControladorOlb.getValorParametro("CODIGO_VTID"));
			ModeloServicios modelo = new ModeloServicios();
			assertEquals(3, modelo.obtenerServiciosActivos().size());
			// Index 2 is the last of the three active services.
			Servicio netuno = (Servicio) modelo.obtenerServiciosActivos().get(2);
			assertEquals("NETUNO", new ve.com.megasoft.olbpos.transacciones.TransaccionServicio(netuno.getCodigo())
					.getProveedor().getNombre());
		} finally {
			// Runs even when an assertion fails, so the stub is always stopped.
			config.detener();
		}
	}

	@Test(timeout = 20000)
	public void faltaUnParametroNecesario() throws Exception {
		// Renames the key in the parameters table so that ACQ_INICIO_FIN is absent.
		entorno.reemplazar("db/OLBP_001_PARAMETROS", "ACQ_INICIO_FIN|", "OTRO|");
		try {
			ControladorOlb.getInstance(entorno.dir + "/", Entorno.VTID);
			fail("sin ACQ_INICIO_FIN no debe iniciar");
		} catch (Exception e) {
			// The descriptive text is on the cause, not on the exception that getInstance throws.
			assertEquals("El parametro [ACQ_INICIO_FIN] es necesario para el correcto funcionamiento del producto. "
					+ "Agregarlo en la tabla de parametros.", e.getCause().getMessage());
		}
	}
}
