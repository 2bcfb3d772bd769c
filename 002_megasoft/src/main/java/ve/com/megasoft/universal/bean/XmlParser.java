/*
 * Converts GenericVPOSRequest and GenericVPOSResponse objects to and from XML with XStream. Each
 * class is aliased to its simple name as the root element. The two reading methods call
 * limitarTipos before fromXML, so incoming XML can only build types from this bean package. Each
 * call creates its own XStream, so calls share no parser state.
 */
package ve.com.megasoft.universal.bean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XmlParser {

 	private static final Logger log = LogManager.getLogger( XmlParser.class );
	
	static DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
	
	public static GenericVPOSRequest getBeanRequest(String xml) throws Exception {
		
		if(log.isDebugEnabled()){
			log.debug("xml:" + xml);
		}
		
		GenericVPOSRequest request = new GenericVPOSRequest();
	    XStream xstream = new XStream(new DomDriver());
	    limitarTipos(xstream);
	    // Without this alias the root element would have to carry the fully qualified class name.
	    xstream.alias("GenericVPOSRequest", GenericVPOSRequest.class);	    
	    request = (GenericVPOSRequest) xstream.fromXML(xml);
	    
		return request;
	}
	
	public static String getXMLRespose(GenericVPOSResponse response) throws Exception {
		// A null response is rejected here before XStream is ever created.
		if(response == null)
			throw new Exception("No se puede convertir un objeto null");
		
		XStream xstream = new XStream(new DomDriver());
	    xstream.alias("GenericVPOSResponse", GenericVPOSResponse.class);
	    String xml = xstream.toXML(response);
	    
	    if(log.isDebugEnabled()){
			log.debug("xml:" + xml);
		}
	    
	    return xml;
	}
	
	
	
	public static String getXMLRequest(GenericVPOSRequest request) throws Exception {
		if(request == null)
			throw new Exception("No se puede convertir un objeto null");
		
		XStream xstream = new XStream(new DomDriver());
	    xstream.alias("GenericVPOSRequest", GenericVPOSRequest.class);
	    String xml = xstream.toXML(request);
	    if(log.isDebugEnabled()){
			log.debug("xml:" + xml);
		}
	    return xml;
	}
	
	
	
	public static GenericVPOSResponse getBeanResponse(String xml) throws Exception {
						
		if(log.isDebugEnabled()){
			log.debug("xml:" + xml);
		}
				
		XStream xstream = new XStream(new DomDriver());
		limitarTipos(xstream);
	    xstream.alias("GenericVPOSResponse", GenericVPOSResponse.class);
	    // If the XML names a type outside the allowed wildcard, fromXML fails instead of building
	    // that object.
	    return (GenericVPOSResponse) xstream.fromXML(xml);
	}
	
	private static void limitarTipos(XStream xstream) {
		// Default security is installed first so that the wildcard below adds to a deny-by-default
		// base rather than to an open one.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {
				GenericVPOSRequest.class.getPackage().getName() + ".*" });
	}
	
	

}
