/*
 * Runs one menu option of the payment terminal and holds its transaction state. Most constructors
 * call instanciar, which builds the VPosInterna session, the pinpad configuration, the keyboard
 * data and the otrosDatos array. The caller then runs procesar, which calls the definirOpcion hook
 * and the subclass's ejecutar. Depending on the outcome and the printer settings, procesar prints
 * the voucher through the inner ProcesoImpresionVoucher and then releases the card process.
 * Subclasses share the protected fields, and the public getters read results from vpos or from the
 * transaccion a subclass created, so they are meant to be called after procesar and before
 * cancelar.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.conf.ConfiguracionPinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.clase.LecturaMontosPendientes;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.impresion.ImpresorReportes;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.UtilFile;

/**
 * Clase generica para las opciones de menu de Vpos Universal
 * Permite ejecutar una opciones
 * Se le puede colocar dos metodos iniciarProceso y procesar
 * para ejecutar logica antes de ejecutar la logica y despues
 */
public abstract class AbstractOpcion {

   private static final Logger log = LogManager
            .getLogger(AbstractOpcion.class);
    
    protected ConfiguracionVU configuracion;
    protected ConfiguracionPinpad configuracionPinpad = null;
    protected VPosInterna vpos;
    protected AbstractClaseGenerica clase;
    /**
     * Stays null until a subclass sets it, usually in ejecutar. While it is set, procesar takes
     * the print decision from its isAceptar(), and the card getters prefer its values over the
     * cached fields.
     */
    protected AbstractTransaccion transaccion = null;
    protected JFrame parent = null;
    protected ImagenAccion opcionImagen = null;
    /**
     * Checked in procesar only when transaccion is null; its isButtonFlag() then decides whether
     * the voucher is printed.
     */
    protected DialogoSubMenu dsmSubOpciones;
    /**
     * Holds the failure caught in definirOpcion or ejecutar. procesar never resets it, so once it
     * is set on an instance, every later procesar call on that instance throws its message again.
     */
    protected VposUniversalException excOpcion = null;
    protected DatosTransaccion datosTransaccion = new DatosTransaccion();

    /**
     * Static, so every option instance reads and writes the same value.
     */
    protected static String seccion = "";
    protected String titulo;
    protected String ruta;
    protected String montoTransaccion = "";
    /**
     * Filled from the constructor's monto through Conversion.formatMontoEntero, or later by
     * leerMontosPendiente. It stays "" when no amount was given.
     */
    protected String montoRecibido = "";
    protected String montoAvance = "";
    protected String tipoTarjetaRecibido = "";
    protected String binTarjeta = "";
    protected String numeroTarjeta = "";
    protected char tipoTarjeta = ' ';
    protected String numeroCedula = "";
    protected String tipoCuenta = "";
    protected boolean flagCierre = false;
    protected boolean flagPrecierre = false;
    protected boolean flagUltCierre = false;
    /**
     * Starts true; procesar clears it when the transaction was not accepted, no printer is
     * enabled, or there is no voucher name.
     */
    protected boolean flagImpresion = true;
    protected boolean flagImpresionIntegrado = false; 
    /**
     * When a subclass sets this to false, procesar skips both ejecutar and printing but still
     * reaches the card-process cleanup.
     */
    protected boolean ejecutar = true;
    /**
     * Stays null until instanciar allocates six slots. Slot 0 receives the cedula, or "" in the
     * four-parameter constructor.
     */
    protected String[] otrosDatos;
    protected String vtId = "";
    /**
     * When true, a successful procesar keeps the card process open and skips removeCardProcess; a
     * failed one still removes it.
     */
    protected boolean opcionOpcion = false;
    protected String archivoCierre = "";
    protected String textoArchivoCierre = "";

    /**
     * instanciar must run first, because it creates vpos and otrosDatos, which the next lines
     * write into. A null or empty monto leaves montoRecibido as "".
     */
    public AbstractOpcion(JFrame parent, ConfiguracionVU configuracion,
            String monto, String cedula) throws VposUniversalException {
        log.info("constructor - 1");
        instanciar(parent, configuracion);

        this.vpos.setCedula(cedula);
        this.otrosDatos[0] = cedula;

        this.numeroCedula = cedula;

        if (monto != null && monto.length() > 0) {
            this.montoRecibido = Conversion.formatMontoEntero(monto);
        }
    }

