/*
 * Stand-in for the container's Logger: timestamped lines "<time> | <message>" on standard output.
 */
package cl.cytenix.contenedor.kernel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	public static void log(String mensaje) {
		String hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		System.out.println(hora + " | " + mensaje);
	}

	public static void logException(Throwable t) {
		log(t.toString());
		t.printStackTrace(System.out);
	}
}
