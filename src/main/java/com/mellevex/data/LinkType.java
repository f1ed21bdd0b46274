/*
 * Link kinds between two stations, returned by RouteMap2.getLinkType.
 */
package com.mellevex.data;

public enum LinkType {

    DIFFERENT,
    SAME,
    TRANSFER,
    PARENT_SUB,
    EXPRESS1,
    EXPRESS2,
    BRANCH1,
    BRANCH2;
}
