/*
 * Marks a parsed push notification, and defines the type enum whose string form is the
 * notificationType value read from JSON.
 */
package com.jalteren.sdk.push;

/**
 * A parsed push notification.
 */
public interface IPushNotification {
  enum PushNotificationType {
    PRE_DRIVE("preDriveAlert"),
    UNKNOWN("");

    public String type;

    PushNotificationType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
      return type;
    }
  }
}
