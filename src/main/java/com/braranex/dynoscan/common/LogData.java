/*
 * Common base for logged records: a receive time and an OBD_PID default source.
 */
package com.braranex.dynoscan.common;

public class LogData {
    public long recvTime = 0;
    public DataSource dataSource = new DataSource();

}
