/*
 * Performs the cash-register closing (settlement). The constructor resets per-closing state: the
 * extra-financing delete flag and the card process data. procesar() picks the closing bundle and
 * checks the terminal id, settles other payment media if configured, then sends CierreCaja. After
 * that it prints the closing file when allowed, and finally runs a pinpad logon and, if flagged,
 * an EMV public key load. Errors after the closing has been sent, in the service step, logon or
 * key load, are only logged, so a completed closing still returns true.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.CierreCaja;
import ve.com.megasoft.util.Util;

public class CierreCajaFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CierreCajaFront.class);

	private boolean confirmacionSettlement = false;
	private PagoOtrosMedios pagos = null;
	private boolean modoIntegrado = false;
	
	public CierreCajaFront(JFrame parent, ConfiguracionVU configuracion, String vtId, boolean modoIntegrado)
			throws VposUniversalException {
	
		// Closing has no amount or id number, so both are passed as empty strings.
		super(parent, configuracion,"","");
		this.vtId = vtId;
		this.modoIntegrado = modoIntegrado;
		vpos.setVtId(vtId);
		vpos.setFormDialogoBase(parent);
		flagCierre = true;
		ExtrafinanciamientoBean.setIndicaEliminar(true);
		DatosProcesosCards.limpiar();
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
	}

	/**
	 * Replaces the base flow entirely, which is why ejecutar() is empty.
	 */
	public boolean procesar() throws VposUniversalException {
		confirmacionSettlement = vpos.getSistConfiguracion().isConfirmacionSettlement();
		String fileR = "ve.com.megasoft.universal.resources.bundles.Cierre";
		// In multi-company mode the bundle becomes "...CierreMultiEmpresa". An empty vtId means
		// closing all companies and forces settlement confirmation; a non-empty one must pass
		// validation.
		if (vpos.getSistConfiguracion().isActivada()) {                                                             
			fileR += "MultiEmpresa";
			if (vtId.length() > 0)
				validarVtidMultiempresaOFallar();
			if (vtId.length() == 0) {
				confirmacionSettlement = true;
			}
		} else {
			try {
				// In single-company mode a terminal id must exist. The "EA" error and any other
				// failure are rewrapped with the same message.
				if (vpos.obtenerVtId("").length() == 0)
					throw new VposUniversalException("EA");
			} catch (Exception e) {
				throw new VposUniversalException(e.getMessage());
			}
		}
		

		if (!procesarOtrosMedios()){
			// pagos is non-null here, because procesarOtrosMedios() returns false only after
			// creating it.
			throw new VposUniversalException("Cierre no procesado: "+pagos.getDescripcionRespuesta());		
		}
		
		try {
			
			transaccion = new CierreCaja(parent, vpos, configuracion, fileR,
			vtId, confirmacionSettlement);
			transaccion.enviar();

			archivoCierre = vpos.getArchivoCierre();

			if (archivoCierre.length() == 0) {
			}

		} catch (VposUniversalException e) {
			// The pending-adjustments warning appears only when "AH" occurs after the first
			// character; a message starting with "AH" gets no dialog. Either way, the error is
			// rethrown.
			if (e.getMessage().indexOf("AH")>0){
				OwnOptionPane.showMessageDialog(parent,"Existen transacciones de Consumo no ajustadas."+ Util.NEWLINE
						+"Realice el Cierre luego de los Ajustes pendientes."
						,"Cierre",JOptionPane.WARNING_MESSAGE); 
			}
			throw new VposUniversalException(e.getMessage());
		}
		try {
			procesarCierreServicios();
		} catch (Exception e) {
				log.error(e);
		}
		
		flagImpresion = true;
		// Printing is skipped only when the printer and the pinpad printer are both off and the
		// mode is integrated; in non-integrated mode a print is always attempted.
		if (!configuracion.isImpresoraActiva() && !this.configuracionPinpad.isImprime() && this.modoIntegrado)
			flagImpresion = false;
		if (flagImpresion) {

			ImagenAccion img = new ImagenAccion(
					parent,
					"Imprimiendo Voucher",
					ConfiguracionVU.iProcesando,
					new ProcesoImpresionCierres(vpos.getArchivoCierre()),
					configuracion.getTop(), configuracion.getLeft());

			Exception exc = img.getExcActivacion();
			if (exc != null) {
				String respuesta = "";
				respuesta = TablaMensajes.getTextError(exc.getMessage());
				if (respuesta.length() == 0)
					respuesta = img.getExcActivacion().getMessage();
				throw new VposUniversalException(respuesta);
			}
		}
		if (vpos.getCodRespuesta().equals("00"))
			vpos.setMensajeRespuesta("PROCESADA");
		
		try {
			this.procesarLogonPinpad();
			this.procesarLlavesPúblicasEMVSiHayMarca();
		} catch (Exception e) {
			log.error(e);
		}
		
		return true;
	}

	/**
	 * Returns true when other-media payments are disabled. Otherwise it returns false if
	 * PagoOtrosMedios.procesar() fails or the response code is not "00".
	 */
	private boolean procesarOtrosMedios() throws VposUniversalException {
		if (vpos.getSistConfiguracion().isPagosOtrosMedios()){
			if (log.isDebugEnabled())
			   log.debug("vpos.getSistConfiguracion().isPagosOtrosMedios()");
			pagos = new PagoOtrosMedios(parent, configuracion,ruta);
			if (!pagos.procesar())
			{
				return false;
			}
			if (log.isDebugEnabled())
				log.debug("pagos.procesar()");
			if (!pagos.getCodigoRespuesta().equals("00")){
				log.error("Cierre no procesado: "+pagos.getDescripcionRespuesta());		
				return false;
			}
		}
		return true;
	}

	private final void procesarLogonPinpad() throws VposUniversalException {
		log.info("Inicio del Proceso de Logon PINPad");
		
		try{
			// The authenticated flag is set before the logon attempt, and a VPosException from the
			// logon is only logged.
			vpos.setIndicaAutenticadoLP(true);
			vpos.logonPinpad("", "");
		}catch(VPosException e){
			log.error(e.getMessage());
		}
		log.info("Final del Proceso de Logon PINPad");
	}
	
	/**
	 * Runs only when the configuration flag is set; failing to read the flag counts as not set.
	 */
	private final void procesarLlavesPúblicasEMVSiHayMarca() throws VposUniversalException {
		log.info("Inicio del Proceso de Carga de LLaves EMV");
		boolean procesar = false;
		
		try {
			if (vpos.getSistConfiguracion().getMarcaCargaLLaves()) {
				procesar = true;
			}
		} catch (VPosException e) {
			procesar = false;
		}
		
		if (procesar) {
			try {
				// Se procesa el proceso de Carga de Llaves EMV
				CargaLlavesPublicasEMVFront opcionIntercambio = new CargaLlavesPublicasEMVFront(
						this.parent, configuracion);
				opcionIntercambio.procesar();
				
				// Se coloca la marca en 0 o false.
				vpos.getSistConfiguracion().setMarcaCargaLLaves(false);
				
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		log.info("Final del Proceso de Carga de LLaves EMV");
	}
	
	private final void procesarCierreServicios() throws VposUniversalException{
	}
}
