/*
 * Turns connected-services incident responses into one list of IncidentObject for a chained
 * request. Each stream segment goes through processInputStream, which parses it into a list paired
 * with a status. When the chain ends, onComplete joins the per-segment lists into a single list
 * stored on the event. The nested EventHandler then unpacks that event into a success flag, a
 * reason and the list for its subclass.
 */
package com.jalteren.lib.mapitems.incidents;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsChainedOperation;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsResultList;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.IOUtils;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipleIncidentOperation extends CsChainedOperation<List<IncidentObject>> {

  public MultipleIncidentOperation(EventHandler eventHandler) {
    // Both constructors pass 0 to the base constructor along with the handler; the second one also
    // replaces the default HTTP executor with the one given.
    super(eventHandler, 0);
  }

  /**
   * Constructor with an alternate executor.
   * 
   * @param executor override the Default services ICsHttpExecutor
   * @param eventHandler the event handler to be used.
   */
  public MultipleIncidentOperation(ICsHttpExecutor executor, EventHandler eventHandler) {
    super(executor, eventHandler, 0);
  }

  @Override
  protected Pair<List<IncidentObject>, CsStatus> processInputStream(InputStream inputStream,
      String streamType, int segment) {
    Pair<List<IncidentObject>, CsStatus> returnPair;
    // The parser gets an empty IncidentObject together with the stream, and the objects it
    // collects are read back from getObjectList after doParse.
    IncidentObject statusToFill = new IncidentObject();
    List<IncidentObject> incObjList = new ArrayList<IncidentObject>();

    ListNamedFieldsParser parser =
        new ListNamedFieldsParser(statusToFill, inputStream);

    // A status of 0 marks a good parse; any other value becomes the error code of the returned
    // CsStatus, together with the parser's status text.
    int status = parser.doParse(inputStream);

    // 0 means the parse succeeded
    if (status == 0) {
      List<CreateNew> parseList = parser.getObjectList();

      if (parseList != null) {
        JalterenDebug.LogD("parseList size: " + parseList.size());
      } else {
        JalterenDebug.LogD("parseList is null.");
      }

      if (parseList != null) {
        for (CreateNew obj : parseList) {
          // Each parsed entry is cast to IncidentObject, so a parser result of another type would
          // throw ClassCastException here.
          IncidentObject incObj = (IncidentObject) obj;
          incObjList.add(incObj);
        }

        // clean up
        if (!parseList.isEmpty()) {
          // The parser's own list is emptied after its entries are copied into incObjList, which
          // is the list that gets returned.
          parseList.clear();
        }
      } else {
        JalterenDebug.LogE("Parser returned null results");
      }

      // The stream is closed here, after parsing and on this success branch.
      IOUtils.closeStream(inputStream);

      returnPair = new Pair<List<IncidentObject>, CsStatus>(incObjList, CsStatus.Success);
    } else {
      JalterenDebug.LogE("Bad CS Status: " + status);
      // A failed parse still returns a non-null list, empty because nothing was copied, so this
      // method never hands back a null list.
      returnPair =
          new Pair<List<IncidentObject>, CsStatus>(incObjList, new CsStatus(status, parser.mStatusText));
    }

    return returnPair;
  }

  @Override
  protected Object onComplete(
      CsResultList<List<IncidentObject>> result, CsEvent event, int userData) {

    // Merging happens only for a successful event with at least one segment result; otherwise the
    // event is returned with obj untouched.
    if ((event.EventStatus == CsEvent.Status.Success) && (result != null)
        && (!result.isEmpty())) {

      // Get the first result object
      List<IncidentObject> incidentObjectList = result.remove(0).first;

      // Move objects to first one
      for (Pair<List<IncidentObject>, CsStatus> objList : result) {
        // result.remove(0) already took out the first segment, so this loop appends only the later
        // segments, in order. A null first list is replaced by the next non-null one, and null
        // entries are skipped. Example: segments [A, B] and [C] give event.obj = [A, B, C].
        if ((objList != null) && (objList.first != null)) {
          if (incidentObjectList == null) {
            incidentObjectList = objList.first;
          } else {
            incidentObjectList.addAll(objList.first);
          }
        }
      }

      // Set final
      event.obj = incidentObjectList;
    }

    return event;
  }

  /**
   * EventHandler for MultipleIncidentOperation.
   */
  public static abstract class EventHandler extends CsEvent.EventHandler {
    @Override
    public final void onCsEvent(CsEvent event) {
      // reason stays null when the event carries no CsStatus, so onComplete implementations must
      // accept a null reason.
      CsStatus.CsReason reason = null;
      if (event.csStatus != null) {
        reason = event.csStatus.csReason;
      }
      if (event.EventStatus == CsEvent.Status.Success) {
        @SuppressWarnings("unchecked")
        List<IncidentObject> incObjList = (List<IncidentObject>) event.obj;
        // On success the list is whatever the operation's onComplete left in event.obj, cast
        // without a check; on failure the list passed on is always null.
        onComplete(true, reason, incObjList);
      } else {
        onComplete(false, reason, null);
      }
    }

    /**
     * Subclasses get one call per event with the success flag, the status reason or null, and the
     * incident list or null.
     */
    public abstract void onComplete(
        boolean success, CsStatus.CsReason reason, List<IncidentObject> incObjList);
  }
}
