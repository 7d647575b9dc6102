package org.norvevel.pilot20.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.norvevel.pilot.MotionClient;
import org.norvevel.pilot.NorvevelClientListener.MoveState;
import org.norvevel.pilot.PilotNorvevelSpecificConstants;
import org.norvevel.pilot20.ApplicationModel;
import org.norvevel.pilotgiraff.MotionCommon.MoveReturnCode;
import org.norvevel.robot.NorvevelRobotStandIn;
import org.norvevel.transceiver.Transceiver;
import org.norvevel.videoconferencer.VSeeResolution;

/**
 * Every job of NorvevelProxy, joined as the pilot joins it, against the robot stand-in. The
 * transceiver starts reading only when a test calls startReading().
 */
public class NorvevelProxyTest
{
	private NorvevelRobotStandIn m_robot;
	private Transceiver m_transceiver;
	private NorvevelProxy m_proxy;

	@Before
	public void connect() throws Exception
	{
		m_robot = new NorvevelRobotStandIn(0);
		m_robot.start();
		m_transceiver = new Transceiver(new Socket(InetAddress.getLoopbackAddress(), m_robot.getPort()));
		// The motion client, the constants and the remote information are all built on the same
		// transceiver as the proxy.
		m_proxy = new NorvevelProxy(new ApplicationModel(), m_transceiver, new MotionClient(m_transceiver),
				new PilotNorvevelSpecificConstants(m_transceiver), new RemoteNorvevelInformation(m_transceiver));
		m_proxy.start();
	}

	@After
	public void disconnect() throws Exception
	{
		m_proxy.stop();
		m_transceiver.close();
		m_robot.close();
	}

