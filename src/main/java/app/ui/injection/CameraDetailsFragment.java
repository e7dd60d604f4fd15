/*
 * Shows details for a set of cameras around a map point, reusing the generic map-item details base
 * with the camera layout.
 */
package app.ui.injection;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.CameraDetailsView;
import com.jalteren.sdk.model.Camera;

import java.util.ArrayList;
import java.util.Arrays;

import app.di.AppComponentHolder;

import jalteren.android.ui.R;

public class CameraDetailsFragment
        extends MapItemDetailsFragmentBase<Camera, CameraDetailsView> {

    /**
     * Copies the array into an ArrayList because the Bundle stores parcelable lists. The list goes
     * under ":data" and the center under ":location". A null array throws in Arrays.asList.
     */
    public static CameraDetailsFragment newInstance(Camera[] data, LatLng center) {
        CameraDetailsFragment fragment = new CameraDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(data)));
        bundle.putParcelable(":location", center);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.view_camera_details;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs on every attach, after the base class's attach work, so injected members are set
        // before onCreate.
        AppComponentHolder.INSTANCE.main().inject(this);
    }
}
