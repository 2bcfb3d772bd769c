/*
 * Runs a purchase as a Swing option in three host steps: pre-authorization, bank payment and
 * confirmation. The constructor sets capture mode 2 on the shared ConfiguracionPresidents, stores
 * the amount, cedula and vtId, and resets the inactivity timer and donation values. procesar runs
 * ejecutar, then prints the voucher when allowed. Unlike the void option, errors from any step are
 * thrown to the caller at the end.
 */
package ve.com.megasoft.presidents.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.presidents.conf.ConfiguracionPresidents;
import ve.com.megasoft.presidents.txn.PresidentsCompraBanco;
import ve.com.megasoft.presidents.txn.PresidentsCompraConfirmacion;
import ve.com.megasoft.presidents.txn.PresidentsCompraPreautorizacion;
import ve.com.megasoft.presidents.util.TimerInactividadPresidents;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.util.Conversion;

public class PresidentsCompraFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(PresidentsCompraFront.class);
	
	private ConfiguracionVP sistConfiguracion = null;
	private DatosPresidents datosPresidents = new DatosPresidents();
	private ImagenAccion imgImpresion = null;
	private DecimalFormat df=null;
	
	public PresidentsCompraFront(JFrame parent, ConfiguracionVU configuracion, String monto,
			String cedulaIdentidad, String vtId) throws VposUniversalException {
		super(parent);
		log.info("constructor - 2");
		
		try {
			sistConfiguracion = ConfiguracionVP.getInstance();
			ConfiguracionPresidents.getInstance(sistConfiguracion.getRutaConf());
			// modoCaptura is static, so this sets capture mode 2 for every user of
			// ConfiguracionPresidents, not just this option.
			ConfiguracionPresidents.modoCaptura = 2;
		} catch (Exception e) {
			throw new VposUniversalException(e);
		}

		this.vtId = vtId;
		// A blank cedula is not stored, so datosPresidents keeps its default value.
		if (cedulaIdentidad.trim().length() > 0)
			datosPresidents.setCedulaIdentidad(cedulaIdentidad);
		
		Double montoCompra = 0.0;
		// A blank amount is sent as 0.0; otherwise it is converted by
		// Conversion.formatMontoDouble.
		if (monto.trim().length()>0) {
			montoCompra = Conversion.formatMontoDouble(monto);
		}
		
		datosPresidents.setMontoCompra(montoCompra);
		datosPresidents.setVtId(vtId);

		// The inactivity timer is set from the configured value before any step runs.
		TimerInactividadPresidents.setValSistema(ConfiguracionPresidents.timerTransacripcion);
		DatosDonacion.inicializarValores();
	}

	@Override
	public void cancelar() throws VposUniversalException {
		try {
			if (imgImpresion != null)
				imgImpresion = null;
			
			// An active transaction is cancelled before the references are released.
			if (transaccion != null) {
				transaccion.cancelar();
				transaccion = null; 
			}
			
			clase = null;
			opcionImagen = null;
			dsmSubOpciones = null;
		} catch (Exception e) {
			throw new VposUniversalException(e);
		}
		
	}

	@Override
	public boolean procesar() throws VposUniversalException {

		if (!sistConfiguracion.isActivada() || vtId.length()>0) {
			if (!sistConfiguracion.isActivada()) {
				this.vtId = sistConfiguracion.getVtId();
				datosPresidents.setVtId(this.vtId);
			}
		}

		// An exception from ejecutar is kept and disables printing, so the voucher is skipped and
		// the error is thrown at the end.
		try {
			ejecutar();
		} catch (VposUniversalException e) {
			excOpcion = e;
			flagImpresion = false;
		}

		if (flagImpresion) {
			
			// Printing needs an active printer and a non-empty voucher path.
			if (configuracion.isImpresoraActiva()) {
				if (datosPresidents.getPathVoucher().length() == 0)
					flagImpresion = false;
			} else
				flagImpresion = false;
			
			if (flagImpresion) {
				imgImpresion = new ImagenAccion(parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(datosPresidents.getPathVoucher()), configuracion.getTop(), configuracion.getLeft());
				flagImpresion = false;
				Exception exc = imgImpresion.getExcActivacion();
					if (exc != null) {
						//Tomo la excepcion de la opcion interna
						String respuesta = TablaMensajes.getTextError(exc.getMessage());
						if (respuesta.length() == 0) 
							respuesta = exc.getMessage();
						throw new VposUniversalException(respuesta);
					}
			}
		}

		// Step errors that ejecutar recorded in excOpcion are raised here, after any printing.
		if (excOpcion != null)
			throw new VposUniversalException(excOpcion.getMessage());
		
		return true;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		PresidentsCompraPreautorizacion transaccionPreautorizacion = null;
		try {
			transaccionPreautorizacion = new PresidentsCompraPreautorizacion(parent, configuracion, datosPresidents);

			transaccionPreautorizacion.enviar();

			// The pre-authorization result replaces datosPresidents, and the following steps use
			// that object.
			datosPresidents = transaccionPreautorizacion.getDatosPresidents();

			if (transaccionPreautorizacion.getExcPresidents() != null) {
				excOpcion = new VposUniversalException(transaccionPreautorizacion.getExcPresidents().getMessage());
				return;
			}
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		} finally {
			if (transaccionPreautorizacion != null)
				transaccionPreautorizacion = null;
		}

		// Any code other than "00" ends the purchase here, so the bank and confirmation steps are
		// skipped and the refusal is returned as the result.
		if (!datosPresidents.getCodRespuesta().equals("00")) {
			datosTransaccion = datosPresidents.rellenarRespuesta();
			return;
		}

		PresidentsCompraBanco transaccionBanco = null;
		try {

			// The bank step shares the same datosPresidents object, and the confirmation below
			// continues from it.
			transaccionBanco = new PresidentsCompraBanco(parent, configuracion, datosPresidents);

			transaccionBanco.enviar();

			if (transaccionBanco.getExcPresidents() != null) {
				excOpcion = new VposUniversalException(transaccionBanco.getExcPresidents().getMessage());
				return;
			}

		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		} finally {
			if (transaccionBanco != null)
				transaccionBanco = null;
		}

		PresidentsCompraConfirmacion transaccionConfirmacion = null;
		try {
			// Confirmation also receives the system configuration, unlike the two earlier steps.
			transaccionConfirmacion = new PresidentsCompraConfirmacion(parent, configuracion, sistConfiguracion, datosPresidents);
			
			transaccionConfirmacion.enviar();

			if (transaccionConfirmacion.getExcPresidents() != null) {
				excOpcion = new VposUniversalException(transaccionConfirmacion.getExcPresidents().getMessage());
				return;
			}

			// datosTransaccion is filled only when all three steps finish without a recorded
			// error.
			datosTransaccion = datosPresidents.rellenarRespuesta();
		} catch (VposUniversalException e) {
			log.error("", e);
			throw e;
		} finally {
			if (transaccionConfirmacion != null)
				transaccionConfirmacion = null;
		}

	}

}
