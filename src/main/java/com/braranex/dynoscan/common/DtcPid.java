/*
 * A trouble code string with its ECU address and a flag, plus LogData's time and source.
 */
package com.braranex.dynoscan.common;

public class DtcPid extends LogData  {
    static {
        nativeInit();
    }
    private static native void nativeInit();

    public boolean dtcCausedMil = false;
    public String dtc = "";
    public int ecuAddr = 0;
}
