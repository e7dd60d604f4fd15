/*
 * Shows one incident map item in a popup and handles what the user does with it. initialize
 * inflates the layout, caches the child views and registers this view as their click listener, so
 * it has to run before setData, because updateUiForCurrentIncident works on those cached views.
 * setData accepts only incidents and rebuilds the content: title, reported time, icon,
 * description, distance, delay, and the vote or delete controls chosen by the locally stored
 * LocalIncidentInfo state. onClick dispatches on view id to voting, deleting, locating, expanding
 * and sharing. A progress animation runs along the popup, and an orientation change rebuilds the
 * views and resumes the animation from the saved x position.
 */
package com.jalteren.lib.mapitems.incidents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.location.Address;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentInfo;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.share.Share;
import com.jalteren.lib.share.ShareOnFacebook;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.ProgressAnimation;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.Date;
import java.util.List;

/**
 * The Class IncidentMapItemPopupDialogView.
 */
public class IncidentMapItemPopupDialogView extends MapItemPopupDialogView implements View.OnClickListener, AddressLocator.AddressLocatorListCallback {

    /** The rootContainer */
    protected View                rootContainer;

    /** The confirmClearContainer */
    protected View                confirmClearContainer;

    /** The deleteContainer */
    protected View                deleteContainer;

    /** The reportedTime */
    protected TextView            textReported;

    /** The textTitle */
    protected TextView            textTitle;

    /** The textDescription */
    protected TextView            textDescription;

    /** The textDistance */
    protected TextView            textDistance;

    /** The textNote */
    protected TextView            textNote;

    /** Incident is Too Far message view */
    protected TextView            textTooFar;

    /** The imageIcon */
    protected ImageView           imageIcon;

    /** The textDelay */
    protected TextView            textDelay;

    /** The buttonConfirm */
    protected TextView            buttonConfirm;

    /** The buttonClear */
    protected TextView            buttonClear;

    /** The buttonDelete */
    protected TextView            buttonDelete;

    /** The buttonExpander */
    protected ImageView           buttonExpander;

    /** The buttonLocate */
    protected View                buttonLocate;

    /** The container for share buttons */
    protected View                shareContainer;

    /** The share button */
    protected View                buttonShare;

    /** The facebook button */
    protected ImageView           buttonFacebookShare;

    /** The twitter button */
    protected ImageView           buttonTwitterShare;

    /** The email button */
    protected ImageView           buttonEmailShare;

    /** The sms button */
    protected ImageView           buttonSMSShare;

    /** The content. */
    protected View                content;

    /** The incident item. */
    protected IncidentMapItem     incidentItem;

    /** The animator for progress animation. */
    protected ProgressAnimation   animator;

    /** The x-coordinate of the animation pause marker */
    protected float               animationPauseMarker;

    /** Whether the progress animation was stopped by a click */
    protected boolean             isAnimationStopped;

    /** The manager. */
    protected final LocalIncidentsManager manager;

    /**
     * Assigned by both constructors; analytics, sharing and the address lookup
     * read this field rather than getContext().
     */
    Context context;

    /**
     * Both constructors create this with a null second argument; only the Facebook share button
     * uses it.
     */
    ShareOnFacebook shareOnFacebook;

    /**
     * Instantiates a new incident map item popup dialog view.
     * @param context
     */
    public IncidentMapItemPopupDialogView(Context context) {
        super(context, null);
        // Built from the constructor's context; updateUiForCurrentIncident, onClick and
        // saveLocalIncident use it to read and write the locally stored vote or report state for
        // each incident id.
        manager = new LocalIncidentsManager(context);
        this.context = context;
        shareOnFacebook = new ShareOnFacebook(context, null);

    }

