package org.norvevel.pilotgiraff;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.norvevel.pilotgiraff.avr.AVRVar;

/**
 * The robot's motion and camera model, and the values last polled from its motor board.
 * <p>
 * A screen point is normalized: (0,0) at the image centre, x to the right, y upward, +-1 at the image
 * edges. A floor point is in metres in the robot's frame: x to the right, y forward, origin under the
 * camera.
 */
public class MotionCommon
{
	public enum MotionType
	{
		NO_MOTION, ARC_THEN_STRAIGHT_MOTION, ROTATE_MOTION
	}

	public enum MoveReturnCode
	{
		SUCCESS, FAILURE, LEFT_EDGE, RIGHT_EDGE
	}

	private static final float CAMERA_HEIGHT = 1.25f;
	private static final float HORIZONTAL_FIELD_OF_VIEW = (float) Math.toRadians(60);
	private static final float VERTICAL_FIELD_OF_VIEW = (float) Math.toRadians(46);
	private static final float ROBOT_WIDTH = 0.55f;
	private static final float TURNING_RADIUS = 0.3f;
	private static final float PATH_STEP = 0.05f;

	private volatile boolean m_initialized = false;
	private volatile float m_lastPolledDistance = Float.NaN;
	private volatile float m_lastPolledVelocity = Float.NaN;
	private float[] m_distanceSensorReadings = { Float.NaN, Float.NaN, Float.NaN };

	/**
	 * Keeps a value polled from the motor board
	 */
	public void setPolledValue(AVRVar p_var, float p_value)
	{
		switch (p_var)
		{
			case distance:
				m_lastPolledDistance = p_value;
				break;
			case velocity:
				m_lastPolledVelocity = p_value;
				break;
			case distance_sensor_0:
				m_distanceSensorReadings[0] = p_value;
				break;
			case distance_sensor_1:
				m_distanceSensorReadings[1] = p_value;
				break;
			case distance_sensor_2:
				m_distanceSensorReadings[2] = p_value;
				break;
		}
		m_initialized = true;
	}

	/**
	 * @return true once the first value has been polled from the motor board
	 */
	public boolean isInitialized()
	{
		return m_initialized;
	}

	public float getLastPolledDistance()
	{
		return m_lastPolledDistance;
	}

	public float getLastPolledVelocity()
	{
		return m_lastPolledVelocity;
	}

	/**
	 * @return metres to the nearest obstacle seen by the sensor, NaN for an unknown sensor
	 */
	public float getLastPolledDistanceSensorReading(int p_sensor)
	{
		if (p_sensor < 0 || p_sensor >= m_distanceSensorReadings.length)
		{
			return Float.NaN;
		}
		return m_distanceSensorReadings[p_sensor];
	}

	/**
	 * @return the horizontal angle, in radians, of a screen x from the optical axis
	 */
	public double convertNormalizedRotateToRadians(double p_x)
	{
		return Math.atan(p_x * Math.tan(HORIZONTAL_FIELD_OF_VIEW / 2));
	}

	/**
	 * @return the vertical angle, in radians, of a screen y from the optical axis
	 */
	public double convertNormalizedTiltToRadians(double p_y)
	{
		return Math.atan(p_y * Math.tan(VERTICAL_FIELD_OF_VIEW / 2));
	}

	/**
	 * @return the screen point of a floor point, seen by the camera pitched down by p_cameraAngle
	 *         radians; NaN, NaN behind the camera
	 */
	public Point2D.Float toCameraCoordinate(Point2D.Float p_floor, float p_cameraAngle)
	{
		double depth = p_floor.y * Math.cos(p_cameraAngle) + CAMERA_HEIGHT * Math.sin(p_cameraAngle);
		if (!(depth > 0))
		{
			return new Point2D.Float(Float.NaN, Float.NaN);
		}
		double up = p_floor.y * Math.sin(p_cameraAngle) - CAMERA_HEIGHT * Math.cos(p_cameraAngle);
		return new Point2D.Float((float) (p_floor.x / depth / Math.tan(HORIZONTAL_FIELD_OF_VIEW / 2)),
				(float) (up / depth / Math.tan(VERTICAL_FIELD_OF_VIEW / 2)));
	}

	/**
	 * @return the floor point seen at a screen point by the camera pitched down by p_cameraAngle
	 *         radians; null at or above the horizon
	 */
	public Point2D.Float toFloorCoordinate(Point2D.Float p_screen, float p_cameraAngle)
	{
		double right = p_screen.x * Math.tan(HORIZONTAL_FIELD_OF_VIEW / 2);
		double up = p_screen.y * Math.tan(VERTICAL_FIELD_OF_VIEW / 2);
		double down = Math.sin(p_cameraAngle) - up * Math.cos(p_cameraAngle);
		if (!(down > 0))
		{
			return null;
		}
		double scale = CAMERA_HEIGHT / down;
		return new Point2D.Float((float) (scale * right),
				(float) (scale * (Math.cos(p_cameraAngle) + up * Math.sin(p_cameraAngle))));
	}

	/**
	 * The path of an ARC_THEN_STRAIGHT_MOTION to a floor point: an arc of the turning radius towards
	 * the target's side until the robot faces it, then straight to it. Sampled every few centimetres,
	 * ending at the target.
	 * 
	 * @param p_edge LEFT_EDGE or RIGHT_EDGE for that edge of the swept path, else its centre line
	 * @return the floor points of the path, or null when the target lies inside the turning circle
	 */
	public List<Point2D.Float> getArcThenStraightPath(Point2D.Float p_target, MoveReturnCode p_edge)
	{
		// Plan a right turn, mirrored for a target on the left
		float side = p_target.x < 0 ? -1 : 1;
		double centreToTargetX = side * p_target.x - TURNING_RADIUS;
		double centreToTarget = Math.hypot(centreToTargetX, p_target.y);
		if (centreToTarget < TURNING_RADIUS)
		{
			return null;
		}
		double turn = Math.max(0, Math.PI - Math.atan2(p_target.y, centreToTargetX)
				- Math.acos(TURNING_RADIUS / centreToTarget));
		double arcLength = turn * TURNING_RADIUS;
		double length = arcLength + Math.sqrt(centreToTarget * centreToTarget - TURNING_RADIUS * TURNING_RADIUS);

		// Positive offsets lie to the right of the path
		double offset = 0;
		if (p_edge == MoveReturnCode.LEFT_EDGE)
		{
			offset = -side * ROBOT_WIDTH / 2;
		} else if (p_edge == MoveReturnCode.RIGHT_EDGE)
		{
			offset = side * ROBOT_WIDTH / 2;
		}

		List<Point2D.Float> path = new ArrayList<Point2D.Float>();
		int steps = (int) Math.ceil(length / PATH_STEP);
		for (int i = 0; i <= steps; i++)
		{
			double travelled = (steps == 0) ? 0 : length * i / steps;
			double heading = Math.min(travelled, arcLength) / TURNING_RADIUS;
			double straight = travelled - Math.min(travelled, arcLength);
			double x = TURNING_RADIUS * (1 - Math.cos(heading)) + straight * Math.sin(heading) + offset * Math.cos(heading);
			double y = TURNING_RADIUS * Math.sin(heading) + straight * Math.cos(heading) - offset * Math.sin(heading);
			path.add(new Point2D.Float((float) (side * x), (float) y));
		}
		return path;
	}
}
