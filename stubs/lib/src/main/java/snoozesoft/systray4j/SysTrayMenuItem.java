package snoozesoft.systray4j;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the systray4j tray library: an item of the tray menu, handed on to a
 * java.awt.MenuItem; choosing it calls menuItemSelected with its command.
 */
public class SysTrayMenuItem {
	final MenuItem item;
	private final String actionCommand;
	private final List<SysTrayMenuListener> listeners = new ArrayList<SysTrayMenuListener>();

	public SysTrayMenuItem(String label, String actionCommand) {
		this.actionCommand = actionCommand;
		item = new MenuItem(label);
		item.setActionCommand(actionCommand);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SysTrayMenuEvent evento = new SysTrayMenuEvent(SysTrayMenuItem.this, SysTrayMenuItem.this.actionCommand);
				for (SysTrayMenuListener l : new ArrayList<SysTrayMenuListener>(listeners)) {
					l.menuItemSelected(evento);
				}
			}
		});
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
		listeners.add(listener);
	}
}
