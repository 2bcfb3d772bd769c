package ve.com.megasoft.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * clase para manejar todo lo relativo con el 
 * archivo de control de las trx
 */
public class ArchivoControl {

	/** Logger de la clase para log4j. */
	private static final Logger log = LogManager.getLogger(ArchivoControl.class);

	/**
	 * Every control file sits in this subdirectory under the configured path, named after the vtId
	 * with a ".txt" suffix.
	 */
	public static final String CONTROL_FILE_ROOT = "archivosControl";

	/** nombre del archivo de control */
	private String fileBase;

	/** Contructor por defecto */
	public ArchivoControl() {
	}

	/**
	 * registrar trx
	 * 
	 * @param sistConfiguracion
	 *            objeto de tipo ConfiguracionVP
	 * @param vtId
	 *            String
	 * @param registro
	 *            String
	 * @return nombre del archivo de control
	 * @throws Exception
	 */
	public String registrarTrx(ConfiguracionVP sistConfiguracion, String vtId, String registro) throws Exception {

		// nombre del archivo donde registrara la trx de esta caja comercial
		// registro en log de control de las trx procesada
		BufferedWriter out = null;

		try {
			fileBase = nombreArchivo(sistConfiguracion, vtId);
			// The file is opened in append mode, so each record goes after the existing ones. No
			// line terminator is added, so registro must carry its own.
			out = new BufferedWriter(new FileWriter(fileBase, true));
			out.write(registro);
			out.flush();
		} catch (VPosException e1) {
			throw e1;
		} catch (Exception e) {
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return fileBase;
	}

	/**
	 * busca en el archivo de control la transaccion original a anular
	 * 
	 * @return el registro de control de la transaccion original, o vacio si no se encuentra
	 * @throws VposUniversalException
	 */
	public String isAnulacion(ConfiguracionVP sistConfiguracion, String seqOrig, String vtId)
			throws VposUniversalException {
		BufferedReader in = null; // archivo de control
		String registro = "";
		String registroControl = "";

		int secuencia = 0;
		int secuenciaOrigen = 0;

		try {
			fileBase = nombreArchivo(sistConfiguracion, vtId);
		} catch (VPosException e1) {
			throw new VposUniversalException(e1.getMessage());
		}

		if (!UtilFile.existeArchivo(fileBase)) {
			throw new VposUniversalException("AU");
		}

		// seqOrig must be a decimal integer. Otherwise NumberFormatException leaves the method
		// before the file is opened.
		secuenciaOrigen = Integer.parseInt(seqOrig);
		boolean found = false;
		try {
			in = new BufferedReader(new FileReader(fileBase));
			registro = in.readLine();
			if (registro == null) {
				registro = "";
			}
			// The scan stops at the first match, at end of file, or at the first empty line, which
			// is handled the same as end of file.
			while (registro.length() > 0 && !found) {
				int transCode = Integer.parseInt(Util.tagMessage(registro, "1"));
				secuencia = Integer.parseInt(Util.tagMessage(registro, "8"));
				// Records with transaction code 163 are skipped even when their sequence matches.
				if (transCode != 163 && (secuencia == secuenciaOrigen)) {
					found = true;
					registroControl = registro;
				} else {
					registro = in.readLine();
					if (registro == null) {
						registro = "";
					}
				}
			}
		} catch (IOException e) {
			// Read or parse errors are only logged, and the method then returns an empty string.
			log.fatal("error", e);
		} catch (Exception e) {
			log.fatal("error", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return registroControl;
	}

	/** devuelve el path del archivo de control @return String */
	public static String nombreArchivo(ConfiguracionVP sistConfiguracion, String vtId) throws VPosException {
		StringBuffer file = new StringBuffer();
		file.append(sistConfiguracion.getPath());
		// With activada, path "/vp/" and vtId "001", the result is
		// "/vp/001/archivosControl/001.txt".
		if (sistConfiguracion.isActivada()) {
			file.append(vtId);
			file.append(File.separator);
		}
		// An empty vtId falls back to the configured one only for the file name. The directory
		// part added above stays empty.
		if (vtId.length() == 0) {
			vtId = sistConfiguracion.getVtId();
		}
		file.append(ArchivoControl.CONTROL_FILE_ROOT + File.separator);
		file.append(vtId);
		file.append(".txt");
		return file.toString();
	}
}
