/*
 * Builds one labelled input row of a form from resource-bundle keys prefixed with the component
 * id, and adds it to a GridBag panel at row posF. The constructor reads the attributes first.
 * Unless the field is hidden and has no special-value entry, it then creates the widget by type (a
 * masked text field, number formatters for currency types, or a combo), applies any special-value
 * action keyed by the field's campo name, and places the label and widget on the panel. Clicking
 * an enabled text field or pressing Enter in it opens the virtual keyboard around the shared
 * inactivity timer. The input verifiers check format, minimum length and an expected fixed value,
 * and report through the shared notification object.
 */
package ve.com.megasoft.biopago.forma;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.biopago.bean.DataCMDBiopago;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.AppJPasswordField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.KeyboardEventHandler;
import ve.com.megasoft.universal.forma.TecladoVirtual;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Util;

public class JDatoTeclado extends JDatoBasico {
	private static final long serialVersionUID = 4695847241194568366L;

	private static final Logger log = LogManager.getLogger(JDatoTeclado.class);
		
	protected JFrame parent;	
	
	/**
	 * Stays null until setParent is called. The keyboard handlers and the verifier call
	 * windowAction on it when the inactivity flag is set, so setParent must run before the user
	 * interacts with the field.
	 */
	private DialogoSolicitudTeclado parentDialogo;
	protected TecladoVirtual tvTeclado = null;
	
	/**
	 * Passed to TecladoVirtual.getInstance. It is 6 for "alfanumerico", 3 for currency types and 2
	 * for every other type.
	 */
	private int tipoTeclado = 2;
	
	public JDatoTeclado(javax.swing.JFrame parent, ResourceBundle resources, int id, 
			int posF, JPanel jpComponente,Map<String,CamposEspeciales> valoresEspecialesCampos,
			DataCMDBiopago dataCMDBiopago, JNotificacion mensajes) throws VPosException {
		super();			
		try {
			// If the configuration singleton cannot be obtained, the constructor returns with no
			// fields set and nothing added to the panel.
			configuracion = ConfiguracionVU.getInstance();
		} catch (Exception e) {
			return;
		}
		boolean condicion = true;

		this.parent = parent;
		this.resources = resources;
		this.id = id;
		this.posF = posF;
		this.jpComponente = jpComponente;
		this.valoresEspecialesCampos = valoresEspecialesCampos;
		this.dataCMDBiopago=dataCMDBiopago;
		this.mensajes=mensajes;
		
		// inicializar los atributos que traen los componentes
		initAtributos();

		// condicion stays true when there is no special-values map, so a field that is not visible
		// is still built in that case. With a map, a hidden field is built only if the map has its
		// campo, and also validar when validarCampo is -1. Example: visible=false, map contains
		// campo, validarCampo=0 gives true, so the widget is created.
		if (this.valoresEspecialesCampos != null) {
			if (this.validarCampo == -1) {
				condicion = !this.visible
						&& this.valoresEspecialesCampos.containsKey(this.campo)
						&& this.validar;
			} else {
				condicion = !this.visible
						&& this.valoresEspecialesCampos
								.containsKey(this.campo);
			}
		}

		// para los componentes con visible por atributo = no
		if (!this.visible && !condicion) {
			// Hidden fields that are not built get "0" (numeric) or "" as both their value and
			// default. valValue is the value validarCampoTexto later requires.
			if (this.tipo.equals("numerico")) {
				this.valValue = "0";
				this.valorDefecto = "0";
				this.visible = false;
			} else {
				this.valValue = "";
				this.valorDefecto = "";
				this.visible = false;
			}
		} else {
			// inicializar los componentes y visualizarlos en el formulario
			etiqueta = new JLabel();

			initMascara();

			initComponente();
		}
	}

