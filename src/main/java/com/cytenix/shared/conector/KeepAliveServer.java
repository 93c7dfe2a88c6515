/*
 * Server side of the keep-alive link, run on its own thread. Every three seconds run sends a
 * keepalive and adds one to a counter that each ackKeepAlive from the client subtracts one from.
 * If the counter is not back at zero by the next cycle, the connector is killed. procesa also
 * takes the client's conx messages and registers the client with the ConectorManager as producer
 * or processor. Whenever the loop breaks, the connector is unregistered.
 */
package com.cytenix.shared.conector;

import com.cytenix.shared.util.URLManager;

import java.util.concurrent.atomic.AtomicInteger;

public class KeepAliveServer extends KeepAlive implements Runnable {

	/**
	 * Keepalives sent but not yet acknowledged; AtomicInteger because run and procesa work on it
	 * from different threads.
	 */
	private final AtomicInteger contadorKeepAlives = new AtomicInteger();

	private ConectorManager conectorManager;

	public KeepAliveServer(ConectorManager conectorManager) {
		this.conectorManager = conectorManager;
	}

	@Override
	public String queCosaProceso() {
		return KeepAliveClient.class.getSimpleName();
	}

	@Override
	public void procesa(URLManager url, String inyeccion) {
		String tipo = url.getParameter("tipo");

		if (tipo.equals("ackKeepAlive")) {
			contadorKeepAlives.decrementAndGet();
		} else if (tipo.equals("conx")) {
			String productor = url.getParameter("productor");
			String procesador = url.getParameter("procesador");
			
			// A conx message with a productor parameter registers a producer; any other conx is
			// taken as a processor registration, with its class, id and name.
			if (productor != null){
				String nombreCliente = url.getParameter("nombre");
				
				conectorManager.registraNuevoProductor(this, productor, nombreCliente);
			}
			else{
				String nombreCliente = url.getParameter("nombre");				
				String queCosaProceso = url.getParameter("id");
				
				conectorManager.registraNuevoProcesador(this, procesador, queCosaProceso, nombreCliente);
			}			
		} else
			System.out.println("Mensaje desconocido para KeepAlive: " + url);
	}

	@Override
	public void run() {

		// Si el cliente no me registra nada... lo mato
		int graciaAntesDeMatar = 2;

		while (true) {
			URLManager url;
			try {
				url = new URLManager("tipo", "keepalive");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			Conector conector = getConector();

			if (!conector.isAlive()) {
				conector.logea("KeepAliveCicle . Conector no esta vivo");
				break;
			}

			// One keepalive is sent per cycle, so a non-zero count means the previous one got no
			// ack within the three-second sleep.
			if (contadorKeepAlives.get() != 0) {
				conector.die();
				conector.logea("KeepAliveCicle . dieporkeepalive " + contadorKeepAlives);
				break;
			}

			// The grace counter drops only while no client name is set, so a name still null on
			// the second check ends the loop: 2 becomes 1, then 0.
			if (conector.getNombreCliente() == null
					&& --graciaAntesDeMatar == 0) {
				conector.logea("KeepAliveCicle . Muere por ser un null");
				break;
			}

			try {
				conector.envioNonBlocking_reg(this, url);
				// Counted only after a send that did not throw, so a failed send never waits for
				// an ack.
				contadorKeepAlives.incrementAndGet();
				Thread.sleep(3000);
			} catch (ClienteNoConectadoException e) {
				// el cliente puede estar reconectando!!!!
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				// While the client is not connected, retry after one second without counting a
				// keepalive, giving it time to reconnect.
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		// Reached after every break, but not after the early return when the message cannot be
		// built.
		conectorManager.desregistrarConector(getConector());
	}
}
