package app.view.injection;

import com.jalteren.android.app.ui.view.DirectionsBar;

import g.n.c.t;

import javax.inject.Named;

public final class DirectionsBarInjector
    implements h.b<DirectionsBar> {
    /**
     * Qualified "TBT" to pick one binding among several of this type.
     */
    @Named("TBT")
    public static void injectTbt(final DirectionsBar instance, final t tbtDispatcher) {
        instance.tbtDispatcher = tbtDispatcher;
    }
}
