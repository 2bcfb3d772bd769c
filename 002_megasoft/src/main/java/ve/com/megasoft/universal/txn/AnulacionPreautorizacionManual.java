package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Esta clase se encarga de realizar una anulación manual. Esto es introduciendo
 * todos los datos manualmente. En este caso los datos que se leen son los
 * correspondientes a una transacción de preautorización, con los cuales se
 * procede a cancelar la transacción.
 */
public class AnulacionPreautorizacionManual extends AbstractTransaccion
{

	/** Logger para esta clase */
	private static final transient Logger log = LogManager.getLogger(AnulacionPreautorizacionManual.class);
	/** Literal <code>Vpos</code> */
	protected static final String LITERAL_VPOS = "Vpos";
	/** Tipo de acci&oacute;n */
	protected transient ImagenAccion opcion;

	/** modo transaccion */
	protected transient String modoTransaccion = "0";

	/** Registro de transacci&oacute;n */
	protected transient String registroTransaccion = "";

	/** Secuencia original */
	protected final transient String secuencia;

	/** Secuencia vtid */
	protected final transient String vtid;

	/** Documento */
	protected transient String documento = "";

	/** Tarjeta Sin Enmascarar */
	protected transient String tarjetaSinEnm = "";

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Frame padre
	 * @param vpos
	 *            Objeto que representa el VPos
	 * @param configuracion
	 *            Configuraci&oacute;n general
	 * @param secuencia
	 *            N&uacute;mero de secuencia
	 * @param vtid
	 *            identificador interno de vPos
	 */
	public AnulacionPreautorizacionManual(final JFrame parent, final VPosInterna vpos,
			final ConfiguracionVU configuracion, final String monto, final String resource, final String secuencia,
			final String vtid) throws VposUniversalException
	{
		super(parent, vpos, configuracion, resource, monto, "");
		log.info("constructor");

		if (log.isDebugEnabled())
		{
			log.debug("secuencia:" + secuencia);
			log.debug("vtid:" + vtid);
		}

		// Set in the constructor so the mode is already 1 before dialogo() and accion() run.
		modo = 1;

		this.secuencia = secuencia;
		this.vtid = vtid;
	}

	/**
	 * Di&aacute;logo
	 */
	@Override
	protected void dialogo() throws VposUniversalException
	{

		// All transaction data is entered in this dialog, since no card is read.
		super.dialogo();

		if (log.isDebugEnabled())
		{
			log.debug("aceptar:" + aceptar);
		}

		if (aceptar)
		{
			parametrosAdicionales = dialogo.getParametrosAdicionales();
			if (log.isDebugEnabled())
			{
				log.debug("parametrosAdicionales:" + parametrosAdicionales);
			}

			// Additional parameters are sent only when the dialog returned some.
			if (parametrosAdicionales != null)
			{

				enviarAdicionales = true;
			}

		}
	}

	/**
	 * Procesar
	 */
	@Override
	protected void accion() throws VposUniversalException
	{
		// datos[8] is overwritten with the fixed code even when aceptar is false.
		datos[8] = "0162";

		if (log.isDebugEnabled())
		{
			log.debug("transcode:" + datos[8]);

			log.debug("datos[9]:" + datos[9]);
			log.debug("aceptar:" + aceptar);
		}

		if (aceptar)
		{

			// The card type is known only after procesar(), so the check below runs after
			// processing. A card that is not "Credito", or is of type 'V', shows a dialog and then
			// throws.
			procesar();

			actualizarDatosTarjeta();

			String tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());

			if (!"Credito".equals(tipo) || vpos.getTipoTarjeta() == 'V')
			{

				log.fatal("Tarjeta inválida para este tipo de transacción.");
				OwnOptionPane.showMessageDialog(parent,
						"Tarjeta inválida para este tipo de transacción.",
						configuracion.getTitulo(),
						JOptionPane.ERROR_MESSAGE);

				throw new VposUniversalException("Tarjeta inválida para este tipo de transacción.");

			}

			String codigo = vpos.getCodRespuesta();
			if (log.isDebugEnabled())
			{
				log.debug("codigo:" + codigo);
			}
			if (codigo == null)
			{
				codigo = "";
			}
		}
	}
}
