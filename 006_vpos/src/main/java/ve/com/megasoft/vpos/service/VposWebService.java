/*
 * Starts an embedded Jetty server that hosts the Jersey REST resources of the VPOS and blocks
 * until that server stops. `init` works in a fixed order. It reads the port and configuration path
 * from the arguments, then configures Log4j from that path, then obtains the two server
 * singletons. It then builds a Jersey config that scans the rest package and registers JSON
 * support and two filters, and starts Jetty. Any failure during startup is logged and ends the
 * process with status 1.
 */
package ve.com.megasoft.vpos.service;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.olbpos.util.Log4JConfigurator;
import ve.com.megasoft.vpos.service.rest.filters.CORSResponseFilter;
import ve.com.megasoft.vpos.service.rest.filters.RequestFilterIP;
import ve.com.megasoft.vpos.vposrest.VPosUniversalCardsServer;
import ve.com.megasoft.vpos.vposrest.VPosUniversalServer;

public class VposWebService {

	private static final Logger log = LogManager.getLogger(VposWebService.class);
	
	/**
	 * Every branch of obtenerArgumentos overwrites this initial value, so it is never used as a
	 * path.
	 */
	String rutaConf = ":-99:./conf/";
	/**
	 * Only appears in the startup log line; nothing in this class binds the server to it.
	 */
	String dominio = "localhost";
	/**
	 * Default port, kept when the argument count is neither 1 nor 2.
	 */
	int puerto = 8085;
	/**
	 * Held in static fields so the finally block in init can cancel both servers after Jetty
	 * stops.
	 */
	private static VPosUniversalServer vposUniversalServer = null;
	private static VPosUniversalCardsServer vposUniversalCardsServer = null;
	
	public static void main(String[] args) throws VposUniversalException {
		VposWebService vposws = new VposWebService();
		vposws.init(args);
	}

	public void init(String[] args) throws VposUniversalException {

		Server server = null;
		try {
			obtenerArgumentos(args);
			try {
				// Must run after obtenerArgumentos because the path depends on rutaConf; with no
				// arguments it is ./conf/ plus the platform separator plus log4j2.xml.
				Log4JConfigurator.configure(rutaConf + File.separator + "log4j2.xml");
			} catch (Throwable e) {
				log.fatal("error", e);
				System.exit(1);
			}
			
			try
			{
				// Both singletons are built from the same configuration directory before any REST
				// endpoint can receive requests.
				vposUniversalServer = VPosUniversalServer.getInstance(this.rutaConf);
				vposUniversalCardsServer = VPosUniversalCardsServer.getInstance(this.rutaConf);
			} catch (VposUniversalException ex)
			{
				log.fatal("error", ex);
				System.exit(1);
			}

			log.info("Iniciando servicios REST de la VPOS");
			ResourceConfig config = new ResourceConfig();
			// Package scanning is what exposes RestFullVPosService and any other resource classes
			// in that package.
			config.packages("ve.com.megasoft.vpos.service.rest");
			config.register(JacksonFeature.class);
			config.register(RequestFilterIP.class);
			config.register(CORSResponseFilter.class);
			ServletHolder servlet = new ServletHolder(new ServletContainer(config));

			log.info("Estableciendo puerto");
			server = new Server(this.puerto);
			ServletContextHandler context = new ServletContextHandler(server, "/*");
			context.addServlet(servlet, "/*");
			server.start();
			log.info("Se ha iniciado el servicio en el puerto [" + this.puerto + "]");
			// Blocks the main thread until Jetty stops; the /terminate endpoint ends the process
			// with System.exit, so in that case this call never returns.
			server.join();
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal("Ha ocurrido un error levantando los servicios REST de la VPOS", e);
			System.exit(1);
		} finally {
			if (vposUniversalServer != null) {
				vposUniversalServer.cancelar();
			}
			if (vposUniversalCardsServer != null) 
			{
				vposUniversalCardsServer.cancelar();
			}
			if (server != null) {
				log.info("Finalizando...");
			}
			server.destroy();
		}
	}

	/**
	 * With 1 argument it sets the port and uses ./conf/, and with 2 it sets the port and path;
	 * otherwise it uses ./conf/ and port 8085. A non-numeric port makes parseInt throw, which init
	 * turns into exit status 1.
	 */
	private void obtenerArgumentos(String[] args) {
		log.info("Verificando argumentos recibidos");
		int cantidadDeParametros = args.length;
		switch (cantidadDeParametros) {
		case 1:
			this.puerto = Integer.parseInt(args[0]);
			this.rutaConf = "./conf/";
			break;
		case 2:
			this.puerto = Integer.parseInt(args[0]);
			this.rutaConf = args[1];
			break;
		default:
			this.rutaConf = "./conf/";
			break;
		}
		log.info("Dominio [" + dominio + "], puerto [" + this.puerto + "], ruta de configuracion [" + this.rutaConf + "]");
	}

}
