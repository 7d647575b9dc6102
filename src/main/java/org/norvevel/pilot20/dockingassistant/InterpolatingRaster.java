package org.norvevel.pilot20.dockingassistant;

import java.awt.image.Raster;

/**
 * A utility class that encapsulates a Raster and allows sampling it at fractional coordinates
 * using bilinear interpolation
 */
public class InterpolatingRaster {

	private Raster m_raster;
	private int m_band;

	public InterpolatingRaster(Raster raster, int band) {

		m_raster = raster;
		m_band = band;
	}

	public float getSample(float x, float y) {

		// Truncation takes the top-left neighbour. The caller keeps x and y at least 0 and below
		// the last column and row, because x + 1 and y + 1 are also read.
		int lowX = (int) x;
		int lowY = (int) y;

		// Get the four surrounding pixel values
		int topLeft = m_raster.getSample(lowX, lowY, m_band);
		int bottomLeft = m_raster.getSample(lowX, lowY + 1, m_band);
		int topRight = m_raster.getSample(lowX + 1, lowY, m_band);
		int bottomRight = m_raster.getSample(lowX + 1, lowY + 1, m_band);

		// Apply some weighting based on the relative proximity of the results
		float rightWeight = x - lowX;
		// The weights are the fractional distances. For example, x = 2.25 gives 0.25 for column 3
		// and 0.75 for column 2. The four products sum to 1, so the result stays within the range
		// of the four pixels.
		float leftWeight = 1f - rightWeight;
		float bottomWeight = y - lowY;
		float topWeight = 1f - bottomWeight;

		// Weighted sum of the four neighbours
		float interpolated = topLeft * topWeight * leftWeight;
		interpolated += bottomLeft * bottomWeight * leftWeight;
		interpolated += topRight * topWeight * rightWeight;
		interpolated += bottomRight * bottomWeight * rightWeight;

		return interpolated;
	}

	public int getWidth() {
		return m_raster.getWidth();
	}

	public int getHeight() {
		return m_raster.getHeight();
	}
}
