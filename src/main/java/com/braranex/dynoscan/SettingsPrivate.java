/*
 * Keeps the current file selections and a sample-files-copied flag in static fields, and persists
 * them as one XML document in the recorder's default directory. Each getter first calls read,
 * which reparses the file and overwrites only the fields whose tag it finds. Each setter stores
 * its value and then rewrites the whole document. read gets its stream from open, which creates
 * the file from the current field values when it is missing, and releases it through close in its
 * finally block. m_stream is the shared handle between open and close.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Manages private settings.
 * <p>
 * DynoScan serializes current layout file and data file selections so the
 * current setup can be restored.
 */
public class SettingsPrivate
{
	/////////////////////////////////////////////////////////////
	// Constants.
	/////////////////////////////////////////////////////////////
	private static String FILE_NAME = "settings_private.xml";

	/////////////////////////////////////////////////////////////
	// Members
	/////////////////////////////////////////////////////////////
	private static String m_powerTorqueFile = "Sample.pt";
	/**
	 * These defaults stay in effect until read finds a matching tag; on first use, open writes
	 * them out to create the file.
	 */
	private static String m_accelerationFile = "Sample.ac";
	private static String m_dynoSetupFile = "Default.ds";
	private static String m_liveDataFile = "";
	private static String m_layoutFile = "";
	/**
	 * Written with Boolean.toString and read back with Boolean.parseBoolean, so any stored text
	 * other than "true" (case-insensitive) reads back as false.
	 */
	private static Boolean m_sampleFilesCopied = false;
	/**
	 * The single stream slot that open fills and close empties, so read's finally block can
	 * release whatever open produced even when parsing threw.
	 */
	private static FileInputStream m_stream = null;

	/////////////////////////////////////////////////////////////
	// Setup file name accessor methods.
	/////////////////////////////////////////////////////////////
	public static String getLiveDataFile(Context context)
	{
		// read reports its errors with an alert and does not throw, so on failure this returns
		// whatever the field already held.
		read(context);
		return m_liveDataFile;
	}
	
	public static void setLiveDataFile(Context context, String val)
	{
		// The field changes before the write. If writing fails, the next getter's read reloads the
		// value still stored in the file.
		m_liveDataFile = val;
		write(context);
	}

	public static String getLayoutFile(Context context)
	{
		read(context);
		return m_layoutFile;
	}
	
	public static void setLayoutFile(Context context, String val)
	{
		m_layoutFile = val;
		write(context);
	}

	public static String getPowerTorqueFile(Context context)
	{
		read(context);
		return m_powerTorqueFile;
	}
	
	public static void setPowerTorqueFile(Context context, String val)
	{
		m_powerTorqueFile = val;
		write(context);
	}

	public static String getAccelerationFile(Context context)
	{
		read(context);
		return m_accelerationFile;
	}
	
	public static void setAccelerationFile(Context context, String val)
	{
		m_accelerationFile = val;
		write(context);
	}

	public static String getDynoSetupFile(Context context)
	{
		read(context);
		return m_dynoSetupFile;
	}
	
	public static void setDynoSetupFile(Context context, String val)
	{
		m_dynoSetupFile = val;
		write(context);
	}

	public static Boolean getSampleFilesCopied(Context context)
	{
		read(context);
		return m_sampleFilesCopied;
	}
	
	public static void setSampleFilesCopied(Context context, Boolean val)
	{
		m_sampleFilesCopied = val;
		write(context);
	}

	/////////////////////////////////////////////////////////////
	// Private settings file serialization methods.
	/////////////////////////////////////////////////////////////
	private static void write(Context context)
	{
		// The whole document is built in a StringWriter first, so the file is only opened once
		// serialization has finished.
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
        	serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "settings_private");
				serializer.startTag("", "live_data_file");
					// serializer.text escapes markup characters, so file names containing & or <
					// round-trip through read.
					serializer.text(m_liveDataFile);
				serializer.endTag("", "live_data_file");
				serializer.startTag("", "layout_file");
					serializer.text(m_layoutFile);
				serializer.endTag("", "layout_file");
				serializer.startTag("", "power_torque_file");
					serializer.text(m_powerTorqueFile);
				serializer.endTag("", "power_torque_file");
				serializer.startTag("", "acceleration_file");
					serializer.text(m_accelerationFile);
				serializer.endTag("", "acceleration_file");
				serializer.startTag("", "dyno_setup_file");
					serializer.text(m_dynoSetupFile);
				serializer.endTag("", "dyno_setup_file");
				serializer.startTag("", "sample_files_copied");
					// Unboxing a null m_sampleFilesCopied throws here. The catch below turns that
					// into an alert.
					serializer.text(Boolean.toString(m_sampleFilesCopied));
				serializer.endTag("", "sample_files_copied");
			serializer.endDocument();
			
