package ve.com.megasoft.origenDestino.txn;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.origenDestino.bean.DatosOrigenDestino;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Conversion;

/**
 * Transacciones OrigenDestino Personal de la 0001-Aplicacion
 */
public class Origen2DestinoTxn extends AbstractTransaccion {

	private static final Logger log = LogManager.getLogger(Origen2DestinoTxn.class);

	/**
	 * Constructor de la Transaccion OrigenDestino, 0000-Principal
	 * 
	 * @param parent         padre del formulario
	 * @param configuracion  configuracion de la interfaz
	 * @param monto          Monto sin formato de la operacion
	 * @param montoServicios
	 * @param cedula
	 * @param vtId
	 * @param transCode      tipo de transaccion
	 * @param origen
	 */
	public Origen2DestinoTxn(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios,
			String cedula, String vtId, int transCode, int origen) throws VposUniversalException {
		super(parent, null, configuracion);

		log.info("constructor 1");

		// Both constructors fix modo to 1 and record transCode on the data bean.
		this.modo = 1;

		this.transcode = transCode;

		this.origen = origen;

		datosOrigenDestino = new DatosOrigenDestino();

		datosOrigenDestino.setTransCode(this.transcode);

		// Toma el nombre del producto de acuerdo al tipo de transaccion
		switch (this.transcode) {
		case 164:
			datosOrigenDestino.setProducto("ZELLE");
			break;

		case 137:
			datosOrigenDestino.setProducto("P2C");
			break;

		case 138:
			datosOrigenDestino.setProducto("C2P");
			break;

		case 160:
			datosOrigenDestino.setProducto("LIBREPAGO");
			break;
			
		case 128:
			datosOrigenDestino.setProducto("CREDITO INMEDIATO");
			break;
			
		default:
			break;
		}

		/*
		 * Numero de monto: String sin formato, con puntos y comas T01 5.678,70
		 */
		if (monto.length() > 0) {
			datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(monto));
		}

		/*
		 * Numero de monto de servicio: String sin formato, con puntos y comas T01
		 * 5.678,70
		 */
		if (montoServicios.length() > 0) {
			datosOrigenDestino.setMontoServicios(Conversion.formatMontoDouble(montoServicios));
		}

		// An empty cedula or vtId leaves that field unset on the bean.
		if (cedula.length() > 0) {
			datosOrigenDestino.setCedulaIdentidad(cedula);
		}

		if (vtId.length() > 0) {
			datosOrigenDestino.setVtId(vtId);
		}
	}

	/**
	 * Constructor de la Transaccion OrigenDestino P2C, C2P, LP
	 * 
	 * @param parent         padre del formulario
	 * @param configuracion  configuracion de la interfaz
	 * @param monto          Monto sin formato de la operacion
	 * @param montoServicios
	 * @param cedula
	 * @param vtId
	 * @param tipoMoneda
	 * @param transCode      tipo de transaccion
	 * @param origen
	 */
	public Origen2DestinoTxn(JFrame parent, ConfiguracionVU configuracion, String monto, String montoServicios,
			String cedula, String vtId, String tipoMoneda, int transCode, int origen) throws VposUniversalException {
		super(parent, null, configuracion);

		log.info("constructor 2");

		this.modo = 1;

		this.transcode = transCode;

		this.origen = origen;

		datosOrigenDestino = new DatosOrigenDestino();

		datosOrigenDestino.setTransCode(this.transcode);

		// Only this constructor sets the currency type.
		datosOrigenDestino.setTipoMoneda(tipoMoneda);

		// Toma el nombre del producto de acuerdo al tipo de transaccion
		switch (this.transcode) {
		case 137:
			datosOrigenDestino.setProducto("P2C");
			break;

		case 138:
			datosOrigenDestino.setProducto("C2P");
			break;

		case 160:
			datosOrigenDestino.setProducto("LIBREPAGO");

			break;
		default:
			break;
		}

		/*
		 * Numero de monto: String sin formato, con puntos y comas T01 5.678,70
		 */
		if (monto.length() > 0) {
			datosOrigenDestino.setMontoTransaccion(Conversion.formatMontoDouble(monto));
		}

		/*
		 * Numero de monto de servicio: String sin formato, con puntos y comas T01
		 * 5.678,70
		 */
		if (montoServicios.length() > 0) {
			datosOrigenDestino.setMontoServicios(Conversion.formatMontoDouble(montoServicios));
		}

		if (cedula.length() > 0) {
			datosOrigenDestino.setCedulaIdentidad(cedula);
		}

		if (vtId.length() > 0) {
			datosOrigenDestino.setVtId(vtId);
		}
	}

	@Override
	protected void accion() throws VposUniversalException {

		// Processing happens only when the user confirmed.
		if (aceptar) {
			procesar();
		}
	}

}
