/*
 * Saves and loads one dyno setup as a small XML document through the file handling inherited from
 * Recorder. Writing builds the whole document in memory with an XmlPull serializer, then hands the
 * finished text to write(). The document holds a fixed header of file type, file version, software
 * version and platform, followed by the ten setup values. Reading parses the file into a DOM and
 * copies each value by tag name into a new DynoSetupAppInfo. Write errors end in an alert only,
 * while read errors show an alert and are then rethrown to the caller.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class DynoSetupRecorder extends Recorder
{
	public DynoSetupRecorder(String filename, Context context)
	{
		super(filename, context);
	}
	
	/**
	 * Writes a file holding whatever values a freshly constructed DynoSetupAppInfo carries,
	 * through the same path as writeFile.
	 */
	public void create()
	{
		DynoSetupAppInfo dynoSetupAppInfo = new DynoSetupAppInfo();
		writeFile(dynoSetupAppInfo);
	}
	
	public void writeFile(DynoSetupAppInfo dynoSetupAppInfo)
	{
	    XmlSerializer serializer = Xml.newSerializer();
	    // The document is built in a StringWriter first, so write() is reached only after every
	    // serializer call before it has succeeded; a failure part way through never calls write()
	    // at all.
	    StringWriter writer = new StringWriter();
	    
	    try
	    {
		    serializer.setOutput(writer);
		    // Declares UTF-8 encoding and standalone="yes" in the XML declaration; the indent
		    // feature set next makes the rest of the output indented.
		    serializer.startDocument("UTF-8", true);
		    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		    serializer.startTag("", "dyno_setup");
		    {
		    	serializer.startTag("", "header");
		    	{
		    		serializer.startTag("", "file_type");
		    		serializer.text("dyno_setup");
		    		serializer.endTag("", "file_type");
		    		serializer.startTag("", "file_version");
		    		serializer.text("1");
		    		serializer.endTag("", "file_version");
		    		serializer.startTag("", "sw_version");
		    		serializer.text("1.0.0");
		    		serializer.endTag("", "sw_version");
		    		serializer.startTag("", "platform");
		    		serializer.text("android");
		    		serializer.endTag("", "platform");
		    		// The value tags sit inside header here; the reader still finds them because
		    		// it looks each one up by name at any depth.
		    		serializer.startTag("", "dyno_setup_app_info");
		    		{
			    		serializer.startTag("", "weight");
			    		serializer.text(dynoSetupAppInfo.weight);
			    		serializer.endTag("", "weight");
			    		serializer.startTag("", "temp");
			    		serializer.text(dynoSetupAppInfo.temp);
			    		serializer.endTag("", "temp");
			    		serializer.startTag("", "elevation");
			    		serializer.text(dynoSetupAppInfo.elevation);
			    		serializer.endTag("", "elevation");
			    		serializer.startTag("", "humidity");
			    		serializer.text(dynoSetupAppInfo.humidity);
			    		serializer.endTag("", "humidity");
			    		serializer.startTag("", "pressure");
			    		serializer.text(dynoSetupAppInfo.pressure);
			    		serializer.endTag("", "pressure");
			    		serializer.startTag("", "cd");
			    		serializer.text(dynoSetupAppInfo.cd);
			    		serializer.endTag("", "cd");
			    		serializer.startTag("", "frontal_area");
			    		serializer.text(dynoSetupAppInfo.frontalArea);
			    		serializer.endTag("", "frontal_area");
			    		serializer.startTag("", "gear_ratio");
			    		serializer.text(dynoSetupAppInfo.gearRatio);
			    		serializer.endTag("", "gear_ratio");
			    		serializer.startTag("", "tire_dia");
			    		serializer.text(dynoSetupAppInfo.tireDia);
			    		serializer.endTag("", "tire_dia");
			    		serializer.startTag("", "note");
			    		serializer.text(dynoSetupAppInfo.note);
			    		serializer.endTag("", "note");
		    		}
		    		serializer.endTag("", "dyno_setup_app_info");
	    		}
	    		serializer.endTag("", "header");
			}
			serializer.endDocument();
			write(writer.toString());
	    }
	    catch (Exception e)
	    {
	    	// Every exception from building or writing the text ends here: an alert is shown and
	    	// writeFile returns normally without rethrowing.
	    	Alert.Show(getContext(), "Dyno Setup File Write Error", "An error occurred writing the dyno setup file.");
	    }
	}
	
	/**
	 * Returns a new DynoSetupAppInfo filled from the file; on failure the caller gets the
	 * exception instead, after an alert has been shown.
	 */
	public DynoSetupAppInfo readFile() throws ParserConfigurationException, SAXException, IOException
	{
		DynoSetupAppInfo dynoSetupAppInfo = new DynoSetupAppInfo();
		parseXmlFile(dynoSetupAppInfo);
		return dynoSetupAppInfo;
	}
	
	private void parseXmlFile(DynoSetupAppInfo dynoSetupAppInfo) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The stream comes from Recorder's openForRead, and the finally block calls close()
			// whether parsing succeeds or throws.
			BufferedInputStream inputStream = openForRead();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
	
			// getElementsByTagName searches every descendant of the root, and item(0) takes the
			// first match. The order of these reads does not matter. If a tag is absent, item(0)
			// gives null and getTextContent throws a NullPointerException. None of the catches
			// below handle that exception, though the finally block still runs.
			dynoSetupAppInfo.weight = docEle.getElementsByTagName("weight").item(0).getTextContent();
			dynoSetupAppInfo.temp = docEle.getElementsByTagName("temp").item(0).getTextContent();
			dynoSetupAppInfo.elevation = docEle.getElementsByTagName("elevation").item(0).getTextContent();
			dynoSetupAppInfo.humidity = docEle.getElementsByTagName("humidity").item(0).getTextContent();
			dynoSetupAppInfo.pressure = docEle.getElementsByTagName("pressure").item(0).getTextContent();
			dynoSetupAppInfo.frontalArea = docEle.getElementsByTagName("frontal_area").item(0).getTextContent();
			dynoSetupAppInfo.gearRatio = docEle.getElementsByTagName("gear_ratio").item(0).getTextContent();
			dynoSetupAppInfo.tireDia = docEle.getElementsByTagName("tire_dia").item(0).getTextContent();
			dynoSetupAppInfo.cd = docEle.getElementsByTagName("cd").item(0).getTextContent();
			dynoSetupAppInfo.note = docEle.getElementsByTagName("note").item(0).getTextContent();
		}
		catch (FileNotFoundException fnfe)
		{
	    	// FileNotFoundException must be caught before IOException, its superclass; otherwise
	    	// this handler would be unreachable and the code would not compile.
	    	Alert.Show(getContext(), "Dyno Setup File Open Error", "Dyno Setup file " + getFile() + " was not found.");
	    	throw fnfe;
		}
		catch (ParserConfigurationException pce)
		{
	    	// Each remaining handler shows the exception message, prints the stack trace and
	    	// rethrows the same exception, so readFile's caller sees the original type.
	    	Alert.Show(getContext(), "Dyno Setup File Open Error", pce.getMessage());
			pce.printStackTrace();
	    	throw pce;
		}
		catch (SAXException se)
		{
	    	Alert.Show(getContext(), "Dyno Setup File Open Error", se.getMessage());
			se.printStackTrace();
	    	throw se;
		}
		catch (IOException ioe)
		{
	    	Alert.Show(getContext(), "Dyno Setup File Open Error", ioe.getMessage());
			ioe.printStackTrace();
	    	throw ioe;
		}
		finally
		{
			this.close();
		}
	}
}
