/*
 * Rejects with 403 any request to a FilterIP-bound resource whose remote address is not in the
 * allowed list. filter reads the client address from the injected servlet request. getPermitidas
 * builds the list once from vposrest.ini and keeps it in a static field shared by every filter
 * instance, so edits to the file take effect only after a restart.
 */
package ve.com.megasoft.vpos.service.rest.filters;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.IniFile;

/**
 * Filtro de los metodos marcados con FilterIP: solo atiende a las direcciones de la llave
 * [filtroIP] permitidas (separadas por ';') de vposrest.ini en la ruta de configuracion; a las
 * demas responde 403. Sin la llave se permite solo la direccion local.
 */
@FilterIP
public class RequestFilterIP implements ContainerRequestFilter {

	private static final Logger log = LogManager.getLogger(RequestFilterIP.class);
	private static final String PERMITIDAS_LOCAL = "127.0.0.1;::1";
	/**
	 * Null until the first request; after that it is not rebuilt, even when every entry was
	 * invalid and the list is empty.
	 */
	private static List<InetAddress> permitidas;

	@Context
	private HttpServletRequest request;

	/**
	 * Synchronized so that concurrent first requests read the ini file only once. If reading the
	 * file throws, the field stays null and the next request tries again.
	 */
	private static synchronized List<InetAddress> getPermitidas() throws Exception {
		if (permitidas == null) {
			IniFile vposRest = new IniFile(ConfiguracionVU.getRutaConf() + "vposrest.ini");
			String lista = vposRest.getString("filtroIP", "permitidas", PERMITIDAS_LOCAL);
			log.info("Direcciones permitidas [" + lista + "]");
			permitidas = new ArrayList<InetAddress>();
			for (String ip : lista.split(";")) {
				try {
					if (!ip.trim().equals(""))
						permitidas.add(InetAddress.getByName(ip.trim()));
				} catch (UnknownHostException e) {
					log.warn("Direccion permitida invalida [" + ip + "]");
				}
			}
		}
		return permitidas;
	}

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		String ip = request.getRemoteAddr();
		boolean permitida = false;
		try {
			// InetAddress values compare by address bytes, so a client reported as 0:0:0:0:0:0:0:1
			// matches the entry ::1. Any failure, including a remote address that cannot be
			// parsed, leaves permitida false, and the request is refused.
			permitida = getPermitidas().contains(InetAddress.getByName(ip));
		} catch (Exception e) {
			log.error("No se pudo verificar la direccion [" + ip + "]", e);
		}
		if (!permitida) {
			log.warn("Peticion rechazada de la direccion [" + ip + "] a [" + requestContext.getUriInfo().getPath() + "]");
			requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).build());
		}
	}
}
