package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Conversion;

/**
 * Clase que se ejecuta cuando se vende un producto con otros medios de pago en el POS
 * 
 */
public class OtrosMedios extends AbstractTransaccion{

	/** Logger de la clase. */
	private static final Logger log = LogManager.getLogger(OtrosMedios.class);
	/**
	 * These are the two transaction codes this class handles. initCamposAdicionales chooses which
	 * fields to add by them.
	 */
	protected static final String OTROS_GENERAL = "205";
	protected static final String OTROS_DETALLE = "206";	
	
	/** Transcode Otros o Detalle*/
	protected String transcode;	
	protected transient boolean foreground;
	protected transient String [] datosAdicionales;	
	
	public OtrosMedios(JFrame parent, VPosInterna vpos,ConfiguracionVU configuracion, String monto, String cedula, String resource, String[] datosAdicionales,boolean foreground) throws VposUniversalException {
		super(parent, vpos,configuracion, resource, monto, cedula);		
		log.info("constructor");
		if(log.isDebugEnabled()){
			log.debug("datosAdicionales:"+datosAdicionales);
			log.debug("foreground:"+foreground);
		}
		this.foreground = foreground;
		this.datosAdicionales = datosAdicionales;
		// Additional parameters are always sent with this transaction.
		this.enviarAdicionales = true;
	}	
	
	protected void dialogo() throws VposUniversalException {
		if(log.isDebugEnabled())log.debug("foreground:"+foreground);
		if(foreground){
			String [] nomOpciones   = {"Aceptar", "Cancelar"};
			boolean salir = false;
			// A resource name containing "Detalle" after its first character selects the detail
			// code. A match at position 0 counts as absent.
			String tipoTransaccion = (resource.indexOf("Detalle")>0)?OTROS_DETALLE:OTROS_GENERAL;
			// tipoTransaccion is always one of the two codes here, so the fields are always
			// initialised.
			if(OTROS_GENERAL.equals(tipoTransaccion)||OTROS_DETALLE.equals(tipoTransaccion)) initCamposAdicionales(tipoTransaccion);
			super.dialogo();
			if(log.isDebugEnabled())log.debug("aceptar:"+aceptar);
			if (aceptar) {
				parametrosAdicionales = dialogo.getParametrosAdicionales();
				// se verifica que el monto sea distinto a cero
				Double monto = Conversion.formatMontoDouble(datos[1]);
				// A zero amount asks for confirmation. Yes keeps it. Any other answer clears the
				// ID number and amount, drops field "2" and reopens the dialog. monto is
				// recomputed from the reopened dialog, so the loop ends on Yes, on a non-zero
				// amount or when the reopened dialog is cancelled.
				while (monto == 0f && !salir) {
					String mensaje = "\u00BFConfirma el monto introducido?";
					int seleccion = OwnOptionPane.showOptionDialog(parent,mensaje,
							vpos.getSistConfiguracion().getAlerta(),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE, null, nomOpciones, "si");
								
					salir = (seleccion == JOptionPane.YES_OPTION);
					if (!salir) {
						// The fields are rebuilt from the transaction code the dialog left in
						// datos[4].
						initCamposAdicionales(datos[4]);
						// Se colocan datos en limpio
						datos[1] = "";
						datos[0] = "";
						if (ceMap.containsKey("2")){
							ceMap.remove("2");
						}	
						super.dialogo();
						if (!aceptar) {
							salir = true;
						} else {
							monto = Conversion.formatMontoDouble(datos[1]);
						}
					}
				}
			}	
		}
		else{ 
			// Background mode shows no dialog. It takes the caller's values as they are and always
			// uses the detail code. datosAdicionales must have at least three entries.
			parametrosAdicionales = datosAdicionales;
			datos[0] = cedula;			
			// Monto
			datos[1] = montoRecibido;
			datos[4] = OTROS_DETALLE;
			datos[8] = parametrosAdicionales[2];
			aceptar = true;
		}
	}
	
	/**
	 * The exception is rethrown unchanged. Precise rethrow lets the method declare only
	 * VposUniversalException.
	 */
	protected void accion() throws VposUniversalException {
		try {
				procesar();
		} catch (Exception e) {
			throw (e);
		}
	}
	
	/**
	 * Field 1 (ID number) is added for detail, or for general when the configuration asks for it.
	 * Field 12.0 (reference) is prefilled from datosAdicionales[2] when that is not empty. When
	 * datosAdicionales is not null it needs at least four entries.
	 */
	private void initCamposAdicionales(String tipoTransaccion){
		if((OTROS_GENERAL.equals(tipoTransaccion) && vpos.getSistConfiguracion().isCedula()) || OTROS_DETALLE.equals(tipoTransaccion)){
			// C\u00E9dula
			log.debug("campo 1");
			ceMap.put("1", new CamposEspeciales("", 3));
		}
		if((OTROS_GENERAL.equals(tipoTransaccion) && vpos.getSistConfiguracion().isReferencia()) || (OTROS_DETALLE.equals(tipoTransaccion) && vpos.getSistConfiguracion().isReferenciaDetalle())){
			// Referencia
			log.debug("campo 12.0");
			if(datosAdicionales!=null && datosAdicionales[2].length()>0)ceMap.put("12.0",new CamposEspeciales(datosAdicionales[2],0));
			else ceMap.put("12.0", new CamposEspeciales("", 3));
		}
		if(log.isDebugEnabled())if(datosAdicionales!=null)log.debug("tipo pago " + datosAdicionales[1]);		
		if(datosAdicionales!=null && datosAdicionales[1].length()>0) ceMap.put("12.1", new CamposEspeciales(datosAdicionales[1], 9));
		if(log.isDebugEnabled())if(datosAdicionales!=null)log.debug("vtid " + datosAdicionales[3]);
		// A vtId from the caller overrides the current one only when the feature is activated.
		if(vpos.getSistConfiguracion().isActivada() && datosAdicionales!=null && datosAdicionales[3].length()>0){
			vtId = datosAdicionales[3];
		}
	}	
	
}
