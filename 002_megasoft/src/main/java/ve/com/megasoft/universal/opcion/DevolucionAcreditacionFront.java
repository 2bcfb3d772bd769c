/*
 * Refunds a debit purchase by crediting it back to a card. Both constructors fill datosAdicionales
 * with track 1, track 2 and the terminal ID, replacing spaces in track 1 with underscores. One
 * constructor takes the tracks from the caller. The other reads the card and requires its bank to
 * be CARDS and active. ejecutar sends DevolucionAcreditacion with the cedula from otrosDatos slot
 * 0, and procesar returns that send's result.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.DevolucionAcreditacion;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.Util;

public class DevolucionAcreditacionFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(DevolucionAcreditacionFront.class);
	/**
	 * Defaults to true; ejecutar overwrites it with the outcome of enviar.
	 */
	private transient boolean result = true;
	/**
	 * Slot 0 holds track 1 with spaces replaced, slot 1 track 2 and slot 2 the terminal ID; the
	 * array goes to DevolucionAcreditacion unchanged.
	 */
	protected transient String[] datosAdicionales;

	/**
	 * Constructor de Acreditacion
	 * 
	 * @param parent
	 * @param configuracion
	 * @param vtId
	 * @param montoRecibido
	 * @param numeroCedula
	 * @param track1
	 * @param track2
	 * @throws VposUniversalException
	 */
	public DevolucionAcreditacionFront(JFrame parent, ConfiguracionVU configuracion, String vtId, String montoRecibido,
			String numeroCedula, String track1, String track2) throws VposUniversalException {
		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("vtid:" + vtId);
		}
		datosAdicionales = new String[3];
		datosAdicionales[0] = track1;
		datosAdicionales[1] = track2;
		datosAdicionales[2] = vtId;
		// Spaces in track 1 become underscores, so "AB CD" becomes "AB_CD".
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");
		if (log.isDebugEnabled()) {
			// el track de la tarjeta no se registra, solo su longitud
			log.debug("datosAdicionales[0] longitud:" + (datosAdicionales[0] != null ? datosAdicionales[0].length() : 0));
		}
	}

	public DevolucionAcreditacionFront(JFrame parent, ConfiguracionVU configuracion, String vtId, String montoRecibido,
			String numeroCedula) throws VposUniversalException {

		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor");

		clase = new LecturaBanda(vpos, 0, montoRecibido, parent);
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDeslice, clase, configuracion.getTop(),
				configuracion.getLeft());
		if (opcionImagen.getExcActivacion() != null) {
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
		// The PAN comes from the stripe data filled by the read above.
		numeroTarjeta = vpos.getBanda().getPan();

		String banco = TablaBines.getBinesBanco(numeroTarjeta);
		tipoTarjeta = vpos.getTipoTarjeta();
		// The bank code must be exactly CARDS and active; otherwise error AJ is raised before any
		// track is copied.
		if (!"CARDS".equals(banco) || !configuracion.isBancoActivo(banco)) {
			throw new VposUniversalException("AJ");
		} else {
			datosAdicionales = new String[3];
			datosAdicionales[0] = vpos.getBanda().getTrack1();
			datosAdicionales[1] = vpos.getBanda().getTrack2();
			datosAdicionales[2] = vtId;
			datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");
			if (log.isDebugEnabled()) {
				// el track de la tarjeta no se registra, solo su longitud
				log.debug("datosAdicionales[0] longitud:" + (datosAdicionales[0] != null ? datosAdicionales[0].length() : 0));
			}
		}
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		
		// otrosDatos[0] is passed as the cedula, and the amount is the one received at
		// construction.
		transaccion = new DevolucionAcreditacion(parent, vpos, configuracion, montoRecibido, otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.DevolucionAcreditacionDebito", datosAdicionales);
		result = transaccion.enviar();		
		if (log.isDebugEnabled()) {
			log.debug("result:" + result);
		}
		log.info("fin");
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		log.info("inicio");
		// The base processing runs first; its return value is ignored, and result, set by
		// ejecutar, is returned instead.
		super.procesar();
		if (log.isDebugEnabled()) {
			log.debug("result:" + result);
		}
		log.info("fin");
		return result;
	}	
}
