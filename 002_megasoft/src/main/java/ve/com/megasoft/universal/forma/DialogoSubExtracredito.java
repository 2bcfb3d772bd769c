package ve.com.megasoft.universal.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosDonacion;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.AutorizacionExtracredito;
import ve.com.megasoft.universal.txn.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialog for the extracredit submenu. Each key is mapped through transMap to a resource bundle,
 * and the bundle's window.tipo value decides which transaction is built and sent.
 */
public class DialogoSubExtracredito extends DialogoMenu {
	private static final long serialVersionUID = 7205637852541200959L;
	private static final Logger log = LogManager.getLogger(DialogoSubExtracredito.class);

	private String nameClass = null;
	private boolean opcionOpcion = false;
	private int opcionOpcionSeleccionada = -1;

	/**
	 * The inactivity timer restarts before the window is packed. Whether the dialog is shown
	 * depends on the inherited mostrar flag.
	 */
	public DialogoSubExtracredito(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPosInterna vpos, String monto, String[] otrosDatos, boolean reminder) throws VposUniversalException {
		super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);
		log.info("constructor");

		TimerInactividadUniversal.start();

		setResizable(false);
		pack();

		FocusHack fh = new FocusHack(this);
		fh.start();

		setVisible(mostrar);

	}

	@Override
	// proceso de creacion de inicio
	protected boolean initComponents() {
		titulo = "";
		return super.initComponents();
	}

	// procesa la opcion seleccionada
	protected void keyAction(char keyChar) throws VposUniversalException {
		if (log.isDebugEnabled())
			log.debug("keyChar:" + keyChar);
		boolean isTransaccion = true;

		// determinar el bundle a usar en la transaccion..
		nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar));

		// obtener el tipo de transaccion a procesar
		String[] identificadores = determinarId();
		String tipo = identificadores[0];
		String cta = identificadores[1];

		// limpiar data de comercio
		DatosProcesosCards.limpiar();

		// A tipo that matches no case leaves transaccion holding its current value.
		switch (tipo) {
		// diferentes tipos de transaccion a usar
		// case COMPRA
		case "00":
			// validacion de donacion activa
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0 && !DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO")) {
				throw new VposUniversalException("DONB");
			}

			// indicar que se debe eliminar datos del credito o financiamiento
			ExtrafinanciamientoBean.setIndicaEliminar(true);

			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;

		case "941":
			// validacion de donacion activa
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0) {
				throw new VposUniversalException("DONB");
			}
			transaccion = new ConsultaCreditoFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso);
			// conservar datos del credito o financiamiento
			ExtrafinanciamientoBean.setIndicaEliminar(false);
			break;

		case "942":
			// validacion de donacion activa
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0) {
				throw new VposUniversalException("DONB");
			}
			// autorizacion de extracredito
			transaccion = new AutorizacionExtracredito(parent, vpos, configuracion, ExtrafinanciamientoBean.getMontoOriginal(), otrosDatos[0], "ve.com.megasoft.universal.resources.bundles.AutorizacionExtracredito");

			break;

		}

		try {
			// enviar la transaccion seleccionada
			if (transaccion != null && isTransaccion) {
				transaccion.enviar();
				montoTransaccion = transaccion.getMonto();
				buttonFlag = transaccion.isAceptar();
			}
		} catch (Exception e) {
			// Missing messages and messages longer than three characters are logged with a stack
			// trace. Short codes such as "AV" or "DONB" reach excMenu without a log entry.
			if (e.getMessage() == null || e.getMessage().length() > 3) {
				log.error("", e);
			}
			excMenu = new VposUniversalException(e.getMessage());
		}

	}

	/**
	 * Obtiene el tipo y la cuenta definidos en el bundle.
	 * 
	 */
	private String[] determinarId() throws VposUniversalException {
		Locale locale = Locale.getDefault();
		String tipo = "";
		String cta = "";
		String mensajeError = "";
		// VERIFICAR LA EXISTENCIA DEL BUNDLE...
		if (!seccion.equalsIgnoreCase("transaccionespermitidas")) {
			windowAction("cmd.cancel");
			try {
				ResourceBundle recurso = IntelligentResourceBundle.getIntelligentBundle(nombreRecurso, locale);
				// NOMBRE PARA EL IDENTIFICADOR DE LA TRANSACCION
				try {
					tipo = recurso.getString("window.tipo");
				} catch (Exception e) {
					excMenu = new VposUniversalException(e.getMessage());
					// en caso de no existir el tipo de transaccion
					if (tipo.trim().length() == 0) {
						mensajeError = "Código de transacción no definido. Favor verificar archivo de recursos correspondiente.";
					}
				}
				// VERSION PARA CUENTAS
				try {
					cta = recurso.getString("window.cta");
				} catch (Exception e) {
					cta = "";
				}
				if (cta.trim().length() == 0)
					cta = "-1";

			} catch (Exception e) {
				excMenu = new VposUniversalException(e.getMessage());
				mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			}
		}

		// encontro un error no controlado
		if (mensajeError.length() > 0) {
			log.error("error", excMenu);
			OwnOptionPane.showMessageDialog(this, mensajeError, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
			throw new VposUniversalException("AV");
		}

		String[] retorno = new String[2];
		retorno[0] = tipo;
		retorno[1] = cta;

		return retorno;

	}

	/**
	 * Returns {window.transcode, tipo, error message, window.swipe}. Entries that could not be
	 * read stay null, and tipo becomes "" when window.tipo is absent. A dialog is shown only when
	 * the bundle itself cannot be loaded.
	 */
	private String[] validarRecurso(String nombreRecurso, Locale locale) {
		String mensajeError = "";
		String tipo = "";

		String[] retorno = new String[4];

		try {
			ResourceBundle recurso = IntelligentResourceBundle.getIntelligentBundle(nombreRecurso, locale);
			// NOMBRE PARA EL IDENTIFICADOR DE LA TRANSACCION
			tipo = recurso.getString("window.tipo");

			// codigo de transaccion
			try {
				retorno[0] = recurso.getString("window.transcode");
			} catch (Exception e) {
				// en caso de no existir el tipo de transaccion
				if (tipo.trim().length() == 0) {
					mensajeError = "Código de transacción no definido. Favor verificar archivo de recursos correspondiente.";
				}
			}
			// indicador de deslizado de tarjeta
			try {
				retorno[3] = recurso.getString("window.swipe");
			} catch (Exception e) {
				mensajeError = "";
			}

		} catch (Exception e) {
			log.error("error", e);
			mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
		}

		// FORMATEAR RETORNO
		retorno[1] = String.valueOf(tipo);
		retorno[2] = mensajeError;

		return retorno;
	}

	public String getMontoTransaccion() {
		return montoTransaccion;
	}

	public AbstractTransaccion getT() {
		return transaccion;
	}

	public String getNameClass() {
		return nameClass;
	}

	public boolean isOpcionOpcion() {
		return opcionOpcion;
	}

	public int getOpcionOpcionSeleccionada() {
		return opcionOpcionSeleccionada;
	}

}
