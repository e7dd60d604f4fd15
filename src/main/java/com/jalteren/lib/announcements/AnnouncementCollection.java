package com.jalteren.lib.announcements;

import java.util.ArrayList;

/**
 * The announcements of one server answer, in the server's order.
 */
public class AnnouncementCollection extends ArrayList<Announcement> {
    private static final long serialVersionUID = 1L;
}
