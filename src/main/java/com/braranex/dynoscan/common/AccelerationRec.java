/*
 * One timed speed sample; Acceleration.Create takes an array of these.
 */
package com.braranex.dynoscan.common;

public class AccelerationRec {
    static {
        nativeInit();
    }
    private static native void nativeInit();

    public long recvTimeSpeed;
    public int speed;
}
