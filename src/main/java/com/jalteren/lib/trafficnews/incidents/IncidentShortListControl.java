/*
 * Builds a short, non-scrolling preview of traffic incidents inside a LinearLayout. It starts with
 * a loading row. setIncidentsSource then reads the shared IncidentsCache and either shows an error
 * row or hands a list to buildList. buildList inflates up to five incident rows, then appends a
 * show-more row when there are more, or shows a no-incidents row when the list is empty. Each
 * incident row carries its IncidentObject as the view tag, so the single onClick handler can open
 * that incident's details. Strings, colours and the miles/km choice are read once in init and
 * reused for every row.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.List;

public class IncidentShortListControl extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Cache key of the current source, kept so the show-more row opens the full list for the same
	 * source.
	 */
	private int incidentSourceId;
	
	/**
	 * Localised name that counts as "no reporter"; loaded in init and compared case-insensitively.
	 */
	private String anonymous = null;
	private String reporterFormat = "@%s";
	
	private int redColor, yellowColor, greenColor;
	private String delayFormat;
	/**
	 * Set in init when Utility.useMiles() is false; backup distances are then converted from miles
	 * to km before formatting.
	 */
	private boolean isMetric = false;
	private String backUpFormat;
	private String startFormat;
	private String endFormat;
	
	/**
	 * Full width and wrapped height, applied to each incident row because rows are inflated
	 * without a parent, so the row layout's own root params are not used.
	 */
	private LayoutParams defaultLayoutParams;
	
	/**
	 * Every constructor calls init, so resources are loaded and the loading row is showing before
	 * any source is set.
	 */
	public IncidentShortListControl(Context context) {
		super(context);
		init();
	}

	public IncidentShortListControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public IncidentShortListControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Needs a cache entry: when getItem returns null nothing is rebuilt, and whatever rows are
	 * showing (the loading row after construction) stay. A failed entry takes priority; the
	 * current-location source uses the cache's combined list instead of this item's filtered
	 * incidents.
	 */
	public void setIncidentsSource(int sourceCacheId) {
		this.incidentSourceId = sourceCacheId;
		
		IncidentsCacheItem cacheItem = IncidentsCache.getInstance().getItem(incidentSourceId);
		
		if (cacheItem != null) {
			if (cacheItem.getState() == IncidentsCacheItem.CacheItemState.Fail) {
				showErrorView();
			} else if (IncidentsCache.isCurrentLocationId(incidentSourceId)) {
				this.buildList(IncidentsCache.getInstance().combineCurrentLocationIncidents());
			} else {
				this.buildList(cacheItem.getFilteredIncidents());
			}
		}
		
	}
	
	/**
	 * Caps the preview at five rows. With 7 incidents needShowMore is true, rows 0–4 are bound and
	 * a show-more row follows; with exactly 5 all show and no show-more row is added; with 0 the
	 * no-incidents row replaces everything.
	 */
	private void buildList(List<IncidentObject> incidentsList) {
		
		// Drops earlier rows, including the loading or error row, so repeated calls don't stack
		// lists.
		removeAllViews();
		
		final boolean needShowMore = (incidentsList.size() > 5);
		final int top = needShowMore ? 5 : incidentsList.size();
		
		if (top == 0) {
			showNoIncidentsView();
		} else {
			for (int i = 0; i < top; i++) {
				bindIncidentDetails(incidentsList.get(i));
			}
			
			if (needShowMore) {
				buildShowMoreControl();
			}
			
			requestLayout();
		}
		
	}
	
	private void bindIncidentDetails(IncidentObject model) {
		
		// A fresh row is inflated for every incident and nothing is recycled, so a text left unset
		// keeps the layout's default.
		final View convertView = inflate(getContext(), R.layout.list_view_incident_row, null);
		
		convertView.setClickable(true);
		convertView.setOnClickListener(this);
		convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		
		final TextView description = (TextView) convertView.findViewById(R.id.incident_description);
		final TextView reporter = (TextView) convertView.findViewById(R.id.incident_reporter);
		// start and end or delay and backup
		final TextView detailLeft = (TextView) convertView.findViewById(R.id.incident_details_left);
		final TextView detailRight = (TextView) convertView.findViewById(R.id.incident_details_right);

		final ImageView icon = (ImageView) convertView.findViewById(R.id.incident_icon);
		
		description.setText(model.getDescription(getResources()));
		
		// The reporter line is hidden when the name is null, empty or equal to the anonymous
		// string in any letter case.
		if (TextUtils.isEmpty(model.contributorName) || model.contributorName.equalsIgnoreCase(anonymous)) {
			reporter.setVisibility(View.GONE);
		} else {
			reporter.setText(String.format(reporterFormat, model.contributorName));
			reporter.setVisibility(View.VISIBLE);
		}
		
		int resourceID;
		
		// A road closure is checked before the type code, so it overrides the incident's type and
		// shows no detail texts.
		if (MapItemsUtils.isRoadClosure(model.eventCodeInt)) {
			resourceID = R.drawable.settings_icon_road_closure;
			detailLeft.setVisibility(View.GONE);
			detailRight.setVisibility(View.GONE);
		} else {
			
			// Type codes not listed here, including unknown ones, fall to the default branch and
			// get the accident icon with delay/backup details.
			switch (model.getTypeCode()) {
			case 1: {
				// construction
				resourceID = R.drawable.settings_icon_construction;
				detailLeft.setText(String.format(startFormat, model.getStartTimeFormatted(getContext())));
				detailRight.setText(String.format(endFormat, model.getEndTimeFormatted(getContext())));
				detailLeft.setTextColor(yellowColor);
				detailRight.setTextColor(yellowColor);
				detailLeft.setVisibility(View.VISIBLE);
				detailRight.setVisibility(View.VISIBLE);
				break;
			}
	
			case 2: {
				// event
				resourceID = R.drawable.settings_icon_events;
				detailLeft.setText(String.format(startFormat, model.getStartTimeFormatted(getContext())));
				detailRight.setText(String.format(endFormat, model.getEndTimeFormatted(getContext())));
				detailLeft.setTextColor(yellowColor);
				detailRight.setTextColor(yellowColor);
				detailLeft.setVisibility(View.VISIBLE);
				detailRight.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				// congestion
				resourceID = R.drawable.settings_icon_congestion;
				this.setDelayAndBackup(detailLeft, detailRight, model);
				break;
			}
			case 6: {
				// police
				resourceID = R.drawable.settings_icon_police;
				detailLeft.setVisibility(View.GONE);
				detailRight.setVisibility(View.GONE);
	
				break;
			}
			case 8: {
				// hazard
				resourceID = R.drawable.settings_icon_hazard;
				this.setDelayAndBackup(detailLeft, detailRight, model);
				break;
			}
			default: {
				// accident
				resourceID = R.drawable.settings_icon_accident;
				this.setDelayAndBackup(detailLeft, detailRight, model);
				break;
			}
			}
		}
		
		icon.setImageResource(resourceID);
		// Lets onClick recover which incident was tapped.
		convertView.setTag(model);
		
		addView(convertView, defaultLayoutParams);
		
	}
	
	//Shows the "Show More" list item

    private void buildShowMoreControl() {
		// Added after the five incident rows without explicit layout params; a tap logs an
		// analytics event and opens the full incident list.
		final View convertView = inflate(getContext(), R.layout.list_view_incident_extra_row, null);
		
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_INCIDENT_SHOWMORE_SELECTED);
				// incidentSourceId is read at click time, so a later setIncidentsSource call
				// changes which list opens.
				IntentFactory.openAllIncidentActivity(IncidentShortListControl.this.getContext(), 
						IncidentShortListControl.this.incidentSourceId);
			}
		});
		
		addView(convertView);
	}
	
	/**
	 * The no-incidents, error and loading states reuse the show-more row layout and differ only in
	 * the message; each clears all rows first, so only that message row remains.
	 */
	public void showNoIncidentsView() {
		removeAllViews();
		
		final View convertView = inflate(getContext(), R.layout.list_view_incident_extra_row, null);
		final TextView message = (TextView) convertView.findViewById(R.id.incident_message);
		message.setText(R.string.no_recent_incidents);
		
		addView(convertView);
	}
	
	public void showErrorView() {
		removeAllViews();
		
		final View convertView = inflate(getContext(), R.layout.list_view_incident_extra_row, null);
		final TextView message = (TextView) convertView.findViewById(R.id.incident_message);
		message.setText(R.string.error_loading_recent_incidents);
		
		addView(convertView);
	}
	
	public void showLoadingView() {
		removeAllViews();
		
		final View convertView = inflate(getContext(), R.layout.list_view_incident_extra_row, null);
		final TextView message = (TextView) convertView.findViewById(R.id.incident_message);
		message.setText(R.string.loading_recent_incidents);
		
		addView(convertView);
	}
	
	/**
	 * Chooses one of four layouts for the detail pair. Delay 2.4 with backup 1.2 gives a red delay
	 * and a red backup. Delay 0.3 with backup 1.2 gives a green no-delay and a red backup. Delay
	 * 2.4 with backup 0.05 gives a red delay and a green no-backup. Delay 0.3 with backup exactly
	 * 0.1 matches none of these (the second branch needs more than 0.1) and hides both.
	 */
	private void setDelayAndBackup(TextView detailLeft, TextView detailRight, IncidentObject model) {
		
		if (model.expectedDelay >= 0.5 && model.expectedBackupMiles >= 0.1) {
			
			// Math.round rounds half up, so 0.5 becomes 1 and 2.5 becomes 3; delays below 0.5
			// never reach this line.
			detailLeft.setText(String.format(delayFormat, Math.round(model.expectedDelay)));
			detailLeft.setTextColor(redColor);
			// Distances are stored in miles; in metric mode they are converted to km before
			// backUpFormat is applied.
			detailRight.setText(String.format(backUpFormat, 
					isMetric ? GeoUtils.miToKm(model.expectedBackupMiles) : model.expectedBackupMiles));
			detailRight.setTextColor(redColor);
			detailLeft.setVisibility(View.VISIBLE);
			detailRight.setVisibility(View.VISIBLE);
			
		} else if (model.expectedDelay < 0.5 && model.expectedBackupMiles > 0.1) {
			
			detailLeft.setText(R.string.incident_no_delay);
			detailLeft.setTextColor(greenColor);
			detailRight.setText(String.format(backUpFormat, 
					isMetric ? GeoUtils.miToKm(model.expectedBackupMiles) : model.expectedBackupMiles));
			detailRight.setTextColor(redColor);
			detailLeft.setVisibility(View.VISIBLE);
			detailRight.setVisibility(View.VISIBLE);
			
		} else if (model.expectedDelay >= 0.5 && model.expectedBackupMiles <= 0.1) {
			
			detailLeft.setText(String.format(delayFormat, Math.round(model.expectedDelay)));
			detailLeft.setTextColor(redColor);
			detailRight.setText(R.string.incident_no_backup);
			detailRight.setTextColor(greenColor);
			detailLeft.setVisibility(View.VISIBLE);
			detailRight.setVisibility(View.VISIBLE);
			
		} else {
			detailLeft.setText(null);
			detailRight.setText(null);
			detailLeft.setVisibility(View.GONE);
			detailRight.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Reads every string, colour and the unit choice once, so the unit stays fixed for the
	 * control's lifetime. It ends by showing the loading row, which stays until setIncidentsSource
	 * finds a cache entry.
	 */
	private void init() {
		anonymous = getResources().getString(R.string.anonymous);
		
		redColor = getResources().getColor(R.color.incident_list_accident_congestion);
		yellowColor = getResources().getColor(R.color.incident_list_event_construction);
		greenColor = getResources().getColor(R.color.incident_list_green);
		
		delayFormat = getResources().getString(R.string.map_incident_delay);
		
		if (Utility.useMiles()) {
			backUpFormat = getResources().getString(R.string.congestion_backup_miles);
		} else {
			backUpFormat = getResources().getString(R.string.congestion_backup_km);
			isMetric = true;
		}
		
		startFormat = getResources().getString(R.string.incident_start_time_format);
		endFormat = getResources().getString(R.string.incident_end_time_format);
		
		defaultLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		showLoadingView();
	}

	/**
	 * Handles taps on incident rows only, whose tag is the IncidentObject set in
	 * bindIncidentDetails; a missing tag still reports the event with an empty id.
	 */
	@Override
	public void onClick(View v) {
		IncidentObject model = (IncidentObject) v.getTag();
		AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_INCIDENT_SELECTED, "IncidentId", model != null ? String.valueOf(model.id) : "");
		IntentFactory.openIncidentDetailsActivity(v.getContext(), (IncidentObject) v.getTag());
	}

}
