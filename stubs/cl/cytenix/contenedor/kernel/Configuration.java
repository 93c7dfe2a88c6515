/*
 * Stand-in for the container's Configuration: a class's settings come from the classpath
 * resource "<fully.qualified.ClassName>.properties", empty when there is none.
 */
package cl.cytenix.contenedor.kernel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {

	public static Properties forMe(Class<?> clase) {
		Properties properties = new Properties();
		InputStream in = clase.getClassLoader().getResourceAsStream(clase.getName() + ".properties");
		if (in == null)
			return properties;
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			Logger.logException(e);
		}
		return properties;
	}
}
