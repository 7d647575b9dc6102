package org.norvevel.pilot;

/** Constants of the pilot */
public class PilotConstants
{
	private static final float TILT_UP_ANGLE = (float) Math.toRadians(15);
	private static final float TILT_DOWN_ANGLE = (float) Math.toRadians(-30);

	/** @return how far the head tilts up, in radians from its default angle */
	public static float getTiltUpAngle()
	{
		return TILT_UP_ANGLE;
	}

	/** @return how far the head tilts down, in radians from its default angle */
	public static float getTiltDownAngle()
	{
		return TILT_DOWN_ANGLE;
	}
}
