/*
 * Outcome callbacks that AutoDetect delivers to each registered client.
 */
package com.braranex.dynoscan.common;

public interface AutoDetectClient {
    void LostCommunication();
    void Success();
}
