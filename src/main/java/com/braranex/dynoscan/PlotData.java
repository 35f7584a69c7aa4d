package com.braranex.dynoscan;

import junit.framework.Assert;

/*
 * PlotData stores a set of integer values in a circular buffer. A count of all the number of
 * points added is maintained.
 */
public class PlotData {

	/**
	 * Circular buffer of ints. Once full, the oldest points are overwritten.
	 */
	private int m_points[]; // The array that stores the integer values.
	private int m_pointCount = 0; // Number of points added.
	/**
	 * The head starts at 0 and addPoint() advances it before storing. With 4 slots, points a, b,
	 * c, d land at indexes 1, 2, 3, 0.
	 */
	private int m_pointHead = 0; // Position of the most recent point added.
	private int m_maxPoints = 0; // The number of points this array can store.
	
	/*
	 * Constructor creates the array data structure.
	 */
	PlotData(int maxPoints) {
		m_maxPoints = maxPoints;
		m_points = new int[m_maxPoints];
	}
	
	/*
	 * Adds a point to the array. 
	 * 
	 * Note: that the points will be accepted indefinitely. 
	 */
	void addPoint(int point) {

		// The count saturates at m_maxPoints, while the head keeps wrapping.
		m_pointCount++;
		if (m_pointCount > m_maxPoints) {
			m_pointCount = m_maxPoints;
		}
		
		m_pointHead++;
		if (m_pointHead >= m_maxPoints) {
			m_pointHead = 0;
		}

		m_points[m_pointHead] = point;
	}
	
	/*
	 * Retrieves the value of the point at position pos where the most recent point
	 * is pos 0.
	 */
	int getPoint(int pos) {

		int indexRev;
		
		// Make sure pos is good, if not then Assert since it means
		// a bug is present.		
		Assert.assertFalse(pos >= m_maxPoints);
		Assert.assertFalse(pos < 0);
		Assert.assertFalse(pos > m_pointCount);

		if ((pos < 0) || (pos > m_pointCount)) {
			return 0;
		}

		// If pos is <= the array head then just move back in the array.
		if (pos <= m_pointHead) {
			indexRev = m_pointHead - pos;
			
		} else {
			
			// Wrap around to the end of the array.

			// Move to the last item in the array.
			indexRev = m_maxPoints - 1;

			// Move backwards by difference minus 1 where the difference is
			// the number of points past the array head the desired point is at.
			indexRev -= (pos - (m_pointHead + 1));
		}
		
		return m_points[indexRev];
	}
	
	/*
	 * Clear the points stored.
	 */
	void deletePoints() {
		// Only the count and head are reset. Old values stay in the array until they are
		// overwritten.
		m_pointCount = 0;
		m_pointHead = 0;
	}
	
	/*
	 * Return true if points have been added to the data array.
	 */
	Boolean arePoints() {
		return !(m_pointCount == 0);
	}
	
	/*
	 * Return the number of points currently stored.
	 */
	int getPointCount() {
		return m_pointCount;
	}
	
	void copyData(PlotData src) {
		
		// The array is cloned, so the source can keep adding points without changing this copy.
		m_points = src.m_points.clone();
		m_pointCount = src.m_pointCount;
		m_pointHead = src.m_pointHead;
		m_maxPoints = src.m_maxPoints;
	}
}
