/*
 * Shows an incident on the driving route as an alert, with a title and type icon, short
 * description, distance, delay, reported time and the same review button bar as the details view.
 * onFinishInflate injects dependencies, reads the distance format and the unit size ratio, and
 * wires the bar. bindIncident then fills the fields, so it must run after inflation. Review
 * requests go through the injected manager and are held in the cancellable registry, which is
 * cancelled when the view leaves the window.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.jalteren.android.app.incidents.LocalIncident;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.animation.BakedBezierInterpolator;
import com.jalteren.sdk.ui.map.DisplayUtils;
import com.jalteren.sdk.ui.map.incidents.IncidentDisplayUtils;

import androidx.core.content.ContextCompat;

import app.di.AppComponentHolder;
import app.incidents.LocalIncidentsManager;
import app.util.IncidentFormat;
import app.util.CancellableRegistry;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class IncidentOnRouteView extends DriveTimeAlertViewBase<Incident> {

  /**
   * Read in onFinishInflate and passed to the distance formatter together with the ratio below.
   */
  public String distanceFormat;
  /**
   * Unit text size divided by value text size; for example, a 12 unit size over a 24 value size
   * gives 0.5.
   */
  public float distanceUnitRatio;

  @BindView(R.id.warning_title)
  public TextView warningTitle;
  @BindView(R.id.warning_description)
  public TextView warningDescription;
  @BindView(R.id.warning_distance)
  public TextView warningDistance;
  @BindView(R.id.warning_reported_time)
  public TextView warningReportedTime;
  @BindView(R.id.warning_time_delay)
  public TextView warningTimeDelay;
  @BindView(R.id.button_bar)
  public IncidentDetailsButtonBar buttonBar;

  @Inject
  public LocalIncidentsManager reviewService;
  @Inject
  public CancellableRegistry cancellableRegistry;

  public IncidentOnRouteView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void setDelayTime(CharSequence delayTime) {
    // When there is no delay text, the view is hidden instead of showing an empty line.
    if (TextUtils.isEmpty(delayTime)) {
      warningTimeDelay.setVisibility(GONE);
    } else {
      warningTimeDelay.setVisibility(VISIBLE);
      // The delay text takes the incident's display color, read from model, which bindIncident
      // sets before calling this.
      warningTimeDelay.setTextColor(IncidentDisplayUtils.getColor(getContext(), model));
      warningTimeDelay.setText(delayTime);
    }
  }

  private void setDetails(CharSequence details) {
    warningDescription.setText(details);
  }

  private void setDistance(CharSequence distance) {
    // The distance color is fixed, while the delay color follows the incident.
    warningDistance.setTextColor(ContextCompat.getColor(getContext(), R.color.incident_on_route_distance_color));
    // The formatted distance fills the placeholder in the description string.
    warningDistance.setText(getResources().getString(R.string.dtw_dialog_distance_description, distance));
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

    warningTitle.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
  }

  private void setTime(CharSequence time) {
    warningReportedTime.setText(time);
  }

  private void setTitle(CharSequence title) {
    warningTitle.setText(title);
  }

  public void bindIncident(Incident incident) {
    // Stores the incident in model first, because setDelayTime reads it for its color and the
    // review actions read it later.
    super.setModel(incident);

    setTitle(IncidentDisplayUtils.getTitle(getContext(), incident));
    setDetails(incident.getShortDescription());
    // Uses the format and ratio read in onFinishInflate.
    setDistance(DisplayUtils.getDistanceFormatted(getContext(), incident, distanceFormat, distanceUnitRatio));
    setDelayTime(IncidentFormat.getDelayText(getContext(), incident));
    setTime(IncidentFormat.getReportedTimeText(getContext(), incident));
    setIcon(incident);

    // Runs last so the bar matches the incident just bound.
    updateButtonBar(incident);
  }

  public final void clearIncident() {
    // Does nothing before an incident is bound.
    if (this.model == null) {
      return;
    }

    // Success and failure both hide the bar until the next bindIncident.
    cancellableRegistry.add(reviewService.rejectIncident(this.model, new IncidentsManager.IIncidentReviewListener() {
      @Override
      public void onResult(Boolean aBoolean) {
        buttonBar.setVisibility(GONE);
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        buttonBar.setVisibility(GONE);
      }
    }));
  }

  public final void confirmIncident() {
    // Sends the confirmation directly, without a leaderboard event.
    cancellableRegistry.add(reviewService.confirmIncident(this.model, new IncidentsManager.IIncidentReviewListener() {
      @Override
      public void onResult(Boolean aBoolean) {
        buttonBar.setVisibility(GONE);
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        buttonBar.setVisibility(GONE);
      }
    }));
  }

  public final void deleteIncident() {
    if (this.model == null) {
      return;
    }

    cancellableRegistry.add(reviewService.removeIncident(this.model, new IncidentsManager.IIncidentDeleteListener() {
      @Override
      public void onResult(Boolean aBoolean) {
        buttonBar.setVisibility(GONE);
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        buttonBar.setVisibility(GONE);
      }
    }));
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancels pending review requests once the view leaves the window.
    cancellableRegistry.cancelAll();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    if (isInEditMode()) {
      return;
    }

    // Fields are injected before any click can reach the review actions.
    AppComponentHolder.INSTANCE.main().inject(this);

    float measureSize = getResources().getDimension(R.dimen.dta_dialog_distance_value_text_size);
    // The ratio scales the unit part of the distance relative to its number.
    distanceUnitRatio = getResources().getDimension(R.dimen.dta_dialog_distance_unit_text_size) / measureSize;

    distanceFormat = getResources().getString(R.string.incident_on_route_distance_format);

    buttonBar.setListener(new IncidentDetailsButtonBar.ButtonBarListener() {
      @Override
      public void onConfirm() {
        confirmIncident();
      }

      @Override
      public void onDelete() {
        // Slides the view out, then sends the removal.
        IncidentOnRouteView.this.animateOut();
        deleteIncident();
      }

      @Override
      public void onAllClear() {
        clearIncident();
      }
    });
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
    // Hidden by default, so non-local incidents and unhandled statuses show no bar.
    buttonBar.setVisibility(GONE);
    if (!(incident instanceof LocalIncident)) {
      return;
    }

    final LocalIncident localIncident = (LocalIncident) incident;
    switch (localIncident.getStatus2()) {
      // A pending or reported incident offers only delete.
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
