/*
 * Caches one IniFile per terminal id in confMap, keyed by the upper-cased id, and creates the
 * backing ini file on first use. The one- and two-argument setConfMap calls go through
 * setConfMapDef, which calls crearArchivoConf; that method and generarArchivoIni leave the loaded
 * file in the shared config field, and setConfMapDef then stores it. Entries are never replaced,
 * so a later call for the same id in any letter case does nothing.
 */
package ve.com.megasoft.bean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

public class VposMap implements Serializable {
	
	private static final long serialVersionUID = -9026868559288756751L;
	private static final Logger log = LogManager.getLogger(VposMap.class);
	private Map<String, IniFile> confMap = new HashMap<String, IniFile>();
    private IniFile config;
	/**
	 * File paths are built by plain concatenation, so this must end with a separator; for example,
	 * path C:\vpos\ and vtid T1 give C:\vpos\T1\T1.ini.
	 */
	private String path;
	
	public VposMap(String path_) {
		path = path_;
	}
    
    public Map<String, IniFile> getConfMap() {
		return confMap;
	}

	public void setConfMap(String vtid) throws VPosException {
		setConfMapDef(vtid, null);
	}
	
	public void setConfMap(String vtid,String seqnum) throws VPosException {
		setConfMapDef(vtid, seqnum);
	}
	
	private void  setConfMapDef(String vtid, String seqnum) throws VPosException {
		// Only a cache miss triggers file creation. If creation fails, VPosException AA is thrown
		// and the map is left unchanged.
		if(!confMap.containsKey(vtid.toUpperCase())){
			if(!crearArchivo(vtid, seqnum)){
				log.error("setConfMap AA");
				throw new VPosException("AA");
			}
			// config holds the IniFile just loaded or generated by crearArchivo, so this put must
			// follow that call directly.
			confMap.put(vtid.toUpperCase(), config);
		}
	}
	
	public void setConfMap(String vtid, IniFile conf) throws VPosException {
		if(log.isDebugEnabled()){
			log.debug("vtid:" + vtid);
			log.debug("conf:" + conf.getFileName());
		}
		// The first registration wins: a conf for an id already present is ignored.
		if(!confMap.containsKey(vtid.toUpperCase()))
			confMap.put(vtid.toUpperCase(), conf);
	}
	
	/***
	 * Crea los archivos primarios que contienen los datos del VPOS.
	 * @return true=archivo correctamete creado o existente / false= error en creacion del archivo
	 */
	private boolean crearArchivoConf(String vtid, String seqnum) {
        String file = path + vtid + "\\";
		try{
			boolean archGenerado = false;
			UtilFile.evaluarPath(file);

			file += vtid+ ".ini";
			File arch = new File(file);
			// A missing or zero-length file is regenerated with defaults before loading; an
			// existing non-empty file is loaded as is.
			if(!arch.exists() || arch.length() == 0){
				log.error("Archivo [" + file + "] existe con longitud 0");
				//genera los ini vaciando los existentes.
				archGenerado = generarArchivoIni(file, vtid, seqnum);
				if(!archGenerado)
					return archGenerado;
			}
			config = new IniFile(file);
		} catch (VPosException e) {
			//Evaluamos que no existe el archivo.
			if (!UtilFile.existeArchivo(file)) {
				// Reached only when the file is absent. If the file exists, false is
				// returned.
				return generarArchivoIni(file, vtid, seqnum);
			}
			log.error("error", e);
			return false;
		}
		return true;
	}
	
	private boolean crearArchivo(String vtid) {
		return crearArchivoConf(vtid, null);
	}

	private boolean crearArchivo(String vtid, String seqnum) {
		return crearArchivoConf(vtid, seqnum);
	}

	private boolean generarArchivoIni(String file, String vtid, String seqnum) {
		BufferedWriter out;
		try {
			// Opening with append set to false truncates any existing content before the defaults
			// are written.
			out = new BufferedWriter(new FileWriter(file, false));
			out.close();
			
			try {
				config = new IniFile(file);
				// The multiempresa section maps the id to seqnum, or to 1 when seqnum is null; the
				// id's own section gets empty placeholder keys.
				config.setString("multiempresa", vtid, seqnum== null?"1":seqnum);
				config.setString("multiempresa", "nombreEmpresa", "");
				config.setString("multiempresa", "localidad", "");
				config.setString("multiempresa", "rif", "");
				config.setString("multiempresa", "MarcaCargaLLaves", "0");
				config.setString(vtid, "codigo", "");
				config.setString(vtid, "seqnumber", "");
				config.setString(vtid, "seqnumberoriginal", "");
				config.setString(vtid, "pendingAdvice", "");
				config.setString(vtid, "pendingTrxExterna", "");
				config.flush();
			} catch (VPosException e1) {
				log.fatal("error", e1);
				return false;
			}
		} catch (IOException e1) {
			log.error("error", e1);
			return false;
		}
		return true;
	}
}
