/*
 * Handles the void of a pre-authorization from a card that is read. dialogo puts the sequence and
 * vtid into datos, loads pending amounts, opens a card-reading window and rejects cards flagged
 * AAC or TC. It then takes the amount from the reader, derives the check digits from the masked
 * card and runs super.dialogo. accion always sends a Credito that shares datos and modo, shows
 * dialogs for two error markers, and then sets the print flag.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Util;

/**
 * Esta clase representa una transacci&oacute;n especial de anulaci&oacute;n de
 * preautorizaci&oacute;n
 */
public class AnulacionPreautorizacionEspecial extends AbstractTransaccion
{

	/** Logger para esta clase */
	private static final transient Logger log = LogManager.getLogger(AnulacionPreautorizacionEspecial.class);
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
	public AnulacionPreautorizacionEspecial(final JFrame parent, final VPosInterna vpos,
			final ConfiguracionVU configuracion, final String monto, final String resource, final String secuencia,
			final String vtid) throws VposUniversalException
	{
		// The resource and amount come from the caller, and the cedula goes up empty.
		super(parent, vpos, configuracion, resource, monto, "");
		log.info("constructor");

		if (log.isDebugEnabled())
		{
			log.debug("secuencia:" + secuencia);
			log.debug("vtid:" + vtid);
		}

		this.secuencia = secuencia;
		this.vtid = vtid;
	}

	/**
	 * Di&aacute;logo
	 */
	@Override
	protected void dialogo() throws VposUniversalException
	{
		actualizarDatosTarjeta();

		// resource is saved here and restored just before super.dialogo, so that call gets the
		// bundle that was set when this method began.
		String tmpResource = resource;

		// Asignar el n&uacute;mero de Secuencia al arreglo
		datos[7] = secuencia;

		// Transcode
		datos[8] = vtid;

		if (log.isDebugEnabled())
		{
			log.debug("es anulación");
			log.debug("modoTransaccion:" + modoTransaccion);
		}

		// leerMontosPendiente returns its failure instead of throwing it, and a non-null result is
		// wrapped as the cause.
		Exception exc = leerMontosPendiente();
		if (exc != null)
		{
			throw new VposUniversalException(exc);
		}

		LecturaBanda clase = new LecturaBanda(vpos,
				0,
				montoRecibido,
				parent);
		opcion = new ImagenAccion(parent,
				"Anulación de Preautorización",
				ConfiguracionVU.iDesliceChip,
				clase,
				configuracion.getTop(),
				configuracion.getLeft());

		// On timeout the card process is removed, with any error there ignored, before "AM" is
		// thrown.
		if (TimerInactividadUniversal.isIndTimeInactividad())
		{
			try
			{
				vpos.removeCardProcess();

			}
			catch (Exception e)
			{
				// No hay nada que capturar.
			}
			throw new VposUniversalException("AM");
		}

		if (opcion.getExcActivacion() != null)
		{
			log.fatal("error, lanza una excepción previa",
					opcion.getExcActivacion());
			throw new VposUniversalException(opcion.getExcActivacion()
					.getMessage());
		}

		// A card flagged AAC or TC aborts with that flag as the message. When both flags are set,
		// TC wins.
		if ((vpos.getBanda().isAAC()) || (vpos.getBanda().isTC()))
		{
			String codRet = "AAC";
			if (vpos.getBanda().isTC())
			{
				codRet = "TC";
			}
			throw new VposUniversalException(codRet);
		}

		// The amount read by LecturaBanda replaces the one given to the constructor.
		montoRecibido = ((LecturaBanda) opcion.getClase()).getMontoRecibido();
		// Actualizar los datos en la ventana

		actualizarDatosTarjeta();

		// The check digits are the last four characters of the masked card number; for example, a
		// masked number ending in 4321 gives "4321".
		String tarjetaAnulacion = Util.enmascararNumeroTarjeta(vpos
				.getNumeroTarjeta());
		if (log.isDebugEnabled())
		{
			log.debug("tarjetaAnulacion:" + tarjetaAnulacion);
		}
		digitosChequeo = tarjetaAnulacion
				.substring(tarjetaAnulacion.length() - 4);

		resource = tmpResource;

		super.dialogo();

		if ((TimerInactividadUniversal.isIndTimeInactividad()) || (!aceptar))
		{
			try
			{
				vpos.removeCardProcess();

			}
			catch (Exception e)
			{
				// No hay nada que capturar.
			}
			if (TimerInactividadUniversal.isIndTimeInactividad())
			{
				throw new VposUniversalException("AM");
			}
			// A user cancel ends with an exception whose message is empty.
			throw new VposUniversalException("");
		}
		// datos[4] is set to "162" only once the dialog has been accepted.
		datos[4] = "162";

		if (log.isDebugEnabled())
		{
			log.debug("aceptar:" + aceptar);
		}

		// aceptar is always true at this point, because the false case threw above.
		if (aceptar)
		{
			vpos.setDigitosChequeo(digitosChequeo);
		}
	}

	/**
	 * Procesar
	 */
	@Override
	protected void accion() throws VposUniversalException
	{

		if (log.isDebugEnabled())
		{
			log.debug("aceptar:" + aceptar);
		}

		if (aceptar)
		{

			AbstractTransaccion trans;

			if (log.isDebugEnabled())
			{
				char t = vpos.getTipoTarjeta();
				log.debug("vpos.getTipoTarjeta():" + t);
				log.debug("configuracion.getTipoTarjeta(vpos.getTipoTarjeta()):"
						+ configuracion.getTipoTarjeta(t));
			}

			try
			{

				// Credito is used whatever the card type is, and the type lookup above only feeds
				// the debug log.
				trans = new Credito(parent,
						vpos,
						configuracion,
						montoRecibido,
						"",
						resource);

				trans.setModo(modo);
				trans.datos = this.datos;
				trans.accion();

			}
			catch (VposUniversalException e)
			{
				log.fatal("error", e);

				String error = e.getMessage();

				if (error.indexOf("ERROR_GA") >= 0)
				{
					OwnOptionPane.showMessageDialog(parent,
							"Identificación de empresa o número de secuencia inválidos.",
							"Vpos",
							JOptionPane.ERROR_MESSAGE);
				}
				else if (error.indexOf("ERROR_MJ") >= 0)
				{

					OwnOptionPane.showMessageDialog(parent,
							"La tarjeta no corresponde al número de secuencia indicado",
							"Vpos",
							JOptionPane.ERROR_MESSAGE);
				}

				else
				{
					throw e;
				}
			}
			// The print flag is set after success and also after either of the two errors that are
			// shown as dialogs.
			setFlagImpresion(true);

		}
	}
}
