/*
 * Validates the fields of a Petro payment request given to the constructor, then runs either a
 * payment creation (code 165) or a purchase confirmation (code 166) against the host through an
 * AbstractProceso, and exposes the resulting response data through getters. procesar must run
 * before the getters mean anything: validar fills datosPetro, the chosen process hands back its
 * own DatosPetro, and every getter reads from that object. Errors caught inside a process are kept
 * in excOpcion, turned into a response code and message on datosPetro, and then rethrown from
 * procesar as a new VPosException with the same message.
 */
package ve.com.megasoft.petro.opcion;

import java.text.DecimalFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.petro.procesos.AbstractProceso;
import ve.com.megasoft.petro.procesos.CompraPetroapp;
import ve.com.megasoft.petro.procesos.CreacionPagoPetro;
import ve.com.megasoft.petro.txn.CompraPetroTxn;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

public class CompraPetroPayment {

	private static final Logger log = LogManager
			.getLogger(CompraPetroPayment.class);
	private ConfiguracionVP sistConfiguracion = null;
	private DatosPetro datosPetro = new DatosPetro();
	protected DatosTransaccion datosTransaccion = new DatosTransaccion();
	private AbstractProceso procesoTransaccion = null;
	/**
	 * Shared between procesar and the two ejecutar methods. Nothing ever resets it to null, so
	 * once it is set, every later call to procesar on this instance ends by throwing.
	 */
	private VPosException excOpcion = null;
	private String transCode = "";
	private String montoFiat = "";
	private String tipoMonedaFiat = "";
	private String montoCriptomoneda = "";
	private String tipoCriptomoneda = "";
	private String numeroReferencia = "";
	private String vtId = "";
	protected String reciboComercio = "";

	/**
	 * Filled by validar from transCode and used to pick the branch in procesar. Its default of 0
	 * matches no case.
	 */
	private int transCodeProceso = 0;

	private DecimalFormat df = null;

	public CompraPetroPayment(ConfiguracionVP sistConfiguracion, String transCode, String montoFiat,
							  String tipoMonedaFiat, String tipoCriptomoneda, String vtId) throws VPosException {

		this.sistConfiguracion = sistConfiguracion;
		this.datosPetro = new DatosPetro();
		this.transCode = transCode;
		this.montoFiat = montoFiat;
		this.tipoMonedaFiat = tipoMonedaFiat;
		this.tipoCriptomoneda = tipoCriptomoneda;
		this.vtId = vtId;

	}

	public CompraPetroPayment(ConfiguracionVP sistConfiguracion, String transCode, String montoFiat,
							  String tipoMonedaFiat, String tipoCriptomoneda, String montoCriptomoneda,
							  String numeroReferencia, String vtId) throws VPosException {

		this.sistConfiguracion = sistConfiguracion;
		this.datosPetro = new DatosPetro();
		this.transCode = transCode;
		this.montoFiat = montoFiat;
		this.tipoMonedaFiat = tipoMonedaFiat;
		this.montoCriptomoneda = montoCriptomoneda;
		this.tipoCriptomoneda = tipoCriptomoneda;
		this.numeroReferencia = numeroReferencia;
		this.vtId = vtId;

	}

	/**
	 * The default branch is never reached because validar only accepts 165 or 166. A failed
	 * validation throws "GA" before any host call is made.
	 */
	public boolean procesar() throws VPosException {

		boolean valido = validar();

		if (!valido) {
			throw new VPosException("GA"); // Error al aplicar
		}
		
		// Realizar transaccion

		try {

			switch (transCodeProceso) {
			
			case 165:
				// Proceso Creacion Pago
				ejecutarCreacionPago();				
				break;

			case 166:
				// Proceso Compra Petro 
				valido = validarCompraPetro();
				if (!valido) {
					throw new VPosException("GA"); // Error al aplicar
				}
				ejecutarCompraPetroapp();				
				break;
				
			default:

				break;
			}

		} catch (VPosException e) {
			excOpcion = e;
		}
		
		if (excOpcion != null){
			throw new VPosException(excOpcion.getMessage());
		}
		
		
		return true;
	}

