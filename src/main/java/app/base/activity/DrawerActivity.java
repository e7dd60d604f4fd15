/*
 * Wraps each subclass layout in a shared drawer decor layout. After creation, it installs the
 * subclass toolbar as the action bar and drawer toggle. It also blocks use of an expired beta with
 * a dialog that closes the activity. Subclasses supply the toolbar, and setDrawerLocked and
 * refreshDrawer depend on setupDrawer having run so that drawerFragment is set.
 */
package app.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.jalteren.android.app.ui.fragments.AppDrawerFragment;

import app.util.BetaExpiryChecker;

import jalteren.android.ui.R;

/**
 * This activity holds main drawer layout with all needed controls and widgets.
 */
public abstract class DrawerActivity extends BaseActivity {

	public AppDrawerFragment drawerFragment;

	@Override
	public void setContentView(int layoutResID) {
		// setDrawerContent ends by calling the View overload of setContentView, so this override
		// is not re-entered. Binding runs after the whole tree is in place, so views from both
		// layouts can be found.
		setDrawerContent(layoutResID);
		ButterKnife.bind(this);
	}

	public final void setDrawerContent(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent; the subclass layout is then attached into its drawer_content
		// frame.
		final ViewGroup rootView = (DrawerLayout) inflater.inflate(R.layout.activity_main_decor, null);

		FrameLayout content = (FrameLayout) rootView.findViewById(R.id.drawer_content);
		inflater.inflate(layoutResID, content, true);
		setContentView(rootView);
	}

	public abstract Toolbar getToolbar();

	public final void setupDrawer(final Toolbar toolbar) {
		drawerFragment = (AppDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.app_drawer);
		final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		drawerFragment.setupDrawer(R.id.app_drawer, drawerLayout, toolbar);
	}

	public void setDrawerLocked(boolean state) {
		drawerFragment.updateDrawerLockMode(state);
	}

	public void refreshDrawer() {
		drawerFragment.unlockDrawer();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final Toolbar toolbar = getToolbar();
		// A null toolbar skips both the action bar and the drawer setup, leaving drawerFragment
		// null.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			setupDrawer(toolbar);
		}
		if (BetaExpiryChecker.isExpired()) {
			com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
			// The dialog neither auto-dismisses nor cancels, so the only way out is the OK button,
			// which finishes the activity.
			dialog.autoDismiss(false);
			dialog.cancelable(false);
			dialog.title(R.string.beta_expired_header);
			dialog.content(R.string.beta_expired_msg);
			dialog.positiveText(android.R.string.ok);
			dialog.positiveColorRes(R.color.text_color_accent);
			dialog.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
					dialog.dismiss();
					DrawerActivity.this.finish();
				}
			});

			dialog.show();
		}
	}
}
