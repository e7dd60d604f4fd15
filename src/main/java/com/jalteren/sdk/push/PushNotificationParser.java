/*
 * Parses push JSON into a PushNotification. When its type is PRE_DRIVE, it parses the extra field
 * again, this time as its own JSON document, and returns the resulting PreDriveNotification
 * instead.
 */
package com.jalteren.sdk.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalteren.sdk.model.PreDriveNotification;

/**
 * Push notification parser.
 */
public class PushNotificationParser {


  /**
   * Parses a push.
   *
   * @param json a json
   * @return an IPushNotification
   */
  public static IPushNotification parse(String json) {
    Gson gson = new GsonBuilder().create();
    PushNotification notification = gson.fromJson(json, PushNotification.class);
    // A null type, from an unmatched notificationType, is false here, so the plain notification is
    // returned.
    final boolean isPreDriveType =
        notification != null && notification.getType() != null
            && notification.getType().ordinal() == IPushNotification.PushNotificationType.PRE_DRIVE.ordinal();
    if (isPreDriveType) {
      PreDriveNotification preDriveNotification = gson.fromJson(notification.getExtra(), PreDriveNotification.class);
      // The outer templateId replaces the one from extra only when it is non-empty.
      if (!TextUtils.isEmpty(notification.getTemplateId())) {
        preDriveNotification.setTemplateId(notification.getTemplateId());
      }
      return preDriveNotification;
    }
    return notification;
  }
}