    /**
     * A null or empty origen skips all setup, so vpos, configuracion and otrosDatos keep their
     * defaults and no inactivity timer starts. Any other origen behaves like the first
     * constructor.
     */
    public AbstractOpcion(JFrame parent, ConfiguracionVU configuracion,
            String monto, String cedula, String origen)
            throws VposUniversalException {
        log.info("constructor - 2");
        if (origen == null || origen.length() == 0) {
            ;
        } else {
            instanciar(parent, configuracion);
            this.vpos.setCedula(cedula);
            this.otrosDatos[0] = cedula;

            this.numeroCedula = cedula;

            if (monto != null && monto.length() > 0) {
                this.montoRecibido = Conversion.formatMontoEntero(monto);
            }
        }
    }
     /**
      * Reuses a session created by the caller and skips instanciar, so configuracionPinpad and
      * otrosDatos stay null and the inactivity timer is not started here.
      */
     public AbstractOpcion(JFrame parent, VPosInterna vpos) throws VposUniversalException {
    	log.info("constructor - 3");
     	this.configuracion = ConfiguracionVU.getInstance();
    	this.vpos = vpos;
    	this.parent = parent;
     }
     
    /**
     * When indicadorInstanciacion is true, nothing is initialised at all. When it is false, the
     * full instanciar runs and the cedula slot is set to "".
     */
    public AbstractOpcion(JFrame parent, ConfiguracionVU configuracion,
			VPosInterna vpos, String seqNum, String vtid,
			boolean indicadorInstanciacion) throws VposUniversalException {
    	log.info("constructor - 4");
		if (indicadorInstanciacion) {
			
		} else {
			instanciar(parent, configuracion);
			this.otrosDatos[0] = "";
		}
	}
    
    /**
     * Only the frame and the singleton configuration are set; vpos stays null, so getters that
     * dereference vpos without a null check will throw until a subclass assigns it.
     */
    public AbstractOpcion(JFrame parent) throws VposUniversalException {
       log.info("constructor - 4");
       this.parent = parent;
       this.configuracion = ConfiguracionVU.getInstance();
   }

    /**
     * Cancelamos las clases si existen
     * 
     * @throws VposUniversalException
     */
    public void cancelar() throws VposUniversalException {
        // Cancels the vpos session before the transaction, then drops every helper reference, so
        // calling this again skips both cancel calls. Any exception is wrapped. Afterwards vpos is
        // null, so the getters that dereference it throw NullPointerException; getCedula,
        // getTipoCuenta and getFileControl fall back instead.
        try {
            if (vpos != null) {
                this.vpos.cancelar();
                this.vpos = null;
            }

            if (transaccion != null) {
                transaccion.cancelar();
                transaccion = null;
            }

            clase = null;
            opcionImagen = null;
            dsmSubOpciones = null;
        } catch (final Exception ex) {
            throw new VposUniversalException(ex);
        }
    }

