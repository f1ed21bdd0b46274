/*
 * Handles the OK button of the tablet station search dialog. It hides the soft keyboard and
 * resolves the typed name to a station code and then to coordinates. It then either dismisses the
 * dialog and moves the map there, or shows a toast asking for the station again.
 */
package com.mellevex.smrt.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.mellevex.model.Point2;
import com.mellevex.smrt.R;

class TabletSearchConfirmClick implements DialogInterface.OnClickListener {
    final TabletStationSearchClick parent;
    final AutoCompleteTextView searchField;
    TabletSearchConfirmClick(TabletStationSearchClick parent, AutoCompleteTextView searchField) {
        this.parent = parent;
        this.searchField = searchField;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) 
                parent.tablet.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS lets the keyboard stay up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String name = searchField.getText().toString();
        String normalized = parent.tablet.stationRepository.getFirstStationCode(name);
        Point2 point = parent.tablet.stationRepository.getCoordinates(normalized);
        // Both axes must be non-zero for the move; a point at (0, 12) takes the toast branch just
        // like (0, 0).
        if (point.getX() != 0.0f && point.getY() != 0.0f) {
            dialog.dismiss();
            parent.tablet.mapController.moveTo(point);	
            
        } else {
            Toast.makeText(
                    parent.tablet, 
                    R.string.message_input_station_again, 
                    Toast.LENGTH_SHORT).show();
        }

    }
}
