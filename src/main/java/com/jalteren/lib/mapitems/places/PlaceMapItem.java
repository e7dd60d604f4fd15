/*
 * Places a single point of interest from a LocationEntity on the map, positioned at the entity's
 * GeoPoint. The same icon resource serves as the pin for every state. During construction, init
 * builds an IconGenerator around an inflated content view and keeps that view's image child in
 * `icon`. getBitmapDescriptor later restyles that child and renders the whole view to a bitmap.
 * getPinDrawableIDLE takes a separate path: it has BitmapUtils composite the icon onto the place
 * background, rotated by the item's angle. Callers must supply the icon through setIconId, because
 * iconResId stays -1 until then.
 */
package com.jalteren.lib.mapitems.places;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.maps.GeoPoint;
import com.google.maps.android.ui.IconGenerator;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.util.BitmapUtils;
import com.jalteren.lib.view.RotateBitmapDrawable;

public class PlaceMapItem extends MapItem {
    private int iconResId = -1;
    private LocationEntity model;
    private IconGenerator iconGenerator;
    private View icon;

    public PlaceMapItem(LocationEntity model, int id) {
        super(model.getGeoPoint(), id);

        this.model = model;
        init();
    }

    /**
     * Uses the entity's location id as the item id; init runs after the chained constructor
     * returns, so the generator and content view are built again.
     */
    public PlaceMapItem(LocationEntity model) {
        this(model, model.getLocationId());

        init();
    }

    /**
     * The anchor pair set here is read back by getPinDrawableIDLE and applied to the rotated
     * drawable, so the rotation pivot and the map anchor use the same point.
     */
    private void init() {
        setAnchor(new float[]{0.5f, 0.72f});

        Context context = JalterenApplication.getAppContext();

        iconGenerator = new IconGenerator(context);
        iconGenerator.setContentView(getContentView(context));
        iconGenerator.setBackground(context.getResources()
                .getDrawable(R.drawable.map_poi_place));
    }

    /**
     * Inflates without a parent and keeps the image child in `icon`; getBitmapDescriptor relies on
     * this field, so it can be called only after init.
     */
    private View getContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.place_map_item, null);

        icon = v.findViewById(R.id.img);

        return v;
    }

    /**
     * Always returns false; a place item takes no action of its own when tapped.
     */
    @Override
    public boolean onTap(MapItemsOverlay mapItemsOverlay) {
        return false;
    }

    /**
     * Only an item in the ACTIVE state reports itself as selected; in every other state the result
     * is null.
     */
    @Override
    public MapItem getSelectedItem() {
        return this.currentState != MapItemState.ACTIVE ? null : this;
    }

    /**
     * Must be called before the item is drawn; until then the idle, active, dialog, minimized and
     * paging drawable ids are all -1.
     */
    public void setIconId(int iconId) {
        this.iconResId = iconId;
    }

    @Override
    public MapItemType getType() {
        return MapItemType.Place;
    }

    @Override
    protected int getPinDrawableIdIDLE() {
        return this.iconResId;
    }

    @Override
    public Drawable getPinDrawableIDLE(Context context, boolean drawShadow) {
        // Composites iconResId onto the map_poi_place background at the current rotate angle, with
        // or without a shadow as requested.
        Drawable bd = BitmapUtils.generateCoalescedDrawable(context, R.drawable.map_poi_place, this.iconResId, 5, getRotateAngle(), drawShadow);
        // The anchor is applied only when the helper returns a RotateBitmapDrawable; any other
        // Drawable is returned unchanged.
        if (bd instanceof RotateBitmapDrawable) {
            ((RotateBitmapDrawable) bd).setAnchor(getAnchor()[0], getAnchor()[1]);
        }

        return bd;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // The background must be set before makeIcon, because the generator renders the content
        // view in its current state.
        icon.setBackgroundResource(this.getPinDrawableID());
        Bitmap bitmap = iconGenerator.makeIcon();
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public int getPinDrawableIdActive() {
        return this.getPinDrawableIdIDLE();
    }

    @Override
    public int getDialogPinDrawableId() {
        return this.getPinDrawableIdIDLE();
    }

    @Override
    public int getMinimizedIncidentDrawableId() {
        return this.getPinDrawableIdIDLE();
    }

    @Override
    public int getPagingIncidentDrawableId() {
        return this.getPinDrawableIdIDLE();
    }

    @Override
    public MapItem cloneItem(GeoPoint location) {
        // The clone keeps the item id and the rotation. Its position comes from the model's GeoPoint
        // through the constructor.
        PlaceMapItem item = new PlaceMapItem(this.model, this.itemId);
        item.setRotateAngle(getRotateAngle());
        // The constructor leaves the icon id at -1, so it has to be copied over explicitly.
        item.setIconId(this.iconResId);
        return item;
    }
}
