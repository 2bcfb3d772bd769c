/*
 * Runs a card operation chosen by opMetodo. procesar reads the card through a LecturaBanda shown
 * in an ImagenAccion window, looks up the card's bank in the BIN table, and rejects the card
 * unless ConfiguracionCards reports that bank as active. It then maps opMetodo to a resource
 * bundle and sends a Debito built with it. When the transaction is accepted and a printer or
 * printing pinpad is available, it prints the voucher named by vpos. The constructor builds a
 * ConfiguracionCards from the configuration path before procesar calls its static idOpcionActiva.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.Util;

/**
 * Clase para la definicion de una opcion de operaciones con tarjeta de debito
 */
public class OpcionCards extends AbstractOpcion {

	/**
	 * Logger de la clase
	 */
	private static final Logger log = LogManager.getLogger(OpcionCards.class);

	/**
	 * The constructor always overwrites this default; a null argument would make the first
	 * comparison in procesar throw.
	 */
	private String opMetodo = "consulta";

	/**
	 * Holds two empty slots followed by the vtid.
	 */
	private String[] datosAdicionales;

	

	/**
	 * Constructor 
	 * 
	 * @param parent
	 *            ventana padre
	 * @param configuracion
	 *            configuracion
	 * @throws VposUniversalException
	 */
	public OpcionCards(JFrame parent, ConfiguracionVU configuracion,
			String vtid, String cedula, String opMetodo)
			throws VposUniversalException {
		// The amount is left empty here; procesar sets montoRecibido itself.
		super(parent, configuracion, "", cedula);
		
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("vtid:" + vtid);
			log.debug("opMetodo:" + opMetodo);
		}
		this.opMetodo = opMetodo;
		datosAdicionales = new String[3];
		datosAdicionales[0] = "";
		datosAdicionales[1] = "";
		datosAdicionales[2] = vtid;
		datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");
		if (log.isDebugEnabled()) {
			log.debug("datosAdicionales[0]:" + datosAdicionales[0]);
		}
		
		// Los errores al cargar la configuracion de cards se registran y no detienen la construccion
		try {
			new ConfiguracionCards(ConfiguracionVU.getRutaConf());
		} catch (Exception e) {
			log.error("error al cargar la configuracion de cards", e);
		}
	}

	

	/**
	 * Metodo que lee la tarjeta, valida el banco y envia la transaccion
	 * segun el metodo de la opcion
	 * 
	 * @throws VposUniversalException
	 */
	@Override
	public boolean procesar() throws VposUniversalException {
		// The card read always starts with the fixed amount "100", not an amount from the caller.
		montoRecibido = "100";
		clase = new LecturaBanda(vpos, -1, montoRecibido, "", parent);
		opcionImagen = new ImagenAccion(parent, titulo,
				ConfiguracionVU.iDesliceChip, clase, configuracion.getTop(),
				configuracion.getLeft());
		// ImagenAccion reports a failed read through getExcActivacion instead of throwing, so the
		// failure is turned into an exception here with the same message.
		if (opcionImagen.getExcActivacion() != null) {
			log.fatal("error", opcionImagen.getExcActivacion());
			throw new VposUniversalException(opcionImagen.getExcActivacion()
					.getMessage());
		}
		numeroTarjeta = vpos.getNumeroTarjeta();
		// A card number of six digits or fewer gives an empty BIN, e.g. "4123456789" yields
		// "412345".
		binTarjeta = numeroTarjeta.length() > 6 ? numeroTarjeta.substring(0, 6) : "";

		 String banco = TablaBines.getBinesBanco(numeroTarjeta);
		
		tipoTarjeta = vpos.getTipoTarjeta();
		
		boolean valido=false;
		try {
			// Any exception from the bank check is printed and leaves valido false, so the card is
			// rejected with "AJ" just as an inactive bank would be.
			valido=ConfiguracionCards.idOpcionActiva(banco);
		}catch(Exception e) {
			e.printStackTrace();
		}
		if(!valido) {
			throw new VposUniversalException("AJ");
		}
		
		// "activacion" and "consultaLealtad" match in any case, while the other names must match
		// exactly, e.g. "cambiopin" falls through. An unmatched opMetodo, including the default
		// "consulta", leaves the name empty and the Debito is still sent.
		String nombreRecurso = "";

		// the API's names, and the options of the Cards admin dialog (DialogoAdministracion)
		if (opMetodo.equalsIgnoreCase("activacion")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ActivacionDebito";
		} else if (opMetodo.equals("cambioPIN") || opMetodo.equals("Pin")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CambioPinDebito";
		} else if (opMetodo.equals("canjeProducto")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CanjeProductoDebito";
		} else if (opMetodo.equalsIgnoreCase("consultaLealtad")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaLealtadDebito";
		} else if (opMetodo.equals("ConsultaCards") || opMetodo.equals("consultaPuntosCards")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaCardsDebito";
		} else if (opMetodo.equals("DevolucionAcreditacion")) {
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.DevolucionAcreditacionDebito";
		} 

		try {

				transaccion = new Debito(parent, vpos, configuracion, "",
						otrosDatos[0], nombreRecurso, "");
				transaccion.enviar();
		} catch (VposUniversalException e) {
			log.error(e.getMessage());
			// A blank message is replaced by code "B10"; a null message would throw
			// NullPointerException at trim.
			String mensaje = e.getMessage().trim();
			if (mensaje.length() == 0) {
				throw new VposUniversalException("B10");
			} else {
				throw e;
			}

		}
		// This step can only narrow the flag: if it is already set, it stays true only when the
		// transaction was accepted.
		if (flagImpresion) {
			if (log.isDebugEnabled()) {
				log.debug("transaccion:" + transaccion);
				if (transaccion != null) {
					log.debug("transaccion.isAceptar():"
							+ transaccion.isAceptar());
				}
			}
			if (transaccion != null) {
				flagImpresion = transaccion.isAceptar();
			}
		}
		// Printing also needs either an active printer or a pinpad configured to print.
		if (flagImpresion
				&& (configuracion.isImpresoraActiva() || configuracionPinpad
						.isImprime())) {
			ImagenAccion img = new ImagenAccion(parent,
					"Imprimiendo Voucher", ConfiguracionVU.iProcesando,
					new ProcesoImpresionVoucher(vpos.getNombreVoucher()),
					configuracion.getTop(), configuracion.getLeft());
			// The flag is cleared before the result is checked, so it ends false whether or not
			// printing failed.
			flagImpresion = false;
			Exception exc = img.getExcActivacion();
			if (exc != null) {
				log.fatal("error, lanza una excepcion previa", exc);
				// The error code is looked up in TablaMensajes; an empty lookup falls back to the
				// raw message.
				String respuesta = TablaMensajes
						.getTextError(exc.getMessage());
				if (respuesta.length() == 0) {
					respuesta = exc.getMessage();
				}
				throw new VposUniversalException(respuesta);
			}
		}
		return true;
	}


	@Override
	protected void ejecutar() throws VposUniversalException {
	}

}
