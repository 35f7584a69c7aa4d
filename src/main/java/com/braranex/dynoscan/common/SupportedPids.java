/*
 * Native check of whether a mode and PID pair is supported.
 */
package com.braranex.dynoscan.common;

public class SupportedPids {
    public static native boolean IsPidSupported(byte mode, int pid);
}
