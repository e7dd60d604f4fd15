/*
 * Pages through parking details for an automatic parking suggestion, opening on the parking passed
 * to newInstance. Each page change is posted as a ParkingDetailsHolder event, and
 * ParkingDetailsHolder events from the bus scroll the pager, so the pager and other subscribers
 * stay on the same item. Dismissing, a cancel event and a route event each record an AutoParkEvent
 * with the analytics tracker.
 */
package app.ui.injection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jalteren.android.app.analytics.events.AutoParkEvent;
import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.ui.fragments.ShortCardMapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.ParkingDetailsView;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.parking.ParkingDetailsHolder;
import app.parking.ParkingIgnoredEvent;
import app.parking.ParkingListHolder;
import app.parking.ParkingSelectionCancelledEvent;

import jalteren.android.ui.R;

import java.util.ArrayList;

/**
 * A fragment that shows a parking details.
 */
public class AutoParkDetailsFragment
    extends ShortCardMapItemDetailsFragmentBase<ParkingInfoViewModel, ParkingDetailsView>
    implements ViewPager.OnPageChangeListener {

    /**
     * Set from the ':parking' argument in onCreateView; it stays null when there are no arguments,
     * and then no initial scroll happens.
     */
    public ParkingInfoViewModel selectedParking;

    public static AutoParkDetailsFragment newInstance(ArrayList<ParkingInfoViewModel> items, ParkingInfoViewModel selectedParking) {
        AutoParkDetailsFragment fragment = new AutoParkDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(":data", items);
        args.putParcelable(":parking", selectedParking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void dismissFragment() {
        // The ignore is recorded and ParkingIgnoredEvent is posted before the base dismissal runs.
        CompositeAnalyticsTracker.getInstance().track(AutoParkEvent.IGNORED);
        eventBus.post(new ParkingIgnoredEvent());
        super.dismissFragment();
    }

    public final void scrollToParking(ParkingInfoViewModel viewModel) {
        int positionToScroll = items.indexOf(viewModel);
        // Skips setCurrentItem when the target page is already current. So a ParkingDetailsHolder
        // that this fragment posts from onPageSelected does nothing if it is delivered back to
        // onParkingInfoSelected.
        if (positionToScroll != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(positionToScroll);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Injection happens on attach, so injected members are set before onCreateView runs.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            selectedParking = getArguments().getParcelable(":parking");
        }

        if (selectedParking != null) {
            scrollToParking(selectedParking);
        }

        // The listener is registered after the initial scroll, so moving to the preselected
        // parking does not run onPageSelected and post an event.
        viewPager.addOnPageChangeListener(this);

        return itemView;
    }

    @com.squareup.otto.Subscribe
    public void onParkingInfoSelected(ParkingDetailsHolder event) {
        scrollToParking(event.getViewModel());
    }

    @com.squareup.otto.Subscribe
    public void onParkingSelectingCancelledEvent(ParkingSelectionCancelledEvent event) {
        CompositeAnalyticsTracker.getInstance().track(AutoParkEvent.CANCELED);
    }

    @com.squareup.otto.Subscribe
    public void onRouteToParkingEvent(ParkingListHolder event) {
        CompositeAnalyticsTracker.getInstance().track(AutoParkEvent.ACCEPTED);
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.view_parking_details;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Broadcasts the item now shown; the pager's position indexes into the same items list the
        // pages were built from.
        eventBus.post(new ParkingDetailsHolder(items.get(position)));
    }
}
