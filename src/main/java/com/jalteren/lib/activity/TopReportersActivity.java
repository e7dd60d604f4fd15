/*
 * Shows a paged leaderboard of contributors and, for a registered user, their own summary (name,
 * email, report count, rank). On resume, showStatistics either asks for the user summary or loads
 * the top page. The summary reply picks a start rank around the user and calls showScoreCard,
 * which clears the list and starts a contributors request. Both requests share one XmlHandler,
 * which fills mContributorList and sets userRanking, mIncidentsSubmitted and currentRank while
 * parsing. The weak-reference handlers then call back to bind a fresh ContributorAdapter. Tab and
 * arrow clicks change currentRank and reload, and the state is kept in the Bundle across
 * recreation.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsCustomOperation;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.DefaultJalterenXmlParser;
import com.jalteren.lib.connectedservices.entities.ContributorObject;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.AuthReminderControl;
import com.jalteren.lib.view.burgermenu.BurgerMenu;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Listens for the auth reminder's buttons and for clicks on the two tabs and the two paging
 * arrows, all routed through onClick by view id.
 */
public class TopReportersActivity extends AppBarActivity implements AuthReminderControl.IAuthReminderListener, View.OnClickListener {
	protected final static String CURRENT_RANK_BUNDLE_KEY = "currentRank";
	protected final static String USER_RANK_BUNDLE_KEY = "userRank";
	protected final static String CURRENT_SELECTED_BUNDLE_KEY = "currentlySelectedTab";
	protected final static String CONTRIBUTORS_BUNDLE_KEY = "contributors";
	protected final static String INCIDENTS_COUNT_BUNDLE_KEY = "incidentsSubmitted";
	protected final static String CURRENT_OPEN_BURGER_MENU_KEY = "isBurgerMenuOpen";
	
    private AuthReminderControl reminderControl;
    private View detailControl;
    
    private TextView textDisplayName;
    private TextView textViewNumReported;
    private TextView textViewRanking;
    private TextView emptyMessageView;
    
    private ProgressBar progressBar;
    
    
    private View buttonUp;
    private View buttonDown;

    private LayoutInflater inflater;
    
    private View radioTop;
    private View radioUser;
    
    /**
     * Report count is kept as the raw string from the summary reply and shown as is; an empty
     * value means the summary has not been loaded yet.
     */
    private String mIncidentsSubmitted;

    // declare the list view
    private ListView contributorListView;

    /**
     * Shared by the parser (appends rows), the adapter (reads rows by position) and showScoreCard
     * (clears it), so all of them see the current page.
     */
    List<ContributorObject> mContributorList = new ArrayList<ContributorObject>();
    /**
     * Reused for every page load; showScoreCard overwrites its count and startrank parameters each
     * time.
     */
    private CsRequest mContributorsTopRequest = new CsRequest(CsRequest.Type.ContributorsTop, Globals.getCurrentLongitudeInt());
    private CsRequest mSummaryRequest = new CsRequest(CsRequest.Type.UserSummary, Globals.getCurrentLongitudeInt());
    /**
     * One parser instance serves both the summary and the contributors operations, so the fields
     * it writes are shared by both.
     */
    private XmlHandler mXmlHandler = new XmlHandler();

    private GetContibutorsOperationHandler getContibutorsOperationHandler;
    private CsCustomOperation contributorsTopOperation;
    private UserSummaryOperationHandler userSummaryOperationHandler;
    
    private UserOperationsHandler updateCominutyNameHandler;

    /**
     * Rank of the first row of the page in view, sent as "startrank"; 0 means the top of the
     * board.
     */
    private int currentRank = 0;
    /**
     * Starts at 0, and any value of 0 or less is treated everywhere as "user has no valid rank".
     */
    private int userRanking;
    
	/**
	 * Rows per request, also used to centre the page on the user and to decide when the up arrow
	 * is enabled.
	 */
	protected static int RANKING_PAGE_SIZE = 20;
	private BurgerMenu burgerMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs, and appBar is only used after
		// that call returns.
		setContentView(R.layout.content_top_reporters_activity);
		super.onCreate(savedInstanceState);
		
		appBar.setHeaderText(R.string.community_title);
		
	    reminderControl = (AuthReminderControl) findViewById(R.id.auth_remainder_container);
	    detailControl = findViewById(R.id.details_container);
	    
	    textDisplayName = (TextView)findViewById((R.id.community_display_name));
	    
