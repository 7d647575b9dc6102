/*
 * Implements NorvevelClient for a remote robot by handing drive requests to a MotionClient and
 * sending display, camera and volume settings as Transceiver commands, each flushed at once.
 * Motion readings come from the MotionCommon fetched in start. Battery, charger and volume values
 * come from RemoteNorvevelInformation, which polls over the same transceiver. start must run
 * before any method that checks m_motionCommon. Rotate, move and back-up requests are dropped
 * while the robot reports charging. Readings asked for before MotionCommon is initialized come
 * back as NaN or FAILURE. An inner listener turns incoming move-state updates into MoveState
 * events, and a local night-vision flag gates magnify and setResolution.
 */
package org.norvevel.pilot20.drive;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.norvevel.pilot.NorvevelClient;
import org.norvevel.pilot.NorvevelClientListener;
import org.norvevel.pilot.NorvevelClientListener.MoveState;
import org.norvevel.pilot.MotionClient;
import org.norvevel.pilot.PilotConstants;
import org.norvevel.pilot.PilotNorvevelSpecificConstants;
import org.norvevel.pilot20.ApplicationModel;
import org.norvevel.pilotgiraff.MotionCommon;
import org.norvevel.pilotgiraff.MotionCommon.MotionType;
import org.norvevel.pilotgiraff.MotionCommon.MoveReturnCode;
import org.norvevel.pilotgiraff.commands.MagnifyCommand;
import org.norvevel.pilotgiraff.commands.SetNightVisionCommand;
import org.norvevel.pilotgiraff.commands.SetResolutionCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.UndockCommand;
import org.norvevel.transceiver.Command;
import org.norvevel.transceiver.Transceiver;
import org.norvevel.transceiver.TransceiverListener;
import org.norvevel.videoconferencer.VSeeResolution;

/// <summary>
/// Proxies for a remote NORVEVEL over a transceiver, giving access to control of the NORVEVEL.
/// </summary>
public class NorvevelProxy implements NorvevelClient
{
	/**
	 * Notified by the inner transceiver listener on each move_state update; entries are only added
	 * here, and stop does not clear them.
	 */
	private List<NorvevelClientListener> m_giraffeClientListeners = new ArrayList<NorvevelClientListener>();

	private MotionClient m_motionClient;
	/**
	 * Null until start runs, so every method that calls isInitialized on it needs start first.
	 */
	private MotionCommon m_motionCommon;
	private PilotNorvevelSpecificConstants m_norvevelSpecificConstants;
	private RemoteNorvevelInformation m_remoteInfo;
	private Transceiver m_transceiver;
	private MyTransceiverListener m_transceiverListener;
	private ApplicationModel m_am;
	/**
	 * Kept only on this side: setNightVision sets it, magnify and setResolution read it, and
	 * remote reports never update it.
	 */
	private boolean m_isInNightVisionMode = false;

	public NorvevelProxy(ApplicationModel am, Transceiver transceiver,
			MotionClient motionClient, PilotNorvevelSpecificConstants pilotSpecificConstants, RemoteNorvevelInformation remoteInfo)
	{
		m_am = am;
		m_transceiver = transceiver;
		m_motionClient = motionClient;
		m_norvevelSpecificConstants = pilotSpecificConstants;
		m_remoteInfo = remoteInfo;
	}

	/**
	 * getMotionCommon is read only after m_motionClient.start(), and the listener is registered
	 * before polling begins so early move_state replies are not missed.
	 */
	public void start()
	{
		m_transceiverListener = new MyTransceiverListener();
		m_transceiver.addTransceiverListener(m_transceiverListener);
		m_remoteInfo.start();
		m_motionClient.start();
		m_motionCommon = m_motionClient.getMotionCommon();
		m_norvevelSpecificConstants.start();
	}

	/**
	 * Does not reset m_motionCommon or the listener list, so a later start simply re-registers and
	 * re-fetches.
	 */
	public void stop()
	{
		m_transceiver.removeTransceiverListener(m_transceiverListener);
		m_remoteInfo.stop();
		m_motionClient.stop();
		m_norvevelSpecificConstants.stop();
	}

