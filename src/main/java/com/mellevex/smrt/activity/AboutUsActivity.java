/*
 * Shows the app's about screen: a three-line title built in code above an expandable list of
 * sections whose contents are rendered by HtmlExpandableListAdapter. The header and list are wired
 * inside the setContentView override, so they exist once onCreate inflates the layout. Orientation
 * follows the shared app preference, and the home button closes the screen.
 */
package com.mellevex.smrt.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.HtmlExpandableListAdapter;

public class AboutUsActivity extends ActionBarActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default is true, so the screen is locked to portrait unless the user has turned this
		// preference off.
		boolean useOrientation = pref.getBoolean("preference_app_orientation",
				true);
		int setOrientation = useOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		setRequestedOrientation(setOrientation);
	}

	/**
	 * The header views and list adapter are attached here rather than in onCreate, so they are
	 * built every time a layout is set on this activity; each call appends another set of three
	 * TextViews to about_general.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		LinearLayout aboutGeneral = (LinearLayout) findViewById(R.id.about_general);

		// Title setup
		TextView titleTop = new TextView(this);
		SpannableString title1 = new SpannableString("SINGAPORE MRT");
		title1.setSpan(new StyleSpan(Typeface.BOLD), 0, title1.length(), 0);
		titleTop.setTextColor(getResources().getColor(R.color.WhiteSmoke));
		titleTop.setText(title1);
		titleTop.setTextSize(28f);
		// The negative bottom padding here and the negative top padding on titleBottom pull the two
		// 28sp title lines closer together.
		titleTop.setPadding(0, 0, 0, -17);

		TextView titleBottom = new TextView(this);
		SpannableString title2 = new SpannableString("EXPRESS");
		titleBottom.setTextColor(getResources().getColor(R.color.WhiteSmoke));
		titleBottom.setText(title2);
		titleBottom.setTextSize(28f);
		titleBottom.setPadding(0, -17, 0, 5);

		TextView tagline = new TextView(this);
		tagline.setText("FIND THE EXPRESS");
		tagline.setTextColor(getResources().getColor(R.color.WhiteSmoke));
		tagline.setTextSize(15f);

		aboutGeneral.addView(titleTop);
		aboutGeneral.addView(titleBottom);
		aboutGeneral.addView(tagline);

		Resources res = getResources();

		ExpandableListView detailList = (ExpandableListView) findViewById(R.id.about_detail);
		// Titles and contents come from two parallel resource arrays, so about_title and
		// about_contents must list the same sections in the same order.
		detailList.setAdapter(new HtmlExpandableListAdapter(this, res
				.getStringArray(R.array.about_title), res
				.getTextArray(R.array.about_contents)));

		detailList.setOnGroupClickListener(new AboutUsGroupClickListener(this));
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
