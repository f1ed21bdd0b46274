/*
 * Handles a tap on a favorite row by reading the row's favorite_content text and splitting it on
 * commas. Which parts are copied into the owning FavoriteDialog depends on its type. Example: for
 * a path row "A,B", start becomes "A" and end becomes "B". The shown dialog, if any, is then
 * dismissed.
 */
package com.mellevex.smrt.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellevex.smrt.R;
import com.mellevex.smrt.resource.FunctionType;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener
{
    final FavoriteDialog owner;

    FavoriteItemClickListener( FavoriteDialog owner )
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        TextView selectedText = ( TextView ) view.findViewById( R.id.favorite_content );
        // The row text holds comma-separated values
        String[] selectedString = selectedText.getText().toString().split( "," );

        // Path and station-info rows use two parts; arrival and map rows use only the first.
        if( owner.type == FunctionType.PATH_SEARCH ) {
            owner.selectedPathStart = selectedString[0];
            owner.selectedPathEnd = selectedString[1];
        } else if( owner.type == FunctionType.ARRIVAL_INFO ) {
            owner.selectedStation = selectedString[0];
        } else if( owner.type == FunctionType.STATION_INFO ) {
            owner.selectedStation = selectedString[0];
            owner.selectedFunction = selectedString[1];
        } else if( this.owner.type == FunctionType.MAP_VIEW ) {
            owner.selectedStation = selectedString[0];
        }

        // dialog is null if the builder was never shown through showDialog.
        if( owner.dialog != null ) {
            owner.dialog.dismiss();
        }
    }
}
