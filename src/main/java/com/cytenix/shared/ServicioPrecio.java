/*
 * Holds a service and a price as strings; toString joins them with the slash that the one-text
 * constructor splits on.
 */
package com.cytenix.shared;

import java.io.Serializable;

public class ServicioPrecio implements Serializable {

    private static final long serialVersionUID = -7329953236868743332L;

    String servicio;
    String precio;

    public ServicioPrecio(String servicio, String precio) {
        this.servicio = servicio.trim();
        this.precio = precio.trim();
    }

    /**
     * Splits on every slash and keeps parts 0 and 1, so "a/b/c" gives service "a" and price "b".
     */
    public ServicioPrecio(String servicioPrecio) {
        this.servicio = servicioPrecio.trim().split("/")[0];
        this.precio = servicioPrecio.trim().split("/")[1];
    }

    public String getServicio() { return servicio; }

    public String getPrecio() { return precio; }

    public String toString() {
        return servicio + "/" + precio;
    }
}
