/*
 * Builds one labelled input for a Biopago form from resource-bundle keys of the form "id.name",
 * such as type, size, minsize, label and visible. The constructor reads these attributes first,
 * then either skips the widget (hidden fields get a "0" or "" value) or creates the label and an
 * editor chosen by tipo. Entries in the special-values map, keyed by campo, can then preset, lock
 * or replace that editor before both are added to row posF of the panel. Key, focus and item
 * listeners restart the inactivity timer, and input verifiers post errors through the shared
 * JNotificacion.
 */
package ve.com.megasoft.biopago.forma;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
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
import ve.com.megasoft.universal.forma.AppJComboBox;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.AppJPasswordField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Util;

/**
 * JDato.java
 * Covierte (parsea) la información suministrada al componente respectivo
 *
 */

public class JDato extends JDatoBasico {

	private static final long	serialVersionUID	= 4695847241194568366L;
	private static final Logger	log					= LogManager.getLogger(JDato.class);
	
	/**
	 * initAtributos must run first because the visibility test below reads visible, campo and
	 * validar, which it sets.
	 */
	public JDato(ResourceBundle resources, int id, int posF, JPanel jpComponente,
			Map<String, CamposEspeciales> valoresEspecialesCampos, DataCMDBiopago dataCMDBiopago,
			 JNotificacion mensajes) throws VPosException {
		super();
		// Starts true so that, when no special-values map is given, a widget is built even for a
		// field marked not visible.
		boolean condicion = true;
		this.resources = resources;

		this.id = id;
		this.posF = posF;

		this.jpComponente = jpComponente;
		this.valoresEspecialesCampos = valoresEspecialesCampos;
		this.dataCMDBiopago = dataCMDBiopago;
		this.mensajes = mensajes;
		initAtributos();
		if (valoresEspecialesCampos != null) {
			// Example: visible=false, campo present in the map and validarCampo not -1 gives
			// condicion=true, so the hidden field still gets a widget.
			if (validarCampo == -1) {
				condicion = !visible && valoresEspecialesCampos.containsKey(campo) && validar;
			} else {
				condicion = !visible && valoresEspecialesCampos.containsKey(campo);
			}
		}
		// Neither label nor editor is created on this path; only the values are set, "0" for
		// numeric fields and "" otherwise.
		if ((visible == false) && (condicion == false)) {
			if (tipo.equals("numerico")) {
				valValue = "0";
				valorDefecto = "0";
				visible = false;
			} else {
				valValue = "";
				valorDefecto = "";
				visible = false;
			}
		} else {
			// The label must exist before initComponente sets its text, and initMascara runs first
			// because initComponente reuses or replaces the jCampo it creates.
			etiqueta = new JLabel();
			initMascara();
			initComponente();
		}
	}

	protected void initAtributos() {
		try {
			// Any exception in this block, including a missing type key, leaves tipo as
			// "numerico"; attributes after the failing lookup are not read here.
			tipo = resources.getString(id + ".type").toLowerCase();
			size = initAtributo(1, "size");
			minsize = initAtributo(1, "minsize");
			longitud = initAtributo(0, "longitud");
			condicional = initAtributo(0, "condicional");
		} catch (Exception e) {
			tipo = "numerico";
		}// fin de catch
		try {
			campo = resources.getString(id + ".campo");
		} catch (Exception e) {
			// If the label key is also missing, the MissingResourceException escapes and the
			// constructor fails.
			campo = resources.getString(id + ".label");
		}// fin de catch
		// Any nonzero value read makes these flags true.
		visible = initAtributo(1, "visible") != 0;
		validar = initAtributo(1, "validar") != 0;
		editar = initAtributo(1, "editar") != 0;

		try {
			valorDefecto = resources.getString(id + ".valorxdefecto");
		} catch (Exception e) {
			valorDefecto = "";
		}// fin de catch

	}

