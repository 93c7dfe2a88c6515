/*
 * Base for small HTTP handlers: subclasses override doGet, doPost or doHead, which by default only
 * log. Connections are accepted either by fakeServlet, which loops while the stop entry exists in
 * LocalHash, or by a FakeServletRunnable thread started by registerFakeServlet. Each accepted
 * socket is stored in GlobalHash under a key, and the key is handed to procesaSocket.
 * procesaSocket parses the request into a FakeRequest, dispatches on its method and writes the
 * FakeResponse back. With a null Invocation, fakeServlet and procesaSocket only return an
 * Invocation that holds their arguments.
 */
package com.cytenix.shared.http;

import cl.cytenix.contenedor.kernel.GlobalHash;
import cl.cytenix.contenedor.kernel.Invocation;
import cl.cytenix.contenedor.kernel.LocalHash;
import cl.cytenix.contenedor.kernel.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class FakeServlet implements Serializable{

	private static final long serialVersionUID = -7476509674451818522L;
	
	public FakeServlet(){
	}
	
	public Invocation fakeServlet(Invocation invocation, Integer port, FakeServlet servlet){		
		if (invocation == null)
			return new Invocation(new Object[]{port, servlet});
		
		String simpleClassName = servlet.getClass().getSimpleName();
		
		// The detalle entry records the handler class and port, for example MiServlet (port:8080).
		LocalHash.put("detalle",simpleClassName + " (port:" + port + ")");
		ServerSocket servidor;
		try {
			servidor = new ServerSocket(port);
		} catch (IOException e) {
			Logger.logException(e);
			return invocation.badResult();
		}

		LocalHash.put("stop","Eliminar esta variable para parar");
		// Removing the stop entry ends the loop, but only after the next accept returns.
		while(LocalHash.get("stop") != null){
			Socket socket;
	
			try{
				socket = servidor.accept();
				Logger.log("Conexion Fake: " + Arrays.toString(socket.getInetAddress().getAddress()));	
			} catch (IOException e) {
				Logger.logException(e);
				Logger.log("Exception en accept");
				continue;
			}	
			
			// The key adds the current time to the socket's text so that entries in GlobalHash do
			// not collide.
			String llave = socket.toString() + "-"+ System.currentTimeMillis();	
			GlobalHash.putObject(llave,socket);
			
			procesaSocket(null,llave,servlet);	
		}
		
		try {
			servidor.close();
		} catch (IOException e) {
		}
		return invocation.happyResult();
	}
	
	/**
	 * Binds the port on the calling thread, so a bind failure is logged and thrown to the caller
	 * before any thread starts; the returned runnable is kept to call stop.
	 */
	public FakeServletRunnable registerFakeServlet(int port) throws IOException{
		ServerSocket serverSocket;
		
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			Logger.logException(e);
			throw e;
		}
		
		FakeServletRunnable fsr = new FakeServletRunnable(serverSocket, this);
		
		new Thread(fsr).start();
		
		return fsr;
	}
	
	public Invocation procesaSocket(Invocation invocation, String llave, FakeServlet servlet){
		if (invocation == null)
			return new Invocation(new Object[]{llave, servlet});
		
		// Taking the socket out of GlobalHash at once means each key is used only once.
		Socket socket = (Socket)GlobalHash.getObject(llave);
		GlobalHash.remove(llave);
		
		try{
			FakeRequest request = new FakeRequest();
			
			try {
				request.process(socket);
			} catch (Exception e) {
				Logger.logException(e);
				return invocation.badResult();
			}
		
			FakeResponse response = new FakeResponse();
			
			// Any method that is neither GET nor POST goes to doHead.
			if (request.getMethod() == FakeRequest.Method.GET)
				servlet.doGet(request, response);
			else if (request.getMethod() == FakeRequest.Method.POST)
				servlet.doPost(request, response);
			else
				servlet.doHead(request, response);
			
			try {
				response.process(socket);
			} catch (IOException e) {
				Logger.logException(e);
				return invocation.badResult();
			}
		}
		finally{
			try {
				socket.close();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		
		return invocation.happyResult();
	}
	
	public void doGet(FakeRequest request, FakeResponse response){
		Logger.log("No se implementa el metodo doGet");
	}
	
	public void doPost(FakeRequest request, FakeResponse response){
		Logger.log("No se implementa el metodo doPost");
	}
	
	public void doHead(FakeRequest request, FakeResponse response){
		Logger.log("No se implementa el metodo doHead");	
	}
}
