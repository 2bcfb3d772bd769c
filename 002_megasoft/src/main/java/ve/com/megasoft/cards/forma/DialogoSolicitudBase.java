/*
 * Shared base for card request dialogs. It loads a transaction's resource bundle, an optional
 * reference bundle named by its txn.referencia key and, when donation options are active, the
 * Donacion bundle. It then reads window.* keys to size its fields and to decide whether a form is
 * needed. recuperarRecursos must run before mostrarDialogo, because mostrarDialogo reads the
 * bundles and the refFile value that recuperarRecursos leaves behind; with no bundles loaded,
 * every read falls back to its default. Callers read the external data, the extra parameters and
 * the flags back through the getters.
 */
package ve.com.megasoft.cards.forma;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AbstractDialogoBase;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;

public class DialogoSolicitudBase extends AbstractDialogoBase {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LogManager.getLogger(DialogoSolicitudBase.class);

    /**
     * Fully qualified name of the reference bundle. It stays null when txn.referencia is absent,
     * and both recuperarRecursos and mostrarDialogo test it to tell whether a reference bundle
     * applies.
     */
    protected transient String refFile = null;
    protected transient ResourceBundle resources = null;
    protected transient ResourceBundle resourceReferencia = null;

    protected transient ResourceBundle resourceDonacion = null;
    protected transient ResourceBundle resourcesPersonalizar = null;
    protected Map validacion;

    protected JNotificacion mensajesPanel = new JNotificacion(null, 35);

    protected transient int tipo;

    protected String mensajeError = "";

    /**
     * One slot per subfield, allocated only when subcampos ends above zero.
     */
    protected transient String[] parametrosAdicionales = null;

    /**
     * Field count from window.campos of the main bundle, clamped to 0 when below 1.
     */
    protected transient int maxOrig = 0;

    /**
     * Field count from window.campos of the reference bundle; mostrarDialogo shows the form only
     * if maxOrig plus maxRef is positive.
     */
    protected transient int maxRef = 0;

    protected int soloBotones = 0;
    protected AppJButton okButton;

    protected JPanel buttonPanel;
    protected Vector buttons = new Vector();

    /**
     * The caller's array, kept by reference; mostrarDialogo may write the account type into index
     * 4, so it needs at least five elements.
     */
    protected transient String[] datosExternos;

    public Vector camposForma = new Vector();
    /**
     * Extra subfield count from window.subcampos, plus one when donation options are active.
     */
    protected int subcampos = 0;

    /**
     * Zero-based position of the donation field, or -1 when the bundle names none.
     */
    protected int posCampoDonacion = -1;

    protected int intValor = -1;

    protected String resourceFile = "";

    protected boolean indicaPersonalizado = false;

    protected String resourceFilePersonalizar = "";

    protected boolean autenticacionExitosa = false;

    public DialogoSolicitudBase(JFrame parent, boolean modal, String resourceFile,
            Map validacion, String[] datos, ConfiguracionVU configuracion) {

        super(parent, modal, configuracion);
        log.info("constructor");
        this.resourceFile = resourceFile;
        this.validacion = validacion;
        this.datosExternos = datos;
        // Any non-empty personalizacion/propietario value marks the dialog as customized.
        String aux = configuracion.getVposUniversal().getString("personalizacion", "propietario", "");
        if (aux.length() > 0) {
            indicaPersonalizado = true;
        }
    }

    @Override
    protected boolean actionOK() {
        return true;
    }

