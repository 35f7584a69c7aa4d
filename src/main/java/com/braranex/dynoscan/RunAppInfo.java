/*
 * Holds one run's setup and vehicle details as public mutable fields with starting defaults.
 */
package com.braranex.dynoscan;

public class RunAppInfo
{
	public DynoSetupAppInfo setup = new DynoSetupAppInfo();
	public String name = "";
	public String nameFullPath = "";
	public String make = "";
	public String year = "2000";
	public String VIN = "";
	public String note = "";
	public int ticksPerSecond = 1000;
	RunAppInfo()
	{}
}
