/*
 * AlertDialog builder for older platforms that shows a custom layout instead of the stock alert
 * views. The constructor inflates that layout, hands it to the platform builder as the only view,
 * and looks up its title, message, icon, divider and custom panel. Each standard setter is
 * overridden to fill those views. Items become tapped text rows, and single-choice lists go into a
 * ListView inside the layout. create and show hide the top and content panels when no title or
 * message text was set. They also keep the built dialog.
 */
package com.mellevex.smrt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mellevex.smrt.R;

public class ThemedDialogBuilder extends AlertDialog.Builder
{

    private TextView titleView;
    private View titleDivider;
    private TextView messageView;
    private ImageView iconView;
    private FrameLayout customPanel;
    /**
     * The inflated layout that every lookup in this class searches.
     */
    private View root;
    /**
     * Set by create or show; null before either runs.
     */
    AlertDialog dialog;

    /**
     * The stock setters are overridden so callers using the plain AlertDialog.Builder API, such as
     * FavoriteDialog, fill this layout.
     */
    @Override
    public AlertDialog.Builder setIcon( int iconId )
    {
        return setIconResource( iconId );
    }

    @Override
    public AlertDialog.Builder setIcon( Drawable icon )
    {
        return setIconDrawable( icon );
    }

    @Override
    public AlertDialog.Builder setItems( int itemsId, DialogInterface.OnClickListener listener )
    {
        return setItemsFromResource( itemsId, listener );
    }

    @Override
    public AlertDialog.Builder setItems( CharSequence[] items, DialogInterface.OnClickListener listener )
    {
        return setItemsList( items, listener );
    }

    @Override
    public AlertDialog.Builder setMessage( int messageId )
    {
        return setMessageResource( messageId );
    }

    @Override
    public AlertDialog.Builder setMessage( CharSequence message )
    {
        return setMessageText( message );
    }

    @Override
    public AlertDialog.Builder setTitle( int titleId )
    {
        return setTitleResource( titleId );
    }

    @Override
    public AlertDialog.Builder setTitle( CharSequence title )
    {
        return setTitleText( title );
    }

    /**
     * Does not replace the dialog view; the view is added into the custom panel, so a second call
     * stacks another view.
     */
    @Override
    public AlertDialog.Builder setView( View view )
    {
        return addCustomView( view );
    }

    public ThemedDialogBuilder( Context context )
    {

        super( context );

        root = View.inflate( context, R.layout.custom_dialog_layout, null );
        // super.setView is called directly because this class's setView only adds into the panel;
        // the root must become the dialog's whole view.
        super.setView( root );

        titleView = ( TextView ) root.findViewById( R.id.custom_dialog_alert_title );
        messageView = ( TextView ) root.findViewById( R.id.custom_dialog_message );
        iconView = ( ImageView ) root.findViewById( R.id.custom_dialog_icon );
        titleDivider = root.findViewById( R.id.custom_dialog_title_divider );
        customPanel = ( FrameLayout ) root.findViewById( R.id.custom_dialog_custom_panel );

        // Both colors start as the theme's primary color and can be changed afterwards through the
        // two setters.
        setTitleTextColor( context.getResources().getColor( R.color.app_theme_color_main_primary ) );
        setTitleDividerColor( context.getResources().getColor( R.color.app_theme_color_main_primary ) );
    }

    public ThemedDialogBuilder setTitleDividerColor( int color )
    {
        titleDivider.setBackgroundColor( color );
        return this;
    }

    public ThemedDialogBuilder setTitleTextColor( int color )
    {
        titleView.setTextColor( color );
        return this;
    }

    public ThemedDialogBuilder setTitleText( CharSequence title )
    {
        titleView.setText( title );
        return this;
    }

    public ThemedDialogBuilder setTitleResource( int title )
    {
        titleView.setText( title );
        return this;
    }

    public ThemedDialogBuilder setMessageResource( int message )
    {
        messageView.setText( message );
        return this;
    }

    public ThemedDialogBuilder setMessageText( CharSequence message )
    {
        messageView.setText( message );
        return this;
    }

    /**
     * Only this icon setter makes the icon visible; setIconDrawable leaves visibility as it was.
     */
    public ThemedDialogBuilder setIconResource( int resource )
    {
        iconView.setVisibility( View.VISIBLE );
        iconView.setImageResource( resource );
        return this;
    }

    public ThemedDialogBuilder setIconDrawable( Drawable icon )
    {
        iconView.setImageDrawable( icon );
        return this;
    }

    /**
     * Each call appends to the panel and makes it visible.
     */
    public ThemedDialogBuilder addCustomView( View view )
    {
        customPanel.setVisibility( View.VISIBLE );
        customPanel.addView( view );
        return this;
    }

    public ThemedDialogBuilder setItemsFromResource( int itemsId,
                                                     DialogInterface.OnClickListener listener )
    {
        return setItemsList( getContext().getResources().getTextArray( itemsId ), listener );
    }

    public ThemedDialogBuilder setItemsList( CharSequence[] items,
                                             DialogInterface.OnClickListener listener )
    {
        // addItems returns this, so the cast holds.
        return ( ThemedDialogBuilder ) addItems( items, null, listener );
    }