    /**
     * Instanciar las variables
     * 
     * @param parent
     * @param configuracion
     * @throws VposUniversalException
     */
    private void instanciar(final JFrame parent,
            final ConfiguracionVU configuracion) throws VposUniversalException {
        boolean flagExcepcion;
        VPosException excepcion = null;

        // The inactivity timer starts before any step that can fail, so it is already running even
        // when construction throws.
        TimerInactividadUniversal.start();

        this.parent = parent;
        this.titulo = "";

        try {
            this.configuracion = configuracion;
            // Loaded from the same configuration path that VPosInterna receives below. Any failure
            // is wrapped before the session exists.
            this.configuracionPinpad = ConfiguracionPinpad
                    .getInstance(ConfiguracionVU.getRutaConf());
        } catch (final Exception ex) {
            throw new VposUniversalException(ex);
        }

        this.otrosDatos = new String[6];

        // Cargamos la interfaz del teclado de Vpos
        if (ConfiguracionVU.isTecladoVirtual()) {
            // The instance is not kept, so only its constructor call matters. The
            // physical-keyboard branch always passes false for the border flag.
            new DatosTeclado(true, configuracion.isBordeTeclado(),
                    ConfiguracionVU.iBackspace, configuracion.getGapTime());
        } else {
            new DatosTeclado(false, false, ConfiguracionVU.iBackspace,
                    configuracion.getGapTime());
        }

        // A VPosException is recorded rather than thrown here, so that the message can be reworded
        // below.
        try {
            /*
             * Instanciamos el modulo Vpos
             */
            vpos = new VPosInterna(ConfiguracionVU.getRutaConf());
            vpos.getSistConfiguracion().setTimeoutDatos(configuracion.getTimeoutDatos());
            flagExcepcion = false;
        } catch (final VPosException ex) {
            flagExcepcion = true;
            excepcion = ex;
        }

        // A message that already contains "VPOS_" is passed on unchanged. Any other message is
        // wrapped with context: for example, "timeout" becomes "Error al intentar accesar
        // configuracion o instanciar modulo Vpos (timeout)".
        if (flagExcepcion) {
            String mensaje = excepcion.getMessage();
            if (mensaje.indexOf("VPOS_") < 0) {
                mensaje = "Error al intentar accesar configuracion o instanciar modulo Vpos ("
                        + mensaje + ")";
            }
            throw new VposUniversalException(mensaje);
        }
        // Cargamos los tipos de otro medio de pago
        final String opciones = configuracion.getVposUniversal().getString(
                "combo-dinamico", "tipoPago", "");
        final String valores = configuracion.getVposUniversal().getString(
                "combo-dinamico", "tipoPagoValor", "");
        vpos.getSistConfiguracion().setTiposOtrosMedios(valores, opciones);

    }

    /**
     * El metodo se ejecuta despues de Instaciar la opcion
     */
    public void iniciarProceso() {
        
    }

    /**
     * El metodo se ejecuta antes de procesar y antes de la logica central
     * 
     * @throws VposUniversalException
     */
    protected void definirOpcion() throws VposUniversalException {
        
    }

    /**
     * Follows a fixed order: definition, execution, print decision, printing, card cleanup, then
     * either the rethrown failure or true. It never returns false.
     */
    public boolean procesar() throws VposUniversalException {
        // definir
        boolean excepcion = false;
        try {
            // Response codes "AAC" and "TC" skip definirOpcion and force printing. Marking
            // excepcion keeps ejecutar from running, but the print step below still runs for these
            // codes.
            if (vpos.getCodRespuesta().equals("AAC") || 
                    vpos.getCodRespuesta().equals("TC")) {
                ejecutar = true;
                flagImpresion = true;
                excepcion = true;
            } else {
                definirOpcion();
            }
        } catch (VposUniversalException ex) {
            excOpcion = ex;
            excepcion = true;
        }

        // ejecutar
        if (ejecutar) {
            if (!excepcion) {
                try {
                    ejecutar();
                } catch (VposUniversalException ex) {
                    excOpcion = ex;
                    excepcion = true;
                }
                // A transaction that was not accepted, or a submenu closed without its button
                // flag, turns printing off. With neither object present, the flag keeps its value.
                if (flagImpresion) {
                    if (transaccion != null) {
                        flagImpresion = transaccion.isAceptar();
                    } else if (dsmSubOpciones != null) {
                        flagImpresion = dsmSubOpciones.isButtonFlag();
                    }
                }
            }

            // imprimir
            if (!configuracion.isImpresoraActiva() && !configuracionPinpad.isImprime()) {
                flagImpresion = false;
            } else if (vpos.getNombreVoucher().length() == 0) {
                flagImpresion = false;
            }
            if (flagImpresion) {
                // isYaImprimio keeps the same voucher from printing twice. It is set only after
                // the ImagenAccion call returns.
                if (!vpos.isYaImprimio()) {
                    new ImagenAccion(parent, "Imprimiendo Voucher",
                            ConfiguracionVU.iProcesando, new ProcesoImpresionVoucher(
                                    vpos.getNombreVoucher()),
                            configuracion.getTop(),
                            configuracion.getLeft());
                    vpos.setYaImprimio(true);
                }
            }
        }

        // Errors from removeCardProcess are ignored on both paths so that they never hide the
        // option's own result. The rethrown exception carries only the original message.
        if (excOpcion != null) {
            try {
                vpos.removeCardProcess();
            } catch (VPosException ex) {
            }
            throw new VposUniversalException(excOpcion.getMessage());
        } else {
            if (!opcionOpcion) {
                try {
                    vpos.removeCardProcess();
                } catch (VPosException ex) {
                }
            }
            return true;
        }

    }

