/*
 * Message subtype for notifications, adding nothing beyond the HeadunitMessage id and parameters.
 */
package com.jalteren.autolink;

public abstract class HeadunitNotification extends HeadunitMessage {

    public HeadunitNotification(int id) {
        super(id);
    }

}
