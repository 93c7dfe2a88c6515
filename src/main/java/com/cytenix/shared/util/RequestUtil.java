package com.cytenix.shared.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class RequestUtil {

    private RequestUtil() {
    }

    /**
     * Tries to fetch parameter from the incoming request identified by
     * parameterName.
     *
     * @param request
     * @param parameterName
     * @param defaultValue
     * @return the incoming paramater, or if fetching the parameter fails, the
     * defaultValue
     */
    public static int getParameter(HttpServletRequest request,
            String parameterName, int defaultValue) {
        
        // Values are trimmed first, so " 42 " parses as 42; a blank value becomes "" and falls
        // back to the default.
        String parameterValue = trim(request.getParameter(parameterName));

        if (parameterValue == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(parameterValue);
            
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Tries to fetch parameter from the incoming request identified by
     * parameterName.
     *
     * @param request
     * @param parameterName
     * @param defaultValue
     * @return the incoming paramater, or if fetching the parameter fails, the
     * defaultValue
     */
    public static double getParameter(HttpServletRequest request,
            String parameterName, double defaultValue) {

        String parameterValue = trim(request.getParameter(parameterName));

        if (parameterValue == null) {
            return defaultValue;
        }
        try {
            // parseDouble also accepts forms such as "NaN", "Infinity" and "1e3", so these are
            // returned rather than the default.
            return Double.parseDouble(parameterValue);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Tries to fetch parameter from the incoming request identified by
     * parameterName. For String parameters we also test to make sure a non-zero
     * length string is returned as this is a common use case.
     *
     * @param request
     * @param parameterName
     * @param defaultValue
     * @return the incoming paramater, or if fetching the parameter fails, the
     * defaultValue
     */
    public static String getParameter(HttpServletRequest request,
            String parameterName, String defaultValue) {
        // Uses emptyIsError = true, so a blank value also yields defaultValue.
        return getParameter(request, parameterName, defaultValue, true);
    }

    /**
     * Tries to fetch parameter from the incoming request identified by
     * parameterName. For String parameters we also test to make sure a non-zero
     * length string is returned as this is a common use case.
     *
     * @param request
     * @param parameterName
     * @param defaultValue
     * @param emptyIsError
     * @return the incoming paramater, or if fetching the parameter fails,
     * emptyIsError is set and zero-length parameter, or parameter dne, then
     * defaultValue
     */
    public static String getParameter(HttpServletRequest request,
            String parameterName, String defaultValue, boolean emptyIsError) {

        String parameterValue = trim(request.getParameter(parameterName));

        if (parameterValue == null) {
            return defaultValue;
        }
        // With emptyIsError false, an empty string is returned as is.
        if (emptyIsError) {
            //for String values we make sure there's something in them
            if (parameterValue.trim().length() == 0) {
                return defaultValue;
            }
        }
        return parameterValue;
    }

    /**
     * Tries to fetch a parameter from the incoming request identified by
     * parameterName. If the parameter is not found, or is a zero-length array,
     * this method returns the default of a zero-sized array.
     *
     * @param request
     * @param parameterName
     * @return an array of the parameter values from the request or a zero-sized
     * array
     */
    public static String[] getParameterValues(HttpServletRequest request,
            String parameterName) {
        // A new empty array is built on every call.
        return getParameterValues(request, parameterName, new String[0], true);
    }

    /**
     * Tries to fetch a parameter from the incoming request identified by
     * parameterName. If the parameter is not found, or is a zero-length array,
     * this method returns a default
     *
     * @param request
     * @param parameterName
     * @param defaultValue the default value to return if param does not exist
     * (in case the parameter DNE, or if emptyIsError then possibly an empty
     * array).
     * @param emptyIsError if set, an empty array also returns the default value
     * @return an array of the parameter values from the request or a zero-sized
     * array
     */
    public static String[] getParameterValues(HttpServletRequest request,
            String parameterName, String[] defaultValue,
            boolean emptyIsError) {

        // Unlike the single-value getters, these values are not trimmed, and empty strings inside
        // the array are kept; only the array's length is checked.
        String[] parameterValue = request.getParameterValues(parameterName);

        if (parameterValue == null) {
            return defaultValue;
        }
        if (emptyIsError) {
            //for String[] values we check if length is greater than 0
            if (parameterValue.length == 0) {
                return defaultValue;
            }
        }
        return parameterValue;
    }

    /**
     * Gets a parameter and fails if the parameter is not found, or it is an
     * empty string.
     *
     * @param request
     * @param name
     * @return the parameter
     */
    public static String getStringParameter(HttpServletRequest request, String name) {
        // A missing or blank parameter throws; the message shows the name and the trimmed value.
        String value = trim(request.getParameter(name));
        if ((value == null) || (value.length() == 0)) {
            throw failFor(name, value);
        }
        return value;
    }

    /**
     * Gets a parameter and fails if the parameter is not found, or it is an
     * empty string.
     *
     * @param request
     * @param name
     * @return the parameter
     */
    public static int getIntParameter(HttpServletRequest request, String name) {
        // An empty value passes the null check but parseInt rejects it, so it still throws.
        String value = trim(request.getParameter(name));
        if (value == null) {
            throw failFor(name, value);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw failFor(name, value);
        }
    }

    /**
     * Gets a parameter and fails if the parameter is not found, or it is an
     * empty string.
     *
     * @param request
     * @param name
     * @return the parameter
     */
    public static float getFloatParameter(HttpServletRequest request,
            String name) {
        String value = trim(request.getParameter(name));
        if (value == null) {
            throw failFor(name, value);
        }
        try {
            // parseFloat accepts "NaN" and "Infinity"; values beyond float range become infinity
            // instead of failing.
            return Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            throw failFor(name, value);
        }
    }

    /**
     * Gets a parameter and fails if the parameter is not found, or it is an
     * empty string.
     *
     * @param request
     * @param name
     * @return the parameter
     */
    public static double getDoubleParameter(HttpServletRequest request, String name) {
        String value = trim(request.getParameter(name));
        if (value == null) {
            throw failFor(name, value);
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            throw failFor(name, value);
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write "throw failFor(...)" and the
     * compiler sees that branch end.
     */
    private static RuntimeException failFor(String name, String value) {
        return new RuntimeException("Parametro requerido [" + name + "] tiene valor [" + value + "]");
    }

    /**
     * Null-safe trim: null stays null, so callers can tell a missing parameter from a blank one.
     */
    private static String trim(String str) {
        if (str == null) {
            return null;
        }
        return str.trim();
    }
}
