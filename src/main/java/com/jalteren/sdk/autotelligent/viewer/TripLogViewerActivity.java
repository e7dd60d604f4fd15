/*
 * Shows logged trip entries on a Google Map and offers actions to reload, filter, clear and export
 * them. onCreate attaches or reuses the map fragment, and the map arrives asynchronously in
 * mapReady, which registers camera listeners and calls reloadData. reloadData reads entries from
 * TripLogger off the UI thread and hands them to tripLogLoaded on the UI thread, where markers,
 * circles and coloured polylines are drawn and the buttons are wired. Camera position, zoom, event
 * filter and date range persist in TripLogViewerPreferences, which the date-range picker dialog
 * also reads and writes. pendingTask holds the single summary-report job, and the progress bar
 * stays visible while it runs.
 */
package com.jalteren.sdk.autotelligent.viewer;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalteren.sdk.tools.triplogger.R;
import com.jalteren.sdk.ui.widget.BottomSheet;
import com.jalteren.sdk.ui.widget.FloatingActionButton;
import com.jalteren.sdk.utils.CollectionUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

public final class TripLogViewerActivity extends FragmentActivity implements TripLogViewerDateRangePicker.OnDateRangeChangeListener {

	public SupportMapFragment mapFragment;
	public FloatingActionButton actionButton;
	public FloatingActionButton exportButton;
	public FloatingActionButton zoomToFitButton;
	public CircularProgressBar progressBar;

	public GoogleMap googleMap;
	public TripLogViewerPreferences preferences;

