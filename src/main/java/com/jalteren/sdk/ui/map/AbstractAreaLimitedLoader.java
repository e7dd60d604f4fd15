package com.jalteren.sdk.ui.map;

import android.content.Context;

import com.jalteren.sdk.AreaLimitedManager;
import com.jalteren.sdk.model.GeoPoint;

import java.util.concurrent.ExecutorService;

public abstract class AbstractAreaLimitedLoader<TItem, TManager extends AreaLimitedManager>
        extends AbstractLoader<TItem, TManager>
{
    /**
     * Constructor for loader.
     *
     * @param context a valid context.
     * @param manager manager instance to use.
     * @param executor a valid executor service.
     */
    public AbstractAreaLimitedLoader(Context context, TManager manager, ExecutorService executor)
    {
        super(context, manager, executor);
    }

    @Override
    public boolean canLoad()
    {
        // Loading also requires the manager to accept the bounding box's area, so a view that
        // exceeds the query limits loads nothing.
        return super.canLoad() && this.manager.isQueryAreaWithinLimits(
                new GeoPoint(this.bounds.maxY, this.bounds.minX),
                new GeoPoint(this.bounds.minY, this.bounds.maxX));
    }
}
