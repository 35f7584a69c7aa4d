/*
 * Saves and loads an acceleration run as XML through the Recorder base class. Samples are gathered
 * in memory with addData, then writeFile builds a header from a RunAppInfo plus one "a" element
 * per sample and hands the whole text to write in a single call. readFile goes the other way: it
 * parses the file opened by openForRead, copies the header values into a new RunAppInfo, and
 * appends each parsed sample to the same in-memory list that addData and getData use.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.util.Xml;

import com.braranex.dynoscan.common.AccelerationRec;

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

public class AccelerationRecorder extends Recorder {

	/**
	 * Samples in arrival order. writeFile emits them in this order, and parseXmlFile appends to
	 * this list without clearing it, so reading a file twice into one recorder holds each sample
	 * twice unless clearData is called in between.
	 */
	private List<AccelerationRec>	m_records;

	/**
	 * Created empty in the constructor and not assigned again in this class; readFile builds and
	 * returns its own separate RunAppInfo.
	 */
	private RunAppInfo				m_appInfo;

	public AccelerationRecorder(String fileName, Context context) {
		super(fileName, context);

		m_records = new ArrayList<AccelerationRec>();
		m_appInfo = new RunAppInfo();
	}

	public void
		create(RunAppInfo data) {

		writeFile(data);
	}

	/**
	 * Writes a header from a default RunAppInfo together with whatever samples are currently held.
	 */
	public void
		create() {

		RunAppInfo data = new RunAppInfo();

		writeFile(data);
	}

	public void
		writeFile(RunAppInfo data) {

		// The document is built entirely in a StringWriter before write is called, so an exception
		// at any tag leaves nothing written and only shows the alert below. A null String field in
		// data, such as make or note, throws inside the try and ends in that same alert.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "acceleration");

			// Header info
			serializer.startTag("", "header");

			serializer.startTag("", "file_type");
			serializer.text("acceleration");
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

			serializer.startTag("", "ticks_per_second");
			serializer.text(Integer.toString(data.ticksPerSecond));
			serializer.endTag("", "ticks_per_second");

			// Dyno setup app values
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

			// Repeats data.note, the value already written under run_app_info, so the file holds
			// two note elements with equal text.
			serializer.startTag("", "note");
			serializer.text(data.note);
			serializer.endTag("", "note");

			serializer.endTag("", "dyno_setup_app_info");

			serializer.endTag("", "run_app_info");

			serializer.endTag("", "header");

			// Speed data
			for (AccelerationRec accel : m_records) {
				// Each sample becomes an element with attributes only: speed 45 received at 1200
				// is written with s="45" and t="1200". parseXmlFile reads s back with
				// Integer.parseInt and t with Long.parseLong.
				serializer.startTag("", "a");
				serializer.attribute(null, "s", Long.toString(accel.speed));
				serializer.attribute(null, "t", Long.toString(accel.recvTimeSpeed));

				serializer.endTag("", "a");
			}

			// endDocument also closes the acceleration root tag, which is opened above and never
			// ended explicitly, and flushes the serializer before the text is taken from writer.
			serializer.endDocument();

			write(writer.toString());
		}	// end of try

		catch (Exception e) {
			Alert.Show(getContext(), "Acceleration File Write Error",
				"An error occurred writing the acceleration file.");
		}
	}

	/**
	 * The header comes back as a new RunAppInfo while the samples go into m_records for getData.
	 * Parse and I/O errors have already been shown in an alert by parseXmlFile before they reach
	 * the caller.
	 */
	public RunAppInfo
		readFile()
            throws ParserConfigurationException, SAXException, IOException {

        RunAppInfo appInfo = new RunAppInfo();

		parseXmlFile(appInfo);

        return appInfo;
	}

	public RunAppInfo
		getAppInfo() {

		return m_appInfo;
	}

	public void
		addData(AccelerationRec rec) {
		m_records.add(rec);
	}

	public void
		clearData() {
		m_records.clear();
	}

	public List<AccelerationRec>
		getData() {

		// Returns the live list rather than a copy, so later addData or clearData calls show
		// through, and changes made by the caller affect what writeFile emits.
		return m_records;
	}

	/**
	 * If a header tag is missing, item(0) returns null and the resulting NullPointerException is
	 * not caught by the handlers below. The file is closed on every path.
	 */
	private void
    parseXmlFile(RunAppInfo appInfo)
            throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

            BufferedInputStream fos = openForRead();
			Document dom = db.parse(fos);
            Element docEle = dom.getDocumentElement();

			// Header info
			appInfo.make = docEle.getElementsByTagName("make").item(0).getTextContent();
			appInfo.year = docEle.getElementsByTagName("year").item(0).getTextContent();
			appInfo.VIN = docEle.getElementsByTagName("vin").item(0).getTextContent();
			appInfo.note = docEle.getElementsByTagName("note").item(0).getTextContent();
			NodeList nl = docEle.getElementsByTagName("ticks_per_second");
			// A non-numeric ticks_per_second throws NumberFormatException, which none of the catch
			// blocks below handle, so it reaches the caller without an alert.
			appInfo.ticksPerSecond = Integer.parseInt(nl.item(0).getTextContent());
			nl = docEle.getElementsByTagName("weight");
			appInfo.setup.weight = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("temp");
			appInfo.setup.temp = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("elevation");
			appInfo.setup.elevation = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("humidity");
			appInfo.setup.humidity = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("pressure");
			appInfo.setup.pressure = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("cd");
			appInfo.setup.cd = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("frontal_area");
			appInfo.setup.frontalArea = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("gear_ratio");
			appInfo.setup.gearRatio = nl.item(0).getTextContent();
			nl = docEle.getElementsByTagName("tire_dia");
			appInfo.setup.tireDia = nl.item(0).getTextContent();
			// getElementsByTagName searches the whole tree in document order, so item(0) is again
			// the note under run_app_info and this assigns the same value read above.
			appInfo.note = docEle.getElementsByTagName("note").item(0).getTextContent();

			// Acceleration data
			nl = docEle.getElementsByTagName("a");
			// Every "a" element anywhere in the document counts as a sample; a file with none
			// leaves m_records unchanged.
			int numSections = nl.getLength();

			for (int i = 0; i < numSections; i++) {
				AccelerationRec record = new AccelerationRec();
				record.speed = Integer.parseInt(nl.item(i).getAttributes().getNamedItem("s").getTextContent());
				record.recvTimeSpeed = Long.parseLong(nl.item(i).getAttributes().getNamedItem("t").getTextContent());

				m_records.add(record);
			}
		}

		catch (FileNotFoundException fnfe) {
			// This handler must come before the IOException one because FileNotFoundException is a
			// subclass of it; the alert names the file from getFile instead of using the exception
			// message.
			Alert.Show(getContext(), "Acceleration File Open Error",
				"Acceleration file " + getFile() + " was not found.");
            // Each handler rethrows after its alert, so the caller still sees the failure;
            // updateGraph relies on this to stop before drawing.
            throw fnfe;
		}

		catch (ParserConfigurationException pce) {
			Alert.Show(getContext(), "Acceleration File Open Error", pce.getMessage());
			pce.printStackTrace();
            throw pce;
		}

		catch (SAXException se) {
			Alert.Show(getContext(), "Acceleration File Open Error", se.getMessage());
			se.printStackTrace();
            throw se;
		}

		catch (IOException ioe) {
			Alert.Show(getContext(), "Acceleration File Open Error", ioe.getMessage());
			ioe.printStackTrace();
            throw ioe;
		}

		finally {
			close();
		}
	}
}
