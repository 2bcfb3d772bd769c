/*
 * Records and prints the results of Petro cryptocurrency transactions, sharing this code with
 * subclasses that send to the host, such as CompraPetroQpon. The constructor stores the
 * configuration and the DatosPetro bean, and later steps read from and write back to that bean.
 * registrarMontoTxn copies amounts, currency, batch and reference data from DatosPetro into a
 * RegistroControlBean and writes its tag text through ArchivoControl. voucher and voucherError
 * need the inherited voucher field set first. They use the host receipt when it carries a <P1>
 * section and otherwise fill a configured template through voucherManual. They then hand both
 * copies to VoucherConstructor.guardarVoucher.
 */
package ve.com.megasoft.petro.procesos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.RegistroControlBean;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.petro.bean.DatosPetro;
import ve.com.megasoft.petro.conf.ConfiguracionPetro;
import ve.com.megasoft.transaccion.Transaccion;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.ArchivoControl;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.voucher.VoucherConstructor;

/**
 * The Transaccion hooks preProceso, preEnvio, enviar and postEnvio have empty bodies here, so the
 * class can be instantiated even though subclasses add the actual host exchange.
 */
public class AbstractProceso extends Transaccion {



	private static final Logger log = LogManager.getLogger(AbstractProceso.class);
	

	
    /**
     * Product names; registrarMontoTxn writes the same text as literal card names.
     */
    public final static String      productoPetro  = "PETRO";
    public final static String      productoPetroQpon  = "PETROQPON";
    
    /**
     * registrarMontoTxn adds extra fields only for 166 (crypto amount and type) and 169 (auth id
     * and phone); CompraPetroQpon uses 168.
     */
    public final static int			transCode165   = 165;
    public final static int			transCode166   = 166;
    public final static int			transCodeAutPetroQpon = 168;
	public final static int			transCodePagoPetroQpon = 169;
    
    /**
     * Written as the mode of every record built by registrarMontoTxn.
     */
    public final static String      modeIb022      = "2";
    
    protected JFrame parent                     = null;
    protected ConfiguracionVP   sistConfiguracion = null;
    protected ConfiguracionVU configuracion = null;
    protected ConfiguracionPetro configuracionPetro = null;        
    protected DatosPetro datosPetro 		= null;            
    
    /**
     * Reassigned from a fresh clone of a configured format before each use, so any change to this
     * copy stays local to the instance.
     */
    private DecimalFormat df = null;
    
    /**
     * Constructor
     * 
     * @param sistConfiguracion
     *        ConfiguracionVP
     * @param datosPetro
     *        DatosPetro
     * @throws VPosException
     */
    public AbstractProceso(ConfiguracionVP sistConfiguracion, DatosPetro datosPetro) throws VPosException {
        // The empty description and zero code passed up are overwritten by subclasses, as
        // CompraPetroQpon does with transCode and descTxn.
        super("", 0, sistConfiguracion);
        // A failure in this block is logged and thrown as VPosException.
        try {
            this.sistConfiguracion = sistConfiguracion;
            configuracionPetro = ConfiguracionPetro.getInstance();
            this.datosPetro	= datosPetro;
            // vtId names the terminal for the control file, the sequence request and the saved
            // vouchers.
            this.vtId	= datosPetro.getVtId(); 
            
        }
        catch (Exception ex) {log.error(ex); throw new VPosException(ex);}
    }

    /**
     * Empty here; subclasses override it to build the host message, send it and fill DatosPetro
     * with the reply.
     */
    public void enviarTrxHost() throws VPosException {}
  
