/*
 * Sets the event bus on any short-card map-item details fragment. The static method declares its
 * own item and view type parameters, so one setter serves every concrete subclass, just as the
 * setter for the full map-item details base does.
 */
package app.ui.injection;

import android.os.Parcelable;

import com.jalteren.android.app.ui.fragments.ShortCardMapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;

import app.model.Listener;

public final class ShortCardMapItemDetailsFragmentInjector<TItem extends Parcelable, TItemView extends com.jalteren.android.app.ui.view.MapItemDetailsViewBase<TItem>> {
    public static <TItem extends Parcelable, TItemView extends MapItemDetailsViewBase<TItem>> void injectEventBus(ShortCardMapItemDetailsFragmentBase<TItem, TItemView> instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
