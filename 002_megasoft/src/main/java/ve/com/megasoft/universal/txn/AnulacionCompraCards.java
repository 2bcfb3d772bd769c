/*
 * Handles the void of a purchase. dialogo first reads the control record by tag to get the mode,
 * document number, unmasked card, amount, card type, advance amount and account type. It then
 * takes one of three paths by mode. Modes 0, 8 and 5 read the card in an ImagenAccion window, mode
 * 2 builds a Banda from the stored card data and creates a pinpad if vpos has none, and any other
 * mode compares a keyed entry with the unmasked card. Each path checks the card, runs
 * super.dialogo and fills the shared datos slots. accion then hands datos and modo to a Debito or
 * Credito transaction and turns two error markers into dialogs.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Esta clase representa una transacci&oacute;n de anulaci&oacute;n de compra
 * autenticada y no autenticada
 */
public class AnulacionCompraCards extends AbstractTransaccion
{

    /** Logger para esta clase */
    private final static Logger log = LogManager.getLogger(AnulacionCompraCards.class);

    /** Tipo de acci&oacute;n */
    private transient ImagenAccion opcion;

    /** modo transacción */
    private transient String modoTransaccion = "0";

    /** Secuencia */
    private final transient String secuencia;

    /** vtId */
    private final transient String vtId;

    /** Documento */
    private transient String documento = "";

    /** Tarjeta Sin Enmascarar */
    private transient String tarjetaSinEnm = "";
    
    /** Tipo de cuenta */
    private String tipoCuenta = "";

    /**
     * Constructor
     * 
     * @param parent
     *            Frame padre
     * @param vpos
     *            Objeto que representa el VPos
     * @param cedula
     *            C&eacute;dula
     */
    public AnulacionCompraCards(final JFrame parent, final VPosInterna vpos,
            final ConfiguracionVU configuracion,final String cedula,
            final String secuencia, final String vtId) throws 
            VposUniversalException
    {
        // The resource and amount go up empty here, and the cedula given to the super constructor
        // is replaced right below by the one vpos holds.
        super(parent, vpos, configuracion, "", "", cedula);
        log.info("constructor");

        if (log.isDebugEnabled())
        {
            log.debug("secuencia:" + secuencia);
            log.debug("vtId:" + vtId);
        }
        // The vpos value wins over the constructor argument, so the DatosProcesosCards call in
        // mode 2 uses the vpos cedula.
        this.cedula = vpos.getCedula();

        this.secuencia = secuencia;
        this.vtId = vtId;
    }

