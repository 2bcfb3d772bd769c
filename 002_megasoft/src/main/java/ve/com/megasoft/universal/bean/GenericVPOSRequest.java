package ve.com.megasoft.universal.bean;

/**
 * Mensaje XML generico de la VPOS que XmlParser convierte con XStream (raiz
 * "GenericVPOSRequest").
 */
public class GenericVPOSRequest {
}
