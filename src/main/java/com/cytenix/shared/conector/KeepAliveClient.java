/*
 * Client side of the keep-alive link: it answers each keepalive message with an ackKeepAlive,
 * ignores conx messages and prints any other type.
 */
package com.cytenix.shared.conector;

import com.cytenix.shared.util.URLManager;

public class KeepAliveClient extends KeepAlive {

	@Override
	public String queCosaProceso() {
		// Client and server each name the other's class here, so each end processes what the other
		// produces.
		return KeepAliveServer.class.getSimpleName();
	}

	@Override
	public void procesa(URLManager url, String inyeccion) throws Exception {
		String tipo = url.getParameter("tipo");

		if (tipo.equals("keepalive"))
			try {
				URLManager urlRes = new URLManager("tipo", "ackKeepAlive");
				getConector().envioNonBlocking(this, urlRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else if (tipo.equals("conx")) {
			;
		} else
			System.out.println("Mensaje desconocido para KeepAlive: " + url);
	}
	
}
