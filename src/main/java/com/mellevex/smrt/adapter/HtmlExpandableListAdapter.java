/*
 * Serves an expandable list of headings, each with one HTML body taken from the children array at
 * the group's index. Group and child layouts are inflated only when no convertView is passed, and
 * they are restyled in code on every call.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mellevex.smrt.R;

public class HtmlExpandableListAdapter extends BaseExpandableListAdapter {
    private final CharSequence[] mGroups;
    private final CharSequence[] mChildren;
    private final Context mContext;
    
    public HtmlExpandableListAdapter(Context context, CharSequence[] groups, CharSequence[] children) {
    	mContext = context;
    	mGroups = groups;
    	mChildren = children;
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is unused because each group reports a single child. The children array
		// must be at least as long as groups.
		return mChildren[groupPosition];
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = infalInflater.inflate(R.layout.expandable_list_child_item,
					null);
		}

		// These params go on the returned TextView, because that view, not the inflated layout
		// root, is what the list receives.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);		
		
		// Load child text with HTML
		Spanned fromHtml = Html.fromHtml(getChild(groupPosition,
				childPosition).toString());
		 
        // The TextView itself is returned, so a recycled convertView is that TextView.
        // findViewById still finds it, because the lookup matches a view's own id.
        TextView tv = (TextView) v.findViewById(R.id.expandable_list_child);
        tv.setText(fromHtml);
        tv.setTextSize(16);
        // The left padding of 110 indents the body under its heading.
        tv.setPadding(110, 20, 0, 20);
        tv.setLayoutParams(lp);
        
        return tv;
    }

	@Override
	public int getChildrenCount(int groupPosition) {
        return 1;
    }

	@Override
	public Object getGroup(int groupPosition) {
        return mGroups[groupPosition];
    }

	@Override
	public int getGroupCount() {
        return mGroups.length;
    }

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = infalInflater.inflate(R.layout.expandable_list_group_item,
					null);
		}
        TextView tv = (TextView) v.findViewById(R.id.expandable_list_group);
        tv.setTextSize(20);
        // Colour, size and bold face are applied again on every call, so a recycled group view
        // always carries the heading style.
        tv.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(mGroups[groupPosition]);
        return v;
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
