package com.jalteren.lib.announcements;

/**
 * A message from the service to the app's users, shown once.
 */
public class Announcement {

    private final String id;
    private final Payload payload;

    public Announcement(String id, Payload payload) {
        this.id = id;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public Payload getPayload() {
        return payload;
    }
}
