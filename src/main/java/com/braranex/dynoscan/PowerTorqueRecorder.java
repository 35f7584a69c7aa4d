/*
 * Keeps power/torque run samples in memory and moves them, together with the run's vehicle and
 * dyno setup details, to and from an XML file through the Recorder base class. Callers fill
 * m_records with addData, or empty it with clearData. writeFile, or either create, then serializes
 * a header built from a RunAppInfo followed by one p element per record. readFile parses the file
 * as a DOM tree, rebuilding m_records and filling m_appInfo, which getData and getAppInfo then
 * expose. Failures that are caught show an alert and are then rethrown to the caller.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.util.Xml;

import com.braranex.dynoscan.common.PowerTorqueRec;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/*
 * Format of Power Torque file:
 * 
 * <power_torque>
 * 		<header>
 * 			make
 * 			vin
 * 			year
 * 			note
 * 			tick/sec
 * 			<dyno_setup_app_info>
 * 				weight
 * 				temp
 * 				elevation
 * 				humidty
 * 				pressure
 * 				etc...
 * 			</dyno_setup_app_info>
 * 		</header>
 * 		<p r="98000" t="4000243"/>
 * 		<p r="99000" t="4000384"/>
 * 		...
 * </power_torque>
 */

public class PowerTorqueRecorder extends Recorder {
	
	/**
	 * Written out by writeFile and replaced by parseXmlFile. getData hands out this same list, so
	 * changes made through it reach the next write.
	 */
	private List<PowerTorqueRec> m_records = new ArrayList<PowerTorqueRec>();
	/**
	 * Filled in by parseXmlFile. Until a read happens, it holds a newly constructed RunAppInfo.
	 */
	private RunAppInfo m_appInfo = new RunAppInfo();
		
	public PowerTorqueRecorder(String fileName, Context context) {
		super(fileName, context);
	}

	/*
	 * Save all records to a file. (Overwrites file)
	 */
	public void create() {

		// The header comes from a newly constructed RunAppInfo, so it carries whatever defaults
		// that class gives, followed by the current records.
		writeFile(new RunAppInfo());
	}
	
	public void create(RunAppInfo appInfo) {
		
		writeFile(appInfo);
	}
	
