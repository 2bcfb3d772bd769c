/*
 * Runs one crypto purchase step without a UI, chosen by the numeric transCode: 154 sends a
 * preauthorization through CompraCriptoPreaut, and 155 polls for confirmation through
 * CompraCriptoConfirma. The constructors only store raw strings. procesar validates and converts
 * them into datosCriptomoneda, runs the step, and throws if an error was recorded. The getters
 * read results from that same record, so they reflect host data only after procesar has run. Step
 * errors are turned into a response code and message on the record before procesar rethrows.
 */
package ve.com.megasoft.criptomonedas.opcion;

import java.text.DecimalFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.criptomonedas.bean.DatosCriptomoneda;
import ve.com.megasoft.criptomonedas.conf.ConfiguracionCripto;
import ve.com.megasoft.criptomonedas.procesos.AbstractProceso;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoConfirma;
import ve.com.megasoft.criptomonedas.procesos.CompraCriptoPreaut;
import ve.com.megasoft.criptomonedas.txn.CriptoCompraConfirmacion;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

public class CriptoCompraPayment
{
  private static final Logger	log						= LogManager.getLogger(CriptoCompraPayment.class);

  private ConfiguracionVP		sistConfiguracion		= null;
  private DatosCriptomoneda		datosCriptomoneda		= new DatosCriptomoneda();
  protected DatosTransaccion	datosTransaccion		= new DatosTransaccion();

  /**
   * Process for the current step; each step replaces it, and the step's resulting record is read
   * back from it.
   */
  private AbstractProceso		procesoTransaccion		= null;
  /**
   * Error recorded by a step; procesar rethrows its message once the step finishes.
   */
  private VPosException			excOpcion				= null;

  private String				transCode				= "";
  private String				montoFiat				= "";
  private String				tipoMonedaFiat			= "";
  private String				montoCriptomoneda		= "";
  private String				tipoCriptomoneda		= "";
  private String				numeroReferencia		= "";
  private String				vtId					= "";

  protected String				reciboComercio			= "";

  /**
   * Numeric transCode, set by validar and used to choose the step.
   */
  private int					transCodeProceso		= 0;

  private DecimalFormat			df						= null;


  /**
   * Fits code 154. With 155, montoCriptomoneda stays empty, so validar155 fails and procesar
   * throws "GA".
   */
  public CriptoCompraPayment(ConfiguracionVP sistConfiguracion,
      String transCode,
      String montoFiat,
      String tipoMonedaFiat,
      String tipoCriptomoneda,
      String vtId) throws VPosException
  {
    this.sistConfiguracion = sistConfiguracion;
    datosCriptomoneda = new DatosCriptomoneda();
    this.transCode = transCode;
    this.montoFiat = montoFiat;
    this.tipoMonedaFiat = tipoMonedaFiat;
    this.tipoCriptomoneda = tipoCriptomoneda;
    this.vtId = vtId;
  }


  public CriptoCompraPayment(ConfiguracionVP sistConfiguracion,
      String transCode,
      String montoFiat,
      String tipoMonedaFiat,
      String tipoCriptomoneda,
      String montoCriptomoneda,
      String numeroReferencia,
      String vtId) throws VPosException
  {
    this.sistConfiguracion = sistConfiguracion;
    datosCriptomoneda = new DatosCriptomoneda();
    this.transCode = transCode;
    this.montoFiat = montoFiat;
    this.tipoMonedaFiat = tipoMonedaFiat;
    this.montoCriptomoneda = montoCriptomoneda;
    this.tipoCriptomoneda = tipoCriptomoneda;
    this.numeroReferencia = numeroReferencia;
    this.vtId = vtId;
  }


