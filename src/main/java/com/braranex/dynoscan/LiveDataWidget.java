/*
 * Declares what each live data widget must offer: a WidgetType kind, a position index, a bound
 * Parameter, and start() to begin updates.
 */
package com.braranex.dynoscan;

import com.braranex.dynoscan.common.Parameter;

/*
 * Defines the base interface for LiveDataWidgets.
 */
public interface LiveDataWidget {

	abstract WidgetType getWidgetType();

	abstract int getIdx();
	abstract void setIdx(int idx);
	
	abstract void setParameter(Parameter parameter, boolean loadPrefs);
	abstract Parameter getParameter();
	
	abstract void start();
	
	static enum WidgetType {
		METER,
		GRAPH,
		GAUGE
	}
}
