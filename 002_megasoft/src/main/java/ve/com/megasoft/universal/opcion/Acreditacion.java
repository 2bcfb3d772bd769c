/*
 * Credits points to a card through an AcreditacionPuntos transaction. One constructor takes the
 * track data from the caller. The other reads the magnetic stripe in an ImagenAccion dialog,
 * accepts only cards whose BIN maps to the active "CARDS" bank, and throws "AJ" for any other
 * card. Both constructors fill datosAdicionales with track 1, track 2 and the vtid, and ejecutar
 * passes that array to the transaction. procesar then returns the transaction's enviar result
 * instead of the base class's constant true.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.AcreditacionPuntos;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.Util;

public class Acreditacion extends AbstractOpcion {

   private static final Logger log = LogManager
                .getLogger(Acreditacion.class);
    
    /**
     * Starts true, so when ejecutar never runs, for example on the "AAC" or "TC" path, procesar
     * still reports success.
     */
    private transient boolean result = true;
    /**
     * Layout: index 0 is track 1 with spaces turned into underscores, index 1 is track 2, index 2
     * is the vtid.
     */
    protected transient String[] datosAdicionales;

    public Acreditacion(final JFrame parent, final ConfiguracionVU configuracion,
            final String vtid, final String monto, final String cedula, 
            final String track1, final String track2) throws VposUniversalException {
        super(parent, configuracion, monto, cedula);
        log.info("constructor - 1");
        if(log.isDebugEnabled()) {
            log.debug("vtid:"+vtid);
        }
        // Only this constructor switches off the active donation options; the stripe-reading
        // constructor does not.
        DatosDonacion.apagarOpcionesActivas();
        datosAdicionales = new String[3];
        datosAdicionales[0] = track1;
        datosAdicionales[1] = track2;
        datosAdicionales[2] = vtid;
        // Only track 1 is rewritten; track 2 and the vtid are stored as given.
        datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");   
        if(log.isDebugEnabled()) {
            // la pista de la tarjeta no se registra, solo su longitud
            log.debug("datosAdicionales[0] longitud:"
                    + (datosAdicionales[0] == null ? 0 : datosAdicionales[0].length()));
        }
    }

    public Acreditacion(final JFrame parent, final ConfiguracionVU configuracion,
            final String vtid, final String monto, final String cedula) throws VposUniversalException {
        super(parent, configuracion, monto, cedula);
        log.info("constructor - 2");
        // leemos la banda
        clase = new LecturaBanda(vpos, 0, montoRecibido, parent);
        // The dialog title is "", because instanciar clears titulo during super().
        opcionImagen = new ImagenAccion(parent, titulo, ConfiguracionVU.iDeslice, clase, 
                configuracion.getTop(),  configuracion.getLeft());
        // An activation failure in the stripe reader is rethrown with only its message.
        if (opcionImagen.getExcActivacion() != null) {
            throw new VposUniversalException(opcionImagen.getExcActivacion().getMessage());
        }

        this.numeroTarjeta = vpos.getBanda().getPan();
        // verificamos el bin
        String banco = TablaBines.getBinesBanco(this.numeroTarjeta);
        this.tipoTarjeta = vpos.getTipoTarjeta();
        // The constant-first equals also handles a null bank lookup, which falls to the "AJ"
        // branch.
        if ("CARDS".equals(banco) && configuracion.isBancoActivo(banco)) {
            datosAdicionales = new String[3];
            datosAdicionales[0] = vpos.getBanda().getTrack1();
            datosAdicionales[1] = vpos.getBanda().getTrack2();
            datosAdicionales[2] = vtid;
            datosAdicionales[0] = Util.replace(datosAdicionales[0], " ", "_");   
            if(log.isDebugEnabled()) {
                // la pista de la tarjeta no se registra, solo su longitud
                log.debug("datosAdicionales[0] longitud:"
                        + (datosAdicionales[0] == null ? 0 : datosAdicionales[0].length()));
            }
        } else {
            throw new VposUniversalException("AJ");
        }
    }

    @Override
    protected void ejecutar() throws VposUniversalException {
        // Realizamos la transaccion de acreditacion
        this.transaccion = new AcreditacionPuntos(parent, vpos, configuracion, 
                montoRecibido, otrosDatos[0], 
                "ve.com.megasoft.universal.resources.bundles.AcreditacionBsDebito", 
                datosAdicionales);
        // enviar's outcome is kept in result for procesar; an exception thrown here is recorded by
        // the base procesar instead.
        result = this.transaccion.enviar();
        if(log.isDebugEnabled()) {
            log.debug("result:"+result);
        }
    }

    @Override
    public boolean procesar() throws VposUniversalException {
        // The base method throws on any recorded failure, so result is returned only on the
        // success path.
        super.procesar();
        if(log.isDebugEnabled()) {
            log.debug("result:"+result);
        }
        
        return result;
    }

}
