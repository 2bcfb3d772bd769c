/*
 * Writes one timing line per transaction to a text file whose name carries a ddMMyy date.
 * trackerInicio starts the line with date, time, vtId and sequence number, and trackerFin must
 * follow to append end time, code, error and card, write the line and clear the buffer. The file's
 * location comes from the ConfiguracionVP given to the constructor, and nothing is written unless
 * its timer tracking mode is on.
 */
package ve.com.megasoft.bean;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class TimeTracker {
	private static final Logger log = LogManager.getLogger(TimeTracker.class);

	private SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss:SSS");
	private SimpleDateFormat fechaTracker = new SimpleDateFormat("ddMMyy");
	/**
	 * Fixed when the tracker is built, so the file name keeps that day for the object's whole
	 * life.
	 */
	private java.util.Date date = new java.util.Date();
	private ConfiguracionVP sistema;
	private String bufferTracker;

	public TimeTracker(ConfiguracionVP sistema) {
		this.sistema = sistema;
	}

	/**
	 * FORMATO tiempos : SystemDATE hh:mm:ss:SSS vtID numero seq
	 */

	public void trackerInicio(String vtId, int numSeq) {
		java.util.Date today = new java.util.Date();
		bufferTracker = "";
		bufferTracker += fecha.format(today) + " ";
		bufferTracker += hora.format(today) + " ";
		bufferTracker += vtId + " ";
		bufferTracker += numSeq + " ";
	}

	public void trackerFin(int transCode, String errorCode, String tarjeta, String vtId) throws VPosException {
		if (log.isDebugEnabled()) {
			log.debug("transCode:" + transCode);
			log.debug("errorCode:" + errorCode);
			if (tarjeta != null && tarjeta.length() > 4) {
				log.debug("tarjeta:********" + tarjeta.substring((tarjeta.length() - 4)));
			} else {
				log.debug("tarjeta:" + tarjeta);
			}
			log.debug("vtId:" + vtId);
		}

		java.util.Date today = new java.util.Date();
		NumberFormat formatter = new DecimalFormat("0000");

		bufferTracker += hora.format(today) + " ";
		// Pads the code to four digits, so 5 becomes "0005".
		bufferTracker += formatter.format(transCode) + " ";
		bufferTracker += errorCode + " ";
		// A card of "0" is written as is and any other value is encoded; tarjeta must be non-null
		// here.
		bufferTracker += (tarjeta.equals("0") ? tarjeta : Encode.encode(tarjeta)) + " " + Util.NEWLINE;
		escribirTracker(vtId);
		bufferTracker = "";
	}

	private void escribirTracker(String vtId) throws VPosException {
		StringBuffer file = new StringBuffer();

		// An empty pathtimer falls back to the general path.
		file.append(sistema.getPathtimer().equals("") ? sistema.getPath() : sistema.getPathtimer());
		file.append(sistema.isActivada() ? vtId + File.separator : ""); // con la multitienda activa cada vtId usa su propio directorio
		file.append(sistema.getId() + fechaTracker.format(date) + ".txt");

		try {
			if (sistema.isTimerTrackingModeOn()) {
				UtilFile.writeFile(file.toString(), true, bufferTracker, "AB");
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			// Rethrown with only the message, after logging the full exception.
			throw new VPosException(e.getMessage());

		}
	}
}
