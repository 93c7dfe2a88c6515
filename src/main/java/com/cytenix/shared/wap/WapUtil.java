/*
 * Derives mobile-operator and handset details from an incoming web request, with parallel versions
 * for HttpServletRequest and FakeRequest. getIp resolves the client address, accepting the IP
 * header only when the request arrives through a local proxy. getOperador maps that address to an
 * Operador by testing fixed address lists in order. getTelefono picks the subscriber number out of
 * request headers, decoding it according to the operator, and falls back to a cookie. The
 * remaining methods read the user-agent and device-profile headers and trim them to a model name;
 * every method is static and no state is kept.
 */
package com.cytenix.shared.wap;

import com.cytenix.shared.Operador;
import com.cytenix.shared.Propiedades;
import com.cytenix.shared.http.FakeRequest;
import com.cytenix.shared.util.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class WapUtil {

	/**
	 * Resolves the client address with getIp, then looks it up; null when it matches no list.
	 */
	public static Operador getOperador(HttpServletRequest request) {
		return getOperador(getIp(request));
	}
	
	public static Operador getOperador(FakeRequest request) {
		return getOperador(getIp(request));
	}
	
	/**
	 * Manual check: prints the operator found for one sample address, or null.
	 */
	public static void main(String[] args) {
		Operador op = WapUtil.getOperador("172.29.246.2");
		System.out.println("operador = "+op);
	}

	public static Operador getOperador(String ip) {
		//ENTEL CHILE
		String ips="|164.77.210.106|164.77.252.219|164.77.252.218|200.72.154.133|200.72.154.134|" +
				"200.72.211.127|200.72.211.65-200.72.211.71|200.75.19.34|164.77.252.239|" +
				"186.9.0.1-186.9.255.254|186.10.0.1-186.10.255.254|186.11.0.1-186.11.255.254|190.91.0.1-190.91.255.254|" +
				"186.37.0.1-186.37.255.254|181.42.0.1-181.42.255.254|80.84.1.0-80.84.1.255|10.100.0.1-10.100.255.254|" +
				"10.108.0.1-10.108.255.254|10.117.0.1-10.117.255.254|10.103.0.1-10.103.255.254|200.72.211.126|"
			;
		if(ipDentroDeRango(ips, ip)) return Operador.ENTEL;
		
		//MOVISTAR CHILE
		ips="|200.68.32.227|200.91.1.34|200.91.1.36|192.168.2.33|201.220.226.43|"+
				"201.220.232.40|192.168.1.1|190.151.78.133|201.220.235.14|201.220.235.15|";
		if(ipDentroDeRango(ips, ip)) return Operador.MOVISTAR_CHILE;
		//MOVISTAR PERÚ
		ips="|200.37.161.96|200.48.69.42|200.48.69.105|200.48.69.106|200.37.161.41|" +
				"190.239.1.1-190.239.254.254|" +
				"200.4.196.117|200.4.196.118|" +
				"190.238.35.27|"+
				"";
		if(ipDentroDeRango(ips, ip)) return Operador.MOVISTAR_PERU;
		//MOVISTAR ECUADOR
		ips="|200.24.209.109|200.24.209.98|200.7.219.4|216.9.250.61|216.9.250.101|"
			;
		if(ipDentroDeRango(ips, ip)) return Operador.MOVISTAR_ECUADOR;
		//MOVISTAR ARGENTINA
		ips="|200.49.193.196|200.49.206.196|";
		if(ipDentroDeRango(ips, ip)) return Operador.MOVISTAR_ARGENTINA;
		//MOVISTAR COLOMBIA
		ips="|190.13.98.17|";
		if(ipDentroDeRango(ips, ip)) return Operador.MOVISTAR_COLOMBIA;
		//MOVISTAR PANAMA
		ips="|10.218.32.1-10.218.47.254|" +
				"10.218.48.1-10.218.63.254|" +
				"172.31.15.254-172.31.15.255|" +
				"172.31.16.1-172.31.31.254|" +
				"10.218.60.167|" +
				"";
		if(ipDentroDeRango(ips, ip)) return Operador.MOVISTAR_PANAMA;
		//CLARO CHILE
		ips="|209.4.229.30|209.4.229.100|209.4.229.101|209.4.229.101|200.32.160.4|";
		if(ipDentroDeRango(ips, ip)) return Operador.CLARO_CHILE;
		//CLARO PERU
		ips="|64.25.54.72|64.25.56.72|64.25.48.129|200.108.96.1-200.108.111.254|190.113.192.1-190.113.223.254|";
		if(ipDentroDeRango(ips, ip)) return Operador.CLARO_PERU;
		//TIGO COLOMBIA
		ips="|200.58.228.81|200.58.228.84|200.58.228.85|190.102.206.48|190.102.206.49|190.102.206.50|190.102.206.53|190.102.199.191|" +
				"181.68.0.0-181.69.255.255|" +
				"181.70.0.1-181.71.255.254|" +
				"186.97.0.0-186.97.63.255|" +
				"186.97.64.0-186.97.127.255|" +
				"186.97.128.1-186.97.255.254|" +
				"186.97.128.0-186.97.255.255|" +
				"186.180.0.0-186.180.255.255|" +
				"186.181.0.0-186.181.255.255|" +
				"190.102.192.0-190.102.207.255|" +
				"190.102.208.0-190.102.223.255|" +
				"190.120.128.0-190.120.145.255|" +
				"200.93.164.80-200.93.164.87|";
		if(ipDentroDeRango(ips, ip)) return Operador.TIGO_COLOMBIA;
		//COMCEL
		ips="|181.129.178.162|181.144.27.23|181.145.99.73|181.146.2.10|181.147.210.49|" +
				"181.149.24.96|181.150.80.3|" +
				"181.155.95.39|181.156.67.41|181.157.41.2|181.159.99.29|181.232.3.148|181.237.103.181|181.50.140.195|" +
				"181.51.125.200|181.71.13.26|181.150.134.163|" +
				"186.116.234.1|186.28.220.175|186.30.31.20|186.98.182.218|186.98.87.1|186.99.166.180|" +
				"190.1.66.238|190.125.141.184|190.127.84.78|190.243.12.228|190.25.96.200|190.254.237.194|" +
				"190.254.239.211|190.26.173.131|190.71.48.107|190.84.220.198|190.96.146.45|198.228.90.228|" +
				"198.228.90.122|201.184.140.249|201.184.75.156|201.185.53.80|";
		if(ipDentroDeRango(ips, ip)) return Operador.COMCEL;

		ips="|10.4.85.3|190.155.214.27|200.85.83.252|63.175.30.73|65.172.54.172|65.172.54.173|66.255.55.23|74.112.57.172|74.112.57.173|";
		if(ipDentroDeRango(ips, ip)) return Operador.ALEGRO;

		//CLARO ECUADOR
		ips="|200.25.197.107|200.25.213.62|172.31.0.1-172.31.31.254|172.31.64.1-172.31.95.254|" +
				"172.29.246.1-172.29.247.254|172.28.192.1-172.28.223.254|";
		if(ipDentroDeRango(ips, ip)) return Operador.CLARO_ECUADOR;
		//C&W PANAMA
		ips="|201.224.33.244|201.227.226.2|";
		if(ipDentroDeRango(ips, ip)) return Operador.CABLEANDWIRELESS_PANAMA;
		//DIGICEL PANAMA
		ips="|64.116.185.9-64.116.185.14|";
		if(ipDentroDeRango(ips, ip)) return Operador.DIGICEL_PANAMA;

		//TIGO GUATEMALA
		ips="|200.49.190.89-200.49.190.104|200.49.190.226-200.49.190.239|";
		if(ipDentroDeRango(ips, ip)) return Operador.TIGO_GUATEMALA;
		//CLARO GUATEMALA
		ips="|216.230.133.69|186.151.247.77|200.6.193.89-200.6.193.94|186.151.247.78-186.151.247.83|216.230.133.66|" +
				"190.56.253.1-190.56.253.254|190.56.254.1-190.56.254.254|";
		if(ipDentroDeRango(ips, ip)) return Operador.CLARO_GUATEMALA;
		//CLARO NICARAGUA
		ips="|190.212.233.217-190.212.233.222|";
		if(ipDentroDeRango(ips, ip)) return Operador.CLARO_NICARAGUA;
		if(ip!=null && ip.contains(",")) {
			//viene mas de un ip. se procesara cada uno hasta encontrar la primera coincidencia.
			String[] ipsStr = ip.split(",");
			for (String s : ipsStr) {
				if(s.trim().length() <=0) continue;
				Operador opev = getOperador(s.trim());
				if(opev!=null) return opev; 
			}
		}
		return null;
	}

	/**
	 * test-> WapUtil.ipDentroDeRango("|10.218.48.1-10.218.63.254|10.218.60.167|", "10.218.60.167");
	 */
	private static boolean ipDentroDeRango(String ips, String ip) {
		//en el caso de existir rangos de ips se completaran los rangos en un array de ips.
		String[] ipsVec = ips.split("\\|");
		ArrayList<String> ipsArchivos = new ArrayList<String>();
		for (String s : ipsVec) {
			// For a range entry, the two ends are expanded with Util.getListaIps. If that throws
			// UnknownHostException, the trace is printed, the range contributes no addresses and
			// the remaining entries are still checked.
			if(s.contains("-")){
				String[] rango = s.split("-");
				ArrayList<String> ipsRango = new ArrayList<String>();
				try {
					ipsRango = Util.getListaIps(rango[0], rango[1]);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				ipsArchivos.addAll(ipsRango);
			}else{
				ipsArchivos.add(s);
			}
		}
		if(ipsArchivos.contains(ip)) return true;
		return false;
	}

	/**
	 * Returns the user-agent text before the first slash, so "Model/2.0 (x)" gives "Model".
	 * Returns null when the header is missing, has no slash, or starts with one (index 0).
	 */
	public static String getUserAgent(HttpServletRequest request) {

		String ua = request.getHeader(Propiedades.HEADER_UA);
		if(ua==null) return null;

		int index = ua.indexOf('/');
		if(index > 0){
			ua = ua.substring(0, index); 
			return ua;
		}
		return null;
	}
	/**
	 * Raw user-agent header, null when absent.
	 */
	public static String getUserAgentFull(HttpServletRequest request) {
		String ua = request.getHeader(Propiedades.HEADER_UA);
		return ua;
	}

	/**
	 * Same trimming as the servlet version, applied to a FakeRequest.
	 */
	public static String getUserAgent(FakeRequest request) {

		String ua = request.getHeader(Propiedades.HEADER_UA);
		if(ua==null) return null;

		int index = ua.indexOf('/');
		if(index > 0){
			ua = ua.substring(0, index); 
			return ua;
		}
		return null;
	}
	public static String getUserAgentFull(FakeRequest request) {
		String ua = request.getHeader(Propiedades.HEADER_UA);
		return ua;
	}
	/**
	 * Looks up the subscriber number, calling getOperador afresh for each operator test (up to
	 * three full lookups). Three operators get their own header decoding. Any other operator, or a
	 * special case that finds nothing usable, falls through to the first non-null HEADER_FONO
	 * header, trimmed, and finally to a cookie.
	 */
	public static String getTelefono(HttpServletRequest request) {
		if(getOperador(request)== Operador.TIGO_COLOMBIA){
			String fon = null;
			for (String key : Propiedades.HEADER_FONO) {
				fon = request.getHeader(key);
				if(fon!=null) break;
			}

			if(fon!=null){
				// Keeps the text after the first space, then only the odd-index characters: "x
				// a1b2c3" becomes "a1b2c3" and then "123".
				fon = fon.substring(fon.indexOf(" ")).trim();

				String fonoDecodificado = "";
				char[] charArray = fon.toCharArray();
				for (int i = 1; i < charArray.length; i+=2) {
					fonoDecodificado += charArray[i];
				}
				fon = fonoDecodificado;
				return fon;
			}
		}
		
		if(getOperador(request) == Operador.CABLEANDWIRELESS_PANAMA){
			for (String key: Propiedades.HEADER_FONO){
				String msisdn = request.getHeader(key);
				if (msisdn != null){
					String movil = null;
					// The value is split on spaces and the second token is taken, so "p 5551234"
					// yields "5551234". A header with no space is skipped and the loop tries the
					// next key.
					String[] e = msisdn.split(" ");
					if (e.length > 1){
						System.out.println("C&W -> "+e[0]+" == "+e[1]);
						movil = e[1];
					}
					if (movil != null){
						System.out.println("C&W -> retornando movil = "+movil);
						return movil;
					}
				}
			}
		}
		
		if(getOperador(request) == Operador.DIGICEL_PANAMA){
			for (String key: Propiedades.HEADER_FONO){
				String msisdn = request.getHeader(key);
				if (msisdn != null && msisdn.contains("MSISDN-")){
					// Strips every "MSISDN-" marker, so "MSISDN-5551234" returns "5551234".
					return msisdn.replace("MSISDN-", "");
				}
			}
		}
		
		// This generic fallback also catches a special-case header that failed its own format test
		// above, returning it trimmed but undecoded.
		for (String key : Propiedades.HEADER_FONO) {
			String fon = request.getHeader(key);
			if(fon!=null) 
				return fon.trim();
		}
		
		//si no hubo exito anteriormente, tengo que buscarlo en la cookie msisdn-entel
		String fono = getNumeroTelefonoEntel(request);
		return fono;
	}
	
	
	/**
	 * Same cascade as getTelefono(request), but the caller supplies the operator, so no address
	 * lookup happens here. Passing null skips all three special cases.
	 */
	public static String getTelefono(HttpServletRequest request, Operador operador) {
		if(operador== Operador.TIGO_COLOMBIA){
			String fon = null;
			for (String key : Propiedades.HEADER_FONO) {
				fon = request.getHeader(key);
				if(fon!=null) break;
			}

			if(fon!=null){
				fon = fon.substring(fon.indexOf(" ")).trim();

				String fonoDecodificado = "";
				char[] charArray = fon.toCharArray();
				for (int i = 1; i < charArray.length; i+=2) {
					fonoDecodificado += charArray[i];
				}
				fon = fonoDecodificado;
				return fon;
			}
		}
		
		if(operador == Operador.CABLEANDWIRELESS_PANAMA){
			for (String key: Propiedades.HEADER_FONO){
				String msisdn = request.getHeader(key);
				if (msisdn != null){
					String movil = null;
					String[] e = msisdn.split(" ");
					if (e.length > 1){
						System.out.println("C&W -> "+e[0]+" == "+e[1]);
						movil = e[1];
					}
					if (movil != null){
						System.out.println("C&W -> retornando movil = "+movil);
						return movil;
					}
				}
			}
		}
		
		if(operador == Operador.DIGICEL_PANAMA){
			for (String key: Propiedades.HEADER_FONO){
				String msisdn = request.getHeader(key);
				if (msisdn != null && msisdn.contains("MSISDN-")){
					return msisdn.replace("MSISDN-", "");
				}
			}
		}
		
		for (String key : Propiedades.HEADER_FONO) {
			String fon = request.getHeader(key);
			if(fon!=null) 
				return fon.trim();
		}
		
		//si no hubo exito anteriormente, tengo que buscarlo en la cookie msisdn-entel
		String fono = getNumeroTelefonoEntel(request);
		return fono;
	}
	
	/**
	 * FakeRequest variant. Its first special case decodes the first non-null header inside the
	 * loop, and the final fallback parses the raw Cookie header instead of cookie objects.
	 */
	public static String getTelefono(FakeRequest request) {
		if(getOperador(request)== Operador.TIGO_COLOMBIA){
			for (String key : Propiedades.HEADER_FONO) {
				String fon = request.getHeader(key);
				if(fon!=null){
					fon = fon.substring(fon.indexOf(" ")).trim();

					String fonoDecodificado = "";
					char[] charArray = fon.toCharArray();
					for (int i = 1; i < charArray.length; i+=2) {
						fonoDecodificado += charArray[i];
					}
					fon = fonoDecodificado;
					return fon;
				}
			}
		}
		
		if(getOperador(request) == Operador.CABLEANDWIRELESS_PANAMA){
			for (String key: Propiedades.HEADER_FONO){
				String msisdn = request.getHeader(key);
				if (msisdn != null){
					String movil = null;
					String[] e = msisdn.split(" ");
					if (e.length > 1){
						System.out.println("C&W -> "+e[0]+" == "+e[1]);
						movil = e[1];
					}
					if (movil != null){
						System.out.println("C&W -> retornando movil = "+movil);
						return movil;
					}
				}
			}
		}
		
		if(getOperador(request) == Operador.DIGICEL_PANAMA){
			for (String key: Propiedades.HEADER_FONO){
				String msisdn = request.getHeader(key);
				if (msisdn != null && msisdn.contains("MSISDN-")){
					return msisdn.replace("MSISDN-", "");
				}
			}
		}
		
		for (String key : Propiedades.HEADER_FONO) {
			String fon = request.getHeader(key);
			if(fon!=null) 
				return fon.trim();
		}
		
		//si no hubo exito anteriormente, tengo que buscarlo en la cookie msisdn
		String cookie = request.getHeader("Cookie");
		if(cookie==null || cookie.indexOf("msisdn=")<0) return null;
		
		// The value runs from just after "msisdn=" (7 characters) to the next semicolon or the end
		// of the header, and only odd positions are kept. So "msisdn=a1b2; k=v" gives "a1b2" and
		// then "12".
		int i = cookie.indexOf("msisdn=");
		int j = cookie.indexOf(";",i);
		if (j < 0) j = cookie.length();
		
		String movilCodificado = cookie.substring(i+7, j);
		String movil = "";
		char[] chars = movilCodificado.toCharArray();
		for(int k = 0; k<chars.length; k++){
			char c = chars[k];
			if(k%2 != 0) movil+=c;
		}
		return movil;
	}

	/**
	 * Extracts the file name before ".xml" from the profile header, so "a/b/Model.xml" becomes
	 * "Model". A missing header, or one without ".xml", throws inside the try and yields null.
	 */
	public static String getWapProfileUserAgent(HttpServletRequest request) {
		try {
			String wapProfile = getWapProfile(request);
			wapProfile = wapProfile.substring(0, wapProfile.indexOf(".xml"));
			wapProfile = wapProfile.substring(wapProfile.lastIndexOf("/")+1);
			return wapProfile;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Same extraction for a FakeRequest, with the same null result on any failure.
	 */
	public static String getWapProfileUserAgent(FakeRequest request) {
		try {
			String wapProfile = getWapProfile(request);
			wapProfile = wapProfile.substring(0, wapProfile.indexOf(".xml"));
			wapProfile = wapProfile.substring(wapProfile.lastIndexOf("/")+1);
			return wapProfile;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Reads HEADER_WapProfile, falling back to HEADER_Profile; null when neither is present.
	 */
	public static String getWapProfile(HttpServletRequest request) {
		try {
			String wapProfile = request.getHeader(Propiedades.HEADER_WapProfile);
			if(wapProfile==null) 
				wapProfile = request.getHeader(Propiedades.HEADER_Profile);
			return wapProfile;
		} catch (Exception e) {
			return null;
		}
	}
	public static String getWapProfile(FakeRequest request) {
		try {
			String wapProfile = request.getHeader(Propiedades.HEADER_WapProfile);
			if(wapProfile==null) 
				wapProfile = request.getHeader(Propiedades.HEADER_Profile);
			return wapProfile;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Uses the HEADER_IP value only when it is present and the direct peer is a loopback,
	 * site-local or link-local address; otherwise returns getRemoteAddr. The header value may be a
	 * comma-separated chain, which getOperador splits.
	 */
	public static String getIp(HttpServletRequest request) {
		String ipx = request.getHeader(Propiedades.HEADER_IP);
		if(ipx==null || !esProxyLocal(request.getRemoteAddr())) ipx = request.getRemoteAddr();
		return ipx;
	}
	/**
	 * Same rule as the servlet version, applied to a FakeRequest.
	 */
	public static String getIp(FakeRequest request) {
		String ipx = request.getHeader(Propiedades.HEADER_IP);
		if(ipx==null || !esProxyLocal(request.getRemoteAddr())) ipx = request.getRemoteAddr();
		return ipx;
	}

	/**
	 * x-forwarded-for solo se acepta si la peticion llega desde un proxy de esta maquina o de la red
	 * interna; de otro modo cualquier cliente podria hacerse pasar por un operador.
	 */
	private static boolean esProxyLocal(String ip) {
		try {
			// For a literal address, getByName only checks its format; a value it cannot parse or
			// resolve counts as not local.
			InetAddress direccion = InetAddress.getByName(ip);
			return direccion.isLoopbackAddress() || direccion.isSiteLocalAddress() || direccion.isLinkLocalAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	/**
	 * Finds the first cookie named Propiedades.COOKIE_FONO_ENTEL and keeps the characters at odd
	 * indexes of its value, so "a1b2c3" becomes "123". Returns null when there are no cookies or
	 * none has that name.
	 */
	private static String getNumeroTelefonoEntel(HttpServletRequest request) {
		String fono = null;
		Cookie[] cookies = request.getCookies();
		if(cookies==null) return null;
		for (Cookie cooky : cookies) {
			if(cooky.getName().equals(Propiedades.COOKIE_FONO_ENTEL)){
				fono = cooky.getValue();
				break;
			}
		}
		if(fono!=null){
			String fonoDecod = "";
			for (int i = 1; i < fono.length(); i+=2) {
				fonoDecod += fono.charAt(i);
			}
			fono = fonoDecod;
		}
		return fono;
	}
	
	/**
	 * Delegates escaping to WMLEscape.safeString.
	 */
	public static String safeString(String target){
		return WMLEscape.safeString(target);
	}

}
