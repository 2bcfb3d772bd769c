/*
 * Runs one OLB services option, a purchase or a payment chosen by the section name, paid by card
 * or cash as picked by the option name. The constructor derives the EMV transaction type and the
 * resource bundle name. procesar calls ejecutar, which dispatches to procesarTarjeta or
 * procesarEfectivo; on failure it removes the card before rethrowing. After success it prints the
 * voucher when the printer is active and a voucher name exists.
 */
package ve.com.megasoft.olbvpos.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbvpos.txn.ServiciosOLB;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class OLBPosVPos extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(OLBPosVPos.class);

	/**
	 * Stays -1 when the section name contains neither "compra" nor "pago".
	 */
	private int typeTransactionEMV = -1;
	private String montoServicios = "";
	private String opcionOLB = "";
	private String prefijoBundleOLB = "ve.com.megasoft.olbvpos.resources.bundles.";
	private String bundleOLB = "";
	/**
	 * Element 2 is a text of enabled payment methods, searched for "TDx" codes or "EFECTIVO".
	 */
	private Object[] parametrosOLB = null;
	private String seccionTrxOLB = "";
	// Transaccion 0 = Efectivo - 1 = Tarjeta
	private int medioPagoOLB = -1;

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param configuracion
	 * @param montoRecibido
	 * @param montoServicios
	 * @param cedula
	 * @param vtId
	 * @param opcionOLB
	 * @param seccionTrxOLB
	 * @throws VposUniversalException
	 */
	public OLBPosVPos(JFrame parent, ConfiguracionVU configuracion,
			String montoRecibido, String montoServicios, String cedula,
			String vtId, String opcionOLB, String seccionTrxOLB)
			throws VposUniversalException {
		super(parent, configuracion, montoRecibido, cedula);
		this.vtId = vtId;
		vpos.setVtId(vtId);
		this.opcionOLB = opcionOLB;
		this.seccionTrxOLB = seccionTrxOLB;
		// "compra" is tested first, so a section naming both counts as a purchase; with neither,
		// the prefix gets no services suffix.
		if (this.seccionTrxOLB.toLowerCase().indexOf("compra") > -1) {
			typeTransactionEMV = -10;
			prefijoBundleOLB += "ServiciosOLBCompra";
		} else if (this.seccionTrxOLB.toLowerCase().indexOf("pago") > -1) {
			typeTransactionEMV = -11;
			prefijoBundleOLB += "ServiciosOLBPago";
		}
		// Needs a non-empty option. For example, section "compra" and option "tarjeta" give bundle
		// "ve.com.megasoft.olbvpos.resources.bundles.ServiciosOLBCompraTarjeta".
		String inicial = this.opcionOLB.substring(0, 1).toUpperCase();
		String resto = this.opcionOLB.substring(1, this.opcionOLB.length());
		this.parametrosOLB = configuracion
				.getDatosProcesosOLB(seccionTrxOLB);
		bundleOLB = prefijoBundleOLB + inicial + resto;
		// The services amount stays unformatted until procesarTarjeta formats it.
		this.montoRecibido = Conversion.formatMontoString(montoRecibido);
		this.montoServicios = montoServicios;
	}

  public boolean procesar() throws VposUniversalException {
		try {
			ejecutar();
		} catch (VposUniversalException e) {
			// A failure while removing the card is ignored, so the caller still gets the original
			// exception.
			try {
				vpos.removeCardProcess();
			} catch (Exception ex) {
			}
			throw e;
		}
		boolean flagImpresion = true;
		if (!this.configuracion.isImpresoraActiva()
				|| this.vpos.getNombreVoucher().length() == 0) {
			flagImpresion = false;
		}
		if (flagImpresion) {
			ImagenAccion img = new ImagenAccion(this.parent, "Imprimiendo Voucher",
					ConfiguracionVU.iProcesando,
					new ProcesoImpresionVoucher(this.vpos.getNombreVoucher()),
					this.configuracion.getTop(), this.configuracion.getLeft());
			// The print runs inside ImagenAccion; any activation error surfaces as
			// VposUniversalException.
			Exception exc = img.getExcActivacion();
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			}
		}
		return true;
	}

	protected void ejecutar() throws VposUniversalException {
		// If the option names neither method, nothing runs and procesar still goes on to printing.
		if (this.opcionOLB.toLowerCase().indexOf("tarjeta") > -1) {
			this.medioPagoOLB = 1;
			procesarTarjeta(this.typeTransactionEMV);
		} else if (this.opcionOLB.toLowerCase().indexOf("efectivo") > -1) {
			this.medioPagoOLB = 0;
			procesarEfectivo();
		}
	}

	private void procesarTarjeta(int typeTransactionEMV)
			throws VposUniversalException {
		try {
			LecturaMontosPendientes lmontos = new LecturaMontosPendientes(
					this.parent);
			// "AM" and "B10" abort with that code. "CHANGE" replaces the purchase amount and, with
			// donations active, stores the donation. Other codes keep the current amount.
			String codRet = lmontos.pedirMontos(typeTransactionEMV,
					this.montoRecibido, "");
			if (codRet.equals("AM") || codRet.equals("B10")) {
				throw new VposUniversalException(codRet);
			} else if (codRet.equals("CHANGE")) {
				this.montoRecibido = lmontos.getMontoRecibido();
				if (DatosDonacion.isOpcionesActivas()) {
					DatosDonacion.setMontoDonacion(lmontos.getMontoDonacion());
				}
			}
		} catch (VposUniversalException e) {
			throw e;
		}
		// A donation is accepted only if "OLBPOS_COMPRA" or "OLBPOS_PAGO", matching the section,
		// is listed as authorized; otherwise the code is "DONB".
		if (DatosDonacion.getDbMontoDonacion() > 0) {
			String proceso = "";
			if (this.seccionTrxOLB.toLowerCase().indexOf("compra") > -1) {
				proceso = "OLBPOS_COMPRA";
			}else{
				proceso = "OLBPOS_PAGO";
			}
			if (!DatosDonacion.getTransAutorizadas().contains(proceso)) {
				throw new VposUniversalException("DONB");
			}
		}
		this.montoServicios = Conversion
				.formatMontoString(this.montoServicios);
		// Sums purchase, services and donation, then strips separators. For example, a total
		// formatted "1.234,50" becomes "123450" for the card read.
		double dbMontoTransaccion = Conversion
				.formatMontoDouble(this.montoRecibido);
		dbMontoTransaccion += Conversion
				.formatMontoDouble(this.montoServicios);
		if (DatosDonacion.getDbMontoDonacion() > 0){
			dbMontoTransaccion += DatosDonacion.getDbMontoDonacion();
		}
		String montoTransaccion = Conversion.formatMontoString(
				dbMontoTransaccion);
		montoTransaccion = Util.replace(montoTransaccion, ",", "");
		montoTransaccion = Util.replace(montoTransaccion, ".", "");
		
		this.flagImpresion = true;
		this.clase = new LecturaBanda(this.vpos, 0, montoTransaccion, "",
				this.parent);
		// ImagenAccion runs the LecturaBanda card read while showing the chip prompt; errors it
		// caught are logged and rethrown.
		this.opcionImagen = new ImagenAccion(this.parent, this.titulo,
				ConfiguracionVU.iDesliceChip, this.clase,
				this.configuracion.getTop(), this.configuracion.getLeft());
		if (this.opcionImagen.getExcActivacion() != null) {
			log.fatal("error", this.opcionImagen.getExcActivacion());
			throw new VposUniversalException(this.opcionImagen
					.getExcActivacion().getMessage());
		} else if (this.vpos.getBanda().isAAC() || this.vpos.getBanda().isTC()) {
			log.info("Salida por 1er Certificado");
			String codRet = "AAC";
			if (this.vpos.getBanda().isTC()) {
				codRet = "TC";
			}
			throw new VposUniversalException(codRet);
		}
		// Builds "TD" plus the type letter, so 'D' gives "TDD", while 'I' maps to "TDC". The code
		// must be enabled in parametrosOLB[2], else "DOLBD".
		String campoAux = "TD" + this.vpos.getTipoTarjeta();
		if (this.vpos.getTipoTarjeta() == 'I') {
			campoAux = "TDC";
		}
		if (((String) this.parametrosOLB[2]).indexOf(campoAux) == -1) {
			throw new VposUniversalException("DOLBD");
		}
		switch (this.vpos.getTipoTarjeta()) {
			case 'C':
			case 'I':
			case 'V':
				this.bundleOLB += "Credito";
				this.vpos.setTipoCuenta("3");
				break;
			case 'D':
			case 'T':
				this.bundleOLB += "Debito";
				this.vpos.setTipoCuenta("1");
				break;
			default:
        throw new VposUniversalException("DOLBD");
		}
		try {
			// Purchase and services amounts go separately, not the summed total. Cedula and
			// account type are copied only after enviar returns.
			this.transaccion = new ServiciosOLB(this.parent, this.vpos,
					this.configuracion, this.montoRecibido, this.montoServicios,
					this.vpos.getCedula(), this.bundleOLB, this.seccionTrxOLB);
			this.transaccion.enviar();
			this.numeroCedula = this.vpos.getCedula();
			this.tipoCuenta = this.vpos.getTipoCuenta();
		} catch (VposUniversalException e) {
			throw e;
		}
	}

	private void procesarEfectivo() throws VposUniversalException {
		String campoAux = "EFECTIVO";
		// Cash is refused with "DOLBD" unless "EFECTIVO" is enabled.
		if (((String) this.parametrosOLB[2]).indexOf(campoAux) == -1) {
			throw new VposUniversalException("DOLBD");
		}
		try {
			// Cash makes no card read. The reply is set to "00" locally, and the amount is the
			// purchase alone, as after a card sale: the caller adds the services and the donation.
			this.vpos.setCodRespuesta("00");
			this.vpos.setMensajeRespuesta(TablaMensajes
					.getTextError("00"));
			this.vpos.setAmount(this.montoRecibido);
			this.vpos.setTipoCuenta("E");
			// Any VPosException from these vpos calls turns printing off and is rethrown as
			// VposUniversalException.
			this.vpos.setVtId(this.vpos.obtenerVtId(this.vpos.getVtId()));
			this.tipoCuenta = "E";
		} catch (VPosException e) {
			this.flagImpresion = false;
			throw new VposUniversalException(e.getMessage());
		}
	}

	/**
	 * 1 for card, 0 for cash, and -1 until ejecutar matches a method.
	 */
	public int getMedioPagoOLB() {
		return this.medioPagoOLB;
	}
}
