/*
 * Lets the user pick one saved place from a list that is built after a server-synced location
 * fetch. showPopUp shows a DialogHelper dialog and asks LocationsManagerAdapter for locations,
 * with this object as the callback. The list dialog is created only in onLocationsReceived, which
 * collects home, then work, then the fetched locations, and drops the entity to ignore. It then
 * either shows a toast saying there are no saved places or shows the list. A row tap dismisses the
 * dialog and hands the tapped entity to the listener; onError shows a dialog chosen by the status
 * instead.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PickPlacePopup implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener,
        LocationUtils.LocationRequestCallback {

    /**
     * Replaced on every showPopUp and used in onItemClick without a null check.
     */
    private IPickLocationListener iPickLocationListener;
    protected Dialog dialog;
    protected final Context context;
    /**
     * One adapter per popup; its list is cleared and rebuilt on each fetch result.
     */
    private LocationsAdapter adapter = new LocationsAdapter();
    /**
     * Assigned only when the list dialog is built, before the adapter is attached, so getView
     * always finds it set.
     */
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Kept across calls: the one-argument showPopUp does not reset it, so an ignore entity passed
     * earlier still applies.
     */
    private LocationEntity entityToIgnore;

    public PickPlacePopup(Context activity) {
        context = activity;
    }

    public void showPopUp(IPickLocationListener iPickLocationListener, LocationEntity entityToIgnore) {
        this.entityToIgnore = entityToIgnore;
        showPopUp(iPickLocationListener);
    }

    public void showPopUp(IPickLocationListener iPickLocationListener) {
        this.iPickLocationListener = iPickLocationListener;
        DialogHelper.showDialog(context, 1);
        LocationsManagerAdapter.getInstance(context).requestLocationsServerSynched(this);
    }

    // region - Events

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dismiss();
    }

    // endregion

    /**
     * Dismiss the dialog
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return (dialog != null) ? dialog.isShowing() : false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The item is read after dismiss, which works because dismiss touches only the dialog and
        // not the adapter's list.
        iPickLocationListener.onPickLocation(adapter.getItem(position));
    }

    public interface IPickLocationListener {
        void onPickLocation(LocationEntity location);
    }

    class LocationsAdapter extends BaseAdapter {
        ArrayList<LocationEntity> locationsList = new ArrayList<LocationEntity>();

        @Override
        public int getCount() {
            return locationsList.size();
        }

        @Override
        public LocationEntity getItem(int position) {
            return locationsList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the row id, since the entities are not asked for an id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                // A recycled convertView is reused as it is, so only the title text is rewritten
                // for each position.
                rowView = inflater.inflate(R.layout.list_view_pick_location_row, null);
            }
            TextView title = (TextView) rowView.findViewById(R.id.list_view_location_title);
            LocationEntity entity = getItem(position);
            title.setText(entity.getLocationName());
            return rowView;
        }

    }

    @Override
    public void onLocationsReceived(List<LocationEntity> locations) {
        DialogHelper.dismissDialog();
        adapter.locationsList.clear();
        // The order is home, then work, then the fetched locations; fetched entries that repeat
        // home or work are not merged with them.
        if (LocationsManagerAdapter.getInstance(context).getHomeLocationEntity() != null) {
            adapter.locationsList.add(LocationsManagerAdapter.getInstance(context).getHomeLocationEntity());
        }
        if (LocationsManagerAdapter.getInstance(context).getWorkLocationEntity() != null) {
            adapter.locationsList.add(LocationsManagerAdapter.getInstance(context).getWorkLocationEntity());
        }
        if (locations != null && !locations.isEmpty()) {
            adapter.locationsList.addAll(locations);
        }
        // Runs before the empty check, so a list that held only the ignored place counts as empty
        // and the toast is shown instead of the dialog.
        removeEntityFromList();
        if (adapter.locationsList.isEmpty()) {
            Toast.makeText(context, R.string.no_saved_places_message, Toast.LENGTH_LONG).show();
        } else {
            dialog = new Dialog(context, R.style.ThemeDialogCustom);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_select_from_existing_place);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            dialog.show();
            listView = (ListView)dialog.findViewById(R.id.locations_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

    }

    @Override
    public void onError(List<LocationEntity> locations, CsStatus status) {
        DialogHelper.dismissDialog();
        // The DialogHelper dialog opened in showPopUp is closed first, then a dialog chosen by the
        // status's csReason is shown; the locations passed in are ignored.
        DialogHelper.showDialogForCsReason(context, status.csReason);

    }

    private void removeEntityFromList() {

        if (entityToIgnore != null) {

            for (LocationEntity locationEntity : adapter.locationsList) {

                // Matches on location id, not on the object, so a copy of the entity still
                // matches; for example, ignoring id 7 removes only the first entry whose id is 7.
                if (locationEntity.getLocationId() == entityToIgnore.getLocationId()) {

                    adapter.locationsList.remove(locationEntity);
                    // The break is required because removing from the list inside a for-each and
                    // then continuing would throw ConcurrentModificationException; it also means
                    // only the first match is removed.
                    break;
                }
            }
        }
    }
}
