package com.jalteren.lib.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class
 * 
 * 
 */
public final class Utility {

	public static final String CS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	private static final String CS_DATE_FORMAT_ANDROID = "yyyy-MM-dd'T'kk:mm:ssz";

	private static String applicaionPackageName = null;

	public static int DeviceOrientation;
	private static boolean doesSupportSMS = true;
	private static HashSet<String> metricCountries = new HashSet<String>();
	private static HashSet<String> rightHandDriveCountries = new HashSet<String>();

	private static final String HOUR = "hour";
	private static final String HOURS = "hours";
	private static final String MINUTE = "minute";
	private static final String MINUTES = "minutes";
	private static final String DAY = "day";
	private static final String DAYS = "days";

	private static final String US = "US";
	private static final String USA = "USA";

	private static final int MAX_LENGTH_COMMUNITY_NAME = 25;

	// 1 mile = 1609.344 metres; therefore, 1 metre = 1 mile / 1609.344
	private static final double METERS_IN_1_MILE = 0.000621371192;

	/**
	 * Shared buffer that every getMapViewRect call overwrites and returns. Callers must copy the
	 * values before calling again.
	 */
	private static Rect mapViewRect = new Rect();

	public static final DisplayMetrics metrics = new DisplayMetrics();

	public static DecimalFormat gasPricesFormatter = new DecimalFormat("#0.00");
	public static DecimalFormat congestionFormatter = new DecimalFormat("#0");

	/**
	 * Initialize of application package information {@link Utility#initPackageVersion(Context)}
	 */
	public static void init(Context context) {

		initPackageVersion(context);

		// Initialize imperial countries HashSet
		metricCountries.add(Locale.US.getISO3Country());
		metricCountries.add(Locale.UK.getISO3Country());

		metricCountries.add("LBR"); // Liberia
		metricCountries.add("MMR"); // Burma (Myanmar)

		// These keys are two-letter uppercase codes, so callers of isRightHandDrivingCountry must
		// pass that form. A lookup by an ISO3 code never matches.
		rightHandDriveCountries.add("AU"); // AUSTRALIA
		rightHandDriveCountries.add("CY"); // CYPRUS
		rightHandDriveCountries.add("HK"); // HONG KONG
		rightHandDriveCountries.add("IN"); // INDIA
		rightHandDriveCountries.add("ID"); // INDONESIA
		rightHandDriveCountries.add("IE"); // IRELAND
		rightHandDriveCountries.add("JP"); // JAPAN
		rightHandDriveCountries.add("MY"); // MALAYSIA
		rightHandDriveCountries.add("NZ"); // NEW ZEALAND
		rightHandDriveCountries.add("PK"); // PAKISTAN
		rightHandDriveCountries.add("SG"); // SINGAPORE
		rightHandDriveCountries.add("TH"); // THAILAND
		rightHandDriveCountries.add("GB"); // UNITED KINGDOM

		// doesSupportSMS stays true until init runs, and afterwards depends on the telephony
		// feature. Calling init again is harmless because the sets ignore duplicates.
		doesSupportSMS = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

	} // end init()

	public static String getSha1String(String line) {

		String hexadecimalString = null;
		String Algo = "SHA1";
		String encoding = "UTF-8";

		try {

			MessageDigest md = MessageDigest.getInstance(Algo);
			byte[] messageDigest = md.digest(line.getBytes(encoding));

			hexadecimalString = new BigInteger(1, messageDigest).toString(16);

			// Fill 0s for any leading zero for string check
			while (hexadecimalString.length() < 40)
				hexadecimalString = "0" + hexadecimalString;

		} // end try
		catch (NoSuchAlgorithmException nsae) {

			JalterenDebug.LogE(nsae.getMessage());

		} // end catch block
		catch (UnsupportedEncodingException uee) {

			JalterenDebug.LogE(uee.getMessage());

		} // end catch block

		return hexadecimalString;

	} // end getSha1String()

	/**
	 * As written this always returns false, so the overloads never report or show anything.
	 */
	public static boolean isHeadUnitConnected() {
		boolean headUnitConnected = false;

		return headUnitConnected;
	}

