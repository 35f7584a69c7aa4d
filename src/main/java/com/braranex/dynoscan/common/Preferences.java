/*
 * Static native setters that pass user settings to native code, such as unit system, engine size,
 * fuel type, correction factors and sampling options. Nothing is stored on the Java side.
 */
package com.braranex.dynoscan.common;

public class Preferences {
    public static native void SetMetric(boolean isMetric);
    public static native void SetEngineSize(float size);
    public static native void SetFuelType(int fuelType);
    public static native void SetSpeedCorrection(float correction);
    public static native void SetDistanceCorrection(float correction);
    public static native void SetMpgCorrection(float correction);
    public static native void SetBoostCalibration(float pib);
    public static native void SetFastSampling(boolean fastSampling);
    public static native void SetCAN6x(boolean isCan6x);
}
