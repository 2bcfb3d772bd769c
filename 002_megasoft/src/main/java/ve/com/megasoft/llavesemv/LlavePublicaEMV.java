package ve.com.megasoft.llavesemv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;

/**
 * Llave publica EMV de una autoridad certificadora, tal como la entrega el autorizador en la
 * descarga de llaves (transcode 107). Los valores van en hexadecimal; la fecha de expiracion como
 * yyyyMMdd, yyMMdd o MMyy. Una llave compuesta llega en varias respuestas: el indicador 1 abre la
 * llave, los siguientes (hasta 99, la ultima parte) agregan su modulo con addModule.
 */
public class LlavePublicaEMV {

	private static final Logger log = LogManager.getLogger(LlavePublicaEMV.class);

	private String modulo;
	private Date fechaDeExpiracion;
	private String indice;
	private String exponente;
	private String rid;
	private String longitud;
	private String hash;
	private int indicadorDeLlaveCompuesta;

	public LlavePublicaEMV(String modulo, String fechaDeExpiracion, String indice, String exponente,
			String rid, String longitud, String hash, String indicadorDeLlaveCompuesta) throws VPosException {
		this.modulo = valor(modulo);
		this.indice = valor(indice);
		this.exponente = valor(exponente);
		this.rid = valor(rid);
		this.longitud = valor(longitud);
		this.hash = valor(hash);
		try {
			this.indicadorDeLlaveCompuesta = valor(indicadorDeLlaveCompuesta).length() == 0 ? 0
					: Integer.parseInt(indicadorDeLlaveCompuesta.trim());
			this.fechaDeExpiracion = fecha(valor(fechaDeExpiracion));
		} catch (Exception e) {
			log.error("LlavePublicaEMV: datos de la llave invalidos", e);
			throw new VPosException("VS");
		}
	}

	private static String valor(String s) {
		return s == null ? "" : s.trim();
	}

	private static Date fecha(String s) throws ParseException {
		switch (s.length()) {
		case 8:
			return new SimpleDateFormat("yyyyMMdd").parse(s);
		case 6:
			return new SimpleDateFormat("yyMMdd").parse(s);
		case 4:
			return new SimpleDateFormat("MMyy").parse(s);
		default:
			throw new ParseException(s, 0);
		}
	}

	/**
	 * Agrega al modulo la parte siguiente de una llave compuesta.
	 */
	public void addModule(String parte) {
		modulo = modulo + valor(parte);
	}

	public int getIndicadorDeLlaveCompuesta() {
		return indicadorDeLlaveCompuesta;
	}

	public String getModulo() {
		return modulo;
	}

	public String getRid() {
		return rid;
	}

	public String getIndice() {
		return indice;
	}

	public String getExponente() {
		return exponente;
	}

	public String getHash() {
		return hash;
	}

	public Date getFechaDeExpiracion() {
		return fechaDeExpiracion;
	}

	public String toString() {
		return "LlavePublicaEMV[rid=" + rid + ", indice=" + indice + ", longitud=" + longitud + "]";
	}
}