	/**
	 * The event is reported and, when showDialog is true, the disabled-feature alert is shown, but
	 * only if a head unit is connected. The method returns the connection state.
	 */
	public static boolean isHeadUnitConnected(Context context, AnalyticsEvent event, boolean showDialog) {
		boolean isConnected = isHeadUnitConnected();
		if (isConnected) {
			AnalyticsAssistant.reportEvent(event);
			if (showDialog) {
				DialogHelper.showAlertDialog(context, null, null, String.format(context.getString(R.string.feature_disabled_message), "Pioneer AppRadio"),
											 context.getString(R.string.button_text_ok));
			}
		}
		return isConnected;

	}

	public static boolean isHeadUnitConnected(Context context, AnalyticsEvent event) {
		return isHeadUnitConnected(context, event, true);
	}

	/**
	 * Initialization of application package information into the
	 * applicationPackageName member Application package information
	 * 
	 * @param context
	 *            application context
	 * 
	 */
	private static final void initPackageVersion(Context context) {
		if (context != null) {
			try {
				String packageName = context.getPackageName();
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(packageName, PackageManager.GET_META_DATA);
				// Holds the versionName, not the package name. If the package lookup fails or
				// context is null, it stays null.
				applicaionPackageName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	/**
	 * Returns application package information
	 * 
	 * @return String with application package information
	 */
	public static final String getPackageVersion() {
		return applicaionPackageName;
	}

	/**
	 * Getting application version
	 * 
	 * @param context
	 *            application context
	 * @return String with application version
	 */
	public static final String getAppVersion(Context context) {
		String version = getPackageVersion();
		// Before init() has stored a version, this yields "anull".
		return "a" + version;
	}

	/**
	 * Get system (android) version
	 * 
	 * @return String with system version
	 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Get device name
	 * 
	 * @return String with device name
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceModel() {
		return "android";
	}

	/**
	 * create string containing analytics data
	 * 
	 * @return a warm analytics data :)
	 */
	public static String getDebugInfo() {
		return getDeviceName() + "," + getSystemVersion() + "," + getPackageVersion() + "," +
			   UserPreferences.getInstallationIdHash();
	}

	public static String getSystemTimeFormat(Context context) {
		// If the setting is missing, the default of 12 applies. Any stored value other than 12,
		// including an empty one, selects the 24-hour "kk" pattern.
		int timeFormatInt = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24, 12);
		return timeFormatInt == 12 ? "h:mm aa" : "kk:mm";
	}

	public static String getFormattedTimeForDisplay(long timeInMS, Context context) {

		DateFormat dateformat = android.text.format.DateFormat.getTimeFormat(context);
		return dateformat.format(new Date(timeInMS));

	}

	public static String getFormattedDate(Context activity) {
		return getFormattedDate(activity, Calendar.getInstance().getTime());

	}

	public static String getFormattedDate(Context activity, Date date) {
		String userDefinedFormat = Settings.System.getString(activity.getContentResolver(),
																Settings.System.DATE_FORMAT);
		String defaultFormat = "M/d/yyyy";
		// An empty or unset system date format falls back to M/d/yyyy. The catch below also falls
		// back to it when the stored pattern is invalid.
		if (userDefinedFormat == null || userDefinedFormat.length() < 1) {
			userDefinedFormat = defaultFormat;
		}

		SimpleDateFormat dateFormat = null;
		try {
			dateFormat = new SimpleDateFormat(userDefinedFormat, Locale.getDefault());
		} catch (IllegalArgumentException ile) {
			JalterenDebug.LogE(ile.getMessage());
			// if got bad pattern we use default pattern
			dateFormat = new SimpleDateFormat(defaultFormat, Locale.getDefault());
		}
		dateFormat.setTimeZone(TimeZone.getDefault());
		String timeString = dateFormat.format(date);

		return timeString;

	}

	public static String getFormattedDate(Context activity, String dateString, String format) {

		// Returns the literal text "NULL" when the input is empty or fails to parse. The input is
		// read as UTC and shown in the default time zone.
		String formattedDate = "NULL";

		if (dateString != null && dateString.length() >= 1) {

			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				Date date = dateFormat.parse(dateString);
				formattedDate = getFormattedDate(activity, date);
			} catch (ParseException pe) {
				JalterenDebug.LogE(pe.getMessage());
			}

		}
		return formattedDate;

	}

	public static String dateToTimeString(Date date, boolean use24clock, String format24, String format12) {
		String s = use24clock ? format24 : format12;
		SimpleDateFormat dateFormat = new SimpleDateFormat(s, Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}

	public static String dateToTimeString(long timeInMs, boolean use24clock) {
		return dateToTimeString(new Date(timeInMs), use24clock, "HH:mm", "H:mm");
	}

	public static String dateToTimeString(long timeInMs, String format) {
		// use24clock is true, so the empty 12-hour pattern is never used.
		return dateToTimeString(new Date(timeInMs), true, format, "");
	}

	public static String dateToTimeString(Date date, boolean use24clock, String format12) {
		return dateToTimeString(date, use24clock, "HH:mm", format12);
	}

	public static String dateToTimeString(Date date, boolean use24clock) {
		return dateToTimeString(date, use24clock, "HH:mm", "H:mm");
	}

	public static String getCsTimeFormatFromMs(long timeMs) {
		// yyyy-MM-dd'T'kk:mm:ssz
		String formattedTime = Utility.getTimeFormatFromMs(CS_DATE_FORMAT_ANDROID, timeMs);
		// Because all other formats return a timeformat that says -0800 instead of -08:00 like CS expects
		int insertColonIndex = formattedTime.length() - 2;
		formattedTime = formattedTime.substring(0, insertColonIndex) + ":" +
						formattedTime.substring(insertColonIndex);
		return formattedTime;
	}

	public static String getTimeFormatFromMs(String format, long timeMs) {

		return (android.text.format.DateFormat.format(format, timeMs).toString().toUpperCase(Locale.getDefault()));

	}

	/** Returns human readable left time */
	public static String getHumanReadableTimeBrief(int timeMinutes) {
		StringBuilder sb = new StringBuilder();
		String leftTime;
		if (timeMinutes <= 60) { // minutes
			sb.append(timeMinutes).append(' ');
			if (timeMinutes == 1)
				sb.append(MINUTE);
			else
				sb.append(MINUTES);
			leftTime = sb.toString();
		} else if (timeMinutes <= 1440) { // hours, minutes
			// 125 minutes gives 2 hours and 5 minutes, printed as "2 hours, 5 minutes". Exactly 60
			// stays in the minutes branch ("60 minutes") and exactly 1440 gives "24 hours, 0
			// minutes".
			int hrValue = timeMinutes / 60;
			int minValue = timeMinutes % 60;
			sb.append(hrValue).append(' ');
			if (hrValue == 1)
				sb.append(HOUR);
			else
				sb.append(HOURS);
			sb.append(',').append(' ').append(minValue).append(' ');
			if (minValue == 1)
				sb.append(MINUTE);
			else
				sb.append(MINUTES);
			leftTime = sb.toString();
		} else { // days
			// Only whole days are shown above 1440 minutes. For example, 2879 minutes gives "1
			// day", and the leftover hours and minutes are dropped.
			int dayValue = timeMinutes / (60 * 24);
			sb.append(dayValue).append(' ');
			if (dayValue == 1)
				sb.append(DAY);
			else
				sb.append(DAYS);
			leftTime = sb.toString();
		}
		return leftTime;
	}

	/** Returns human readable left time */
	public static String getHumanReadableTime(int timeMinutes) {
		StringBuilder sb = new StringBuilder();
		String leftTime;
		if (timeMinutes <= 60) { // minutes
			sb.append(timeMinutes).append(' ');
			if (timeMinutes == 1)
				sb.append(MINUTE);
			else
				sb.append(MINUTES);
			leftTime = sb.toString();
		} else if (timeMinutes <= 1440) { // hours, minutes
			int hrValue = timeMinutes / 60;
			int minValue = timeMinutes % 60;
			sb.append(hrValue).append(' ');
			if (hrValue == 1)
				sb.append(HOUR);
			else
				sb.append(HOURS);
			sb.append(',').append(' ').append(minValue).append(' ');
			if (minValue == 1)
				sb.append(MINUTE);
			else
				sb.append(MINUTES);
			leftTime = sb.toString();
		} else { // days
			// Splits the total minutes into days, leftover hours and minutes. For example, 1500
			// gives 1 day, 60/60 = 1 hour and 1500 % 60 = 0, which prints "1 day, 1 hour, 0
			// minutes".
			int dayValue = timeMinutes / (60 * 24);
			int hrValue = (timeMinutes % (60 * 24)) / 60;
			int minValue = timeMinutes % 60;
			sb.append(dayValue).append(' ');
			if (dayValue == 1)
				sb.append(DAY);
			else
				sb.append(DAYS);
			sb.append(',').append(' ').append(hrValue).append(' ');
			if (hrValue == 1)
				sb.append(HOUR);
			else
				sb.append(HOURS);
			sb.append(',').append(' ').append(minValue).append(' ');
			if (minValue == 1)
				sb.append(MINUTE);
			else
				sb.append(MINUTES);
			leftTime = sb.toString();
		}
		return leftTime;
	}

	public static long parseTimeToMs(String pTimeString, String format) {

		long timeMs = -1;
		String timeString = fixReturnedCSFormatTime(pTimeString, format);

		SimpleDateFormat dateformat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
		dateformat.applyPattern(format);
		TimeZone tz = TimeZone.getTimeZone("UTC");
		dateformat.setTimeZone(tz);
		try {
			// On a parse failure timeMs stays -1. parseTimeToDate then turns that into a Date 1 ms
			// before the epoch, so callers should compare against -1 and not test for null.
			timeMs = dateformat.parse(timeString).getTime();
		} catch (ParseException e) {
			JalterenDebug.LogE(e.getMessage());
			e.printStackTrace();
		}
		return timeMs;
	}

	public static Date parseTimeToDate(String pTimeString, String format) {
		return new Date(parseTimeToMs(pTimeString, format));
	}

	private static String fixReturnedCSFormatTime(String pTimeString, String format) {
		String timeString = pTimeString;
		if (format.equalsIgnoreCase(CS_DATE_FORMAT)) {
			// Replaces every "Z" with "+0000" so the Z pattern letter, which expects a numeric
			// offset, can parse a UTC designator. This is done only when the format equals
			// CS_DATE_FORMAT, ignoring case.
			timeString = pTimeString.replace("Z", "+0000");
		}
		return timeString;
	}

	/**
	 * GeoPoint stores microdegrees, so dividing by 1E6 gives degrees. The provider name is empty.
	 */
	public static Location createLocation(GeoPoint p) {

		Location result = new Location("");
		result.setLatitude(p.getLatitudeE6() / 1E6);
		result.setLongitude(p.getLongitudeE6() / 1E6);
		return result;
	}

	private Utility() {
	}

	/**
	 * Builds a readable address string from the first two address lines of
	 * the given address, separated by a space
	 *
	 * @param selectedAdress
	 *            - the address to process
	 * @return the address string, empty if both lines are empty
	 */
	public static String buildReadableAddress(Address selectedAdress) {
		// Compose title
		String address1 = selectedAdress.getAddressLine(0);
		String address2 = selectedAdress.getAddressLine(1);

		String address = "";

		if (!TextUtils.isEmpty(address1))
			address += address1 + " ";
		if (!TextUtils.isEmpty(address2))
			address += address2;

		return address;
	}

	/**
	 * Formats the given address only with Name,Street,city,state,zip with
	 * commas delimeter,country is added if othre than US as required by SMR
	 * 
	 * @param address
	 *            the address to process
	 * @return the formatted address
	 */
	public static String buildSmrSafeAddress(Address address) {
		// The empty second entry always produces an empty field, and null values still get their
		// comma. Field positions stay fixed, for example "F,,S,C,A," followed by the postal code
		// or country code.
		String[] values = new String[] { address.getFeatureName(), "", address.getThoroughfare(), address.getLocality(),
										address.getAdminArea() };

		StringBuilder sb = new StringBuilder();
		// add values first with delimeter
		for (String string : values) {
			if (string != null)
				sb.append(string);
			sb.append(',');
		}
		String countryCode = address.getCountryCode(); // Usage of
														// this method in US
														// returns US instead of
														// USA. Currently we
														// have inconsistency in
														// SMR service
														// processing, so we
														// need to verify
														// country code against
														// both values
		if (!TextUtils.isEmpty(countryCode)) {
			// For US or USA the postal code goes in the last field and no country is added. If the
			// postal code is empty, the output keeps a trailing comma.
			if (("US".equalsIgnoreCase(countryCode)) || ("USA".equalsIgnoreCase(countryCode))) {
				String postalCode = address.getPostalCode();
				if (!TextUtils.isEmpty(postalCode)) {
					sb.append(postalCode);
				}

			} else {
				sb.append(countryCode);
			}
		} else {
			// Without a country code the trailing comma left by the loop is removed.
			int lastIndex = sb.length() - 1;
			if ((lastIndex >= 0) && sb.charAt(lastIndex) == ',') {
				sb.deleteCharAt(lastIndex);
			}

		}
		return sb.toString();
	}

	/**
	 * Formats the given address only with Street,city,state with commas
	 * delimeter
	 * 
	 * @param address
	 *            the address to process
	 * @return the formatted address, missing values are skipped
	 */
	public static String formatStreetAddress(Address address) {
		String[] values = new String[] { address.getThoroughfare(), address.getLocality(), address.getAdminArea() };

		StringBuilder sb = new StringBuilder();

		for (String string : values) {
			// Unlike buildSmrSafeAddress, null parts are skipped entirely, so fields do not keep
			// fixed positions. Empty, non-null strings still add an empty field.
			if (string != null) {
				sb.append(string);
				sb.append(',');
			}
		}
		int lastIndex = sb.length() - 1;
		if ((lastIndex >= 0) && sb.charAt(lastIndex) == ',') {
			sb.deleteCharAt(lastIndex);
		}

		return sb.toString();
	}

	/**
	 * replaces ',' with space to prettify the location string <br/>
	 * and truncates district from the address line
	 * 
	 * @param string
	 *            - address with commas {@link String}
	 * @return - prettyfied string {@link String}, or null if the address is empty
	 */
	public static String buildNoCommaAddress(String string) {
		String result = null;
		if (TextUtils.isEmpty(string) == false) {
			// address built as follows: [numbername,
			// streetname,, city, state, zip, USA by calling
			// Address.getAddresLines()
			// there could be one more option: [numbername, streetname,,
			// district, city, state, zip, USA]
			// because there is no way to differentiate that formats, we just
			// check n-th field (where n ~= 3) for existence.
			String[] addressPieces = string.split(",");
			final int DISTRICT_INDEX = 3;
			final int MIN_FIELDS_QUANTITY = 6;
			if ((addressPieces.length >= MIN_FIELDS_QUANTITY) && !TextUtils.isEmpty(addressPieces[DISTRICT_INDEX])) {
				// The result has the shape "p0 p2, p3, p4 p5". Index 1 is skipped.
				result = String.format("%s %s, %s, %s %s", addressPieces[0], addressPieces[2],
										addressPieces[DISTRICT_INDEX], addressPieces[4], addressPieces[5]);
			} else {
				// Only one pass collapses double spaces, so three spaces in a row become two.
				result = string.replace(',', ' ').replace("  ", " ");
			}
		}
		return result;
	}

	/**
	 * This utility methods tries to destroy all possible references to its
	 * passed parameter, a view. the method should be called when user is not
	 * going to use the activity (page) anymore. It does not destroy image
	 * resources
	 * 
	 * @param view
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are unbound before removeAllViews so that drawables across the whole
			// subtree lose their callbacks, not only the top level.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView does not support removing all of its views
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();			
			}			
		}
	}

	/**
	 * Gets the allocated native heap size
	 * 
	 * @return heap size in megabytes
	 */
	public static int getMemoryAlloc() {
		// 1048576 bytes is 1 MiB. The integer division truncates, so 1.9 MiB reports as 1.
		return (int) (Debug.getNativeHeapAllocatedSize() / 1048576L);
	}

	public static RectF getMapViewRectF(MapView mapView) {
		int lat, lon, latspan, lonspan;
		GeoPoint centerGp = mapView.getMapCenter();

		lat = centerGp.getLatitudeE6();
		lon = centerGp.getLongitudeE6();
		latspan = mapView.getLatitudeSpan();
		lonspan = mapView.getLongitudeSpan();

		// Spans are in microdegrees and halved with integer division before conversion to degrees.
		// top is the smaller latitude, which keeps RectF's top at or below its bottom.
		float lonLeft = (lon - lonspan / 2) / 1E6f;
		float latTop = (lat - latspan / 2) / 1E6f;
		float lonRight = (lonspan / 2 + lon) / 1E6f;
		float latBottom = (latspan / 2 + lat) / 1E6f;

		return new RectF(lonLeft, latTop, lonRight, latBottom);
	}

	public static Rect getMapViewRect(MapView mapView) {
		int w, h, cx, cy;

		w = mapView.getLongitudeSpan(); // returns longitude span
										// in microdegrees
		h = mapView.getLatitudeSpan(); // returns latitude span in
										// microdegrees
		cx = mapView.getMapCenter().getLongitudeE6(); // center
														// point in microdegrees
		cy = mapView.getMapCenter().getLatitudeE6(); // center
														// point in microdegrees
		mapViewRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		// Returns the shared static Rect, not a new one. Any reference kept by a caller changes on
		// the next call.
		return mapViewRect;
	}

	/**
	 * Gets the server response as string<br>
	 * Warning the stream will be consumed
	 * 
	 * @param io
	 *            the stream to consume
	 * @return the server generated response
	 */
	public static String getHttpResponseAsString(InputStream io) {
		BufferedInputStream bis = new BufferedInputStream(io);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		String response = null;
		int result;
		try {
			// Reads one byte at a time until end of stream. The bytes are decoded with the
			// platform default charset, and the method returns null if an IOException occurs.
			result = bis.read();
			while (result != -1) {
				byte b = (byte) result;
				buf.write(b);
				result = bis.read();
			}
			response = buf.toString();
			buf.close();
			bis.close();

		} catch (IOException e) {
			JalterenDebug.LogE("getHttpResponseAsString()", e);
		}
		return response;
	}

	/**
	 * Frees bitmap's memory
	 * 
	 * @param bmp
	 *            the bitmap to destroy
	 * @return Result as a flag on whiter method proceed its assignment or not
	 */
	public static boolean destroyBitmap(Bitmap bmp) {
		// Returns true only when this call recycled the bitmap. It returns false for null or an
		// already recycled bitmap.
		boolean result = false;
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
				result = true;
			}
		}
		return result;
	}