	/***************************************************************************
	 * @Method: initAtributos
	 * @description: inicializar los atributos que vienen desde el archivo de
	 *               configuración, para cada componente
	 **************************************************************************/
	protected void initAtributos() {
		// A missing ".type" key throws before size, minsize, longitud and condicional are read, so
		// those keep their prior values and tipo defaults to "numerico".
		try {
			this.tipo = resources.getString(this.id + ".type").toLowerCase();
			this.size = this.initAtributo(1, "size");
			this.minsize = this.initAtributo(1, "minsize");
			this.longitud = this.initAtributo(0, "longitud");
			this.condicional = this.initAtributo(0, "condicional");
		} catch (Exception e1) {
			this.tipo = "numerico";
		}
		try {
			// Falls back to the ".label" key. If that key is missing too, the
			// MissingResourceException leaves the constructor.
			this.campo = resources.getString(this.id + ".campo");
		} catch (Exception e) {
			this.campo = resources.getString(this.id + ".label");
		}
		this.visible = (this.initAtributo(1, "visible") != 0);
		this.validar = (this.initAtributo(1, "validar") != 0);
		this.editar = (this.initAtributo(1, "editar") != 0);
		try {
			this.valorDefecto = resources.getString(this.id + ".valorxdefecto");
		} catch (Exception e) {
			this.valorDefecto = "";
		}
	}

