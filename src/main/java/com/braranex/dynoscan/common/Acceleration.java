/*
 * Holds the results of an acceleration run, with the work done in native code. Create takes an
 * array of AccelerationRec speed samples, ComputeStats takes a vehicle weight and a Stats, and
 * ComputeCurve takes a caller int array and returns an int.
 */
package com.braranex.dynoscan.common;

public class Acceleration {
    static {
        nativeInit();
    }
    private static native void nativeInit();

    /**
     * Stats is an inner class, so it is built through an instance, as acc.new Stats().
     */
    public class Stats {
        public float EighthMileSpeed;
        public float EighthMileTime;
        public float QuarterMileHp;
        public float QuarterMileSpeed;
        public float QuarterMileTime;
        public float TopSpeed;
        public float ZeroToHundredTime;
        public float ZeroToSixtyTime;

        public void Reset() {
            TopSpeed = 0;
            ZeroToSixtyTime = 0;
            ZeroToHundredTime = 0;
            EighthMileTime = 0;
            EighthMileSpeed = 0;
            QuarterMileTime = 0;
            QuarterMileSpeed = 0;
            QuarterMileHp = 0;
        }
    }

    public native boolean Create(AccelerationRec[] accRecVect, int vectSize);
    public native void ComputeStats(float weight, Stats accStats);
    public native int ComputeCurve(int[] curveSpeedArray, int vectSize, boolean stitch);
}