	public static byte[] bytesForString(String string) {
		byte[] result = null;
		try {
			result = string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset if UTF-8 encoding is unavailable.
			result = string.getBytes();
		}
		return result;
	}

	/**
	 * The method receives geo coordinates and calculate distances between given
	 * location and current GPS coordinates<br>
	 * The distance is calculated in miles
	 * 
	 * @param lat
	 *            - latitude coordinate
	 * @param lon
	 *            - longitude coordinate
	 * @return result will be returned in miles
	 */
	public static double getDistanceInMilesFromCurrentLatLong(double lat, double lon) {

		float[] result = new float[3];

		Location.distanceBetween(lat, lon, Globals.getCurrentLatitude(), Globals.getCurrentLongitude(), result);

		// result[0] holds the distance in meters. The array is sized 3 so that distanceBetween can
		// also fill the initial and final bearings.
		return returnMilesFromMeters(result[0]);

	} // end getDistanceInMilesFromCurrentLatLong() method

	/**
	 * The method converts distance into miles
	 * 
	 * @param distanceInMeters
	 *            distance (in meters) to convert
	 * 
	 * @return the distance in miles
	 */
	public static double returnMilesFromMeters(double distanceInMeters) {
		return returnMilesFromMeters(distanceInMeters, null);
	} // end returnMilesFromMeters()