    /**
     * Di&aacute;logo
     */
    @Override
    protected void dialogo() throws VposUniversalException
    {
        // Asignar el n&uacute;mero de secuencia al arreglo
        datos[7] = this.secuencia;

        // Asignar el vtId de transacción al arreglo
        datos[8] = this.vtId;

        // Modo transaccion
        modoTransaccion = Util.tagMessage(this.registroControl, "25");

        // Número de documento a anular
        this.documento = Encode.decode(
                Util.tagMessage(this.registroControl, "3"));

        // Tarjeta sin enmascarar
        this.tarjetaSinEnm = Encode.decode(
                Util.tagMessage(this.registroControl, "6"));

        //Monto compra/preautorizacion
        this.montoRecibido = Util.tagMessage(this.registroControl, "5");
        
        // Tipo tarjeta
        this.tipoTarjeta = Util.tagMessage(this.registroControl, "16").charAt(0);
        
        //Monto avance
        if (Util.tagMessage(this.registroControl, "36").length() > 0)
        {
            // The advance amount (tag 36) is added to the purchase amount (tag 5). For example,
            // 100.00 and 20.00 leave montoRecibido as the string form of 120.00, and that total is
            // later stored in datos[1] and passed to the pinpad and the inner transaction.
            double mtoAux = Conversion
                    .formatMontoDouble(Util.tagMessage(this.registroControl, "36"));
            double mtoTotal = Conversion.formatMontoDouble(montoRecibido) + mtoAux;
            montoRecibido = Conversion.formatMontoString(mtoTotal);
        }
        
        //Tipo de cuenta
        this.tipoCuenta = Util.tagMessage(this.registroControl, "31");
        
        // TarjetaAnulacion
        String tarjetaAnulacion = Encode.decode(Util.tagMessage(
                this.registroControl, "6"));

        // Modes 0, 8 and 5 fall to the card-reading window at the end of the method. Mode 2 builds
        // the card from the control record, and every other mode goes to keyboard entry.
        if (!"0".equals(this.modoTransaccion) &&
            !"8".equals(this.modoTransaccion) &&
            !"5".equals(this.modoTransaccion))
        {
            if ("2".equals(this.modoTransaccion))            	
            {
            	try
				{
            		// An empty expiry date is replaced with the fixed value "9912" before the
            		// track data is built.
            		if(fechaExpiracion.length()==0){
            			fechaExpiracion = "9912";
            		}
            		
					// tipoCuenta (tag 31) is parsed as an int, so a non-numeric value throws
					// NumberFormatException. The catch below rewraps it as a
					// VposUniversalException with the same message.
					DatosProcesosCards.inicializar( tarjetaAnulacion,
					                                this.cedula,
					                                Integer.parseInt(tipoCuenta),
					                                fechaExpiracion);
					// a través del objeto banda enviamos los datos al pinpad
					Banda banda = new Banda( DatosProcesosCards.getTrack1(),
											DatosProcesosCards.getTrack2(),
					                                "000",
					                                false);

					// The Banda is stored in vpos so that the PAN check further down compares tag
					// 6 against it.
					banda.setPinblockSwipe(true);
					banda.setTipoTarjeta(this.tipoTarjeta);
					this.vpos.setBanda(banda);
					
				} catch (Exception e)
				{
					throw new VposUniversalException(e.getMessage());
				}

				try{
					// A pinpad is only created when vpos has none, and an existing one is reused
					// as is.
					if(vpos.getTarjeta() == null)
					{
						/**
						 *
						 * Instanciación del puerto del pinpad 
						 **/
						Pinpad tarjeta = null;
			    		try{
			    			// Pinpad type 1 builds a Verifone and type 4 an Ingenico, each with
			    			// the total amount. Any other type throws SerialConnectionException
			    			// "NK", which the inner catch rewraps.
			    			switch ( this.configuracionPinpad.getTipo() )
			    			{
			    				case 1:
			    					//Verifone 1
			    					tarjeta = new Verifone(this.configuracionPinpad, "", -1, this.montoRecibido, "", null);
			    					break;
			    				case 4:
			    					//Ingenico 4
			    					tarjeta = new Ingenico(this.configuracionPinpad, "", -1, this.montoRecibido, "", null);
			    					break;
			    				default:
			    					log.fatal("lecturaBanda: Pinpad no definido. Excepcion NK");
			    					throw new SerialConnectionException("NK");					
			    			}
			    			vpos.setTarjeta(tarjeta);
			    		}
			    		catch (Exception e)
			    		{
			    			throw new VposUniversalException(e.getMessage());
			    		}
		            	/*******************************************************
		            	 * Fin Instanciación del puerto del pinpad  
		            	 ********************************************************/
					}
				}catch(VPosException e){
					// A VPosException raised anywhere in this block also leaves as a
					// VposUniversalException with the same message.
					throw new VposUniversalException(e.getMessage());
				}


                
                // "AM" is the code this class throws whenever the inactivity timer has fired.
                if ( TimerInactividadUniversal.isIndTimeInactividad() )
                {
                    throw new VposUniversalException("AM");
                }
                
    			// The card held by vpos must equal the tag 6 card. A mismatch shows a dialog, sets
    			// aceptar to false and returns without an exception, so accion then does nothing.
    			if (!tarjetaAnulacion.equals(this.vpos.getBanda().getPan()))
    			{
    				OwnOptionPane.showMessageDialog( parent,
    						"Tarjeta no corresponde al número de referencia indicado",
    						"VPos",
    						JOptionPane.ERROR_MESSAGE);
    				this.aceptar = false;
    				return;
    				
    			}

                // Actualizar los datos en la ventana
                actualizarDatosTarjeta();
                // The bundle name must be set before super.dialogo runs.
                resource = "ve.com.megasoft.universal.resources.bundles.AnulacionCompraCards";
                
                super.dialogo();  
                
                // On timeout or when the user does not accept, the card process is removed and any
                // failure there is ignored. The method then throws "AM" for timeout, otherwise
                // "B10".
                if (TimerInactividadUniversal.isIndTimeInactividad() || !this.aceptar)
                {

                    try
                    {
                        this.vpos.removeCardProcess();
                    }
                    catch (Exception e)
                    {
                        // No hay nada que capturar.
                    }
                    
                    if (TimerInactividadUniversal.isIndTimeInactividad())
                    {
                        throw new VposUniversalException("AM");
                    }
                    else
                    {
                        throw new VposUniversalException("B10");
                    }
                }

                if (log.isDebugEnabled())
                {
                    log.debug("aceptar:" + aceptar);
                }

                // datos[1] receives the total amount, datos[2] the account type, and datos[4] is
                // cleared. The card type is forced to 'D', so the lookup in accion uses 'D' for
                // this path.
                this.datos[1] = montoRecibido;
                this.datos[2] = tipoCuenta;
                this.datos[4] = "";
                this.vpos.setDigitosChequeo(this.digitosChequeo);
                this.vpos.setTipoTarjeta('D');

            }
            else
            {
                // In keyboard entry the document number is used as the card number and shown in
                // datos[12]. posVtid becomes "7", and datos[6] copies the vtId held in datos[8].
                this.numeroTarjeta = this.documento;
                this.datos[12] = " (Tarjeta: " + this.documento + ")";
                resource = "ve.com.megasoft.universal.resources.bundles.AnulacionTecladoAbierto";
                this.posVtid = "7";
                this.datos[4] = "";
                this.datos[6] = this.datos[8];
                super.dialogo();
                if (TimerInactividadUniversal.isIndTimeInactividad())
                {
                    throw new VposUniversalException("AM");
                }

                // The value entered into datos[4] must equal the unmasked card. Its last four
                // characters become the check digits; for example, an entry ending in 1234 gives
                // "1234".
                if (this.datos[4].equals(this.tarjetaSinEnm))
                {

                    // Asignar el n&uacute;mero de d&iacute;gitos de chequeo
                    this.digitosChequeo = this.datos[4].substring(
                            this.datos[4].length() - 4, this.datos[4].length());
                    this.vpos.setDigitosChequeo(this.digitosChequeo);
                    // modo becomes 1, the sequence moves from datos[7] to datos[9], datos[8]
                    // becomes "0163" and datos[7] is cleared. accion passes both modo and datos on
                    // to the inner transaction.
                    this.modo = 1;
                    this.datos[9] = this.datos[7];
                    this.datos[8] = "0163";
                    this.datos[7] = "";
                }
                else
                {
                    // A mismatch only shows a dialog and clears aceptar, without throwing, so
                    // accion returns early.
                    OwnOptionPane.showMessageDialog( parent,
                            "Tarjeta no corresponde al número de referencia indicado",
                            "VPos", JOptionPane.ERROR_MESSAGE);
                    this.aceptar = false;
                }
            }
        }
        else
        {
            // Ventana en donde se lee la banda magn&eacute;tica
            this.opcion = new ImagenAccion( 
            		this.parent,
                    "Número: " + this.documento,
                    ConfiguracionVU.iDesliceChip,
                    new LecturaBanda( this.vpos,
                    		-1,
                    		this.montoRecibido,
                    		montoAvanceRecibido,
                    		this.parent),
                    configuracion.getTop(),
                    configuracion.getLeft());

            // Once the window has been built its outcome is checked: timeout first, then any
            // exception the window stored, which is rethrown with its message.
            if (TimerInactividadUniversal.isIndTimeInactividad())
            {
                throw new VposUniversalException("AM");
            }

            if (this.opcion.getExcActivacion() != null)
            {
                log
                        .fatal(
                                "error, lanza una excepción previa",
                                this.opcion.getExcActivacion());
                throw new VposUniversalException(this.opcion
                        .getExcActivacion().getMessage());
            }

			// This is the same PAN check as in mode 2, with the same silent return.
			if (!tarjetaAnulacion.equals(this.vpos.getBanda().getPan()))
			{
				OwnOptionPane.showMessageDialog( parent,
						"Tarjeta no corresponde al número de referencia indicado",
						"VPos",
						JOptionPane.ERROR_MESSAGE);
				this.aceptar = false;
				return;
				
			}

           // Actualizar los datos en la ventana
            actualizarDatosTarjeta();
            resource = "ve.com.megasoft.universal.resources.bundles.AnulacionCompraCards";
            
            super.dialogo();  
            
            // The same cleanup applies: remove the card process, then throw "AM" or "B10".
            if (TimerInactividadUniversal.isIndTimeInactividad() || !this.aceptar)
            {

                try
                {
                    this.vpos.removeCardProcess();
                }
                catch (Exception e)
                {
                    // No hay nada que capturar.
                }
                
                if (TimerInactividadUniversal.isIndTimeInactividad())
                {
                    throw new VposUniversalException("AM");
                }
                else
                {
                    throw new VposUniversalException("B10");
                }
            }

            if (log.isDebugEnabled())
            {
                log.debug("aceptar:" + aceptar);
            }

            // Unlike mode 2, the card type is not forced here, so accion uses whatever type vpos
            // holds after the read.
            this.datos[1] = montoRecibido;

            // Limpiar el componente
            this.datos[4] = "";

            // Asignar el número de d&iacute;gitos de chequeo
            this.vpos.setDigitosChequeo(this.digitosChequeo);
        }
    }

