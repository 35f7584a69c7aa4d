/*
 * Static registry that relays DtcPid records to listeners. Register skips a client that is already
 * listed, and ParsedData hands each record to every client in registration order. The static block
 * runs nativeInit when the class loads.
 */
package com.braranex.dynoscan.common;

import java.util.LinkedList;
import java.util.List;

public class OBDInterface {
    static {
        nativeInit();
    }
    private static native void nativeInit();
    private static List<OBDClient> m_clientList = new LinkedList<OBDClient>();

    public static void Register(OBDClient c){
        if (!m_clientList.contains(c)) {
            m_clientList.add(c);
        }
    }

    public static void Unregister(OBDClient c) {
        m_clientList.remove(c);
    }

    public static void UnregisterAll() {
        m_clientList.clear();
    }

    public static void ParsedData(DtcPid data) {
        for (OBDClient c : m_clientList) {
            c.parsedData(data);
        }
    }

}
