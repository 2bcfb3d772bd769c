/*
 * Reprints the voucher of the last approved transaction, read from "vpos.txt" under the configured
 * path. ejecutar rejects the request when the file is missing or no printer is usable. It then
 * runs ProcesoImpresionVoucher under an ImagenAccion screen and turns any error into a message
 * from TablaMensajes. On success it records a response code in vpos. The inner class prints either
 * on the configured printer or through the pinpad.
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

public class UltimaTransaccion extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(UltimaTransaccion.class);

	private transient String archivo;

	public UltimaTransaccion(JFrame pparent, ConfiguracionVU pconfiguracion) throws VposUniversalException {
		super(pparent, pconfiguracion, "", "");
		log.info("constructor");
		// getPath() is concatenated without a separator, so it must already end with one.
		archivo = vpos.getSistConfiguracion().getPath() + "vpos.txt";
		vpos.setFormDialogoBase(parent);
		DatosDonacion.apagarOpcionesActivas();
	}

	protected void ejecutar() throws VposUniversalException{

		// A missing voucher clears archivo and always ends in "OK"; the message dialog appears
		// only when the menu is active.
		if (!UtilFile.existeArchivo(archivo)) {
			archivo = "";

			if (configuracion.isMenuActivo()) {
				OwnOptionPane.showMessageDialog(parent,
						"No existe voucher de última transacción aprobada", "Última Transacción Aprobada",
						JOptionPane.INFORMATION_MESSAGE);
			}

			throw new VposUniversalException("OK");
		}else if (!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()){
			if (configuracion.isMenuActivo()){
				OwnOptionPane.showMessageDialog(parent,"No hay impresora activa", 
						"Última Transacción Aprobada", JOptionPane.INFORMATION_MESSAGE);
				throw new VposUniversalException("OI");
			}else{
				vpos.setCodRespuesta("00");
				vpos.setMensajeRespuesta("Procesada");
				return;
			}
		}else if (configuracion.getNombreImpresora().trim().length()==0){
			OwnOptionPane.showMessageDialog(parent,"No hay impresora activa", 
					"Última Transacción Aprobada", JOptionPane.INFORMATION_MESSAGE);
			throw new VposUniversalException("OI");
		}

		ImagenAccion img = new ImagenAccion(parent, "Última Transacción Aprobada",
				ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(archivo),
				configuracion.getTop(), configuracion
						.getLeft());


		Exception exc = img.getExcActivacion();
		if (exc != null) {
			log.error("error, lanza una excepcion previa", exc);
			
			// The error code is looked up as message text; an empty lookup falls back to the raw
			// exception message.
			String respuesta = TablaMensajes.getTextError(exc.getMessage());
			if (respuesta.length() == 0) {
				respuesta = exc.getMessage();
			}
			throw new VposUniversalException(respuesta);
		} else {
			// Fiscal printer type 2 reports "KIA1" with its table text instead of
			// "00"/"PROCESADO".
			if (configuracion.getImpresoraFiscal()==2) {
				vpos.setCodRespuesta("KIA1");
				vpos.setMensajeRespuesta(TablaMensajes.getTextError("KIA1"));
				
				
			} 

			if (configuracion.getImpresoraFiscal()!=2) {
				vpos.setCodRespuesta("00");
				vpos.setMensajeRespuesta("PROCESADO");
			}
		}

		// Reached only on success; every early return or exception above leaves flagImpresion
		// unchanged.
		flagImpresion = false;
	}

	/**
	 * Printing task run by the ImagenAccion screen; it reads the outer option's printer and pinpad
	 * settings and its flags.
	 */
	public class ProcesoImpresionVoucher extends AbstractClaseGenerica {
		private final Logger log = LogManager.getLogger(ProcesoImpresionVoucher.class);

		public ProcesoImpresionVoucher(String ppathArchivo)	throws VposUniversalException {
			super(ppathArchivo);
			log.info("constructor");
		}

		public void activar() throws VposUniversalException{
			// el pinpad imprime por su cuenta cuando no hay impresora activa
			if (!UltimaTransaccion.this.configuracion.isImpresoraActiva() && vpos !=null
					&& UltimaTransaccion.this.configuracionPinpad.isImprime())
				return;
			String codRet = ""; 
			// A missing file prints nothing and raises no error here.
			if (UtilFile.existeArchivo(pathArchivo)) {
				if (UltimaTransaccion.this.configuracion.isImpresoraActiva()){
					codRet = ImpresorReportes.printVoucher(UltimaTransaccion.this.parent, pathArchivo,
							UltimaTransaccion.this.configuracion, false, false);
				}else{
					// The pinpad path passes the negation of the outer flagCierre.
					codRet = ImpresorReportes.printVoucher(pathArchivo, UltimaTransaccion.this.configuracionPinpad,
							vpos, false, !UltimaTransaccion.this.flagCierre);
				}
				
				// A non-empty code returned by the printer is raised as the exception's message.
				if (codRet.length() > 0) { 
					throw new VposUniversalException(codRet);
				}
			}
		}
	}


	
	
	
	/**
	 * Holds the voucher path, or "" once ejecutar has found no file.
	 */
	public String getArchivo() {
		return archivo;
	}

}
