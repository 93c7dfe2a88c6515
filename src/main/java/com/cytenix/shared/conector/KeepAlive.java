/*
 * Base for both ends of the keep-alive link, holding the Conector that carries its messages.
 * setConector must be called before either enviaInfoRegistro method. Each builds a tipo=conx
 * message naming the producer or processor class and the client name, and sends it through
 * envioNonBlocking_reg.
 */
package com.cytenix.shared.conector;

import com.cytenix.shared.util.URLManager;

public abstract class KeepAlive implements Procesador, Productor {

	protected Conector conector = null;

	protected KeepAlive() {};
	
	public void setConector(Conector conector) {
		this.conector = conector;
	}

	public Conector getConector() {
		return conector;
	}

	public void enviaInfoRegistroProductor(Productor productor, String nombreCliente) throws Exception {

		URLManager url = new URLManager("tipo", "conx");
		url.addParameter("productor", productor.getClass().getSimpleName());
		// A null client name is sent as an empty string, so the parameter is always present in the
		// message.
		url.addParameter("nombre", nombreCliente != null ? nombreCliente : "");
		conector.envioNonBlocking_reg(this, url);
	}
	
	public void enviaInfoRegistroProcesador(Procesador procesador, String nombreCliente) throws Exception {

		URLManager url = new URLManager("tipo", "conx");
		url.addParameter("procesador", procesador.getClass().getSimpleName());
		url.addParameter("nombre", nombreCliente != null ? nombreCliente : "");
		// Only the processor message carries id, taken from queCosaProceso.
		url.addParameter("id", procesador.queCosaProceso());
		conector.envioNonBlocking_reg(this, url);
	}
}
