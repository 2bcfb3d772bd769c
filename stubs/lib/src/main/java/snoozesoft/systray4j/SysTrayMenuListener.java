package snoozesoft.systray4j;

/**
 * Replacement of the systray4j tray library: receives the clicks on the tray icon and the choices
 * of its menu.
 */
public interface SysTrayMenuListener {
	void iconLeftClicked(SysTrayMenuEvent e);

	void iconLeftDoubleClicked(SysTrayMenuEvent e);

	void menuItemSelected(SysTrayMenuEvent e);
}
