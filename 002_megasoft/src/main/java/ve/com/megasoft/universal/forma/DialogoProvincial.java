package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import ve.com.megasoft.universal.opcion.CompraFinanciamientoFront;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;

/**
 * Framework Universal.
 * 
 */
public class DialogoProvincial extends DialogoMenu {

	private static final long serialVersionUID = -1229373614292781472L;
	private static final Logger log = LogManager.getLogger(DialogoProvincial.class);

	/**
	 * Menu type that is offered only when the card type is 'C'.
	 */
	private static final String TIPO_FINANCIADO = "consultafinanciamientoplatco";

	protected String claseOpcion = null;

	private boolean opcionOpcion = false;

	private int opcionOpcionSeleccionada = -1;

	/**
	 * Constructor del menu de transacciones.
	 * 
	 * @param parent
	 *            - instancia de JFrame sobre la cual se despliega este dialogo.
	 * @param modal
	 *            - valor de T/F indicando si este componente debe desplegarse en modo modal.
	 * @param configuracion
	 *            - instancia de {@see ConfiguracionVU} que posee la configuracion de la transaccion
	 * @param seccion
	 *            - seccion de la configuracion con las opciones del menu
	 * @param vpos
	 *            - el procesador Vpos que se va a usar para la transacción
	 * @param monto
	 *            - el monto a usar para la transacción
	 * @param otrosDatos
	 *            - un array de String que contiene cualquier otra informacion adicional que se
	 *            desee en la pantalla.
	 * @param reminder
	 *            - valor de T/F que se pasa al dialogo base.
	 * @throws VposUniversalException
	 */
	public DialogoProvincial(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPosInterna vpos,
			String monto, String[] otrosDatos, boolean reminder) throws VposUniversalException {
		// Parameters passed on to DialogoMenu. The final true is an extra flag for the base class.
		super(parent, modal, configuracion, seccion, vpos, monto, otrosDatos, reminder, true);

		log.info("constructor");
		TimerInactividadUniversal.start();
		setResizable(false);
		FocusHack fh = new FocusHack(this);
		fh.start();
		pack();
		// Visibility follows the base class's mostrar flag.
		setVisible(mostrar);

	}

