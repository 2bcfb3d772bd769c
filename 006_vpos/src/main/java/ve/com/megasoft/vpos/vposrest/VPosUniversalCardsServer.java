/*
 * Exposes card-payment, loyalty-point and prepaid operations for a point-of-sale terminal through
 * one shared instance obtained with getInstance. Each operation validates its arguments, builds an
 * option front (an AbstractOpcion subclass), runs its procesar(), and copies or adopts the outcome
 * into datosTxn. The getters read datosTxn afterwards, so a caller runs one operation and then
 * reads its results. State also carries across calls in the static DatosProcesosCards: a card read
 * or a points or balance query records the PAN and cedula, and later redemptions and purchases
 * require and compare them. Failures set a code and description in datosTxn and raise
 * VposUniversalException, usually with a "VPOS_ERROR_<code>: <description>" message.
 */
package ve.com.megasoft.vpos.vposrest;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.plaf.metal.MetalTheme;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.AbstractVPos;
import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.cards.conf.ConfiguracionCards;
import ve.com.megasoft.cards.opcion.CardsPrepagoCompraFront;
import ve.com.megasoft.cards.opcion.CardsPrepagoConsultaFront;
import ve.com.megasoft.cards.opcion.CardsPrepagoFront;
import ve.com.megasoft.cards.opcion.CardsProcesosFront;
import ve.com.megasoft.cards.opcion.MantenimientoPINFront;
import ve.com.megasoft.cards.util.UtilCards;
import ve.com.megasoft.conf.TablaMensajes;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.Acreditacion;
import ve.com.megasoft.universal.opcion.AnulacionIFront;
import ve.com.megasoft.universal.opcion.OpcionCards;
import ve.com.megasoft.universal.opcion.UltimaTransaccion;
import ve.com.megasoft.universal.opcion.UltimaTransaccionProcesada;
import ve.com.megasoft.universal.opcion.UltimoCierreCajaFront;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.UtilUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TablaBines;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;


/**
 * Nothing in the class synchronizes access, so datosTxn, montoRecibido and the static card state
 * are shared by every call made on the single instance.
 */
public class VPosUniversalCardsServer
{
    private static final Logger log = LogManager.getLogger(VPosUniversalCardsServer.class);
    /**
     * Built lazily by getInstance(String) and set back to null by cancelar(). It stays null when
     * the constructor throws, and getInstance() returns it as it is.
     */
    private static VPosUniversalCardsServer singleton=null;
    /**
     * Loaded from rutaConf in the constructor. It supplies screen placement, enlarged-mode sizes,
     * the BIN lists and the menu flag, and it is passed to every option front.
     */
    private ConfiguracionVU configuracion;
	/**
	 * Loaded in the constructor. getVTIdMultiempresa fetches its own instance with
	 * ConfiguracionVP.getInstance() instead of reading this field.
	 */
	private ConfiguracionVP sistConfiguracion = null;
    /**
     * Card reader kept by the band-reading methods so its getters can be read after the read.
     * leerTarjetaCards uses a local variable of the same name and leaves this field untouched.
     */
    private VPosInterna vpos=null;
    /**
     * Frame made in the constructor and kept on top. It is passed as the owner to every front and
     * option built here.
     */
    private GenericFrame parent;
    /**
     * Result of the latest operation, read by all public getters. Most operations replace it at
     * their start. Validation failures replace it through buscarTextoError or
     * armarRespuestaException, and the CARDS and prepaid paths swap in the front's own instance.
     */
    protected DatosTransaccion datosTxn = new DatosTransaccion();
    /**
     * Holds the last exception built by the constructor or by validarMontoRecibido. The purchase
     * methods rethrow a new exception carrying the same message.
     */
    protected VposUniversalException exc=null;
    /**
     * Configuration path given to the constructor. It is reused for every new VPosInterna created
     * by the card-reading methods.
     */
    protected String rutaConf;

    /**
     * Value of getArchivo() from the last-approved-transaction option. ultimaTransaccion and
     * getUltimaTransaccion return it.
     */
    protected String ultimaTransaccion = "";
    /**
     * Value of getArchivo() from the last-processed-transaction option. ultimaTransaccionRealizada
     * and getUltimaTransaccionProc return it.
     */
    protected String ultimaTransaccionProc = "";
    /**
     * Written only through setTipoTarjetaRecibido.
     */
    protected String tipoTarjetaRecibido = "";
    /**
     * Amount or points text of the current operation. validarMontoRecibido reads it and rewrites
     * it in place without separators, and the purchase methods then send that rewritten text
     * onward. consultaPrepago sends whatever value an earlier operation left here.
     */
    protected String montoRecibido = "";
    protected String montoAvanceRecibido = "";
    protected String montoDonacionRecibido = "";
    protected String cedulaRecibida = "";
    protected String vtIdRecibido = "";
    private String opcionSeleccionada = "";
    /**
     * Set to true or false by procesarRuta according to the prefix of the route.
     */
    protected boolean megaVpos = false;
    /**
     * Loads the terminal and system configurations, the cards configuration, the inactivity
     * timers, the message, BIN and donation tables, and the frame, in that order. If the cards
     * configuration reports an error, the constructor returns at once without building the frame
     * and without raising. Any other exception is logged, stored in exc and rethrown as a
     * VposUniversalException with the same message.
     */
    public VPosUniversalCardsServer(String rutaConf) throws VposUniversalException
    {
    	log.info("constructor");
    	try
        {
    		this.rutaConf=rutaConf;
	    	configuracion = ConfiguracionVU.getInstance(rutaConf);
	    	sistConfiguracion = ConfiguracionVP.getInstance(rutaConf);
	    	// The cards configuration is built here only while ConfiguracionCards.activo is false.
	    	// Its load error is read afterwards from the static getExc().
	    	if (!ConfiguracionCards.activo) {
	    		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
	    		if (ConfiguracionCards.getExc()!=null) return;
	    	}
	    	// A system value of -1 triggers the setup, so the two inactivity timers and the
	    	// financed-purchase wait timer get their configured values only while that value is
	    	// still -1.
	    	if (TimerInactividadUniversal.getValSistema()==-1) {
	    		TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
	    		TimerInactividad.setValSistema(ConfiguracionVU.getTimeoutInactividad());
	    		TimerInactividadFinanciamiento.setValSistema(ConfiguracionVU.getTimerEsperaCompraFinanciada());
    		}
	    	// The message table is rebuilt on every construction. The BIN table is built only
	    	// while TablaBines.configurado is false, and DatosDonacion is constructed anew each
	    	// time.
	    	new TablaMensajes(rutaConf);
	    	if (!TablaBines.configurado) new TablaBines(rutaConf);
	        new DatosDonacion();
	        // On a freshly built instance parent is still null here, so a new GenericFrame is
	        // created.
	        if (parent == null)
	        {
	        	parent = new GenericFrame();
	        }
	        parent.setOnTop(true);
			// With screen extender set to 1, procesoEscritorioExtendido first stores the bounds of
			// the chosen monitor in the configuration, and the frame is then sized to those
			// bounds.
			if (configuracion.getScreenExtender() == 1) {
				 procesoEscritorioExtendido();
			 	 parent.setBounds(configuracion.getBoundsAppl());
			}
			// The configured offsets are added to the frame's current location rather than used as
			// absolute coordinates.
			int ejeX = configuracion.getTop();
			int ejeY = configuracion.getLeft();
			parent.setLocation(parent.getLocation().x + ejeX, parent.getLocation().y + ejeY);
	    	// Enlarged mode reads the font name, the size factor and the button and combo sizes
	    	// from the font-factorsize and sizeControles sections. Missing entries default to ""
	    	// or 0. The values go into ThemeMetal's static fields before the "modoAmpliado" theme
	    	// is looked up.
	    	if (ConfiguracionVU.isModoAmpliado()) {
	    		MetalTheme aTheme = null;
	    		rellenarModoAmpliado(configuracion.getVposAmpliado().getString("font-factorsize", "font", ""),
	    							  configuracion.getVposAmpliado().getInt("font-factorsize", "factor", 0),
	    							  configuracion.getVposAmpliado().getInt("sizeControles", "botonWidth", 0),
	    							  configuracion.getVposAmpliado().getInt("sizeControles", "botonHeight", 0),
	    							  configuracion.getVposAmpliado().getInt("sizeControles", "comboHeight", 0));
		 		aTheme = ThemeMetal.valueOf("modoAmpliado");
	    	}
        }
        catch(Exception e) {  log.error("", e); exc = new VposUniversalException(e.getMessage()); throw exc; }
    }
    /**
     * The first successful call builds the instance from rutaConf. Later calls ignore rutaConf and
     * return the existing one. Every call, first or not, sets the configuration's menu flag to
     * false before returning.
     */
    public static VPosUniversalCardsServer getInstance(String rutaConf) throws VposUniversalException
    {
        try
        {
            if(singleton==null) singleton=new VPosUniversalCardsServer(rutaConf );
        }
        catch(VposUniversalException e)
        {
            throw e;
        }
        singleton.configuracion.setMenuActivo(false);
        return singleton;
    }
    /**
     * Returns null before the first successful getInstance(String) and after cancelar().
     */
    public static VPosUniversalCardsServer getInstance() throws VposUniversalException{
        return singleton;
    }
    /**
     * Only clears the static reference, so the next getInstance(String) builds a new instance with
     * newly loaded configuration. The old instance's frame and fields are not touched.
     */
    public void cancelar() throws VposUniversalException
    {
        singleton=null;
    }

