/*
 * Handles a key pressed in a second-level menu. The key selects a resource bundle, and that
 * bundle's window.tipo code picks the transaction class to build and send. Codes 1350 and 1351
 * build nothing. Instead they record the bundle name and the numeric window.cta value, which the
 * caller reads through the getters at the end. Errors raised while sending are kept in excMenu,
 * while errors from reading the bundle are thrown.
 */
package ve.com.megasoft.universal.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AnulacionIFront;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.AnulacionPreautorizacionEspecial;
import ve.com.megasoft.universal.txn.AnulacionPreautorizacionManual;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.CreditoManual;
import ve.com.megasoft.universal.txn.DevolucionCompra;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

public class DialogoSubMenu extends DialogoMenu {
	private static final long serialVersionUID = -5285903851504250503L;
	private static final Logger log = LogManager.getLogger(DialogoSubMenu.class);
	
	/**
	 * Set true by codes 1601, 1350 and 1351. This class never sets it back to false, so it stays
	 * true for later keys.
	 */
	private boolean opcionOpcion = false;
	/**
	 * Stays -1 until code 1350 or 1351 stores the parsed account value.
	 */
	private int opcionOpcionSeleccionada = -1;
	private String opcionBundle = "";	

	/**
	 * Constructor del cuadro de dialogo.
	 * @throws VposUniversalException 
	 */
	public DialogoSubMenu(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPosInterna vpos, String monto, String otrosDatos[], boolean reminder) throws VposUniversalException  {
		super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);
		if(log.isInfoEnabled()){
			log.info("constructor");
		}
			
		// The inactivity timer starts and the dialog is packed before the FocusHack starts and
		// visibility is set from the inherited mostrar flag.
		TimerInactividadUniversal.start();
        this.setResizable(false);
        pack();
        
        FocusHack fh=new FocusHack(this);
		fh.start();
		
