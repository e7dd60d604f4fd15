/*
 * Collects diagnostics and hands them to an email app as a feedback or crash message.
 * sendDebugLogs checks whether the device model can take only one attachment, then
 * captureScreenAndSendMail draws the content view on the calling thread and does the rest on a
 * background thread. That thread takes a map snapshot, writes PNGs and device_info.txt into the
 * log directory, zips the directory, and starts a chooser. The two static bitmap fields carry the
 * images from the capture methods to that thread, which clears them after writing. sendCrashMail
 * repeats the device-info and zip steps inline, with a single attachment and the stack trace in
 * the body.
 */
package com.jalteren.lib.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZipUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class containing all necessary structures and routines to send a feedback.
 */
public class FeedbackHelper {

    /**
     * Email address where JALTEREN is collecting logs and feedback.
     */
    private static final String emailAddress = "feedback@mailbox.example";

    /**
     * Bitmap representing app's current screenshot.
     */
    private static Bitmap screenShot = null;

    /**
     * Bitmap representing map screenshot.
     */
    private static Bitmap mapScreenShot = null;


    /**
     * Generates a feedback email containing some debug information,
     * sets it's body as R.string.feedback_email_body and starts Intent to send it.
     *
     * @param activity Activity to start Intent from.
     */
    private static void captureScreenAndSendMail(final Activity activity, final boolean attachScreenshot, final boolean isBadDevice) {
        // show progress dialog
        DialogHelper.showDialog(activity, 1);
        // Logged before the log directory is zipped, so the battery level ends up in the attached
        // logs.
        JalterenDebug.LogBatteryLevel(activity);

        // The content view is drawn here, on the caller's thread, before the worker starts, so
        // screenShot is already set or null when the worker reads it.
        if(attachScreenshot) {
            generateScreenshotBitmap(activity);
        }

        // Snapshot waiting, file writing and zipping run off the caller's thread; the progress
        // dialog shown above stays up until the worker dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every generated file is written under this directory, so it is also packed into
                // the zip below; when it is null, no zip is made.
                String logFilePath = JalterenDebug.getCurrentLogFilePath();
                File screenShotBitmapFile = null;
                File mapScreenShotBitmapFile = null;

                // generate MapView screenshot
                generateMapScreenshotBitmap(activity);

                // generate Screenshot file
                if(attachScreenshot && screenShot != null) {
                    // The field is cleared once written so the bitmap is not held between feedback
                    // runs.
                    screenShotBitmapFile = generateScreenshotFile(screenShot, logFilePath, activity, "screenshot.png");
                    screenShot = null;
                }

                // generate MapView screenshot file
                if(attachScreenshot && mapScreenShot != null) {
                    // The map snapshot is always requested above, but it is only written out when
                    // attachScreenshot is true.
                    mapScreenShotBitmapFile = generateScreenshotFile(mapScreenShot, logFilePath, activity, "screenshot_map.png");
                    mapScreenShot = null;
                }

                // generate DeviceInfo
                File device_info_file = generateDeviceInfoFile(logFilePath, activity);
                String emailSubject = activity.getResources().getString(R.string.feedback_email_subject);
                String emailBody = activity.getResources().getString(R.string.feedback_email_body);

                Intent emailIntent;
                // isBadDevice comes from the model list check in sendDebugLogs.
                if (isBadDevice) {
                    // bad devices don't support multiple files atachments.
                    emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                } else {
                    emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                }
                emailIntent.setType("plain/text");

                /* Fill it with Data */
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

                // Order matters: the zip is added first, then the screenshot, then the map
                // screenshot, because single-attachment devices only get index 0.
                ArrayList<Uri> logFiles = new ArrayList<Uri>();

                if(logFilePath != null) {
                    // Any earlier zip is deleted first so the new archive is not built on top of
                    // it or packed into itself.
                    File logFile = new File(logFilePath, "screenshot_and_logs.zip");
                    if(logFile.exists()) {
                        logFile.delete();
                    }
                    // zip 'logFilePath' directory to 'screenshot_and_logs.zip'
                    try {
                        // If zipping fails, the error is logged and no zip Uri is added; the
                        // screenshots can still be attached.
                        ZipUtility.zipDirectory(logFilePath, logFile);
                        logFiles.add(Uri.fromFile(logFile));
                    } catch (IOException e) {
                        JalterenDebug.LogError(e);
                    }
                }

                if(screenShotBitmapFile != null) {
                    logFiles.add(Uri.fromFile(screenShotBitmapFile));
                }

                if(mapScreenShotBitmapFile != null) {
                    logFiles.add(Uri.fromFile(mapScreenShotBitmapFile));
                }

                if(!logFiles.isEmpty()) {
                    // Example: the zip failed and one screenshot was written, so logFiles holds
                    // only that screenshot, and it becomes the single EXTRA_STREAM.
                    if (isBadDevice) {
                        // bad devices don't support multiple files atachments.
                        // only attach the first file
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, logFiles.get(0));
                    } else {
                        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, logFiles);
                    }
                }

                // Dismissed only after all files are prepared, so the dialog covers the whole
                // background phase.
                DialogHelper.dismissDialog();
                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                // device_info.txt is opened in append mode, so it is deleted after use to stop the
                // next report adding a second copy to it.
                if (device_info_file != null && device_info_file.exists()) {
                    device_info_file.delete();
                }
            }
        }).start();
    }

    /**
     * Builds a single-attachment crash email with the device info and stack trace in the body, and
     * does nothing unless debug is enabled.
     */
    public static void sendCrashMail(String stack, Context ctx) {
        if (JalterenDebug.isDebugEnabled()) {
            String logFilePath = JalterenDebug.getCurrentLogFilePath();
            String message = getDeviceInfo(ctx);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Android] JALTEREN Traffic has crashed");
            // The body begins with the same text that goes into device_info.txt, followed by the
            // stack trace.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Stack trace and logs are attached, please send this message\n" + message + "\nStack trace\n" + stack);

            // generate DeviceInfo
            File device_info_file = generateDeviceInfoFile(logFilePath, ctx);

            // With no log directory the mail is still sent, only without EXTRA_STREAM.
            if(logFilePath != null) {
                File logFile = new File(logFilePath, "screenshot_and_logs.zip");
                if(logFile.exists()) {
                    logFile.delete();
                }
                // zip 'logFilePath' directory to 'screenshot_and_logs.zip'
                try {
                    ZipUtility.zipDirectory(logFilePath, logFile);
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(logFile));
                } catch (IOException e) {
                    JalterenDebug.LogError(e);
                }
            }

            // NEW_TASK is needed because ctx may not be an Activity, and starting an activity from
            // a non-Activity context requires it.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Failures such as no app handling ACTION_SEND are logged rather than thrown out of
            // the crash path.
            try {
                ctx.startActivity(emailIntent);
            } catch (Exception e) {
                JalterenDebug.LogError(e);
            }
            finally {
                // Runs whether or not the start succeeded, so the appended text file never carries
                // over to the next report.
                if (device_info_file != null && device_info_file.exists()) {
                    device_info_file.delete();
                }
            }
        }
    }

    /**
     * Generates Bitmap representing current
     * activity with header and other UI.
     * @param act Activity that will be used.
     */
    private static void generateScreenshotBitmap(final Activity act) {
        // Cleared first so a failed allocation leaves null and the caller skips the screenshot
        // file.
        screenShot = null;

        // Only the app's content view is drawn, which excludes the status bar.
        final View mainLayout = act.getWindow().getDecorView().findViewById(android.R.id.content);

        try {
            // The bitmap is sized to the view's current dimensions at four bytes per pixel, so a
            // 1080x1920 view needs about 8 MB; running out of memory is caught and simply means no
            // screenshot.
            screenShot = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            JalterenDebug.LogError(e);
            return;
        }

        // draw renders the view hierarchy into the bitmap synchronously.
        Canvas canvas = new Canvas(screenShot);
        mainLayout.draw(canvas);
    }

    /**
     * Generates Bitmap representing a snapshot of the
     * activity's MapView, waiting up to 2 seconds for it.
     * @param act Activity that will be used.
     */
    private static void generateMapScreenshotBitmap(final Activity act) {
        // Reset so a missing MapView or a late snapshot leaves null rather than a bitmap from an
        // earlier run.
        mapScreenShot = null;

        final View mainLayout = act.getWindow().getDecorView().findViewById(android.R.id.content);
        // Looked up by R.id.map_view; any view with that id that is not a MapView is treated as no
        // map.
        View mapViewlLayout = mainLayout.findViewById(R.id.map_view);

        // The latch lets the background thread wait for the snapshot callback, which arrives on
        // the UI thread.
        final CountDownLatch latch = new CountDownLatch(1);

        if(mapViewlLayout instanceof MapView) {

            final MapView mapView = (MapView) mapViewlLayout;

            // getMap and snapshot are called from the UI thread, while this method itself runs on
            // the worker thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleMap googleMap = mapView.getMap();

                    googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            mapScreenShot = bitmap;
                            // Releases the waiting worker as soon as the bitmap is stored.
                            latch.countDown();
                        }
                    });
                }
            });
        } else {
            // no MapView found
            latch.countDown();
        }

        try {
            // The result of await is ignored: after 2000 ms the worker goes on with whatever
            // mapScreenShot holds, which is null if no snapshot has arrived yet.
            latch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates PNG file for specified Bitmap image.
     *
     * @param bmp - Bitmap image that will be converted into PNG.
     * @param logFilePath - Logging folder path.
     * @param ctx - Application context.
     *
     * @return Generated PNG file.
     */
    private static File generateScreenshotFile(Bitmap bmp, String logFilePath, Context ctx, String filename) {
        // The file is placed next to the logs, so it ends up both inside the zip and as its own
        // attachment.
        File screenShotFile = new File(logFilePath, filename);

        try {
            FileOutputStream out = new FileOutputStream(screenShotFile.getAbsolutePath());
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            JalterenDebug.LogError(e);
            // Returning null tells the caller to attach nothing for this image.
            screenShotFile = null;
        }
        return screenShotFile;
    }

    /**
     * Writes getDeviceInfo text to device_info.txt in the given directory and returns that file,
     * or null if anything throws; callers delete it after use.
     */
    private static File generateDeviceInfoFile(String deviceInfoFilePath, Context ctx) {
        PrintWriter writer = null;
        File result_file = null;
        try {
            final String device_info_file_name = "device_info.txt";
            result_file = new File(deviceInfoFilePath, device_info_file_name);

            // Opened with append set to true, so an existing file gains a second block of text
            // instead of being replaced.
            writer = new PrintWriter(new BufferedWriter(
                    new FileWriter(result_file, true)));
            writer.append(getDeviceInfo(ctx));
            writer.flush();
        } catch (Exception e) {
            JalterenDebug.LogError(e);
            result_file = null;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        return result_file;
    }

    /**
     * Builds one line per item in a fixed order, joined by newlines with no trailing newline; the
     * helper strings each carry their own label.
     */
    private static String getDeviceInfo(Context ctx) {
        final String device_info = "Version: " + Utility.getPackageVersion() + "\n" +
                "android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n" +
                "android.os.Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE + "\n" +
                "android.os.Build.BRAND: " + android.os.Build.BRAND + "\n" +
                "android.os.Build.DEVICE: " + android.os.Build.DEVICE + "\n" +
                "android.os.Build.DISPLAY: " + android.os.Build.DISPLAY + "\n" +
                "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n" +
                "android.os.Build.MODEL: " + android.os.Build.MODEL + "\n" +
                "android.os.Build.PRODUCT: " + android.os.Build.PRODUCT + "\n" +
                "android.os.Build.TIME: " + android.os.Build.TIME + "\n" +
                "JALTEREN hadrware Id " + UserPreferences.getInstallationIdHash() + "\n" +
                getGPSEnabledStr(ctx) + "\n" +
                getWifiEnabledStr(ctx) + "\n" +
                getNetworkStateStr(ctx) + "\n" +
                getCurrentCoordsStr() + "\n" +
                getDeviceTimeStr(ctx) + "\n" +
                getAuthExpireStr(ctx) + "\n" +
                getMemFootprintStr();
        return device_info;
    }


    /**
     * Sends debug logs to support JALTEREN email address.
     *
     * @param attachScreenshot whenever or not to attach Screenshot to the mail.
     */
    public static void sendDebugLogs(Activity activity, boolean attachScreenshot) {
        //some devices only support single attachment file.
        //check device against a known list
        boolean isBadDevice = false;
        // Each entry is compared with Build.MODEL exactly and case-sensitively; the first match
        // ends the scan.
        CharSequence[] ary = activity.getResources().getTextArray(R.array.bad_devices);
        for (CharSequence ary_item : ary) {
            if (ary_item.equals(android.os.Build.MODEL)) {
                isBadDevice = true;
                break;
            }
        }

        JalterenDebug.LogD("Sending feedback...");
        captureScreenAndSendMail(activity, attachScreenshot, isBadDevice);
    }

    /**
     * Reports whether the GPS provider is enabled, not whether a fix is available, for example
     * "GPS Enabled: YES".
     */
    private static String getGPSEnabledStr(Context context) {
        StringBuilder result = new StringBuilder();

        result.append("GPS Enabled: ");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            result.append("YES");
        else
            result.append("NO");

        return result.toString();
    }

    /**
     * Shows YES only when the Wi-Fi network is connected; a missing ConnectivityManager or
     * NetworkInfo gives NO.
     */
    private static String getWifiEnabledStr(Context context) {
        StringBuilder result = new StringBuilder();

        result.append("Wifi Enabled: ");

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi=null;
        if(connManager!=null){
            mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        if (mWifi != null && mWifi.isConnected())
            result.append("YES");
        else
            result.append("NO");
        return result.toString();
    }

    /**
     * Produces the radio type and data state separated by a comma and a tab, for example "Mobile
     * Network: HSPA,\tCONNECTED".
     */
    private static String getNetworkStateStr(Context context) {
        StringBuilder result = new StringBuilder();

        result.append("Mobile Network: ");

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch(telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result.append("1xRTT");
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result.append("CDMA");
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result.append("EDGE");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result.append("EVDO_0");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result.append("EVDO_A");
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result.append("GPRS");
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result.append("HSDPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result.append("HSPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result.append("HSUPA");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result.append("UMTS");
                break;
            // Types not listed above, such as NETWORK_TYPE_LTE, are shown as UNKNOWN.
            default:
                result.append("UNKNOWN");
                break;
        }

        result.append(",\t");

        switch(telephonyManager.getDataState()) {
            case TelephonyManager.DATA_CONNECTING:
                result.append("CONNECTING");
                break;
            case TelephonyManager.DATA_CONNECTED:
                result.append("CONNECTED");
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                result.append("DISCONNECTED");
                break;
            // Any other state, such as DATA_SUSPENDED, is shown as UNKNOWN.
            default:
                result.append("UNKNOWN");
                break;
        }

        return result.toString();
    }

    private static String getCurrentCoordsStr() {
        // Reads the last coordinates held in Globals rather than asking for a fresh location.
        return "Current Coords: " + GeoUtils.getFormattedPoint(Globals.getCurrentLatitude(), Globals.getCurrentLongitude(), ", ");
    }

    private static String getAuthExpireStr(Context context) {
        // Formats the token expiry time from CsDataStore using the device's system time format, so
        // it can be compared with the Device Time line.
        return "Auth Token Expires: " +
                Utility.getTimeFormatFromMs(Utility.getSystemTimeFormat(context), CsDataStore.getInstance().getAuthTokExpireTimeMs());
    }

    private static String getMemFootprintStr() {
        // The value from Utility.getMemoryConsumption is printed with an MB suffix after a tab.
        return "Mem Alloc: " + Utility.getMemoryConsumption() + "\tMB";
    }

    private static String getDeviceTimeStr(Context context) {
        // Uses the same formatter as the auth expiry line, so the two times are directly
        // comparable.
        return "Device Time: " + Utility.getTimeFormatFromMs(Utility.getSystemTimeFormat(context), System.currentTimeMillis());
    }

}
