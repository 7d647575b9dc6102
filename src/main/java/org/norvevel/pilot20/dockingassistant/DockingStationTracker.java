package org.norvevel.pilot20.dockingassistant;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Searches for the charging station marker in the current camera image using a background thread
 * and keeps the best candidates available for the UI
 */
public class DockingStationTracker {

	private static final int NUMBER_OF_ITEMS_IN_TOP_LIST = 10;

	// Fraction of the frame excluded at the edges of the search
	private static final float SEARCH_AREA_MARGIN = 0.15f;

	// Base amount by which the area around a locked target is grown before searching it
	public static final int LOCKED_SEARCH_AREA_INCREMENT = 20;

	// TODO: The existence of a single target band assumes that we're working on gray scale
	//  images.
	// This could be improved by allowing distinct "gain" settings for each band of a colour image
	public static final int BAND_TO_USE = 0;

	// Resolutions at which the image search will be done
	public enum TrackerResolution {
		RES_160x120, RES_320x240, RES_640x480,RES_720P
	};

	/**
	 * A list of rough estimations (from the first pass) of where the marker might be
	 */
	private List<Rectangle> m_potentialTargets = new LinkedList<Rectangle>();

	/**
	 * Target accuracy has been improved and a ranking has been applied so only the highest probability
	 * targets are available for this list. Order is bottom to top so the last item in this list will be
	 * the top ranked entry
	 */
	private List<Rectangle> m_topTargets = new LinkedList<Rectangle>();

	/** The best target at this time. Lazily updated from the search thread */
	private Rectangle m_bestTarget = null;

	/** The current image of the scene */
	BufferedImage m_image = null;

	/** The tracker thread */
	TrackerThread m_thread;

	/** Width of a "regular" line in the marker */
	private int m_minTargetSize = 0;

	/** Width of a "thick" line in the marker */
	private int m_maxTargetSize = 0;

	/** The boundary of the area of interest */
	private Rectangle m_scanRect = null;

	/**
	 * The half size of the square that is selected for confirmation of targets (to prevent false
	 * positives)
	 */
	private int m_roiSize = 10;

	/** Current resolution used for searching */
	private TrackerResolution m_currentRes = null;

	/**
	 * If true then the active target has been locked in by the operator and the search is restricted
	 * to the area around it
	 */
	private boolean m_targetLocked;

	/** Told of each new best target */
	private List<DockingTargetListener> m_targetListeners = new CopyOnWriteArrayList<DockingTargetListener>();

	/**
	 * Sets the resolution for the search methods
	 * 
	 * @param res
	 */
	public void setResolution(TrackerResolution res) {
		if (res != m_currentRes) {
			m_currentRes = res;
			switch (res) {
			case RES_160x120:
				m_minTargetSize = 1;
				m_maxTargetSize = 2;
				// Centre a square search area, 15% of the height in from the top and bottom, in
				// the middle of the frame. For 160x120 the margin is 18 and the side is 84, so the
				// area is (38, 18, 84, 84). For 320x240 it is (76, 36, 168, 168), and for 640x480
				// it is (152, 72, 336, 336).
				int margin = (int) (120 * SEARCH_AREA_MARGIN);
				int side = 120 - 2 * margin;
				int offset = (160 - side) / 2;
				m_scanRect = new Rectangle(offset, margin, side, side);
				break;
			case RES_320x240:
				m_minTargetSize = 2;
				m_maxTargetSize = 4;
				margin = (int) (240 * SEARCH_AREA_MARGIN);
				side = 240 - 2 * margin;
				offset = (320 - side) / 2;
				m_roiSize = 5;
				m_scanRect = new Rectangle(offset, margin, side, side);
				break;
			case RES_640x480:
				m_minTargetSize = 2;
				m_maxTargetSize = 8;
				margin = (int) (480 * SEARCH_AREA_MARGIN);
				side = 480 - 2 * margin;
				offset = (640 - side) / 2;
				m_roiSize = 10;
				m_scanRect = new Rectangle(offset, margin, side, side);
				break;
			case RES_720P:
				m_minTargetSize = 3;
				m_maxTargetSize = 12;
				margin = (int) (720 * SEARCH_AREA_MARGIN);
				side = 720 - 2 * margin;
				offset = (960 - side ) / 2;
				m_roiSize = 15;
				m_scanRect = new Rectangle(offset, margin, side, side);
			}
		}
	}

