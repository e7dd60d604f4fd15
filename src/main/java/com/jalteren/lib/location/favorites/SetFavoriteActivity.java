/*
 * Activity that edits one share-ETA favorite, either a phone number or an email address, in a
 * single text field. onCreate reads the passed favorite into original and picks the phone or email
 * mode. Each mode keeps its own draft, so toggling swaps the field's text between them. OK, the
 * Enter key and the keyboard's Done action all end in saveFavInfo, which returns the favorite as
 * the activity result. Picking from contacts instead starts a second activity, and
 * onActivityResult forwards its favorite as this activity's result.
 */
package com.jalteren.lib.location.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsActivity;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

/**
 * Edits one share-ETA favorite, phone or email, and returns it serialized under
 * "jalteren_share_eta_favorite". An empty field returns "".
 */
public class SetFavoriteActivity extends AnalyticsActivity implements  View.OnClickListener,
		TextView.OnEditorActionListener,  TextWatcher
{

	private View clearTextBoxButton;
	private EditText searchInputTextView;
	/**
	 * Draft text of the email mode, kept while the phone mode is showing; the phone mode's draft
	 * is kept in phoneValue.
	 */
	private String emailValue;
	private String phoneValue;
    private View emailButton;
    private View phoneButton;
    /**
     * Favorite being edited: setEmailInput and setPhoneInput keep its type in step with the
     * selected mode, and saveFavInfo fills its recipient from the field.
     */
    private LocationFavoriteInfo original = new LocationFavoriteInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_set_favorite);
		
		emailButton = findViewById(R.id.set_email_button);
		emailButton.setOnClickListener(this);
		
		phoneButton = findViewById(R.id.set_phone_button);
		phoneButton.setOnClickListener(this);
		
		clearTextBoxButton = findViewById(R.id.imageViewClearSearch);
		clearTextBoxButton.setOnClickListener(this);
		
		searchInputTextView = (EditText) findViewById(R.id.search_text);
		searchInputTextView.setOnEditorActionListener(this);
		searchInputTextView.addTextChangedListener(this);
		
		String favInfo = getIntent().getStringExtra("jalteren_share_eta_favorite");
		// A passed favorite that is not an email, including one whose type failed to parse and is
		// null, opens in phone mode.
		if (!TextUtils.isEmpty(favInfo)){
			original = new LocationFavoriteInfo(favInfo);
			if (original.getType() == Enums.ETAFavoriteType.Email){
				emailValue = original.getReceipientInfo();
				setEmailInput();
			}
			else{
				phoneValue = original.getReceipientInfo();
				setPhoneInput();
			}
		} else {
			setPhoneInput();
			phoneButton.setSelected(true);
		}
		
		// Without SMS support the mode toggles are hidden and email mode is forced. This also
		// applies to a phone favorite passed in: its number moves into the phone draft, and the
		// field shows the email draft.
		if (!Utility.doesSupportSMS()){
			emailButton.setVisibility(View.GONE);
			phoneButton.setVisibility(View.GONE);
			findViewById(R.id.verticalline).setVisibility(View.GONE);
			setEmailInput();
		}
		
		findViewById(R.id.set_from_contacts_button).setOnClickListener(this);
		
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ok_button) {
			saveFavInfo();
		} else if (id == R.id.cancel_button) {
			// Cancel finishes without calling setResult, so the caller gets the default canceled
			// result.
			Utility.hideKeyboard(this, searchInputTextView);
			finish();
		} else if (id == R.id.imageViewClearSearch) {
			searchInputTextView.setText("");
		} else if (id == R.id.set_email_button) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.ETACONTACT_EMAIL);
			setEmailInput();
		} else if (id == R.id.set_phone_button) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.ETACONTACT_SMS);
			setPhoneInput();
		} else if (id == R.id.set_from_contacts_button) {
			// The contact picker starts only when Utility.isHeadUnitConnected returns false.
			if (!Utility.isHeadUnitConnected(this, AnalyticsEvent.SHAREROUTE_ETACONTACT_BLOCKED)){
				IntentFactory.launcnSetFromContactFavoriteIntent(this);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result that carries data finishes this activity with OK. Only the contact-picker
		// request copies the favorite extra, so other request codes return an intent without it.
		if (resultCode == RESULT_OK && data != null){
            Intent resultData = new Intent();
            if (requestCode == ActivityRequest.RequestCode.FAVOURITE_CONTACT.code()) {
                resultData.putExtra("jalteren_share_eta_favorite", data.getStringExtra("jalteren_share_eta_favorite"));
                AnalyticsAssistant.reportEvent(AnalyticsEvent.ETACONTACT_SAVE);
            }
			Utility.hideKeyboard(this, searchInputTextView);
			setResult(RESULT_OK, resultData);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// There is no break here, so Enter saves and then also runs the keyboard-hiding step of
		// the BACK case; both keys are still passed on to super.
		case KeyEvent.KEYCODE_ENTER:
			saveFavInfo();
		case KeyEvent.KEYCODE_BACK:
			Utility.hideKeyboard(this, searchInputTextView);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done is consumed; returning false for other actions leaves them to the default
		// handling.
		final boolean shouldHandle = actionId == EditorInfo.IME_ACTION_DONE;
		if (shouldHandle) {
			saveFavInfo();
		}
		return shouldHandle;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inputSearchText = s.toString();

		// The clear button shows only while the field holds text.
		if (TextUtils.isEmpty(inputSearchText)) {
			clearTextBoxButton.setVisibility(View.GONE);
		} else {
			clearTextBoxButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void saveFavInfo() {

		Intent resultData = new Intent();
		// The recipient is overwritten with the field's current text, and the type is whichever
		// mode was last selected. An empty field serializes to "", which is still returned with
		// RESULT_OK.
		original.setReceipientInfo(searchInputTextView.getText().toString());
		resultData.putExtra("jalteren_share_eta_favorite", original.serialize());

		setResult(RESULT_OK, resultData);
		Utility.hideKeyboard(this, searchInputTextView);
		finish();
	}
	
	private void setEmailInput(){
		// switching is read before the selection flips. The texts are swapped only on a real mode
		// change, so pressing the already selected button keeps the field's text. Example: in
		// phone mode with "555" typed, this stores "555" as phoneValue and puts emailValue in the
		// field.
		final boolean switching = !emailButton.isSelected();
		phoneButton.setSelected(false);
		emailButton.setSelected(true);
		searchInputTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		searchInputTextView.setHint(R.string.favorite_enter_email_hint);
		original.setType(Enums.ETAFavoriteType.Email);
		if (switching) {
			phoneValue = searchInputTextView.getText().toString();
			searchInputTextView.setText(emailValue);
		}
	}
	
	private void setPhoneInput(){
		// Same swap as setEmailInput in the other direction: the current text becomes the email
		// draft, and the phone draft is restored.
		final boolean switching = !phoneButton.isSelected();
		searchInputTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
		phoneButton.setSelected(true);
		emailButton.setSelected(false);
		searchInputTextView.setHint(R.string.favorite_enter_phone_hint);
		original.setType(Enums.ETAFavoriteType.Phone);
		if (switching) {
			emailValue = searchInputTextView.getText().toString();
			searchInputTextView.setText(phoneValue);
		}
	}

}
