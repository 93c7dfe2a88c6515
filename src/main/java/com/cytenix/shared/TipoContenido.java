/*
 * Content types keyed by numeric id; getPorId scans values() linearly and returns null for
 * unmatched ids.
 */
package com.cytenix.shared;

import java.io.Serializable;

public enum TipoContenido implements Serializable{

    MONOFONICO(1),
    LOGO(2),
    PROTECTOR(3),
    FONDO(4),
    POLIFONICO(5),
    REALTONE(6),
    JUEGO(7),
    BUZON(8),
    ANIMACION(9),
    TEMA(10),
    VIDEO(11),
    NOTICIA(12),
    NOVEDAD(13),
    TOP(14),
    COMICS(15),
    JAVA(16),
    BACKTONE(17),
    SMS(18),
    MMS(19),
    WAPPUSH(20),
    COBROxEVENTO(21),
    TRAFICO(22),
    /**
     * Ids 23 and 24 are unused, so getPorId returns null for them, as for any id outside 1 to 22
     * and 25.
     */
    FULLTRACK(25);

    private int id;

    private TipoContenido(int id) {
        this.id = id;
    }

    public int getId() { return id; }

    public static TipoContenido getPorId(int id) {
        for (TipoContenido tc : TipoContenido.values()) {
            if (tc.getId() == id)
                return tc;
        }

        return null;
    }
}
