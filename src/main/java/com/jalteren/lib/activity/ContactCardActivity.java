/*
 * Shows one contact's addresses, phone numbers or emails, picked by the display mode in the launch
 * intent, and returns the item the user taps to the calling activity. onCreate puts a selection
 * listener on each of the three ContactDetailSection views. parseIntent then reads the contact id
 * and mode, fills the matching sections from the contacts provider, and finally sets the header to
 * the contact's name. A phone or email tap returns at once as a serialized LocationFavoriteInfo.
 * An address tap is geocoded through AddressLocator, whose callbacks later finish with the first
 * Address found or show an error, so selectedType and contactName are kept between the tap and the
 * callback.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.AddressLocator.AddressLocatorListCallback;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums.ContactDisplayMode;
import com.jalteren.lib.util.Enums.ContactItemType;
import com.jalteren.lib.util.Enums.ETAFavoriteType;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.ContactDetailSection;
import com.jalteren.lib.view.ContactDetailSection.OnItemSelectedListener;

import java.util.List;

public class ContactCardActivity extends AppBarActivity
        implements AddressLocatorListCallback, OnClickListener
{
    /**
     * Id of the contact shown. It stays -1 until parseIntent reads the launch extra, which also
     * falls back to -1 when the extra is absent.
     */
    private Long contactId = -1L;

    private ContactDetailSection addressContainer;

    private ContactDetailSection phoneContainer;

    private ContactDetailSection emailContainer;

    private ContactDisplayMode currentDisplayMode;

    /**
     * Label of the tapped address, such as Home or a custom label. It is kept from the tap until
     * complete builds the location name from it.
     */
    private String selectedType;

    /**
     * Display name read by bindContactDisplayNameInfo. It is used as the header text and as the
     * first part of the returned location name.
     */
    private String contactName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.content_contact_card);

        super.onCreate(savedInstanceState);

        addressContainer = (ContactDetailSection) findViewById(R.id.address_container);
        emailContainer = (ContactDetailSection) findViewById(R.id.email_container);
        phoneContainer = (ContactDetailSection) findViewById(R.id.phone_container);
        appBar = (AppBar) findViewById(R.id.app_bar);
        appBar.setCurrentMode(AppBar.Mode.NoMenu);
        appBar.setEventListener(this);

        AnalyticsAssistant.reportEventWithinSession(this,
                AnalyticsEvent.ETACONTACT_CONTACTS_OPEN);

        phoneContainer.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void OnItemSelected(String value, String type)
            {
                // The result goes back in the launch intent itself, so the caller gets the contact
                // id and mode extras it sent along with the serialized favorite.
                LocationFavoriteInfo favorite = new LocationFavoriteInfo(
                        ETAFavoriteType.Phone, value);
                Intent returnIntent = getIntent();
                returnIntent.putExtra("jalteren_share_eta_favorite",
                        favorite.serialize());

                AnalyticsAssistant.reportEvent(
                        AnalyticsEvent.ETACONTACT_CONTACTS_SELECTED);

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        emailContainer.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void OnItemSelected(String value, String type)
            {
                // Same flow as the phone listener, but the favorite is tagged as an email and a
                // different analytics event is reported.
                LocationFavoriteInfo favorite = new LocationFavoriteInfo(
                        ETAFavoriteType.Email, value);
                Intent returnIntent = getIntent();
                returnIntent.putExtra("jalteren_share_eta_favorite",
                        favorite.serialize());

                AnalyticsAssistant.reportEvent(
                        AnalyticsEvent.SHAREROUTE_ETACONTACT);

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        addressContainer.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void OnItemSelected(String value, String type)
            {
                // Dialog 1 stays up while the lookup runs asynchronously; complete,
                // onNoAddressFound and showError each dismiss it.
                DialogHelper.showDialog(ContactCardActivity.this, 1);

                // Stored before the lookup starts because the locator callbacks receive only
                // Address objects, not the label tapped here.
                selectedType = type;

                AddressLocator locator = new AddressLocator(
                        getApplicationContext(),
                        ContactCardActivity.this);
                // The formatted address text is geocoded, and results come back through this
                // activity's AddressLocatorListCallback methods, since the activity was passed as
                // the callback.
                locator.getAddress(value);

                AnalyticsAssistant.reportEvent(
                        AnalyticsEvent.PLACEEDIT_CONTACTS_SELECTED);
            }
        });

        parseIntent();
    }

    private void parseIntent()
    {
        Intent launchIntent = getIntent();

        contactId = launchIntent.getLongExtra(
                "jalteren_contact_id", -1L);

        int mode = launchIntent.getIntExtra(
                "jalteren_contact_display_mode", 0);

        // The extra holds an enum ordinal, as ContactListActivity sends it with
        // currentMode.ordinal(). A missing extra gives ordinal 0, and a value outside the enum's
        // range throws here.
        currentDisplayMode = ContactDisplayMode.values()[mode];

        bindInfo();
    }

    private void bindInfo()
    {
        // PhoneEMail fills both the phone and email sections. Sections that no case binds are not
        // touched here.
        switch (currentDisplayMode)
        {
            case Address:
                bindAddressInfo();
                break;
            case Phone:
                bindPhoneInfo();
                break;
            case Email:
                bindEmailInfo();
                break;
            case PhoneEMail:
                bindPhoneInfo();
                bindEmailInfo();
                break;

        }

        // Runs after the sections are bound, so a contact with no Data rows is still queried for
        // its details before the activity finishes.
        bindContactDisplayNameInfo();
    }

    private void bindContactDisplayNameInfo()
    {
        // Reads the display name from the first Data row of the contact. With no rows the contact
        // cannot be shown, so the activity finishes instead of showing an empty card.
        Cursor cursor = getContentResolver()
                .query(Data.CONTENT_URI,
                        null,
                        Data.CONTACT_ID
                                + " = "
                                + contactId, null,
                        null);

        if (cursor.moveToFirst())
        {
            contactName = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));

            appBar.setHeaderText(contactName);

            cursor.close();
        } else
        {
            cursor.close();
            finish();
        }
    }

    private void bindAddressInfo()
    {
        Cursor cursor = getContentResolver()
                .query(CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        Data.CONTACT_ID
                                + " = "
                                + contactId, null,
                        null);

        // With no postal rows the whole address section is hidden rather than shown with a title
        // and no items.
        if (cursor.getCount() == 0)
        {
            addressContainer.setVisibility(View.GONE);
            cursor.close();
            return;
        }

        String address = null;

        // Each postal row becomes one item, labelled by its type and valued by its formatted
        // address.
        while (cursor.moveToNext())
        {
            address = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

            int lblIndex = cursor
                    .getColumnIndex(CommonDataKinds.StructuredPostal.LABEL);
            int indexType = cursor
                    .getInt(cursor
                            .getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));

            // Type codes not listed below keep the Custom label. A TYPE_CUSTOM row uses its own
            // LABEL column, so a row labelled "Cabin" shows "Cabin", and an empty label falls back
            // to "Custom".
            String type = ContactItemType.Custom.name();
            switch (indexType)
            {
                case CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                    type = cursor.getString(lblIndex);
                    if (TextUtils.isEmpty(type))
                        type = ContactItemType.Custom.name();
                    break;

                case CommonDataKinds.StructuredPostal.TYPE_HOME:
                    type = ContactItemType.Home.name();
                    break;
                case CommonDataKinds.StructuredPostal.TYPE_WORK:
                    type = ContactItemType.Work.name();
                    break;
                case CommonDataKinds.StructuredPostal.TYPE_OTHER:
                    type = ContactItemType.Other.name();
                    break;
            }

            addressContainer.addItem(type, address);
        }

        // The title is set and the section made visible only after at least one row was added.
        addressContainer.setTitleText(R.string.contact_detail_address_section_label);
        addressContainer.setVisibility(View.VISIBLE);
        cursor.close();
    }

    private void bindEmailInfo()
    {
        Cursor cursor = getContentResolver()
                .query(CommonDataKinds.Email.CONTENT_URI,
                        null,
                        Data.CONTACT_ID
                                + " = "
                                + contactId, null,
                        null);

        if (cursor.getCount() == 0)
        {
            emailContainer.setVisibility(View.GONE);
            cursor.close();
            return;
        }

        String email = null;

        while (cursor.moveToNext())
        {
            email = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.Email.DATA));

            int lblIndex = cursor
                    .getColumnIndex(CommonDataKinds.Email.LABEL);
            int indexType = cursor
                    .getInt(cursor
                            .getColumnIndex(CommonDataKinds.Email.TYPE));

            // Same labelling as addresses: Home, Work and Other map to enum names, a custom row
            // uses its LABEL column, and an empty label or an unlisted type ends as Custom.
            String type = ContactItemType.Custom.name();
            switch (indexType)
            {
                case CommonDataKinds.Email.TYPE_CUSTOM:
                    type = cursor.getString(lblIndex);
                    if (TextUtils.isEmpty(type))
                        type = ContactItemType.Custom.name();
                    break;
                case CommonDataKinds.Email.TYPE_HOME:
                    type = ContactItemType.Home.name();
                    break;
                case CommonDataKinds.Email.TYPE_WORK:
                    type = ContactItemType.Work.name();
                    break;
                case CommonDataKinds.Email.TYPE_OTHER:
                    type = ContactItemType.Other.name();
                    break;
            }

            emailContainer.addItem(type, email);
        }

        emailContainer.setTitleText(R.string.contact_detail_email_section_label);
        emailContainer.setVisibility(View.VISIBLE);
        cursor.close();

    }

    private void bindPhoneInfo()
    {
        Cursor cursor = getContentResolver()
                .query(CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        Data.CONTACT_ID
                                + " = "
                                + contactId, null,
                        null);

        if (cursor.getCount() == 0)
        {
            phoneContainer.setVisibility(View.GONE);
            cursor.close();
            return;
        }

        String phone = null;

        while (cursor.moveToNext())
        {
            phone = cursor.getString(cursor
                    .getColumnIndex(CommonDataKinds.Phone.NUMBER));
            int indexType = cursor
                    .getInt(cursor
                            .getColumnIndex(CommonDataKinds.Phone.TYPE));
            int lblIndex = cursor
                    .getColumnIndex(CommonDataKinds.Phone.LABEL);
            // Unlike the address and email mapping, every phone type not listed below reads the
            // LABEL column. A TYPE_MAIN number with no label therefore shows as Custom, while
            // TYPE_OTHER_FAX is grouped under Other.
            String type = ContactItemType.Custom.name();

            switch (indexType)
            {
                case CommonDataKinds.Phone.TYPE_HOME:
                    type = ContactItemType.Home.name();
                    break;

                case CommonDataKinds.Phone.TYPE_MOBILE:
                    type = ContactItemType.Mobile.name();
                    break;

                case CommonDataKinds.Phone.TYPE_OTHER:
                case CommonDataKinds.Phone.TYPE_OTHER_FAX:
                    type = ContactItemType.Other.name();
                    break;

                case CommonDataKinds.Phone.TYPE_WORK:
                    type = ContactItemType.Work.name();
                    break;

                default:
                    type = cursor.getString(lblIndex);
                    if (TextUtils.isEmpty(type))
                        type = ContactItemType.Custom.name();
                    break;
            }

            phoneContainer.addItem(type, phone);

        }

        cursor.close();

        phoneContainer.setTitleText(R.string.contact_detail_phone_section_label);
        phoneContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddressListFound(List<Address> result)
    {
        // Only the first geocoded address is used. An empty list ends the callback without
        // returning a result.
        if (!result.isEmpty())
            complete(result.get(0));
    }

    @Override
    public void onNoAddressFound()
    {
        // On failure the activity stays open, so the user can tap another address.
        DialogHelper.dismissDialog(1);
        Toast.makeText(this,
                getString(R.string.error_address_lookup_failed),
                Toast.LENGTH_SHORT)
                .show();
    }

    private void complete(Address location)
    {
        // Returns the Address as a Parcelable extra, named from the contact and the tapped label.
        // A contact named "Team Office" with the label Work gives "Team Office Work".
        Intent returnIntent = getIntent();
        returnIntent.putExtra("jalteren_address", location);
        returnIntent.putExtra("jalteren_location_name",
                contactName + " " + selectedType);
        setResult(RESULT_OK, returnIntent);
        DialogHelper.dismissDialog(1);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int clickedId = v.getId();
        // Only the app bar's back button is handled here. Address mode reports a place-edit
        // cancel, and every other mode reports an ETA contact cancel.
        if (clickedId == R.id.back_button)
        {
            if (currentDisplayMode == ContactDisplayMode.Address)
            {
                AnalyticsAssistant.reportEvent(
                        AnalyticsEvent.PLACEEDIT_CONTACTS_CANCELLED);
            } else
            {
                AnalyticsAssistant.reportEvent(
                        AnalyticsEvent.ETACONTACT_CONTACTS_CANCELLED);
            }
            finish();
        }

    }

    @Override
    public void onBackPressed()
    {
        // System back reports the same mode-dependent cancel event as the app bar button, after
        // the superclass has handled the back press.
        super.onBackPressed();
        if (currentDisplayMode == ContactDisplayMode.Address)
        {
            AnalyticsAssistant.reportEvent(
                    AnalyticsEvent.PLACEEDIT_CONTACTS_CANCELLED);
        } else
        {
            AnalyticsAssistant.reportEvent(
                    AnalyticsEvent.ETACONTACT_CONTACTS_CANCELLED);
        }
    }

    @Override
    public void onGeocoderError()
    {
        // Geocoder and network failures both go through showError. It replaces progress dialog 1
        // with dialog 4, which carries the error text, and the activity stays open.
        showError(getResources().getString(R.string.error_geo_locator_not_available));
    }

    @Override
    public void onNetworkError()
    {
        showError(getResources().getString(R.string.error_network_unavailable));
    }

    protected void showError(String msg)
    {
        DialogHelper.dismissDialog(1);

        DialogHelper.showDialog(this,
                4,
                null,
                msg);
    }
}
