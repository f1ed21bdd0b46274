/*
 * Serves an expandable list where each group heading has exactly one child, taken from the
 * children array at the group's own index and rendered as HTML. Both group and child views are
 * built fresh by createTextView on every call instead of from convertView, with its boolean
 * choosing the heading or the body styling.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

public class AboutAdapter extends BaseExpandableListAdapter {
	private final CharSequence[] groups;
	private final CharSequence[] children;
	private final Context context;

	public AboutAdapter(Context context, CharSequence[] groups,
			CharSequence[] children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Builds an unattached TextView that fills the list's width. True gives the heading style and
	 * false gives the body padding; for children the text size is left to the caller.
	 */
	public TextView createTextView(boolean inflateGroup) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		// Center the text vertically, align it left
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		if (inflateGroup) {
			textView.setTextSize(24);
			textView.setPadding(20, 14, 0, 14);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A marquee only scrolls while the view is selected, so this lets long single-line
			// headings scroll instead of staying cut off.
			textView.setSelected(true);
		} else {
			textView.setPadding(18, 12, 18, 12);
		}

		return textView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because getChildrenCount reports one child per group. The
		// children array must be at least as long as groups, or this throws.
		return children[groupPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = createTextView(false);

		view.setText(Html.fromHtml(getChild(groupPosition, childPosition)
				.toString()));
		// Overrides the default text size, since createTextView sets a size only for headings.
		view.setTextSize(16);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView view = createTextView(true);
		view.setText(getGroup(groupPosition).toString());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
