/*
 * Runs an external command through any of the Runtime.exec overloads, waits for it, and collects
 * its standard output and error. Each public ejecutar starts the process and hands it to the
 * private ejecutar, which returns the exit code. The collected text is stored in fields, so
 * getOutputs and getErrors reflect only the most recent run and are null before the first.
 */
package com.cytenix.shared.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Ejecutor 
{
	private List<String> errors;
	private List<String> outputs;  
	
	public List<String> getErrors() 
	{
		return errors;
	}

	public List<String> getOutputs() 
	{
		return outputs;
	}

	/**
	 * Both readers start before waitFor so the child's two pipes are drained while it runs; a
	 * child whose unread pipe buffer fills can block and never exit.
	 */
	private int ejecutar(Process process) throws IOException, InterruptedException
	{
		ProcessCgiReader    procOutput  = new ProcessCgiReader(process.getInputStream());
        ProcessCgiReader    procError   = new ProcessCgiReader(process.getErrorStream());
        
		procOutput.start();
		procError.start();
		int exitVal = process.waitFor();
		
		errors = procError.getResult();
		outputs = procOutput.getResult();
		
		process.destroy();
		
		return exitVal;
	}
	
	public int ejecutar(String command) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(command);
		return ejecutar(process);
	}
	
	public int ejecutar(String[] cmdarray) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(cmdarray);
		return ejecutar(process);
	}
	
	public int ejecutar(String[] cmdarray,	String[] envp) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(cmdarray, envp);
		return ejecutar(process);
	}
	
	public int ejecutar(String[] cmdarray, String[] envp, File dir) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(cmdarray, envp, dir);
		return ejecutar(process);
	}
	
	public int ejecutar(String cmd,	String[] envp) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(cmd, envp);
		return ejecutar(process);
	}
	
	public int ejecutar(String command,	String[] envp, File dir) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(command, envp, dir);
		return ejecutar(process);
	}
	
}
