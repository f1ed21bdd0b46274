/*
 * Opens a SQLite file of favorites and makes sure the table for one favorite kind exists in it.
 * The kind is chosen by the FavoriteType passed at construction. onCreate and onOpen both run the
 * same CREATE TABLE IF NOT EXISTS statement. Because of that, several helpers with different kinds
 * can share one file, and each adds its own table on first open.
 */
package com.mellevex.smrt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDbHelper extends SQLiteOpenHelper
{
    /**
     * Selects the one table, and its columns, that this helper creates.
     */
    private FavoriteType type;

    public FavoriteDbHelper( Context context, String path, SQLiteDatabase.CursorFactory cursor, int version,
            FavoriteType type )
    {
        super( context, path, cursor, version );
        this.type = type;
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        String tableName = null;
        String columns = null;

        // PATH rows store start, transit and end station ids; the other kinds store one
        // STATION_ID, and INFO also stores a FUNCTION number. Every table has REGION and FAVORITE
        // columns.
        if( this.type == FavoriteType.PATH ) {
            tableName = "FAVORITE_PATH";
            columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, START_STATION_ID TEXT, TRANSIT_STATION_ID TEXT, END_STATION_ID TEXT, REGION INTEGER, FAVORITE INTEGER";
        } else if( this.type == FavoriteType.ARRIVAL ) {
            tableName = "FAVORITE_ARRIVAL";
            columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, STATION_ID TEXT, REGION INTEGER, FAVORITE INTEGER";
        } else if( this.type == FavoriteType.INFO ) {
            tableName = "FAVORITE_INFO";
            columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, STATION_ID TEXT, FUNCTION INTEGER, REGION INTEGER, FAVORITE INTEGER";
        } else if( this.type == FavoriteType.MAP ) {
            tableName = "FAVORITE_MAP_VIEW";
            columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, STATION_ID TEXT, REGION INTEGER, FAVORITE INTEGER";
        }

        // IF NOT EXISTS makes repeated calls harmless, which onOpen relies on.
        db.execSQL( "CREATE TABLE IF NOT EXISTS " + tableName + "(" + columns + ")" );
    }

    /**
     * A file first created by a helper of another type gets this type's table here.
     */
    @Override
    public void onOpen( SQLiteDatabase db )
    {
        onCreate( db );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {}

}
