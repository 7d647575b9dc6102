/*
 * Feeds DockingStationTracker grey pictures with ring markers and checks the best target it
 * reports, what its listener hears, and that a lock keeps the target against a stronger marker.
 * Results are awaited by polling up to a deadline.
 */
package org.norvevel.pilot20.dockingassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

public class DockingStationTrackerTest
{
	private DockingStationTracker m_tracker = new DockingStationTracker();

	@After
	public void stop()
	{
		// Runs after each test, even one whose assertion failed.
		m_tracker.stop();
	}

	/** A 640x480 grey picture */
	private static BufferedImage picture()
	{
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster raster = image.getRaster();
		for (int x = 0; x < 640; x++)
		{
			for (int y = 0; y < 480; y++)
			{
				raster.setSample(x, y, 0, 128);
			}
		}
		return image;
	}

	/** Draws the marker: a dark centre, a bright ring and a dark ring */
	private static void drawMarker(BufferedImage p_image, int p_x, int p_y, int p_dark, int p_bright)
	{
		// Only pixels under radius 11 change: dark below 3, bright from 3 to 6, dark again up to
		// 11, so the square's corners stay grey. The centre needs 12 pixels of margin inside the
		// picture, or setSample throws.
		for (int x = p_x - 12; x <= p_x + 12; x++)
		{
			for (int y = p_y - 12; y <= p_y + 12; y++)
			{
				double r = Math.hypot(x - p_x, y - p_y);
				if (r < 11)
				{
					p_image.getRaster().setSample(x, y, 0, (r >= 3 && r < 6) ? p_bright : p_dark);
				}
			}
		}
	}

	private static void waitFor(BooleanSupplier p_condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!p_condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a timeout fails the test.
		assertTrue(p_condition.getAsBoolean());
	}

	private boolean bestTargetHolds(int p_x, int p_y)
	{
		Rectangle best = m_tracker.getBestTarget();
		return best != null && best.contains(p_x, p_y);
	}

	private void showMarkerUntilFound(int p_x, int p_y) throws InterruptedException
	{
		BufferedImage image = picture();
		drawMarker(image, p_x, p_y, 40, 200);
		m_tracker.setCurrentImage(image);
		waitFor(() -> bestTargetHolds(p_x, p_y));
	}

	@Test
	public void findsTheMarkerAndTellsTheListener() throws Exception
	{
		BlockingQueue<Rectangle> heard = new LinkedBlockingQueue<Rectangle>();
		m_tracker.addDockingTargetListener(heard::add);
		BufferedImage image = picture();
		drawMarker(image, 250, 200, 40, 200);
		m_tracker.setCurrentImage(image);

		// A null after ten seconds fails the test at contains.
		Rectangle target = heard.poll(10, TimeUnit.SECONDS);
		assertTrue(target.contains(250, 200));
		assertEquals(target, m_tracker.getBestTarget());
	}

	@Test
	public void blankPictureHasNoTarget() throws Exception
	{
		// The marker is found first, so the later null means the target was dropped.
		showMarkerUntilFound(250, 200);

		m_tracker.setCurrentImage(picture());
		waitFor(() -> m_tracker.getBestTarget() == null);
	}

	@Test
	public void lockedTargetKeepsTheSearchAroundIt() throws Exception
	{
		showMarkerUntilFound(220, 240);

		m_tracker.lockCurrentTarget(true);
		BufferedImage both = picture();
		drawMarker(both, 220, 240, 40, 200);
		// This marker has stronger contrast than the first, and the test expects it to win once
		// the lock is released.
		drawMarker(both, 420, 240, 0, 255);
		m_tracker.setCurrentImage(both);
		// A fixed wait: nothing should change, so there is nothing to poll for.
		Thread.sleep(500);
		assertTrue(bestTargetHolds(220, 240));

		m_tracker.lockCurrentTarget(false);
		waitFor(() -> bestTargetHolds(420, 240));
	}
}
