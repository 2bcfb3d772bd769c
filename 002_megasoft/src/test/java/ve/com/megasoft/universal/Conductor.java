package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.text.Normalizer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import snoozesoft.systray4j.SysTrayMenuEvent;
import ve.com.megasoft.universal.app.MegaVpos;
import ve.com.megasoft.universal.forma.DialogoMenuPrincipal;
import ve.com.megasoft.universal.forma.JNotificacion;

/**
 * Test helper run in its own JVM by the tests (the configuration classes are singletons): starts
 * the front end the way its users do and plays the operator on its windows, printing what it sees
 * as KEY=value lines.
 *
 * Conductor CONF ESCENARIO [PASO...]
 * ESCENARIO: "menu" (MegaVpos 1 CONF, then each PASO, then the menu is closed), "bandeja" (the
 * same with the tray: hide, show again and exit through the tray menu), "api:METODO,..." (a
 * VPosUniversal(":-99:CONF") and the API calls, see llamar).
 * PASO: "boton:N" presses the N-th menu button; "dialogo:V1|V2|..." fills the next form dialog's
 * fields with the values in order (combos by their shown text, "-" leaves a field) and accepts
 * it; "mensaje" accepts the next message box, printing its text; "cancelar" cancels the next
 * dialog.
 * ESCENARIO "programa:CLASS" runs CLASS's main with the arguments up to "--" and then the steps
 * of pasoPrograma (the simulators' windows).
 */
public class Conductor {

	static final long ESPERA = 20000;

	/** Work of the operator thread. */
	public interface Trabajo {
		void hacer() throws Throwable;
	}

	/** Does the work on a daemon thread of its own; an error ends the JVM with status 4. */
	public static void operador(final Trabajo trabajo) {
		Thread operador = new Thread() {
			public void run() {
				try {
					trabajo.hacer();
				} catch (Throwable e) {
					e.printStackTrace();
					System.exit(4);
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
	}

	/** What an operator in the test's own JVM does with a showing dialog. */
	public interface Atencion {
		/** Whether it is done with the dialogs. */
		boolean atender(Dialog d) throws Exception;
	}

	/**
	 * An operator in the test's own JVM, on a daemon thread: hands it each showing dialog until it
	 * is done (an error ends the thread quietly: the test finds what was left undone).
	 */
	public static void atenderDialogos(final Atencion atencion) {
		Thread operador = new Thread() {
			public void run() {
				try {
					while (true) {
						for (Window w : Window.getWindows())
							if (w.isShowing() && w instanceof Dialog && atencion.atender((Dialog) w))
								return;
						Thread.sleep(100);
					}
				} catch (Exception e) {
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
	}

	/** Ends the JVM with status 3, printing VENCIDO, when the run lasts over 55 s. */
	public static void guardia() {
		operador(() -> {
			Thread.sleep(55000);
			System.out.println("VENCIDO");
			System.exit(3);
		});
	}

	public static void main(String[] args) throws Exception {
		guardia();
		final String conf = args[0];
		final String escenario = args[1];
		final LinkedList<String> pasos = new LinkedList<String>(Arrays.asList(args).subList(2, args.length));
		if (escenario.startsWith("api:")) {
			operador(() -> {
				while (!pasos.isEmpty())
					paso(null, pasos.removeFirst());
			});
			llamar(new VPosUniversal(":-99:" + conf), escenario.substring(4));
			System.exit(0);
		}
		if (escenario.startsWith("programa:")) {
			// the program's arguments, then "--" and the steps
			final List<String> argumentos = new ArrayList<String>(pasos.subList(0, pasos.indexOf("--")));
			pasos.subList(0, argumentos.size() + 1).clear();
			operador(() -> {
				while (!pasos.isEmpty())
					pasoPrograma(pasos.removeFirst());
				System.out.println("FIN");
				System.exit(0);
			});
			Class.forName(escenario.substring(9)).getMethod("main", String[].class)
					.invoke(null, (Object) argumentos.toArray(new String[0]));
			return;
		}
		operador(() -> {
			DialogoMenuPrincipal menu = (DialogoMenuPrincipal) esperar(DialogoMenuPrincipal.class.getName());
			System.out.println("BOTONES=" + botones(menu).size());
			boolean boton = false;
			while (!pasos.isEmpty()) {
				String p = pasos.removeFirst();
				boton |= p.startsWith("boton:");
				paso(menu, p);
			}
			long fin = System.currentTimeMillis() + 3000;
			while (boton && notificacion(menu).trim().length() == 0 && System.currentTimeMillis() < fin)
				Thread.sleep(100);
			System.out.println("NOTIFICACION=" + notificacion(menu));
			if (escenario.equals("bandeja")) {
				cerrar(menu);
				esperarOculto(menu);
				System.out.println("OCULTO=true");
				// the tray hands its events on the event thread
				final DialogoMenuPrincipal m = menu;
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						m.iconLeftDoubleClicked(new SysTrayMenuEvent(m, ""));
					}
				});
				esperar(DialogoMenuPrincipal.class.getName());
				System.out.println("VISIBLE=true");
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						m.menuItemSelected(new SysTrayMenuEvent(m, "exit"));
					}
				});
			} else {
				cerrar(menu);
			}
		});
		MegaVpos.main(new String[] { "1", conf });
	}

