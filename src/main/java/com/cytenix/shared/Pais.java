package com.cytenix.shared;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Per country: numeric id, short code, time zone, dialing prefix and number of digits kept after
 * the prefix. -1 means that length is not used.
 */
public enum Pais implements Serializable {

	CHILE             (1, "cl", TimeZone.getTimeZone("America/Santiago"), "569", 8),
	PERU              (2, "pe", TimeZone.getTimeZone("America/Lima"), "51", 9),
	ECUADOR           (3, "ec", TimeZone.getTimeZone("America/Guayaquil"), "593", 9),
	COLOMBIA          (4, "co", TimeZone.getTimeZone("America/Bogota"), "57", 10),
	ARGENTINA         (5, "ar", TimeZone.getTimeZone("America/Buenos_Aires"), "54", -1),
	GUATEMALA         (6, "gt", TimeZone.getTimeZone("America/Guatemala"), "502", 8),
	PANAMA            (7, "pa", TimeZone.getTimeZone("America/Panama"), "507", 8),
	EL_SALVADOR       (8, "sv", TimeZone.getTimeZone("America/El_Salvador"), "503", 8),
	HONDURAS          (9, "hn", TimeZone.getTimeZone("America/Tegucigalpa"), "504", 8),
	NICARAGUA         (10, "ni", TimeZone.getTimeZone("America/Managua"), "505", 8),
	PARAGUAY          (11, "py", TimeZone.getTimeZone("America/Asuncion"), "595", 9),
	BOLIVIA           (12, "bo", TimeZone.getTimeZone("America/La_Paz"), "591", 8),
	REPUBLICA_DOMINICANA (13, "rd", TimeZone.getTimeZone("America/Santo_Domingo"), "18", 9),
	COSTA_RICA        (14, "cr", TimeZone.getTimeZone("America/Costa_Rica"), "506", 8),
	TANZANIA          (15, "tz", TimeZone.getTimeZone("Africa/Dar_es_Salaam"), "255", 9),
	
	
	/**
	 * Waulandia no es un país oficialmente.
	 */
	WAULANDIA         (-1, "wl", TimeZone.getTimeZone("UTC"), "WAU", -1),
	/**
	 * Has the same id -1 as WAULANDIA, and getPorId returns WAULANDIA first.
	 */
	DESCONOCIDO       (-1, "none", TimeZone.getTimeZone("UTC"), "XXX", -1);

	private int id;
	private String codigo;
	private TimeZone timeZone;
	private String prefijo;
	private int largoSinPrefijo;

	private Pais(int id, String codigo, TimeZone timeZone, String prefijo, int largoSinPrefijo) {
		this.id = id;
		this.codigo = codigo;
		this.timeZone = timeZone;
		this.prefijo = prefijo;
		this.largoSinPrefijo = largoSinPrefijo;
	}

	public int getId() { return id; }

	public String getCodigo() { return codigo; }
	
	public TimeZone getTimeZone() { return timeZone; }
	
	public String getPrefijo() { return prefijo; }

	public int getLargoSinPrefijo() { return largoSinPrefijo; }

	/**
	 * Example for CHILE: 8 digits plus the 3-character prefix gives 11.
	 */
	public int getLargoTotal() { return largoSinPrefijo + prefijo.length(); }

	/**
	 * Returns the first country in declaration order with this id, or null.
	 */
	public static Pais getPorId(int id) {
		for (Pais pais : Pais.values())
			if (pais.getId() == id)
				return pais;
		
		return null;
	}
	
	public static Pais getPorCodigo(String codigo) {
		for (Pais pais : Pais.values())
			if (pais.getCodigo().equals(codigo))
				return pais;
		
		return null;
	}
	
    /**
     * Returns the first country whose prefix starts the number, so declaration order decides
     * between overlapping prefixes. It returns null when no prefix matches.
     */
    public static Pais getPorMovil(String ani) {
    	try {
	        for (Pais pais : Pais.values())
	            if (ani.startsWith(pais.getPrefijo()))
	                return pais;
	
	        return null;
		} catch(Throwable e) {
			e.printStackTrace();
			return null;
		}
    }

