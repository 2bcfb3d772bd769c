/*
 * Runs a financed credit purchase. It first checks that a financing processor exists and reads the
 * card if vpos holds none. Only credit cards are accepted, and the card's bank, taken from the BIN
 * table, must be in the financing bank list. It then loads bank and card data into the static
 * ExtrafinanciamientoBean and picks a flow from that bean's process setting. The sequence flow
 * sends a financing credit query, prints its voucher when approved, asks for confirmation and
 * sends the financed purchase; the independent flow hands everything to a financing sub-menu
 * dialog. Each rejection ends in a VposUniversalException, and most also show an error dialog.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.CompraFinancOptionPane;
import ve.com.megasoft.universal.forma.DialogoSubFinanciamiento;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.CompraFinanciamiento;
import ve.com.megasoft.universal.txn.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;
import ve.com.megasoft.util.EMVTypeTransaction;
import ve.com.megasoft.util.TablaBines;

public class CompraFinanciamientoFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(CompraFinanciamientoFront.class);

	/**
	 * Metodo Constructor, 
	 * Ejecucion unificada
	 * 
	 * @param parent
	 * @param configuracion
	 * @param montoRecibido
	 * @param numeroCedula string cedula enviada
	 * @throws ve.com.megasoft.universal.error.VposUniversalException
	 */
	public CompraFinanciamientoFront(JFrame parent, ConfiguracionVU configuracion, String montoRecibido, String numeroCedula) throws VposUniversalException {
		// The cedula passed in is also stored on vpos; the sequence flow later treats the vpos
		// value as the one to use.
		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor - 1");
		vpos.setCedula(numeroCedula);
	}

	/**
	 * 
	 * Ejecucion desacoplada
	 * 
	 * @param parent
	 * @param vpos
	 * @param montoRecibido
	 * @throws ve.com.megasoft.universal.error.VposUniversalException
	 */
	public CompraFinanciamientoFront(JFrame parent, VPosInterna vpos, String montoRecibido) throws VposUniversalException {
		// Reuses an existing vpos, so the cedula and terminal ID are read from it instead of being
		// received as arguments.
		super(parent, vpos);
		log.info("constructor - 2");
		this.montoRecibido = montoRecibido;
		// otrosDatos may still be null here, so six slots are allocated; slot 0 holds the cedula
		// that procesoIndependiente passes to the sub-menu dialog.
		if (otrosDatos == null) {
			otrosDatos = new String[6];
		}
		otrosDatos[0] = vpos.getCedula();
		this.numeroCedula = vpos.getCedula();
		this.vtId = vpos.getVtId();
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");

		// Fails before any card read when ExtrafinanciamientoBean reports no usable processor.
		if(!ExtrafinanciamientoBean.validarProcesadoras()) {
			throw new VposUniversalException(ExtrafinanciamientoBean.NOHAY_PROCESADORA);
		}


		// A card is read only when vpos has no stripe data yet; pending amounts are loaded first,
		// and any exception they return aborts the purchase.
		if (vpos.getBanda() == null) {
			Exception exc = this.leerMontosPendiente();
			if (exc != null) {
				throw new VposUniversalException(exc);
			}
			LecturaBanda clase = new LecturaBanda(vpos, 0, montoRecibido, parent);
			opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDeslice, clase, configuracion.getTop(), configuracion.getLeft());
			if (opcionImagen.getExcActivacion() != null) {
				log.fatal("error", opcionImagen.getExcActivacion());
				throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
			}
			// The amount is read back from LecturaBanda so the bank and card initialization below
			// uses the value left after the read.
			montoRecibido = clase.getMontoRecibido();			
		}						

		
		// Valida que solo procese tarjetas de CREDITO
		if(this.vpos.getTipoTarjeta()!= 'C'){
			log.fatal("Tarjeta inválida para este tipo de transacción");
			mensajeRechazo(TablaMensajes.getTextError("CFB"));
			throw new VposUniversalException(ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA);
		}
		// The bank code from the BIN table must be a key of the financing bank map, otherwise the
		// purchase is rejected as having no processor.
		String bancoTH = TablaBines.getBinesBanco(this.vpos.getNumeroTarjeta());
		if(!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {
			log.fatal("Tarjeta inválida para este tipo de transacción");
			mensajeRechazo(TablaMensajes.getTextError("CFB"));
			throw new VposUniversalException(ExtrafinanciamientoBean.NOHAY_PROCESADORA);
		}
		/*
		 * Carga los datos relacionados con la entidad financiera
		 */
		ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
		/*
		 * Carga los datos relacionados con la tarjeta
		 */
		ExtrafinanciamientoBean.inicalizarTarjeta(this.vpos.getNumeroTarjetaNoEnmascarado(), montoRecibido);
		/*
		 * Define los procesos de la compra financiada.
		 */
		if(ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") > -1) {
			// The setting is matched by case-insensitive substring and SECUENCIA is tested first,
			// so a value containing both words, such as "secuencia-independiente", runs the
			// sequence flow.
			this.procesoSecuencia();
		
		}else if(ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("INDEPENDIENTE") > -1) {
			this.procesoIndependiente();
			
		}else {
			// Any other setting means financing must be requested through the plain purchase
			// option; removal errors are swallowed so the rejection is still thrown.
			log.fatal("Solicite la transaccion por la opcion de compra");
			mensajeRechazo(TablaMensajes.getTextError(ExtrafinanciamientoBean.EJECUTAR_OPCION_COMPRA));
			try { this.vpos.removeCardProcess(); } catch (Exception e) {}
			throw new VposUniversalException(ExtrafinanciamientoBean.EJECUTAR_OPCION_COMPRA);
		}
	}
	
	
	/**
	 * Two steps share vpos: a financing credit query runs first, and only a 00 response leads to
	 * the confirmation dialog and the financed purchase, both sent with the original amount held
	 * by ExtrafinanciamientoBean.
	 */
	private void procesoSecuencia() throws VposUniversalException {
		
		String nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";
		
		ExtrafinanciamientoBean.setIndicaEliminar(false);
	
		this.transaccion = new ConsultaCreditoFinanciamiento(parent, vpos, configuracion, ExtrafinanciamientoBean.getMontoOriginal(), numeroCedula, nombreRecurso, true);
		this.transaccion.enviar();
		// flagImpresion can only be switched off here: it stays true only if it already was and
		// the query was accepted.
		if (this.flagImpresion) {
			this.flagImpresion = this.transaccion.isAceptar();
		}
		if(log.isDebugEnabled()){
			log.debug("flagImpresion:" + this.flagImpresion);
		}
		//imprimir voucher opcion consulta
		if (vpos.getCodRespuesta().equals("00")  &&  this.flagImpresion
			&& (configuracion.isImpresoraActiva() || this.configuracionPinpad.isImprime())) 
		{
			// The voucher prints only for an approved query with an active printer or a printing
			// pinpad; yaImprimio is set right after, and a print error aborts before the purchase
			// step.
			ImagenAccion img = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(vpos.getNombreVoucher()), configuracion.getTop(), configuracion.getLeft());
			vpos.setYaImprimio(true);
			Exception exc = img.getExcActivacion();
			if (exc != null) {
				log.fatal("error, lanza una excepcion previa", exc);
				throw new VposUniversalException(exc.getMessage());
			}
		}

		// A declined query ends the option without an exception, leaving its response code in vpos
		// for the caller.
		if (!vpos.getCodRespuesta().equals("00")) {
			log.info("fin-error 1er paso " + vpos.getCodRespuesta());
			return;
		}		
				
		//sincroniza la cedula con la registrada en la vpos
		if(!this.numeroCedula.equals(this.vpos.getCedula())) {
			// The query may have updated the cedula in vpos, so the purchase uses that value
			// instead of the one received.
			this.numeroCedula = this.vpos.getCedula();
		}
		
		Object mensaje[] = new Object[1];

		mensaje[0] = "¿Desea realizar la Compra Financiada?";

		CompraFinancOptionPane dialogo = new CompraFinancOptionPane(this.parent, mensaje, "Credito Financiamiento");


		//validamos el estado de time inactividad
		if(TimerInactividadFinanciamiento.isIndTimeInactividad()) {
			try { this.vpos.removeCardProcess(); } catch (Exception e) {log.error(e.getMessage());}
			this.flagImpresion = false;
			throw new VposUniversalException(TablaMensajes.getTextError("AT"));
		}

		int seleccion = dialogo.getOpcion();
		// Choice 1 aborts with message B10 after removing the card; any other value continues to
		// the purchase.
		if(seleccion == 1) {
			try { this.vpos.removeCardProcess(); } catch (Exception e) {}
			this.flagImpresion = false;
			throw new VposUniversalException(TablaMensajes.getTextError("B10"));
		}

		try {
			// The card's EMV context is switched to a sale before the purchase is sent; if that
			// fails the card is removed and message VS is raised.
			this.vpos.getTarjeta().setTypeTransaction(EMVTypeTransaction.SALE_TRANSACTION);
		} catch (Exception e) {
			try { this.vpos.removeCardProcess(); } catch (Exception e1) {}
			this.flagImpresion = false;
			throw new VposUniversalException(TablaMensajes.getTextError("VS"));
		}
		
		//instanciando en transaccion CompraFinancimiento
		this.transaccion = new CompraFinanciamiento(parent, vpos, configuracion, ExtrafinanciamientoBean.getMontoOriginal(), numeroCedula, "ve.com.megasoft.universal.resources.bundles.CompraFinanciamientoCredito", true);
		// The purchase outcome is left in vpos and transaccion; no response code is checked after
		// it here.
		this.transaccion.enviar(); 		
		log.info("fin");
	}

	/**
	 * Delegates the whole financed purchase to DialogoSubFinanciamiento under section
	 * COMPRA-FINANCIADA, passing otrosDatos with the cedula in slot 0.
	 */
	private void procesoIndependiente() throws VposUniversalException {
		log.info("inicio");

		seccion = "COMPRA-FINANCIADA";
		DialogoSubFinanciamiento dsmSubOpciones = new DialogoSubFinanciamiento(parent, true, configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		if (dsmSubOpciones.getExcMenu() != null) {
			excOpcion = dsmSubOpciones.getExcMenu();
			log.fatal("error", excOpcion);
			// A menu error whose message contains CFG is reported as CFE; any other error keeps
			// its own message.
			if (excOpcion.getMessage().indexOf("CFG") > -1) {
				throw new VposUniversalException("CFE");
			} else {
				throw new VposUniversalException(excOpcion.getMessage());
			}
		}
		log.info("fin");
	}


	/**
	 * Card removal is requested only for EMV reads, and a removal failure is only logged so the
	 * error dialog is still shown.
	 */
	private void mensajeRechazo(String mensaje) {
		if (this.vpos.getBanda().isEmvRead()) {
			try { this.vpos.removeCardProcess(); } catch (Exception e) {log.error("Excepcion al solicitar retiro de tarjeta"); }
		}
		OwnOptionPane.showMessageDialog(parent, mensaje, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
	}

}
