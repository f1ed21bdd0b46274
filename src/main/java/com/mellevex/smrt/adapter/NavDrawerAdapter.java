/*
 * Flattens a list of NavSection objects into one list of rows: a header row for each section,
 * followed by one row per item title. getCount rebuilds sectionOffsets, the header positions, and
 * both getView and isEnabled read them, so getCount must have run before either is used.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellevex.smrt.R;
import com.mellevex.smrt.model.NavSection;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Header positions in order, plus a final entry equal to the total count. The values strictly
     * increase, since each section adds at least one row.
     */
    private ArrayList sectionOffsets;
    private ArrayList sections;
    
    public NavDrawerAdapter(Context context, ArrayList sections) {
    	this.context = context;
    	this.sections = sections;    	
    	sectionOffsets = new ArrayList();
    }
	
    @Override
    public int getCount()
    {	
    	int count = 0;
    	if (sections != null) {
    		sectionOffsets = new ArrayList();
        	sectionOffsets.add(0);
    		for (int i=0; i < sections.size(); i++) {
        	    NavSection section = (NavSection) sections.get(i);
        	    String[] items = section.getItemTitles();
        	    // Sections of 2 and 3 items give offsets 0, 3 and 7 and a count of 7. Rows 0 and 3
        	    // are headers, and rows 1-2 and 4-6 are items.
        	    count = count + items.length + 1;
        	    sectionOffsets.add(count);        	    
    		}
    		Log.d("SmrtExpress", "getCount() "+count+sections.size()+", mIndex: "+sectionOffsets);
    	}
    	return count; 
    }

    @Override
    public Object getItem(int position)
    { return position; }

    @Override
    public long getItemId(int position)
    { return position; }

    @Override
    public boolean isEnabled(int position)
    { 
    	Log.d("SmrtExpress", "isEnabled() position: "+position+", contatins: "+sectionOffsets.contains(position));
        // Header rows are disabled so they can't be clicked. The last offset (7 in the example) is
        // the count, not a real row.
        return !sectionOffsets.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = convertView;
        for (int i=0; i < sectionOffsets.size(); i++) {
        	int sectionOffset = (Integer) sectionOffsets.get(i);
        	
        	// The first offset equal to the position marks a header. The first offset greater than
        	// the position starts the next section, so the item belongs to the section before it.
        	if (position == sectionOffset) {
        		int index = (sectionOffsets.indexOf(sectionOffset));
        		NavSection section = (NavSection) sections.get(index);
        		// Section header
                itemView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_header, parent, false);        		

                TextView tv = (TextView) itemView.findViewById(R.id.nav_drawer_header);
                tv.setText(section.getTitle());
 
                break;
                
        	} else if (position < sectionOffset) {
        		
        		// With offsets 0, 3 and 7, position 5 passes 0 and 3 and stops at 7, which gives
        		// section 1 and item 5 - 3 - 1 = 1.
        		int sectionIndex = (sectionOffsets.indexOf(sectionOffset))-1;
        		NavSection section = (NavSection) sections.get(sectionIndex);
        		String[] itemTitles = section.getItemTitles();
                String[] itemSummaries = section.getItemSummaries();

                itemView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, parent, false);
 
                // Get data from String array
                TextView titleTextView = (TextView) itemView.findViewById(R.id.item_title);
                titleTextView.setText(itemTitles[position - (
                		Integer)sectionOffsets.get(sectionIndex) - 1]);
                TextView summaryTextView = (TextView) itemView.findViewById(R.id.item_summary);
                summaryTextView.setText(itemSummaries[position - (
                		Integer)sectionOffsets.get(sectionIndex) - 1]);

                // Remove summary for no content;
                if (summaryTextView.getText().equals("")) {
                	((ViewGroup) summaryTextView.getParent()).removeView(summaryTextView);
                }
                // A header in the next row means this is the last item of its section.
                if (sectionOffsets.contains(position+1)) {
                	// Remove last divider for each section
                    View divider = (View) itemView.findViewById(R.id.nav_drawer_divider);
                 	((ViewGroup) itemView).removeView(divider);
                }
                break;
        	}        		
        }
        // A fresh view is inflated for every matched row. convertView is returned only when no
        // offset matches.
        return itemView;
    }

}
