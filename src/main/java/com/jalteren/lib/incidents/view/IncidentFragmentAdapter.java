/*
 * Supplies a ViewPager with one FragmentIncidentDetails page per incident. The incidents come
 * either as a single incident wrapped in a new list or as a list the caller passes in.
 */
package com.jalteren.lib.incidents.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalteren.lib.connectedservices.entities.IncidentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment Adapter for the incident view pager 
 */
public class IncidentFragmentAdapter extends FragmentPagerAdapter
{
    List<IncidentObject> incidentsCollection;

	public IncidentFragmentAdapter(FragmentManager fm, IncidentObject incident)
	{
		super(fm);        
		incidentsCollection = new ArrayList<IncidentObject>();
		incidentsCollection.add(incident);
	}

	public IncidentFragmentAdapter(FragmentManager fm, List<IncidentObject> incidentsCollection)
	{
		super(fm);
		setItems(incidentsCollection);
	}
	
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up in
     * getCount and getItem.
     */
    public void setItems(List<IncidentObject> incidentsCollection)
    {
    	this.incidentsCollection = incidentsCollection;
    }

    @Override
    public Fragment getItem(int itemIndex)
    {
    	// itemIndex must lie within the list, and page order follows list order.
    	return FragmentIncidentDetails.create(incidentsCollection.get(itemIndex));
    }

    @Override
    public int getCount()
    {
    	return incidentsCollection.size();
    }
}