    /**
     * Instantiates a new incident map item popup dialog view.
     * @param context
     * @param attrs
     */
    public IncidentMapItemPopupDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new LocalIncidentsManager(context);
        this.context = context;
        shareOnFacebook = new ShareOnFacebook(context, null);
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItemPopupDialogView#initialize(android.content.Context)
     */
    @Override
    public void initialize(Context context) {
        // Inflation has to come first, because every findViewById below searches the inflated
        // hierarchy; a missing id gives null, and the following setOnClickListener would then
        // throw.
        inflateLayout(context);

        // Cache all view references
        rootContainer = findViewById(R.id.map_item_dialog_incident_root_container);
        // onClick has no branch for the root, confirm/clear or delete containers, so a click on
        // them only cancels the progress animation and sends onPopupContentViewClick.
        rootContainer.setOnClickListener(this);

        this.confirmClearContainer = findViewById(R.id.map_item_dialog_incident_confirm_clear_container);
        this.confirmClearContainer.setOnClickListener(this);

        this.deleteContainer = findViewById(R.id.map_item_dialog_incident_delete_container);
        this.deleteContainer.setOnClickListener(this);

        this.textReported = (TextView) findViewById(R.id.map_item_dialog_incident_reported_time);

        this.textTitle = (TextView) findViewById(R.id.map_item_dialog_incident_title);

        this.textDescription = (TextView) findViewById(R.id.map_item_dialog_incident_description);
        // Lets a long description scroll inside the bounds of its TextView.
        textDescription.setMovementMethod(new ScrollingMovementMethod());

        this.textDistance = (TextView) findViewById(R.id.map_item_dialog_incident_distance);

        this.textNote = (TextView) findViewById(R.id.map_item_dialog_incident_note);

        this.textTooFar = (TextView) findViewById(R.id.map_item_dialog_incident_too_far);

        this.imageIcon = (ImageView) findViewById(R.id.map_item_dialog_incident_icon);
        this.textDelay = (TextView) findViewById(R.id.map_item_dialog_incident_delay_text);

        this.buttonConfirm = (TextView) findViewById(R.id.map_item_dialog_incident_confirm_button);
        this.buttonConfirm.setOnClickListener(this);

        this.buttonClear = (TextView) findViewById(R.id.map_item_dialog_incident_clear_button);
        this.buttonClear.setOnClickListener(this);

        this.buttonDelete = (TextView) findViewById(R.id.map_item_dialog_incident_delete_button);
        this.buttonDelete.setOnClickListener(this);

        this.buttonExpander = (ImageView) findViewById(R.id.map_item_dialog_incident_expander_button);

        this.buttonLocate = findViewById(R.id.map_item_dialog_incident_locate);
        this.buttonLocate.setOnClickListener(this);

        this.buttonShare = findViewById(R.id.map_item_dialog_incident_share);
        this.buttonShare.setOnClickListener(this);

        this.shareContainer = findViewById(R.id.map_item_dialog_incident_share_container);

        this.buttonFacebookShare = (ImageView)findViewById(R.id.map_item_dialog_incident_facebook_button);
        this.buttonFacebookShare.setOnClickListener(this);

        this.buttonTwitterShare = (ImageView)findViewById(R.id.map_item_dialog_incident_twitter_button);
        this.buttonTwitterShare.setOnClickListener(this);

        this.buttonEmailShare = (ImageView)findViewById(R.id.map_item_dialog_incident_email_button);
        this.buttonEmailShare.setOnClickListener(this);

        this.buttonSMSShare = (ImageView)findViewById(R.id.map_item_dialog_incident_message_button);
        this.buttonSMSShare.setOnClickListener(this);

        this.content = findViewById(R.id.map_item_dialog_incident_content);
        this.content.setOnClickListener(this);
    }

