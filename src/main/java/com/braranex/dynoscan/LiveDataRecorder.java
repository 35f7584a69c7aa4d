package com.braranex.dynoscan;

import android.content.Context;
import android.util.Xml;

import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.Parameter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes live data to the file as XML. record() writes the header and registers for values, then
 * each received value is appended as one <l> element. The <live_data> root stays open until
 * close().
 */
public class LiveDataRecorder extends Recorder implements LiveDataManagerClient {

	private boolean m_recording = false;

	public LiveDataRecorder(String fileName, Context context) {
		super(fileName, context);
	}

	/*
	 * Has recording been started or not?
	 */
	public boolean isRecording() {
		return m_recording;
	}

	/*
	 * Start recording.
	 */
	public void record(LiveDataAppInfo data) {

		if (!m_recording) {
			try {

				m_recording = true;
				// The file is opened and the header written before registering, so no value
				// element can come before the header in the file.
				openForWrite();
				
				// Write file header.
				writeHeader(data);
				
				// Register with LiveDataManager to receive values as they come
				// in.
				LiveDataManager.Register(this);

			} catch (FileNotFoundException e) {
				m_recording = false;
				Alert.Show(getContext(), "Live Data File Write Error",
						"An error occurred writing the live data file.");
				e.printStackTrace();
			} catch (IOException e) {
				m_recording = false;
				Alert.Show(getContext(), "Live Data File Write Error",
						"An error occurred writing the live data file.");
				e.printStackTrace();
			}
		}
	}

	/*
	 * Stop recording.
	 */
	public void stop() {
		// This only unregisters. The file stays open until close(), which ends it with the closing
		// root tag.
		m_recording = false;

		// Unregister with LiveDataManager so we don't recieve any new live data
		// values anymore.
		LiveDataManager.Unregister(this);
	}
	
	/**
	 * The closing root tag is appended while the file is open for writing, whether or not stop()
	 * came first.
	 */
	public void close() {
		
		if (m_outStream != null) {
			append("</live_data>\n");
		}
		
		super.close();
	}
	
	/*
	 * Read a live data file.
	 */
	public LiveDataAppInfo readFile() {

		LiveDataAppInfo appInfo = new LiveDataAppInfo();

		parseXmlFile(appInfo);
		
		return appInfo;
	}