	    progressBar = (ProgressBar)findViewById(R.id.loading_progress_bar);
	    
	    radioTop = findViewById(R.id.radioTop);
	    radioUser = findViewById(R.id.radioUser);
	    radioTop.setOnClickListener(this);
	    radioUser.setOnClickListener(this);
	    
	    buttonUp = findViewById(R.id.button_up);
	    buttonUp.setOnClickListener(this);
	    
	    buttonDown = findViewById(R.id.button_down);
	    buttonDown.setOnClickListener(this);
        
        inflater = LayoutInflater.from(this);
    	contributorListView = (ListView) findViewById(R.id.reporters_list_view);

    	textViewNumReported = (TextView)findViewById(R.id.user_reports_count);
    	textViewRanking = (TextView)findViewById(R.id.user_rank);
    	
    	emptyMessageView = (TextView)findViewById(R.id.empty_message);
    	// The ListView shows this view whenever its adapter is null or empty; other methods change
    	// its text to explain why the list is empty.
    	contributorListView.setEmptyView(emptyMessageView);

        updateCominutyNameHandler = new UserOperationsHandler(this);
    	userSummaryOperationHandler = new UserSummaryOperationHandler(this);
        getContibutorsOperationHandler = new GetContibutorsOperationHandler(this);
        
        AnalyticsAssistant.reportEventWithinSession(this, AnalyticsEvent.PROFILE_LOADED);
        
        burgerMenu = (BurgerMenu)findViewById(R.id.burger_menu);
        
