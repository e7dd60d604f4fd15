package com.jalteren.sdk.utils;

import android.content.Intent;

import com.jalteren.sdk.base.BaseSecureService;

/****
 * Base class for services that process incoming job intents.
 */
public abstract class WakefulJobService extends BaseSecureService {
  /**
   * Implemented by subclasses to process an incoming job intent.
   *
   * @param intent The incoming job intent
   */
  public abstract void processIntent(Intent intent);

  /**
   * Forwards non-null incoming {@link Intent} requests to {@link #processIntent(Intent)}.
   */
  @Override
  public final void onHandleWork(final Intent intent) {
    // Subclasses never see a null intent, because it is dropped here.
    if (intent == null) {
      return;
    }

    processIntent(intent);
  }

  /**
   * Only delegates to the base class.
   */
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
  }
}