    /**
     * Appends one text row per item to items_list, with a divider between rows but none after the
     * last. Example: three items give item, divider, item, divider, item. Items whose index is in
     * disabledIndexes are disabled and greyed. With a listener, each row reports its index i on
     * click.
     */
    public AlertDialog.Builder addItems( CharSequence[] items, int[] disabledIndexes,
                                         DialogInterface.OnClickListener listener )
    {
        LinearLayout itemsList = ( LinearLayout ) root.findViewById( R.id.items_list );
        for( int i = 0; i < items.length; i++ ) {
            TextView item = createItemView( items[i].toString() );
            View divider = createDivider();

            // check if disabled
            if( disabledIndexes != null ) {

                boolean isEnabled = isItemEnabled( i, disabledIndexes );
                item.setEnabled( isEnabled );

                if( !isEnabled ) {
                    item.setTextColor( Color.GRAY );
                }

            }
            itemsList.addView( item );

            // The divider is inflated on every pass but added only when another item follows.
            if( ( i + 1 ) != items.length ) {
                itemsList.addView( divider );
            }

            if( listener != null ) {
                item.setOnClickListener( new ThemedButtonClickListener( this, listener, i ) );
            }

        }
        return this;
    }

    /**
     * Fills the layout's list view in single-choice mode and marks checkedItem. The other
     * setSingleChoiceItems overloads all end here.
     */
    @Override
    public AlertDialog.Builder setSingleChoiceItems( ListAdapter adapter, int checkedItem,
                                                     DialogInterface.OnClickListener listener )
    {
        ListView list = ( ListView ) root.findViewById( R.id.custom_dialog_list_view );
        list.setAdapter( adapter );
        list.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        list.setItemChecked( checkedItem, true );
        if( listener != null ) {
            list.setOnItemClickListener( new ThemedItemClickListener( this, listener ) );
        }
        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems( CharSequence[] items, int checkedItem,
                                                     DialogInterface.OnClickListener listener )
    {
        // The standard single-choice row layout puts each label in text1.
        ArrayAdapter adapter = new ArrayAdapter( getContext(), android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, items );
        return setSingleChoiceItems( adapter, checkedItem, listener );
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems( int itemsId, int checkedItem,
                                                     DialogInterface.OnClickListener listener )
    {
        // Resource id, then array, then the array overload, then the adapter overload.
        CharSequence[] items = getContext().getResources().getTextArray( itemsId );
        return setSingleChoiceItems( items, checkedItem, listener );
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems( Cursor cursor, int checkedItem,
                                                     String labelColumn,
                                                     DialogInterface.OnClickListener listener )
    {
        // Each row shows the labelColumn value of the cursor.
        SimpleCursorAdapter adapter =
                new SimpleCursorAdapter( getContext(),
                        android.R.layout.simple_list_item_single_choice, cursor, new String[] { labelColumn },
                        new int[] { android.R.id.text1 } );

        return setSingleChoiceItems( adapter, checkedItem, listener );
    }

    /**
     * Linear scan of the disabled list. Example: index 2 with {0, 2} gives false. A null array
     * means every item is enabled.
     */
    public boolean isItemEnabled( int index, int[] disabledIndexes )
    {
        if( disabledIndexes != null ) {
            for( int i = 0; i < disabledIndexes.length; i++ ) {

                if( index == disabledIndexes[i] ) {
                    return false;
                }

            }
        }
        return true;
    }

    private TextView createItemView( String title )
    {
        TextView item = ( TextView ) View.inflate( getContext(), R.layout.custom_dialog_item_layout, null );
        TextView itemText = ( TextView ) item.findViewById( R.id.item_text );
        itemText.setText( title );

        // Each row gets a touch listener from this builder.
        item.setOnTouchListener( new ThemedTouchListener( this ) );

        return item;
    }

    private View createDivider()
    {
        return View.inflate( getContext(), R.layout.custom_dialog_items_divider, null );
    }

    @Override
    public AlertDialog create() {
        // Hiding the top panel when no title was set avoids an empty header.
        if( titleView != null && titleView.getText().equals( "" ) )
        {
            root.findViewById( R.id.custom_dialog_top_panel ).setVisibility( View.GONE );
        }
        if( messageView != null && messageView.getText().equals( "" ) )
        {
            root.findViewById( R.id.custom_dialog_content_panel ).setVisibility( View.GONE );
        }
        // Stores the built dialog.
        dialog = super.create();
        return dialog;
    }

    @Override
    public AlertDialog show() {
        // The same panel hiding runs here, because show may be called without a prior create.
        if( titleView != null && titleView.getText().equals( "" ) )
        {
            root.findViewById( R.id.custom_dialog_top_panel ).setVisibility( View.GONE );
        }
        if( messageView != null && messageView.getText().equals( "" ) )
        {
            root.findViewById( R.id.custom_dialog_content_panel ).setVisibility( View.GONE );
        }
        dialog = super.show();
        return dialog;
    }

}
