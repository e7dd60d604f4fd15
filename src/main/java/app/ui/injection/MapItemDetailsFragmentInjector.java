/*
 * Sets the event bus on any map-item details fragment, such as the gas station and incident
 * details fragments. The static method declares its own item and view type parameters, so one
 * setter serves every concrete subclass. IncidentDetailsFragment posts its placeholder event on
 * the field this setter fills.
 */
package app.ui.injection;

import android.os.Parcelable;

import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;

import app.model.Listener;

public final class MapItemDetailsFragmentInjector<TItem extends Parcelable, TItemView extends com.jalteren.android.app.ui.view.MapItemDetailsViewBase<TItem>> {
    public static <TItem extends Parcelable, TItemView extends MapItemDetailsViewBase<TItem>> void injectEventBus(MapItemDetailsFragmentBase<TItem, TItemView> instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
