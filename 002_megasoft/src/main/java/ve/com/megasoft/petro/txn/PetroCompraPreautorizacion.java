/*
 * Runs a crypto purchase preauthorization in two dialog steps. `dialogoCapturaDatos` resolves the
 * virtual terminal and shows the capture dialog. `enviar` then checks for a pending transaction
 * through `PendienteMS` and fills the fiat and crypto descriptions from the configured lists.
 * `dialogoMostrarDatos` shows the confirmation dialog last. The steps share `datosPetro`,
 * `aceptar`, `excCripto` and `dialogo`, and `enviar` reads `aceptar` and `excCripto` after each
 * dialog to decide whether to go on. An expired inactivity timer becomes code AM, and a rejected
 * dialog becomes B10.
 */
package ve.com.megasoft.petro.txn;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.forma.AbstractDialogoBasePetro;
import ve.com.megasoft.petro.forma.DialogoConfirmacionAmpliadoPetro;
import ve.com.megasoft.petro.forma.DialogoConfirmacionPetro;
import ve.com.megasoft.petro.forma.DialogoPreautorizacionAmpliadoPetro;
import ve.com.megasoft.petro.forma.DialogoPreautorizacionPetro;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.transaccion.PendienteMS;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.Util;

public class PetroCompraPreautorizacion {
	private static final Logger log = LogManager.getLogger(PetroCompraPreautorizacion.class);
	private JFrame parent = null;
	private AbstractDialogoBasePetro dialogo = null;
	private String resourceFile = "";

	/**
	 * Holds the failure of the last run, with codes such as AM, B10, VR, EL or MZ, or a
	 * configuration text; it stays null after a successful run.
	 */
	protected VPosException excCripto = null;
	protected ConfiguracionVU configuracion;
	protected ConfiguracionVP sistConfiguracion;
	protected ConfiguracionPetro configuracionPetro;
	protected DatosPetro datosPetro = new DatosPetro();

	/**
	 * Button flag of the most recent dialog; each dialog step overwrites it.
	 */
	protected boolean aceptar;

	//Origen 
	private int transOrigen = -1 ;
	
	
	//Constructor
	public PetroCompraPreautorizacion(JFrame parent, ConfiguracionVU configuracion, String resourceFile, DatosPetro datosPetro, int transOrigen) {
		log.info("constructor");
		// If either configuration instance fails, the constructor returns before storing its
		// arguments, so `parent`, `configuracion`, `resourceFile` and `transOrigen` keep their
		// defaults and `datosPetro` stays the fresh instance.
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			configuracionPetro = ConfiguracionPetro.getInstance();

		} catch (Exception e) {
			return;
		}
		this.parent = parent;
		this.configuracion = configuracion;	
		this.resourceFile = resourceFile;
		this.datosPetro = datosPetro;
		
