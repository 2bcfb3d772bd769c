/*
 * Reprints the voucher of the last transaction processed online, read from the file ultTxnProc.txt
 * in the directory reported by the VPOS system configuration. The constructor builds that path,
 * while ejecutar checks that the file exists and that some printer is available. ejecutar then
 * runs ProcesoImpresionVoucher inside an ImagenAccion, which shows a processing image while
 * activar prints. A failure inside activar comes back through getExcActivacion and is rethrown as
 * a VposUniversalException. On success, a response code and message are left on vpos.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.impresion.ImpresorReportes;
import ve.com.megasoft.util.UtilFile;

public class UltimaTransaccionProcesada extends AbstractOpcion {

	// Descipcion.
	// Esta opcion imprime el voucher de la anterior transaccion que fue procesada ante
	// el servicio online. Para efectuar esta accion debe existir el archivo "ultTxnProc.txt",
	// dentro del Sistema Operativo, al cual tiene que tener acceso el sistema VposUniversal.
	// para obtener la ruta donde se encuentra el archivo este metodo pregunta directamente
	// a la capa de computo (VPOS)

	final private static Logger log = LogManager
			.getLogger(UltimaTransaccionProcesada.class);

	private transient String archivo;

	public UltimaTransaccionProcesada(final JFrame parent,
			final ConfiguracionVU configuracion)
			throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("constructor");
		// obtenemos la ruta del archivo de la ultima Transaccion Procesada
		archivo = vpos.getSistConfiguracion().getPath() + "ultTxnProc.txt";
		vpos.setFormDialogoBase(parent);
		DatosDonacion.apagarOpcionesActivas();
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		if (!UtilFile.existeArchivo(archivo)) {
			// Cleared so getArchivo returns an empty string after this failure; the "OL" exception
			// is thrown whether or not the menu shows the dialog.
			archivo = "";
			if (configuracion.isMenuActivo()) {
				OwnOptionPane
						.showMessageDialog(parent,
								"No existe voucher de última transacción procesada",
								"Última Transacción Procesada",
								JOptionPane.INFORMATION_MESSAGE);
			}
			throw new VposUniversalException("OL");
		}
		// Printing goes ahead when either the local printer or the pinpad prints.
		if (configuracion.isImpresoraActiva()
				|| configuracionPinpad.isImprime()) {
			// This check applies even when only the pinpad prints, so an empty printer name still
			// ends with "OI".
			if (configuracion.getNombreImpresora().trim().length() == 0) {
				OwnOptionPane.showMessageDialog(parent,
						"No hay impresora activa",
						"Última Transacción Procesada",
						JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("OI");
			}
			final ImagenAccion img = new ImagenAccion(
					parent,
					"Última Transacción Procesada",
					ConfiguracionVU.iProcesando,
					new ProcesoImpresionVoucher(archivo), configuracion
							.getTop(), configuracion.getLeft());
			final Exception exc = img.getExcActivacion();
			if (exc != null) {
				log.error("error, lanza una excepcion previa", exc);
				// The exception message is used as a key into TablaMensajes; if the table gives no
				// text, the raw message is kept, so a message "XY" with no entry yields an
				// exception carrying "XY".
				String respuesta = TablaMensajes.getTextError(exc.getMessage());
				if (respuesta.length() == 0) {
					respuesta = exc.getMessage();
				}
				throw new VposUniversalException(respuesta);
			}
			// A fiscal printer type of 2 reports code KIA1 with its table text instead of "00".
			if (configuracion.getImpresoraFiscal() == 2) {
				// Impresiones fiscales
				vpos.setCodRespuesta("KIA1");
				vpos.setMensajeRespuesta(TablaMensajes.getTextError("KIA1"));
			} else {
				vpos.setCodRespuesta("00");
				vpos.setMensajeRespuesta("PROCESADO");
			}
			flagImpresion = false;
		} else {
			// With no printer and no pinpad printing, menu mode reports "OI", while non-menu mode
			// reports success without printing anything.
			if (configuracion.isMenuActivo()) {
				OwnOptionPane.showMessageDialog(parent,
						"No hay impresora activa",
						"Última Transacción Procesada",
						JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("OI");
			} else {				
				vpos.setCodRespuesta("00");
				vpos.setMensajeRespuesta("Procesada");
			}
		}
	}

	/**
	 * Non-static inner class, so activar reads the enclosing option's configuracion,
	 * configuracionPinpad and flagCierre.
	 */
	public class ProcesoImpresionVoucher extends AbstractClaseGenerica {
		private final Logger log = LogManager
		// @formatter:off
				.getLogger(UltimaTransaccionProcesada.ProcesoImpresionVoucher.class);
		// @formatter:on

		public ProcesoImpresionVoucher(final String pathArchivo)
				throws VposUniversalException {
			super(pathArchivo);
			log.info("constructor");
		}

		@Override
		public void activar() throws VposUniversalException {
			if (!UltimaTransaccionProcesada.this.configuracion.isImpresoraActiva() && vpos != null
					&& UltimaTransaccionProcesada.this.configuracionPinpad.isImprime()) {
				return;
			}
			String codRet = "";
			try {
				// The file is checked again here; if it is missing, nothing is printed and no
				// error is raised.
				if (UtilFile.existeArchivo(pathArchivo)) {
					// The local printer takes precedence; the pinpad call passes the negation of
					// flagCierre as its last argument.
					if (UltimaTransaccionProcesada.this.configuracion.isImpresoraActiva()) {
						codRet = ImpresorReportes.printVoucher(UltimaTransaccionProcesada.this.parent, pathArchivo,
								UltimaTransaccionProcesada.this.configuracion, false, false);
					} else {
						codRet = ImpresorReportes.printVoucher(pathArchivo,
								UltimaTransaccionProcesada.this.configuracionPinpad, vpos, false,
								!UltimaTransaccionProcesada.this.flagCierre);
					}
					// A non-empty code from printVoucher means failure, and throwing it lets
					// ImagenAccion hand it back to ejecutar.
					if (codRet.length() > 0) {
						throw new VposUniversalException(codRet);
					}
				}
			} catch (VposUniversalException e) {
				throw e;
			}
		}
	}

	/**
	 * @return the archivo
	 */
	public String getArchivo() {
		return archivo;
	}

}
