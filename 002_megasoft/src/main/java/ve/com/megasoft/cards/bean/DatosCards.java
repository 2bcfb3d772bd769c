package ve.com.megasoft.cards.bean;

import java.io.Serializable;
import java.lang.reflect.Field;

import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Reflexion;
import ve.com.megasoft.util.Util;

/**
 * Contiene la información para las operaciones con Cards
 */
public class DatosCards implements Serializable, Cloneable {
    /**
     * @see Serializable
     */
    private static final long serialVersionUID = 3315352062264793386L;

    /*Request*/
    private int transCode = 0;                    //Código de la transacción
    private String cedulaIdentidad = "";        //Cédula de identidad ingresada
    private String numeroTarjeta = "";            //Tarjeta ingresada
    /**
     * Also overwritten by setNumeroTarjeta whenever the number set there is longer than five
     * characters, so the order of the two setter calls decides which value stays.
     */
    private String ultDigitos = "";                //Últimos dígitos tarjeta correspondiente al enmascaramiento
    private String tipoTarjeta = "";            //Tarjeta es DB o CR
    private String fechaVcmto = "";                //Fecha vcmto en caso de ser igual a empty no se solicita
    private String pinBlock = "";                //Pin Block, formado por datos ingresados por el cliente
    private Double montoCompra = (double) 0;    //Monto de la compra en caso de no venir en la transacción
    private String tipoCuenta = "0";            /*Tipo de Cuenta del cliente*/
    private String descrCuenta = "";            //Descripción del tipo de Cuenta
    private String tipoMoneda = "";                /*Tipo de Moneda del cliente, código ISO*/
    private String descrMoneda = "";            //Descripción del Tipo de Moneda
    private Double montoVuelto = (double) 0;    //Monto del vuelto en moneda diferente a nacional
    private Double saldoCuenta = (double) 0;    //Saldo disponible en la cuenta en la moneda nacional
    private Double saldoMoneda = (double) 0;    //Saldo disponible en moneda
    private String vtId = "";                    //Id de la terminal virtual
    private int modoCaptura = 2;                /*Método de captura: 1.  Manual / 2.  Con Banda
     * Cuando es manual, no se solicita el Número de Secuencia X*/
    private int numSeqX = 0;                        //Número de Secuencia X
    private int modoPago = 0;                        /*Modo de Pago: 0. Fijo en Cero para NO CMR*/

    /*Response*/
    private String codRespuesta = "";            //Código de respuesta
    private String mensajeRespuesta = "";        //Mensaje de respuesta
    private int numSeq = 0;                        //número de secuencia
    private String fechaMs = "";                //Fecha ddmmyyyy
    private String horaMs = "";                    //Hora HHMMSS
    private String lote = "";                    //Lote de la operación
    private String terminal = "";                //Id de la terminal
    private String afiliacion = "";                //Código de afiliación del Comercio
    private String referencia = "";                //Número de referencia de la Transacción
    private String authId = "";                    //Número de autorización del Emisor
    private String cardName = "";                //Marca de la TDC
    private String authName = "";                //Nombre del Gestor Autorizador
    private String codigoAdquiriente = "";        //Código del Adquiriente
    private String nombreAdquiriente = "";        //Nombre del Adquiriente
    private String voucher = "";                //Voucher impreso
    private boolean soloVoucherCliente = false;    //Indicación de sólo ticket para el cliente
    private String reciboComercio = "";            //Recibo de operación de Comercio
    private String pathVoucher = "";            //Path del voucher completo
    private int indicaAccionStandAlone = 0;

    /**
     * Constructor por default
     */
    public DatosCards() {
        super();
    }

    /**
     * @return Retorna qué operación se ejecuta
     */
    public int getTransCode() {
        return transCode;
    }

    /**
     * @param transCode      Establece qué operación se ejecuta
     */
    public void setTransCode(int transCode) {
        this.transCode = transCode;
    }

    /**
     * @return Retorna la cédula de identidad
     */
    public String getCedulaIdentidad() {
        return cedulaIdentidad;
    }