        setVisible(mostrar);
	}

	@Override
	protected boolean initComponents() {
		// Set before delegating, so the value is already in place when DialogoMenu.initComponents
		// runs.
		this.titulo = "";
		return super.initComponents();
		
	}
	
	@Override
	protected void keyAction(char keyChar) throws VposUniversalException {
		if(log.isDebugEnabled()){
			log.debug("keyChar:"+keyChar);
		}
		boolean isTransaccion = true;
		nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar))
				+ this.configuracion.getTipoTarjeta(this.vpos.getTipoTarjeta());
		String tipo = "";
		String cta = "";
		
		String[] identificadores = determinarId();
		tipo = identificadores[0];
		cta = identificadores[1];
		
		//Limpiar bean de procesos cards		
		DatosProcesosCards.limpiar();
				
		//Limpiar bean de extrafinanciamiento
		if(!tipo.startsWith("9")){
			ExtrafinanciamientoBean.setIndicaEliminar(true);
		}
		
		// Transacciones...
		switch (tipo) {
						    
			case "1601": // ANULACION.IFRONT							
				{
					// AnulacionIFront runs the whole operation in procesar. The transaction it
					// used is taken back so getT can return it, printing is turned off on it, and
					// isTransaccion is cleared so it is not sent a second time.
					AnulacionIFront op = new AnulacionIFront(parent, configuracion, "", "standalone");
                    this.opcionOpcion = true;
					op.procesar();
                    transaccion = op.getTransaccion();
                	transaccion.setFlagImpresion(false);
                	isTransaccion = false;
				}								
				break;	
			case "1602": // ANULACION PREAUT ESPECIAL
                // Both pre-authorization void classes receive empty strings where other cases pass
                // adicional and otrosDatos[0].
                transaccion = new AnulacionPreautorizacionEspecial(parent, this.vpos, this.configuracion, "", this.nombreRecurso, "", "");
                break;	
			case "1603": // ANULACION PREAUT MANUAL
                transaccion = new AnulacionPreautorizacionManual(parent, this.vpos, this.configuracion, "", this.nombreRecurso, "", "");
                break;
			case "1611": // DEVOLUCION
				transaccion = new DevolucionCompra(parent, this.vpos, this.configuracion, this.adicional, otrosDatos[0], this.nombreRecurso);
				break;
			case "1612":
				transaccion = new CreditoManual(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, cta);
				break;
				
			// La opcion seleccionada se deja al llamador
			case "1350":
			case "1351":
                opcionOpcion = true;
                // A missing window.cta gives -1 here. Text that is not a number throws
                // NumberFormatException out of keyAction.
                opcionOpcionSeleccionada = Integer.parseInt(cta);
                opcionBundle = nombreRecurso;
                break;

			case "211":
				transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
				break;
			
			case "111":
			case "112":
				transaccion = new CreditoManual(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, cta);
				break;
		}

		// Ejecutar transaccion..
		try {
			// The switch has no default branch, so an unmatched code builds nothing and sets no
			// error. This check then runs against whatever transaccion already holds.
			if (transaccion != null && isTransaccion) {
					this.transaccion.enviar();
					this.montoTransaccion = this.transaccion.getMonto();
					this.buttonFlag = this.transaccion.isAceptar();
			}// if

		} catch (Exception e) {
			log.error("", e);
			this.excMenu = new VposUniversalException(e.getMessage());
		}

	}// keyAction

	/**
	 * Same lookup as in DialogoSubFinanciera. It returns the code and the account, with "-1" for a
	 * missing account. When the bundle or its window.tipo is missing, it shows an error and then
	 * throws "AV".
	 */
	private String[] determinarId() throws VposUniversalException {
		Locale locale = Locale.getDefault();

		String tipo = "";
		String cta = "";
		
		String mensajeError = "";
		
		// Determinar datos de transaccion a trabajar.	  
		if (!this.seccion.equalsIgnoreCase("transaccionespermitidas")) {
			windowAction("cmd.cancel");
			try {
				ResourceBundle recurso = IntelligentResourceBundle.getIntelligentBundle(this.nombreRecurso, locale);
				try {
					tipo = recurso.getString("window.tipo");
				} catch(Exception e) {
					excMenu = new VposUniversalException(e.getMessage());//devuelve MissingResourceException
					if (tipo.trim().length() == 0) {
						mensajeError = "C\u00f3digo de transacci\u00f3n no definido. Favor verificar archivo de recursos correspondiente."; 
					}
				}
				
				try {
					cta = recurso.getString("window.cta");
				} catch (Exception e) {
					cta = "";
				}
				
				if (cta.trim().length() == 0) {
					cta = "-1";
				}
			} catch (Exception e) {
				excMenu = new VposUniversalException(e.getMessage());
				mensajeError = "Transacci\u00f3n no definida. Favor verificar archivo de recursos correspondiente.";
			}
		} 
		
		// Determinar mensaje error...
		if (mensajeError.length() > 0) {
			log.error("error", excMenu);
			OwnOptionPane.showMessageDialog(this, mensajeError, this.configuracion.getTitulo(),JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException("AV");
		}

		// Retornar codigo para ejecutar transaccion determinada...
		String retorno[] = new String[2];
		retorno[0] = tipo;
		retorno[1] = cta;
		
		return retorno;
		
	}//private String [] determinarId()


	/**
	 * After code 1601 this is the transaction taken back from AnulacionIFront, with printing
	 * turned off.
	 */
	public AbstractTransaccion getT() {
		return transaccion;
	}
	
	public String getMontoTransaccion() {
		return montoTransaccion;
	}

	public int getOpcionOpcionSeleccionada() {
		return opcionOpcionSeleccionada;
	}
	
	public boolean isOpcionOpcion() {
		return opcionOpcion;
	}
		
	/**
	 * Holds the bundle name recorded by code 1350 or 1351, and stays empty until one of them runs.
	 */
	public String getOpcionBundle() {
		return opcionBundle;
	}
}
