package snoozesoft.systray4j;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Replacement of the systray4j tray library: the picture shown in the tray (an image file) and
 * the listeners of its left clicks, which SysTrayMenu hands on to a java.awt.TrayIcon.
 */
public class SysTrayMenuIcon {
	final Image imagen;
	private final List<SysTrayMenuListener> listeners = new ArrayList<SysTrayMenuListener>();

	public SysTrayMenuIcon(String iconPath) {
		imagen = new ImageIcon(iconPath == null ? "" : iconPath).getImage();
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
		listeners.add(listener);
	}

	MouseAdapter oyente() {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				SysTrayMenuEvent evento = new SysTrayMenuEvent(SysTrayMenuIcon.this, "");
				for (SysTrayMenuListener l : new ArrayList<SysTrayMenuListener>(listeners)) {
					if (e.getClickCount() >= 2) {
						l.iconLeftDoubleClicked(evento);
					} else {
						l.iconLeftClicked(evento);
					}
				}
			}
		};
	}
}