	/** The API calls of the scenario (comma separated); the results of each through the getters. */
	static void llamar(VPosUniversal vpos, String metodos) throws Exception {
		System.out.println("EXC=" + vpos.getExc());
		for (String metodo : metodos.split(",")) {
			try {
				if (metodo.equals("tecladoAbierto"))
					vpos.tecladoAbierto("1000,00", "12345678");
				else if (metodo.equals("tecladoAbiertoVacio"))
					vpos.tecladoAbierto("", "12345678");
				else if (metodo.equals("tecladoAbiertoLetras"))
					vpos.tecladoAbierto("diez", "12345678");
				else if (metodo.equals("cheque"))
					vpos.cheque("500,00", "12345678", "01020000000000000001", "00001234");
				else if (metodo.equals("avanceRetiro"))
					vpos.avanceRetiro("0", "300,00", "12345678");
				else if (metodo.equals("compraMasVuelto"))
					vpos.avanceRetiro("1000,00", "300,00", "12345678");
				else if (metodo.equals("getVTIdMultiempresa"))
					vpos.getVTIdMultiempresa("TIENDA");
				else if (metodo.equals("obtenerDatosDeLaBanda"))
					vpos.obtenerDatosDeLaBanda();
				else if (metodo.equals("pagoOtrosMedios"))
					vpos.pagoOtrosMedios("1000,00", "12345678");
				else if (metodo.equals("anulacion"))
					vpos.anulacion(1);
				else if (metodo.equals("reverso"))
					vpos.reverso(1, "T01");
				else if (metodo.equals("consultas"))
					vpos.consultas("", "12345678");
				else if (metodo.equals("avanceEfectivo"))
					avanceEfectivoEnElHiloDeEventos(vpos);
				else if (metodo.equals("cierre"))
					vpos.cierre();
				else if (metodo.equals("precierre"))
					vpos.precierre();
				else if (metodo.equals("ultimoCierre"))
					vpos.ultimoCierre();
				else if (metodo.equals("testMerchant"))
					vpos.testMerchant("");
				else if (metodo.equals("sicronizarArchivosConf"))
					vpos.sicronizarArchivosConf();
				else if (metodo.equals("devolucion"))
					vpos.devolucion("1000,00", "12345678");
				else if (Arrays.asList("consumoAjuste", "ajuste", "preautorizacionCompletitud", "operacionesManuales").contains(metodo)) {
					// their submenu hides itself before the option chosen runs on the event thread:
					// called there, as a point-of-sale program calls from its buttons
					final Exception[] error = new Exception[1];
					EventQueue.invokeAndWait(() -> {
						try {
							if (metodo.equals("consumoAjuste"))
								vpos.consumoAjuste("1000,00", "12345678");
							else if (metodo.equals("ajuste"))
								vpos.consumoAjuste("", "100,00", "12345678");
							else if (metodo.equals("preautorizacionCompletitud"))
								vpos.preautorizacionCompletitud("1000,00", "12345678");
							else
								vpos.operacionesManuales("1000,00", "12345678");
						} catch (Exception e) {
							error[0] = e;
						}
					});
					if (error[0] != null)
						throw error[0];
				}
				else if (metodo.equals("ultimaTransaccionRealizada"))
					System.out.println("ARCHIVO=" + vpos.ultimaTransaccionRealizada());
				else if (metodo.startsWith("reemplazar:")) {
					// "reemplazar:FILE:FROM:TO", a change to the conf between calls
					String[] p = metodo.split(":");
					java.nio.file.Path f = java.nio.file.Paths.get(ve.com.megasoft.universal.bean.ConfiguracionVU.getRutaConf() + p[1]);
					java.nio.file.Files.write(f, new String(java.nio.file.Files.readAllBytes(f), "ISO-8859-1")
							.replace(p[2].replace('/', '\n'), p[3].replace('/', '\n')).getBytes("ISO-8859-1"));
				}
				else if (metodo.equals("ultimaTransaccion"))
					System.out.println("ARCHIVO=" + vpos.ultimaTransaccion().replace('\n', '|'));
			} catch (Exception e) {
				System.out.println("EXCEPCION=" + e.getMessage());
			}
			System.out.println("CODIGO=" + vpos.getCodRespuesta());
			System.out.println("MENSAJE=" + vpos.getMensajeRespuesta());
			System.out.println("SECUENCIA=" + vpos.getNumSeq());
			System.out.println("TARJETA=" + vpos.getNumeroTarjeta());
			System.out.println("MONTO=" + vpos.getMontoTransaccion());
		}
	}

