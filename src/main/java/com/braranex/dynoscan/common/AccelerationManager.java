/*
 * Fans acceleration readings out to listeners held in one static list. Register ignores a client
 * that is already listed. AccelerationChanged passes the axis and value to every registered client
 * in registration order.
 */
package com.braranex.dynoscan.common;

import java.util.LinkedList;
import java.util.List;

public class AccelerationManager {
    private static List<AccelerationManagerClient> m_clientList = new LinkedList<AccelerationManagerClient>();

    public static void Register(AccelerationManagerClient c){
        if (!m_clientList.contains(c)) {
            m_clientList.add(c);
        }
    }

    public static void Unregister(AccelerationManagerClient c) {
        m_clientList.remove(c);
    }

    public static void UnregisterAll() {
        m_clientList.clear();
    }

    public static void AccelerationChanged(int axis, float accelValue) {
        for (AccelerationManagerClient c : m_clientList) {
            c.onAccelerationChanged(axis, accelValue);
        }
    }
}