    /**
     * @param cedulaIdentidad      Establece la cédula de identidad
     */
    public void setCedulaIdentidad(String cedulaIdentidad) {
        this.cedulaIdentidad = cedulaIdentidad;
    }

    /**
     * @return Retorna la información de la tarjeta crédito/débito
     */
    public String getNumeroTarjeta() {
        return numeroTarjeta;
    }

    /**
     * @param numeroTarjeta      Establece la información de la tarjeta asociado al modo de captura 2
     */
    public void setNumeroTarjeta(String numeroTarjeta) {
        this.numeroTarjeta = numeroTarjeta;
        // Only numbers of six or more characters update the masking digits; shorter ones leave the
        // previous ultDigitos untouched. A null number throws NullPointerException here.
        if (numeroTarjeta.length() > 5) {
            // Keeps the last four characters, e.g. "4000123456789010" gives "9010".
            this.ultDigitos = numeroTarjeta.substring(numeroTarjeta.length() - 4, numeroTarjeta.length());
        }
    }

    /**
     * @return Retorna la información para enmascarar el PAN
     */
    public String getUltDigitos() {
        return ultDigitos;
    }

    /**
     * @param ultDigitos      Establece la información para enmascarar el PAN, modo de captura 2
     */
    public void setUltDigitos(String ultDigitos) {
        this.ultDigitos = ultDigitos;
    }

    /**
     * @return Retorna el tipo de Tarjeta
     */
    public String getTipoTarjeta() {
        return tipoTarjeta;
    }

    /**
     * @param tipoTarjeta      Establece el tipo de Tarjeta
     */
    public void setTipoTarjeta(String tipoTarjeta) {
        this.tipoTarjeta = tipoTarjeta;
    }

    /**
     * @return Retorna la fecha de vencimiento de la tarjeta
     */
    public String getFechaVcmto() {
        return fechaVcmto;
    }

    /**
     * @param fechaVcmto      Establece la fecha de vencimiento en la tarjeta, modo de captura 2
     */
    public void setFechaVcmto(String fechaVcmto) {
        this.fechaVcmto = fechaVcmto;
    }

    /**
     * @return Retorna el PIN Block
     */
    public String getPinBlock() {
        return pinBlock;
    }

    /**
     * @param pinBlock      Establece el PIN Block si fue ingresado
     */
    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    /**
     * @return Retorna el monto de la compra, en su atributo
     */
    public Double getMontoCompra() {
        return montoCompra;
    }

    /**
     * @param tipoCaracterDecimal     Establece el tipo de carácter decimal
     * @return Retorna como String el monto de la compra
     */
    public String getMontoCompra(boolean tipoCaracterDecimal) {
        // The flag only selects which Conversion formatter is used, formatMontoString for true and
        // formatMontoEntero for false; the same choice applies to the vuelto and saldo variants
        // below.
        if (tipoCaracterDecimal) {
            return Conversion.formatMontoString(this.montoCompra);
        } else {
            return Conversion.formatMontoEntero(this.montoCompra);
        }

    }

    /**
     * @param montoCompra      Establece el monto de la compra, si es diferente a empty no
     * se solicita y se toma por defecto el monto de la compra
     */
    public void setMontoCompra(Double montoCompra) {
        this.montoCompra = montoCompra;
    }

    /**
     * @return Retorna el tipo de Cuenta
     */
    public String getTipoCuenta() {
        return tipoCuenta;
    }

    /**
     * @param tipoCuenta      Establece el tipo de cuenta del cliente: 0. Sin Selección 1. Ahorro 2. Corriente 3. Otra
     * Cuenta
     */
    public void setTipoCuenta(String tipoCuenta) {
        this.tipoCuenta = tipoCuenta;
    }

    /**
     * @return Retorna el tipo de Moneda del Cliente
     */
    public String getTipoMoneda() {
        return tipoMoneda;
    }

    /**
     * @param tipoMoneda      Establece el Tipo de Moneda del cliente,
     * corresponde al Código ISO de la Moneda
     */
    public void setTipoMoneda(String tipoMoneda) {
        this.tipoMoneda = tipoMoneda;
    }

