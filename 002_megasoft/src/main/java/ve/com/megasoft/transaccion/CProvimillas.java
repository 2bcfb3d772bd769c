/*
 * Credit sale with a ProviMillas discount, using transaction code 142 and type "08". Before
 * sending, it settles any pending reversal and asks ConsultaProvimillas for the discount
 * percentage and program type. It then lets Credito build the base request, caps the percentage by
 * porcentajeExterno and adds MedioPago and Porc_Desc. After the host answers, it records the
 * remaining and discount amounts. When the type is "99" and the sale is approved, it cuts amount
 * to the covered part and reports the pending balance.
 */
package ve.com.megasoft.transaccion;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Conversion;

public class CProvimillas extends Credito {

	private static final Logger log = LogManager.getLogger(CProvimillas.class);

	// atributos del programa

	protected String tipoProv = "0";

	/**
	 * Discount percentage from the last ConsultaProvimillas query; preEnvio may lower it to
	 * porcentajeExterno.
	 */
	protected int porcentaje = 0;

	/**
	 * Caller's cap on the percentage; -1 means no cap.
	 */
	protected int porcentajeExterno = 0;
	
	/**
	 * Passed to each ConsultaProvimillas query.
	 */
	protected boolean pagarMismaTarjeta;

	/**
	 * constructor
	 */
	public CProvimillas(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta, int porcentajeExterno, boolean pagarMismaTarjeta) throws VPosException {

		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);

		log.info("constructor");
		if(log.isDebugEnabled()) {
			log.debug("porcentajeExterno:" + porcentajeExterno);
			log.debug("pagarMismaTarjeta:" + pagarMismaTarjeta);
		}
		// Campos propios de la transaccion
		transCode = 142;
		tipoTxn = "08";
		descTxn = "";
		authName = "P-ProviMillas";

		// caracteristicas dadas por el usuario
		this.porcentajeExterno = porcentajeExterno;
		this.pagarMismaTarjeta = pagarMismaTarjeta;
	}

	/**
	 * preProceso: consultar porcentaje
	 */
	@Override
	protected void preProceso() throws VPosException {
		// Runs the query with the card and PIN data held by Credito and keeps its percentage and
		// type; obtenerPorcentaje repeats the same query in preEnvio.
		ConsultaProvimillas consulta = new ConsultaProvimillas(vtId, sistConfiguracion, track1, track2, amount, cedula, cvv2, pinBlock, "3", banda, tarjeta, pagarMismaTarjeta);

		consulta.setParent(parent);

		consulta.procesar();

		if(log.isDebugEnabled()) {
			log.debug("preProceso: resultado consulta %" + consulta.getPorcentaje());
			log.debug("preProceso: resultado consulta tipo " + consulta.getTipoProv());
		}
		porcentaje = consulta.getPorcentaje();
		tipoProv = consulta.getTipoProv();
	}

	/**
	 * preEnvio
	 * 
	 */
	@Override
	protected void preEnvio() throws VPosException {

		// 0. Reversar previa
		try {
			reversarPrevia();
		} catch (VPosException e) {
			throw e;
		}

		// 1. consultar porcentaje
		try {
			// The percentage is refreshed just before the request is built, after any reversal has
			// been settled.
			obtenerPorcentaje();
		} catch (VPosException e) {
			throw e;
		}

		super.preEnvio();

		// The cap can only lower the value: porcentaje 30 with a cap of 20 sends 20, while a cap
		// of 40 or -1 sends 30.
		if (porcentajeExterno != -1 && porcentajeExterno < porcentaje) {
			porcentaje = porcentajeExterno;
		}

		mensajeReg.setNombrePrograma("ProviMillas");

		// 2. Construir iso
		iso = mensajeIso.getIsoCmd();

		// Both fields are added to the command that Credito's preEnvio already built, and the
		// request is regenerated so it includes them.
		iso.addField("MedioPago", tipoProv);

		iso.addField("Porc_Desc", porcentaje);

		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();

	}

	/**
	 * postProceso: procesar
	 */
	@Override
	protected void postProceso() throws VPosException {

		super.postProceso();

		// hook para datos que devuelven de provimillas
		mensajeReg.setMontoDiferencia(tipoProv.equals("99") ? "0.00" : Conversion.formatMontoString(mensajeIso.getMontoDiferencia()));
		
		// The discount is amount minus the host's remaining amount, e.g. 100.00 - 60.00 = 40.00.
		// This uses the host value even for type "99".
		double descuento = Conversion.formatMontoDouble(amount) - Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());
		mensajeReg.setMontoDescuento(Conversion.formatMontoString(descuento));
		mensajeReg.setNombre("");
		if(log.isDebugEnabled()) {
			log.debug("mensajeReg.getMontoDiferencia():" + mensajeReg.getMontoDiferencia());
			log.debug("mensajeReg.getMontoDescuento():" + mensajeReg.getMontoDescuento());
		}

	}

	/**
	 * postEnvio
	 */
	@Override
	protected void postEnvio() throws VPosException {

		super.postEnvio();

		if(log.isDebugEnabled()) {
			log.debug("respCode:" + respCode);
			log.debug("tipoProv:" + tipoProv);
		}

		// aqui solo se consideran los casos de aceptada total o parcialmente
		if (respCode.equals("00") && tipoProv.equals("99")) {

			// mostrar mensaje
			Double montoTxn = Conversion.formatMontoDouble(mensajeIso.getMontoDiferencia());

			// calculo del restante
			DecimalFormat df = ConfiguracionVP.getFormatoMonto();
		
			// With an approved type "99" answer, the host's remaining amount becomes
			// amountPendiente and amount drops to what was covered. For example, amount 100.00
			// with 60.00 remaining leaves amount at 40.00 and shows 60.00 pending.
			amountPendiente = df.format(montoTxn);

			double montoCancelado = Conversion.formatMontoDouble(amount) - montoTxn;

			amount = Conversion.formatMontoString(montoCancelado);
			
			// The dialog appears only when message boxes are enabled in ConfiguracionVP.
			if(ConfiguracionVP.isMessageBox()) OwnOptionPane.showMessageDialog(parent, "SALDO PENDIENTE POR CANCELAR :  " + amountPendiente + " BS.", "VPOS", JOptionPane.INFORMATION_MESSAGE);

		}
		if(log.isDebugEnabled()) {
			log.debug("amount:" + amount);
		}
	}

	/**
	 * preguntar el porcentaje de provimillas
	 */
	protected void obtenerPorcentaje() throws VPosException {
		
		ConsultaProvimillas consulta = new ConsultaProvimillas(vtId, sistConfiguracion, track1, track2, amount, cedula, cvv2, pinBlock, "3", banda, tarjeta, pagarMismaTarjeta);

		consulta.setParent(parent);

		consulta.procesar();

		porcentaje = consulta.getPorcentaje();
		tipoProv = consulta.getTipoProv();

	}

}
