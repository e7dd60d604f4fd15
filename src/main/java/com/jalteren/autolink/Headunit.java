package com.jalteren.autolink;

import android.util.Log;

import com.jalteren.autolink.messages.HeadunitLocationChangedNotification;

import java.util.LinkedList;
import java.util.List;

/**
 * The headunit.
 *
 */
public abstract class Headunit implements IHeadunitConnectorListener {

    /**
     * Tag used for logging
     */
    private static final String TAG = Headunit.class.getSimpleName();

    /**
     * Error string for connector.
     */
    private static final String ERROR_CONNECTOR_NOT_SET = "Headunit connector cannot be null.";

    /**
     * Error string for command handler.
     */
    private static final String ERROR_COMMAND_HANDLER_NOT_SET = "Headunit command handler cannot be null.";

    /**
     * Connection state indicator.
     */
    private boolean isConnected;

    /**
     * Listener notified of connection state changes to the HU.
     */
    private List<IHeadunitConnectionStateChangeListener> connectionChangeListeners;

    /**
     * Listener notified of location changes by the HU.
     */
    private List<IHeadunitLocationChangedListener> locationChangeListeners;

    /**
     * The content resolver.
     */
    protected AutolinkContentResolver contentResolver;

    /**
     * The headunit capabilities.
     */
    protected HeadunitCapabilities capabilities;

    /**
     * Creates a headunit instance.
     */
    public Headunit() {
        // Listener lists are guarded by this instance's lock for add and remove.
        this.connectionChangeListeners = new LinkedList<IHeadunitConnectionStateChangeListener>();
        this.locationChangeListeners = new LinkedList<IHeadunitLocationChangedListener>();
    }

    /**
     * Indicates if headunit is connected.
     *
     * @return True if connected, otherwise false.
     */
    public boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Connect to headunit.
     */
    public void connect() {
        // A no-op while connected. The connected flag is not set here; it flips only when the
        // connector calls onConnected.
        if (!this.isConnected()) {
            if (this.getConnector() == null) {
                // A connector is required only when a state change would actually be attempted.
                throw new RuntimeException(Headunit.ERROR_CONNECTOR_NOT_SET);
            }

            // Start the connector.
            this.getConnector().start();
        }
    }

    /**
     * Disconnect from headunit.
     */
    public void disconnect() {
        if (this.isConnected()) {
            if (this.getConnector() == null) {
                throw new RuntimeException(Headunit.ERROR_CONNECTOR_NOT_SET);
            }

            // isConnected stays true until the connector reports back through onDisconnected.
            this.getConnector().stop();
        }
    }

    /**
     * Shutdown the headunit.
     */
    public void shutdown() {
        if (this.isConnected) {
            // Shutdown currently just disconnects a connected unit. It is a no-op otherwise.
            this.disconnect();
        }
    }

    /**
     * Gets the Autolink content resolver.
     *
     * @return The Autolink content resolver.
     */
    public AutolinkContentResolver getContentResolver() {
        return this.contentResolver;
    }

    public HeadunitCapabilities getCapabilities() {
        return this.capabilities;
    }

