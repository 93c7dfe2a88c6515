/*
 * Keeps one line-based socket link, either a client that connects to host and port and reconnects,
 * or a server side bound to an accepted socket, and exchanges URLManager messages over it. Each
 * outgoing request is tagged with a request marker, a unique injection id and a processing key;
 * the reply echoes the injection id, and the read loop uses it to wake the waiting sender through
 * envios. Incoming requests run on a thread pool, where Invocador hands them to a Procesador
 * registered under that key. On every new connection the stored producer and processor
 * registrations are sent again through the KeepAlive before estoyListo is set, and senders that
 * respect blocking wait in usaWriter until then. die() clears vivo so both loops stop.
 */
package com.cytenix.shared.conector;

import com.cytenix.shared.util.URLManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Conector extends Thread {
	
	/**
	 * Wire protocol names: QUE_ES_ESTO tells a request from a reply, INYECCION pairs a reply with
	 * its request, and ID_PROCESAMIENTO holds the key used to find the Procesador.
	 */
	private static String INYECCION              = "_inyeccion_";
	private static String ID_PROCESAMIENTO       = "_idproc_";
	private static String QUE_ES_ESTO            = "_quees_";
	private static String RESPUESTA_A_ALGO       = "_resp_";
	private static String PETICION_DE_HACER_ALGO = "_input_";
	
	// ejecuta los keepalive de las instancias servidor
	private static ExecutorService serverInstanceExecutor;
	private String gmmHost;
	private Socket socket;
	private PrintWriter writer;
	/**
	 * Pending blocking sends keyed by injection id: envioBlocking adds and removes entries, and
	 * the read loop stores the reply in them.
	 */
	public Hashtable<String, TuplaMutexURL> envios;
	/**
	 * Processors keyed by queCosaProceso(); agregar replaces the whole set on each change.
	 */
	private Hashtable<String, HashSet<Procesador>> procesadores;
	/**
	 * Registrations keyed by the Productor or Procesador class name, sent again after each
	 * connect.
	 */
	private Hashtable<String, HashSet<TuplaRegistro>> registros;
	private KeepAlive keeper;
	/**
	 * The name is set before registering so each TuplaRegistro records it; the keeper is
	 * registered as both processor and producer before the thread starts, so a failed first send
	 * is simply repeated after connecting.
	 */
	public static Conector getClientInstance(String gmmHost, int port, KeepAlive keepAlive, String nombreCliente) {
		Conector conector = new Conector(gmmHost, keepAlive, port);
		conector.setNombreCliente(nombreCliente);
		conector.registraProcesador(conector.keeper);
		conector.registraProductor(conector.keeper);
		conector.start();
		return conector;
	}
	
	/**
	 * Server instances get no client name; the keeper also runs on a pool shared by all server
	 * instances, created on first use.
	 */
	public static Conector getServerInstance(Socket s, KeepAlive keepAlive) {
		Conector conector = new Conector(s, keepAlive);
		conector.registraProcesador(conector.keeper);
		conector.registraProductor(conector.keeper); 
		conector.start();
		if (serverInstanceExecutor == null)
			serverInstanceExecutor = Executors.newCachedThreadPool();
		serverInstanceExecutor.execute( (Runnable) conector.keeper);
		return conector;
	}
	
	private Conector(String gmmHost, KeepAlive keepAlive, int port) {
		this.gmmHost      = gmmHost;
		this.socket       = null;
		this.writer       = null;
		this.envios       = new Hashtable<String, TuplaMutexURL>();
		this.procesadores = new Hashtable<String, HashSet<Procesador>>();
		this.registros    = new Hashtable<String, HashSet<TuplaRegistro>>();
		this.keeper       = keepAlive;
		this.keeper.setConector(this);
		this.cliente      = true;
		this.port = port;
		// The random id (0 to 99 here, 0 to 999 for servers) appears only in log lines.
		this.id = (int) (Math.random()*100);
		logea("Se crea un nuevo conector cliente ("+gmmHost+").");
	}

	private Conector(Socket socket, KeepAlive keepAlive) {
		this.gmmHost      = null;
		this.socket       = socket;
		this.writer       = null;
		this.envios       = new Hashtable<String, TuplaMutexURL>();
		this.procesadores = new Hashtable<String, HashSet<Procesador>>();
		this.registros    = new Hashtable<String, HashSet<TuplaRegistro>>();
		this.keeper       = keepAlive;
		this.keeper.setConector(this);
		this.cliente      = false;
		this.id = (int) (Math.random()*1000);
		logea("Se crea un nuevo conector servidor.");
	}
	
	
	private boolean cliente; 
	private volatile boolean vivo = true;
	private boolean blocking = false;
	private  boolean estoyListo = false;
	private String nombreCliente = null;
	
	public int port = -1;
	public int id = -1;
	
	@Override
	public void run() {
		Thread.currentThread().setName("Conector "+(cliente?"Cliente -> Servidor":"Servidor -> Cliente"));
		logea((this.cliente==true?"Cliente -> Servidor":"Servidor -> Cliente"));

		// Runs one Invocador per incoming request so slow processing never stalls reading replies;
		// shut down once the outer loop ends.
		ExecutorService threadExecutor = Executors.newCachedThreadPool();
		// Each pass opens a new socket (client) or reuses the accepted one (server), re-registers,
		// then reads until an error.
		while (vivo) {
			BufferedReader reader;
			Socket conexion;
			logea("Conectando...");
			
			try {
				if (this.cliente) conexion = new Socket(gmmHost, port);
				else conexion = socket;
				
				// With a 3 second read timeout, readLine throws SocketTimeoutException when idle,
				// which the inner loop skips, so vivo is checked again at least that often.
				conexion.setSoTimeout(3 * 1000);
				writer = new PrintWriter(new OutputStreamWriter(conexion.getOutputStream()));
				reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
				
			} catch (Exception e) {
				System.out.println("No fue posible establecer conexion con " + (cliente ? "Servidor" : "Cliente") + " ["+gmmHost+":"+port+" @ "+nombreCliente+"]");
				logea("No fue posible establecer conexion con " + (cliente ? "Servidor" : "Cliente"));
				
				// A client retries every 5 seconds; a server has only its one accepted socket, so
				// it ends the thread.
				if (cliente) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) { }
					logea("Cliente continue");
					continue;
					
				} else {
					logea("Servidor break");
					break;
					
				}
			}

			// enviar puessssstss mi info! solo si pude conectarme!
			logea("Envio de registros.");
			// A NullPointerException here ends the thread; any other failure closes a client
			// socket and starts the connect step again.
			try {
				HashSet<TuplaRegistro> setProd = registros.get(Productor.class.getName());
				if (setProd != null)
				for (TuplaRegistro registro : setProd) {
					Productor p = (Productor) registro.getImplementador();
					keeper.enviaInfoRegistroProductor(p, registro.getNombreCliente());
				}
				HashSet<TuplaRegistro> setProc = registros.get(Procesador.class.getName());
				if (setProc != null)
				for (TuplaRegistro registro : setProc) {
					Procesador p = (Procesador) registro.getImplementador();
					keeper.enviaInfoRegistroProcesador(p, registro.getNombreCliente());
				}
			} catch (NullPointerException e) {
				logea("NullPointerException al enviar mis registros");
				break;
			} catch (Exception e) {
				logea("Excepcion al enviar mis registros. Puede haber perdido la conexion.");
				if (cliente) try { conexion.close(); } catch (Exception e1) { }
				continue;
			}

			// a partir de este momento el conector queda listo para enviar
			synchronized (this) {
				// Wakes every sender waiting in usaWriter.
				estoyListo = true;
				notifyAll(); // despierto a los que esperan conectarse para que envien lo que quieren enviar 
			}
			
			logea("Comienza ciclo principal.");
			// ciclo principal
			while (vivo) {
				try {
					
					// At end of stream readLine returns null and toString() throws, which the
					// Throwable handler turns into leaving the inner loop.
					String str = reader.readLine().toString();
					URLManager url = new URLManager(str);
					logea("Recibo url "+ str);
					
					String queEsEsto = url.getParameter(QUE_ES_ESTO);
					String inyeccion = url.getParameter(INYECCION);
					
					// A message without QUE_ES_ESTO makes equals throw on null, which also leaves
					// the inner loop.
					if (queEsEsto.equals(RESPUESTA_A_ALGO)) {
						
						TuplaMutexURL tupla = envios.get(inyeccion);
						if (tupla == null) {
							logea("Respuesta - Me respondieron algo que no estaba esperando ("+str+")");
							
						} else if (tupla.isBlocking()) {
							logea("Respuesta - blocking");
							
							Mutex mutex = null;
							// The url is set before notify, and the sender looks at it before waiting,
							// so a reply that arrives first is returned at once.
							tupla.setUrl(url);
							mutex = tupla.getMutex();
							// The sender waits on this same mutex, so notify must hold its lock.
							synchronized (mutex) {
								mutex.notify();
							}
						} else {
							logea("Respuesta - no blocking");
							
						}
						
					} else if (queEsEsto.equals(PETICION_DE_HACER_ALGO)) {
						try {
							// The receiving conector is passed so the processor can answer through
							// respuesta.
							threadExecutor.execute(new Invocador(this, procesadores, url, inyeccion));
						} catch (Throwable t) {
							
						}
						
					} else {
						logea("Me llego algo que no es respuesta ni peticion");
						
					}
				} catch (SocketTimeoutException e) {
					continue;
				
				} catch (Throwable e) {
					logea("Exception en ciclo principal.");
					break;
				}
			}
			// voy a cortar, fijar "estoyListo" para que quien quiera enviar que espere hasta que sea bueno hacerlo
			if (blocking) {
				synchronized (this) {
					estoyListo = false;
				}
			}
			
			// Closing under the same lock as usaWriter keeps a println from running during close;
			// writer is nulled even if a close fails.
			synchronized (this) {
				try {
					writer.close();
					reader.close();
					conexion.close();
				} catch (Exception e) { 
					e.printStackTrace(); 
				}
				finally { 
					writer = null; 
				}
			}
			
			logea("Estoy agonizando... vivo = " + vivo);
			
		}
		threadExecutor.shutdown();

		if (!vivo)
			logea("Mori porque me mandaron matar (keepalive).");
		else 
			logea("Mori porque tenia que morir (exception).");
	}
	
	/**
	 * The immediate send may fail when not yet connected; the registration is kept and sent again
	 * on every connect.
	 */
	public void registraProductor(Productor p) {
		try {
			keeper.enviaInfoRegistroProductor(p, nombreCliente);
		} catch (Throwable t) { 
			
		}
		agregar(registros, new TuplaRegistro(p, nombreCliente), Productor.class.getName());
	}
	
	public void registraProcesador(Procesador p) {
		try {
			keeper.enviaInfoRegistroProcesador(p, nombreCliente);
		} catch (Throwable t) { 
			
		}
		agregar(registros, new TuplaRegistro(p, nombreCliente), Procesador.class.getName()); 
		// Also indexed by what it processes, the key Invocador looks up.
		agregar(procesadores, p, p.queCosaProceso());
	}
	
	/**
	 * The injection id is the current millis followed by the counter, so millis 1000 and counter 7
	 * give "10007"; the caller then waits up to timeout for the matching reply.
	 */
	public URLManager envioBlocking(Productor p, URLManager url, int timeout) throws Exception {
		
		String inyeccion;
		synchronized (Conector.class) {
			inyeccion = System.currentTimeMillis() + "" + secuenciaInyeccion++;
		}

		try {
			url.addParameter(QUE_ES_ESTO, 					PETICION_DE_HACER_ALGO);
			url.addParameter(INYECCION, 					inyeccion);
			url.addParameter(ID_PROCESAMIENTO, p.getClass().getSimpleName());
		} catch (Exception e) { e.printStackTrace(); throw e; }

		Mutex mutex = new Mutex();
		// Registered before writing so a reply that arrives quickly still finds its entry.
		envios.put(inyeccion, new TuplaMutexURL(mutex, true));

		try {
			usaWriter(url, "Envio Sync: " + url.toString(), true);
		} catch (Exception e) { envios.remove(inyeccion); throw e; }

		synchronized (mutex) {
			// Object.wait with timeout 0 waits with no limit.
			if (envios.get(inyeccion).getUrl() == null) mutex.wait(timeout);
		}

		URLManager urlImWaitingFor = envios.get(inyeccion).getUrl();

		// A null url after the wait means no reply came in time; the entry is removed on both
		// paths.
		if (urlImWaitingFor != null) {
			envios.remove(inyeccion);
			return urlImWaitingFor;

		} else {
			envios.remove(inyeccion);
			throw new ServidorDemorandoMuchoException("Error. Servidor demorando mucho.");
			
		}

	}
	
	/**
	 * The processing key defaults to the producer's simple class name; the overload below takes it
	 * explicitly.
	 */
	public void envioNonBlocking(Productor p, URLManager url) throws Exception {
		envioNonBlockingGenerico(url, p.getClass().getSimpleName(), true);
	}
	
	public void envioNonBlocking(Productor p, URLManager url, String queCosa) throws Exception {
		envioNonBlockingGenerico(url, queCosa, true);
	}
	
	/* 
	 * Ojeda al hecho que para no lockear la conexion al intentar un envio_blocking cuando en verdad no hay nadie esperando
	 * nada, permito cuando el conector ande en modo bloqueante poder enviar mensajes igual con este otro metodo.
	 */
	public void envioNonBlocking_reg(Productor p, URLManager url) throws Exception {
		envioNonBlockingGenerico(url, p.getClass().getSimpleName(), false);
	}

	/**
	 * No envios entry is made, so any reply is only logged by the read loop; obedecerBloqueo false
	 * skips the wait for estoyListo.
	 */
	private void envioNonBlockingGenerico(URLManager url, String queCosa, boolean obedecerBloqueo) throws Exception {
		
		String inyeccion;
		synchronized (Conector.class) {
			inyeccion = System.currentTimeMillis() + "" + secuenciaInyeccion++;
		}

		url.addParameter(QUE_ES_ESTO, 			PETICION_DE_HACER_ALGO);
		url.addParameter(INYECCION,   			inyeccion);
		url.addParameter(ID_PROCESAMIENTO, 		queCosa);
		
		try {
			usaWriter(url, "Envio Async: " + url.toString(), obedecerBloqueo);
		} catch (Exception e) { throw e; }
	}

	
	private int secuenciaInyeccion = 0;
	/**
	 * Echoes the request's injection id so the peer's read loop can find its waiting sender.
	 */
	public void respuesta(Procesador p, URLManager url, String inyeccion) throws Exception {
		try {
			url.addParameter(QUE_ES_ESTO, 					RESPUESTA_A_ALGO);
			url.addParameter(INYECCION, 					inyeccion);
		} catch (Exception e) { e.printStackTrace(); throw e; }
		
		usaWriter(url, "Respuesta: " + url.toString(), true);
	}
	
	/**
	 * Waits at most once for notifyAll from run; after waking, or without waiting, a null writer
	 * raises ClienteNoConectadoException, and writes are serialized on this lock.
	 */
	private void usaWriter(URLManager url, String mensaje, boolean obedecerBloqueo) {
		synchronized (this) {
			if (obedecerBloqueo && !estoyListo) {
				try { 
					logea("waiting..."); 
					wait(); 
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
			if (writer == null) {
				logea("No se envio: " + mensaje);
				throw new ClienteNoConectadoException();
			}
			logea("Enviado: " + mensaje);
			writer.println(url);
			writer.flush();
		}
	}
	
	/**
	 * Both loops check the flag only between steps, so a blocked readLine or a client retry sleep
	 * finishes first.
	 */
	public void die() {
		this.vivo = false;
	}	

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}
	
	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}
	
	public String getNombreCliente() {
		return nombreCliente;
	}
	
	
	
	
	
	private boolean logear = false;
	public void setLogging(boolean logear) {
		this.logear = logear;
	}
	/**
	 * Prints only after setLogging(true).
	 */
	public void logea(String log) {
		if (logear) {
			System.out.println(id + " > " + (this.cliente?"ConectorCliente:: ":"ConectorServer:: ")+log);
		}
	}
	
	
	
	
	//CLASES A SER UTILIZADAS
	public static class Mutex { }
	
	/**
	 * url stays null until the read loop stores the reply for this injection id.
	 */
	public static class TuplaMutexURL {
		private Mutex mutex;
		private URLManager url;
		private boolean blocking;

		public TuplaMutexURL(Mutex mutex, boolean blocking) {
			this.mutex = mutex;
			this.blocking = blocking;
			this.url = null;
		}

		public Mutex getMutex() { return mutex; }
		
		public URLManager getUrl() { return url; }
		public void setUrl(URLManager url) { this.url = url; }
		
		public boolean isBlocking() { return blocking; }
	}
	
	/**
	 * Pairs a registered producer or processor with the client name in effect when it was
	 * registered.
	 */
	private static class TuplaRegistro {
		private Object implementador;
		private String nombreCliente;
		public TuplaRegistro(Object imp, String nombre) {
			implementador = imp;
			nombreCliente = nombre;
		}
		public Object getImplementador() { return implementador; }
		public String getNombreCliente() { return nombreCliente; }
	}

	/**
	 * When no processor is registered for the key it waits one second and looks once more; only
	 * the first processor the set's iterator returns is called, and its exceptions are printed and
	 * dropped.
	 */
	private static class Invocador extends Thread {
		private Hashtable<String, HashSet<Procesador>> procesadores;
		private URLManager url;
		private String idProcesamiento;
		private String inyeccion;
		private Conector conector;
		
		public Invocador(Conector conector, Hashtable<String, HashSet<Procesador>> procesadores, URLManager url, String inyeccion) {
			this.procesadores = procesadores;
			this.url =  url; 
			this.inyeccion = inyeccion;
			this.conector = conector;
			this.idProcesamiento = url.getParameter(ID_PROCESAMIENTO);
		}
		
		@Override
		public void run() {			
			HashSet<Procesador> set = procesadores.get(idProcesamiento);
			if (set == null) {
				conector.logea("Peticion para nadie aun. Espero un poco a ver si alguien se registra.");
				try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			set = procesadores.get(idProcesamiento); // re trato y si hay, hay. si no, no. si hay ahora, entonces antes no estaba listo.
			
			if (set != null) {
				Iterator<Procesador> i = set.iterator();
				if (i.hasNext()) {
					Procesador p = i.next();
					conector.logea("Peticion para " + p.getClass().getSimpleName());
					try {
						p.procesa(url, inyeccion);
					} catch (Exception e) { e.printStackTrace(); } // no va mas pues
				}
			} else conector.logea("No hay nadie registrado para procesar este mensaje " + url);
		}

	}
	/**
	 * The set is copied before adding, so a loop or Invocador reading the old set is never
	 * disturbed. The copy is stored under queCosa.
	 */
	private static synchronized <T> void agregar(Hashtable<String, HashSet<T>> cosas, T cosa, String queCosa) {
		HashSet<T> set = cosas.get(queCosa);
		set = (set == null) ? new HashSet<T>() : new HashSet<T>(set);
		set.add(cosa);
		cosas.put(queCosa, set);
	}
	
}
