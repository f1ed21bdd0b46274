/*
 * Renders a station's layout entries as blocks grouped by area. Each block shows the area label
 * beside a column of stop rows and ends with a thin white line. onCreateView loads the entries and
 * either shows a failure dialog or hands them to showLayout, which calls addStopRow per entry and
 * addLineSection per block. Descriptions may carry [L:...] line tags and [S:...] station tags.
 * addStopRow expands these through replaceLineTags and replaceStationTags into colored spans, then
 * applySpans makes '#'-delimited text italic.
 */
package com.mellevex.smrt.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.LayoutEntry;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StopKind;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationLayoutFragment extends Fragment {

	Context context;
	private Resources res;

	// [L:line] and [S:station] tags inside layout descriptions
	private Pattern lPattern = Pattern.compile("\\[L:(.*?)\\]");
	/**
	 * Both patterns are non-greedy, so "[S:A] [S:B]" gives two matches, A and B, rather than one
	 * spanning both.
	 */
	private Pattern sPattern = Pattern.compile("\\[S:(.*?)\\]");

	private Station station;
	private ArrivalRepository stationDataSource;
	private RouteMap2 networkRepository;

	private View rootView;
	private LinearLayout contentLayout;

	public StationLayoutFragment() {
	}

	/**
	 * Fields are set only here; with the no-argument constructor station is null and onCreateView
	 * leaves the content empty.
	 */
	public StationLayoutFragment(Context context, Station station) {
		this.context = context;
		this.station = station;
		this.res = context.getResources();
		this.stationDataSource = ServiceLocator.getArrivalRepository();
		this.networkRepository = ServiceLocator.getRouteMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_station_layout, container, false);

		if (station != null && stationDataSource != null) {
			contentLayout = (LinearLayout) rootView.findViewById(R.id.station_layout_content);
			// Leaves 25 px below the last block.
			contentLayout.setPadding(0, 0, 0, 25);

			ArrayList<LayoutEntry> layouts = stationDataSource.getLayout(station);

			if (layouts == null || layouts.size() == 0) {
				AlertDialogHelper dialog = new AlertDialogHelper(context, R.string.title_sorry, R.string.message_search_fail);
				dialog.show();
				dialog.setOnDismissListener(new StationLayoutDismissListener(this));
			} else {
				showLayout(layouts);
			}
		}

		return rootView;
	}

	/**
	 * Entries with the same area must come next to each other, because a new block starts each
	 * time getArea changes; an area that appears again later forms a second block. The list must
	 * hold at least one entry, which onCreateView checks.
	 */
	public void showLayout(ArrayList<LayoutEntry> layouts) {
		String prevLine = null;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		LayoutEntry elem = null;
		for (int i = 0; i < layouts.size(); i++) {
			elem = layouts.get(i);

			if (prevLine == null) {
				prevLine = elem.getArea();
			} else if (!prevLine.equals(elem.getArea())) {
				// Every stop row ends with a divider, so the last child is that divider. It is
				// removed because addLineSection draws its own line under the block.
				View line = layout.getChildAt(layout.getChildCount() - 1);
				((ViewGroup) line.getParent()).removeView(line);
				// Closed blocks get 10 px bottom padding; the final block gets none.
				layout.setPadding(10, 0, 0, 10);

				// The entry passed here is the first entry of the new area, not one from the block
				// being closed.
				addLineSection(prevLine, elem, layout);

				prevLine = elem.getArea();
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
			}

			addStopRow(elem, layout);
		}

		View line = layout.getChildAt(layout.getChildCount() - 1);
		((ViewGroup) line.getParent()).removeView(line);
		layout.setPadding(10, 0, 0, 0);

		// After the loop, prevLine and elem hold the last block's area and entry.
		addLineSection(prevLine, elem, layout);

		final ScrollView scroll = (ScrollView) rootView.findViewById(R.id.station_layout_scroll);
		// Posted to the scroll view, so the runnable runs later on the UI thread, after this
		// method has added every block.
		scroll.post(new StationLayoutScrollRunnable(this, scroll));
	}

	/**
	 * Builds a horizontal row of the area label and the block column, puts a 1 px full-width white
	 * line under it, and appends the result to contentLayout.
	 */
	private void addLineSection(String payingArea, LayoutEntry entry, LinearLayout layout) {
		LinearLayout lineGroup = new LinearLayout(context);
		lineGroup.setOrientation(LinearLayout.VERTICAL);

		lineGroup.setPadding(10, 0, 10, 0);

		// 유료구역 라벨
		TextView payingView = new TextView(context);
		payingView.setText(payingArea);
		payingView.setPadding(10, 0, 35, 0);
		payingView.setTextColor(res.getColor(R.color.white));
		payingView.getPaint().setFakeBoldText(true);
		payingView.setTextSize(15f);

		// 밑줄 구분자
		View spacer = new View(context);
		spacer.setBackgroundColor(res.getColor(R.color.white));

		LinearLayout contentGroup = new LinearLayout(context);
		contentGroup.setOrientation(LinearLayout.HORIZONTAL);
		contentGroup.addView(payingView);
		contentGroup.addView(layout);

		lineGroup.addView(contentGroup);
		lineGroup.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, 1);

		contentLayout.addView(lineGroup);
	}

	private void addStopRow(LayoutEntry entry, LinearLayout layout) {
		TextView nameView = new TextView(context);
		TextView statusView = new TextView(context);

		String name = entry.getName();
		nameView.setText(name);
		nameView.setTextSize(15f);
		nameView.setTextColor(res.getColor(R.color.white));

		String ext = entry.getDescription();
		statusView.setTextSize(15f);
		statusView.setTextColor(res.getColor(R.color.light_gray));
		statusView.setText(ext);

		// There are three cases. A platform shows only its name as a single scrolling line. An
		// entry with no name shows only its description. Any other entry shows both name and
		// description.
		if (entry.getKind() == StopKind.PLATFORM) {
			nameView.setPadding(0, 15, 0, 20);
			nameView.setSingleLine(true);
			nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			nameView.setHorizontallyScrolling(true);
			nameView.setFocusableInTouchMode(true);

			layout.addView(nameView);
		} else if (name == null || name.equals("")) {
			layout.addView(statusView);
		} else {
			if (ext != null) {
				Matcher m = lPattern.matcher(ext);
				String[] source = TextUtils.split(ext, lPattern);
				CharSequence text = "";

				// The description is rewritten only if it has at least one [L:...] tag; otherwise
				// the raw text set above stays, including [S:...] tags and '#'. TextUtils.split
				// keeps trailing empty pieces, so "[L:2]" alone splits into two empty strings.
				if (source.length > 1) {
					Log.d("SmrtExpress", "[Layout] Spilt Lines by lPattern: " + Arrays.toString(source));
					text = replaceLineTags(text, source, m, sPattern);
					Log.d("SmrtExpress", "[Layout] replaceLine(): " + text);

					// remainder of the string
					String[] lines = TextUtils.split(source[source.length - 1], sPattern);
					Log.d("SmrtExpress", "[Layout] Spilt Lines by sPattern: " + Arrays.toString(lines));

					if (lines.length > 1) {
						// replaceLineTags does not add the text after the last line tag, so it is
						// added here, with station tags expanded when there are any.
						text = replaceStationTags(text, source[source.length - 1], sPattern);
					} else {
						text = TextUtils.concat(text, source[source.length - 1]);
					}

					// text between a pair of '#' is shown in italics; a lone '#' is left as it is
					while (text.toString().indexOf("#") != text.toString().lastIndexOf("#")) {
						// Each call removes two '#' markers, so the loop stops once at most one is
						// left.
						text = applySpans(text, "#", new StyleSpan(Typeface.ITALIC));
					}

					statusView.setText(text);
					statusView.setEllipsize(null);
				}

				layout.addView(nameView);
				layout.addView(statusView);
			} else {
				layout.addView(nameView);
			}
		}

		// Every row ends with a 1 px divider, and showLayout relies on this when it strips the
		// last child of a block.
		View divider = new View(context);
		divider.setPadding(0, 3, 0, 0);
		divider.setBackgroundColor(res.getColor(R.color.white));
		layout.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
	}

	/**
	 * Appends the text between station tags; a known station gets a badge colored for its line, an
	 * unknown one is dropped, keeping only the text before it. Text with no station tag is appended
	 * as it is.
	 */
	private CharSequence replaceStationTags(CharSequence text, String str, Pattern sPattern) {
		Log.i("SmrtExpress", "replaceStation() cs: " + text + ", source: " + str);
		Matcher m = sPattern.matcher(str);
		String[] source = TextUtils.split(str, sPattern);

		// Because split keeps trailing empty pieces, source has one more piece than there are
		// matches. After the loop, i equals the match count and source[i] is the tail after the
		// last tag.
		if (source.length > 1) {
			int i = 0;
			Log.d("SmrtExpress", "replaceStation() stations: " + Arrays.toString(source));

			while (m.find()) {
				String stationId = m.group(1);
				Log.i("SmrtExpress", "replaceStation() stationId: " + stationId);

				// A code that is itself found as a line is used directly; otherwise the line of
				// the station with that code is looked up.
				StationRecord record = networkRepository.getLineByCode(stationId);
				Station station = networkRepository.getStationByCode(stationId);
				if (record == null && station != null) {
					record = networkRepository.getLineOf(networkRepository.getStationByCode(stationId));
				}

				if (record == null) {
					text = TextUtils.concat(text, source[i]);
				} else {
					// Non-breaking spaces pad the code, so the badge background reaches a little
					// past the text and the badge does not break across lines.
					SpannableString backSpan = new SpannableString("\u00a0" + stationId + "\u00a0");
					backSpan.setSpan(new BackgroundColorSpan(LineColors.getLineColor(record.getName())), 0, backSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					backSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.white)), 0, backSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					text = TextUtils.concat(text, source[i], backSpan);
				}

				i++;
			}

			text = TextUtils.concat(text, source[i]);
		} else {
			text = TextUtils.concat(text, str);
		}

		Log.i("SmrtExpress", "replaceStation() cs: " + text);

		return text;
	}

	/**
	 * m must be a fresh matcher over the same string that was split into source. Each piece before
	 * a line tag goes through replaceStationTags, then the line's display name is added in its
	 * color. From the second tag on, a newline separates that piece from the line name. The piece
	 * after the last tag is left for the caller to add.
	 */
	private CharSequence replaceLineTags(CharSequence text, String[] source, Matcher m, Pattern sPattern) {
		Log.i("SmrtExpress", "replaceLine() source: " + Arrays.toString(source));

		int i = 0;

		while (m.find()) {
			text = replaceStationTags(text, source[i], sPattern);

			String line = m.group(1);
			// Spaces in the display name become non-breaking so a line name is not split across
			// lines.
			SpannableString lineSpan = new SpannableString(networkRepository.getLineDisplayName(line).replace(' ', '\u00a0'));
			lineSpan.setSpan(new ForegroundColorSpan(LineColors.getLineColor(line)), 0, lineSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (i > 0)
				text = TextUtils.concat(text, "\n");

			text = TextUtils.concat(text, lineSpan);
			i++;
		}

		return text;
	}

	/**
	 * Styles the text between the first two occurrences of pattern and deletes both markers,
	 * deleting the later marker first so the earlier indexes stay valid. Example: "a#bc#d" gives
	 * start 2 and end 4, so "bc" is styled, then deleting 4..5 and 1..2 leaves "abcd". With fewer
	 * than two markers, end is -1 and the text is returned unchanged.
	 */
	public CharSequence applySpans(CharSequence text, String pattern, CharacterStyle... spans) {
		CharSequence cs = text;
		int len = pattern.length();
		int start = text.toString().indexOf(pattern) + len;
		int end = text.toString().indexOf(pattern, start);

		if (start > -1 && end > -1) {
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			for (CharacterStyle span : spans) {
				style.setSpan(span, start, end, 0);
			}

			// delete patterns
			style.delete(end, end + len);
			style.delete(start - len, start);

			cs = style;
		}

		return cs;
	}

}
