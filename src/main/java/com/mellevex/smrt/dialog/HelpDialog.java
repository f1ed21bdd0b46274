/*
 * Alert dialog listing help sections as an expandable list. The group headers and bodies come from
 * two parallel resource arrays. The dialog also listens for group clicks. Tapping the group at
 * index 4 opens a link, read from a string resource, in a viewer chosen by the platform. Returning
 * false lets the list still expand or collapse that group.
 */
package com.mellevex.smrt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.AboutAdapter;

public class HelpDialog extends AlertDialog implements ExpandableListView.OnGroupClickListener
{
    private Context context;

    public HelpDialog( Context context )
    {
        super( context );
        this.context = context;
        Resources resources = context.getResources();
        String[] headers = resources.getStringArray( R.array.about_title );
        CharSequence[] descriptions = resources.getTextArray( R.array.about_contents );
        ExpandableListView list = new ExpandableListView( context );

        list.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT ) );
        list.setId( android.R.id.list );
        list.setCacheColorHint( 0 );
        // Headers and contents are paired by index, so the two arrays must list sections in the
        // same order.
        list.setAdapter( new AboutAdapter( context, headers, descriptions ) );
        // A null indicator hides the default expand arrow.
        list.setGroupIndicator( null );
        list.setOnGroupClickListener( new HelpGroupClickListener( this, context ) );
        setTitle( R.string.help_title );
        setView( list );
        setButton( BUTTON_POSITIVE, resources.getString( R.string.common_ok ), new HelpCloseListener( this ) );
    }

    @Override
    public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id )
    {
        // Index 4 is the fifth header in about_title; reordering that array changes which section
        // opens the link.
        if( groupPosition == 4 ) {
            Uri uri = Uri.parse( this.context.getResources().getString( R.string.app_translation_url ) );
            Intent it = new Intent( Intent.ACTION_VIEW, uri );
            this.context.startActivity( it );
        }
        // false leaves the default expand/collapse handling in place.
        return false;
    }
}
