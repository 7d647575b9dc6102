/*
 * Checks MotionClient's on-screen paths by round trips: a screen point is taken to the floor, a
 * path is planned to it, and the path is projected back at the same tilt. None of the methods
 * called here touches the transceiver, so a client built with a null one serves.
 */
package org.norvevel.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.junit.Test;
import org.norvevel.pilotgiraff.MotionCommon.MoveReturnCode;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;

public class MotionClientTest
{
	private static final float TILT = 0.3f;

	private MotionClient m_client = new MotionClient(null);
	private ArrayList<Point2D.Float> m_points = new ArrayList<Point2D.Float>();

	@Test
	public void pathEndsAtTheScreenPoint()
	{
		// Without this tilt the client holds NaN, for which toFloorCoordinate gives null and the
		// path fails.
		m_client.commandReceived(new TransceiverVarUpdateCommand(TransceiverVar.screen_angle_from_vert, TILT));
		assertEquals(MoveReturnCode.SUCCESS, m_client.visualizePathToPoint(new Point2D.Float(0.4f, -0.3f), m_points));
		// The last sample is the target itself, so it projects back to the chosen screen point up
		// to float rounding.
		Point2D.Float end = m_points.get(m_points.size() - 1);
		assertEquals(0.4f, end.x, 1e-4f);
		assertEquals(-0.3f, end.y, 1e-4f);
	}

	@Test
	public void noPathInsideTheTurningCircle()
	{
		// Floor point (0.25, 0.1) lies about 0.11 from the right turn's centre at (0.3, 0), inside
		// the 0.3 turning radius.
		Point2D.Float screen = m_client.getMotionCommon().toCameraCoordinate(new Point2D.Float(0.25f, 0.1f), TILT);
		assertEquals(MoveReturnCode.FAILURE, m_client.visualizeCalibrationPath(screen, m_points, TILT));
		assertTrue(m_points.isEmpty());
	}

	@Test
	public void edgesLieOnEitherSideOfThePath()
	{
		for (Point2D.Float target : new Point2D.Float[] { new Point2D.Float(0.6f, -0.5f), new Point2D.Float(-0.6f, -0.5f) })
		{
			ArrayList<Point2D.Float> left = new ArrayList<Point2D.Float>();
			ArrayList<Point2D.Float> right = new ArrayList<Point2D.Float>();
			assertEquals(MoveReturnCode.SUCCESS, m_client.visualizeCalibrationPath(target, m_points, TILT));
			assertEquals(MoveReturnCode.SUCCESS, m_client.onScreenClothoidToPoint(target, left, MoveReturnCode.LEFT_EDGE, TILT));
			assertEquals(MoveReturnCode.SUCCESS, m_client.onScreenClothoidToPoint(target, right, MoveReturnCode.RIGHT_EDGE, TILT));
			// The sample count comes from the path length, which no edge offset changes, so the
			// three lists line up by index.
			for (int i = 0; i < m_points.size(); i++)
			{
				assertTrue(left.get(i).x < m_points.get(i).x);
				assertTrue(m_points.get(i).x < right.get(i).x);
			}
		}
	}
}