    /**
     * Codes "AM" and "B10" are returned as an exception object instead of being thrown, so the
     * caller decides what to do; every other code returns null. "CHANGE" fills montoRecibido only
     * when it was still empty.
     */
    protected Exception leerMontosPendiente() throws VposUniversalException {
        Exception exc = null;
        try {
            final LecturaMontosPendientes lmontos = new LecturaMontosPendientes(
                    parent);
            final String codRet = lmontos.pedirMontos(0, montoRecibido, "");
            if (codRet.equals("AM") || codRet.equals("B10")) {
                exc = new VposUniversalException(codRet);
            }
            if (codRet.equals("CHANGE") && montoRecibido.length() == 0) {
                montoRecibido = lmontos.getMontoRecibido();
            }
            return exc;
        } catch (final VposUniversalException ex) {
            throw ex;
        }
    }

    /**
     * Metodo a ser ejecutado que va a procesar las transacciones
     * 
     * @throws VposUniversalException
     */
    protected abstract void ejecutar() throws VposUniversalException;

    /**
     * A null or empty vtId skips both checks. "GAL" is thrown when the system is not activated.
     * "GAM" is thrown when vtId is not one of termCod's comma-separated codes.
     */
    protected void validarVtidMultiempresaOFallar()
            throws VposUniversalException {
        if (vtId != null && !vtId.equals("")) {
            if (!vpos.getSistConfiguracion().isActivada()) {
                throw new VposUniversalException("GAL");
            }
            final String termCod = vpos.getSistConfiguracion().getTermCod();
            // Surrounding both sides with commas limits the check to whole codes. For example,
            // with termCod "12,345" and vtId "34", ",12,345," does not contain ",34,", so "GAM" is
            // thrown.
            if (("," + termCod + ",").indexOf("," + vtId + ",") == -1) {
                throw new VposUniversalException("GAM");
            }
        }
    }

    /**
     * This getter and most of those below read straight from vpos without a null check, so they
     * only work while a session exists.
     */
    public String getCodigoRespuesta() {
        return vpos.getCodRespuesta();
    }
    
    public String getCodigoRespuestaAvance() {
        return vpos.getCodRespuestaAvance();
    }

    public String getDescripcionRespuesta() {
        return vpos.getMensajeRespuesta();
    }

    public String getArchivoCierre() {
        return archivoCierre;
    }

    public String getNombreVoucher() {
        return vpos.getNombreVoucher();
    }

    public boolean isCopiaVoucher() {
        return vpos.isCopiaVoucher();
    }

    /**
     * Refreshes the cached BIN from the transaction when there is one; otherwise it returns
     * whatever a subclass stored, or "".
     */
    public String getBinTarjeta() {
        if (transaccion != null) {
            binTarjeta = transaccion.getBinTarjeta();
        }
        return binTarjeta;
    }

    public String getNumeroTarjeta() {
        if (transaccion != null) {
            numeroTarjeta = transaccion.getNumeroTarjeta();
        }
        return numeroTarjeta;
    }

    public int getNumSeq() {
        return vpos.getNumSeq();
    }

    /**
     * Overwrites the cached type on every call, taking it from the transaction when present and
     * from vpos otherwise.
     */
    public char getTipoTarjeta() {
        if (transaccion != null) {
            tipoTarjeta = transaccion.getTipoTarjeta();
        } else {
            tipoTarjeta = vpos.getTipoTarjeta();
        }
        return tipoTarjeta;
    }

    public String getNombreAutorizador() {
        return vpos.getNombreAutorizador();
    }

    public String getCodigoAutorizador() {
        return vpos.getCodigoAdquiriente();
    }

    public String getNumeroAutorizacion() {
        return vpos.getNumeroAutorizacion();
    }

