/*
 * Callback that AccelerationChanged calls with an axis and its value.
 */
package com.braranex.dynoscan.common;

public interface AccelerationManagerClient {
    void onAccelerationChanged(int axis, float accelValue);
}
