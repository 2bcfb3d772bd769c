/*
 * Runs a crypto purchase from the UI as three host steps in a fixed order: preauthorization,
 * wallet, then confirmation. The constructors turn the amount text into a DatosCriptomoneda,
 * choose a message bundle and an origin code, and reset the inactivity timer and DatosDonacion.
 * ejecutar passes that record through the steps and stops at the first step that reports an error,
 * storing it in excOpcion. After a confirmation it fills datosTransaccion for the voucher.
 * procesar then may print the voucher and rethrows any stored error.
 */
package ve.com.megasoft.criptomonedas.opcion;

import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.txn.CriptoCompraConfirmacion;
import ve.com.megasoft.criptomonedas.txn.CriptoCompraPreautorizacion;
import ve.com.megasoft.criptomonedas.txn.CriptoCompraWallet;
import ve.com.megasoft.criptomonedas.util.TimerInactividadCriptomonedas;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

public class CriptoCompraFront extends AbstractOpcion
{
  private static final Logger	log								= LogManager.getLogger(CriptoCompraFront.class);

  private ConfiguracionVP		sistConfiguracion				= null;
  /**
   * Request and response record shared by all steps; ejecutar replaces it with the
   * preauthorization result before the wallet and confirmation steps use it.
   */
  private DatosCriptomoneda		datosCriptomoneda				= new DatosCriptomoneda();
  private ImagenAccion			imgImpresion					= null;

  private DecimalFormat			df								= null;

  /**
   * Origin code given to the preauthorization: fixed at 172 by the short constructor, taken from
   * the caller by the long one.
   */
  private int					transOrigen						= -1;

  /**
   * Bundle name chosen in the constructor and passed only to CriptoCompraPreautorizacion.
   */
  private String				resourceFile					= "";
  private String				resourceFileCompra				= "ve.com.megasoft.criptomonedas.resources.bundles.CompraCriptomonedas";
  private String				resourceFileCompraOlb			= "ve.com.megasoft.criptomonedas.resources.bundles.CompraOLBCriptomonedas";
  private String				resourceFilePagoOlb				= "ve.com.megasoft.criptomonedas.resources.bundles.PagoOLBCriptomonedas";


  public CriptoCompraFront(JFrame parent,
      ConfiguracionVU configuracion,
      String monto,
      String vtId) throws VposUniversalException
  {
    super(parent);

    log.info("constructor - 2");

    try
    {
      sistConfiguracion = ConfiguracionVP.getInstance();
    }
    catch (Exception e)
    {
      // If the configuration cannot be obtained, the constructor throws, so the option is not
      // built.
      log.error("", e);
      throw new VposUniversalException(e.getMessage());
    }

    this.vtId = vtId;

    Double montoFiat = 0.0;
    // Blank or whitespace-only amount text is not parsed, so the fiat amount stays 0.0.
    if (monto.trim().length() > 0)
    {
      montoFiat = Conversion.formatMontoDouble(monto);
    }

    datosCriptomoneda.setMontoFiat(montoFiat);
    datosCriptomoneda.setVtId(vtId);

    resourceFile = resourceFileCompra;
    transOrigen = 172;

  	// Se le asigna el tiempo escogido en la configuracion.
    TimerInactividadCriptomonedas.setValSistema(ConfiguracionCripto.timerTransacripcion);
	// Resets the shared DatosDonacion values each time an option is built.
	DatosDonacion.inicializarValores();
  }


  public CriptoCompraFront(JFrame parent,
      ConfiguracionVU configuracion,
      String monto,
      String montoServicios,
      String vtId,
      int transOrigen) throws VposUniversalException
  {
    super(parent);

    log.info("constructor - 2");

    try
    {
      sistConfiguracion = ConfiguracionVP.getInstance();
      this.transOrigen = transOrigen;
    }
    catch (Exception e)
    {
      log.error("", e);
      throw new VposUniversalException(e.getMessage());
    }

    // Origin 1721 selects the OLB purchase bundle; every other value selects the OLB payment
    // bundle.
    if (transOrigen == 1721)
    {
      resourceFile = resourceFileCompraOlb;
    }
    else
    {
      resourceFile = resourceFilePagoOlb;
    }

    this.vtId = vtId;

    Double dbMontoAux = 0.0;

    // Unlike the short constructor, a blank amount leaves setMontoFiat uncalled, so the record
    // keeps its own default.
    if (monto.trim().length() > 0)
    {
      dbMontoAux = Conversion.formatMontoDouble(monto);
      datosCriptomoneda.setMontoFiat(dbMontoAux);
    }

    // dbMontoAux is reused; the service amount is parsed and stored only when its text is
    // non-blank.
    if (montoServicios.trim().length() > 0)
    {
      dbMontoAux = Conversion.formatMontoDouble(montoServicios);
      datosCriptomoneda.setMontoServicios(dbMontoAux);
    }

    datosCriptomoneda.setVtId(vtId);

	// Se le asigna el tiempo escogido en la configuracion.
    TimerInactividadCriptomonedas.setValSistema(ConfiguracionCripto.timerTransacripcion);
	DatosDonacion.inicializarValores();
  }


