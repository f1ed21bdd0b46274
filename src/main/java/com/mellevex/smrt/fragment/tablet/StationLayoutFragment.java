/*
 * Builds a station's layout page: a header with the line icon, station name and line name, then
 * sections of layout entries read from the arrival repository. buildLines groups consecutive
 * entries by area, addStationRow turns each entry into rows ending in a separator, and
 * addLineSection places a finished group beside its area name. Descriptions may carry [L:id] and
 * [S:id] tokens and #...# pairs, which replaceLines, replaceStations and applyStyle turn into
 * coloured or italic spans. setStationCode must be called before the view is created. With the
 * no-argument constructor the repositories stay null and only the bare layout appears.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.LayoutEntry;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StopKind;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationLayoutFragment extends StationInfoFragment{
	
	private Station station;
	private String stationId;
	private Context context;
	private Resources resources;
	private RouteMap2 dataManager;
	private ArrivalRepository scheduleStore;
	private LinearLayout contentLayout;
	private FrameLayout rootView;
	private RelativeLayout adContainer;
	/**
	 * Group 1 captures the text between "[L:" and the first following "]" because the match is
	 * lazy. For example, "[L:abc]" gives "abc".
	 */
	private Pattern linePattern = Pattern.compile("\\[L:(.*?)\\]");
	/**
	 * Same form for station tokens, e.g. "[S:abc]" gives "abc".
	 */
	private Pattern stationPattern = Pattern.compile("\\[S:(.*?)\\]");
	
	public StationLayoutFragment() {}
	
	public StationLayoutFragment(Context context) {
		this.context = context;
		resources = context.getResources();
        dataManager = ServiceLocator.getRouteMap();
        scheduleStore = ServiceLocator.getArrivalRepository();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_station_layout, container, false);
		
		// Without the repositories, the inflated layout is returned with no header, rows or ad,
		// and adContainer stays null.
		if (dataManager == null || scheduleStore == null)
			return rootView;
		
		// stationId is set by setStationCode, so that call has to come before onCreateView.
		station = dataManager.getStationByCode(stationId);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.station_layout_content);
		bindHeader();
		buildLines();

        adContainer = (RelativeLayout) rootView.findViewById(R.id.ad);
        AdConfig.attachAdView(adContainer, AdConfig.createAdView(getActivity(), adContainer, FunctionType.STATION_INFO));

		return rootView;
	}

	private void bindHeader() {

		ImageView lineImage = (ImageView) rootView.findViewById(R.id.station_info_line_image);
		TextView stationName = (TextView) rootView.findViewById(R.id.station_name);
		TextView lineName = (TextView) rootView.findViewById(R.id.line_name);
		
		lineImage.setImageResource(LineColors.getLineIcon(station.getLineCode()));
		stationName.setText(station.getName());
		stationName.setSelected(true);// set focus for text view of station
		// The sub-suffix is stripped from the line code first, so the display name is looked up by
		// the stripped code.
		lineName.setText(dataManager.getLineDisplayName(LineColors.stripSubSuffix(station.getLineCode())));

	}
	/**
	 * Walks the entries in order, collecting rows into lineLayout until the area changes. On a
	 * change, the finished group is placed under the previous area name and a fresh layout begins.
	 * Only neighbouring entries are grouped, so an area that appears twice with another in between
	 * gives two sections.
	 */
	public void buildLines() {
		
		ArrayList<LayoutEntry> links = scheduleStore.getLayout(station);
		// A station without layout entries gets no section.
		if (links.size() == 0)
			return;
		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutEntry info = null;
		String lineName = null;

		for (int i = 0; i < links.size(); i++) {
			
			info = links.get(i);
			
			// The first entry only sets the current area; it needs no flush.
			if (lineName == null)
				lineName = info.getArea();
			else if (!lineName.equals(info.getArea())) {
				
				//去掉字段贯穿
				View view = lineLayout.getChildAt(lineLayout.getChildCount() - 1);
				// Every row ends with a separator, so the last child is always one. Removing it
				// avoids a double line, because addLineSection draws its own rule under the group.
				ViewGroup vg = (ViewGroup) view.getParent();
				vg.removeView(view);
				// Groups closed inside the loop get 10 px of bottom padding; the final group gets
				// none.
				lineLayout.setPadding(10, 0, 0, 10);
				addLineSection(lineName, info, lineLayout);
				lineName = info.getArea();
				// The entry that started the new area is added to this new layout just below.
				lineLayout = new LinearLayout(context);
				lineLayout.setOrientation(LinearLayout.VERTICAL);
			}
			addStationRow(info, lineLayout);
		}

        //去掉字段贯穿
		View view = lineLayout.getChildAt(lineLayout.getChildCount() - 1);
		ViewGroup vg = (ViewGroup) view.getParent();
		vg.removeView(view);
		lineLayout.setPadding(10, 0, 0, 0);
		// The last group is only placed after the loop, since no later area change triggers it.
		addLineSection(lineName, info, lineLayout);
	}
	
	/**
	 * Puts the area name to the left of the group's rows in a horizontal row. It adds a 1 px white
	 * rule across the full width below, then appends the block to contentLayout.
	 */
	private void addLineSection(String lineName, LayoutEntry info, LinearLayout lineLayout) {
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 0, 10, 0); //set the padding of the line name and line info

		TextView lineText = new TextView(context);
		lineText.setText(lineName);
		lineText.setPadding(10, 0, 25, 0); //set the spacing between line name and line info
		lineText.setTextColor(resources.getColor(R.color.white));
		lineText.getPaint().setFakeBoldText(true);
		lineText.setTextSize(19);
		
		//线路间横线
		View separator = new View(context);
		separator.setBackgroundColor(resources.getColor(R.color.white));
		
		LinearLayout secRow = new LinearLayout(context);
		secRow.setOrientation(LinearLayout.HORIZONTAL);
		
		secRow.addView(lineText);
		secRow.addView(lineLayout);
		layout.addView(secRow);
		layout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		contentLayout.addView(layout);
	}

	/**
	 * Adds one entry to a group. PLATFORM entries show only their name as a single scrolling line.
	 * Named entries show the name, plus the description when there is one. Unnamed entries show
	 * only the description. Every case ends with a 1 px separator, which buildLines relies on when
	 * it removes the last child.
	 */
	private void addStationRow(LayoutEntry info, LinearLayout lineLayout) {

		//实例化文本格式
		TextView stationText = new TextView(context);
		TextView infoText = new TextView(context);

		String name = info.getName();
		stationText.setText(name);
		stationText.setTextSize(17);
		stationText.setTextColor(resources.getColor(R.color.white));
		String description = info.getDescription();
		infoText.setText(info.getDescription());
		infoText.setTextSize(17);
		infoText.setTextColor(resources.getColor(R.color.light_gray));
		infoText.setText(description); //set target station text
		
		if (info.getKind() == StopKind.PLATFORM) {
			// The marquee scroll works only with single-line text that is scrolled horizontally
			// and can take focus, which the next three calls set up.
			stationText.setPadding(0, 15, 0, 20);
			stationText.setSingleLine(true);
			stationText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			stationText.setHorizontallyScrolling(true);
			stationText.setFocusableInTouchMode(true);
			lineLayout.addView(stationText);
		}
		else if (name != null && !name.equals("")){
			if (description != null) {
				Matcher lineMatcher = linePattern.matcher(description);
				String[] sources = TextUtils.split(description, linePattern);

				// The description is styled only when it has at least one [L:] token; for example
				// "A [L:x] B" splits into "A " and " B". Without one, the plain text set above is
				// kept, even if it holds [S:] tokens or '#' marks.
				if (sources.length > 1) {
					Log.d("SmrtExpress", "[Layout]Source Info: " + description);
					CharSequence cs;
					// replaceLines uses up every [L:] token and renders the pieces before each
					// one. The piece after the last token is handled next.
					cs = replaceLines("", sources, lineMatcher, stationPattern);

					// The trailing piece gets station replacement only if it holds an [S:] token;
					// otherwise it is appended unchanged.
					if (TextUtils.split(sources[sources.length - 1], stationPattern).length > 1)
						cs = replaceStations(cs, sources[sources.length - 1], stationPattern);
					else
						cs = TextUtils.concat(cs, sources[sources.length - 1]);

					// Each pass turns one #...# pair into italic text and drops both marks. For
					// example, "a #b# c" becomes "a b c" with "b" italic.
					while (cs.toString().contains("#")) {
						CharSequence styled = applyStyle(cs, "#", new StyleSpan(Typeface.ITALIC));
						// a '#' without a closing '#' is left as it is
						if (styled == cs)
							break;
						cs = styled;
					}

					infoText.setText(cs);
					infoText.setEllipsize(null);

				}
				lineLayout.addView(stationText);
				lineLayout.addView(infoText);
			}
			else 
				lineLayout.addView(stationText);
		}
		else 
			lineLayout.addView(infoText);
				
		View separator2 = new View(context);
		separator2.setPadding(0,3,0,0);
		separator2.setBackgroundColor(resources.getColor(R.color.white));
		lineLayout.addView(separator2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
	}
	
	/**
	 * Appends source to cs with each [S:id] shown as the id on the station's line colour in white.
	 * Pieces are appended in order, stations[i] before the i-th token and the final piece after
	 * the loop; a source without tokens is appended as it is. Unknown ids are dropped, leaving
	 * only the surrounding text.
	 */
	private CharSequence replaceStations(CharSequence cs, String source, Pattern p) {

		Log.i("SmrtExpress", "replaceStation() cs: " + cs + ", source: " + source);
		int i = 0;
		String stationId;
		// The matcher and the split use the same pattern, so the i-th match lies between
		// stations[i] and stations[i+1].
		Matcher m = p.matcher(source);
		StationRecord stopover;
		String[] stations = TextUtils.split(source, p);
		
		if (stations.length > 1) {
			
			Log.d("SmrtExpress", "replaceStation() stations: " + Arrays.toString(stations));
			
			while (m.find()) {

				stationId = m.group(1); // the text inside [S:...]
				Log.i("SmrtExpress", "replaceStation() stationId: " + stationId);
				stopover = dataManager.getLineByCode(stationId);
				
				// If the id is not a line code, it is tried as a station code and that station's
				// line is used.
				if (stopover == null)
					stopover = dataManager.getLineOf(dataManager.getStationByCode(stationId));
				
				if (stopover == null) {
					cs = TextUtils.concat(cs, stations[i]);
				} else {
					
					// The non-breaking spaces widen the coloured background past the id's edges
					// and keep the id from wrapping apart.
					SpannableString lineName = new SpannableString("\u00A0" + stationId + "\u00A0"); // Add fixed space to the overall range.
					lineName.setSpan(new BackgroundColorSpan(LineColors.getLineColor(stopover.getName())), 0, lineName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					lineName.setSpan(new ForegroundColorSpan(resources.getColor(R.color.white)), 0, lineName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					cs = TextUtils.concat(cs, stations[i], lineName); //标注当前站点
				}
				i++;
			}

			// Appends the piece that follows the last token.
			cs = TextUtils.concat(cs, stations[i]);
		} else
			cs = TextUtils.concat(cs, source);
		
		Log.i("SmrtExpress", "replaceStation() cs: " + cs);
		
		return cs;
	}
	
	/**
	 * Walks the [L:] tokens in order. Each step runs station replacement on the piece before the
	 * token, appends the line's English name in the line colour, and bumps i. A line id with no
	 * record makes getLineByCode's result null and throws.
	 */
	private CharSequence replaceLines(CharSequence cs, String[] source, Matcher m, Pattern p) {

		int i = 0;
		String lineId;
		StationRecord line;
		while (m.find()) {
			Log.i("SmrtExpress", "replaceLine() source: " + Arrays.toString(source));
			// The piece before the i-th [L:] token goes through station replacement and is added
			// to the text built so far.
			CharSequence replaced = replaceStations(cs, source[i], p);
			lineId = m.group(1);
			line = dataManager.getLineByCode(lineId);
			// Spaces become non-breaking so the line name does not wrap across lines.
			SpannableString lineName = new SpannableString(line.getNameEn().replace(' ', '\u00A0'));
			// The colour is looked up by the token's line id, whereas replaceStations looks it up
			// by the record's name.
			lineName.setSpan(new ForegroundColorSpan(LineColors.getLineColor(lineId)), 0, lineName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// replaced already holds source[i].
			cs = TextUtils.concat(replaced, lineName);
			i++;
		}

		return cs;
	}
	
	/**
	 * Styles the text between the first two occurrences of strTag and removes both tags, returning
	 * a new builder. If there are fewer than two tags, the same object passed in is returned, and
	 * the '#' loop uses that to stop.
	 */
	public CharSequence applyStyle(CharSequence text, String strTag, CharacterStyle... styles) {

		int tagLength = strTag.length();
		// When there is no tag, indexOf gives -1 and start becomes tagLength - 1, not -1. The
		// check below then depends on end being -1.
		int start = text.toString().indexOf(strTag) + tagLength;
		int end = text.toString().indexOf(strTag, start);
		
		if ((start > -1) && (end > -1)) {
			
			SpannableStringBuilder stylizedHtml = new SpannableStringBuilder(text);
			
			for (CharacterStyle cs : styles)
				stylizedHtml.setSpan(cs, start, end, 0);
			
			// The closing tag is deleted first, so the offsets of the opening tag stay valid for
			// the second delete.
			stylizedHtml.delete(end, end + tagLength);
			stylizedHtml.delete(start - tagLength, start);
			
			return stylizedHtml;
		}
		
		return text;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The ad follows the fragment's resume, pause and destroy. adContainer is null if the view was
	 * never created or onCreateView returned early.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if(adContainer != null){
			AdConfig.resumeAd(adContainer);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        if(adContainer != null){
            AdConfig.pauseAd(adContainer);
        }       
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adContainer != null){
            AdConfig.removeAd(adContainer, false);
        } 
    }
	
	/**
	 * Kept locally because onCreateView looks the station up by this code.
	 */
	@Override
	public void setStationCode(String stationCode) {
		super.setStationCode(stationCode);
		this.stationId = stationCode;
	}
}
