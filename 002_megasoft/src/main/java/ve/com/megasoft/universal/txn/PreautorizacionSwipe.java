package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.TablaBines;

/**
 * Clase que se ejecuta cuando se preautoriza un producto en el POS
 * 
 */
public class PreautorizacionSwipe extends Credito {

	/** Logger de la clase. */
	private static final Logger log = LogManager.getLogger(CreditoSwipe.class);
	/** Imagen en accion */
	protected transient ImagenAccion opcion = null;	

	/**
	 * The constructor does all the work: it reads pending amounts, reads and checks the card, and
	 * picks the bundle. Any failure throws, so no instance is created.
	 */
	public PreautorizacionSwipe(JFrame parent, VPosInterna vpos,
			ConfiguracionVU configuracion, String monto, String cedula,
			String resource) throws VposUniversalException {
		
		super(parent, vpos, configuracion, monto, cedula, resource);
		log.info("constructor");
		
		int tipoTransaccionEMV = 0;
//		Si el resource es CompletitudSwipe se usa el tipo de transaccion EMV -1
		if (this.resource.endsWith("CompletitudSwipe")) {
				tipoTransaccionEMV = -1;
		}
		
		try{
//			 Pedir los montos asociados a una tarjeta	
			LecturaMontosPendientes lmontos= new LecturaMontosPendientes(parent);
			String codRet=lmontos.pedirMontos(tipoTransaccionEMV, montoRecibido,"");
//			Cuando el operador cancela se devuelve AM o B10
			if (codRet.equals("AM")|| codRet.equals("B10") ){
				throw new VposUniversalException(codRet);
			}

	//		Cuando los montos cambian se refrescan
			 if(codRet.equals("CHANGE")){
				 // When the amounts change, both the amount received and the donation amount are
				 // refreshed.
				 montoRecibido=lmontos.getMontoRecibido();
				 DatosDonacion.setMontoDonacion(lmontos.getMontoDonacion());
			 }
			 
		} catch (VposUniversalException e) {
			throw (e);
		}

			
			imagenEspera = ConfiguracionVU.iDesliceChip;
			opcion = new ImagenAccion(parent,
					"", imagenEspera, new LecturaBanda(vpos, tipoTransaccionEMV, montoRecibido, parent),configuracion.getTop(),configuracion.getLeft());
			// Se verifica la excepcion encontrada al lanzar la pantalla
			if (opcion.getExcActivacion() != null) {
				throw (new VposUniversalException(opcion.getExcActivacion().getMessage()));
			}
			// Si el tiempo de inactividad fue alcanzado se lanza AM
			if(TimerInactividadUniversal.isIndTimeInactividad()){
				throw (new VposUniversalException("AM"));
			}			
			// No se leyó la tarjeta pero se detectó la presencia de un dispositivo EMV
			if (vpos.getBanda().isAAC() || vpos.getBanda().isTC()) {
				String codRet = "AAC";
				// TC takes precedence when both flags are set.
				if (vpos.getBanda().isTC()) {
					codRet = "TC";
				}
				throw (new VposUniversalException(codRet));
			}		
			// The amount returned by the card-reading step replaces the one from the
			// pending-amounts step.
			montoRecibido = ((LecturaBanda)opcion.getClase()).getMontoRecibido();
			// Se obtienen los datos de la tarjeta
			actualizarDatosTarjeta();

			// Verifica que tipo de transaccion se acepta y se valida el tipo
			// de tarjeta contra el tipo de transaccion
			boolean ok = true;
			String tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
			// Same rule as the manual preauthorisation: credit only, and type 'V' is rejected. The
			// error code here is DX.
			if (!"Credito".equals(tipo)||vpos.getTipoTarjeta()=='V') {
				ok = false;
			}
			// Si el tipo de tarjeta NO es valido se muestra un mensaje de error
			// y se debe salir
			if (!ok) {
				OwnOptionPane.showMessageDialog(this.parent,
						"Tarjeta inválida para este tipo de transacción.", configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
				try {
					vpos.removeCardProcess();
				} catch (Exception e) {
				}
				throw new VposUniversalException("DX");
			}
				
			imagenEspera = ConfiguracionVU.iProcesando;
			// Se verifica si la tarjeta permite realizar preautorizacion
			if(configuracion.validarOpcionPreautorizacion(vpos.getNumeroTarjeta())){
				String banco =TablaBines.getBinesBanco(vpos.getNumeroTarjeta());
				String baseBundles=configuracion.getTipoTxn(banco,"tipo0");
				this.resource = "ve.com.megasoft.universal.resources.bundles." + baseBundles+"PreAutorizacionSwipe";
			}	
		   

	}

	
}
