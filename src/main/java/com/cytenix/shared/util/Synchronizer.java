/*
 * Tracks which id currently holds each movil key so that two ids cannot hold the same key at once.
 * conflict() claims a free key or reports a clash, and letGo() releases the key and folds how long
 * it was held into min, max and average statistics. Both methods lock one static mutex. The other
 * methods read the maps and counters for monitoring.
 */
package com.cytenix.shared.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class Synchronizer  {

    /**
     * Being static, this one lock is shared by every Synchronizer instance, even though each
     * instance has its own maps.
     */
    private static final Object mutex = new Object();
    private Hashtable<String, String> sincronizacion = new Hashtable<String, String>();
    private Hashtable<String, Long> tiempos = new Hashtable<String, Long>();
    private long timeMIN = Long.MAX_VALUE;
    private long timeMAX = Long.MIN_VALUE;
    private long timeAVG = 0;
    private long timeAVGcount = 0;
    private int conflicts = 0;

    /**
     * Returns false when the key was free, in which case it claims the key and records the start
     * time, or when the same id already holds it. Otherwise it counts a conflict, sleeps a random
     * 0–999 ms outside the lock, and returns true.
     */
    public boolean conflict(String movil, String id) {

        synchronized (mutex) {
            String value = sincronizacion.get(movil);
            if(value == null) {
                sincronizacion.put(movil, id);
                tiempos.put(movil, System.currentTimeMillis());
                return false;
            } else if(value.equals(id)) {
                return false;
            }
            conflicts++;
        }

        //sleep 0-1000 milis
        try {Thread.sleep((long)(Math.random()*1000));
        } catch (InterruptedException e) { Thread.currentThread().interrupt(); }

        return true;

    }


    /**
     * Locks the same static mutex that conflict() uses, so a release and a new claim never mix.
     */
    public void letGo(String movil) {
        synchronized (mutex) {
            sincronizacion.remove(movil);
            Long start = tiempos.get(movil);
            tiempos.remove(movil);
            if(start != null ) {
                long demora = System.currentTimeMillis() - start;
                if(demora < timeMIN) timeMIN = demora;
                if(demora > timeMAX) timeMAX = demora;
                // A running average kept in whole milliseconds that truncates at each step. With
                // holds of 100 and then 51, the average goes from 100 to (100*1+51)/2 = 75.
                timeAVG = (timeAVG * timeAVGcount + demora) / (timeAVGcount+1);
                timeAVGcount++;
            }
        }
    }

    public long getTimeMIN() {
        return timeMIN;
    }

    public long getTimeMAX() {
        return timeMAX;
    }

    public long getTimeAVG() {
        return timeAVG;
    }

    public int getHashSize() {
        return sincronizacion.size();
    }

    public int getConflicts() {
        return conflicts;
    }

    /**
     * Returns the age in milliseconds of the longest-held key, or 0 when nothing is held.
     */
    public long oldestInHash() {
        Set<String> moviles = tiempos.keySet();
        long tiempo = 0;
        synchronized (tiempos) {
            Iterator<String> iterator = moviles.iterator();
            while (iterator.hasNext()) {
                String movil = iterator.next();
                Long milis = tiempos.get(movil);
                if (System.currentTimeMillis() - milis > tiempo) {
                    tiempo = System.currentTimeMillis() - milis;
                }
            }

        }
        return tiempo;
    }

    /**
     * Copies the keys into a new set, so the caller gets a snapshot that later claims and releases
     * do not change.
     */
    public Set<String> getCurrentKeys() {

        Set<String> moviles = sincronizacion.keySet();
        Set<String> current = new HashSet<String>();
        synchronized (sincronizacion) {
            Iterator<String> iterator = moviles.iterator();
            while (iterator.hasNext()) {
                String movil = iterator.next();
                current.add(movil);
            }
        }
        return current;
    }


}
