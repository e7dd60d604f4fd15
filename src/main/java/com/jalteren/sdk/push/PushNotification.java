/*
 * Maps a push JSON payload onto public fields through Gson (the alert, notificationType, extra and
 * templateId keys). The nested adapter turns the notificationType string into an enum constant by
 * comparing it case-insensitively with each constant's string form.
 */
package com.jalteren.sdk.push;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Push notification.
 */
public class PushNotification implements IPushNotification {
  @SerializedName("alert")
  public String alert;
  @JsonAdapter(NotificationTypeAdapter.class)
  @SerializedName("notificationType")
  public PushNotificationType type = PushNotificationType.UNKNOWN;
  @SerializedName("extra")
  public String extra;
  @SerializedName("templateId")
  public String templateId;


  /**
   * Get notification content.
   *
   * @return String object
   */
  public String getExtra() {
    return extra;
  }

  /**
   * Get notification template id.
   *
   * @return String object
   */
  public String getTemplateId() {
    return templateId;
  }

  /**
   * Gets notification type.
   *
   * @return notification type
   */
  public PushNotificationType getType() {
    return type;
  }

  public static final class NotificationTypeAdapter extends TypeAdapter<PushNotificationType> {

    @Override
    public PushNotificationType read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // For example, "PREDRIVEALERT" becomes PRE_DRIVE and an empty string becomes UNKNOWN,
      // because UNKNOWN's string is empty; any other text falls through to null.
      String value = in.nextString();
      for (PushNotificationType type : PushNotificationType.values()) {
        if (type.toString().equalsIgnoreCase(value)) {
          return type;
        }
      }
      return null;
    }

    @Override
    public void write(JsonWriter out, PushNotificationType value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }
      // Writes the enum's string form, so PRE_DRIVE serializes as preDriveAlert and reads back to
      // the same constant.
      out.value(value.toString());
    }
  }
}
