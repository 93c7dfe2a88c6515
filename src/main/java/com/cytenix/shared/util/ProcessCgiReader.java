package com.cytenix.shared.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines of a process's stream on its own thread, so the process never blocks on a full
 * pipe.
 */
public class ProcessCgiReader extends Thread
{
	private InputStream stream;
	private List<String> lineas = new ArrayList<String>();
	
	public ProcessCgiReader(InputStream stream)
	{
		this.stream = stream;
	}
	
	@Override
	public void run()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String linea;
			while ((linea = reader.readLine()) != null)
			{
				lineas.add(linea);
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits until the whole stream has been read.
	 */
	public List<String> getResult() throws InterruptedException
	{
		join();
		return lineas;
	}
}
