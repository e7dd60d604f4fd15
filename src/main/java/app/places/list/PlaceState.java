/*
 * A list item carrying counters, a pending object and a listener. isPending needs both a pending
 * object and a positive pendingCount, and deliverPending posts that object to the listener when
 * both exist. The adapter treats a lone PlaceState left in a section as a marker to clear.
 */
package app.places.list;

import app.model.Listener;

public class PlaceState extends PlaceItem {

  public static int NOT_SET = -1;
  public int version;
  public int routeCount;
  public int flags;
  public int totalCount;
  public int index;
  public int size;
  public int offset;
  public int limit;
  public int pendingCount;
  public Object pending;
  public Listener listener;


  public int getPendingCount() {
    return pendingCount;
  }

  public int getIndex() {
    return index;
  }

  public int getFlags() {
    return flags;
  }

  public int getRouteCount() {
    return routeCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public int getLimit() {
    return limit;
  }

  public int getSize() {
    return size;
  }

  public int getOffset() {
    return offset;
  }

  public int getVersion() {
    return version;
  }

  /**
   * A non-null pending with a count of 0 does not count as pending.
   */
  public boolean isPending() {
    return pending != null && pendingCount > 0;
  }

  public void deliverPending() {
    // The pending object is posted without being cleared, so calling this again posts it again.
    if(listener != null && pending != null) {
      listener.post(pending);
    }
  }

}
