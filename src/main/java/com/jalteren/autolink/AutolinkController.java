package com.jalteren.autolink;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Jalteren Autolink controller. Provides general entry singleton point to Autolink library.
 */
public final class AutolinkController implements IHeadunitConnectionStateChangeListener {

    // region Fields
    private static final Logger logger = LoggerFactory.getLogger(AutolinkController.class);
    /**
     * Cached entries under this tag are removed whenever a headunit disconnects.
     */
    public static final String CACHE_TAG = "autolink";
    public static final String LOCATION_SOURCE_NAME = "autolink";

    // singleton fields for controller
    private static Handler handler;
    /**
     * These statics stay null until initializeWithContext runs. Each later call overwrites them.
     */
    private static Context context;
    private static Bundle configMetadata;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * controller.
     */
    private static volatile AutolinkController instance;

    private boolean debugEnabled;
    private List<IHeadunitConnectionStateChangeListener> connectionChangeListeners;

    private final List<String> registeredHeadunits;
    private final List<Headunit> headunitInstances;

    private AutolinkContentResolver contentResolver;
    private Headunit activeHeadunit;
    // endregion

    // region Constructor
    private AutolinkController() {
        this.connectionChangeListeners = new LinkedList<IHeadunitConnectionStateChangeListener>();

        this.registeredHeadunits = new LinkedList<String>();
        this.headunitInstances = new LinkedList<Headunit>();

        // Registered by name and loaded reflectively in connect, so an absent class is skipped
        // rather than failing construction.
        this.registerHeadunitClass("com.jalteren.autolink.nissan.NissanHeadunit");

        // This default resolver is kept unless initializeWithContext receives a non-null one.
        this.contentResolver = new AutolinkContentResolver();
    }
    // endregion

    // region Initialization

    /**
     * Initializes the Autolink Controller with the application context. Creates all autolink dependencies.
     *
     * @param appContext The application context.
     * @param configMetadata The configuration metadata.
     * @return Autolink controller instance.
     */
    public static AutolinkController initializeWithContext(Context appContext, Bundle configMetadata) throws AutolinkException {
        // A null resolver keeps the controller's default resolver.
        return initializeWithContext(appContext, null, configMetadata);
    }

    /**
     * Initializes the Autolink Controller with application context. Creates all autolink dependencies.
     *
     * @param appContext The application context.
     * @param contentResolver The Autolink content resolver.
     * @param configMetadata The configuration metadata.
     * @return Autolink controller instance.
     */
    public static AutolinkController initializeWithContext(Context appContext, AutolinkContentResolver contentResolver, Bundle configMetadata) throws AutolinkException {
        // Validation runs before any static is assigned, so a bad context leaves earlier state
        // untouched.
        AutolinkController.validateContext(appContext);

        AutolinkController.context = appContext;
        // Callers get a handler bound to the main looper, whatever thread initializes.
        AutolinkController.handler = new Handler(Looper.getMainLooper());
        AutolinkController.configMetadata = configMetadata;

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(appContext).build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);

        // If getInstance ran before initialization, this returns that same controller. Its context
        // then reads the values set above.
        AutolinkController autolink = getInstance();

        if (contentResolver != null) {
            autolink.setContentResolver(contentResolver);
        }

