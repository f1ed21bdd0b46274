/*
 * Alignment tag carried by a RoutePoint, which defaults to NORMAL when none is given.
 */
package com.mellevex.smrt.model;

public enum Alignment {
    NORMAL, LEFT, MIDDILE, RIGHT
}
