/*
 * Callbacks a gesture handler uses to report double taps, horizontal swipes and drags.
 */
package com.braranex.dynoscan;

public interface GestureInterface {
	void onDoubleTap();
	
	void onSwipeRightToLeft() ;

	void onSwipeLeftToRight();
   
	void onDrag(int X, int Y, int XPrev, int YPrev);

}
