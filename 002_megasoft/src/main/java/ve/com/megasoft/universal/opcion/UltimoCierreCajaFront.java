/*
 * Reprints the voucher of the last cash closing. procesar sends an UltimoCierre transaction, reads
 * the closing voucher file name back from vpos and checks that a printer is available. If
 * flagImpresion is set, it then prints through ProcesoImpresionCierres inside an ImagenAccion. The
 * constructor taking a VPosInterna marks this as a last-closing run and clears extra-financing and
 * card process data beforehand. ejecutar is empty, so all work happens in procesar.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.UltimoCierre;

public class UltimoCierreCajaFront extends AbstractOpcion {

	// Descipcion
	// Esta opcion permite imprimir el voucher del ultimo cierre de caja efectuado.
	// para obtener la ruta donde se encuentra el archivo este metodo pregunta directamente
	// a la capa de computo (VPOS)

	private final static Logger log = LogManager
			.getLogger(UltimoCierreCajaFront.class);

	public UltimoCierreCajaFront(final JFrame parent,
			final ConfiguracionVU configuracion, final String vtId)
			throws VposUniversalException {
		super(parent, configuracion, "", "");
		this.vtId = vtId;
	}

	public UltimoCierreCajaFront(final JFrame parent, final VPosInterna vpos) throws VposUniversalException {
		super(parent, vpos);
		log.info("constructor");
		flagCierre = false;
		flagUltCierre = true;
		vpos.setFormDialogoBase(parent);
		ExtrafinanciamientoBean.setIndicaEliminar(true);
		DatosProcesosCards.limpiar();
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// With multi-company active, the bundle becomes
		// "ve.com.megasoft.universal.resources.bundles.CierreMultiEmpresa".
		String fileR = "ve.com.megasoft.universal.resources.bundles.Cierre";
		if (vpos.getSistConfiguracion().isActivada()) {
			fileR = fileR + "MultiEmpresa";
			// The terminal id is validated only in multi-company mode and only when it is not
			// empty.
			if (vtId.length() > 0) {
				validarVtidMultiempresaOFallar();
			}
		}
		try {
			transaccion = new UltimoCierre(parent, vpos, configuracion, fileR,
					vtId);
			transaccion.enviar();
			// The voucher file name is only known after enviar has run against vpos.
			archivoCierre = vpos.getArchivoCierre();
		} catch (final VposUniversalException e) {
			throw e;
		}
		// A blank file name means there is no closing voucher; "OI" is thrown even when no dialog
		// is shown.
		if (archivoCierre.trim().length() == 0) {
			if (configuracion.isMenuActivo()) {
				OwnOptionPane.showMessageDialog(parent,
					"No existe voucher de Cierre",
					"Último Cierre ejecutado",
					JOptionPane.INFORMATION_MESSAGE);
			}
			throw new VposUniversalException("OI");
		}
		// With neither printer, menu mode fails with "OI", while non-menu mode returns success
		// without printing.
		if (!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) {
			if (configuracion.isMenuActivo()) {
				OwnOptionPane.showMessageDialog(parent,
						"No hay impresora activa",
						"Último Cierre ejecutado",
						JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("OI");
			}	else {
				vpos.setCodRespuesta("00");
				vpos.setMensajeRespuesta("Procesada");
				return true;
			}
		}
		// When flagImpresion is not set, printing is skipped and the option still reports "00".
		if (flagImpresion) {
			if (configuracion.getNombreImpresora().trim().length() == 0) {
				OwnOptionPane.showMessageDialog(parent,
						"No hay impresora activa",
						"Último Cierre ejecutado",
						JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("OI");
			}
			// la impresion del voucher de cierre se ejecuta en segundo plano
			final ImagenAccion img = new ImagenAccion(
					parent,
					"Último Cierre ejecutado",
					ConfiguracionVU.iProcesando,
					new ProcesoImpresionCierres(archivoCierre),
					configuracion.getTop(),
					configuracion.getLeft());
			// As in the last-transaction option, the activation error message is mapped through
			// TablaMensajes and kept raw when the table has no text for it.
			if (img.getExcActivacion() != null) {
				String respuesta = TablaMensajes.getTextError(img.getExcActivacion().getMessage());
				if (respuesta.length() == 0) { 
					respuesta = img.getExcActivacion().getMessage();
				}
				throw new VposUniversalException(respuesta);
			}
		}
		vpos.setCodRespuesta("00");
		// The success message comes from the table entry for code "00".
		vpos.setMensajeRespuesta(TablaMensajes.getTextError("" + "00"));
		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
	}
}
