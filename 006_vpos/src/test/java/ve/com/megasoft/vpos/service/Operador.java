package ve.com.megasoft.vpos.service;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Test helper run in the service's own JVM: starts VposWebService PORT CONF and plays the operator
 * at the terminal: for each further argument "V1|V2|..." it waits for the next modal dialog with
 * buttons, fills its editable fields and combos (by their shown text) with the values in order ("-" leaves a field) and accepts it;
 * "fila:N" clicks row N of its table and accepts; "pulsar:TEXTO" presses the button with that text (or name) instead, "mensaje" the first button; "campos:NOMBRE=V|>BOTON|..." sets the fields of those names and presses the buttons of those texts in turn. Each dialog is logged as DIALOGO=.
 */
public class Operador {

	public static void main(final String[] args) throws Exception {
		Thread operador = new Thread() {
			public void run() {
				try {
					// The dialog just handled. esperarDialogo skips it, so a form that is still
					// closing is not scripted twice.
					Window ultimo = null;
					// Arguments 0 and 1 are the port and the conf path passed to the service; each
					// later argument consumes exactly one dialog.
					for (int i = 2; i < args.length; i++) {
						final Dialog d = esperarDialogo(ultimo);
						ultimo = d;
						StringBuilder t = new StringBuilder("DIALOGO=" + d.getTitle());
						for (Component x : todos(d))
							if (x instanceof JLabel || x instanceof AbstractButton || x instanceof JTextComponent)
								t.append(" | ").append(x instanceof JLabel ? ((JLabel) x).getText() : x instanceof AbstractButton ? ((AbstractButton) x).getText()
										: x.getClass().getSimpleName() + ":" + ((JTextComponent) x).getText());
						System.out.println(t);
						// The -1 limit keeps trailing empty values, so "a|" gives two values and
						// the second field is cleared rather than skipped.
						final String[] valores = args[i].split("\\|", -1);
						if (args[i].startsWith("campos:")) {
							// Entries are applied in order, and each one scans every component, so
							// ">Agregar" runs only after the fields named before it are set.
							// Clicks use invokeLater because a click that opens another modal
							// dialog would not return; the one-second sleep gives the click time
							// to take effect.
							for (final String v : args[i].substring(7).split("\\|"))
								for (final Component x : todos(d))
									if (v.startsWith(">") && x instanceof AbstractButton && v.substring(1).equals(((AbstractButton) x).getText())) {
										EventQueue.invokeLater(new Runnable() {
											public void run() {
												((AbstractButton) x).doClick();
											}
										});
										Thread.sleep(1000);
									} else if (x instanceof JTextComponent && v.startsWith(x.getName() + "="))
										EventQueue.invokeAndWait(new Runnable() {
											public void run() {
												((JTextComponent) x).setText(v.substring(v.indexOf('=') + 1));
											}
										});
							continue;
						}
						if (args[i].startsWith("fila:")) {
							final int f = Integer.parseInt(args[i].substring(5));
							EventQueue.invokeAndWait(new Runnable() {
								public void run() {
									for (Component x : todos(d))
										if (x instanceof JTable) {
											((JTable) x).setRowSelectionInterval(f, f);
											// After row f is selected, a synthetic single click at
											// (5,5) is sent, for listeners that react to mouse
											// clicks rather than to the selection itself.
											x.dispatchEvent(new MouseEvent(x, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
										}
									for (AbstractButton x : botones(d))
										if ("cmd.ok".equals(x.getActionCommand()))
											x.doClick();
								}
							});
							continue;
						}
						// For "mensaje" the first showing button is pressed. substring(7) of
						// "mensaje" is the empty string, so the comparison cannot throw.
						if (args[i].startsWith("pulsar:") || args[i].equals("mensaje")) {
							for (final AbstractButton x : botones(d))
								if (args[i].equals("mensaje") || args[i].substring(7).equals(x.getText()) || args[i].substring(7).equals(x.getName())) {
									EventQueue.invokeLater(new Runnable() {
										public void run() {
											x.doClick();
										}
									});
									break;
								}
							continue;
						}
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								int k = 0;
								for (Component x : todos(d)) {
									if (k >= valores.length || !x.isShowing() || !x.isEnabled())
										continue;
									if (x instanceof JTextComponent && ((JTextComponent) x).isEditable()) {
										if (!valores[k].equals("-"))
											((JTextComponent) x).setText(valores[k]);
										k++;
									} else if (x instanceof JComboBox) {
										JComboBox<?> c = (JComboBox<?>) x;
										// A value that matches no item leaves the combo's
										// selection unchanged, but k still advances.
										for (int j = 0; j < c.getItemCount(); j++)
											if (String.valueOf(c.getItemAt(j)).equals(valores[k]))
												c.setSelectedIndex(j);
										k++;
									}
								}
							}
						});
						// Every showing button whose action command is cmd.ok is pressed, after
						// invokeAndWait has finished setting the fields.
						for (final AbstractButton x : botones(d))
							if ("cmd.ok".equals(x.getActionCommand()))
								EventQueue.invokeLater(new Runnable() {
									public void run() {
										x.doClick();
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon, so the scripting thread never keeps the JVM alive once the service exits.
		operador.setDaemon(true);
		operador.start();
		VposWebService.main(new String[] { args[0], args[1] });
	}

	static Dialog esperarDialogo(Window ultimo) throws Exception {
		// Polls every 100 ms, for up to 40 seconds, for a showing modal dialog other than ultimo
		// that already has a showing button. The 300 ms pause lets that dialog finish laying out.
		// The timeout exception ends the whole script in run's catch.
		long fin = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < fin) {
			for (Window w : Window.getWindows())
				if (w != ultimo && w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) {
					for (Component x : todos(w))
						if (x instanceof AbstractButton && x.isShowing()) {
							Thread.sleep(300);
							return (Dialog) w;
						}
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

	/**
	 * Depth-first, with each container listed before its children, so field order follows the
	 * component tree.
	 */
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
