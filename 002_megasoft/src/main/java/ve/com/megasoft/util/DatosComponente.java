package ve.com.megasoft.util;

import ve.com.megasoft.error.VPosException;

/**
 * Datos del componente VPos tomados del manifiesto del jar que lo contiene
 * (Implementation-Version). Fuera de un jar con version, obtenerDatosComponente falla y
 * ConfiguracionVP usa [versionVPos] version del ini.
 */
public class DatosComponente {

	private static String versionComponente = "";

	public static void obtenerDatosComponente() throws VPosException {
		String version = DatosComponente.class.getPackage().getImplementationVersion();
		if (version == null || version.length() == 0) {
			throw new VPosException("AD");
		}
		versionComponente = version;
	}

	public static String getVersionComponente() {
		return versionComponente;
	}
}
