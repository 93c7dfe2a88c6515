/*
 * Stand-in for the container's GlobalHash: one map of objects for the whole process.
 */
package cl.cytenix.contenedor.kernel;

import java.util.concurrent.ConcurrentHashMap;

public class GlobalHash {

	private static final ConcurrentHashMap<String, Object> OBJETOS = new ConcurrentHashMap<String, Object>();

	public static void putObject(String llave, Object objeto) {
		OBJETOS.put(llave, objeto);
	}

	public static Object getObject(String llave) {
		return OBJETOS.get(llave);
	}

	public static void remove(String llave) {
		OBJETOS.remove(llave);
	}
}
