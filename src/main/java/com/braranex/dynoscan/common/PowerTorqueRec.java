/*
 * One timed RPM sample; PowerTorque.Create takes an array of these.
 */
package com.braranex.dynoscan.common;

public class PowerTorqueRec {
    static {
        nativeInit();
    }
    private static native void nativeInit();

    public long recvTimeRPM;
    public int RPM;
}
