package org.norvevel.pilot20.dockingassistant;

import java.awt.Rectangle;

/** Listener for docking target events */
public interface DockingTargetListener {

	/**
	 * A new target has been found
	 */
	public void newAutodockingTargetFound(Rectangle target);
}
