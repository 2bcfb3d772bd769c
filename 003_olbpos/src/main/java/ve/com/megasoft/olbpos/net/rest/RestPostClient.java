/*
 * Sends HTTP requests to the server with Apache Commons HttpClient. sendMessage builds the URL
 * from the SERVER_PROTOCOLO, SERVER_HOST and SERVER_PORT parameters plus the service path, posts
 * the request bean as UTF-8 JSON and wraps the reply in a BeanRestClientResponse. get fetches a
 * URL given by the caller and returns the body as a string. Each call creates its own client,
 * sends with zero retries, counts any status other than 200 as a failure, and releases the
 * connection in finally.
 */
package ve.com.megasoft.olbpos.net.rest;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.net.rest.bean.BeanRestClientRequest;
import ve.com.megasoft.olbpos.net.rest.bean.BeanRestClientResponse;

/**
 * Implementacion del cliente Rest
 */
public class RestPostClient {

	//-------------------------------------------------------------------------------------------------------
	//Atributos de Clase
	//-------------------------------------------------------------------------------------------------------

	private static final Logger log = LogManager.getLogger(RestPostClient.class);

	//-------------------------------------------------------------------------------------------------------
	//Metodos
	//-------------------------------------------------------------------------------------------------------

	/**
	 * Metodo para el envio de la peticion al servidor
	 *
	 * @param servicio String
	 * @param data BeanRestClientRequest
	 * @return BeanRestClientResponse
	 * @throws Exception
	 */
	public BeanRestClientResponse sendMessage(String servicio, BeanRestClientRequest data) throws Exception {

		log.info("Llamando al servicio OLB Server en el url: " + servicio);
		log.info("Enviando el siguiente objeto: " + data);

		String protocolo = ControladorOlb.getValorParametro("SERVER_PROTOCOLO");
		String host = ControladorOlb.getValorParametro("SERVER_HOST");
		String puerto = ControladorOlb.getValorParametro("SERVER_PORT");
		String timeout = ControladorOlb.getValorParametro("SERVER_TIMEOUT");


		if (protocolo.indexOf("://") < 0) {
			protocolo += "://";
		}
		// A leading slash is added when missing, so "pagos" and "/pagos" build the same URL; an
		// empty servicio has no first character and throws here.
		if (servicio.toCharArray()[0] != '/') {
			servicio = "/" + servicio;
		}

		String url = protocolo + host + ":" + puerto + servicio;


		HttpClient client = new HttpClient();

		// The timeout is in milliseconds and sets both the connect and read limits; zero or less
		// keeps the library defaults, and a non-numeric value throws before any request is sent.
		if (Integer.parseInt(timeout) > 0) {
			client.getHttpConnectionManager().getParams().setConnectionTimeout(Integer.parseInt(timeout));
			client.getHttpConnectionManager().getParams().setSoTimeout(Integer.parseInt(timeout));
		}



		//creacion del metodo a invocar
		PostMethod pm = new PostMethod(url);
		//retry handler
		pm.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
		//adicionando headers por default
		pm.addRequestHeader("content-type", "application/json");

		try {
			//se adicionan parametros
			if (data != null) {
				//la informacion se envia como una cadena de bytes
				RequestEntity entiry = new ByteArrayRequestEntity(data.toJsonString().getBytes("UTF-8"));
				// The body is always sent as UTF-8 bytes of the bean's JSON; with null data the
				// POST goes out with no body.
				pm.setRequestEntity(entiry);
			}
			//se hace el llamado a la url
			int statusCode = client.executeMethod(pm);
			// Only 200 counts as success; any other code, including other 2xx codes, is thrown and
			// then rewrapped by the catch below.
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("comunicacion no realizada, codigo: " + statusCode);
			}
			log.info("Intentando recuperar respuesta...");
			//se obtiene el contenido de la respuesta
			byte[] body = pm.getResponseBody();
			// The body is decoded as UTF-8 whatever charset the response declares.
			String response = new String(body, "UTF-8");
			BeanRestClientResponse bean = new BeanRestClientResponse(response);
			log.info("Respuesta recibida: " + bean);
			return bean;
		} catch (Exception e) {
			log.error("Error en la llamada", e);
			// Every failure, including a non-200 status, reaches the caller under this one message
			// with the original exception as cause.
			throw new Exception("No es posible conectarse con el servidor olb", e);
		} finally {
			//se libera la conexion
			pm.releaseConnection();
		}
	}

	/**
	 * Metodo que invoca la url indicada por GET y devuelve el cuerpo de la respuesta
	 */
	public String get(String url, String timeout) throws Exception {


		String response = "";
		HttpClient client = new HttpClient();

		// Same timeout rule as sendMessage, but here the caller passes the value and the full URL
		// directly.
		if (Integer.parseInt(timeout) > 0) {
			client.getHttpConnectionManager().getParams().setConnectionTimeout(Integer.parseInt(timeout));
			client.getHttpConnectionManager().getParams().setSoTimeout(Integer.parseInt(timeout));
		}

		GetMethod gm = new GetMethod(url);
		// Zero retries, so a failed GET is attempted only once.
		gm.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));


		try {
			log.info("Invocando URL " + url);
			int statusCode = client.executeMethod(gm);
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("comunicacion no realizada, codigo: " + statusCode);
			}

			log.info("Intentando recuperar respuesta...");

			byte[] body = gm.getResponseBody();
			response = new String(body, "UTF-8");
			log.info("Respuesta recibida: " + response);
		} catch (Exception e) {
			log.error("Error en la llamada", e);
			throw new Exception("No es posible conectarse con el servicio", e);
		} finally {
			//se libera la conexion
			gm.releaseConnection();
		}

		return response;
	}

}
