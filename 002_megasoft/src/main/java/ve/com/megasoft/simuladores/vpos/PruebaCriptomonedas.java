/*
 * Command-line harness that drives VPos through cryptocurrency calls and logs the responses. main
 * ignores argc and reads a fixed array instead, so vtId becomes "vpos", opcion becomes "154", and
 * rutaConf keeps "./conf/". It configures Log4j from rutaConf and then posts createAndShowGUI to
 * the Swing event thread. That method sets the Metal look and feel, runs the test chosen by
 * opcion, and ends the JVM with status 0 or 1. The static fields are shared state: main fills them
 * first, and the test methods read them afterwards.
 */
package ve.com.megasoft.simuladores.vpos;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;

public class PruebaCriptomonedas {
	private static final Logger log = LogManager.getLogger(PruebaCriptomonedas.class);

	public static String vtId = "";
	public static String rutaConf = "./conf/";
	public static String opcion = "";

	public static VPos vpos = null;
	
	public static void main(String[] argc) {
		String[] arg = {"vpos", "154"};
		
		// Status 1 ends the run when there are no arguments; the first argument is required
		// because it becomes the terminal id.
		if (arg == null) {
			System.out.println("Faltan parametros de configuracion");
			System.exit(1);
		}
		
		if (arg.length == 0) {
			System.out.println("Faltan los parametros");
			System.exit(1);
		}
		
		vtId = arg[0];
		
		// The second and third arguments are optional; when either is missing, its field keeps its
		// default, "" or "./conf/".
		if (arg.length > 1)
			opcion = arg[1];
		
		if (arg.length > 2)
			rutaConf = arg[2];
		
		// This must run after rutaConf is settled, because the log4j2.xml path is built from it;
		// with "./conf/" and a "/" separator the path is "./conf//log4j2.xml".
		inicializarLog4j();
		
		PruebaCriptomonedas pruebaVPos = new PruebaCriptomonedas();

		// The GUI and test work run later on the event dispatch thread, and main returns straight
		// away.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pruebaVPos.createAndShowGUI();
			}
		});
	}
	
	public void createAndShowGUI() {
		log.info("inicio");
		String lookAndFeel = null;
		lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
		JFrame.setDefaultLookAndFeelDecorated(true);

		try {
			// The look and feel is set twice, first the cross-platform one and then Metal with the
			// default theme; a failure is only logged, so the test still runs.
			UIManager.setLookAndFeel(lookAndFeel);
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (ClassNotFoundException e1) {
			log.fatal("error", e1);
		} catch (InstantiationException e1) {
			log.fatal("error", e1);
		} catch (Exception e1) {
			log.fatal("error", e1);
		}

		try {
			// Only "logon" selects probarLogon; any other value, including "154" and "", runs
			// probarComprar. An exception from either test is logged and exits with status 1.
			switch (opcion) {
				
			case "logon":
									
				probarLogon();
				break;

			default:
				probarComprar();
				break;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			System.exit(1);
		}
		// Exits with status 0 when the test completes without an exception.
		System.exit(0);
	}

	private static void inicializarLog4j() {
		String ruta = "";
		ruta = rutaConf + File.separator + "log4j2.xml";
		Log4JConfigurator.configure(ruta);
		log.info("log4j inicializado");
	}

	public static void probarLogon() throws Exception {
		try {
			// Every exception is caught and logged here, including an index error when the list
			// has fewer than two entries, so a failed logon still ends with exit status 0.
			vpos = new VPos(rutaConf);
			
			vpos.logonPayment(vtId);
		
			log.info(" Codigo Respuesta: " + vpos.getCodRespuesta());
			log.info(" Mensaje Respuesta: " + vpos.getMensajeRespuesta());
			log.info(" Lista de Criptomonedas[0]: " + vpos.getListaCriptomonedas()[0]);
			log.info(" Lista de Criptomonedas[1]: " + vpos.getListaCriptomonedas()[1]);
			
			
		} catch (Exception e) {
			log.error("error", e);
		}
	}
	
	public static void probarComprar() throws Exception {
		// The two requests run in order: the first leaves its fifth and sixth entries empty, and
		// the second fills them in; both pass vtId last.
		String[] datosCrypto154 = { "154", "400000000", "1", "BTC", "", "", vtId }; // BTC
		String[] datosCrypto155 = { "155", "400000000", "1", "BTC", "0.00220483", "7a17fc7e-04c5-4ad9-b4b7-3820fe78cf5b", vtId }; // BTC

		log.info("----------------------------------------------------------");
		
		try {
			vpos = new VPos(rutaConf);
			
			vpos.datosCriptomonedas(datosCrypto154[0], datosCrypto154[1], datosCrypto154[2], datosCrypto154[3], datosCrypto154[4], datosCrypto154[5], datosCrypto154[6]);
		
			// Any code other than "00" becomes an exception that carries the code; it is rethrown,
			// so the second request is never attempted.
			if (!vpos.getCodRespuesta().equals("00")) {
				log.error("Codigo de Respuesta excepcion (" + vpos.getCodRespuesta() + ")");
				throw new Exception(vpos.getCodRespuesta());
			}

			log.info("  Codigo Respuesta: " + vpos.getCodRespuesta());
			log.info(" Mensaje Respuesta: " + vpos.getMensajeRespuesta());

			log.info("Monto Criptomoneda: " + vpos.getMontoCriptomoneda());
			log.info(" Numero Referencia: " + vpos.getNumeroReferencia());
			log.info("            Qr URL: " + vpos.getQrURL());

		} catch (Exception e) {
			log.error("error", e);
			throw e;
		} finally {
			log.info("----------------------------------------------------------");
			// Clearing vpos in finally drops the first instance whether or not it failed; the
			// second request builds its own VPos.
			vpos = null;
		}

		log.info("----------------------------------------------------------");
		
		try {

			vpos = new VPos(rutaConf);

			vpos.datosCriptomonedas(datosCrypto155[0], datosCrypto155[1], datosCrypto155[2], datosCrypto155[3], datosCrypto155[4], datosCrypto155[5], datosCrypto155[6]);
		
			// As with the first request, a non-"00" code is logged and rethrown, which leads
			// createAndShowGUI to exit with status 1.
			if (!vpos.getCodRespuesta().equals("00")) {
				log.error("Codigo de Respuesta excepcion (" + vpos.getCodRespuesta() + ")");
				throw new Exception(vpos.getCodRespuesta());
			}
			
			log.info("  Codigo Respuesta: " + vpos.getCodRespuesta());
			log.info(" Mensaje Respuesta: " + vpos.getMensajeRespuesta());
			

		} catch (Exception e) {
			log.error("error", e);
			throw e;
		} finally {
			log.info("----------------------------------------------------------");
		}
		
		log.info("fin");
	}
}
