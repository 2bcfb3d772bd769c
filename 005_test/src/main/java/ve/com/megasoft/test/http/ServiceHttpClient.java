/*
 * Fetches a URL with GET and returns the body as UTF-8 text, through one shared instance. The
 * first call to getInstancia builds that instance and decides whether it carries its own SSL
 * socket factory and host name verifier. get applies them only to HTTPS connections, and only when
 * the factory was built. Every IOException, including a bad URL, is turned into ConexionException.
 */
package ve.com.megasoft.test.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.test.http.exception.ConexionException;

/**
 * Cliente HTTP(S) de la prueba: GET de una URL y retorno del cuerpo como texto. Con
 * ignorarCertificado, una conexion HTTPS acepta cualquier certificado y nombre de servidor.
 */
public class ServiceHttpClient
{
	private static final Logger log = LogManager.getLogger(ServiceHttpClient.class);
	/**
	 * In milliseconds, used as both the connect and the read timeout, so one call can wait about
	 * 30 s for each.
	 */
	private static final int TIMEOUT = 30000;
	
	private static ServiceHttpClient instancia;
	
	/**
	 * Both fields stay null unless ignorarCertificado was true and the SSL setup succeeded.
	 */
	private SSLSocketFactory socketFactory;
	private HostnameVerifier hostnameVerifier;
	
	private ServiceHttpClient(boolean ignorarCertificado)
	{
		if(ignorarCertificado)
		{
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {}
					public void checkServerTrusted(X509Certificate[] chain, String authType) {}
					public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
				} }, null);
				socketFactory = context.getSocketFactory();
				hostnameVerifier = new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) { return true; }
				};
			} catch (GeneralSecurityException e) {
				// On failure the fields stay null, so connections keep the platform's default
				// certificate checks.
				log.warn("No se pudo desactivar la verificacion de certificados", e);
			}
		}
	}
	
	/**
	 * Only the flag from the first call counts; later calls return the existing instance whatever
	 * they pass.
	 */
	public static synchronized ServiceHttpClient getInstancia(boolean ignorarCertificado)
	{
		if(instancia==null)
			instancia = new ServiceHttpClient(ignorarCertificado);
		return instancia;
	}
	
	/**
	 * @return el cuerpo de la respuesta (UTF-8)
	 * @throws ConexionException si no hay conexion o la respuesta no es 2xx
	 */
	public String get(String url) throws ConexionException
	{
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Plain HTTP connections, or an instance without the factory, go through unchanged.
			if(con instanceof HttpsURLConnection && socketFactory!=null)
			{
				((HttpsURLConnection) con).setSSLSocketFactory(socketFactory);
				((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
			}
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("GET");
			// getResponseCode sends the request, so the status is logged before the body is read.
			log.debug("GET "+url+" codigo: "+con.getResponseCode());
			// For 4xx and 5xx statuses HttpURLConnection throws IOException here, which ends as
			// ConexionException.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			// MalformedURLException is also an IOException, so a bad URL ends up here as well.
			throw new ConexionException("Fallo la peticion a "+url, e);
		} finally {
			// Releases the connection whether the call succeeded or failed.
			if(con!=null)
				con.disconnect();
		}
	}
}
