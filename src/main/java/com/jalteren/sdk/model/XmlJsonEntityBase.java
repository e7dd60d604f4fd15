package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class XmlJsonEntityBase<T extends XmlRestError> implements IEntity {

  @SerializedName("Jalteren")
  public T result;

  public void setResult(T value) {
    result = value;
  }

  public T getResult() {
    return result;
  }

  @Override
  public void postParse() {
    // derived class can perform here some work after building the object structure
  }

  @Override
  public int getStatusId() {
    // Without a parsed result, the status is 0 and the status text is null.
    return result == null ? 0 : result.getStatusId();
  }

  @Override
  public String getStatusText() {
    return result == null ? null : result.getUserMessage();
  }

  @Override
  public boolean isValid() {
    // Valid only once the "Jalteren" payload has been parsed into result.
    return result != null;
  }

  @Override
  public String toString() {
    // Serialization failures are returned as text, so toString never throws because of Gson.
    try {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
    } catch (Exception ex) {
      return String.format("Failed to serialize %s to JSON. Reason: %s.", getClass().getSimpleName(), ex.toString());
    }

  }
}
