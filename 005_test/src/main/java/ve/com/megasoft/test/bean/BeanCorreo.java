/*
 * Plain holder for the notice email settings. Each setter stores the value it gets and each getter
 * returns it, with no checks. The lists are kept by reference, so the caller and the bean share
 * the same List objects. Every field is null until it is set.
 */
package ve.com.megasoft.test.bean;

import java.util.List;

/**
 * Datos del correo de aviso (email.* en test.properties). body guarda el texto de la plantilla,
 * file la ruta del archivo adjunto.
 */
public class BeanCorreo
{
	/**
	 * Several subjects can be held, not just one.
	 */
	private List<String> subjects;
	private List<String> carbonCopy;
	private List<String> hiddenCarbonCopy;
	/**
	 * sender and issuer are separate fields; this class sets no rule between them.
	 */
	private String sender;
	private String issuer;
	private String body;
	private String file;
	
	public List<String> getSubjects() {
		return subjects;
	}
	public void setSubjects(List<String> subjects) {
		this.subjects = subjects;
	}
	public List<String> getCarbonCopy() {
		return carbonCopy;
	}
	public void setCarbonCopy(List<String> carbonCopy) {
		this.carbonCopy = carbonCopy;
	}
	public List<String> getHiddenCarbonCopy() {
		return hiddenCarbonCopy;
	}
	public void setHiddenCarbonCopy(List<String> hiddenCarbonCopy) {
		this.hiddenCarbonCopy = hiddenCarbonCopy;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
}
