/*
 * Immutable record of a phone's WAP capabilities: brand, model, user agent, supported media with
 * and without DRM, wallpaper and video sizes, WAP version and audio formats. Nested enums model
 * each capability, and their lookup methods turn strings such as "1.2" or "176x144" into
 * constants, returning null for anything unknown. The constructor fills every field once, and only
 * getters follow. Equality and hashing use the user agent alone.
 */
package com.cytenix.shared.wap;

import java.util.List;

@Deprecated
public class Telefono {

    @Deprecated
    public enum Medio {POLIFONICO, TRUETONE, IMAGEN, ANIMACION, VIDEO, FULLTRACK}

    @Deprecated
    public enum Wap {_1_0, _1_1, _1_2, _2_0, XHTML;

        /**
         * The string must be non-null, since equals is called on it. No string maps to XHTML, and
         * any unmatched version gives null.
         */
        public static Wap getPorString(String wap) {
            if (wap.equals("1.0")) return _1_0;
            if (wap.equals("1.1")) return _1_1;
            if (wap.equals("1.2")) return _1_2;
            if (wap.equals("2.0")) return _2_0;
            return null;
        }}

    @Deprecated
    public enum TamanoVideo {
        /**
         * Each constant stores its width and height, and getPorDimensiones expects the same values
         * written as "widthxheight".
         */
        SQCIF(128,96), QCIF(176,144), CIF(352,288), VGA(640,480), _4CIF(704,576);
        int width;
        int height;
        @Deprecated
        TamanoVideo(int width, int height) {
            this.width = width;
            this.height = height;
        }
        @Deprecated
        public static TamanoVideo getPorDimensiones(String dimensiones) {
            if (dimensiones.equals("128x96")) return SQCIF;
            if (dimensiones.equals("176x144")) return QCIF;
            if (dimensiones.equals("352x288")) return CIF;
            if (dimensiones.equals("640x480")) return VGA;
            if (dimensiones.equals("704x576")) return _4CIF;
            return null;
        }

        @Deprecated
        public int getWidth() {
            return width;
        }

        @Deprecated
        public int getHeight() {
            return height;
        }
    }

    @Deprecated
    public enum TamanoFondo {S, M, T, T2, G, G2;
        /**
         * Uses the same "widthxheight" format as TamanoVideo. "176x144" maps to G2 here and to
         * QCIF there.
         */
        public static TamanoFondo getPorDimensiones(String dimensiones) {
            if (dimensiones.equals("128x128")) return S;
            if (dimensiones.equals("128x160")) return M;
            if (dimensiones.equals("101x80")) return T;
            if (dimensiones.equals("96x65")) return T2;
            if (dimensiones.equals("176x208")) return G;
            if (dimensiones.equals("176x144")) return G2;
            return null;
        }
    }

    @Deprecated
    public enum TipoFullTrack {
        /**
         * ACC and ACCPLUS share a MIME type, so getMimeType alone cannot tell them apart.
         */
        AMR("audio/amr"),
        MP3("audio/mpeg"),
        ACC("audio/mp4"),
        ACCPLUS("audio/mp4");
        String mimeType;

        TipoFullTrack(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    @Deprecated
    public enum TipoTruetone {
        /**
         * Several constants share a MIME type (AMR and AMR_DD, AWB and AWBLR, MP3 and MP3_DD), so
         * the constant, not the MIME type, identifies the format.
         */
        AMR("audio/amr"),
        AMR_DD("audio/amr"),
        AWB("audio/amr-wb"),
        AWBLR("audio/amr-wb"),
        MP3("audio/mpeg"),
        MP3_DD("audio/mpeg");
        String mimeType;

        TipoTruetone(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    // no permitimos que los campos sean modificados una vez creada la instancia
    private String marca;
    private String modelo;
    private String userAgent;
    private TamanoFondo tamanoFondo;
    private List<Medio> medios;
    private List<Medio> mediosDRM;
    private Wap wap;
    private TamanoVideo tamanoVideo;
    private TipoTruetone tipoTruetone;
    private TipoFullTrack tipoFullTrack;

    /**
     * The lists are kept as passed, so getMedios and getMediosDRM return the caller's own list
     * objects.
     */
    @Deprecated
    public Telefono(String userAgent, String marca, String modelo, List<Medio> medios, List<Medio> mediosDRM, TamanoFondo tamanoFondo, TamanoVideo tamanoVideo, Wap wap,
                    TipoTruetone tipoTruetone, TipoFullTrack tipoFullTrack) {
        this.userAgent = userAgent;
        this.marca = marca;
        this.modelo = modelo;
        this.tamanoFondo = tamanoFondo;
        this.medios = medios;
        this.wap = wap;
        this.tamanoVideo = tamanoVideo;
        this.mediosDRM = mediosDRM;
        this.tipoTruetone = tipoTruetone;
        this.tipoFullTrack = tipoFullTrack;
    }

    @Deprecated
    public String getUserAgent() {
        return userAgent;
    }

    @Deprecated
    public List<Medio> getMedios() {
        return medios;
    }

    @Deprecated
    public TipoTruetone getTipoTruetone() {
        return tipoTruetone;
    }

    @Deprecated
    public TipoFullTrack getTipoFullTrack() {
        return tipoFullTrack;
    }

    @Deprecated
    public Wap getWap() {
        return wap;
    }

    @Deprecated
    public TamanoVideo getTamanoVideo() {
        return tamanoVideo;
    }

    @Deprecated
    public List<Medio> getMediosDRM() {
        return mediosDRM;
    }

    @Deprecated
    public String getMarca() {
        return marca;
    }

    @Deprecated
    public String getModelo() {
        return modelo;
    }

    @Deprecated
    public TamanoFondo getTamanoFondo() {
        return tamanoFondo;
    }

    @Override
    @Deprecated
    public String toString() {
        return "Telefono{" +
                "userAgent='" + userAgent + '\'' +
                ", marca=" + marca +
                ", modelo=" + modelo +
                ", tamanoFondo=" + tamanoFondo +
                ", medios=" + medios +
                ", mediosDRM=" + mediosDRM +
                ", wap=" + wap +
                ", tamanoVideo=" + tamanoVideo +
                ", tipoTruetone=" + tipoTruetone +
                ", tipoFulltrack=" + tipoFullTrack +
                '}';
    }

    @Deprecated
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Telefono telefono = (Telefono) o;

        // Only the user agent is compared. Two phones with the same user agent are equal even if
        // every other field differs, and two with null user agents are also equal.
        if (userAgent != null ? !userAgent.equals(telefono.userAgent) : telefono.userAgent != null) return false;

        return true;
    }

    @Deprecated
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, with 0 for a null user agent, so
        // equal phones always share a hash code.
        return userAgent != null ? userAgent.hashCode() : 0;
    }
}
