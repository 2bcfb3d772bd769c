package ve.com.megasoft.test.correo;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.test.bean.BeanServidorCorreo;
import ve.com.megasoft.test.correo.bean.BeanCorreoInfo;
import ve.com.megasoft.test.correo.exception.CorreoNotSendException;
import ve.com.megasoft.test.correo.exception.EmailServerException;

/**
 * Builds and sends mail through one JavaMail session, configured from the server bean when the
 * service is created.
 */
public class ServicioCorreo
{
	private static final Logger log = LogManager.getLogger(ServicioCorreo.class);
	//tipos de seguridad
	private static final String TLSCONNECTION="TLS";
	private static final String SSLCONNECTION="SSL";
	private static final String NONE="NONE";
	
	public static final String CONTENIDOHTML ="text/html";
	public static final String CONTENIDOTEXT ="text/plain";
	
	private BeanServidorCorreo servidorData;
	private Session session;
	
	/**
	 * Obtiene informacion del servidor de correos para posteriormente ser 
	 * retornado en las propiedades de correo
	 * 
	 * @return las propiedades del servidor de correo 
	 * @throws EmailServerException en caso de que el protocolo de seguridad no este implementado
	 */
	private Properties getMailServerProperties() throws EmailServerException
	{
		log.info("Preparando informacion del servidor de correos");
		Properties propiedades = new Properties();
		
		propiedades.put("mail.smtp.host", servidorData.getUrlIp());
		
		// An empty or null port is left out of the properties.
		if(servidorData.getPuerto()!=null&&!servidorData.getPuerto().equals(""))
			propiedades.put("mail.smtp.port", servidorData.getPuerto());
		
		// Authentication depends only on the user. The password is not checked here.
		if(servidorData.getUsuario()!=null&&!servidorData.getUsuario().equals(""))
			propiedades.put("mail.smtp.auth", "true");
		
		// A null value or "NONE" means a plain connection. The comparison is case-sensitive, so
		// "tls" reaches the default branch and throws.
		if(servidorData.getSeguridad()!=null&&!servidorData.getSeguridad().equals(NONE))
		{
			switch(servidorData.getSeguridad())
			{
				case TLSCONNECTION:
					propiedades.put("mail.smtp.starttls.enable", "true");
					break;
				case SSLCONNECTION:
					// SSL wraps the connection from the start on the same port. TLS instead
					// upgrades a plain connection through STARTTLS.
					if(servidorData.getPuerto()!=null&&!servidorData.getPuerto().equals(""))
						propiedades.put("mail.smtp.socketFactory.port", servidorData.getPuerto());
			        propiedades.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					break;
				default:
					throw new EmailServerException("Protocolo de seguridad no implementado, protocolo: "
							+servidorData.getSeguridad());
			}
		}
		//end switch
		
		log.info("retornando propiedades del servidor");
		return propiedades;
	}
	
	/**
	 * Prepara la direcciones de corres para los que se transferiran los mensajes
	 * 
	 * @param correos direccion de correo de cada usuario
	 * @return Listado procesado con el correo como objeto
	 * @throws AddressException en caso de que uno de los correos recibidos tenga un error 
	 * @throws CorreoNotSendException si lista de correos a usar en vacia
	 */
	private InternetAddress[] prepararCorreoDestino(List<String> correos) throws AddressException, CorreoNotSendException
	{
		// A null or empty list aborts the send. CC and BCC are checked before calling, so only a
		// missing TO list reaches this.
		if(correos==null||correos.size()<=0)
			throw new CorreoNotSendException("No se recibi\u00f3 un listado de correo");
		
		log.info("preparando correos");
		log.info("Numero de correos: "+correos.size());
		int i=0;
		InternetAddress[] address= new InternetAddress[correos.size()];
		
		for(String correo:correos)
		{
			// A malformed address throws AddressException. That is a MessagingException, so
			// sendMail wraps it in CorreoNotSendException.
			address[i] = new InternetAddress(correo);
			i++;
		}
		return address;
	}
	
