/*
 * Gson-mapped status block of a REST reply. getStatusId returns statusId, and getUserMessage
 * returns statusText rather than systemMessage.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class XmlRestError {
  @SerializedName("statusId")
  public int statusId;

  @SerializedName("httpCode")
  public int httpCode;

  @SerializedName("statusText")
  public String statusText;

  @SerializedName("systemMessage")
  public String systemMessage;

  public int getStatusId() {
    return statusId;
  }

  public String getUserMessage() {
    return statusText;
  }
}