	protected void initMascara() throws VPosException {
		char caracter;
		// Choice of editor by tipo: "notificacion" and "combo-campo" get no formatter or verifier,
		// "multiple" gets a combo that always yields focus, and any type containing "moneda" gets
		// a number formatter.
		if (tipo.equals("notificacion")) {// creando objeto con formateador
			jCampo = new AppJFormattedTextField();
		} else if (tipo.equals("multiple")) {
			initCombo();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
		} else if (tipo.equals("combo-campo")) {
			jCampo = new AppJComboBox();
		} else if ((tipo.indexOf("moneda") >= 0) || (tipo.indexOf("moneda0") >= 0)) {
			jCampo = new AppJFormattedTextField();
			// Each formatter gets its own clone, so the minimum and maximum set here are not
			// applied to the object getFormatoMonto returns.
			DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid(false);
			formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);

			// Exactly "moneda" requires at least 0.01; any other type containing "moneda", such as
			// "moneda0", allows 0.0.
			if (tipo.equals("moneda")) {
				dnFormat.setMinimum(new Double(0.01));
			} else {
				dnFormat.setMinimum(new Double(0.0));
			}

			dnFormat.setMaximum(mtoMaximoPermitido);

			dnFormat.setAllowsInvalid(false);

			if (tipo.equals("moneda")) {
				enFormat.setMinimum(new Double(0.01));
			} else {
				enFormat.setMinimum(new Double(0.0));
			}
			enFormat.setMaximum(mtoMaximoPermitido);
			enFormat.setOverwriteMode(true);
			enFormat.setCommitsOnValidEdit(true);

			// With this two-argument constructor dnFormat is the default formatter and enFormat
			// the display formatter.
			currFactory = new DefaultFormatterFactory(dnFormat, enFormat);

			((AppJFormattedTextField) jCampo).setFormatterFactory(currFactory);
			((AppJFormattedTextField) jCampo).setText(valorDefecto);
			rellenarCampos();
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		} else {
			jCampo = new AppJFormattedTextField();
			// In a MaskFormatter '#' accepts only digits and '*' accepts any character.
			caracter = tipo.equals("numerico") ? '#' : '*';// mascaras que se
															// definen para los
															// diferentes
															// tipos de datos
			try {
				mascara = new MaskFormatter(initStringMascara(caracter));// creando
																			// la
																			// mascara
			} catch (ParseException e) {}// fin de catch

			mascara.setOverwriteMode(true);// falso se inserta, verdadero se
											// reemplaza
			mascara.install((AppJFormattedTextField) jCampo);
			((AppJFormattedTextField) jCampo).setText(valorDefecto);
			rellenarCampos();
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		}// fin de else
		if (jCampo != null) {
			jCampo.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					char caracter = e.getKeyChar();
					// In numeric and currency fields only digits, the comma and backspace reach the
					// field; every other typed character is consumed.
					if (!(tipo.equals("numerico") || tipo.indexOf("moneda") >= 0)
							|| ((caracter >= '0') && (caracter <= '9')) || (caracter == ',') || (caracter == KeyEvent.VK_BACK_SPACE)) {
						// A backspace on non-empty text and a clear key each increase contClean,
						// and they restart the timer only while contClean stays below maxClean.
						// Repeated deletions therefore stop resetting the timer, while other
						// accepted keys always reset it.
						int key = caracter;
						switch (key) {
						case KeyEvent.VK_BACK_SPACE:
							if (jCampo instanceof AppJFormattedTextField) {
								String text = ((AppJFormattedTextField) jCampo).getText();
								
								// A backspace on an empty field is neither counted nor allowed to
								// restart the timer.
								if (text.length() == 0) {
									break;
								} else {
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
							TimerInactividadUniversal.init();
							break;
						}// fin de switch
					} else {
						e.consume();
					}// fin de else
				}// fin de metodo
			});
			if ((tipo.indexOf("moneda") >= 0) || (tipo.indexOf("moneda0") >= 0)) {
				jCampo.addFocusListener(new FocusListener() {

					// The text is saved before the mask changes and written back afterwards, so
					// switching to the provisional mask on entry does not lose the typed amount.
					public void focusGained(FocusEvent e) {
						String texto = ((AppJFormattedTextField) jCampo).getText();
						armarMascaraMontoProvisional();
						((AppJFormattedTextField) jCampo).setText(texto);
					}

					public void focusLost(FocusEvent e) {
						if ((((AppJFormattedTextField) jCampo).getText().length() != 0)) {
							String texto = ((AppJFormattedTextField) jCampo).getText();
							armarMascaraMonto();
							((AppJFormattedTextField) jCampo).setText(texto);
							// If writing the text back under the final mask leaves the field
							// empty, it is set to "1".
							if (((AppJFormattedTextField) jCampo).getText().length() == 0) {
								((AppJFormattedTextField) jCampo).setText("1");
							}
						}
						// An empty field still gets the final amount mask when focus leaves.
						if (((AppJFormattedTextField) jCampo).getText().length() == 0) {
							armarMascaraMonto();
						}
						
					}
				});

			}

		}
	}// fin de initMascara

	private void initComponente() {
		if ((valoresEspecialesCampos != null) && valoresEspecialesCampos.containsKey(campo)) {
			CamposEspeciales ce = valoresEspecialesCampos.get(campo);
			// The accion code picks the change. 0 sets the value and locks the field without a
			// verifier, 3 sets it but leaves it editable, 1 only sets the value the verifier will
			// require, and 9 preselects a combo index.
			switch (ce.getAccion()) {
			case 0:
			case 3:
				((AppJFormattedTextField) jCampo).setText(ce.getValor());
				if (ce.getAccion() == 0) {
					jCampo.setEnabled(false);
					jCampo.setInputVerifier(null);
				}
				break;
			case 2:
				// The new combo replaces the editor from initMascara, so the listeners and
				// verifier added there are not carried over. Items pair valor and descripcion
				// tokens by position.
				jCampo = new AppJComboBox();
				((JComboBox) jCampo).setBackground(Color.WHITE);
				((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
				StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
				StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
				while (valor.hasMoreTokens()) {
					InfoCombo i = new InfoCombo(descripcion.nextToken(), valor.nextToken());
					((JComboBox) jCampo).addItem(i);
				}
				if (ce.getAccion() < 0) {
					((JComboBox) jCampo).setSelectedIndex((-ce.getAccion()) - ce.getDiff());
					jCampo.setEnabled(editar);
				} else if (ce.getAccion() == 99) {
					((JComboBox) jCampo).setSelectedIndex(ce.getDiff());
					jCampo.setEnabled(editar);
				}
				((JComboBox) jCampo).addItemListener(itemListener);
				break;
			case 1:
				valValue = ce.getValor();
				break;
			case 10:
				((JComboBox) jCampo).addItemListener(itemListener);
				break;
			case 9:
				if (ce.getValor().length() > 0) {
					((JComboBox) jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));
					jCampo.setEnabled(false);
					jCampo.setInputVerifier(null);
				}
				break;
			case 8: {
				Border bo = jCampo.getBorder();
				Font fo = jCampo.getFont();
				// Accions 8, 7 and 21 swap the editor for a read-only white label and set tipo to
				// "notificacion". 8 shows the description, 7 and 21 show the value.
				jCampo = new JLabel();
				jCampo.setBorder(bo);
				jCampo.setFont(fo);
				jCampo.setOpaque(true);
				jCampo.setBackground(Color.white);
				tipo = "notificacion";
				((JLabel) jCampo).setText(ce.getDescripcion());
			}
				break;
			case 7: {
				Border bo = jCampo.getBorder();
				Font fo = jCampo.getFont();
				jCampo = new JLabel();
				jCampo.setBorder(bo);
				jCampo.setFont(fo);
				jCampo.setOpaque(true);
				jCampo.setBackground(Color.white);
				tipo = "notificacion";
				((JLabel) jCampo).setText(ce.getValor());
			}
				break;
			case 21:
				// Unlike cases 8 and 7, the border and font come from a new text field rather than
				// the current editor.
				AppJFormattedTextField aux = new AppJFormattedTextField();
				Border bo = aux.getBorder();
				Font fo = aux.getFont();
				jCampo = new JLabel();
				jCampo.setBorder(bo);
				jCampo.setFont(fo);
				jCampo.setOpaque(true);
				jCampo.setBackground(Color.white);
				tipo = "notificacion";
				((JLabel) jCampo).setText(ce.getValor());
			}
		}// fin de if
		label = "";
		String nombreMoneda = "";

		try {
			label = resources.getString(id + ".label");
			// If the label was read but the currency name lookup throws, the label is kept. Only
			// when it is still empty does it become a generic one, for example "Campo5:" for id 5.
			nombreMoneda = ConfiguracionVP.getNombreMoneda();
		} catch (Exception e) {// si no se produce se crea una etiqueta
								// generica
			label = label.length() > 0 ? label : "Campo" + id + ":";
		}// fin de catch
		// Only fields whose campo contains "monto" pass through this replacement, and only when a
		// currency name was obtained.
		if ((campo.indexOf("monto") > -1) && (nombreMoneda.length() > 0)) {
			label = Util.replace(label, "Bs.", nombreMoneda);
		}
		etiqueta.setText(label);
		try {
			// Both calls share one try, so a missing mnemonic key also leaves the label unattached
			// to the editor.
			etiqueta.setDisplayedMnemonic(resources.getString(id + ".mnemonic").charAt(0));
			etiqueta.setLabelFor(jCampo);
		} catch (Exception e) {} // fin de catch
		try {
			jCampo.setToolTipText(resources.getString(id + ".tooltip"));// creando
																		// tips
		} catch (MissingResourceException mrex) {} catch (Exception ev) {}
		// A combo fires this listener for both the deselected and the selected item, so each
		// change restarts the timer twice.
		if (jCampo instanceof JComboBox) {
			((JComboBox) jCampo).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					TimerInactividadUniversal.init();
				}
			});
		}
		// The label sits at column 0 aligned east, and the editor sits at column 1 spanning two
		// columns aligned west. Both use row posF, and ipadx is taken from longitud.
		jpComponente.add(etiqueta, UtilFormas.setGridContraints("gridx=0,gridy=" + posF, GridBagConstraints.EAST,
				new Insets(11, 12, 5, 12)));
		jpComponente.add(jCampo, UtilFormas.setGridContraints("gridwidth=2,ipadx=" + longitud + ",gridx=1,gridy=" + posF,
				GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));
	}// fin de init componente

	/**
	 * Options and values are paired by position. A missing key leaves the combo empty, and if
	 * valores has fewer tokens, nextToken throws, which is logged, and the items added so far
	 * remain.
	 */
	private void initCombo() {
		jCampo = new AppJComboBox();
		try {
			((JComboBox) jCampo).setBackground(Color.WHITE);
			((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
			String opciones = resources.getString(id + ".opciones");
			String valores = resources.getString(id + ".valores");
			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
			while (descOpcion.hasMoreTokens()) {
				((JComboBox) jCampo).addItem(new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()));
			}
		} catch (MissingResourceException mrex) {
			// No existe el id
		} catch (Exception e1) {
			log.fatal("error", e1);
			
		}
	}

	/**
	 * 
	 *
	 * Esta clase se usará para validar que los datos contenidos sen validos
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		/**
		 * Always true, so a combo never keeps focus.
		 */
		public boolean verify(JComponent input) {
			return true;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}

	/**
	 *
	 * Esta clase se usará para validar que los datos contenidos sen validos
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		/**
		 * Password fields are never blocked; an empty one only posts a message. Other inputs are
		 * cast to AppJFormattedTextField and must pass validarCampoTexto, and on failure focus
		 * stays through shouldYieldFocus while the timer restarts.
		 */
		public boolean verify(JComponent input) {
							
			boolean retorno = true;
			JComponent ftf = null;
			mensajeError = " ";
			if (input instanceof AppJPasswordField) {
				ftf = (AppJPasswordField) input;
				
				char[] pass = ((AppJPasswordField) ftf).getPassword();

				if (pass.length == 0) {
					mensajeError = "El campo no puede ser vacío.";
					mensajes.setNotificacion(mensajeError);
				} else {
					mensajes.deleteNotificacion();
				}

				ftf.setBackground(Color.WHITE);
				return retorno;
			}
			ftf = (AppJFormattedTextField) input;
			String text = ((AppJFormattedTextField) ftf).getText();
			// Trimming drops the spaces a mask leaves in unfilled positions, so they do not count
			// toward minsize.
			text = text.trim();
			retorno = validarCampoTexto(ftf, text);

			if (retorno == false) {
				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				return retorno;
			}

			if (retorno) {
				mensajes.deleteNotificacion();
			} else {
				mensajes.setNotificacion(mensajeError);
				
			}
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			// Tying focus transfer to verify keeps the cursor in the field until its content
			// passes.
			return verify(input);
		}
	}

	public void focusLost(FocusEvent e) {}

	protected ItemListener itemListener = new ItemListener() {

		public void itemStateChanged(ItemEvent itemEvent) {
			// Only SELECTED events restart the timer; deselections are ignored.
			if (itemEvent.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			JComboBox ftf = (JComboBox) itemEvent.getItemSelectable();
			InfoCombo dato = (InfoCombo) ftf.getSelectedItem();
			TimerInactividadUniversal.init();

		}
	};

	/**
	 * Checks run in order and later messages overwrite earlier ones. Example: minsize 4 and text
	 * "12" fail on length with "Longitud inválida…" even if the format also failed, and minsize 1
	 * with empty text gives "El campo no puede ser vacío.".
	 */
	private boolean validarCampoTexto(JComponent ftf, String text) {
		boolean retorno = true;
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
		if (formatter != null) {
			try {
				formatter.stringToValue(text);
			} catch (ParseException pe) {
				mensajeError = "Formato incorrecto.";
				retorno = false;
			}
		}
		if (text.length() < minsize) {
			if (minsize == 1) {
				mensajeError = "El campo no puede ser vacío.";
			} else {
				mensajeError = "Longitud inválida, complete el dato solicitado.";
			}
			retorno = false;
		} else if (valValue != null) {
			if (!text.equalsIgnoreCase(valValue)) {
				mensajeError = "Valor inválido, verifique el dato suministrado.";
				retorno = false;
			}
		}
		return retorno;
	}
}

// fin de clase JDato
