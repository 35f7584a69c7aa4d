/*
 * Plain record of a mode byte, an address byte and a receive time.
 */
package com.braranex.dynoscan.common;

public class ModeData {

    public byte mode = 0;
    public byte addr = 0;
    public long recvTime = 0;
}
