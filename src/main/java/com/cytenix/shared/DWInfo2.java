package com.cytenix.shared;

import java.io.Serializable;

/**
 * Informacion para DW: tipo e id de producto, medio, medio interno y tipo e id de envio.
 * Los tipos de producto y de envio se guardan internamente como su id en texto.
 */
public class DWInfo2 implements Serializable {

    /**
     * Changing this value makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 3454522774081913446L;

    /**
     * Holds the text id of a TipoProducto, not the enum, so the serialized form carries plain
     * text.
     */
    private String dwTipoProducto;
    private int dwTipoProductoId;
    private int dwMedioId;
    private int dwInternoId;
    /**
     * Holds the text id of a TipoEnvio, not the enum, and may be null.
     */
    private String dwTipoEnvio;
    private int dwTipoEnvioId;

    /**
     * Constructor vacio para serializacion.
     */
    public DWInfo2() { }

    /**
     * Constructor principal de la clase.
     * @param dwTipoProducto enum de los tipos de productos permitidos, o null
     * @param dwTipoProductoId id del producto
     * @param dwMedioId id del medio
     * @param dwInternoId id del medio interno
     * @param dwTipoEnvio enum con los posibles tipos de envios, o null
     * @param dwTipoEnvioId id del tipo de envio
     */
    public DWInfo2(TipoProducto dwTipoProducto, int dwTipoProductoId, int dwMedioId, int dwInternoId, TipoEnvio dwTipoEnvio, int dwTipoEnvioId) {
        // A null enum is kept as a null id rather than failing.
        this.dwTipoProducto = dwTipoProducto == null ? null : dwTipoProducto.getId();
        this.dwTipoProductoId = dwTipoProductoId;
        this.dwMedioId = dwMedioId;
        this.dwInternoId = dwInternoId;
        this.dwTipoEnvio = dwTipoEnvio == null ? null : dwTipoEnvio.getId();
        this.dwTipoEnvioId = dwTipoEnvioId;
    }

    /**
     * Constructor de clase sin tipo de envio (null) ni id de envio (0).
     * @param dwTipoProducto enum de los tipos de productos permitidos, o null
     * @param dwTipoProductoId id del producto
     * @param dwMedioId id del medio
     * @param dwInternoId id del medio interno
     */
    public DWInfo2(TipoProducto dwTipoProducto, int dwTipoProductoId, int dwMedioId, int dwInternoId) {
        // A missing envio is stored as a null type and id 0.
        this(dwTipoProducto, dwTipoProductoId, dwMedioId, dwInternoId, null, 0);
    }

    /**
     * @return dwTipoProductoId
     */
    public int getDwTipoProductoId() {
        return dwTipoProductoId;
    }

    /**
     * @return dwMedioId
     */
    public int getDwMedioId() {
        return dwMedioId;
    }

    /**
     * @return dwInternoId
     */
    public int getDwInternoId() {
        return dwInternoId;
    }

    /**
     * @return dwTipoEnvio
     */
    public TipoEnvio getDwTipoEnvio() {
        // Maps the stored text back to the enum. It returns null when the text is null or matches
        // no TipoEnvio id, for example text set through createForServerPurposes.
        return TipoEnvio.getByTipoEnvio(dwTipoEnvio);
    }

    /**
     * @return dwTipoEnvioId
     */
    public int getDwTipoEnvioId() {
        return dwTipoEnvioId;
    }

    /**
     * @return dwTipoProducto
     */
    public TipoProducto getDwTipoProducto() {
        // Maps the stored text back to the enum. It returns null when the text is null or matches
        // no TipoProducto id.
        return TipoProducto.getByTipoProducto(dwTipoProducto);
    }

    /**
     * Creacion de un DWInfo2 a partir de los ids en texto del tipo de producto y del tipo de envio,
     * sin pasar por los enums TipoProducto y TipoEnvio.
     */
    public static DWInfo2 createForServerPurposes(String dwTipoProducto, int dwTipoProductoId, int dwMedioId, int dwInternoId, String dwTipoEnvio, int dwTipoEnvioId) {
        // The enums are passed as null and the raw texts are set afterwards, so values outside
        // both enums can be stored.
        DWInfo2 dwInfo2 = new DWInfo2(null, dwTipoProductoId, dwMedioId, dwInternoId, null, dwTipoEnvioId);
        dwInfo2.dwTipoProducto = dwTipoProducto;
        dwInfo2.dwTipoEnvio = dwTipoEnvio;
        return dwInfo2;
    }

    /**
     * Returns the stored text as is, even when getDwTipoProducto would return null for it.
     */
    public String getDwTipoProductoForServerPurposes() {
        return dwTipoProducto;
    }

    public String getDwTipoEnvioForServerPurposes() {
        return dwTipoEnvio;
    }

    /**
     * Nota: El dwTipoProducto y dwTipoEnvio se retornan como String en vez de TipoProducto y TipoEnvio.
     * @return objeto de esta clase, en forma de string
     */
    @Override
    public String toString() {
        return "DWInfo2{" +
                "dwTipoProducto='" + dwTipoProducto + '\'' +
                ", dwTipoProductoId=" + dwTipoProductoId +
                ", dwMedioId=" + dwMedioId +
                ", dwInternoId=" + dwInternoId +
                ", dwTipoEnvio='" + dwTipoEnvio + '\'' +
                ", dwTipoEnvioId=" + dwTipoEnvioId +
                '}';
    }

    public enum TipoProducto implements Serializable {
        TP_SUSCRIPCIONES  ("SUS"),
        TP_MEGAPROMO      ("MP"),
        TP_MINISITIOS     ("MS"),
        TP_TIENDAMUSICA   ("TM"),
        TP_PPUSH          ("PPUSH"),
        TP_REGALA         ("REGALA"),
        TP_IVR            ("IVR"),
        TP_ACA            ("ACA"),
        TP_TEST           ("TEST"),
        TP_TARJETA_VIRTUAL("TV"),
        TP_SMSCOLLECT     ("COLLECT"),
        TP_U              ("U");

        private String id;

        TipoProducto(String id) {
            this.id = id;
        }

        /**
         * Linear search in declaration order. A null or unknown id gives null because getId() is
         * never null. Ids must stay unique for the result to be unambiguous.
         */
        public static TipoProducto getByTipoProducto(String id) {
            for (TipoProducto tipoProducto : TipoProducto.values()) {
                if (tipoProducto.getId().equals(id)) {
                    return tipoProducto;
                }
            }

            return null;
        }

        public String getId() {
            return id;
        }
    }
    /**
     * "ACA" is also a TipoProducto id. The two lookups are separate, so the shared text does not
     * clash.
     */
    public enum TipoEnvio implements Serializable {
        TE_BROADCAST ("BC"),
        TE_ACA       ("ACA"),
        TE_BULK      ("BULK");

        private String id;

        TipoEnvio(String id) {
            this.id = id;
        }

        /**
         * A null or unknown id gives null.
         */
        public static TipoEnvio getByTipoEnvio(String id) {
            for (TipoEnvio tipoEnvio : TipoEnvio.values()) {
                if (tipoEnvio.getId().equals(id)) {
                    return tipoEnvio;
                }
            }

            return null;
        }

        public String getId() {
            return id;
        }
    }
}