	@Override
	public void setSpeakerVolume(int volume)
	{
		// Percent becomes a fraction, e.g. 75 is sent as 0.75f.
		TransceiverVarUpdateCommand command = new TransceiverVarUpdateCommand(TransceiverVar.norvevel_speaker_volume, (volume / 100f));
		m_transceiver.sendCommand(command);
		m_transceiver.flush();
	}

	@Override
	public int getSpeakerVolume()
	{
		// A negative value, including the -1 that remote info returns before any reply, maps to
		// -1.
		float volume = m_remoteInfo.getSpeakerVolume();
		if (volume < 0)
		{
			return -1;
		} else
		{
			// Truncates, then clamps: 0.734 gives 73, and 1.2 would give 120 and be cut to 100.
			int intVolume = (int) (100 * volume);
			intVolume = Math.min(100, intVolume);
			intVolume = Math.max(0, intVolume);
			return intVolume;
		}
	}

	@Override
	public void eStop()
	{
		// Not gated on charging or initialization, unlike the other motion calls.
		m_motionClient.eStop();
	}

	@Override
	public void rotate(float p_rotate)
	{
		// isCharging is also true before any charger_status reply arrives, so motion stays blocked
		// until the robot reports a non-charging state.
		if (isCharging())
		{
			return;
		}
		if (m_motionCommon.isInitialized())
		{
			m_motionClient.rotate(p_rotate);
		}
	}

	@Override
	public void move(Point2D.Float point)
	{
		if (isCharging())
		{
			return;
		}
		if (m_motionCommon.isInitialized())
		{
			// Mutates the caller's point. Example: x 0.4 with offset 0.1 becomes 0.3, then is sent
			// negated and halved as -0.15 with y unchanged.
			point.x -= m_norvevelSpecificConstants.getCurveLineOffsetX();
			// Ties the move request to the timestamp of the remote image currently shown.
			m_motionClient.setLastFrameTimeStamp(m_am.getRemoteImageTimeStamp());
			m_motionClient.move(new Point2D.Float(-point.x * .5f, point.y));
		}
	}

	@Override
	public void setFastMode(boolean p_selected)
	{
		m_motionClient.setExpertMode(p_selected);
	}

	@Override
	public void addGiraffeClientListener(NorvevelClientListener p_listener)
	{
		m_giraffeClientListeners.add(p_listener);
	}

	@Override
	public void undock()
	{
		// Inverse of the motion gate: undock is only sent while charging and initialized.
		if (isCharging() && m_motionCommon.isInitialized())
		{
			UndockCommand undockCommand = new UndockCommand(0.35f, 1.2f, -.1f);
			m_transceiver.sendCommand(undockCommand);
			m_transceiver.flush();
		}
	}

	@Override
	public void backUp()
	{
		if (isCharging())
		{
			return;
		}
		if (m_motionCommon.isInitialized())
		{
			m_motionClient.backUp();
		}
	}

	@Override
	public void backUp(float p_meters)
	{
		if (isCharging())
		{
			return;
		}
		if (m_motionCommon.isInitialized())
		{
			m_motionClient.backUp(p_meters);
		}
	}

	@Override
	public void setScreenTilt(float p_tilt)
	{
		TransceiverVarUpdateCommand setServo = new TransceiverVarUpdateCommand(TransceiverVar.screen_angle_from_vert, p_tilt);
		m_transceiver.sendCommand(setServo);
		m_transceiver.flush();
	}

	@Override
	public void setNorvevelHeight(int height)
	{
		TransceiverVarUpdateCommand command = new TransceiverVarUpdateCommand(TransceiverVar.norvevel_height, height);
		m_transceiver.sendCommand(command);
		m_transceiver.flush();
	}

	@Override
	public boolean magnify(float offsetX, float offsetY, float magnification)
	{
		// In night vision the zoom is refused and nothing is sent.
		if (m_isInNightVisionMode)
		{
			return false;
		}
		MagnifyCommand magnifyCommand = new MagnifyCommand(offsetX, offsetY, magnification);
		m_transceiver.sendCommand(magnifyCommand);
		m_transceiver.flush();
		return true;
	}

