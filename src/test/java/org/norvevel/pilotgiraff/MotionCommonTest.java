/*
 * Checks MotionCommon's mapping between floor and camera coordinates. At a tilt of 0.3, a floor
 * point sent to the screen and back comes out within 1e-4. At tilt 0, a screen point on or above
 * the horizon has no floor point (null), and a floor point behind the camera gives a NaN screen y.
 */
package org.norvevel.pilotgiraff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class MotionCommonTest
{
	private MotionCommon m_common = new MotionCommon();

	@Test
	public void floorPointToScreenAndBack()
	{
		Point2D.Float screen = m_common.toCameraCoordinate(new Point2D.Float(-0.4f, 2.5f), 0.3f);
		Point2D.Float floor = m_common.toFloorCoordinate(screen, 0.3f);
		assertEquals(-0.4f, floor.x, 1e-4f);
		assertEquals(2.5f, floor.y, 1e-4f);
	}

	@Test
	public void noFloorAtOrAboveTheHorizonNorScreenBehindTheCamera()
	{
		assertNull(m_common.toFloorCoordinate(new Point2D.Float(0.5f, 0f), 0f));
		assertNull(m_common.toFloorCoordinate(new Point2D.Float(0f, 0.2f), 0f));
		assertTrue(Float.isNaN(m_common.toCameraCoordinate(new Point2D.Float(0f, -1f), 0f).y));
	}
}
