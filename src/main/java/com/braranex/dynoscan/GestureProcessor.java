/*
 * Turns gesture detector callbacks and raw touch events into the double-tap, swipe and drag calls
 * of the GestureInterface given to the constructor. onFling and onDoubleTapEvent come from the
 * GestureDetector it is attached to. onDragEvent tracks the previous touch position itself in
 * m_XPrev and m_YPrev.
 */
package com.braranex.dynoscan;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureProcessor extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureInterface m_swipeInterface;
	
	public GestureProcessor(GestureInterface arg) {
		m_swipeInterface = arg;
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        try {
            // A fling that strays more than 250 px vertically is not treated as a swipe.
            if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            	return false;
            }
			        	
            // A finger moving left by more than 120 px at over 200 px/s horizontally is a
            // right-to-left swipe.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX)
                    > SWIPE_THRESHOLD_VELOCITY) {
            	m_swipeInterface.onSwipeRightToLeft();
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX)
                    > SWIPE_THRESHOLD_VELOCITY) {
            	m_swipeInterface.onSwipeLeftToRight();
            }
           
        } catch (Exception e)  {
        	
        }
        // Returns false in every case, including after a caught exception, so the fling is never
        // reported as consumed.
        return false;
   }

   //Double Tap listener
   @Override
   public boolean onDoubleTapEvent(MotionEvent ev)
   {
   	// Double-tap events include the down, any moves and the up of the second tap; acting only on
   	// the up fires the callback once per double tap.
   	if(ev.getAction() == MotionEvent.ACTION_UP)
   	{
   		m_swipeInterface.onDoubleTap();
   	}
   	return true;
   }
   
   private int m_XPrev;
   private int m_YPrev;
   
   /**
    * Needs every event of a touch sequence, because the ACTION_DOWN sets the previous position
    * that the first ACTION_MOVE is measured from. Example: a down at (100, 200) and then a move to
    * (110, 195) calls onDrag(110, 195, 100, 200).
    */
   public boolean onDragEvent(MotionEvent ev)
   {
       if((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
    	   m_XPrev = (int) ev.getRawX();
    	   m_YPrev = (int) ev.getRawY();
       }
       
	   int X,Y;
       if((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
       } else {
       	return true;
       }

       X = (int) ev.getRawX();
       Y = (int) ev.getRawY();
 
       // We're dragging around. Ask View to do something
       m_swipeInterface.onDrag(X, Y, m_XPrev, m_YPrev);
       m_XPrev = X;
       m_YPrev = Y;
 
       return true;
   }
            
}
