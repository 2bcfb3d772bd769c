/*
 * Polls a VPOS ping endpoint on a fixed interval and sends a warning email when the service fails
 * repeatedly. run() builds the ping URL once, then loops: it calls the endpoint, parses the "key:
 * value" text reply into estado, and counts a success or a failure. After each test, checkStatus()
 * decides whether to send mail through sendMail() or to clear the warning state through
 * resetAll(). The loop, counters and warning flags live on this one thread; only running is meant
 * to be changed from outside, and when the loop ends the whole JVM exits.
 */
package ve.com.megasoft.test.thread;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.test.bean.BeanCliente;
import ve.com.megasoft.test.bean.BeanCorreo;
import ve.com.megasoft.test.bean.BeanServidorCorreo;
import ve.com.megasoft.test.bean.BeanURL;
import ve.com.megasoft.test.correo.ServicioCorreo;
import ve.com.megasoft.test.correo.bean.BeanCorreoInfo;
import ve.com.megasoft.test.correo.exception.CorreoNotSendException;
import ve.com.megasoft.test.correo.exception.EmailServerException;
import ve.com.megasoft.test.http.ServiceHttpClient;
import ve.com.megasoft.test.http.bean.response.ResponseTest;
import ve.com.megasoft.test.http.exception.ConexionException;

public class TestThread extends Thread {

	private static final Logger log = LogManager.getLogger(TestThread.class);

	private static final String finalUrlPath = "/vpos/ping";

	private BeanCliente clientConfig;

	private BeanURL URLConfig;

	private BeanCorreo emailConfig;

	private XmlMapper mapper;

	private SimpleDateFormat sdf;

	private Calendar calendar;

	private InetAddress inetAddress;

	private ServicioCorreo servicioCorreo;

	private List<ResponseTest> respuestas;

	private ServiceHttpClient httpClient;

	private String finalUrl;

	/**
	 * Volatile so that setRunning(false) called from another thread is seen by the loop. The loop
	 * only checks it after the current sleep.
	 */
	private volatile boolean running = true;

	/**
	 * Test sequence number, used only in log lines. It is reset to 0 once it reaches
	 * Integer.MAX_VALUE so that it never overflows.
	 */
	private int count;

	/**
	 * Consecutive successful tests; any failure sets it back to 0.
	 */
	private int successCount;

	/**
	 * Consecutive failed tests; any success sets it back to 0.
	 */
	private int failCount;

	private int mailCount;

	/**
	 * Stays true once a mail has been sent for the current outage, so a long outage produces only
	 * one mail until resetAll() clears it.
	 */
	private boolean firstTest;

	private boolean firstWarn;

	private boolean secondWarn;

	private boolean finalWarn;

	/**
	 * Time of the warning; it is formatted into both the attachment and the mail body.
	 */
	private Date testFinal;

	/**
	 * Keys and values parsed from the last ping reply. Only the presence of the "Aplicacion
	 * activa" key is checked.
	 */
	private Map<String, String> estado = new HashMap<String, String>();

	/**
	 * Clears the counters, flags and collected results after the service recovers. A recovery
	 * message is logged only if a warning had been raised.
	 */
	private void resetAll() {
		if (this.finalWarn) {
			log.info("------------------------------------");
			log.info("Servicio Restablecido, reiniciando sistema de aviso");
			log.info("Activacion: "+this.sdf.format(new Date()));
			log.info("------------------------------------");
		}
		else if (this.secondWarn) {
			log.info("------------------------------------");
			log.info("Servicio Restablecido, despues de segundo aviso");
			log.info("Activacion: "+this.sdf.format(new Date()));
			log.info("------------------------------------");
		}
		else if (this.firstWarn) {
			log.info("------------------------------------");
			log.info("Servicio Restablecido, despues de primer aviso");
			log.info("Activacion: "+this.sdf.format(new Date()));
			log.info("------------------------------------");
		}
		this.failCount = 0;
		this.successCount = 0;		
		this.firstWarn = false;
		this.secondWarn = false;
		this.finalWarn = false;
		this.testFinal = null;		
		// Clearing respuestas limits the next mail's attachment to results gathered after this
		// recovery.
		this.respuestas.clear();
	}

