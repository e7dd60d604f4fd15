package com.jalteren.lib.announcements;

import java.util.List;

/**
 * What an announcement shows: title, text and the actions offered (first the operation, then
 * the cancel action).
 */
public class Payload {

    private final String title;
    private final String body;
    private final List<Action> actions;

    public Payload(String title, String body, List<Action> actions) {
        this.title = title;
        this.body = body;
        this.actions = actions;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public List<Action> getActions() {
        return actions;
    }
}
