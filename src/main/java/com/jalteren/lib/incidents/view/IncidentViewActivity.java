/*
 * Shows the details of one or more map incidents in a pager with a matching icon selector, and
 * lets the user confirm, clear, delete or share the incident on view. onCreate takes the map item
 * from Globals and clears that slot, then initialize fills mapItems, the selector icons and the
 * pager adapter in the same order. A position index therefore names the same incident in all
 * three. setIncident keeps currentIndex and currentIncidentItem in step with the selection and
 * sets the background colour and button states from the record held by LocalIncidentsManager. A
 * 15-second countdown closes the activity unless a click, a selection change or a touch stops it
 * first.
 */
package com.jalteren.lib.incidents.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.incidents.CoalescedIncidentMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentReviewOperation;
import com.jalteren.lib.mapitems.incidents.IncidentState;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentInfo;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.share.Share;
import com.jalteren.lib.share.ShareOnFacebook;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsActivity;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.CountDownProgressBar;
import com.jalteren.lib.view.HorizontalItemsPagingSelector;
import com.jalteren.lib.view.HorizontalItemsSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Activity class for viewing incident details
 */
public class IncidentViewActivity extends AnalyticsActivity
		implements View.OnClickListener, HorizontalItemsSelector.SelectionChangedListener, ViewPager.OnPageChangeListener, View.OnTouchListener

