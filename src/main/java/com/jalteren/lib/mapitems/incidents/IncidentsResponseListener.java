package com.jalteren.lib.mapitems.incidents;

import com.jalteren.lib.connectedservices.entities.IncidentObject;

import java.util.List;

/**
 * Receives the outcome of an incidents load; a failure carries no list and no reason.
 */
public interface IncidentsResponseListener {

  /**
   * On incidents load success.
   * 
   * @param items the items
   */
  public void onIncidentsLoadSucceed(List<IncidentObject> items);

  /**
   * On incidents load failed.
   */
  public void onIncidentsLoadFailed();
}
