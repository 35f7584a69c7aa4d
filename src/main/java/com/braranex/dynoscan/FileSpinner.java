/*
 * Spinner listing the files in Recorder's default directory whose name ends in a given extension,
 * and selecting one by exact name. Every setSelection(int) call is also passed to a separately set
 * listener, even when the position stays the same.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;
import java.util.Comparator;

public class FileSpinner extends Spinner
{
	ArrayAdapter<String>			 m_arrayAdapter;
	AdapterView.OnItemSelectedListener listener;
	
	public FileSpinner(Context context)
	{
		super(context);
		Init(context);
	}

	public FileSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}
	
	private void Init(final Context context)
	{
		/* Setup array adapter and set into spinner */
		m_arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		m_arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(m_arrayAdapter);
	}
	
	/**
	 * Pass the extension without its dot. The extension is the text after the last dot, compared
	 * case-sensitively: "run.2.dyn" gives "dyn". A name with no dot, such as "dyn", is compared
	 * whole and so also matches. Files are added in listFiles order, and a null listing leaves the
	 * list empty.
	 */
	public void populateFileSpinner(String extension)
	{
		m_arrayAdapter.clear();
		
		File currentDir = Recorder.getDefaultDir();

			File[] dirs = currentDir.listFiles();
			
			if (dirs != null)
			{
				for (File file : dirs)
				{
					if (!file.isDirectory())
					{
						String[] filenameArray = file.getName().split("\\.");
						String fileExt = filenameArray[filenameArray.length-1];
						
						if (fileExt.equals(extension))
							m_arrayAdapter.add(file.getName());
					}
				}
			}
	}
	
	public boolean selectItem(String item)
	{
		boolean found = false;
		
		// The list is sorted here, not when it is filled, in case-sensitive String order, so
		// "B.dyn" comes before "a.dyn".
		m_arrayAdapter.sort(new Comparator<String>()
		{
			@Override
			public int compare(String object1, String object2)
			{
				return object1.compareTo(object2);
			}
		});
				
		for (int i = 0; i < getCount(); i++)
		{
			if (m_arrayAdapter.getItem(i).equals(item))
			{
				setSelection(i);
				found = true;
				break;
			}
		}
		
		return found;
	}

	@Override
	public void setSelection(int position)
	{
		super.setSelection(position);
		
		// The listener receives a null view and an id of 0.
		if (listener != null)
			listener.onItemSelected(this, null, position, 0);
	}
	
	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener)
	{
		this.listener = listener;
	}
}
