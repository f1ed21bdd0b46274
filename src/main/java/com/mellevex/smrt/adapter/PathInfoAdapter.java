/*
 * Renders a route result as an expandable list. Groups alternate: even positions are station rows
 * built by bindCircleRow, odd positions are line segments built by bindLineRow, and one last info
 * group shows the totals. getGroupCount stores groupCount as 2 × sections + 2, and getGroupView
 * and getChildrenCount read it, so it must be set before they run. Children of a segment group
 * list that section's train header and its stops from its Timeline. Station names, line records
 * and door codes come from the RouteMap2 held by ServiceLocator.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.BoardingInfo;
import com.mellevex.model.BoardingMode;
import com.mellevex.model.PathResult;
import com.mellevex.model.PathStatus;
import com.mellevex.model.Section;
import com.mellevex.model.SectionKind;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.Timeline;
import com.mellevex.smrt.R;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;

public class PathInfoAdapter extends BaseExpandableListAdapter {

	/**
	 * Set only by getGroupCount, and 0 until then.
	 */
	private int groupCount;
	private Context context;
	private PathResult path;
	private ArrayList stations;

	private RouteMap2 database;
	private Resources resources;

	public PathInfoAdapter(Context context, PathResult path) {
		this.groupCount = 0;
		this.context = context;
		this.path = path;
		resources = context.getResources();
		stations = path.getSections();
		database = ServiceLocator.getRouteMap();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// mod is taken before the LAST row decrements groupPosition, so the LAST row still gets
		// the circle layout. With 2 sections and groupCount 6, the rows are: 0 FIRST (section 0),
		// 1 line (section 0), 2 MIDDLE (section 1), 3 line (section 1), 4 LAST and 5 INFO.
		int mod = groupPosition % 2;
		RowType type = RowType.MIDDLE;

		if (groupPosition == 0) {
			type = RowType.FIRST;
		} else if (groupPosition == groupCount - 2) {
			type = RowType.LAST;
			// Moves the position back so groupPosition / 2 gives the final section. In the example
			// above, position 4 becomes 3, which gives section 1.
			groupPosition--;
			
		} else if (groupPosition == groupCount - 1) {
			type = RowType.INFO;
			
			// The info row always inflates a new view and ignores convertView. Right after this,
			// it re-expands its own group.
			convertView = inflater.inflate(R.layout.list_path_info, null);
			convertView.setOnClickListener(null);
			((ExpandableListView) parent).expandGroup(groupPosition);
			
			TextView distance = (TextView) convertView.findViewById(R.id.path_info_total_distance);
			TextView stop = (TextView) convertView.findViewById(R.id.path_info_total_stops);
			TextView fare = (TextView) convertView.findViewById(R.id.path_info_total_fare);
			TextView time = (TextView) convertView.findViewById(R.id.path_info_total_time);

			// The score is divided by 10 before the km label is added, so a score of 125 shows as
			// 12.5.
			float totalDistance = (float) path.getScore() / 10;
			// A zero or negative distance removes both the value view and its title from the
			// layout.
			if (totalDistance <= 0) {
				TextView title = (TextView) convertView.findViewById(R.id.path_info_title_total_distance);
				((ViewGroup)distance.getParent()).removeView(distance);
				((ViewGroup)title.getParent()).removeView(title);
			} else {
				distance.setText(totalDistance + " " + resources.getString(R.string.path_result_km));
			}
			// The stop count is the number of indices, minus the number of sections, plus one. For
			// example, 12 indices over 2 sections gives 11 stops.
			int totalStops = path.getIndices().size() - path.getSections().size() + 1;
			stop.setText(totalStops + " " + resources.getString(R.string.path_result_stops));
			// getTransfers() is what gets shown with the currency label. A value of zero or less
			// removes the fare value and its title.
			int totalFare = path.getTransfers();
			if (totalFare <= 0) {
				TextView title = (TextView) convertView.findViewById(R.id.path_info_title_total_fare);
				((ViewGroup)fare.getParent()).removeView(fare);
				((ViewGroup)title.getParent()).removeView(title);
			} else {
				fare.setText(totalFare + " " + resources.getString(R.string.currency));
			}
			PathStatus status = path.getStatus();
			// A STATIC path labels its duration with the plain minute string, and any other status
			// uses the path time label.
			if (status != PathStatus.STATIC) {
				time.setText(path.getDuration() + " " + resources.getString(R.string.path_result_time));
			} else {
				time.setText(path.getDuration() + " " + resources.getString(R.string.common_minute));
			}
			return convertView;
		}

		// Even positions are stations and odd positions are segments; both map to a section with
		// groupPosition / 2.
		if (mod == 0) {
			convertView = inflater.inflate(R.layout.list_station_circle, null);
			convertView = bindCircleRow(convertView, parent, groupPosition / 2, type);
		} else if (mod == 1) {
			convertView = inflater.inflate(R.layout.list_station_line, null);
			convertView = bindLineRow(convertView, groupPosition / 2);
		}
		return convertView;
	}

	/**
	 * Fills a station row for the given row type. FIRST shows the start station with its departure
	 * time. MIDDLE shows the transfer station using the previous section's door and boarding data.
	 * LAST shows the end station with its arrival time. All three then share the code that sets
	 * the name, line and icon.
	 */
	private View bindCircleRow(View layout, final ViewGroup parent, int group, RowType type) {
		Section section = ((Section) stations.get(group));
		TextView station = (TextView) layout.findViewById(R.id.path_info_circle_station);
		TextView transfer = (TextView) layout.findViewById(R.id.path_info_circle_transfer);
		ImageView upperImage = (ImageView) layout.findViewById(R.id.path_info_circle_upper_image);
		ImageView lowerImage = (ImageView) layout.findViewById(R.id.path_info_circle_lower_image);
		LinearLayout upperTimeLayout = (LinearLayout) layout.findViewById(R.id.path_info_circle_upper_time_layout);
		LinearLayout lowerTimeLayout = (LinearLayout) layout.findViewById(R.id.path_info_circle_lower_time_layout);
		TextView upperTimeTitle = (TextView) layout.findViewById(R.id.path_info_circle_upper_time_title);
		TextView upperTimeContent = (TextView) layout.findViewById(R.id.path_info_circle_upper_time_content);
		TextView lowerTimeTitle = (TextView) layout.findViewById(R.id.path_info_circle_lower_time_title);
		TextView lowerTimeContent = (TextView) layout.findViewById(R.id.path_info_circle_lower_time_content);

		// The depart-station value picks the line colour drawable for the start and end rows.
		String railway = section.getDepartStation();
		int index = 0;
		String transferLabel = "", time = "";
		Timeline timeline = section.getTimeline();
		PathStatus status = path.getStatus();

		if (type == RowType.FIRST) {
			index = path.getStartIndex();
			((ViewGroup)transfer.getParent()).removeView(transfer);
			lowerImage.setBackgroundDrawable(LineColors.getLineDrawable(railway));
			((ViewGroup)upperTimeLayout.getParent()).removeView(upperTimeLayout);

			lowerTimeTitle.setText(R.string.path_result_departure);
			if (!timeline.isStationless()) {
				// Takes the first five characters of the stop name as the time text. A name
				// shorter than five characters throws here.
				time = timeline.getFirstStopName().substring(0, 5);
			}

			// A STATIC path, or one whose database is not loaded, leaves the departure time
			// content blank.
			if (status == PathStatus.DB_NOT_LOADED || status == PathStatus.STATIC) {
				;
			} else if (status == PathStatus.TIME_OVER) {
				if (time.equals("")) {
					// In a FIRST row, the upper layout was already detached above, so the parent
					// check stops a second removal.
					if (upperTimeLayout != null) {
						if (upperTimeLayout.getParent() != null) {
							((ViewGroup)upperTimeLayout.getParent()).removeView(upperTimeLayout);
						}
					}
					lowerTimeContent.setText(R.string.path_result_shutdown);
					lowerTimeTitle.setText("");
				} else {
					lowerTimeContent.setText(time);
				}
			} else {
				lowerTimeContent.setText(time);
			}

		} else if (type == RowType.MIDDLE) {
			// A transfer row describes the station where the previous section ends, so its index,
			// door and boarding data come from that section.
			Section lastSection = ((Section) stations.get(group - 1));
			index = lastSection.getIndex();
			// The door code of the previous section's last station maps R, L and D to the
			// right-door, left-door and both-door strings. Any other code gives an empty string.
			String code = database.getStation(lastSection.getPathAt(lastSection.getPathCount() - 1)).getCode();
			String door = (code.equals("R") ? resources.getString(R.string.path_result_right_door) :
							(code.equals("L") ? resources.getString(R.string.path_result_left_door) :
								(code.equals("D") ? resources.getString(R.string.path_result_both_door) : "")));
			// The boarding mode adds an optional prefix. ALL and REBOARDING use fixed strings,
			// NONE adds nothing, and any other mode uses the layout's own code. The label becomes,
			// for example, "<code> <door text>".
			BoardingInfo info = lastSection.getLayout();
			if (info != null) {
				BoardingMode mode = info.getMode();
				if (mode == BoardingMode.ALL) {
					transferLabel += resources.getString(R.string.path_result_all_compartment) + " ";
				} else if (mode == BoardingMode.REBOARDING) {
					transferLabel += resources.getString(R.string.path_result_reboarding) + " ";
				} else if (mode == BoardingMode.NONE) {
					;
				} else {
					transferLabel += info.getCode() + " ";
				}
			}
			transferLabel += door;
			upperImage.setBackgroundDrawable(LineColors.getLineDrawable(lastSection.getDepartStation()));
			lowerImage.setBackgroundDrawable(LineColors.getLineDrawable(lastSection.getArrivalStation()));
			lowerTimeTitle.setText(R.string.path_result_departure);
			if (!timeline.isStationless()) {
				time = timeline.getFirstStopName().substring(0, 5);
			}

			// The default upper text is the previous section's offset in minutes. Static modes
			// overwrite it with the transfer extra just below.
			upperTimeContent.setText(lastSection.getOffset() + resources.getString(R.string.common_minute_minimised));
			upperTimeContent.setSelected(true);
			if (status == PathStatus.DB_NOT_LOADED || status == PathStatus.STATIC) {
				upperTimeTitle.setText(R.string.path_result_transfer);
				upperTimeContent.setText(lastSection.getExtra() + resources.getString(R.string.common_minute_minimised));
			} else if (status == PathStatus.TIME_OVER) {
				Timeline lastTimeline = lastSection.getTimeline();
				// When TIME_OVER leaves no next departure, the upper slot shows either the
				// transfer minutes (if the previous timeline has no stations) or that section's
				// arrival time. The lower slot shows the shutdown text.
				if (time.equals("")) {
					if (lastTimeline.getStationCount() == 0) {
						upperTimeTitle.setText(R.string.path_result_transfer);
						upperTimeContent.setText(lastSection.getExtra() + resources.getString(R.string.common_minute_minimised));
						lowerTimeTitle.setText("");
						lowerTimeContent.setText(R.string.path_result_shutdown);
					} else {
						String arrivalTime = lastSection.getArrivalName().substring(0, 5);
						upperTimeTitle.setText(R.string.path_result_arrival);
						upperTimeContent.setText(arrivalTime);
						lowerTimeTitle.setText("");
						lowerTimeContent.setText(R.string.path_result_shutdown);
					}
				} else {
					lowerTimeContent.setText(time);
				}
			} else {
				lowerTimeContent.setText(time);
			}

		} else if (type == RowType.LAST) {
			// The end row uses the path's end index and this section's last-station door code.
			// group is incremented at the end of this branch, so the later expand call targets
			// this row's position, 2 × sections.
			index = path.getEndIndex();
			String code = database.getStation(section.getPathAt(section.getPathCount() - 1)).getCode();
			String door = (code.equals("R") ? resources.getString(R.string.path_result_right_door) :
							(code.equals("L") ? resources.getString(R.string.path_result_left_door) :
								(code.equals("D") ? resources.getString(R.string.path_result_both_door) : "")));
			transferLabel = door;
			upperImage.setBackgroundDrawable(LineColors.getLineDrawable(railway));
			((ViewGroup)upperTimeLayout.getParent()).removeView(upperTimeLayout);
			lowerTimeTitle.setText(R.string.path_result_arrival);
			if (!timeline.isStationless()) {
				time = timeline.getLastStopName().substring(0, 5);
			}
			if (status == PathStatus.DB_NOT_LOADED || status == PathStatus.STATIC) {
				;
			} else if (status == PathStatus.TIME_OVER) {
				// Unlike the other two rows, this one tests the timeline's station count rather
				// than an empty time string.
				if (timeline.getStationCount() == 0) {
					if (upperTimeLayout != null) {
						if (upperTimeLayout.getParent() != null) {
							((ViewGroup)upperTimeLayout.getParent()).removeView(upperTimeLayout);
						}
					}
					lowerTimeContent.setText(R.string.path_result_shutdown);
					lowerTimeTitle.setText("");
				} else {
					lowerTimeContent.setText(time);
				}
			} else {
				lowerTimeContent.setText(time);
			}
			group++;
		}

		// The index chosen by the row type decides which station and line record the row displays.
		Station shownStation = database.getStation(index);
		StationRecord record = database.getLineOf(shownStation);
		// Static modes put the English line name in the lower title slot, and the other modes
		// append it in brackets after the station name.
		if (status == PathStatus.DB_NOT_LOADED || status == PathStatus.STATIC) {
			lowerTimeTitle.setText(record.getNameEn());
			lowerTimeTitle.setSelected(true);
			station.setText(shownStation.getName());
			station.setSelected(true);
		} else {
			station.setText(shownStation.getName() +  "(" + record.getNameEn() + ")");
			station.setSelected(true);
		}
		transfer.setText(transferLabel);
		transfer.setSelected(true);
		ImageView icon = (ImageView) layout.findViewById(R.id.path_info_circle_image);
		icon.setImageResource(LineColors.getLineIcon(record.getName()));
		// After this, expandGroup(group * 2) re-expands the row's own position: 0 for FIRST, 2g
		// for MIDDLE, and 2 × sections for LAST.
		lowerTimeContent.setSelected(true);

		((ExpandableListView) parent).expandGroup(group * 2);
		return layout;
	}

	/**
	 * Fills a segment row with the section's distance, stop count, line colour, travel time and
	 * express badge.
	 */
	private View bindLineRow(View layout, int group) {
		Section section = ((Section) stations.get(group));
		TextView info = (TextView) layout.findViewById(R.id.path_info_line_info);
		ImageView icon = (ImageView) layout.findViewById(R.id.path_info_line_image);
		TextView time = (TextView) layout.findViewById(R.id.path_info_line_time_content);
		TextView express = (TextView) layout.findViewById(R.id.path_info_line_express_content);

		// For example, a score of 34 gives 3.4 km. A distance of 0 skips that line and leaves only
		// the stop count.
		float distance = (float) section.getScore() / 10;
		// The distance line, when there is one, comes before the stop count.
		if (distance != 0) {
		      info.setText(distance + resources.getString(R.string.path_result_km) + "\n");
		}
		// There is one stop fewer than the stations on the section's path. For example, 6 stations
		// gives 5 stops.
		info.append((section.getPathCount() - 1) + " " + resources.getString(R.string.path_result_stops));
		icon.setBackgroundDrawable(LineColors.getLineDrawable(section.getDepartStation()));
		time.setText(section.getTravelTime() + resources.getString(R.string.common_minute_minimised));
		express.setText(R.string.path_result_express);
		SectionKind kind = section.getKind();
		// INVISIBLE hides the express badge but keeps its space, so rows stay aligned.
		express.setVisibility(kind == SectionKind.EXPRESS ? View.VISIBLE : View.INVISIBLE);
		express.setSelected(true);

		return layout;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Child 0 is a header with the train number and the from/for terminals. On a branching
	 * timeline, the child just after the first branch point is a second header, and every later
	 * child shifts back by one station. For example, with getBranchAt(0) = 3, children 1 to 3 show
	 * stations 0 to 2, child 4 is a header, and child 5 shows station 3.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		int group = groupPosition / 2;
		Section section = ((Section) stations.get(group));
		Timeline timeline = section.getTimeline();
		int code = section.getPathAt(0);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService
	      (android.content.Context.LAYOUT_INFLATER_SERVICE);
	    convertView = inflater.inflate(R.layout.list_station_line, null);

		TextView info = (TextView) convertView.findViewById(R.id.path_info_line_info);
		ImageView icon = (ImageView) convertView.findViewById(R.id.path_info_line_image);
		// The line colour comes from the station id of the section's first path entry.
		icon.setBackgroundDrawable(LineColors.getLineDrawable(database.getStationId(code)));
		TextView time = (TextView) convertView.findViewById(R.id.path_info_line_time_content);

		String label = "";
		String timeText = "";
		String fromFormat = this.resources.getString(R.string.common_from);
		String forFormat = this.resources.getString(R.string.common_for);
		int branchOffset;
		if (timeline.hasBranch() && childPosition >= timeline.getBranchAt(0) + 1) {
			branchOffset = 1;
		} else {
			branchOffset = 0;
		}
		if (childPosition == 0 || (timeline.hasBranch() && childPosition == timeline.getBranchAt(0) + 1)) {
			if (timeline.isExpress()) {
				label += this.resources.getString(R.string.path_result_train_no) + " ";
			} else {
				// The second header uses atomic name index 1, and the first uses index 0.
				label += this.resources.getString(R.string.path_result_train_no) + " " + timeline.getAtomicName(childPosition == 0 ? 0 : 1);
			}
			String start = database.getLineNameByCode(timeline.getFirstStop());
			String end = database.getLineNameByCode(timeline.getLastStop());
			// A train number ending in "R" loses that letter, and the express suffix is added to
			// the terminal name instead.
			if (label.endsWith("R")) {
				label = label.substring(0, label.length() - 1);
				end += this.resources.getString(R.string.common_express);
			}
			start = String.format(fromFormat, start);
			end = String.format(forFormat, end);
			info.setPaintFlags(info.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			time.setPaintFlags(time.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			timeText = start + "  " + end;
		} else if (timeline.getStationCount() > (childPosition - 1 - branchOffset)) {
			label = database.getLineNameByCode(timeline.getStationName(childPosition - 1 - branchOffset));
			timeText = timeline.getStationLabel(childPosition - 1 - branchOffset).substring(0, 5);
		}
		info.setText(label);
		time.setText(timeText);
		time.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the single-line, selected time text scroll without end.
		time.setMarqueeRepeatLimit(-1);
		time.setSingleLine(true);
		time.setSelected(true);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		// Station rows (even positions) and the info row have no children. Excluding the info row
		// also avoids reading a section past the end of the list.
		if (groupPosition % 2 == 0 || groupPosition == groupCount - 1) {
			result = 0;
		} else {
			Timeline timeline = ((Section) stations.get(groupPosition / 2)).getTimeline();
			if (timeline == null || timeline.getStationCount() == 0 || timeline.isExpress()) {
				result = 0;
			} else {
				// One header, plus every station, plus one header per branch. For example, 5
				// stations and 1 branch give 7 children.
				result = 1 + timeline.getStationCount() + timeline.getBranchCount();
			}
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// This cached value is what the row-type checks in getGroupView and getChildrenCount rely
		// on.
		groupCount = 2 * stations.size() + 2;
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