	@Override
	public boolean resetMagnification()
	{
		// Centred offsets with factor 1, so this too returns false in night vision.
		return magnify(.5f, .5f, 1f);
	}

	@Override
	public boolean setResolution(VSeeResolution newResolution)
	{
		// In night vision only high resolution passes; any other value returns false unsent.
		if (m_isInNightVisionMode && newResolution != VSeeResolution.high)
		{
			return false;
		}
		SetResolutionCommand resCommand = new SetResolutionCommand(newResolution);
		m_transceiver.sendCommand(resCommand);
		m_transceiver.flush();
		return true;
	}

	@Override
	public void setNightVision(boolean activateNightVision)
	{
		// Runs before the flag changes; high passes the check in either state, so the resolution
		// command always goes out ahead of the night-vision command. Its return value is ignored.
		setResolution(VSeeResolution.high);
		m_isInNightVisionMode = activateNightVision;
		SetNightVisionCommand command = new SetNightVisionCommand(activateNightVision);
		m_transceiver.sendCommand(command);
		m_transceiver.flush();
	}

	@Override
	public boolean isInNightVisionMode()
	{
		return m_isInNightVisionMode;
	}

	@Override
	public float getMaxTiltDownAngle()
	{
		return PilotConstants.getTiltDownAngle();
	}

	@Override
	public float getMaxTiltUpAngle()
	{
		return PilotConstants.getTiltUpAngle();
	}

	@Override
	public float getBatteryStatus()
	{
		if (m_remoteInfo != null)
		{
			return m_remoteInfo.getBatteryStatus();
		} else
		{
			return Float.NaN;
		}
	}

	@Override
	public boolean isCharging()
	{
		if (m_remoteInfo != null)
		{
			return m_remoteInfo.isCharging();
		} else
		{
			// Missing remote info counts as charging, which blocks motion.
			return true;
		}
	}

	@Override
	public float getLastPolledDistance()
	{
		if (m_motionCommon.isInitialized())
		{
			return m_motionCommon.getLastPolledDistance();
		}

		return Float.NaN;
	}

	@Override
	public float getLastPolledVelocity()
	{
		if (m_motionCommon.isInitialized())
		{
			return m_motionCommon.getLastPolledVelocity();
		}
		return Float.NaN;
	}

	@Override
	public float getLastPolledTilt()
	{
		if (m_motionCommon.isInitialized())
		{
			// Tilt is read from the motion client, while the other readings come from
			// MotionCommon.
			return m_motionClient.getLastPolledTilt();
		}
		return Float.NaN;
	}

	@Override
	public float getLastPolledDistanceSensorReading(int p_sensor)
	{
		if (m_motionCommon.isInitialized())
		{
			return m_motionCommon.getLastPolledDistanceSensorReading(p_sensor);
		}
		return Float.NaN;
	}

	@Override
	public double convertNormalizedRotateToRadians(double p_x)
	{
		if (m_motionCommon.isInitialized())
		{
			return m_motionCommon.convertNormalizedRotateToRadians(p_x);
		}
		return Double.NaN;
	}

	@Override
	public double convertNormalizedTiltToRadians(double p_y)
	{
		if (m_motionCommon.isInitialized())
		{
			return m_motionCommon.convertNormalizedTiltToRadians(p_y);
		}
		return Double.NaN;
	}

	@Override
	public float getCurveLineOffsetX()
	{
		if (m_motionCommon.isInitialized())
		{
			return m_norvevelSpecificConstants.getCurveLineOffsetX();
		}
		return Float.NaN;
	}

