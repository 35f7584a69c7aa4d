/*
 * A data source with a validity flag and a short speed value.
 */
package com.braranex.dynoscan.common;

public class Parameter {

    public DataSource dataSource = new DataSource();
    public boolean valid = false;
    public short speed = 0;
}
