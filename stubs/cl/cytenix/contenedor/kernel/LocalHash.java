/*
 * Stand-in for the container's LocalHash: the running invocation's own variables, one map per
 * thread.
 */
package cl.cytenix.contenedor.kernel;

import java.util.HashMap;

public class LocalHash {

	private static final ThreadLocal<HashMap<String, String>> VARIABLES = new ThreadLocal<HashMap<String, String>>() {
		@Override
		protected HashMap<String, String> initialValue() {
			return new HashMap<String, String>();
		}
	};

	public static void put(String llave, String valor) {
		VARIABLES.get().put(llave, valor);
	}

	public static String get(String llave) {
		return VARIABLES.get().get(llave);
	}
}