			write(context, writer.toString());
		} catch (Exception e)
        {
			// Every serializer or file error ends here as an alert, and the caller is not told.
			Alert.Show(context, "Private Settings Write Error",
					"An error occurred writing the private settings file. Try disconnecting the USB cable if connected to a PC.");
        }
	}
	
	private static void read(Context context)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not expand entity references from the settings file.
		dbf.setExpandEntityReferences(false);
	    try
	    {
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	        // On a fresh install, open writes the defaults first, so this parse reads a file that
	        // has just been created.
	        FileInputStream fos = open(context);
	    	Document dom = db.parse(fos);
	    	Element docEle = dom.getDocumentElement();
	    	// getElementsByTagName searches all descendants and only the first match is used. A
	    	// missing tag leaves the field unchanged.
	    	NodeList nl = docEle.getElementsByTagName("live_data_file");
	    	if (nl.getLength() > 0)
	    		m_liveDataFile = nl.item(0).getTextContent();
	    	nl = docEle.getElementsByTagName("layout_file");
	    	if (nl.getLength() > 0)
	    		m_layoutFile = nl.item(0).getTextContent();
	    	nl = docEle.getElementsByTagName("power_torque_file");
	    	if (nl.getLength() > 0)
	    		m_powerTorqueFile = nl.item(0).getTextContent();
	    	nl = docEle.getElementsByTagName("acceleration_file");
	    	if (nl.getLength() > 0)
	    		m_accelerationFile = nl.item(0).getTextContent();
	    	nl = docEle.getElementsByTagName("dyno_setup_file");
	    	if (nl.getLength() > 0)
	    		m_dynoSetupFile = nl.item(0).getTextContent();
	    	nl = docEle.getElementsByTagName("dyno_setup_file");
	    	if (nl.getLength() > 0)
	    		m_dynoSetupFile = nl.item(0).getTextContent();
	    	nl = docEle.getElementsByTagName("sample_files_copied");
	    	if (nl.getLength() > 0)
	    		m_sampleFilesCopied = Boolean.parseBoolean(nl.item(0).getTextContent());
	    } catch (FileNotFoundException e)
	    {
	    	// This is reached only when open's second attempt also failed, that is, after write
	    	// could not create the file. The user can then see write's alert as well as this one.
	    	Alert.Show(context,
	    			"Private Settings File Open Error",
	    			"Private settings file " + FILE_NAME + " was not found. Try disconnecting the USB cable if connected to a PC.");
	    } catch (ParserConfigurationException pce)
	    {
	    	Alert.Show(context, "Private settings File Open Error", pce.getMessage());
	    	pce.printStackTrace();
	    } catch (SAXException se)
	    {
	    	Alert.Show(context, "Private Settings File Open Error", se.getMessage());
	        se.printStackTrace();
	    } catch (IOException ioe)
	    {
	    	// This catch must come after the FileNotFoundException one, because that exception is
	    	// a subclass of IOException.
	    	Alert.Show(context, "Private Settings File Open Error", ioe.getMessage());
	    	ioe.printStackTrace();
	    } finally
	    {
	    	try
	    	{
	    		close();
	    	} catch (IOException e)
	    	{
	    	}
	    }
	}

	/**
	 * Opens private settings file
	 * @param context The context in which the file is opened
	 * @return Input stream object for file
	 * @throws FileNotFoundException 
	 */
	protected static FileInputStream open(Context context) throws FileNotFoundException
	{
		// Builds the same directory and FILE_NAME path that write(Context, String) writes to.
		File file = new File(Recorder.getDefaultDir().toString(), FILE_NAME);
		try
		{
			m_stream = new FileInputStream(file);
		} catch (FileNotFoundException e)
		{
			// For a missing file, write the current values, then open it again. If that
			// still fails, the FileNotFoundException goes to the caller.
			write(context);
			// write(Context) serializes the current fields, which are the defaults when no setter
			// has run yet.
			m_stream = new FileInputStream(file);			
		}
		return m_stream;
	}
	
	/**
	 * Closes private settings file
	 * @throws IOException 
	 */
	protected static void close() throws IOException
	{
		// The null check covers a close after open threw before assigning the stream.
		if (m_stream != null)
			m_stream.close();
		// Resetting the slot makes a second close a no-op.
		m_stream = null;
	}

	/**
	 * @param context context used to write and media-scan the settings file
	 * @param data text to write to settings file
	 * @throws IOException 
	 */
	protected static void write(Context context, String data) throws IOException
	{
		File dir = Recorder.getDefaultDir();
		// The result of mkdirs is ignored. If the directory is still missing, the FileOutputStream
		// below throws, and write(Context) reports it.
		dir.mkdirs();
		// Asks the media scanner to index the directory.
		MediaScannerConnection.scanFile(context, new String[] { dir.getAbsolutePath() }, null, null);
		File file = new File(dir, FILE_NAME);
		// FileOutputStream truncates any existing file, so the new document replaces the old one.
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			fos.write(data.getBytes());
		}
		finally
		{
			// Closing in finally releases the descriptor even when the write throws.
			fos.close();
		}
		// The file is scanned only after close, so the scanner sees the finished content.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}	
}
