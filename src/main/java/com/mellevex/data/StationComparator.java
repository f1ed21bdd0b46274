/*
 * Compares strings by length first, so "9" sorts before "10"; equal lengths fall back to
 * String.compareTo.
 */
package com.mellevex.data;

import java.util.Comparator;

class StationComparator implements Comparator {

    final RouteMapImpl network;

    StationComparator(RouteMapImpl routeMap) {
        network = routeMap;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        // Casts both arguments to String, so other element types throw ClassCastException.
        return compareStrings((String) obj, (String) obj1);
    }

    // Orders by length first, then lexicographically
    public int compareStrings(String s, String s1) {
        return s.length() <= s1.length() ? s.length() < s1.length() ? -1 : s.compareTo(s1) : 1;
    }
}