    protected void recuperarRecursos() {

        Locale locale = Locale.getDefault();

        resources = IntelligentResourceBundle.getIntelligentBundle(resourceFile, locale);

        try {
            // A missing or non-numeric value is ignored, which leaves subcampos at its current
            // value.
            subcampos = Integer.parseInt(resources.getString("window.subcampos"));
        } catch (MissingResourceException mre) {
        } catch (Exception e) {

        }

        try {

            refFile = resources.getString("txn.referencia");
            refFile = "ve.com.megasoft.universal.resources.bundles." + refFile;
            resourceReferencia = IntelligentResourceBundle.getIntelligentBundle(refFile, locale);

        } catch (Exception e) {
            // A missing key is expected and is not logged; any other failure is logged.
            if (!(e instanceof MissingResourceException)) {
                log.fatal("error", e);
            }

            // refFile is non-null here only when the key was read but its bundle failed to load.
            // That case stops setup, so no donation data or parameter array is prepared. A missing
            // key lets setup go on without a reference bundle.
            if (refFile != null) {
                log.debug("resFile != null");
                mensajeError = "Transacción no definida. Favor verificar archivo referencial de recursos .";
                return;
            }
        }

        if (DatosDonacion.isOpcionesActivas()) {

            try {

                posCampoDonacion = Integer.parseInt(resources.getString("window.donacion"));
                // window.donacion is one-based; for example, 3 becomes index 2.
                posCampoDonacion--;

            } catch (MissingResourceException mre) {
                posCampoDonacion = -1;
            } catch (Exception e) {
            }

            try {

                resourceDonacion = IntelligentResourceBundle.getIntelligentBundle("ve.com.megasoft.universal.resources.bundles.Donacion", locale);

            } catch (Exception e) {

                log.debug("resFile != null");
                mensajeError = "Transacción no definida. Favor verificar archivo referencial de recursos .";
            }

            // Reserves a subfield for the donation even when its bundle failed to load; for
            // example, window.subcampos=2 gives three slots.
            subcampos++;
        }

        if (subcampos > 0) {
            parametrosAdicionales = new String[subcampos];
        }

    }

    /**
     * Reads window.* keys and returns whether there is anything to show. It returns true at once
     * when soloBotones is 1, and otherwise when the main and reference field counts add up to more
     * than zero.
     */
    protected boolean mostrarDialogo() {

        try {
            tipo = Integer.parseInt(resources.getString("window.cta"));
        } catch (Exception e1) {
            tipo = 0;
        }

        int noCta = -1;

        try {
            noCta = Integer.parseInt(resources.getString("window.nocta"));
        } catch (Exception e1) {
            noCta = 0;
        }

        // noCta is -1 only when window.nocta is literally -1, since a missing or unparsable key
        // gives 0. In every other case, any tipo below 9999, including the default 0, is copied
        // into datosExternos[4].
        if (noCta != -1 && tipo < 9999) {
            datosExternos[4] = String.valueOf(tipo);
        }

        try {
            soloBotones = Integer.parseInt(resources.getString("window.soloBotones"));

            // Button-only dialogs return before the field counts are read, so maxOrig and maxRef
            // keep their earlier values.
            if (soloBotones == 1) {
                return true;
            }
        } catch (Exception e) {
        }

        try {
            maxOrig = Integer.parseInt(resources.getString("window.campos"));
            if (maxOrig < 1) {
                maxOrig = 0;
            }
        } catch (Exception e) {
            maxOrig = 0;
        }

        // The reference count is read only when txn.referencia named a bundle; a bundle that
        // failed to load throws here and yields 0.
        if (refFile != null) {

            try {
                maxRef = Integer.parseInt(resourceReferencia.getString("window.campos"));

                if (maxRef < 1 && maxOrig == 0) {
                    maxRef = 0;
                }
            } catch (Exception e) {
                maxRef = 0;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("maxOrig:" + maxOrig);
            log.debug("maxRef:" + maxRef);
        }

        // Example: maxOrig 3 and maxRef 0 give 3 > 0, so the form is shown; both 0 give false.
        return ((maxOrig + (maxRef)) > 0);
    }

    public String[] getDatosExternos() {
        return datosExternos;
    }

    public String[] getParametrosAdicionales() {
        return parametrosAdicionales;
    }

    public int getIntValor() {
        return intValor;
    }

    public boolean isAutenticacionExitosa() {
        return autenticacionExitosa;
    }

}