	/**
	 * Reads back what writeHeader wrote: the vehicle fields and the recorded parameters. Parsing
	 * stops at the end of the header, so the values after it are not read and a file whose root
	 * element was never closed still reads. A missing or unreadable file shows an alert and leaves
	 * the remaining fields at their defaults.
	 */
	private void parseXmlFile(LiveDataAppInfo appInfo) {

		try {

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(openForRead(), null);
			appInfo.nameFullPath = m_file.getAbsolutePath();

			Parameter parameter = null;
			int event = parser.getEventType();
			while ((event != XmlPullParser.END_DOCUMENT) &&
					!((event == XmlPullParser.END_TAG) && parser.getName().equals("header"))) {

				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("make")) {
						appInfo.make = parser.nextText();
					} else if (tag.equals("vin")) {
						appInfo.vin = parser.nextText();
					} else if (tag.equals("year")) {
						appInfo.year = parser.nextText();
					} else if (tag.equals("note")) {
						appInfo.note = parser.nextText();
					} else if (tag.equals("parameter")) {
						parameter = new Parameter();
						appInfo.parameters.add(parameter);
					} else if (parameter != null) {
						// The fields of the parameter element just opened, in the order written.
						if (tag.equals("valid")) {
							parameter.valid = (Integer.parseInt(parser.nextText()) == 1);
						} else if (tag.equals("speed")) {
							parameter.speed = Short.parseShort(parser.nextText());
						} else if (tag.equals("type")) {
							parameter.dataSource.type = DataSourceType.values()[Integer.parseInt(parser.nextText())];
						} else if (tag.equals("mode")) {
							parameter.dataSource.mode = Byte.parseByte(parser.nextText());
						} else if (tag.equals("id")) {
							parameter.dataSource.id = Integer.parseInt(parser.nextText());
						} else if (tag.equals("sub_id")) {
							parameter.dataSource.subId = Integer.parseInt(parser.nextText());
						}
					}
				}
				event = parser.next();
			}

		} catch (FileNotFoundException e) {
			Alert.Show(getContext(), "Live Data File Open Error",
					"Live data file " + getFile() + " was not found.");
		} catch (Exception e) {
			// Parse errors, read errors and malformed numbers alike.
			Alert.Show(getContext(), "Live Data File Open Error",
					"An error occurred reading the live data file.");
			e.printStackTrace();
		}

		close();
	}


	/*
	 * Write the XML header in the file.
	 */
	private void writeHeader(LiveDataAppInfo data) {

		// The header is built in memory and appended to the file in a single append() call.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {

			serializer.setOutput(writer);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// The declaration and the opening root tag are written by hand, not through the
			// serializer, so the root element stays open across the header and all later value
			// elements.
			writer.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n");
			
			// Write root tag.
			writer.append("<live_data>");			

			serializer.startTag("", "header");

			serializer.startTag("", "file_type");
			serializer.text("live_data");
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

			serializer.startTag("", "live_data_app_info");

			serializer.startTag("", "make");
			serializer.text(data.make);
			serializer.endTag("", "make");

			serializer.startTag("", "vin");
			serializer.text(data.vin);
			serializer.endTag("", "vin");

			serializer.startTag("", "year");
			serializer.text(data.year);
			serializer.endTag("", "year");

			serializer.startTag("", "note");
			serializer.text(data.note);
			serializer.endTag("", "note");

			for (Parameter parameter : data.parameters) {
				
				// Only valid parameters are written, so the valid element below always holds 1.
				if (parameter.valid) {
				serializer.startTag("", "parameter");
				
				serializer.startTag("", "valid");
				if (parameter.valid) {
					serializer.text(Integer.toString(1));
				} else {
					serializer.text(Integer.toString(0));
				}				
				serializer.endTag("", "valid");
				
				serializer.startTag("", "speed");
				serializer.text(Integer.toString(parameter.speed));
				serializer.endTag("", "speed");
				
				serializer.startTag("", "type");
				// The type is stored as its enum ordinal. Reordering the data source type
				// constants changes how existing files read back.
				serializer.text(Integer.toString(parameter.dataSource.type.ordinal()));
				serializer.endTag("", "type");
				
				serializer.startTag("", "mode");
				serializer.text(Integer.toString(parameter.dataSource.mode));
				serializer.endTag("", "mode");
				
				serializer.startTag("", "id");
				serializer.text(Integer.toString(parameter.dataSource.id));
				serializer.endTag("", "id");
				
				serializer.startTag("", "sub_id");
				serializer.text(Integer.toString(parameter.dataSource.subId));
				serializer.endTag("", "sub_id");
				
				serializer.endTag("", "parameter");				
				}
			}
			
			serializer.endTag("", "live_data_app_info");

			serializer.endTag("", "header");

			// endDocument() flushes pending output into the writer, so the header is complete
			// before toString().
			serializer.endDocument();
			writer.append("\n");
			append(writer.toString());
						


		} catch (Exception e) {
			// A write error only raises an alert. Recording state and registration are left as
			// they are.
			Alert.Show(getContext(), "Live Data File Write Error",
					"An error occurred writing the live data file.");
		}
	}
	
	/**
	 * Writes one value as a single <l> element. Attributes are used instead of child tags to keep
	 * the file small.
	 */
	private void writeLiveData(LiveData liveData) {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			
			serializer.setOutput(writer);
			
			// The attributes make better use of file space instead of the tag/value approach.
			serializer.startTag("", "l");
			serializer.attribute(null, "v", liveData.valueStr);
			serializer.attribute(null, "r", Long.toString(liveData.recvTime));
			serializer.attribute(null, "o", Byte.toString(liveData.dataSource.mode));
			serializer.attribute(null, "i", Integer.toString(liveData.dataSource.id));
			serializer.attribute(null, "s", Integer.toString(liveData.dataSource.subId));
			serializer.attribute(null, "t", Integer.toString(liveData.dataSource.type.ordinal()));
			if (liveData.metric) {
				serializer.attribute(null, "m", Integer.toString(1));
			} else {
				serializer.attribute(null, "m", Integer.toString(0));
			}
			serializer.endTag("", "l");
			
			// Each value is serialized as its own fragment and followed by a newline, giving one
			// element per line.
			serializer.endDocument();
			append(writer.toString());
			append("\n");
					
		} catch (Exception e) {
			
			Alert.Show(getContext(), "Live Data File Write Error", "An error occurred writing the live data file.");
		}
	}
	
	/*
	 * Called when a new live data value is received. The live data can then be
	 * saved to the file.
	 * 
	 * @see com.braranex.dynoscan.common.LiveDataManagerClient#parsedLiveData(com.braranex.dynoscan.common.LiveData)
	 */
	@Override
	public void parsedLiveData(LiveData liveData) {
		
		writeLiveData(liveData);
	}
}
