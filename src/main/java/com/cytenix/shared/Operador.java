/*
 * Catalog of mobile operators, each tagged with two numeric ids and its Pais, with lookups that
 * map either id back to a constant. Both lookups scan values() in declaration order and return the
 * first match, or null when nothing matches. The two id columns are separate numbering schemes and
 * must not be mixed: id 6 resolves to CLARO_CHILE by idBD but to DUMMY by idGMM.
 */
package com.cytenix.shared;

import java.io.Serializable;

public enum Operador implements Serializable {

	/**
	 * For several entries the two ids differ (TIGO_COLOMBIA is 4 by idBD and 13 by idGMM), so
	 * callers must pass the kind of id the lookup expects.
	 */
	ENTEL                          (1,  1, Pais.CHILE),
	MOVISTAR_CHILE                 (2,  2, Pais.CHILE),
	TIGO_COLOMBIA                  (4,  13, Pais.COLOMBIA),
	CLARO_CHILE                    (6,  4, Pais.CHILE),
	CLARO_PERU                     (7,  5, Pais.PERU),
	MOVISTAR_PERU                  (8,  7, Pais.PERU),
	MOVISTAR_ECUADOR               (9,  8, Pais.ECUADOR),
	ALEGRO                         (10, 9, Pais.ECUADOR),
	PORTA                          (11, 11, Pais.ECUADOR),
	MOVISTAR_ARGENTINA             (12, 12, Pais.ARGENTINA),
	COMCEL                         (14, 14, Pais.COLOMBIA),
	MOVISTAR_COLOMBIA              (15, 15, Pais.COLOMBIA),
	CLARO_ARGENTINA                (16, 16, Pais.ARGENTINA),
	TIGO_GUATEMALA                 (18, 18, Pais.GUATEMALA),
	CLARO_ECUADOR                  (19, 19, Pais.ECUADOR),
	CLARO_GUATEMALA                (20, 20, Pais.GUATEMALA),
	MOVISTAR_PANAMA                (21, 21, Pais.PANAMA),
	TIGO_HONDURAS                  (22, 22, Pais.HONDURAS),
	CABLEANDWIRELESS_PANAMA        (23, 23, Pais.PANAMA),
	DIGICEL_PANAMA                 (24, 24, Pais.PANAMA),
	VTR_CHILE                      (25, 25, Pais.CHILE),
	NEXTEL_CHILE                   (26, 26, Pais.CHILE),
	NEXTEL_PERU                    (27, 27, Pais.PERU),
	MOVISTAR_GUATEMALA             (28, 28, Pais.GUATEMALA),
	TIGO_SALVADOR                  (29, 29, Pais.EL_SALVADOR),
	CLARO_SALVADOR                 (30, 30, Pais.EL_SALVADOR),
	MOVISTAR_SALVADOR              (31, 31, Pais.EL_SALVADOR),
	CLARO_HONDURAS                 (32, 32, Pais.HONDURAS),
	MOVISTAR_NICARAGUA             (33, 33, Pais.NICARAGUA),
	CLARO_NICARAGUA                (34, 34, Pais.NICARAGUA),
	CLARO_PANAMA                   (35, 35, Pais.PANAMA),
	DIGICEL_SALVADOR               (36, 36, Pais.EL_SALVADOR),
	TIGO_PARAGUAY                  (37, 37, Pais.PARAGUAY),
	CLARO_REPUBLICA_DOMINICANA     (38, 38, Pais.REPUBLICA_DOMINICANA),
	VIRGIN_CHILE                   (39, 39, Pais.CHILE),
	TIGO_BOLIVIA                   (40, 40, Pais.BOLIVIA),
	ICE_COSTA_RICA                 (41, 41, Pais.COSTA_RICA),
	TIGO_TANZANIA                  (42, 42, Pais.TANZANIA),
	TRICOM_REPUBLICA_DOMINICANA    (43, 43, Pais.REPUBLICA_DOMINICANA),
	ORANGE_REPUBLICA_DOMINICANA    (44, 44, Pais.REPUBLICA_DOMINICANA),
	/**
	 * These three share idBD -1, which getOperadorPorIdBD rejects up front, so none of them can be
	 * found by idBD; DUMMY and WAU_DE_WAULANDIA can be found only through idGMM 6 and 3.
	 */
	DESCONOCIDO                    (-1, -1, Pais.DESCONOCIDO),
	DUMMY                          (-1, 6, Pais.CHILE),
	WAU_DE_WAULANDIA               (-1, 3, Pais.WAULANDIA);

	private int idBD;
	private int idGMM;
	private Pais pais;

	Operador(int idBD, int idGMM, Pais pais) {
		this.idBD = idBD;
		this.idGMM = idGMM;
		this.pais = pais;
	}

	/**
	 * @return id en tabla BD operadoras.
	 */
	public int getIdBD() { return idBD; }

	public int getIdGMM() { return idGMM; }

	public Pais getPais() { return pais; }

	/**
	 * Returns null for -1 and for any id not in the table; no two constants share an idBD other
	 * than -1, so the first match is the only one.
	 */
	public static Operador getOperadorPorIdBD(int id) {
		if (id == -1) // -1 no identifica a ningun operador
			return null;

		for (Operador o : Operador.values()) {
			if (o.getIdBD() == id)
				return o;
		}

		return null;
	}

	/**
	 * Same scan over idGMM; DESCONOCIDO is the only constant with idGMM -1.
	 */
	public static Operador getOperadorPorIdGMM(int id) {
		if (id == -1) // -1 no identifica a ningun operador
			return null;

		for (Operador o : Operador.values()) {
			if (o.getIdGMM() == id)
				return o;
		}

		return null;
	}
}