        return autolink;
    }

    /**
     * Set autolink content resolver.
     *
     * @param resolver The content resolver.
     */
    private void setContentResolver(final AutolinkContentResolver resolver) {
        this.contentResolver = resolver;
    }

    /**
     * Gets the singleton Autolink controller instance.
     *
     * @return The singleton
     */
    public static AutolinkController getInstance() {
        if (instance == null) {
            synchronized (AutolinkController.class) {
                if (instance == null) {
                    instance = new AutolinkController();
                }
            }
        }

        return instance;
    }
    // endregion

    // region Public Methods

    /**
     * Connect all available headunit instances.
     */
    public final void connect() {
        this.connect(null);
    }

    /**
     * Connect all available headunit instances.
     *
     * @param listener The headunit initialize listener.
     */
    public final void connect(final IHeadunitInitListener listener) {
        logger.debug("Connecting to the headunit.");

        // Only a connected active unit is stopped here. The reference itself is cleared later by
        // the DISCONNECTED callback.
        if (this.activeHeadunit != null && this.activeHeadunit.isConnected()) {
            logger.warn("There is another connection detected. Disconnecting connected headunit.");

            this.activeHeadunit.disconnect();
        }

        // clear old headunit instances
        this.headunitInstances.clear();

        logger.debug("Searching for active headunit.");

        for (String headunitClass : this.getRegisteredHeadunits()) {
            try {
                Class<?> headunitClazz = Class.forName(headunitClass);
                // Requires an accessible no-argument constructor. Reflection failures are
                // swallowed below so one bad integration does not stop the others.
                Headunit headunit = (Headunit) headunitClazz.newInstance();

                if (headunit != null) {
                    logger.debug("Connecting to: {}", headunitClass);

                    // The resolver and this controller as listener are attached before connect(),
                    // so a connection callback fired during connect() already reaches the
                    // controller.
                    headunit.setContentResolver(this.contentResolver);
                    headunit.addConnectionStateChangeListener(this);

                    // Added before connect() so getActiveHeadunit can find the unit as soon as it
                    // reports connected.
                    this.headunitInstances.add(headunit);

                    // The init listener runs before connect(), letting the caller configure the
                    // instance first.
                    if (listener != null) {
                        listener.onHeadunitInitialized(headunit);
                    }

                    headunit.connect();
                }
            } catch (ClassNotFoundException e) {
                // it's OK if we can't find the headunit class
            } catch (LinkageError e) {
                // invalid headunit implementation
                // OK to ignore, we are loading integrations.
            } catch (IllegalArgumentException e) {
                // invalid headunit implementation
                // OK to ignore, we are loading integrations.
            } catch (InstantiationException e) {
                // this exception is OK, it is for custom loaded headunit plugins
            } catch (IllegalAccessException e) {
                // custom loaded plugins, OK to see this
            }
        }
    }

    /**
     * Disconnects all headunit instances.
     */
    public final void disconnect() {
        // shutdown only stops units that are currently connected.
        for (Headunit headunitInstance : this.headunitInstances) {
            headunitInstance.shutdown();
        }

        this.headunitInstances.clear();
        // Controller listeners are dropped too. Callers must add them again after the next
        // connect.
        this.connectionChangeListeners.clear();
    }

    /**
     * Gets the active headunit instance or null.
     *
     * @return The headunit instance.
     */
    public synchronized final Headunit getActiveHeadunit() {
        // Picks the first connected unit in registration order. It stays cached until a disconnect
        // clears it.
        if (this.activeHeadunit == null) {
            for (Headunit headunit : this.headunitInstances) {
                if (headunit.isConnected()) {
                    this.activeHeadunit = headunit;
                    break;
                }
            }
        }

        return this.activeHeadunit;
    }

    /**
     * Gets a headunit instance by type.
     *
     * @param hu The headunit class type.
     * @return The headunit instance or null if not found.
     */
    public synchronized final Headunit getHeadunitInstance(final Class<?> hu) {
        for (Headunit headunit : this.headunitInstances) {
            // This matches when hu is the instance's own class or a subclass of it. A supertype
            // such as Headunit.class matches no instance.
            if (headunit.getClass().isAssignableFrom(hu)) {
                return headunit;
            }
        }

        logger.debug("Can't find headunit instance by the provided type. Headunit with specified type is not registered or Autolink is not initialized or was shutdown.");

        return null;
    }

    /**
     * Indicates if headunit is connected.
     *
     * @return True if headunit is connected, otherwise false.
     */
    public final boolean isHeadunitConnected() {
        Headunit headunit = this.getActiveHeadunit();

        // Checked again because the cached active unit may no longer be connected.
        return headunit != null && headunit.isConnected();
    }

    /**
     * Gets the standard Autolink message handler.
     *
     * @return The Autolink controller message handler.
     */
    public final Handler getHandler() {
        return AutolinkController.handler;
    }

    /**
     * Gets the Autolink controller context.
     *
     * @return The context object.
     */
    public final Context getContext() {
        return AutolinkController.context;
    }

    /**
     * Gets the integration configuration metadata from the application.
     *
     * @return The configuration metadata.
     */
    public final Bundle getConfigMetadata() {
        return AutolinkController.configMetadata;
    }

    /**
     * Register a headunit to the autolink controller.
     *
     * @param headunitClassName The headunit classpath.
     */
    final void registerHeadunitClass(final String headunitClassName) {
        // Duplicates are ignored. List order is the order connect tries the classes in.
        if (!this.registeredHeadunits.contains(headunitClassName)) {
            this.registeredHeadunits.add(headunitClassName);
        }
    }

    /**
     * Gets all registered headunits classpath.
     *
     * @return All registered headunits list.
     */
    final List<String> getRegisteredHeadunits() {
        // Returns the live list.
        return this.registeredHeadunits;
    }

    /**
     * Add headunit connection state change listener.
     *
     * @param listener The connection state change listener.
     */
    public synchronized void addConnectionStateChangeListener(final IHeadunitConnectionStateChangeListener listener) {
        // Null is ignored. Duplicates are not, so a listener added twice is notified twice.
        if (listener != null) {
            this.connectionChangeListeners.add(listener);
        }
    }

    /**
     * Remove headunit connection state change listener.
     *
     * @param listener The connection state change listener.
     */
    public synchronized void removeConnectionStateChangeListener(IHeadunitConnectionStateChangeListener listener) {
        if (listener != null) {
            this.connectionChangeListeners.remove(listener);
        }
    }
    // endregion

    @Override
    public void onHeadunitConnected(Headunit headunitInstance) {
        logger.debug("On headunit connected.");

        // Set the new headunit as active, disconnect the other.
        if (this.activeHeadunit != null && this.activeHeadunit != headunitInstance) {
            // The previous active unit is stopped before the new one replaces it, so only one
            // stays active.
            this.activeHeadunit.disconnect();
        }

        logger.debug("Set active headunit to: {}.", headunitInstance.getClass().getSimpleName());

        // Set the active headunit.
        this.activeHeadunit = headunitInstance;

        logger.debug("Notifying listeners about new connection.");

        // Notify all listeners about new connection, from a copy taken under the same lock as add and remove.
        final List<IHeadunitConnectionStateChangeListener> listeners;
        synchronized (this) {
            listeners = new LinkedList<IHeadunitConnectionStateChangeListener>(this.connectionChangeListeners);
        }
        for (IHeadunitConnectionStateChangeListener listener : listeners) {
            listener.onHeadunitConnected(this.activeHeadunit);
        }
    }

    @Override
    public void onHeadunitConnectionStateChanged(Headunit headunitInstance, AutolinkConnectionState newConnectionState) {
        // Log state.
        logger.debug("Headunit {} connection state changed to {}.", headunitInstance.getClass().getSimpleName(), newConnectionState);

        // Handle connection state changes.
        switch (newConnectionState) {
            case CONNECTED:
                this.onHeadunitConnected(headunitInstance);
                break;

            case DISCONNECTED:
                this.onHeadunitDisconnected(headunitInstance);
                break;

            default:
                // UNKNOWN, or any state other than the two above, is rejected here.
                throw new RuntimeException("Unknown state: " + newConnectionState.toString());
        }
    }

    @Override
    public void onHeadunitDisconnected(Headunit headunitInstance) {
        logger.debug("Notifying listeners about disconnected HU.");

        // Notify all connection change listeners about disconnect, from a copy taken under the same lock as add and remove.
        final List<IHeadunitConnectionStateChangeListener> listeners;
        synchronized (this) {
            listeners = new LinkedList<IHeadunitConnectionStateChangeListener>(this.connectionChangeListeners);
        }
        for (IHeadunitConnectionStateChangeListener listener : listeners) {
            // Listeners run before the cache is cleared and the active unit is reset. During the
            // callback, getActiveHeadunit still returns the disconnected unit.
            listener.onHeadunitDisconnected(headunitInstance);
        }

        logger.debug("Clear cache for this session.");

        // clear cache if the HU has disconnected
        if (this.contentResolver != null && this.contentResolver.getCacheManager() != null) {
            // Removes every entry tagged "autolink", not only those of this headunit.
            this.contentResolver.getCacheManager().removeByTag(CACHE_TAG);
        }

        logger.debug("Headunit disconnected: {}.", headunitInstance.getClass().getSimpleName());

        // Remove headunit from the active headunit.
        if (this.activeHeadunit != null) {
            // Cleared whichever instance reported the disconnect. The next getActiveHeadunit call
            // searches for a connected unit again.
            this.activeHeadunit = null;
        }
    }

    // region Utility Methods
    private static void validateContext(final Context context) throws AutolinkException {
        if (context == null) {
            throw new AutolinkException("Context is null.");
        }

        // Only an Application instance passes. An Activity or service context is rejected.
        if (!(context instanceof Application)) {
            throw new AutolinkException("Expected application context for the context.");
        }
    }

    public static final String getVersion() {
        return String.format("%s.%s", Build.Version, Build.Revision);
    }
    // endregion

    // region Debug Properties
    /**
     * Sets a value indicating whether debug diagnostics messages should be displayed.
     */
    public final void setDebug(final boolean debug) {
        this.debugEnabled = debug;
    }

    /**
     * Gets a value indicating whether debug diagnostics messages should be displayed.
     */
    public final boolean getDebug() {
        return debugEnabled;
    }
    // endregion
}
