/*
 * Fetches a realtime-box response and turns its TMC entries into a list of TMCObject.
 * processInputStream parses the stream into that list plus a status, onComplete copies both into
 * the event, and the nested EventHandler unpacks the event into a success flag and list for
 * callers.
 */
package com.jalteren.lib.traffic.index;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RealtimeBoxOperation extends CsOperation<List<TMCObject>> {
    
    /**
     * onCsEvent is final, so subclasses only implement onComplete(boolean, List).
     */
    public static abstract class EventHandler extends CsEvent.EventHandler {

        @Override
        public final void onCsEvent(CsEvent event) {
            // Any other status, including the Fail event built for a null result, reaches callers
            // as false with a null list.
            if (event.EventStatus == CsEvent.Status.Success) {
                @SuppressWarnings("unchecked")
                List<TMCObject> objList = (List<TMCObject>)event.obj;
                
                onComplete(true, objList);
            } else {
                onComplete(false, null);
            }
        }

        public abstract void onComplete(boolean success, List<TMCObject> objList);
    }

    public RealtimeBoxOperation(ICsHttpExecutor executor, EventHandler handler) {
        super(executor, handler);
    }
    
    public RealtimeBoxOperation(EventHandler handler) {
        super(handler);
    }

    @Override
    protected Pair<List<TMCObject>, CsStatus>
        processInputStream(InputStream in, String contentType) {
    
        Pair<List<TMCObject>, CsStatus> rc = null;
        int statusId;
        List<CreateNew> objList = null;
        List<TMCObject> tmcObjList = null;

        // The template TMCObject gives the parser the tag to match, and its create makes a new
        // object for each match.
        TMCObject tmpObj = new TMCObject();
        ListNamedFieldsParser parser = new ListNamedFieldsParser(tmpObj, in);
        statusId = parser.doParse(in);
        // A status of 0 means the parse succeeded; any other value is returned with the parser's
        // status text.
        if (statusId == 0) {
            // Parse was successful, get the objects and create a list
            // to store them (so we know they'll be persisted even after we
            // clear the parser CreateNew objects).
            objList = parser.getObjectList();
            if (objList != null) {
                tmcObjList = new ArrayList<TMCObject>();
                
                for(CreateNew obj: objList){                    
                    TMCObject tmcObj = (TMCObject) obj;
                    tmcObjList.add(tmcObj);
                }

                // The copy is made first so the returned list keeps its objects after the parser's
                // list is cleared; if clearing is unsupported, the result is Uknown with a null
                // list.
                try {
                    if (!objList.isEmpty()) {
                        objList.clear();
                    }
                } catch (UnsupportedOperationException e) {
                    JalterenDebug.LogE("Can't clear the parse results (?)");
                    rc = new Pair<List<TMCObject>, CsStatus>(null, CsStatus.Uknown);
                    return rc;
                }
            } else {
                // The result is then still Success, but with a null list.
                JalterenDebug.LogE("Parser returned null results");
            }

            rc = new Pair<List<TMCObject>, CsStatus>(tmcObjList, CsStatus.Success);
        } else {
            JalterenDebug.LogE("Bad CS Status: " + statusId);
            rc = new Pair<List<TMCObject>, CsStatus>(tmcObjList, new CsStatus(statusId, parser.mStatusText));
        }
        
        return rc;
    }
    
    @Override
    protected CsEvent onComplete(Pair<List<TMCObject>, CsStatus> result, CsEvent event, int statusId) {
        // A null result yields a new Fail event in place of the one passed in.
        if (result == null) {
            event = new CsEvent(CsEvent.Status.Fail);
        } else {
            event.csStatus = result.second;
            event.obj = result.first;
        }

        return event;
    }
    
}
