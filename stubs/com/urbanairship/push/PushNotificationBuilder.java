// Stand-in for the Urban Airship push SDK, pre-3.0 API (com.urbanairship, not served): builds
// the notification shown for a push.
package com.urbanairship.push;

public interface PushNotificationBuilder {
}
