/*
 * Callback that ParsedLiveData calls with each reading.
 */
package com.braranex.dynoscan.common;

public interface LiveDataManagerClient {
    void parsedLiveData(LiveData data);
}