	/***************************************************************************
	 * @Method: initMascara
	 * @description: según el tipo del campo se inicializa el componente o la
	 *               mascara del componente
	 **************************************************************************/
	protected void initMascara() throws VPosException {

		char caracter;
		// The branch order decides the widget: notificacion, multiple and combo-campo first. Any
		// type not containing "moneda" gets a mask, and the remaining types (such as "moneda" or
		// "moneda0") get number formatters.
		if (this.tipo.equals("notificacion")) {
			this.jCampo = new AppJFormattedTextField();
		} else if (this.tipo.equals("multiple")) {
			this.initCombo();
			this.jCampo.setInputVerifier(new FormattedComboFieldVerifier());
		} else if (this.tipo.equals("combo-campo")) {
			this.jCampo = new AppJComboBox();
		} else if (this.tipo.indexOf("moneda") < 0
				&& this.tipo.indexOf("moneda0") < 0) {
			this.jCampo = new AppJFormattedTextField();
			// In a MaskFormatter pattern '*' accepts any character and '#' accepts only digits.
			// The chosen character is handed to initStringMascara to build the pattern.
			caracter = '*';
			if (this.tipo.equals("numerico")) {
				caracter = '#';
			}
			try {
				this.mascara = new MaskFormatter(initStringMascara(caracter));
			} catch (ParseException ex) {
			}
			// Overwrite mode makes each typed character replace a mask placeholder instead of
			// being inserted.
			this.mascara.setOverwriteMode(true);
			this.mascara.install((JFormattedTextField) this.jCampo);
			if (this.tipo.equals("alfanumerico")) {
				tipoTeclado = 6;
			}

			((AppJFormattedTextField) this.jCampo).setText(valorDefecto);
			rellenarCampos();
			this.jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		} else {
			tipoTeclado = 3;
			this.jCampo = new AppJFormattedTextField();
			// The shared amount format is cloned twice, so that each formatter owns its own
			// DecimalFormat and setting limits does not touch the configured instance.
			DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP
					.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid(false);
			formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto()
					.clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);

			// "moneda" needs at least 0.01, while other currency types allow 0. Both are capped at
			// mtoMaximoPermitido.
			if (this.tipo.equals("moneda")) {
				dnFormat.setMinimum(new Double(0.01));
			} else {
				dnFormat.setMinimum(new Double(0));
			}
			dnFormat.setMaximum(mtoMaximoPermitido);
			dnFormat.setAllowsInvalid(false);

			if (this.tipo.equals("moneda")) {
				enFormat.setMinimum(new Double(0.01));
			} else {
				enFormat.setMinimum(new Double(0));
			}
			enFormat.setMaximum(mtoMaximoPermitido);
			// The second formatter commits on every valid edit, so the field's value follows the
			// text as it is typed.
			enFormat.setOverwriteMode(true);
			enFormat.setCommitsOnValidEdit(true);
			// In the two-argument constructor the first formatter is the default and the second is
			// the display formatter.
			this.currFactory = new DefaultFormatterFactory(dnFormat,
					enFormat);
			((AppJFormattedTextField) this.jCampo)
					.setFormatterFactory(this.currFactory);
			((AppJFormattedTextField) this.jCampo).setText(valorDefecto);
			rellenarCampos();
			this.jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		}
		// Keyboard, mouse, focus and key listeners are attached only to text fields. Combos
		// created by initCombo get none of them here.
		if (this.jCampo != null &&
				!(this.jCampo instanceof AppJComboBox)) {			
			((AppJFormattedTextField) this.jCampo)
				.addActionListener(new ActionListener() {
					// Enter fires this. The inactivity timer is cancelled while the virtual
					// keyboard is open. After getInstance returns, an inactivity flag closes the
					// owning dialog with "cmd.cancel", and otherwise the timer restarts.
					public void actionPerformed(ActionEvent e) {
						if (jCampo.isEnabled()) {
							if (KeyboardEventHandler.isOnTime(configuracion)) {
								TimerInactividadUniversal.cancel();
								
								tvTeclado = TecladoVirtual.getInstance(
										parent, true,
										configuracion,
										label,
										tipoTeclado,
										((JFormattedTextField) jCampo),
										mascara);
							
								if (TimerInactividadUniversal.isIndTimeInactividad()) {
										TimerInactividadUniversal.cancelTV();
										parentDialogo.windowAction("cmd.cancel");
								}
								else {
									TimerInactividadUniversal.init();
								}
							}
						}
					}

				});
			
			// A click follows the same keyboard flow as Enter. The other mouse events are ignored.
			jCampo.addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent e) {
					if (jCampo.isEnabled()) {

						if (KeyboardEventHandler.isOnTime(configuracion)) {
							TimerInactividadUniversal.cancel();
							
							tvTeclado = TecladoVirtual.getInstance(
									parent, true,
									configuracion,
									label,
									tipoTeclado,
									((JFormattedTextField) jCampo),
									mascara);
							
							if (TimerInactividadUniversal.isIndTimeInactividad()) {
									TimerInactividadUniversal.cancelTV();
									parentDialogo.windowAction("cmd.cancel");
							}
							else {
								TimerInactividadUniversal.init();
							}
						}
					}
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

			});
			if (this.tipo.indexOf("moneda") >= 0
					|| this.tipo.indexOf("moneda0") >= 0) {

				// Currency fields swap formatters on focus changes: a provisional amount mask on
				// gain and the final mask on loss. The text is read before each swap and written
				// back after it, so the entered amount carries over.
				jCampo.addFocusListener(new FocusListener() {

					public void focusGained(FocusEvent e) {
						String texto = ((AppJFormattedTextField) jCampo)
								.getText();
						armarMascaraMontoProvisional();
						((AppJFormattedTextField) jCampo).setText(texto);
					}

					public void focusLost(FocusEvent e) {
						if (((AppJFormattedTextField) jCampo).getText().length() != 0) {
							String texto = ((AppJFormattedTextField) jCampo)
									.getText();
							armarMascaraMonto();
							((AppJFormattedTextField) jCampo).setText(texto);
							// If writing the text back leaves the field empty, the field is set to
							// "1".
							if (((AppJFormattedTextField) jCampo).getText().length() == 0) {
								((AppJFormattedTextField) jCampo).setText("1");
							}

						}

						// An empty field still gets the final amount mask when focus leaves, so it
						// is never left with the provisional one.
						if (((AppJFormattedTextField) jCampo).getText().length() == 0
								) {
							armarMascaraMonto();
						}

					}
				});
			}
			jCampo.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {

					char caracter = e.getKeyChar();

					// In numeric and currency fields only digits and a comma get through. Every
					// other typed character is consumed.
					if ((tipo.equals("numerico") || tipo.indexOf("moneda") >= 0)
							&& !((caracter >= '0') && (caracter <= '9')) && !(caracter == ',')) {
						e.consume();
					} else {
						// Accepted keystrokes restart the inactivity timer. Fields of any other
						// type accept every character.
						TimerInactividadUniversal.init();
					}
				}

				public void keyPressed(KeyEvent e) {
					int key = e.getKeyCode();
					switch (key) {
					// Backspace on non-empty text and the Clear key both raise contClean, and the
					// timer is restarted only while the count is below maxClean. Example: with
					// maxClean 3, the first two clears restart it and the third does not.
					case KeyEvent.VK_BACK_SPACE:
						if (jCampo instanceof AppJFormattedTextField) {
							String text = ((AppJFormattedTextField) jCampo)
									.getText();

							if (text.length() != 0) {
								contClean++;
								if (contClean < maxClean) {
									TimerInactividadUniversal.init();
								}
							}

						}
						break;
					case KeyEvent.VK_CLEAR:
						contClean++;
						if (contClean < maxClean) {
							TimerInactividadUniversal.init();
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private void initComponente() {
		if (valoresEspecialesCampos != null
				&& valoresEspecialesCampos.containsKey(this.campo)) {

			CamposEspeciales ce = valoresEspecialesCampos
					.get(this.campo);
			switch (ce.getAccion()) {
			// Actions 0 and 3 preset the text. Action 0 also disables the field and removes its
			// verifier, so the value is fixed and never checked.
			case 0:
			case 3:
				((AppJFormattedTextField) jCampo).setText(ce.getValor());
				if (ce.getAccion() == 0) {
					jCampo.setEnabled(false);
					jCampo.setInputVerifier(null);
				}
				break;
			// validarCampoTexto will reject any text that does not match this value, ignoring
			// case.
			case 1:
				this.valValue = ce.getValor();
				break;
			case 2:
				// The widget is replaced by a combo whose items pair the comma-separated
				// descriptions and values by position. If there are fewer descriptions than
				// values, nextToken throws NoSuchElementException.
				jCampo = new AppJComboBox();
				((JComboBox) jCampo).setBackground(Color.WHITE);
				((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
				StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
				StringTokenizer descripcion = new StringTokenizer(
						ce.getDescripcion(), ",");
				while (valor.hasMoreTokens()) {
					InfoCombo i = new InfoCombo(descripcion.nextToken(), valor
							.nextToken());
					((JComboBox) jCampo).addItem(i);
				}
				if (ce.getAccion() < 0) {
					((JComboBox) jCampo).setSelectedIndex(ce.getAccion()
							* (-1) - ce.getDiff());
					jCampo.setEnabled(editar);
				} else if (ce.getAccion() == 99) {
					((JComboBox) jCampo).setSelectedIndex(ce.getDiff());
					jCampo.setEnabled(editar);
				}
				((JComboBox) jCampo).addItemListener(itemListener);
				break;
			// Actions 7 and 8 replace the field with a white, opaque label showing the value (7)
			// or the description (8). The label keeps the previous widget's border and font, and
			// the type becomes "notificacion".
			case 7:
				Border bo = jCampo.getBorder();
				Font fo = jCampo.getFont();
				jCampo = new JLabel();
				jCampo.setBorder(bo);
				jCampo.setFont(fo);
				jCampo.setOpaque(true);
				jCampo.setBackground(Color.white);
				this.tipo = "notificacion";
				((JLabel) jCampo).setText(ce.getValor());
				break;
			case 8:
				bo = jCampo.getBorder();
				fo = jCampo.getFont();
				jCampo = new JLabel();
				jCampo.setBorder(bo);
				jCampo.setFont(fo);
				jCampo.setOpaque(true);
				jCampo.setBackground(Color.white);
				this.tipo = "notificacion";
				((JLabel) jCampo).setText(ce.getDescripcion());
				break;
			case 9:
				// The value is parsed as a combo index, so jCampo must already be a combo. An
				// empty value leaves the selection and verifier unchanged.
				if (ce.getValor().length() > 0) {
					((JComboBox) jCampo).setSelectedIndex(Integer.parseInt(ce
							.getValor()));
					jCampo.setEnabled(false);
					jCampo.setInputVerifier(null);
				}
				break;
			case 10:
				((JComboBox) jCampo).addItemListener(itemListener);
				break;
			case 21:
				// Like action 7, but the border and font come from a new text field rather than
				// from the current widget.
				AppJFormattedTextField aux = new AppJFormattedTextField();
				bo = aux.getBorder();
				fo = aux.getFont();
				jCampo = new JLabel();
				jCampo.setBorder(bo);
				jCampo.setFont(fo);
				jCampo.setOpaque(true);
				jCampo.setBackground(Color.white);
				this.tipo = "notificacion";
				((JLabel) jCampo).setText(ce.getValor());
			default:
				break;
			}
		}
		this.label = "";
		String nombreMoneda = "";
		// If getNombreMoneda throws, the catch replaces the label even when ".label" was found.
		// The fallback for id 5 is "Campo5:".
		try {
			/* Cambio de Label Message por Dato segun ID */
			this.label = resources.getString(this.id + ".label");
			nombreMoneda = ConfiguracionVP.getNombreMoneda();
			
		} catch (Exception e1) {
			this.label = "Campo" + id + ":";
		}
		
		// For campo names containing "monto", the text "Bs." in the label is replaced by the
		// configured currency name, but only when that name is non-empty.
		if (this.campo.indexOf("monto")>-1 && nombreMoneda.length()>0) {
			this.label=Util.replace(this.label, "Bs.", nombreMoneda);
		}
		etiqueta.setText(this.label);
		
		// The mnemonic key is optional. When it is missing, setLabelFor is skipped as well, so the
		// label is not linked to the field.
		try {
			etiqueta.setDisplayedMnemonic((resources.getString(this.id
					+ ".mnemonic")).charAt(0));
			etiqueta.setLabelFor(jCampo);
		} catch (Exception e1) {
		}

		/* Cambio de Tooltip */
		try {
			jCampo.setToolTipText(resources.getString(this.id + ".tooltip"));
		} catch (java.util.MissingResourceException missingresourceexception) {
		} catch (Exception e1) {
		}

		// Any change of combo selection restarts the inactivity timer.
		if (jCampo instanceof JComboBox) {
			((JComboBox) jCampo).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					TimerInactividadUniversal.init();
				}
			});
		}

		// The label goes in column 0, right-aligned. The field goes in column 1 spanning two
		// columns on the same row, widened by longitud through ipadx.
		jpComponente.add(
				etiqueta,
				UtilFormas
						.setGridContraints("gridx=0,gridy=" + this.posF,
								GridBagConstraints.EAST, new Insets(11, 12, 5,
										12)));

		jpComponente.add(jCampo, UtilFormas.setGridContraints(
				"gridwidth=2,ipadx=" + this.longitud + ",gridx=1,gridy="
						+ this.posF, GridBagConstraints.WEST, new Insets(11, 8,
						5, 12)));
	}

	private void initCombo() {
		this.jCampo = new AppJComboBox();
		try {
			((JComboBox) jCampo).setBackground(Color.WHITE);
			((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
			// Descriptions and ids are comma-separated lists paired by position. Missing keys
			// leave an empty combo without logging, and other errors are logged.
			String opciones = resources.getString(this.id + ".opciones");
			String valores = resources.getString(this.id + ".valores");

			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
			while (descOpcion.hasMoreTokens()) {
				((JComboBox) jCampo).addItem(new InfoCombo(descOpcion
						.nextToken(), idOpcion.nextToken()));
			}

		} catch (java.util.MissingResourceException missingresourceexception) {
		} catch (Exception e) {
			log.fatal("error",e);
		}

	}

	/** *************************CLASES INTERNAS************************* */
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * Always returns true, so focus can always leave a combo.
		 */
		public boolean verify(JComponent input) {
			return true;
		}

		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	public class FormattedTextFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			boolean retorno = true;
			JComponent ftf = null;
			mensajeError = " ";
			
			// Password fields only show or clear the empty-field notice and return true whatever
			// they hold.
			if (input instanceof AppJPasswordField) {
				ftf  = ((AppJPasswordField) input);
				char[] pass=((AppJPasswordField) ftf).getPassword();
				
				if (pass.length==0){
					mensajeError = "El campo no puede ser vacío.";
					mensajes.setNotificacion(mensajeError);
				}
				else{
					mensajes.deleteNotificacion();
				}
				ftf.setBackground(Color.WHITE);
				return retorno;	
			}
			
			ftf = (AppJFormattedTextField) input;
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();

			// The first check decides whether the keyboard opens. After it, the possibly corrected
			// text is checked again.
			retorno = validarCampoTexto(ftf, text);
			
			// On failure the virtual keyboard opens so the value can be corrected, and the text is
			// checked again below. Returning false keeps the focus on the field.
			if (retorno == false ) {
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadUniversal.cancel();
					
					tvTeclado = TecladoVirtual.getInstance(
								parent, true,
								configuracion,
								label,
								tipoTeclado,
								((JFormattedTextField) ftf),
								mascara);				

					// If inactivity fired while the keyboard was open, the dialog is cancelled and
					// focus is kept.
					if (TimerInactividadUniversal.isIndTimeInactividad()) {
						TimerInactividadUniversal.cancelTV();
						parentDialogo.windowAction("cmd.cancel");
						return false;
					}
					else {
						TimerInactividadUniversal.init();
						TimerInactividadUniversal.cancelTV();						
						text = ((AppJFormattedTextField) ftf).getText();
						text = text.trim();
						mensajeError = "";
				}	}
			}
						
			
			// This second check alone decides the result. On failure the message is shown and the
			// inactivity timer restarts.
			retorno = validarCampoTexto(ftf, text);
			
			if (retorno == false) {
				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				return retorno;
			}
			
			if (retorno) {

				mensajes.deleteNotificacion();
			}
			else {
				mensajes.setNotificacion(mensajeError);
			}
						
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		public boolean shouldYieldFocus(JComponent input) {
			// Delegating to verify means the checks run on every attempt to move focus away from
			// the field.
			return verify(input);
		}
	}

	public void setParent(DialogoSolicitudTeclado parent) {
		try {
			// Stores the owning dialog that receives "cmd.cancel" when inactivity is detected.
			this.parentDialogo = parent;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void focusLost(FocusEvent e) {
		// Intencionalmente vacio
	}
	protected ItemListener itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent itemEvent) {
			// Only SELECTED events restart the timer. Deselection events return early.
			if (itemEvent.getStateChange() != ItemEvent.SELECTED)
				return;
			
			JComboBox ftf = (JComboBox) itemEvent.getItemSelectable();			
			InfoCombo dato = (InfoCombo) ftf.getSelectedItem();

			TimerInactividadUniversal.init();
		}
	};

	/**
	 * The input must be an AppJFormattedTextField, because of the cast below. The checks run in
	 * order and a later failure overwrites mensajeError, so a length or value message wins over
	 * "Formato incorrecto.". Example: minsize 4 and text "12" return false with the length
	 * message. With minsize 1, empty text gives the empty-field message instead.
	 */
	private boolean validarCampoTexto(JComponent ftf, String text) {

		boolean retorno = true; 
		
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf)
				.getFormatter();
		
		if (formatter != null) {
			try {
				formatter.stringToValue(text);
			} catch (ParseException pe) {
					mensajeError = "Formato incorrecto.";
					retorno = false;
			}
		}
		if (text.length() < minsize) {
			if (minsize==1) {
				mensajeError = "El campo no puede ser vacío.";
			}
			else{
				mensajeError = "Longitud inválida, complete el dato solicitado.";
			}
			retorno = false;
		} else if (this.valValue != null
				&& !text.equalsIgnoreCase(this.valValue)) {
			mensajeError = "Valor inválido, verifique el dato suministrado.";
			retorno = false;
		}

		return retorno;
	}
}
