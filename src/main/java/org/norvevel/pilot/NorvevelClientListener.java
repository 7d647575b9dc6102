package org.norvevel.pilot;

/** Hears what a NORVEVEL under the pilot's control does */
public interface NorvevelClientListener
{
	public enum MoveState
	{
		NO_MOTION, ARC_THEN_STRAIGHT_MOTION, ROTATE_MOTION
	}

	/** The robot has started or stopped a motion */
	public void moveStateChanged(MoveState p_moveState);
}