	/**
	 * The method converts distance into miles
	 * 
	 * @param distanceInMeters
	 *            distance (in meters) to convert
	 * @param formatPattern
	 *            the format to use with miles conversion
	 * @return the distance in miles
	 */
	public static double returnMilesFromMeters(double distanceInMeters, String formatPattern) {
		Number miles = -1;

		// Any input of -1 or less returns -1 as a sentinel. Values between -1 and 0 are still
		// converted.
		if (distanceInMeters > -1) {

			miles = distanceInMeters * METERS_IN_1_MILE;
			if (!TextUtils.isEmpty(formatPattern)) {
				DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
				DecimalFormat df = new DecimalFormat(formatPattern, decimalFormatSymbols);
				try {
					// Rounds by formatting with the pattern and parsing back. Both steps use the
					// same locale symbols, so a comma decimal separator parses correctly. For
					// example, 2000 m is 1.242742 miles, which "#.#" turns into 1.2.
					miles = df.parse(df.format(miles));
				} catch (ParseException exception) {
					JalterenDebug.LogError(exception);
				}
			}

		} // end if

		return miles.doubleValue();

	} // end returnMilesFromMeters()

	/**
	 * The method converts distance into kilometers
	 * 
	 * @param distanceInMeters
	 *            distance (in meters) to convert
	 * 
	 * @return the distance in kilometers
	 */
	public static double returnKmFromMeters(double distanceInMeters) {
		return returnKmFromMeters(distanceInMeters, null);
	} // end returnKmFromMeters()

