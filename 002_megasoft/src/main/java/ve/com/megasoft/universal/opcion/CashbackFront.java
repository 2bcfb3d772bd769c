/*
 * Drives a cashback sale from the front end, where the user picks the operation in a dialog before
 * anything is sent. The constructors normalize the terminal id and amounts, and may record a
 * donation amount. Then procesar() either goes straight to printing, when the last response code
 * is AAC or TC, or runs definirOpcion() to open DialogoSubCashback and keep its transaction and
 * amount. Afterwards it may print the voucher and rethrows any stored error once the card process
 * has been removed.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubCashback;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.util.Conversion;

public class CashbackFront extends AbstractOpcion {
	private static final Logger log = LogManager.getLogger(CashbackFront.class);
	/**
	 * Public entry without a donation; passes an empty donation amount so the later blank check
	 * skips DatosDonacion.
	 */
	public CashbackFront(JFrame parent, ConfiguracionVU configuracion, String monto,String montoAvance, String cedula,
			String vtId, String origen) throws VposUniversalException {
		this(parent, configuracion, monto, montoAvance,"", cedula, vtId, origen);
	}
	public CashbackFront(JFrame parent, ConfiguracionVU configuracion, String monto,String montoAvance, String montoDonacion, 
			String cedula, String vtId, String origen)
	throws VposUniversalException {
		this(parent, configuracion, monto,  montoAvance, montoDonacion, cedula, vtId, true,origen);
		// The donation is recorded only after the shared constructor has finished, and only when
		// it is non-blank, so "  " leaves DatosDonacion unchanged.
		if (montoDonacion.trim().length()!=0)
			DatosDonacion.setMontoDonacion(montoDonacion);
	}
	private CashbackFront(JFrame parent, ConfiguracionVU configuracion, String monto, String montoAvance, String montoDonacion, 
			String cedula, String vtId, boolean privado, String origen)
	throws VposUniversalException {
		super(parent, configuracion, monto, cedula,origen);
		log.info("constructor");
		
		// A null terminal id becomes empty so that both the field and vpos hold a non-null value.
		if (vtId==null)
			vtId="";
		
		this.vtId = vtId;
		vpos.setVtId(vtId);
		if(montoRecibido.length()==0){
			double mto = Conversion.formatMontoDouble(montoRecibido);
			montoRecibido = Conversion.formatMontoString(mto);
		}
		// The advance amount is formatted only when present; an empty string keeps the inherited
		// montoAvance.
		if (montoAvance.length() > 0) {
			this.montoAvance = Conversion.formatMontoString(montoAvance);
		}		
		
		// Runs after vtId has been stored on this object and on vpos, so the multi-company check
		// sees the id passed in.
		validarVtidMultiempresaOFallar();
		seccion = "CASHBACK";
	}
	/**
	 * Returns true on every path that does not throw; failures come back as
	 * VposUniversalException.
	 */
	public boolean procesar() throws VposUniversalException {
		boolean excepcion = false;
		try {
			// aqui entra si viene codigo aac o tc
			if (vpos.getCodRespuesta().equals("AAC")
					|| vpos.getCodRespuesta().equals("TC")) {
				// AAC or TC sets excepcion without storing an error, so ejecutar() is skipped but
				// the voucher printing block below still runs.
				ejecutar = true;
				flagImpresion = true;
				excepcion = true;
			} else
				definirOpcion();
		} catch (VposUniversalException e) {
			excOpcion = e;
			excepcion = true;
		}
		if (ejecutar) {
			if (!excepcion) {
				try {
					ejecutar();
				} catch (VposUniversalException e) {
					excOpcion = e;
					excepcion = true;
				}
				// The print decision follows the outcome: the transaction's acceptance if one
				// exists, otherwise the dialog's button flag.
				if (flagImpresion) {
					if (transaccion != null)
						flagImpresion = transaccion.isAceptar();
					else if (dsmSubOpciones != null)
						this.flagImpresion = dsmSubOpciones
								.isButtonFlag();
				}
			}
			// Printing is cancelled when neither the printer nor the pinpad prints, or when vpos
			// has no voucher file name.
			if ((!configuracion.isImpresoraActiva() && !this.configuracionPinpad
					.isImprime())
					|| vpos.getNombreVoucher().length() == 0)
				flagImpresion = false;
			if (flagImpresion) {
				ImagenAccion img = new ImagenAccion(parent,"Imprimiendo Voucher",ConfiguracionVU.iProcesando,new ProcesoImpresionVoucher(vpos.getNombreVoucher()),configuracion.getTop(),configuracion.getLeft());
				Exception exc = img.getExcActivacion();
				if (exc != null) {
					String respuesta = "";
					// An error is translated through TablaMensajes; when no text is found, the raw
					// exception message is used instead.
					respuesta = TablaMensajes.getTextError(exc.getMessage());
					if(respuesta.length()==0)
						respuesta = exc.getMessage();
					throw new VposUniversalException(respuesta);
				}
			}
		}
		if (excOpcion != null) {
			// The card process is removed before rethrowing, and a failure of that removal is
			// ignored so the original error still propagates.
			try{vpos.removeCardProcess();}catch(VPosException e){}
			throw new VposUniversalException(excOpcion.getMessage());
		}
		return true;
	}
	protected void ejecutar() throws VposUniversalException {
		//PAGO CASHBACK		
	}
	protected void definirOpcion() throws VposUniversalException {
		log.info("inicio");	
		this.otrosDatos[1] = montoAvance;
		// Sets the transaction id to 2 and rebuilds otrosDatos as [amount, advance], which is
		// passed to the dialog.
		configuracion.setIdTxn(2);
		otrosDatos = new String[2];
		otrosDatos[0] = montoRecibido;
		otrosDatos[1] = montoAvance;	
		DialogoSubCashback dsmSubOpciones;
		dsmSubOpciones = new DialogoSubCashback(parent, true, configuracion,
				seccion, vpos, montoRecibido, otrosDatos,true);
		// A dialog error is logged and rethrown, and the amount and transaction are not read.
		excOpcion = dsmSubOpciones.getExcMenu();
		if (excOpcion != null) {
			log.fatal("error", excOpcion);
			throw new VposUniversalException(excOpcion.getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		transaccion = dsmSubOpciones.getT();
		log.info("fin");
	}
}
