package com.jalteren.lib.incidents.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.view.RobotoTextView;

/**
 * Short banner thanking the user for confirming or clearing an incident; it removes itself after
 * a few seconds or when tapped.
 */
public class FragmentActionFeedback extends Fragment implements View.OnClickListener {

    private static final long DISPLAY_TIME_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            remove();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new RobotoTextView(getActivity());
        message.setText(R.string.incident_action_feedback);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setGravity(Gravity.CENTER);
        message.setOnClickListener(this);
        return message;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(removeRunnable, DISPLAY_TIME_MS);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(removeRunnable);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        remove();
    }

    private void remove() {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
