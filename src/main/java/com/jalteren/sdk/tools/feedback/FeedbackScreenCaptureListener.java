package com.jalteren.sdk.tools.feedback;

/**
 * Listens for screen capture request from user
 */
public interface FeedbackScreenCaptureListener {
}
