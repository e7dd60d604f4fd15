/*
 * Sets up the map SDK for an Android app. initialize opens the app's private preferences, may
 * switch on SDK logging, then picks a storage folder with at least 50 MB free and starts SDK
 * initialization there. The SDK reports back through a listener; on success, a background thread
 * copies a bundled map-creator JSON asset into a subfolder and the shared initialized flag is set.
 * All state lives in static fields, so the class acts as one process-wide instance: the
 * preferences, the map and map-creator folders, the flag and the lazily built day and night
 * styles. initialize must run before anything that reads the preferences or the folders.
 */
package app.map.navigation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitSettings;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.util.SKLanguage;
import com.zentatec.ngx.util.SKLogging;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapInitializer
{
	private static final String PREFS_NAME = "zentatec_jalteren_default";
	/**
	 * Root of the SDK resource folder, <storage>/SKMaps/. It is null until initializeSkMaps picks
	 * a storage path, and the style getters and prepareMapFiles read it.
	 */
	public static File skMapsDir;
	/**
	 * Assigned on the background thread started by prepareMapFiles, so it stays null until that
	 * thread runs.
	 */
	public static File mapCreatorDir;
	/**
	 * Written only through setInitialized, from the SDK's initialization callbacks.
	 */
	public static boolean initialized;
	public static SharedPreferences preferences;
	/**
	 * Built on first request by getDayStyle and getNightStyle, then reused.
	 */
	public static SKMapViewStyle dayStyle;
	public static SKMapViewStyle nightStyle;

	public static final Logger logger = LoggerFactory.getLogger(MapInitializer.class);

	public static void initialize(Application application)
	{
		// Must be assigned before initializeSkMaps, which reads the reinitialize flag from it;
		// calling initializeSkMaps first would dereference a null field.
		preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// SDK logging follows this class's SLF4J trace level, and it is only ever switched on
		// here, never off.
		if (logger.isTraceEnabled())
		{
			SKLogging.enableLogs(true);
		}

		initializeSkMaps(application);
	}

	public static void initializeSkMaps(final Application application)
	{
		// Returns early when the SDK is already up, so repeated calls leave skMapsDir and the flag
		// untouched.
		if (SKMaps.getInstance().isSKMapsInitialized())
		{
			return;
		}

		// chooseStoragePath returns null only when neither the files directory nor the external
		// files directory is available; the empty check covers that case.
		String path = chooseStoragePath(application);

		if (TextUtils.isEmpty(path))
		{
			logger.warn("Can't initialize: can't resolve appropriate storage path.");
			return;
		}

		logger.trace("Storage path: {}.", path);
		// For example, <files> becomes <files>/SKMaps/, which is the folder handed to the SDK and
		// stored in skMapsDir.
		path += "/SKMaps/";

		skMapsDir = new File(path);

		// The flag defaults to true, so the first run with fresh preferences wipes the folder.
		// commit writes to disk before returning, so later launches skip the wipe.
		if (preferences.getBoolean("REINITIALIZE_NEW_ZENTATEC_VERSION", true))
		{
			// wipe the map resources folder once, then clear the flag
			deleteRecursively(new File(path));
			preferences.edit().putBoolean("REINITIALIZE_NEW_ZENTATEC_VERSION", false).commit();
		}

		SKMapsInitSettings mapSettings = new SKMapsInitSettings();
		mapSettings.setMapResourcesPath(path);
		mapSettings.setPreinstalledMapsPath(path + "/PreinstalledMaps/");

		SKMaps mapInstance = SKMaps.getInstance();
		// Initialization is asynchronous, and the result arrives in one of the two callbacks
		// below.
		mapInstance.initializeSKMaps(application, new SKMapsInitializationListener()
		{
			@Override
			public void onLibraryInitialized(boolean successful)
			{
				if (successful)
				{
					SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener()
					{
						@Override
						public void onNewVersionDetected(int newVersion)
						{
						}

						@Override
						public void onMapVersionSet(int newVersion)
						{
						}

						@Override
						public void onVersionFileDownloadTimeout()
						{
						}

						@Override
						public void onNoNewVersionDetected()
						{
						}
					});

					// Runs only after a successful init, so skMapsDir is already set when the copy
					// thread reads it. The flag is set straight after, without waiting for the
					// copy to finish.
					prepareMapFiles(application);
					setInitialized(true);
				}
				else
				{
					setInitialized(false);
				}
			}

			@Override
			public void onLibraryAlreadyInitialized()
			{
				// An earlier initialization counts as success, but prepareMapFiles is not run on
				// this path.
				setInitialized(true);
			}

		}, mapSettings);
	}

	/**
	 * Returns its argument, so a caller can set and test the flag in one expression.
	 */
	public static boolean setInitialized(boolean result)
	{
		initialized = result;
		return result;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	//==============================
	//		PREPARE MAP FILES
	//==============================
	public static void prepareMapFiles(final Context context)
	{
		// The copy runs on its own background-priority thread. An IOException from it is logged,
		// not rethrown, so the caller never learns of a failure.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					setMapCreatorDir(new File(getSkMapsDir(), "MapCreator"));

					if (!getMapCreatorDir().exists())
					{
						getMapCreatorDir().mkdirs();
					}

					// Copies only mapcreatorFile.json from the asset folder MapCreator into the
					// new folder. FileOutputStream overwrites any copy already there.
					copyAssets(context.getAssets(), "MapCreator",
							getMapCreatorDir().getAbsolutePath(), "mapcreatorFile.json");
				}
				catch (IOException e)
				{
					getLogger().error("prepareMapFiles Error", e);
				}
			}
		}).start();
	}

	/**
	 * Delegates directly to copyAssetFiles.
	 */
	public static void copyAssets(AssetManager assetManager, String path, String dir, String... files)
			throws IOException
	{
		copyAssetFiles(assetManager, path, dir, files);
	}

	public static void copyAssetFiles(AssetManager assetManager, String path, String dir, String... files)
			throws IOException
	{
		for (String filename : files)
		{
			// AssetManager.list returns a folder's children and an empty array for a plain file.
			// Only entries with no children are copied; asset folders are skipped, not descended
			// into.
			String[] dirs = assetManager.list(path + "/" + filename);

			if (dirs == null || dirs.length == 0)
			{
				InputStream in = assetManager.open(path + "/" + filename);
				// The target folder must already exist, because FileOutputStream does not create
				// parent folders.
				OutputStream out = new FileOutputStream(new File(dir + "/" + filename));
				try
				{
					byte[] buffer = new byte[1024];
					int read;
					// read returns -1 at end of stream; the > 0 test stops on that and also on a
					// zero-length read.
					while ((read = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, read);
					}
				}
				finally
				{
					in.close();
					out.close();
				}
			}
		}
	}

	//==============================
	//			HELPERS
	//==============================
	public static File getMapCreatorFolder()
	{
		return mapCreatorDir;
	}

	public static File getSkMapsDir()
	{
		return skMapsDir;
	}

	/**
	 * Returns the same folder as getSkMapsDir; the style getters use this name.
	 */
	public static File getMapsBaseDir()
	{
		return skMapsDir;
	}

	public static File getMapCreatorDir()
	{
		return mapCreatorDir;
	}

	public static File setMapCreatorDir(File mapCreatorDir)
	{
		MapInitializer.mapCreatorDir = mapCreatorDir;
		return mapCreatorDir;
	}

	/**
	 * recursively delete file or directory
	 *
	 * @param fileOrDirectory file or directory to be removed
	 */
	public static void deleteRecursively(File fileOrDirectory)
	{
		// Children are deleted first because File.delete removes a directory only when it is
		// empty. A missing path is not a directory, so delete just returns false.
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				deleteRecursively(child);
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * get available bytes
	 *
	 * @param path path
	 * @return bytes
	 */
	public static long getAvailableBytes(final String path)
	{
		// An invalid path makes the StatFs constructor throw IllegalArgumentException, which is
		// logged and reported as 0 bytes free.
		StatFs stat = null;

		try
		{
			stat = new StatFs(path);
		}
		catch (IllegalArgumentException e)
		{
			logger.error("Error: {}", e);
		}

		if (null == stat)
		{
			return 0;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return stat.getAvailableBytes();
		}
		else
		{
			// On older APIs the block count and block size are ints. Casting to long before
			// multiplying avoids overflow: 1,000,000 blocks × 4096 bytes = 4,096,000,000, beyond
			// int's 2,147,483,647.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}
	}

	/**
	 * choose the storage path which has enough memory on the device
	 *
	 * @param context application context
	 * @return path to an app-specific files directory, or null if none is available
	 */
	public static String chooseStoragePath(final Context context)
	{
		if (context == null)
		{
			return null;
		}

		// The threshold for both stores is 50L * 1024 * 1024 = 52,428,800 bytes. Internal storage
		// wins when it has room, and external storage is checked only when internal falls short.
		long internalAvailableMemory = getAvailableBytes(Environment.getDataDirectory().getPath());

		if (internalAvailableMemory >= 50L * 1024 * 1024)
		{
			if (context.getFilesDir() != null)
			{
				return context.getFilesDir().getPath();
			}
		}
		else
		{
			// Example: internal has 30 MB free and external has 200 MB, so the external path is
			// returned. With only 10 MB external it falls through to the fallback below.
			File externalPath = context.getExternalFilesDir(null);

			if (externalPath != null)
			{
				long externalAvailableMemory = getAvailableBytes(externalPath.toString());

				if (externalAvailableMemory >= 50L * 1024 * 1024)
				{
					return externalPath.toString();
				}
			}
		}

		// Reached when neither store reaches 50 MB, or when internal has room but no files
		// directory. The internal files directory is tried first, then the external one, else
		// null.
		logger.warn("There is not enough memory on any storage, use internal memory.");

		if (context.getFilesDir() != null)
		{
			return context.getFilesDir().getPath();
		}

		if (context.getExternalFilesDir(null) != null)
		{
			return context.getExternalFilesDir(null).toString();
		}

		return null;
	}

	public static SKLanguage getSdkLanguage()
	{
		// Only the language part of the default locale is compared, so de_AT and de_DE both give
		// LANGUAGE_DE. Languages outside the seven listed give LANGUAGE_LOCAL.
		Locale currentLocale = Locale.getDefault();
		Locale localeEnglish = new Locale("en");
		Locale localeGerman = new Locale("de");
		Locale localeSpanish = new Locale("es");
		Locale localeFrench = new Locale("fr");
		Locale localeItalian = new Locale("it");
		Locale localeRussian = new Locale("ru");
		Locale localeTurkish = new Locale("tr");

		if (currentLocale.getLanguage().equals(localeEnglish.getLanguage()))
		{
			return SKLanguage.LANGUAGE_EN;
		}
		else if (currentLocale.getLanguage().equals(localeGerman.getLanguage()))
		{
			return SKLanguage.LANGUAGE_DE;
		}
		else if (currentLocale.getLanguage().equals(localeSpanish.getLanguage()))
		{
			return SKLanguage.LANGUAGE_ES;
		}
		else if (currentLocale.getLanguage().equals(localeFrench.getLanguage()))
		{
			return SKLanguage.LANGUAGE_FR;
		}
		else if (currentLocale.getLanguage().equals(localeItalian.getLanguage()))
		{
			return SKLanguage.LANGUAGE_IT;
		}
		else if (currentLocale.getLanguage().equals(localeRussian.getLanguage()))
		{
			return SKLanguage.LANGUAGE_RU;
		}
		else if (currentLocale.getLanguage().equals(localeTurkish.getLanguage()))
		{
			return SKLanguage.LANGUAGE_TR;
		}
		else
		{
			return SKLanguage.LANGUAGE_LOCAL;
		}
	}

	public static SKAdvisorSettings.SKAdvisorLanguage getAdvisorLanguage()
	{
		Locale currentLocale = Locale.getDefault();
		Locale localeEnglish = new Locale("en");
		Locale localeGerman = new Locale("de");

		// For English the country decides: en_US gives LANGUAGE_EN_US, while en_GB or a bare en
		// gives LANGUAGE_EN.
		if (currentLocale.getLanguage().equals(localeEnglish.getLanguage()))
		{
			if (currentLocale.getCountry().equals(new Locale("en", "US").getCountry()))
			{
				return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN_US;
			}
			else
			{
				return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN;
			}
		}
		else if (currentLocale.getLanguage().equals(new Locale("da").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_DA;
		}
		else if (currentLocale.getLanguage().equals(localeGerman.getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_DE;
		}
		else if (currentLocale.getLanguage().equals(new Locale("es").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_ES;
		}
		else if (currentLocale.getLanguage().equals(new Locale("fr").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_FR;
		}
		else if (currentLocale.getLanguage().equals(new Locale("hu").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_HU;
		}
		else if (currentLocale.getLanguage().equals(new Locale("it").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_IT;
		}
		else if (currentLocale.getLanguage().equals(new Locale("nl").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_NL;
		}
		else if (currentLocale.getLanguage().equals(new Locale("pl").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_PL;
		}
		else if (currentLocale.getLanguage().equals(new Locale("pt").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_PT;
		}
		else if (currentLocale.getLanguage().equals(new Locale("ro").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_RO;
		}
		else if (currentLocale.getLanguage().equals(new Locale("ru").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_RU;
		}
		else if (currentLocale.getLanguage().equals(new Locale("sv").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_SV;
		}
		else if (currentLocale.getLanguage().equals(new Locale("tr").getLanguage()))
		{
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_TR;
		}
		else
		{
			// Any language not listed falls back to US English.
			return SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN_US;
		}
	}

	public static SKMapViewStyle getDayStyle()
	{
		// Cached on first call, so skMapsDir must already be set. The path is the folder's string
		// plus "/daystyle/", and a later change of folder does not reach the cached style.
		if (dayStyle == null)
		{
			dayStyle = new SKMapViewStyle(getMapsBaseDir() + "/daystyle/", "daystyle.json");
		}

		return dayStyle;
	}

	public static SKMapViewStyle getNightStyle()
	{
		if (nightStyle == null)
		{
			nightStyle = new SKMapViewStyle(getMapsBaseDir() + "/nightstyle/", "nightstyle.json");
		}

		return nightStyle;
	}

	public static Logger getLogger()
	{
		return logger;
	}
}