	/**
	 * The method converts distance into miles
	 * 
	 * @param distanceInMeters
	 *            distance (in meters) to convert
	 * 
	 * @return the distance in miles
	 */
	public static String returnFormattedMilesFromMeters(double distanceInMeters) {
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
		DecimalFormat df = new DecimalFormat("#.##", decimalFormatSymbols);
		String result = null;
		// Returns null when the distance is -1 or less. Otherwise the value has at most two
		// decimals, for example 1609.344 m gives "1".
		if (distanceInMeters > -1)
			result = df.format(distanceInMeters * METERS_IN_1_MILE);

		return result;
	}

	/**
	 * The method converts distance into kilometers
	 * 
	 * @param distanceInMeters
	 *            distance (in meters) to convert
	 * 
	 * @return the distance in kilometers
	 */
	public static String returnFormattedKmFromMeters(double distanceInMeters) {
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
		DecimalFormat df = new DecimalFormat("#.##", decimalFormatSymbols);
		String result = null;
		// Returns null when the distance is -1 or less. For example, 1234 m gives "1.23" with
		// default-locale separators.
		if (distanceInMeters > -1)
			result = df.format(distanceInMeters * 0.001);

		return result;
	}

	/**
	 * The method converts distance into kilometers
	 * 
	 * @param distanceInMeters
	 *            distance (in meters) to convert
	 * @param formatPattern
	 *            the format to use with kilometers conversion
	 * @return the distance in kilometers
	 */
	public static double returnKmFromMeters(double distanceInMeters, String formatPattern) {
		Number km = -1;

		if (distanceInMeters > -1) {

			km = distanceInMeters * 0.001;
			if (!TextUtils.isEmpty(formatPattern)) {
				try {
					DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
					DecimalFormat df = new DecimalFormat(formatPattern, decimalFormatSymbols);
					// Same format-then-parse rounding as the miles version. For example, 1234 m
					// with "#.##" gives 1.23.
					km = df.parse(df.format(km));
				} catch (ParseException exception) {
					JalterenDebug.LogError(exception);
				}
			}

		} // end if

		return km.doubleValue();

	} // end returnKmFromMeters()