    /**
     * @return Retorna como String la descripción del tipo de Moneda
     */
    public String getDescrMoneda() {
        return descrMoneda;
    }

    /**
     * @param descrMoneda      Establece la Descripción del Tipo de Moneda, se devuelve en la respuesta
     * se utiliza para el voucher
     */
    public void setDescrMoneda(String descrMoneda) {
        this.descrMoneda = descrMoneda;
    }

    /**
     * @return Retorna el monto del vuelto, en su atributo
     */
    public Double getMontoVuelto() {
        return montoVuelto;
    }

    /**
     * @param tipoCaracterDecimal     Establece el tipo de carácter decimal
     * @return Retorna como String el monto del vuelto
     */
    public String getMontoVuelto(boolean tipoCaracterDecimal) {
        if (tipoCaracterDecimal) {
            return Conversion.formatMontoString(this.montoVuelto);
        } else {
            return Conversion.formatMontoEntero(this.montoVuelto);
        }
    }

    /**
     * @param montoVuelto      Establece el monto del vuelto cuando se trata
     * de otra moneda diferente a la nacional
     */
    public void setMontoVuelto(Double montoVuelto) {
        this.montoVuelto = montoVuelto;
    }

    /**
     * @return Retorna la descripción de la cuenta
     */
    public String getDescrCuenta() {
        return descrCuenta;
    }

    /**
     * @param descrCuenta      Establece la descripción de la cuenta, se devuelve
     * en la respuesta y se utiliza para el voucher
     */
    public void setDescrCuenta(String descrCuenta) {
        this.descrCuenta = descrCuenta;
    }

    /**
     * @return Retorna el saldo disponible en la cuenta
     */
    public Double getSaldoCuenta() {
        return saldoCuenta;
    }

    /**
     * @param saldoCuenta      Establece el Saldo disponible en la cuenta
     * se devolverá en la respuesta y se utiliza para el voucher
     */
    public void setSaldoCuenta(Double saldoCuenta) {
        this.saldoCuenta = saldoCuenta;
    }

    /**
     * @param tipoCaracterDecimal     Establece el tipo de carácter decimal
     * @return Retorna como String el saldo disponible en la cuenta
     */
    public String getSaldoCuenta(boolean tipoCaracterDecimal) {
        if (tipoCaracterDecimal) {
            return Conversion.formatMontoString(this.saldoCuenta);
        } else {
            return Conversion.formatMontoEntero(this.saldoCuenta);
        }

    }

    /**
     * @return Retorna el saldo disponible en moneda
     */
    public Double getSaldoMoneda() {
        return saldoMoneda;
    }

    /**
     * @param saldoMoneda      Establece el saldo disponible en moneda
     */
    public void setSaldoMoneda(Double saldoMoneda) {
        this.saldoMoneda = saldoMoneda;
    }

    /**
     * @return Retorna el id de la terminal virtual
     */
    public String getVtId() {
        return vtId;
    }

    /**
     * @param vtId      Establece el Id de la terminal virtual, si se envía
     * se asigna al header y se utiliza para el voucher
     */
    public void setVtId(String vtId) {
        this.vtId = vtId;
    }

    /**
     * @return Retorna el Método de captura utilizado: 1-Manual 2-Banda
     */
    public int getModoCaptura() {
        return modoCaptura;
    }

    /**
     * @param modoCaptura      Establece el Método de captura utilizado por el cliente
     */
    public void setModoCaptura(int modoCaptura) {
        this.modoCaptura = modoCaptura;
    }

    /**
     * @return Retorna el número de secuencia X, solo para tarjetas banda
     */
    public int getNumSeqX() {
        return numSeqX;
    }

    /**
     * @param numSeqX      Establece el número de secuencia X que es el número de secuencia
     * ingresado anteriormente para la tarjeta, solo para banda, antenas y chip
     */
    public void setNumSeqX(int numSeqX) {
        this.numSeqX = numSeqX;
    }

    /**
     * @return Retorna el Modo de Pago es fijo en Cero para los Chipcard
     */
    public int getModoPago() {
        return modoPago;
    }

