/*
 * Stand-in for the container's Invocation (the container itself is not served). Creating one
 * from a method that was called with a null Invocation runs that method again, on another
 * thread and on a new instance of its class, with this Invocation first and the args after.
 */
package cl.cytenix.contenedor.kernel;

import java.lang.reflect.Method;

public class Invocation {

	private final Object[] args;
	private Boolean exito;

	public Invocation(Object[] args) {
		this.args = args;
		StackTraceElement llamador = new Throwable().getStackTrace()[1];
		try {
			Class<?> clase = Class.forName(llamador.getClassName());
			Method metodo = null;
			for (Method m : clase.getMethods())
				if (m.getName().equals(llamador.getMethodName()) && m.getParameterTypes().length == args.length + 1)
					metodo = m;
			if (metodo == null)
				throw new NoSuchMethodException(llamador.toString());
			Thread hilo = new Thread(new Ejecucion(clase.newInstance(), metodo, this), llamador.getMethodName());
			hilo.setDaemon(true);
			hilo.start();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public Invocation happyResult() {
		exito = Boolean.TRUE;
		return this;
	}

	public Invocation badResult() {
		exito = Boolean.FALSE;
		return this;
	}

	private static class Ejecucion implements Runnable {
		private final Object destino;
		private final Method metodo;
		private final Invocation invocation;

		Ejecucion(Object destino, Method metodo, Invocation invocation) {
			this.destino = destino;
			this.metodo = metodo;
			this.invocation = invocation;
		}

		public void run() {
			Object[] parametros = new Object[invocation.args.length + 1];
			parametros[0] = invocation;
			System.arraycopy(invocation.args, 0, parametros, 1, invocation.args.length);
			try {
				metodo.invoke(destino, parametros);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
}
