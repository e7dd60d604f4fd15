package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.stats.PermissionValidator;
import com.jalteren.sdk.stats.StatEntry;

import java.util.Arrays;
import java.util.List;

/**
 * Top-level stat provider that aggregates all other types of providers.
 */
class CompositeStatInfoProvider extends BaseStatProvider {

	private final List<BaseStatProvider> childProviders;

	/**
	 * Creates an instance.
	 *
	 * @param context             Host application context.
	 * @param permissionValidator A {@link com.jalteren.sdk.stats.PermissionValidator} instance.
	 * @param childProviders      A collection of child stat providers.
	 */
	public CompositeStatInfoProvider(
			Context context,
			PermissionValidator permissionValidator,
			BaseStatProvider... childProviders) {
		super(context, permissionValidator);
		// Fixed-size list backed by the given array. Children run in this order.
		this.childProviders = Arrays.asList(childProviders);
	}

	@Override
	void performInit() {
		// Each child runs its own initialize, fetching its own managers and permission flag.
		for (BaseStatProvider child : childProviders) {
			child.initialize();
		}
	}

	@Override
	void performShutDown() {
		for (BaseStatProvider child : childProviders) {
			child.shutDown();
		}
	}

	@Override
	public void snapshot(StatEntry entry) {
		// All children add parameters to the same entry, in list order.
		for (BaseStatProvider child : childProviders) {
			child.snapshot(entry);
		}
	}
}
