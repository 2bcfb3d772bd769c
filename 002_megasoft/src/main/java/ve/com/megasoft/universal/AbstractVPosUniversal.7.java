package ve.com.megasoft.universal;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.OpcionCards;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.UtilFile;

public abstract class AbstractVPosUniversal {

  private static final Logger log = LogManager.getLogger(AbstractVPosUniversal.class);

  protected ConfiguracionVU configuracion;
  protected GenericFrame parent;
  protected DatosTransaccion datosTxn = new DatosTransaccion();


  protected transient TimerTask timerTask;
  protected transient Timer timer;
  protected transient int frecuencia = 0;
  /**
   * Static, so one flag is shared by every instance. While it is true, every RemindTask in the
   * process skips its test.
   */
  protected static boolean procesandoTest = false;
  /**
   * Starts true and is changed only by procesarRuta, according to the channel prefix of the path.
   */
  protected boolean megaVpos = true;


  protected String ultimaTransaccion = "";
  protected String ultimaTransaccionProc = "";

  protected String tipoTarjetaRecibido = "";

  class RemindTask extends TimerTask {
    public void run() {
      if (!procesandoTest) {
        try {
          // Exceptions are caught and logged here so they do not escape run(). An exception thrown
          // out of a TimerTask ends the Timer's thread and stops further ticks.
          testMerchant("");
        } catch (VposUniversalException e) {
          log.fatal("error", e);
        }
      }
    }
  }


  ////////////////////////////////////////////////////////////////////////////
  // Inicializa el valor de los atributos de la clase para el manejo de la respuesta de las transacciones
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Retorna el nombre del archivo Cierre
   */
  public String getArchivoCierre() {
    datosTxn.setArchivoCierre(datosTxn.getArchivoCierre());
    return (datosTxn.getArchivoCierre() == null) ? "" : datosTxn.getArchivoCierre();
  }

  /**
   * Indica si el formato viene indicado para impresion
   */
  public boolean isFlagImpresionIntegrado() {
    return datosTxn.isFlagImpresionIntegrado();
  }

  /**
   * Retorna el Banco Emisor del Cheque
   */
  public String getBancoEmisorCheque() {
    return (datosTxn.getBancoEmisorCheque() == null) ? "" : datosTxn.getBancoEmisorCheque();
  }

  /**
   * Retorna los numeros del BIN de la tarjeta
   */
  public String getBin() {
    // Getters written this way store "" back into datosTxn, so a null never reaches the caller or
    // later readers. The ternary getters return "" without storing it.
    if (datosTxn.getBin() == null) {
      datosTxn.setBin("");
    }
    return datosTxn.getBin();
  }

  /**
   * Retorna el Codigo del Adquiriente, "000" si no esta asignado
   */
  public String getCodigoAdquiriente() {
    // Unlike the other text getters, a missing acquirer code defaults to "000", not "".
    return (datosTxn.getCodigoAdquiriente() == null) ? "000" : datosTxn.getCodigoAdquiriente();
  }

  /**
   * Permite obtener el codigo de afiliacion de una transaccion
   */
  public String getCodigoAfiliacion() {
    if (datosTxn.getCodigoAfiliacion() == null) {
      datosTxn.setCodigoAfiliacion("");
    }
    return datosTxn.getCodigoAfiliacion();
  }

  /**
   * Codigo del resultado de la transaccion, "" si no esta asignado.
   */
  public String getCodRespuesta() {
    return (datosTxn.getCodRespuesta() == null) ? "" : datosTxn.getCodRespuesta();
  }

  /**
   * Codigo del resultado de la transaccion de avance.
   */
  public String getCodRespuestaAvance() {
    return datosTxn.getCodRespAvance();
  }

  /**
   * Fecha de expiracion de la tarjeta
   */
  public String getFechaExpiracion() {
    return datosTxn.getFechaExpiracion();
  }

  /**
   * Fecha de la transaccion
   */
  public String getFechaTransaccion() {
    if (datosTxn.getFechaTransaccion() == null) {
      datosTxn.setFechaTransaccion("");
    }
    return datosTxn.getFechaTransaccion();
  }

  /**
   * Hora de la transaccion
   */
  public String getHoraTransaccion() {
    if (datosTxn.getHoraTransaccion() == null) {
      datosTxn.setHoraTransaccion("");
    }
    return datosTxn.getHoraTransaccion();
  }

