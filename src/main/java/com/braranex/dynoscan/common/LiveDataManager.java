/*
 * Runs the sampling loop and fans out decoded readings. The no-argument Start schedules a task on
 * mHandler, which binds to the Looper of the thread that loads this class. Each run of that task
 * calls native SampleData three times and reposts itself 2 ms later. ParsedLiveData gives each
 * reading to every registered client in order, then queues the same object to DerivedValueManager.
 */
package com.braranex.dynoscan.common;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class LiveDataManager {

    static {
        nativeInit();
    }
    private native static void nativeInit();
    private native static void SampleData();
    public static native boolean IsDataSourceSupported(DataSource dataSource);

    private static Handler mHandler = new Handler();
    public static void Start() {
        // Removing first means a repeated Start restarts the one task chain instead of adding a
        // second.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 10);
    }
    public static native void Start(DataSource data);
    public static native void DemoModeReset();

    private static Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            for (int i=0; i<3; i++) {
                SampleData();
            }
            mHandler.postDelayed(mUpdateTimeTask, 2);
        }
    };



    private static List<LiveDataManagerClient> m_clientList = new LinkedList<LiveDataManagerClient>();

    public static void Register(LiveDataManagerClient c){
        if (!m_clientList.contains(c)) {
            m_clientList.add(c);
        }
    }

    public static void Unregister(LiveDataManagerClient c) {
        m_clientList.remove(c);
    }

    public static void UnregisterAll() {
        m_clientList.clear();
    }

    public static void ParsedLiveData(LiveData data) {
        for (LiveDataManagerClient c : m_clientList) {
            c.parsedLiveData(data);
        }
        Message msg = Message.obtain();
        // The object itself is queued, not a copy, so derived processing sees any change a client
        // made.
        msg.obj = data;
        DerivedValueManager.getInstance().sendMessage(msg);
    }

    public native static int GetDerivedValueMaxId();
}
