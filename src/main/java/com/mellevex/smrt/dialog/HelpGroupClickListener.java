/*
 * Handles taps on help list groups. Positions 2 to 5 start an outside activity: a mailto address,
 * or a translation, rating or other page, each read from string resources. Returning true consumes
 * the tap, so the group does not expand; returning false lets the list expand or collapse it as
 * usual.
 */
package com.mellevex.smrt.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellevex.smrt.R;

class HelpGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final HelpDialog dialog;
    final Context context;

    HelpGroupClickListener(HelpDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

        // Starts as true so that every case that launches an intent consumes the tap; only the
        // mail failure and the default case set it to false.
        boolean intentExecuted = true;

        Log.d("SmrtExpress", "Group Position: " + groupPosition);
        Resources res = context.getResources();

        // Positions follow the fixed order of the help groups. For example, tapping position 3
        // opens the translation URL with ACTION_VIEW and returns true, while position 0 returns
        // false and expands normally.
        switch (groupPosition) {
            case 2:
                // The mailto URI takes the address straight from the string resource, and
                // ACTION_SENDTO offers only apps that handle that scheme.
                Uri uri = Uri.parse("mailto:" + res.getString(R.string.app_admin_email));
                Intent feedback = new Intent(Intent.ACTION_SENDTO, uri);
                // Without a mail app the group opens like the others.
                try {
                    context.startActivity(feedback);
                } catch (ActivityNotFoundException e) {
                    intentExecuted = false;
                }
                break;
            case 3:
                uri = Uri.parse(res.getString(R.string.app_translation_url));
                Intent translate = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(translate);
                break;
            case 4:
                uri = Uri.parse(res.getString(R.string.app_rate_url));
                Intent rate = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(rate);
                break;
            case 5:
                uri = Uri.parse(res.getString(R.string.app_other_url));
                Intent other = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(other);
                break;
            default:
                intentExecuted = false;
                break;
        }

        return intentExecuted;
    }
}
