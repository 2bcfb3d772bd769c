/*
 * Writes the store, id, vtId and sequence number given at construction into the system
 * configuration of vpos when ejecutar runs. Each value is copied only when it is actually given.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class AutoConfig extends
		AbstractOpcion {
	private static final Logger	log	= LogManager.getLogger(AutoConfig.class);

	private String tienda;

	private String vtid;

	private String id;

	private int seqnum;

	public AutoConfig(JFrame parent,
			ConfiguracionVU ppconfiguracion, String tienda, String vtid,
			String id, int seqnum)
			throws VposUniversalException {
		super( parent,
				ppconfiguracion,
				"",
				"");
		log.info("constructor");
		if (log.isDebugEnabled()) {
			log.debug("tienda:"
					+ tienda);
			log.debug("vtid:"
					+ vtid);
			log.debug("id:"
					+ id);
			log.debug("seqnum:"
					+ seqnum);
		}
		this.tienda = tienda;
		this.vtid = vtid;
		this.id = id;
		this.seqnum = seqnum;
	}

	@Override
	protected void ejecutar()
			throws VposUniversalException {
		try {
			// Null or empty strings leave the current setting untouched, so a caller can update
			// one field alone.
			if (tienda != null
					&& tienda.length() > 0) {
				vpos.getSistConfiguracion().setTienda(tienda);
			}
			if (id != null
					&& id.length() > 0) {
				vpos.getSistConfiguracion().setId(id);
			}
			if (vtid != null
					&& vtid.length() > 0) {
				vpos.getSistConfiguracion().setVtId(vtid);
			}
			// A zero or negative seqnum counts as not given; for example, seqnum 0 keeps the
			// stored sequence.
			if (seqnum > 0) {
				vpos.getSistConfiguracion().setSeqnum(seqnum);
			}
		} catch (VPosException e) {
			log.error("error",
					e);
			// Setter failures are logged and wrapped with their cause kept.
			throw new VposUniversalException(
					e.getMessage(),
					e);
		}
	}
}