{
	/**
	 * Picks the channel in shareCurrentIncident.
	 */
	private enum ShareAction
	{
		TWITTER, FACEBOOK, MESSAGE, EMAIL
	};

	/**
	 * A severity of 4 or more switches the background to the red colour.
	 */
	private static final int RED_SEVERITY_LEVEL = 4;
	/**
	 * Bundle keys, so the selected page and the stopped countdown survive recreation.
	 */
	private static final String SELECTED_INDEX = "selected_element";
	private static final String PROGRESS_BAR_STATE = "PROGRESS_BAR_STATE";

	private int iconHeight;

	/**
	 * Either a coalesced item holding several incidents or a single IncidentMapItem. It is put
	 * back into Globals in onSaveInstanceState because it is not stored in the bundle.
	 */
	private MapItem mapIncidentItem = null;
	/**
	 * Holds entries in the same order as the selector icons and the pager pages.
	 */
	private List<IncidentMapItem> mapItems = new ArrayList<IncidentMapItem>();
	private IncidentMapItem currentIncidentItem = null;

	private int currentIndex = 0;

	private RelativeLayout parentLayout = null;

	private CountDownProgressBar progBar = null;
	/**
	 * Set only by onTouch. If it is true when the layout pass arrives, the progress bar is hidden
	 * instead of starting.
	 */
	private boolean progBarStopped = false;

	private View shareBar = null;
	private View incidentActionBar = null;
	private View closeShareBar = null;

	private ImageView buttonFacebookShare = null;
	private ImageView buttonTwitterShare = null;
	private ImageView buttonEmailShare = null;
	private ImageView buttonMessageShare = null;

	private View dismissButton;
	private View shareButton;
	private View confirmButton;
	private View allClearButton;
	private View deleteButton;

	private HorizontalItemsPagingSelector incidentSelector;
	private ViewPager incidentDetails;

	/**
	 * Holds the local state of each incident. processIncident reads it to set the buttons, and the
	 * confirm, clear and delete paths write to it.
	 */
	protected LocalIncidentsManager manager;

	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_view_incident);

		parentLayout = (RelativeLayout) findViewById(R.id.incident_view_parent);
		ViewTreeObserver vto = parentLayout.getViewTreeObserver();

		// The progress bar should start after global layout is completed. Let's set up a listener and start the
		// progress bar
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation") // Used just for compatibility
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself because global layout fires many times, and each
				// pass would otherwise restart the countdown.
				parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				if (progBarStopped == false)
				{
					startProgressAnimation();
				}
				else
				{
					findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
				}
			}
		});

		// The Globals slot is read and cleared so a later launch cannot pick up this item. This
		// must happen before initialize, which reads mapIncidentItem.
		mapIncidentItem = Globals.getMapIncidentItem();
		Globals.setMapIncidentItem(null);

		if (savedInstanceState != null)
		{
			// Restored before initialize so that it opens the saved page.
			currentIndex = savedInstanceState.getInt(SELECTED_INDEX, 0);
			progBarStopped = savedInstanceState.getBoolean(PROGRESS_BAR_STATE, false);
		}

		// The manager must exist before initialize, because the coalesced path reaches
		// processIncident, which calls manager.get.
		manager = new LocalIncidentsManager(this);
		
		initialize(); 
	}

	@Override
	public void onClick(View clickedView)
	{
		// Every click stops the countdown so the activity does not close while the user acts.
		// Unlike onTouch, a click does not set progBarStopped.
		progBar.stopProgressBar();

		int viewId = clickedView.getId();

		if (viewId == R.id.incident_view_dismiss_button) // Check if user just dismissing the activity
		{
			finish();
		}
		else if (viewId == R.id.incident_view_confirm_button) // Check if user clicked on Confirm button
		{
			// The local state is saved first. Only user-generated incidents (isUgi) also start a
			// review operation, with true for confirm and false for all clear.
			saveLocalIncident(IncidentState.Confirmed);

			if (currentIncidentItem.getDataItem().isUgi())
			{
				IncidentReviewOperation.initiateNew(true, currentIncidentItem.getDataItem().id, currentIncidentItem.getDataItem().version);
				AnalyticsAssistant.reportAnalyticsAndMarketingEvent(this, AnalyticsEvent.MAP_ALERT_CONFIRM);
			}

			setResult(RESULT_OK);
			finish();
		}
		else if (viewId == R.id.incident_view_all_clear_button) // Check if user clicked on AllClear button
		{
			saveLocalIncident(IncidentState.Cleared);

			if (currentIncidentItem.getDataItem().isUgi())
			{
				IncidentReviewOperation.initiateNew(false, currentIncidentItem.getDataItem().id, currentIncidentItem.getDataItem().version);
				AnalyticsAssistant.reportAnalyticsAndMarketingEvent(this, AnalyticsEvent.MAP_ALERT_ALLCLEAR);
			}

			setResult(RESULT_OK);
			finish();
		}
		else if (viewId == R.id.incident_view_delete_button) // Check if user clicked on the Delete button
		{
			// deleteLocalIncident returns null when no local record exists, so the result then
			// carries no data intent.
			setResult(ActivityRequest.ResponseCode.DELETE_USER_INCIDENT.code(), deleteLocalIncident());
			finish();
		}
		else if (viewId == R.id.share_button_container) // Check if user clicked on the share button
		{
			// Swaps the action bar for the share bar. The null checks guard against findViewById
			// returning null when the layout lacks these views.
			if (incidentActionBar != null && shareBar != null)
			{
				incidentActionBar.setVisibility(View.GONE);
				shareBar.setVisibility(View.VISIBLE);
			}
		}
		else if (viewId == R.id.close_share_bar) // User has clicked the 'X' to get back from share view to normal view
		{
			if (incidentActionBar != null && shareBar != null)
			{
				incidentActionBar.setVisibility(View.VISIBLE);
				shareBar.setVisibility(View.GONE);
			}
		}
		else if (viewId == R.id.twitter_share) // User wants to share the incident on twitter
		{
			shareCurrentIncident(ShareAction.TWITTER);
		}
		else if (viewId == R.id.facebook_share) // User wants to share on facebook
		{
			shareCurrentIncident(ShareAction.FACEBOOK);
		}
		else if (viewId == R.id.message_share) // User wants to send the alert as a message/ Text
		{
			shareCurrentIncident(ShareAction.MESSAGE);
		}
		else if (viewId == R.id.email_share) // Send it in an email
		{
			shareCurrentIncident(ShareAction.EMAIL);
		}
	}

	private void shareCurrentIncident(ShareAction shareBy)
	{
		// Sharing is skipped when a head unit is connected, with an analytics event passed for
		// that blocked case, and when no incident is selected. Facebook uses the instance built in
		// initialize, and the other channels are static Share calls.
		if (Utility.isHeadUnitConnected(getApplicationContext(), AnalyticsEvent.MAP_SHARE_INCIDENTS_BLOCKED) == false && currentIncidentItem != null)
		{
			switch (shareBy)
			{
				case FACEBOOK:
					shareOnFacebook.ShareIncident(currentIncidentItem.getDataItem());
					break;

				case TWITTER:
					Share.ShareOnTwitter(this, currentIncidentItem.getDataItem());
					break;

				case EMAIL:
					Share.ShareOnEmail(this, currentIncidentItem.getDataItem());
					break;

				case MESSAGE:
					Share.ShareOnSMS(this, currentIncidentItem.getDataItem());
					break;
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Disable touch on selector and disable the touch, stop progress for the details view
		incidentSelector.setOnTouchListener(null);
		incidentDetails.setOnTouchListener(null);

		progBar.stopProgressBar();
		// Recorded so a recreated activity hides the bar instead of starting a new countdown.
		progBarStopped = true;

		return true;
	}

	@Override
	public void onHorizontalItemsSelectorSelectionChanged(int index)
	{
		// Keeps the pager on the same index as the selector and stops the countdown.
		setIncident(index);
		incidentDetails.setCurrentItem(index);
		progBar.stopProgressBar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(SELECTED_INDEX, currentIndex);
		outState.putBoolean(PROGRESS_BAR_STATE, progBarStopped);
		// Hands the map item back to Globals so that onCreate reads it again after recreation.
		Globals.setMapIncidentItem(mapIncidentItem);

		super.onSaveInstanceState(outState);
	}

	// Start the progress animation and set the action listener
	protected void startProgressAnimation()
	{
		progBar.setProgressListener(new CountDownProgressBar.IProgressListener()
		{
			@Override
			public void onFinish()
			{
				finish();
			}
		});

		// 15000 ms is 15 seconds. When it ends, onFinish closes the activity without calling
		// setResult.
		progBar.startProgressBar(15000L);
	}

	private void setIncident(int itemPosition)
	{
		// currentIndex is updated before the lookup, so onSaveInstanceState saves this index.
		currentIndex = itemPosition;

		MapItem mapItem = mapItems.get(itemPosition);
		if (mapItem != null)
		{
			IncidentMapItem incidentItem = (IncidentMapItem) mapItem;
			currentIncidentItem = incidentItem;
			int severity = incidentItem.getDataItem().severity;
			// Example: severity 5 is at least 4 and gives the red background, while severity 2
			// gives the normal one.
			setColorForWindow(getColorForSeverity(severity));

			processIncident(incidentItem);
		}
	}

	private void hideConfirmAllClearButtons(boolean bHide)
	{
		// The confirm and clear buttons and their two divider lines always change visibility
		// together.
		int visibility = bHide ? View.GONE : View.VISIBLE;

		confirmButton.setVisibility(visibility);
		findViewById(R.id.vertical_line_0).setVisibility(visibility);
		allClearButton.setVisibility(visibility);
		findViewById(R.id.vertical_line_1).setVisibility(visibility);
	}

	private void showDeleteButton()
	{
		// Replaces confirm and clear with delete and keeps the second divider to set it off.
		confirmButton.setVisibility(View.GONE);
		findViewById(R.id.vertical_line_0).setVisibility(View.GONE);

		allClearButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		findViewById(R.id.vertical_line_1).setVisibility(View.VISIBLE);
	}

	protected void disableClearButton()
	{
		// Dropping the listener as well as disabling the button stops clicks from reaching
		// onClick.
		allClearButton.setOnClickListener(null);
		allClearButton.setEnabled(false);
	}

	protected void disableConfirmButton()
	{
		confirmButton.setOnClickListener(null);
		confirmButton.setEnabled(false);
	}

	private void processIncident(IncidentMapItem incidentItem)
	{
		// Set the status appropriately, based on the incident status
		allClearButton.setEnabled(true);
		confirmButton.setEnabled(true);
		confirmButton.setOnClickListener(this);
		allClearButton.setOnClickListener(this);
		deleteButton.setVisibility(View.GONE);
		hideConfirmAllClearButtons(false);

		LocalIncidentInfo info = manager.get(incidentItem.getId());

		if (info == null)
		{
			// With no local record, confirm and clear are hidden when isTooFar reports the
			// incident's point.
			hideConfirmAllClearButtons(IncidentMapItem.isTooFar(incidentItem.getPoint()));
		}
		else
		{
			// Pending or Reported shows only delete. Confirmed or Cleared keeps both buttons
			// visible but disabled. Default is handled like having no record.
			switch (info.getState())
			{
				case Pending:
				case Reported:
					showDeleteButton();
					break;

				case Confirmed:
				case Cleared:
					disableClearButton();
					disableConfirmButton();
					break;

				case Default:
					hideConfirmAllClearButtons(IncidentMapItem.isTooFar(incidentItem.getPoint()));
					break;

				default:
					JalterenDebug.LogE("Map Incident state in IncidentViewActivity::processIncident is Invalid");
					break;
			}
		}
	}

	private int getColorForSeverity(int severity)
	{
		// Starts from the normal background and replaces it only at the red severity level.
		int Color = getApplicationContext().getResources().getColor(R.color.incident_view_background);

		if (severity >= RED_SEVERITY_LEVEL)
		{
			Color = getApplicationContext().getResources().getColor(R.color.incident_view_red_background);
		}
		return Color;
	}

	private void setColorForWindow(int color)
	{
		View rootView = findViewById(android.R.id.content);

		if (rootView != null)
		{
			// The root becomes transparent and each direct child takes the colour. The cast treats
			// the content view as a ViewGroup.
			rootView.setBackgroundColor(0);

			for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++)
			{
				View nextChild = ((ViewGroup) rootView).getChildAt(i);
				nextChild.setBackgroundColor(color);
			}
		}
	}

	private void initialize()
	{
		// Cleared here, and it stays null until setIncident runs.
		currentIncidentItem = null;

		iconHeight = (int) getApplicationContext().getResources().getDimension(R.dimen.incident_view_incident_icon_height);
		
		dismissButton = findViewById(R.id.incident_view_dismiss_button);
		setViewOnClickListener(dismissButton);

		shareButton = findViewById(R.id.share_button_container);
		setViewOnClickListener(shareButton);

		confirmButton = findViewById(R.id.incident_view_confirm_button);
		setViewOnClickListener(confirmButton);

		allClearButton = findViewById(R.id.incident_view_all_clear_button);
		setViewOnClickListener(allClearButton);		

		deleteButton = findViewById(R.id.incident_view_delete_button);
		setViewOnClickListener(deleteButton);

		shareBar = findViewById(R.id.share_bar);
		incidentActionBar = findViewById(R.id.share_confirm_allclear);
		closeShareBar = findViewById(R.id.close_share_bar);

		// Each view is wired through setViewOnClickListener, which skips any view the layout does
		// not contain.
		setViewOnClickListener(closeShareBar);

		buttonTwitterShare = (ImageView) findViewById(R.id.twitter_share);
		setViewOnClickListener(buttonTwitterShare);

		buttonFacebookShare = (ImageView) findViewById(R.id.facebook_share);
		setViewOnClickListener(buttonFacebookShare);

		buttonMessageShare = (ImageView) findViewById(R.id.message_share);
		setViewOnClickListener(buttonMessageShare);

		buttonEmailShare = (ImageView) findViewById(R.id.email_share);
		setViewOnClickListener(buttonEmailShare);

		progBar = (CountDownProgressBar) findViewById(R.id.progress_bar);

		incidentSelector = (HorizontalItemsPagingSelector) findViewById(R.id.incident_view_selector);
		incidentSelector.setOnSelectionChangedListener(this);

		incidentDetails = (ViewPager) findViewById(R.id.pager);
		incidentDetails.setOnPageChangeListener(this);

		incidentSelector.setOnTouchListener(this);
		incidentDetails.setOnTouchListener(this);

		// Cleared so that a second run does not append duplicate entries.
		mapItems.clear();

		// Built before any click, because the Facebook branch of shareCurrentIncident uses it.
		shareOnFacebook = new ShareOnFacebook(getApplicationContext(), null);

		if (mapIncidentItem != null)
		{
			// An exact class test, so a subclass of CoalescedIncidentMapItem does not take this
			// branch.
			if (((Object) mapIncidentItem).getClass() == CoalescedIncidentMapItem.class)
			{
				convertCoalescedMapItem((CoalescedIncidentMapItem) mapIncidentItem);
			}
			else if (mapIncidentItem instanceof IncidentMapItem)
			{
				// this is dealing with Non coalesced incidents.. expecting only 1 incident with the map item ....
				IncidentMapItem mapItem = (IncidentMapItem) mapIncidentItem;
				// The single-incident path adds one icon, one list entry and one page.
				incidentSelector.create(mapItem.getMinimizedIncidentDrawableId(), mapItem.getPagingIncidentDrawableId(), iconHeight, iconHeight);
				mapItems.add(mapItem);

				incidentDetails.setAdapter(new IncidentFragmentAdapter(getSupportFragmentManager(), mapItem.getDataItem()));
			}

			// Applied after the adapter is set so the pager and selector open on the saved index,
			// which is 0 on a fresh start.
			incidentDetails.setCurrentItem(currentIndex, true);
			incidentSelector.select(currentIndex);
		}
	}

	private void setViewOnClickListener(View view)
	{
		if (view != null)
		{
			view.setOnClickListener(this);
		}
	}

	/**
	 * conver the coalesed mapItem into the mapItems arraylist - this will eventually get all the mapItems in the coalesced map item into the arraylist
	 * 
	 * @param mapItem
	 */
	private void convertCoalescedMapItem(CoalescedIncidentMapItem mapItem)
	{
		ArrayList<IncidentObject> incidents = new ArrayList<IncidentObject>();
		List<MapItem> list = mapItem.getAll();

		for (MapItem item : list)
		{
			// Each child is cast, so every child is expected to be an IncidentMapItem.
			mapItems.add((IncidentMapItem) item);
		}

		// The sort runs before the icons and the incident list are built, so the selector, the
		// pager and mapItems all share one order.
		Collections.sort(mapItems, new CoalescedIncidentComparator());

		for (IncidentMapItem item : mapItems)
		{
			incidentSelector.create(item.getMinimizedIncidentDrawableId(), item.getPagingIncidentDrawableId(), iconHeight, iconHeight);
			incidents.add(item.getDataItem());
		}

		incidentDetails.setAdapter(new IncidentFragmentAdapter(getSupportFragmentManager(), incidents));
		// Applies the colour and button states for the page shown first.
		setIncident(currentIndex);
	}

	/**
	 * Saves local incident with the given state.
	 * 
	 * @param state state to save the incident as.
	 */
	private final void saveLocalIncident(IncidentState state)
	{
		// When a record already exists, only its state changes. A new record also copies the id,
		// type, position and expiration from the current item.
		int id = currentIncidentItem.getId();

		LocalIncidentInfo info = manager.get(id);

		if (info == null)
		{
			info = new LocalIncidentInfo();

			info.setId(id);
			info.setState(state);
			info.setIncidentType(currentIncidentItem.getType());
			info.setLatitude(currentIncidentItem.getDataItem().latitude);
			info.setLongitude(currentIncidentItem.getDataItem().longitude);
			info.setExpirationTime(currentIncidentItem.getEndTimeInMilliseconds());
		}
		else
		{
			info.setState(state);
		}

		// Set in both cases, using the reported time, then the start time, then the current time.
		info.setReportedTime(getReportedTimeStamp(currentIncidentItem.getDataItem()));

		manager.save(info);
	}

	/**
	 * Marks local incident as deleted.
	 * 
	 * @return intent object with incident marked as deleted.
	 */
	private final Intent deleteLocalIncident()
	{
		LocalIncidentInfo info = manager.get(currentIncidentItem.getId());

		// When there is no local record, no state changes and the caller gets no intent.
		if (info == null)
		{
			return null;
		}

		IncidentState updateState = info.getState();

		// If incident is pending - just mark incident for deletion, otherwise mark it as deleted.
		if (updateState == IncidentState.Pending)
		{
			updateState = IncidentState.DeletePending;
		}
		else if (updateState == IncidentState.Reported)
		{
			updateState = IncidentState.Deleted;
		}

		saveLocalIncident(updateState);

		Intent incident = new Intent();
		// The caller receives the incident under IntentFactory.INCIDENT_OBJECT.
		incident.putExtra(IntentFactory.INCIDENT_OBJECT, currentIncidentItem.getDataItem());

		return incident;
	}

	private long getReportedTimeStamp(IncidentObject incidentObject)
	{
		// Uses the same fallback to startTime as
		// IncidentDisplayHelper.getReportedTimeDifferenceMinutes.
		String strReporttedTime = incidentObject.reportedTime;

		if (TextUtils.isEmpty(strReporttedTime))
		{
			strReporttedTime = incidentObject.startTime;
		}

		try
		{
			Date incidentTime = DateUtils.DateFromISOString(strReporttedTime);
			return incidentTime.getTime();

		}
		catch (IllegalArgumentException e)
		{
			// An unparseable time yields the current time rather than a marker value.
			return new Date().getTime();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// no implementation required.
	}

	@Override
	public void onPageSelected(int itemPosition)
	{
		// On a swipe, the selector is moved to match, the current incident is updated and the
		// countdown is stopped.
		incidentSelector.select(itemPosition);
		setIncident(itemPosition);
		progBar.stopProgressBar();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// no implementation required.
	}

	/**
	 * Share on facebook - handles all the post on facebook
	 */
	ShareOnFacebook shareOnFacebook;

}
