package org.norvevel.pilotgiraff.commands;

import org.norvevel.transceiver.Command;

/** Turns the robot camera's night vision on or off */
public class SetNightVisionCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private boolean m_nightVision;

	public SetNightVisionCommand(boolean p_nightVision)
	{
		m_nightVision = p_nightVision;
	}

	public boolean isNightVision()
	{
		return m_nightVision;
	}
}