    /**
     * @param modoPago      Establece el Modo de Pago que corresponde fijo con Cero
     */
    public void setModoPago(int modoPago) {
        this.modoPago = modoPago;
    }

    /**
     * @return Retorna el código de respuesta
     */
    public String getCodRespuesta() {
        return codRespuesta;
    }

    /**
     * @param codRespuesta       Establece el código de respuesta obtenida
     */
    public void setCodRespuesta(String codRespuesta) {
        this.codRespuesta = codRespuesta;
    }

    /**
     * @return Retorna el mensaje de respuesta obtenida
     */
    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    /**
     * @param mensajeRespuesta       Establece el mensaje de respuesta obtenida
     */
    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }

    /**
     * @return Retorna el número de secuencia de la transacción en la respuesta
     */
    public int getNumSeq() {
        return numSeq;
    }

    /**
     * @param numSeq       Establece el número de secuencia de la transacción en la respuesta
     * se utiliza para el voucher
     */
    public void setNumSeq(int numSeq) {
        this.numSeq = numSeq;
    }

    /**
     * @return Retorna la fecha en la respuesta
     */
    public String getFechaMs() {
        return fechaMs;
    }

    /**
     * @param fechaMs       Establece la fecha en la respuesta en formato ddMMyyyy
     * se utiliza para el voucher
     */
    public void setFechaMs(String fechaMs) {
        this.fechaMs = fechaMs;
    }

    /**
     * @return Retorna la hora en la respuesta
     */
    public String getHoraMs() {
        return horaMs;
    }

    /**
     * @param horaMs       Establece la hora en la respuesta en formato HHMMSS
     * se utiliza para el voucher
     */
    public void setHoraMs(String horaMs) {
        this.horaMs = horaMs;
    }

    /**
     * @return Retorna el número de lote en la respuesta
     */
    public String getLote() {
        return lote;
    }

    /**
     * @param lote       Establece el número de lote en la respuesta
     * se utiliza para el voucher
     */
    public void setLote(String lote) {
        this.lote = lote;
    }

    /**
     * @return Retorna al Terminal Id en la respuesta
     */
    public String getTerminal() {
        return terminal;
    }

    /**
     * @param terminal       Establece el Terminal Id en la respuesta
     * se utiliza para el voucher
     */
    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    /**
     * @return Retorna el código de afiliación en la respuesta
     */
    public String getAfiliacion() {
        return afiliacion;
    }

    /**
     * @param afiliacion       Establece el código de afiliación en la respuesta
     * se utiliza para el voucher
     */
    public void setAfiliacion(String afiliacion) {
        this.afiliacion = afiliacion;
    }

    /**
     * @return Retorna el número de referencia de la transacción en la respuesta
     */
    public String getReferencia() {
        return referencia;
    }

    /**
     * @param referencia       Establece el número de referencia de la transacción en la respuesta
     * se utiliza para el voucher
     */
    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * @return Retorna el número de autorización en la respuesta
     */
    public String getAuthId() {
        return authId;
    }

    /**
     * @param authId       Establece el número de autorización en la respuesta
     * se utiliza para el voucher
     */
    public void setAuthId(String authId) {
        this.authId = authId;
    }

    /**
     * @return Retorna el tipo de la tarjeta en la respuesta
     */
    public String getCardName() {
        return cardName;
    }

    /**
     * @param cardName       Establece el tipo de la tarjeta en la respuesta
     * se utiliza para el voucher
     */
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * @return Retorna el Nombre del Gestor Autorizador en la respuesta
     */
    public String getAuthName() {
        return authName;
    }

    /**
     * @param authName       Establece el Nombre del Gestor Autorizador en la respuesta
     * se utiliza para el voucher
     */
    public void setAuthName(String authName) {
        this.authName = authName;
    }

    /**
     * @return Retorna el código del adquiriente en la respuesta
     */
    public String getCodigoAdquiriente() {
        return codigoAdquiriente;
    }

    /**
     * @param codigoAdquiriente       Establece el código del adquiriente en la respuesta
     * se utiliza para el voucher
     */
    public void setCodigoAdquiriente(String codigoAdquiriente) {
        this.codigoAdquiriente = codigoAdquiriente;
    }

    /**
     * @return Retorna el nombre del adquiriente en la respuesta
     */
    public String getNombreAdquiriente() {
        return nombreAdquiriente;
    }

    /**
     * @param nombreAdquiriente       Establece el nombre del adquiriente en la respuesta
     * se utiliza para el voucher
     */
    public void setNombreAdquiriente(String nombreAdquiriente) {
        this.nombreAdquiriente = nombreAdquiriente;
    }

    /**
     * @return Retorna al voucher impreso en la respuesta string
     */
    public String getVoucher() {
        return voucher;
    }

    /**
     * @param voucher       Establece el voucher impreso en la respuesta string
     */
    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    /**
     * @return Retorna la indicación si sólo se imprime una copia del voucher
     */
    public boolean isSoloVoucherCliente() {
        return soloVoucherCliente;
    }

    /**
     * @param soloVoucherCliente       Establece si sólo se imprime una copia del voucher
     */
    public void setSoloVoucherCliente(boolean soloVoucherCliente) {
        this.soloVoucherCliente = soloVoucherCliente;
    }

    /**
     * @return Retorna el recibo de operación para el Comercio
     */
    public String getReciboComercio() {
        return reciboComercio;
    }

    /**
     * @param reciboComercio Recibo de operación para el Comercio
     */
    public void setReciboComercio(String reciboComercio) {
        // The receipt text is stored with "@ultimo" replaced by a space, so getReciboComercio
        // never returns the value exactly as it was passed in.
        this.reciboComercio = Util.replace(reciboComercio, "@ultimo", " ");
    }

    /**
     * @return Retorna el path del voucher generado
     */
    public String getPathVoucher() {
        return pathVoucher;
    }

    /**
     * @param pathVoucher      Establece el path del voucher generado
     */
    public void setPathVoucher(String pathVoucher) {
        this.pathVoucher = pathVoucher;
    }

    /**
     * @return Retorna el indicador de acción stand alone
     */
    public int getIndicaAccionStandAlone() {
        return indicaAccionStandAlone;
    }

    /**
     * @param indicaAccionStandAlone Establece el indicador de acción stand alone
     */
    public void setIndicaAccionStandAlone(int indicaAccionStandAlone) {
        this.indicaAccionStandAlone = indicaAccionStandAlone;
    }

    /**
     * Clona el objeto
     */
    @Override
    public Object clone() {
        // The copy is a new instance filled through accessors rather than a super.clone() copy, so
        // each field is copied with whatever its getter returns and its setter stores, including
        // setter side effects.
        DatosCards datosCardsClonada = new DatosCards();

        Object valorAsignado = null;
        Reflexion reflexion = new Reflexion();

        // Only fields declared in this class are visited, and getDeclaredFields gives no
        // guaranteed order, so the order in which setters run on the copy is not fixed.
        Field[] fields = getClass().getDeclaredFields();

        String nombreCampo = "";

        try {
            for (Field field : fields) {
                nombreCampo = field.getName();
                // serialVersionUID is static final with no accessors, so it has to be skipped
                // before the getter and setter calls.
                if (!nombreCampo.equals("serialVersionUID")) {
                    if (field.getType().equals(Boolean.class)) {
                        switch (nombreCampo) {
                            case "soloVoucherCliente":
                                datosCardsClonada.setSoloVoucherCliente(this.soloVoucherCliente);
                                break;
                            case "indicaAccionStandAlone":
                                datosCardsClonada.setIndicaAccionStandAlone(this.indicaAccionStandAlone);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // The field name is passed to Reflexion as it stands, so renaming a field
                        // without renaming its getter and setter to match breaks the copy of that
                        // field.
                        valorAsignado = reflexion.callGetter(this, nombreCampo);
                        reflexion.callSetter(datosCardsClonada, nombreCampo, valorAsignado);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop; the fields not yet visited keep their defaults in the
            // copy, and no exception reaches the caller.
            e.printStackTrace();
        }

        // Returned even after an exception, so a non-null result does not prove that every field
        // was copied.
        return datosCardsClonada;
    } //fin clone()

    /**
     * Rellenar los datos de la respuesta, para estandarizar a la respuesta del service
     */
    public DatosTransaccion rellenarRespuesta() {

        //...llenar la respuesta estándar con los datos de Cards
        DatosTransaccion datosTransaccion = new DatosTransaccion();
        try {

            /*Response*/
            datosTransaccion.setCodRespuesta(this.codRespuesta);
            // When no message was set, it is looked up from the response code and written back
            // into this object, so after this call getMensajeRespuesta also returns the looked-up
            // text.
            if (this.mensajeRespuesta.length() == 0) {
                this.mensajeRespuesta = TablaMensajes.getTextError(this.codRespuesta);
            }
            datosTransaccion.setMensajeRespuesta(this.mensajeRespuesta);
            /*===================================================*/
            /*Datos a colocar siempre si se recibieron*/
            datosTransaccion.setCedula(this.cedulaIdentidad);
            datosTransaccion.setNumeroTarjeta(this.numeroTarjeta);
            // The BIN is the first six characters of the card number; a number shorter than six
            // characters leaves it unset.
            if (this.numeroTarjeta.length() >= 6) {
                datosTransaccion.setBin(this.numeroTarjeta.substring(0, 6));
            }
            // Only the first character of the card type is sent; an empty tipoTarjeta leaves it unset.
            if (this.tipoTarjeta.length() > 0) {
                datosTransaccion.setTipoTarjeta(this.tipoTarjeta.charAt(0));
            }
            // Uses the false flag, so the amount goes through formatMontoEntero, the form kept for
            // the database record.
            datosTransaccion.setMontoTransaccion(getMontoCompra(false));    //Lleno para registro en BD
            datosTransaccion.setTerminalVirtual(this.vtId);
            // The numeric code is sent as its decimal text, e.g. 5 becomes "5".
            datosTransaccion.setTipoTransaccion(this.transCode + "");

            datosTransaccion.setNumSeq(this.numSeq);
            datosTransaccion.setFechaTransaccion(this.fechaMs);
            datosTransaccion.setHoraTransaccion(this.horaMs);
            /*CAMPOS ADICIONALES PARA CARDS*/
            datosTransaccion.setTipoCuenta(this.tipoCuenta);

            /*CAMPOS DE RESPUESTA DE PAGOS*/
            datosTransaccion.setAuthId(this.authId);
            datosTransaccion.setNumeroReferencia(this.referencia);
            datosTransaccion.setTipoProducto(this.cardName);
            datosTransaccion.setNombreAutorizador(this.authName);
            datosTransaccion.setCodigoAdquiriente(this.codigoAdquiriente);
            /*============================================================*/

			/*Datos adicionales*/
            datosTransaccion.setTid(this.terminal);
            datosTransaccion.setCodigoAfiliacion(this.afiliacion);
            datosTransaccion.setNumeroLote(this.lote);

			/*Datos para voucher*/
            datosTransaccion.setNombreVoucher(this.pathVoucher);
            // soloVoucherCliente is passed as the copy flag as it stands.
            datosTransaccion.setCopiaVoucher(this.soloVoucherCliente);

			/*Datos al ser PAGOS y diferente a moneda local*/
            datosTransaccion.setTipoMoneda(this.tipoMoneda);
            // Concatenation uses Double's own text form, e.g. 12.5 becomes "12.5". This is unlike
            // the balance on the next line, which goes through Conversion.
            datosTransaccion.setMontoDivisa(this.montoVuelto + "");
            datosTransaccion.setSaldoDisponibleCards(Conversion.formatMontoString(this.saldoCuenta));
        } catch (Exception e) {
            // Any exception from the steps above is only printed. The response is still returned,
            // with every field after the failing step left unset.
            e.printStackTrace();
        } //Fin Catch

        //...devolver la respuesta
        return datosTransaccion;
    }//Fin rellenarRespuesta
}