  /**
   * Cancels and drops the active inherited transaccion if there is one, and clears the other
   * references; any failure is wrapped in VposUniversalException.
   */
  @Override
  public void cancelar() throws VposUniversalException
  {
    try
    {
      if (imgImpresion != null)
      {
        imgImpresion = null;
      }
      if (transaccion != null)
      {
        transaccion.cancelar();
        transaccion = null;
      }
      clase = null;
      opcionImagen = null;
      dsmSubOpciones = null;
    }
    catch (Exception e)
    {
      throw new VposUniversalException(e);
    }
  }


  @Override
  public boolean procesar() throws VposUniversalException
  {
    // The condition is true whenever the configuration is not activated, whatever vtId holds: with
    // isActivada false and vtId "ABC" it becomes (true or true) and true. When activated it is
    // always false, so the caller's vtId is kept.
    if ((!sistConfiguracion.isActivada() || vtId.length() > 0) && !sistConfiguracion.isActivada())
    {
      vtId = sistConfiguracion.getVtId();
    }

    Exception exc;
    try
    {
      ejecutar();
    }
    catch (VposUniversalException e)
    {
      excOpcion = e;
      flagImpresion = false;
    }

    if (flagImpresion)
    {
      // flagImpresion is inherited; printing is also skipped when the printer is inactive or no
      // voucher path was produced.
      if (!configuracion.isImpresoraActiva() || datosCriptomoneda.getPathVoucher().length() == 0)
      {
        flagImpresion = false;
      }
      if (flagImpresion)
      {
        // Runs ProcesoImpresionVoucher on the voucher path behind a progress image; an activation
        // error is read afterward.
        imgImpresion = new ImagenAccion(parent,
            "Imprimiendo Voucher",
            ConfiguracionVU.iProcesando,
            new ProcesoImpresionVoucher(datosCriptomoneda.getPathVoucher()),
            configuracion.getTop(),
            configuracion.getLeft());

        flagImpresion = false;
        exc = imgImpresion.getExcActivacion();
        if (exc != null)
        {
          // Maps the error code to display text, falling back to the raw message when the table
          // has no entry.
          String respuesta = TablaMensajes.getTextError(exc.getMessage());

          if (respuesta.length() == 0)
          {
            respuesta = exc.getMessage();
          }

          throw new VposUniversalException(respuesta);
        }
      }
    }

    // Errors stored by ejecutar without a throw also end here. Only the message is carried into
    // the new exception.
    if (excOpcion != null)
    {
      throw new VposUniversalException(excOpcion.getMessage());
    }

    return true;
  }