	/**
	 * Checks the condition every 20 ms until it holds or ten seconds pass, then asserts it once
	 * more, so a timeout fails the test instead of hanging it.
	 */
	private static void waitFor(BooleanSupplier p_condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!p_condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(20);
		}
		assertTrue(p_condition.getAsBoolean());
	}

	private void waitForHandled(String p_linePrefix) throws InterruptedException
	{
		waitFor(() -> m_robot.getHandled().stream().anyMatch(line -> line.startsWith(p_linePrefix)));
	}

	/** Reads from the robot until it has reported all it is polled for */
	private void startReading() throws InterruptedException
	{
		m_transceiver.start();
		waitFor(() -> !Float.isNaN(m_proxy.getLastPolledTilt()) && !Float.isNaN(m_proxy.getLastPolledDistanceSensorReading(2))
				&& m_proxy.getSpeakerVolume() >= 0);
	}

	@Test
	public void reportsTheRobotsState() throws Exception
	{
		startReading();
		// The stand-in's robot: docked, charging, a quarter of the battery used
		assertEquals(0.75f, m_proxy.getBatteryStatus(), 1e-6f);
		assertTrue(m_proxy.isCharging());
		assertEquals(50, m_proxy.getSpeakerVolume());
		assertTrue(m_proxy.isNorvevelConstantsInitialized());
		assertEquals(0.02f, m_proxy.getCurveLineOffsetX(), 0f);
		assertEquals(0f, m_proxy.getLastPolledDistance(), 0f);
		assertEquals(0f, m_proxy.getLastPolledVelocity(), 0f);
		assertEquals(0.3f, m_proxy.getLastPolledTilt(), 0f);
		assertEquals(1.5f, m_proxy.getLastPolledDistanceSensorReading(0), 0f);
		assertEquals(2.5f, m_proxy.getLastPolledDistanceSensorReading(2), 0f);
		assertTrue(Float.isNaN(m_proxy.getLastPolledDistanceSensorReading(3)));
	}

	@Test
	public void drivesOnlyOnceUndocked() throws Exception
	{
		startReading();
		m_proxy.move(new Point2D.Float(0.2f, -0.5f));
		m_proxy.rotate(0.5f);
		m_proxy.backUp();
		m_proxy.undock();
		waitFor(() -> !m_proxy.isCharging());
		assertTrue(m_robot.getHandled().contains("undock 0.35 1.2 -0.1"));
		assertFalse(m_robot.getHandled().stream().anyMatch(line -> line.startsWith("motion")));

		// The listener feeds a queue so the test can wait on each move state in turn. NO_MOTION
		// states from before the move are skipped, and a five-second wait that gives null ends the
		// loop and fails the equality.
		BlockingQueue<MoveState> moveStates = new LinkedBlockingQueue<MoveState>();
		m_proxy.addGiraffeClientListener(moveStates::add);
		m_proxy.move(new Point2D.Float(0.2f, -0.5f));
		MoveState moveState;
		do
		{
			moveState = moveStates.poll(5, TimeUnit.SECONDS);
		} while (moveState == MoveState.NO_MOTION);
		assertEquals(MoveState.ARC_THEN_STRAIGHT_MOTION, moveState);
		assertEquals(MoveState.NO_MOTION, moveStates.poll(5, TimeUnit.SECONDS));
		waitFor(() -> m_proxy.getLastPolledDistance() > 1f);

		m_proxy.rotate(0.5f);
		m_proxy.backUp(0.4f);
		m_proxy.eStop();
		waitForHandled("motion ROTATE_MOTION 0.5 0.0");
		waitForHandled("motion ARC_THEN_STRAIGHT_MOTION 0.0 -0.4");
		waitForHandled("motion NO_MOTION");
	}

	@Test
	public void settingsComeBackThroughThePoll() throws Exception
	{
		startReading();
		m_proxy.setSpeakerVolume(70);
		m_proxy.setScreenTilt(0.4f);
		m_proxy.setNorvevelHeight(120);
		waitFor(() -> m_proxy.getSpeakerVolume() == 70 && m_proxy.getLastPolledTilt() == 0.4f);
		waitForHandled("set norvevel_height 120");
	}

	@Test
	public void cameraCommandsAndNightVision() throws Exception
	{
		// The return value says whether the proxy accepted the command. These calls are made
		// before the pilot's transceiver is started.
		assertTrue(m_proxy.magnify(0.2f, 0.7f, 2f));
		assertTrue(m_proxy.resetMagnification());
		assertTrue(m_proxy.setResolution(VSeeResolution.low));
		// Switching night vision on sends "resolution high" and then "night vision true", as the
		// expected list shows. In that mode magnify and a medium resolution are refused and send
		// nothing, while high is still accepted.
		m_proxy.setNightVision(true);
		assertTrue(m_proxy.isInNightVisionMode());
		assertFalse(m_proxy.magnify(0.2f, 0.7f, 3f));
		assertFalse(m_proxy.setResolution(VSeeResolution.medium));
		assertTrue(m_proxy.setResolution(VSeeResolution.high));
		m_transceiver.start();
		waitForHandled("night vision true");
		waitFor(() -> m_robot.getHandled().stream().filter(line -> !line.startsWith("get")).count() == 6);
		assertEquals("[magnify 0.2 0.7 2.0, magnify 0.5 0.5 1.0, resolution low, resolution high, night vision true, resolution high]",
				m_robot.getHandled().stream().filter(line -> !line.startsWith("get")).toList().toString());
	}

	@Test
	public void pathsOnlyOnceTheRobotHasReported() throws Exception
	{
		ArrayList<Point2D.Float> points = new ArrayList<Point2D.Float>();
		// Before any poll has been answered, every path call fails and the camera mapping gives
		// NaN, even though the tilt is passed in.
		assertEquals(MoveReturnCode.FAILURE, m_proxy.visualizePathToPoint(new Point2D.Float(0.3f, -0.4f), points));
		assertEquals(MoveReturnCode.FAILURE, m_proxy.visualizeCalibratonPath(new Point2D.Float(0.3f, -0.4f), 0f, 0.3f, points));
		assertEquals(MoveReturnCode.FAILURE, m_proxy.onScreenClothoidToPoint(new Point2D.Float(0.3f, -0.4f), points, MoveReturnCode.LEFT_EDGE));
		assertTrue(Float.isNaN(m_proxy.toCameraCoordinate(new Point2D.Float(0f, 2f), 0.3f).x));

		startReading();
		// Once reading has started, a path to (0.3, -0.4) ends at that point within 1e-4. The same
		// list is passed to each call, and only its last point or whether it is empty is checked.
		assertEquals(MoveReturnCode.SUCCESS, m_proxy.visualizePathToPoint(new Point2D.Float(0.3f, -0.4f), points));
		assertEquals(0.3f, points.get(points.size() - 1).x, 1e-4f);
		assertEquals(-0.4f, points.get(points.size() - 1).y, 1e-4f);
		assertEquals(MoveReturnCode.SUCCESS, m_proxy.visualizeCalibratonPath(new Point2D.Float(0.3f, -0.4f), 0.1f, 0.5f, points));
		assertEquals(0.3f, points.get(points.size() - 1).x, 1e-4f);
		assertEquals(MoveReturnCode.SUCCESS, m_proxy.onScreenClothoidToPoint(new Point2D.Float(0.3f, -0.4f), points, MoveReturnCode.LEFT_EDGE));
		assertFalse(points.isEmpty());
		// A floor point straight ahead, with x 0, maps to a screen x of exactly 0.
		assertEquals(0f, m_proxy.toCameraCoordinate(new Point2D.Float(0f, 2f), 0.3f).x, 0f);
	}
}
