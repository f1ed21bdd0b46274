/*
 * Joins a Hashtable's entries into key=value pairs separated by '&', in the table's enumeration
 * order, without URL-encoding. Keys and values must be strings or the casts throw.
 */
package com.mellevex.smrt.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class QueryStringBuilder {

    public static String toQueryString(Hashtable info) {

        if (info.size() == 0) {
            return "";
        }

        StringBuffer queryString = new StringBuffer();
        Enumeration names = info.keys();
        while (names.hasMoreElements()) {
            // An ampersand goes before every pair but the first, giving, for example, a=1&b=2.
            queryString.append(queryString.length() == 0 ? "" : '&');

            String key = (String) names.nextElement();
            queryString.append(key).append('=').append((String) info.get(key));

        }
        return queryString.toString();
    }
}
