/*
 * A set that stores each element as both key and value of an ArrayMap, so lookups, adds and
 * removes go through the map's keys and iteration walks its key set. Merging another instance
 * copies that instance's whole backing map in one putAll instead of adding element by element.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class zza<E> extends AbstractSet<E> {
    private final ArrayMap<E, E> a;

    public zza() {
        a = new ArrayMap<>();
    }

    /**
     * Reports growth by comparing sizes before and after; elements already present are overwritten
     * by equal ones and leave the size unchanged.
     */
    public boolean a(zza<? extends E> other) {
        int countBeforeMerge = this.size();
        a.putAll((SimpleArrayMap<? extends E, ? extends E>) other.a);
        return this.size() > countBeforeMerge;
    }

    @Override
    public boolean add(E e) {
        if (a.containsKey(e)) {
            return false;
        }
        a.put(e, e);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Only another instance of this set gets the bulk map merge; any other collection is added
        // one element at a time.
        if (collection instanceof zza) {
            return a((zza<? extends E>) collection);
        } else {
            return super.addAll(collection);
        }
    }

    @Override
    public void clear() {
        a.clear();
    }

    @Override
    public boolean contains(Object o) {
        return a.containsKey(o);
    }

    @Override
    public Iterator<E> iterator() {
        return a.keySet().iterator();
    }

    @Override
    public boolean remove(Object o) {
        if (!a.containsKey(o)) {
            return false;
        }
        a.remove(o);
        return true;
    }

    @Override
    public int size() {
        return a.size();
    }
}
