/*
 * Supplies incident rows to a list view as a BaseAdapter, using the same row layout and detail
 * rules as the short preview control but with view recycling. getView inflates a row only when no
 * recycled view is offered and caches its child views in a ViewHolder stored as the row's tag.
 * bindIncidentDetails then fills the row from the incident at that position. Because rows are
 * reused, every binding path sets or clears each text and visibility it touches, so values from an
 * earlier incident don't show through. Strings, colours and the miles/km choice are loaded once in
 * the constructor.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class IncidentsAdapter extends BaseAdapter {

    /**
     * Backing data for getCount, getItem and getView; it starts empty, so the list shows no rows
     * until it is filled.
     */
    protected List<IncidentObject> incidents = new ArrayList<IncidentObject>();
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Localised anonymous name; a contributor matching it in any letter case gets no reporter
     * line.
     */
    private String anonymous = null;
    private String reporterFormat = "@%s";

    private int redColor, yellowColor, greenColor;
    private String delayFormat;
	/**
	 * True when Utility.useMiles() was false at construction; backup distances are then converted
	 * to km.
	 */
	private boolean isMetric = false;
    private String backUpFormat;
    private String startFormat;
    private String endFormat;

    /**
     * Set once on each newly inflated row, because the row is inflated without a parent and its
     * layout root's own params are not used.
     */
    private AbsListView.LayoutParams defaultLayoutParams;

    /**
     * Caches the five child views of a row, so rebinding a recycled row skips findViewById; it is
     * stored as the row view's tag.
     */
    static class ViewHolder {

        private TextView description;
        private TextView reporter;
        // start and end or delay and backup
        private TextView detailLeft;
        private TextView detailRight;
        private ImageView icon;

        TextView getDescriptionView() {
            return description;
        }

        void setDescriptionView(TextView description) {
            this.description = description;
        }

        TextView getReporterView() {
            return reporter;
        }

        void setReporterView(TextView reporter) {
            this.reporter = reporter;
        }

        TextView getDetailsLeftView() {
            return detailLeft;
        }

        void setDetailsLeftView(TextView value) {
            this.detailLeft = value;
        }

        TextView getDetailsRightView() {
            return detailRight;
        }

        void setDetailsRightView(TextView value) {
            this.detailRight = value;
        }

        ImageView getIncidentIconView() {
            return icon;
        }

        void setIncidentIconView(ImageView view) {
            this.icon = view;
        }
    }


    /**
     * Reads all resources up front, so a change to the miles setting after construction is not
     * picked up by this adapter.
     */
    public IncidentsAdapter(Context c) {
        this.context = c;

        anonymous = this.context.getResources().getString(R.string.anonymous);

        redColor = this.context.getResources().getColor(R.color.incident_list_accident_congestion);
        yellowColor = this.context.getResources().getColor(R.color.incident_list_event_construction);
        greenColor = this.context.getResources().getColor(R.color.incident_list_green);

        delayFormat = this.context.getResources().getString(R.string.map_incident_delay);

        if (Utility.useMiles()) {
            backUpFormat = this.context.getResources().getString(R.string.congestion_backup_miles);
        } else {
        	isMetric = true;
            backUpFormat = this.context.getResources().getString(R.string.congestion_backup_km);
        }

        startFormat = this.context.getResources().getString(R.string.incident_start_time_format);
        endFormat = this.context.getResources().getString(R.string.incident_end_time_format);

        // One inflater from the system service, reused for every new row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        defaultLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Matches getItemId, which returns the position: an id follows the row slot, not the incident,
     * and changes when the list changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return incidents.isEmpty();
    }

    @Override
    public int getCount() {
        return incidents.size();
	}

    /**
     * Out-of-range positions such as -1 or getCount() return null instead of throwing.
     */
    @Override
    public IncidentObject getItem(int position) {
        if (position < 0 || position >= incidents.size()) {
            return null;
        }

        return incidents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookup happen only for a new row; a recycled convertView already
        // carries its ViewHolder tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_view_incident_row, null, false);

            ViewHolder holder = new ViewHolder();

            holder.setDescriptionView((TextView) convertView.findViewById(R.id.incident_description));
            holder.setReporterView((TextView) convertView.findViewById(R.id.incident_reporter));
            holder.setDetailsLeftView((TextView) convertView.findViewById(R.id.incident_details_left));
            holder.setDetailsRightView((TextView) convertView.findViewById(R.id.incident_details_right));
            holder.setIncidentIconView((ImageView) convertView.findViewById(R.id.incident_icon));

            convertView.setTag(holder);
            convertView.setLayoutParams(defaultLayoutParams);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Reads the list directly, so position must be in range here, unlike in getItem.
        IncidentObject model = incidents.get(position);

        this.bindIncidentDetails(holder, model);

        return convertView;
    }

    /**
     * Rebinds every field on each call, since a recycled holder still shows the previous
     * incident's values.
     */
    private void bindIncidentDetails(ViewHolder holder, IncidentObject model) {
        holder.getDescriptionView().setText(model.getDescription(context.getResources()));

        if (TextUtils.isEmpty(model.contributorName) || model.contributorName.equalsIgnoreCase(anonymous)) {
            // The text is cleared as well as hidden, so a recycled row keeps no old name.
            holder.getReporterView().setText(null);
            holder.getReporterView().setVisibility(View.GONE);
        } else {
            holder.getReporterView().setText(String.format(reporterFormat, model.contributorName));
            holder.getReporterView().setVisibility(View.VISIBLE);
        }

        int resourceID;

        // A road closure is checked before the type code and overrides it; both detail texts are
        // cleared and hidden.
        if (MapItemsUtils.isRoadClosure(model.eventCodeInt)) {
            resourceID = R.drawable.settings_icon_road_closure;
            holder.getDetailsLeftView().setText(null);
            holder.getDetailsRightView().setText(null);
            holder.getDetailsLeftView().setVisibility(View.GONE);
            holder.getDetailsRightView().setVisibility(View.GONE);
        } else {

            // Unlisted type codes fall to the default branch with the accident icon and
            // delay/backup details; only construction and event show start/end times, in yellow.
            switch (model.getTypeCode()) {
                case 1: {
                    // construction
                    resourceID = R.drawable.settings_icon_construction;
                    holder.getDetailsLeftView().setText(String.format(startFormat, model.getStartTimeFormatted(context)));
                    holder.getDetailsRightView().setText(String.format(endFormat, model.getEndTimeFormatted(context)));
                    holder.getDetailsLeftView().setTextColor(yellowColor);
                    holder.getDetailsRightView().setTextColor(yellowColor);
                    holder.getDetailsLeftView().setVisibility(View.VISIBLE);
                    holder.getDetailsRightView().setVisibility(View.VISIBLE);
                    break;
                }

                case 2: {
                    // event
                    resourceID = R.drawable.settings_icon_events;
                    holder.getDetailsLeftView().setText(
                            String.format(startFormat, model.getStartTimeFormatted(context)));
                    holder.getDetailsRightView()
                            .setText(String.format(endFormat, model.getEndTimeFormatted(context)));
                    holder.getDetailsLeftView().setTextColor(yellowColor);
                    holder.getDetailsRightView().setTextColor(yellowColor);
                    holder.getDetailsLeftView().setVisibility(View.VISIBLE);
                    holder.getDetailsRightView().setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    // congestion
                    resourceID = R.drawable.settings_icon_congestion;
				this.setDelayAndBackup(holder, model);
                    break;
                }
                case 6: {
                    // police
                    resourceID = R.drawable.settings_icon_police;
                    holder.getDetailsLeftView().setText(null);
                    holder.getDetailsRightView().setText(null);
                    holder.getDetailsLeftView().setVisibility(View.GONE);
                    holder.getDetailsRightView().setVisibility(View.GONE);

                    break;
                }
                case 8: {
                    // hazard
                    resourceID = R.drawable.settings_icon_hazard;
				this.setDelayAndBackup(holder, model);
                    break;
                }
                default: {
                    // accident
                    resourceID = R.drawable.settings_icon_accident;
				this.setDelayAndBackup(holder, model);
                    break;
                }
            }
        }

        // Every branch above assigns resourceID, so the icon is replaced on each bind.
        holder.getIncidentIconView().setImageResource(resourceID);
    }

    /**
     * Same rules as the preview control: a delay is rounded and shown in red, a backup distance is
     * shown in red, and an absent part shows a green no-delay or no-backup text. Delay 0.4 with
     * backup 0.11 shows no-delay and the backup; delay 0.4 with backup 0.1 matches none of the
     * first three branches and hides both texts.
     */
    private void setDelayAndBackup(ViewHolder holder, IncidentObject model) {
        if (model.expectedDelay >= 0.5 && model.expectedBackupMiles >= 0.1) {
            // Math.round turns 0.5 into 1 and 12.4 into 12, so a shown delay is never 0.
            holder.getDetailsLeftView().setText(String.format(delayFormat, Math.round(model.expectedDelay)));
            holder.getDetailsLeftView().setTextColor(redColor);
            // Backup is held in miles; in metric mode GeoUtils.miToKm converts it before it is
            // formatted into backUpFormat.
            holder.getDetailsRightView().setText(
                    String.format(
                            backUpFormat, isMetric ? GeoUtils.miToKm(model.expectedBackupMiles) : model.expectedBackupMiles));
            holder.getDetailsRightView().setTextColor(redColor);
            holder.getDetailsLeftView().setVisibility(View.VISIBLE);
            holder.getDetailsRightView().setVisibility(View.VISIBLE);
        } else if (model.expectedDelay < 0.5 && model.expectedBackupMiles > 0.1) {
            holder.getDetailsLeftView().setText(R.string.incident_no_delay);
            // Green marks the part that is absent; the backup on the right stays red.
            holder.getDetailsLeftView().setTextColor(greenColor);
            holder.getDetailsRightView().setText(
                    String.format(
                            backUpFormat, isMetric ? GeoUtils.miToKm(model.expectedBackupMiles) : model.expectedBackupMiles));
            holder.getDetailsRightView().setTextColor(redColor);
            holder.getDetailsLeftView().setVisibility(View.VISIBLE);
            holder.getDetailsRightView().setVisibility(View.VISIBLE);
        } else if (model.expectedDelay >= 0.5 && model.expectedBackupMiles <= 0.1) {
            holder.getDetailsLeftView().setText(String.format(delayFormat, Math.round(model.expectedDelay)));
            holder.getDetailsLeftView().setTextColor(redColor);
            holder.getDetailsRightView().setText(R.string.incident_no_backup);
            holder.getDetailsRightView().setTextColor(greenColor);
            holder.getDetailsLeftView().setVisibility(View.VISIBLE);
            holder.getDetailsRightView().setVisibility(View.VISIBLE);
        } else {
            // Clearing the texts as well as hiding them keeps no previous incident's values in the
            // recycled row.
            holder.getDetailsLeftView().setText(null);
            holder.getDetailsRightView().setText(null);
            holder.getDetailsLeftView().setVisibility(View.GONE);
            holder.getDetailsRightView().setVisibility(View.GONE);
        }
    }
}
