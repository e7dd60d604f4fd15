/*
 * Handles contact picking for sharing an ETA by SMS, for calling, or for plain selection, from a
 * fragment added without a view under TAG. Callers put the pending request in the fragment's
 * argument bundle under "_action" and related keys, then show ShareContactPickerDialog or the
 * system picker. The chosen contact reaches handlePickedContact, either from a caller or through
 * onActivityResult and readContactFromIntent; it is recorded in RecentContacts and the stored
 * action is carried out. Lookup helpers read contact ids and photos through the contacts provider.
 * The recent-contact store is built lazily from the remote preferences and dropped when those
 * preferences or the sign-in state change.
 */
package app.leaderboard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;

import com.jalteren.android.app.analytics.events.ShareEtaAnalyticsEvent;
import com.jalteren.android.app.social.ShareContactPickerDialog;
import com.jalteren.sdk.model.ContactInfo;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.util.Intents;

import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.ui.settings.MapPreferences;
import app.ui.settings.UpsPreferenceHolder;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;

public class ShareContactFragment extends Fragment {
    public static final String TAG = ShareContactFragment.class.getCanonicalName();
    /**
     * Stored in the arguments by ordinal, so reordering the constants changes which analytics
     * event a pending share reports.
     */
    public enum ShareType {
        PLACE_ETA,
        ROUTE_ETA,
        TBT_ETA
    }

    @Inject
    @Named("remote")
    public MapPreferences remotePreferences;
    @Inject
    public dagger.Lazy<LeaderboardService> leaderboardServiceProvider;
    @Inject
    public Listener eventBus;

    @Inject
    public Context context;

    /**
     * Created on first use by getContactStore and set back to null by the subscribers below, which
     * forces a rebuild.
     */
    public RecentContacts contactStore;

    /**
     * Adds the fragment at most once per activity; a null activity or an existing fragment under
     * TAG makes this a no-op. The empty arguments bundle set here is the one the pick methods
     * later write into.
     */
    public static void show(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final Fragment instance = fragmentManager.findFragmentByTag(TAG);
        if (instance != null) {
            //already in use.
            return;
        }

        final ShareContactFragment shareContactFragment = new ShareContactFragment();
        final Bundle args = new Bundle();
        shareContactFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(shareContactFragment, TAG);
        fragmentTransaction.commit();
    }

    public static ShareContactFragment findFromContext(Context context) {
        final FragmentActivity fragmentActivity;
        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            // Unwraps only one level of theme wrapper and casts its base context to
            // FragmentActivity.
            fragmentActivity = (FragmentActivity) ((ContextThemeWrapper) context).getBaseContext();
        } else {
            fragmentActivity = null;
        }
        if (fragmentActivity == null) {
            return null;
        }

