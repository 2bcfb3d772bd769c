package ve.com.megasoft.universal.forma;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.VPosInterna;
import ve.com.megasoft.bean.DatosProcesosCards;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.CompraFinanciamiento;
import ve.com.megasoft.universal.txn.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

/*
 * Clase que se ejecuta para las opciones del sub menu de financiamiento
 */
public class DialogoSubFinanciamiento extends DialogoMenu {
	private static final long serialVersionUID = 7131807672852987494L;
	private static final Logger log = LogManager.getLogger(DialogoSubFinanciamiento.class);

	public DialogoSubFinanciamiento(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPosInterna vpos, String monto, String[] otrosDatos, boolean reminder) throws VposUniversalException {
		super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);
		log.info("constructor");

		TimerInactividadUniversal.start();

		setResizable(false);
		pack();
		FocusHack fh = new FocusHack(this);
		fh.start();

		setVisible(mostrar);
	}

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
		nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar)) + configuracion.getTipoTarjeta(vpos.getTipoTarjeta());

		// obtener el tipo de transaccion a procesar
		String[] identificadores = determinarId();
		String tipo = identificadores[0];

		// limpiar data de comercio
		DatosProcesosCards.limpiar();

		// indicar eliminar datos de financiamiento si el tipo no empieza por 9
		if (!tipo.startsWith("9")) {
			ExtrafinanciamientoBean.setIndicaEliminar(true);
		}

		// A tipo that matches no case leaves transaccion holding its current value.
		switch (tipo) {
		// diferentes tipos de transaccion a usar
		case "902":
			transaccion = new ConsultaCreditoFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, true);
			break;

		case "913":
			transaccion = new CompraFinanciamiento(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, 140);

			break;

		}

		// Send failures are always logged, then stored in excMenu rather than thrown.
		try {
			// enviar la transaccion seleccionada
			if (transaccion != null && isTransaccion) {
				transaccion.enviar();
				montoTransaccion = transaccion.getMonto();
				buttonFlag = transaccion.isAceptar();
			}
		} catch (Exception e) {
			log.error("", e);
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
					if (tipo.trim().length() > 0)
						mensajeError = "";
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

	public String getMontoTransaccion() {
		return montoTransaccion;
	}

}