  public boolean procesar() throws VPosException
  {
    // Invalid input throws "GA" at once, without setting any response code on the record.
    boolean valido = validar();
    
    if(!valido)
	{
		throw new VPosException("GA");
	}
    
    try
    {
      switch (transCodeProceso)
      {
        case 154:
          ejecutar154();
        break;

        case 155:
          valido = validar155();

          if (!valido)
          {
            throw new VPosException("GA");
          }

          ejecutar155();
        break;

        // validar already rejects every code other than 154 and 155, so this branch is never
        // taken.
        default:
        break;
      }
    }
    catch (VPosException e)
    {
      excOpcion = e;
    }

    if (excOpcion != null)
    {
      throw new VPosException(excOpcion.getMessage());
    }

    return true;
  }


  protected void ejecutar154() throws VPosException
  {
    try
    {
      procesoTransaccion = new CompraCriptoPreaut(sistConfiguracion, datosCriptomoneda);

      procesoTransaccion.enviarTrxHost();

      datosCriptomoneda = procesoTransaccion.getDatosCriptomoneda();
    }
    catch (VPosException e)
    {
      log.error(e.getMessage());
      excOpcion = e;
    }

    if (excOpcion != null)
    {
      // Messages longer than four characters are taken as free text and reported as code "MAC";
      // shorter ones are used as the code itself. For example, "05" gives code "05". The display
      // text is always looked up with the original message.
      if (excOpcion.getMessage().length() > 4)
      {
        datosCriptomoneda.setCodRespuesta("MAC");
      }
      else
      {
        datosCriptomoneda.setCodRespuesta(excOpcion.getMessage());
      }

      datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(excOpcion.getMessage()));
    }
  }


  /**
   * Polls the confirmation until the host no longer reports the invoice as unpaid, the retry limit
   * is reached, or a send fails.
   */
  protected void ejecutar155() throws VPosException
  {
    int repeticion = 0;

    boolean aceptar = true;

    do
    {
      try
      {
        procesoTransaccion = new CompraCriptoConfirma(sistConfiguracion, datosCriptomoneda);

        procesoTransaccion.enviarTrxHost();

        datosCriptomoneda = procesoTransaccion.getDatosCriptomoneda();

        // Counts only sends that did not throw.
        repeticion++;

        if (datosCriptomoneda.getCodRespuesta().indexOf(CriptoCompraConfirmacion.NO_HA_SIDO_PAGADA) > -1)
        {
          // With repeticionEsperaRespuesta at 3, sends 1 to 3 each sleep and retry, and send 4
          // sets TIEMPO_VENCIDO. That gives four sends and three waits. The timeout is only a
          // response code, so procesar still returns true.
          if (ConfiguracionCripto.repeticionEsperaRespuesta >= repeticion)
          {
            Util.sleep(ConfiguracionCripto.timerEsperaRespuesta);
          }
          else
          {
            datosCriptomoneda.setCodRespuesta(CriptoCompraConfirmacion.TIEMPO_VENCIDO);

            aceptar = false;
          }
        }
        else
        {
          aceptar = false;
        }
      }
      catch (VPosException e)
      {
        // This code does not last: excOpcion is set, so the block below replaces it with "MDC" or
        // the short message.
        datosCriptomoneda.setCodRespuesta(CriptoCompraConfirmacion.CONSULTANDO_PAGO_CRYPTO);

        excOpcion = e;

        aceptar = false;
      }
    }
    while (aceptar);

    if (excOpcion != null)
    {
      if (excOpcion.getMessage().length() > 4)
      {
        datosCriptomoneda.setCodRespuesta("MDC");
      }
      else
      {
        datosCriptomoneda.setCodRespuesta(excOpcion.getMessage());
      }

      datosCriptomoneda.setMensajeRespuesta(TablaMensajes.getTextError(excOpcion.getMessage()));

      return;
    }
  }


  /**
   * Checks the stored strings and writes each value into the record as it passes. A later failure
   * therefore leaves the earlier fields set.
   */
  private boolean validar()
  {
    try
    {
      transCodeProceso = Integer.parseInt(transCode);
    }
    catch (Exception e)
    {
      return false;
    }

    switch (transCodeProceso)
    {
      case 154:
      break;

      case 155:
      break;

      default:
        return false;
    }

    datosCriptomoneda.setTransCode(transCodeProceso);

    Double monto = 0.0;

    try
    {
      String montoTexto = Conversion.formatMontoString(montoFiat);
      // Commas become dots so Double.parseDouble accepts a decimal comma, for example 12,50 gives
      // 12.5.
      montoTexto = montoTexto.replace(',', '.');

      monto = Double.parseDouble(montoTexto);
    }
    catch (Exception e)
    {
      return false;
    }

    // Zero is rejected like text that does not parse.
    if (monto == 0)
    {
      return false;
    }

    datosCriptomoneda.setMontoFiat(monto);

    if (tipoMonedaFiat.length() == 0)
    {
      return false;
    }

    datosCriptomoneda.setTipoMonedaFiat(tipoMonedaFiat);

    if (tipoCriptomoneda.length() == 0)
    {
      return false;
    }

    datosCriptomoneda.setTipoCriptomoneda(tipoCriptomoneda);

    datosCriptomoneda.setVtId(vtId);

    return true;
  }


  /**
   * Parses the crypto amount as plain text with no comma handling, so it must use a dot decimal.
   * The reference is stored without any check.
   */
  private boolean validar155()
  {
    Double monto = 0.0;

    try
    {
      monto = Double.parseDouble(montoCriptomoneda);
    }
    catch (Exception e)
    {
      return false;
    }

    if (monto == 0)
    {
      return false;
    }

    datosCriptomoneda.setMontoCriptomoneda(monto);

    if (tipoCriptomoneda.length() == 0)
    {
      return false;
    }

    datosCriptomoneda.setTipoCriptomoneda(tipoCriptomoneda);

    datosCriptomoneda.setReferenciaCripto(numeroReferencia);

    return true;
  }


  public String getRespCode()
  {
    return datosCriptomoneda.getCodRespuesta();
  }


  public String getDescripcionRespuesta()
  {
    return datosCriptomoneda.getMensajeRespuesta();
  }


  /**
   * Formats with a clone of the configured crypto format and returns an empty string if formatting
   * throws.
   */
  public String getMontoCriptomoneda()
  {
    String data = "";

    try
    {
      df = (DecimalFormat) ConfiguracionCripto.getFormatoNumericoCripto().clone();
      data = df.format(datosCriptomoneda.getMontoCriptomoneda());
    }
    catch (Exception e)
    {
    }

    return data;
  }


  public String getMontoDivisa()
  {
    return datosCriptomoneda.getMontoDivisa(false);
  }


  public String getTipoMoneda()
  {
    return datosCriptomoneda.getTipoMoneda();
  }


  public String getDescrMoneda()
  {
    return datosCriptomoneda.getDescrMoneda();
  }


  public String getReferenciaCripto()
  {
    return datosCriptomoneda.getReferenciaCripto();
  }


  public String getQrURL()
  {
    return datosCriptomoneda.getQrURL();
  }


  /**
   * Also keeps the receipt text in the protected reciboComercio field.
   */
  public String getReciboComercio()
  {
    reciboComercio = datosCriptomoneda.getReciboComercio();

    return reciboComercio;
  }


  public int getNumSeq()
  {
    return datosCriptomoneda.getNumSeq();
  }


  public String getFechaMs()
  {
    return datosCriptomoneda.getFechaMs();
  }


  public String getHoraMs()
  {
    return datosCriptomoneda.getHoraMs();
  }


  public String getAuthName()
  {
    return datosCriptomoneda.getAuthName();
  }


  public String getLote()
  {
    return datosCriptomoneda.getLote();
  }


  public String getAfiliacion()
  {
    return datosCriptomoneda.getAfiliacion();
  }


  public String getTerminal()
  {
    return datosCriptomoneda.getTerminal();
  }
}
