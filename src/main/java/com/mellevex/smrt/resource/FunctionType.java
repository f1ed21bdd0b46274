/*
 * Ordinal order indexes the labels that FunctionResolver reads from function_entries.
 */
package com.mellevex.smrt.resource;

public enum FunctionType {
    PATH_SEARCH,
    ARRIVAL_INFO,
    STATION_INFO,
    MAP_VIEW;
}
