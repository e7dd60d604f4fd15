/*
 * Lists the incidents of one cache item chosen by a location id passed in the intent, and opens
 * the details screen for a tapped row.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalteren.lib.R;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.AppBar;

import java.util.ArrayList;

/**
 * ListView with all Incidents
 * 
 */
public class InidentsListActivity extends AppBarActivity implements AdapterView.OnItemClickListener {

	public static final String INTENT_EXTRA_INCIDENT = "incidentKey";

	private ListView incidentsListView;
	private IncidentsAdapter adapter ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.content_incidents_list);
		super.onCreate(savedInstanceState);
		
		this.appBar.setCurrentMode(AppBar.Mode.NoMenu);
		this.appBar.setHeaderText(R.string.app_bar_title_all_incidents);
		
		incidentsListView = (ListView)findViewById(R.id.incidents_list);
		incidentsListView.setOnItemClickListener(this);
		
		adapter = new IncidentsAdapter(this);
		
		//Setting Adapter
		incidentsListView.setAdapter(adapter);
		
		parseIntent();
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}
	
	@Override
	public void onAppBarBackClicked() {
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> currentView, View selectedView, int pos,
			long id) {
		
		// pos indexes adapter.incidents directly, so that list must be the one the adapter
		// displays.
		IntentFactory.openIncidentDetailsActivity(this, adapter.incidents.get(pos));
	}
	
	public void parseIntent() {
		
		Intent callingIntent = getIntent(); 
        
        // The extra holds a location id. Without it, the current orientation's id is used.
        int incidentId =  callingIntent.getIntExtra(INTENT_EXTRA_INCIDENT, IncidentsCache.getInstance().getCurrentLocationId());
        
        IncidentsCacheItem item = IncidentsCache.getInstance().getItem(incidentId);
        if( item != null) {

        	// Current-location ids show the merged, sorted portrait and landscape lists. Other ids
        	// show their item's filtered list, and a missing item shows an empty list.
        	if (IncidentsCache.isCurrentLocationId(incidentId))
        		adapter.incidents = IncidentsCache.getInstance().combineCurrentLocationIncidents();
        	else
        		adapter.incidents = item.getFilteredIncidents();
        }
        else
        	adapter.incidents = new ArrayList<>();
        		
        // Needed because the list is swapped after the adapter was attached in onCreate.
        adapter.notifyDataSetChanged();
	}
}
