/*
 * Jersey resource under /vpos with two JSON POST operations, a terminate endpoint and a ping
 * endpoint, each marked with FilterIP. Each POST operation blocks the request thread while the
 * work runs on the Swing event dispatch thread. That work runs one request at a time in arrival
 * order. The result is stored in an instance field that becomes the response body. Terminate
 * answers first and ends the process about one second later. Ping returns a timestamp plus
 * version, heap and OS details as plain text.
 */
package ve.com.megasoft.vpos.service.rest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.vpos.service.rest.beans.DatosPeticion;
import ve.com.megasoft.vpos.service.rest.beans.DatosPeticionCards;
import ve.com.megasoft.vpos.service.rest.beans.DatosRespuesta;
import ve.com.megasoft.vpos.service.rest.beans.DatosRespuestaCards;
import ve.com.megasoft.vpos.service.rest.filters.FilterIP;

@Path("/vpos")
public class RestFullVPosService extends RestFullServiceBase {
	private static final Logger log = LogManager.getLogger(RestFullVPosService.class);
	/**
	 * If the operation throws before this is replaced, this initial object is returned with status
	 * 500.
	 */
	private DatosRespuesta datosRespuesta = new DatosRespuesta();
	/**
	 * Plays the same role as datosRespuesta for the cards endpoint, including being the 500 body
	 * if the operation throws first.
	 */
	private DatosRespuestaCards datosRespuestaCards = new DatosRespuestaCards();
	
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/metodo")
	@FilterIP
	public Response metodo(final DatosPeticion datosPeticion) {
		log.info("Parametros de Entrada [" + datosPeticion + "]");
		try {
			// invokeAndWait returns only after run finishes, so datosRespuesta already holds the
			// operation's result when the response is built below.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run()  {
					MetodosPublicos metodosPublicos = new MetodosPublicos();
					metodosPublicos.setDatosPeticion(datosPeticion);
					metodosPublicos.ejecutar();
					datosRespuesta = metodosPublicos.getDatosRespuesta();
					log.info("Codigo de Respuesta  [" + datosRespuesta.getCodRespuesta() + "] mensaje [" + datosRespuesta.getMensajeRespuesta() + "]");
					if (log.isDebugEnabled()) 
					{
						log.debug(datosRespuesta);
					}
				}
			});
		} catch (Exception e) {
			// Failures are logged, including interruption and exceptions from the operation
			// wrapped in InvocationTargetException. The client gets status 500.
			log.error("Error a nivel de main", e);
			return Response.status(500).entity(datosRespuesta).build();
		}
		return Response.status(200).entity(datosRespuesta).build();
	}

	
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/metodo_cards")
	@FilterIP
	public Response metodoCards(final DatosPeticionCards datosPeticion) {
		log.info("Parametros de Entrada [" + datosPeticion + "]");
		try {
			// Runs the cards operation the same way, sharing the single dispatch thread with
			// metodo, so both endpoints' operations run one after another.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run()  {
					MetodosPublicosCards metodosPublicosCards = new MetodosPublicosCards();
					metodosPublicosCards.setDatosPeticion(datosPeticion);
					metodosPublicosCards.ejecutar();
					datosRespuestaCards = metodosPublicosCards.getDatosRespuestaCards();
					log.info("Codigo de Respuesta  [" + datosRespuestaCards.getCodRespuesta() + "] mensaje [" + datosRespuestaCards.getMensajeRespuesta() + "]");
				if (log.isDebugEnabled()) 
				{
					log.debug(datosRespuestaCards);
				}
			}
			});
		} catch (Exception e) {
			log.error("Error a nivel de main", e);
			return Response.status(500).entity(datosRespuestaCards).build();
		}
		return Response.status(200).entity(datosRespuestaCards).build();
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/terminate")
	@FilterIP
	public Response metodoFinalizarEjecucion() {
		log.info("Finalizar ejecucion del servicio");
		// These values go only into the log; the client receives the fixed text built on the
		// return line.
		datosRespuesta.setCodRespuesta("PC");
		datosRespuesta.setMensajeRespuesta("EL SERVICIO A FINALIZADO SU EJECUCION");
		log.info("Codigo de Respuesta  [" + datosRespuesta.getCodRespuesta() + "] mensaje [" + datosRespuesta.getMensajeRespuesta() + "]");	
		// Sleeps one second on a separate thread so the 200 response can be written before
		// System.exit(0). Exiting this way means the finally block in VposWebService.init never
		// runs.
		new Thread(new Runnable() {
			@Override
		    public void run() {
		        try {
		            Thread.sleep(1000);
		            log.info("Fin real de la  ejecucion del servicio");
		            System.exit(0);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		    }
		}).start();
		return Response.status(200).entity("PC :EL SERVICIO A FINALIZADO SU EJECUCION").build();
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/ping")
	@FilterIP
	public Response metodoPing() {
		// Memory figures use integer division by 1024; for example, a total of 268435456 bytes is
		// reported as 262144 Kb.
		StringBuffer classMemory = new StringBuffer(" ");
		classMemory.append("Version VPos: " + ConfiguracionVP.getVersionApp()).append(Util.NEWLINE);
		classMemory.append(" Current Heap: " + Runtime.getRuntime().totalMemory() / 1024 + " Kb");
		classMemory.append(", MaxMemory Heap: " + Runtime.getRuntime().maxMemory() / 1024 + " Kb");
		classMemory.append(", FreeMemory Heap: " + Runtime.getRuntime().freeMemory() / 1024 + " Kb")
				.append(Util.NEWLINE);
		classMemory
				.append(" Version Java: " + Runtime.class.getPackage().getImplementationVersion())
				.append(Util.NEWLINE);
		classMemory.append(" Operating system architecture: " + System.getProperty("os.arch"));
		classMemory.append(", Operating system name: " + System.getProperty("os.name"));
		classMemory.append(", Operating system version: " + System.getProperty("os.version")).append(Util.NEWLINE);
		// Calendar.toString writes the calendar's internal fields, not a readable date; the
		// formatted timestamp is produced below.
		log.info("Ping de la Aplicacion " + Calendar.getInstance().toString());
		log.info("VPOS Configurado version " + ConfiguracionVP.getVersionApp());
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatoTimeStampSeparadores = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String fecha = "Aplicacion activa : ["+formatoTimeStampSeparadores.format(cal.getTime())+"]";	
		log.info(fecha);
		log.info(classMemory.toString());
		// The body starts with the bracketed timestamp line, followed by the version, memory, Java
		// and OS lines.
		fecha = fecha +Util.NEWLINE+ classMemory.toString();
		return Response.status(200).entity(fecha).build();
	}
	
}