    public String getNumeroLote() {
        return vpos.getNumeroLote();
    }

    /**
     * The cheque and account getters below return "" when the option created no transaction.
     */
    public String getNumeroCheque() {
        if (transaccion != null) {
            return transaccion.getNumeroCheque();
        } else {
            return "";
        }
    }

    public String getNumeroCuenta() {
        if (transaccion != null) {
            return transaccion.getNumeroCuenta();
        } else {
            return "";
        }
    }

    public String getBancoEmisorCheque() {
        if (transaccion != null) {
            return transaccion.getBancoEmisorCheque();
        } else {
            return "";
        }
    }

    public String getMonto() {
        return vpos.getAmount();
    }
    
    public String getMontoAvance() {
        return vpos.getAmountAvance();
    }

    public String getMontoPendiente() {
        return vpos.getAmountPendiente();
    }

    public String getMontoDivisa() {
        return vpos.getAmountDivisa();
    }

    public String getTipoMoneda() {
        return vpos.getTipoMoneda();
    }

    public String getDescrMoneda() {
        return vpos.getDescrMoneda();
    }

    public String getTipoProducto() {
        return vpos.getMarcaTarjeta();
    }

    public String getVtid() {
        return vpos.getVtId();
    }

    public String getFecha() {
        return vpos.getFechaTransaccion();
    }

    public String getHora() {
        return vpos.getHoraTransaccion();
    }

    public String getTerminal() {
        return vpos.getNumeroTerminal();
    }

    public String getTipoTransaccion() {
        return vpos.getTipoTransaccion();
    }

    public String getCodigoAfiliacion() {
        return vpos.getCodigoAfiliacion();
    }

    public String getNumeroReferencia() {
        return vpos.getNumeroReferencia();
    }

    /**
     * Falls back to the cedula passed to the constructor when vpos is null, for example after
     * cancelar.
     */
    public String getCedula() {
        if (vpos != null) {
            return vpos.getCedula();
        }
        return numeroCedula;
    }

    public String getRecibo() {
        return vpos.getRecibo();
    }

    /**
     * Clase interna para procesos de impresion de voucher
     */
    public class ProcesoImpresionVoucher extends AbstractClaseGenerica {

        private final Logger log = LogManager
                .getLogger(ProcesoImpresionVoucher.class);

        /**
         * Constructor con ruta del archivo tmp para voucher
         * 
         * @param pathArchivo
         * @throws VposUniversalException
         */
        public ProcesoImpresionVoucher(final String pathArchivo)
                throws VposUniversalException {
            // The voucher path goes to the generic base class; activar below reads it back as
            // pathArchivo.
            super(pathArchivo);
            log.info("constructor");
        }

        @Override
        public void activar() throws VposUniversalException {
            // With the external printer off, pinpad printing on and a live session, activar
            // returns without printing anything.
            if (!AbstractOpcion.this.configuracion.isImpresoraActiva()) {
                if (vpos != null && AbstractOpcion.this.configuracionPinpad.isImprime()) {
                    // impresion integrada en activo, regresamos
                    return;
                }
            }

            String codRet = "";
            try {
                if (UtilFile.existeArchivo(pathArchivo)) {
                	// The external printer takes priority and uses the parent frame. The pinpad
                	// branch is reached only when the external printer is off and the early return
                	// above did not apply.
                	if (AbstractOpcion.this.configuracion.isImpresoraActiva()) {
                        codRet = ImpresorReportes.printVoucher(AbstractOpcion.this.parent,
                                pathArchivo,
                                AbstractOpcion.this.configuracion, false, false);          		
                	}else {
                		codRet = ImpresorReportes.printVoucher(pathArchivo,
                    			AbstractOpcion.this.configuracionPinpad, vpos, false, false);
                	}
                    // A non-empty return code aborts the call, so the client copy below is not
                    // attempted.
                    if (codRet.length() > 0) {
                        throw new VposUniversalException(codRet);
                    }				
                }
                // The client copy is named by cutting the path at its first '.' and appending
                // "a.txt". For example, "voucher.txt" becomes "vouchera.txt". If the path has no
                // '.', indexOf returns -1 and substring throws.
                final String pathArchivoCliente = pathArchivo.substring(0,
                        pathArchivo.indexOf('.'))
                        + "a.txt";
                if (UtilFile.existeArchivo(pathArchivoCliente)) {
                	if (AbstractOpcion.this.configuracion.isImpresoraActiva()) {
                        codRet = ImpresorReportes.printVoucher(AbstractOpcion.this.parent,
                                pathArchivoCliente,
                                AbstractOpcion.this.configuracion, false, false);
                	}else {
                		codRet = ImpresorReportes.printVoucher(pathArchivoCliente,
                    			AbstractOpcion.this.configuracionPinpad, vpos, false, false);						
                	}
                    if (codRet.length() > 0) {
                        throw new VposUniversalException(codRet);
                    }
                }
            } catch (final VposUniversalException ex) {
                throw ex;
            }
        }

    }

