package com.jalteren.lib.announcements;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;
import com.jalteren.lib.json.JSONMOSIOperation;
import com.jalteren.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the announcements for the app from the MOSI service (GetAnnouncements) and hands the
 * ones not shown before to the listener, which is the screen in front. Announcements that arrive
 * while no listener is set wait for the next one. The ids of the announcements already acted on
 * are kept in the preferences.
 */
public class AnnouncementManager {

    public interface Callbacks {
        void onNewAnnouncementsReceived(AnnouncementCollection announcements);
    }

    public static final String API_NAME = "GetAnnouncements";
    private static final String ID_SEPARATOR = ",";

    private static AnnouncementManager instance;

    private Callbacks listener;
    private AnnouncementCollection pending;
    private boolean inProgress = false;

    public static synchronized AnnouncementManager getInstance() {
        if (instance == null) {
            instance = new AnnouncementManager();
        }
        return instance;
    }

    /** Sets the one listener; pending announcements are handed to it at once. */
    public void setListener(Callbacks listener) {
        this.listener = listener;
        deliverPending();
    }

    public void checkAnnouncementsAsync() {
        // Announcements come from the MOSI service; without its URL there is nothing to ask.
        if (inProgress || !ServerInfo.getCurrentServerInfo().useAzureApi()) {
            return;
        }
        inProgress = true;
        AnnouncementsOperation operation = new AnnouncementsOperation();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            public void onCsEvent(CsEvent event) {
                inProgress = false;
                if (event.EventStatus == CsEvent.Status.Success && event.obj != null) {
                    onAnnouncementsReceived((AnnouncementCollection) event.obj);
                } else {
                    JalterenDebug.LogW("Announcements check failed: " + event.csStatus);
                }
            }
        });
        operation.execute(AnnouncementsOperation.buildRequest());
    }

    /** Remembers that the announcement was shown and acted on, so it is not shown again. */
    public void setAnnouncementDisplayed(Announcement announcement) {
        Set<String> ids = getDisplayedIds();
        ids.add(announcement.getId());
        UserPreferences.setSerializedAnnouncementIdCache(TextUtils.join(ID_SEPARATOR, ids));
    }

    private void onAnnouncementsReceived(AnnouncementCollection announcements) {
        Set<String> displayed = getDisplayedIds();
        AnnouncementCollection fresh = new AnnouncementCollection();
        for (Announcement announcement : announcements) {
            if (!displayed.contains(announcement.getId())) {
                fresh.add(announcement);
            }
        }
        if (!fresh.isEmpty()) {
            pending = fresh;
            deliverPending();
        }
    }

    private void deliverPending() {
        if (listener != null && pending != null) {
            AnnouncementCollection announcements = pending;
            pending = null;
            listener.onNewAnnouncementsReceived(announcements);
        }
    }

    private static Set<String> getDisplayedIds() {
        String serialized = UserPreferences.getSerializedAnnouncementIdCache();
        Set<String> ids = new HashSet<String>();
        if (!TextUtils.isEmpty(serialized)) {
            ids.addAll(Arrays.asList(serialized.split(ID_SEPARATOR)));
        }
        return ids;
    }

    /**
     * GetAnnouncements request. The answer's "result" is an array of
     * {"Id", "Title", "Body", "Actions": [{"Name", "Url"}, ...]}.
     */
    static class AnnouncementsOperation extends JSONMOSIOperation<AnnouncementCollection> {

        AnnouncementsOperation() {
            super(new AnnouncementCollection(), new AnnouncementsParser());
        }

        static Uri buildRequest() {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
            uriBuilder.appendPath(API_NAME);
            uriBuilder.appendQueryParameter("authtoken", CsDataStore.getInstance().getMOSIAuthToken());
            return uriBuilder.build();
        }

        @Override
        protected Object onComplete(AnnouncementCollection data, CsEvent csEvent) {
            csEvent.obj = data;
            return csEvent;
        }
    }

    static class AnnouncementsParser extends GeneralResponseParser<AnnouncementCollection> {

        @Override
        public AnnouncementCollection createInstance() {
            return new AnnouncementCollection();
        }

        @Override
        public Pair<AnnouncementCollection, CsStatus> parse(JSONObject root, AnnouncementCollection unused) {
            AnnouncementCollection announcements = new AnnouncementCollection();
            JSONArray list = JSONUtils.getArray(root, KEY_RESULT);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                List<Action> actions = new ArrayList<Action>();
                JSONArray jsonActions = item.optJSONArray("Actions");
                for (int j = 0; jsonActions != null && j < jsonActions.length(); j++) {
                    JSONObject action = jsonActions.optJSONObject(j);
                    if (action != null) {
                        actions.add(new Action(action.optString("Name"), action.optString("Url")));
                    }
                }
                announcements.add(new Announcement(item.optString("Id"),
                        new Payload(item.optString("Title"), item.optString("Body"), actions)));
            }
            return new Pair<AnnouncementCollection, CsStatus>(announcements, parseStatus(root));
        }
    }
}
