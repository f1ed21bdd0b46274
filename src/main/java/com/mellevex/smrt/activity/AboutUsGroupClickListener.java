/*
 * Handles taps on group headers in the about screen's expandable list. Groups 2 to 5 start
 * external intents: a mailto to the admin address, and the translation, rating and other-apps URLs
 * taken from resources. Those taps return true to consume the click. Any other group, or the mail
 * one when no app takes it, returns false, so the list applies its normal expand and collapse.
 */
package com.mellevex.smrt.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellevex.smrt.R;

class AboutUsGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final AboutUsActivity activity;

	AboutUsGroupClickListener(AboutUsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		boolean result = true;
		Log.d("SmrtExpress", "Group Position: " + groupPosition);
		Resources resources = activity.getResources();
		switch (groupPosition) {
		case 2:
			//Invoke e-mail program
			Uri emailURI = Uri.parse("mailto:" + resources.getString(R.string.app_admin_email));
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailURI);
			// Without a mail app the group opens like the others.
			try {
				activity.startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				result = false;
			}
			break;
			
		case 3:
			//Invoke translation page
			Uri translateURI = Uri.parse(resources.getString(R.string.app_translation_url));
			Intent translateIntent = new Intent(Intent.ACTION_VIEW, translateURI);
			activity.startActivity(translateIntent);
			break;
			
		case 4:
			// Invoke rating page
			Uri rateURI = Uri.parse(resources.getString(R.string.app_rate_url));
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateURI);
			activity.startActivity(rateIntent);
			break;
			
		case 5:
			// Show other apps
			Uri otherAppUri = Uri.parse(resources.getString(R.string.app_other_url));
			Intent otherAppIntent = new Intent(Intent.ACTION_VIEW, otherAppUri);
			activity.startActivity(otherAppIntent);
			break;
			
		// Groups without an action are left to the list's default handling.
		default:
			result = false;
			break;
		}

		return result;
	}
}
