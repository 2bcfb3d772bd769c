package ve.com.megasoft.olbvpos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Puente del terminal al pago de servicios (003_olbpos): captura de los servicios, aplicacion
 * del pago una vez aprobado el cobro, configuracion y cierre, a traves de ControladorOlb.
 */
public class EjecucionOLBPos {

	private static final Logger log = LogManager.getLogger(EjecucionOLBPos.class);

	private transient JFrame parent;

	private ControladorOlb controlador;

	private Exception excProcesoOLB = null;

	/**
	 * @param parent ventana del terminal
	 * @param rutaConf directorio de olbpos.properties, terminado en separador
	 */
	public EjecucionOLBPos(JFrame parent, String rutaConf) throws VposUniversalException {
		this.parent = parent;
		try {
			controlador = ControladorOlb.getInstance(rutaConf, ConfiguracionVP.getInstance().getVtId());
		} catch (Exception e) {
			log.error("Error iniciando el pago de servicios", e);
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * Descarta lo capturado antes.
	 */
	public void cancelar() {
		excProcesoOLB = null;
		controlador.vaciarCarrito();
		controlador.cerrarPantallaPrincipal();
	}

	/**
	 * Muestra la captura de servicios hasta que el usuario la cierra. Un VTID en los valores
	 * pasa a ser el de la caja.
	 */
	public void capturaServicios(int timeOut, CamposAdicionales valores) throws VposUniversalException {
		String vtid = (String) valores.get(CamposAdicionales.VTID);
		if (vtid != null && vtid.length() > 0) {
			ControladorOlb.getProdiedades().setProperty("vtid", vtid);
			ControladorOlb.parametros.put("CODIGO_VTID", vtid);
		}
		try {
			controlador.mostrarVentanaPrincipal(parent);
		} catch (Exception e) {
			log.error("Error en la captura de servicios", e);
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * @return el monto del carrito (p.ej. "160.00"), o "" si no se capturo nada
	 */
	public String getMontoServicios() {
		try {
			BigDecimal monto = controlador.getMontoAcumulado();
			return monto.signum() > 0 ? monto.setScale(2, BigDecimal.ROUND_HALF_UP).toString() : "";
		} catch (Exception e) {
			log.error("Error obteniendo el monto de los servicios", e);
			return "";
		}
	}

	/**
	 * Paga el carrito con los datos del cobro (CODIGO_AUTORIZACION, CODIGO_SECUENCIA, TIPO_CUENTA,
	 * CEDULA_CLIENTE). Un error queda en getExcProcesoOLB.
	 */
	public void aplicarPago(int timeOut, CamposAdicionales valores) {
		excProcesoOLB = null;
		controlador.setCamposAdicionales(valores);
		try {
			controlador.procesarTransacciones();
		} catch (Exception e) {
			log.error("Error aplicando el pago de los servicios", e);
			excProcesoOLB = e;
		}
	}

	public Exception getExcProcesoOLB() {
		return excProcesoOLB;
	}

	public List getListaTrxServicios() {
		List lista = controlador.getListaTransaccionesServicio();
		return lista != null ? lista : new ArrayList();
	}

	public String getMontoServiciosAprobado() {
		return controlador.getMontoAprobadas().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * @return la ruta del ultimo recibo, o "" si no hay
	 */
	public String getVoucherServiciosOLB() {
		String recibo = controlador.getUltimoRecibo();
		return recibo != null ? recibo : "";
	}

	public void configurar(int timeOut) {
		controlador.mostrarPantallaConfiguracion(new JDialog(parent));
	}

	/**
	 * Cierre de caja con los datos del comercio (id, rif).
	 *
	 * @return la ruta del archivo de cierre, o null si fallo
	 */
	public String cierre(int timeOut, CamposAdicionales valores) {
		controlador.setCamposAdicionales(valores);
		try {
			return controlador.cierreCaja();
		} catch (Exception e) {
			log.error("Error en el cierre de caja de servicios", e);
			return null;
		}
	}
}
