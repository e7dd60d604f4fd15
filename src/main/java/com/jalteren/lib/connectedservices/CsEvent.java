package com.jalteren.lib.connectedservices;

import android.os.Handler;
import android.os.Message;

import com.jalteren.lib.debug.JalterenDebug;

import java.lang.ref.WeakReference;

/**
 * This is the base class for events from the CS operations (e.g. CsQuickOperation).
 * sub classes of this class will have different type of Obj param
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CsEvent {

    /**
     * Valid Event Status
     */
    public enum Status {
        /** The command was successful */
        Success,
        /** The command Failed */
        Fail,
        /** Default status of an event created without a status. */
        NA,
        /** The call failed because the current authentication token needs to be refreshed.  */
        AuthExpired,
        /** The CS service returned an error.  The error code from the CS service can be accessed via
         * {@link CsStatus#csStatusCode}
         */
        CsError
    }

    /** The Status of this event. */
    public Status EventStatus;

    /** The status returned by the Connected Services API. */
    public CsStatus csStatus;

    public int id;
    /** Object container for extra data from specific event class.*/
    public Object obj;

    // Stays 0 until setHttpResponseCode is called.
    private int httpResponseCode;

    // For subclasses: status NA and obj null.
    protected CsEvent() {
        this.EventStatus = Status.NA;
    }

    public CsEvent(Status status) {
        this(status, null);
    }

    public CsEvent(Status status, Object obj) {
        this.EventStatus = status;
        this.obj = obj;
    }

    /**
     * Sets the Http Reponse Code associated with this event
     * @param responseCode the response code returned for this event
     * @return this object so you can add various build time items.
     */
    public CsEvent setHttpResponseCode(int responseCode) {
        this.httpResponseCode = responseCode;
        return this;
    }

    /**
     * @return the Http Response Code associated with the Http Client call that resulted in this event.
     */
    public final int getHttpResponseCode() {
        return this.httpResponseCode;
    }

    @Override
    public String toString(){
        // Create a helper string that describes what the event looks like.
        StringBuilder builder = new StringBuilder();
        builder.append("Status: ").append(EventStatus.name()).append(',');
        // csStatus must be set before calling toString; a null csStatus throws
        // NullPointerException here.
        builder.append("CS Response: ").append(csStatus.csStatusCode).append(',');
        builder.append("HttpResponse: ").append(httpResponseCode).append(',');
        builder.append("Obj: ");
        if(null != obj)
            builder.append(obj.getClass().getSimpleName()).append(',');
        else
            builder.append("null");

        return builder.toString();
    }

    /**
     * This is a small helper class that cuts down on the amount of boiler plate code you need in order
     * to dispatch Events.
     */
    public static abstract class EventHandler extends Handler {

        /**
         * This is the handler for the event. This method is called when ever an event is received by
         * this handler.
         *
         * @param event An event to get a response from.
         */
        public abstract void onCsEvent(CsEvent event);

        /** Sends the event as a message to this handler.
         *
         * @param event the event to dispatch.
         */
        public void dispatchEvent(CsEvent event) {
            // The status ordinal goes in the message's what and the event in obj. The event is
            // delivered on this handler's Looper thread, not the caller's thread.
            Message message = Message.obtain(this, event.EventStatus.ordinal(), event);
            message.sendToTarget();
        }

        /**
         * Routes the events to the onCsEvent method. Handler calls this method on all its messages.
         */
        @Override
        public final void handleMessage(Message msg) {
            // Messages that don't carry a CsEvent are ignored. The method is final, so subclasses
            // handle events only through onCsEvent.
            if (msg.obj != null && msg.obj instanceof CsEvent) {
                CsEvent event = (CsEvent) msg.obj;
                onCsEvent(event);
            }
        }
    }

    /**
     * An event handler that holds onto a weak reference to the dispatcher.
     */
    public static abstract class WeakReferenceEventHandler<T> extends EventHandler {
        /**
         * Held weakly so pending events don't keep the dispatcher from being garbage collected.
         * Handlers must expect getDispatcher() to return null.
         */
        public WeakReference<T> dispatcher;

        public WeakReferenceEventHandler(T dispatcher) {
            this.dispatcher = new WeakReference<T>(dispatcher);
        }

        /** @return the event dispatcher, or null if it is no longer available */
        public T getDispatcher() {
            T d = dispatcher.get();
            if (d == null){
                JalterenDebug.LogD("Dispatcher missing");
            }
            return d;
        }
    }
}