	/**
	 * Retorna el ANI con el prefijo del país y el número de dígitos valido.
	 * @param ani Número, se eliminan espacios al borde y signos '+'
	 * @return Número estandarizado según país
	 */
	public String getAniCanonizado(String ani) {
		// A null number gives null. After trimming, every '+' is removed, not just a leading one.
		if (ani == null)
			return null;

		String movil = ani.trim().replaceAll("\\+", "");

		switch (this) {
			case CHILE:
			case PERU:
			case COLOMBIA:
			case GUATEMALA:
			case PANAMA:
			case EL_SALVADOR:
			case HONDURAS:
			case NICARAGUA:
			case PARAGUAY:
			case BOLIVIA:
			case REPUBLICA_DOMINICANA:
			case COSTA_RICA:
			case TANZANIA:
				// Keeps the last digits and adds the prefix. For CHILE, "56912345678" keeps
				// "12345678" and gives "56912345678". A number that is too short gives null.
				String numero = substring(movil);
				return numero != null ? getPrefijo() + numero : null;
			case ECUADOR:
				return getAniCanonizadoEcuatoriano(movil);
			case ARGENTINA:
				return getAniCanonizadoArgentino(movil);
			case WAULANDIA:
				return movil;
			// DESCONOCIDO falls here and throws.
			default:
				throw new RuntimeException("El pais no existe.");
		}
	}

	/**
	 * Keeps the trailing largoSinPrefijo characters. It returns null for null or for input shorter
	 * than that.
	 */
	private String substring(String movil) {
		if (movil == null || movil.length() < largoSinPrefijo)
			return null;

		return movil.substring(movil.length() - largoSinPrefijo);
	}

	/**
	 * Canonizado de número ecuatoriano.
	 * Los números que empiezan con 074 o 075 se convierten a 59399 seguido del resto del número.
	 * @param ani: Número sin caracteres no numéricos
	 * @return Número estandarizado según país
	 */
	private String getAniCanonizadoEcuatoriano(String ani) {
		// Example: "0751234567" becomes "59399" followed by "1234567".
		if (ani.startsWith("074") || ani.startsWith("075")) {
			System.out.println("WARN[ECUADOR] ANI RARO: " + ani);
			return "59399" + ani.substring(3);
		}

		String movil = substring(ani);

		return movil != null ? "593" + movil : null;
	}

	/**
	 * Canonizado de número argentino, a partir de los ultimos 10 dígitos; un "15" inicial se reemplaza
	 * por el código de área que lo antecede o, si no hay uno válido, por "11".
	 * @param ani Número sin caracteres no numéricos.
	 * @return Número estandarizado con prefijo 54, o null si tiene menos de 10 dígitos.
	 */
	private String getAniCanonizadoArgentino(String ani) {
		String numeroParaRetornar = null;
		// Example: "0111512345678" has the last 10 digits "1512345678", and the text before them
		// is "011". Without the zeros that text is "11", so the result is "541112345678".
		if (ani.length() < 10)
			return null;
		String ultimos = ani.substring(ani.length() - 10);

		try {
			if (ultimos.startsWith("15")) {
				String primeros = ani.substring(0, ani.indexOf(ultimos));
				// Every "54" in the leading part is removed, not only a leading country code.
				primeros = primeros.replace("54", "");
				while (primeros.startsWith("0"))
					primeros = primeros.substring(1);

				if (primeros.length() > 0) {
					String numero = primeros + ultimos.substring(2);

					if (numero.length() != 10)
						System.out.println("Numero raro:" + ani);
					else
						numeroParaRetornar = numero;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// If no valid area code is found, the last 10 digits are used as they are.
		if (numeroParaRetornar == null)
			numeroParaRetornar = ultimos;

		// A "15" still at the start is replaced by "11".
		if (numeroParaRetornar.startsWith("15"))
			numeroParaRetornar = "11" + numeroParaRetornar.substring(2);

		return "54" + numeroParaRetornar;
	}


	/**
	 * Convierte un número en formato antiguo al formato actual. Solo implementado para PERU.
	 */
	public String convertToNewFormat(String movilOldStyle) {
		// Only PERU converts, using the same canonical form as getAniCanonizado. Every other
		// country throws.
		switch (this) {
			case PERU:
				return  getAniCanonizado(movilOldStyle);
			case CHILE:
			case ECUADOR:
			case COLOMBIA:
			case GUATEMALA:
			case PANAMA:
			case EL_SALVADOR:
			case HONDURAS:
			case NICARAGUA:
			case PARAGUAY:
			case BOLIVIA:
			case REPUBLICA_DOMINICANA:
			case COSTA_RICA:
			case TANZANIA:
			case ARGENTINA:
			case WAULANDIA:
			default:
				throw new RuntimeException("El pais solicitado no implementa este metodo.");
		}
	}

	public static void main(String[] args) {
		String canonizado = ECUADOR.getAniCanonizado("59355322404");
		System.out.println("canonizado = " + canonizado);

		canonizado = CHILE.getAniCanonizado("55322404");
		System.out.println("canonizado = " + canonizado);

		canonizado = ECUADOR.getAniCanonizado("0755322404");
		System.out.println("canonizado = " + canonizado);
	}
}
