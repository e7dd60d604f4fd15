/*
 * Abstract message kind that Headunit.onDataReceived routes to the handler's handleCommand after
 * validation.
 */
package com.jalteren.autolink;

/**
 * The headunit command.
 */
public abstract class HeadunitCommand extends HeadunitMessage {
    /**
     * The id goes unchanged to the HeadunitMessage constructor.
     */
    public HeadunitCommand(final int id) {
        super(id);
    }
}
