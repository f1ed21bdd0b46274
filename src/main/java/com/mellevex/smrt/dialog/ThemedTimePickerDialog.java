/*
 * Recolors a time picker dialog on platforms up to KitKat, after the dialog is attached to its
 * window. It uses reflection to reach AlertDialog's private alert controller and its title view.
 * It sets the title text color and the divider beside the title. It then looks up the hour and
 * minute pickers by internal platform ids and replaces their selection dividers with the theme's
 * primary color. On newer platforms it leaves the stock look unchanged. Any missing class or field
 * stops the remaining steps and prints the stack trace; steps already applied stay in effect.
 */
package com.mellevex.smrt.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mellevex.smrt.R;

import java.lang.reflect.Field;

public class ThemedTimePickerDialog extends TimePickerDialog
{
    private boolean isModernAndroid = false;

    private TimePicker timePicker;
    private Context context;

    public ThemedTimePickerDialog( Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView )
    {
        super( context, callBack, hourOfDay, minute, is24HourView );
        // True only above KitKat (API 19), where the styling is skipped.
        isModernAndroid = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
        this.context = context;

    }

    @Override
    public void onAttachedToWindow()
    {
        // Runs first so the dialog's views exist before they are looked up.
        super.onAttachedToWindow();

        if( !isModernAndroid ) {

            try {
                int color = context.getResources().getColor( R.color.app_theme_color_main_primary );

                Class<?> superclass = Class.forName( "android.app.AlertDialog" );
                Field alertField = superclass.getDeclaredField( "mAlert" );
                alertField.setAccessible( true );
                // mAlert is read from this dialog instance; its class supplies the mTitleView
                // field.
                Object alert = alertField.get( this );

                Field titleField = alert.getClass().getDeclaredField( "mTitleView" );
                titleField.setAccessible( true );
                TextView titleView = ( TextView ) titleField.get( alert );
                titleView.setTextColor( color );

                // The divider is taken as child index 2 of the title's grandparent layout.
                View titleDivider = ( ( ViewGroup ) titleView.getParent().getParent() ).getChildAt( 2 );
                titleDivider.setBackgroundDrawable( context.getResources()
                        .getDrawable( R.color.app_theme_color_main_primary ) );

                // The internal id class is public static, so each id is read with getInt(null).
                Class<?> hiddenIds = Class.forName( "com.android.internal.R$id" );
                timePicker =
                        ( TimePicker ) findViewById( hiddenIds.getField( "timePicker" )
                                .getInt( null ) );

                Field minuteId = hiddenIds.getField( "minute" );
                Field hourId = hiddenIds.getField( "hour" );

                NumberPicker minutePicker = ( NumberPicker ) timePicker.findViewById( minuteId.getInt( null ) );
                NumberPicker hourPicker = ( NumberPicker ) timePicker.findViewById( hourId.getInt( null ) );

                // mSelectionDivider is the drawable NumberPicker draws around the selected value;
                // it is set separately on each picker.
                Field dividerField = Class.forName( "android.widget.NumberPicker" )
                        .getDeclaredField( "mSelectionDivider" );
                dividerField.setAccessible( true );
                dividerField.set( minutePicker,
                        context.getResources().getDrawable( R.color.app_theme_color_main_primary ) );
                dividerField.set( hourPicker,
                        context.getResources().getDrawable( R.color.app_theme_color_main_primary ) );

            } catch( Exception e ) {
                e.printStackTrace();
            }

        }

    }

}
