/*
 * Builds a developer-options screen that fills labelled text views from string resources, app
 * manifest meta-data, the SDK configuration and push registration, and lets most of these rows
 * copy their value on tap. onViewCreated does all of the filling once the bound views exist. The
 * opt-out and parking-notification switches flip their own state on click and write it to local
 * preferences or to the SDK configuration. PreferenceActionEvent posts on the event bus with the
 * "dev_options" type crash the app, play a random alert sound, clear the access token, force an
 * early data upload or open the trip log viewer. The configuration field is set in onViewCreated
 * and read by the later click and event handlers, so those handlers rely on the view having been
 * created first.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.autotelligent.viewer.TripLogViewerActivity;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.datastream.DataStreamController;
import com.jalteren.sdk.ui.CopyOnClickListener;
import com.jalteren.sdk.utils.UserPreferences;

import app.model.EmptyMarker;
import app.push.notify.PushRegistrationUtils;
import app.sound.AlertSoundFragment;
import app.ui.settings.PreferenceActionEvent;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public final class PreferenceScreenDeveloperOptions extends PreferenceScreen {

	/**
	 * The bound view fields are assigned by the ViewBinding constructor and set back to null by
	 * its unbind, so they can only be used between those two calls.
	 */
	@BindView(R.id.dev_options_application_debug)
	public TextView debugText;
	@BindView(R.id.dev_options_application_beta)
	public TextView betaText;
	@BindView(R.id.dev_options_application_always_premium)
	public TextView alwaysPremiumText;
	@BindView(R.id.dev_options_application_timebomb)
	public TextView timebombText;
	@BindView(R.id.dev_options_application_analytics_key)
	public TextView analyticsKeyText;
	@BindView(R.id.dev_options_application_push_app_key)
	public TextView pushAppKeyText;
	@BindView(R.id.dev_options_application_push_token)
	public TextView pushTokenText;
	@BindView(R.id.dev_options_application_map_key)
	public TextView mapKeyText;
	@BindView(R.id.dev_options_application_zentatec_key)
	public TextView zentatecKeyText;
	@BindView(R.id.dev_options_application_crashlytics_key)
	public TextView crashlyticsKeyText;

	@BindView(R.id.dev_options_sdk_version)
	public TextView sdkVersionText;
	@BindView(R.id.dev_options_sdk_hardware_id)
	public TextView hardwareIdText;
	@BindView(R.id.dev_options_sdk_device_id)
	public TextView deviceIdText;
	@BindView(R.id.dev_options_sdk_user_id)
	public TextView userIdText;
	@BindView(R.id.dev_options_sdk_opt_out)
	public PreferenceSwitch toggleSDKOptOut;
	@BindView(R.id.dev_options_sdk_notify_parking_event)
	public PreferenceSwitch toggleNotifyParkingEvent;

	@BindView(R.id.tiles_switch)
	public PreferenceSwitch tilesSwitchView;

	/**
	 * Taken from JalterenCore in onViewCreated and null until then; the device-id click, the
	 * parking switch and the "upload_data_now" action all read it.
	 */
	public Configuration configuration;

	/**
	 * Reads the string from the meta-data bundle of this app's own ApplicationInfo, fetched with
	 * GET_META_DATA. Every exception is caught, so a missing activity, a manifest with no
	 * meta-data bundle or a missing key all give null.
	 */
	@Nullable
	public final String getMetaDataString(String name) {
		try {
			Context context = getActivity();
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			return bundle.getString(name);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Same as updateTextView with copiable false: the view shows the formatted text but gets no
	 * copy listener.
	 */
	public final void setFormattedText(@NonNull TextView view, @StringRes int textArg, Object ... args) {
		updateTextView(view, false, textArg, args);
	}

	/**
	 * Formats the resource with args and renders the result as HTML, so markup in the string
	 * resources shows as formatting. When copiable, a tap copies the args joined as
	 * Arrays.toString joins them, with brackets and "<br/>" removed; for example {"abc"} gives
	 * "[abc]" and then "abc", while {"a", "b"} gives "a, b".
	 */
	public final void updateTextView(@NonNull TextView view, boolean copiable, @StringRes int textArg, Object ... args) {
		Resources resources = getResources();
		String text = resources.getString(textArg, args);
		view.setText(Html.fromHtml(text));
		if (copiable) {
			// The copied text comes from args only, never from the formatted label, so the label
			// text is not copied.
			view.setOnClickListener(new CopyOnClickListener(getActivity(), Arrays.toString(args).replace("<br/>", "").replace("[", "").replace("]", ""), getString(R.string.preference_dev_options_copied_to_clipboard)));
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The inherited toolbar can be null, so the title is only set when it exists.
		if (toolbar != null) {
			toolbar.setTitle(R.string.preference_dev_options);
		}
		configuration = JalterenCore.getConfiguration();

		// The debug, beta and always-premium rows are each given the text "false"; each row's own
		// resource supplies its label.
		String enabled = String.valueOf(false);
		setFormattedText(debugText, R.string.preference_dev_options_application_debug, enabled);
		enabled = String.valueOf(false);
		setFormattedText(betaText, R.string.preference_dev_options_application_beta, enabled);
		enabled = String.valueOf(false);
		setFormattedText(alwaysPremiumText, R.string.preference_dev_options_application_always_premium, enabled);

		// The timebomb row's resource takes two format arguments: the flag and the expiration
		// string.
		String timebomb = String.valueOf(false);
		String timebombExpirationDate = "2021-06-11";
		setFormattedText(timebombText, R.string.preference_dev_options_application_timebomb, timebomb, timebombExpirationDate);

		// A null meta-data value is passed to the format as it is, so the row still shows and
		// copies whatever the format makes of null.
		updateTextView(analyticsKeyText, true, R.string.preference_dev_options_application_analytics_key, getMetaDataString("com.mixpanel.ApiKey"));

		String projectId = PushRegistrationUtils.getFirebaseToken();
		updateTextView(pushAppKeyText, true, R.string.preference_dev_options_application_push_app_key, projectId);

		String token = PushRegistrationUtils.getInstanceId();
		updateTextView(pushTokenText, true, R.string.preference_dev_options_application_push_token, token);

		updateTextView(mapKeyText, true, R.string.preference_dev_options_application_map_key, getString(R.string.map_key));
		updateTextView(zentatecKeyText, true, R.string.preference_dev_options_application_zentatec_key, getMetaDataString("com.zentatec.ngx.API_KEY"));
		updateTextView(crashlyticsKeyText, true, R.string.preference_dev_options_application_crashlytics_key, getMetaDataString("com.crashlytics.ApiKey"));

		setFormattedText(sdkVersionText, R.string.preference_dev_options_sdk_version, configuration.getVersion());
		String hardwareId = UserPreferences.getInstallationIdHash();
		updateTextView(hardwareIdText, true, R.string.preference_dev_options_sdk_hardware_id, hardwareId);
		String deviceId = configuration.getVehicleId();
		// Made non-copiable because the listener set next replaces copying with regenerating the
		// id.
		updateTextView(deviceIdText, false, R.string.preference_dev_options_sdk_device_id, deviceId);
		deviceIdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Regenerate the SDK device id through reflection, show it and copy it to the clipboard
					Class configurationClass = configuration.getClass();
					// Private members are found by name through reflection. If "randomizeId" or
					// "randomizedUniqueDeviceId" does not exist, or the invoke fails, the
					// exception is only printed and the row keeps its old id.
					Method method = configurationClass.getDeclaredMethod("randomizeId");
					method.setAccessible(true);
					String uuid = (String) method.invoke(configuration);

					Field field = configuration.getClass().getDeclaredField("randomizedUniqueDeviceId");
					field.setAccessible(true);
					field.set(configuration, uuid);

					// The row is refilled from getVehicleId rather than from uuid, so it shows
					// whatever the configuration reports after the field write.
					updateTextView(deviceIdText, false, R.string.preference_dev_options_sdk_device_id, configuration.getVehicleId());
					ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// Strips the same markup and brackets as the copy text in updateTextView.
					ClipData clip = ClipData.newPlainText(null, uuid.replace("<br/>", "").replace("[", "").replace("]", ""));
					clipboard.setPrimaryClip(clip);
					Locale locale = Locale.getDefault();
					String copyMessageFormat = getContext().getString(R.string.preference_dev_copy_message_format);
					String messageFormat = String.format(locale, copyMessageFormat, uuid);
					Toast.makeText(getContext(), messageFormat, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		String userId = JalterenCore.getAuthenticator().getUserId();
		updateTextView(userIdText, true, R.string.preference_dev_options_sdk_user_id, userId);
		// Replaces the copy listener that updateTextView just set with one whose toast message
		// includes the user id through the copy message format.
		userIdText.setOnClickListener(new CopyOnClickListener(getContext(), userId,
				String.format(Locale.getDefault(), getContext().getString(R.string.preference_dev_copy_message_format), userId)));

		// Attaching the sound fragment here is what lets playRandomWarning find it later through
		// findIn.
		AlertSoundFragment.attachTo(getActivity());

		// The switch starts from the current notification config; setToggleSDKNotifyParkingEvent
		// keeps the two in step after that.
		toggleNotifyParkingEvent.setChecked(configuration.getNotificationConfig().isNotificationParkingEventEnabled());

		// Every toggle, on or off, posts the same EmptyMarker, so subscribers get no new state
		// from the event.
		tilesSwitchView.setListener(new PreferenceSwitch.OnToggleListener() {
			@Override
			public void onClick(boolean on) {
				eventBus.post(new EmptyMarker());
			}
		});

	}

	@Override
	public
	final int getLayoutId() {
		return R.layout.view_preference_screen_developer_options;
	}

	/**
	 * Otto delivers each posted PreferenceActionEvent here. Events with a link type other than
	 * "dev_options" return at once, and an unknown action matches no case and does nothing.
	 */
	@Subscribe
	public void onPreferenceActionEventReceived(PreferenceActionEvent event) {
		if (!event.getLink().type.equals("dev_options")) {
			return;
		}

		String action = event.getLink().link;
		switch (action) {
			case "crash": {
				// The error is not caught here, so it propagates out of the bus dispatch and
				// crashes the app.
				throw new AssertionError("Crash is requested.");
			}
			case "warning": {
				try {
					// If the sounds are not loaded yet, SoundNotLoadedException is swallowed and
					// nothing plays.
					playRandomWarning();
				} catch (AlertSoundFragment.SoundNotLoadedException ignored) {
				}
				break;
			}
			case "clear_access_token": {
				JalterenCore.getAuthenticator().resetAccessToken();
				break;
			}
			case "upload_data_now": {
				// Narrows the initial sync window to 0 to 5 seconds and hands the changed config
				// to the data stream; the cast fails if getDataStream returns anything other than
				// a DataStreamController.
				DataStreamConfig config = configuration.getDataStreamConfig();
				config.setInitialSyncMinSeconds(0L);
				config.setInitialSyncMaxSeconds(5L);
				((DataStreamController) JalterenCore.getDataStream()).onSdkConfigurationChanged(config);
				break;
			}
			case "open_trip_viewer": {
				try {
					// If the viewer activity is not declared in the manifest, startActivity throws
					// ActivityNotFoundException and a long toast reports it.
					startActivity(new Intent(getActivity(), TripLogViewerActivity.class));
				} catch (ActivityNotFoundException exception) {
					Toast.makeText(getActivity(), "Activity is not registered in manifest.", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * nextInt(6) yields 0 through 5, and each value maps to one of six sounds, so the default
	 * branch is never taken. The sound fragment is looked up again through findIn on every call.
	 */
	public void playRandomWarning() throws AlertSoundFragment.SoundNotLoadedException {
		switch (new Random().nextInt(6)) {
			case 0:
				AlertSoundFragment.findIn(this.getActivity()).playAccident();
				break;
			case 1:
				AlertSoundFragment.findIn(this.getActivity()).playCongestion();
				break;
			case 2:
				AlertSoundFragment.findIn(this.getActivity()).playHazard();
				break;
			case 3:
				AlertSoundFragment.findIn(this.getActivity()).playPolice();
				break;
			case 4:
				AlertSoundFragment.findIn(this.getActivity()).playRoadClosed();
				break;
			case 5:
				AlertSoundFragment.findIn(this.getActivity()).playRoute();
				break;
			default:
				break;
		}
	}

	/**
	 * Flips the switch, stores the new state under the local-preference key, then reads it back
	 * through isSdkOptedOut to tell JalterenCore whether to stop on app destroy. The cast throws
	 * ClassCastException when the host activity is not a MainActivity.
	 */
	@OnClick(R.id.dev_options_sdk_opt_out)
	public void setToggleSDKOptOut() {
		toggleSDKOptOut.setChecked(!toggleSDKOptOut.isOn());
		MainActivity activity = (MainActivity) getActivity();
		activity.getLocalPreferences().putBooleanPref("preference_dev_options_sdk_opt_out", toggleSDKOptOut.isOn());
		if (activity.getLocalPreferences().isSdkOptedOut()) {
			JalterenCore.stopOnAppDestroy(true);
		} else {
			JalterenCore.stopOnAppDestroy(false);
		}
	}

	/**
	 * Flips the switch and writes the new state into the same notification config the switch was
	 * read from in onViewCreated.
	 */
	@OnClick(R.id.dev_options_sdk_notify_parking_event)
	public void setToggleSDKNotifyParkingEvent() {
		toggleNotifyParkingEvent.setChecked(!toggleNotifyParkingEvent.isOn());
		configuration.getNotificationConfig().setNotificationParkingEventEnabled(toggleNotifyParkingEvent.isOn());
	}
}