		//Transaccion Origen
		this.transOrigen = transOrigen;
	}

	/**
	 * Returns true when both dialogs are accepted in time. Returns false when the pending check
	 * answers VR or EL. Throws `VPosException` in every other outcome.
	 */
	public boolean enviar() throws VPosException {
		try {
			// A missing configuration or a null or empty crypto type list shows an error and
			// throws MZ without opening any dialog.
			if (configuracionPetro != null && configuracionPetro.getListaTipoCriptomoneda() != null && configuracionPetro.getListaTipoCriptomoneda().size()!=0) {				
				dialogoCapturaDatos();
				// Only an accepted, timely capture is judged by its response code; any code other
				// than "00" becomes the failure.
				if (!TimerInactividadPetro.isIndTimeInactividad() && aceptar) {
					if (!datosPetro.getCodRespuesta().equals("00")) {
						excCripto = new VPosException(datosPetro.getCodRespuesta());
					}
				} else if (excCripto != null) {
					// A configuration text longer than a code is left to the MAC fallback below.
					if (excCripto.getMessage().length() <= 4)
						datosPetro.setCodRespuesta(excCripto.getMessage());
				} else {
					// The timer is checked first, so a timeout is reported as AM even if the
					// dialog was also rejected.
					if (TimerInactividadPetro.isIndTimeInactividad())
						excCripto = new VPosException("AM");
					else
						excCripto = new VPosException("B10");
					datosPetro.setCodRespuesta(excCripto.getMessage());
				}
				// A failure that left the code empty is stored as MAC, e.g. the multi-company
				// configuration error.
				if (excCripto != null) {
					if (datosPetro.getCodRespuesta().equals("")) {
						datosPetro.setCodRespuesta("MAC");
					}
					if(datosPetro.getCodRespuesta().equals("MI"))
						datosPetro.setMensajeRespuesta(datosPetro.getCodRespuesta());
					// The thrown message is the one held in `excCripto`, which can be a
					// configuration text rather than the stored code.
					throw new VPosException(excCripto.getMessage());
				}
				PendienteMS pendienteMS = null;
				// Uses the terminal chosen or configured during capture; VR or EL is recorded with
				// its message text and reported by returning false, not by throwing.
				try {
					pendienteMS = new PendienteMS(datosPetro.getVtId(), sistConfiguracion);
					pendienteMS.procesar();
					if (pendienteMS.getCodRespuesta().contentEquals("VR") || pendienteMS.getCodRespuesta().contentEquals("EL")) {
						datosPetro.setCodRespuesta(pendienteMS.getCodRespuesta());
						datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(pendienteMS.getCodRespuesta()));
						excCripto = new VPosException(pendienteMS.getCodRespuesta());
						return false;
					}

				} catch (Exception e) {
					// Any exception from building or processing the pending check is reported as
					// VR.
					throw new VPosException("VR");
				}
				
				// Index 0 holds comma-separated codes and index 1 their descriptions, matched by
				// position. With "1,2" and "Bs,USD" and fiat type 2, the description becomes
				// "USD". With no match, the description is left unchanged.
				String tipoMonedaValores[] = configuracionPetro.getListaMonedas();
				String tipoM[]=tipoMonedaValores[0].split(",");
				String textoM[]=tipoMonedaValores[1].split(",");
				for(int i=0; i<tipoM.length; i++) {
					if(tipoM[i].trim().contentEquals(datosPetro.getTipoMonedaFiat()+"")) {
						datosPetro.setDescrMonedaFiat(textoM[i].trim());
						break;
					}
				}
				
				String tipoCriptomonedaValores[] = configuracionPetro.getListaCriptomonedas();
				String tipoC[]=tipoCriptomonedaValores[0].split(",");
				String textoC[]=tipoCriptomonedaValores[1].split(",");
				for(int i=0; i<tipoC.length; i++) {
					if(tipoC[i].trim().contentEquals(datosPetro.getTipoCriptomoneda()+"")) {
						// Unlike the fiat description, the crypto description is stored untrimmed.
						datosPetro.setDescrCriptomoneda(textoC[i]);
						break;
					}
				}
				
				dialogoMostrarDatos();
				// At this point `excCripto` is null, because earlier failures have already thrown,
				// so acceptance leads straight to returning true.
				if (!(TimerInactividadPetro.isIndTimeInactividad()) && aceptar) {
				} else {
					if (TimerInactividadPetro.isIndTimeInactividad())
						excCripto = new VPosException("AM");
					else
						excCripto = new VPosException("B10");
					datosPetro.setCodRespuesta(excCripto.getMessage());
				}
				if (excCripto != null) {
					// An empty code becomes CY01 before its message text is looked up.
					if (datosPetro.getCodRespuesta().equals("")) {
						datosPetro.setCodRespuesta("CY01");
					}					
					datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
					throw new VPosException(excCripto.getMessage());
				}
				return true;
			} else {
				OwnOptionPane.showMessageDialog(parent, "Error al intentar recuperar la lista de Criptomonedas ",
						"Configuración Vpos", JOptionPane.ERROR_MESSAGE);
				excCripto = new VPosException("MZ");
				throw excCripto;				
			}
		} finally {
			// Drops the dialog reference on every exit, including thrown exceptions.
			if (dialogo != null)
				dialogo = null;
		}
	}

	/**
	 * Returns early with `excCripto` set when the terminal configuration is unusable, so no dialog
	 * opens and `aceptar` keeps its previous value.
	 */
	protected void dialogoCapturaDatos() {
		Map<String, CamposEspeciales> valoresEspecialesDialogo = new HashMap<String, CamposEspeciales>();
		if (sistConfiguracion.isActivada()) {
			// A terminal already present in `datosPetro` is passed as a fixed field; otherwise the
			// configured terminal list is offered.
			if (datosPetro.getVtId().length() > 0) {
				valoresEspecialesDialogo.put("vtId", new CamposEspeciales(datosPetro.getVtId(), 21));
			} else {

				String terminales = sistConfiguracion.getTermCod();
				String descripcion = sistConfiguracion.getDescripcion();

				StringTokenizer valor = new StringTokenizer(terminales, ",");
				StringTokenizer desc = new StringTokenizer(descripcion, ",");

				// StringTokenizer skips empty tokens, so "T1,,T2" counts as 2. The codes "T1,T2"
				// with the single description "Tienda A" give 2 against 1 and fail.
				if (terminales.equals("") || (valor.countTokens() != desc.countTokens())) {
					OwnOptionPane.showMessageDialog(parent,
							"Error en archivo de configuración (vposconf.ini)." + "Por favor verifique la sección"
									+ " multiempresa.",
							"VPos", JOptionPane.ERROR_MESSAGE);

					excCripto = new VPosException("Error en archivo de configuración");
					return;
				} else {
					valoresEspecialesDialogo.put("vtId", new CamposEspeciales(terminales, descripcion, 2));
				}
			}
		} else {

			String vtId = sistConfiguracion.getVtId();
			// Without multi-company mode, a single configured terminal is required; an empty one
			// fails with EA.
			if (vtId.equals("")) {
				OwnOptionPane.showMessageDialog(parent,
						"Error, no hay VTerminal configurado. " + Util.NEWLINE + " Por favor verifique la sección vtId.",
						"VPos", JOptionPane.ERROR_MESSAGE);

				excCripto = new VPosException("EA");
				return;
			}
			datosPetro.setVtId(vtId);
		}

		if (ConfiguracionVU.isModoAmpliado()) {
			dialogo = new DialogoPreautorizacionAmpliadoPetro(parent, configuracion, datosPetro,
					valoresEspecialesDialogo, resourceFile);
		} else {
			dialogo = new DialogoPreautorizacionPetro(parent, configuracion, resourceFile, datosPetro, valoresEspecialesDialogo, transOrigen);
		}

		// The dialog's data object replaces `datosPetro`, so later steps see what was entered.
		datosPetro = dialogo.getDatosPetro();
		aceptar = dialogo.isButtonFlag();
	}

	protected void dialogoMostrarDatos() {
		// Starts the inactivity timer before the confirmation dialog opens.
		TimerInactividadUniversal.start();

		if (ConfiguracionVU.isModoAmpliado()) {
			dialogo = new DialogoConfirmacionAmpliadoPetro(parent, configuracion, resourceFile, datosPetro, transOrigen);
		} else {
			dialogo = new DialogoConfirmacionPetro(parent, configuracion, resourceFile, datosPetro, transOrigen);
		}
		// Only the button flag is read here; `datosPetro` is not replaced by the confirmation
		// dialog.
		aceptar = dialogo.isButtonFlag();
	}

	public VPosException getExcCrypto() {
		return excCripto;
	}

	public DatosPetro getDatosPetro() {
		return datosPetro;
	}

}
