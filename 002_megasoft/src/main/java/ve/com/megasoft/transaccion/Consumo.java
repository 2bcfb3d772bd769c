/*
 * Sends a Consumo, a Credito request reconfigured with transaction code 136 and type "28", which
 * also carries the operator id and logs each sequence number to a ".cons" file. The two
 * constructors differ only in whether a Pinpad is passed to Credito. Both overwrite Credito's
 * code, type, description and registration flags after the super call. preEnvio adds the
 * cid_operador field, and registrarMontoTxn appends numSeq to the seqs list.
 */
package ve.com.megasoft.transaccion;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class Consumo extends Credito {
    private static final Logger log = LogManager.getLogger(Consumo.class);
    public Consumo(String vtId, int numseq, String amount, String cvv2,
                   String cedula, String authId, Banda banda,
                   ConfiguracionVP sistConfiguracion, String idMesero,
                   String mode) throws VPosException {
        super(vtId, numseq, amount, cvv2, cedula, authId, banda,
              sistConfiguracion, "", mode);
        log.info("constructor - 1");
        if (log.isDebugEnabled()) {
            log.debug("idMesero:" + idMesero);
        }

        // These assignments come after super, so they replace whatever Credito set for the same
        // fields.
        this.transCode = 136;
        this.tipoTxn = "28";
        this.descTxn = "Consumo";
        this.registrar = false;
        this.registrarNoRev = true;
        this.idMesero = idMesero;

    }

    public Consumo(String vtId, int numseq, String amount, String cvv2,
                   String cedula, String authId, Banda banda,
                   ConfiguracionVP sistConfiguracion, String idMesero,
                   String mode, Pinpad tarjeta) throws VPosException {
        super(vtId, numseq, amount, cvv2, cedula, authId, banda,
              sistConfiguracion, "", mode, tarjeta);
        log.info("constructor - 2");
        if (log.isDebugEnabled()) {
            log.debug("idMesero:" + idMesero);
        }

        this.transCode = 136;
        this.tipoTxn = "28";
        this.descTxn = "Consumo";
        this.registrar = false;
        this.registrarNoRev = true;
        this.idMesero = idMesero;

    }

    @Override
    protected void preEnvio() throws VPosException {
        // Credito builds the full request first. The message is then fetched again, given
        // cid_operador and serialized again; without the second getRequest, the operator id would
        // be missing from reqMessage.
        super.preEnvio();
        iso = mensajeIso.getIsoCmd();
        iso.addField("cid_operador", idMesero);
        mensajeIso.setIsoCmd(iso);

        reqMessage = mensajeIso.getRequest();
    }

    @Override
    protected void registrarMontoTxn() throws VPosException {
        super.registrarMontoTxn();
        // A missing file is created with a "[consumos]" section and an empty seqs key. An
        // IOException is only logged, and the IniFile is still opened.
        if (!UtilFile.existeArchivo(fileBase + ".cons")) {
        	BufferedWriter out = null;
        	try {
        		// Create file
        		out = new BufferedWriter(new FileWriter(fileBase + ".cons", true));
        		out.write("[consumos]" + Util.NEWLINE + "seqs=");
        	} catch (IOException e) {
        		log.error("registrarMontoTxn: IOException", e);
        	} finally {
            	try {
        			if (out != null) {
        				out.close();
        			}
        		} catch (IOException e) {
        		}
            }
        }
        IniFile consumoConf = new IniFile(fileBase + ".cons");

        // Appends numSeq and a "|" to the stored list: an empty list with numSeq 12 becomes "12|",
        // then 15 makes it "12|15|".
        String consumos = consumoConf.getString("consumos", "seqs", "");
        consumoConf.setString("consumos", "seqs", consumos + numSeq + "|");
        consumoConf.flush(false);
    }
}