	/**
	 * Metodo para inicializar los componentes de este dialogo
	 * 
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	protected boolean initComponents() {

		String tecla = null;
		// base starts at 75 and grows by 5 per configured factor, and totalBase = base * max. For
		// example, factor 2 and max 4 give base 85 and totalBase 340.
		int indice = 0, base = 75, columnas = 0, totalBase = 0;
		boolean retorno = true;

		init();

		setTitle(titulo);

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {

				if (log.isDebugEnabled()) {
					log.debug("configuracion.isSystemTrayActive():" + configuracion.isSystemTrayActive());
				}

				if (configuracion.isSystemTrayActive()) {
					windowAction("cmd.hide");
				} else {
					windowAction("cmd.cancel");
				}
			}
		});

		int cantProd = configuracion.getNroProducto(seccion);
		// Returning here also avoids dividing by zero when computing the button width below.
		if (cantProd == 0) { // caso base para evitar error
			log.error("AG");
			excMenu = new VposUniversalException("AG");
			// se coloca en false porque vino de transacciones permitidas
			return false;
		} else {
			max = configuracion.getMaxCol();
			base += (configuracion.getFactor() * 5);
			totalBase = base * max;
			int baseButton = totalBase / (cantProd > max ? max : cantProd);

			String tipo = "";
			for (int index = 0; index < cantProd; index++) {
				tipo = configuracion.getTipoTxn(seccion, "tipo" + index);

				// The financed option is skipped for cards other than 'C'. indice does not
				// advance, so botones stays contiguous, but the image is still picked by the
				// configuration position index.
				if (tipo.equalsIgnoreCase(TIPO_FINANCIADO) && vpos.getTipoTarjeta() != 'C') {
					// No mostrar esta opcion si no es una tc
				} else {

					// Leer la tecla asignada al tipo de transaccion
					tecla = configuracion.getTecla(seccion, "tecla" + index);

					// Guardar la transaccion en el mapa
					if (!transMap.containsKey(tecla)) {
						transMap.put(tecla, tipo);
					}

					int sizeHeight = configuracion.getBotonMenuHeight();
					int sizeWidth = configuracion.getBotonMenuWidth();

					ImageIcon iconoOriginal = ConfiguracionVU.hmImagenes.get(seccion)[index];
					ImageIcon iconoEscalado = new ImageIcon(iconoOriginal.getImage().getScaledInstance(sizeWidth, sizeHeight, Image.SCALE_SMOOTH));
					AppJButton iconButton = new AppJButton(iconoEscalado);
					
					iconButton.setPreferredSize(new Dimension(sizeWidth, sizeHeight));
					// The button's position in botones lets the arrow keys find its neighbours.
					iconButton.setIndex(indice);
					botones.add(indice, iconButton);
					botones.get(indice).setBackground(Color.WHITE);
					jContentPane.add(botones.get(indice));

					botones.get(indice).setName(tecla);
					botones.get(indice).addKeyListener(new KeyAdapter() {

						@Override
						public void keyPressed(KeyEvent e) {
							try {
								int key = e.getKeyCode();
								if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_UP
										|| key == KeyEvent.VK_DOWN) {
									moveFocus(key, ((AppJButton) e.getSource()).getIndex());
								} else {
									keyPressedAction(e.getKeyChar());
								}
							} catch (VposUniversalException e1) {
								log.fatal("error", e1);
								excMenu = e1;
							}
						}

						// The buttons form a grid of max columns, so up and down move by max. For
						// example, with max 3, index 4 goes up to 1 and down to 7 if that index
						// exists. A move off the edge does nothing.
						private void moveFocus(int key, int index) {
							switch (key) {
							case KeyEvent.VK_LEFT:

								if (index > 0)
									botones.get(index - 1).requestFocus();
								break;

							case KeyEvent.VK_RIGHT:
								if ((index + 1) < botones.size())
									botones.get(index + 1).requestFocus();

								break;
							case KeyEvent.VK_UP:
								if ((index - max) >= 0)
									botones.get(index - max).requestFocus();
								break;

							case KeyEvent.VK_DOWN:
								if ((index + max) < botones.size())
									botones.get(index + max).requestFocus();
								break;
							}
						}
					});

					botones.get(indice).addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								// The button name holds its menu key. Only the first character is
								// used.
								char tecla = ((JButton) e.getSource()).getName().charAt(0);
								keyPressedAction(tecla);
							} catch (VposUniversalException e1) {
								log.fatal("error", e1);
								excMenu = e1;
							} catch (RuntimeException e1) {
								log.fatal("error", e1);
								e1.getMessage();
							}
						}
					});
					indice++;
				}
			}

			if (indice == 0) {
				excMenu = new VposUniversalException("AG");
				retorno = false;
			} else {

				// With exactly one configured product, its key (the last one read) is fired as if
				// pressed, and false is returned.
				if (cantProd == 1) {
					try {
						// se toma la primera tecla encontrada para que funcione como si
						// la hubieran presionado
						retorno = false;
						keyAction(tecla.charAt(0));
					} catch (VposUniversalException e) {
						log.fatal("error", e);
						excMenu = e;
					}
				}
				// Columns = min(visible buttons, max). Rows grow as needed.
				columnas = indice > max ? max : indice;

				jContentPane.setLayout(new GridLayout(0, columnas));
				jContentPane.setBackground(Color.WHITE);

				initMensaje(totalBase);
				end();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}
		return retorno;
	}

	/**
	 * Ejecuta la accion para el caracter presionado por el usuario.
	 * 
	 * @param keyChar
	 *            char representando la tecla para el menu presionada por el usuario.
	 * @throws VposUniversalException
	 *             cualquier excepcion ocurrida durante el proceso.
	 */
	@Override
	protected void keyAction(char keyChar) throws VposUniversalException {

		// Cleared for cases that do not go through enviar below.
		boolean isTransaccion = true;

		// Bundle name = package prefix + the type mapped to the key + the card-type suffix from
		// the configuration.
		nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + transMap.get(String.valueOf(keyChar))
				+ configuracion.getTipoTarjeta(vpos.getTipoTarjeta());

		String[] identificadores = determinarId();
		String tipo = identificadores[0];
		String cta = identificadores[1];
		
		// Limpiar los datos de procesos de tarjetas
		DatosProcesosCards.limpiar();
		
		// Types starting with "9" are extrafinanciamiento. Any other type flags that bean for
		// clearing.
		if (!tipo.startsWith("9")) {
			// limpiar bean extrafinanciamiento si no es una transaccion de extrafinanciamiento
			ExtrafinanciamientoBean.setIndicaEliminar(true);
		}
		
		switch (tipo) {

		// Financiamiento
		case "902":
			// Financiamiento standar platco
			if (DatosDonacion.isOpcionesActivas()  && DatosDonacion.getDbMontoDonacion() > 0) {
				// Si no tiene La transacción de exoneración  no proceso la compra
				if (!DatosDonacion.getTransAutorizadas().contains("EXTRAFINANC_PLATCO")) {
					throw new VposUniversalException("DONB");
				}
			}
			// otrosDatos must have at least one element. Element 0 is the cedula here and is
			// passed to Credito and Debito below.
			vpos.setCedula(otrosDatos[0]);
			CompraFinanciamientoFront opPlatco = new CompraFinanciamientoFront(parent, vpos, adicional);
			opPlatco.procesar();
			// modifico el flag de transaccion para no tratarlo como una transacción
			isTransaccion = false;
			break;
			
		// Transacción de crédito:
		case "00":
			// excepción de donación
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0) {
				// Si no tiene La transacción de exoneración  no proceso la compra
				if (!DatosDonacion.getTransAutorizadas().contains("COMPRA_CREDITO")) {
					throw new VposUniversalException("DONB");
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;

		// Transacción de Débito:
		case "1":
			// excepción de donación
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0) {
				// Si no tiene La transacción de exoneración  no proceso la compra
				if (!DatosDonacion.getTransAutorizadas().contains("COMPRA_DEBITO")) {
					throw new VposUniversalException("DONB");
				}
			}
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;
		case "207":
			// excepción de donación
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0) {
				// Si no tiene La transacción de exoneración  no proceso la compra
				if (!DatosDonacion.getTransAutorizadas().contains("LEALTAD_CREDITO_PROVIMILLAS")) {
					throw new VposUniversalException("DONB");
				}
			}
			transaccion = new Credito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, vpos.getVtId());
			break;
		case "208":
			// excepción de donación
			if (DatosDonacion.isOpcionesActivas() && DatosDonacion.getDbMontoDonacion() > 0) {
				// Si no tiene La transacción de exoneración  no proceso la compra
				if (!DatosDonacion.getTransAutorizadas().contains("LEALTAD_DEBITO_PROVIMILLAS")) {
					throw new VposUniversalException("DONB");
				}
			}
			transaccion = new Debito(parent, vpos, configuracion, adicional, otrosDatos[0], nombreRecurso, "", vpos.getVtId());
			break;

