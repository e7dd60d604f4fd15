/*
 * Runs a request whose reply is an XML status document, turns it into a success flag plus a
 * CsStatus, and hands the caller a QuickOperationEvent. Parsing fills the pair. onComplete then
 * copies the base event's status and HTTP code into the new event and calls the done hook.
 * Cancelling calls done with a failed pair. CsQuickOpHandler unwraps the event so receivers get it
 * together with its obj as a String.
 */
package com.jalteren.lib.connectedservices;

import android.content.Context;
import android.util.Pair;

import com.jalteren.lib.debug.JalterenDebug;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * A single-result operation whose event is a QuickOperationEvent carrying the response string.
 *
 */
public class CsQuickOperation extends CsOperation<Boolean>
{
    protected String mResponseString = null;

    /**
     * The context is not used.
     */
    public CsQuickOperation(Context context, CsEvent.EventHandler handler) {
        super(handler);
    }

    public CsQuickOperation(CsEvent.EventHandler event) {
        super(event);
    }

    public CsQuickOperation(CsQuickOpHandler handler) {
        super(handler);
    }

    @Override
    protected Pair<Boolean, CsStatus> processInputStream(InputStream stream, String type) {
        Boolean success = true;
        CsStatus status = CsStatus.Success;
        try {
            // Create a new handler and report the results
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser xmlParser = factory.newSAXParser();
            DefaultJalterenXmlParser defaultXmlParser = new DefaultJalterenXmlParser();
            xmlParser.parse(stream, defaultXmlParser);

            // The status comes from the id and text the XML handler collected. Any parse or setup
            // exception falls back to CsStatus.Uknown. The result counts as failure unless the
            // status reason is Success.
            status = new CsStatus(defaultXmlParser.getCsStatusId(), defaultXmlParser.getCsStatusText());
        } catch (Exception e) {
            status = CsStatus.Uknown;
        }

        if (status.csReason != CsStatus.CsReason.Success) {
            success = false;
        }

        return new Pair<Boolean, CsStatus>(success, status);
    }

    @Override
    protected Object onComplete(Pair<Boolean, CsStatus> result, CsEvent event, int id) {

        QuickOperationEvent returnEvent = new QuickOperationEvent(event.EventStatus);
        returnEvent.EventStatus = event.EventStatus;
        // A null pair, from a missing or unparsed response, reports CsStatus.ServerError.
        returnEvent.csStatus = result == null ? CsStatus.ServerError : result.second;
        returnEvent.setHttpResponseCode(event.getHttpResponseCode());
        // Carries mResponseString as it stands now. It starts null, and nothing in this class
        // assigns it.
        returnEvent.obj = mResponseString;

        // The subclass hook runs before the event is returned.
        done(result);

        return returnEvent;
    }

    @Override
    protected final void onCancelled() {
        done(new Pair<Boolean, CsStatus>(false, CsStatus.Uknown));
    }

    public void done(Pair<Boolean, CsStatus> result) {}

    public static class QuickOperationEvent extends CsEvent {

        public QuickOperationEvent(Status status) {
            super(status);
        }
    }

    /** The handler used to receive the results of this quick operation.  The Obj parameter
     * of the event is the response String.
     */
    public static abstract class CsQuickOpHandler extends CsEvent.EventHandler {

        @Override
        public final void onCsEvent(CsEvent event) {
            // The cast fails if any event other than a QuickOperationEvent reaches this handler.
            QuickOperationEvent opEvent = (QuickOperationEvent) event;

            onResponse(event, (String) opEvent.obj);
        }

        public abstract void onResponse(CsEvent event, String response);
    }


    public static abstract class WeakReferenceQuickOpHandler<T> extends CsQuickOpHandler {
        public WeakReference<T> dispatcher;

        public WeakReferenceQuickOpHandler(T dispatcher) {
            this.dispatcher = new WeakReference<T>(dispatcher);
        }

        /** @return the event dispatcher, or null if it is no longer available */
        public T getDispatcher() {
            // Returns null once the dispatcher has been garbage-collected, so callers must check
            // the result before use.
            T d = dispatcher.get();
            if (d == null){
                JalterenDebug.LogD("Dispatcher missing");
            }
            return d;
        }
    }
}