	/**
	 * Runs after every test. Example with getIntentos() = 3: three failures in a row send one
	 * mail, and later failures send nothing more. Three successes in a row then call resetAll(),
	 * which allows a new mail for the next outage.
	 */
	private void checkStatus() {
		if (this.successCount >= 3) {
			this.resetAll();
		}
		else if (this.failCount >= this.clientConfig.getIntentos() && !firstWarn){
			log.info("El servicio VPOS se encuentra inactivo, realizando primer intento de reactivacion");
			//actualizamos estados
			firstWarn = true;
			//se enviara notificacion por correo
			testFinal = new Date();
			// testFinal must be set before this call, because sendMail() formats the date it is
			// given.
			this.sendMail(this.testFinal);
			//se vuelven a reiniciar los valores para reintentar el poder enviar notificaciones
			successCount = 0;
			failCount = 0;
			successCount = 0;
			failCount = 0;
		}
	}

	public TestThread(BeanCliente clientConfig, BeanURL URLConfig, BeanCorreo emailConfig, BeanServidorCorreo eserverConfig) throws EmailServerException {
		this.clientConfig = clientConfig;
		this.URLConfig = URLConfig;
		this.emailConfig = emailConfig;
		this.mapper = new XmlMapper();
		// The yyyy/MM/dd HH:mm:ss format is used for logs, result timestamps, the attachment and
		// the @warndate@ placeholder.
		this.sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		this.respuestas = new ArrayList<ResponseTest>();
		this.calendar = Calendar.getInstance();
		try {
			// If this lookup fails, inetAddress stays null, and the mail and attachment show empty
			// IP and host name values.
			this.inetAddress = InetAddress.getLocalHost();
		} catch(UnknownHostException e) {
			log.warn("No se puede obtener los datos de la maquina donde me estoy ejecutando");
			this.inetAddress = null;
		}
		this.servicioCorreo = new ServicioCorreo(eserverConfig);
		this.running = true;
		this.mailCount = 0;
		this.count = 0;
		this.failCount = 0;
		this.successCount = 0;
		// The certificate-ignore setting from the URL config is passed when the HTTP client is
		// obtained.
		this.httpClient = ServiceHttpClient.getInstancia(this.URLConfig.isIgnorarCertificado());
		this.firstTest=true;
	}