        return findFragment(fragmentActivity);
    }

    public static ShareContactFragment findFragment(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return null;
        }
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // Null when show has not added the fragment to this activity.
        return (ShareContactFragment) fragmentManager.findFragmentByTag(TAG);
    }

    public RecentContacts getContactStore() {
        if (contactStore == null) {
            contactStore = new RecentContacts(remotePreferences);
        }
        return contactStore;
    }

    public void startPicker() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // onActivityResult acts only on this request code.
        startActivityForResult(intent, 10201);
    }

    /**
     * Clearing first drops leftover keys from an earlier request, such as pick metadata, before
     * action 1 is recorded.
     */
    public void pickContactToShare(ShareType shareType, String shareMessage) {
        getArguments().clear();
        getArguments().putInt("_action", 1);
        getArguments().putString("_share_message", shareMessage);
        getArguments().putInt("_share_type", shareType.ordinal());

        ShareContactPickerDialog.show(getActivity());
    }

    public void pickContactToCall() {
        getArguments().clear();
        // Action 2 needs no other keys; the dialer is opened with the picked number.
        getArguments().putInt("_action", 2);
        ShareContactPickerDialog.show(getActivity());
    }

    public boolean hasRecentContacts() {
        return !getContactStore().getContacts().isEmpty();
    }

    /**
     * Returns the first matching contact _ID, or -1 when READ_CONTACTS is not granted, when the
     * provider returns no cursor, when nothing matches or when the query throws. The cursor is
     * closed in each case.
     */
    public final int lookupContactId(String phone) {
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            //no permission, can't use system content resolver.
            return -1;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filterUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone));

        final Cursor cursor = contentResolver.query(
                filterUri,
                new String[]{ContactsContract.PhoneLookup._ID},
                null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (!cursor.moveToFirst()) {
                //no entries
                return -1;
            }

            if (cursor.getCount() <= 0) {
                //no value
                return -1;
            }

            final int index = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
            return cursor.getInt(index);
        } catch (Exception e) {
            return -1;
        } finally {
            cursor.close();
        }
    }

    public Bitmap getContactPhoto(ContactInfo contact) {
        if (contact == null) {
            return null;
        }

        // A -1 id from the lookup makes loadContactPhoto return null.
        int id = lookupContactId(contact.getPhoneNumber());
        return loadContactPhoto(id);
    }

    public final Bitmap loadContactPhoto(int id) {
        if (id < 0) {
            return null;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        // Returns null when the contact has no photo.
        final InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
        if (stream == null) {
            return null;
        }

        final Bitmap photo;
        try {
            // decodeStream can also return null for data it cannot decode; the stream is closed
            // whether or not decoding throws.
            photo = BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
                // ignore exception
            }
        }
        return photo;
    }

    public String getDisplayName(ContactInfo contact) {
        if (contact == null) {
            return null;
        }
        // A null or empty name falls back to the phone number.
        return TextUtils.isEmpty(contact.getName()) ? contact.getPhoneNumber() : contact.getName();
    }

    /**
     * The contact is recorded in recent contacts before any action runs; a null contact only
     * clears the pending request.
     */
    public void handlePickedContact(ContactInfo contact) {
        if (contact == null) {
            getArguments().clear();
            return;
        }
        getContactStore().addContact(contact);
        final String number = contact.getPhoneNumber();

        // A missing key reads as 0, so once the arguments have been cleared a pick falls to the
        // pick-only branch.
        final int action = getArguments().getInt("_action");
        switch (action) {
            case 0:
                //pick only.
                Parcelable metadata = getArguments().getParcelable("_pick_contact_metadata");
                int parentId = getArguments().getInt("_pick_contact_tag");
                eventBus.post(new ShareContactEvent(contact, metadata, parentId));
                break;
            case 1:
                //share eta
                final String shareMessage = getArguments().getString("_share_message");
                // Relies on pickContactToShare having stored a valid ordinal together with action
                // 1.
                final ShareType shareType = ShareType.values()[getArguments().getInt("_share_type")];
                Intents.Sms.sendSmsIntent(getContext(), number, shareMessage);
                switch (shareType) {
                    case PLACE_ETA:
                        CompositeAnalyticsTracker.getInstance().track(ShareEtaAnalyticsEvent.forPlace());
                        break;
                    case TBT_ETA:
                        CompositeAnalyticsTracker.getInstance().track(ShareEtaAnalyticsEvent.forTbt());
                        break;
                    case ROUTE_ETA:
                        CompositeAnalyticsTracker.getInstance().track(ShareEtaAnalyticsEvent.forRoute());
                        break;
                }

                // The dagger Lazy provider creates the leaderboard service on first use.
                leaderboardServiceProvider.get().reportEvent(6);
                break;
            case 2:
                Intents.Call.openDialer(getActivity(), number);
                break;
        }
    }

    /**
     * Reads the first row of the picked phone data URI. The provider's normalized number is used
     * when present; otherwise the raw number goes through normalizePhoneNumber. Returns null when
     * the query gives no cursor or no rows.
     */
    public final ContactInfo readContactFromIntent(Intent data) {
        final Uri uri = data.getData();
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor phoneCursor = contentResolver.query(
                uri,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                },
                null, null, null);
        if (phoneCursor == null) {
            return null;
        }

        try {
            if (!phoneCursor.moveToFirst() ||
                    phoneCursor.getCount() <= 0) {
                //no entries.
                return null;
            }

            final String result;
            final String normalizedPhone = phoneCursor.getString(
                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
            final String phoneNumber = phoneCursor.getString(
                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            final String name = phoneCursor.getString(
                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            if (TextUtils.isEmpty(normalizedPhone)) {
                // Best effort to normalize number.
                result = normalizePhoneNumber(phoneNumber);
            } else {
                result = normalizedPhone;
            }
            return new ContactInfo(result, name);
        } finally {
            phoneCursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10201:
                // A cancelled or empty result clears the pending request, so a later pick does not
                // reuse it.
                if (resultCode == Activity.RESULT_CANCELED ||
                        data == null) {
                    //user cancelled picking.
                    getArguments().clear();
                    return;
                }
                ContactInfo contact = readContactFromIntent(data);
                handlePickedContact(contact);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before registering, because eventBus is one of the injected fields.
        AppComponentHolder.INSTANCE.main().inject(this);
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed fragment stops receiving
        // events.
        eventBus.unregister(this);
    }

    @Subscribe
    public void onRemotePreferencesChanged(UpsPreferenceHolder preferences) {
        // Each of these three events drops the store, so the next access rebuilds it from the
        // current remote preferences.
        contactStore = null;
    }

    @Subscribe
    public void onUserSignOut(SignOutEvent event) {
        contactStore = null;
    }

    @Subscribe
    public void onUserSignedIn(AccountSignInEvent event) {
        contactStore = null;
    }

    /**
     * Keeps decimal digits, keeps '+' only when nothing has been kept before it, and drops other
     * symbols. On the first ASCII letter the whole input is converted from keypad letters to
     * digits and normalized again. Example: "+1 (800) FLOWERS" becomes "+1 (800) 3569377" and then
     * "+18003569377"; "1+2" gives "12". Null or empty input returns an empty string.
     */
    public static String normalizePhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }

        StringBuilder number = new StringBuilder();

        final int len = phone.length();
        for (int i = 0; i < len; i++) {
            char character = phone.charAt(i);
            // Character.digit also accepts non-ASCII decimal digits, which are appended as their 0
            // to 9 value.
            int digit = Character.digit(character, 10);
            if (digit != -1) {
                number.append(digit);
            } else if (number.length() == 0 && character == '+') {
                number.append(character);
            } else if ((character >= 'a' && character <= 'z') ||
                    (character >= 'A' && character <= 'Z')) {
                return normalizePhoneNumber(PhoneNumberUtils.convertKeypadLettersToDigits(phone));
            }
        }

        return number.toString();
    }
}
