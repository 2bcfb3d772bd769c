/*
 * Runs the menu for transactions started from the CASHBACK / purchase-plus-change submenu. A key
 * press is turned into a resource bundle name, and the bundle's window.tipo selects the case.
 * Types 60 and 63 ask for any missing amounts through LecturaMontosPendientes and write them back
 * into otrosDatos. They then build a Cashback transaction and send it, recording its amount and
 * whether it was accepted. Most failures are kept in excMenu rather than thrown; only the GAC
 * amount checks and the AV resource error leave keyAction as exceptions.
 */
package ve.com.megasoft.universal.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.Cashback;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

/**
 * DialogoSubCashback
 * 
 * Controla el menu para las transacciones iniciadas desde el subMenu CASHBACK/COMPRA+Vuelto
 * 
 */
public class DialogoSubCashback extends DialogoMenu {

	private static final long serialVersionUID = 4505705212839848463L;
	private static final Logger log = LogManager.getLogger(DialogoSubCashback.class);
	
	private static final String COMPRA_MAS_VUELTO = "compramasvuelto";
	private String nameClass = null;			
	private boolean opcionOpcion = false;
	private int opcionOpcionSeleccionada = -1;

	public DialogoSubCashback(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion,
			VPosInterna vpos, String monto, String[] otrosDatos, boolean reminder) throws VposUniversalException {
		super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);
		log.info("constructor");
		// The inactivity timer starts before the window is packed and shown; mostrar decides
		// visibility.
		TimerInactividadUniversal.start();
		setResizable(false);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();
		setVisible(mostrar);
	}

	@Override
	protected boolean initComponents() {
		// The title is cleared before the superclass builds the components.
		titulo = "";
		return super.initComponents();
	}
	
	@Override
	protected void keyAction( char keyChar) throws VposUniversalException {

		if( log.isDebugEnabled() )
			log.debug( "keyChar:" + keyChar );
		boolean isTransaccion = true;
		// Bundle name is the package prefix, then the entry transMap holds for the key, then the
		// card-type suffix from the configuration.
		nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get( String.valueOf(keyChar) ) + configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
		String[] identificadores = determinarId();
		String tipo = identificadores[0];
		// Card process data is cleared before each selection.
		DatosProcesosCards.limpiar();		

		switch (tipo) {

		case "60":
			try {
				obtenerMontosFaltantes( otrosDatos[0], otrosDatos[1] );
			} catch (Exception e) {					
				log.error( "", e );
				// A failed amount request is stored in excMenu and nothing is sent.
				excMenu = new VposUniversalException(e.getMessage());
				return;
			}					
			transaccion = new Cashback( parent, vpos, configuracion, otrosDatos[0], otrosDatos[1], vpos.getCedula(), nombreRecurso, vpos.getVtId() );		
			break;					
		case "63":

			// With the menu inactive, type 63 needs a non-empty, non-zero amount in otrosDatos[0],
			// otherwise it throws GAC.
			if ( !configuracion.isMenuActivo() ){				

				if ( otrosDatos[0] == null || otrosDatos[0].length() == 0 )
					throw new VposUniversalException("GAC"); 							

				double monto = Conversion.formatMontoDouble(otrosDatos[0]);
				if (monto == 0)
					throw new VposUniversalException("GAC"); 							
			}			
			
			try {					
				obtenerMontosFaltantes( otrosDatos[0], otrosDatos[1]);							
			} catch (Exception e) {					
				log.error( "", e );
				excMenu = new VposUniversalException(e.getMessage());
				return;
			}					
			transaccion = new Cashback( parent, vpos, configuracion, otrosDatos[0], otrosDatos[1], vpos.getCedula(), nombreRecurso, vpos.getVtId() );					
			break;
		default:
			break;
		}

		try {
			
			// Types other than 60 and 63 build nothing here. The amount and acceptance flag come
			// from the sent transaction.
			if (transaccion != null && isTransaccion) {
				transaccion.enviar();										
				montoTransaccion = transaccion.getMonto();
				buttonFlag = transaccion.isAceptar();
			}
		} catch (Exception e) {
			log.error( "", e );
			excMenu = new VposUniversalException(e.getMessage());
		}
	}

	private void obtenerMontosFaltantes( String montoRecibido, String montoAvanceRecibido ) throws VposUniversalException {

		// A resource name containing "compramasvuelto" in any case selects EMV type 9; any other
		// name uses type 1.
		int tipoTransaccionEMV = 1; /* ventas */
		if( nombreRecurso.toLowerCase().indexOf( COMPRA_MAS_VUELTO ) > -1 )	{
			tipoTransaccionEMV = 9;	/* COMPRA+vuelto */
		}
		try {
			LecturaMontosPendientes lmontos = new LecturaMontosPendientes( this.parent );
			String codRet = lmontos.pedirMontos( tipoTransaccionEMV, montoRecibido, montoAvanceRecibido );
			// Return codes AM and B10 become exceptions, which keyAction stores in excMenu.
			if ( codRet.equals("AM") || codRet.equals("B10")) {
				throw new VposUniversalException( codRet );
			}	
			/* Completar los montos no suministrados */
			if ( codRet.equals("CHANGE") )	{
				if ( tipoTransaccionEMV == 9 && (montoRecibido.length()==0 || Conversion.formatMontoDouble(montoRecibido) == 0 ) ) {
					montoRecibido = lmontos.getMontoRecibido();
				}
				if ( montoAvanceRecibido.length()==0 || Conversion.formatMontoDouble(montoAvanceRecibido) == 0 ) {
					montoAvanceRecibido = lmontos.getMontoAvance();
				}
				if( DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() == -1 ){					
					DatosDonacion.setMontoDonacion(lmontos.getMontoDonacion());				
				}
			}
			// Written back on every successful call, so the Cashback constructor receives the
			// completed amounts.
			otrosDatos[0] = montoRecibido;
			otrosDatos[1] = montoAvanceRecibido;
		} catch (VposUniversalException e) {
			throw e; 
		}	

	}	
	
	/**
	 * Returns {tipo, cta}; for the "transaccionespermitidas" section both stay "". Otherwise the
	 * window is cancelled and the bundle is read. A missing window.cta becomes "-1". A missing
	 * bundle or window.tipo shows an error dialog and throws AV.
	 */
	private String[] determinarId() throws VposUniversalException{

		Locale locale = Locale.getDefault();
		String tipo = "";	
		String cta = "";
		String mensajeError = "";
		if (!seccion.equalsIgnoreCase("transaccionespermitidas")) {
			windowAction("cmd.cancel");
			try	{
				ResourceBundle recurso = IntelligentResourceBundle.getIntelligentBundle( nombreRecurso, locale );
				try {
					tipo = recurso.getString("window.tipo");
				} catch (Exception e) {
					excMenu = new VposUniversalException(e.getMessage());
					if (tipo.trim().length() == 0)
						mensajeError = "C\u00f3digo de transacci\u00f3n no definido. Favor verificar archivo de recursos correspondiente.";
				}
				try {
					cta = recurso.getString("window.cta");
				} catch (Exception e) {
					cta = "";
				}
				if (cta.trim().length() ==0)
					cta = "-1";
			} catch (Exception e) {
				excMenu = new VposUniversalException(e.getMessage());
				mensajeError = "Transacci\u00f3n no definida. Favor verificar archivo de recursos correspondiente.";
			}
		}
		if (mensajeError.length() > 0) {
			log.error("error", excMenu);
			OwnOptionPane.showMessageDialog(this, mensajeError, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException("AV"); 
		}

		String[] retorno = new String[2];
		retorno[0] = tipo;
		retorno[1] = cta;
		return retorno;

	}

	/**
	 * @return the montoTransaccion
	 */
	public String getMontoTransaccion() {
		return montoTransaccion;
	}

	/**
	 * Last transaction built by keyAction, or null before any.
	 */
	public AbstractTransaccion getT() {
		return transaccion;
	}	

	public String getNameClass() {
		return nameClass;
	}

	public boolean isOpcionOpcion() {
		return opcionOpcion;
	}	

	public int getOpcionOpcionSeleccionada() {
		return opcionOpcionSeleccionada;
	}	

}
