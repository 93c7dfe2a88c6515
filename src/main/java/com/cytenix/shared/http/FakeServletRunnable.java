/*
 * Accept loop for one FakeServlet on its own thread. It waits on the server socket until stop is
 * called, putting each connection in GlobalHash and passing its key to procesaSocket one at a
 * time. When the loop ends, it closes the server socket.
 */
package com.cytenix.shared.http;

import cl.cytenix.contenedor.kernel.GlobalHash;
import cl.cytenix.contenedor.kernel.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class FakeServletRunnable implements Runnable {
	
	private ServerSocket serverSocket;
	private FakeServlet fakeServlet;
	/**
	 * Volatile so a stop call from another thread is seen by the loop.
	 */
	private volatile boolean stop;
	
	FakeServletRunnable(ServerSocket serverSocket, FakeServlet fakeServlet) {
		this.serverSocket = serverSocket;
		this.fakeServlet = fakeServlet;
		this.stop = false;		
	}

	@Override
	public void run() {
		while(! stop){
			Socket socket;
	
			try{
				//Timeout for monitor stop variable
				serverSocket.setSoTimeout(1000);
				// The one-second timeout makes accept return at least once a second, so stop is
				// checked even when no client connects.
				socket = serverSocket.accept();
				Logger.log("Conexion Fake: " + socket.getInetAddress());	
			} catch (SocketTimeoutException s) {
				continue;
				
			}catch (IOException e) {
				Logger.logException(e);
				Logger.log("Exception en accept");
				continue;
			}	
			
			String llave = socket.toString() + "-"+ System.currentTimeMillis();	
			GlobalHash.putObject(llave,socket);
			
			FakeServlet servlet = new FakeServlet();
			// The handler given at construction is passed as the servlet, so its doGet, doPost or
			// doHead handle the request.
			servlet.procesaSocket(null,llave,fakeServlet);	
		}
		
		try {
			serverSocket.close();
		} catch (IOException e) {			
		}
	}
	
	public void stop(){
		stop = true;
	}

}
