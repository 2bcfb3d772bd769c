package ve.com.megasoft.origenDestino;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import stubs.autorizador.ServidorAutorizacion;
import ve.com.megasoft.universal.Ambiente;

/**
 * The payment products' tests' form of universal.Ambiente as a JUnit rule (used with the
 * TemporaryFolder of the test): the conf path as a string, the stand-in and the work path.
 */
public class AmbienteProductos extends ExternalResource {

	private final Ambiente ambiente;
	public ServidorAutorizacion servidor;
	public String conf;
	public File trabajo;

	public AmbienteProductos(TemporaryFolder tmp, String tarjetas) {
		ambiente = new Ambiente(tarjetas);
	}

	@Override
	protected void before() throws Throwable {
		ambiente.before();
		servidor = ambiente.servidor;
		conf = ambiente.rutaConf();
		trabajo = ambiente.trabajo;
	}

	public void iniciarFrente() throws Exception {
		ambiente.iniciarFrente();
	}

	@Override
	protected void after() {
		ambiente.after();
	}

	public static void escribir(File f, String texto) throws Exception {
		Ambiente.escribir(f, texto);
	}
}
