/*
 * Turns the server's travel-times response into a list of TravelTimeObject and delivers it to an
 * EventHandler. processInputStream() parses the stream into a result pair of list and status.
 * onComplete() copies that pair into a CsEvent, and the nested EventHandler unwraps the event into
 * a success flag and the list.
 */
package com.jalteren.lib.predictiongraph;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.connectedservices.entities.TravelTimeObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RouteTravelTimesOperation extends CsOperation<List<TravelTimeObject>>
{
    
    public RouteTravelTimesOperation(ICsHttpExecutor executor, EventHandler handler)
    {
        super(executor, handler);
    }

    public RouteTravelTimesOperation(EventHandler handler)
    {
        super(handler);
    }
    
    /**
     * A TravelTimeObject prototype tells the parser what to build for each entry. Status 0 means
     * success. The parsed objects are copied into a typed list, and then the parser's own list is
     * cleared.
     */
    @Override
    protected Pair<List<TravelTimeObject>, CsStatus> processInputStream(InputStream stream, String contentType)
    {

        Pair ret = null;
        
        List<TravelTimeObject> incObjList = null;

        // set up the parser
        TravelTimeObject incObj = new TravelTimeObject();
        ListNamedFieldsParser parser = new ListNamedFieldsParser(incObj, stream);

        int statusId = parser.doParse(stream);

        if (statusId == 0)
        {
            
            // get the result from the parser
            List<CreateNew> objs = parser.getObjectList();
            // A null list from the parser still counts as Success and returns a null list, so
            // handlers must accept null.
            if (objs != null)
            {
                incObjList = new ArrayList<TravelTimeObject>();
                for (CreateNew obj : objs)
                {
                    incObjList.add((TravelTimeObject)obj);
                }
                
                try
                {
                    if (!objs.isEmpty())
                    {
                        objs.clear();
                    }
                }
                catch (UnsupportedOperationException e)
                {
                    JalterenDebug.LogE("Can't clear the parse results (?)");
                    ret = new Pair<List<TravelTimeObject>, CsStatus>(null, CsStatus.Uknown);
                    return ret;
                }
            }
            else
            {
                JalterenDebug.LogE("Parser returned null results");
            }

            ret = new Pair<List<TravelTimeObject>, CsStatus>(incObjList, CsStatus.Success);
        }
        else
        {
            JalterenDebug.LogE("Bad CS Status: " + statusId);
            // On a non-zero status, the list is still null, and the status carries the parser's id
            // and text.
            ret = new Pair<List<TravelTimeObject>, CsStatus>(incObjList, new CsStatus(statusId, parser.mStatusText));
        }
        return ret;
    }
    
    @Override
    protected CsEvent onComplete(Pair<List<TravelTimeObject>, CsStatus> result, CsEvent evt, int putbatchsize)
    {
        // A null result becomes a fresh Fail event. Otherwise, the given event carries the status
        // and the list.
        if (result == null)
        {
            evt = new CsEvent(CsEvent.Status.Fail);
        }
        else
        {
            evt.csStatus = result.second;
            evt.obj = result.first;
        }

        return evt;
    }
    
    /**
     * Subclasses implement only onComplete(). onCsEvent() is final, passes the list through only
     * on a Success event (possibly null), and passes false with null for any other status.
     */
    public static abstract class EventHandler extends CsEvent.EventHandler
    {
        public abstract void onComplete(boolean worked, List<TravelTimeObject> incObjList);

        @Override
		public final void onCsEvent(CsEvent evt)
        {
            if (evt.EventStatus == CsEvent.Status.Success)
            {
                @SuppressWarnings("unchecked")
                List<TravelTimeObject> incObjList = (List<TravelTimeObject>) evt.obj;
                this.onComplete(true, incObjList);
            }
            else
            {
                this.onComplete(false, null);
            }
        }
    }
    
}
