/*
 * Data source kinds, each with an int code from 0 to 8 in declaration order.
 */
package com.braranex.dynoscan.common;

public enum DataSourceType {
    OBD_PID(0), ANALOG_IN(1), DIGITAL_IN(2), DERIVED_VALUE(3), FORMULA(4), GPS(5), GPS_POSITION(6), LOCAL_DATA(7), ACCELERATION(8);


    private int code;
    public int getCode() {
        return this.code;
    }

    static {
        nativeInit();
    }
    private static native void nativeInit();
    /**
     * Changes the code on the shared constant, so every user of that constant sees the new value.
     */
    public void setCode(int DataSourceCode ) { code = DataSourceCode;}

    private DataSourceType(int c) {
        code = c;
    }
}
