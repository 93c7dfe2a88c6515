package com.cytenix.shared.servlet;

import com.cytenix.shared.util.Log;
import com.cytenix.shared.util.NewJDynamiTe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * T and S are the key and value types of the variable map handed to the jsp. Templates are cached
 * statically and shared by all subclasses.
 */
public abstract class BaseServlet<T, S> extends HttpServlet {
	/**
	 * <pre>
	 * clase base que contiene la logica y las convenciones para desplegar
	 * paginas dinámicas: cada servlet (.jhtml) tiene un jsp (.jsp) y un
	 * template JDynamiTe (.thtml) con el mismo nombre. El jsp se incluye con
	 * el template y las variables disponibles en la request, y luego el
	 * template parseado se escribe en la respuesta.
	 * </pre>
	 */

	private static final long serialVersionUID = 482107217180964661L;

	public static final String SERVLET_EXT = ".jhtml";

	public static final String JSP_EXT = ".jsp";

	public static final String TEMPLATE_EXT = ".thtml";

	/**
	 * Request attribute names carry the class name as prefix so they do not clash with other
	 * attributes.
	 */
	public static final String TEMPLATE_OBJ_PATH_KEY = BaseServlet.class
			.getName()
			+ ".TEMPLATE_OBJ_PATH_KEY";

	public static final String TEMPLATE_VARS_VALUES = BaseServlet.class
			.getName()
			+ ".TEMPLATE_VARS_VALUES";

	public static final String USUARIO = BaseServlet.class.getName()
			+ ".USUARIO";

	public static final String ADMINISTADOR = BaseServlet.class.getName()
			+ ".ADMINISTADOR";

	public static final String SID = BaseServlet.class.getName() + ".SID";

	public static final String DEFAULT_CONTENT = "text/html";

	public static final String CHAR_ENCODING = "ISO-8859-1";

	/**
	 * Shared by every servlet instance and request thread, keyed by template path. Two threads can
	 * both load a template at once; the last put is the one kept.
	 */
	public static final Hashtable<String, NewJDynamiTe> TEMPLATES = new Hashtable<String, NewJDynamiTe>(
			100);

	/**
	 * Keyed by the file path as resolved in isTemplateModified, which may differ from the key used
	 * in TEMPLATES.
	 */
	public static final Hashtable<String, Long> TEMPLATES_MOD_TIME = new Hashtable<String, Long>(
			100);

	/**
	 * The ServletContext of this application.
	 */
	protected ServletContext servletContext;