	/**
	 * Creates the mail session. An unsupported security type throws EmailServerException.
	 */
	public ServicioCorreo(BeanServidorCorreo servidorData) throws EmailServerException
	{
		this.servidorData = servidorData;
		
		//creando instancia de sesion de correos
		log.info("Preparando instancia de correo");
		if(this.servidorData.getUsuario()!=null&&!this.servidorData.getUsuario().equals(""))
		{
			final String user = this.servidorData.getUsuario();
			final String password = this.servidorData.getContrasena();
			// getDefaultInstance returns one session shared across the JVM. Properties and
			// authenticator from the first call are the ones kept, so later instances reuse them.
			session = Session.getDefaultInstance(getMailServerProperties(),
				new Authenticator()
				{
					@Override
					protected PasswordAuthentication getPasswordAuthentication() 
					{
						return new PasswordAuthentication(user,password);
					}
				}
			);
		}
		else
			session = Session.getDefaultInstance(getMailServerProperties());
	}
	/**
	 * realiza el envio de un correo de acuerdo a la informacion
	 * recibida
	 * @param bean informacion necesaria para la elaboracion del correo
	 * @throws CorreoNotSendException en caso de que ocurra un error en el 
	 * 		envio el correo, sea por intento de envio o en el momento 
	 *      de la elaboracion del mismo
	 */
	public void sendMail(BeanCorreoInfo bean) throws CorreoNotSendException
	{
		log.info("Construyendo correo a ser enviado");
		
		Message msg = new MimeMessage(session);
		
		try 
		{
			//colocando cabecera del correo
			log.info("Colocando autor del correo");
			msg.setFrom(new InternetAddress(bean.getAutor()));
			log.info("Colocando asunto del correo");
			msg.setSubject(bean.getAsunto());
			log.info("Colocando fecha y hora de envio de correo");
			msg.setSentDate(new Date());
			//colocando destinatarios del correo
			log.info("Colocando destinatarios");
			msg.setRecipients(Message.RecipientType.TO, prepararCorreoDestino(bean.getDestinatarios()));
			if(bean.getDestinatariosCC()!=null&&bean.getDestinatariosCC().size()>0)
			{
				log.info("Colocando destinatarios con copia a");
				msg.setRecipients(Message.RecipientType.CC, prepararCorreoDestino(bean.getDestinatariosCC()));
			}
			if(bean.getDestinatariosHCC()!=null&&bean.getDestinatariosHCC().size()>0)
			{
				log.info("Colocando destinatarios con copia oculta a ");
				msg.setRecipients(Message.RecipientType.BCC, prepararCorreoDestino(bean.getDestinatariosHCC()));
			}
			//ingresando cuerpo del correo
			Multipart mp = new MimeMultipart();
			//ingresando infomracion del cuerpo del correo
			if(bean.getContenido()!=null&&!bean.getContenido().equals(""))
			{
				MimeBodyPart mbp = new MimeBodyPart();
				// Plain text gets an explicit UTF-8 charset and quoted-printable encoding. Any
				// other content type is passed through unchanged.
				if(bean.getTipoContenido().equals(CONTENIDOTEXT))
				{
					mbp.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
					mbp.setContent(bean.getContenido(), "text/plain; charset=utf-8");
					mbp.setHeader("Content-Transfer-Encoding", "quoted-printable");
				}
				else
					mbp.setContent(bean.getContenido(), bean.getTipoContenido());
	            mp.addBodyPart(mbp);
			}
			//ingresando informacion de los archivos adjuntos
			if(bean.getArchivosAdjuntos()!=null&&bean.getArchivosAdjuntos().size()>0)
			{
				// Each file becomes its own part, named after the file. Its contents are read when
				// the message is written during send.
				for(File f:bean.getArchivosAdjuntos())
				{
					MimeBodyPart mbp = new MimeBodyPart();
					DataSource ds = new FileDataSource(f);
					mbp.setDataHandler(new DataHandler(ds));
					mbp.setFileName(f.getName());
					mp.addBodyPart(mbp);
				}
			}
			log.info("Construccion finalizada, agregando cuerpo al correo");
			msg.setContent(mp);
			//finaliza el proceso del cuerpo del correo
			log.info("Enviando correo");
			Transport.send(msg);
			log.info("Correo enviado");
		}
		catch (MessagingException e) 
		{
			log.error("Correo no pudo se enviado");
			throw new CorreoNotSendException("Correo no pudo se enviado",e);
		}
	}
}
