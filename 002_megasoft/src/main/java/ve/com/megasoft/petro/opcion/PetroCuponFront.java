/*
 * Front-end option for a Petro coupon purchase. The constructor loads the system configuration,
 * stores the fiat amount and vtId in datosPetro, fixes the purchase resource bundle and origin
 * code 172, and resets the Petro inactivity timer. procesar settles vtId, then runs ejecutar,
 * which sends three transactions in order: preauthorization, wallet, then confirmation. All three
 * work on the same datosPetro, and the confirmation results are copied into datosTransaccion. A
 * failure reported through getExcCrypto stops the chain and is stored in excOpcion. procesar
 * rethrows it only after the optional voucher printing step.
 */
package ve.com.megasoft.petro.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.txn.CompraPetroTxn;
import ve.com.megasoft.petro.txn.PetroCompraPreautorizacion;
import ve.com.megasoft.petro.txn.PetroCompraWallet;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

public class PetroCuponFront extends AbstractOpcion {

	private static final Logger log = LogManager
			.getLogger(PetroCuponFront.class);
	private ConfiguracionVP sistConfiguracion = null;
	private DatosPetro datosPetro = new DatosPetro();
	private ImagenAccion imgImpresion = null;

	private DecimalFormat df = null;
	private int transOrigen = -1;
	private String resourceFile = "";
	private String resourceFileCompra = "ve.com.megasoft.petro.resources.bundles.CompraPetro";

