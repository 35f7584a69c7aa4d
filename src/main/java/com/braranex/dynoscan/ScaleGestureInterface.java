package com.braranex.dynoscan;

/**
 * Factors compound, e.g. 1.1 then 1.1 means 1.21 overall.
 */
public interface ScaleGestureInterface
{
	// Called when a scaling event occurs, giving the scale factor since the last
	// callback.
	void onScale(float scaleFactor);
}
