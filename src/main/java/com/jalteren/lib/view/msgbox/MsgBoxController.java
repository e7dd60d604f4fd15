/*
 * A message bar that shows one message box at a time and builds error bars from broadcast extras.
 * The nested receiver sends "msg_show_error" to showErrorBar, which inflates the bar, picks its
 * text, action and priority, logs an analytics event and hands the options to add. add decides
 * whether the new box replaces what is waiting and starts dismiss. dismiss runs a hide animation,
 * and its listener takes the next box from the queue and animates it in. activeMsgBox,
 * msgBoxQueue, initialHeight (set on attach) and the airplane-mode dialog reference are state
 * shared across these calls.
 */
package com.jalteren.lib.view.msgbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus.CsReason;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.util.api.AndroidUtils;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts.ErrMessageType;
import com.jalteren.lib.view.popupwindow.AirplaneModeDialog;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The Class MsgBoxController represents a box for user messages and processes
 * message queues.
 */
public class MsgBoxController extends FrameLayout {

	/**
	 * The Enum MsgPriority.
	 */
	public static enum MsgPriority {

		/** The low. */
		LOW,
		/** The medium. */
		MEDIUM,
		/** The high. */
		HIGH,
		/** The network. */
		NETWORK
	}
        
        public static enum WithinPage {
            NONE,
            TRAFFIC_NEWS,
            SAVED_PLACES,
            LOCATION_PICKER,
            CREATE_ACCOUNT,
            INCIDENT_DETAILS,
            SELECT_ROUTE,
            JALTEREN_MAP
        }
        
        /**
         * Page name sent with every analytics event as the "WithinPage" parameter, written as the
         * enum name, for example "NONE".
         */
        public WithinPage withinPage = WithinPage.NONE;

	/** The msg box queue. */
	private PriorityBlockingQueue<MsgBox> msgBoxQueue = new PriorityBlockingQueue<MsgBox>();

	/** The active message. */
	private MsgBox activeMsgBox = null;

	/** The Constant ANIMATION_DURATION_MS. */
	private final int ANIMATION_DURATION_MS = 300;

	/** The initial message box height. */
	private int initialHeight = 0;