  /**
   * Obtiene el saldo disponible de las tarjetas prepago
   */
  public Map<String, Object[]> getSaldoPrepagoCards() {
    return datosTxn.getListaSaldosCards();
  }

  /**
   * Mensaje descriptivo del resultado de la transaccion
   */
  public String getMensajeRespuesta() {
    if (datosTxn.getMensajeRespuesta() == null) {
      datosTxn.setMensajeRespuesta("");
    }
    return datosTxn.getMensajeRespuesta();
  }

  /**
   * Monto de la transaccion
   */
  public String getMontoTransaccion() {
    if (datosTxn.getMontoTransaccion() == null) {
      datosTxn.setMontoTransaccion("");
    }
    return datosTxn.getMontoTransaccion();
  }

  /**
   * Monto de avance
   */
  public String getMontoAvance() {
    if (datosTxn.getMontoAvance() == null) {
      datosTxn.setMontoAvance("");
    }
    return datosTxn.getMontoAvance();
  }

  /**
   * Monto de la donacion
   */
  public String getMontoDonacion() {
    if (datosTxn.getMontoDonativo() == null) {
      datosTxn.setMontoDonativo("");
    } else if (datosTxn.getMontoDonativo().indexOf("-1") > -1) {
      datosTxn.setMontoDonativo("");
    }
    return datosTxn.getMontoDonativo();
  }

  /**
   * Permite obtener el monto de la transaccion pendiente
   */
  public String getMontoPendienteTransaccion() {
    if (datosTxn.getMontoPendienteTransaccion() == null) {
      datosTxn.setMontoPendienteTransaccion("");
    }
    return datosTxn.getMontoPendienteTransaccion();
  }

  /**
   * Entidad que autorizo la transaccion.
   */
  public String getNombreAutorizador() {
    return (datosTxn.getNombreAutorizador() == null) ? "" : datosTxn.getNombreAutorizador();
  }

  /**
   * Retorna el Nombre del Voucher generado
   */
  public String getNombreVoucher() {
    return (datosTxn.getNombreVoucher() == null) ? "" : datosTxn.getNombreVoucher();
  }

  /**
   * Numero de autorizacion asignado por el autorizador
   */
  public String getNumeroAutorizacion() {
    return (datosTxn.getAuthId() == null) ? "" : datosTxn.getAuthId();
  }

  /**
   * Retorna el numero de Cedula RIF
   */
  public String getNumeroCedula() {
    return datosTxn.getCedula();
  }

  /**
   * Numero del Cheque
   */
  public String getNumeroCheque() {
    return (datosTxn.getNumeroCheque() == null) ? "" : datosTxn.getNumeroCheque();
  }

  /**
   * Retorna el Numero de la Cuenta
   */
  public String getNumeroCuenta() {
    return (datosTxn.getNumeroCuenta() == null) ? "" : datosTxn.getNumeroCuenta();
  }

  /**
   * Permite obtener el numero de lote de una transaccion
   */
  public String getNumeroLote() {
    if (datosTxn.getNumeroLote() == null) {
      datosTxn.setNumeroLote("");
    }
    return datosTxn.getNumeroLote();
  }

  /**
   * Referencia de la transaccion
   */
  public String getNumeroReferencia() {
    if (datosTxn.getNumeroReferencia() == null) {
      datosTxn.setNumeroReferencia("");
    }
    return datosTxn.getNumeroReferencia();
  }

  /**
   * Numero de la tarjeta
   */
  public String getNumeroTarjeta() {
    if (datosTxn.getNumeroTarjeta() == null) {
      datosTxn.setNumeroTarjeta("");
    }
    return datosTxn.getNumeroTarjeta();
  }

  /**
   * Numero de Secuencia del Voucher
   */
  public int getNumSeq() {
    return datosTxn.getNumSeq();
  }

  /**
   * Texto del Voucher del cliente
   */
  public String getTextoVoucherCliente() {
    String fileName = getNombreVoucher();
    // The client voucher lives beside the merchant one with an "a" before the extension, e.g.
    // "v123.txt" becomes "v123a.txt". replace() changes every ".txt" in the name, not only the
    // last one.
    fileName = fileName.replace(".txt", "a.txt");
    String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER CLIENTE");
    // A voucher text containing "VPOS_ERROR_AD" is returned as "" rather than as text.
    if (resultVoucher.indexOf("VPOS_ERROR_AD") > -1) {
      resultVoucher = "";
    }
    return resultVoucher;
  }

