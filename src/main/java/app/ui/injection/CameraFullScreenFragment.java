/*
 * Shows cameras in a full-screen pager that opens at a chosen page and keeps the toolbar title
 * matched to the page on screen. newInstance stores the list and the start position in the
 * arguments. onViewCreated reads the position back and, only when it lies inside items, sets the
 * title, moves the pager and adds a listener that retitles on each page change. onResume records a
 * screen view every time the fragment resumes.
 */
package app.ui.injection;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jalteren.android.app.ui.fragments.MapItemFullScreenFragmentBase;
import com.jalteren.android.app.ui.view.CameraDetailsView;
import com.jalteren.sdk.model.Camera;

import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraFullScreenFragment extends MapItemFullScreenFragmentBase<Camera, CameraDetailsView> {
    public static final String TAG = CameraFullScreenFragment.class.getSimpleName();

    /**
     * The position is stored without a check. An out-of-range value is handled later by skipping
     * the title and pager setup.
     */
    public static CameraFullScreenFragment newInstance(Camera[] items, int selectedItemPosition) {
        CameraFullScreenFragment fragment = new CameraFullScreenFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(":position", selectedItemPosition);
        arguments.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(items)));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.FULL_SCREEN_CAMERAS);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.view_camera_fullscreen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int position = getArguments().getInt(":position");
        // With 3 items, positions 0 to 2 pass. Position 3 or -1 fails, which leaves the default
        // title and page and adds no page listener.
        if (items != null && (position >= 0 && items.size() > position)) {
            toolbar.setTitle(items.get(position).getName());
            viewPager.setCurrentItem(position);

            addPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // This position is the newly selected page, which shadows the outer position.
                    Camera camera = items.get(position);
                    toolbar.setTitle(camera.getName());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
}
