package app.mobile.client.core.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import app.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the e-mail addresses of the accounts on the device. Without the accounts permission the
 * callback is told to ask for it instead.
 */
public final class AccountsRequester {

    public interface Callback {
        void onAccountsLoaded(List<String> accounts);

        void onPermissionRequired();
    }

    private AccountsRequester() {
    }

    public static void requestAccounts(Context context, Callback callback) {
        if (!PermissionHelper.hasPermissions(context, PermissionHelper.ACCOUNTS_PERMISSIONS)) {
            callback.onPermissionRequired();
            return;
        }

        final List<String> accounts = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !accounts.contains(account.name)) {
                accounts.add(account.name);
            }
        }
        callback.onAccountsLoaded(accounts);
    }
}
