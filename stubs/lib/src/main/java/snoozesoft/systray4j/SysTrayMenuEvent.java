package snoozesoft.systray4j;

import java.util.EventObject;

/**
 * Replacement of the systray4j tray library: an event of the tray icon or of a menu item, with the
 * command of the item (empty for the icon).
 */
public class SysTrayMenuEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String actionCommand;

	public SysTrayMenuEvent(Object source, String actionCommand) {
		super(source);
		this.actionCommand = actionCommand;
	}

	public String getActionCommand() {
		return actionCommand;
	}
}