	/**
	 * The whole document is built in a StringWriter and handed to write() in one call, so nothing
	 * is written if serialization throws part way.
	 */
	public void writeFile(RunAppInfo data) {
		
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
	        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	        
			serializer.startTag("", "power_torque");
		    
			serializer.startTag("", "header");
			
			serializer.startTag("", "file_type");
			serializer.text("power_torque");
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
		    
		    serializer.startTag("", "run_app_info");

		    serializer.startTag("", "make");
		    serializer.text(data.make.toString());
		    serializer.endTag("", "make");

		    serializer.startTag("", "vin");
		    serializer.text(data.VIN.toString());
		    serializer.endTag("", "vin");

		    serializer.startTag("", "year");
		    serializer.text(data.year.toString());
		    serializer.endTag("", "year");

		    serializer.startTag("", "note");
		    serializer.text(data.note.toString());
		    serializer.endTag("", "note");
		    
		    // Stored as decimal text and read back with Integer.parseInt in parseXmlFile.
		    serializer.startTag("", "ticks_per_second");
		    serializer.text(Integer.toString(data.ticksPerSecond));
		    serializer.endTag("", "ticks_per_second");
		    
		    serializer.startTag("", "dyno_setup_app_info");
		    
		    serializer.startTag("", "weight");
		    serializer.text(data.setup.weight);
		    serializer.endTag("", "weight");

		    serializer.startTag("", "temp");
		    serializer.text(data.setup.temp);
		    serializer.endTag("", "temp");

		    serializer.startTag("", "elevation");
		    serializer.text(data.setup.elevation);
		    serializer.endTag("", "elevation");

		    serializer.startTag("", "humidity");
		    serializer.text(data.setup.humidity);
		    serializer.endTag("", "humidity");

		    serializer.startTag("", "pressure");
		    serializer.text(data.setup.pressure);
		    serializer.endTag("", "pressure");
		    
		    serializer.startTag("", "cd");
		    serializer.text(data.setup.cd);
		    serializer.endTag("", "cd");

		    serializer.startTag("", "frontal_area");
		    serializer.text(data.setup.frontalArea);
		    serializer.endTag("", "frontal_area");

		    serializer.startTag("", "gear_ratio");
		    serializer.text(data.setup.gearRatio);
		    serializer.endTag("", "gear_ratio");

		    serializer.startTag("", "tire_dia");
		    serializer.text(data.setup.tireDia);
		    serializer.endTag("", "tire_dia");

		    // The same data.note is written a second time here, so the file holds two note
		    // elements with equal text.
		    serializer.startTag("", "note");
		    serializer.text(data.note);
		    serializer.endTag("", "note");

		    serializer.endTag("", "dyno_setup_app_info");
		    
			serializer.endTag("", "run_app_info");
			
			serializer.endTag("", "header");
					
			// Write out the data
			for (PowerTorqueRec pt : m_records) {
				
				// One empty p element per record, with RPM in r and receive time in t; for
				// example, RPM 98000 at time 4000243 gives r="98000" t="4000243".
				serializer.startTag("", "p");
				
				serializer.attribute(null, "r", Long.toString(pt.RPM));
				serializer.attribute(null, "t", Long.toString(pt.recvTimeRPM));
				
				serializer.endTag("", "p");
			}
			
		    serializer.endDocument();
			write(writer.toString());

		} catch (Exception e) {
			
			Alert.Show(getContext(), "Power Torque File Write Error", "An error occurred writing the power torque file.");
			// The failure is rethrown unchecked after the alert, so a caller cannot mistake a
			// failed write for a completed one.
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * Read a power torque file.
	 */
	public void readFile() throws ParserConfigurationException, SAXException, IOException {

		parseXmlFile();
	}
	
	/**
	 * Holds the header read by the most recent readFile call.
	 */
	public RunAppInfo getAppInfo() {
		return m_appInfo;
	}
	
	/*
	 * Add record to this recorder.
	 */
	public void addData(PowerTorqueRec rec) {
		m_records.add(rec);
	}

	/*
	 * Remove all power torque record from this recorder.
	 */
	public void clearData() {
		m_records.clear();
	}
	
	/*
	 * Return the records stored in this recorder.
	 */
	public List<PowerTorqueRec> getData() {
		return m_records;
	}
	
	/**
	 * Loads the whole file as a DOM tree, copies the header fields into m_appInfo and rebuilds
	 * m_records from the p elements. Fields are assigned one at a time. A failure part way
	 * therefore leaves m_appInfo partly updated and m_records holding only the samples parsed
	 * before it.
	 */
	private void parseXmlFile() throws ParserConfigurationException, SAXException, IOException {
		
		// Start with empty records.
		m_records.clear();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			// Reject DOCTYPE declarations so no external entities are resolved.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// The parser does not support this feature.
		}

		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			
			BufferedInputStream fos = openForRead();
			// parse reads the entire stream before any field is examined, so a malformed file
			// fails here with SAXException while m_records is still empty.
			Document dom = db.parse(fos);
			
			// getElementsByTagName searches every descendant of the root, so each tag name below
			// matches wherever it appears in the document, not only inside header.
			Element docEle = dom.getDocumentElement();
			
			// Every tag read below must be present. A missing tag makes item(0) return null, and
			// the resulting NullPointerException is not one of the exceptions handled below.
			NodeList nl = docEle.getElementsByTagName("make");
		    m_appInfo.make = nl.item(0).getTextContent();

		    nl = docEle.getElementsByTagName("year");
		    m_appInfo.year = nl.item(0).getTextContent();		    
		    
		    nl = docEle.getElementsByTagName("vin");
		    m_appInfo.VIN = nl.item(0).getTextContent();
		    
		    // item(0) is the first note in document order, the one directly under run_app_info,
		    // not the copy inside dyno_setup_app_info.
		    nl = docEle.getElementsByTagName("note");
		    m_appInfo.note = nl.item(0).getTextContent();
		  
		    nl = docEle.getElementsByTagName("ticks_per_second");
		    m_appInfo.ticksPerSecond = Integer.parseInt(nl.item(0).getTextContent());
		  
		    nl = docEle.getElementsByTagName("weight");
		    m_appInfo.setup.weight = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("temp");
		    m_appInfo.setup.temp = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("elevation");
		    m_appInfo.setup.elevation = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("humidity");
		    m_appInfo.setup.humidity = nl.item(0).getTextContent();

		    nl = docEle.getElementsByTagName("pressure");
		    m_appInfo.setup.pressure = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("cd");
		    m_appInfo.setup.cd = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("frontal_area");
		    m_appInfo.setup.frontalArea = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("gear_ratio");
		    m_appInfo.setup.gearRatio = nl.item(0).getTextContent();
		    
		    nl = docEle.getElementsByTagName("tire_dia");
		    m_appInfo.setup.tireDia = nl.item(0).getTextContent();
		    
		    // This takes item(0) again, so it assigns the same first note a second time.
		    nl = docEle.getElementsByTagName("note");
		    m_appInfo.note = nl.item(0).getTextContent();
			
			// Get RPM/torque records.
			nl = docEle.getElementsByTagName("p");
			// Counts every p element in the document. A file with none gives zero and leaves
			// m_records empty.
			int numSections = nl.getLength();
			
			for (int i = 0; i < numSections; i++) {

				// r is parsed with Integer.parseInt even though it was written with Long.toString,
				// so a value outside int range throws NumberFormatException. A p without r or t
				// throws NullPointerException. Neither is caught below; both leave the method
				// after the finally block runs.
				PowerTorqueRec record = new PowerTorqueRec();
				
				// Parse attributes
				record.RPM = Integer.parseInt(nl.item(i).getAttributes().getNamedItem("r").getTextContent());
				record.recvTimeRPM = Long.parseLong(nl.item(i).getAttributes().getNamedItem("t").getTextContent());
				
				m_records.add(record);
			}

		} catch (FileNotFoundException fnfe) {
			// This handler must stay ahead of the IOException one: FileNotFoundException is its
			// subclass, and a catch placed after it would not compile.
			Alert.Show(getContext(), "Power Torque File Open Error",
					"Power Torque file " + getFile() + " was not found.");
			// Each handler shows its alert and rethrows the same exception, so the caller of
			// readFile still sees the failure.
			throw fnfe;
		} catch (ParserConfigurationException pce) {
			Alert.Show(getContext(), "Power Torque File Open Error",
					pce.getMessage());
			pce.printStackTrace();
			throw pce;
		} catch (SAXException se) {
			Alert.Show(getContext(), "Power Torque File Open Error",
					se.getMessage());
			se.printStackTrace();
			throw se;
		} catch (IOException ioe) {
			Alert.Show(getContext(), "Power Torque File Open Error",
					ioe.getMessage());
			ioe.printStackTrace();
			throw ioe;
		} finally {
			// Runs on success and on every failure, including unchecked ones, so close() is called
			// whether or not parsing finished.
			close();
		}
    }
}
