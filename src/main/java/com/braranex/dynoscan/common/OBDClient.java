/*
 * Callback that OBDInterface.ParsedData calls with each trouble code record.
 */
package com.braranex.dynoscan.common;

public interface OBDClient {
    void parsedData(DtcPid data);
}
