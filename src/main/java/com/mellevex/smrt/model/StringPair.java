/*
 * Holds two strings returned by getFirst and getSecond. The fields are package-private, not final,
 * and may be null.
 */
package com.mellevex.smrt.model;

public class StringPair {
    String first;
    String second;
    
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
    
    public String getFirst() {
        return first;
    }
    
    public String getSecond() {
        return second;
    }
}
