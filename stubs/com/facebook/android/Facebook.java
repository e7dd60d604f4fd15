// Stand-in for the legacy Facebook Android SDK 3.x (com.facebook.android, removed in SDK 4 and
// not served): only the dialog listener type that the code implements.
package com.facebook.android;

import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
