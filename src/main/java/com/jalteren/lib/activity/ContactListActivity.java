/*
 * Lists contacts whose names start with the search text and that have data of the kind the display
 * mode asks for. Tapping a contact opens ContactCardActivity, and its result is passed back to
 * this activity's caller. performSearch queries the contacts Data table, convertCursor collapses
 * the rows to one ContactHolder per contact id and sorts them by name, and SortedContactsAdapter
 * shows the sorted list. The request code chosen in onItemClick decides in onActivityResult
 * whether the card's result is rewrapped as a location-selected intent or passed through
 * unchanged.
 */
package com.jalteren.lib.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.util.Enums.ContactDisplayMode;
import com.jalteren.lib.util.Enums.LocationResultType;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.SearchControl;
import com.jalteren.lib.view.SearchControl.ISearchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactListActivity extends BaseActivity
        implements
            OnItemClickListener, 
            ISearchCallback
{
    public static final int REQUEST_CODE = 1111;

    /**
     * Request codes for ContactCardActivity. onItemClick picks one by mode, and onActivityResult
     * branches on it.
     */
    private static final int SelectAddressCode = 109;

    private static final int SelectPhoneEmailCode = 110;

    private SortedContactsAdapter contactListAdapter;

    private ListView contactSListView;

    private ContentResolver contactsContentResolver;

    private SearchControl searchInputTextView;

    private ContactHolderComparable comparator;

    /**
     * Mode decoded from the ordinal in the launch intent. It drives the MIME filter in
     * performSearch and the request code and extra sent in onItemClick.
     */
    private ContactDisplayMode currentMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_contactlist_activity);

        contactSListView = (ListView) findViewById(R.id.contactListView);
        contactsContentResolver = getContentResolver();
        contactSListView.setOnItemClickListener(this);
        searchInputTextView = (SearchControl) findViewById(R.id.layoutSearch);
        searchInputTextView.setSearchCallback(this);
        searchInputTextView.setCurrentMode(SearchControl.SearchControlMode.Contacts);

        contactListAdapter = new SortedContactsAdapter(this);
        contactSListView.setAdapter(contactListAdapter);

        // Mode and comparator must be set before performSearch runs, because it reads currentMode
        // and, through convertCursor, sorts with comparator.
        int mode = getIntent().getIntExtra("jalteren_contact_display_mode", 0);
        currentMode = ContactDisplayMode.values()[mode];

        comparator = new ContactHolderComparable();

        // An empty query gives the pattern "%", so the first list holds every named contact that
        // has data of the mode's kind.
        performSearch("");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AnalyticsAssistant.reportEvent(
                AnalyticsEvent.PLACEEDIT_CONTACTS_OPEN);
    }

    @Override
    public void performSearch(String inputString)
    {
        String selection = null;
        String[] selectionArgs = null;
        // Name prefix match, passed as a bound argument
        String selectRequest = ContactsContract.Contacts.DISPLAY_NAME
                + " LIKE (?)";
        // Prefix match: input "Jo" becomes "Jo%", bound as the first argument. The MIME types then
        // fill the remaining placeholders in order.
        String namePattern = inputString + "%";
        switch (currentMode)
        {
            case Address:
                selection = selectRequest + " AND ("
                        + ContactsContract.Data.MIMETYPE
                        + " = ? )";
                selectionArgs = new String[] { namePattern,
                        StructuredPostal.CONTENT_ITEM_TYPE };
                break;
            // Either MIME type qualifies, so a contact with only an email or only a phone number
            // still matches.
            case PhoneEMail:
                selection = selectRequest + " AND ("
                        + ContactsContract.Data.MIMETYPE
                        + " = ? " + " OR "
                        + ContactsContract.Data.MIMETYPE
                        + " = ? )";
                selectionArgs = new String[] { namePattern, Email.CONTENT_ITEM_TYPE,
                        Phone.CONTENT_ITEM_TYPE };
                break;
            case Email:
                selection = selectRequest + " AND ("
                        + ContactsContract.Data.MIMETYPE
                        + " = ? )";
                selectionArgs = new String[] { namePattern, Email.CONTENT_ITEM_TYPE };
                break;
            case Phone:
                selection = selectRequest + " AND ("
                        + ContactsContract.Data.MIMETYPE
                        + " = ? )";
                selectionArgs = new String[] { namePattern, Phone.CONTENT_ITEM_TYPE };
                break;
        }

        // The Data table has one row per data item, so a contact can appear several times;
        // convertCursor removes the repeats.
        Cursor cursor = contactsContentResolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                ContactsContract.Contacts.DISPLAY_NAME
                        + " COLLATE LOCALIZED ASC");

        convertCursor(cursor);
    }

    @Override
    public void onBackButtonPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClearSearch()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled card results are ignored, which leaves this list open for another pick.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case SelectAddressCode:
                    // Address results are rebuilt into a new intent holding the address, its name
                    // and the Contact location-type ordinal, so the card's other extras are
                    // dropped.
                    Intent locationSelectedIntent = new Intent(
                            "jalteren_location_selected");
                    locationSelectedIntent.putExtra("jalteren_address",
                            (Parcelable) data
                                    .getParcelableExtra("jalteren_address"));

                    locationSelectedIntent.putExtra(
                            "jalteren_location_name",
                            data.getStringExtra("jalteren_location_name"));

                    locationSelectedIntent.putExtra(
                            "jalteren_location_type",
                            LocationResultType.Contact.ordinal());

                    setResult(RESULT_OK, locationSelectedIntent);
                    finish();
                    break;
                case SelectPhoneEmailCode:
                    // Phone and email results are forwarded unchanged, serialized favorite
                    // included.
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        }
    }

    private void convertCursor(Cursor cursor)
    {
        // Keyed by contact id, so the first row seen for a contact creates its holder and later
        // rows for the same contact are skipped. A contact with two phone numbers yields one
        // entry.
        HashMap<Long, ContactHolder> contactsList = new HashMap<Long, ContactHolder>();

        if (cursor.getCount() > 0)
        {
            int columnIndexDisplayName = cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int columnIndexContactId = cursor
                    .getColumnIndex(ContactsContract.Data.CONTACT_ID);

            while (cursor.moveToNext())
            {
                String name = cursor.getString(columnIndexDisplayName);
                Long contactId = cursor.getLong(columnIndexContactId);
                // Rows without a display name are left out of the list.
                if (null != name)
                {
                    if (!contactsList.containsKey(contactId))
                    {
                        contactsList.put(contactId, new ContactHolder(contactId,
                                name));
                    }
                }
            }
            cursor.close();
        }

        // HashMap order is arbitrary, so the SQL name ordering is lost. The list is sorted again,
        // case-insensitively, by the comparator.
        ArrayList<ContactHolder> contacts = new ArrayList<ContactHolder>(
                contactsList.values());
        Collections.sort(contacts, comparator);

        contactListAdapter.populateList(contacts);
    }

    class ContactHolderComparable implements Comparator<ContactHolder>
    {
        @Override
        public int compare(ContactHolder object1, ContactHolder object2)
        {
            // Case-insensitive name order, so "bob" sorts before "Carl", whereas a case-sensitive
            // compare would put it after.
            return object1.getContactName().compareToIgnoreCase(
                    object2.getContactName());
        }
    }

    private class ContactHolder
    {
        public ContactHolder(long contactId, String contactName)
        {
            setContactId(contactId);
            setContactName(contactName);
        }

        private String contactName;

        private long contactId;

        public String getContactName()
        {
            return contactName;
        }

        public void setContactName(String contactName)
        {
            this.contactName = contactName;
        }

        public long getContactId()
        {
            return contactId;
        }

        public void setContactId(long contactId)
        {
            this.contactId = contactId;
        }

    }

    class SortedContactsAdapter extends BaseAdapter
    {

        private ArrayList<ContactHolder> contactsList;

        private final LayoutInflater inflater;

        public SortedContactsAdapter(Context activity)
        {
            contactsList = new ArrayList<ContactHolder>();
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position,
                View convertView,
                ViewGroup parent)
        {
            // Reuses the row view when the list supplies one and inflates the contact row layout
            // only when it does not.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.quick_contacts, null);

            TextView tvDisplayName = (TextView) convertView
                    .findViewById(R.id.contactlist_name);
            tvDisplayName.setText(contactsList.get(position)
                    .getContactName());

            return convertView;
        }

        @Override
        public int getCount()
        {
            return contactsList.size();
        }

        @Override
        public ContactHolder getItem(int position)
        {
            // Returns null for a position past the end instead of throwing.
            return !contactsList.isEmpty() && contactsList.size() > position
                    ? contactsList.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position)
        {
            // The position is used as the item id, so ids change whenever the list is repopulated.
            return position;
        }

        public void populateList(ArrayList<ContactHolder> list)
        {
            assert list != null : "contacts list can't be null";
            // Keeps a reference to the given list rather than a copy, then tells the list view to
            // redraw.
            contactsList = list;
            notifyDataSetChanged();
        }

        public void clearAll()
        {
            contactsList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
            View view,
            int position,
            long id)
    {
        Intent contactsCard = new Intent(getApplicationContext(),
                ContactCardActivity.class);

        // The holder's contact id, not the row position, tells the card which contact to load.
        ContactHolder contact = contactListAdapter.getItem(position);
        contactsCard.putExtra("jalteren_contact_id",
                contact.getContactId());

        contactsCard.putExtra("jalteren_contact_display_mode",
                currentMode.ordinal());

        // Address mode uses its own request code so the result is rewrapped as a location; every
        // other mode uses the pass-through code.
        startActivityForResult(contactsCard,
                currentMode == ContactDisplayMode.Address
                        ? SelectAddressCode
                        : SelectPhoneEmailCode);

    }
}
