/*
 * Copies a fixed string to the system clipboard when a view is clicked, then shows a short toast
 * if a message was given. The clipboard service is looked up once in the constructor, so the
 * context must be usable at that point.
 */
package com.jalteren.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public class CopyOnClickListener implements View.OnClickListener {

    public final Context context;
    public final String text;
    public final String toastMessage;
    public final ClipboardManager clipboardManager;

    public CopyOnClickListener(Context context, String text, String toastMessage) {
        this.context = context;
        this.text = text;
        this.toastMessage = toastMessage;
        this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // A null or empty text makes the click do nothing at all: nothing is copied and no toast
        // is shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        ClipData clipData = ClipData.newPlainText(null, this.text);
        clipboardManager.setPrimaryClip(clipData);

        if (TextUtils.isEmpty(toastMessage)) {
            return;
        }

        Toast.makeText(this.context, toastMessage, Toast.LENGTH_SHORT).show();
    }
}