    /**
     * Prints a single closing report the same way the voucher printer prints a voucher, with no
     * client copy. The pinpad call passes the negation of flagCierre as its last argument.
     */
    class ProcesoImpresionCierres extends AbstractClaseGenerica {

        private final Logger log = LogManager
                .getLogger(ProcesoImpresionCierres.class);

        /**
         * Constructor con ruta del archivo tmp para voucher
         * 
         * @param pathArchivo
         * @throws VposUniversalException
         */
        public ProcesoImpresionCierres(final String pathArchivo)
                throws VposUniversalException {
            super(pathArchivo);
            log.info("constructor");
        }

        @Override
        public void activar() throws VposUniversalException {
            if (!AbstractOpcion.this.configuracion.isImpresoraActiva()) {
                if (vpos != null && AbstractOpcion.this.configuracionPinpad.isImprime()) {
                    // impresion integrada en activo, regresamos
                    return;
                }
            }

            String codRet = "";
            try {
                if (UtilFile.existeArchivo(pathArchivo)) {
                	if (AbstractOpcion.this.configuracion.isImpresoraActiva()) {
                        codRet = ImpresorReportes.printVoucher(AbstractOpcion.this.parent,
                                pathArchivo,
                                AbstractOpcion.this.configuracion, false, false);                		
                	}else {
                		codRet = ImpresorReportes.printVoucher(pathArchivo,
                    			AbstractOpcion.this.configuracionPinpad, vpos, false, !AbstractOpcion.this.flagCierre);						
                	}

                    if (codRet.length() > 0) {
                        throw new VposUniversalException(codRet);
                    }
                } 
            } catch (final VposUniversalException ex) {
                throw ex;
            }
        }

    }

    /**
     * @return the fechaExpiracion
     */
    public String getFechaExpiracion() {
        // Prefers a non-null, non-empty expiry date from the transaction, otherwise uses the date
        // read into vpos.
        if (transaccion != null && transaccion.getFechaExpiracion() != null
                && transaccion.getFechaExpiracion().length() > 0) {
            return transaccion.getFechaExpiracion();
        }
        return vpos.getFechaVencimiento();
    }
    
    public void setDatostrx(DatosTransaccion dt) {

    }

    public String getTipoCuenta() {
        // Falls back to the stored tipoCuenta once vpos is null.
        if (vpos != null) {
            return vpos.getTipoCuenta();
        }
        return this.tipoCuenta;
    }

    /**
     * @return the opcionOpcion
     */
    public boolean isOpcionOpcion() {
        return opcionOpcion;
    }

    public String getFileControl() {
        if (vpos == null) {
            return "";
        }
        return vpos.getFileControl();
    }

    /**
     * Reads a static holder, so the balance is shared across options; null comes back as "".
     */
    public String getSaldoDisponibleCards() {
        if (DatosProcesosCards.getSaldoDisponibleMto() == null) {
            return "";
        }
        return DatosProcesosCards.getSaldoDisponibleMto();
    }

    public boolean isFlagImpresionIntegrado() {
        return flagImpresionIntegrado;
    }

    /**
     * @return the excOpcion
     */
    public VposUniversalException getExcOpcion() {
        // Non-null only after definirOpcion or ejecutar failed inside procesar.
        return excOpcion;
    }

    public DatosTransaccion getDatosTransaccion() {
        return datosTransaccion;
    }

}
