/*
 * Runs two Presidents transactions against a VPos instance as a console simulation. main
 * configures Log4j from a path, sets the shared static transCode to 158 and calls ejecutar, then
 * sets it to 159 and calls ejecutar again. ejecutar fills a DatosPresidents with fixed test values
 * and routes it to enviarPreautoriza or enviarConfirma depending on transCode. Each send method
 * builds its own VPos from rutaPayment, sends through datosPresidents, and logs either the
 * response code and message or the sequence number, date, time and currency amount. A successful
 * confirmation stores its sequence number in the static seqNumX, which ejecutarAnulacion later
 * sends with a cancellation, so that call depends on running after a confirmation.
 */
package ve.com.megasoft.simuladores;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.presidents.bean.DatosPresidents;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;

public class TestPresidents {

    private static final Logger     log                     = LogManager.getLogger(TestPresidents.class);
    /**
     * Configuration directory given to every VPos built here; main never changes it, and only the
     * Log4j path can come from the command line.
     */
    private static String  rutaPayment = "./conf/";
    /**
     * Selects the operation in ejecutar: 158 sends a preauthorization and any other value a
     * confirmation. It is static and written by main before each call, so the instance carries no
     * operation state of its own.
     */
    private static int transCode = 0;
    private static String caja = "vpos";
    /**
     * Sequence number used for cancellation; it starts at 2 and is replaced by the sequence number
     * of each successful confirmation.
     */
    private static int seqNumX = 2;

    public static void main(String[] args) {
        String ruta = "";
        // The Log4j path comes from the second argument, not the first; with zero or one argument
        // the default ./conf/ directory is used, e.g. args {"x","/tmp"} gives /tmp plus the
        // separator plus log4j2.xml.
        if(args != null && args.length > 1){
            ruta = args[1] + File.separator + "log4j2.xml";
        }else {
            ruta = rutaPayment+ File.separator + "log4j2.xml";
        }
        Log4JConfigurator.configure(ruta);
    	try {

    		TestPresidents testConfirmando = new TestPresidents();
    		// Order matters: the preauthorization runs first, then the confirmation with the same
    		// fixed data, on the same instance.
    		transCode  = 158;
    		 testConfirmando.ejecutar();

    		transCode  = 159;
    		 testConfirmando.ejecutar();

         }catch(Exception e) {
          
          log.fatal("error", e);
        }
    }

    public void ejecutar() throws VPosException {

        DatosPresidents datosPresidents = new DatosPresidents();

        datosPresidents.setModoCaptura(4);
        datosPresidents.setTipoIdentificacion("0");
        datosPresidents.setCedulaIdentidad("3265987");
        datosPresidents.setMontoCompra(5000000.0);
        datosPresidents.setTipoMoneda("840");
        datosPresidents.setVtId(caja);

         // 158 maps to enviarPreautoriza; 159 and every other code fall through to enviarConfirma.
         if(transCode == 158) {
           enviarPreautoriza(datosPresidents);
         }else {
           enviarConfirma(datosPresidents);
         }

         log.info("fin");
    }

    public void ejecutarAnulacion() throws VPosException {

    	VPos vposTest = null;

    	 try {
    		 DatosPresidents datosPresidents = new DatosPresidents();

    		 // Carries the sequence number saved by the last successful confirmation, or 2 if none
    		 // has succeeded yet.
    		 datosPresidents.setNumSeqX(seqNumX);


    		 datosPresidents.setModoCaptura(4);
    		 datosPresidents.setTipoIdentificacion("0");

    		 datosPresidents.setCedulaIdentidad("a");

    		 datosPresidents.setMontoCompra(1.0);

    		 datosPresidents.setCodigoOTP("");

    		 datosPresidents.setVtId(caja);

    		 enviarAnulacion(datosPresidents);


        }catch(  Exception e ) {
          log.error("", e);
    	}

         log.info("fin");

    }