  /**
   * registrarMontoTxn
   * 
   * @throws VPosException
   */
  public void registrarMontoTxn() throws VPosException {
      // data is reused across the formatting blocks below. A block whose catch leaves it untouched
      // passes the previous block's text on to the next setter.
      String  data = "";
      RegistroControlBean registroControlBean = new RegistroControlBean();

      registroControlBean.setTransCode(datosPetro.getTransCode());      
      registroControlBean.setAdquiriente((sistConfiguracion.getAcronimoAdquiriente(datosPetro.getAuthName())));

      // Only codes 166 and 169 add product-specific fields; any other code falls through to the
      // common fields.
      switch (datosPetro.getTransCode()) {
      case transCode166:           	
      	registroControlBean.setCardName("PETRO");
          try {
              this.df = (DecimalFormat) ConfiguracionPetro.getFormatoNumericoCripto().clone();
              
              data = this.df.format(datosPetro.getMontoCriptomoneda());
              // A comma in the formatted text becomes a dot, so "12,50" is stored as "12.50".
              data = data.replace(',', '.');
          } 
          catch (Exception ex) {}
          registroControlBean.setMontoDonacion(data);            
          try
          {
              // Appending "" turns the currency type into text whatever its type; a failure here
              // only prints the stack trace and the record is still written.
              registroControlBean.setTipoCuenta(datosPetro.getTipoCriptomoneda() + "");
              registroControlBean.setTipoCuentaDesc(datosPetro.getDescrCriptomoneda());
          }
          catch (Exception ex) {
          	ex.printStackTrace();     
          }
      	break;
      	
      case transCodePagoPetroQpon:
      	registroControlBean.setCardName("PETROQPON");
      	registroControlBean.setAuthId( datosPetro.getAuthId());
      	registroControlBean.setTelefonoEmisor(datosPetro.getTelefono());
      	
          break;      	
      default:      	
      	break;
      }
       
      
      try {
          this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
          data = this.df.format(datosPetro.getMontoTransaccion());
          data = data.replace(',', '.');
      } 
      catch (Exception ex) {data = "";}
      
      registroControlBean.setMontoTransaccion(data);
      
      try
      {
          registroControlBean.setTipoTarjeta(datosPetro.getTipoMoneda() + "");
          registroControlBean.setNombre(datosPetro.getDescrMoneda());
      }
      catch (Exception ex) {
      	ex.printStackTrace();     
      }
      
      try {
          this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
          data = this.df.format(datosPetro.getMontoDivisa());
          data = data.replace(',', '.');
      } 
      catch (Exception ex) {}
      
      // The foreign-currency amount returned by the host is stored in the discount amount field.
      registroControlBean.setMontoDescuento(data);
      
      
      registroControlBean.setNumSeq(datosPetro.getNumSeq());
      registroControlBean.setFecha(datosPetro.getFechaMs());
      registroControlBean.setHora(datosPetro.getHoraMs());
      
      int batchNum = 0;
		try
		{
			// The lote is converted through text so either a number or a string parses; a
			// non-numeric lote prints the error and the record goes out without Lote set.
			batchNum = Integer.parseInt(datosPetro.getLote()+"");
			registroControlBean.setLote(RegistroControlBean.formatterLoteRemesa.format(batchNum)+"");
		}
		catch (Exception ex) {
      	ex.printStackTrace();     
      }
	    
	    registroControlBean.setTerminal(datosPetro.getTerminal());
	    registroControlBean.setAfiliacion(datosPetro.getAfiliacion());
	    registroControlBean.setReferencia(datosPetro.getReferenciaCripto());
	    registroControlBean.setMode(modeIb022);
	    
	    
	    // Program name: "Compra" unless montoServicios > 0. With servicios 5 and fiat 0 it becomes
	    // "PagoOLBPos"; with servicios 5 and fiat 10 it becomes "CompraOLBPos".
	    String nombrePrograma = "Compra";
	    
	    if(datosPetro.getMontoServicios() > 0){	  
	    	
	    	try {
	            this.df = (DecimalFormat) ConfiguracionVP.getFormatoMontoDec().clone();
	            data = this.df.format(datosPetro.getMontoServicios());
	            data = data.replace(',', '.');
	        } 
	        catch (Exception ex) {}
	        
	        registroControlBean.setMontoServicios(data);
			if(datosPetro.getMontoFiat().doubleValue() == 0)
				nombrePrograma = "PagoOLBPos";
			else
				nombrePrograma = "CompraOLBPos";
		}
	    
	    registroControlBean.setNombrePrograma(nombrePrograma);


      try {

          // Serialising and writing share one try, so a failure in either is logged and rethrown
          // as VPosException.
          String registro = registroControlBean.armarTag();

          ArchivoControl archivoControl = new ArchivoControl();

          // envia la transaccion al archivo de Remesa
          archivoControl.registrarTrx(sistConfiguracion, vtId, registro);
          archivoControl = null;
      }
      catch (Exception ex) {log.error("registrarMontoTxn -  Exception ", ex);throw new VPosException(ex);}
  }

  
  /**
   * voucher
   * 
   * @throws VPosException
   */
  @Override
  protected void voucher() throws VPosException {

      // Source choice: for voucher "ab<P1>x</P1>", index is 2 and contenido becomes "<P1>x</P1>".
      // Without an opening <P1>, or without a closing </P1> after position 0, contenido stays
      // empty and the template is used.
      log.info("Inicio de proceso de generar los voucher de la transaccion");
 
      String vouchers[] = null;
      
      
      	try {

              String contenido = "";

              // The inherited voucher field must hold the host text, or an empty string, before
              // this runs; CompraPetroQpon assigns it from the response.
              int index = voucher.indexOf("<P1>");

              if (index >= 0 && voucher.indexOf("</P1>") > 0)
                  contenido = voucher.substring(index);

              if (contenido.equals(""))
                  vouchers = voucherManual(); // arma el voucher con los datos
                                              // de la aplicación
              else
                  vouchers = VoucherConstructor.voucherRecibido(contenido); // construir el voucher con el generado por el host.

          } catch (VPosException ex) {
              log.fatal("error", ex);
              throw new VPosException(ex.getMessage());
          }

      // Index 0 is the merchant copy and index 1 the customer copy, the order voucherManual
      // returns.
      reciboComercio = vouchers[0];
      reciboCliente = vouchers[1];
      
      Object[] valores = null;
      try {
          // The returned array is read as [0] voucher path, [1] customer-only flag, [2] mark flag.
          // When the flag is true, crearMarca runs and DatosPetro is not updated; otherwise the
          // receipt and path are stored in DatosPetro.
          valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, true);
          
          if((Boolean)valores[2]) {
        	  crearMarca();
          }
          else {
        	  datosPetro.setReciboComercio(vouchers[0]);
	          datosPetro.setPathVoucher((String)valores[0]);
	          datosPetro.setSoloVoucherCliente((Boolean)valores[1]);
          }
          
          
      } catch (VPosException ex) {
          log.fatal("error", ex);
          throw new VPosException(ex.getMessage());
      } finally {log.info("Final de proceso de generar los voucher de la transaccion");}
  }

  @Override
  public void voucherError(int detalle, boolean opcion, String codResp) throws VPosException {
	  
      // Same selection as voucher, but the host text is built with banda and a null third
      // argument, opcion is passed to guardarVoucher, and reciboComercio and reciboCliente are
      // only set here when voucherManual builds the receipt.
      String vouchers[] = null;
      
 
      	try {
              String contenido = "";

              int index = voucher.indexOf("<P1>");

              if (index >= 0 && voucher.indexOf("</P1>") > 0)
                  contenido = voucher.substring(index);

              if (contenido.equals(""))
                  vouchers = voucherManual(); // arma el voucher con los datos de
                                              // la aplicación
              else
                  vouchers = VoucherConstructor.voucherRecibido(banda, contenido, null); // construir el voucher con el generado por el host

          } catch (VPosException ex) {
              log.fatal("error", ex);
              throw new VPosException(ex.getMessage());
          }

      
      Object[] valores = null;
      try {
          valores = VoucherConstructor.guardarVoucher(sistConfiguracion, vouchers, vtId, numSeq, respCode, soloVoucherCliente, transaccionAprobada, voucherCopiaConsulta, opcion);

          if((Boolean)valores[2]) {
        	  crearMarca();
          }
          else {
        	  datosPetro.setReciboComercio(vouchers[0]);
	          datosPetro.setPathVoucher((String)valores[0]);
	          datosPetro.setSoloVoucherCliente((Boolean)valores[1]);
          }
      } catch (VPosException ex) {
          log.fatal("error", ex);
          throw new VPosException(ex.getMessage());
      } finally {if(log.isDebugEnabled())log.debug("fin");}
  }

  /**
   * Arma el voucher manual cuando no se recibio el voucher por parte del host.
   * 
   * @return String[]
   * @throws VPosException
   */
  private String[] voucherManual() throws VPosException {

      // The template is chosen by respCode. Code "00" selects the approved layout; any other code
      // selects the rejected layout, which also fills @respCode@ and @detalle@.
      String voucher = "";

      boolean voucherAprobada = true;

      try {
          // A null respCode throws inside the try and surfaces as VPosException.
          if (!respCode.equals("00"))
              voucherAprobada = false;

          	voucher = configuracionPetro.getVoucherManual(voucherAprobada);
          }
      catch (Exception ex) {throw new VPosException(ex);}

      SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
      SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
      Date date = null;

      // The host date and time are joined and parsed with yyyyMMddHHmmss; if either is missing,
      // the current time is printed.
      if ((mensajeIso.getFecha() != null) && (mensajeIso.getHora() != null))
          date = Util.stringToDate(mensajeIso.getFecha() + mensajeIso.getHora(), "yyyyMMddHHmmss");
      else
          date = new Date();

      DecimalFormat df = null;
      
      String dataMontoFiat   = "";
      try {
          // The fiat amount uses the general money format and the crypto amount the Petro crypto
          // format; a failure leaves that placeholder filled with an empty string.
          df = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
          dataMontoFiat   = df.format(datosPetro.getMontoFiat());
      } catch (Exception ex) {
      }
      
      String dataMontoCriptomoneda   = "";
      try {
          df = (DecimalFormat) ConfiguracionPetro.getFormatoMontoCripto().clone();
          dataMontoCriptomoneda   = df.format(datosPetro.getMontoCriptomoneda());
      } catch (Exception ex) {
      }
      
      String valor = "";

      voucher = Util.replace(voucher, "@encabezado1@", sistConfiguracion.getEncabezado1());
      voucher = Util.replace(voucher, "@fechaMs@", fecha.format(date));
      voucher = Util.replace(voucher, "@horaMs@", hora.format(date));
      voucher = Util.replace(voucher, "@localidad@", sistConfiguracion.getEncabezado1());

      // With sistConfiguracion activated, the RIF is looked up per terminal; otherwise a single
      // configured RIF is used.
      valor = sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId) : sistConfiguracion.getRif();
      voucher = Util.replace(voucher, "@rif@", valor);
      voucher = Util.replace(voucher, "@vtId@", datosPetro.getVtId());
      voucher = Util.replace(voucher, "@numSeq@", datosPetro.getNumSeq() + "");
      voucher = Util.replace(voucher, "@numeroReferencia@", datosPetro.getReferenciaCripto());
      voucher = Util.replace(voucher, "@montoFiat@", dataMontoFiat);
      voucher = Util.replace(voucher, "@descrMonedaFiat@", datosPetro.getDescrMonedaFiat());
      voucher = Util.replace(voucher, "@montoCriptomoneda@", dataMontoCriptomoneda);
      voucher = Util.replace(voucher, "@descrCriptomoneda@", datosPetro.getDescrCriptomoneda());
      
      if (!voucherAprobada) {
          voucher = Util.replace(voucher, "@respCode@", datosPetro.getCodRespuesta());
          // This also writes the fallback message into DatosPetro, so later readers see the
          // TablaMensajes text for the code.
          if(datosPetro.getMensajeRespuesta().length()==0)
              datosPetro.setMensajeRespuesta(TablaMensajes.getTextError(datosPetro.getCodRespuesta()));
          voucher = Util.replace(voucher, "@detalle@", datosPetro.getMensajeRespuesta());
      }

      // These replacements run after the placeholders are filled, so pipes and double quotes in
      // inserted data are also replaced; <LF> markers become real line breaks last.
      voucher = Util.replace(voucher, "|", " ");
      voucher = voucher.replace('"', '_');
      voucher = Util.replace(voucher, "<LF>", Util.NEWLINE);
      reciboComercio = voucher;
      reciboCliente = voucher;
      // One text gives both copies by passing it through Util.eliminarTags with the OC and CC tag
      // pairs swapped.
      reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
      reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");

      String[] vouchers = {reciboComercio, reciboCliente};

      return vouchers;
  }

	/**
	 * preProceso
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void preProceso() throws VPosException
	{
	}

	/**
	 * preEnvio
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void preEnvio() throws VPosException
	{
	}

	/**
	 * enviar
	 * 
	 * @throws VPosException
	 */
	@Override
	protected void enviar() throws VPosException
	{
	}

	/**
	 * Like preProceso, preEnvio and enviar, this is empty; the Petro send happens in
	 * enviarTrxHost.
	 */
	@Override
	protected void postEnvio() throws VPosException
	{
	}
	
	
	/**
	 * Gives callers the bean that the send and voucher steps fill with results.
	 */
	public DatosPetro getDatosPetro() {
		return datosPetro;
	}
}
