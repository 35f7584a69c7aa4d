/*
 * Looks up a code in the generic XML resource by element name and returns every match tagged
 * "Generic", or one "DTC not found" entry, so the list is never empty.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DtcSearch
{
	static List<Dtc> Search(String dtc, Context context)
	{
		List<Dtc> dtcList = new ArrayList<Dtc>();
		
		try 
		{
			XmlResourceParser xpp = context.getResources().getXml(R.xml.generic);
		
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
			     if(eventType == XmlPullParser.START_TAG) 
			     {
			         String e = xpp.getName();
			         // Matching is exact and case-sensitive on the tag name; repeated tags yield
			         // repeated entries.
			         if (e.equals(dtc))
			         {
			        	 Dtc dtcElem = new Dtc();
			        	 dtcElem.code = e;
			        	 dtcElem.database = "Generic";
			        	 eventType = xpp.next();
			        	 // The element's next event must be its text; otherwise the assertion
			        	 // throws an error that these catch blocks do not handle.
			        	 Assert.assertEquals(XmlPullParser.TEXT, eventType);
			        	 dtcElem.description = xpp.getText();
			        	 dtcList.add(dtcElem);
			         }
			     }
			     eventType = xpp.next();
			}
			xpp.close();
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// If we didn't find the DTC, return negative response
		if (dtcList.isEmpty())
		{
			Dtc dtcElem = new Dtc();
			dtcElem.code = dtc;
			dtcElem.database = "";
			dtcElem.description = "DTC not found";
			dtcList.add(dtcElem);
		}
		
		return dtcList;
	}
}
