/*
 * Supplies RecentSearchManager instances. get and create both build a new one on every call, so no
 * instance is shared between callers.
 */
package app.data;

import com.jalteren.android.app.search.RecentSearchManager;

import javax.inject.Provider;

public final class RecentSearchManagerProvider
    implements Provider<RecentSearchManager>
{
    @Override
    public RecentSearchManager get() {
        return new RecentSearchManager();
    }

    public static RecentSearchManager create() {
        return new RecentSearchManager();
    }
}
