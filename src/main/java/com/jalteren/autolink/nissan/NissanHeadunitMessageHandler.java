package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.HeadunitMessageHandler;
import com.jalteren.autolink.HeadunitNotification;

/**
 * Extension of the HeadunitMessageHandler which creates response messages for and sends them to the Nissan headunit.
 */
final class NissanHeadunitMessageHandler extends HeadunitMessageHandler {

	/**
	 * Kept with its Nissan type for sending responses; the same object is also passed to the
	 * superclass.
	 */
	private NissanHeadunit nissanHeadunit;
	
	/**
	 * Constructor.
	 * @param headunit The Nissan headunit.
	 */
	public NissanHeadunitMessageHandler(NissanHeadunit headunit) {
		super(headunit);
		
		nissanHeadunit = headunit;
	}
	
	/**
	 * Called when a headunit notification is received.
	 */
	@Override
	public final void handleNotification(HeadunitNotification notification) {
		
		// Only Nissan messages are dispatched for handling.
		if (notification instanceof INissanHeadunitMessage) {
			// Notifications that do not implement INissanHeadunitMessage are dropped, and no
			// response is sent.
			handleMessage((INissanHeadunitMessage) notification,
					notification.getId());
		}
	}

	/**
	 * Called when a headunit command is received.
	 */
	@Override
	public final void handleCommand(HeadunitCommand command) {

		// Only Nissan messages are dispatched for handling.
		if (command instanceof INissanHeadunitMessage) {
			// Commands that do not implement INissanHeadunitMessage are dropped, and no response
			// is sent.
			handleMessage((INissanHeadunitMessage) command, command.getId());
		}
	}

	/**
	 * Called when an error occurs.
	 */
	@Override
	public final void handleError(HeadunitMessage message, AutolinkException ex) {
		// Let the headunit know the error occurred.
		nissanHeadunit.sendResponse(NissanHeadunitMessageResponse.fromException(message.getId(), ex));
	}

	/**
	 * Helper method that calls handle on the given message.
	 * @param message The message to dispatch for handling.
	 * @param id The message's ID.
	 */
	private final void handleMessage(INissanHeadunitMessage message,
			final int id) {
		// Results are sent unchanged. Error strings are wrapped with the request's id, which the
		// callback captures as a final parameter, so the headunit can match the error to its
		// request.
		message.handle(nissanHeadunit,
				new INissanHeadunitMessageCallback() {

					@Override
					public final void onResult(
							NissanHeadunitMessageResponse response) {
						nissanHeadunit.sendResponse(response);
					}

					@Override
					public final void onError(String errorMsg) {

						nissanHeadunit
								.sendResponse(NissanHeadunitMessageResponse
										.fromString(id, errorMsg));
					}
		});
	}
	
}
