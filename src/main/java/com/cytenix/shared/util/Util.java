/*
 * General static helpers with no shared state: a unique-id generator, file copying, MD5 hex
 * digests of strings, files or byte arrays, string utilities, an email check, dumps of servlet
 * request parameters and headers, and a run of IPv4 addresses. The configuration loader resolves a
 * web application init parameter to a file path, checks that the file exists and passes it with an
 * identifier to Configuracion. The three md5 overloads all end in the byte-array version, which
 * does the hashing.
 */
package com.cytenix.shared.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Clase con distintos metodos de uso general, entre ellos para cargar la configuracion, obtener el MD5 de un String, etc
 *
 */
public class Util {

    /**
     * Genera un String unico para este servidor y en este instante.
     */
    public static String generateUniqueIdentifier() {
        // The millisecond clock is joined to a random double, and each dot becomes 'K'. For
        // example, 1700 and 0.25 give "1700K0K25".
        return (System.currentTimeMillis() + "K" + Math.random()).replace('.', 'K');
    }

    /**
     * Copia el contenido del archivo <code>in</code> hacia el archivo <code>out</code>
     */
    public static boolean copyFile(File in, File out) {
        // Returns false after printing the stack trace if opening or the channel transfer throws.
        // Errors while closing are swallowed, so they never change the result. An existing output
        // file is overwritten.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(in);
            FileChannel sourceChannel = fis.getChannel();
            fos = new FileOutputStream(out);
            FileChannel destinationChannel = fos.getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
            sourceChannel.close();
            destinationChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }

    public static String md5(String s) {
        return Util.md5(s.getBytes());
    }

    /**
     * Reads the whole file into one array sized from file.length() and hashes it in memory.
     */
    public static String md5(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        is.read(bytes, 0, (int) file.length());
        is.close();
        return Util.md5(bytes);
    }

