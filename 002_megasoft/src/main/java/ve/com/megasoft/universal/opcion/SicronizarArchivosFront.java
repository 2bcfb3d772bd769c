/*
 * Re-reads the VP system configuration and then the VU configuration. Success shows an information
 * dialog when message boxes are enabled. Failure is turned into a VposUniversalException, and
 * short error codes are first shown as a looked-up message.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;

public class SicronizarArchivosFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(SicronizarArchivosFront.class);

	public SicronizarArchivosFront(JFrame parent, ConfiguracionVU configuracion) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("constructor");
		// This option turns printing off.
		flagImpresion = false;
	}

	protected void ejecutar() throws VposUniversalException {
		ConfiguracionVP sistConfiguracion = null;
		String mensaje = "";
		// Both refreshes share one try; if the system refresh fails, configuracion.refresh is
		// skipped.
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			sistConfiguracion.refresh();
			configuracion.refresh();
		} catch (VPosException e) {
			mensaje = e.getMessage();
		} catch (VposUniversalException e) {
			mensaje = e.getMessage();
		}

		// An empty mensaje means both refreshes succeeded.
		if (mensaje.length() == 0) {
			if (ConfiguracionVP.isMessageBox()) {
				OwnOptionPane.showMessageDialog(parent, "Configuracion sincronizada",
						"Vpos " + ConfiguracionVP.getVersionApp(), JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (mensaje.length() < 6) {
			if (ConfiguracionVP.isMessageBox()) {
				OwnOptionPane.showMessageDialog(parent, TablaMensajes.getTextError(mensaje),
						"Vpos " + ConfiguracionVP.getVersionApp(), JOptionPane.ERROR_MESSAGE);
			}
			throw new VposUniversalException(mensaje);
		} else {
			throw new VposUniversalException(mensaje);
		}
	}

	public AbstractTransaccion getTransaccion() {
		return transaccion;
	}
}
