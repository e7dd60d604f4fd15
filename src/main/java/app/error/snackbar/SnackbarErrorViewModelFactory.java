/*
 * Turns an error entity into a configured SnackbarErrorViewModel by choosing, from its type, a
 * message, an ErrorAction and optionally an action label. Every view model it builds has no
 * timeout, cannot be swiped away and stays up when its action is tapped. The presenter and bus
 * passed in are shared by every view model and action it creates.
 */
package app.error.snackbar;

import android.provider.Settings;

import com.jalteren.android.app.ui.error.ErrorEntity;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.error.ErrorAction;
import app.error.ErrorType;
import app.error.ErrorTypeHolder;
import app.error.ErrorViewModel;
import app.error.ErrorViewModelFactory;
import app.error.action.CallbackErrorAction;
import app.error.action.IntentErrorAction;
import app.model.Listener;

import jalteren.android.ui.R;

public class SnackbarErrorViewModelFactory implements ErrorViewModelFactory {

    public SnackbarErrorPresenter presenter;

    public Listener bus;

    public SnackbarErrorViewModelFactory(SnackbarErrorPresenter presenter, Listener bus) {
        this.presenter = presenter;
        this.bus = bus;
    }

    @Override public ErrorViewModel createViewModel(ErrorEntity entity) {
        SnackbarErrorViewModel snackbarViewModel = null;
        ErrorAction action = null;
        int actionTextId = 0;
        int textId = 0;
        switch (entity.getType()) {
            // Network and server errors post an ErrorTypeHolder on the bus when the action runs;
            // they set no action label, so actionTextId stays 0 and no label or colour is applied.
            case NETWORK_ERROR:
                textId = R.string.jalteren_error_network_unavailable;
                action = new CallbackErrorAction(bus,
                        new ErrorTypeHolder(ErrorType
                                .NETWORK_ERROR));
                break;
            // Example: LBS_OFF sets the settings label and an intent for the location settings
            // screen, so tapping the action opens that screen in a new task.
            case LBS_OFF:
                actionTextId = R.string.jalteren_action_settings;
                textId = R.string.jalteren_error_location_services_off;
                action = new IntentErrorAction(presenter.getActivity(),
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                break;
            case NETWORK_OFF:
                actionTextId = R.string.jalteren_action_settings;
                action = new IntentErrorAction(presenter.getActivity(),
                        Settings.ACTION_WIRELESS_SETTINGS);
                textId = R.string.jalteren_error_network_unavailable;
                break;
            case SERVER_ERROR:
                textId = R.string.jalteren_error_server_error;
                action = new CallbackErrorAction(bus, new ErrorTypeHolder(ErrorType.SERVER_ERROR));
                break;

            default:
        }

        // Any type without a case leaves action null, so no view model is built and null is
        // returned.
        if (action != null) {
            snackbarViewModel = new SnackbarErrorViewModel(entity, presenter, action);
            snackbarViewModel.setDuration(false);
            snackbarViewModel.setCancelable(false);
            snackbarViewModel.setSwipeDismissible(false);
            snackbarViewModel.setTextResId(textId);
            if (actionTextId > 0) {
                snackbarViewModel.setActionTextResId(actionTextId);
                snackbarViewModel
                        .setActionColor(CompatUtils.getColor(presenter.getActivity(),
                                R.color.snackbar_action_color));
            }

        }

        return snackbarViewModel;
    }
}
