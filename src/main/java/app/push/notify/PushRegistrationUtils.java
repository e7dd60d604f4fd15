/*
 * Static helpers around Firebase instance ids: getPushChannel builds a Firebase push channel from
 * a fixed application group and the current instance id, and the other two read the token and the
 * id from the default FirebaseInstanceId.
 */
package app.push.notify;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalteren.sdk.push.IPushChannel;
import com.jalteren.sdk.push.PushChannelFactory;

public class PushRegistrationUtils {

    public static IPushChannel getPushChannel() {

        final String APPLICATION_GROUP = "YOUR_PUSH_APPLICATION_GROUP";
        return PushChannelFactory.getFirebaseChannel(APPLICATION_GROUP, getInstanceId());
    }

    public static String getFirebaseToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }


    public static String getInstanceId() {
        return FirebaseInstanceId.getInstance().getId();
    }

}
