/*
 * Pages through details for a list of parking items, with auto-select turned on through the
 * ':enable_auto_select' argument. Each page change posts a ParkingDetailsHolder and calls
 * cancelAutoSelect, as does scrollToParking. So any explicit selection, by swipe or by a caller,
 * stops the automatic one.
 */
package app.ui.injection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.ui.fragments.ShortCardMapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.ParkingDetailsView;

import app.di.AppComponentHolder;
import app.parking.ParkingDetailsHolder;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a parking details.
 */
public class ParkingDetailsFragment
    extends ShortCardMapItemDetailsFragmentBase<ParkingInfoViewModel, ParkingDetailsView>
    implements ViewPager.OnPageChangeListener {

    public static ParkingDetailsFragment newInstance(List<ParkingInfoViewModel> items) {
        ParkingDetailsFragment fragment = new ParkingDetailsFragment();
        Bundle args = new Bundle();
        // putParcelableArrayList only accepts an ArrayList, so other List types, such as
        // Collections.emptyList, are copied; an ArrayList is passed as is.
        args.putParcelableArrayList(":data", items instanceof ArrayList ? (ArrayList) items : new ArrayList<>(items));
        args.putBoolean(":enable_auto_select", true);
        fragment.setArguments(args);
        return fragment;
    }

    public void scrollToParking(ParkingInfoViewModel viewModel) {
        final int position = items.indexOf(viewModel);
        // Unlike the auto-park pager, this always calls setCurrentItem, even when the target page
        // is already current.
        viewPager.setCurrentItem(position);
        cancelAutoSelect();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = super.onCreateView(inflater, container, savedInstanceState);
        // Each newly created view gets the page listener and a reset autoDismissProgress.
        viewPager.addOnPageChangeListener(this);
        autoDismissProgress.reset();
        return itemView;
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
        eventBus.post(new ParkingDetailsHolder(items.get(position)));
        cancelAutoSelect();
    }
}
