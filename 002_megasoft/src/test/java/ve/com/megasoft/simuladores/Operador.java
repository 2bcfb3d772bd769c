package ve.com.megasoft.simuladores;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.text.Normalizer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Test helper run in its own JVM by the tests: starts a simulator's main the way its users do and
 * plays the operator on its windows through java.awt, printing what it sees as KEY=value lines.
 *
 * Operador CLASS [ARG...] -- STEP...
 * STEP: "campo:LABEL=VALUE" types VALUE into the field of the label that starts with LABEL, or
 * picks the item shown as VALUE when the field is a list (LABEL in ASCII; a
 * VALUE "@NAME" is the value of the last line "NAME: value" of the results printed so far);
 * "boton:COMMAND" presses the button with that action command; "resultado" waits until the
 * result area grows and prints what was added; "llenar:V1|V2|..." fills the enabled fields of the
 * next modal dialog in order ("-" leaves one, "@NAME" as above); "icono" presses its first button without text;
 * "aceptar" presses its button named "cmd.ok", or its first button, and waits until it closes;
 * "dialogo:V1|V2|..." is "llenar" then "aceptar"; "ventana:CLASS" waits for a window of that
 * class and prints its title and the number of its menu buttons; "cerrar" closes the front window
 * and waits for the program to end.
 */
public class Operador {

	static final long ESPERA = 30000;

	static Window principal;
	static String visto = "";

	public static void main(String[] args) throws Exception {
		Thread guardia = new Thread() {
			public void run() {
				try {
					Thread.sleep(55000);
				} catch (InterruptedException e) {
				}
				System.out.println("VENCIDO");
				System.exit(3);
			}
		};
		guardia.setDaemon(true);
		guardia.start();
		List<String> l = Arrays.asList(args);
		int sep = l.indexOf("--");
		final LinkedList<String> pasos = new LinkedList<String>(l.subList(sep + 1, l.size()));
		Thread operador = new Thread() {
			public void run() {
				try {
					while (!pasos.isEmpty())
						paso(pasos.removeFirst());
					System.out.println("FIN");
					System.exit(0);
				} catch (Throwable e) {
					e.printStackTrace(System.out);
					System.exit(4);
				}
			}
		};
		operador.setDaemon(true);
		operador.start();
		Class.forName(l.get(0)).getMethod("main", String[].class)
				.invoke(null, (Object) l.subList(1, sep).toArray(new String[0]));
	}

