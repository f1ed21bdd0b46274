/*
 * Builds an alert dialog listing the saved favorites for one app function in the current network
 * region. A caller sets the context, type and db helper, then calls buildContent. It checks
 * getHasItems, then calls showDialog. buildContent queries the matching table, maps rows into
 * lists for the matching adapter, and wires close, reset and item-click listeners. When a row is
 * clicked, FavoriteItemClickListener writes the selected values into this object and dismisses the
 * dialog. The caller then reads them through the getters.
 */
package com.mellevex.smrt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.model.StationTag;
import com.mellevex.smrt.R;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.favorite.FavoriteArrivalAdapter;
import com.mellevex.smrt.favorite.FavoriteInfoAdapter;
import com.mellevex.smrt.favorite.FavoriteMapViewAdapter;
import com.mellevex.smrt.favorite.FavoritePathAdapter;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

public class FavoriteDialog
{
    Context context;
    FavoriteDbHelper dbHelper;
    private AlertDialog.Builder builder;

    AlertDialog dialog;

    /**
     * Decides the table, title and adapter used by buildContent; it must be set before that call.
     */
    FunctionType type;

    /* Keep the selected item */
    String selectedPathStart;
    /**
     * Written by FavoriteItemClickListener; stays null until a row of the matching type is
     * clicked.
     */
    String selectedPathEnd;
    String selectedStation;
    String selectedFunction;

    /**
     * Starts true and is set false by buildContent when the query finds nothing to list.
     */
    private boolean hasItems = true;