	/**
	 * When an object implementing interface <code>Runnable</code> is used to
	 * create a thread, starting the thread causes the object's <code>run</code>
	 * method to be called in that separately executing thread.
	 * <p>
	 * The general contract of the method <code>run</code> is that it may take
	 * any action whatsoever.
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		super.run();

		log.info("Configurando conexión con Vpos");

		// configuramos los datos de la url
		this.finalUrl = this.URLConfig.getUrl().lastIndexOf("/") < this.URLConfig.getUrl().length() - 1
				? this.URLConfig.getUrl() + ":" + this.URLConfig.getPuerto()
				: this.URLConfig.getUrl().substring(0, this.URLConfig.getUrl().length() - 1) + ":"
						+ this.URLConfig.getPuerto();
		this.finalUrl += finalUrlPath;

		log.info("Iniciando ciclo de monitoreo de Vpos " + this.URLConfig.getUrl());

		count = 0;
		ResponseTest descrRespuesta = new ResponseTest();
		// se empieza con el ciclo, se inicia todos los parametros de control
		while (running) {

			// A new map on each pass keeps keys from an earlier reply from making a failed test
			// look successful.
			estado = new HashMap<String, String>();

			if (count == Integer.MAX_VALUE) {
				log.info("------------------------------------");
				log.info("Reiniciando contador de pruebas");
				log.info("Contador actual: "+this.count);
				log.info("Contador nuevo: 0");
				log.info("------------------------------------");
				count = 0;
			}
			try {
				log.info("------------------------------------");
				log.info("Prueba numero: " + count);
				log.info("URL: " + this.URLConfig.getUrl() + ":" + this.URLConfig.getPuerto());
				log.info("Inicio: " + this.sdf.format(new Date()));
				log.info("------------------------------------");			
				// On ConexionException, estado stays empty, so the check below counts the test as
				// a failure.
				String response = this.httpClient.get(this.finalUrl);
				
				// Splits the reply on any line ending, then each line on commas, then each part on
				// ": ". For example, "Aplicacion activa: si, version: 2" stores two entries.
				String [] textResponse = response.split("\\r\\n|\\n|\\r");
				for(int x=0; x<textResponse.length; x++)
				{
					String [] lineResponse = textResponse[x].split(",");
					
					for(int y=0; y<lineResponse.length; y++)
					{
						String [] sectionResponse = lineResponse[y].split(": ");
						// se ignoran las secciones sin par clave-valor
						if (sectionResponse.length > 1) {
							this.estado.put(sectionResponse[0].trim(),sectionResponse[1].trim());
						}
					}					
				}
								
			} catch (ConexionException e1) {
				log.error("No se pudo Conectar al servicio, error: ", e1);
			}
			// Any reply that lacks this key counts as a failure, including an empty reply or one
			// that cannot be parsed.
			if(estado.containsKey("Aplicacion activa"))
			{				
				this.successCount++;
				this.failCount=0;
				log.info("------------------------------------");
				log.info("Prueba numero: " + count);
				log.info("Resultado: Exitosa");
				log.info("Fin: " + this.sdf.format(new Date()));
				log.info("------------------------------------");
				// Every result, whether success or failure, is kept in respuestas until the next
				// reset and is listed in the mail attachment.
				descrRespuesta = new ResponseTest();
				descrRespuesta.setCodigo("00");
				descrRespuesta.setDescripcion("Prueba Exitosa");
				descrRespuesta.setVtid("desconocido");
				descrRespuesta.setFechaFalla(this.sdf.format(new Date()));		
				this.respuestas.add(descrRespuesta);
				if(firstTest)
				{
					firstTest=false;
				}				
			}
			else
			{
				this.successCount=0;
				failCount++;
				log.info("------------------------------------");
				log.info("Prueba numero: " + count);
				log.info("Resultado: Fallida");
				log.info("Fin: " + this.sdf.format(new Date()));
				log.info("------------------------------------");				
				descrRespuesta = new ResponseTest();
				descrRespuesta.setCodigo("99");
				descrRespuesta.setDescripcion("Prueba Fallida");
				descrRespuesta.setVtid("desconocido");
				descrRespuesta.setFechaFalla(this.sdf.format(new Date()));				
				this.respuestas.add(descrRespuesta);				
			}
			
			// incrementamos el numero de corridas

			count++;

			// verificacion del estado del sistema

			this.checkStatus();

			// ponemos a dormir el hilo
			try {
				// An interrupt is treated as fatal, and the process exits with code 99 instead of
				// letting the loop continue.
				Thread.sleep(this.clientConfig.getIntervalo());
			} catch (InterruptedException e) {
				log.fatal("Algo o alguien detuvo hilo de chequeo, por favor reiniciar el servicio");
				System.exit(99);
			}
		}
		log.warn("se detuvo hilo de chequeo del servicio");
		// Ending the loop through setRunning(false) shuts down the whole JVM, not just this
		// thread.
		System.exit(0);
	}

	/**
	 * Writes a text report to the configured attachment path, overwriting it each time, and then
	 * sends the templated mail. A failed file write only means the mail is sent without the
	 * attachment.
	 */
	private void sendMail(Date date) {

		log.info("Enviado correo de aviso por falla de la Vpos");

		String adjuntoBody = "";
		adjuntoBody = "Fecha Reporte: " + this.sdf.format(date) + "\r\n";
		adjuntoBody += "Origen \r\n";
		adjuntoBody += "Ip Cliente: " + (this.inetAddress != null ? this.inetAddress.getHostAddress() : "") + "\r\n";
		adjuntoBody += "Nombre Cliente: " + (this.inetAddress != null ? this.inetAddress.getHostName() : "") + "\r\n";
		adjuntoBody += "VPOS \r\n";
		adjuntoBody += "URL: " + this.URLConfig.getUrl() + ":" + this.URLConfig.getPuerto() + "\r\n";
		adjuntoBody += "Respuestas Test: \r\n";
		for (ResponseTest rt : this.respuestas) {
			adjuntoBody += rt.toString() + "\r\n";
		}
		List<File> adjuntos = new ArrayList<File>();
		File adjunto = null;
		FileWriter fw = null;
		PrintWriter pw = null;
		boolean fileOk = false;

		try {
			// StringTokenizer treats "\r" and "\n" as separate delimiters and skips empty tokens,
			// so each report line is written once with the platform line separator.
			StringTokenizer st = new StringTokenizer(adjuntoBody, "\r\n");
			adjunto = new File(this.emailConfig.getFile());
			fw = new FileWriter(adjunto);
			pw = new PrintWriter(fw);

			while (st.hasMoreTokens()) {
				String linea = st.nextToken();
				pw.println(linea);
			}
			// PrintWriter does not throw on write errors, so checkError() is the only way the code
			// detects a failed write.
			fileOk = !pw.checkError();
			if (!fileOk) {
				log.warn("No se pudo generar el archivo adjunto con la falla");
			}
		} catch (IOException e1) {
			log.warn("No se pudo generar el archivo adjunto con la falla", e1);
		} finally {
			try {
				// Nuevamente aprovechamos el finally para
				// asegurarnos que se cierra el fichero.
				if (pw != null) {
					pw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				log.warn("No se pudieron cerrar los escritores de los archivos");
			}
			// The file is attached only if writing it reported no error; otherwise the mail
			// goes without it.
			if (fileOk) {
				adjuntos.add(adjunto);
			}
		}
		String mailBody = this.emailConfig.getBody();
		mailBody = mailBody.replaceAll("@warndate@", this.sdf.format(date));
		// Pre-increment numbers the mails from 1, and the count is never reset for the life of the
		// thread. replaceAll treats both the pattern and the replacement as regular-expression
		// text.
		mailBody = mailBody.replaceAll("@numcorreo@", Integer.toString(++this.mailCount));
		mailBody = mailBody.replaceAll("@ipmaquina@", this.inetAddress != null ? this.inetAddress.getHostAddress() : "");
		mailBody = mailBody.replaceAll("@nombremaquina@", this.inetAddress != null ? this.inetAddress.getHostName() : "");
		mailBody = mailBody.replaceAll("@testurl@", this.URLConfig.getUrl());
		BeanCorreoInfo correo = new BeanCorreoInfo();
		correo.setAutor(this.emailConfig.getSender());
		correo.setAsunto(this.emailConfig.getIssuer());
		correo.setContenido(mailBody);
		correo.setTipoContenido("text/plain");
		correo.setDestinatarios(this.emailConfig.getSubjects());
	
		correo.setDestinatariosCC(this.emailConfig.getCarbonCopy());
		correo.setDestinatariosHCC(this.emailConfig.getHiddenCarbonCopy());
		// Passes null rather than an empty list when there is no usable attachment.
		correo.setArchivosAdjuntos(fileOk && adjuntos.size() > 0 ? adjuntos : null);
		try {
			// A send failure is only logged. firstWarn is already set, so no further mail is
			// attempted until the service recovers.
			this.servicioCorreo.sendMail(correo);
		} catch (CorreoNotSendException e) {
			log.fatal("No se pudo enviar correo de aviso de fallo de la plataforma", e);
		}
	}

	/**
	 * @return the running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * @param running
	 *            the running to set
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
