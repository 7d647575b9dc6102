package org.norvevel.pilotgiraff.commands;

import org.norvevel.transceiver.Command;

/** Magnifies the robot's camera image around an offset; a magnification of 1 shows it whole */
public class MagnifyCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private float m_offsetX;
	private float m_offsetY;
	private float m_magnification;

	public MagnifyCommand(float p_offsetX, float p_offsetY, float p_magnification)
	{
		m_offsetX = p_offsetX;
		m_offsetY = p_offsetY;
		m_magnification = p_magnification;
	}

	public float getOffsetX()
	{
		return m_offsetX;
	}

	public float getOffsetY()
	{
		return m_offsetY;
	}

	public float getMagnification()
	{
		return m_magnification;
	}
}