    public void buildContent()
    {
        Cursor cursor = null;
        // Newer platforms use the stock builder; older ones use ThemedDialogBuilder, whose
        // setTitle and setView fill its own layout.
        if( VersionUtil.isAboveApi20() ) {
            this.builder = new AlertDialog.Builder( this.context );
        } else {
            this.builder = new ThemedDialogBuilder( this.context );
        }

        RouteMap2 routeMap = ServiceLocator.getRouteMap();

        // Each query matches REGION against this value's string form, so favorites saved for other
        // networks are left out.
        StationTag region = routeMap.getNetwork();

        ListView listView = new ListView( this.context );
        listView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT ) );
        listView.setId( android.R.id.list );
        listView.setCacheColorHint( 0 );
        // The listener needs this dialog object so it can store the selection and dismiss the
        // shown dialog.
        listView.setOnItemClickListener( new FavoriteItemClickListener( this ) );

        // Opening the database goes through FavoriteDbHelper.onOpen, which makes sure the helper's
        // table exists before it is queried.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        if( this.type == FunctionType.PATH_SEARCH ) {
            this.builder.setTitle( R.string.favorite_path_info );
            ArrayList<ArrayList<Station>> listOfPath = new ArrayList<ArrayList<Station>>();

            cursor = db.rawQuery( "SELECT START_STATION_ID, END_STATION_ID"
                + " FROM FAVORITE_PATH WHERE REGION = " + "'" + region + "'", null );

            // Each row becomes a two-station list, start then end. Rows whose start or end code no
            // longer resolves to a station are skipped.
            while( cursor.moveToNext() ) {
                ArrayList<Station> path = new ArrayList<Station>();
                Station startStation = routeMap.getStationByCode( cursor.getString( 0 ) );
                Station endStation = routeMap.getStationByCode( cursor.getString( 1 ) );

                if( startStation != null && endStation != null ) {
                    path.add( startStation );
                    path.add( endStation );
                    listOfPath.add( path );
                }
            }

            // With nothing to list, buildContent shows a short toast and returns before any view
            // or buttons are set. This is why callers check getHasItems before showDialog.
            if( listOfPath.size() == 0 ) {
                Toast.makeText( this.context, R.string.favorite_list_empty, Toast.LENGTH_SHORT ).show();
                this.hasItems = false;
                return;
            }

            FavoritePathAdapter adapter =
                new FavoritePathAdapter( this.context, R.layout.list_favorite_path, listOfPath, this.dbHelper );
            listView.setAdapter( adapter );

        } else if( this.type == FunctionType.ARRIVAL_INFO ) {
            this.builder.setTitle( R.string.favorite_arrival_info );
            ArrayList<Station> listOfStation = new ArrayList<Station>();

            cursor = db.rawQuery(
                "SELECT STATION_ID FROM FAVORITE_ARRIVAL WHERE REGION = " + "'" + region + "'", null );

            while( cursor.moveToNext() ) {
                Station favoriteArrivalStation = routeMap.getStationByCode( cursor.getString( 0 ) );
                listOfStation.add( favoriteArrivalStation );
            }

            if( listOfStation.size() == 0 ) {
                Toast.makeText( this.context, R.string.favorite_list_empty, Toast.LENGTH_SHORT ).show();
                this.hasItems = false;
                return;
            }

            FavoriteArrivalAdapter adapter =
                new FavoriteArrivalAdapter( this.context, R.layout.list_favorite_station, listOfStation, this.dbHelper );
            listView.setAdapter( adapter );

        } else if( this.type == FunctionType.STATION_INFO ) {
            this.builder.setTitle( R.string.favorite_station_info );
            ArrayList<ArrayList<String>> listOfFunction = new ArrayList<ArrayList<String>>();

            cursor = db.rawQuery(
                "SELECT STATION_ID, FUNCTION FROM FAVORITE_INFO WHERE REGION = " + "'" + region + "'", null );

            while( cursor.moveToNext() ) {

                // Each entry is the station code followed by the function value, both read as
                // text.
                ArrayList<String> info = new ArrayList<String>();
                info.add( cursor.getString( 0 ) );
                info.add( cursor.getString( 1 ) );
                listOfFunction.add( info );
            }

            if( listOfFunction.size() == 0 ) {
                Toast.makeText( this.context, R.string.favorite_list_empty, Toast.LENGTH_SHORT ).show();
                this.hasItems = false;
                return;
            }

            FavoriteInfoAdapter adapter =
                new FavoriteInfoAdapter( this.context, R.layout.list_favorite_station, listOfFunction, this.dbHelper );
            listView.setAdapter( adapter );

        } else if( this.type == FunctionType.MAP_VIEW ) {
            this.builder.setTitle( R.string.favorite_map_view );
            ArrayList<Station> listOfStation = new ArrayList<Station>();

            cursor = db.rawQuery(
                    "SELECT STATION_ID FROM FAVORITE_MAP_VIEW WHERE REGION = " + "'" + region + "'", null );

            while( cursor.moveToNext() ) {
            Station favoriteMapStation = routeMap.getStationByCode( cursor.getString( 0 ) );
                listOfStation.add( favoriteMapStation );
            }

            if( listOfStation.size() == 0 ) {
                Toast.makeText( this.context, R.string.favorite_list_empty, Toast.LENGTH_SHORT ).show();
                this.hasItems = false;
                return;
            }

            FavoriteMapViewAdapter adapter =
                    new FavoriteMapViewAdapter( this.context, R.layout.list_favorite_station, listOfStation, this.dbHelper );
            listView.setAdapter( adapter );

        }

        // cursor holds whichever query the chosen branch ran. The adapters were given plain lists,
        // so closing the cursor and database does not empty them.
        cursor.close();
        db.close();
        this.builder.setView( listView );
        this.builder.setPositiveButton( R.string.common_close, new CloseClickListener( this ) );
        // Reset receives the region so it can act only on this network's favorites.
        this.builder.setNegativeButton( R.string.common_reset, new ResetFavoriteConfirmListener( this, region ) );
    }

    /**
     * Requires buildContent to have run, since the builder is created there. The shown dialog is
     * kept so an item click can dismiss it.
     */
    public AlertDialog showDialog()
    {
        this.dialog = this.builder.show();
        return this.dialog;
    }

    public void setContext( Context context )
    {
        this.context = context;
    }

    public void setType( FunctionType type )
    {
        this.type = type;
    }

    public void setDbHelper( FavoriteDbHelper dbHelper )
    {
        this.dbHelper = dbHelper;
    }

    public boolean getHasItems()
    {
        return this.hasItems;
    }

    public String getSelectedPathStart()
    {
        return selectedPathStart;
    }

    public String getSelectedPathEnd()
    {
        return selectedPathEnd;
    }

    public String getSelectedStation()
    {
        return selectedStation;
    }

    public String getSelectedFunction()
    {
        return selectedFunction;
    }

}
