/*
 * Carries one VSeeResolution (low, medium or high) for the robot's camera, as a serializable
 * Command sent over a Transceiver.
 */
package org.norvevel.pilotgiraff.commands;

import org.norvevel.transceiver.Command;
import org.norvevel.videoconferencer.VSeeResolution;

/** Sets the resolution of the robot's camera */
public class SetResolutionCommand extends Command
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stored unchecked, so a null is kept.
	 */
	private VSeeResolution m_resolution;

	public SetResolutionCommand(VSeeResolution p_resolution)
	{
		m_resolution = p_resolution;
	}

	public VSeeResolution getResolution()
	{
		return m_resolution;
	}
}
