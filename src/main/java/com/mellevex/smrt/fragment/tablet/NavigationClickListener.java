/*
 * Handles the previous and next buttons of the path result by reading the matching header built
 * from the first section. It then either shows a toast explaining why no train can be chosen, or
 * passes the parsed time, head station and train number to the fragment's selectTrain.
 */
package com.mellevex.smrt.fragment.tablet;

import android.view.View;
import android.widget.Toast;

import com.mellevex.model.PathResult;
import com.mellevex.model.Section;
import com.mellevex.smrt.R;

import java.util.List;

class NavigationClickListener implements View.OnClickListener {
    final PathInfoFragment fragment;

    NavigationClickListener(PathInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only a tag of exactly "prev" means previous, and any other tag is treated as next; index
        // 0 of the labels is then read for previous and index 2 for next.
        boolean isPreviousAction = view.getTag().equals("prev");
        PathResult result = this.fragment.pathManager.getResult(this.fragment.searchMode);
        Section firstSection = (Section) result.getSections().get(0);
        List<String> labels = this.fragment.buildSectionTexts(
                firstSection, 0, false,
                this.fragment.previousLabel, this.fragment.currentLabel, this.fragment.nextLabel, this.fragment.expressLabel,
                this.fragment.timeoverLabel, this.fragment.selectLastLabel);
        String header = labels.get(isPreviousAction ? 0 : 2);
        // The checks run in this order, so a header holding "null" reports an unprepared database
        // even if it also holds the time-over or ready text.
        if (header.contains("null")) {
            Toast.makeText(this.fragment.getActivity(), R.string.message_databse_not_prepared, Toast.LENGTH_LONG).show();
        } else if (header.contains(this.fragment.resources.getString(R.string.common_timeover))) {
            Toast.makeText(this.fragment.getActivity(), R.string.path_result_nav_next_not_exist, Toast.LENGTH_LONG).show();
        } else if (header.contains(this.fragment.resources.getString(R.string.common_ready))) {
            Toast.makeText(this.fragment.getActivity(), R.string.path_result_nav_prev_not_exist, Toast.LENGTH_LONG).show();
        } else {
            // The first station of the first section is the train's starting station.
            int headStation = (Integer) firstSection.getPath().get(0);
            // For a header such as "Next: 08:15:00 (K12R)", the first colon is at 4, so the time
            // is the eight characters from 6, "08:15:00". The train number is the text inside the
            // parentheses, "K12R", and the closing "R)" sets isSuperRapid.
            boolean isSuperRapid = header.endsWith("R)");
            String time = header.substring(
                    header.indexOf(":") + 2, header.indexOf(":") + 10);
            String trainNo = header.substring(
                    header.indexOf("(") + 1, header.indexOf(")"));
            this.fragment.selectTrain(time, headStation, trainNo, isSuperRapid, false);
        }
    }
}
