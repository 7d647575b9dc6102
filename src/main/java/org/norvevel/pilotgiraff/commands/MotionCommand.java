package org.norvevel.pilotgiraff.commands;

import org.norvevel.pilotgiraff.MotionCommon.MotionType;
import org.norvevel.transceiver.Command;

/**
 * Tells the robot to move: ARC_THEN_STRAIGHT_MOTION drives to the floor point (x, y) in metres (y &lt; 0
 * backs up), ROTATE_MOTION turns by x radians, NO_MOTION stops at once.
 */
public class MotionCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private MotionType m_type;
	private float m_x;
	private float m_y;
	private boolean m_expertMode;
	private long m_frameTimeStamp;

	public MotionCommand(MotionType p_type, float p_x, float p_y, boolean p_expertMode, long p_frameTimeStamp)
	{
		m_type = p_type;
		m_x = p_x;
		m_y = p_y;
		m_expertMode = p_expertMode;
		m_frameTimeStamp = p_frameTimeStamp;
	}

	public MotionType getType()
	{
		return m_type;
	}

	public float getX()
	{
		return m_x;
	}

	public float getY()
	{
		return m_y;
	}

	public boolean isExpertMode()
	{
		return m_expertMode;
	}

	/** The time stamp of the camera frame on which the target was chosen */
	public long getFrameTimeStamp()
	{
		return m_frameTimeStamp;
	}
}
