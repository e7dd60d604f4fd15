/*
 * Shows a web page in a dialog under a toolbar title, both taken from string resources given to
 * showResource(). onViewCreated reads the :title and :url arguments, sets up the toolbar's close
 * icon and refresh menu, installs a WebViewClient that turns main-page load failures into a
 * network-error snackbar, and then starts loading. An error makes the refresh item visible;
 * tapping it hides it and reloads. Back walks the web history before closing the dialog.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import jalteren.android.ui.R;

public class LeaderboardOnlineResourceFragment extends AppDialogFragment {
    public static final String TAG = LeaderboardOnlineResourceFragment.class.getCanonicalName();

    @BindView(R.id.web_view)
    public WebView webView;

    /**
     * Shared entry for both WebViewClient error callbacks.
     */
    public static void onLoadFailed(final LeaderboardOnlineResourceFragment self) {
        self.showNetworkError();
    }

    /**
     * titleId and resourceId are string resource ids, resolved to text here, so the arguments
     * carry the final title and URL.
     */
    public static void showResource(final FragmentActivity activity, final int titleId, final int resourceId) {
        Bundle args = new Bundle();
        args.putString(":title", activity.getString(titleId));
        args.putString(":url", activity.getString(resourceId));

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        LeaderboardOnlineResourceFragment fragment = (LeaderboardOnlineResourceFragment) Fragment.instantiate(activity, LeaderboardOnlineResourceFragment.class.getName(), args);
        fragment.show(ft, TAG);
    }

    /**
     * Does nothing when isFragmentInactive() is true; otherwise it shows the refresh item so the
     * user can retry, and a network-error snackbar.
     */
    public final void showNetworkError() {
        if (isFragmentInactive()) return;
        toolbar.getMenu().findItem(R.id.refresh).setVisible(true);
        makeSnackbar(R.string.jalteren_network_error);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_leaderboard_online_resource;
    }

    @Override
    public int getDialogTheme() {
        return R.style.Leaderboard_Dialog;
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toolbar setup is skipped when toolbar is null, while the WebView setup below still runs.
        if (toolbar != null) {
            toolbar.setTitle(getArguments().getString(":title"));
            toolbar.setNavigationIcon(2131230956);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            toolbar.inflateMenu(R.menu.leaderboard_rules_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // Other menu items go to the normal options handling; refresh hides itself, so
                    // it comes back only after another load error.
                    if (item.getItemId() != R.id.refresh) {
                        return onOptionsItemSelected(item);
                    }

                    item.setVisible(false);
                    webView.reload();
                    return true;
                }
            });
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // The four-argument callback is acted on only below API 23; from API 23 the
                // request-based overload below reports errors.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    onLoadFailed(LeaderboardOnlineResourceFragment.this);
                }
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // Only failures of the main page show the error; a failing subresource does not.
                if (request.isForMainFrame()) {
                    onLoadFailed(LeaderboardOnlineResourceFragment.this);
                }
            }
        });

        // Loading starts after the client is installed, so errors from this first load reach
        // onReceivedError.
        webView.loadUrl(getArguments().getString(":url"));
    }

    @Override
    public void onBackPressed() {
        // The dialog's default back handling runs only when the WebView has no earlier page to
        // return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
