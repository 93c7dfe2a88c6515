/*
 * Renders WML pages the way BaseServlet renders HTML: a ".wml" servlet path is turned into its
 * ".jsp" and ".twml" paths, and doShowTemplate includes the jsp, fills the template and writes it
 * with the WML content type. The static constants hide BaseServlet's instead of overriding them,
 * so these overrides are what make the path cutting and content type use the values declared here.
 * An extra showExternalTemplate overload lets callers choose the content type.
 */
package com.cytenix.shared.servlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WapServlet<T, S> extends BaseServlet<T, S> {
	private static final long serialVersionUID = -1509661413722568478L;

	public static final String SERVLET_EXT = ".wml";

	public static final String JSP_EXT = ".jsp";

	public static final String TEMPLATE_EXT = ".twml";

	public static final String DEFAULT_CONTENT = "text/vnd.wap.wml";

	/**
	 * 
	 * 
	 * @see com.cytenix.shared.servlet.BaseServlet#showTemplate(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.util.Map)
	 */
	@Override
	protected void showTemplate(HttpServletRequest request,
			HttpServletResponse response, Map<T, S> variableValues)
			throws ServletException, IOException {
		// Goes to this class's servletPath overload, so the ".wml" suffix rules apply.
		showTemplate(request.getServletPath(), request, response,
				variableValues);
	}

	/**
	 * 
	 * 
	 * @see com.cytenix.shared.servlet.BaseServlet#showTemplate(java.lang.String,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.util.Map)
	 */
	@Override
	protected void showTemplate(String servletPath, HttpServletRequest request,
			HttpServletResponse response, Map<T, S> variableValues)
			throws ServletException, IOException {
		// The path must end in ".wml": "/m/inicio.wml" (13 chars) keeps its first 9 chars, giving
		// "/m/inicio.jsp"; a path under 4 chars throws StringIndexOutOfBoundsException.
		String jspPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ JSP_EXT;
		// Same cut as above, so "/m/inicio.wml" gives the template "/m/inicio.twml".
		String tplPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ TEMPLATE_EXT;
		doShowTemplate(tplPath, jspPath, request, response, variableValues,
				DEFAULT_CONTENT);
	}

	/**
	 * 
	 * 
	 * @see com.cytenix.shared.servlet.BaseServlet#showExternalTemplate(java.lang.String,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.util.Map)
	 */
	@Override
	protected void showExternalTemplate(String tplPath,
			HttpServletRequest request, HttpServletResponse response,
			Map<T, S> variableValues) throws IOException, ServletException {
		String servletPath = request.getServletPath();
		// Only the jsp comes from the request path; the template path is used exactly as given.
		String jspPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ JSP_EXT;
		doShowTemplate(tplPath, jspPath, request, response, variableValues,
				DEFAULT_CONTENT);
	}

	/**
	 * 
	 * Igual que showExternalTemplate pero con el content type indicado.
	 * 
	 * @see #showExternalTemplate(java.lang.String,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.util.Map)
	 */
	protected void showExternalTemplate(String tplPath,
			HttpServletRequest request, HttpServletResponse response,
			Map<T, S> variableValues, String contentType) throws IOException,
			ServletException {
		String servletPath = request.getServletPath();
		String jspPath = servletPath.substring(0, servletPath.length()
				- SERVLET_EXT.length())
				+ JSP_EXT;
		// The caller's contentType replaces DEFAULT_CONTENT; otherwise this matches the
		// four-argument version.
		doShowTemplate(tplPath, jspPath, request, response, variableValues,
				contentType);
	}
}