	@Override
	public MoveReturnCode onScreenClothoidToPoint(Point2D.Float p_float, ArrayList<Point2D.Float> p_boundary, MoveReturnCode p_returnLeftOrRightEdge)
	{
		if (m_motionCommon.isInitialized())
		{
			// Initialization is already checked, so getLastPolledTilt here returns a real reading
			// rather than NaN.
			return m_motionClient.onScreenClothoidToPoint(p_float, p_boundary, p_returnLeftOrRightEdge, getLastPolledTilt());
		}
		return MoveReturnCode.FAILURE;
	}

	@Override
	public MoveReturnCode visualizePathToPoint(Point2D.Float p_tmpPoint, ArrayList<Point2D.Float> p_screenCurvePoints)
	{
		if (m_motionCommon.isInitialized())
		{
			// The offset is removed before the path is computed and added back to each returned
			// point, so the curve lines up with the screen; p_tmpPoint stays shifted. Example: x
			// 0.5 with offset 0.1 goes in as 0.4, and a curve point at 0.2 comes back as 0.3.
			p_tmpPoint.x -= m_norvevelSpecificConstants.getCurveLineOffsetX();
			MoveReturnCode retVal = m_motionClient.visualizePathToPoint(p_tmpPoint, p_screenCurvePoints);
			for (Point2D.Float point : p_screenCurvePoints)
			{
				point.x += m_norvevelSpecificConstants.getCurveLineOffsetX();
			}
			return retVal;
		}
		return MoveReturnCode.FAILURE;
	}

	@Override
	public Point2D.Float toCameraCoordinate(Point2D.Float p_float, float p_cameraAngle)
	{
		if (m_motionCommon.isInitialized())
		{
			return m_motionCommon.toCameraCoordinate(p_float, p_cameraAngle);
		}
		return new Point2D.Float(Float.NaN, Float.NaN);
	}

	public boolean isNorvevelConstantsInitialized()
	{
		return m_norvevelSpecificConstants.isInitialized();
	}

	/**
	 * Separate from RemoteNorvevelInformation's own listener; it acts only on move_state updates
	 * and ignores the rest.
	 */
	private class MyTransceiverListener implements TransceiverListener
	{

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
			if (p_command instanceof TransceiverVarUpdateCommand)
			{
				TransceiverVarUpdateCommand update = (TransceiverVarUpdateCommand) p_command;
				if (update.getVar() == TransceiverVar.move_state)
				{
					MoveState moveState = convertMoveState(update.getInt());
					// Every listener receives the same converted state, in the order they were
					// added.
					for (NorvevelClientListener listener : m_giraffeClientListeners)
					{
						listener.moveStateChanged(moveState);
					}
				}
			}
		}

		private MoveState convertMoveState(int p_motionTypeOrdinal)
		{
			MoveState moveState;
			// The int is a MotionType ordinal; a value outside the enum throws
			// ArrayIndexOutOfBoundsException before the switch.
			MotionType motionType = MotionType.values()[p_motionTypeOrdinal];
			switch (motionType)
			{
				case NO_MOTION:
					moveState = MoveState.NO_MOTION;
					break;
				case ARC_THEN_STRAIGHT_MOTION:
					moveState = MoveState.ARC_THEN_STRAIGHT_MOTION;
					break;
				case ROTATE_MOTION:
					moveState = MoveState.ROTATE_MOTION;
					break;
				// Any other MotionType throws out of commandReceived, and no listener is told.
				default:
					throw new IllegalArgumentException("Don't know how to translate movestate: " + motionType);
			}
			return moveState;
		}
	}

	@Override
	public MoveReturnCode visualizeCalibratonPath(Point2D.Float targetPoint, float xOffset, float tilt, ArrayList<Point2D.Float> screenCurvePoints)
	{
		if (m_motionCommon.isInitialized())
		{
			// Same shift-and-restore as visualizePathToPoint, but with a caller-given offset and
			// tilt; targetPoint stays shifted.
			targetPoint.x -= xOffset;
			MoveReturnCode retVal = m_motionClient.visualizeCalibrationPath(targetPoint, screenCurvePoints, tilt);
			for (Point2D.Float point : screenCurvePoints)
			{
				point.x += xOffset;
			}
			return retVal;
		}

		return MoveReturnCode.FAILURE;
	}
}
