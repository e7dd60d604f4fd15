package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.stats.PermissionValidator;

/**
 * Creates instances of {@link BaseStatProvider} class.
 */
public class StatProviderFactory {

	private BaseStatProvider defaultProvider;

	public BaseStatProvider getDefault(Context context) {
		// Built once and cached, so later calls return the same provider and ignore their context
		// argument. All children share one PermissionValidator and take snapshots in the order
		// listed.
		if (defaultProvider == null) {
			PermissionValidator permissionValidator = new PermissionValidator(context);
			defaultProvider = new CompositeStatInfoProvider(
					context, permissionValidator,
					new SystemInfoProvider(context, permissionValidator),
					new LocationInfoProvider(context, permissionValidator),
					new NetworkInfoProvider(context, permissionValidator),
					// The cell provider of this tree (CellInfoProvider) is a mobilestats StatsProvider, not a BaseStatProvider.
					new BandwidthInfoProvider(context, permissionValidator)
			);
		}
		return defaultProvider;
	}
}
