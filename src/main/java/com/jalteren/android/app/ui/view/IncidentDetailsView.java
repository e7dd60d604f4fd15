/*
 * Shows one incident in the map details panel: a title with a type icon, a description or
 * reverse-geocoded address, the distance, the time, and a review button bar. setModel fills every
 * field and picks the button bar state. For user-generated incidents the address arrives later
 * through onResult or onError, because this view is its own search listener. Review actions go
 * through the injected incidents manager, and each pending request is held in the cancellable
 * registry so refreshContent can cancel them all.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalteren.android.app.incidents.LocalIncident;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.animation.BakedBezierInterpolator;
import com.jalteren.sdk.ui.map.incidents.IncidentDisplayUtils;

import app.di.AppComponentHolder;
import app.incidents.LocalIncidentsManager;
import app.data.CachedGeocoder;
import app.util.IncidentFormat;
import app.util.CancellableRegistry;

import jalteren.android.ui.R;

import java.util.List;

import javax.inject.Inject;

public class IncidentDetailsView extends MapItemDetailsViewBase<Incident>
    implements ISearchManager.ISearchResponseListener<LocationMatch> {

  @BindView(android.R.id.title)
  public TextView titleView;
  @BindView(R.id.details)
  public TextView detailsView;
  @BindView(R.id.distance)
  public TextView distanceView;
  @BindView(butterknife.R.id.time)
  public TextView timeView;
  @BindView(R.id.button_bar)
  public IncidentDetailsButtonBar buttonBar;

  /**
   * The injected fields are set in onFinishInflate; they stay null before that and in the layout
   * editor.
   */
  @Inject
  public LeaderboardService leaderboardService;
  @Inject
  public LocalIncidentsManager reviewManager;
  @Inject
  public CachedGeocoder geocoder;
  @Inject
  public CancellableRegistry cancellableRegistry;

  public IncidentDetailsView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IncidentDetailsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void setDetails(CharSequence details) {
    detailsView.setText(details);
  }

  private void setDistance(CharSequence distance) {
    // Built as a span so the title text appearance applies to the whole distance string.
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    appendStyledText(ssb, distance.toString(), R.style.MapItemsDetails_TextAppearance_Title);
    distanceView.setText(ssb);
  }

  private void setIcon(Incident incident) {
    // Drawable resource ids per incident type
    int iconId = 0;
    switch (incident.getType()) {
      case ACCIDENT:
        iconId = 2131230980;
        break;
      case CONGESTION:
        iconId = 2131230981;
        break;
      case CONSTRUCTION:
        iconId = 2131230982;
        break;
      case EVENT:
        iconId = 2131230984;
        break;
      case HAZARD:
        iconId = 2131230985;
        break;
      case LANE_CLOSURE:
        iconId = 2131230986;
        break;
      case POLICE:
        iconId = 2131230987;
        break;
      case ROAD_CLOSURE:
        iconId = 2131230988;
        break;
      case WEATHER:
        iconId = 2131230989;
        break;
      default:
        break;
    }

    // Only the left slot gets a drawable; an id of 0 leaves that slot empty.
    titleView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
  }

  private void setTime(CharSequence time) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    // The time uses the display appearance, while the distance uses the title appearance.
    appendStyledText(ssb, time.toString(), R.style.MapItemsDetails_TextAppearance_Display1);
    timeView.setText(ssb);
  }

  private void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  @Override
  public void refreshContent() {
    // Refreshing cancels every pending geocode and review request registered here.
    cancellableRegistry.cancelAll();
  }

  @Override
  public View getScrollView() {
    return detailsScrollView;
  }

  @Override
  public View getScrolledView() {
    // The details text is the content that scrolls inside the base class's scroll view.
    return detailsView;
  }

  @Override
  public void setModel(Incident incident) {
    // The base class stores the incident in item, which the review actions read later.
    super.setModel(incident);

    setTitle(IncidentDisplayUtils.getTitle(getContext(), incident));

    if (!incident.isUgi()) {
      setDetails(IncidentDisplayUtils.getDescription(getContext(), incident));
    } else {
      // Until the geocoder answers, the details show the format with an empty address, which is
      // the same text showNoAddress sets.
      setDetails(IncidentFormat.getDetailsText(getContext(), ""));

      // User-generated incidents get their address by reverse geocoding the location
      cancellableRegistry.cancel("incident_geocode_request");
      cancellableRegistry.put("incident_geocode_request", geocoder.reverseGeocodeWithFallback(GeoPoint.fromLocation(incident.getLocation().toLocation(incident.getSource())), this, cancellableRegistry, "incident_geocode_request"));
    }

    setDistance(IncidentFormat.getDistanceText(getContext(), incident));
    setTime(IncidentFormat.getIncidentTimeText(getContext(), incident));
    setIcon(incident);

    // Runs last so the bar reflects the incident just bound.
    updateButtonBar(incident);
  }

  public final void clearIncident() {
    // Does nothing when no incident has been bound yet.
    if (this.item == null) {
      return;
    }

    // Success and failure both hide the bar until the next setModel decides its state again.
    cancellableRegistry.add(reviewManager.rejectIncident(this.item, new IncidentsManager.IIncidentReviewListener() {
      @Override
      public void onResult(Boolean inResult) {
        buttonBar.setVisibility(GONE);
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        buttonBar.setVisibility(GONE);
      }
    }));
  }

  public final void confirmIncident() {
    // Reports a leaderboard event before sending the confirmation.
    leaderboardService.reportEvent(18);
    cancellableRegistry.add(reviewManager.confirmIncident(this.item, new IncidentsManager.IIncidentReviewListener() {
      @Override
      public void onResult(Boolean inResult) {
        buttonBar.setVisibility(GONE);
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        buttonBar.setVisibility(GONE);
      }
    }));
  }

  public final void deleteIncident() {
    if (this.item == null) {
      return;
    }

    // Deletion uses its own listener type but, like the other actions, hides the bar on either
    // outcome.
    cancellableRegistry.add(reviewManager.removeIncident(this.item, new IncidentsManager.IIncidentDeleteListener() {
      @Override
      public void onResult(Boolean inResult) {
        buttonBar.setVisibility(GONE);
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        buttonBar.setVisibility(GONE);
      }
    }));
  }

  @Override
  public void onError(com.jalteren.sdk.Error inError) {
    showNoAddress();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    if (isInEditMode()) {
      return;
    }

    // Fields are injected here, before any click can reach the review actions that use them.
    AppComponentHolder.INSTANCE.main().inject(this);

    buttonBar.setListener(new IncidentDetailsButtonBar.ButtonBarListener() {
      @Override
      public void onConfirm() {
        confirmIncident();
      }

      @Override
      public void onDelete() {
        // Delete starts the slide-out animation and then sends the removal; the animation runs
        // whatever the request's outcome.
        IncidentDetailsView.this.animateOut();
        deleteIncident();
      }

      @Override
      public void onAllClear() {
        clearIncident();
      }
    });
  }

  public final void showNoAddress() {
    setDetails(IncidentFormat.getDetailsText(getContext(), ""));
  }

  public final void showAddress(LocationMatch match) {
    setDetails(IncidentFormat.getDetailsText(getContext(), match.getFormattedAddress()));
  }

  @Override
  public void onResult(List<LocationMatch> inPayload) {
    // Only the first match is used, and a null or empty list falls back to the empty-address text.
    LocationMatch match = null;
    if (inPayload != null && inPayload.size() > 0) {
      match = inPayload.get(0);
    }

    if (match != null) {
      showAddress(match);
    } else {
      showNoAddress();
    }
  }

  public final void animateOut() {
    // Slides the view down by its own height, starting after 150 ms and running for 250 ms.
    animate()
        .translationY(getHeight())
        .setStartDelay(150L)
        .setDuration(250L)
        .setInterpolator(BakedBezierInterpolator.getInstance())
        .start();
  }

  public final void updateButtonBar(Incident incident) {
    // Hidden by default, so non-local incidents and statuses not handled below show no bar.
    buttonBar.setVisibility(GONE);
    if (!(incident instanceof LocalIncident)) {
      return;
    }

    final LocalIncident localIncident = (LocalIncident) incident;
    switch (localIncident.getStatus2()) {
      // An incident that is pending or reported offers only the delete button.
      case Pending:
      case Reported:
        buttonBar.setVisibility(VISIBLE);
        buttonBar.showDeleteButton();
        break;
      case Default:
        // Don't show buttons, if the incidents is not UGI, or too far to report
        if (!localIncident.isUgi() || IncidentFormat.isTooFar2(localIncident)) {
          return;
        }

        // A user-generated incident within range offers confirm and all clear.
        buttonBar.setVisibility(VISIBLE);
        buttonBar.showButtons();
        break;
      // Confirmed, cleared and deleted incidents keep the bar hidden.
      case Confirmed:
      case Cleared:
      case Deleted:
      case DeletePending:
      default:

    }
  }
}
