/*
 * Loads named queries from an XML resource and checks how XMLquery returns single queries and
 * groups. It then runs them on an H2 in-memory database through DSource, built both from a Driver
 * class and from a DataSource class configured by setter triples. The sequence row outlives each
 * connection, so the second DSource sees the value the first one left.
 */
package b2b.util.xmldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * Named SQL from a query file, run on connections that DSource gives (H2 in memory).
 */
public class XMLqueryTest {

	private static final String QUERYS = "b2b/util/xmldb/querys.xml";

	/**
	 * Runs the increment and then the read on one connection for key caja. The update must touch
	 * exactly one row, and the first column of the first row is returned.
	 */
	private static int siguiente(DataSource ds, XPair inc, XPair get) throws Exception {
		try (Connection c = ds.getConnection()) {
			try (PreparedStatement ps = c.prepareStatement(inc.getValue())) {
				ps.setString(1, "caja");
				assertEquals(1, ps.executeUpdate());
			}
			try (PreparedStatement ps = c.prepareStatement(get.getValue())) {
				ps.setString(1, "caja");
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					return rs.getInt(1);
				}
			}
		}
	}

	@Test
	public void consultasDelArchivoSeEjecutanEnLasFuentesDeDatos() throws Exception {
		XMLquery xml = new XMLquery(QUERYS);
		ArrayList sp = xml.getSp("secuencia");
		// The group comes back with a null at index 0 and its queries from index 1.
		assertEquals(3, sp.size());
		assertNull(sp.get(0));
		XPair inc = (XPair) sp.get(1);
		XPair get = (XPair) sp.get(2);
		assertEquals("incrementa", inc.getName());
		// Runs of whitespace are collapsed so that layout differences between the file and the
		// constant do not matter.
		assertEquals(Querys.INC_SECUENCIA.replaceAll("\\s+", " "), inc.getValue().replaceAll("\\s+", " "));
		assertEquals("obtiene", get.getName());

		XPair crear = xml.getQuery("crear");
		assertEquals("crea_tabla", crear.getName());

		// A Driver class: connections through DriverManager.
		DataSource d = new DSource("org.h2.Driver", "jdbc:h2:mem:b2bxml;DB_CLOSE_DELAY=-1", "sa", "");
		try (Connection c = d.getConnection()) {
			c.createStatement().execute(crear.getValue());
			try (PreparedStatement ps = c.prepareStatement("insert into sequence_numbers values (?, ?)")) {
				ps.setString(1, "caja");
				ps.setInt(2, 10);
				ps.executeUpdate();
			}
		}
		// The row starts at 10, so one increment reads 11. DB_CLOSE_DELAY=-1 keeps the in-memory
		// database alive after this connection closes, which lets the next data source read 12.
		assertEquals(11, siguiente(d, inc, get));

		// A data source class configured through its setters: type codes as in JVM descriptors.
		DataSource ds = new DSource("org.h2.jdbcx.JdbcDataSource", new String[] {
				"setURL", "Ljava.lang.String", "jdbc:h2:mem:b2bxml;DB_CLOSE_DELAY=-1",
				"setUser", "Ljava.lang.String", "sa",
				"setLoginTimeout", "I", "5" });
		assertEquals(12, siguiente(ds, new XPair("inc", Querys.INC_SECUENCIA), new XPair("get", Querys.GET_SECUENCIA)));
		try (Connection c = d.getConnection()) {
			c.createStatement().execute("drop table sequence_numbers");
		}
	}

	@Test
	public void driverConfiguradoPorArgumentosConectaConSuUrlYUsuario() throws Exception {
		DataSource d = new DSource("org.h2.Driver", new String[] {
				"setURL", "Ljava.lang.String", "jdbc:h2:mem:b2bdriver",
				"setUser", "Ljava.lang.String", "sa",
				"setPassword", "Ljava.lang.String", "" });
		try (Connection c = d.getConnection()) {
			assertEquals("jdbc:h2:mem:b2bdriver", c.getMetaData().getURL());
			// H2 reports the user name in upper case.
			assertEquals("SA", c.getMetaData().getUserName());
		}
	}

	@Test
	public void erroresDeFormaDelArchivoYDeLaFuenteDeDatos() throws Exception {
		XMLquery xml = new XMLquery(new File(getClass().getClassLoader().getResource(QUERYS).toURI()));
		assertEquals("crea_tabla", xml.getQuery("crear").getName());
		try {
			// A name defined twice raises NonUniqueElement, while a missing name raises another
			// exception that names it. fail inside the try is not caught by catch (Exception),
			// since it throws an AssertionError.
			xml.getSp("doble");
			fail();
		} catch (NonUniqueElement e) {
			// esperado
		}
		try {
			xml.getQuery("falta");
			fail();
		} catch (NonUniqueElement e) {
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("falta"));
		}
		try {
			// V is not an accepted type code, so building the data source fails with this message.
			new DSource("org.h2.Driver", new String[] { "setX", "V", "1" });
			fail();
		} catch (Exception e) {
			assertEquals("tipo de objeto incorrecto", e.getMessage());
		}
	}
}
