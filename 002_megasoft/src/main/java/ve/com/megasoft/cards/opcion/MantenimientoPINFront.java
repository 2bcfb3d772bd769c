/*
 * Runs a PIN maintenance option for CARDS debit cards. The constructor gets the card in one of two
 * ways: by a swipe read when no number is given, or by building track2 from the typed number and
 * expiry date, creating a pinpad driver first if vpos has none. It then rejects any card whose bin
 * does not map to the CARDS processes bank. ejecutar shows a dialog to pick the operation, maps
 * the choice to a resource bundle, sends a Debito transaction and, if it is accepted, prints the
 * voucher. State flows through inherited fields (vpos, clase, transaccion, flagImpresion), so the
 * constructor must complete before ejecutar runs.
 */
package ve.com.megasoft.cards.opcion;

import java.util.LinkedHashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.forma.DialogoMantenimientoPIN;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.util.TablaBines;

public class MantenimientoPINFront extends AbstractOpcion {

	private static final Logger log = LogManager.getLogger(MantenimientoPINFront.class);
	private static final String CARDS_PROCESOS = "CARDS-PROCESOS";
	
	private DatosTransaccion datosTxn = null;
	
	public MantenimientoPINFront(JFrame parent,
								 ConfiguracionVU configuracion,
								 String vtId,
								 String cedula,
							     String numeroTarjeta,
							     String fechaVcmto) throws VposUniversalException {

		super(parent, configuracion, "", cedula);
		log.info("constructor");

		ImageIcon imagenOpcion = null;
		// An empty number selects the swipe path: it sets the icon and makes LecturaBanda the
		// action class. Only this path gives imagenOpcion a value, so the ImagenAccion block below
		// runs only for swipes.
		if (numeroTarjeta.length() == 0) {
			// Sin numero de tarjeta
			imagenOpcion = ConfiguracionVU.iDesliceChip;
			clase = new LecturaBanda(vpos, -1, montoRecibido, parent);
			
		} else {
			// Ocultar Ultimos 4 digitos de la tarjeta
			LinkedHashMap<String, Boolean> campoEspecialVisible = null;
			campoEspecialVisible = configuracion.getCampoEspecialVisible();
			// The map returned by the configuration is changed and then set back, so the
			// last-digits field is hidden for the rest of this option.
			campoEspecialVisible.put("ultDigitosTarjeta", false);
			configuracion.setCampoEspecialVisible(campoEspecialVisible);
			
			
			// Este proceso se utiliza para lectura de bandas
			try {
				// A pinpad already attached to vpos is reused; a new one is built only when none
				// exists.
				if (vpos.getTarjeta() == null) {
					// Se crea el pinpad segun el tipo configurado (1 = Verifone, 4 = Ingenico)
					Pinpad tarjeta = null;
					
					try {
						// Any type other than 1 or 4 throws SerialConnectionException "NK". The
						// catch below rewraps it as VposUniversalException with the same message.
						switch (configuracionPinpad.getTipo()) {
							case 1:
								 tarjeta = new Verifone(configuracionPinpad,
										  				"", -1, montoRecibido, "", null); 
								break;
							case 4:
								 tarjeta = new Ingenico(configuracionPinpad,
								 						"", -1, montoRecibido, "", null); 
								break;
							default:
								log.fatal("lecturaBanda: Pinpad no definido. Excepcion NK");
								throw new SerialConnectionException("NK");
						}						

						vpos.setTarjeta(tarjeta);	
						
					} catch(Exception e ) {
						throw new VposUniversalException(e.getMessage());					
					}				
	    		}
			} catch (VPosException ex) {
				throw new VposUniversalException(ex.getMessage());
			}	    				
		}

		if (imagenOpcion != null) {
			opcionImagen = new ImagenAccion(parent, titulo, imagenOpcion, clase, configuracion.getTop(), configuracion.getLeft());
			// A failure during the swipe action is rethrown here, before any card data is read.
			if (opcionImagen.getExcActivacion() != null)
				throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());	
		}

