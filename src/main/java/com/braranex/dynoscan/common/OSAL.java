/*
 * Thin static layer over ObdBtAdapter for sending, receiving and flushing bytes, plus a native
 * tick clock. Send and Recv return ObdBtAdapter's byte counts unchanged.
 */
package com.braranex.dynoscan.common;

public class OSAL {
    static {
        nativeInit();
    }
    private static native void nativeInit();

    public static native long ClockInTicks();

    // Send and Receive wrappers
    // using the ObdBtAdapter.
    public static int Send(byte[] data, int sizeBytes) {
        int ret = 0;
        ret = ObdBtAdapter.Send(data, sizeBytes);
        return ret;
    }

    public static int Recv(byte[] recvBuf, int size, int timeoutMs) {
        int ret = 0;
        ret = ObdBtAdapter.Recv(recvBuf, size, timeoutMs);
        return ret;
    }
    public static void RecvFlush(int timeoutMs) {
        ObdBtAdapter.RecvFlush(timeoutMs);
    }
}