	/**
	 * Gets the allocated native heap size
	 * 
	 * @return heap size in megabytes
	 */
	public static long getMemoryConsumption() {

		return Debug.getNativeHeapAllocatedSize() / 1048576L;

	} // end getMemoryConsumption()

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null service is tolerated here but not in hideKeyboard.
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public static boolean useMiles() {
		// Returns false for every locale until init() has filled the set.
		return metricCountries.contains(Locale.getDefault().getISO3Country());
	}

	public static boolean isRightHandDrivingCountry(String country) {
		return rightHandDriveCountries.contains(country);
	}

	public static void updateNetworkStatus(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts as available here. The global flag and the error message box
		// are updated together.
		if (activeNetInfo != null) {
			Globals.isNetworkAvailable = true;
			MessageBoxBroadcasts.dismissNetworkError();
		} else {
			Globals.isNetworkAvailable = false;
			MessageBoxBroadcasts.sendNetworkError();
		}

	}

	/**
	 * @param supportUrl
	 * @return supportUrl with parameters
	 */
	public static String formatSupportUrl(String supportUrl) {
		return String.format("%1$s?LatitudeInput=%2$s&LongitudeInput=%3$s&loc=%4$s&SupportId=%5$s", 
							 supportUrl,
							 Globals.getCurrentLatitude(), 
							 Globals.getCurrentLongitude(), 
							 Locale.getDefault().toString(),
							 UserPreferences.getInstallationIdHash());
	}