	public synchronized List<Rectangle> getPotentialTargets() {
		return new LinkedList<Rectangle>( m_potentialTargets );
	}

	/**
	 * Stores the caller's list as given. The tracker thread builds a new list on every pass, and
	 * the getters hand out copies, so readers never see a list being filled.
	 */
	public synchronized void setPotentialTargets(List<Rectangle> targets) {
		this.m_potentialTargets = targets;
	}

	public synchronized List<Rectangle> getTopTargets() {
		return new LinkedList<Rectangle>( m_topTargets );
	}

	public synchronized void setConfirmedTargets(List<Rectangle> targets) {
		this.m_topTargets = targets;
	}

	public synchronized Rectangle getBestTarget() {
		return m_bestTarget;
	}

	private synchronized void setBestTarget(Rectangle target) {
		m_bestTarget = target;
	}

	/**
	 * Returns null until a resolution has been set, either directly or by the first scanned image.
	 */
	public Rectangle getSearchArea() {
		return m_scanRect;
	}

	public void addDockingTargetListener(DockingTargetListener listener) {
		m_targetListeners.add(listener);
	}

	/** Called when a new image is available */
	public synchronized void setCurrentImage(BufferedImage image) {
		m_image = image;
	}

	/** Class constructor that fires up the background thread */
	public DockingStationTracker() {

		// The thread is a daemon, so it never keeps the JVM alive on its own.
		m_thread = new TrackerThread();
		Thread t = new Thread(m_thread, "assisted-docking-thread");
		t.setDaemon(true);
		t.start();
	}

	/** Tells the background thread to shutdown */
	public void stop() {
		// The flag is only checked at the top of the loop, so a pass already under way, and its
		// sleep, still completes.
		m_thread.stop();
	}

	/** All the fun stuff happens in this thread */
	private class TrackerThread implements Runnable {

		/** Set to <code>true</code> to make the thread leave its loop */
		private volatile boolean m_quit = false;

		/** Tell the background thread to stop */
		public void stop() {
			m_quit = true;
		}

		/**
		 * Repeatedly searches the current image for the docking station marker, at most once every
		 * 100ms. Stops when the stop() method is called or the thread is interrupted
		 */
		@Override
		public void run() {

			// Each pass scans, publishes the rough candidates, then the ranked ones, then the best
			// target, in that order. Listeners run on this thread.
			while (!m_quit) {

				// Take a local reference to the current image so both passes use the same one
				BufferedImage image = m_image;

				// Set the start time so that we can throttle the execution of this method
				long startTime = System.currentTimeMillis();
				if (image != null) {

					// Do the initial scan of the image for a possible marker
					List<RegionOfInterest> roiList = getRegionsOfInterest(image, SEARCH_AREA_MARGIN);

					// Publish the rough candidates as rectangles
					List<Rectangle> potentialTargets = new LinkedList<Rectangle>();
					for (RegionOfInterest roi : roiList) {

						// Each candidate becomes a square centred on its position, 2 * m_roiSize
						// wide. For example, with m_roiSize 10 a hit at (100, 80) gives (90, 70,
						// 20, 20).
						potentialTargets.add(new Rectangle(roi.x - m_roiSize,
								roi.y - m_roiSize, 2 * m_roiSize, 2 * m_roiSize));
					}
					setPotentialTargets(potentialTargets);

					// Finally, rank the candidates and keep the highest ranked targets
					List<Rectangle> targetList = confirmTargets(roiList, image);
					setConfirmedTargets(targetList);

					// Read before overwriting, so listeners only hear about a change.
					// Rectangle.equals compares values, so the same box found again is not
					// reported. Losing the target (null) is never reported.
					Rectangle previousTarget = getBestTarget();
					if (targetList.size() > 0) {
						setBestTarget(targetList.get(targetList.size()-1));
					} else {
						setBestTarget(null);
					}

					// Tell the listeners when this pass found a best target other than the last one
					Rectangle bestTarget = getBestTarget();
					if (bestTarget != null && !bestTarget.equals(previousTarget)) {
						for (DockingTargetListener listener : m_targetListeners) {
							listener.newAutodockingTargetFound(bestTarget);
						}
					}
				}

				// Wait a little before heading into the next iteration
				long stopTime = System.currentTimeMillis();
				// Pads each pass to about 100ms. For example, a 30ms pass sleeps 70ms, and a pass
				// longer than 100ms starts the next one immediately.
				if (stopTime - startTime < 100) {
					try {
						Thread.sleep(100 - (stopTime - startTime));
					} catch (InterruptedException e) {
						// An interrupt ends the thread, just as stop() does.
						break;
					}
				}
			}
		}
	};

