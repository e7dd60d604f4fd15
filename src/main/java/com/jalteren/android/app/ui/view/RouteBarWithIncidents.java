/*
 * Shows a route as a drawn bar behind a bound child view, with one small incident icon overlaid
 * per incident and placed across the width by its distance along the route. setIncidents rebuilds
 * the icons and selectIncident enlarges one of them. The image size decoded once at construction
 * sets both the half-size normal icon and the full-size selected one. Its quarter width is the
 * shift that keeps an icon centred when it is resized. Icons are found again through a tag built
 * from the incident id.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.widget.RastaBarDrawable;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public class RouteBarWithIncidents extends FrameLayout {

    /**
     * Returned for incident types that have no icon mapping.
     */
    private static final int INVALID_RES_ID = -1;

    @BindView(R.id.route_rasta_view)
    public View rastaBar;

    public int selectedIncidentBottomMargin;
    public int incidentBottomMargin;
    public ImageView selectedIncidentView;
    /**
     * Pixel size of one reference image, read once at construction. Normal icons use half of each
     * side and the selected icon uses the full size.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Growing from half to full width adds twice this amount, so shifting the icon left by it
     * keeps its centre in place.
     */
    public int quarterWidth;
    /**
     * Pixel inset kept from both the left and the right edge when placing icons.
     */
    public int edgeTranslation;

    /**
     * Icons added by setIncidents, which selectIncident searches; removeIncidentViews empties it.
     */
    public List<ImageView> incidentViews = new ArrayList<>();

    // region Constructors
    public RouteBarWithIncidents(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    //endregion

    // region Public methods
    public void setIncidents(List<Incident> incidents, int diagonalLength) {

        // Old icons are removed first, so passing a null list simply clears the bar.
        removeIncidentViews();

        if (incidents == null) {
            return;
        }

        // Positions come from the laid-out width, which is 0 before the first layout pass.
        int width = getWidth();

        for (Incident incident : incidents) {
            Double incidentDistanceKM = incident.getDistanceKM();

            // NPE check
            if (incidentDistanceKM == null) {
                continue;
            }

            // Maps distance to a fraction of the width, minus half an icon width. Example: width
            // 1000, 25 km on a diagonalLength of 100 and bitmapWidth 40 give 250-20=230. The
            // result is then clamped between edgeTranslation and width-20-edgeTranslation.
            float iconTranslationPosition = (float) (width * (incidentDistanceKM / ((double) diagonalLength))) - bitmapWidth / 2;
            iconTranslationPosition = Math.max(iconTranslationPosition, edgeTranslation);
            iconTranslationPosition = Math.min(iconTranslationPosition, width - bitmapWidth / 2 - edgeTranslation);

            ImageView incidentView = new ImageView(getContext());
            incidentView.setImageResource(getIncidentIconResId(incident));
            incidentView.setTranslationX(iconTranslationPosition);
            // This tag is the key that selectIncident matches on, so incidents with equal ids get
            // equal tags.
            incidentView.setTag("incident_tag" + String.valueOf(incident.getId()));
            incidentView.setAdjustViewBounds(true);
            // Unselected icons are half the reference size and anchored to the bottom edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmapWidth / 2, bitmapHeight / 2);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = incidentBottomMargin;
            incidentViews.add(incidentView);
            addView(incidentView, layoutParams);
        }

        requestLayout();

    }

    public void setRoute(Route route) {
        RastaBarDrawable drawable = new RastaBarDrawable(getContext(), route, 2);
        CompatUtils.setBackground(rastaBar, drawable);
    }

    // endregion

    // region Helpers
    public final void removeIncidentViews() {
        // Iterate backwards so removals don't shift unvisited children
        for (int i = getChildCount() - 1; i >= 0; i--) {

            View view = getChildAt(i);

            // Every ImageView child is removed, whether or not setIncidents added it.
            if (view instanceof ImageView) {
                removeViewAt(i);
            }
        }

        incidentViews.clear();
    }

    public final void decodeBitmapSize() {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), 2131231056, bmOptions);
        bitmapWidth = bmOptions.outWidth;
        bitmapHeight = bmOptions.outHeight;
        quarterWidth = bitmapWidth / 4;
    }

    // endregion

    // region Helpers
    public final int getIncidentIconResId(Incident incident) {

        // based on incident type select appropriate icon
        switch (incident.getType()) {
            case ACCIDENT:
                return 2131231056;
            case POLICE:
                return 2131231070;
            case EVENT:
                return 2131231063;
            case CONGESTION:
                return 2131231058;
            case CONSTRUCTION:
                return 2131231060;
            case LANE_CLOSURE:
                return 2131231068;
            case ROAD_CLOSURE:
                return 2131231072;
            case HAZARD:
                return 2131231066;
            case WEATHER:
                return 2131231080;
            default:
                return INVALID_RES_ID;
        }
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_route_bar_with_incidents, this);
        ButterKnife.bind(this);
        // This must run before setIncidents or selectIncident, because both size and place icons
        // from bitmapWidth and bitmapHeight.
        decodeBitmapSize();
        // With clipping off, an enlarged or shifted icon can draw past this view's bounds.
        setClipChildren(false);
        incidentBottomMargin = getResources().getDimensionPixelSize(R.dimen.place_details_rasta_bar_incident_bottom_margin);
        selectedIncidentBottomMargin = getResources().getDimensionPixelSize(R.dimen.place_details_rasta_bar_selected_incident_bottom_margin);
        this.edgeTranslation = getResources().getDimensionPixelSize(R.dimen.place_details_rasta_bar_edge_incident_translation);
    }
    // endregion

    public void selectIncident(Incident incident) {

        // The previous selection returns to half size and the normal margin. It is shifted right
        // by quarterWidth to undo the left shift it got when selected.
        if (selectedIncidentView != null) {
            int width = bitmapWidth / 2;
            int height = bitmapHeight / 2;
            int bottomMargin = incidentBottomMargin;
            float translationX = selectedIncidentView.getTranslationX();
            layoutIncidentView(selectedIncidentView, width, height, bottomMargin, translationX + quarterWidth);
            selectedIncidentView = null;
        }

        // A null incident only clears the current selection.
        if (incident != null) {
            for (ImageView incidentView : incidentViews) {
                // The first icon whose tag matches becomes selected: full size, selected margin,
                // shifted left by quarterWidth. Example: bitmapWidth 40 gives quarterWidth 10, so
                // an icon at 230 that is 20 px wide moves to 220 at 40 px wide, centred at 240
                // both times.
                if (incidentView.getTag().equals("incident_tag" + String.valueOf(incident.getId()))) {
                    layoutIncidentView(incidentView, bitmapWidth, bitmapHeight, selectedIncidentBottomMargin, incidentView.getTranslationX() - quarterWidth);
                    selectedIncidentView = incidentView;
                    return;
                }
            }
        }

        requestLayout();
    }

    /**
     * Edits the view's existing FrameLayout params in place and sets them again, which triggers a
     * new layout. bringToFront then draws this icon above overlapping siblings.
     */
    public final FrameLayout.LayoutParams layoutIncidentView(ImageView view, int width, int height, int bottomMargin, float translationX) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
        view.setTranslationX(translationX);
        view.bringToFront();
        return layoutParams;
    }

}
