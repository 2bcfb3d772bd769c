/*
 * Handles a card inquiry. The constructor reads the card by swipe or chip and derives the bank
 * from the BIN table. It fails with AX unless that bank's -CONSULTA section is active in
 * configuration. definirOpcion opens the sub-menu for that section and takes the amount and any
 * cedula from the dialog. ejecutar sends transaccion when it is not null and rethrows any error
 * left by the card read.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.TablaBines;

public class ConsultaFront extends AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(ConsultaFront.class);

	public ConsultaFront(JFrame parent, ConfiguracionVU configuracion, String montoRecibido, String numeroCedula) throws VposUniversalException {
		super(parent, configuracion, montoRecibido, numeroCedula);
		log.info("constructor");
		
		DatosDonacion.apagarOpcionesActivas();

		// The reader is created with mode -1 and runs behind the swipe-or-chip image; a read error
		// aborts the constructor.
		clase = new LecturaBanda(vpos, -1);
		
		opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDesliceChip, clase, configuracion.getTop(), configuracion.getLeft());
		if (opcionImagen.getExcActivacion() != null) {
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}		
		// The card number is only available in vpos after the read, so this must follow the
		// ImagenAccion check.
		this.definirTipoTarjeta(vpos.getNumeroTarjeta());
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		if(log.isDebugEnabled()){
			log.debug("transaccion:" + transaccion);
		}
		if (transaccion != null) {
			transaccion.enviar();
		}
		if (opcionImagen.getExcActivacion() != null) {
			log.error("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
		}
	}
	
	private void definirTipoTarjeta(String tarjeta) throws VposUniversalException {
		if(log.isDebugEnabled()){
			log.debug("tarjeta:" + tarjeta);
		}
		numeroTarjeta = tarjeta;
		// Only numbers longer than six characters yield a BIN; a 16-digit number keeps its first
		// six digits, while six or fewer leave binTarjeta empty.
		binTarjeta = (tarjeta.length() > 6 ? tarjeta.substring(0, 6) : "");
		String banco = TablaBines.getBinesBanco(numeroTarjeta);
		tipoTarjeta = vpos.getTipoTarjeta();
		// For bank code B the section is B-CONSULTA and must be active; an empty bank code goes
		// straight to the AX rejection.
		if (!"".equals(banco) && configuracion.isBancoActivo(banco + "-CONSULTA")) {
			seccion = banco + "-CONSULTA";
			if(log.isDebugEnabled()){
				log.debug("seccion:" + seccion);
			}
			return;
		}
		String mensaje = TablaMensajes.getTextError("AX") + " ADQUIRIENTE: " + banco;
		log.error("AX : " + mensaje);
		// seccion is cleared before the error dialog so no earlier section remains set.
		seccion = "";
		OwnOptionPane.showMessageDialog(parent, mensaje, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
		throw new VposUniversalException("AX");
	}

	// sobrescribiendo el metodo definirOpcion
	@Override
	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
	
		// The sub-menu uses the section chosen in the constructor; a menu error aborts before the
		// amount or cedula are read.
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			log.error("error", excOpcion);
			throw new VposUniversalException(excOpcion.getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		// The cedula is replaced only when the dialog returned a transaction.
		if (dsmSubOpciones.getT() != null) {
			numeroCedula = dsmSubOpciones.getT().getCedula();
			if(log.isDebugEnabled()){
				log.debug("numeroCedula:" + numeroCedula);
			}
		}
	}
}
