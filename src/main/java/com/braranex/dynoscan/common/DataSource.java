/*
 * Names one data channel by type, mode, id and subId; equals needs all four to match.
 */
package com.braranex.dynoscan.common;

public class DataSource {
    static {
        nativeInit();
    }
    private static native void nativeInit();


    public DataSourceType type;
    public byte mode = 0;
    public int id = 0;
    public int subId = 0;

    public DataSource (DataSourceType _type, byte _mode, int _id, int _subId) {
        type = _type;
        mode = _mode;
        id = _id;
        subId = _subId;
    }

    /**
     * Leaves id and subId at their zero defaults, giving an OBD_PID source that is all zeros.
     */
    public DataSource() {
        type = DataSourceType.OBD_PID;
        mode = 0;
    }

    public boolean equals(Object other) {
        boolean result = false;
        if ((other instanceof DataSource)) {
            DataSource that = (DataSource) other;

            // type is compared with ==, which suits enum constants because each exists once.
            result = (that.type == this.type)
                    && (that.mode == this.mode)
                    && (that.id == this.id)
                    && (that.subId == this.subId);
        }
        return result;
    }
}
