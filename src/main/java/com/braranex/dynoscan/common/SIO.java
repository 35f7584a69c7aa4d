/*
 * Native demo-mode switch and adapter unlock; ObdBtAdapter.Connect skips Bluetooth when demo mode
 * is on.
 */
package com.braranex.dynoscan.common;

public class SIO {
    public static native void SetDemoMode(boolean enable);
    public static native boolean GetDemoMode();
    public static native void UnlockAdapter();
}
