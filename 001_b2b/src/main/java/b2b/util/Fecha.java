package b2b.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fecha y hora actual en una zona horaria dada por su id (por ejemplo "PRT", UTC-4).
 */
public class Fecha {

	private TimeZone zona;

	public Fecha(String zona) {
		this.zona = TimeZone.getTimeZone(zona);
	}

	/**
	 * El momento actual en el formato de SimpleDateFormat dado, por ejemplo "MMdd".
	 */
	public String getDateTime(String formato) {
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setTimeZone(zona);
		return sdf.format(new Date());
	}
}
