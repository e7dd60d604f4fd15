package com.jalteren.autolink.nissan;

/**
 * Receives the outcome of INissanHeadunitMessage.handle: one of the two methods is called.
 */
interface INissanHeadunitMessageCallback
{
    void onResult(NissanHeadunitMessageResponse response);

    void onError(String errorMsg);
}