	static void paso(String paso) throws Exception {
		if (paso.startsWith("campo:")) {
			String[] p = paso.substring(6).split("=", 2);
			final Component c = campo(p[0]);
			final String valor = p[1].startsWith("@") ? leido(p[1].substring(1)) : p[1];
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					if (c instanceof JComboBox) {
						JComboBox<?> combo = (JComboBox<?>) c;
						for (int k = 0; k < combo.getItemCount(); k++)
							if (String.valueOf(combo.getItemAt(k)).trim().equals(valor))
								combo.setSelectedIndex(k);
					} else {
						((JTextComponent) c).setText(valor);
					}
				}
			});
		} else if (paso.startsWith("boton:")) {
			hacerClic(boton(paso.substring(6)));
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
			llenar(d, paso.substring(8).split("\\|", -1));
			aceptar(d);
		} else if (paso.startsWith("llenar:")) {
			llenar(dialogo(), paso.substring(7).split("\\|", -1));
		} else if (paso.equals("aceptar")) {
			aceptar(dialogo());
		} else if (paso.equals("icono")) {
			for (AbstractButton b : botones(dialogo()))
				if (b.getText() == null || b.getText().length() == 0) {
					hacerClic(b);
					Thread.sleep(300);
					return;
				}
			throw new IllegalStateException("sin boton de icono");
		} else if (paso.startsWith("ventana:")) {
			Window w = esperar(paso.substring(8));
			System.out.println("VENTANA=" + (w instanceof Dialog ? ((Dialog) w).getTitle() : ""));
			int n = 0;
			for (Component x : todos(w))
				if (x instanceof JButton && x.getName() != null && x.getName().matches("\\d+,\\d+"))
					n++;
			System.out.println("BOTONES=" + n);
		} else if (paso.equals("cerrar")) {
			final Window w = frente();
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				}
			});
			Thread.sleep(ESPERA);
		}
	}

	/** The value after "LABEL:" on the last line of the results printed so far that has it. */
	static String leido(String etiqueta) {
		String[] lineas = visto.split("\n");
		for (int i = lineas.length - 1; i >= 0; i--)
			if (lineas[i].trim().startsWith(etiqueta + ":"))
				return lineas[i].substring(lineas[i].indexOf(etiqueta + ":") + etiqueta.length() + 1).trim();
		throw new IllegalStateException("sin " + etiqueta + " en el resultado");
	}

	/** The showing window the simulator opened first (its main dialog). */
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

	static Window esperar(String clase) throws Exception {
		long fin = System.currentTimeMillis() + ESPERA;
		while (System.currentTimeMillis() < fin) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals(clase))
					return principal = w;
			Thread.sleep(100);
		}
		throw new IllegalStateException("no aparece " + clase);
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

	static AbstractButton boton(String comando) throws Exception {
		for (Component x : todos(frente()))
			if (x instanceof AbstractButton && comando.equals(((AbstractButton) x).getActionCommand()))
				return (AbstractButton) x;
		throw new IllegalStateException("sin boton " + comando);
	}

	static String sinAcentos(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	/** The area where the simulator prints its results. */
	static JTextArea area() throws Exception {
		for (Component x : todos(frente()))
			if (x instanceof JTextArea && ((JTextArea) x).getToolTipText() != null
					&& ((JTextArea) x).getToolTipText().startsWith("Muestra el resultado"))
				return (JTextArea) x;
		throw new IllegalStateException("sin area de resultado");
	}

	/** The next showing modal dialog other than the main one that has buttons. */
	static Dialog dialogo() throws Exception {
		long fin = System.currentTimeMillis() + ESPERA;
		while (System.currentTimeMillis() < fin) {
			for (Window w : Window.getWindows())
				if (w != principal && w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()
						&& botones(w).size() > 0) {
					Thread.sleep(300);
					return (Dialog) w;
				}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no aparece un dialogo");
	}

	static List<AbstractButton> botones(Container c) {
		List<AbstractButton> l = new ArrayList<AbstractButton>();
		for (Component x : todos(c))
			if (x instanceof AbstractButton && x.isShowing())
				l.add((AbstractButton) x);
		return l;
	}

	static void llenar(final Container d, final String[] valores) throws Exception {
		for (int i = 0; i < valores.length; i++)
			if (valores[i].startsWith("@"))
				valores[i] = leido(valores[i].substring(1));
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
							if (x instanceof JFormattedTextField)
								try {
									((JFormattedTextField) x).commitEdit();
								} catch (ParseException e) {
								}
						}
						i++;
					} else if (x instanceof JComboBox) {
						JComboBox<?> c = (JComboBox<?>) x;
						for (int k = 0; k < c.getItemCount(); k++)
							if (String.valueOf(c.getItemAt(k)).trim().equals(valores[i]))
								c.setSelectedIndex(k);
						i++;
					}
				}
			}
		});
	}

	/** Presses the dialog's button named "cmd.ok", or its first button, and waits until it closes. */
	static void aceptar(Dialog d) throws Exception {
		List<AbstractButton> l = botones(d);
		AbstractButton elegido = l.get(0);
		for (AbstractButton b : l)
			if ("cmd.ok".equals(b.getActionCommand())) {
				elegido = b;
				break;
			}
		hacerClic(elegido);
		long fin = System.currentTimeMillis() + ESPERA;
		while (d.isShowing() && System.currentTimeMillis() < fin)
			Thread.sleep(100);
	}

	static void hacerClic(final AbstractButton b) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	static List<Component> todos(Container c) {
		List<Component> l = new ArrayList<Component>();
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container)
				l.addAll(todos((Container) x));
		}
		return l;
	}
}
