package org.norvevel.pilot;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.norvevel.pilotgiraff.MotionCommon;
import org.norvevel.pilotgiraff.MotionCommon.MotionType;
import org.norvevel.pilotgiraff.MotionCommon.MoveReturnCode;
import org.norvevel.pilotgiraff.commands.MotionCommand;
import org.norvevel.pilotgiraff.commands.TransceiverAVRVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;
import org.norvevel.transceiver.Command;
import org.norvevel.transceiver.Transceiver;
import org.norvevel.transceiver.TransceiverListener;

/**
 * Sends the robot its motions, and keeps what it reports of them in a MotionCommon.
 */
public class MotionClient implements TransceiverListener
{
	private static final float BACK_UP_DISTANCE = 0.3f;

	private Transceiver m_transceiver;
	private MotionCommon m_motionCommon = new MotionCommon();
	private volatile float m_lastPolledTilt = Float.NaN;
	private boolean m_expertMode = false;
	private long m_lastFrameTimeStamp;

	public MotionClient(Transceiver p_transceiver)
	{
		m_transceiver = p_transceiver;
	}

	public void start()
	{
		m_transceiver.addTransceiverListener(this);
	}

	public void stop()
	{
		m_transceiver.removeTransceiverListener(this);
	}

	public MotionCommon getMotionCommon()
	{
		return m_motionCommon;
	}

	/**
	 * @return the head's tilt in radians, NaN until the robot has reported it
	 */
	public float getLastPolledTilt()
	{
		return m_lastPolledTilt;
	}

	public void setExpertMode(boolean p_expertMode)
	{
		m_expertMode = p_expertMode;
	}

	/** The camera frame on which the following motions are chosen */
	public void setLastFrameTimeStamp(long p_timeStamp)
	{
		m_lastFrameTimeStamp = p_timeStamp;
	}

	/**
	 * Drives to the floor under a screen point, given as (-x / 2, y); nothing is sent for a point off
	 * the floor.
	 */
	public void move(Point2D.Float p_point)
	{
		Point2D.Float target = m_motionCommon.toFloorCoordinate(new Point2D.Float(-2 * p_point.x, p_point.y), m_lastPolledTilt);
		if (target != null)
		{
			sendMotion(MotionType.ARC_THEN_STRAIGHT_MOTION, target.x, target.y);
		}
	}

	/** Turns by p_radians */
	public void rotate(float p_radians)
	{
		sendMotion(MotionType.ROTATE_MOTION, p_radians, 0);
	}

	public void backUp()
	{
		backUp(BACK_UP_DISTANCE);
	}

	public void backUp(float p_meters)
	{
		sendMotion(MotionType.ARC_THEN_STRAIGHT_MOTION, 0, -p_meters);
	}

	public void eStop()
	{
		sendMotion(MotionType.NO_MOTION, 0, 0);
	}

	/**
	 * Fills p_screenCurvePoints with the screen points of the path that move drives to a screen point.
	 */
	public MoveReturnCode visualizePathToPoint(Point2D.Float p_screenPoint, ArrayList<Point2D.Float> p_screenCurvePoints)
	{
		return screenPath(p_screenPoint, p_screenCurvePoints, MoveReturnCode.SUCCESS, m_lastPolledTilt);
	}

	/**
	 * Like visualizePathToPoint, with the camera at a given tilt.
	 */
	public MoveReturnCode visualizeCalibrationPath(Point2D.Float p_screenPoint, ArrayList<Point2D.Float> p_screenCurvePoints, float p_tilt)
	{
		return screenPath(p_screenPoint, p_screenCurvePoints, MoveReturnCode.SUCCESS, p_tilt);
	}

	/**
	 * Fills p_boundary with the screen points of the LEFT_EDGE or RIGHT_EDGE of the path swept by the
	 * robot on its way to a screen point.
	 */
	public MoveReturnCode onScreenClothoidToPoint(Point2D.Float p_screenPoint, ArrayList<Point2D.Float> p_boundary, MoveReturnCode p_edge, float p_tilt)
	{
		return screenPath(p_screenPoint, p_boundary, p_edge, p_tilt);
	}

	private MoveReturnCode screenPath(Point2D.Float p_screenPoint, ArrayList<Point2D.Float> p_screenPoints, MoveReturnCode p_edge, float p_tilt)
	{
		p_screenPoints.clear();
		Point2D.Float target = m_motionCommon.toFloorCoordinate(p_screenPoint, p_tilt);
		List<Point2D.Float> path = (target == null) ? null : m_motionCommon.getArcThenStraightPath(target, p_edge);
		if (path == null)
		{
			return MoveReturnCode.FAILURE;
		}
		for (Point2D.Float floorPoint : path)
		{
			p_screenPoints.add(m_motionCommon.toCameraCoordinate(floorPoint, p_tilt));
		}
		return MoveReturnCode.SUCCESS;
	}

	private void sendMotion(MotionType p_type, float p_x, float p_y)
	{
		m_transceiver.sendCommand(new MotionCommand(p_type, p_x, p_y, m_expertMode, m_lastFrameTimeStamp));
		m_transceiver.flush();
	}

	@Override
	public void connectionEstablished()
	{
	}

	@Override
	public void connectionLost()
	{
	}

	@Override
	public void commandSent(Command p_command)
	{
	}

	@Override
	public void commandReceived(Command p_command)
	{
		if (p_command instanceof TransceiverAVRVarUpdateCommand)
		{
			TransceiverAVRVarUpdateCommand update = (TransceiverAVRVarUpdateCommand) p_command;
			m_motionCommon.setPolledValue(update.getVar(), update.getFloat());
		} else if (p_command instanceof TransceiverVarUpdateCommand)
		{
			TransceiverVarUpdateCommand update = (TransceiverVarUpdateCommand) p_command;
			if (update.getVar() == TransceiverVar.screen_angle_from_vert)
			{
				m_lastPolledTilt = update.getFloat();
			}
		}
	}
}