  /**
   * Texto del Voucher del comercio
   */
  public String getTextoVoucherComercio() {
    String fileName = getNombreVoucher();
    String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER COMERCIO");
    if (resultVoucher.indexOf("VPOS_ERROR_AD") > -1) {
      resultVoucher = "";
    }
    return resultVoucher;
  }

  /**
   * Proporciona el Terminal Virtual asociado a la ultima transaccion
   */
  public String getTerminalVirtual() {
    if (datosTxn.getTerminalVirtual() == null) {
      datosTxn.setTerminalVirtual("");
    }
    return datosTxn.getTerminalVirtual();
  }

  /**
   * Retorna el Codigo de Identificacion de Terminal (Terminal ID)
   */
  public String getTID() {
    if (datosTxn.getTid() == null) {
      datosTxn.setTid("");
    }
    return datosTxn.getTid();
  }

  /**
   * Retorna el Tipo de Cuenta
   */
  public String getTipoCuenta() {
    // The stored type must not be null, since a switch on a null String throws
    // NullPointerException. Codes without a label are returned raw, e.g. "3" returns "3".
    switch (datosTxn.getTipoCuenta()) {
      case "0":
        return "Otros";
      case "1":
        return "Ahorro";
      case "2":
        return "Corriente";
      case "4":
        return "Prepago Dolares";
      case "5":
        return "Prepago Bs.";
      case "7":
        return "Puntos de Lealtad";
      case "8":
        return "GiftCards";
      case "9":
        return "Prepago Euros";
      default:
        return (datosTxn.getTipoCuenta());
    }
  }

  /**
   * Retorna el tipo de producto para impresion
   */
  public String getTipoProducto() {
    if (datosTxn.getTipoProducto() == null) {
      datosTxn.setTipoProducto("");
    }
    return datosTxn.getTipoProducto();
  }

  /**
   * Proporciona el tipo de la tarjeta
   */
  public char getTipoTarjeta() {
    return datosTxn.getTipoTarjeta();
  }

  /**
   * Retorna el valor del tipo de transaccion que fue procesada
   */
  public int getTipoTransaccion() {
    int retorno;
    try {
      // Integer.parseInt throws NumberFormatException for null, empty or non-numeric input, so
      // each of these yields 0. "05" yields 5.
      retorno = Integer.parseInt(datosTxn.getTipoTransaccion());
    } catch (NumberFormatException e) {
      retorno = 0;
    }
    return retorno;
  }

  /**
   * Permite obtener el nombre de la ultima transaccion ejecutada
   */
  public String getUltimaTransaccion() {
    return ultimaTransaccion;
  }

  /**
   * Permite obtener el nombre de la ultima transaccion PROCESADA
   */
  public String getUltimaTransaccionProc() {
    return ultimaTransaccionProc;
  }

  /**
   * Permite obtener la lista de transacciones que aplican a servicios a partir de un voucher
   */
  public List getListaTransaccionesServicio() {
    return datosTxn.getListaTransServiciosOLB();
  }

  /**
   * Permite obtener el Medio de Pago de una Transaccion de Servicios
   */
  public int getMedioPago() {
    return datosTxn.getMedioPagoOLB();
  }

  /**
   * Permite obtener el Monto del Procesamiento de una Transaccion de Servicios
   */
  public String getMontoServicios() {
    return datosTxn.getMontoServiciosOLB();
  }

  /**
   * Permite obtener el Monto Aprobado(autorizado)por el Host Autorizador de una Transaccion de Servicios
   */
  public String getMontoServiciosAprobado() {
    return datosTxn.getMontoServiciosAprobadoOLB();
  }

  /**
   * Texto del Voucher de Servicios
   */
  public String getVoucherServicios() {
    return datosTxn.getVoucherServiciosOLB();
  }

  /**
   * Obtiene el saldo disponible de la tarjeta prepago
   * Devuelve el saldo Disponible en Montos
   * si el mismo es "" retornara el saldo en Puntos
   */
  public String getSaldoDisponibleCards() {
    // The amount balance takes priority. The points balance is returned only when the amount is
    // empty. Both come from the shared DatosProcesosCards class, not from datosTxn.
    if (DatosProcesosCards.getSaldoDisponibleMto().length() > 0) {
      return DatosProcesosCards.getSaldoDisponibleMto();
    } else {
      return DatosProcesosCards.getSaldoDisponiblePtos();
    }
  }

