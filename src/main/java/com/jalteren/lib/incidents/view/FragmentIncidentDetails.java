package com.jalteren.lib.incidents.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.RobotoTextView;

/**
 * One page of the incident view pager: the incident's title, description, distance, reporter
 * and start and end times.
 */
public class FragmentIncidentDetails extends Fragment {

    private static final String ARG_INCIDENT = "jalteren_incident";

    public static FragmentIncidentDetails create(IncidentObject incident) {
        FragmentIncidentDetails fragment = new FragmentIncidentDetails();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INCIDENT, incident);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        IncidentObject incident = getArguments() == null ? null : (IncidentObject) getArguments().getParcelable(ARG_INCIDENT);
        if (incident == null) {
            return layout;
        }

        addLine(layout, incident.getTitle(getResources()), 18);
        addLine(layout, incident.getFullDescription(getResources()), 14);
        String distance = IncidentDisplayHelper.getDisplayFormattedDistance(incident);
        if (!TextUtils.isEmpty(distance)) {
            addLine(layout, distance + " " + getString(Utility.useMiles() ? R.string.unit_miles : R.string.unit_km), 14);
        }
        addLine(layout, incident.contributorName, 14);
        if (!TextUtils.isEmpty(incident.startTime)) {
            addLine(layout, String.format(getString(R.string.incident_start_time_format),
                    incident.getStartTimeFormatted(getActivity())), 14);
        }
        if (!TextUtils.isEmpty(incident.endTime)) {
            addLine(layout, String.format(getString(R.string.incident_end_time_format),
                    incident.getEndTimeFormatted(getActivity())), 14);
        }
        return layout;
    }

    private void addLine(LinearLayout layout, String text, int sizeSp) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView line = new RobotoTextView(getActivity());
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        line.setText(text);
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
