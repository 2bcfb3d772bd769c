package ve.com.megasoft.universal;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;

/**
 * Card session data lives at class level in DatosProcesosCards, so it carries over between calls.
 * A query stores PAN and cedula, and a later exchange or purchase checks against them.
 */
public abstract class AbstractVPosUniversal {

    private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);

    VPosInterna vpos 					= null;
    /**
     * Each operation replaces this object first, so response fields from an earlier call never
     * show in a new result.
     */
    protected DatosTransaccion datosTxn	= new DatosTransaccion();
    protected VposUniversalException exc = null;
    protected final String rutaConf;
    /**
     * This holds the amount in the exact form sent to procesarMetodoCARDS, either a formatted
     * amount or a plain point count.
     */
    protected String montoRecibido = "";

    
    //********************CARDS*********************
    public void canjeProductoCards(String vtId, String cedula) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento del canje de productos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            procesarMetodoCARDS("canjeProducto", vtId, cedula, "");
        }catch (Exception e) {           
            throw new VposUniversalException(e.getMessage());
        } finally {
            log.info("Final del procesamiento del canje de productos de Cards");
        }
    }
    public void consultaLealtadCards(String vtId, String cedula) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento de la consulta de lealtad Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            procesarMetodoCARDS("consultaLealtad", vtId, cedula, "");
        }catch (Exception e) {           
            throw new VposUniversalException(e.getMessage());
        } finally {
            log.info("Final del procesamiento de la consulta de lealtad Cards");
        }
    }
    public void leerTarjetaCards() throws VposUniversalException{
        String numeroTarjeta = "";
        try {
            log.info("Inicio de la lectura de tarjetas Cards de Plaza");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            
            try{
                // A new VPosInterna is built on every read, so no device state is reused from
                // earlier calls.
                vpos = new VPosInterna(rutaConf);
                vpos.obtenerDatosDeLaTarjeta();
                // Only "00" counts as a successful card read.
                if (!vpos.getCodRespuesta().equals("00")){
                    DatosProcesosCards.limpiar();
                    datosTxn.setCodRespuesta(vpos.getCodRespuesta());
                    datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
                    throw new VposUniversalException("VPOS_ERROR_" + vpos.getCodRespuesta() + ": " + vpos.getMensajeRespuesta());
                }

                //inicializar Configuración
                new ConfiguracionCards(ConfiguracionVU.getRutaConf());
                
            }catch (Exception e) {
                // This catches the non-"00" exception thrown above as well as any other failure.
                // The code set from vpos is replaced by the one that detalleRespuesta parses out
                // of the message.
                DatosProcesosCards.limpiar();
                String mensaje = e.getMessage();
                RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
                datosTxn.setCodRespuesta(respError.getCodigo());
                datosTxn.setMensajeRespuesta(respError.getDescripcion());
                // Messages shorter than 6 characters are treated as bare codes and rebuilt as
                // "VPOS_ERROR_<code>: <description>" from the parsed response.
                if (mensaje.length() < 6){
                    mensaje = "VPOS_ERROR_" + respError.getCodigo()+ ": " + respError.getDescripcion();
                }
                throw new VposUniversalException(mensaje);
            }
            
            // The unmasked number is needed for the BIN table lookup.
            numeroTarjeta = vpos.getNumeroTarjetaNoEnmascarado();
            String opcionSeleccionado = TablaBines.getBinesBanco(numeroTarjeta);
            
            //Si es tarjeta de plaza y no esta activa la opcion de plaza, pues abortar
            if (!"CARDS-PROCESOS".equals(opcionSeleccionado) ||
                    !ConfiguracionCards.idOpcionActiva(opcionSeleccionado)){
                DatosProcesosCards.limpiar();
                datosTxn.setCodRespuesta("AJ");
                datosTxn.setMensajeRespuesta("TRANSACCION NO PERMITIDA");
                throw new VposUniversalException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
            }
            
            // Card data is stored with an empty cedula. A later consultaPuntosCards fills it from
            // the typed value when the PAN was read by the device.
            DatosProcesosCards.inicializar(numeroTarjeta, "", 0, vpos.getBanda().getTrack1(), vpos.getBanda().getTrack2());
            DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

            datosTxn.setCodRespuesta(vpos.getCodRespuesta());
            datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
            datosTxn.setNumeroTarjeta(numeroTarjeta);
            datosTxn.setFechaExpiracion(vpos.getFechaVencimiento());
            
        } finally {
            log.info("Final de la lectura de tarjetas Cards de Plaza");
        }        
    }
    public void consultaPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String tipoTarjeta) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento de la consulta de Puntos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            //inicializar Configuración
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());
            datosTxn = new DatosTransaccion();
     
            //Validaciones locales: Cedula
            if (tipoTarjeta.equals("tVirtual")){
                DatosProcesosCards.limpiar();
                //Validar si se leyo con vpos o fue ingresado manualmente
                DatosProcesosCards.setIndicaDispositivo(false);
            }
            //Capa del Broker
            if (cedula == null || cedula.trim().length() == 0) {
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            //Parametro interno
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                // The identification type is prefixed only when a format is configured, for
                // example "V" and "123" become "V123". That combined value is what is matched and
                // passed on.
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }
            if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDF"));
            }
            // A card number equal to the cedula means the cedula was typed in its place, so a card
            // number is generated from it.
            if (numeroTarjeta.equals(cedula)){
                numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
            }
            // The expiry date is required only for data that was not read by the device.
            if (!DatosProcesosCards.isIndicaDispositivo()){
                if (fechaVcmto == null || fechaVcmto.trim().length() == 0){
                    throw new VposUniversalException(buscarTextoError("CDF"));
                }
            }
            
            //Si hay datos leidos con el vpos, validar que sea la misma tarjeta
            if ((DatosProcesosCards.getPan().length() != 0) && DatosProcesosCards.isIndicaDispositivo()){
                //si la cedula está vacia, se carga con el texto ingresado si no, no hace nada
                if (DatosProcesosCards.getCedula().length() == 0){
                    DatosProcesosCards.setCedula(cedula);
                } else if (DatosProcesosCards.getPan().length() > 0 && !DatosProcesosCards.getPan().equals(numeroTarjeta)){
                    throw new VposUniversalException(buscarTextoError("CDB"));
                }    
            } else {
                DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
            }

            try{
                DatosProcesosCards.setIndicaImagenProcesando(false);
                procesarMetodoCARDS("consultaPuntosCards", vtId, cedula, "", numeroTarjeta, fechaVcmto);
                if ((datosTxn.getSaldoDisponibleCards() != null) && (datosTxn.getSaldoDisponibleCards().length() > 0)){
                    //formatear saldo disponible
                    BigDecimal aux = new BigDecimal(datosTxn.getSaldoDisponibleCards()).setScale(2);
                    aux = aux.divide(new BigDecimal(100),7);
                    // Balances under 1.00 (for example "50", giving 0.50) are not reformatted and
                    // keep the raw cent string.
                    if (aux.intValue() > 0) {
                        String auxStr = Conversion.formatMontoEntero(aux.doubleValue());
                        datosTxn.setSaldoDisponibleCards(auxStr);
                    }
                }
                datosTxn.setNumeroTarjeta(numeroTarjeta);
            }catch (Exception e) {   
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        }finally{
            log.info("Final del procesamiento  de la consulta de Puntos de Cards");
        }
    }    
    public void canjePuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String puntosCanjear) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento del canje de Puntos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            //Capa del broker: No permitir canje sin consultar puntos
            if (DatosProcesosCards.getCedula().length() == 0){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            if (cedula == null || cedula.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            // The cedula is compared as given, with no identification type prefixed here. It must
            // equal the stored value exactly, including any prefix added during the query.
            if (!DatosProcesosCards.getCedula().equals(cedula)){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDF"));
            }
            if (!DatosProcesosCards.getPan().equals(numeroTarjeta)){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            if (puntosCanjear.length() == 0){
                throw new VposUniversalException(buscarTextoError("CDJ"));
            }
            
            //Revisar si es monetario o por puntos
            //Revisar si se ingresaron los puntos
            if (ConfiguracionCards.getTipoValor() == 1){
                //Monetario
                BigDecimal dbPuntos = null;
                try{
                    //formatear los puntos 
                    dbPuntos = new BigDecimal(puntosCanjear).setScale(2);
                    dbPuntos = dbPuntos.divide(new BigDecimal(100),7);
                }catch (Exception e) {
                    throw new VposUniversalException(buscarTextoError("CDK"));
                }
                int compare = dbPuntos.compareTo(new BigDecimal(0));
                if (compare == 0){
                    throw new VposUniversalException(buscarTextoError("CDJ"));
                }
                montoRecibido = Conversion.formatMontoEntero(dbPuntos.doubleValue());
            }else{
                //Por puntos
                int iPuntos = 0;
                try{
                    // Values outside the int range fail to parse and map to CDK.
                    iPuntos = Integer.parseInt(puntosCanjear);
                }catch (Exception e) {
                    throw new VposUniversalException(buscarTextoError("CDK"));
                }
                if (iPuntos == 0){
                    throw new VposUniversalException(buscarTextoError("CDJ"));
                }
                montoRecibido = iPuntos + "";
            }

            try{
                procesarMetodoCARDS("canjePuntosCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
            } catch (Exception e) {
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        }finally{
            log.info("Final del procesamiento del canje de Puntos de Cards");
        }
    }    
    public void consultaSaldoCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String tipoTarjeta) throws VposUniversalException {
        //inicializar Configuración
        try{
            // A configuration failure is swallowed here, and the method continues with
            // ConfiguracionCards as it stands.
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());
        }catch (Exception e){
        }
        try{
            log.info("Inicio del procesamiento de la consulta de Saldos de Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();

            datosTxn = new DatosTransaccion();
            
            // In this method every rejection clears card data, so a failed balance query leaves no
            // partly set card state.
            DatosProcesosCards.limpiar();
            DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());

            //Capa del broker
            if (cedula == null || cedula.trim().length() == 0) {
                DatosProcesosCards.limpiar();
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            //Parametro interno
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }
            int modo = 0;
            // Mode 2 marks manual entry and mode 0 marks a device read. The mode is stored only
            // when card data is initialized below.
            if (tipoTarjeta.equals("tVirtual")) {
                //Modo manual = 2
                modo = 2;
                if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDG"));
                }
                if (fechaVcmto == null || fechaVcmto.trim().length() == 0){
                    // A missing expiry date in manual mode defaults to "9912" instead of failing.
                    fechaVcmto = "9912";
                }
                if (numeroTarjeta.equals(cedula)){
                    numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
                }
                String opcionSeleccionado = TablaBines.getBinesBanco(numeroTarjeta);
                //Si es tarjeta de plaza y no esta activa la opcion de plaza, pues abortar
                if (!"CARDS-PROCESOS".equals(opcionSeleccionado) ||
                        !ConfiguracionCards.idOpcionActiva(opcionSeleccionado)){
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("AJ"));
                }
                
            }else{
                //Modo vpos (no validar numeroTarjeta)
                if (fechaVcmto == null || fechaVcmto.trim().length() == 0) { 
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDF"));
                }
            }

            //Si hay datos leidos con el vpos, validar que sea la misma tarjeta
            if ((DatosProcesosCards.getPan().length() != 0) && DatosProcesosCards.isIndicaDispositivo()){
                if (DatosProcesosCards.getPan().length() > 0 && !DatosProcesosCards.getPan().equals(numeroTarjeta)){
                    DatosProcesosCards.limpiar();
                    throw new VposUniversalException(buscarTextoError("CDB"));
                }    
            } else {
                DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
                DatosProcesosCards.setModo(modo);
            }
            try{
                DatosProcesosCards.setIndicaImagenProcesando(false);
                procesarMetodoCARDS("consultaSaldoCards", vtId, cedula, "", numeroTarjeta, fechaVcmto);
                datosTxn.setNumeroTarjeta(numeroTarjeta);
            }catch (Exception e) {   
                log.error("", e);
                DatosProcesosCards.limpiar();
                throw new VposUniversalException(e.getMessage());
            }
        }finally{
            log.info("Final del procesamiento de la consulta de Saldosde Cards");
        }
    }    
    /**
     * This purchase relies on card data stored by an earlier query. The PAN must match, but the
     * typed cedula is only validated, not compared with the stored one.
     */
    public void compraCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String saldoPagar) throws VposUniversalException {
        try{
            log.info("Inicio del procesamiento de compra con Cards");
            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            //Capa del broker
            if (DatosProcesosCards.getCedula().length() == 0){
                throw new VposUniversalException(buscarTextoError("CDN"));
            }
            
            if (cedula == null || cedula.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }

            //no permitir que la cedula este vacia
            if (DatosProcesosCards.getCedula().length() == 0){
                throw new VposUniversalException("CDO");
            }
            if (!DatosProcesosCards.getPan().equals(numeroTarjeta)){
                throw new VposUniversalException(buscarTextoError("CDB"));
            }

            //Validar el monto a pagar
            montoRecibido = saldoPagar;
            // validarMontoRecibido reports a problem by returning an exception rather than
            // throwing. Only its message is carried on.
            exc = validarMontoRecibido();
            if (exc != null){
                throw new VposUniversalException(exc.getMessage());
            }
            try{
                procesarMetodoCARDS("compraCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
            }catch (Exception e) {   
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        } finally {
            log.info("Final del procesamiento de compra con Cards");
        }
    }    
    /**
     * Unlike compraCards, this needs no earlier query: it clears and rebuilds card data from its
     * own arguments.
     */
    public void compraConCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String saldoPagar, String tipoMonedero, boolean tVirtual) throws VposUniversalException {
        
        try{
            log.info("Inicio del procesamiento de compra con Cards");
            
            // Inicializar Configuración
            new ConfiguracionCards(ConfiguracionVU.getRutaConf());

            //apagar opciones
            DatosDonacion.apagarOpcionesActivas();

            datosTxn = new DatosTransaccion();

            //Capa del broker
            //Validaciones locales: Cedula
            if (cedula == null || cedula.trim().length() == 0) {
                throw new VposUniversalException(buscarTextoError("CDC"));
            }
            if (ConfiguracionCards.getFormatoCedula().length() > 0){
                //Buscar el formato en cards, si esta vacio no se hace nada
                DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
                //Validar tipo de identificacion y cedula
                if (tipoIdent == null || tipoIdent.trim().length() == 0) { 
                    throw new VposUniversalException(buscarTextoError("CDD"));
                }
                cedula = tipoIdent + cedula;
                if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) {
                    throw new VposUniversalException(buscarTextoError("CDE"));
                }
            }
           
            if (numeroTarjeta == null || numeroTarjeta.trim().length() == 0) { 
                throw new VposUniversalException(buscarTextoError("CDG"));
            }
            if (fechaVcmto == null || fechaVcmto.trim().length() == 0){
                fechaVcmto = "9912";
            }
            if (numeroTarjeta.equals(cedula)){
                numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
            }

            //Monedero
            int tipoMonedroAux = Integer.parseInt(tipoMonedero);
            //inicializar datos cards
            DatosProcesosCards.limpiar();
            DatosProcesosCards.inicializar(numeroTarjeta, cedula, tipoMonedroAux, fechaVcmto);

            //Validar el monto a pagar
            montoRecibido = saldoPagar;
            exc = validarMontoRecibido();
            if (exc != null){
                throw new VposUniversalException(exc.getMessage());
            }

            int modo = 0;
            if (tVirtual){
                //modo manual
                modo = 2;
            }
            // compraCards never sets the mode and uses whatever an earlier query stored. This
            // method always sets it.
            DatosProcesosCards.setModo(modo);

            try{
                procesarMetodoCARDS("compraCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
            }catch (Exception e) {   
                log.error("", e);
                throw new VposUniversalException(e.getMessage());
            }
        } finally {
            log.info("Final del procesamiento de compra con Cards");
        }
    }    
}
