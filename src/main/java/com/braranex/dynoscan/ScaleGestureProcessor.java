package com.braranex.dynoscan;

import android.view.ScaleGestureDetector;

/**
 * Forwards pinch factors to the interface and records whether a pinch is in progress.
 */
class ScaleGestureProcessor extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	private ScaleGestureInterface m_scaleInterface;
	private boolean m_scalingActive=false;

	public ScaleGestureProcessor(ScaleGestureInterface scaleInterface)
	{
		m_scaleInterface = scaleInterface;
	}

	// This method is called by the scale detector if the user has performed a
	// scale gesture.
	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		float scaleFactor = detector.getScaleFactor();
		// Call the callback method.
		m_scaleInterface.onScale(scaleFactor);
		// Continue looking for scale events.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		m_scalingActive=true;
		// Returning true makes the detector go on to deliver onScale calls for this gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		m_scalingActive=false;
	}
	
	/**
	 * True only between onScaleBegin and onScaleEnd.
	 */
	public boolean getScalingActive()
	{
		return m_scalingActive;
	}
}