		// Unknown types store AV in excMenu and return without sending.
		default:
			log.error("AV");
			transaccion = null;
			isTransaccion = false;
			excMenu = new VposUniversalException("AV");
			return;
		}

		// Enviar la transaccion:
		try {
			// montoTransaccion and buttonFlag change only after a successful send. Failures are
			// stored in excMenu, not thrown.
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
	 * Metodo para determinar los valores asociados al menu que aparece en pantalla.
	 * 
	 * @return String[] con los valores de "tipo" y "cta" a usar luego por transaccion.
	 * @throws VposUniversalException
	 */
	private String[] determinarId() throws VposUniversalException {
		Locale locale = Locale.getDefault();
		String tipo = "", cta = "", mensajeError = "";

		// Lectura del tipo inicial:
		if (!seccion.equalsIgnoreCase("transaccionespermitidas")) {
			windowAction("cmd.cancel");
			try {
				ResourceBundle recurso = IntelligentResourceBundle.getIntelligentBundle(nombreRecurso, locale);
				try {
					tipo = recurso.getString("window.tipo");
				} catch (Exception e) {
					excMenu = new VposUniversalException(e.getMessage());
					if ((tipo.trim()).length() == 0) {
						mensajeError = "Código de transacción no definido. " + "Favor verificar archivo de recursos correspondiente.";
					}
				}
				try {
					cta = recurso.getString("window.cta");
				} catch (Exception e) {
					cta = "";
				}
				// A missing or blank cta becomes "-1".
				if (cta.trim().length() == 0) {
					cta = "-1";
				}
			} catch (Exception e) {
				excMenu = new VposUniversalException(e.getMessage());
				mensajeError = "Transacción no definida. " + "Favor verificar archivo de recursos correspondiente.";
			}
		}
		// Mostrar error:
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

	public AbstractTransaccion getT() {
		return transaccion;
	}

	public boolean isOpcionOpcion() {
		return opcionOpcion;
	}

	public int getOpcionOpcionSeleccionada() {
		return opcionOpcionSeleccionada;
	}
}
