/*
 * A small menu dialog for one alert, offering to change its time or delete it. showPopUp builds a
 * new dialog each call, stores the location, alert and listener, shows the dialog and then wires
 * its two buttons. A button tap first closes the dialog and then calls the listener's
 * onEditNotificationTime or onDelete. Cancelling with back or a tap outside only closes it.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;

public class EditNotificationPopup implements View.OnClickListener, DialogInterface.OnCancelListener
{
	private Dialog dialog;
	private final Context context;
	private IPretripNotificationActionListener listener;
	private PreTripNotification notificationItem;
	private LocationEntity locationEntity;

	public EditNotificationPopup(Context context)
	{
		this.context = context;
	}

	public void showPopUp(LocationEntity locationEntity, PreTripNotification notificationItem,
			IPretripNotificationActionListener listener)
	{
		// Each call creates a new Dialog and overwrites the field without closing any dialog
		// opened earlier.
		this.dialog = new Dialog(this.context, R.style.ThemeDialogCustom);

		this.notificationItem = notificationItem;
		this.locationEntity = locationEntity;
		this.listener = listener;

		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.dialog_pretripnotification_edit_menu);
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.setCancelable(true);

		// Register listeners
		this.dialog.setOnCancelListener(this);

		// show the popup
		this.dialog.show();

		// The buttons come from the content view set above, so they can be looked up once the
		// dialog is shown.
		this.dialog.findViewById(R.id.change_time_button).setOnClickListener(this);
		this.dialog.findViewById(R.id.delete_notification_button).setOnClickListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.dismiss();
	}

	public void dismiss()
	{
		// The field is cleared after closing, so isShowing then returns false and a second dismiss
		// does nothing.
		if ((this.dialog != null) && (this.dialog.isShowing()))
		{
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	public boolean isShowing()
	{
		return this.dialog != null ? this.dialog.isShowing() : false;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// The dialog closes before the id is checked, for either button or any other view. The
		// listener set in showPopUp must be non-null.
		this.dismiss();

		if (id == R.id.change_time_button)
		{
			this.listener.onEditNotificationTime(locationEntity, notificationItem);
		}
		else if (id == R.id.delete_notification_button)
		{
			this.listener.onDelete(this.notificationItem);
		}
	}
}
