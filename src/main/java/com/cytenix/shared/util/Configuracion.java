/*
 * Keeps named property sets loaded from files in a static map and reads typed values from them.
 * Overloads without an identifier use DEFAULT_IDEN. A set must be loaded with cargarConfiguracion
 * before any getter reads it.
 */
package com.cytenix.shared.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

public class Configuracion {
  private static final HashMap<String, Properties> CONFIGS = new HashMap<String, Properties>();
  public static String DEFAULT_IDEN = "DEFAULTCONF";

  public static void cargarConfiguracion(final String configPath) {
    cargarConfiguracion(DEFAULT_IDEN, configPath);
  }
  
  public static void cargarConfiguracion(final String iden, final String configPath) {
    try {
      // Clearing first makes a reload replace the set rather than merge into it. It also empties
      // the set even when the file then fails to open.
      selectConf(iden).clear();
      final InputStream in = new FileInputStream(configPath);
      try {
        selectConf(iden).load(in);
      } finally {
        in.close();
      }
    } catch (final Exception e) {
      // Any failure, such as a missing file, is rethrown unchecked with the original exception as
      // its cause.
      throw new RuntimeException(e);
    }
  }
  
  private static Properties selectConf(final String iden){
    if (!CONFIGS.containsKey(iden)) CONFIGS.put(iden, new Properties());
    return CONFIGS.get(iden);
  }
  
  private Configuracion() {}

  public static String idenGet(final String iden, final String clave) {
    // An identifier that was never loaded throws NullPointerException here. A missing key returns
    // null after a debug log.
    String valor = (String) CONFIGS.get(iden).get(clave);
    if (valor == null) {
      Log.debug("Configuracion: Valor nulo para " + clave);
    }
    return valor;
  }
  public static String get(final String clave) {
    return idenGet(DEFAULT_IDEN, clave);
  }

  public static int getInt(final String clave) {
    // A missing key reaches parseInt as null and throws NumberFormatException.
    return Integer.parseInt(get(clave),10);
    
  }
  public static int idenGetInt(final String iden, final String clave){
    return Integer.parseInt(idenGet(iden, clave),10);
  }  
  public static long getLong(final String clave) {
    return Long.parseLong(get(clave),10);
  }
  public static long idenGetLong(final String iden, final String clave){
    return Long.parseLong(idenGet(iden, clave),10);    
  }
  public static boolean getBoolean(final String clave) {
    return Boolean.valueOf(get(clave)).booleanValue();
  }
  public static boolean idenGetBoolean(final String iden, final String clave){
    return Boolean.valueOf(idenGet(iden, clave)).booleanValue();
  }

  public static String get(final String clave, final String param) {
    // The stored value is a MessageFormat pattern, e.g. "Total: {0}" with "5" gives "Total: 5".
    return MessageFormat.format(get(clave), param);
  }

  public static String get(final String clave, final String param, final String param2) {
    return MessageFormat.format(get(clave), param, param2);
  }

}
