package org.norvevel.pilotgiraff.commands;

import org.norvevel.transceiver.Command;

/** Makes the robot leave its charging station */
public class UndockCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private float m_backOffDistance;
	private float m_secondFigure;
	private float m_thirdFigure;

	/**
	 * @param p_backOffDistance how far, in metres, the robot backs off the dock; the two other figures
	 *          of the undocking manoeuvre are the robot's to use
	 */
	public UndockCommand(float p_backOffDistance, float p_secondFigure, float p_thirdFigure)
	{
		m_backOffDistance = p_backOffDistance;
		m_secondFigure = p_secondFigure;
		m_thirdFigure = p_thirdFigure;
	}

	public float getBackOffDistance()
	{
		return m_backOffDistance;
	}

	public float getSecondFigure()
	{
		return m_secondFigure;
	}

	public float getThirdFigure()
	{
		return m_thirdFigure;
	}
}