  /**
   * Retorna el TIPO de MONEDA FIAT
   */
  public String getTipoMonedaFiat() {
    if (datosTxn.getTipoMonedaFiat() == null) {
      datosTxn.setTipoMonedaFiat("");
    }
    return datosTxn.getTipoMonedaFiat();
  }

  /**
   * Retorna la descripcion corta de la MONEDA FIAT
   */
  public String getDescrMonedaFiat() {
    if (datosTxn.getDescrMonedaFiat() == null) {
      datosTxn.setDescrMonedaFiat("");
    }
    return datosTxn.getDescrMonedaFiat();
  }

  /**
   * Retorna el TIPO de CRIPTOMONEDA
   */
  public String getTipoCriptomoneda() {
    if (datosTxn.getTipoCriptomoneda() == null) {
      datosTxn.setTipoCriptomoneda("");
    }
    return datosTxn.getTipoCriptomoneda();
  }

  /**
   * Retorna la descripcion corta de la CRIPTOMONEDA
   */
  public String getDescrCriptomoneda() {
    return datosTxn.getDescrCriptomoneda();
  }

  /**
   * Retorna el Monto de la CRIPTOMONEDA
   */
  public String getMontoCriptomoneda() {
    if (datosTxn.getMontoCriptomoneda() == null) {
      datosTxn.setMontoCriptomoneda("");
    }
    return datosTxn.getMontoCriptomoneda();
  }

  /**
   * Retorna el Tipo de MONEDA
   */
  public String getTipoMoneda() {
    if (datosTxn.getTipoMoneda() == null) {
      datosTxn.setTipoMoneda("");
    }
    return datosTxn.getTipoMoneda();
  }

  /**
   * Retorna la descripcion de le MONEDA
   */
  public String getDescrMoneda() {
    return datosTxn.getDescrMoneda();
  }

  /**
   * Retorna el Monto de la DIVISA
   */
  public String getMontoDivisa() {
    if (datosTxn.getMontoDivisa() == null) {
      datosTxn.setMontoDivisa("");
    }
    return datosTxn.getMontoDivisa();
  }

  ////////////////////////////////////////////////////////////////////////////
  // Calculo de MULTIEMPRESA
  // Devuelve el Terminal Virtual en base al nombre de la empresa
  // que ha sido completado previamente en la configuracion
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Obtiene el Terminal Virtual en un Ambiente Multiempresa
   */
  public void getVTIdMultiempresa(String empresa) throws
          VposUniversalException {
    log.info("Inicio de Procesamiento de getVTIdMultiempreda");
    String vtId = "";
    try {
      ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
      if (!sistConfiguracion.isActivada()) {
        // When multiempresa mode is off, the method returns code "IC" without changing the stored
        // virtual terminal.
        datosTxn.setCodRespuesta("IC");
        datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA NO ACTIVO");
        return;
      } else {
        String termCod = sistConfiguracion.getTermCod();
        String descripcion = sistConfiguracion.getDescripcion();

        // termCod and descripcion are parallel comma lists, and the company at position i owns the
        // terminal at position i. With descripcion "A,B", termCod "T1,T2" and empresa "b", vtId
        // becomes "T2". The match ignores case and the first match wins.
        String[] terminalVTId = termCod.split(",");
        String[] terminalEmpresa = descripcion.split(",");

        for (int i = 0; i < terminalEmpresa.length; i++) {
          if (terminalEmpresa[i].equalsIgnoreCase(empresa)) {
            vtId = terminalVTId[i];
            break;
          }
        }

        // Asigno el VTID a la transaccion
        datosTxn.setTerminalVirtual(vtId);

        // Contiene el Vt Id valido
        if (vtId.length() == 0) {
          datosTxn.setCodRespuesta("ID");
          datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA, LA EMPRESA NO ESTA REGISTRADA");
        } else {
          datosTxn.setCodRespuesta("00");
          datosTxn.setMensajeRespuesta("PROCESO EJECUTADO");
        }

      }
    } catch (Exception e) {
      // Any failure, including a descripcion list longer than termCod, leaves through
      // armarRespuestaException.
      throw armarRespuestaException(e.getMessage());
    }
    log.info("Final de Procesamiento de getVTIdMultiempreda");
  }

