/*
 * Bus event posted after a pick-only contact selection, carrying the contact and the caller's
 * stored metadata.
 */
package app.leaderboard;

import android.os.Parcelable;

import com.jalteren.sdk.model.ContactInfo;

public class ShareContactEvent {
    public final ContactInfo contact;
    public final Parcelable metadata;

    public ShareContactEvent(ContactInfo contact, Parcelable metadata, int parentId) {
        this.contact = contact;
        this.metadata = metadata;
    }
}
