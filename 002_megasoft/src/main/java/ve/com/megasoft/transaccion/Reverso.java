package ve.com.megasoft.transaccion;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * La clase Reverso envia el mensaje de reverso para revertir una transaccion.<br>
 * Verifica que la transacci&oacute;n reversada haya sido exitosa.<br>
 * extends Pseudo
 *
 */
public class Reverso extends Pseudo {

	/**
	 * log4j
	 */

	private static final Logger log = LogManager.getLogger(Reverso.class);




	/**
	 * Registro de la transaccion a reversar.
	 */
	protected String registro;

	/**
	 * Llama al constructor de la clase padre.
	 *
	 * @param vtId				identificador transaccional
	 * @param numseq			secuencia de la transaccion original
	 * @param sistConfiguracion	configuracion
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	public Reverso(String vtId, int numseq,ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId,sistConfiguracion);
		log.info("constructor");
		if (log.isDebugEnabled())
			log.debug("numseq:" + numseq);
		// Code 111 identifies the reversal. seqOrig keeps the sequence of the transaction being
		// reversed, which is sent as SeqNumX.
		transCode = 111;
		seqOrig = numseq;
	}

	/**
	 * Verifica que la transacci&oacute;n reversada haya sido creada exitosamente.<br>
	 * Crea un objeto ISO con formato de salida para la transacci&oacute;n
	 * REVERSO y con los datos pertenecientes a la transacci&oacute;n original.
	 *
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	@Override
	protected void preEnvio() throws VPosException {

		// The original must be found by evaluarTxnOriginal(false). A record whose tag 30 is "1" is
		// already reversed, so it is refused with "GA".
		if (this.evaluarTxnOriginal(false) == true) {
			if (Util.tagMessage(prevStr, "30").equals("1")) {
				log.error("preEnvio: transaccion reversada");
				throw new VPosException("GA");
			} else {
				try {
					// A new sequence number is taken only when getCodigo(vtId) is 0. On any
					// failure numSeq is reset to 0 and the same code is thrown again.
					if (sistConfiguracion.getCodigo(vtId) == 0)
						numSeq = obtenerSecuencia(vtId, 0);
					else {
						log.error("preEnvio: getCodigo(vtId) <> 0");
						throw new VPosException("GA");
					}
				} catch (VPosException r) {
					numSeq = 0;
					log.error("preEnvio: VPosException", r);
					throw new VPosException(r.getMessage());
				}
				iso = mensajeIso.getIsoCmd();
				iso = mensajeIso.agregarInfoTranscode(111,iso, "Reverso", sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
				// A single request carries its own SeqNum and the original's SeqNumX.
				iso.addField("Ib003", "040000");
				iso.addField("SeqNum", numSeq);
				iso.addField("SeqNumX", seqOrig);
				iso.addField("VTID", vtId);
				mensajeIso.setIsoCmd(iso);
				reqMessage = mensajeIso.getRequest();
			}
		} else {
			log.error("preEnvio: transaccion no registrada");
			throw new VPosException("GA");
		}
	}

	/**
	 * Si el mensaje ISO fue recibido continua con el procesamiento del
	 * mensaje, de lo contrario se muestra el error 'VA'<br>
	 * Una vez recibido el mensaje ISO se extrae el tipo de
	 * respuesta que se obtuvo.<br>
	 * Evalua  la respuesta entregada por el autorizador,tomando en cuenta el
	 * tipo de respuesta que se obtuvo.
	 *
	 * @exception	VPosException	manejo de excepciones de VPos
	 */
	@Override
	protected void postEnvio() throws VPosException {
		try {
			// A missing response is tracked and reported as "VA" before any record is touched.
			if (respMessage == null) {
				log.error("postEnvio: respMessage == null");
				tracker.trackerFin(transCode, "VA", "0", vtId);
				throw new VPosException("VA");
			} else {
				mensajeIso.getResponse(respMessage);
				respCode = mensajeIso.getRespCode();
				descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
				if (log.isDebugEnabled())
					log.debug(respCode);
				if (respCode.equals("00")) {
					// Only an approval "00" marks the record: the original, the last line (ending in
					// CR LF), is written again with tag 30 set to 1.
					archivoRegistroTxns.setLength(archivoRegistroTxns.length() - prevStr.length() - 2);
					archivoRegistroTxns.write((Util.modificarTags(prevStr, "30", "1") + "\r\n").getBytes());// marca la transaccion como reversada

					// se reemplaza archivo
					UtilFile.copiarArchivo(sistConfiguracion.getPath() + "archivosControl" + File.separator + "prev.txt",
							sistConfiguracion.getPath() + "vpos.txt");
				}
			}
		} catch (IOException i) {
			log.error("postEnvio: IOException", i);
			throw new VPosException("");
		} finally {
			// The record file is closed on every path. A close failure only sets codigoExcepcion
			// to "AK" and raises nothing.
			try {
				if (this.archivoRegistroTxns != null)
					this.archivoRegistroTxns.close();
			} catch (IOException i) {
				log.error("postEnvio: finally IOException", i);
				codigoExcepcion = "AK";
			}
		}
	}
}
