/*
 * Axis indices 0 to 2 for X, Y and Z acceleration readings.
 */
package com.braranex.dynoscan.common;

public class AccelerationType {
    public static final int ACCEL_X_AXIS = 0;
    public static final int ACCEL_Y_AXIS = 1;
    public static final int ACCEL_Z_AXIS = 2;

}
