package com.jalteren.sdk.tools.leaderboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Avatar service to load remote avatar information.
 */
public class AvatarService implements Closeable {
    /**
     * Logger.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(AvatarService.class);
    /**
     * Entry point to load the avatar information from remote.
     */
    public final AvatarServiceConfigurationLoader configLoader;
    /**
     * Adapter to store avatar information in a persistent way.
     */
    public final AvatarDataAdapter dataAdapter;
    /**
     * Executor thread to avoid locking the main thread.
     */
    public final ExecutorService executor;
    /**
     * Avatar cache.
     */
    public final Map<String, AvatarInfo> infoCache = new HashMap<>();
    /**
     * Handler to post callbacks on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Random for non-offensive avatars.
     */
    public final Random random = new Random(System.currentTimeMillis());
    /**
     * Context required for resources.
     */
    public final Context context;

    /**
     * Constructor.
     * @param context   context.
     */
    public AvatarService(final Context context) {
        this(
            context,
            new AvatarServiceConfigurationLoader(context),
            new AvatarDataAdapter(context),
            Executors.newSingleThreadExecutor(new GroupNamingThreadFactory("AvatarService")));
    }

    /**
     * Constructor.
     * @param context   context.
     * @param configLoader  configuration loader.
     * @param dataAdapter   data adapter to manage avatars.
     * @param executorService   executor service.
     */
    public AvatarService(
            final Context context,
            final AvatarServiceConfigurationLoader configLoader,
            final AvatarDataAdapter dataAdapter,
            final ExecutorService executorService) {
        this.configLoader = configLoader;
        this.dataAdapter = dataAdapter;
        this.executor = executorService;
        this.context = context;
    }

    @Override
    public void close() {
        if ((executor != null) && !executor.isShutdown()) {
            executor.shutdown();
        }

        if (dataAdapter != null) {
            dataAdapter.databaseHelper.release();
        }
    }

    /**
     * Gets all avatars for a particular size.
     *
     * @param size size of the avatars to get.
     * @param listener  listener to return the avatars.
     */
    public void getAvatarListAsync(final AvatarSize size, final AvatarListLoadedListener listener) {
        getAvatarListAsync(null, size, listener);
    }

    /**
     * Gets a random avatar of the given size that is not marked as offensive.
     * @param size size of the avatars to get.
     * @param listener  listener to return the avatar.
     */
    public void getRandomAvatarAsync(final AvatarSize size, final AvatarInformationLoadedListener listener) {
        getAvatarListAsync(
            size,
            new AvatarListLoadedListener() {
                /**
                 * Pass back the error.
                 *
                 * @param error Error code.
                 */
                @Override
                public void onError(final Error error) {
                    listener.onError(error);
                }

                /**
                 * Return a non-offensive avatar randomly on the list.
                 *
                 * @param avatars   list of all avatars found.
                 */
                @Override
                public void onResult(final List<AvatarInfo> avatars) {
                    List<AvatarInfo> nonOffensiveAvatars = CollectionUtils.filter(avatars,  new CollectionUtils.IPredicate() {
                        @Override
                        public boolean apply(final Object o) {
                            return !((AvatarInfo) o).isOffensive();
                        }
                    });

                    if (nonOffensiveAvatars.isEmpty()) {
                        listener.onError(new Error(AvatarService.this.context.getString(R.string.no_avatar_found)));
                    } else {
                        int randomSelection = AvatarService.this.random.nextInt(nonOffensiveAvatars.size());
                        AvatarInfo info = nonOffensiveAvatars.get(randomSelection);

                        listener.onResult(info);
                    }
                }
            }
        );
    }

    /**
     * Gets the information of particular avatars.
     * @param avatarIds    avatar ids to fetch, if null then all.
     * @param size          size of the avatar to get.
     * @param listener      listener to return the found avatars
     */
    public void getAvatarListAsync(
            final List<String> avatarIds,
            final AvatarSize size,
            final AvatarListLoadedListener listener) {
        // ensure that the executor is alive
        if (executor.isShutdown()) {
            listener.onError(new Error("Error loading avatars."));
            return;
        }

        final List<String> remaining = (avatarIds == null || avatarIds.isEmpty()) ? null : new ArrayList<>(avatarIds);
        final List<AvatarInfo> loaded = new ArrayList<>();

        // check the existing cache
        if (avatarIds != null) {
            for (String avatarId : avatarIds) {
                final String key = avatarId + size.getName();

                if (infoCache.containsKey(key)) {
                    loaded.add(infoCache.get(key));
                    remaining.remove(avatarId);
                }
            }
        }

        // if list is empty return results
        if (remaining != null && remaining.isEmpty()) {
            listener.onResult(loaded);
            return;
        }

        executor.execute(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        // this can take some time for the first load, if not already downloaded
                        configLoader.ensureLoaded();

                        final List<AvatarInfo> list = ((remaining == null) || remaining.isEmpty()) ? dataAdapter.getAll(size, null) : dataAdapter.getAll(size, remaining.toArray(new String[remaining.size()]));

                        // post result on main thread, as if was an AsyncTask
                        handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    LOGGER.debug("Returning list of {} avatars.", list.size());

                                    for (AvatarInfo info : list) {
                                        LOGGER.debug("Returning information for unique id {}.{}.", info.getAvatarId(), size.getName());
                                        infoCache.put(info.getAvatarId() + size.getName() , info);
                                    }

                                    loaded.addAll(list);
                                    listener.onResult(loaded);
                                }
                            });
                    } catch (Exception err) {
                        handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    LOGGER.debug("Error loading avatars.");
                                    listener.onError(new Error("Error loading avatars."));
                                }
                            });
                    }
                }
            });
    }

    /**
     * Listener based on the data response interface.
     */
    public interface AvatarListLoadedListener extends IDataResponseListener<List<AvatarInfo>> {
    }

    /**
     * Listener based on the data response interface.
     */
    public interface AvatarInformationLoadedListener extends IDataResponseListener<AvatarInfo> {
    }
}
