/*
 * Two-valued result of RouteMap2.getRelation between two station indices.
 */
package com.mellevex.data;

public enum RelationType {

    DIFFERENT,
    SAME;
}