        Utility.DeviceOrientation = getResources().getConfiguration().orientation;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Runs on every resume, so returning from account creation or the name editor refreshes
	    // what is shown and may start a request.
	    showStatistics();
	    appBar.setCurrentMode(AppBar.Mode.Profile);
	    burgerMenu.setSelectedItem(BurgerMenu.BurgerMenuItemType.LEADERBOARD);
	}
	
    @Override
    public void onBurgerMenuIconClicked(View v) {
    	burgerMenu.toggle();
    }
	
    /**
     * Snapshot current state so it can be restored when the activity
     * is destroyed and recreated, e.g. on rotation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
    	// Rows, page start, user rank and report count are saved together so that
    	// onRestoreInstanceState can rebuild the screen without the network.
    	if (this.mContributorList != null) {
        	ContributorObject[] arrayObjects = new ContributorObject[this.mContributorList.size()];
        	this.mContributorList.toArray(arrayObjects);
    		outState.putParcelableArray(CONTRIBUTORS_BUNDLE_KEY, arrayObjects); 
    		outState.putInt(CURRENT_RANK_BUNDLE_KEY, this.currentRank);
    		outState.putInt(USER_RANK_BUNDLE_KEY, this.userRanking);
    		outState.putString(INCIDENTS_COUNT_BUNDLE_KEY, this.mIncidentsSubmitted);
    	}
    	
    	
    	
    	// Only the top tab's state is stored; on restore the user tab is set to its opposite.
    	boolean selectedRadio = radioTop.isSelected();
    	
    	outState.putBoolean(CURRENT_SELECTED_BUNDLE_KEY, selectedRadio);
    	
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Restores instance state in case things were destroyed on rotation
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	this.currentRank = savedInstanceState.getInt(CURRENT_RANK_BUNDLE_KEY, 0); 
    	// Defaults to -1 when the key is missing, which later reads as "no valid rank".
    	this.userRanking =  savedInstanceState.getInt(USER_RANK_BUNDLE_KEY, -1); //userRank
    	this.mIncidentsSubmitted = savedInstanceState.getString(INCIDENTS_COUNT_BUNDLE_KEY);
    	
    	boolean selected = savedInstanceState.getBoolean(CURRENT_SELECTED_BUNDLE_KEY, false);
       	radioTop.setSelected(selected);
    	radioUser.setSelected(!selected);
    	
    	
    	Parcelable[] array = savedInstanceState.getParcelableArray(CONTRIBUTORS_BUNDLE_KEY);
		if (array != null && array instanceof ContributorObject[]) {
	    	array = (ContributorObject[])array;
	    	
	    	
	    	// Restored rows are appended to the list created for the new instance.
	    	for (ContributorObject current: (ContributorObject[])array) {
	    		this.mContributorList.add(current);
	    	}
    	}
		
    	// With the user tab selected and no valid rank, the empty view explains the reason: "no
    	// score" for a registered user, otherwise the registration message.
    	if (this.userRanking <= 0 && selected == false) {
			// Show user empty message if user score is not valid
			contributorListView.setAdapter(null);
    		emptyMessageView.setText(
        			UserPreferences.isUserRegistered()?
        					R.string.top_reporters_no_score :
        					R.string.toast_not_registration_error_message);
		}
		else if (this.mContributorList != null && this.mContributorList.isEmpty() == false) {
	    	this.contributorListView.setAdapter(new ContributorAdapter());
    	}
		else
		{
			showScoreCard();
		}
    }
	
    
	@Override
	public void onReminderCancel() {
	    this.reminderControl.setVisibility(View.GONE);
	}

	@Override
	public void onReminderProceed() {
 		// The account flow starts only when Utility.isHeadUnitConnected returns false.
 		if (!Utility.isHeadUnitConnected(this, AnalyticsEvent.PROFILEAUTHORIZEREMINDER_BLOCKED)) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PROFILEAUTHORIZEREMINDER_CONFIRMED);
            IntentFactory.sendCreateAccountIntent(this);
        }
	}
	
	@Override
	public void onAppBarCustomIconClicked() {
		if (UserPreferences.isUserRegistered() == true) {
    	    //Report Profile Edit load.
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PROFILE_EDIT);
			IntentFactory.launchCommunityNameIntent(this);
		}
		else {
			IntentFactory.sendCreateAccountIntent(this);
		}
	}
	
	
	@Override
	public void onAppBarBackClicked() {
	    onBackPressed();
	}
	
	@Override
    public void onBackPressed() {
        finish();
	}

	/**
	 * Each branch adjusts currentRank and then falls through to showScoreCard; the only early
	 * exits are the no-rank user tab and the up arrow at the top.
	 */
	@Override
    public void onClick(View view) {		
		int id = view.getId();
		
		if (id == R.id.radioTop) {
			// The top tab always restarts from rank 0.
			this.currentRank = 0;
			radioUser.setSelected(false);
			radioTop.setSelected(true);
		} 
		else if (id == R.id.radioUser) {
			radioUser.setSelected(true);
			radioTop.setSelected(false);
			
			
			if (this.userRanking <= 0) {
				// Show user empty message if user score is not valid
				contributorListView.setAdapter(null);
	    		emptyMessageView.setText(
	        			UserPreferences.isUserRegistered()?
	        					R.string.top_reporters_no_score :
	        					R.string.toast_not_registration_error_message);
	    		
		        return;
			}
			else {
				// Centres the user's row in the page: rank 57 gives start 57 - 10 = 47, while any
				// rank up to 20 starts at 0.
				this.currentRank = this.userRanking > TopReportersActivity.RANKING_PAGE_SIZE ? 
							this.userRanking - TopReportersActivity.RANKING_PAGE_SIZE / 2 : 0;
			}
		} 
		else if (id == R.id.button_down) {
			// Down adds one page with no upper bound here, and both arrows are locked until the
			// re-enable timer fires.
			this.currentRank += TopReportersActivity.RANKING_PAGE_SIZE;
			enableButtons(false);
		} 
		else if (id == R.id.button_up) {
			if (this.currentRank <= 0) {
				return;
			}
			// Up moves back one page and clamps at 0: a start of 47 becomes 27, and a start of 15
			// becomes 0.
			this.currentRank = this.currentRank - TopReportersActivity.RANKING_PAGE_SIZE > 0 ? 
					this.currentRank - TopReportersActivity.RANKING_PAGE_SIZE : 0;
			
			enableButtons(false);
		}
		
		showScoreCard();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // result of the community name edit screen
	    if (requestCode == EditTextActivity.REQUEST_CODE) { 
	        if (resultCode == RESULT_OK) {
	            updateCommunityName(Utility.generateValidCommunityName(data.getStringExtra("edit_text_value")));
                //Report Profile Saved
                AnalyticsAssistant.reportEvent(AnalyticsEvent.PROFILE_SAVED);
	        }
	    }
	}

	
	
	/**
	 * Disabling both arrows also schedules operationComplete on buttonDown 3000 ms later.
	 */
	public void enableButtons(boolean enable) {
		this.buttonDown.setEnabled(enable);
		this.buttonUp.setEnabled(enable);
		
		if (!enable) {
			// Any pending re-enable is removed first, so repeated clicks restart the 3-second
			// timer instead of stacking several runs.
			this.buttonDown.removeCallbacks(this.operationComplete);
			this.buttonDown.postDelayed(this.operationComplete, (long)3000);
		}
	}
	
	private final Runnable operationComplete = new Runnable() {
		@Override
		public void run() {
			enableButtons( true);
		}
	};
	

	protected void showStatistics() {
        // If user is not registered, hide the profile summary info.
        
        final boolean isUserRegistered = UserPreferences.isUserRegistered();
        
        if (isUserRegistered) {
        	this.radioUser.setEnabled(true);
            this.reminderControl.setVisibility(View.GONE);
            this.detailControl.setVisibility(View.VISIBLE);
            this.textDisplayName.setText(UserPreferences.getCommunityName());

            TextView textEmail = (TextView)findViewById((R.id.user_email));
            textEmail.setText(UserPreferences.getEmail());

	        // The summary is fetched only when neither a rank nor a count is already held, so
	        // values restored after rotation skip the request.
	        if (this.userRanking <= 0 && TextUtils.isEmpty(mIncidentsSubmitted) == true) {
	        	// On success the summary reply leads to onUseSummaryResponse, which goes on to
	        	// load the page around the user.
	        	new CsCustomOperation(userSummaryOperationHandler,mXmlHandler).execute(mSummaryRequest);
	        } else {
                textViewNumReported.setText(mIncidentsSubmitted);
                if (this.userRanking > 0) {
                	textViewRanking.setText(String.valueOf(this.userRanking));
                }
            	
            	this.progressBar.setVisibility(View.GONE);		
	        }
		} else {
            this.reminderControl.setVisibility(View.VISIBLE);
            this.reminderControl.hideButtonNotNow();
            this.reminderControl.setEventListener(this);
            this.detailControl.setVisibility(View.GONE);
            
            // For an unregistered user the top page loads only at start rank 0 or less; a restored
            // page further down just hides the spinner.
            if (this.currentRank <= 0) {
	            radioUser.setSelected(false);
				radioTop.setSelected(true);
				showScoreCard();
			}
            else {
            	this.progressBar.setVisibility(View.GONE);		
            }
            
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PROFILEAUTHORIZEREMINDER_LOADED);
		}
	}
	
	private void showScoreCard() {
		// The adapter is detached before the list is cleared, so the ListView never reads rows
		// from a list that was just emptied.
		contributorListView.setAdapter(null);
		mContributorList.clear();
		mContributorsTopRequest.setParameter("count", TopReportersActivity.RANKING_PAGE_SIZE);
		mContributorsTopRequest.setParameter("startrank", this.currentRank);
		
		// A contributors operation that is still running is cancelled before the next one starts,
		// since both would parse into the same list.
		if (this.contributorsTopOperation != null && !this.contributorsTopOperation.isComplete()) {
			this.contributorsTopOperation.cancel(true);
		}
		
		this.contributorsTopOperation = new CsCustomOperation(getContibutorsOperationHandler, mXmlHandler);
    	this.contributorsTopOperation.execute(mContributorsTopRequest);
    	
    	progressBar.setVisibility(View.VISIBLE);
	}
	
	private void updateCommunityName(String name) {
		CsRequest request = new CsRequest(CsRequest.Type.UserUpdate, Globals.getCurrentLongitudeInt());
		request.setParameter("displayname", name);
		
		// Dialog id 1 is dismissed by UserOperationsHandler when the update reply arrives.
		DialogHelper.showDialog(this, 1);
		
		// The event carries no name, so the handler keeps it and applies it only if the update
		// succeeds.
		this.updateCominutyNameHandler.setNewName(name);
		
        new CsQuickOperation(getApplicationContext(), this.updateCominutyNameHandler).execute(request);
	}
	
	/**
	 * Renames only the first loaded row whose ranking equals the user's rank, then refreshes the
	 * adapter if one is bound.
	 */
	private void updateListWithNewDisplayName(String newDisplayName) {
        int currentRank = this.userRanking;
        if (mContributorList != null)
        {
            for (ContributorObject contribObj : mContributorList)
            {
                if (contribObj.ranking == currentRank)
                {
                    contribObj.displayName = newDisplayName;
                    
                    ContributorAdapter conAdaptor = (ContributorAdapter) this.contributorListView.getAdapter();
                    if (conAdaptor != null) {
                        conAdaptor.notifyDataSetChanged();
                    }
                    
                    break;
                }
            }
        }
	}
	
	private void onTopContibutorsResponse(boolean success) {
		
		
		this.progressBar.setVisibility(View.GONE);
		// Up is enabled only when the start is at least one page: a start of 20 enables it, a
		// start of 10 leaves it disabled.
		this.buttonUp.setEnabled(this.currentRank >= TopReportersActivity.RANKING_PAGE_SIZE);
		if (!success) {
			Toast.makeText(this, R.string.toast_unable_to_load_reporters, Toast.LENGTH_LONG).show();
		} else {
			this.contributorListView.setAdapter(new ContributorAdapter());	
			
			// Row index of the user within the page: rank 57 with start 47 selects row 10,
			// assuming rows run consecutively from currentRank.
			final int modRank = this.userRanking - this.currentRank;
			
			// The list scrolls to the user only on the user tab and only when that index falls
			// inside this page (0 to 19).
			if (radioUser.isSelected() && modRank >= 0 && modRank < TopReportersActivity.RANKING_PAGE_SIZE) {
				this.contributorListView.setSelection(modRank);
			}
		}
		
	}
	
	/**
	 * By the time this runs, XmlHandler has already set mIncidentsSubmitted, userRanking and
	 * possibly the stored community name.
	 */
	private void onUseSummaryResponse() {
		// show the user summary parsed from the server response
		textViewNumReported.setText(mIncidentsSubmitted);
		textDisplayName.setText(UserPreferences.getCommunityName());
    	radioUser.setSelected(true);
		radioTop.setSelected(false);
		
    	if (this.userRanking > 0) {
        	textViewRanking.setText(String.valueOf(this.userRanking));
        	// Same centring rule as the user tab in onClick, then the page around the user is
        	// requested.
        	this.currentRank = this.userRanking > TopReportersActivity.RANKING_PAGE_SIZE ? 
        			this.userRanking - TopReportersActivity.RANKING_PAGE_SIZE / 2 : 0;
        	
    		showScoreCard();
        } else {
        	// Show user empty message if user score is not valid
        	contributorListView.setAdapter(null);
    		// No registration check here, because only showStatistics' registered branch requests
    		// the summary.
    		emptyMessageView.setText(R.string.top_reporters_no_score);
            progressBar.setVisibility(View.GONE);
        }
	}
		
	/**
	 * Holds the activity weakly, so a reply that arrives after the activity is gone finds a null
	 * reference and is dropped.
	 */
	static final class GetContibutorsOperationHandler extends CsQuickOperation.WeakReferenceQuickOpHandler<TopReportersActivity> {
		public GetContibutorsOperationHandler(TopReportersActivity reference) {
			super(reference);
		}
		
		@Override
		public void onResponse(CsEvent csEvent, String rawReponse) {
			TopReportersActivity callback = dispatcher.get();
			if (callback != null) {
				callback.onTopContibutorsResponse(csEvent.EventStatus == CsEvent.Status.Success);
			}
		}
	}
	
	
	static final class UserSummaryOperationHandler extends CsQuickOperation.WeakReferenceQuickOpHandler<TopReportersActivity> {
		public UserSummaryOperationHandler(TopReportersActivity reference) {
			super(reference);
		}

		@Override
		public void onResponse(CsEvent csEvent, String rawReponse) {
			TopReportersActivity callback = dispatcher.get();
			if (callback != null) {
				if (csEvent.EventStatus == CsEvent.Status.Success) {
					callback.onUseSummaryResponse();
				} else {
					callback.progressBar.setVisibility(View.GONE);
					Toast.makeText(callback, R.string.toast_unable_to_load_reporters, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	
	/**
	 * Receives the result of the display-name update started by updateCommunityName, using the
	 * name stored through setNewName.
	 */
	static final class UserOperationsHandler extends CsEvent.WeakReferenceEventHandler<TopReportersActivity> {
		String name;
		public UserOperationsHandler(TopReportersActivity reference) {
			super(reference);
		}

		public void setNewName(String newName) {
			name = newName;
		}
		@Override
		public void onCsEvent(CsEvent csEvent) {
			TopReportersActivity callback = getDispatcher();
			if (callback != null)
	        {
	            // The progress dialog is closed whether the update succeeded or failed.
	            DialogHelper.dismissDialog(1);
	            
	            if (csEvent.EventStatus == CsEvent.Status.Success)
	            {
	                UserPreferences.setCommunityName(name);
	                callback.textDisplayName.setText(name);
	                callback.updateListWithNewDisplayName(name);
	            }
	            else
	            {
	                Toast.makeText(callback, R.string.csreason_display_name_set_error, Toast.LENGTH_SHORT).show();
	            }
	        }
		}
	}
	
	
	
	/**
	 * An inner class, so while parsing it writes straight into the activity's list and rank
	 * fields.
	 */
	private class XmlHandler extends DefaultJalterenXmlParser {

		private static final String ELEM_CONTRIBUTOR = "Contributor";
		private static final String ELEM_INCIDENTS = "Incidents";

		private static final String QNAME_DISPLAY_NAME = "displayName";
		private static final String QNAME_TRUST_LEVEL = "trustLevel";
		private static final String QNAME_SUBMISSIONS = "submissions";
		private static final String QNAME_RANKING = "ranking";

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes)
		throws SAXException {
			super.startElement(uri, localName, name, attributes);

			if (localName.equals(ELEM_CONTRIBUTOR)) {
				ContributorObject contribObj = new ContributorObject();
				contribObj.displayName = attributes.getValue(QNAME_DISPLAY_NAME);
				contribObj.trustLevel = attributes.getValue(QNAME_TRUST_LEVEL);
				// Integer.parseInt throws NumberFormatException when the submissions or ranking
				// attribute is missing or not numeric.
				contribObj.submissions = Integer.parseInt(attributes.getValue(QNAME_SUBMISSIONS));
				contribObj.ranking = Integer.parseInt(attributes.getValue(QNAME_RANKING));
				mContributorList.add(contribObj);
			} else if (localName.equals(ELEM_INCIDENTS)) {
				
				// check to make sure the name is up-to-date (it could have changed on the cloud service)
				String currentName = UserPreferences.getCommunityName();
				// Incidents attributes are read by position: index 0 is the user's name, index 2
				// the report count and index 3 the rank, so their order in the reply matters.
				String nameFromServer = attributes.getValue(0);
				if (!currentName.equals(nameFromServer)) {
					UserPreferences.setCommunityName(nameFromServer);
				}
				
				mIncidentsSubmitted = attributes.getValue(2);
				String userRank = attributes.getValue(3);
				// A rank is taken only when it is all digits; for example "-1" is ignored, and the
				// previous userRanking is kept.
				if (!TextUtils.isEmpty(userRank) && TextUtils.isDigitsOnly(userRank)) {
					TopReportersActivity.this.userRanking = Integer.parseInt(userRank);
				}				
			}
		}

		@Override
		public void endDocument() {
			// set the current page to be the first element in the list
		    if (mContributorList.size() > 0) 
		    {
		        // Paging follows the ranks actually returned: if the first row has ranking 48,
		        // currentRank becomes 48 and the next down press asks for 68.
		        currentRank = mContributorList.get(0).ranking;
		    }
		}

		@Override
		public String toString() {
			return "";
		}
	}


	private class ContributorAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder;
			// Rows are recycled; a new row stores its text views in a ViewHolder tag, so later
			// reuse skips findViewById.
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.list_view_top_reporters_row, null);
				holder = new ViewHolder();
				holder.ContributorRowText = (TextView) rowView.findViewById(R.id.contributor_name);
				holder.ContributorCountText = (TextView) rowView.findViewById(R.id.rank_number);
				rowView.setTag(holder);
			}
			else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			ContributorObject contributor = mContributorList.get(position);
			
	    	holder.ContributorRowText.setText(contributor.displayName);
	    	holder.ContributorCountText.setText(String.format("%d.", contributor.ranking));
	    	
	    	// The user's own row shows the locally stored community name and is highlighted; every
	    	// other row has its background cleared, since a recycled view may carry the highlight.
	    	if (contributor.ranking == userRanking) {
	    		holder.ContributorRowText.setText(UserPreferences.getCommunityName());
	    		rowView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_background_transition_holo_dark));
	    	}
	    	else {
	        	rowView.setBackgroundDrawable(null);
	    	}

			return rowView;
		}

		@Override
		public int getCount() {
			return mContributorList.size();
		}

		@Override
		public ContributorObject getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return (position >= 0 && position < TopReportersActivity.this.mContributorList.size()) 
					? mContributorList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}


	private class ViewHolder {
		TextView ContributorCountText;
		TextView ContributorRowText;
	}

}
