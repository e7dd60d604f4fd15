package app.leaderboard;

import android.text.TextUtils;

import app.ui.settings.MapPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalteren.sdk.model.ContactInfo;
import com.jalteren.sdk.utils.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store the most recent contacts which a person has interacted with.
 */
public class RecentContacts {
	// these are stored in reverse chronological order
	// newer ones at the start of the list
	public List<ContactInfo> contacts;

	public MapPreferences preferences;

	public Gson gson;

	public Type contactsType;

	/**
	 * Loads stored contacts at construction, so contacts is never null once the constructor
	 * returns.
	 */
	public RecentContacts(MapPreferences preferences) {
		this.preferences = preferences;
		// HTML escaping is off so characters such as < and & are written into the stored JSON as
		// they are.
		gson = new GsonBuilder().disableHtmlEscaping().create();
		contactsType = new TypeToken<List<ContactInfo>>() {
		}.getType();
		loadContacts();
	}

	/**
	 * Moves the contact to the top of the recent contacts and saves them in the preferences
	 */
	public void addContact(ContactInfo contact) {
		if (contacts == null) {
			contacts = new ArrayList<>();
			contacts.add(contact);
		} else {
			// Removing an equal entry first keeps each contact once and moves it to the front;
			// this relies on ContactInfo equality.
			if (contacts.contains(contact))
				contacts.remove(contact);

			contacts.add(0, contact);
		}

		// Contacts are added one at a time, so at most one entry is over the limit; removing the
		// last drops the oldest. For example, seven entries become six.
		if (contacts.size() > 6) // make sure only top 6 contacts are stored
		{
			contacts.remove(contacts.size() - 1);
		}
		saveContacts();
	}

	/**
	 * Returns a read-only list of the recent contacts, newest first
	 */
	public List<ContactInfo> getContacts() {
		return CollectionUtils.asReadOnlyList(contacts);
	}

	public final void loadContacts() {

		final String contactsJson = preferences.getString("recent_contacts");

		if (TextUtils.isEmpty(contactsJson)) {
			contacts = new ArrayList<>();
		} else {

			// Read with the same list type that saveContacts writes.
			contacts = gson.fromJson(contactsJson, contactsType);
			if (contacts == null) { // GSON may return null instead of a list
				contacts = new ArrayList<>();
			}
		}
	}

	public final void saveContacts() {
		if (contacts == null) {
			contacts = new ArrayList<>();
		}

		final String contactsJson = gson.toJson(contacts, contactsType);

		preferences.putStringPref("recent_contacts", contactsJson);
	}
}
