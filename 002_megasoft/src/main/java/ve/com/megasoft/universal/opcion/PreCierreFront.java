/*
 * Runs the till pre-close (precierre). procesar checks the virtual terminal, sends a PrecierreCaja
 * with the Cierre bundle or its MultiEmpresa variant, and then either prints the close file or
 * sets the response code and message on vpos. Which one depends on the button chosen in the
 * pre-close dialog and on whether a printer is available. The constructor marks the option as a
 * pre-close, clears extra-financing and Cards process data, and records integrated mode, which
 * procesar uses at the end to set flagImpresionIntegrado.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.PrecierreCaja;

/**
 * Clase para el manejo del precierre
 */
public class PreCierreFront extends AbstractOpcion {

    /**
     * Logger de la clase
     */
    private static final Logger log = LogManager.getLogger(PreCierreFront.class);
    /**
     * Set only when the multi-company system is active and no vtId was given; it is passed to
     * PrecierreCaja.
     */
    private boolean confirmacionSettlement=false;
    private boolean modoIntegrado=false;
    protected transient String btnDialogoPrecierre= "";

    /**
     * Constructor por Defecto
     * 
     * @param configuracion
     *            configuracion
     * @throws VposUniversalException
     */
    public PreCierreFront(JFrame parent, ConfiguracionVU configuracion, String vtId, boolean modoIntegrado)
	    throws VposUniversalException {
	super(parent, configuracion, "", "");
	log.info("constructor");
	this.modoIntegrado = modoIntegrado;
	// vtId must be non-null, because procesar calls length on it and passes it to PrecierreCaja.
	this.vtId=vtId;
	flagPrecierre = true;
	vpos.setFormDialogoBase(parent);
	ExtrafinanciamientoBean.setIndicaEliminar(true);
	DatosProcesosCards.limpiar();

	this.modoIntegrado = modoIntegrado;
    }


    /**
     * Metodo que ejecuta el procesamiento de la opcion TxPrecierre
     * 
     * @throws VposUniversalException
     */
    @Override
    public boolean procesar() throws VposUniversalException {
	
	String fileR = "ve.com.megasoft.universal.resources.bundles.Cierre";
	
	if (vpos.getSistConfiguracion().isActivada()) {
		
	    // A given vtId is checked by validarVtidMultiempresaOFallar, which may throw before
	    // anything is sent.
	    if (vtId.length()>0) {
	    	validarVtidMultiempresaOFallar();
	    } 
	    // An empty vtId makes PrecierreCaja ask for settlement confirmation.
	    if (vtId.length()==0) {
	    	confirmacionSettlement=true;
	    }
	    fileR += "MultiEmpresa";
	} else {
	    try {
		// Without multi-company, the terminal must have a vtId, otherwise "EA" is thrown. The
		// catch rewraps every exception, including this one, keeping only its message.
		if (vpos.obtenerVtId("").length() == 0) {
			throw new VposUniversalException("EA");
		}
	    } catch (Exception e) {
	    	throw new VposUniversalException(e.getMessage());
	    }
	}
	try {
		transaccion = new PrecierreCaja(parent, vpos, configuracion, fileR, vtId, confirmacionSettlement);
		transaccion.enviar();
		archivoCierre=vpos.getArchivoCierre();
		textoArchivoCierre=vpos.getTextoArchivoCierre();
	} catch (VposUniversalException e) {
		throw new VposUniversalException(e.getMessage());
	} 
	
	// Any button other than "Imprimir" (case-insensitive) ends with code "AO", skipping both
	// printing and the flagImpresionIntegrado update.
	flagImpresion = transaccion.isFlagImpresion();
	btnDialogoPrecierre = transaccion.getBtnDialogoPrecierre();
	if (!btnDialogoPrecierre.equalsIgnoreCase("Imprimir")) {
		vpos.setCodRespuesta("AO");
		vpos.setMensajeRespuesta("OPERACION CANCELADA");
		return true;
	}
	// With no active printer and no printing pinpad, a menu-driven run shows a message and throws
	// "OI", while a run without the menu returns "00" PROCESADO.
	if (!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) {
		if (configuracion.isMenuActivo()) {
			OwnOptionPane.showMessageDialog(parent, "No hay impresora activa",
					"Precierre ejecutado", JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("OI");
		} else {
			vpos.setCodRespuesta("00");
			vpos.setMensajeRespuesta("PROCESADO");
			return true;
		}
	} else {
		if (flagImpresion) {
			// A blank printer name stops with "OI" even though printing was allowed by the check
			// above.
			if (configuracion.getNombreImpresora().trim().length() == 0) {
				OwnOptionPane.showMessageDialog(
						parent,
						"No hay impresora activa",
						"\u00daltimo Cierre ejecutado",
						JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("OI");
			}
			flagPrecierre = true;
			// A printing activation failure is rethrown; other exceptions are printed here, and the
			// response is then set to "00".
			try {
				ImagenAccion img = new ImagenAccion(
						parent,
						"Imprimiendo Precierre",
						ConfiguracionVU.iProcesando,
						new ProcesoImpresionCierres(vpos.getArchivoCierre()),
						configuracion.getTop(), configuracion.getLeft());
				if (img.getExcActivacion() != null) {
					String respuesta = TablaMensajes.getTextError(img.getExcActivacion().getMessage());
					if (respuesta.length() == 0) {
						respuesta = img.getExcActivacion().getMessage();
					}
					throw new VposUniversalException(respuesta);
				}
			} catch (VposUniversalException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when printing succeeded, or when it threw an exception other than
			// VposUniversalException, which was only printed.
			vpos.setCodRespuesta("00");
			vpos.setMensajeRespuesta("PROCESADA");
		}
	}
	// Outside integrated mode the flag is false; in integrated mode it is the opposite of
	// flagImpresion, e.g. false after a printed pre-close.
	if (!modoIntegrado) {
		flagImpresionIntegrado=false;
	} else if (btnDialogoPrecierre.toUpperCase().indexOf("CANCELAR")>-1) {
		flagImpresionIntegrado=false;
	} else {
		flagImpresionIntegrado=!flagImpresion;
	}
	return true;
    }

    @Override
    protected void ejecutar() throws VposUniversalException {
	}
}
