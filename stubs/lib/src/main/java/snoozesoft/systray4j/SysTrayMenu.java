package snoozesoft.systray4j;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

/**
 * Replacement of the systray4j tray library: puts the icon with its tool tip and menu into the
 * desktop's tray through java.awt.SystemTray. Where the desktop offers no tray the menu is kept
 * but nothing is shown (a message goes to standard error).
 */
public class SysTrayMenu {
	private final PopupMenu menu = new PopupMenu();
	private TrayIcon trayIcon;

	public SysTrayMenu(SysTrayMenuIcon icon, String toolTip) {
		if (!SystemTray.isSupported()) {
			System.err.println("SysTrayMenu: el escritorio no ofrece bandeja del sistema");
			return;
		}
		trayIcon = new TrayIcon(icon.imagen, toolTip, menu);
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(icon.oyente());
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			System.err.println("SysTrayMenu: " + e.getMessage());
			trayIcon = null;
		}
	}

	public void addItem(SysTrayMenuItem item) {
		menu.add(item.item);
	}

	public void addSeparator() {
		menu.addSeparator();
	}
}