    private void enviarPreautoriza(DatosPresidents datosPresidents) throws VPosException {
      ConfiguracionVP sistConfiguracion = null;
      VPos vposTest = null;
      try {
        vposTest = new VPos(rutaPayment);
        sistConfiguracion  = vposTest.getSistConfiguracion();

        vposTest.datosPresidents(sistConfiguracion, "158", datosPresidents.getTipoIdentificacion(),
                      datosPresidents.getCedulaIdentidad(),
                      datosPresidents.getMontoCompra(false),
                      datosPresidents.getTipoMoneda(), "900",
                      datosPresidents.getCodigoOTP(),
                      datosPresidents.getVtId());

        // Only "00" counts as approval. A null response code throws inside the try and lands in
        // the catch below, so failures from these calls are logged rather than thrown out of this
        // method.
        if (!vposTest.getCodRespuesta().equals("00")) {
           log.info(vposTest.getCodRespuesta()+":"+vposTest.getMensajeRespuesta());
        } else {
           log.info("Seqnum            : "+vposTest.getNumSeq());
           log.info("Fecha Transaccion : "+vposTest.getFechaTransaccion());
           log.info("Hora Transaccion  : "+vposTest.getHoraTransaccion());
           log.info("Monto Divisa      : "+vposTest.getMontoDivisa());


        }
      } catch (Exception e) {
        log.error("", e);
      }

    }

    private void enviarConfirma(DatosPresidents datosPresidents) throws VPosException {

        ConfiguracionVP sistConfiguracion = null;
        VPos vposTest = null;

        try {
            vposTest = new VPos(rutaPayment);
            sistConfiguracion  = vposTest.getSistConfiguracion();

            // Clears the OTP before sending, so the confirmation always goes out with an empty
            // code.
            datosPresidents.setCodigoOTP("");

            vposTest.datosPresidents(sistConfiguracion, "159", datosPresidents.getTipoIdentificacion(),
                          datosPresidents.getCedulaIdentidad(),
                          datosPresidents.getMontoCompra(false),
                          datosPresidents.getTipoMoneda(), "900",
                          datosPresidents.getCodigoOTP(),
                          datosPresidents.getVtId());

            if (!vposTest.getCodRespuesta().equals("00")) {
               log.info(vposTest.getCodRespuesta()+":"+vposTest.getMensajeRespuesta());
            } else {

                // Saved in static state so a later ejecutarAnulacion can reference this
                // transaction.
                seqNumX = vposTest.getNumSeq();
                log.info("Seqnum            : "+vposTest.getNumSeq());
			    log.info("Fecha Transaccion : "+vposTest.getFechaTransaccion());
			    log.info("Hora Transaccion  : "+vposTest.getHoraTransaccion());
			    log.info("Monto Divisa      : "+vposTest.getMontoDivisa());

			 }
            } catch (Exception e) {
              log.error("", e);
            }


    }


    private void enviarAnulacion(DatosPresidents datosPresidents) throws VPosException {

            ConfiguracionVP sistConfiguracion = null;
            VPos vposTest = null;

          try {
              vposTest = new VPos(rutaPayment);
              sistConfiguracion  = vposTest.getSistConfiguracion();

             // The sequence number is sent as its decimal string, e.g. 2 becomes "2".
             vposTest.anulacionPresidents(sistConfiguracion, datosPresidents.getTipoIdentificacion(),
                          datosPresidents.getCedulaIdentidad(),datosPresidents.getCodigoOTP(),
                          datosPresidents.getNumSeqX()+"",
                          datosPresidents.getVtId());

            if (!vposTest.getCodRespuesta().equals("00")) {
                   log.info(vposTest.getCodRespuesta()+":"+vposTest.getMensajeRespuesta());
            } else {
                    log.info("Seqnum            : "+vposTest.getNumSeq());
                    log.info("Fecha Transaccion : "+vposTest.getFechaTransaccion());
                    log.info("Hora Transaccion  : "+vposTest.getHoraTransaccion());
                    log.info("Monto Divisa      : "+vposTest.getMontoDivisa());
		 }
          } catch (Exception e) {
            log.error("", e);
          }

    }

}