	/**
	 * Get a list of regions that might be potential targets. A region is selected for inclusion
	 * in this list if it has a bright patch immediately above and below, and also immediately to the
	 * left and right, which on this type of target is simply a single box.<br/>
	 * <br/>
	 * <em>NOTE: unless a target is locked, this method scans the entire search area within the
	 * "SEARCH_AREA_MARGIN" of the edges. On large screen resolutions, and depending on operating
	 * system schedules, it may periodically "hog" the CPU and cause the GUI to jerk. Should this
	 * become a problem I'd suggest we only scan alternate pixels (potentially doubling the
	 * performance)</em>
	 * 
	 * @param image The image to use (normally members of this class have such image represented in
	 *          them, but since other threads may write to them we want to make sure we scan the
	 *          same image for both passes)
	 * @param borderPercentage Percentage of the frame that should be rejected in the scanning
	 *          procedure [0..1].
	 * @return A list of regions of interest
	 */
	private List<RegionOfInterest> getRegionsOfInterest(BufferedImage image, float borderPercentage) {

		LinkedList<RegionOfInterest> list = new LinkedList<RegionOfInterest>();

		// Set the current scanning resolution (just in case it changed)
		if (image.getWidth() > 720) {
			// The resolution is chosen from the image width alone. Widths above 720 use 720P, 481
			// to 720 use 640x480, 241 to 480 use 320x240, and anything smaller uses 160x120.
			setResolution(TrackerResolution.RES_720P);
		} else if (image.getWidth() > 480) {
			setResolution(TrackerResolution.RES_640x480);
		} else if (image.getWidth() > 240) {
			setResolution(TrackerResolution.RES_320x240);
		} else {
			setResolution(TrackerResolution.RES_160x120);
		}

		Raster raster = image.getData();

		// When a target is locked only scan the area surrounding it
		Rectangle limitedScanRect = m_scanRect;
		// A lock has no effect while there is no best target.
		if (m_bestTarget != null && m_targetLocked) {
			Rectangle bestTargetSurrounding = new Rectangle(m_bestTarget);
			int increment = LOCKED_SEARCH_AREA_INCREMENT;
			if (m_currentRes == TrackerResolution.RES_320x240) {
				// The margin grows with resolution: 20, 40, 60 or 80 pixels on every side of the
				// locked target.
				increment *= 2;
			} else if (m_currentRes == TrackerResolution.RES_640x480) {
				increment *= 3;
			} else if (m_currentRes == TrackerResolution.RES_720P) {
				increment *= 4;
			}
			bestTargetSurrounding.grow(increment, increment);
			// If the grown target lies wholly outside the search area, the intersection is empty
			// and the loops below scan nothing.
			limitedScanRect = limitedScanRect.intersection(bestTargetSurrounding);
		}

		// Budget the scanning area so we never scan outside of it
		int xLowLimit = limitedScanRect.x;
		int xHighLimit = limitedScanRect.x + limitedScanRect.width;
		int yLowLimit = limitedScanRect.y;
		int yHighLimit = limitedScanRect.y + limitedScanRect.height;

		// We only want to scan every half "m_minTargetSize" pixels when looking for potential targets.
		// The approach we're taking is that any roi we identify will be slightly larger than the
		// actual target (because of uncertainties in locating the very edges of the marker), so we
		// need scan it every half a marker size
		int SCAN_STEP = m_minTargetSize / 2;
		// Half the smallest line width, but at least 1. For example, min size 1 gives 0, which
		// becomes 1; 2 gives 1; 3 gives 1.
		if (SCAN_STEP < 1) {
			SCAN_STEP = 1;
		}

		// Sample values around the current scan position
		int left = -1;
		int centre = -1;
		int right = -1;

		// Start by scanning the image left to right
		for (int x = xLowLimit; x < xHighLimit; x += SCAN_STEP) {

			left = -1;
			centre = -1;
			right = -1;

			// Then top to bottom (by the same amount)
			for (int y = yLowLimit; y < yHighLimit; y += SCAN_STEP) {

				// Check to see if we find a dark object at this location with a brighter background
				// on both sides of it in both directions, trying each target size from the minimum to
				// the maximum
				boolean found = false;
				// Sizes are tried smallest first and the loop stops at the first match, so each
				// position adds at most one region, holding the smallest matching size.
				for (int TARGET_STEP = m_minTargetSize; !found && TARGET_STEP <= m_maxTargetSize; ++TARGET_STEP) {

					left = raster.getSample(x - TARGET_STEP, y, BAND_TO_USE);
					// The samples at x +/- TARGET_STEP and y +/- TARGET_STEP must lie inside the
					// raster. The 15% margin keeps them there for the listed resolutions.
					centre = raster.getSample(x, y, BAND_TO_USE);
					right = raster.getSample(x + TARGET_STEP, y, BAND_TO_USE);

					if (isPotentialTarget(left, centre, right)) {

						int top = raster.getSample(x, y - TARGET_STEP, BAND_TO_USE);
						int bottom = raster.getSample(x, y + TARGET_STEP, BAND_TO_USE);

						if (isPotentialTarget(top, centre, bottom)) {

							found = true;
							list.add(new RegionOfInterest(x, y, TARGET_STEP));
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * All the potential targets have been "identified" as primary knowledge by the scanning process.
	 * Now each of them is ranked in more depth to confirm that the target selected is most likely the
	 * one we're after.
	 * 
	 * Note: we only keep the top <code>NUMBER_OF_ITEMS_IN_TOP_LIST</code> items in this list
	 * 
	 * @param roiList A list of regions of interest
	 * @param image The image to be scanned
	 * @return A list of confirmed target positions
	 */
	private List<Rectangle> confirmTargets(List<RegionOfInterest> roiList, BufferedImage image) {

		// Create an ordered priority queue to sort the top results and lose the bottom ones
		PriorityQueue<RegionOfInterest> bestRois = new PriorityQueue<RegionOfInterest>(
				NUMBER_OF_ITEMS_IN_TOP_LIST, new RegionOfInterestComparator());

		// Get the raster and interpolator for the image
		Raster raster = image.getData();
		InterpolatingRaster interpolator = new InterpolatingRaster(raster, BAND_TO_USE);

		// Now scan each target one at a time and add it to the ROIs list if it's on the podium
		for (RegionOfInterest roi : roiList) {

			setBestRank(roi, interpolator);

			// Only champions get a spot on the podium
			if (roi.rank > 0F) {

				// Check that we're not going to overflow the queue
				if (bestRois.size() < NUMBER_OF_ITEMS_IN_TOP_LIST) {
					bestRois.add(roi);
				} else {

					// If we're too low down to get on the podium then forget it
					RegionOfInterest worst = bestRois.peek();
					// A rank equal to the current worst does not displace it.
					if (worst != null && roi.rank > worst.rank) {
						bestRois.add(roi);
						bestRois.poll();
					}
				}
			}
		}

		// Now move the items from this queue into the list in ascending order (best last)
		List<Rectangle> list = new LinkedList<Rectangle>();
		// Polling returns ascending rank, so the best target ends up last in the list, which the
		// thread relies on.
		while (bestRois.peek() != null) {
			RegionOfInterest roi = bestRois.poll();
			list.add(new Rectangle(roi.x - m_roiSize, roi.y - m_roiSize, 2 * m_roiSize, 2 * m_roiSize));
		}

		return list;
	}

	/**
	 * Checks to see if the three values passed-in in order form a multipurpose "edge or bottom of U"
	 * in an image.
	 * 
	 * @param first The outer value
	 * @param second The value closer to the centre
	 * @param third The other outer value
	 * @return <code>true</code> if the three values meet the criteria for being a dark object
	 *         against a bright background
	 */
	private boolean isPotentialTarget(int first, int second, int third) {

		boolean isTarget = false;
		// The centre must be darker than both outer values by more than 50. For example, 200, 120,
		// 180 gives differences of 80 and 60; the smaller one, 60, passes.
		if ((second < first) && (second < third)) {

			// Take the smaller of the differences between the centre value and each outer value,
			// then make sure it's big enough to be significant
			int centreDiff = Math.min(Math.abs(second - first), Math.abs(second - third));
			if (centreDiff > 50) {
				isTarget = true;
			}
		}
		return isTarget;
	}

	/**
	 * We calculate the rank of each target by analysing 5 samples along a line through the marker.
	 * The inner values must be brighter than the outer ones; the rank is then the contrast between
	 * the darkest of the bright values and the brightest of the dark values (outer and centre).<br/>
	 * <br/>
	 * Returns 0 if the inner values are not brighter than the outer ones and
	 * <code>Float.NEGATIVE_INFINITY</code> if the contrast is negative.
	 */
	private float calculateRank(float farLeft, float left, float centre, float right, float farRight) {
		
		// First we check that the inner values are brighter than the outer ones
		float rank = 0f;
		// Expects a dark, bright, dark, bright, dark profile. For example, 40, 200, 60, 180, 50
		// gives min(200, 180) - max(40, 60, 50) = 180 - 60 = 120.
		if (left > farLeft && right > farRight) {

			// Start by finding the values of the darkest & lightest points
			float brightestDark = Math.max(farLeft, Math.max(centre, farRight));
			float darkestBright = Math.min(left, right);

			// The contrast is now the difference between the brightest dark and darkest bright
			float contrast = darkestBright - brightestDark;

			// We're only interested in the ranks that make good sense
			if (contrast < 0) {
				rank = Float.NEGATIVE_INFINITY;
			} else {
				rank = contrast;
			}
		}

		return rank;
	}

	/**
	 * Rates the point in four directions and keeps the weakest rating. A direction scoring 0 or
	 * negative infinity therefore stops the point from counting as a target.
	 */
	private float getRank(int x, int y, float step, InterpolatingRaster raster) {

		// 1 / sqrt(2)
		float SQRT_2_INV = 0.70710677f;

		// Keeps every sample at least one pixel inside the raster, because interpolation also
		// reads the pixel to the right and below. The diagonals use a smaller step, so this check
		// covers them too.
		if (x - 2f * step < 1 || x + 2f * step > raster.getWidth() - 2 || y - 2f * step < 1
				|| y + 2f * step > raster.getHeight() - 2) {

			// We're too close to an edge so give up
			return Float.NEGATIVE_INFINITY;
		}

		float farLeft = raster.getSample(x - 2f * step, y);
		float left = raster.getSample(x - 1f * step, y);
		float centre = raster.getSample(x, y);
		float right = raster.getSample(x + 1f * step, y);
		float farRight = raster.getSample(x + 2f * step, y);

		// Horizontal rank
		float horizontalRank = calculateRank(farLeft, left, centre, right, farRight);

		float farTop = raster.getSample(x, y - 2f * step);
		float top = raster.getSample(x, y - 1f * step);
		float bottom = raster.getSample(x, y + 1f * step);
		float farBottom = raster.getSample(x, y + 2f * step);

		// Vertical rank
		float verticalRank = calculateRank(farTop, top, centre, bottom, farBottom);

		// Shrinking both offsets by 1/sqrt(2) puts the diagonal samples at the same distances from
		// the centre as the horizontal ones.
		step *= SQRT_2_INV;

		float diag01 = raster.getSample(x - 2f * step, y - 2f * step);
		float diag02 = raster.getSample(x - 1f * step, y - 1f * step);
		float diag03 = raster.getSample(x + 1f * step, y + 1f * step);
		float diag04 = raster.getSample(x + 2f * step, y + 2f * step);

		// Diagonal rank
		float firstDiagonal = calculateRank(diag01, diag02, centre, diag03, diag04);

		float diag11 = raster.getSample(x - 2f * step, y + 2f * step);
		float diag12 = raster.getSample(x - 1f * step, y + 1f * step);
		float diag13 = raster.getSample(x + 1f * step, y - 1f * step);
		float diag14 = raster.getSample(x + 2f * step, y - 2f * step);

		// Second diagonal rank
		float secondDiagonal = calculateRank(diag11, diag12, centre, diag13, diag14);

		// The final value is the lowest of the four ranks
		return Math.min(verticalRank,
					Math.min(horizontalRank, Math.min(firstDiagonal, secondDiagonal)));
	}

	/**
	 * Essentially we try various magnifications of the potential target and record the highest score. 
	 * In particular, we're expecting to see a high rank when the target so far is accurate
	 * 
	 * @param roi The region of interest to rank
	 * @param raster The image to scan
	 */
	private float setBestRank(RegionOfInterest roi, InterpolatingRaster raster) {

		// Tries the found size plus or minus 0.8 pixels in 0.1 steps. For example, targetStep 3
		// tries 2.2 to 3.8. If no step ranks above 0, roi.rank keeps its default of 0, so
		// confirmTargets drops the region.
		float bestRank = 0F;

		// We convert from float to integer and back again to multiply up the precision of the
		// search to within 1/10th of a pixel
		float centerMagnification = (int) (roi.targetStep * 10);
		for (int i = -8; i <= 8; ++i) {

			float nextMagnification = (centerMagnification + i) / 10f;
			// Sizes less than 0.7 above the minimum line width are skipped.
			if (nextMagnification > m_minTargetSize - 0.7) {

				float rank = getRank(roi.x, roi.y, nextMagnification, raster);
				if (rank > bestRank ) {
					bestRank = rank;
					roi.rank = rank;
					roi.rankMagnification = nextMagnification;

					// Disqualify magnifications above the maximum target size
					if (nextMagnification > m_maxTargetSize + 0.7) {
						// Only the last step can get here, when targetStep equals the maximum size
						// (12 + 0.8 = 12.8 > 12.7). bestRank keeps its value, so no later step can
						// undo the zero. The region is dropped even if a smaller size ranked
						// positively.
						roi.rank = 0;
						roi.rankMagnification = nextMagnification;
					}
				}

			}
		}

		return bestRank;
	}

	/**
	 * Stores a candidate location and its ranking. Private class so I can avoid writing get/set commands
	 */
	private class RegionOfInterest {
		
		public int x;
		public int y;
		public int targetStep;
		public float rank;
		public float rankMagnification;

		/** Constructor */
		public RegionOfInterest(int x, int y, int targetStep) {
			this.x = x;
			this.y = y;
			this.targetStep = targetStep;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();

			builder.append("[RegionOfInterest x = ");
			builder.append(x);
			builder.append(", y = ");
			builder.append(y);
			builder.append(", rank = ");
			builder.append(rank);
			builder.append(", rankMagnification = ");
			builder.append(rankMagnification);
			builder.append("]");

			return builder.toString();
		}
	};

	/**
	 * Orders regions of interest by ascending rank, so the head of the queue is the lowest ranked
	 * entry and the easiest to identify
	 */
	private class RegionOfInterestComparator implements Comparator<RegionOfInterest> {

		@Override
		public int compare(RegionOfInterest r1, RegionOfInterest r2) {

			if (r1.rank > r2.rank) {
				return 1;
			} else if (r1.rank < r2.rank) {
				return -1;
			}

			// The two rank scores are equal
			return 0;
		}
	}

	/**
	 * Called from the UI to inform us that current target has been locked and that we should only
	 * search the area around it
	 * 
	 * @param lock pass in <code>true</code> to lock the current target or <code>false</code>
	 *          to put us back into full scanning mode
	 */
	public void lockCurrentTarget(boolean lock) {
		m_targetLocked = lock;
	}
}
