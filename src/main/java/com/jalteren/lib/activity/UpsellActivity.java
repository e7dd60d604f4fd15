/*
 * Shows the premium upsell screen: two feature sections built from one shared layout, a purchase
 * button, a decline button and a link to where premium is available. The purchase button disables
 * both buttons and starts a subscription purchase through BillingManager. Success, or an existing
 * subscription found on resume, records the purchase, turns gas stations on and finishes with
 * RESULT_OK. Declining finishes with RESULT_CANCELED, and a failed purchase shows a toast and
 * enables both buttons again.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.billing.listeners.BillingPurchaseListener;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.RobotoTextView;

public final class UpsellActivity extends AppBarActivity implements View.OnClickListener {

	private View goPremiumButton;
	private View noThanksButton;
	
	private View availableInSelectedCountries;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A subscription bought elsewhere, or completed while the screen was paused, closes the
		// screen at once as a success.
		if (BillingManager.hasPremiumSubscription()) {
			
			onSubscriptionPurchased();
			
		} else if (!BillingManager.hasPremiumSubscription()) {
		
			// Buttons are enabled again and their listeners reattached, since performPurchase
			// cleared them.
			this.goPremiumButton.setEnabled(true);
			this.noThanksButton.setEnabled(true);
			this.goPremiumButton.setOnClickListener(UpsellActivity.this);
			this.noThanksButton.setOnClickListener(UpsellActivity.this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.content_upsell_activity);
		super.onCreate(savedInstanceState);

		appBar.setCurrentMode(AppBar.Mode.Clean);
		appBar.setHeaderText(R.string.upsell_title);

		// Both sections reuse the same child ids, so each lookup is scoped to its own section
		// view; the configure button is hidden in both.
		View sectionUnlimitedPlaces = findViewById(R.id.section_unlimited_places);
		{
			RobotoTextView title = (RobotoTextView)sectionUnlimitedPlaces.findViewById(R.id.section_title);
			title.setTextAllCaps(getResources().getString(R.string.upsell_header_multiple_places_text));
			
			View configureButton = sectionUnlimitedPlaces.findViewById(R.id.btn_configure);
			configureButton.setVisibility(View.GONE);
			
			RobotoTextView description = (RobotoTextView)sectionUnlimitedPlaces.findViewById(R.id.description);
			description.setText(getResources().getString(R.string.upsell_multiple_places_text));
			
			ImageView imageView = (ImageView)sectionUnlimitedPlaces.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.premium_upsell_unlimited_places);
		}
		
		View sectionGasStations = findViewById(R.id.section_gas_stations);
		{
			RobotoTextView title = (RobotoTextView)sectionGasStations.findViewById(R.id.section_title);
			title.setTextAllCaps(getResources().getString(R.string.upsell_header_gas_stations_text));
			
			View configureButton = sectionGasStations.findViewById(R.id.btn_configure);
			configureButton.setVisibility(View.GONE);
			
			RobotoTextView description = (RobotoTextView)sectionGasStations.findViewById(R.id.description);
			description.setText(getResources().getString(R.string.upsell_gas_stations_text));
			
			ImageView imageView = (ImageView)sectionGasStations.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.premium_upsell_gas_stations);
		}
		
		this.goPremiumButton = findViewById(R.id.upsell_go_premium_button);
		
		if (this.goPremiumButton != null) {
			this.goPremiumButton.setOnClickListener(this);
		}
		
		this.noThanksButton = findViewById(R.id.upsell_no_thanks_button);
		
		if (this.noThanksButton != null) {
			this.noThanksButton.setOnClickListener(this);
		}
		
		this.availableInSelectedCountries = findViewById(R.id.available_in_selected_countries);
		// Opens an in-app web viewer with the page on where premium is offered.
		this.availableInSelectedCountries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentFactory.launchWebViewer(UpsellActivity.this, "http://www.traffic.example/premium");
			}
		});
		
		// The upsell screen shows no burger menu in its app bar.
		appBar.hideBurgerMenu();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AnalyticsAssistant.reportEvent(AnalyticsEvent.PREMIUMUPSELL_LOADED);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.upsell_go_premium_button) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.PREMIUMUPSELL_CONFIRMED);
			performPurchase();
		} else if (id == R.id.upsell_no_thanks_button) {
			AnalyticsAssistant.reportEvent(AnalyticsEvent.PREMIUMUPSELL_DISMISSED);
			// Declining reports RESULT_CANCELED to the calling activity.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingManager handles the purchase flow's result first; only results it does not handle
		// go to the superclass.
		if (!BillingManager.handleActivityResult(requestCode, resultCode, data)) {
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private final void performPurchase() {
		
		// Disabling both buttons and dropping their listeners blocks a second purchase or a
		// decline while the billing flow is running.
		this.goPremiumButton.setEnabled(false);
		this.goPremiumButton.setOnClickListener(null);
		this.noThanksButton.setEnabled(false);
		this.noThanksButton.setOnClickListener(null);
		
		BillingManager.purchasePremiumSubscription(this,
				new BillingPurchaseListener() {
			
			@Override
			public void onSuccess() {
				
				onSubscriptionPurchased();
			}
			
			@Override
			public void onError(String message) {
				
				onSubscriptionPurchaseFailed();
			}
		});
	}
	
	private final void onSubscriptionPurchased() {
		
		AnalyticsAssistant.reportAnalyticsAndMarketingEvent(
				getApplicationContext(), AnalyticsEvent.PREMIUMUPSELL_COMPLETE_SUCCESS);
		
		// Gas stations are turned on as soon as premium is confirmed.
		UserPreferences.setShowGasStations(true);
		
		setResult(RESULT_OK);
		
		finish();
	}
	
	private final void onSubscriptionPurchaseFailed() {
		
		Toast.makeText(getApplicationContext(),
				R.string.billing_subscription_purchase_failed,
				Toast.LENGTH_SHORT).show();
		
		AnalyticsAssistant.reportEvent(AnalyticsEvent.PREMIUMUPSELL_COMPLETE_FAILED);
		
		// Both buttons are restored so the user can retry or decline.
		this.goPremiumButton.setEnabled(true);
		this.noThanksButton.setEnabled(true);
		this.goPremiumButton.setOnClickListener(UpsellActivity.this);
		this.noThanksButton.setOnClickListener(UpsellActivity.this);
	}
}
