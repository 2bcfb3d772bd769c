/*
 * Builds a debit-style transaction on top of AbstractTransaccion. The constructors set the default
 * account, terminal id and waiting image. dialogo() refreshes the card data, runs the base dialog
 * and fills gaps in the shared datos array. accion() hands off to procesar(). The third
 * constructor prefills datos and turns the dialog off, so the flow needs no user input, and the
 * inner Imagen class lets a generic component trigger the same procesar() call.
 */
package ve.com.megasoft.universal.txn;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;


public class ProductoLealtadDebito extends AbstractTransaccion {

    private static final Logger log =
            LogManager.getLogger(ProductoLealtadDebito.class);

    /**
     * Account used when the dialog leaves datos[2] empty; a "-1" passed to the first constructor
     * is stored here as an empty string.
     */
    protected transient String cuentaDefault;


    public ProductoLealtadDebito(final JFrame parent,
                              final VPosInterna vpos,
                              final ConfiguracionVU configuracion,
                              final String monto, final String cedula,
                              final String resource,
                              final String cuentaDefault, String vtid)
        throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);

        log.info("constructor - 1");

        // "-1" means no default account; in that case the processing image is also chosen, unless
        // the system configuration asks for additional data.
        if ("-1".equals(cuentaDefault)) {
            this.cuentaDefault = "";
            
            if(!vpos.getSistConfiguracion().isDatosAdicionales()){
            	imagenEspera = ConfiguracionVU.iProcesando;
            };
            
        } else {
            this.cuentaDefault = cuentaDefault;
        }
        
        // Null when reached through the second constructor.
        this.vtId = vtid;
    }
    
    
    public ProductoLealtadDebito(final JFrame parent,
                              final VPosInterna vpos,
                              final ConfiguracionVU configuracion,
                              final String monto, final String cedula,
                              final String resource,
                              final String cuentaDefault)
        throws VposUniversalException {
        // Delegates with a null terminal id, so vtId stays null for this path.
        this(parent, vpos, configuracion, monto, cedula, resource,
             cuentaDefault, null);
        
        log.info("constructor - 2");
    }

    
    public ProductoLealtadDebito(final JFrame parent,
                              final VPosInterna vpos,
                              final ConfiguracionVU configuracion,
                              final String monto, final String cedula,
                              final String resource,
                              final int tipoCuenta)
        throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        
        log.info("constructor - 3");
        // Skips the dialog and marks it accepted, because every field it would collect is filled
        // below.
        mostrarDialogo = false;
        aceptar = true;

        Locale locale = Locale.getDefault();
        ResourceBundle resources = IntelligentResourceBundle.
                                   getIntelligentBundle(resource,
                                                        locale);
        
        try {
            // Slots 0 to 4 are filled in order: cédula, amount, account type as text (tipoCuenta 2
            // becomes "2"), the fixed "000", and the bundle's window.tipo value, which is also
            // stored in the cuentaDefault field since this constructor has no parameter of that
            // name.
            datos[0] = cedula;
            datos[1] = monto;
            datos[2] = tipoCuenta + "";
            datos[3] = "000";
            cuentaDefault = resources.getString("window.tipo");
            datos[4] = cuentaDefault;
            
            
        } catch (Exception e) {
            log.fatal("error", e);
            throw new VposUniversalException(e);
        }
    }

    protected void dialogo() throws VposUniversalException {
        // Card data is refreshed before the dialog opens; aceptar is then set true, so the branch
        // below always runs.
        actualizarDatosTarjeta();
        aceptar = true;
        
        if (aceptar) {
            super.dialogo();
            // An empty account entry falls back to cuentaDefault, e.g. "" becomes whatever the
            // constructor stored.
            datos[2] = datos[2].equals("") ? cuentaDefault : datos[2];
            if (log.isDebugEnabled()) {
                log.debug("datos[4]:"+datos[4]);
            }
            // A datos[4] value of "27" or "16" switches the waiting image to the processing one.
            if("27".equals(datos[4]) || "16".equals(datos[4])){
            	imagenEspera = ConfiguracionVU.iProcesando;
            }
            
            
            parametrosAdicionales = dialogo.getParametrosAdicionales();
        	if (log.isDebugEnabled()) {
                log.debug("parametrosAdicionales:"+parametrosAdicionales);
            }
        	
        		// Any non-null set of additional parameters is flagged for sending.
        		if(parametrosAdicionales !=null){
        			enviarAdicionales = true; 
        	}
        }
    }
    
    
    
    protected void accion() throws VposUniversalException {
        try {
            procesar();

        } catch (VposUniversalException e) {
            throw e;
        }
    }


    /**
     * Runs the enclosing transaction's procesar() when activated, sharing that transaction's datos
     * and state.
     */
    class Imagen extends AbstractClaseGenerica {

        public Imagen(final VPosInterna vpos) throws VposUniversalException {
            super(vpos);
            
            log.info("constructor");
        }

        public void activar()
            throws VposUniversalException {
            procesar();
        }
    }
    

}