    public void setCapabilities(final HeadunitCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Sets the content resolver.
     *
     * @param resolver The content resolver.
     */
    protected void setContentResolver(final AutolinkContentResolver resolver) {
        this.contentResolver = resolver;
    }

    /**
     * Add a connection state change listener which implements IHeadunitConnectionStateChangeListener interface and listens for headunit connection state changes.
     *
     * @param listener The headunit connection state change listener.
     */
    public synchronized void addConnectionStateChangeListener(final IHeadunitConnectionStateChangeListener listener) {
        if (listener != null) {
            this.connectionChangeListeners.add(listener);
        }
    }

    /**
     * Remove a connection state change listener which implements IHeadunitConnectionStateChangeListener interface and listens for headunit connection state changes.
     *
     * @param listener The headunit connection state change listener.
     */
    public synchronized void removeConnectionStateChangeListener(final IHeadunitConnectionStateChangeListener listener) {
        if (listener != null) {
            this.connectionChangeListeners.remove(listener);
        }
    }

    /**
     * Trigger a connection change event to all listeners.
     *
     * @param newState The new headunit connection state.
     */
    public final synchronized void triggerConnectionChangeEvent(final Headunit headunitInstance, final AutolinkConnectionState newState) {
        // Runs while holding this headunit's lock, so the controller's reaction, including
        // stopping another unit, happens under it. Listeners must not change this list from the
        // callback, because the fail-fast iterator would throw.
        switch (newState) {
            case CONNECTED:
                for (IHeadunitConnectionStateChangeListener listener : this.connectionChangeListeners) {
                    listener.onHeadunitConnected(headunitInstance);
                }

                break;

            case DISCONNECTED:
                for (IHeadunitConnectionStateChangeListener listener : this.connectionChangeListeners) {
                    listener.onHeadunitDisconnected(headunitInstance);
                }

                break;

            default:
                // UNKNOWN is only logged. No listener is called.
                Log.w(TAG, "Uknown state");
                break;
        }
    }

    /**
     * Connected callback from the connector.
     */
    @Override
    public void onConnected() {
        if (!this.isConnected()) {
            // The flag flips before listeners run, so they see isConnected() as true. A repeated
            // onConnected is ignored, so CONNECTED fires once per transition.
            this.isConnected = true;
            this.triggerConnectionChangeEvent(this, AutolinkConnectionState.CONNECTED);
        }
    }

    /**
     * Disconnected callback from the connector.
     */
    @Override
    public void onDisconnected() {
        if (this.isConnected()) {
            // Same guard as onConnected: DISCONNECTED fires once per transition, and listeners
            // already see isConnected() as false.
            this.isConnected = false;
            this.triggerConnectionChangeEvent(this, AutolinkConnectionState.DISCONNECTED);
        }
    }

    /**
     * Add location change listener which listens to location updates from the Headunit.
     *
     * @param listener The location change listener.
     */
    public synchronized void addLocationChangeListener(final IHeadunitLocationChangedListener listener) {
        if (listener != null) {
            this.locationChangeListeners.add(listener);
        }
    }

    /**
     * Remove location change listener which listens to location updates from the Headunit.
     *
     * @param listener The location change listener.
     */
    public synchronized void removeLocationChangeListener(final IHeadunitLocationChangedListener listener) {
        if (listener != null) {
            this.locationChangeListeners.remove(listener);
        }
    }

    /**
     * Triggers a location change notification to all listeners.
     *
     * @param notification The location notification.
     */
    protected void triggerLocationChange(final HeadunitLocationChangedNotification notification) {
        // Iterates a copy taken under the same lock as add and remove. toLocation is called once per listener.
        final List<IHeadunitLocationChangedListener> listeners;
        synchronized (this) {
            listeners = new LinkedList<IHeadunitLocationChangedListener>(this.locationChangeListeners);
        }
        for (IHeadunitLocationChangedListener listener : listeners) {
            listener.onHeadunitLocationChanged(notification.toLocation());
        }
    }

    /**
     * Handles incoming data.
     **/
    @Override
    public void onDataReceived(final int id, final String name, final Object payload, final String mimeType) {
        // Set command handler.
        final HeadunitMessageHandler commandHandler = this.getMessageHandler();

        // Verify command handler is set.
        if (commandHandler == null) {
            // The handler is checked before the message is built, so an unhandled connector still
            // fails even for messages that would be dropped.
            throw new RuntimeException(Headunit.ERROR_COMMAND_HANDLER_NOT_SET);
        }

        // Create message
        final HeadunitMessageFactory messageFactory = this.getMessageFactory();
        // The factory is used without a null check; a null factory throws NullPointerException. A
        // message that the factory rejects (null) is dropped.
        final HeadunitMessage message = messageFactory.create(id, name, payload, mimeType);
        if (message == null) {
            return;
        }

        // Only AutolinkException is routed to handleError. Other runtime exceptions propagate back
        // to the connector.
        try
        {
            // Validate the incoming command
            message.validate();

            // Handle commands
            if (message instanceof HeadunitCommand) {
                final HeadunitCommand command = (HeadunitCommand) message;
                commandHandler.handleCommand(command);
            }
            // Handle notifications.
            else if (message instanceof HeadunitNotification) {
                // The handler sees location notifications before the location listeners do.
                // Messages that are neither commands nor notifications are validated and then
                // dropped.
                commandHandler.handleNotification((HeadunitNotification) message);

                if (message instanceof HeadunitLocationChangedNotification) {
                    this.triggerLocationChange((HeadunitLocationChangedNotification)message);
                }
            }
        }
        catch(AutolinkException ex)
        {
            // We have validation errors.
            commandHandler.handleError(message, ex);
        }
    }

    /**
     * Final, so subclasses cannot hook outgoing data.
     */
    @Override
    public final void onDataSent(int id, String name, Object payload, String mimeType) {
        // No data sent callback implementation yet.
    }

    /**
     * Gets the message factory for the headunit.
     *
     * @return The message factory.
     */
    public abstract HeadunitMessageFactory getMessageFactory();

    /**
     * Gets the headunit message handler.
     *
     * @return The headunit message handler.
     */
    public abstract HeadunitMessageHandler getMessageHandler();

    /**
     * Gets the headunit connector.
     *
     * @return The headunit connector.
     */
    public abstract HeadunitConnector getConnector();
}