    public static String md5(byte[] bytearray) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytearray);
            byte[] messageDigest = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked with 0xFF so that negative bytes give two hex digits, and single
            // digits get a leading zero, so the result is always 32 lowercase hex characters. A
            // byte of -1 gives "ff" and 10 gives "0a".
            for (int i = 0; i < messageDigest.length; i++) {
                String valor = Integer.toHexString(0xFF & messageDigest[i]);
                if (valor.length() == 1) {
                    valor = "0" + valor;
                }
                hexString.append(valor);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
    }

    public static String getFileExtension(String fileName) {
        int i = fileName.lastIndexOf(".");
        // return extension
        if (i < 0 || i == fileName.length()) return null;
        return fileName.substring(i + 1).trim();
    }

    /**
     * Returns the source unchanged if any argument is null or the target is empty; the empty case
     * would otherwise loop forever.
     */
    public static String replace(String sourceString, String replace, String with) {
        if ((sourceString != null) && (replace != null) && (with != null) && (!"".equals(replace))) {
            StringBuffer buf = new StringBuffer(sourceString.length());
            int start = 0, end = 0;
            // Matches are found left to right and do not overlap, so replacing "aa" with "b" in
            // "aaa" gives "ba".
            while ((end = sourceString.indexOf(replace, start)) != -1) {
                buf.append(sourceString.substring(start, end)).append(with);
                start = end + replace.length();
            }
            buf.append(sourceString.substring(start));
            return buf.toString();
        }
        return sourceString;
    }

    public static String noNull(String s) {
        return s != null ? s : "";
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean verificaString(String string, int largoMinimo, int largoMaximo) {
        int length = string.length();
        return largoMinimo <= length && length <= largoMaximo;
    }

    public static String nTimes(int n, String aRepetir, String separador) {
        String s;
        if (n == 0) {
            return "";
        } else if (n == 1) {
            return aRepetir;
        }
        s = aRepetir;
        for (int i = 2; i <= n; i++) {
            s += separador + aRepetir;
        }
        return s;
    }

    /**
     * The address is split at its first '@'. An '@' at position 0 or no '@' at all fails at once.
     */
    public static boolean isEmailValido(String email) {
        if (email == null) return false;
        if (email.indexOf("@") <= 0) return false;
        String user = email.substring(0, email.indexOf("@"));
        String domain = email.substring(email.indexOf("@") + 1);
        Pattern p = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9\\._\\-]*$");
        Matcher m = p.matcher(user);
        if (!m.matches()) return false;
        // The domain must start with a letter or digit and have at least two characters before its
        // final dot and letter-only suffix, so "bc.com" passes and "b.com" does not.
        p = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9\\._\\-]+\\.[A-Za-z]+$");
        m = p.matcher(domain);
        return m.matches();
    }

    public static String toCapitalCase(String str) {
        if (str == null) return str;
        String ret = "";
        // Splitting on single spaces keeps runs of inner spaces as empty tokens, so "hOLA a
        // mundo" becomes "Hola a  Mundo". One-letter words are lowercased, and trailing spaces are
        // lost because split drops trailing empty tokens.
        String[] strings = str.split(" ");
        for (String s : strings) {
            if (s.length() < 1) {
                ret += s + " ";
            } else if (s.length() == 1) {
                ret += s.toLowerCase() + " ";
            } else {
                ret += s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase() + " ";
            }
        }
        if (ret.endsWith(" ")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public static String parameters2String(HttpServletRequest request) {
        String param = "";
        Enumeration pnames = request.getParameterNames();
        while (pnames.hasMoreElements()) {
            String s = (String) pnames.nextElement();
            // Only the first value of each parameter is used. Values are not encoded, and the
            // result keeps a trailing "&".
            param += s + "=" + request.getParameter(s) + "&";
        }
        return param;
    }

    @SuppressWarnings("unchecked")
    public static String headers2String(HttpServletRequest request) {
        String headers = "";
        Enumeration hnames = request.getHeaderNames();
        while (hnames.hasMoreElements()) {
            String s = (String) hnames.nextElement();
            headers += s + "=" + request.getHeader(s) + "\n";
        }
        return headers;
    }



    public static void cargarConfiguracion(ServletContext servletContext, String tagName) {
        cargarConfiguracion(Configuracion.DEFAULT_IDEN, servletContext, tagName);
    }

    /**
     * The init parameter named by tagName holds a path inside the web application, which
     * getRealPath resolves. If that file is missing, the method logs it and throws a
     * RuntimeException before Configuracion is called.
     */
    public static void cargarConfiguracion(String iden, ServletContext servletContext, String tagName) {
        String rawPath = servletContext.getInitParameter(tagName);
        String realPath = servletContext.getRealPath(rawPath);
        Log.get().log("CargarConfiguracion", "realPath = " + realPath, Util.class.getName());
        if (!new File(realPath).exists()) {
            Log.get().log("CargarConfiguracion", "Path a la configuracion no existe! (revise el web.xml)", Util.class.getName());
            throw new RuntimeException("Path a la configuracion no existe! (revise el web.xml)");
        }
        Configuracion.cargarConfiguracion(iden, realPath);
    }

    public static ArrayList<String> getListaIps(String ipInicio, String ipFinal) throws UnknownHostException {
        ArrayList<String> ips = new ArrayList<String>();
        InetAddress address = InetAddress.getByName(ipInicio);
        byte[] ip = address.getAddress();
        while (true) {
            InetAddress inetAddress = InetAddress.getByAddress(ip);
            String generada = inetAddress.getHostAddress();
            ips.add(generada);
            if (generada.equals(ipFinal)) {
                break;
            }
            ip[3]++;
            if (ip[3] == 0) {
                ip[2]++;
                if (ip[2] == 0) {
                    ip[1]++;
                    if (ip[1] == 0) {
                        ip[0]++;
                        if (ip[0] == 0) {
                            break;
                        }
                    }
                }
            }
        }
        return ips;
    }


}