  /**
   * Each step reports failures through getExcCrypto rather than by throwing. A reported failure
   * sets excOpcion and returns, so later steps are skipped and procesar rethrows it.
   */
  @Override
  protected void ejecutar() throws VposUniversalException
  {
    CriptoCompraPreautorizacion transaccionPreautorizacion = null;

    try
    {
      transaccionPreautorizacion = new CriptoCompraPreautorizacion(parent, configuracion, resourceFile, datosCriptomoneda,
          transOrigen);

      transaccionPreautorizacion.enviar();

      // Later steps must see the host data returned by the preauthorization, so its record
      // replaces the local one.
      datosCriptomoneda = transaccionPreautorizacion.getDatosCriptomoneda();

      if (transaccionPreautorizacion.getExcCrypto() != null)
      {
        excOpcion = new VposUniversalException(transaccionPreautorizacion.getExcCrypto().getMessage());

        // Only this step copies the response code and message into datosTransaccion on failure;
        // the wallet and confirmation failures set excOpcion only.
        datosTransaccion.setCodRespuesta(datosCriptomoneda.getCodRespuesta());
        datosTransaccion.setMensajeRespuesta(datosCriptomoneda.getMensajeRespuesta());

        return;
      }
    }
    catch (VPosException e)
    {
      log.error("", e);
      // Host-level VPosException is converted to the UI exception type, keeping only its message.
      throw new VposUniversalException(e.getMessage());
    }
    finally
    {
      if (transaccionPreautorizacion != null)
      {
        transaccionPreautorizacion = null;
      }
    }

    CriptoCompraWallet transaccionWallet = null;

    try
    {
      // The wallet step gets the record as the preauthorization left it; its result is not read
      // back.
      transaccionWallet = new CriptoCompraWallet(parent, configuracion, datosCriptomoneda);

      transaccionWallet.enviar();

      if (transaccionWallet.getExcCrypto() != null)
      {
        excOpcion = new VposUniversalException(transaccionWallet.getExcCrypto().getMessage());

        return;
      }

    }
    catch (VposUniversalException e)
    {
      log.error("", e);
      throw e;
    }
    finally
    {
      if (transaccionWallet != null)
      {
        transaccionWallet = null;
      }
    }

    CriptoCompraConfirmacion transaccionConfirmacion = null;

    try
    {
      transaccionConfirmacion = new CriptoCompraConfirmacion(parent, configuracion, sistConfiguracion, datosCriptomoneda);

      transaccionConfirmacion.enviar();

      if (transaccionConfirmacion.getExcCrypto() != null)
      {
        excOpcion = new VposUniversalException(transaccionConfirmacion.getExcCrypto().getMessage());
        return;
      }

      String data = "";

      // Datos comunes para generar el voucher
      datosTransaccion.setCodRespuesta(datosCriptomoneda.getCodRespuesta());
      datosTransaccion.setMensajeRespuesta(datosCriptomoneda.getMensajeRespuesta());
      // Type "155" and product "CRIPTOMONEDA" are fixed for every voucher from this option.
      datosTransaccion.setTipoTransaccion("155");
      datosTransaccion.setTipoProducto("CRIPTOMONEDA");
      datosTransaccion.setTerminalVirtual(datosCriptomoneda.getVtId());
      datosTransaccion.setNombreVoucher(datosCriptomoneda.getPathVoucher());
      datosTransaccion.setCopiaVoucher(datosCriptomoneda.isSoloVoucherCliente());

      try
      {
        // Cloning gives df its own copy of the shared amount format. Removing both separators
        // leaves only digits, so formatted text like 1.234,50 becomes 123450. If formatting
        // throws, the empty string is kept.
        df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
        data = df.format(datosCriptomoneda.getMontoFiat());
        data = Util.replace(data, ",", "");
        data = Util.replace(data, ".", "");
      }
      catch (Exception e)
      {
      }

      datosTransaccion.setMontoTransaccion(data);
      datosTransaccion.setTipoMonedaFiat(datosCriptomoneda.getTipoMonedaFiat() + "");
      datosTransaccion.setDescrMonedaFiat(datosCriptomoneda.getDescrMonedaFiat());

      try
      {
        // Cloned for the same reason; if formatting throws, data keeps whatever it held before.
        df = (DecimalFormat) ConfiguracionCripto.getFormatoNumericoCripto().clone();
        data = df.format(datosCriptomoneda.getMontoCriptomoneda());
      }
      catch (Exception e)
      {
      }

      datosTransaccion.setMontoCriptomoneda(data);
      datosTransaccion.setTipoCriptomoneda(datosCriptomoneda.getTipoCriptomoneda() + "");
      datosTransaccion.setDescrCriptomoneda(datosCriptomoneda.getDescrCriptomoneda());

      // Datos internos de transaccion
      datosTransaccion.setFechaTransaccion(datosCriptomoneda.getFechaMs());
      datosTransaccion.setHoraTransaccion(datosCriptomoneda.getHoraMs());
      datosTransaccion.setNumSeq(datosCriptomoneda.getNumSeq());

      // Reference, authorizer, acquirer, lot, affiliation and terminal are copied only for
      // approval code "00".
      if (datosCriptomoneda.getCodRespuesta().equals("00"))
      {
        datosTransaccion.setNumeroReferencia(datosCriptomoneda.getReferenciaCripto());
        datosTransaccion.setNombreAutorizador(datosCriptomoneda.getAuthName());
        datosTransaccion.setCodigoAdquiriente(datosCriptomoneda.getCodigoAdquiriente());
        datosTransaccion.setNombreAdquiriente(datosCriptomoneda.getNombreAdquriente());
        datosTransaccion.setNumeroLote(datosCriptomoneda.getLote() + "");
        datosTransaccion.setCodigoAfiliacion(datosCriptomoneda.getAfiliacion());
        datosTransaccion.setTid(datosCriptomoneda.getTerminal());
      }
    }
    catch (VposUniversalException e)
    {
      log.error("", e);
      throw e;
    }
    finally
    {
      if (transaccionConfirmacion != null)
      {
        transaccionConfirmacion = null;
      }
    }
  }
}
