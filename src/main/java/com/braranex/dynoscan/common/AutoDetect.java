/*
 * Keeps the listeners for vehicle auto-detection and relays the outcome to them. Clients join
 * through RegisterClient, which skips duplicates, while Register, AutoDetectVehicleBegin and
 * AutoDetectVehicleEnd are native. Both outcome methods first end detection with
 * AutoDetectVehicleEnd and only then notify every client in registration order. SuccessCb also
 * deletes all queued messages before that.
 */
package com.braranex.dynoscan.common;

import java.util.LinkedList;
import java.util.List;

public class AutoDetect {
    private static List<AutoDetectClient> m_clientList = new LinkedList<AutoDetectClient>();

    public static void RegisterClient(AutoDetectClient autoDetectClient){
        if (!m_clientList.contains(autoDetectClient)) {
            m_clientList.add(autoDetectClient);
        }
    }

    public static void UnregisterClient(AutoDetectClient liveDataManagerClient) {
        m_clientList.remove(liveDataManagerClient);
    }

    public static void UnregisterAll() {
        m_clientList.clear();
    }

    public static void LostCommunicationCb() {
        AutoDetectVehicleEnd();
        for (AutoDetectClient c : m_clientList) {
            c.LostCommunication();
        }
    }

    public static void SuccessCb() {
        MessageHandler.DeleteAllMessages();
        AutoDetectVehicleEnd();
        for (AutoDetectClient c : m_clientList) {
            c.Success();
        }
    }

    public static native void Register(AutoDetect autoDetect);
    public static native boolean AutoDetectVehicleBegin(boolean fastSampling);
    public static native void AutoDetectVehicleEnd();
}
