/*
 * Native hooks for messages and trouble codes; AutoDetect.SuccessCb calls DeleteAllMessages.
 */
package com.braranex.dynoscan.common;

public class MessageHandler {
    public static native void DeleteAllMessages();
    public static native void RequestPendingTroubleCodes();
    public static native void RequestStoredTroubleCodes();
    public static native void RequestClearTroubleCodes();
}
