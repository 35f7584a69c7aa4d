/*
 * The power and torque calculation, done in native code. Create takes an array of PowerTorqueRec
 * samples with a DynoTestParameters set. ComputeStats takes a Stats holding peak power and torque
 * and the RPM of each. ComputeCurve takes caller RPM and torque arrays and returns an int.
 */
package com.braranex.dynoscan.common;

public class PowerTorque {
    static {
        nativeInit();
    }
    private static native void nativeInit();

    /**
     * The inner classes are built through a PowerTorque instance, as pt.new DynoTestParameters().
     */
    public class DynoTestParameters {
        public double Cd;               // air resistance coefficient
        public double frontalArea;
        public double humidity;
        public double pressure;
        public double mass;
        public double temp;
        public double tireDia;
        public double gearRatio;
        public double elevation;
        public int ticksPerSecond;
    }

    public class Stats {
        public float PeakTorqueRPM;
        public float PeakTorque;

        public float PeakPowerRPM;
        public float PeakPower;

        public void Reset() {
            PeakPower = 0;
            PeakTorque = 0;

            PeakPowerRPM = 0;
            PeakTorqueRPM = 0;
        }
    }

    public native boolean Create(PowerTorqueRec[] powerTorqueRecVect, DynoTestParameters dynoTestParameters);
    public native void ComputeStats(Stats pwtqStats);
    public native int ComputeCurve(int[] rpmArray, int[] torqueArray, int vectSize, boolean stitch);
}