	protected void ejecutarCreacionPago() throws VPosException {
		////////////////////////////////////////////////////////////////
		// TRANSACCION Creacion de pago
		////////////////////////////////////////////////////////////////
		try {
			procesoTransaccion = new CreacionPagoPetro(sistConfiguracion,
					datosPetro);
			procesoTransaccion.enviarTrxHost();
			datosPetro = procesoTransaccion.getDatosPetro();
		} catch (VPosException e) {
			this.log.error(e.getMessage());
			excOpcion = e;
		}

		if (excOpcion != null) {
			// A message longer than four characters is treated as free text rather than a response
			// code and is replaced by "MAC". A short code such as "05" is kept as it is. The
			// message text is still looked up from the original message.
			if (excOpcion.getMessage().length() > 4) {
				datosPetro.setCodRespuesta("MAC"); // Error al crear
														// ciclo activo
			} else {
				datosPetro.setCodRespuesta(excOpcion.getMessage());
			}
			
			datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(excOpcion.getMessage()));
		}
	}
	
	protected void ejecutarCompraPetroapp() throws VPosException {
		////////////////////////////////////////////////////////////////
		// TRANSACCION Compra Petro
		///////////////////////////////////////////////////////////	
		boolean aceptar = true;		
		// Counts host sends. With repeticionEsperaRespuesta = 2: send 1 times out, 2 >= 1, so it
		// sleeps and retries; send 2 times out, 2 >= 2, so it sleeps again; send 3 times out, 2 >=
		// 3 is false, so TIEMPO_VENCIDO is set. At most N+1 sends happen.
		int repeticion = 0;
		
		do{

		try {
			// Confirmacion con el Host
			procesoTransaccion = new CompraPetroapp(sistConfiguracion,
					datosPetro);
			procesoTransaccion.enviarTrxHost();
			datosPetro = procesoTransaccion.getDatosPetro();
			
			repeticion++;
			
			// indexOf checks whether the response code contains either timeout marker, not whether
			// it equals it. Any other response ends the loop at once.
			if (datosPetro.getCodRespuesta().indexOf(CompraPetroTxn.FALLA_DE_CONFIRMACION) > -1 || datosPetro.getCodRespuesta().indexOf(CompraPetroTxn.ERROR_DE_CONEXION) > -1){ //Ocurrio un Time-out
				
				if (ConfiguracionPetro.repeticionEsperaRespuesta >= repeticion){
				
					Util.sleep(ConfiguracionPetro.timerEsperaRespuesta);		
						
				}else{						
					datosPetro.setCodRespuesta(CompraPetroTxn.TIEMPO_VENCIDO);
					aceptar = false;			
				}				
				
			}else{
				
				aceptar = false;
			}
			
		} catch (VPosException e) {
			
			datosPetro.setCodRespuesta(CompraPetroTxn.CONSULTANDO_PAGO_CRYPTO);
			// An exception ends the loop. The block below then overwrites the response code from
			// the exception message.
			excOpcion = e;
			aceptar = false;
			
		}		
		
		} while(aceptar);	

		if (excOpcion != null) {
			if (excOpcion.getMessage().length() > 4) {
				datosPetro.setCodRespuesta("MDC"); // Error al confimar
														// la compra
			} else {
				datosPetro.setCodRespuesta(excOpcion.getMessage());
			}
			
			datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(excOpcion.getMessage()));
			
			return;
		}
	}

	private boolean validar(){

		// validar cod transaccion

		try {
			// A non-numeric or null transCode fails here, and procesar then throws "GA".
			transCodeProceso = Integer.parseInt(transCode);
		} catch (Exception e) {
			return false;
		}

		// TIPOS DE TRANSACCIONES
		// Creacion Pago: 165
		// Compra Petro: 166

		if (!(transCodeProceso == 165 || transCodeProceso == 166)) {
			return false;
		}
		
		datosPetro.setTransCode(transCodeProceso);

		// validar monto fiat
		Double monto = 0.0;
		try {
			// The comma is replaced so that Double.parseDouble accepts a decimal comma. If the
			// formatted text is "12,50", it becomes "12.50" and parses to 12.5.
			String montoTexto = Conversion.formatMontoString(montoFiat);
			montoTexto = montoTexto.replace(',', '.');
			monto = Double.parseDouble(montoTexto);
			
		} catch (Exception e) {
			return false;
		}

		// Zero is rejected but negative amounts pass. The null check is not done here;
		// tipoMonedaFiat and tipoCriptomoneda must not be null because length() is called on them
		// directly.
		if (monto == 0.0)
			return false;
		datosPetro.setMontoFiat(monto);

		// validar tipo moneda Fiat

		if (tipoMonedaFiat.length() == 0)
			return false;
		
		datosPetro.setTipoMonedaFiat(tipoMonedaFiat);

		// validar tipo criptomoneda

		if (tipoCriptomoneda.length() == 0)
			return false;
		datosPetro.setTipoCriptomoneda(tipoCriptomoneda);
		
		// asignar vtId		
		datosPetro.setVtId(vtId);

		return true;
	}
	
	/**
	 * Runs only for code 166, after validar. The crypto amount is parsed without the comma
	 * replacement used for the fiat amount, so "1,5" is rejected. numeroReferencia is copied
	 * without any check.
	 */
	private boolean validarCompraPetro(){
		
		// validar monto criptomoneda
		Double monto = 0.0;
		
		try {			
			monto = Double.parseDouble(montoCriptomoneda);	
		} catch (Exception e) {
			return false;
		}

		if (monto == 0.0)
			return false;
		
		datosPetro.setMontoCriptomoneda(monto);

		// validar tipo criptomoneda
		if (tipoCriptomoneda.length() == 0)
			return false;
		datosPetro.setTipoCriptomoneda(tipoCriptomoneda);
		
		datosPetro.setReferenciaCripto(numeroReferencia);
		
		return true;
	}

	public String getRespCode(){
		return datosPetro.getCodRespuesta();
	}

	public String getDescripcionRespuesta() {
		return datosPetro.getMensajeRespuesta();
	}

	/**
	 * Formats a clone of the configured crypto format, so the shared instance is left untouched.
	 * Any failure, including a missing format, returns an empty string.
	 */
	public String getMontoCriptomoneda(){

		String data = "";

		try {
			df = (DecimalFormat) ConfiguracionPetro.getFormatoNumericoCripto().clone();
			data = df.format(datosPetro.getMontoCriptomoneda());
		} catch (Exception e) {

		}

		return data;
	}

	public String getMontoDivisa() {
		return datosPetro.getMontoDivisa(false);
	}

	public String getTipoMoneda() {
		return datosPetro.getTipoMoneda();
	}

	public String getDescrMoneda(){
		return datosPetro.getDescrMoneda();
	}

	public String getReferenciaCripto(){
		return datosPetro.getReferenciaCripto();
	}

	public String getQrURL(){
		return datosPetro.getQrURL();
	}

	/**
	 * Also stores the receipt in the reciboComercio field before returning it.
	 */
	public String getReciboComercio(){

		reciboComercio = datosPetro.getReciboComercio();
		
		return reciboComercio;
	}

	public int getNumSeq() {
		return datosPetro.getNumSeq();
	}

	public String getFechaMs() {
		return datosPetro.getFechaMs();
	}

	public String getHoraMs() {
		return datosPetro.getHoraMs();
	}

	public String getAuthName() {
		return datosPetro.getAuthName();
	}

	public String getLote() {
		return datosPetro.getLote();
	}

	public String getAfiliacion() {
		return datosPetro.getAfiliacion();
	}

	public String getTerminal() {
		return datosPetro.getTerminal();
	}
}
