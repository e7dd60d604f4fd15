/*
 * Shows a parking item's title, status, quoted price and either a remove or a route button, and
 * drives an auto-select countdown. The cancel, remove and route handlers post an event on the
 * injected bus and then stop the countdown. When the countdown dismisses itself, its listener
 * calls routeTo, so the item is routed without a tap. The bus is injected in onFinishInflate, so
 * the handlers need the view to have been inflated outside edit mode.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.ui.fragments.ShortCardMapItemDetailsFragmentBase;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.di.AppComponentHolder;
import app.model.Listener;
import app.parking.ParkingRemovedEvent;
import app.parking.ParkingSelectionCancelledEvent;
import app.parking.ParkingListHolder;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class ParkingDetailsView extends MapItemDetailsViewBase<ParkingInfoViewModel> implements ShortCardMapItemDetailsFragmentBase.AutoSelectListener {

    @BindView(R.id.parking_block_title)
    public TextView titleText;
    @BindView(R.id.parking_block_status)
    public TextView statusText;
    @BindView(R.id.parking_block_pricing)
    public TextView priceText;

    @BindView(R.id.remove_parking)
    public Button removeButton;
    @BindView(R.id.route_to)
    public Button routeButton;
    @BindView(R.id.auto_select_progress)
    public AutoDismissProgress autoSelectProgress;

    @Inject
    public Listener eventBus;

    /**
     * onFinishInflate and startAutoSelect both attach this listener and stopAutoSelect detaches
     * it, so routeTo runs on dismiss only while the countdown is armed.
     */
    private final AutoDismissProgress.AutoDismissListener autoDismissListener = new AutoDismissProgress.AutoDismissListener() {
        @Override
        public void onAutoDismiss() {
            routeTo();
        }
    };

    public ParkingDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshContent() {
        // Intentionally empty
    }

    /**
     * Both scroll getters return null, so no scroll container or scrolled content is reported to
     * the base class.
     */
    @Override
    public View getScrollView() {
        return null;
    }

    @Override
    public View getScrolledView() {
        return null;
    }

    @Override
    public void startAutoSelect() {
        // The listener is attached before start, so even a countdown that ends at once still
        // routes.
        autoSelectProgress.setOnAutoDismissListener(autoDismissListener);
        autoSelectProgress.start();
    }

    @Override
    public void stopAutoSelect() {
        // The listener is cleared before the reset and refill, so a dismiss they might raise
        // cannot call routeTo. onFinishInflate and startAutoSelect set it again.
        autoSelectProgress.setOnAutoDismissListener(null);
        autoSelectProgress.reset();
        autoSelectProgress.setProgress(autoSelectProgress.getMax());
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        // The event is posted before the countdown is stopped.
        eventBus.post(new ParkingSelectionCancelledEvent());
        stopAutoSelect();
    }

    @Override
    public int getAutoSelectProgress() {
        return autoSelectProgress.getProgress();
    }

    @Override
    public void setModel(ParkingInfoViewModel viewModel) {
        super.setModel(viewModel);

        titleText.setText(viewModel.getTitle());

        String status = viewModel.getStatusText();

        // An empty status is GONE and frees its space, while an empty price below is INVISIBLE and
        // keeps its slot, so the layout does not shift.
        if (TextUtils.isEmpty(status)) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(status);
            // The colour comes from the model's resource id and is applied only when there is text
            // to colour.
            statusText.setTextColor(CompatUtils.getColor(getContext(), viewModel.getColorResId()));
        }

        String price = viewModel.getQuotedDuration();

        if (TextUtils.isEmpty(price)) {
            priceText.setVisibility(View.INVISIBLE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(price);
        }

        // Exactly one of the two buttons shows: a selected item offers remove, an unselected one
        // offers route.
        if (viewModel.isSelected()) {
            removeButton.setVisibility(View.VISIBLE);
            routeButton.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.GONE);
            routeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Layout-editor previews skip injection and the listener, leaving eventBus null.
        if (isInEditMode()) {
            return;
        }

        AppComponentHolder.INSTANCE.main().inject(this);

        autoSelectProgress.setOnAutoDismissListener(autoDismissListener);
    }

    @OnClick(R.id.remove_parking)
    public void remove() {
        eventBus.post(new ParkingRemovedEvent());
        stopAutoSelect();
    }

    @OnClick(R.id.route_to)
    public void routeTo() {
        // item is the base class's current model. Stopping after the post also detaches the
        // dismiss listener, so a later dismiss does not call this again.
        eventBus.post(new ParkingListHolder(item));
        stopAutoSelect();
    }

    @Override
    public void setAutoSelectProgress(int progress) {
        autoSelectProgress.setProgress(progress);
    }
}
