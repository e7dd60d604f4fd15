package app.theme;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.di.AppComponentHolder;

/**
 * Headless fragment each activity carries that tells which day/night mode the screen uses:
 * 0 follows the system night flag, 1 is day, 2 is night.
 */
public class DayNightFragment extends Fragment {
    public static final String TAG = "_day_night_fragment";

    public int dayNightMode;

    /**
     * Adds the fragment to the activity unless it already has one.
     */
    public static void show(FragmentActivity activity) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.findFragmentByTag(TAG) == null) {
            manager.beginTransaction().add(new DayNightFragment(), TAG).commitAllowingStateLoss();
        }
    }

    public static DayNightFragment find(FragmentActivity activity) {
        return (DayNightFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    public int getCurrentDayNightMode() {
        return dayNightMode;
    }
}
