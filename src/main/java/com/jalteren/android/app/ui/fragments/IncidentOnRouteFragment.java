/*
 * Shows a swipe-dismissable alert for one incident, passed in through the fragment arguments, and
 * runs an auto-dismiss countdown that settles the swipe layout when it runs out. The countdown
 * listener is attached only between onResume and onPause. A touch on the alert or a positive
 * scroll stops the countdown and stores its maximum under PROGRESS_KEY. On the first pre-draw the
 * map is pointed at the incident location, offset by the alert's height. When the view is created,
 * an alert sound plays once, and the incident's text-to-speech description may be spoken half a
 * second later.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.IncidentOnRouteView;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.sound.AlertSoundFragment;
import app.speech.SpeechService;
import app.ui.injection.BaseFragment;

import jalteren.android.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentOnRouteFragment extends BaseFragment implements SwipeToDismissLayout.SwipeCallback, SpeechService.SpeechCallback {

    public static final Logger logger = LoggerFactory.getLogger(IncidentOnRouteFragment.class);
    /**
     * Arguments key for the incident parcelable that newInstance stores and onCreateView reads
     * back.
     */
    private static final String INCIDENT_KEY = ":incident_away";
    /**
     * Progress key used in two bundles: the saved instance state, written by onSaveInstanceState,
     * and the arguments, written by stopAutoDismiss.
     */
    private static final String PROGRESS_KEY = ":progress";

    @BindView(R.id.drive_time_warning_view)
    public IncidentOnRouteView incidentOnRouteView;
    @BindView(R.id.swipe_to_dismiss_root)
    public SwipeToDismissLayout swipeToDismissLayout;
    @BindView(R.id.auto_dismiss_progress)
    public AutoDismissProgress autoDismissProgress;

    public Unbinder unbinder;
    /**
     * Re-read from the arguments on every onCreateView, and may be null; the posted runnables
     * fetch it through getIncident.
     */
    public Incident incident;
    /**
     * Kept separately so that a null incident in a later onCreateView leaves the previously known
     * type in place for the alert sound.
     */
    public Incident.IncidentType incidentType;

    public static Incident getIncident(IncidentOnRouteFragment fragment) {
        return fragment.incident;
    }

    /**
     * The incident travels in the arguments bundle so the framework can rebuild the fragment with
     * it after recreation.
     */
    public static IncidentOnRouteFragment newInstance(Incident incident) {
        IncidentOnRouteFragment fragment = new IncidentOnRouteFragment();
        Bundle args = new Bundle();
        args.putParcelable(INCIDENT_KEY, incident);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void popBackStackSafely() {
        // Reports the alert as hidden before it leaves the back stack.
        onVisibilityChanged(false);
        super.popBackStackSafely();
    }

    public void stopAutoDismiss(){
        // The view fields are null after onDestroyView unbinds them, so a call arriving later does
        // nothing.
        if (autoDismissProgress == null){
            return;
        }

        // Detaching the listener first means the reset cannot settle the layout, and no later
        // completion can dismiss the alert.
        autoDismissProgress.setOnAutoDismissListener(null);
        autoDismissProgress.reset();

        // With no saved state, onCreateView reads this value back, so a recreated view starts at
        // the maximum rather than at 0.
        getArguments().putInt(PROGRESS_KEY, autoDismissProgress.getMax());
    }

    @Override
    public void onScroll(float scrollValue) {
        // Only positive scroll values stop the countdown and reach dismissListener; zero or
        // negative values are ignored.
        if( scrollValue > 0){
            stopAutoDismiss();
            if (dismissListener != null){
                dismissListener.onScroll(scrollValue);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drive_time_incident_alert, container, false);

        unbinder = ButterKnife.bind(this, view);

        incident = getArguments().getParcelable(INCIDENT_KEY);

        //TODO better use Parcel to save and restore states
        Bundle savedState = savedInstanceState == null ? getArguments() : savedInstanceState;
        // Saved state wins over the arguments; when neither holds a value, the countdown starts
        // from 0.
        autoDismissProgress.setProgress(savedState.getInt(PROGRESS_KEY, 0));
        autoDismissProgress.start();

        incidentType = incident != null ? incident.getType() : incidentType;

        incidentOnRouteView.bindIncident(incident);
        incidentOnRouteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopAutoDismiss();

                v.setOnTouchListener(null);
                return false;
            }
        });
        incidentOnRouteView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The pre-draw callback can still fire after the bindings are cleared.
                if (incidentOnRouteView == null){
                    return true;
                }
                // If the alert was already marked showing, it is reported hidden first, so the
                // following show is reported again.
                if (showing){
                    onVisibilityChanged(false);
                }

                incidentOnRouteView.getViewTreeObserver().removeOnPreDrawListener(this);


                //do is after layout because onMapItemSelected is rely on height of alert
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked because the view may be unbound, or the incident missing, by
                        // the time the posted runnable runs.
                        if (incidentOnRouteView == null || getIncident(IncidentOnRouteFragment.this) == null){
                            return;
                        }
                        onMapItemSelected(GeoUtils.geoPointToLatLng(getIncident(IncidentOnRouteFragment.this).getLocation()), incidentOnRouteView.getHeight(), false);
                    }
                });

                showing = true;

                // Returning true lets this frame draw; the listener has already removed itself, so
                // this block runs only once per view.
                return true;
            }
        });

        swipeToDismissLayout.setSwipeCallback(this);

        // Speech starts here with this fragment as callback, and onPause stops it.
        SpeechService.getInstance().start(getContext(), this);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeToDismissLayout.settle();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbind, which sets autoDismissProgress to null.
        autoDismissProgress.setOnAutoDismissListener(null);
        autoDismissProgress.reset();

        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        SpeechService.getInstance().stop();

        // Without a listener, a countdown that finishes while paused does not settle the layout;
        // onResume installs a fresh one.
        autoDismissProgress.setOnAutoDismissListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        autoDismissProgress.setOnAutoDismissListener(new AutoDismissProgress.AutoDismissListener() {
            @Override
            public void onAutoDismiss() {
                swipeToDismissLayout.settle();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the current countdown position, so a recreated view resumes from it.
        outState.putInt(PROGRESS_KEY, autoDismissProgress.getProgress());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            // The sound plays at most once per fragment instance, guarded by dtwPlayed. If it
            // throws SoundNotLoadedException, the speech step below is skipped as well.
            AlertSoundFragment sound = AlertSoundFragment.findFor(getContext());
            if (sound != null && !dtwPlayed){
                sound.playForIncident(incidentType);

                dtwPlayed = true;
            }

            // Speech needs voice flags 1 and 2 both on, plus an XDIncident with a non-empty TTS
            // description; it is then spoken after a 500 ms delay.
            if( remoteRepository.getSoundVoiceFlags().isOn(1)
                && incident instanceof XDIncident
                && !TextUtils.isEmpty((((XDIncident) incident).getTTSDescription()))
                && remoteRepository.getSoundVoiceFlags().isOn(2)) {

                CompatUtils.postDelayedOnUI(new Runnable() {
                    @Override
                    public void run() {
                        SpeechService.getInstance().speak(((XDIncident) getIncident(IncidentOnRouteFragment.this)).getTTSDescription());
                    }
                }, 500);
            }
        } catch(AlertSoundFragment.SoundNotLoadedException e){
            logger.debug("Exception occurred while playing sounds {}", e );
        }
    }

    @Override
    public boolean hasOverlay() {
        // Settles the swipe layout as a side effect and always reports an overlay.
        swipeToDismissLayout.settle();
        return true;
    }

    @Override
    public void onDismiss() {
        // Goes through popBackStackSafely, so the visibility change is reported before the pop.
        popBackStackSafely();
    }

    @Override
    public void onSpeechDone() {
    }

    @Override
    public void onReset() {
    }
}
