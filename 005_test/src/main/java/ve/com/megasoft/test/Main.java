/*
 * Starts the program: it configures log4j from a fixed file, reads and validates a properties file
 * into four configuration beans, logs the JVM's enabled TLS protocols, and starts a TestThread
 * with those beans. Log4j must be set up first, because the property loader writes warnings
 * through the shared static logger. The beans live in static fields that loadConfigProperties
 * fills and main then passes on. A missing or invalid log or property file ends the process with
 * exit code 2.
 */
package ve.com.megasoft.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import ve.com.megasoft.test.bean.BeanCliente;
import ve.com.megasoft.test.bean.BeanCorreo;
import ve.com.megasoft.test.bean.BeanServidorCorreo;
import ve.com.megasoft.test.bean.BeanURL;
import ve.com.megasoft.test.correo.exception.EmailServerException;
import ve.com.megasoft.test.exception.ConfigFileException;
import ve.com.megasoft.test.thread.TestThread;

public class Main
{
	/**
	 * Both paths are relative, so they resolve against the process's working directory, not the
	 * jar's location.
	 */
	private static final String configFolderFileName="conf_test/test.properties";
	private static final String configFolderFileLogName="conf_test/log4j2.properties";
	/**
	 * Null until loadLog4jConfig runs; any logging before that call would throw
	 * NullPointerException.
	 */
	private static Logger log;
	private static Properties config;
	
	/**
	 * The four beans below are filled only by loadConfigProperties and must be read only after it
	 * returns without error.
	 */
	private static BeanCliente clientConfig;
	private static BeanURL URLConfig;
	private static BeanCorreo emailConfig;
	private static BeanServidorCorreo eserverConfig;
	
	/**
	 * The existence check lets a missing file fail with a ConfigFileException instead of log4j
	 * silently starting with its default configuration.
	 */
	private static void loadLog4jConfig() throws ConfigFileException
	{
		File log4jFile = new File(configFolderFileLogName);
		if(!log4jFile.exists())
			throw new  ConfigFileException("No existe el archivo de configuracion para las trazas");
		Configurator.initialize(null, configFolderFileLogName);
		log =  LogManager.getLogger(Main.class);
	}
	