  /**
   * Version de programa instalado del PPADS
   */
  public String getVersion() {
    return VPosInterna.getVersion();
  }
  ////////////////////////////////////////////////////////////////////////////


  //////////////////////////////////////////////
  // Busca la pantalla del aplicativo segun la
  // posicion de monitor configurada
  //////////////////////////////////////////////

  private void procesoEscritorioExtendido() {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();

    // Si la posicion configurada no existe se usa el ultimo monitor
    int iPos = configuracion.getPosAppl();
    if (iPos >= gs.length)
      iPos = gs.length - 1;

    GraphicsDevice gd = gs[iPos];
    GraphicsConfiguration[] gc = gd.getConfigurations();
    // Only the first configuration of the chosen device is used, since the loop ends after one
    // pass.
    for (int i = 0; i < gs.length; i++) {
      configuracion.setBoundsAppl(gc[i].getBounds());
      break;
    }
  }
  ////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////
  // Realiza un llamado al Test del Comercio
  ////////////////////////////////////////////////////////////////////////////
  private void enviarTest(AbstractOpcion procesadorTrx) throws VposUniversalException {
    try {
      log.info("Inicio del proceso de enviar Test al MS");
      // Set before procesar() so a timer tick arriving during this test does not start a second
      // one. The finally block always clears it, even when the test fails.
      procesandoTest = true;
      try {
        procesadorTrx.procesar();

        // Setea los valores en la clase
        datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
        datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());

      } catch (VposUniversalException e) {
        datosTxn.setMensajeRespuesta(e.getMessage());
        throw e;
      } finally {
        // A frecuencia of 0 or less turns off the periodic test. When it is positive, timerTask
        // must already be non-null, or cancel() throws NullPointerException.
        if (frecuencia > 0) {
          timerTask.cancel();
          timerTask = new RemindTask();
          timer = new Timer();
          // The new task starts after one full period and repeats every frecuencia milliseconds.
          // So the next automatic test always counts from the end of this one, e.g. 60000 waits
          // one minute.
          timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
        }
        procesandoTest = false;
      }
    } finally {
      log.info("Final del proceso de enviar Test al MS");
    }
  }
  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // Obtiene la ruta donde se encuentra el ejecutable del Ms
  // quitando el prefijo que indica el tipo de canal
  ////////////////////////////////////////////////////////////////////////////
  private String procesarRuta(String ruta) {
    String retorno = ruta;
    // The prefix is cut by length, so it must sit at the start of ruta. ":1:C:\\ms" gives "C:\\ms"
    // with megaVpos true, and ":-99:C:\\ms" gives "C:\\ms" with megaVpos false. Any other path is
    // returned unchanged and megaVpos keeps its previous value.
    if (ruta.indexOf(":1:") >= 0) {
      retorno = ruta.substring(3);
      megaVpos = true;
    } else if (ruta.indexOf(":-99:") >= 0) {
      retorno = ruta.substring(5);
      megaVpos = false;
    }
    return retorno;
  }
  ////////////////////////////////////////////////////////////////////////////


  /**
   * Establece el tipo de tarjeta recibido a traves del PIN Pad
   */
  public void setTipoTarjetaRecibido(String tipoTarjeta) {
    tipoTarjetaRecibido = tipoTarjeta;
  }
  ////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////
  // Si hay alguna necesidad de generar un segundo voucher de una transaccion
  ////////////////////////////////////////////////////////////////////////////
  public boolean existeCopiaVoucher() {
    return (datosTxn.isCopiaVoucher());
  }
  ////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////
  // Asigna al tema los valores de fuente y tamanos del modo ampliado
  ////////////////////////////////////////////////////////////////////////////
  private static void rellenarModoAmpliado(String fontAmpliado, int factor, int jBottonWidth, int jBottonHeight, int jComboHeight) {
    // These are static fields of ThemeMetal, so the values apply to every window built afterwards,
    // not just this instance.
    ThemeMetal.fontAmpliado = fontAmpliado;
    ThemeMetal.factor = factor;
    ThemeMetal.jBottonWidth = jBottonWidth;
    ThemeMetal.jBottonHeight = jBottonHeight;
    ThemeMetal.jComboHeight = jComboHeight;
  }


  protected abstract void procesarMetodoUniversal(AbstractOpcion p0) throws VposUniversalException;


  //=================================================
  // Procesador de Origenes de Datos para BD Cards
  //=================================================
  protected void procesarMetodoCARDS(String opMetodo, String vtId, String cedula, String montoCompra) throws VposUniversalException {
    OpcionCards trans = null;
    try {
      trans = new OpcionCards(parent, configuracion, vtId, cedula, opMetodo);
      trans.procesar();

      // Datos del Cliente
      datosTxn.setCodRespuesta(trans.getCodigoRespuesta());
      datosTxn.setCodRespAvance(trans.getCodigoRespuestaAvance());
      datosTxn.setMensajeRespuesta(trans.getDescripcionRespuesta());
      datosTxn.setNombreVoucher(trans.getNombreVoucher());
      datosTxn.setNumSeq(trans.getNumSeq());

      // Datos de la transaccion
      datosTxn.setTipoTarjeta(trans.getTipoTarjeta());
      datosTxn.setAuthId(trans.getNumeroAutorizacion());
      datosTxn.setNombreAutorizador(trans.getNombreAutorizador());
      datosTxn.setCodigoAdquiriente(trans.getCodigoAutorizador());
      datosTxn.setMontoTransaccion(trans.getMonto());
      // The donation amount comes from the shared DatosDonacion class, not from trans.
      datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
      datosTxn.setMontoPendienteTransaccion(trans.getMontoPendiente());
      datosTxn.setBin(trans.getBinTarjeta());
      datosTxn.setNumeroCheque(trans.getNumeroCheque());
      datosTxn.setNumeroCuenta(trans.getNumeroCuenta());
      datosTxn.setBancoEmisorCheque(trans.getBancoEmisorCheque());
      datosTxn.setTipoProducto(trans.getTipoProducto());
      // tipoProducto is normalised to "" right after being copied, so it is never stored as null.
      datosTxn.setTipoProducto((datosTxn.getTipoProducto() == null) ? "" : datosTxn.getTipoProducto());

      // Indica Doble Impresion
      datosTxn.setCopiaVoucher(trans.isCopiaVoucher());

      // Datos Opcioncales
      datosTxn.setTerminalVirtual(trans.getVtid());
      datosTxn.setTid(trans.getTerminal());
      datosTxn.setNumeroLote(trans.getNumeroLote());
      datosTxn.setFechaTransaccion(trans.getFecha());
      datosTxn.setHoraTransaccion(trans.getHora());
      datosTxn.setCodigoAfiliacion(trans.getCodigoAfiliacion());
      datosTxn.setNumeroTarjeta(trans.getNumeroTarjeta());
      datosTxn.setNumeroReferencia(trans.getNumeroReferencia());
      datosTxn.setCedula(trans.getCedula());
      datosTxn.setFechaExpiracion(trans.getFechaExpiracion());
      datosTxn.setTipoCuenta(trans.getTipoCuenta());
      datosTxn.setSaldoDisponibleCards(trans.getSaldoDisponibleCards());

    } catch (VposUniversalException e) {
      String mensaje = e.getMessage();
      // An empty message is looked up as "B10" so the caller always receives a code and
      // description.
      if (mensaje.length() == 0) {
        mensaje = "B10";
      }
      RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);

      datosTxn.setCodRespuesta(respError.getCodigo());
      datosTxn.setMensajeRespuesta(respError.getDescripcion());

      // The length of the original message decides the form of the rethrown error. Under 5
      // characters, including the empty case, it is treated as a code and rebuilt as
      // "VPOS_ERROR_<codigo>: <descripcion>". Longer messages are rethrown as they came.
      if (e.getMessage().length() < 5) {
        throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
      } else {
        throw new VposUniversalException(mensaje);
      }
    } finally {
      // Runs on success and on failure, so after a failed attempt the transaction type, voucher
      // name and sequence still reflect that attempt. trans is null only when the OpcionCards
      // constructor itself threw.
      if (trans != null) {
        datosTxn.setTipoTransaccion(trans.getTipoTransaccion());
        datosTxn.setNombreVoucher(trans.getNombreVoucher());
        datosTxn.setNumSeq(trans.getNumSeq());
      }
    }
  }

}