	/**
	 * 
	 * Seteo el servletContext
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 * 
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		servletContext = servletConfig.getServletContext();
	}

	/**
	 * 
	 * Seteo un encoding por defecto
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void service(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {
		// Configuro el encoding de la solicitud entrante
		httpServletRequest.setCharacterEncoding(CHAR_ENCODING);
		// The encoding only takes effect if parameters have not been read yet, so it is set before
		// dispatching to doGet or doPost.
		super.service(httpServletRequest, httpServletResponse);
	}

	/**
	 * Realiza una redireccion pasando a esta el contexto.
	 */
	protected void redirect(String servletPath, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// servletPath goes after a slash: "a/b.jhtml" under context "/app" becomes
			// "/app/a/b.jhtml".
			response.sendRedirect(request.getContextPath() + "/" + servletPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Despliega el template y el jsp que corresponden al servlet invocado,
	 * reemplazando los valores del map dentro del template.
	 */
	protected void showTemplate(HttpServletRequest request,
			HttpServletResponse response, Map<T, S> variableValues)
			throws ServletException, IOException {
		showTemplate(request.getServletPath(), request, response,
				variableValues);
	}

	/**
	 * 
	 * Despliega el template y el jsp que corresponden a la ruta de servlet
	 * indicada.
	 * 
	 * @see #showTemplate(HttpServletRequest, HttpServletResponse, Map)
	 */
	protected void showTemplate(String servletPath, HttpServletRequest request,
			HttpServletResponse response, Map<T, S> variableValues)
			throws ServletException, IOException {
		// Strips SERVLET_EXT by length without checking that it is there: "/x/login.jhtml" gives
		// "/x/login.jsp" and "/x/login.thtml". A path shorter than the extension throws
		// StringIndexOutOfBoundsException.
		String jspPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ JSP_EXT;
		String tplPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ TEMPLATE_EXT;
		doShowTemplate(tplPath, jspPath, request, response, variableValues,
				DEFAULT_CONTENT);
	}

	/**
	 * 
	 * Despliega el template indicado usando el jsp del servlet invocado.
	 */
	protected void showExternalTemplate(String tplPath,
			HttpServletRequest request, HttpServletResponse response,
			Map<T, S> variableValues) throws IOException, ServletException {
		String servletPath = request.getServletPath();
		String jspPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ JSP_EXT;
		doShowTemplate(tplPath, jspPath, request, response, variableValues,
				DEFAULT_CONTENT);
	}

	/**
	 * 
	 * Incluye el jsp con el template y las variables en la request, parsea el
	 * template y lo escribe en la respuesta con el content type indicado.
	 */
	protected void doShowTemplate(String templatePath, String jspPath,
			HttpServletRequest request, HttpServletResponse response,
			Map<T, S> variableValues, String content) throws IOException,
			ServletException {
		// A fresh copy for each request, so values set by the jsp never reach the cached template.
		NewJDynamiTe jDynamiTe = getTemplate(templatePath);

		// el template queda disponible para el jsp.
		request.setAttribute(TEMPLATE_OBJ_PATH_KEY, jDynamiTe);
		// las variables se exponen protegiendo el map original.
		request.setAttribute(TEMPLATE_VARS_VALUES, new ReadOnlyMap(
				variableValues));

		RequestDispatcher requestDispatcher = request
				.getRequestDispatcher(jspPath);
		// The jsp must run before parse(), because the parsed output reflects what the jsp set on
		// the template.
		requestDispatcher.include(request, response);
		jDynamiTe.parse();

		response.setContentType(content);
		// The output is trimmed and passed through processParsedPage before it is written.
		String page = processParsedPage(jDynamiTe.toString().trim());
		response.getWriter().println(page);
	}

	/**
	 * 
	 * el tratamiento que se aplica a la página despues de ser parseada. por defecto
	 * se regresa sin cambios.
	 * 
	 * @param page
	 * @return es la página luego de haberse procesado
	 */
	protected String processParsedPage(String page) {
		// Hook for subclasses that need to post-process the page.
		return page;
	}

	/**
	 * devueve el objeto JDynamiTE referente al template.
	 * 
	 * Toda la logica de lectura del fuente y el administrado interno del mismo
	 * reside y se realiza acá.
	 * 
	 * @param tplPath
	 *            ruta al template.
	 * @return una copia del template cargado.
	 */
	private NewJDynamiTe getTemplate(String tplPath) throws IOException {
		NewJDynamiTe jDynamiTe = TEMPLATES.get(tplPath);
		// isTemplateModified runs on every call, so the first load records the time that later
		// calls compare with.
		if (isTemplateModified(tplPath) || jDynamiTe == null) {
			Log.get().debug("getTemplate", "creando template para " + tplPath,
					BaseServlet.class.getName());
			// The path is first looked up as a web-app resource, then as a plain file path.
			InputStream templateStream = servletContext
					.getResourceAsStream(tplPath);
			if (templateStream == null) {
				Log.get().log("getTemplate(getResourceAsStream)",
						"no existe " + tplPath, BaseServlet.class.getName());
				File file = new File(tplPath);
				if (!file.exists() || !file.canRead()) {
					Log.get().grave("getTemplate(File)",
							"no existe " + tplPath, BaseServlet.class.getName());
				}
				templateStream = new FileInputStream(file);
			}
			jDynamiTe = new NewJDynamiTe();
			try {
				jDynamiTe.setInput(templateStream);
			} finally {
				// The stream is closed right after setInput, so the template must be fully read by
				// then.
				templateStream.close();
			}
			TEMPLATES.put(tplPath, jDynamiTe);
		}
		// se trabaja con las copias.
		return jDynamiTe.getCopy();
	}

	/**
	 * Verifica si un template fue o no modificado. Se considera modificado si
	 * su fecha de modificación es mayor a la registrada en la última carga.
	 * 
	 * Notar que se actualiza el registro de fechas de modificación.
	 * 
	 * @param tplPath
	 * @return true si el template fue modificado.
	 */
	private boolean isTemplateModified(String tplPath) {
		// If the file is found neither way, lastModified() is 0 and the template never counts as
		// modified.
		File templateFile = new File(tplPath);
		if (templateFile.exists() == false) {
			String rutaReal = servletContext.getRealPath(tplPath);
			if (rutaReal != null) {
				templateFile = new File(rutaReal);
			}
		}
		String realPath = templateFile.getPath();
		Long oldTime = TEMPLATES_MOD_TIME.get(realPath);
		if (oldTime == null) {
			oldTime = Long.valueOf(templateFile.lastModified());
			TEMPLATES_MOD_TIME.put(realPath, oldTime);
		}
		// Only a newer time counts. A file replaced by one with an older time is not reloaded.
		boolean isModified = oldTime.longValue() < templateFile.lastModified();
		if (isModified) {
			// Storing the new time makes the next call report unmodified until the file changes
			// again.
			TEMPLATES_MOD_TIME.put(realPath, templateFile.lastModified());
		}
		return isModified;
	}

	/**
	 * Map de solo lectura que envuelve al map de variables. Registra en el log
	 * las claves solicitadas que no existen.
	 * 
	 */
	private class ReadOnlyMap implements Map<T, S> {

		/**
		 * Wrapped, not copied: the jsp sees later changes the caller makes to its map.
		 */
		private Map<T, S> wrappedMap;

		public ReadOnlyMap(Map<T, S> wrappedMap) {
			this.wrappedMap = wrappedMap;
		}

		public int size() {
			return wrappedMap.size();
		}

		public boolean isEmpty() {
			return wrappedMap.isEmpty();
		}

		public boolean containsKey(Object key) {
			return wrappedMap.containsKey(key);
		}

		public boolean containsValue(Object value) {
			return wrappedMap.containsValue(value);
		}

		public S get(Object key) {
			// A missing key is only logged at debug level, and the lookup still goes to the
			// wrapped map.
			if (wrappedMap.containsKey(key) != true) {
				Log.get()
						.debug(
								"Obteniendo clave desde template",
								"[BaseServlet]: El map no contiene:" + key,
								BaseServlet.this.getClass().getName());
			}
			return wrappedMap.get(key);
		}

		public S put(T key, S value) {
			// Every mutator throws, so the jsp cannot change the caller's map through put, remove,
			// putAll or clear.
			throw new RuntimeException();
		}

		public S remove(Object key) {
			throw new RuntimeException();
		}

		@SuppressWarnings("unchecked")
		public void putAll(Map map) {
			throw new RuntimeException();
		}

		public void clear() {
			throw new RuntimeException();
		}

		public Set<T> keySet() {
			return wrappedMap.keySet();
		}

		public Collection<S> values() {
			return wrappedMap.values();
		}

		public Set<Map.Entry<T, S>> entrySet() {
			return wrappedMap.entrySet();
		}
	}
}
