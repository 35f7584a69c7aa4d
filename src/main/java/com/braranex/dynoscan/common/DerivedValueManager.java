/*
 * Single Handler that takes LiveData messages and passes each one to native ProcessDerivedValue.
 */
package com.braranex.dynoscan.common;

import android.os.Handler;
import android.os.Message;

public class DerivedValueManager extends Handler  {
    static {
        nativeInit();
    }
    private native static void nativeInit();
    /**
     * Built when the class loads, using the no-argument Handler constructor, so it handles
     * messages on that thread's Looper.
     */
    private static DerivedValueManager ourInstance = new DerivedValueManager();

    private DerivedValueManager() {

    }

    @Override
    public void handleMessage(Message receivedMessage) {
        LiveData data = (LiveData) receivedMessage.obj;
        this.ProcessDerivedValue(data);
    }

    private static native void ProcessDerivedValue(LiveData data);



    public static DerivedValueManager getInstance () {
        return ourInstance;
    }
}