	static void paso(DialogoMenuPrincipal menu, String paso) throws Exception {
		if (paso.startsWith("boton:")) {
			hacerClic(botones(menu).get(Integer.parseInt(paso.substring(6))));
		} else if (paso.startsWith("dialogo:")) {
			Dialog d = esperarDialogo(menu);
			System.out.println("DIALOGO=" + d.getTitle());
			llenar(d, paso.substring(8).split("\\|", -1), false);
			pulsar(d, "cmd.ok");
		} else if (paso.equals("mensaje")) {
			Dialog d = esperarDialogo(menu);
			System.out.println("MENSAJE_CAJA=" + textos(d));
			pulsar(d, null);
		} else if (paso.startsWith("tecla:")) {
			Dialog d = esperarDialogo(menu);
			for (AbstractButton b : botonesDe(d))
				if (paso.substring(6).equals(b.getName()))
					hacerClic(b);
		} else if (paso.startsWith("comando:") || paso.startsWith("campo:")) {
			Thread.sleep(500);
			final String valor = paso.substring(paso.indexOf(':') + 1);
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w.isShowing())
							for (Component x : todos(w))
								if (x instanceof AbstractButton && valor.equals(((AbstractButton) x).getActionCommand()))
									((AbstractButton) x).doClick();
								else if (x instanceof JTextComponent && valor.startsWith(((JTextComponent) x).getText().trim() + "="))
									((JTextComponent) x).setText(valor.substring(valor.indexOf('=') + 1));
				}
			});
		} else if (paso.startsWith("cerrar:")) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getSimpleName().equals(paso.substring(7))) {
					System.out.println("CERRADO=" + w.getClass().getSimpleName());
					cerrar(w);
					esperarOculto(w);
				}
		} else if (paso.startsWith("pulsar:")) {
			Dialog d = esperarDialogo(menu);
			System.out.println("DIALOGO=" + d.getTitle());
			System.out.println("TEXTO=" + textos(d));
			for (AbstractButton b : botonesDe(d))
				if (paso.substring(7).equals(b.getText()))
					pulsar(d, b.getActionCommand());
		} else if (paso.equals("cancelar")) {
			pulsar(esperarDialogo(menu), "cmd.cancel");
		} else if (paso.equals("leer")) {
			long fin = System.currentTimeMillis() + ESPERA;
			while (notificacion(menu).trim().length() == 0 && System.currentTimeMillis() < fin)
				Thread.sleep(100);
			System.out.println("LEIDO=" + notificacion(menu));
			for (final Component x : todos(menu))
				if (x instanceof JNotificacion)
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							((JNotificacion) x).deleteNotificacion();
						}
					});
		} else if (paso.equals("volcar")) {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (Component x : todos(w))
						if (x instanceof JTextComponent || x instanceof JComboBox || x instanceof JLabel)
							System.out.println("VOLCAR " + w.getClass().getSimpleName() + " " + x.getClass().getSimpleName() + " "
									+ (x instanceof JTextComponent ? ((JTextComponent) x).getText() : x instanceof JLabel ? ((JLabel) x).getText() : ((JComboBox<?>) x).getSelectedItem())
									+ " en=" + x.isEnabled() + " vis=" + x.isShowing());
		} else if (paso.equals("espera")) {
			Thread.sleep(1000);
		}
	}

	static Window principal;
	static String visto = "";

	/**
	 * A step of the "programa" scenario. "campo:LABEL=VALUE" types VALUE into the field of the label
	 * that starts with LABEL, or picks the item shown as VALUE when the field is a list (LABEL in
	 * ASCII; a VALUE "@NAME" is the value of the last line "NAME: value" of the results printed so
	 * far); "boton:COMMAND" presses the button with that action command; "resultado" waits until the
	 * result area grows and prints what was added; "llenar:V1|V2|..." fills the enabled fields of
	 * the next modal dialog in order ("-" leaves one, "@NAME" as above); "icono" presses its first
	 * button without text; "aceptar" presses its button named "cmd.ok", or its first button, and
	 * waits until it closes; "dialogo:V1|V2|..." is "llenar" then "aceptar"; "ventana:CLASS" waits
	 * for a window of that class and prints its title and the number of its menu buttons; "cerrar"
	 * closes the front window and waits for the program to end.
	 */
	static void pasoPrograma(String paso) throws Exception {
		if (paso.startsWith("campo:")) {
			String[] p = paso.substring(6).split("=", 2);
			final Component c = campo(p[0]);
			final String valor = p[1].startsWith("@") ? leido(p[1].substring(1)) : p[1];
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					if (c instanceof JComboBox)
						elegir((JComboBox<?>) c, valor);
					else
						((JTextComponent) c).setText(valor);
				}
			});
		} else if (paso.startsWith("boton:")) {
			hacerClic(botonDeComando(paso.substring(6)));
		} else if (paso.equals("resultado")) {
			JTextArea a = area();
			long fin = System.currentTimeMillis() + ESPERA;
			while ((a.getText().equals(visto) || a.getText().trim().length() == 0) && System.currentTimeMillis() < fin)
				Thread.sleep(100);
			Thread.sleep(200);
			String t = a.getText();
			System.out.println("RESULTADO=" + (t.startsWith(visto) ? t.substring(visto.length()) : t).replace('\n', '|'));
			visto = t;
		} else if (paso.startsWith("dialogo:")) {
			Dialog d = dialogo();
			llenar(d, valores(paso.substring(8)), true);
			aceptar(d);
		} else if (paso.startsWith("llenar:")) {
			llenar(dialogo(), valores(paso.substring(7)), true);
		} else if (paso.equals("aceptar")) {
			aceptar(dialogo());
		} else if (paso.equals("icono")) {
			for (AbstractButton b : botonesDe(dialogo()))
				if (b.getText() == null || b.getText().length() == 0) {
					hacerClic(b);
					Thread.sleep(300);
					return;
				}
			throw new IllegalStateException("sin boton de icono");
		} else if (paso.startsWith("ventana:")) {
			Window w = principal = esperar(paso.substring(8));
			System.out.println("VENTANA=" + (w instanceof Dialog ? ((Dialog) w).getTitle() : ""));
			System.out.println("BOTONES=" + botones(w).size());
		} else if (paso.equals("cerrar")) {
			cerrar(frente());
			Thread.sleep(ESPERA);
		}
	}

	/** The values of a step, "@NAME" read from the results printed so far. */
	static String[] valores(String paso) {
		String[] valores = paso.split("\\|", -1);
		for (int i = 0; i < valores.length; i++)
			if (valores[i].startsWith("@"))
				valores[i] = leido(valores[i].substring(1));
		return valores;
	}

	/** The value after "LABEL:" on the last line of the results printed so far that has it. */
	static String leido(String etiqueta) {
		String[] lineas = visto.split("\n");
		for (int i = lineas.length - 1; i >= 0; i--)
			if (lineas[i].trim().startsWith(etiqueta + ":"))
				return lineas[i].substring(lineas[i].indexOf(etiqueta + ":") + etiqueta.length() + 1).trim();
		throw new IllegalStateException("sin " + etiqueta + " en el resultado");
	}

	/** The showing window the program opened first (its main dialog). */
	static Window frente() throws Exception {
		long fin = System.currentTimeMillis() + ESPERA;
		while (principal == null && System.currentTimeMillis() < fin) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog)
					principal = w;
			Thread.sleep(100);
		}
		if (principal == null)
			throw new IllegalStateException("no aparece la ventana");
		return principal;
	}

	static Component campo(String etiqueta) throws Exception {
		for (Component x : todos(frente()))
			if (x instanceof JLabel && ((JLabel) x).getText() != null
					&& sinAcentos(((JLabel) x).getText().trim()).startsWith(etiqueta)
					&& (((JLabel) x).getLabelFor() instanceof JTextComponent
							|| ((JLabel) x).getLabelFor() instanceof JComboBox))
				return ((JLabel) x).getLabelFor();
		throw new IllegalStateException("sin campo " + etiqueta);
	}

	static AbstractButton botonDeComando(String comando) throws Exception {
		for (Component x : todos(frente()))
			if (x instanceof AbstractButton && comando.equals(((AbstractButton) x).getActionCommand()))
				return (AbstractButton) x;
		throw new IllegalStateException("sin boton " + comando);
	}

	static String sinAcentos(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	/** The area where the program prints its results. */
	static JTextArea area() throws Exception {
		for (Component x : todos(frente()))
			if (x instanceof JTextArea && ((JTextArea) x).getToolTipText() != null
					&& ((JTextArea) x).getToolTipText().startsWith("Muestra el resultado"))
				return (JTextArea) x;
		throw new IllegalStateException("sin area de resultado");
	}

	/** The next showing modal dialog other than the program's main one that has buttons. */
	static Dialog dialogo() throws Exception {
		ultimo = null;
		return esperarDialogo(principal);
	}

	/** Presses the dialog's button named "cmd.ok", or its first button, and waits until it closes. */
	static void aceptar(Dialog d) throws Exception {
		List<AbstractButton> l = botonesDe(d);
		AbstractButton elegido = l.get(0);
		for (AbstractButton b : l)
			if ("cmd.ok".equals(b.getActionCommand())) {
				elegido = b;
				break;
			}
		hacerClic(elegido);
		esperarOculto(d);
	}

	/** The menu buttons ("row,col"), in row and column order. */
	static List<JButton> botones(Container c) {
		List<JButton> l = new ArrayList<JButton>();
		for (Component x : todos(c))
			if (x instanceof JButton && x.getName() != null && x.getName().matches("\\d+,\\d+"))
				l.add((JButton) x);
		return l;
	}

	public static String notificacion(Container c) throws Exception {
		final String[] t = { "" };
		for (final Component x : todos(c))
			if (x instanceof JNotificacion)
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						t[0] = ((JNotificacion) x).getInputText().getText();
					}
				});
		return t[0];
	}

	/** The components under c, depth first. */
	public static List<Component> todos(Container c) {
		List<Component> l = new ArrayList<Component>();
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container)
				l.addAll(todos((Container) x));
		}
		return l;
	}

	/** The first component under c, depth first, of that name or a button with that text (null if none). */
	public static Component buscar(Container c, String nombreOTexto) {
		for (Component x : todos(c))
			if (nombreOTexto.equals(x.getName())
					|| (x instanceof AbstractButton && nombreOTexto.equals(((AbstractButton) x).getText())))
				return x;
		return null;
	}

	public static Window esperar(String clase) throws Exception {
		long fin = System.currentTimeMillis() + ESPERA;
		while (System.currentTimeMillis() < fin) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals(clase))
					return w;
			Thread.sleep(100);
		}
		throw new IllegalStateException("no aparece " + clase);
	}

	static void esperarOculto(Window w) throws Exception {
		long fin = System.currentTimeMillis() + ESPERA;
		while (w.isShowing() && System.currentTimeMillis() < fin)
			Thread.sleep(100);
	}

	static Window ultimo;

	/** The next showing dialog other than the menu that has buttons (progress images have none). */
	static Dialog esperarDialogo(Window menu) throws Exception {
		long fin = System.currentTimeMillis() + ESPERA;
		while (System.currentTimeMillis() < fin) {
			for (Window w : Window.getWindows())
				if (w != menu && w != ultimo && w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()
						&& !(w instanceof DialogoMenuPrincipal) && botonesDe(w).size() > 0) {
					Thread.sleep(300);
					ultimo = w;
					return (Dialog) w;
				}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no aparece un dialogo");
	}

	static List<AbstractButton> botonesDe(Container c) {
		List<AbstractButton> l = new ArrayList<AbstractButton>();
		for (Component x : todos(c))
			if (x instanceof AbstractButton && x.isShowing())
				l.add((AbstractButton) x);
		return l;
	}

	static String textos(Container c) {
		StringBuilder s = new StringBuilder();
		for (Component x : todos(c)) {
			if (x instanceof JLabel && ((JLabel) x).getText() != null)
				s.append(((JLabel) x).getText()).append(' ');
			if (x instanceof JTextArea)
				s.append(((JTextArea) x).getText()).append(' ');
		}
		return s.toString().replace('\n', ' ').trim();
	}

	/** Fills the fields in order; the formatted ones' edits committed when told (the simulators'). */
	static void llenar(final Container d, final String[] valores, final boolean confirmar) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				int i = 0;
				for (Component x : todos(d)) {
					if (i >= valores.length)
						break;
					if (!x.isShowing() || !x.isEnabled())
						continue;
					if (x instanceof JTextComponent && ((JTextComponent) x).isEditable()) {
						if (!valores[i].equals("-")) {
							((JTextComponent) x).setText(valores[i]);
							if (confirmar && x instanceof JFormattedTextField)
								try {
									((JFormattedTextField) x).commitEdit();
								} catch (ParseException e) {
								}
						}
						i++;
					} else if (x instanceof JComboBox) {
						elegir((JComboBox<?>) x, valores[i]);
						i++;
					}
				}
			}
		});
	}

	/** Selects the item shown as the value. */
	static void elegir(JComboBox<?> c, String valor) {
		for (int k = 0; k < c.getItemCount(); k++)
			if (String.valueOf(c.getItemAt(k)).trim().equals(valor))
				c.setSelectedIndex(k);
	}

	/** Presses the button on the event thread, outside the caller's. */
	public static void hacerClic(final AbstractButton b) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** Presses the button with the command (or the first button), outside the caller's thread. */
	static void pulsar(Container d, String comando) {
		for (final AbstractButton b : botonesDe(d))
			if (comando == null || comando.equals(b.getActionCommand())) {
				hacerClic(b);
				return;
			}
		throw new IllegalStateException("sin boton " + comando + " en " + textos(d));
	}

	static void cerrar(final Window w) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/**
	 * avanceEfectivo (its submenu hides itself before the option chosen runs on the event thread)
	 * called on the event thread, as the REST host calls the API.
	 */
	static void avanceEfectivoEnElHiloDeEventos(final VPosUniversal vpos) throws Exception {
		final Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					vpos.avanceEfectivo("1000,00", "300,00", "12345678");
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null)
			throw error[0];
	}

	/** Opens a (modal) dialog on a thread of its own; returns the dialog of that class once showing. */
	public static Window abrir(Runnable apertura, Class<?> clase) throws Exception {
		Thread hilo = new Thread(apertura);
		hilo.setDaemon(true);
		hilo.start();
		return esperar(clase.getName());
	}

	/**
	 * A keyboard reused for a second field closes at that field's data timeout (2 s), not the
	 * first's: opened, accepted and opened again 1 s later, it still shows 2.5 s after the first
	 * opening and is gone by 5 s.
	 */
	public static void reusadoCierraConSuPropioTimeoutDeDatos(Callable<Window> apertura) throws Exception {
		long inicio = System.currentTimeMillis();
		Window teclado = apertura.call();
		hacerClic((AbstractButton) buscar(teclado, "Aceptar"));
		while (teclado.isShowing())
			Thread.sleep(50);
		Thread.sleep(Math.max(0, inicio + 1000 - System.currentTimeMillis()));
		apertura.call();
		Thread.sleep(Math.max(0, inicio + 2500 - System.currentTimeMillis()));
		assertTrue(teclado.isShowing());
		while (teclado.isShowing() && System.currentTimeMillis() < inicio + 5000)
			Thread.sleep(50);
		assertFalse(teclado.isShowing());
	}

	/**
	 * The inactivity notice of that class closed with the window control ends the wait, as
	 * Terminar does, also after an earlier notice was answered with Continuar; aviso shows one and
	 * gives its buttonFlag.
	 */
	public static void avisoCerradoConLaVentanaTermina(final Class<?> clase, Callable<Boolean> aviso) throws Exception {
		final Set<Dialog> vistos = new HashSet<Dialog>();
		atenderDialogos(d -> {
			if (!clase.isInstance(d) || !vistos.add(d))
				return false;
			Thread.sleep(300);
			if (vistos.size() == 1) {
				hacerClic((AbstractButton) buscar(d, "Continuar"));
				return false;
			}
			EventQueue.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
			return true;
		});
		assertTrue(aviso.call());
		assertFalse(aviso.call());
	}

	/** Opens a keyboard for the field; returns it once showing. */
	public interface AperturaTeclado {
		Window abrir(JFormattedTextField campo) throws Exception;
	}

	/** A full field of eight digits takes no more keys, though the caret is at its start as the keyboard opens. */
	public static void tecladoNoPasaDelLargoDeLaMascara(AperturaTeclado apertura) throws Exception {
		JFormattedTextField campo = new JFormattedTextField();
		campo.setText("12345678");
		Window teclado = apertura.abrir(campo);
		hacerClic((AbstractButton) buscar(teclado, "5"));
		hacerClic((AbstractButton) buscar(teclado, "Aceptar"));
		while (teclado.isShowing())
			Thread.sleep(50);
		assertEquals("12345678", campo.getText());
	}

	/**
	 * Two backspaces on a filled field, then nothing: the inactivity timer that init starts still
	 * runs out (vencido), within 3 s.
	 */
	public static void dosBorradosYLuegoInactivoVence(Function<JTextField, KeyListener> proceso, Runnable init,
			BooleanSupplier vencido) throws Exception {
		JFormattedTextField campo = new JFormattedTextField();
		campo.setText("1234");
		KeyListener teclado = proceso.apply(campo);
		init.run();
		teclado.keyPressed(new KeyEvent(campo, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
		teclado.keyPressed(new KeyEvent(campo, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
		for (int i = 0; i < 30 && !vencido.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(vencido.getAsBoolean());
	}
}
