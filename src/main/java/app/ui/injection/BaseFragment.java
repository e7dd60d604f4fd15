/*
 * Supplies lifecycle plumbing that subclasses inherit. onCreate injects the fields through the app
 * component before it registers the fragment on the bus, and onDestroy unregisters it. The two
 * flags travel through the saved-state Bundle under ":showing" and ":dtw_played". Listeners passed
 * to addListeners receive visibility and map-item callbacks in array order. The host activity is
 * held as a swipe callback only between onAttach and onDetach.
 */
package app.ui.injection;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;

import javax.inject.Inject;
import javax.inject.Named;

import app.base.activity.BaseActivity;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.sound.AlertSoundFragment;
import app.ui.settings.MapPreferences;

/**
 * Base for fragments that need injection and event bus registration, with showing and
 * dtwPlayed flags kept across recreation.
 */
public abstract class BaseFragment extends Fragment implements OverlayAwareFragment {
    @Inject
    @Named("remote")
    public MapPreferences remoteRepository;
    @Inject
    public Listener eventBus;
    public boolean showing;
    public boolean dtwPlayed;
    public FragmentListener[] listeners;
    public SwipeToDismissLayout.SwipeCallback dismissListener;

    /**
     * Clears showing first, then pops only when the fragment has an activity and its state is not
     * yet saved, because popping after onSaveInstanceState throws. Otherwise the pop is skipped,
     * but showing stays false.
     */
    public void popBackStackSafely() {
        showing = false;
        FragmentActivity activity = getActivity();
        if (activity != null && !isStateSaved()) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Replaces any earlier listeners rather than adding to them. A call with no arguments leaves
     * an empty array, so no callbacks go out. Returns this for chaining.
     */
    public BaseFragment addListeners(FragmentListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void onVisibilityChanged(boolean hidden) {
        if (listeners != null) {
            for (FragmentListener listener : listeners) {
                listener.onVisibilityChanged(hidden);
            }
        }
    }

    public void onMapItemSelected(LatLng center, int index, boolean mapItemExists) {
        if (listeners != null) {
            for (FragmentListener listener : listeners) {
                listener.onMapItemSelected(center, index, mapItemExists);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept only when it implements the callback. Otherwise dismissListener keeps
        // its current value, which is null for a new instance.
        if (activity instanceof SwipeToDismissLayout.SwipeCallback) {
            dismissListener = (SwipeToDismissLayout.SwipeCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before eventBus.register, which reads the injected field.
        AppComponentHolder.INSTANCE.main().inject(this);
        eventBus.register(this);
        AlertSoundFragment.attachTo(getActivity());
        // A null Bundle means a first creation, so both flags keep the values they already hold,
        // false by default.
        if (savedInstanceState != null) {
            showing = savedInstanceState.getBoolean(":showing");
            dtwPlayed = savedInstanceState.getBoolean(":dtw_played");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed fragment.
        eventBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference taken in onAttach so it is not held after detaching.
        dismissListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Only a BaseActivity host exposes a snackbar. A showing one is moved to the end of its
        // parent's children, so it is drawn over views added since.
        if (activity instanceof BaseActivity) {
            com.nispok.snackbar.Snackbar snackbar = ((BaseActivity) activity).getSnackbar();
            if (snackbar != null && snackbar.isShowing()) {
                snackbar.bringToFront();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putBoolean(":showing", showing);
        outState.putBoolean(":dtw_played", dtwPlayed);
    }

    public interface FragmentListener {
        void onVisibilityChanged(boolean hidden);

        void onMapItemSelected(LatLng center, int index, boolean mapItemExists);
    }
}