    /**
     * Runs the last-approved-transaction option through enviarTxn and keeps its getArchivo()
     * value. datosTxn is not replaced first, so the fields enviarTxn writes come from this run and
     * the rest keep earlier values.
     */
    public String ultimaTransaccion() throws VposUniversalException
    {
    	log.info("Inicio de Procesamiento de Ultima Transaccion Aprobada");
    	UltimaTransaccion opMetodo = new UltimaTransaccion(parent, configuracion);
    	this.enviarTxn(opMetodo);
    	ultimaTransaccion = opMetodo.getArchivo();
    	// A failed run never reaches this point because enviarTxn throws. An option that ends
    	// without a response code is therefore reported as "00" and "PROCESADA".
    	if (datosTxn.getCodRespuesta().length() == 0) {
    		datosTxn.setCodRespuesta("00");
    		datosTxn.setMensajeRespuesta("PROCESADA");
    	}
    	log.info("Final de Procesamiento de Ultima Transaccion Aprobada");
    	return ultimaTransaccion;
    }
    /**
     * Same flow as ultimaTransaccion, but it uses UltimaTransaccionProcesada and stores its
     * getArchivo() value in ultimaTransaccionProc.
     */
    public String ultimaTransaccionRealizada() throws VposUniversalException
    {
    	log.info("Inicio de Procesamiento de Ultima Transaccion Realizada");
    	UltimaTransaccionProcesada metodoOP = new UltimaTransaccionProcesada(parent, configuracion);
    	this.enviarTxn(metodoOP);
    	ultimaTransaccionProc = metodoOP.getArchivo();
    	if (datosTxn.getCodRespuesta().length() == 0) {
    		datosTxn.setCodRespuesta("00");
    		datosTxn.setMensajeRespuesta("PROCESADA");
    	}
    	log.info("Final de Procesamiento de Ultima Transaccion Realizada");
    	return ultimaTransaccionProc;
    }
    /**
     * A null vtId is sent as an empty string. The results are available only through the getters,
     * because nothing is returned.
     */
    public void ultimoCierre (String vtId) throws VposUniversalException
    {
    	log.info("Inicio de Procesamiento de UltimoCierre");
		UltimoCierreCajaFront opMetodo = null;
		String vtidTmp = vtId == null ? "" : vtId;
		opMetodo = new UltimoCierreCajaFront(parent, configuracion, vtidTmp);
		this.enviarTxn(opMetodo);
    	log.info("Final de Procesamiento de UltimoCierre");
    }
    /**
     * The sequence number is sent as its decimal text, for example 42 becomes "42". datosTxn is
     * replaced first, so after a failure it holds only the error fields. With the optimizer flag
     * on, a garbage collection is requested before sending and again in finally.
     */
    public void anulacion(int numeroSecuencia) throws VposUniversalException
    {
    	try
        {
            log.info("Inicio de procesamiento de anulacion");
            String secuencia = Integer.toString(numeroSecuencia);
            datosTxn = new DatosTransaccion();
            AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion, secuencia, "", "");
        	if (configuracion.isOptimizer()) System.gc();
        	this.enviarTxnAnulacion(procesadorTrx);
        }
        finally
        {
        	if (configuracion.isOptimizer()) System.gc();
        	log.info("Final de procesamiento de anulacion");
        }
    }
   /**
    * Same as anulacion(int) but passes an empty sequence to AnulacionIFront.
    */
   public void anulacion() throws VposUniversalException
   {
   	try
       {
           log.info("Inicio de procesamiento de anulacion");
           datosTxn = new DatosTransaccion();
           AnulacionIFront procesadorTrx = new AnulacionIFront(parent, configuracion, "", "", "");
       	if (configuracion.isOptimizer()) System.gc();
       	this.enviarTxnAnulacion(procesadorTrx);
       }
       finally
       {
       	if (configuracion.isOptimizer()) System.gc();
       	log.info("Final de procesamiento de anulacion");
       }
   }

    /**
     * Validates in this order: cedula present (CDC); then, if a cedula format is configured,
     * identification type present (CDD) and the type joined to the cedula matching the format
     * regex (CDE); then, for virtual cards, card number and expiry present (CDF). Each failure
     * goes through buscarTextoError, which replaces datosTxn with that error's code and text.
     * Example: tipoIdent "V" with cedula "1234567" is checked and sent as "V1234567".
     */
    public void mantenimientoPIN(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String procesoTFisica) throws VposUniversalException
    {
    	try
        {
            log.info("Inicio del mantenimiento de PIN Cards Plaza");
            // Card state is cleared and the value type set before any validation, so a rejected
            // request still leaves DatosProcesosCards empty.
            DatosDonacion.apagarOpcionesActivas();
            DatosProcesosCards.limpiar();
            DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
            datosTxn = new DatosTransaccion();
            if ((cedula == null) || (cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
            if (ConfiguracionCards.getFormatoCedula().length() > 0) {
            	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
    	    	cedula = tipoIdent + cedula;
	    		if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
            }
	    	// procesoTFisica is compared with equals, so it must not be null. When the card number
	    	// equals the prefixed cedula, it is replaced by a number generated from that cedula.
	    	if (procesoTFisica.equals("tVirtual")) {
		    	if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDF"));
		    	if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDF"));
	    		if (numeroTarjeta.equals(cedula)) numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
	    	}
        	// Any exception from building or running the front, including unchecked ones, is
        	// rethrown as a VposUniversalException that keeps the same message.
        	try
            {
                MantenimientoPINFront opMetodo = new MantenimientoPINFront(parent, configuracion,  vtId, cedula, numeroTarjeta, fechaVcmto);
                procesarMetodoUniversal(opMetodo);
            } catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
        }
        finally
        {
            log.info("Final del  mantenimiento de PIN Cards Plaza");
        }
    }

    /**
     * Runs the consultaPuntosCards option of OpcionCards with only a terminal id and a cedula. Any
     * exception is rewrapped with its message kept.
     */
    public void consultaPuntosCards(String vtId, String cedula) throws VposUniversalException
    {
    	try
        {
            log.info("Inicio del procesamiento de la consulta de Puntos de Cards");
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            procesarMetodoCARDS("consultaPuntosCards", vtId, cedula, "");
        }  catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
        finally
        {
            log.info("Final del procesamiento  de la consulta de Puntos de Cards");
        }
    }
   /**
    * Amount, cedula and both track strings go unvalidated to Acreditacion. The result arrives
    * through procesarMetodoUniversal, which uses enviarTxn's field-by-field copy.
    */
   public void acreditacionPuntosBs(String vtId, String monto, String cedula, String track1, String track2) throws VposUniversalException
   {
   	try
       {
           log.info("Inicio del procesamiento de la acreditacion de Puntos de Cards");
           DatosDonacion.apagarOpcionesActivas();
           datosTxn = new DatosTransaccion();
           Acreditacion opMetodo = new Acreditacion(parent, configuracion,  vtId, monto, cedula, track1, track2);
           procesarMetodoUniversal(opMetodo);
       }
       finally
       {
           log.info("Final del procesamiento  de la acreditacion de Puntos de Cards");
       }
   }

	  /**
	   * Runs OpcionCards with the "activacion" option and an empty cedula. Any exception is
	   * rewrapped with its message kept.
	   */
	  public void activacionCards(String vtId) throws VposUniversalException
	  {
		  try
		  {
			  log.info("Inicio del procesamiento de la activacion de Tarjetas de Cards");
			  DatosDonacion.apagarOpcionesActivas();
			  datosTxn = new DatosTransaccion();
			  procesarMetodoCARDS("activacion", vtId, "", "");
		  }
		  catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
		  finally
		  {
			  log.info("Final del procesamiento de la activacion de Tarjetas de Cards");
		  }
	  }
	        /**
	         * Runs OpcionCards with the "cambioPIN" option for the given cedula. Any exception is
	         * rewrapped with its message kept.
	         */
	        public void cambioPINCards(String vtId, String cedula) throws VposUniversalException
	        {
	            try
	            {
	                log.info("Inicio del procesamiento de la cambio de PIN de Tarjetas de Cards");
	                DatosDonacion.apagarOpcionesActivas();
	                datosTxn = new DatosTransaccion();
	                procesarMetodoCARDS("cambioPIN", vtId, cedula, "");
	            }
	            catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
		        finally                                       
		        {
		            log.info("Final del procesamiento de la cambio de PIN de Tarjetas de Cards");
		        }
		    }

     
     /**
      * Runs OpcionCards with the "canjeProducto" option for the given cedula. Any exception is
      * rewrapped with its message kept.
      */
     public void canjeProductoCards(String vtId, String cedula) throws VposUniversalException
     {
     	try
         {
             log.info("Inicio del procesamiento del canje de productos de Cards");
             DatosDonacion.apagarOpcionesActivas();
             datosTxn = new DatosTransaccion();
             procesarMetodoCARDS("canjeProducto", vtId, cedula, "");
         }
         catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
         finally
         {
             log.info("Final del procesamiento del canje de productos de Cards");
         }
     }

     /**
      * Runs OpcionCards with the "consultaLealtad" option for the given cedula. Any exception is
      * rewrapped with its message kept.
      */
     public void consultaLealtadCards(String vtId, String cedula) throws VposUniversalException
     {
     	try
         {
             log.info("Inicio del procesamiento de la consulta de lealtad Cards");
             DatosDonacion.apagarOpcionesActivas();
             datosTxn = new DatosTransaccion();
             procesarMetodoCARDS("consultaLealtad", vtId, cedula, "");
         }
         catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
         finally
         {
             log.info("Final del procesamiento de la consulta de lealtad Cards");
         }
     }
     
   
    /**
     * Reads a card with a new VPosInterna and requires response "00". It then reloads the cards
     * configuration and accepts the card only when the BIN table maps the unmasked number to
     * "CARDS-PROCESOS" and that option is active. On success DatosProcesosCards records the number
     * and both tracks for later redemption or purchase calls, and datosTxn gets the reader's code,
     * message, number and expiry. Every rejection clears the card state.
     */
    public void leerTarjetaCards() throws VposUniversalException
    {
        String numeroTarjeta = "";
        // The constructor is called only for its side effects; the object is not kept.
        new DatosProcesosCards();
    	try
        {
            log.info("Inicio de la lectura de tarjetas Cards de Plaza");
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
        	AbstractVPos vpos = null;
        	try
        	{
        		vpos = new VPosInterna(rutaConf);
        		vpos.obtenerDatosDeLaTarjeta();
        		// The exception thrown here is caught by the catch just below. That catch
        		// overwrites datosTxn with what UtilUniversal.detalleRespuesta returns for the
        		// "VPOS_ERROR_..." text, replacing the raw reader values set just before.
        		if (!vpos.getCodRespuesta().equals("00")) {
        			DatosProcesosCards.limpiar();
    	        	datosTxn.setCodRespuesta(vpos.getCodRespuesta());
    	        	datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
    	        	throw new VposUniversalException("VPOS_ERROR_" + vpos.getCodRespuesta() + ": " + vpos.getMensajeRespuesta());
    	        }
        		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
        		numeroTarjeta = vpos.getNumeroTarjetaNoEnmascarado();
	        } catch (Exception e) {
	        	DatosProcesosCards.limpiar();
	        	String mensaje = e.getMessage();
	        	RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
	        	datosTxn.setCodRespuesta(respError.getCodigo());
	        	datosTxn.setMensajeRespuesta(respError.getDescripcion());
	        	// A message shorter than six characters is rebuilt as "VPOS_ERROR_<code>:
	        	// <description>" from the mapped response. Longer messages pass through unchanged.
	        	if (mensaje.length()<6) mensaje = "VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion();
	        	throw new VposUniversalException(mensaje);
	        }
			// A card whose BIN maps to any other group, or to an inactive CARDS-PROCESOS option,
			// is refused with code AJ and "TRANSACCION NO PERMITIDA".
			String opcionSeleccionado = TablaBines.getBinesBanco(numeroTarjeta);
    		if (!"CARDS-PROCESOS".equals(opcionSeleccionado) || !ConfiguracionCards.idOpcionActiva(opcionSeleccionado))
    		{
       			DatosProcesosCards.limpiar();
    			datosTxn.setCodRespuesta("AJ");
	    		datosTxn.setMensajeRespuesta("TRANSACCION NO PERMITIDA");
	    		throw new VposUniversalException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
    		}
        	// Records the card with no cedula yet and 0 in the slot that compraConCards fills with
        	// the wallet type. A later query fills in the cedula.
        	DatosProcesosCards.inicializar(numeroTarjeta, "", 0, vpos.getBanda().getTrack1(), vpos.getBanda().getTrack2());
        	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
        	DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
        	datosTxn.setCodRespuesta(vpos.getCodRespuesta());
        	datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
        	datosTxn.setNumeroTarjeta(numeroTarjeta);
        	datosTxn.setFechaExpiracion(vpos.getFechaVencimiento());
        }
        finally
        {
            log.info("Final de la lectura de tarjetas Cards de Plaza");
        }
     }
    

   /**
    * Validates the cedula the same way as mantenimientoPIN, then requires the card number (CDF).
    * It then either reuses the card recorded by a device read or initializes DatosProcesosCards
    * from the arguments. Finally it runs the consultaPuntosCards front and rescales the returned
    * balance.
    */
   public void consultaPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String tipoTarjeta) throws VposUniversalException
   {
   	try
       {
           log.info("Inicio del procesamiento de la consulta de Puntos de Cards");
           DatosDonacion.apagarOpcionesActivas();
           datosTxn = new DatosTransaccion();
           // A virtual card discards any earlier card read and turns off the device flag, so the
           // card data comes from the arguments.
           if (tipoTarjeta.equals("tVirtual"))
           {
           	DatosProcesosCards.limpiar();
           	DatosProcesosCards.setIndicaDispositivo(false);
           }
            if ((cedula == null) || (cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
            if (ConfiguracionCards.getFormatoCedula().length() > 0) {
            	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
            	cedula = tipoIdent + cedula;
            	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
            }
            if ((numeroTarjeta == null) || (numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDF"));
            // When the caller sends the cedula as the card number, a number generated from the
            // cedula is used instead.
            if (numeroTarjeta.equals(cedula)) numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
            // Expiry is required only when the card did not come from a device read.
            if ((!DatosProcesosCards.isIndicaDispositivo()) && ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0))) throw new VposUniversalException(buscarTextoError("CDF"));
        	// For a card already read from the device, an empty stored cedula is filled from the
        	// argument. When a cedula is already stored, the stored PAN must equal numeroTarjeta
        	// or CDB is raised.
        	if ((DatosProcesosCards.getPan().length()!=0) && DatosProcesosCards.isIndicaDispositivo())
        	{
        		if (DatosProcesosCards.getCedula().length()==0) DatosProcesosCards.setCedula(cedula);
        		else if ((DatosProcesosCards.getPan().length()>0) && !DatosProcesosCards.getPan().equals(numeroTarjeta)) throw new VposUniversalException(buscarTextoError("CDB"));
        	}
        	else
        	{
        		// Without a device-read card, the query uses the argument card, with wallet type 0
        		// and the given expiry.
        		DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
        		DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
        		DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
        	}
        	try
            {
        		DatosProcesosCards.setIndicaImagenProcesando(false);
            	procesarMetodoCARDS("consultaPuntosCards", vtId, cedula, "", numeroTarjeta, fechaVcmto);
        		// A non-empty balance is read as hundredths. For "12345": setScale gives 12345.00,
        		// dividing by 100 gives 123.45, and intValue 123 > 0, so the text is replaced by
        		// Conversion.formatMontoEntero(123.45). A balance under one unit, such as "50"
        		// giving 0.50, keeps its raw text. Text with more than two decimals, or one whose
        		// hundredth needs rounding such as "1.5", makes BigDecimal throw, and the catch
        		// below rewraps that.
        		if ((datosTxn.getSaldoDisponibleCards()!=null) && (datosTxn.getSaldoDisponibleCards().length()>0))
        		{
 	        			BigDecimal aux = new BigDecimal(datosTxn.getSaldoDisponibleCards()).setScale(2);
 	        			aux = aux.divide(new BigDecimal(100), BigDecimal.ROUND_UNNECESSARY);
 	        			if (aux.intValue()>0) {
	 	        			datosTxn.setSaldoDisponibleCards(Conversion.formatMontoEntero(aux.doubleValue()));
 	        			}
        		}
            	datosTxn.setNumeroTarjeta(numeroTarjeta);
            } catch (Exception e) { log.error("", e); throw new VposUniversalException(e.getMessage()); }
        }
        finally
        {
            log.info("Final del procesamiento  de la consulta de Puntos de Cards");
        }
    }
   /**
    * Redeems points against the card recorded by an earlier query. The stored cedula must be
    * non-empty and equal to the cedula argument exactly as given (no identification type is
    * prepended here), and the stored PAN must equal numeroTarjeta. Any mismatch raises CDN, and a
    * missing argument raises CDC or CDF.
    */
   public void canjePuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String puntosCanjear) throws VposUniversalException
   {
   	try
       {
           log.info("Inicio del procesamiento del canje de Puntos de Cards");
           DatosDonacion.apagarOpcionesActivas();
           datosTxn = new DatosTransaccion();
           if (DatosProcesosCards.getCedula().length() == 0) throw new VposUniversalException(buscarTextoError("CDN"));
    	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
           if (!DatosProcesosCards.getCedula().equals(cedula)) throw new VposUniversalException(buscarTextoError("CDN"));
           if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDF"));
           if (!DatosProcesosCards.getPan().equals(numeroTarjeta)) throw new VposUniversalException(buscarTextoError("CDN"));
           // puntosCanjear must not be null; an empty string raises CDJ.
           if (puntosCanjear.length() == 0) throw new VposUniversalException(buscarTextoError("CDJ"));

			BigDecimal dbPuntos = null;
			int iPuntos = 0;
           // Value type 1 reads the points as hundredths: "2500" becomes 25.00, "1.5" fails the
           // unrounded division and raises CDK, and "0" raises CDJ. Any other value type needs a
           // whole number: "abc" raises CDK and "0" raises CDJ.
           if (ConfiguracionCards.getTipoValor() == 1) {
   		    	try {
   		    		dbPuntos = new BigDecimal(puntosCanjear).setScale(2);
   		    		dbPuntos = dbPuntos.divide(new BigDecimal(100), BigDecimal.ROUND_UNNECESSARY);
   		    	} catch (Exception e) { throw new VposUniversalException(buscarTextoError("CDK"));}
   		    	int compare = dbPuntos.compareTo(new BigDecimal(0));
   		    	if (compare == 0) throw new VposUniversalException(buscarTextoError("CDJ"));
           }
           else {
   		    	try {
   		    		iPuntos = Integer.parseInt(puntosCanjear);
   		    	} catch (Exception e) { throw new VposUniversalException(buscarTextoError("CDK"));}
   		    	if (iPuntos==0) throw new VposUniversalException(buscarTextoError("CDJ"));
           }
           // The accepted quantity is sent as montoRecibido: formatted by
           // Conversion.formatMontoEntero for value type 1, or as the parsed integer otherwise, so
           // "007" is sent as "7".
           if (ConfiguracionCards.getTipoValor() == 1) montoRecibido = Conversion.formatMontoEntero(dbPuntos.doubleValue());
           else montoRecibido = iPuntos + "";
           try
           {
               procesarMetodoCARDS("canjePuntosCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
           } catch (Exception e) { log.error("", e); throw new VposUniversalException(e.getMessage()); }
       }
       finally
       {
           log.info("Final del procesamiento del canje de Puntos de Cards");
       }
   }
    /**
     * Queries a prepaid balance. The cards configuration is reloaded first with any error ignored,
     * and the card state is cleared and given the configured format and value type. Every
     * validation failure clears the card state again before raising.
     */
    public void consultaSaldoCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String tipoTarjeta) throws VposUniversalException
    {
    	try {new ConfiguracionCards(ConfiguracionVU.getRutaConf());
    	} catch (Exception e) {}
    	try
        {
            log.info("Inicio del procesamiento de la consulta de Saldos de Cards");
            DatosDonacion.apagarOpcionesActivas();
            datosTxn = new DatosTransaccion();
            DatosProcesosCards.limpiar();
            DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
            DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
			// The cedula rules are CDC for an empty cedula, CDD for a missing type when a format
			// is configured, and CDE when the joined type and cedula do not match the format
			// regex.
			if ((cedula == null) ||(cedula.trim().length() == 0)) { DatosProcesosCards.limpiar(); throw new VposUniversalException(buscarTextoError("CDC"));}
	    	if (ConfiguracionCards.getFormatoCedula().length() > 0) {
	    		DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
	    		if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) { DatosProcesosCards.limpiar(); throw new VposUniversalException(buscarTextoError("CDD"));
	    		}
	    		cedula = tipoIdent + cedula;
	    		if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) { DatosProcesosCards.limpiar(); throw new VposUniversalException(buscarTextoError("CDE"));
	    		}
	    	}
	    	int modo = 0;
	    	// For a virtual card: the number is required (CDG), a missing expiry defaults to
	    	// "9912", a number equal to the cedula is replaced by a generated one, and the BIN
	    	// group must be an active CARDS-PROCESOS option or AJ is raised; modo then becomes 2.
	    	// For any other card the expiry is required (CDF) and modo stays 0.
	    	if (tipoTarjeta.equals("tVirtual")) {
		    	if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) { DatosProcesosCards.limpiar(); throw new VposUniversalException(buscarTextoError("CDG"));
		    	}
		    	if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0)) fechaVcmto = "9912";
		    	if (numeroTarjeta.equals(cedula)) numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
		    	String opcionSeleccionado = TablaBines.getBinesBanco(numeroTarjeta);
	    		if (!"CARDS-PROCESOS".equals(opcionSeleccionado) || !ConfiguracionCards.idOpcionActiva(opcionSeleccionado))
	    		{ 
	    			DatosProcesosCards.limpiar(); 
	    			throw new VposUniversalException(buscarTextoError("AJ"));
	    		} 
	    		modo = 2;
	    	}
	    	else {
    			if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0)) 
    			{
    				DatosProcesosCards.limpiar();
    				throw new VposUniversalException(buscarTextoError("CDF"));
    			}
	    	}
        	// Without a device-read card, the arguments initialize the card state with the
        	// computed modo. With one, its stored PAN must equal numeroTarjeta or the state is
        	// cleared and CDB is raised.
        	if ((DatosProcesosCards.getPan().length()==0)  || !DatosProcesosCards.isIndicaDispositivo())
        	{
        		DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
        		DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
        		DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
        		DatosProcesosCards.setModo(modo);
        	}
        	else if (DatosProcesosCards.getPan().length()>0) {
        		if (DatosProcesosCards.getPan().length()>0)
        		{
          			if (!DatosProcesosCards.getPan().equals(numeroTarjeta)){
          				DatosProcesosCards.limpiar();
	        			throw new VposUniversalException(buscarTextoError("CDB"));
		        	}
        		}
        	}
            // A failed query also clears the card state before the exception is rewrapped with its
            // message.
            try {
                DatosProcesosCards.setIndicaImagenProcesando(false);
            	procesarMetodoCARDS("consultaSaldoCards", vtId, cedula, "", numeroTarjeta, fechaVcmto);
            	datosTxn.setNumeroTarjeta(numeroTarjeta);
            } catch (Exception e) { log.error("", e); DatosProcesosCards.limpiar(); throw new VposUniversalException(e.getMessage()); }
        }
        finally
        {
            log.info("Final del procesamiento de la consulta de Saldosde Cards");
        }
    }
   /**
    * A purchase against the card recorded by an earlier read or query. A stored cedula is required
    * (CDN), the cedula argument is validated and prefixed as in the queries, the stored PAN must
    * equal numeroTarjeta (CDB), and the amount must pass validarMontoRecibido.
    */
   public void compraCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String saldoPagar) throws VposUniversalException
   {
   	try
       {
           log.info("Inicio del procesamiento de compra con Cards");
           DatosDonacion.apagarOpcionesActivas();
           datosTxn = new DatosTransaccion();
           if (DatosProcesosCards.getCedula().length() == 0) throw new VposUniversalException(buscarTextoError("CDN"));
    	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
    	   if (ConfiguracionCards.getFormatoCedula().length() > 0) {
           	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
           	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
       	   cedula = tipoIdent + cedula;
   	    	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
           }
           if (DatosProcesosCards.getCedula().length() == 0) throw new VposUniversalException("CDO");
           if (!DatosProcesosCards.getPan().equals(numeroTarjeta)) throw new VposUniversalException(buscarTextoError("CDB"));
	   	   // validarMontoRecibido works on the montoRecibido field, so the amount is copied there
	   	   // first. Its error, if any, is kept in exc and raised again with the same message.
	   	   montoRecibido = saldoPagar;
           exc = validarMontoRecibido();
           if (exc != null) throw new VposUniversalException(exc.getMessage());
           try {
               procesarMetodoCARDS("compraCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
           } catch (Exception e) { log.error("", e); throw new VposUniversalException(e.getMessage()); }
       }
       finally
       {
           log.info("Final del procesamiento de compra con Cards");
       }
   }
   
  /**
   * Reloads the cards configuration and validates the cedula as the other methods do. It then
   * works out the process type from numeroTarjeta and checks the amount. Finally it runs
   * CardsPrepagoCompraFront with datosTxn prefilled with cedula, terminal, amount, card number and
   * expiry.
   */
  public void compraPrepago(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String saldoPagar) throws VposUniversalException
  {
  	try
      {
          log.info("Inicio del procesamiento de compra con Prepago de Cards");
          new ConfiguracionCards(ConfiguracionVU.getRutaConf());

          DatosDonacion.apagarOpcionesActivas();
          datosTxn = new DatosTransaccion();
   	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
   	   if (ConfiguracionCards.getFormatoCedula().length() > 0) {
          	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
          	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
      	   cedula = tipoIdent + cedula;
  	    	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
          }
   	 // Process type: an empty number gives "tFisica", a number equal to the prefixed cedula gives
   	 // "tVirtual", and any other number gives "tDesmaterializada". Example: tipoIdent "V", cedula
   	 // "123" and numeroTarjeta "V123" give "tVirtual".
   	 String tipoProceso="tFisica";
   	 if (numeroTarjeta.length()>0){
   		 if(cedula.equals(numeroTarjeta)){
   			 tipoProceso="tVirtual";
   		 }else{
   			tipoProceso="tDesmaterializada";
   		 }
   	 }
   	 // For "tVirtual" a missing expiry defaults to "9912" and the card number is replaced by one
   	 // generated from the cedula.
   	 if (tipoProceso.equals("tVirtual")) {
	    if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
	    if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0))
	    	fechaVcmto = "9912";
	    if (numeroTarjeta.equals(cedula))
	    {
	    	numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
	    }else
	    {
	    	tipoProceso="tDesmaterializada";
	    }
	  }

   	   montoRecibido = saldoPagar;
          exc = validarMontoRecibido();
          if (exc != null) throw new VposUniversalException(exc.getMessage());

          // The front receives this prefilled datosTxn. After processing, its own result object
          // replaces datosTxn and the advance response code is cleared.
          datosTxn.setCedula(cedula);
          datosTxn.setTerminalVirtual(vtId);
          datosTxn.setMontoTransaccion(montoRecibido);
          datosTxn.setNumeroTarjeta(numeroTarjeta);
          datosTxn.setFechaExpiracion(fechaVcmto);
          CardsPrepagoCompraFront cardsCompraFront=null;
          try {
        	  cardsCompraFront=new CardsPrepagoCompraFront(parent, configuracion,
        			  datosTxn,tipoProceso);
        	  cardsCompraFront.procesar();
        	  datosTxn=cardsCompraFront.getDatosTransaccion();
        	  datosTxn.setCodRespAvance("");
              } catch (VposUniversalException e)
          {
              // Error mapping shared with the other front calls: an empty message becomes "B10",
              // and datosTxn gets the code and description from UtilUniversal.detalleRespuesta. An
              // original message under five characters is raised as "VPOS_ERROR_<code>:
              // <description>"; a longer one is raised unchanged.
              String mensaje = e.getMessage();
              if (mensaje.length() == 0) mensaje = "B10";
              RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
              datosTxn.setCodRespuesta(respError.getCodigo());
              datosTxn.setMensajeRespuesta(respError.getDescripcion());
              if (e.getMessage().length() < 5) throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
              else throw new VposUniversalException(mensaje);
          }
          finally
          {
              // Runs on success and on failure. It fills in the transaction type, voucher name and
              // sequence from the front only where datosTxn has none, so the getters still report
              // them after an error.
              if (cardsCompraFront != null)
              {
				  if (datosTxn.getTipoTransaccion() == null || datosTxn.getTipoTransaccion().length() == 0) datosTxn.setTipoTransaccion(cardsCompraFront.getTipoTransaccion());
				  if (datosTxn.getNombreVoucher() == null || datosTxn.getNombreVoucher().length() == 0) datosTxn.setNombreVoucher(cardsCompraFront.getNombreVoucher());
				  if (datosTxn.getNumSeq() == 0) datosTxn.setNumSeq(cardsCompraFront.getNumSeq());
              }
          }
      }
      finally
      {
          log.info("Final del procesamiento de compra prepago con Cards");
      }
  }
  

 /**
  * A purchase with explicit card data. The card number is required (CDG), a missing expiry
  * defaults to "9912", and a number equal to the cedula is replaced by a generated one. The card
  * state is then cleared and initialized with the parsed wallet type before the amount is checked.
  * tVirtual selects modo 2, otherwise modo 0.
  */
 public void compraConCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String saldoPagar, String tipoMonedero, boolean tVirtual) throws VposUniversalException
 {
 	try
     {
         log.info("Inicio del procesamiento de compra con Cards");
         new ConfiguracionCards(ConfiguracionVU.getRutaConf());
         DatosDonacion.apagarOpcionesActivas();
         datosTxn = new DatosTransaccion();
  	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
  	   if (ConfiguracionCards.getFormatoCedula().length() > 0) {
         	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
         	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
     	   cedula = tipoIdent + cedula;
 	    	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
         }
  	   if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
  	   if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0)) fechaVcmto = "9912";
  	   if (numeroTarjeta.equals(cedula)) numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
  	   // tipoMonedero must be decimal integer text. Otherwise Integer.parseInt throws
  	   // NumberFormatException, which leaves the method without being rewrapped.
  	   int tipoMonedroAux = Integer.parseInt(tipoMonedero);
  	   DatosProcesosCards.limpiar();
  	   DatosProcesosCards.inicializar(numeroTarjeta, cedula, tipoMonedroAux, fechaVcmto);
  	   montoRecibido = saldoPagar;
         exc = validarMontoRecibido();
         if (exc != null) throw new VposUniversalException(exc.getMessage());
         
         int modo = 0;
         if (tVirtual) modo = 2;
         DatosProcesosCards.setModo(modo);
         try {
             procesarMetodoCARDS("compraCards", vtId, cedula, montoRecibido, numeroTarjeta, "");
         } catch (Exception e) { log.error("", e); throw new VposUniversalException(e.getMessage()); }
     }
     finally
     {
         log.info("Final del procesamiento de compra con Cards");
     }
 }

  /**
   * Balance query through CardsPrepagoConsultaFront, using the same cedula validation and
   * process-type rules as compraPrepago. No amount is validated, and interfazGrafica is passed on
   * to the front.
   */
  public void consultaPrepago(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, boolean interfazGrafica) throws VposUniversalException
  {
  	try
      {
          log.info("Inicio del procesamiento de consulta con Prepago de Cards");
          new ConfiguracionCards(ConfiguracionVU.getRutaConf());
          DatosDonacion.apagarOpcionesActivas();
          datosTxn = new DatosTransaccion();
   	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
   	   if (ConfiguracionCards.getFormatoCedula().length() > 0) {
          	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
          	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
      	   cedula = tipoIdent + cedula;
  	    	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
          }
   	 String tipoProceso="tFisica";
   	 if (numeroTarjeta.length()>0){
   		 if(cedula.equals(numeroTarjeta)){
   			 tipoProceso="tVirtual";
   		 }else{
   			tipoProceso="tDesmaterializada";
   		 }
   	 }
   	 if (tipoProceso.equals("tVirtual")) {
	    if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
	    if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0))
	    	fechaVcmto = "9912";
	    if (numeroTarjeta.equals(cedula))
	    {
	    	numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
	    }else
	    {
	    	tipoProceso="tDesmaterializada";
	    }
	  }

          // The prefilled fields become the front's input. After processing, the front's own
          // result object replaces datosTxn.
          datosTxn.setCedula(cedula);
          datosTxn.setTerminalVirtual(vtId);
          datosTxn.setMontoTransaccion(montoRecibido);
          datosTxn.setNumeroTarjeta(numeroTarjeta);
          datosTxn.setFechaExpiracion(fechaVcmto);
          CardsPrepagoConsultaFront cardsConsultaFront=null;
          try {
        	  cardsConsultaFront=new CardsPrepagoConsultaFront(parent, configuracion,
        			  datosTxn,tipoProceso,interfazGrafica);
        	  cardsConsultaFront.procesar();
        	  datosTxn=cardsConsultaFront.getDatosTransaccion();
        	  datosTxn.setCodRespAvance("");
              } catch (VposUniversalException e)
          {
              String mensaje = e.getMessage();
              if (mensaje.length() == 0) mensaje = "B10";
              RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
              datosTxn.setCodRespuesta(respError.getCodigo());
              datosTxn.setMensajeRespuesta(respError.getDescripcion());
              if (e.getMessage().length() < 5) throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
              else throw new VposUniversalException(mensaje);
          }
          finally
          {
              // Runs on success and on failure, filling in the type, voucher name and sequence
              // from the front only where datosTxn has none.
              if (cardsConsultaFront != null)
              {
				  if (datosTxn.getTipoTransaccion() == null || datosTxn.getTipoTransaccion().length() == 0) datosTxn.setTipoTransaccion(cardsConsultaFront.getTipoTransaccion());
				  if (datosTxn.getNombreVoucher() == null || datosTxn.getNombreVoucher().length() == 0) datosTxn.setNombreVoucher(cardsConsultaFront.getNombreVoucher());
				  if (datosTxn.getNumSeq() == 0) datosTxn.setNumSeq(cardsConsultaFront.getNumSeq());
              }
          }
      }
      finally
      {
          log.info("Final del procesamiento de consulta prepago con Cards");
      }
  }

  public void compraPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String puntosCanjear) throws VposUniversalException
  {
  	try
      {
          log.info("Inicio del procesamiento del canje de Puntos de Cards");
          DatosDonacion.apagarOpcionesActivas();
          datosTxn = new DatosTransaccion();
   	   // Only the cedula is checked here; no option is built or run.
   	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
      }
      finally
      {
          log.info("Final del procesamiento del canje de Puntos de Cards");
      }
  }
 
  /**
   * Credits points. It clears the card state and validates the cedula. For virtual cards it
   * requires the number and expiry (CDG) and generates the number when it equals the cedula.
   * Points are parsed as in canjePuntosCards, with CDP for empty or zero and CDK for unparsable
   * text. The option runs with an empty terminal id.
   */
  public void acreditacionPuntosCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String puntosAcreditar, String tipoTarjeta) throws VposUniversalException
  {
  	try
      {
          log.info("Inicio del procesamiento de acreditacion de Puntos con CardsPlaza");
          DatosDonacion.apagarOpcionesActivas();
          datosTxn = new DatosTransaccion();
          DatosProcesosCards.limpiar();
          DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
          DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
  	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
  	   if (ConfiguracionCards.getFormatoCedula().length() > 0) {
         	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
         	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
     	   cedula = tipoIdent + cedula;
 	    	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
         }
  	   if (tipoTarjeta.equals("tVirtual")) {
	    	if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
	    	if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
	    	if (numeroTarjeta.equals(cedula)) numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
	   }
  	   if (puntosAcreditar.length() == 0) throw new VposUniversalException(buscarTextoError("CDP"));

			BigDecimal dbPuntos = null;
			int iPuntos = 0;
          if (ConfiguracionCards.getTipoValor() == 1) {
  		    	try {
  		    		dbPuntos = new BigDecimal(puntosAcreditar).setScale(2);
  		    		dbPuntos = dbPuntos.divide(new BigDecimal(100), BigDecimal.ROUND_UNNECESSARY);
  		    	} catch (Exception e) { throw new VposUniversalException(buscarTextoError("CDK"));}
  		    	int compare = dbPuntos.compareTo(new BigDecimal(0));
  		    	if (compare == 0) throw new VposUniversalException(buscarTextoError("CDP"));
          }
          else {
  		    	try {
  		    		iPuntos = Integer.parseInt(puntosAcreditar);
  		    	} catch (Exception e) { throw new VposUniversalException(buscarTextoError("CDK"));}
  		    	if (iPuntos==0) throw new VposUniversalException(buscarTextoError("CDP"));
          }
          if (ConfiguracionCards.getTipoValor() == 1) montoRecibido = Conversion.formatMontoEntero(dbPuntos.doubleValue());
          else montoRecibido = iPuntos + "";
          try
          {
              // The inner finally clears the card state whether the credit succeeds or fails.
              procesarMetodoCARDS("acreditacionPuntosCards", "", cedula, montoRecibido, numeroTarjeta, fechaVcmto);
          } catch (Exception e) { throw new VposUniversalException(e.getMessage());}
	      finally { DatosProcesosCards.limpiar(); }
      }
      finally
      {
          log.info("Final del procesamiento de acreditacion de Puntos con CardsPlaza");
      }
  }
   
 /**
  * Reverses a points credit. It uses the same validation and parsing as acreditacionPuntosCards,
  * with CDQ for empty or zero points. The prefixed cedula is written into the card state before
  * the card checks, and the card state is cleared after the option runs whatever the outcome.
  */
 public void devolucionAcreditacionCards(String vtId, String tipoIdent, String cedula, String numeroTarjeta, String fechaVcmto, String puntosDevolver, String tipoTarjeta) throws VposUniversalException
 {
 	try
     {
         log.info("Inicio del procesamiento de devolucion de acreditacion de Puntos con CardsPlaza");
         DatosDonacion.apagarOpcionesActivas();
         datosTxn = new DatosTransaccion();
         DatosProcesosCards.limpiar();
         DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
         DatosProcesosCards.setTipoValor(ConfiguracionCards.getTipoValor());
 	   if ((cedula == null) ||(cedula.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDC"));
 	   if (ConfiguracionCards.getFormatoCedula().length() > 0) {
        	DatosProcesosCards.setFormatoCedula(ConfiguracionCards.getFormatoCedula());
        	if  ((tipoIdent == null) ||(tipoIdent.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDD"));
    	   cedula = tipoIdent + cedula;
	    	if (!Pattern.matches(DatosProcesosCards.getFormatoCedula(), cedula)) throw new VposUniversalException(buscarTextoError("CDE"));
        }
 	   DatosProcesosCards.setCedula(cedula);
 	   if (tipoTarjeta.equals("tVirtual")) {
	    	if ((numeroTarjeta == null) ||(numeroTarjeta.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
	    	if ((fechaVcmto == null) || (fechaVcmto.trim().length() == 0)) throw new VposUniversalException(buscarTextoError("CDG"));
	    	if (numeroTarjeta.equals(cedula)) numeroTarjeta = UtilCards.generarNumeroTarjeta(cedula);
	   }
 	   if (puntosDevolver.length() == 0) throw new VposUniversalException(buscarTextoError("CDQ"));
			BigDecimal dbPuntos = null;
			int iPuntos = 0;
         if (ConfiguracionCards.getTipoValor() == 1) {
 		    	try {
 		    		dbPuntos = new BigDecimal(puntosDevolver).setScale(2);
 		    		dbPuntos = dbPuntos.divide(new BigDecimal(100), BigDecimal.ROUND_UNNECESSARY);
 		    	} catch (Exception e) { throw new VposUniversalException(buscarTextoError("CDK"));}
 		    	int compare = dbPuntos.compareTo(new BigDecimal(0));
 		    	if (compare == 0) throw new VposUniversalException(buscarTextoError("CDQ"));
         }
         else {
 		    	try {
 		    		iPuntos = Integer.parseInt(puntosDevolver);
 		    	} catch (Exception e) { throw new VposUniversalException(buscarTextoError("CDK"));}
 		    	if (iPuntos==0) throw new VposUniversalException(buscarTextoError("CDQ"));
         }
         if (ConfiguracionCards.getTipoValor() == 1) montoRecibido = Conversion.formatMontoEntero(dbPuntos.doubleValue());
         else montoRecibido = iPuntos + "";
         try
         {
             procesarMetodoCARDS("devolucionAcreditacionPuntos", "", cedula, montoRecibido, numeroTarjeta, fechaVcmto);
         } catch (Exception e) { DatosProcesosCards.limpiar(); throw new VposUniversalException(e.getMessage());}
	     finally { DatosProcesosCards.limpiar(); }
     }
     finally
     {
         log.info("Final del procesamiento de devolucion de acreditacion de Puntos con CardsPlaza");
     }
 }

    /**
     * Reads a card with a new VPosInterna kept in the vpos field. It reports the reader's code,
     * message and the number from getNumeroTarjeta(). A non-"00" reader code does not raise here;
     * only exceptions from the reader do.
     */
    public void obtenerDatosDeLaBanda() throws VposUniversalException
    {
    	try
        {
            log.info("Inicio de obtener datos de la Banda de una Tarjeta");
            try
            {
                datosTxn = new DatosTransaccion();
                vpos = new VPosInterna(rutaConf);
                vpos.obtenerDatosDeLaTarjeta();
            } catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
            datosTxn.setCodRespuesta(vpos.getCodRespuesta());
            datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
            datosTxn.setNumeroTarjeta(vpos.getNumeroTarjeta());
        }
        finally
        {
            log.info("Final de obtener datos de la Banda de una Tarjeta");
        }
    }

    /**
     * Like obtenerDatosDeLaBanda, but a card number is set only when the first six characters of
     * the number appear in the CINESUNIDOS BIN list or the special giftcard BIN list, and then in
     * unmasked form.
     */
    public void obtenerDatosDeLaBandaNoEnmascarado() throws VposUniversalException
    {
    	try
        {
            log.info("Inicio de obtener datos de la Banda de una Tarjeta no enmascarados");
            try
            {
                datosTxn = new DatosTransaccion();
                vpos = new VPosInterna(rutaConf);
                vpos.obtenerDatosDeLaTarjeta();
            } catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
            datosTxn.setCodRespuesta(vpos.getCodRespuesta());
            datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
            // With fewer than six characters there is no BIN to check, so datosTxn keeps only the
            // code and message.
            if (vpos.getNumeroTarjeta().length() < 6) return;
            String nroTH = vpos.getNumeroTarjeta().substring(0, 6);
            boolean existe = configuracion.getBinCINESUNIDOS(nroTH);
            if (!existe) existe = configuracion.getBinGiftcardEspeciales(nroTH);
            if (existe) datosTxn.setNumeroTarjeta(vpos.getNumeroTarjetaNoEnmascarado());
        }
        finally
        {
            log.info("Final de obtener datos de la Banda de una Tarjeta no enmascarados");
        }
    }

    /**
     * Same flow as obtenerDatosDeLaBandaNoEnmascarado but checks only the CINESUNIDOS BIN list.
     * The reader reference is dropped in finally.
     */
    public void getDatosGiftcard() throws VposUniversalException
    {
    	try
        {
            log.info("Inicio de obtener datos de la Banda de una Tarjeta Giftcard");
            datosTxn = new DatosTransaccion();
            try
            {
                vpos = new VPosInterna(rutaConf);
                vpos.obtenerDatosDeLaTarjeta();
            } catch (Exception e) { throw new VposUniversalException(e.getMessage()); }
            datosTxn.setCodRespuesta(vpos.getCodRespuesta());
            datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
            if (vpos.getNumeroTarjeta().length() < 6) return;
            String nroTH = vpos.getNumeroTarjeta().substring(0, 6);
            boolean existe = configuracion.getBinCINESUNIDOS(nroTH);
            if (existe) datosTxn.setNumeroTarjeta(vpos.getNumeroTarjetaNoEnmascarado());
        }
        finally
        {
            if (vpos != null) vpos = null;
            log.info("Final de obtener datos de la Banda de una Tarjeta Giftcard");
        }
    }
  
  /**
   * Logs the option, its transaction type and the menu flag only when debug logging is on, then
   * hands the option to enviarTxn.
   */
  protected void procesarMetodoUniversal(AbstractOpcion procesadorTrx) throws VposUniversalException
  {
      log.info("Inicio de Procesamiento de MetodoUniversal");
      if (log.isDebugEnabled()) {
          log.debug("opMetodo:" + procesadorTrx);
          if (procesadorTrx != null) {
              log.debug("opMetodo.getTipoTransaccion():" + procesadorTrx.getTipoTransaccion());
              log.debug("configuracion.isMenuActivo():" + configuracion.isMenuActivo());
          }
      }
      this.enviarTxn(procesadorTrx);
      log.info("Final de Procesamiento de MetodoUniversal");
  }
  
   
  /**
   * Runs an OpcionCards option and copies its results field by field into the current datosTxn
   * object instead of replacing it. Errors use the shared mapping: empty becomes "B10", and
   * messages under five characters are rebuilt.
   */
  protected void procesarMetodoCARDS(String opMetodo, String vtId, String cedula, String montoCompra) throws VposUniversalException
  {
	 OpcionCards trans = null;
	 try {
		 trans=new OpcionCards(parent, configuracion, vtId, cedula, opMetodo);
	     trans.procesar();
	     datosTxn.setCodRespuesta(trans.getCodigoRespuesta());
	     datosTxn.setCodRespAvance(trans.getCodigoRespuestaAvance());
	     datosTxn.setMensajeRespuesta(trans.getDescripcionRespuesta());
	     datosTxn.setNombreVoucher(trans.getNombreVoucher());
	     datosTxn.setNumSeq(trans.getNumSeq());
	     datosTxn.setTipoTarjeta(trans.getTipoTarjeta());
	     datosTxn.setAuthId(trans.getNumeroAutorizacion());
	     datosTxn.setNombreAutorizador(trans.getNombreAutorizador());
	     datosTxn.setCodigoAdquiriente(trans.getCodigoAutorizador());
	     datosTxn.setMontoTransaccion(trans.getMonto());
	     // The donation amount comes from the static DatosDonacion, not from the option.
	     datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
	     datosTxn.setMontoPendienteTransaccion(trans.getMontoPendiente());
	     datosTxn.setBin(trans.getBinTarjeta());
	     datosTxn.setNumeroCheque(trans.getNumeroCheque());
	     datosTxn.setNumeroCuenta(trans.getNumeroCuenta());
	     datosTxn.setBancoEmisorCheque(trans.getBancoEmisorCheque());
	     datosTxn.setTipoProducto(trans.getTipoProducto());
	     datosTxn.setTipoProducto(datosTxn.getTipoProducto() == null ? "" : datosTxn.getTipoProducto());
	     datosTxn.setCopiaVoucher(trans.isCopiaVoucher());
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
    } catch (VposUniversalException e)
    {
    	String mensaje = e.getMessage();
        if (mensaje.length() == 0) mensaje = "B10";
        RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
        datosTxn.setCodRespuesta(respError.getCodigo());
        datosTxn.setMensajeRespuesta(respError.getDescripcion());
        if (e.getMessage().length() < 5) throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
        else throw new VposUniversalException(mensaje);
    }
    finally
    {
		// Runs even on failure: the transaction type, voucher name and sequence always come from
		// the option, overwriting the values copied above.
		if (trans != null) {
			  datosTxn.setTipoTransaccion(trans.getTipoTransaccion());
			  datosTxn.setNombreVoucher(trans.getNombreVoucher());
			  datosTxn.setNumSeq(trans.getNumSeq());
		 }
	}
  }
  
    protected void procesarMetodoCARDS(String opMetodo, String vtId, String cedula, String montoRecibido, String numeroTarjeta, String fechaVcmto) throws VposUniversalException
    {
    	// If the cards configuration cannot be loaded, the load error is thrown and datosTxn holds
    	// its code and description.
    	if (!ConfiguracionCards.activo) {
    		new ConfiguracionCards(ConfiguracionVU.getRutaConf());
    		if (ConfiguracionCards.getExc()!=null) throw armarRespuestaException(ConfiguracionCards.getExc().getMessage());
    	}
   	    // Held as Object and cast at use, so every branch must build an AbstractOpcion subclass or
   	    // the cast throws ClassCastException.
   	    Object o = null;
    	try {
	    	// Chooses the front by operation name. consultaSaldoCards uses CardsPrepagoFront;
	    	// every other name listed uses CardsProcesosFront. Any unknown name raises an empty
	    	// message, which the catch maps to "B10".
	    	if ((opMetodo.equals("consultaPuntosCards")))
	    	{
	        	o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, numeroTarjeta, fechaVcmto, opMetodo);
	    	} else if ((opMetodo.equals("canjePuntosCards")))
	    	{
	    		// When the card came from a device read, the constructor without card number and
	    		// expiry is used.
	    		if (DatosProcesosCards.isIndicaDispositivo())
	    		{
					o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, opMetodo);
	    		}
	    		else o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, numeroTarjeta, fechaVcmto, opMetodo);
	    	} else if ((opMetodo.equals("acreditacionPuntosCards")))
	    	{
	    		// With no card number the front is built from the cedula alone. With one, the card
	    		// state is first reinitialized from the arguments with wallet type 0.
	    		if ((numeroTarjeta==null) || (numeroTarjeta.length()==0)){
	    			o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, opMetodo);
	    		}else{
	    			DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
	    			o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, numeroTarjeta, fechaVcmto, opMetodo);
	    			
	    		}
	    	 } else if ((opMetodo.equals("devolucionAcreditacionPuntos")))
	     	{
	     		if ((numeroTarjeta==null) || (numeroTarjeta.length()==0)){
	     			o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, opMetodo);
	     		}else{
	     			DatosProcesosCards.inicializar(numeroTarjeta, cedula, 0, fechaVcmto);
	     			o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, numeroTarjeta, fechaVcmto, opMetodo);
	     			
	     		}
	     	 } else if ((opMetodo.equals("consultaSaldoCards")))
	    	{
	    		o = new CardsPrepagoFront(parent, configuracion, vtId, cedula, montoRecibido, numeroTarjeta, fechaVcmto, opMetodo);
	    	} else if ((opMetodo.equals("compraCards"))) {
	    		if (DatosProcesosCards.isIndicaDispositivo())
	    		{
	    			o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, opMetodo);
	    		}
	    		else o = new CardsProcesosFront(parent, configuracion, vtId, cedula, montoRecibido, numeroTarjeta, fechaVcmto, opMetodo);
	    	} else throw new VposUniversalException("");
	    	((AbstractOpcion)o).procesar();
	    	// The front's own result object replaces datosTxn, so anything written to the old
	    	// object before this call is dropped. The advance response code is cleared.
	    	datosTxn = ((AbstractOpcion)o).getDatosTransaccion();
	    	datosTxn.setCodRespAvance("");
        } catch (VposUniversalException e)
        {
        	String mensaje = e.getMessage();
            if (mensaje.length() == 0) mensaje = "B10";
            RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
            datosTxn.setCodRespuesta(respError.getCodigo());
            datosTxn.setMensajeRespuesta(respError.getDescripcion());
            if (e.getMessage().length() < 5) throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
            else throw new VposUniversalException(mensaje);
        }
        finally
        {
        	// Fills in any missing type, voucher name and sequence from the front, then calls
        	// cancelar() on it, on success and failure alike.
        	if(o != null) {
        	  if (datosTxn.getTipoTransaccion() == null || datosTxn.getTipoTransaccion().length() == 0) datosTxn.setTipoTransaccion(((AbstractOpcion)o).getTipoTransaccion());
        	  if (datosTxn.getNombreVoucher() == null || datosTxn.getNombreVoucher().length() == 0) datosTxn.setNombreVoucher(((AbstractOpcion)o).getNombreVoucher());
        	  if (datosTxn.getNumSeq() == 0) datosTxn.setNumSeq(((AbstractOpcion)o).getNumSeq());
        	  ((AbstractOpcion)o).cancelar();
        	}
       }
    }

    
    
    /**
     * Runs the option and copies every result field into datosTxn, including the donation amount
     * from DatosDonacion. On failure datosTxn gets the mapped code and description, and the
     * exception is raised as in the other error paths. Voucher name and sequence are copied and
     * cancelar() is called in every case.
     */
    protected void enviarTxn (AbstractOpcion procesadorTrx) throws VposUniversalException
    {
    	try
        {

            procesadorTrx.procesar();
            datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
            datosTxn.setCodRespAvance(procesadorTrx.getCodigoRespuestaAvance());
            datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());
            datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
            datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
            datosTxn.setBin(procesadorTrx.getBinTarjeta());
            datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
            datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
            datosTxn.setCedula(procesadorTrx.getCedula());
            datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
            datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
            datosTxn.setMontoAvance(procesadorTrx.getMontoAvance());
            datosTxn.setMontoPendienteTransaccion(procesadorTrx.getMontoPendiente());
            datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
            datosTxn.setNumSeq(procesadorTrx.getNumSeq());
            datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
            datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
            datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
            datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
            datosTxn.setTid(procesadorTrx.getTerminal());
            datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
            datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
            datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
            datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
            datosTxn.setHoraTransaccion(procesadorTrx.getHora());
            datosTxn.setBancoEmisorCheque(procesadorTrx.getBancoEmisorCheque());
            datosTxn.setNumeroCuenta(procesadorTrx.getNumeroCuenta());
            datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
            datosTxn.setTipoProducto(datosTxn.getTipoProducto() == null ? "" : datosTxn.getTipoProducto());
            datosTxn.setFileControl(procesadorTrx.getFileControl());
            datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
            datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
            datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());
            datosTxn.setFlagImpresionIntegrado(procesadorTrx.isFlagImpresionIntegrado());
        } catch (VposUniversalException e)
        {
        	String mensaje = e.getMessage();
            if (mensaje.length() == 0) mensaje = "B10";
            RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
            datosTxn.setCodRespuesta(respError.getCodigo());
            datosTxn.setMensajeRespuesta(respError.getDescripcion());
            // The option's transaction type is also recorded on failure unless the mapped code
            // starts with X, V or B. For example, code "B10" leaves the type unset.
            if ((!respError.getCodigo().startsWith("X")) && (!respError.getCodigo().startsWith("V")) && (!respError.getCodigo().startsWith("B")))
            		datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
            if (e.getMessage().length() < 5) throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
            else throw new VposUniversalException(mensaje);
        }
        finally
        {
            if (procesadorTrx != null)
            {
                  datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
                  datosTxn.setNumSeq(procesadorTrx.getNumSeq());
            }
            // Called last, after the option's getters have been read.
            procesadorTrx.cancelar();
        }
    }

    /**
     * Same as enviarTxn except for one case. When the option's own DatosTransaccion carries a
     * response code, that whole object replaces datosTxn. Otherwise the field copy is used, and it
     * leaves out the pending amount, cheque bank and account number.
     */
    protected void enviarTxnAnulacion (AbstractOpcion procesadorTrx) throws VposUniversalException
    {
    	try
        {
            procesadorTrx.procesar();
        	if (procesadorTrx.getDatosTransaccion().getCodRespuesta().length() != 0) datosTxn = procesadorTrx.getDatosTransaccion();
        	else
        	{
	            datosTxn.setCodRespuesta(procesadorTrx.getCodigoRespuesta());
	            datosTxn.setCodRespAvance(procesadorTrx.getCodigoRespuestaAvance());
	            datosTxn.setMensajeRespuesta(procesadorTrx.getDescripcionRespuesta());
	            datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
	            datosTxn.setNumeroTarjeta(procesadorTrx.getNumeroTarjeta());
	            datosTxn.setBin(procesadorTrx.getBinTarjeta());
	            datosTxn.setTipoTarjeta(procesadorTrx.getTipoTarjeta());
	            datosTxn.setFechaExpiracion(procesadorTrx.getFechaExpiracion());
	            datosTxn.setCedula(procesadorTrx.getCedula());
	            datosTxn.setMontoTransaccion(procesadorTrx.getMonto());
	            datosTxn.setMontoDonativo(DatosDonacion.getMontoDonacion());
	            datosTxn.setMontoAvance(procesadorTrx.getMontoAvance());
	            datosTxn.setTipoCuenta(procesadorTrx.getTipoCuenta());
	            datosTxn.setNumSeq(procesadorTrx.getNumSeq());
	            datosTxn.setAuthId(procesadorTrx.getNumeroAutorizacion());
	            datosTxn.setNombreAutorizador(procesadorTrx.getNombreAutorizador());
	            datosTxn.setCodigoAdquiriente(procesadorTrx.getCodigoAutorizador());
	            datosTxn.setTerminalVirtual(procesadorTrx.getVtid());
	            datosTxn.setTid(procesadorTrx.getTerminal());
	            datosTxn.setCodigoAfiliacion(procesadorTrx.getCodigoAfiliacion());
	            datosTxn.setNumeroReferencia(procesadorTrx.getNumeroReferencia());
	            datosTxn.setNumeroLote(procesadorTrx.getNumeroLote());
	            datosTxn.setFechaTransaccion(procesadorTrx.getFecha());
	            datosTxn.setHoraTransaccion(procesadorTrx.getHora());
	            datosTxn.setTipoProducto(procesadorTrx.getTipoProducto());
	            datosTxn.setTipoProducto(datosTxn.getTipoProducto() == null ? "" : datosTxn.getTipoProducto());
	            datosTxn.setFileControl(procesadorTrx.getFileControl());
	            datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
	            datosTxn.setCopiaVoucher(procesadorTrx.isCopiaVoucher());
	            datosTxn.setArchivoCierre(procesadorTrx.getArchivoCierre());
	            datosTxn.setFlagImpresionIntegrado(procesadorTrx.isFlagImpresionIntegrado());
        	}
        } catch (VposUniversalException e)
        {
        	String mensaje = e.getMessage();
            if (mensaje.length() == 0) mensaje = "B10";
            RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
            datosTxn.setCodRespuesta(respError.getCodigo());
            datosTxn.setMensajeRespuesta(respError.getDescripcion());
            if ((!respError.getCodigo().startsWith("X")) && (!respError.getCodigo().startsWith("V")) && (!respError.getCodigo().startsWith("B")))
            		datosTxn.setTipoTransaccion(procesadorTrx.getTipoTransaccion());
            if (e.getMessage().length() < 5) throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
            else throw new VposUniversalException(mensaje);
        }
        finally
        {
            if (procesadorTrx != null)
            {
                  datosTxn.setNombreVoucher(procesadorTrx.getNombreVoucher());
                  datosTxn.setNumSeq(procesadorTrx.getNumSeq());
            }
            procesadorTrx.cancelar();
        }
    }
    /**
     * Checks and normalizes montoRecibido in place. Null or empty gives GAA, every "." and "," is
     * removed, text that is still non-numeric gives GAB, and a value under 0.01 after
     * Conversion.formatMontoDouble gives GAA. The error is returned, not thrown, with datosTxn
     * already replaced; the result is null when the amount is valid. Example: "1.250,00" becomes
     * "125000", and that text is what the callers send.
     */
    protected VposUniversalException validarMontoRecibido()
    {
        Double dbAux = 0.00;

        if (montoRecibido == null) montoRecibido = "";
        if (montoRecibido.length() == 0) return armarRespuestaException("GAA");
        montoRecibido = Util.replace(montoRecibido, ".", "");
        montoRecibido = Util.replace(montoRecibido, ",", "");
        try
        {
            // This parse only detects non-numeric text; the value used for the minimum check comes
            // from Conversion.formatMontoDouble.
            dbAux = new Double(montoRecibido);
        } catch(Exception e)
        {
            return armarRespuestaException("GAB");
        }
        dbAux = Conversion.formatMontoDouble(montoRecibido);
        if (dbAux < 0.01) return armarRespuestaException("GAA");
        return null;
    }
    /**
     * Replaces datosTxn with a new object holding the mapped code and description for the given
     * code. It returns "VPOS_ERROR_<code>: " followed by the TablaMensajes text. If the lookup
     * throws, the exception is swallowed and an empty string is returned, which then becomes the
     * message of the caller's exception.
     */
    private String buscarTextoError(String codigo)
    {
    	String texto = "";
    	try {
	    	RespuestaError respError = UtilUniversal.detalleRespuesta(codigo);
	    	datosTxn = new DatosTransaccion();
	    	datosTxn.setCodRespuesta(respError.getCodigo());
	    	datosTxn.setMensajeRespuesta(respError.getDescripcion());
	    	texto = "VPOS_ERROR_" + codigo + ": " + TablaMensajes.getTextError(codigo);
	    } catch (Exception e) {
	    }
	    return texto;
    }
    /**
     * Same error shape as the catch blocks, but the exception is returned instead of thrown, and
     * datosTxn is replaced first. An empty message becomes "B10". Messages under six characters,
     * such as "GAA", are treated as codes and rebuilt as "VPOS_ERROR_<code>: <description>";
     * longer ones are kept.
     */
    private VposUniversalException armarRespuestaException(String mensaje)
    {
    	if (mensaje.length() == 0) mensaje = "B10";
        RespuestaError respError = UtilUniversal.detalleRespuesta(mensaje);
        datosTxn = new DatosTransaccion();
        datosTxn.setCodRespuesta(respError.getCodigo());
        datosTxn.setMensajeRespuesta(respError.getDescripcion());
        if (mensaje.length() < 6) return new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
        else return new VposUniversalException(mensaje);
    }
    public boolean isFlagImpresionIntegrado()
    {
        return datosTxn.isFlagImpresionIntegrado();
    }
    /**
     * This getter and the others that turn null into "" store the empty string back into datosTxn,
     * so later reads see it too.
     */
    public String getBin()
    {
        if (datosTxn.getBin() == null) datosTxn.setBin("");
        return datosTxn.getBin();
    }

    /**
     * Defaults to "000" when unset, without storing the default.
     */
    public String getCodigoAdquiriente()
    {
        return datosTxn.getCodigoAdquiriente() == null ? "000" : datosTxn.getCodigoAdquiriente();
    }

    public String getCodigoAfiliacion()
    {
        if (datosTxn.getCodigoAfiliacion() == null) datosTxn.setCodigoAfiliacion("");
        return datosTxn.getCodigoAfiliacion();
    }
    
    public String getCodRespuesta ()
    {
    	return datosTxn.getCodRespuesta() == null ? "" : datosTxn.getCodRespuesta();
    }
    /**
     * Returned as stored, with no empty-string default.
     */
    public String getNumeroCedula()
    {
        return datosTxn.getCedula();
    }
    public String getFechaExpiracion()
    {
        return datosTxn.getFechaExpiracion();
    }
    public String getFechaTransaccion()
    {
    	if (datosTxn.getFechaTransaccion() == null) datosTxn.setFechaTransaccion("");
        return datosTxn.getFechaTransaccion();
    }
    
    
    public String getHoraTransaccion()
    {
    	if (datosTxn.getHoraTransaccion() == null) datosTxn.setHoraTransaccion("");
        return datosTxn.getHoraTransaccion();
    }

    /**
     * Reads the static card state instead of datosTxn. It returns the monetary balance when that
     * is non-empty, otherwise the points balance.
     */
    public String getSaldoDisponibleCards()
    {
    	if (DatosProcesosCards.getSaldoDisponibleMto().length()>0) return DatosProcesosCards.getSaldoDisponibleMto();
		return DatosProcesosCards.getSaldoDisponiblePtos();
    }
    public Map<String,Object[]> getSaldoPrepagoCards() {
   	 	return datosTxn.getListaSaldosCards();
    }
    public String getMensajeRespuesta()
    {
    	if (datosTxn.getMensajeRespuesta() == null) datosTxn.setMensajeRespuesta("");
        return datosTxn.getMensajeRespuesta();
    }

    public String getMontoTransaccion()
    {
    	if (datosTxn.getMontoTransaccion() == null) datosTxn.setMontoTransaccion("");
        return datosTxn.getMontoTransaccion();
    }

    public String getNombreAutorizador()
    {
       return datosTxn.getNombreAutorizador() == null ? "" : datosTxn.getNombreAutorizador();
    }

    public String getNombreVoucher()
    {
        return datosTxn.getNombreVoucher() == null ? "" : datosTxn.getNombreVoucher();
    }

    public String getNumeroAutorizacion()
    {
       return datosTxn.getAuthId() == null ? "" : datosTxn.getAuthId();
    }

    public String getNumeroLote()
    {
    	if (datosTxn.getNumeroLote() == null) datosTxn.setNumeroLote("");
        return datosTxn.getNumeroLote();
    }

    public String getNumeroReferencia()
    {
    	if (datosTxn.getNumeroReferencia() == null) datosTxn.setNumeroReferencia("");
        return datosTxn.getNumeroReferencia();
    }
    public int getNumSeq()
    {
        return datosTxn.getNumSeq();
    }

    public String getNumeroTarjeta()
    {
        if (datosTxn.getNumeroTarjeta() == null) datosTxn.setNumeroTarjeta("");
        return datosTxn.getNumeroTarjeta();
    }

    /**
     * The customer voucher is named like the merchant one with "a" before the extension:
     * "v123.txt" becomes "v123a.txt". Every ".txt" in the name is replaced this way.
     */
    public String getTextoVoucherCliente()
    {
    	String fileName = this.getNombreVoucher();
    	fileName = fileName.replace(".txt", "a.txt");
        String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER CLIENTE");
        // The "VPOS_ERROR_AD" text of a missing or unreadable file is returned as an empty string.
        if (resultVoucher.indexOf("VPOS_ERROR_AD") > -1) resultVoucher = "";
        return resultVoucher;
    }
    /**
     * Uses the stored voucher name unchanged and applies the same empty-string handling as the
     * customer copy.
     */
    public String getTextoVoucherComercio()
    {
    	String fileName = this.getNombreVoucher();
    	String resultVoucher = UtilFile.getFileContent(fileName, "VOUCHER COMERCIO");
        if (resultVoucher.indexOf("VPOS_ERROR_AD") > -1) resultVoucher = "";
        return resultVoucher;
    }
    public String getTerminalVirtual()
    {
        if (datosTxn.getTerminalVirtual() == null) datosTxn.setTerminalVirtual("");
        return datosTxn.getTerminalVirtual();
   }
    public String getTID()
    {
        if (datosTxn.getTid() == null) datosTxn.setTid("");
        return datosTxn.getTid();
    }
    /**
     * Maps account type codes to labels. Codes 3 and 6 and any other value are returned as stored.
     * A null type makes the string switch throw NullPointerException.
     */
    public String getTipoCuenta()
    {
    	switch (datosTxn.getTipoCuenta())
    	{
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
    		default:  return (datosTxn.getTipoCuenta());
    	}
    }

    public String getTipoProducto()
    {
        if (datosTxn.getTipoProducto() == null) datosTxn.setTipoProducto("");
        return datosTxn.getTipoProducto();
    }

    /**
     * Returned as stored, with no default applied.
     */
    public char getTipoTarjeta()
    {
        return datosTxn.getTipoTarjeta();
    }

    /**
     * Returns 0 for a null or non-numeric type, since Integer.parseInt throws
     * NumberFormatException in both cases.
     */
    public int getTipoTransaccion()
    {
    	int retorno;
    	try {
    		retorno = Integer.parseInt(datosTxn.getTipoTransaccion());
    	} catch (NumberFormatException e){ retorno=0; }
        return retorno;
    }
    public String getUltimaTransaccion()
    {
    	return ultimaTransaccion;
    }

    public String getUltimaTransaccionProc()
    {
    	return ultimaTransaccionProc;
    }
	/**
	 * Looks up the terminal id configured for a company in multi-company mode. It reports IC when
	 * the mode is not active, ID when the company is not listed, and "00" otherwise. datosTxn is
	 * not replaced first, so only the terminal, code and message are written.
	 */
	public void getVTIdMultiempresa(String empresa) throws VposUniversalException {
		log.info("Inicio de Procesamiento de getVTIdMultiempreda");
		String vtId = "";
		try {
		 	ConfiguracionVP sistConfiguracion= ConfiguracionVP.getInstance();
		 	if (!sistConfiguracion.isActivada()) {
   	    		datosTxn.setCodRespuesta("IC");
	    		datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA NO ACTIVO");
		 		return;
		 	}
		 	String termCod = sistConfiguracion.getTermCod();
		 	String descripcion = sistConfiguracion.getDescripcion();
		 	// Both settings are comma lists matched by position, the company compared ignoring
		 	// case, with the first match winning. Example: termCod "VT1,VT2", descripcion "A,B"
		 	// and empresa "b" give "VT2".
		 	String terminalVTId[] = termCod.split(",");
		 	String terminalEmpresa[] = descripcion.split(",");
		 	for (int i=0; i<terminalEmpresa.length; i++) {
		 		if (terminalEmpresa[i].equalsIgnoreCase(empresa)){
		 			vtId = terminalVTId[i];
		 			break;
		 		}
		 	}
			// The terminal is written even when empty, so a miss reports code ID with an empty
			// terminal.
			datosTxn.setTerminalVirtual(vtId);
			if (vtId.length()==0) {
				datosTxn.setCodRespuesta("ID");
				datosTxn.setMensajeRespuesta("MODO MULTIEMPRESA, LA EMPRESA NO ESTA REGISTRADA");
			}
			else {
	    		datosTxn.setCodRespuesta("00");
	    		datosTxn.setMensajeRespuesta("PROCESO EJECUTADO");
			}
		} catch (Exception e) {
			// A matching company at a position that has no terminal entry raises
			// ArrayIndexOutOfBoundsException, which is turned into the returned exception here.
			throw armarRespuestaException(e.getMessage());
		}
		log.info("Final de Procesamiento de getVTIdMultiempreda");
	}
	
	/**
	 * Delegates to the static version reported by VPosInterna.
	 */
	public String getVersion(){
		return VPosInterna.getVersion();
	}
	
	
	
   public boolean existeCopiaVoucher ()
   {
	   return datosTxn.isCopiaVoucher();
   }
  public void setTipoTarjetaRecibido(String tipoTarjetaRecibido)
  {
	  this.tipoTarjetaRecibido = tipoTarjetaRecibido;
  }
  
  
  
   
   /**
    * Writes the enlarged-mode font and control sizes into ThemeMetal's static fields. The
    * constructor calls it just before ThemeMetal.valueOf("modoAmpliado").
    */
   private static void rellenarModoAmpliado(String fontAmpliado, int factor, int jBottonWidth, int jBottonHeight, int jComboHeight) {
	   ThemeMetal.fontAmpliado = fontAmpliado;
	   ThemeMetal.factor = factor;
	   ThemeMetal.jBottonWidth = jBottonWidth;
	   ThemeMetal.jBottonHeight = jBottonHeight;
	   ThemeMetal.jComboHeight = jComboHeight;
   }
   /**
    * Picks the monitor at the configured position, capped at the last device, and stores the
    * bounds of that monitor's first configuration through configuracion.setBoundsAppl. The loop
    * body runs once and breaks. Example: position 3 with two monitors uses the monitor at index 1.
    */
   private void procesoEscritorioExtendido ()
   {
		   GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gs = ge.getScreenDevices();
			int iPos = configuracion.getPosAppl();
			// limitar la posicion a la ultima pantalla disponible
			if (iPos >= gs.length) iPos = gs.length - 1;
			GraphicsDevice gd = gs[iPos];
			GraphicsConfiguration[] gc = gd.getConfigurations();
			for (int i = 0; i < gs.length; i++) {
				configuracion.setBoundsAppl(gc[i].getBounds());
				break;
			}
   }
   
   /**
    * Removes a mode prefix from a route. When ":1:" appears anywhere, the first three characters
    * are dropped and megaVpos becomes true. Otherwise, when ":-99:" appears, the first five
    * characters are dropped and megaVpos becomes false. Any other route is returned unchanged with
    * the flag untouched. Example: ":1:/conf" becomes "/conf".
    */
   private String procesarRuta (String ruta) {
	   String retorno = ruta;
	   if (ruta.indexOf(":1:")>=0) {
		   retorno = ruta.substring(3);
		   megaVpos = true;
	   }
	   else if (ruta.indexOf(":-99:")>=0) {
		   retorno = ruta.substring(5); 
		   megaVpos = false;
	   }
	   return retorno;
   }
}
