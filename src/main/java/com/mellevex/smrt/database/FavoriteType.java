/*
 * Kinds of saved favorites; each value picks a different table in FavoriteDbHelper.
 */
package com.mellevex.smrt.database;

public enum FavoriteType
{
    PATH,
    ARRIVAL,
    INFO,
    MAP
}