	public PetroCuponFront(JFrame parent, ConfiguracionVU configuracion,
			String monto, String vtId) throws VposUniversalException {
		super(parent);

		log.info("constructor - 2");

		try {

			this.sistConfiguracion = ConfiguracionVP.getInstance();

		} catch (Exception e) {

			// On failure the constructor throws, so the option is not built.
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		
		this.vtId = vtId;

		Double montoFiat = 0.0;
		// A blank or all-space amount leaves 0.0. A null monto throws from trim.
		if (monto.trim().length() > 0) {
			montoFiat = Conversion.formatMontoDouble(monto);
		}
		datosPetro.setMontoFiat(montoFiat);		
		
		datosPetro.setVtId(vtId);	
		
		// Recurso tipo compra
		resourceFile = resourceFileCompra;
		// Origin code handed to the preauthorization transaction, paired with the purchase bundle
		// set above.
		transOrigen = 172;

		// Resetear timerInactividad
		TimerInactividadPetro.setValSistema(ConfiguracionPetro.timerTransacripcion);
		
		DatosDonacion.inicializarValores();
	}

	@Override
	public boolean procesar() throws VposUniversalException {

		// Three cases. If activated with an empty vtId, nothing changes. If activated with a vtId,
		// the given one is kept. If not activated, vtId is replaced by the configured one.
		if (sistConfiguracion.isActivada() && vtId.length() <= 0){


		}else{

			if (sistConfiguracion.isActivada()){

			}else{
				
				vtId = sistConfiguracion.getVtId();
			}

		}

		try {
			
			ejecutar();
			
		} catch (VposUniversalException e) {
			
			excOpcion = e;
			flagImpresion = false;
		}
		
		// A voucher is printed only when ejecutar did not throw, the printer is active and a
		// voucher path exists. Returns through getExcCrypto leave the flag untouched, so they
		// still reach this check.
		if (flagImpresion) {
			
			if (!configuracion.isImpresoraActiva() || datosPetro.getPathVoucher().length() == 0) {
				flagImpresion = false;
			}
			
			if (flagImpresion){
			
				imgImpresion = new ImagenAccion(parent, "Imprimiendo Voucher",
						ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(datosPetro.getPathVoucher()),
						configuracion.getTop(), configuracion.getLeft());
					
				// Cleared right after the print action, so the voucher is not printed again. Any
				// error is then read back from getExcActivacion.
				flagImpresion = false;
				
				Exception exc = imgImpresion.getExcActivacion();
				
				if (exc != null) {
	
					String respuesta = TablaMensajes.getTextError(exc
							.getMessage());
					
					// Falls back to the raw exception message when the message table has no text
					// for it.
					if (respuesta.length() == 0) {
						respuesta = exc.getMessage();
					}
					// A printing error is thrown here, which means excOpcion is not rethrown below
					// in that case.
					throw new VposUniversalException(respuesta);
				}
			}
		}

		if (excOpcion != null) {
			throw new VposUniversalException(excOpcion.getMessage());
		}

		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {

		////////////////////////////////////////////////////////////////
		// TRANSACCION Preautorizacion
		////////////////////////////////////////////////////////////////
		PetroCompraPreautorizacion transaccionPreautorizacion = null;

		try {

			transaccionPreautorizacion = new PetroCompraPreautorizacion(parent, configuracion,
					resourceFile, datosPetro, transOrigen);
			transaccionPreautorizacion.enviar();
			datosPetro = transaccionPreautorizacion.getDatosPetro();

			// Only this failure path copies the response code and message into datosTransaccion.
			// The wallet and confirmation failure paths return without doing so.
			if (transaccionPreautorizacion.getExcCrypto() != null) {
				excOpcion = new VposUniversalException(transaccionPreautorizacion.getExcCrypto().getMessage());
				datosTransaccion.setCodRespuesta(datosPetro.getCodRespuesta());
				datosTransaccion.setMensajeRespuesta(datosPetro.getMensajeRespuesta());
			    return;
			}

		} catch (VPosException e) {

			log.error("", e);

			// The host's response is copied only when the exception message is that same response
			// code, meaning the failure came from a host reply.
			if (datosPetro.getCodRespuesta().equals(e.getMessage())) {
				datosTransaccion.setCodRespuesta(
						datosPetro.getCodRespuesta());
				datosTransaccion
						.setMensajeRespuesta(
								datosPetro.getMensajeRespuesta());

			}

			throw new VposUniversalException(e.getMessage());
			
		} finally {
			// Only drops the local reference; no resources are released.
			if (transaccionPreautorizacion != null) {
				transaccionPreautorizacion = null;
			}
		}

		////////////////////////////////////////////////////////////////
		// TRANSACCION Wallet
		////////////////////////////////////////////////////////////////
		PetroCompraWallet transaccionWallet = null;
				
		try {			

			transaccionWallet = new PetroCompraWallet(parent, configuracion, datosPetro);
			transaccionWallet.enviar();	
						
			if (transaccionWallet.getExcCrypto() != null) {
				excOpcion = new VposUniversalException(transaccionWallet.getExcCrypto().getMessage());
			    return;
			}
			

		} catch (VposUniversalException e) {

			log.error("", e);
			
			throw e;
			
		} finally {
			if (transaccionWallet != null) {
				transaccionWallet = null;
			}
		}	
		
		////////////////////////////////////////////////////////////////////////////
		// TRANSACCION Confirmacion (Compra)
		///////////////////////////////////////////////////////////////////////////
		CompraPetroTxn transaccionConfirmacion = null;

		try {

			// Confirmacion con el Host
			transaccionConfirmacion = new CompraPetroTxn(parent, configuracion,
					sistConfiguracion, datosPetro);
			
			transaccionConfirmacion.enviar();
			
			if (transaccionConfirmacion.getExcCrypto() != null) {
				excOpcion = new VposUniversalException(transaccionConfirmacion.getExcCrypto().getMessage());
			    return;
			}			
			
			// Actualizar datos de transaccion

			String data = "";
			
			datosTransaccion.setCodRespuesta(datosPetro
					.getCodRespuesta());
			datosTransaccion.setMensajeRespuesta(datosPetro
					.getMensajeRespuesta());
			datosTransaccion
					.setTipoTransaccion("166");
			datosTransaccion.setTipoProducto("PETRO");
			
			// Codigo vtId
			datosTransaccion.setTerminalVirtual(datosPetro.getVtId());

			datosTransaccion.setNombreVoucher(datosPetro
					.getPathVoucher());
						
			// Decide si se sera la impresion del cliente o combina					
			datosTransaccion.setCopiaVoucher(datosPetro.isSoloVoucherCliente());			
			
			// Formats the fiat amount with a clone of the configured amount format, then strips
			// both "," and ".", leaving digits only. For example, a formatted "1.234,50" becomes
			// "123450". If formatting throws, the amount stays an empty string.
			try {
				df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
				data = df.format(datosPetro.getMontoFiat());

				data = Util.replace(data, ",", "");
				data = Util.replace(data, ".", "");
			} catch (Exception e) {

			}
			datosTransaccion.setMontoTransaccion(data);
			datosTransaccion.setTipoMonedaFiat(datosPetro
					.getTipoMonedaFiat() + "");
			datosTransaccion.setDescrMonedaFiat(datosPetro
					.getDescrMonedaFiat());

			try {
				// Uses a clone of the crypto format, as the fiat step above does.
				df = (DecimalFormat) ConfiguracionPetro.getFormatoNumericoCripto().clone();
				data = df.format(datosPetro.getMontoCriptomoneda());
			} catch (Exception e) {

			}
			datosTransaccion.setMontoCriptomoneda(data);

			datosTransaccion.setTipoCriptomoneda(datosPetro
					.getTipoCriptomoneda() + "");
			datosTransaccion.setDescrCriptomoneda(datosPetro
					.getDescrCriptomoneda());

			datosTransaccion
					.setFechaTransaccion(datosPetro
							.getFechaMs());
			datosTransaccion
					.setHoraTransaccion(datosPetro
							.getHoraMs());
			datosTransaccion.setNumSeq(datosPetro
					.getNumSeq());

			// Reference, authorizer, acquirer, batch, affiliation and terminal data are copied
			// only for the approval code "00". Other codes leave those fields as they were.
			if (datosPetro.getCodRespuesta().equals("00")) {

				datosTransaccion
						.setNumeroReferencia(datosPetro
								.getReferenciaCripto());
				datosTransaccion
						.setNombreAutorizador(datosPetro
								.getAuthName());
				
				// Agregar numLote para voucher
				datosTransaccion
						.setCodigoAdquiriente(datosPetro
								.getCodigoAdquiriente());
				datosTransaccion
						.setNombreAdquiriente(datosPetro
								.getNombreAdquriente());
				datosTransaccion
						.setNumeroLote(
								datosPetro.getLote() + "");
				datosTransaccion
						.setCodigoAfiliacion(datosPetro
								.getAfiliacion());
				datosTransaccion
						.setTid(datosPetro.getTerminal());

			}

		} catch (VposUniversalException e) {
			
			log.error("", e);
			
			throw e;
			
		} finally {
			if (transaccionConfirmacion != null) {
				transaccionConfirmacion = null;
			}
		}

	}	
	
}
