package com.jalteren.lib.announcements;

/**
 * A button of an announcement: its label and, optionally, the address opened when it is chosen.
 */
public class Action {

    private final String name;
    private final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    /** Empty when the action only closes the announcement. */
    public String getUrl() {
        return url;
    }
}
