/*
 * One reading held as text and as a float; ToMetric and ToEnglish are native.
 */
package com.braranex.dynoscan.common;

public class LiveData extends LogData {
    static {
        nativeInit();
    }
    private static native void nativeInit();


    public String valueStr = "";
    public float valueFloat = 0;
    public boolean metric = false;

    public native void ToMetric();
    public native void ToEnglish();
}