	/**
	 * Each required key that is absent throws at once, so loading stops at the first problem; the
	 * copy lists, mail user and password are optional and only logged. Nothing is rolled back, so
	 * on failure the beans already created stay partly filled.
	 */
	private static void loadConfigProperties() throws ConfigFileException
	{
		try 
		{
			File configProperties = new File(configFolderFileName);
			try (FileInputStream fis = new FileInputStream(configProperties)) {
				config = new Properties();
				config.load(fis);
			}
		} catch (FileNotFoundException e) {
			throw new ConfigFileException("No existe el archivo de configuracion del cliente",e);
		} catch (IOException e)
		{
			throw new ConfigFileException("No se pudo procesar el archivo de propiedades",e);
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric value; that exception is
		// not a ConfigFileException.
		clientConfig = new BeanCliente();
		
		//verificando intentos
		if(config.get("cliente.intentos")!=null)
			clientConfig.setIntentos(Integer.parseInt((String)config.get("cliente.intentos")));
		else
			throw new ConfigFileException("el parametro 'cliente.intentos' no esta configurado");
				
		//verificando intervalo
		if(config.get("cliente.intervalo")!=null)
		{
			String dato = (String)config.get("cliente.intervalo");
			// The interval is given in seconds and stored in milliseconds, for example 30 becomes
			// 30000.
			clientConfig.setIntervalo(Integer.parseInt(dato)*1000);
		}
		else
			throw new ConfigFileException("el parametro 'cliente.intervalo' no esta configurado");
		
		URLConfig = new BeanURL();
		//verificando url test
		if(config.get("testvpos.url")!=null)
		{
			URLConfig.setUrl((String)config.get("testvpos.url"));
		}
		else 
			throw new ConfigFileException("el parametro 'testvpos.url' no esta configurado");
		
		//verificando puerto test
		if(config.get("testvpos.puerto")!=null)
		{
			URLConfig.setPuerto((String)config.get("testvpos.puerto"));
		}
		else 
			throw new ConfigFileException("el parametro 'testvpos.puerto' no esta configurado");
		
		//verificando ignoreCertificate
		if(config.get("testvpos.ignore.certificate")!=null)
		{
			String ignore = (String) config.get("testvpos.ignore.certificate");
			// Only the exact lowercase string "true" turns this on; "TRUE" or " true" give false.
			URLConfig.setIgnorarCertificado(ignore.equals("true")?true:false);
		}
		else 
			throw new ConfigFileException("el parametro 'testvpos.ignore.certificate' no esta configurado");
				
		
		emailConfig = new BeanCorreo();
		//verificando destinatarios
		if(config.get("email.subjects")!=null)
		{
			String[] checkEmail = ((String) config.get("email.subjects")).split(";");
			List<String> finalEmail = new ArrayList<String>();
			// Anchored at both ends, so find() matches only a whole address: a local part, '@',
			// domain labels, and a final part of at least two letters.
			String patternStr ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher;
			int des=0;
			for(String e:checkEmail)
			{
				matcher = pattern.matcher(e);
				if(matcher.find())
					finalEmail.add(e);
				else
				{
					log.warn("El correo "+e+" es invalido, el mismo sera descartado");
					des++;
				}
			}
			// This fires only when every entry was rejected; an empty value splits into one empty
			// entry, which fails the pattern, so it also throws.
			if(des==checkEmail.length)
				throw new ConfigFileException("No se recibio ningun correo valido");
			emailConfig.setSubjects(finalEmail);
		}
		else
			throw new ConfigFileException("el parametro 'email.subjects' no esta configurado");
		
		//verificando destinatarios con copia a
		if(config.get("email.subjects.carbon-copy")!=null)
		{
			String[] checkEmail = ((String) config.get("email.subjects.carbon-copy")).split(";");
			List<String> finalEmail = new ArrayList<String>();
			String patternStr ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher;
			int des=0;
			for(String e:checkEmail)
			{
				matcher = pattern.matcher(e);
				if(matcher.find())
					finalEmail.add(e);
				else
				{
					log.warn("El correo "+e+" es invalido, el mismo sera descartado");
					des++;
				}
			}
			// Unlike the main recipients, a carbon-copy list with no valid address is not fatal;
			// null marks it as absent.
			if(des==checkEmail.length)
			{
				log.warn("No se recibio ningun correo valido, con copia a");
				emailConfig.setCarbonCopy(null);
			}
			else
				emailConfig.setCarbonCopy(finalEmail);
		}
		else
			log.info("el parametro 'email.subjects.carbon-copy' no esta configurado");
		
		//verificando destinatarios con copia oculta a
		if(config.get("email.subjects.hidden-carbon-copy")!=null)
		{
			String[] checkEmail = ((String) config.get("email.subjects.hidden-carbon-copy")).split(";");
			List<String> finalEmail = new ArrayList<String>();
			String patternStr ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher;
			int des=0;
			for(String e:checkEmail)
			{
				matcher = pattern.matcher(e);
				if(matcher.find())
					finalEmail.add(e);
				else
				{
					log.warn("El correo "+e+" es invalido, el mismo sera descartado");
					des++;
				}
			}
			// Same rule as the carbon copy: no valid hidden-copy address leaves the list null
			// instead of ending the load.
			if(des==checkEmail.length)
			{
				log.warn("No se recibio ningun correo valido, con copia oculta a");
				emailConfig.setHiddenCarbonCopy(null);
			}
			else
				emailConfig.setHiddenCarbonCopy(finalEmail);
		}
		else
			log.info("el parametro 'email.subjects.hidden-carbon-copy' no esta configurado");
	
		
		//verificando correo emisor
		if(config.get("email.sender")!=null)
		{
			// The sender is a single address, not split on ';', and it must pass the same pattern
			// or loading fails.
			String checkEmail = ((String) config.get("email.sender"));
			String patternStr ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher;
			matcher = pattern.matcher(checkEmail);
			if(matcher.find())
				emailConfig.setSender(checkEmail);
			else
				throw new ConfigFileException("el parametro 'email.sender' no tiene un valor correcto");
		}
		else
			throw new ConfigFileException("el parametro 'email.sender' no esta configurado");
		
		//verificando emisor
		if(config.get("email.issuer")!=null)
			emailConfig.setIssuer((String)config.get("email.issuer"));
		else 
			throw new ConfigFileException("el parametro 'email.issuer' no esta configurado");
		
		//verificando cuerpo del correo
		if(config.get("email.body")!=null)
		{
			try {
				File bodyFile = new File((String)config.get("email.body"));
				// The value is a path to a file whose whole content, decoded as UTF-8, becomes the
				// mail body; a relative path resolves against the working directory.
				emailConfig.setBody(new String ( Files.readAllBytes( bodyFile.toPath() ),"UTF-8" ));
			} catch (IOException e) {
				throw new ConfigFileException("No se pudo recuperar el cuerpo de correo del archivo "+
			config.get("email.body"));
			}
		}
		else
			throw new ConfigFileException("el parametro 'email.body' no esta configurado");
		
		//verificando archivos adjuntos
		if(config.get("email.file")!=null)
		{
			// Only the path text is stored; this step does not check that the attachment file
			// exists.
			emailConfig.setFile((String)config.get("email.file"));
		}
		else
			throw new ConfigFileException("el parametro 'email.file' no esta configurado");
		
		eserverConfig = new BeanServidorCorreo();
		
		//verificando tipo de seguridad de servidor de correo
		if(config.get("eserver.seguridad")!=null)
		{
			eserverConfig.setSeguridad((String)config.get("eserver.seguridad"));
		}
		else
			throw new ConfigFileException("el parametro 'eserver.seguridad' no esta configurado");
		
		//verificando servidor de correos
		if(config.get("eserver.servidor")!=null)
		{
			eserverConfig.setUrlIp((String)config.get("eserver.servidor"));
		}
		else
			throw new ConfigFileException("el parametro 'eserver.servidor' no esta configurado");
		//verificando puerto del servidor de correos
		if(config.get("eserver.puerto")!=null)
		{
			eserverConfig.setPuerto((String)config.get("eserver.puerto"));
		}
		else
			throw new ConfigFileException("el parametro 'eserver.puerto' no esta configurado");
		//verificando usuario del servidor
		if(config.get("eserver.usuario")!=null)
		{
			// User and password are optional, for a mail server that accepts sending without
			// authentication.
			eserverConfig.setUsuario((String)config.get("eserver.usuario"));
		}
		else
			log.warn("No se configuro ningun usuario para el servidor de correo");
		//verificando contrasena del servidor
		if(config.get("eserver.contrasena")!=null)
		{
			eserverConfig.setContrasena((String)config.get("eserver.contrasena"));
		}
		else
			log.warn("No se configuro ninguna contrasena para le usuaro del servidor de correos");
	}
	
	/**
	 * Creates an unconnected socket from the default SSL factory only to read its enabled
	 * protocols for debug logging, then closes it.
	 */
	private static void listEnableProtocol() throws IOException
	{
	    SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
	    SSLSocket socket = (SSLSocket)factory.createSocket();
	    String[] protocols=socket.getEnabledProtocols();
	    log.debug("Protocolos permitidos");
	    for(String s:protocols)
	    	log.debug(s);
	    socket.close();
	}
	
	public static void main(String[] args) {
		try {
			loadLog4jConfig();
		} catch (ConfigFileException e1) {
			// The logger is not available yet, so the stack trace goes to standard error.
			e1.printStackTrace();
			//salir del sistema
			System.exit(2);
		}
		log.info("Iniciando el servicio");
		log.info("Cargando configuracion del cliente");
		try {
			loadConfigProperties();
		} catch (ConfigFileException e1) {
			log.error("No se pudo realizar la carga de la configuracion del cliente, error: ",e1);
			//salir del sistema
			System.exit(2);
		}
		
		try {
			// Failing to list the protocols is not fatal; startup continues.
			listEnableProtocol();
		} catch (IOException e2) {
			log.debug("no se pudo imprimir los protocolos seguros");
		}
		//inicia el servicio
		
		log.info("Iniciando hilo de monitoreo "+URLConfig.getUrl());
		
		TestThread testThread;
		try {
			// If the TestThread constructor rejects the mail server data with
			// EmailServerException, the thread is never started and main returns after the fatal
			// log entry.
			testThread = new TestThread(clientConfig,URLConfig,emailConfig,eserverConfig);
			testThread.start();
		} catch (EmailServerException e) {
			log.fatal("La informacion entregada para el servidor de correo es invalida");
		}
	}
}
