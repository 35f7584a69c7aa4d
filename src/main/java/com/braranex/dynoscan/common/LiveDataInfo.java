/*
 * Describes one data channel, with a Metric and an English group of units, limits and precision;
 * native Create takes the DataSource to describe. Ordering and equality both look only at name, so
 * infos with the same name match whatever their other fields hold.
 */
package com.braranex.dynoscan.common;

public class LiveDataInfo implements Comparable<LiveDataInfo>{
    static {
        nativeInit();
    }
    private static native void nativeInit();


    public class Metric {
        public int obdSendMsgLen;

        public int bitOffset;
        public int bitLength;
        public int precision;
        public float scale;
        public float offset;
        public String units;
        public String strMin;
        public String strMax;
        public float floatMin;
        public float floatMax;

        /**
         * Always allocated at MAX_OBD_MSG_SIZE, which is 8 bytes.
         */
        public byte[] obdSendMsg = new byte[Constants.MAX_OBD_MSG_SIZE];
    }

    public class English {
        public int precision;
        public String units;
        public String strMin;
        public String strMax;
        public float floatMin;
        public float floatMax;
        public boolean valid;

    }

    public String name;
    public String nameShort;

    public native boolean Create(DataSource source);

    public English english = new English();
    public Metric metric  = new Metric();

    @Override
    public int compareTo(LiveDataInfo arg0) {
        // A null name on either object throws NullPointerException.
        return name.compareTo(arg0.name);
    }

    @Override
    public boolean equals(Object anotherObject) {
        boolean result = false;
        // instanceof is false for null, so equals(null) returns false.
        if (!(anotherObject instanceof LiveDataInfo)) {
            result = false;
        } else {
            LiveDataInfo tmpLiveDataInfo = (LiveDataInfo) anotherObject;
            result = tmpLiveDataInfo.name.equals(this.name);
        }
        return result;
    }
}
