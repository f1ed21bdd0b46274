/*
 * Progress dialog used below API 21 that recolors its title text and title divider with the app's
 * primary theme color once it is attached to a window. It reaches AlertDialog's private mAlert
 * field, and that object's mTitleView, by reflection. It takes the divider to be the third child
 * of the title view's grandparent. Any failure along the way, such as a missing field or an
 * unexpected view layout, is caught and printed, and the default look is left in place.
 */
package com.mellevex.smrt.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevex.smrt.R;

import java.lang.reflect.Field;

class ThemedProgressDialog extends ProgressDialog {

    final DatabaseDownloader downloader;

    ThemedProgressDialog(DatabaseDownloader downloader,
                         Context ctx) {
        super(ctx);
        this.downloader = downloader;

    }

    /*
     * Applies the app theme color to the title and its divider
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            int titleTextColor = downloader.context.getResources().getColor(
                    R.color.app_theme_color_main_primary);
            Class<?> alertDialogClass = Class.forName("android.app.AlertDialog");
            Field handleField = alertDialogClass.getDeclaredField("mAlert");
            handleField.setAccessible(true);

            Object handle = handleField.get(this);
            // Get the component, which is the views title bar Text View.
            Field titleTextField = handle.getClass().getDeclaredField("mTitleView");
            titleTextField.setAccessible(true);
            TextView titleView = (TextView) titleTextField.get(handle);

            titleView.setTextColor(titleTextColor);

            // To paint gap text divider
            ViewGroup titleGroup = (ViewGroup) (titleView.getParent().getParent());
            View titleDivider = titleGroup.getChildAt(2);
            titleDivider.setBackgroundDrawable(downloader.context.getResources().getDrawable(
                    R.color.app_theme_color_main_primary));

        } catch (Exception exception) {
            exception.printStackTrace();
        } // end of try
    }
}
