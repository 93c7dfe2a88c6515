/*
 * Runs a real client and server Conector pair over a loopback socket. A background thread accepts
 * one socket and wraps it with a KeepAliveServer that reports to the test Manager, then registers
 * two processors. The client registers a Productor. The first test covers a blocking request, a
 * timeout, a one-way message, keepalive traffic that names the client, and shutdown from the
 * client side. The second test starts sending before anything listens and checks that every sender
 * returns once a server accepts.
 */
package com.cytenix.shared.conector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytenix.shared.util.URLManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConectorTest {

	/** Lo que hace un servidor: nombra al conector por su cliente y anota lo que pasa. */
	static class Manager extends ConectorManager {
		/**
		 * Copy-on-write, because connector threads add entries while the test thread reads the
		 * list.
		 */
		final List<String> registros = new CopyOnWriteArrayList<String>();
		/**
		 * Released by desregistrarConector, so the test can wait for the server side to notice the
		 * client leaving.
		 */
		final CountDownLatch desregistrado = new CountDownLatch(1);

		public void nuevoConector(Conector conector) {
			registros.add("nuevo");
		}

		public void desregistrarConector(Conector conector) {
			registros.add("fin " + conector.getNombreCliente());
			desregistrado.countDown();
		}

		public void registraNuevoProductor(KeepAliveServer productor, String productorId, String productorNombre) {
			// Naming the connector after the registering client is what later makes
			// getNombreCliente return cliente-prueba.
			productor.getConector().setNombreCliente(productorNombre);
			registros.add("productor " + productorId + " " + productorNombre);
		}

		public void registraNuevoProcesador(KeepAliveServer procesador, String procesadorId, String procesadorAlgo, String procesadorNombre) {
			procesador.getConector().setNombreCliente(procesadorNombre);
			registros.add("procesador " + procesadorId + " " + procesadorAlgo + " " + procesadorNombre);
		}
	}

	static class Mayusculas implements Procesador {
		Conector conector;

		/**
		 * Returns Pregunton's simple name, the producer whose blocking requests this processor
		 * answers in the test. Requests sent as Ignorado find no processor and time out.
		 */
		public String queCosaProceso() {
			return Pregunton.class.getSimpleName();
		}

		public void procesa(URLManager url, String inyeccion) throws Exception {
			// Replies through the server-side connector with the upper-cased q value, passing on
			// the inyeccion that came with the request.
			conector.respuesta(this, new URLManager("r", url.getParameter("q").toUpperCase()), inyeccion);
		}

		public Conector getConector() {
			return conector;
		}
	}

	static class Buzon implements Procesador {
		final BlockingQueue<String> recibidos = new LinkedBlockingQueue<String>();

		public String queCosaProceso() {
			// This is the name the client passes to envioNonBlocking as the destination.
			return "Buzon";
		}

		public void procesa(URLManager url, String inyeccion) {
			recibidos.add(url.getParameter("aviso"));
		}

		public Conector getConector() {
			// Null, because Buzon only receives messages and never replies.
			return null;
		}
	}

	static class Pregunton implements Productor {
		Conector conector;

		public Conector getConector() {
			return conector;
		}
	}

	/**
	 * Same behaviour as Pregunton but a different class name, so no registered processor answers
	 * its requests.
	 */
	static class Ignorado extends Pregunton {
	}

	@Test
	public void clienteYServidorConversan() throws Exception {
		// Port 0 picks a free port, and binding to loopback keeps the server local to this
		// machine.
		final ServerSocket servidor = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final Manager manager = new Manager();
		final Mayusculas mayusculas = new Mayusculas();
		final Buzon buzon = new Buzon();
		// Hands the server-side connector to the test thread after both processors are registered.
		final BlockingQueue<Conector> aceptados = new LinkedBlockingQueue<Conector>();
		new Thread() {
			public void run() {
				try {
					Socket s = servidor.accept();
					Conector c = Conector.getServerInstance(s, new KeepAliveServer(manager));
					manager.nuevoConector(c);
					mayusculas.conector = c;
					c.registraProcesador(mayusculas);
					c.registraProcesador(buzon);
					aceptados.add(c);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		Conector cliente = Conector.getClientInstance("127.0.0.1", servidor.getLocalPort(), new KeepAliveClient(), "cliente-prueba");
		Pregunton pregunton = new Pregunton();
		pregunton.conector = cliente;
		cliente.registraProductor(pregunton);
		// Waits up to five seconds for the accept thread to finish its setup.
		Conector delServidor = aceptados.poll(5, TimeUnit.SECONDS);

		URLManager respuesta = cliente.envioBlocking(pregunton, new URLManager("q", "hola"), 5000);
		assertEquals("HOLA", respuesta.getParameter("r"));

		// Time is taken before the call, so the assertion proves the wait lasted at least the 300
		// ms given.
		long inicio = System.currentTimeMillis();
		try {
			cliente.envioBlocking(new Ignorado(), new URLManager("q", "nadie"), 300);
			fail();
		} catch (ServidorDemorandoMuchoException e) {
			assertTrue(System.currentTimeMillis() - inicio >= 300);
		}

		cliente.envioNonBlocking(pregunton, new URLManager("aviso", "uno dos"), "Buzon");
		assertEquals("uno dos", buzon.recibidos.poll(5, TimeUnit.SECONDS));

		// Tres ciclos de keepalive: sin sus respuestas o sin nombre el servidor cortaria.
		Thread.sleep(7500);
		assertTrue(delServidor.isAlive());
		assertEquals("cliente-prueba", delServidor.getNombreCliente());
		assertTrue(manager.registros.toString(), manager.registros.contains("productor Pregunton cliente-prueba"));
		// The keepalive client registers as a producer too, under its own class name.
		assertTrue(manager.registros.contains("productor KeepAliveClient cliente-prueba"));
		// A count still at 1 means no disconnection was reported while the client was alive.
		assertEquals(1, manager.desregistrado.getCount());

		// The server side has to detect the closed link by itself, which is why a generous wait
		// follows.
		cliente.die();
		assertTrue(manager.desregistrado.await(15, TimeUnit.SECONDS));
		assertTrue(manager.registros.contains("fin cliente-prueba"));
		cliente.join(5000);
		delServidor.join(5000);
		assertTrue(!cliente.isAlive() && !delServidor.isAlive());
		servidor.close();
	}

	@Test
	public void todosLosQueEsperanLaConexionEnvian() throws Exception {
		// Reserves a free port and releases it at once, so the client starts with nothing
		// listening there.
		ServerSocket libre = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		int puerto = libre.getLocalPort();
		libre.close();
		final Conector cliente = Conector.getClientInstance("127.0.0.1", puerto, new KeepAliveClient(), "espera");
		final Pregunton pregunton = new Pregunton();
		final CountDownLatch enviados = new CountDownLatch(3);
		for (int i = 0; i < 3; i++)
			new Thread() {
				public void run() {
					try {
						cliente.envioNonBlocking(pregunton, new URLManager("aviso", "x"), "Buzon");
						enviados.countDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		// Gives the three senders time to start before a server appears on the same port.
		Thread.sleep(500);
		ServerSocket servidor = new ServerSocket(puerto, 5, InetAddress.getLoopbackAddress());
		Socket s = servidor.accept();
		// All three senders must count down, so every send waiting for the connection has to
		// complete.
		assertTrue(enviados.await(5, TimeUnit.SECONDS));
		cliente.die();
		s.close();
		servidor.close();
	}
}