	/**
	 * Instantiates a new msg box controller.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public MsgBoxController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
        /**
         * Handles three intent actions, each tested on its own: hide an error, show an error, and
         * forget the held airplane-mode dialog so a later network error can open a new one.
         */
        public class MessageBoxBroadcastReceiver extends BroadcastReceiver
        {
            private MessageBoxBroadcastReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                final Bundle extras = intent.getExtras();
                if ("msg_hide_error".equals(intent.getAction())) {
                    hideError(extras);
                }
                if ("msg_show_error".equals(intent.getAction())) {
                    showErrorBar(extras);
                }
                if ("clear_airplane_mode_dialog".equals(intent.getAction())) {
                    amd = null;
                }
            }
        }
        /**
         * One receiver per controller, so the broadcasts it handles act on this controller's queue
         * and active box.
         */
        public MessageBoxBroadcastReceiver broadcastReceiver = new MessageBoxBroadcastReceiver();

	/*
	 * Override to handle initial view sizes
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The cast needs the parent layout to give this view margin-based layout params.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this
				.getLayoutParams();
		// The bar's height is taken from its top margin, for example -48 gives 48; both the show
		// and hide ExpandAnimation use this value.
		initialHeight = Math.abs(lp.topMargin);
	}

	/**
	 * Instantiates a new msg box controller.
	 * 
	 * @param context
	 *            the context
	 */
	public MsgBoxController(Context context) {
		super(context);
		init();
	}

	/**
	 * Initializes the view.
	 */
	private void init() {
		// A clickable FrameLayout takes the touches that land on the bar instead of letting them
		// pass to the views beneath it.
		this.setClickable(true);
		amd = null;
	}

	/**
	 * Adds the msg box.
	 * 
	 * @param opts
	 *            the msg box options
	 * @return the msg box, or null if it was not queued
	 */
	public MsgBox add(MsgBoxOptions opts) {
		// Only this method puts boxes into msgBoxQueue, and it always clears the queue first, so
		// at most one box waits.
		MsgBox msgBox = new MsgBox(opts);
		// First path: the new box compares below both the active box and the waiting box, so it
		// replaces the waiting box and dismiss brings it on screen after the current one hides.
		if ((msgBox.compareTo(this.activeMsgBox) < 0)
				&& (msgBox.compareTo(this.msgBoxQueue.peek()) < 0)) {
			this.msgBoxQueue.clear();
			this.msgBoxQueue.add(msgBox);
			this.dismiss();
		} else if ((this.activeMsgBox != null)
				&& (msgBox.getErrMessageType() == this.activeMsgBox
						.getErrMessageType())) {
			this.msgBoxQueue.clear();
			this.msgBoxQueue.add(msgBox);
			this.dismiss();
		} else {
			// Neither path applies, so the box is dropped and the caller gets null.
			msgBox = null;
		}
		return msgBox;
	}

	/**
	 * Gets the active msg box.
	 * 
	 * @return the active msg box
	 */
	public MsgBox getActive() {
		return activeMsgBox;
	}

	/**
	 * Dismiss.
	 */
	public void dismiss() {
		// Hiding the active box leads, through HideAnimationListener, to the next queued box being
		// shown. With no active box, the next box is shown at once.
		this.hideFromScreen(new HideAnimationListener());
	}

	/**
	 * Dismisses the active msg box if it has the given type.
	 * 
	 * @param type
	 *            the type
	 */
	public void dismissByType(ErrMessageType type) {
		if ((activeMsgBox != null) && (type == activeMsgBox.getErrMessageType())) {
			this.dismiss();
		}
	}

	/**
	 * Dismiss all.
	 */
	public void dismissAll() {
		// The queue is cleared before hiding, so the hide listener polls null and nothing follows
		// the current box.
		msgBoxQueue.clear();
		if (this.activeMsgBox != null) {
			this.hideFromScreen(new HideAnimationListener());
		}
	}

	/**
	 * Hide from screen.
	 * 
	 * @param hideAnimationListener
	 *            the hide animation listener
	 */
	private void hideFromScreen(AnimationListener hideAnimationListener) {
		// With nothing on screen there is no animation to wait for, so the listener's end callback
		// runs at once and shows the next box without delay.
		if (activeMsgBox == null) {
			if (hideAnimationListener != null) {
				hideAnimationListener.onAnimationEnd(null);
			}
		} else {
			// The box counts as gone as soon as hiding starts, so getActive returns null during
			// the hide animation.
			this.activeMsgBox = null;
			Animation animation = new ExpandAnimation(this, initialHeight,
					ANIMATION_DURATION_MS, false);
			animation.setAnimationListener(hideAnimationListener);
			this.startAnimation(animation);
		}
	}

	/**
	 * Show on screen.
	 * 
	 * @param msgBox
	 *            the msg box
	 */
	private void showOnScreen(MsgBox msgBox) {

		// A null box, from polling an empty queue, leaves the controller with no views and no
		// active box.
		if (msgBox != null) {
			this.activeMsgBox = msgBox;
			// Views from the previous box are removed so that only the new box's content is shown.
			this.removeAllViews();
			int msgBoxColor = convertProrityToColor(this.activeMsgBox
					.getPriority());
			this.setBackgroundColor(msgBoxColor);
			if (this.activeMsgBox.getView() != null) {
				this.addView(this.activeMsgBox.getView());
			}

			// The same ExpandAnimation as the hide path, with true, runs the bar in over
			// ANIMATION_DURATION_MS.
			Animation animation = new ExpandAnimation(this, initialHeight,
					ANIMATION_DURATION_MS, true);
			this.startAnimation(animation);
		}
	}

	/**
	 * Convert prority to color.
	 * 
	 * @param priority
	 *            the priority
	 * @return Color
	 */
	private int convertProrityToColor(MsgPriority priority) {
		int msgBoxColor;
		// HIGH and NETWORK share one background color, and LOW and MEDIUM share another.
		switch (priority) {
		case HIGH:
		case NETWORK:
			msgBoxColor = 0xFF920A01;
			break;

		case LOW:
		case MEDIUM:
			msgBoxColor = 0xFFB55218;
			break;

		default:
			msgBoxColor = 0xFF7CB500;
			break;
		}
		return msgBoxColor;
	}

	/**
	 * The listener interface for receiving message box events. It is
	 * registered with {@link MsgBoxController#setEventListener}.
	 */
	public interface IMessageBoxEventsListener {

		/**
		 * On action clicked.
		 */
		public void onActionClicked(Bundle message);
	}

	/**
	 * Receives action taps on the error bar, and also network-error hides from hideError. It may
	 * be null, and every call site checks for that.
	 */
	IMessageBoxEventsListener listener;

	/**
	 * Sets the event listener.
	 * 
	 * @param l
	 *            the new event listener
	 */
	public void setEventListener(IMessageBoxEventsListener l) {
		listener = l;
	}

	/**
	 * Set only while an airplane-mode dialog opened here is held, and cleared by init or by the
	 * "clear_airplane_mode_dialog" broadcast.
	 */
	private AirplaneModeDialog amd;

	/**
	 * Hide message error.
	 * 
	 * @param message
	 *            the message
	 */
	private void hideError(Bundle message) {
		// A hide request only affects the box on screen when the types match; a queued box of that
		// type stays queued.
		final ErrMessageType msgType = (ErrMessageType) message
				.getSerializable("err_message_type");
		if ((this.activeMsgBox != null)
				&& (this.activeMsgBox.getErrMessageType() == msgType)) {
			this.dismiss();
			// A network-error hide also calls the listener with the hide bundle, just as if the
			// bar's action had been tapped.
			if (msgType == MessageBoxBroadcasts.ErrMessageType.NetworkError
					&& listener != null) {
				listener.onActionClicked(message);
			}
		}
	}

	/**
	 * Show error bar.
	 * 
	 * @param bundle
	 *            the bundle
	 */
	private void showErrorBar(final Bundle bundle) {
		final ErrMessageType msgType = (ErrMessageType) bundle
				.getSerializable("err_message_type");
		// True for a NetworkError message, or for a CsError whose "cs_error_reason" is
		// NetworkError.
		boolean isNetworkError = false;

		if (msgType == ErrMessageType.CsError) {
			CsReason reason = (CsReason) bundle
					.getSerializable("cs_error_reason");
			isNetworkError = (reason == CsReason.NetworkError);
		} else if (msgType == ErrMessageType.NetworkError) {
			isNetworkError = true;
		}
		/* Show Airplane Mode Message Box instead of No Network Error if this
                is being shown on top of the app
                */
		if (isNetworkError) {
                    if (AndroidUtils.isAirplaneModeOn(getContext())) {
                        // The dialog opens only if the global flag is not set and this controller
                        // holds no dialog, so repeated network errors do not stack dialogs.
                        if (!Globals.airplaneDialogShown && amd == null) {
                            amd = new AirplaneModeDialog(getContext());
                            if (amd != null)
                                amd.showPopUp();
                        }
                        
                        // While the airplane-mode dialog is showing, no error bar is built or
                        // queued. In airplane mode with no showing dialog, the normal bar follows.
                        if (amd != null && amd.isShowing())
                            return;
                    }
		}

		// Build the error bar view for the message type.
		View msg = LayoutInflater.from(getContext()).inflate(
				R.layout.msg_error, null);
		TextView msgTextView = (TextView) msg.findViewById(R.id.msg_text);
		TextView actionTextView = (TextView) msg
				.findViewById(R.id.action_text);
		ImageView actionIconView = (ImageView) msg
				.findViewById(R.id.action_icon);
		if (msgTextView != null) {
                    msgTextView.setMaxLines(2);
		}
		// Zero means no action icon or text; the branches below fill in defaults by message type.
		int actionIconId = 0;
		int actionTextId = 0;
		// HIGH is the priority for any type that no branch below handles.
		MsgPriority priority = MsgPriority.HIGH;
		boolean canBeRemovedOnRefresh = true;

		if (msgType == ErrMessageType.CsError) {
                    CsReason reason = (CsReason) bundle
                                    .getSerializable("cs_error_reason");
                    if (reason == CsReason.NetworkError) {
                        msgTextView.setText(R.string.error_bar_no_network_connection);
                        priority = MsgPriority.NETWORK;
                        canBeRemovedOnRefresh = false;
                    } else {
                        msgTextView.setText(R.string.csreason_server_unavailable_title);
                    }
                    actionIconId = R.drawable.error_bar_refresh;
		} else if (msgType == ErrMessageType.ServerError) {
                    msgTextView.setText(R.string.csreason_server_unavailable_title);
                    actionIconId = R.drawable.error_bar_refresh;
                    actionTextId = R.string.refresh;
		} else if (msgType == MessageBoxBroadcasts.ErrMessageType.NetworkError) {
                    actionIconId = R.drawable.error_bar_refresh;
                    priority = MsgPriority.NETWORK;
                    msgTextView.setText(R.string.error_bar_no_network_connection);
                    canBeRemovedOnRefresh = false;
		} else if (msgType == ErrMessageType.Warning || msgType == ErrMessageType.PlacesCarousel) {
                    priority = MsgPriority.LOW;
                    final String message = bundle.getString("warning_text");
                    // A non-empty "warning_text" wins; otherwise the text comes from the
                    // "message_text_id" resource, which defaults to the server-unavailable title.
                    String text = TextUtils.isEmpty(message) ? getResources().getString(bundle.getInt("message_text_id", R.string.csreason_server_unavailable_title)) : message;
                    msgTextView.setText(text);
		}  else if (msgType == ErrMessageType.LocationSevices) {
                    msgTextView.setText(R.string.error_location_services_off);
                    priority = MsgPriority.HIGH;
                    actionIconId = R.drawable.settings;
                    canBeRemovedOnRefresh = false;
                } else if (msgType == ErrMessageType.Custom) {
                    // "priority" is read as an enum ordinal and must be 0 to 3; for example 0
                    // gives LOW and 3 gives NETWORK. When it is absent, HIGH is used.
                    priority = MsgPriority.values()[bundle.getInt("priority", MsgPriority.HIGH.ordinal())];
                    msgTextView.setText(bundle.getString("warning_text"));
                }
		
                // Bundle values override the type defaults, so a caller can set or clear the icon
                // and text for any message type.
                actionIconId = bundle.getInt("action_icon_id", actionIconId);
		actionTextId = bundle.getInt("action_text_id", actionTextId);

		if (actionIconId != 0 && actionIconView != null) {
                    actionIconView.setImageResource(actionIconId);
		} else {
                    actionIconView.setVisibility(View.GONE);
		}
		if (actionTextId != 0 && actionTextView != null) {
                    actionTextView.setText(actionTextId);
		} else {
                    actionTextView.setVisibility(View.GONE);
		}
		// With neither icon nor text there is nothing to tap, so the whole action area and its
		// divider are hidden.
		if (actionIconId == 0 && actionTextId == 0) {
                    msg.findViewById(R.id.action_delimeter).setVisibility(View.GONE);
                    msg.findViewById(R.id.action_container).setVisibility(View.GONE);
		} else {
                    // The tap passes the original show bundle, so the listener can see the message
                    // type and reason.
                    msg.findViewById(R.id.action_container).setOnClickListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onActionClicked(bundle);
                                            }
                                        }
                                    });
		}

		// The close control only dismisses the bar; the listener is not called.
		msg.findViewById(R.id.close_action).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MsgBoxController.this.dismiss();
					}
				});
		MsgBoxOptions opts = new MsgBoxOptions()
				.setCanBeRemovedOnRefresh(canBeRemovedOnRefresh)
				.setContentView(msg).setErrMessageType(msgType)
				.setPriority(priority);
                
                // The event is logged before add, so it is recorded even when add drops the box.
                logEvent(priority, String.valueOf(msgTextView.getText()));
		// The returned box, or null, is not used; a dropped box leaves the active one in place.
		add((opts));
	}
        
        private void logEvent(MsgPriority msgPriority, String msgText){
            // Event parameters: the current page and the text the bar shows.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("WithinPage", String.valueOf(this.withinPage));
            params.put("MsgText", msgText);
            
            // LOW and MEDIUM report the yellow error-bar event, and HIGH and NETWORK report the
            // red one.
            switch(msgPriority){
                case LOW:
                case MEDIUM:
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_ERRORBAR_YELLOW, params);
                    break;
                    
                case HIGH:
                case NETWORK:
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_ERRORBAR_RED, params);
                    break;
            }
        }

	/**
	 * Hide animation listener for handling hide on screen animation.
	 */
	private class HideAnimationListener implements AnimationListener {

		/*
		 * Setups view for next animation
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs after the hide animation, or at once from hideFromScreen when nothing was
			// shown, and clears the old content before the next box is shown.
			MsgBoxController.this.removeAllViews();
			// poll removes the waiting box, if any, and shows it; an empty queue yields null,
			// which leaves the bar empty.
			MsgBoxController.this.showOnScreen(MsgBoxController.this.msgBoxQueue.poll());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
