package com.cytenix.shared.servlet;

import com.cytenix.shared.util.RequestUtil;
import com.cytenix.shared.util.Util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps wizard state in the session, one map per identifier, so several wizards can run in the
 * same session. The identifier travels as the request parameter idWizard.
 */
public class WizardServlet<T, S> extends BaseServlet<T, S> {

	private static final long serialVersionUID = 119535709774966391L;

	protected static final String UNIQUE_IDENTIFIER_KEY = "idWizard";

	/**
	 * 
	 * 
	 * @return a valid unique wizard identifier
	 */
	protected String startWizard(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// The caller must send the returned id back as idWizard on every later request of this
		// wizard.
		String uniqueIdentifier = Util.generateUniqueIdentifier();
		session.setAttribute(getSessionKey(uniqueIdentifier),
				new HashMap<String, Object>(10));
		return uniqueIdentifier;
	}

	/**
	 * 
	 * Nombre del atributo de sesión que guarda el mapa del wizard.
	 */
	private static String getSessionKey(String uniqueIdentifier) {
		// An id "abc" gives "com.cytenix.shared.servlet.WizardServlet.abc".
		return WizardServlet.class.getName() + "." + uniqueIdentifier;
	}

	/**
	 * 
	 * Guarda el objeto solicitado en el mapa del wizard bajo la clave dada; si
	 * el identificador del wizard no está en la request ocurre una excepción.
	 */
	protected void setWizardAttribute(HttpServletRequest request, String key,
			Object obj) {
		// Requires idWizard in the request; without it getSessionMap throws.
		Map<String, Object> map = getSessionMap(request);
		map.put(key, obj);
	}

	/**
	 * 
	 * 
	 * @see com.cytenix.shared.servlet.WizardServlet#setWizardAttribute(javax.servlet.http.HttpServletRequest,
	 *      java.lang.String, java.lang.Object)
	 */
	protected void setWizardAttribute(HttpServletRequest request, String key,
			int value) {
		setWizardAttribute(request, key, Integer.valueOf(value));
	}

	/**
	 * 
	 * Obtiene el valor de la clave desde la request o, si no está, desde la
	 * session.
	 * 
	 * @return el objeto de la clave, null si no existe la clave solicitada.
	 */
	protected Object getWizardAttribute(HttpServletRequest request, String key) {
		// primero pregunto si está en la request
		String parameterValue = RequestUtil.getParameter(request, key, null,
				false);
		// Request parameters take precedence over stored values and come back as String, even when
		// the session holds an Integer.
		if (parameterValue != null) {
			return parameterValue;
		}
		Map<String, Object> map = getSessionMap(request);
		// luego obtengo el valor de la sesion
		return map.get(key);
	}

	protected int getIntWizardAttribute(HttpServletRequest request, String key,
			int notPossibleValue) {
		// primero pregunto si está en la request
		int parameterValue = RequestUtil.getParameter(request, key,
				notPossibleValue);
		// notPossibleValue marks a value missing from the request. A request that carries exactly
		// that value falls through to the session.
		if (parameterValue != notPossibleValue) {
			return parameterValue;
		}
		Map<String, Object> map = getSessionMap(request);
		// The session value must have been stored as an Integer, for example with
		// setWizardAttribute(request, key, int).
		return ((Integer) map.get(key)).intValue();
	}

	/**
	 * 
	 * Consulta si una clave existe en la session o Http Request.
	 */
	public boolean containsWizardAttribute(HttpServletRequest request,
			String key) {
		// consulto si está en la request
		String parameterValue = RequestUtil.getParameter(request, key, null);
		if (parameterValue != null) {
			return true;
		}
		// Any failure, whether a missing idWizard or a missing map, counts as absent.
		try {
			Map<String, Object> map = getSessionMap(request);
			return map.containsKey(key);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 
	 * Obtiene el mapa del wizard guardado en la sesión bajo el identificador
	 * único de la request.
	 * 
	 * @return el mapa dentro de la sesión, null si no existe.
	 * @throws RuntimeException
	 *             si el identificador único es null.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getSessionMap(HttpServletRequest request) {
		String uniqueIdentifier = getUniqueIdentifier(request);
		if (uniqueIdentifier == null) {
			throw new RuntimeException("Uniqueidentifier es null");
		}
		HttpSession session = request.getSession();
		Object attribute = session.getAttribute(getSessionKey(uniqueIdentifier));
		if (attribute instanceof Map) {
			return (Map<String, Object>) attribute;
		}
		return null;
	}

	/**
	 * 
	 * Finaliza este wizard.
	 */
	protected void endWizard(HttpServletRequest request) {
		HttpSession session = request.getSession();
		String uniqueIdentifier = getUniqueIdentifier(request);
		if (uniqueIdentifier == null) {
			throw new RuntimeException("Uniqueidentifier es null");
		}
		// Removes only this wizard's map; other wizards in the session stay.
		session.removeAttribute(getSessionKey(uniqueIdentifier));
	}

	/**
	 * 
	 * obtiene el identificador único del wizard a partir de la key
	 * UNIQUE_IDENTIFIER_KEY.
	 * 
	 * @return el identificador único de este wizard, null si no puede obtenerlo.
	 */
	private String getUniqueIdentifier(HttpServletRequest request) {
		return RequestUtil.getParameter(request, UNIQUE_IDENTIFIER_KEY, null);
	}

}
