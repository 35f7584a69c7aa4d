/*
 * Plain holder for a code, its description and its source database; fields start empty.
 */
package com.braranex.dynoscan;

public class Dtc
{
	public String code = new String();
	public String description = new String();
	public String database = new String();
}
