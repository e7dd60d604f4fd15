/*
 * Constants naming the app's custom cloud-to-device messaging and maps receive permissions.
 */
package jalteren.android.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jalteren.android.ui.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="jalteren.android.ui.permission.MAPS_RECEIVE";
    }
}