    /**
     * Inflate the incident dialog layout into this view.
     * @param context
     */
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_item_dialog_incident, this);
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItemPopupDialogView#setData(com.jalteren.lib.mapitems.MapItem)
     */
    @Override
    public void setData(MapItem item) {
        // Make sure it's an incident.
        if (!MapItemsUtils.isIncident(item)) {
            return;
        }

        incidentItem = (IncidentMapItem)item;
        if (incidentItem == null) {
            return;
        }

        updateUiForCurrentIncident();

        // The active-item change is announced only for items that have a parent, and only when a
        // listener is set.
        if (item.getParent() != null && this.eventListener != null) {
            this.eventListener.onActiveItemChanged(item);
        }
    }

    /**
     * Update ui for current incident.
     */
    protected void updateUiForCurrentIncident() {
        // Clears state left by the incident shown before: it hides the note, too-far text,
        // distance and both button containers, and re-enables the buttons. Description and delay
        // visibility are not reset here and are handled further down.
        resetUI();

        // Runs on every refresh, including the setData call made after an orientation change, so
        // each rebuild reports another open event with the incident type.
        AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ALERT_OPEN, "IncidentType", String.valueOf(this.incidentItem.getDataItem().type));

        // Title
        String title = incidentItem.getTitle();
        // An empty or null title falls back to the type-specific string resource returned by
        // getTitleResourceId.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(incidentItem.getTitleResourceId());
        }
        textTitle.setText(title);

        // Reported time
        this.textReported.setText(calculateReportedTime(incidentItem));

        // Icon
        this.imageIcon.setImageDrawable(this.getContext().getResources().getDrawable(incidentItem.getDialogPinDrawableId()));

        // Description.
        String description = incidentItem.getDescription();
        // textDescription visibility is not reset between incidents, so a non-empty description
        // keeps its current expanded or collapsed state. Landscape expands it only if it is
        // currently hidden, and an empty description hides both the text and the expander.
        if (TextUtils.isEmpty(description)) {
            buttonExpander.setVisibility(View.GONE);
            textDescription.setVisibility(View.GONE);
        } else {
            buttonExpander.setVisibility(View.VISIBLE);
            textDescription.setText(description);

            // Auto-expand the description if landscape view is active
            if (Utility.DeviceOrientation == Configuration.ORIENTATION_LANDSCAPE && textDescription.getVisibility() == View.GONE) {
                toggleDetailsVisibility();
            }
        }

        // Distance to incident
        if (this.incidentItem.getShowDistanceToIncident() && this.textDistance != null) {
            // Distance is shown only when the item opts in and the formatted string is non-empty;
            // otherwise it stays hidden from resetUI.
            String distanceString = this.incidentItem.getFormattedDistance(getContext());
            if (TextUtils.isEmpty(distanceString) == false) {
                this.textDistance.setVisibility(View.VISIBLE);
                this.textDistance.setText(distanceString);
            }
        }

        // Delay
        if (this.incidentItem.getShowDelay() && this.textDelay != null) {
            // Delay
            String delayString = this.incidentItem.getFormattedDelay(getContext());
            // resetUI does not reset textDelay, so it is hidden here whenever no delay is shown.
            if (TextUtils.isEmpty(delayString) == false) {
                this.textDelay.setVisibility(View.VISIBLE);
                this.textDelay.setText(delayString);
            } else {
                this.textDelay.setVisibility(View.GONE);
            }
        } else if (this.textDelay != null) {
            // Hide the delay text
            this.textDelay.setVisibility(View.GONE);
        }

        // No stored record means the user has not acted on this incident, so confirm and clear are
        // offered. Confirmed and Cleared show the voted note with both buttons disabled. Pending
        // and Reported show the reported note and the delete button. Default behaves like no
        // record. Any other state, such as the DeletePending or Deleted set by the delete button,
        // logs an error and leaves both containers hidden.
        LocalIncidentInfo info = manager.get(incidentItem.getId());
        if (info == null) {
            // Incident is new. Display clear, confirm buttons.
            deleteContainer.setVisibility(View.GONE);
            confirmClearContainer.setVisibility(View.VISIBLE);

            // Validate distance to incident
            if (IncidentMapItem.isTooFar(incidentItem.getPoint())) {
                textTooFar.setVisibility(View.VISIBLE);
                textTooFar.setText(incidentItem.getTooFarMessage(getContext()));

                disableConfirmButton();
                disableClearButton();
            }

        } else {
            switch (info.getState()) {
                case Confirmed:
                case Cleared:
                    confirmClearContainer.setVisibility(View.VISIBLE);
                    deleteContainer.setVisibility(View.GONE);
                    textNote.setVisibility(View.VISIBLE);
                    textNote.setText(R.string.incident_voted_message);

                    disableConfirmButton();
                    disableClearButton();
                    break;

                case Pending:
                case Reported:
                    textNote.setVisibility(View.VISIBLE);
                    textNote.setText(R.string.incident_reported_message);

                    deleteContainer.setVisibility(View.VISIBLE);
                    break;
                case Default:
                    confirmClearContainer.setVisibility(View.VISIBLE);
                    deleteContainer.setVisibility(View.GONE);

                    // Validate distance to incident
                    if (IncidentMapItem.isTooFar(incidentItem.getPoint())) {
                        textTooFar.setVisibility(View.VISIBLE);
                        textTooFar.setText(incidentItem.getTooFarMessage(getContext()));

                        disableConfirmButton();
                        disableClearButton();
                    }
                    break;
                default:
                    JalterenDebug.LogE("I should not be here... Something bad happened.");
                    break;
            }
        }

        // The share container's visibility survives a change of incident, so while it is open the
        // share buttons are evaluated again for the new incident.
        if (shareContainer.getVisibility() == View.VISIBLE) {
            requestEnableShareControls();
        }
    }

    /**
     * Reset ui.
     */
    private void resetUI() {
        textTitle.setText(R.string.loading_text);
        textReported.setText(R.string.loading_text);
        textDescription.setText("");
        textNote.setText(R.string.loading_text);
        textNote.setVisibility(View.GONE);
        textTooFar.setText(R.string.loading_text);
        textTooFar.setVisibility(View.GONE);

        confirmClearContainer.setVisibility(View.GONE);
        deleteContainer.setVisibility(View.GONE);
        // The listeners and enabled flags are restored here because disableClearButton and
        // disableConfirmButton remove them for a single incident.
        buttonClear.setOnClickListener(this);
        buttonClear.setEnabled(true);
        buttonConfirm.setOnClickListener(this);
        buttonConfirm.setEnabled(true);
        buttonDelete.setOnClickListener(this);
        buttonDelete.setEnabled(true);

        if (textDistance != null) {
            textDistance.setText(R.string.loading_text);
            textDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Disable clear button.
     */
    protected void disableClearButton() {
        // Clearing the listener as well as the enabled flag means no click is delivered, even if
        // something later re-enables the view without calling resetUI.
        buttonClear.setOnClickListener(null);
        buttonClear.setEnabled(false);
    }

    /**
     * Disable confirm button.
     */
    protected void disableConfirmButton() {
        buttonConfirm.setOnClickListener(null);
        buttonConfirm.setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItemPopupDialogView#release()
     */
    @Override
    public void release() {
        super.release();
        // animator is assigned only in startProgressAnimation, so this depends on that method
        // having run first.
        this.animator.cancel();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Every click first cancels the progress animation and notifies onPopupContentViewClick,
        // then dispatches on the view id. Like release, this needs animator to have been created.
        animator.cancel();

        // Keep the animation from being restarted after a click
        isAnimationStopped = true;

        // Incident popup clicked.
        if (eventListener != null) {
            eventListener.onPopupContentViewClick();
        }
        // Reading the data item requires setData to have stored an incident before any click
        // arrives.
        int incidentId = incidentItem.getDataItem().id;
        String incidentVersion = incidentItem.getDataItem().version;
        if (viewId == R.id.map_item_dialog_incident_confirm_button) {
            // The local state is saved before dismissing, so reopening this incident shows the
            // voted note with disabled buttons. User-generated incidents also start a review
            // operation, passing true here and false for clear.
            saveLocalIncident(IncidentState.Confirmed);

            // Distinguish between system-generated and user-generated incidents
            if (incidentItem.getDataItem().isUgi()) {
                IncidentReviewOperation.initiateNew(true, incidentId, incidentVersion);
                AnalyticsAssistant.reportAnalyticsAndMarketingEvent(context, AnalyticsEvent.MAP_ALERT_CONFIRM);
            } else {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ALERT_CONFIRM);
            }

            this.popupManager.dismissActiveDialog();
        }
        else if (viewId == R.id.map_item_dialog_incident_clear_button) {
            saveLocalIncident(IncidentState.Cleared);

            // Distinguish between system-generated and user-generated incidents
            if (incidentItem.getDataItem().isUgi()) {
                IncidentReviewOperation.initiateNew(false, incidentId, incidentVersion);
                AnalyticsAssistant.reportAnalyticsAndMarketingEvent(context, AnalyticsEvent.MAP_ALERT_ALLCLEAR);
            } else {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ALERT_ALLCLEAR);
            }

            this.popupManager.dismissActiveDialog();
        }
        else if (viewId == R.id.map_item_dialog_incident_content && buttonExpander.getVisibility() == View.VISIBLE) {
            toggleDetailsVisibility();
        }
        else if (viewId == R.id.map_item_dialog_incident_locate) {

            // The description is collapsed and the view invalidated first; onPopupFindClick then
            // runs 250 ms later, and the listener null check happens at that later time.
            if (textDescription.getVisibility() == View.VISIBLE) {
                textDescription.setVisibility(View.GONE);
                buttonExpander.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_arrow_down));
            }
            invalidate();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPopupFindClick();
                    }
                }
            }, 250);
        }
        else if (viewId == R.id.map_item_dialog_incident_delete_button) {
            // The button is disabled at once so repeated taps don't repeat the delete; resetUI
            // re-enables it for the next incident.
            buttonDelete.setOnClickListener(null);
            buttonDelete.setEnabled(false);

            // Pending becomes DeletePending and Reported becomes Deleted; any other state is saved
            // unchanged. Without a stored record, nothing is saved and no delete event is sent.
            LocalIncidentInfo info = manager.get(this.incidentItem.getId());
            if (info != null) {
                IncidentState updateState = info.getState();
                if (updateState == IncidentState.Pending) {
                    updateState = IncidentState.DeletePending;
                } else if (updateState == IncidentState.Reported) {
                    updateState = IncidentState.Deleted;
                }
                saveLocalIncident(updateState);
                this.eventListener.onPopupDeleteClick(this.incidentItem);
            }
        }
        else if (viewId == R.id.map_item_dialog_incident_share) {
            // Each share action first calls isHeadUnitConnected with the blocked-share event, and
            // does nothing when it returns true. The share button toggles the container and
            // re-evaluates the buttons each time it opens.
            if (!Utility.isHeadUnitConnected(context, AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED)) {
                if (this.shareContainer.getVisibility() == View.VISIBLE) {
                    this.shareContainer.setVisibility(View.GONE);
                } else {
                    this.shareContainer.setVisibility(View.VISIBLE);
                    requestEnableShareControls();
                }
            }
        } else if (viewId == R.id.map_item_dialog_incident_facebook_button) {
            if (!Utility.isHeadUnitConnected(context,
                    AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED)) {
                shareOnFacebook.ShareIncident(this.incidentItem.dataItem);
            }
        } else if (viewId == R.id.map_item_dialog_incident_twitter_button) {
            if (!Utility.isHeadUnitConnected(context,
                    AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED)) {
                Share.ShareOnTwitter(context, this.incidentItem.dataItem);
            }
        } else if (viewId == R.id.map_item_dialog_incident_email_button) {
            if (!Utility.isHeadUnitConnected(context,
                    AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED)) {
                Share.ShareOnEmail(context, this.incidentItem.dataItem);
            }
        } else if (viewId == R.id.map_item_dialog_incident_message_button) {
            if (!Utility.isHeadUnitConnected(context,
                    AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED)) {
                Share.ShareOnSMS(context, this.incidentItem.dataItem);
            }
        }
    }

    /**
     * With a description, all four share buttons are enabled right away. Otherwise they are
     * disabled and a reverse geocode of the incident's coordinates (narrowed to float) is started,
     * which enables them when an address arrives.
     */
    private void requestEnableShareControls() {
        if (incidentItem != null
                && !TextUtils.isEmpty(incidentItem.getDescription())) {
            enableButton(buttonFacebookShare, true);
            enableButton(buttonTwitterShare, true);
            enableButton(buttonEmailShare, true);
            enableButton(buttonSMSShare, true);
        } else {
            enableButton(buttonFacebookShare, false);
            enableButton(buttonTwitterShare, false);
            enableButton(buttonEmailShare, false);
            enableButton(buttonSMSShare, false);

            // The incident is captured so that a late address result is applied only if the popup
            // still shows the same object; an answer for a previously shown incident is dropped.
            // Errors and no-result callbacks are forwarded without that check.
            final IncidentMapItem lookupItem = incidentItem;
            AddressLocator locator = new AddressLocator(this.context,
                    new AddressLocator.AddressLocatorListCallback() {
                        @Override
                        public void onNoAddressFound() {
                            IncidentMapItemPopupDialogView.this.onNoAddressFound();
                        }

                        @Override
                        public void onAddressListFound(List<Address> addressList) {
                            if (lookupItem == incidentItem) {
                                IncidentMapItemPopupDialogView.this.onAddressListFound(addressList);
                            }
                        }

                        @Override
                        public void onGeocoderError() {
                            IncidentMapItemPopupDialogView.this.onGeocoderError();
                        }

                        @Override
                        public void onNetworkError() {
                            IncidentMapItemPopupDialogView.this.onNetworkError();
                        }
                    });
            locator.getAddress((float) incidentItem.dataItem.latitude,
                    (float) incidentItem.dataItem.longitude);
        }
    }

    private void enableButton(ImageView button, boolean enable) {
        if (!enable) {
            // A disabled button is tinted with a translucent dark color in SRC_IN mode; enabling
            // removes the tint.
            button.setColorFilter(0x30000000, PorterDuff.Mode.SRC_IN);
        } else {
            button.clearColorFilter();
        }

        button.setEnabled(enable);
    }

    /**
     * Save local incident.
     * @param state the state
     */
    final private void saveLocalIncident(IncidentState state) {
        // A new record takes its id, type, coordinates and expiration time from the item; an
        // existing record only has its state replaced. The record is saved in both cases.
        int id = this.incidentItem.getId();
        LocalIncidentInfo info = manager.get(id);
        if (info == null) {
            info = new LocalIncidentInfo();
            info.setId(id);
            info.setState(state);
            info.setIncidentType(this.incidentItem.getType());
            info.setLatitude(this.incidentItem.getDataItem().latitude);
            info.setLongitude(this.incidentItem.getDataItem().longitude);
            info.setExpirationTime(this.incidentItem.getEndTimeInMilliseconds());
        } else {
            info.setState(state);
        }
        manager.save(info);
    }

    /**
     * Toggle details visibility.
     */
    private final void toggleDetailsVisibility() {
        // Flips the description's visibility and sets the expander arrow to match: down when
        // collapsed, up when expanded.
        Resources resources = getContext().getResources();

        if (textDescription.getVisibility() == View.VISIBLE) {
            textDescription.setVisibility(View.GONE);
            buttonExpander.setBackgroundDrawable(resources.getDrawable(R.drawable.icon_arrow_down));
        } else {
            textDescription.setVisibility(View.VISIBLE);
            buttonExpander.setBackgroundDrawable(resources.getDrawable(R.drawable.icon_arrow_up));
        }
    }

    /**
     * Calculate reported time.
     * @param incidentItem the incident item
     * @return the string
     */
    final private String calculateReportedTime(IncidentMapItem incidentItem) {
        // Uses reportedTime and falls back to startTime when it is empty.
        String reportedTimeStr = incidentItem.getDataItem().reportedTime;
        if (TextUtils.isEmpty(reportedTimeStr)) {
            reportedTimeStr = incidentItem.getDataItem().startTime;
        }

        String reportedTime = null;
        // The "more than 60" string formatted with 60 is the result when both timestamps are empty
        // or parsing throws IllegalArgumentException.
        reportedTime = getContext().getString(R.string.map_incident_reported_more_60);
        int minutesAgo = 60;
        reportedTime = String.format(reportedTime, minutesAgo);

        if (!TextUtils.isEmpty(reportedTimeStr)) {
            try {
                Date reportedDate = DateUtils.DateFromISOString(reportedTimeStr);
                long diff = System.currentTimeMillis() - reportedDate.getTime();
                // The absolute difference is used, so a time in the future also counts forward. A
                // result of 0 becomes 1 with the one-minute string, 30 uses the minutes string
                // with 30, and 75 is clamped to 60 with the more-than-60 string.
                int minutes = (int)(Math.abs(diff) / DateUtils.MINUTE);
                if (minutes == 0) {
                    minutes = 1;
                }
                int stringId = R.string.map_incident_reported_minutes;
                if (minutes > 60) {
                    minutes = 60;
                    stringId = R.string.map_incident_reported_more_60;
                } else if (minutes == 1) {
                    stringId = R.string.map_incident_reported_one_minute;
                }

                // Reported time
                reportedTime = getContext().getString(stringId);
                reportedTime = String.format(reportedTime, minutes);
            } catch (IllegalArgumentException e) {
                // Ignore, reported time will be set to default value.
            }
        }

        return reportedTime;
    }

    /**
     * Start progress bar animation.
     */
    @Override
    public void startProgressAnimation() {
        // The animator is built only once; later calls just restart it. On the first run there is
        // no marker, so it starts at the current window width with 15000 as the duration argument.
        // After an orientation change it resumes from the saved x with the popup manager's
        // remaining time. In landscape the marker is scaled by 0.65, so 400 becomes 260.
        if (animator == null) {
            // Estimate regular popup width when in portrait mode
            if (Utility.DeviceOrientation == Configuration.ORIENTATION_LANDSCAPE && animationPauseMarker > 0) {
                animationPauseMarker *= 0.65;
            }

            int startPosition = animationPauseMarker > 0 ? (int)animationPauseMarker : popupManager.getCurrentWindowWidth();
            int duration = animationPauseMarker > 0 ? (int) popupManager.getRemainingTime() : 15000;

            animator = new ProgressAnimation((ImageView)findViewById(R.id.progress_animation), startPosition, 0, duration);
        }
        animator.start();
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItemPopupDialogView#onOrientationChanged()
     */
    @Override
    public void onOrientationChanged() {
        // The x position is saved before the views are torn down and rebuilt with initialize and
        // setData. animator is cleared only when no click has stopped the animation, so a fresh
        // animator is bound to the new progress view. Otherwise the cancelled one is kept for
        // release and onClick.
        animator.pause();
        animationPauseMarker = animator.getLastX();

        removeAllViews();
        initialize(getContext());
        setData(incidentItem);

        if (!isAnimationStopped) {
            animator = null;
            startProgressAnimation();
        }
    }

    /**
     * The no-address, geocoder-error and network-error callbacks do nothing, so in those cases the
     * share buttons stay disabled.
     */
    @Override
    public void onNoAddressFound() {
        //NA
    }

    @Override
    public void onAddressListFound(List<Address> addressList) {
        // Only the first address is used; it becomes both the short and the full description of
        // the item's data object, and the share buttons are then enabled.
        this.incidentItem.dataItem.shortDesc = Utility.formatStreetAddress(addressList.get(0));
        this.incidentItem.dataItem.fullDesc = Utility.formatStreetAddress(addressList.get(0));

        enableButton(buttonFacebookShare, true);
        enableButton(buttonTwitterShare, true);
        enableButton(buttonEmailShare, true);
        enableButton(buttonSMSShare, true);
    }

    @Override
    public void onGeocoderError() {
        //NA
    }

    @Override
    public void onNetworkError() {
        //NA
    }
}