    /**
     * Procesar
     */
    @Override
    protected void accion() throws VposUniversalException
    {
        if (log.isDebugEnabled())
        {
            log.debug("aceptar:" + aceptar);
        }

        // aceptar is false after a card mismatch, and then no transaction is sent.
        if (!this.aceptar)
        {
            return;
        }

        AbstractTransaccion trans;

        // Debito is chosen only when the configuration maps the vpos card type to "Debito". Any
        // other mapping builds a Credito.
        if (configuracion.getTipoTarjeta(this.vpos.getTipoTarjeta())
                .equals("Debito"))
        {
            trans = new Debito(this.parent, this.vpos,
                          configuracion, this.montoRecibido, "", resource, "-1");
        }

        else
        {
            trans = new Credito(this.parent, this.vpos,
                          configuracion, this.montoRecibido, "", resource);
        }

        // The inner transaction receives the same datos array reference and the modo set in
        // dialogo.
        trans.setModo(this.modo);
        trans.datos = this.datos;

        try
        {
            trans.accion();
        }
        catch (VposUniversalException e)
        {
            log.fatal("error", e);

            String error = e.getMessage();

            // The marker may stand anywhere in the message, its start included. The two
            // recognized cases only show a dialog and end without an exception.
            if (error.indexOf("ERROR_GA") >= 0)
            {
                OwnOptionPane.showMessageDialog( this.parent,
                        "Identificación de empresa o número de secuencia inválidos.",
                        "Vpos", JOptionPane.ERROR_MESSAGE);
            }
            else if (error.indexOf("ERROR_MJ") >= 0)
            {

                OwnOptionPane.showMessageDialog( this.parent,
                        "La tarjeta no corresponde al número de secuencia indicado",
                        "VPos", JOptionPane.ERROR_MESSAGE);
            }

            else
            {
                // Any error without the two markers reaches the caller unchanged.
                throw e;
            }
        }
    }
}
