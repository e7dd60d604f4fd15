package jalteren.android.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
