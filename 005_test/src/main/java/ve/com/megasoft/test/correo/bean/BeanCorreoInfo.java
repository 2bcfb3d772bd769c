/*
 * Plain holder for one email. Setters store their values as given, with no checks, and the lists
 * are kept by reference, so changes the caller makes to a list are seen through the bean. Every
 * field is null until it is set.
 */
package ve.com.megasoft.test.correo.bean;

import java.io.File;
import java.util.List;

/**
 * Un correo listo para ServicioCorreo.sendMail: autor, asunto, contenido con su tipo,
 * destinatarios (TO, CC, BCC) y archivos adjuntos.
 */
public class BeanCorreoInfo
{
	private String autor;
	private String asunto;
	private String contenido;
	/**
	 * Kept apart from contenido, so the two must be set separately.
	 */
	private String tipoContenido;
	private List<String> destinatarios;
	private List<String> destinatariosCC;
	/**
	 * Hidden copies, kept in a separate list from the visible copies in destinatariosCC.
	 */
	private List<String> destinatariosHCC;
	/**
	 * Attachments are File objects, unlike the plain text recipient lists.
	 */
	private List<File> archivosAdjuntos;
	
	public String getAutor() {
		return autor;
	}
	public void setAutor(String autor) {
		this.autor = autor;
	}
	public String getAsunto() {
		return asunto;
	}
	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}
	public String getContenido() {
		return contenido;
	}
	public void setContenido(String contenido) {
		this.contenido = contenido;
	}
	public String getTipoContenido() {
		return tipoContenido;
	}
	public void setTipoContenido(String tipoContenido) {
		this.tipoContenido = tipoContenido;
	}
	public List<String> getDestinatarios() {
		return destinatarios;
	}
	public void setDestinatarios(List<String> destinatarios) {
		this.destinatarios = destinatarios;
	}
	public List<String> getDestinatariosCC() {
		return destinatariosCC;
	}
	public void setDestinatariosCC(List<String> destinatariosCC) {
		this.destinatariosCC = destinatariosCC;
	}
	public List<String> getDestinatariosHCC() {
		return destinatariosHCC;
	}
	public void setDestinatariosHCC(List<String> destinatariosHCC) {
		this.destinatariosHCC = destinatariosHCC;
	}
	public List<File> getArchivosAdjuntos() {
		return archivosAdjuntos;
	}
	public void setArchivosAdjuntos(List<File> archivosAdjuntos) {
		this.archivosAdjuntos = archivosAdjuntos;
	}
}
