/*
 * Base class for the REST resources: Jersey injects the servlet request and request context into
 * each instance. It also supplies a preset response for input that carries no value.
 */
package ve.com.megasoft.vpos.service.rest;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.vpos.service.rest.beans.DatosRespuesta;

public class RestFullServiceBase {

	private static final Logger log = LogManager.getLogger(RestFullServiceBase.class);

	@Context
	protected HttpServletRequest request;
	@Context
	protected ContainerRequestContext crc;

	/**
	 * Builds a fresh response with code 99 each call, so callers may modify it freely.
	 */
	protected DatosRespuesta getResponseNull() {
		DatosRespuesta base = new DatosRespuesta();
		base.setCodRespuesta("99");
		base.setMensajeRespuesta("No se recibio ningun valor");
		return base;
	}
}
