/*
 * Reads and writes a named file in a fixed folder on external storage, and keeps at most one open
 * buffered stream in its fields. openForRead and openForWrite each close any earlier stream before
 * they open the file. append writes only after openForWrite has set the output stream, and close
 * flushes, releases and asks the media scanner to index the file. write is a separate one-shot
 * path: it creates the file, writes the whole string and closes it without touching the stream
 * fields.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder
{
	BufferedInputStream m_inStream = null;
	BufferedOutputStream m_outStream = null;
	private String m_fileName;
	private Context m_context;
	File m_file = null;
	private static final String BRARANEX_DIR = "ScanRecords";

	Recorder(String fileName, Context context)
	{
		m_fileName = fileName;
		m_context = context;
	}

	// Default file location
	public static File getDefaultDir()
	{
		return new File(Environment.getExternalStorageDirectory() + File.separator
				+ BRARANEX_DIR);
	}

	public Context getContext()
	{
		return m_context;
	}

	public void setContext(Context context)
	{
		m_context = context;
	}

	// Get file name (not path)
	public String getFile()
	{
		return m_fileName;
	}

	// Set file name (not path)
	public void setFile(String fileName)
	{
		m_fileName = fileName;
	}

	// Open for reading
	protected BufferedInputStream openForRead()
			throws FileNotFoundException, IOException
	{
		// Closing first releases any stream from an earlier open, so repeated opens do not leave
		// handles behind.
		close();
		m_file = new File(getDefaultDir().toString(), m_fileName);
		m_inStream = new BufferedInputStream(new FileInputStream(m_file));
		return m_inStream;
	}

	// Open for writing
	protected BufferedOutputStream openForWrite()
			throws FileNotFoundException, IOException
	{
		close();
		File dir = getDefaultDir();
		// The result of mkdirs is ignored, so if the folder cannot be made, the failure shows up
		// as FileNotFoundException from the stream constructor.
		dir.mkdirs();
		MediaScannerConnection.scanFile(m_context, new String[]
		{ dir.getAbsolutePath() }, null, null);

		m_file = new File(getDefaultDir().toString(), m_fileName);
		m_outStream = new BufferedOutputStream(new FileOutputStream(m_file));
		return m_outStream;
	}

	// Append a string to the file. Ignore any errors
	protected void append(String data)
	{
		if (m_outStream != null)
		{
			try
			{
				// getBytes encodes with the platform default charset.
				m_outStream.write(data.getBytes());
			}
			catch (IOException e)
			{
				// Do nothing
			}
		}
	}

	// Create a file and write a string
	protected void write(String data) throws IOException
	{
		File dir = getDefaultDir();
		dir.mkdirs();
		MediaScannerConnection.scanFile(m_context, new String[]
		{ dir.getAbsolutePath() }, null, null);

		File file = new File(dir, m_fileName);
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			fos.write(data.getBytes());
		}
		finally
		{
			// The finally closes the file even when the write throws, and the exception still
			// reaches the caller.
			fos.close();
		}
		MediaScannerConnection.scanFile(m_context, new String[]
		{ file.getAbsolutePath() }, null, null);
	}

	// Close the file
	protected void close()
	{
		try
		{
			if (m_inStream != null)
			{
				m_inStream.close();
			}
			if (m_outStream != null)
			{
				m_outStream.flush();
				m_outStream.close();
			}
		}
		catch (IOException e)
		{
			// Do nothing
		}
		if (m_file != null)
		{
			// The scan runs after closing so the media index sees the final contents, and it runs
			// even if closing threw.
			MediaScannerConnection.scanFile(m_context, new String[]
			{ m_file.getAbsolutePath() }, null, null);
		}
		// Clearing the fields makes a second close do nothing but return.
		m_inStream = null;
		m_outStream = null;
		m_file = null;
	}
}
