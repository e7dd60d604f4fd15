package com.jalteren.autolink;

/**
 * Receives messages for one head unit, split into commands, notifications and failures.
 * handleError gets the failing message with its exception.
 */
public abstract class HeadunitMessageHandler {

    final Headunit headunit;

    public HeadunitMessageHandler(Headunit headunit) {
        this.headunit = headunit;
    }

    /**
     * Handles a command.
     *
     * @param command the command to handle
     */
    public abstract void handleCommand(HeadunitCommand command);

    /**
     * Handles a notification.
     *
     * @param notification the notification to handle
     */
    public abstract void handleNotification(HeadunitNotification notification);

    /**
     * Handles a message error.
     *
     * @param message the message causing the error
     * @param error   the error
     */
    public abstract void handleError(HeadunitMessage message, AutolinkException error);

}
