/*
 * Holds one numbered, named week as its Monday and Friday dates for a country, and steps to the
 * neighbouring weeks. anterior and siguiente build a Calendar in the country's time zone, move off
 * this week's edge dates, and ask DateUtil.getSemanaDel for the week containing the resulting day.
 */
package com.cytenix.shared.util;

import com.cytenix.shared.Pais;

import java.util.Calendar;
import java.util.Date;

public class Semana {

    int id;
    String nombre;
    Date lunes;
    Date viernes;
    Pais pais;

    public Semana(int id, Date lunes, Date viernes, String nombre, Pais pais) {
        this.id = id;
        this.nombre = nombre;
        this.lunes = lunes;
        this.viernes = viernes;
        this.pais = pais;
    }

    /**
     * Asks for the week that contains the day before lunes, which lies outside this week.
     */
    public Semana anterior() {
        Calendar calendar = Calendar.getInstance(pais.getTimeZone());

        calendar.setTime(lunes);
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        // Calendar.MONTH is zero-based, so the +1 passes a 1–12 month.
        return DateUtil.getSemanaDel(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                pais);
    }

    public Semana siguiente() {
        Calendar calendar = Calendar.getInstance(pais.getTimeZone());

        calendar.setTime(viernes);
        // From a Friday, three days on gives the next Monday. For example, Friday the 5th becomes
        // Monday the 8th.
        calendar.add(Calendar.DAY_OF_YEAR, +3);// lunes siguiente

        return DateUtil.getSemanaDel(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                pais);
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public Date getLunes() {
        return lunes;
    }

    public Date getViernes() {
        return viernes;
    }

    @Override
    public String toString() {
        return "Semana{" +
                "id=" + id +
                ", nombre='" + nombre + '\'' +
                '}';
    }

    /**
     * Equality and hashCode both use only id, so two weeks with the same id are equal whatever
     * their dates or country.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Semana semana = (Semana) o;

        if (id != semana.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
