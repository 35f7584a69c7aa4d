package com.braranex.dynoscan;

import com.braranex.dynoscan.common.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for the file names, vehicle fields and parameters. Every field starts non-null, and
 * year starts as "2000".
 */
public class LiveDataAppInfo {
	public String name = "";						// Currently typed into box
	public String nameFullPath = "";			    // Last file name successfully read / written
	public String make = "";
	public String year = "2000";
	public String vin = "";
	public String note = "";
	List<Parameter> parameters = new ArrayList<Parameter>();

	LiveDataAppInfo() {}
}
