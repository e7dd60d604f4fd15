/*
 * Base for connected-services operations whose response is a list of incidents. processInputStream
 * parses the stream with ListNamedFieldsParser using an IncidentObject prototype, copies the
 * parsed objects into a new list and clears the parser's list. It then passes the copy to the
 * subclass's processIncidentsInBackground and returns the copy together with a status. Status id 0
 * means success; any other id becomes a CsStatus carrying the parser's status text, with a null
 * list.
 */
package com.jalteren.lib.mapitems.incidents;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class IncidentOperation extends CsOperation<List<IncidentObject>> {

    public IncidentOperation(ICsHttpExecutor aExecutor, CsEvent.EventHandler aCompletionHandler) {
        super(aExecutor, aCompletionHandler);
    }

    public IncidentOperation(CsEvent.EventHandler aCompletionHandler) {
        super(aCompletionHandler);
    }

    @Override
    protected Pair<List<IncidentObject>, CsStatus> processInputStream(InputStream stream, String aMimeType) {
        IncidentObject incObjType = new IncidentObject();
        List<IncidentObject> incObjList = null;
        CsStatus status = null;
        // The same stream is given both to the parser's constructor and to doParse.
        ListNamedFieldsParser parser = new ListNamedFieldsParser(incObjType, stream);
        int statusId = parser.doParse(stream);
        if (statusId == 0) {
            List<CreateNew> parseList = parser.getObjectList();
            // When the parse succeeds but yields a null list, the returned list is null while the
            // status is still Success.
            if (parseList != null) {
                incObjList = new ArrayList<IncidentObject>();
                for (CreateNew obj : parseList) {
                    IncidentObject incObj = (IncidentObject) obj;
                    incObjList.add(incObj);
                }
                try {
                    if (!parseList.isEmpty()) {
                        // If the parser's list cannot be cleared, the method returns a null list
                        // with the Uknown status, and processIncidentsInBackground is never
                        // called.
                        parseList.clear();
                    }
                } catch (UnsupportedOperationException e) {
                    JalterenDebug.LogE("Can't clear the parse results (?)");
                    return new Pair<List<IncidentObject>, CsStatus>(null, CsStatus.Uknown);
                }

                // Called before the result is returned, and only when parsing produced a list,
                // which may be empty.
                processIncidentsInBackground(incObjList);
            } else {
                JalterenDebug.LogE("Parser returned null results");
            }

            status = CsStatus.Success;
        } else {
            JalterenDebug.LogE("Bad CS Status: " + statusId);
            status = new CsStatus(statusId, parser.mStatusText);
        }

        return new Pair<List<IncidentObject>, CsStatus>(incObjList, status);
    }

    abstract protected void processIncidentsInBackground(List<IncidentObject> incidents);
}
