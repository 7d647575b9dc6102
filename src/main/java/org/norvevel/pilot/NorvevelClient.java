package org.norvevel.pilot;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.norvevel.pilotgiraff.MotionCommon.MoveReturnCode;
import org.norvevel.videoconferencer.VSeeResolution;

/**
 * The pilot's control of a NORVEVEL. Screen points are normalized, (0,0) at the image centre, x to the
 * right, y upward, +-1 at the edges; angles are in radians.
 */
public interface NorvevelClient
{
	/** @param volume 0..100 */
	public void setSpeakerVolume(int volume);

	/** @return 0..100, or -1 while unknown */
	public int getSpeakerVolume();

	/** Stops the robot at once */
	public void eStop();

	public void rotate(float p_rotate);

	/** Drives to the floor under a screen point */
	public void move(Point2D.Float point);

	public void setFastMode(boolean p_selected);

	public void addGiraffeClientListener(NorvevelClientListener p_listener);

	/** Makes the robot leave its charging station */
	public void undock();

	/** Backs up a short distance */
	public void backUp();

	public void backUp(float p_meters);

	public void setScreenTilt(float p_tilt);

	public void setNorvevelHeight(int height);

	/** @return false when it can't be done now */
	public boolean magnify(float offsetX, float offsetY, float magnification);

	/** @return false when it can't be done now */
	public boolean resetMagnification();

	/** @return false when it can't be done now */
	public boolean setResolution(VSeeResolution newResolution);

	public void setNightVision(boolean activateNightVision);

	public boolean isInNightVisionMode();

	public float getMaxTiltDownAngle();

	public float getMaxTiltUpAngle();

	/** @return the battery's charge 0..1, NaN while unknown */
	public float getBatteryStatus();

	public boolean isCharging();

	public float getLastPolledDistance();

	public float getLastPolledVelocity();

	public float getLastPolledTilt();

	public float getLastPolledDistanceSensorReading(int p_sensor);

	public double convertNormalizedRotateToRadians(double p_x);

	public double convertNormalizedTiltToRadians(double p_y);

	public float getCurveLineOffsetX();

	/** Fills p_boundary with the screen points of one edge of the path that move would drive */
	public MoveReturnCode onScreenClothoidToPoint(Point2D.Float p_float, ArrayList<Point2D.Float> p_boundary, MoveReturnCode p_returnLeftOrRightEdge);

	/** Fills p_screenCurvePoints with the screen points of the path that move would drive */
	public MoveReturnCode visualizePathToPoint(Point2D.Float p_tmpPoint, ArrayList<Point2D.Float> p_screenCurvePoints);

	/** The screen point of a floor point, seen with the camera pitched down by p_cameraAngle */
	public Point2D.Float toCameraCoordinate(Point2D.Float p_float, float p_cameraAngle);

	/** Like visualizePathToPoint, for a given curve line offset and tilt */
	public MoveReturnCode visualizeCalibratonPath(Point2D.Float targetPoint, float xOffset, float tilt, ArrayList<Point2D.Float> screenCurvePoints);
}