	/**
	 * The only tracked background job; it is cancelled on pause or when another export item is
	 * chosen.
	 */
	public AsyncTask<Void, Void, String> pendingTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trip_log_viewer);

        preferences = new TripLogViewerPreferences(this);

		// After recreation the FragmentManager restores the map fragment under this tag, so it is
		// reused instead of adding a second map.
		Fragment viewerFragment = getSupportFragmentManager().findFragmentByTag("trip_viewer_map");
		if (viewerFragment == null) {
			mapFragment = new SupportMapFragment();

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.map, mapFragment, "trip_viewer_map");
			ft.commit();
		} else {
			mapFragment = (SupportMapFragment) viewerFragment;
		}

        // The map is delivered later, so the googleMap field stays null until mapReady runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mapReady(googleMap);
			}
		});

		actionButton = (FloatingActionButton)findViewById(R.id.confirm);
		exportButton = (FloatingActionButton)findViewById(R.id.export);
		zoomToFitButton = (FloatingActionButton)findViewById(R.id.zoom_to_fit);
		progressBar = (CircularProgressBar)findViewById(R.id.progress);

		// A restored picker is a fresh instance whose listener field is empty, so this activity is
		// attached again to receive range changes.
		Fragment datePickerFragment = getSupportFragmentManager().findFragmentByTag("trip_log_viewer_date_range_picker");
		if (datePickerFragment != null) {
			((TripLogViewerDateRangePicker)datePickerFragment).setOnDateRangeChangeListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A cancelled AsyncTask never runs onPostExecute, so the spinner is hidden here or it
		// would stay visible.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
			pendingTaskCompleted();
		}
	}

	@Override
	public void onDateRangeChanged() {
		// Redraws on the map stored by mapReady, using the range the picker has just saved.
		reloadData(googleMap);
	}

    /**
     * Entries are limited by the saved event-id filter and date range, and the result is posted to
     * the UI thread because map and view calls must run there.
     */
    public void reloadData(final GoogleMap googleMap) {
        Pair<Date, Date> range = preferences.getDateRange();
		TripLogger.INSTANCE.read(preferences.getFilter(), range.first, range.second, new TripLogger.OnTripLogReadListener() {
			@Override
			public void onTripLogRead(final List<TripLogger.Entry> entries) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tripLogLoaded(googleMap, entries);
					}
				});
			}
		});
    }

    public void showActionSheet(final GoogleMap googleMap) {
		BottomSheet.Builder builder = new BottomSheet.Builder(this);

		builder.title(R.string.trip_log_viewer_action_sheet_title);
		builder.listener(new BottomSheet.CallbacksAdapter() {
			@Override
			public void onItemClick(int which) {
				super.onItemClick(which);

				// These cases are the ids passed to builder.item below, not list positions; the
				// sheet shows the items in the order reload, filter, date range, legend, clear.
				switch (which) {
					case 1:
						clearData(googleMap);
						break;
					case 2:
						reloadData(googleMap);
						break;
					case 3:
						changeFilter(googleMap);
						break;
					case 4:
						showLegend();
						break;
					case 5:
						changeDateRangeFilter();
						break;
					default:
						break;
				}
			}
		});
		builder.item(2, R.drawable.ic_trip_viewer_reload, R.string.trip_log_viewer_action_sheet_item_reload);
		builder.item(3, R.drawable.ic_trip_viewer_filter, R.string.trip_log_viewer_action_sheet_item_filter);
		builder.item(5, R.drawable.ic_trip_viewer_date, R.string.trip_log_viewer_action_sheet_item_date_range);
		builder.item(4, R.drawable.ic_trip_viewer_legend, R.string.trip_log_viewer_action_sheet_item_legend);
		builder.item(1, R.drawable.ic_trip_viewer_clear, R.string.trip_log_viewer_action_sheet_item_clear);
		builder.build().show();
    }

	public void showExportMenu()
	{
		BottomSheet.Builder builder = new BottomSheet.Builder(this);

		builder.title(R.string.trip_log_viewer_export_sheet_title);
		builder.listener(new BottomSheet.CallbacksAdapter() {
			@Override
			public void onItemClick(int which) {
				super.onItemClick(which);
				// Only one export job runs at a time, so an unfinished one is cancelled and its
				// spinner hidden before the chosen item starts.
				if (pendingTask != null && pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
					pendingTask.cancel(true);
					pendingTask = null;
					pendingTaskCompleted();
				}

				switch (which) {
					case 6:
						showSummaryReport();
						break;
					case 7:
						// Item 7 (CSV) passes export type 0 and item 8 (polyline) passes 1.
						openExportPromptFor(0);
						break;
					case 8:
						openExportPromptFor(1);
						break;
					default:
						break;
				}
			}
		});
		builder.item(6, R.drawable.ic_trip_viewer_export_summary_report, R.string.trip_log_viewer_export_sheet_item_summary);
		builder.item(7, R.drawable.ic_trip_viewer_export_csv, R.string.trip_log_viewer_export_sheet_item_csv);
		builder.item(8, R.drawable.ic_trip_viewer_export_polyline, R.string.trip_log_viewer_export_sheet_item_polyline);
		builder.build().show();
	}

	public void showSummaryReport() {

		// The report is written into an in-memory string on the background thread, and the dialog
		// is shown from onPostExecute on the UI thread.
		pendingTask = new AsyncTask<Void, Void, String>() {
			@Override
			public String doInBackground(Void... params) {
				StringWriter writer = new StringWriter();
				PrintWriter out = new PrintWriter(writer);
				TripLogger.INSTANCE.printSummaryReport(out);
				out.flush();
				out.close();
				return writer.toString();

			}

			@Override
			public void onPostExecute(String report) {
				super.onPostExecute(report);

				// A dialog needs a live window, so nothing is shown once the task is cancelled or
				// the activity is closing.
				if (isCancelled() || isFinishing()) {
					return;
				}

				MaterialDialog.Builder builder = new MaterialDialog.Builder(TripLogViewerActivity.this);

				builder.title(R.string.trip_log_viewer_summary_report);
				builder.content(report);
				builder.positiveText(android.R.string.ok);
				builder.show();
				pendingTaskCompleted();
			}
		};

		pendingTask.execute();
		showProgress();
	}

	public void openExportPromptFor(final int exportType)
	{
		Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
	}

	public void clearData(final GoogleMap googleMap) {

		// The success flag is not checked: the map is always cleared and reloaded so it shows
		// whatever remains in the log.
		TripLogger.INSTANCE.clearLog(new TripLogger.OnTripLogClearedListener() {
			@Override
			public void onTripLogCleared(boolean success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						googleMap.clear();
						reloadData(googleMap);
					}
				});
			}
		});
	}

	public void mapReady(final GoogleMap googleMap) {
		this.googleMap = googleMap;

		// Saving on both move start and idle keeps the last camera target and zoom in preferences,
		// and the next tripLogLoaded restores them.
		googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				saveCameraPosition();
			}
		});

		googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
				saveCameraPosition();
			}
		});

		googleMap.setInfoWindowAdapter(new EntryInfoWindowAdapter(this));

		reloadData(googleMap);
	}

	public void tripLogLoaded(final GoogleMap googleMap, final List<TripLogger.Entry> entries) {

		// Log data can arrive after the activity has closed, and isDestroyed exists only from API
		// 17, so older devices check only isFinishing.
		if (isFinishing()) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (isDestroyed()) {
				return;
			}
		}

		googleMap.clear();

		// Listeners are replaced on each load so that zoom-to-fit works on the latest entries
		// list.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionSheet(googleMap);
			}
		});

		zoomToFitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomToFit(googleMap, entries);
			}
		});

		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExportMenu();
			}
		});

		// An empty result leaves a cleared map, and the camera is not moved.
		if (entries.isEmpty()) {
			return;
		}

		// A saved center takes priority; on the first load the first entry's position is used and
		// stored, together with the saved zoom.
		LatLng center = preferences.getCenter();
		if (center == null) {
			center = new LatLng(entries.get(0).latitude, entries.get(0).longitude);
			preferences.setCenter(center);
		}

		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, preferences.getZoom()));

		PolylineOptions options = new PolylineOptions();
		options.color(Color.BLACK);
		options.width(3);

		for (TripLogger.Entry entry : entries) {
			LatLng coordinate = new LatLng(entry.latitude, entry.longitude);

			MarkerOptions marker = new MarkerOptions();
			marker.icon(BitmapDescriptorFactory.fromResource(TripLogViewerUtils.getIconRes(entry.eventId)));
			marker.position(coordinate);
			marker.title(getString(TripLogViewerUtils.eventIdToText(entry.eventId)));
			marker.snippet(TripLogViewerUtils.entryToText(this, entry));

			// Entries with ids 0, 1, 10 and 100 extend the current segment. Ids 3 and 101 end the
			// segment with their own point, and id 2 ends it before its point and starts the next
			// one there. Id 11 draws only a 150 m circle, and every entry gets a marker. Example
			// ids 2,0,0,3: an empty black line is added, a random-coloured line runs through all
			// four points, and an empty line is left open.
			switch (entry.eventId) {
				case 11:
					CircleOptions circle = new CircleOptions();
					circle.center(coordinate);
					// The fill is blue with alpha 32 of 255, so it stays translucent over the map.
					circle.fillColor(Color.argb(32, 0, 0, 255));
					circle.radius(150);
					circle.strokeWidth(3);
					circle.strokeColor(Color.BLUE);
					googleMap.addCircle(circle);
					break;
				case 0:
				case 1:
					options.add(coordinate);
					break;
				case 3:
				case 101:
					options.add(coordinate);
					googleMap.addPolyline(options);
					options = new PolylineOptions();
					options.color(TripLogViewerUtils.nextRandomColor());
					options.width(3);
					break;
				case 10:
				case 100:
					options.add(coordinate);
					break;
				case 2:
					googleMap.addPolyline(options);
					options = new PolylineOptions();
					options.color(TripLogViewerUtils.nextRandomColor());
					options.width(3);
					options.add(coordinate);
					break;
				default:
					break;
			}

			googleMap.addMarker(marker);
		}

		// Draws the last open segment, which may have no points.
		googleMap.addPolyline(options);
	}

	public void changeDateRangeFilter() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment previous = fragmentManager.findFragmentByTag("trip_log_viewer_date_range_picker");

		// An earlier picker is dismissed so that only one dialog exists under the tag.
		if (previous != null) {
			((TripLogViewerDateRangePicker)previous).dismiss();
		}

		TripLogViewerDateRangePicker dialog = new TripLogViewerDateRangePicker();
		// The picker's onCreate reads getArguments() and stores edits back into it, so it needs a
		// bundle even when that bundle is empty.
		dialog.setArguments(new Bundle());

		dialog.setOnDateRangeChangeListener(this);

		dialog.show(fragmentManager, "trip_log_viewer_date_range_picker");
	}

	public void changeFilter(final GoogleMap googleMap)
	{
		// Dialog positions follow the order of TripLogger.MESSAGES, and mapping translates each
		// event id to its position.
		final String[] items = new String[TripLogger.MESSAGES.length];
		final SparseIntArray mapping = new SparseIntArray(items.length);

		for (int i = 0; i < items.length; i++) {
			int id = TripLogger.MESSAGES[i];
			items[i] = getString(TripLogViewerUtils.eventIdToText(id));
			mapping.put(id, i);
		}

		int[] filterOptions = preferences.getFilter();
		Integer[] selectedItems = new Integer[filterOptions.length];

		for (int i = 0; i < filterOptions.length; i++) {
			// SparseIntArray.get returns 0 for a missing key, so a stored id that is absent from
			// MESSAGES preselects the first item.
			selectedItems[i] = mapping.get(filterOptions[i]);
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

		builder.items(items);
		builder.itemsCallbackMultiChoice(selectedItems, new MaterialDialog.ListCallbackMultiChoice() {
			@Override
			public boolean onSelection(MaterialDialog materialDialog, Integer[] which, CharSequence[] charSequences) {

				int[] filterOptions = new int[which.length];

				for (int i = 0; i < which.length; i++) {
					// This is a reverse lookup: indexOfValue finds the pair whose position equals
					// the chosen index, and keyAt returns its event id. Example: with MESSAGES
					// {0,3,11}, choosing positions 1 and 2 stores filter {3,11}.
					filterOptions[i] = mapping.keyAt(mapping.indexOfValue(which[i]));
				}

				preferences.setFilter(filterOptions);
				reloadData(googleMap);
				return true;
			}

		});
		builder.positiveText(android.R.string.ok);
		builder.show();
	}

	public void zoomToFit(final GoogleMap googleMap, final List<TripLogger.Entry> entries) {

		if (entries == null || entries.isEmpty()) {
			return;
		}

		// A single point would make zero-size bounds, so the camera centres on it at zoom 11
		// instead.
		if (entries.size() == 1) {
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(entries.get(0).latitude, entries.get(0).longitude), 11));
			return;
		}

		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		List<LatLng> locations = CollectionUtils.map(entries, new CollectionUtils.IFunction<TripLogger.Entry, LatLng>() {
			@Override
			public LatLng apply(TripLogger.Entry input) {
				return new LatLng(input.latitude, input.longitude);
			}
		});

		for (LatLng location :locations) {
			boundsBuilder.include(location);
		}

		// Converts 16 dp to pixels for the screen density; at density 2.0 this gives 32 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LatLngBounds bounds = boundsBuilder.build();
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

	}

	public void showLegend() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

		builder.title(R.string.trip_log_viewer_action_sheet_item_legend);
		builder.customView(R.layout.view_trip_viewer_legend, true);
		builder.positiveText(android.R.string.ok);
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Reads the live camera target and zoom; the camera listeners registered in mapReady call
	 * this.
	 */
	public final void saveCameraPosition(){
		preferences.setCenter(googleMap.getCameraPosition().target);
		preferences.setZoom(googleMap.getCameraPosition().zoom);
	}

	public final void showProgress(){
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the spinner shown by showProgress; the pendingTask field is not changed here.
	 */
	public void pendingTaskCompleted(){
		progressBar.setVisibility(View.GONE);
	}
}
