/*
 * Assigns a Picasso instance to a DirectionsBar's public picasso field; the setter carries the
 * @Named qualifier "TBT".
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.DirectionsBar;

import com.squareup.picasso.Picasso;

import javax.inject.Named;

public final class DirectionsBarInjector {
    @Named("TBT")
    public static void injectPicasso(final DirectionsBar instance, final Picasso picasso) {
        instance.picasso = picasso;
    }
}