		// leer los datos de la tarjeta
		try {
			if (numeroTarjeta.length() == 0) {
				// On the swipe path the PAN comes from the band that LecturaBanda read.
				numeroTarjeta = vpos.getBanda().getPan();
			} else {
				// Construir el track2 a partir del numero y la fecha de vencimiento
				String track2 = DatosProcesosCards.construirTrack2(numeroTarjeta, fechaVcmto);
				
				// The built band is marked for a swipe-style PIN block and typed 'D'. It is stored
				// in vpos with the number and type, so the Debito sent later uses them.
				Banda banda = new Banda("", track2, "000", false);
				banda.setPinblockSwipe(true);
	        	banda.setTipoTarjeta('D');
	        	
	      		vpos.setBanda(banda);
	    		vpos.setNumeroTarjeta(numeroTarjeta);
	    		vpos.setTipoTarjeta(banda.getTipoTarjeta());					
			}
		} catch (Exception e) {
			throw new VposUniversalException(e.getMessage());	
		}

		// si el banco no corresponde a CARDS no puede avanzar
		String banco = TablaBines.getBinesBanco(numeroTarjeta);
		// Checked after either path; only bins mapped to "CARDS-PROCESOS" may continue.
		if (! banco.equals(CARDS_PROCESOS)) {
			throw new VposUniversalException("Tarjeta inválida o bin no definido");
		}
	
		seccion = "CARDS-PROCESOS-PIN";
	}
	
	@Override
	protected void ejecutar() throws VposUniversalException {

		// visualizar el menu de dialogo
		DialogoMantenimientoPIN		menuPIN = null;
		String opcionSeleccionada = "";
		// A dialog failure is stored in excOpcion rather than thrown, and the method returns
		// without sending a transaction.
		try {
			menuPIN = new DialogoMantenimientoPIN(parent, configuracion);
			if (menuPIN.getExcMenu() != null)
				throw menuPIN.getExcMenu();
			opcionSeleccionada = menuPIN.getOpcionSeleccionada();
		} catch (VposUniversalException e) {
			excOpcion = e;
			return;
		}
		
		// Parametros a pasar al servidor
		String nombreRecurso = "";
		
		// Matching is a case-insensitive substring test in this order. A choice that matches none
		// leaves nombreRecurso empty.
		if (opcionSeleccionada.toLowerCase().indexOf("activacion") > -1)
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ActivacionDebito";
		else if (opcionSeleccionada.toLowerCase().indexOf("cambiopincards") > -1)
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CambioPinCardsDebito";
		else if (opcionSeleccionada.toLowerCase().indexOf("resetpincards") > -1)
			nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ResetPinCardsDebito";

			
		try {
			transaccion = new Debito(parent, vpos, configuracion, "", otrosDatos[0], nombreRecurso, "");
			transaccion.enviar();
		} catch (VposUniversalException e) {
						
			log.error(e.getMessage());
			String mensaje = e.getMessage().trim();

			// An error with a blank or whitespace-only message is replaced by code "B10"; any
			// other error propagates unchanged.
			if (mensaje.length() == 0)
				throw new VposUniversalException("B10");
			else
				throw e;
		}

		if (flagImpresion) {
			if (log.isDebugEnabled()) {
				log.debug("transaccion:" +transaccion);
				if (transaccion != null) {
					log.debug("transaccion.isAceptar():" +transaccion.isAceptar());	
				}
			}
			// Printing remains enabled only when the transaction was accepted.
			if (transaccion != null)
				flagImpresion = transaccion.isAceptar();
		}
		
		if (flagImpresion) {
			if (configuracion.isImpresoraActiva() || configuracionPinpad.isImprime()) {
				ImagenAccion img = new ImagenAccion(parent,
						"Imprimiendo Voucher",
						ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(vpos.getNombreVoucher()),
						configuracion.getTop(),
						configuracion.getLeft());

				// Cleared as soon as the print action has run, whether or not it failed.
				flagImpresion = false;
				
				Exception exc = img.getExcActivacion(); 
				if (exc != null) {
					log.fatal("error, lanza una excepcion previa", exc);
					// The error code is translated through TablaMensajes; an empty translation
					// falls back to the raw message.
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if (respuesta.length() == 0)
						respuesta = exc.getMessage();
					
					throw new VposUniversalException(respuesta);
				}
			}
		}
	}

}