	public static boolean isIVREnabled() {

		// All four conditions must hold: an IVR phone is set and enabled, the locale language is
		// English, and there is no premium subscription.
		return (Globals.IVR_PHONE != null) && (Globals.IVR_PHONE.isEnabled())
			   && ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) &&
			   (!BillingManager.hasPremiumSubscription());

	}

	/**
	 * Verifies the network availability(Globals.isNetworkAvailable) before
	 * launching any network related activity<br/>
	 * if there is no network the dialog will be shown
	 * 
	 * @param context
	 *            the context to use
	 * @return the result wether the network is available(true) or not(false)
	 */
	public static boolean verifyNetworkAvailable(Context context) {
		return verifyNetworkAvailable(context, null);
	}

	/**
	 * Verifies the network availability(Globals.isNetworkAvailable) before
	 * launching any network related activity<br/>
	 * if there is no network the dialog will be shown
	 * 
	 * @param context
	 *            the context to use
	 * @param listener
	 *            the callback on need to be notified of an event
	 * @return the result wether the network is available(true) or not(false)
	 */
	public static boolean verifyNetworkAvailable(Context context, DialogInterface.OnClickListener listener) {
		// Reads the flag last set by updateNetworkStatus and shows dialog id 0 when it is false.
		if (!Globals.isNetworkAvailable) {
			DialogHelper.showDialog(context, 0, listener);
		}
		return Globals.isNetworkAvailable;
	}

	public static String getUrlEncodedString(String message) {
		try {
			// Encodes with the platform default charset. If encoding fails, the raw message is
			// returned unchanged.
			message = URLEncoder.encode(message, Charset.defaultCharset().displayName());
		} catch (UnsupportedEncodingException exception) { // use raw value
			JalterenDebug.LogE("Fail to encode:" + message, exception);
		}
		return message;
	}

	public static boolean safeEquals(Object obj1, Object obj2) {
		// The XOR is true when exactly one argument is null. Both null counts as equal.
		if (obj1 == null ^ obj2 == null)
			return false;
		if (obj1 == null && obj2 == null)
			return true;
		return obj1.equals(obj2);
	}

	public static LatLng geoPointToLatLng(GeoPoint geoPoint) {
		LatLng result = null;
		// A null GeoPoint gives null. Coordinates are converted from microdegrees to degrees.
		if (geoPoint != null) {
			result = new LatLng((double)geoPoint.getLatitudeE6() / 1E6, (double)geoPoint.getLongitudeE6() / 1E6);
		}
		return result;
	}

	public static boolean doesSupportSMS() {
		return doesSupportSMS;
	}
	
	public static String generateValidCommunityName(String userName) {
		String communityName = userName;
		// Truncates to MAX_LENGTH_COMMUNITY_NAME (25) characters. userName must not be null.
		if (communityName.length() > MAX_LENGTH_COMMUNITY_NAME) {
			communityName = communityName.substring(0, MAX_LENGTH_COMMUNITY_NAME);
		}
		return communityName;
	}


} // end Utility class
