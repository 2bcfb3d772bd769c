/*
 * Harness that sends one C2P request through VPos and logs the outcome. main configures Log4j from
 * the second argument, or from ./conf, and then runs createAndShowGUI on the Swing event thread.
 * That method builds VPos from "./conf/", calls datosC2P, and logs either the error code and
 * message or the sequence number, date and time. An exception during construction or during the
 * request ends the JVM with status 1.
 */
package ve.com.megasoft.simuladores.vpos;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;

public class PruebaOrigen2Destino {
	private static final Logger log = LogManager.getLogger(PruebaOrigen2Destino.class);

	public static void main(String[] arg){
		inicializarLog4j(arg);
		PruebaOrigen2Destino pruebaVPos = new PruebaOrigen2Destino();
		
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() {
				pruebaVPos.createAndShowGUI();
			}
		});
	}

	public void createAndShowGUI() {
		log.info("inicio");
		VPos vpos = null;
		ConfiguracionVP sistConfiguracion = null;
		final String rutaPayment="./conf/";

		try{
						
			vpos = new VPos(rutaPayment);
			sistConfiguracion = vpos.getSistConfiguracion();
			
		}catch(Exception e){
			log.error("error",e);
			System.exit(1);
		}	
		
	
		
		String caja="vpos";
		// Only entries 0, 1, 4, 6, 8 and 7 are passed, in that order; for example entry 8, caja
		// "vpos", becomes the fifth argument, and entry 7, "", becomes the sixth.
		String datosC2P[] = {"3265987", "1584000000", "", "", "138", "", "12345678", "", caja, "0", "1"};
		String[] parametrosAdicionalesC2P = { "4", "1", "0105", "04240000001" };

		try {
			vpos.datosC2P(datosC2P[0], datosC2P[1], datosC2P[4], datosC2P[6], datosC2P[8], datosC2P[7], "1",parametrosAdicionalesC2P);
			// "00" takes the success branch; any other code is logged as "code:message" and the
			// run continues to "fin".
			if (!vpos.getCodRespuesta().equals("00")) {
				log.info(vpos.getCodRespuesta() + ":" + vpos.getMensajeRespuesta());
			} else {
				log.info("Seqnum            : " + vpos.getNumSeq());
				log.info("Fecha Transaccion : " + vpos.getFechaTransaccion());
				log.info("Hora Transaccion  : " + vpos.getHoraTransaccion());
			}
			
			
		} catch (Exception e) {
			log.error("error",e);
			System.exit(1);
		}
		
		
		// para el ejemplo
		String tipoIdentificacion= "0";
		String cedula="3265987";
		String numeroTelefono="04240000001";
		String numSeqX="10325";
		String vtId="vpos";
		log.info("fin");
	}

	private static void inicializarLog4j(String[] args) {
		String ruta = "";
		// la ruta de configuracion viene en el segundo argumento
		if (args != null && args.length > 1) {
			// For example, args {"x", "cfg"} with a "/" separator gives "cfg/log4j2.xml"; with one
			// argument or none, the ./conf default is used.
			ruta = args[1] + File.separator + "log4j2.xml";
		} else {
			ruta = "./conf" + File.separator + "log4j2.xml";
		}
		Log4JConfigurator.configure(ruta);
		log.info("log4j inicializado");
	}
}
