/*
 * Builds backing stores by reflection. create tags the cache name with the app's version code,
 * instantiate calls the store type's (Context, BackingStoreCreatorInfo) constructor, and
 * getDefault picks the database store.
 */
package com.jalteren.sdk.cache.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalteren.sdk.cache.ICacheBackingStore;

import java.lang.reflect.Constructor;

public class BackingStoreFactory
{
	@SuppressWarnings("unchecked")
	public static <T extends ICacheBackingStore> T instantiate(Class<? extends ICacheBackingStore> type, Context context, BackingStoreCreatorInfo info)
	{
		T instance = null;

		try
		{
			Class<?>[] paramTypes = { Context.class, BackingStoreCreatorInfo.class };
			// The store type must declare exactly this constructor, though it may be private. Any
			// exception here, including a missing constructor or one that throws, makes
			// instantiate return null.
			Constructor<? extends ICacheBackingStore> constructor = type.getDeclaredConstructor(paramTypes);
			constructor.setAccessible(true);
			instance = (T)constructor.newInstance(context, info);
			constructor.setAccessible(false);
		}

		catch (Exception e)
		{
		}

		return instance;
	}

	public <T extends ICacheBackingStore> T create(Class<? extends ICacheBackingStore> type, Context context, String cacheName)
	{
		// Stays 1 if the package lookup fails.
		int versionCode = 1;

		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}

		catch (PackageManager.NameNotFoundException e)
		{
		}

		BackingStoreCreatorInfo info = new BackingStoreCreatorInfo(cacheName, versionCode);

		return instantiate(type, context, info);
	}

	public <T extends ICacheBackingStore> T getDefault(Context context, String cacheName)
	{
		return create(DatabaseBackingStore.class, context, cacheName);
	}
}
