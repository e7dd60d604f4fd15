package com.jalteren.autolink;

import com.jalteren.autolink.cache.CacheManagerFactory;
import com.jalteren.autolink.cache.ICacheManager;
import com.jalteren.autolink.data.AutolinkDataProvider;
import com.jalteren.autolink.data.AutolinkResourceProvider;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.autolink.data.IAutolinkResourceProvider;

/**
 * Bundles the data and resource providers with a cache manager that can be replaced after
 * construction.
 */
public final class AutolinkContentResolver {
	// region Fields
	private final IAutolinkDataProvider dataProvider;
	private final IAutolinkResourceProvider resourceProvider;
	/**
	 * Not final because setCacheManager can replace it.
	 */
	private ICacheManager cacheManager;
	// endregion

	// region Constructors
    public AutolinkContentResolver(){
        this(new AutolinkDataProvider(), new AutolinkResourceProvider());
        // Only this constructor creates a default cache manager. The two-argument constructor
        // leaves it null until setCacheManager is called.
        this.cacheManager = CacheManagerFactory.createDefault();
    }

	public AutolinkContentResolver(IAutolinkDataProvider dataProvider, IAutolinkResourceProvider resourceProvider) {
		this.dataProvider = dataProvider;
		this.resourceProvider = resourceProvider;
	}
	// endregion

	// region Properties
	/**
	 * Gets the data provider.
	 *
	 * @return The data provider.
	 */
	public final IAutolinkDataProvider getDataProvider() {
		return this.dataProvider;
	}

	/**
	 * Gets the resource provider.
	 *
	 * @return The resource provider.
	 */
	public final IAutolinkResourceProvider getResourceProvider() {
		return this.resourceProvider;
	}

	/**
	 * Gets the configured cache manager.
	 * 
	 * @return The configured cache manager.
	 */
	public final ICacheManager getCacheManager() {
		return this.cacheManager;
	}

	/**
	 * Sets or replaces the cache manager.
	 * 
	 * @param cacheManager The cache manager.
	 */
	public final void setCacheManager(ICacheManager cacheManager) {
		// Null is accepted. The controller then skips cache clearing when a headunit disconnects.
		this.cacheManager = cacheManager;
	}
	// endregion
}
