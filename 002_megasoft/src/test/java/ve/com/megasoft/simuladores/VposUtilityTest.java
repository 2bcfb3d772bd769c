package ve.com.megasoft.simuladores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ve.com.megasoft.universal.Ambiente;

/**
 * The window of the universal methods, VposUtility CONF, run from its main against the
 * authorisation-server stand-in: an open-keyboard sale, the reprint of the last voucher, the void
 * of the sale and the settlement print their results in its text area.
 */
public class VposUtilityTest {

	@Rule
	public Ambiente ambiente = new Ambiente(Ambiente.TARJETAS);
	@Rule
	public Timeout limite = Timeout.seconds(90);

	@Test
	public void ventaUltimoVoucherAnulacionYCierre() throws Exception {
		Ambiente.Corrida c = ambiente.operar("ve.com.megasoft.simuladores.vpos.VposUtility", Arrays.asList("conf/"),
				"campo:Monto=1000,00", "campo:Cedula=12345678", "boton:tecladoAbierto",
				"dialogo:-|" + Ambiente.TARJETA + "|12|2027|123", "resultado", "boton:ultimaTransaccion", "resultado",
				"boton:anulacion", "dialogo:@# Secuencia", "dialogo:" + Ambiente.TARJETA + "|12|2027", "resultado",
				"boton:cierre", "resultado");
		List<String> r = c.valores("RESULTADO");
		assertEquals(c.salida, 4, r.size());
		assertTrue(r.get(0), r.get(0).matches(".*Cod. Resp.: 00\\|.*Tipo Txn: 141\\|.*"));
		assertTrue(r.get(1), r.get(1).matches(".*Voucher: \\S+\\|.*"));
		assertTrue(r.get(2), r.get(2).matches(".*Cod. Resp.: 00\\|.*Tipo Txn: 163\\|.*"));
		assertTrue(r.get(3), r.get(3).matches(".*Cod. Resp.: 00\\|.*Arch. Cierre: \\S+\\|.*"));
	}
}
