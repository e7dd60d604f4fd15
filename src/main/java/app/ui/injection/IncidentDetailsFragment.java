/*
 * Shows incident details as swipeable pages on the map-item details base, and keeps those pages in
 * step with incident state events from the bus. newInstance packs the incidents and the map centre
 * into the arguments, and onAttach injects dependencies. A state change either updates an
 * incident's status or removes it, and the pager is then rebuilt around the changed list. When the
 * view is destroyed, a placeholder event is posted on the same bus.
 */
package app.ui.injection;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.incidents.LocalIncident;
import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.IncidentDetailsView;
import com.jalteren.sdk.model.Incident;

import app.di.AppComponentHolder;
import app.incidents.IncidentPlaceholder;
import app.incidents.IncidentStateChange;
import app.incidents.LocalIncidentsManager;

import androidx.viewpager.widget.PagerAdapter;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;

public class IncidentDetailsFragment
        extends MapItemDetailsFragmentBase<Incident, IncidentDetailsView> {

    public static IncidentDetailsFragment newInstance(final Incident[] incidents,
                                                      final LatLng center) {
        final IncidentDetailsFragment fragment = new IncidentDetailsFragment();

        final Bundle arguments = new Bundle();
        // Same argument layout as the gas station details: a copied ArrayList under ":data" and
        // the centre under ":location"; a null array throws NullPointerException.
        arguments.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(incidents)));
        arguments.putParcelable(":location", center);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.view_incident_details;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Injected on attach so that eventBus and the other fields are set before onDestroyView or
        // any subscriber method can use them.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public void onDestroyView() {
        // Post a placeholder incident event before the view goes away
        eventBus.post(new IncidentPlaceholder());

        super.onDestroyView();
    }

    @com.squareup.otto.Subscribe
    public void onIncidentStateChanged(final IncidentStateChange stateChange) {
        // Update or remove the changed incident in the list
        final PagerAdapter adapter = viewPager.getAdapter();
        final int curTabIndex = viewPager.getCurrentItem();
        // Detaching the adapter and attaching it again later makes the pager rebuild its pages
        // from the changed items list.
        viewPager.setAdapter(null);

        // The incident is matched by id, not by reference; when no id matches, indexOf gives -1.
        final Incident incident = LocalIncidentsManager.findIncidentById(items, stateChange.getIncident().getId());
        final int incidentIndex = items.indexOf(incident);

        switch (stateChange.getState()) {
            case Confirmed:
            case Cleared:
                // The status is changed only for a found incident that is a LocalIncident;
                // anything else leaves the list as it was.
                if (incidentIndex >= 0 && incident instanceof LocalIncident) {
                    ((LocalIncident)incident).setStatus(stateChange.getState());
                }
                break;

            case DeletePending:
            case Deleted:
                items.remove(incident);
                // An empty list means the last card was removed, so the swipe layout settles
                // instead of the pager being refilled.
                if (items.size() <= 0) {
                    // Last incident removed
                    swipeToDismissLayout.settle();
                    return;
                }

                // Steps back one tab, clamped at 0: from tab 3 the pager lands on tab 2, and from
                // tab 0 on tab 0.
                int targetTabIndex = curTabIndex - 1;
                // Ensure the target tab index is valid
                targetTabIndex = targetTabIndex > 0 ? targetTabIndex : 0;
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(targetTabIndex, false);
                indicator.notifyDataSetChanged();
                return;
        }

        // Confirmed, Cleared and any state without a case reattach the adapter at the same tab
        // without animation and refresh the indicator.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curTabIndex,false);
        indicator.notifyDataSetChanged();
    }
}
