/*
 * Runs a Petro Qpon purchase as up to three stages: a purchase request, a verification and a
 * confirmation, all working on one DatosPetro record. The constructor loads the system and Petro
 * configurations, sets the capture mode, and stores the optional cedula and the parsed fiat
 * amount. procesar calls ejecutar, then prints the voucher when a printer is active and a voucher
 * path exists, and finally rethrows any stage failure kept in excOpcion. A purchase answered with
 * a code other than "00" is recorded in datosTransaccion and ends the flow without verification or
 * confirmation.
 */
package ve.com.megasoft.petro.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.txn.CompraPetroQponTxn;
import ve.com.megasoft.petro.txn.ConfirmacionPetroQponTxn;
import ve.com.megasoft.petro.txn.VerificacionPetroQponTxn;
import ve.com.megasoft.petro.util.TimerInactividadPetro;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

@SuppressWarnings("serial")
public class PetroQponFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PetroQponFront.class);
	private ConfiguracionVP sistConfiguracion = null;
	/**
	 * Purchase record shared across stages; ejecutar replaces it with the object returned by the
	 * purchase request.
	 */
	private DatosPetro datosPetro = new DatosPetro();
	/**
	 * Cloned number format, reused in ejecutar for both the fiat and the crypto amounts.
	 */
	private DecimalFormat df = null;
	private ImagenAccion imgImpresion = null;
	
	
	public PetroQponFront(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula,
			String vtId) throws VposUniversalException
	{
		super(parent);
		log.info("constructor - 2");

		// On any failure here the constructor throws a VposUniversalException carrying the cause's
		// message.
		try 
		{
			this.sistConfiguracion = ConfiguracionVP.getInstance();
			
			// Loads the Petro configuration using the configuration route held by the system
			// configuration.
			ConfiguracionPetro.getInstance(sistConfiguracion.getRutaConf());
			
			// modoCaptura is static on ConfiguracionPetro, so this value applies to every later
			// reader, not only to this instance.
			ConfiguracionPetro.modoCaptura = 2;
			
		}
		catch (Exception e) 
		{
			log.error("", e);
			throw new VposUniversalException(e.getMessage());
		}
		
		this.vtId = vtId;
		// A blank cedula leaves datosPetro without one; cedula and monto must not be null, since
		// trim would throw.
		if (cedula.trim().length() > 0) 
		{
			this.datosPetro.setCedula(cedula);
		}
		
		Double montoCompra = 0.0;
		// A blank amount keeps 0.0 as the fiat amount.
		if (monto.trim().length() > 0) 
		{
			montoCompra = Conversion.formatMontoDouble(monto);
		}
		
	
		datosPetro.setMontoFiat(montoCompra);
		datosPetro.setVtId(vtId);
		
		// Sets the inactivity timer from the Petro configuration loaded above.
		TimerInactividadPetro.setValSistema(ConfiguracionPetro.timerTransacripcion);
		
		DatosDonacion.inicializarValores();
	}

	@Override
	public boolean procesar() throws VposUniversalException 
	{
		// The condition holds exactly when the configuration is not activated, whatever vtId
		// contains; then the configured terminal id replaces the given one, while datosPetro keeps
		// the value set in the constructor.
		if ((!this.sistConfiguracion.isActivada() || this.vtId.length() > 0) && !this.sistConfiguracion.isActivada()) 
		{
			this.vtId = this.sistConfiguracion.getVtId(); 
		}
		
		// Failures thrown by ejecutar are kept and suppress printing; those recorded inside
		// ejecutar leave flagImpresion unchanged.
		try 
		{
			
			this.ejecutar();
		}
		catch (VposUniversalException sv) 
		{
			
			this.excOpcion = sv;
			this.flagImpresion = false;
		}
		
		if (this.flagImpresion) 
		{
		
			/* Verifica si tiene impresora */
			if (this.configuracion.isImpresoraActiva() && this.datosPetro.getPathVoucher().length() != 0) 
			{
				this.flagImpresion = true;
			} 
			else 
			{
				this.flagImpresion = false;
			}
			
			/* Si tiene Impresora Activada Imprime el Voucher. */
			if (this.flagImpresion) 
			{
				
				// The print job is handed to an ImagenAccion window with the voucher path, and
				// flagImpresion is cleared once it has been started.
				this.imgImpresion = new ImagenAccion(this.parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando,
						new ProcesoImpresionVoucher(this.datosPetro.getPathVoucher()), this.configuracion.getTop(),
						this.configuracion.getLeft());
				
				this.flagImpresion = false;
				
				Exception exc = this.imgImpresion.getExcActivacion();
				
				if (exc != null) 
				{
					
					// A print error is mapped through TablaMensajes, with the raw message as
					// fallback, and is thrown ahead of any stage failure kept in excOpcion.
					String respuesta = TablaMensajes.getTextError(exc.getMessage());
					if (respuesta.length() == 0) 
					{
						respuesta = exc.getMessage();
					}
					throw new VposUniversalException(respuesta);
				}
			}
		}

		// Any stage failure, thrown or recorded, surfaces here as a new exception carrying only
		// its message.
		if (this.excOpcion != null) 
		{
			throw new VposUniversalException(this.excOpcion.getMessage());
		}
		
		return true;
	}

	/**
	 * Sends the purchase first; an error from getExcCripto is kept in excOpcion and stops the
	 * flow, and a non-approved response also stops it after being copied into datosTransaccion.
	 * Only an approved purchase goes on to verification and then confirmation, each of which stops
	 * the flow on a getExcPresidents error.
	 */
	@Override
	protected void ejecutar() throws VposUniversalException 
	{
		CompraPetroQponTxn transaccion = null;

		/* Enviando la transferencia Compra. */
		try {
			transaccion = new CompraPetroQponTxn(parent, configuracion, datosPetro);

			transaccion.enviar();

			// Verification and confirmation must use the record returned here.
			this.datosPetro = transaccion.getDatosPetro();
			
			if (transaccion.getExcCripto() != null) {
				this.excOpcion = new VposUniversalException(transaccion.getExcCripto().getMessage());
				return;
			}
			
		} catch (VposUniversalException ve) {
			log.error("", ve);
			throw ve;
		} finally {
			if (transaccion != null) {
				transaccion = null;
			}
		}
		
		// Declined path: the response is recorded without reference or acquirer fields and
		// excOpcion is not set here, so this outcome reaches the caller only through
		// datosTransaccion.
		if (!datosPetro.getCodRespuesta().equals("00")) 
		{
			
			String data = "";

			/* Seteando los datos en transaccion. */
			this.datosTransaccion.setCodRespuesta(datosPetro.getCodRespuesta());
			this.datosTransaccion.setMensajeRespuesta(datosPetro.getMensajeRespuesta());
			this.datosTransaccion.setTipoTransaccion("166");
			this.datosTransaccion.setTipoProducto("PETRO");
			this.datosTransaccion.setTerminalVirtual(datosPetro.getVtId());
			this.datosTransaccion.setNombreVoucher(datosPetro.getPathVoucher());
			this.datosTransaccion.setCopiaVoucher(datosPetro.isSoloVoucherCliente());

			try {
				// Commas and dots are stripped from the formatted fiat amount, so a formatted
				// "1,234.50" becomes "123450"; if anything here throws, the amount is stored as an
				// empty string.
				this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();

				data = df.format(datosPetro.getMontoFiat());
				data = Util.replace(data, ",", "");
				data = Util.replace(data, ".", "");

			} catch (Exception e) {

			}

			this.datosTransaccion.setMontoTransaccion(data);
			this.datosTransaccion.setTipoMonedaFiat(datosPetro.getTipoMonedaFiat() + "");
			this.datosTransaccion.setDescrMonedaFiat(datosPetro.getDescrMonedaFiat());

			try {
				// The crypto amount is formatted with a clone of the Petro numeric format and
				// keeps its separators.
				this.df = (DecimalFormat) ConfiguracionPetro.getFormatoNumericoCripto().clone();
				data = df.format(datosPetro.getMontoCriptomoneda());

			} catch (Exception e) {

			}

			this.datosTransaccion.setMontoCriptomoneda(data);
			this.datosTransaccion.setTipoCriptomoneda(datosPetro.getTipoCriptomoneda() + "");
			this.datosTransaccion.setDescrCriptomoneda(datosPetro.getDescrCriptomoneda());
			this.datosTransaccion.setFechaTransaccion(datosPetro.getFechaMs());
			this.datosTransaccion.setHoraTransaccion(datosPetro.getHoraMs());
			this.datosTransaccion.setNumSeq(datosPetro.getNumSeq());
			
			return;
		}
		
		/* Proceso de Verificacion */
		VerificacionPetroQponTxn transaccionBanco = null;

		/* Enviando la transferencia Compra. */
		try {
			// Verification receives the updated record; an error it reports ends the flow before
			// confirmation is sent.
			transaccionBanco = new VerificacionPetroQponTxn(parent, configuracion, datosPetro);

			transaccionBanco.enviar();

			if (transaccionBanco.getExcPresidents() != null) {
				this.excOpcion = new VposUniversalException(transaccionBanco.getExcPresidents().getMessage());
				return;
			}

		} catch (VposUniversalException ve) {
			log.error("", ve);
			throw ve;
		} finally {
			if (transaccionBanco != null) {
				transaccionBanco = null;
			}
		}

		/* Proceso de Confirmacion */
		ConfirmacionPetroQponTxn transaccionConfirmacion = null;

		/* Enviando la transferencia Compra. */
		try {
			// Confirmation also receives the system configuration; once it succeeds, the
			// transaction data is copied below.
			transaccionConfirmacion = new ConfirmacionPetroQponTxn(parent, configuracion, sistConfiguracion, datosPetro);

			transaccionConfirmacion.enviar();

			if (transaccionConfirmacion.getExcPresidents() != null) {
				this.excOpcion = new VposUniversalException(transaccionConfirmacion.getExcPresidents().getMessage());
				return;
			}

			String data = "";

			/* Seteando los datos en transaccion. */
			this.datosTransaccion.setCodRespuesta(datosPetro.getCodRespuesta());
			this.datosTransaccion.setMensajeRespuesta(datosPetro.getMensajeRespuesta());
			this.datosTransaccion.setTipoTransaccion("166");
			this.datosTransaccion.setTipoProducto("PETRO");
			this.datosTransaccion.setTerminalVirtual(datosPetro.getVtId());
			this.datosTransaccion.setNombreVoucher(datosPetro.getPathVoucher());
			this.datosTransaccion.setCopiaVoucher(datosPetro.isSoloVoucherCliente());

			try {
				// Same digit-only fiat amount as on the declined path, with an empty string if
				// formatting throws.
				this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();

				data = df.format(datosPetro.getMontoFiat());
				data = Util.replace(data, ",", "");
				data = Util.replace(data, ".", "");

			} catch (Exception e) {

			}

			this.datosTransaccion.setMontoTransaccion(data);
			// The fiat currency type and description are read here from getTipoMoneda and
			// getDescrMoneda, not from the getTipoMonedaFiat pair used on the declined path.
			this.datosTransaccion.setTipoMonedaFiat(datosPetro.getTipoMoneda() + "");
			this.datosTransaccion.setDescrMonedaFiat(datosPetro.getDescrMoneda());

			try {
				this.df = (DecimalFormat) ConfiguracionPetro.getFormatoNumericoCripto().clone();
				data = df.format(datosPetro.getMontoCriptomoneda());

			} catch (Exception e) {

			}

			this.datosTransaccion.setMontoCriptomoneda(data);
			this.datosTransaccion.setTipoCriptomoneda(datosPetro.getTipoCriptomoneda() + "");
			this.datosTransaccion.setDescrCriptomoneda(datosPetro.getDescrCriptomoneda());
			this.datosTransaccion.setFechaTransaccion(datosPetro.getFechaMs());
			this.datosTransaccion.setHoraTransaccion(datosPetro.getHoraMs());
			this.datosTransaccion.setNumSeq(datosPetro.getNumSeq());

			// Reference, authorizer, acquirer, batch, affiliation and terminal fields are filled
			// only for the approved response code "00".
			if (datosPetro.getCodRespuesta().equals("00")) {
				this.datosTransaccion.setNumeroReferencia(datosPetro.getReferenciaCripto());
				this.datosTransaccion.setNombreAutorizador(datosPetro.getAuthName());
				this.datosTransaccion.setCodigoAdquiriente(datosPetro.getCodigoAdquiriente());
				this.datosTransaccion.setNombreAdquiriente(datosPetro.getNombreAdquriente());
				this.datosTransaccion.setNumeroLote(datosPetro.getLote() + "");
				this.datosTransaccion.setCodigoAfiliacion(datosPetro.getAfiliacion());
				this.datosTransaccion.setTid(datosPetro.getTerminal());
			}

		} catch (VposUniversalException ve) {
			log.error("", ve);
			throw ve;
		} finally {
			if (transaccionConfirmacion != null) {
				transaccionConfirmacion = null;
			}
		}
	}
}
