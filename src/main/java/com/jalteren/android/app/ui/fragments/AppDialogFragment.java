/*
 * Base full-screen dialog fragment. onCreate sets a frameless style with the subclass theme,
 * injects dependencies and registers on the event bus; onDestroy unregisters. onCreateView
 * inflates the subclass layout, binds views, re-attaches any shown confirmation dialog and
 * schedules a one-time circular reveal before the first draw. While resumed inside a BaseActivity,
 * it is attached to that activity's listeners and snackbar callbacks, and snackbarShown is brought
 * back in line with the activity on each resume. It also provides a non-cancelable wait dialog,
 * snackbar helpers, and dismissal that allows state loss, with an optional shrinking reveal.
 */
package com.jalteren.android.app.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.base.activity.BaseActivity;
import app.di.AppComponentHolder;
import app.error.snackbar.SnackbarListener;
import app.model.Listener;
import app.ui.injection.ConfirmationDialogFragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import jalteren.android.ui.R;

import javax.inject.Inject;

public abstract class AppDialogFragment extends DialogFragment
    implements ConfirmationDialogFragment.ConfirmationListener, SnackbarListener, ActionClickListener {

  /**
   * Optional binding: this stays null when the subclass layout has no toolbar id.
   */
  @BindView(R.id.toolbar) @Nullable public Toolbar toolbar;

  /**
   * Read from a boolean resource in onCreate, so it is only meaningful after that call.
   */
  public boolean isPhone;

  /**
   * Filled in by the inject call in onCreate, which must come before eventBus.register.
   */
  @Inject public Listener eventBus;

  /**
   * Non-cancelable progress dialog that is found by TAG; showIn dismisses an earlier one first, so
   * callers do not stack them.
   */
  public static class WaitDialogFragment extends DialogFragment {

  public static final String TAG = WaitDialogFragment.class.getName();

    /**
     * Does nothing if no dialog fragment with TAG exists; dismissing with state loss allowed also
     * works after the host has saved its state.
     */
    public static void dismissIn(FragmentActivity activity) {
      final FragmentManager fm = activity.getSupportFragmentManager();
      final Fragment f = fm.findFragmentByTag(TAG);
      if (f != null && f instanceof DialogFragment) {
        ((DialogFragment) f).dismissAllowingStateLoss();
      }
    }

    public static AppDialogFragment.WaitDialogFragment showIn(FragmentActivity activity) {
      final FragmentManager fm = activity.getSupportFragmentManager();

      // Did we already show one?
      final Fragment f = fm.findFragmentByTag(TAG);
      if (f != null && f instanceof DialogFragment) {
        ((DialogFragment) f).dismissAllowingStateLoss();
      }

      final FragmentTransaction trx = fm.beginTransaction();
      // Created through Fragment.instantiate with empty arguments, so the fragment manager can
      // recreate it through its no-argument constructor.
      AppDialogFragment.WaitDialogFragment fragment = (AppDialogFragment.WaitDialogFragment) Fragment.instantiate(activity,
                                                                                                                 AppDialogFragment.WaitDialogFragment.class
                                                                                                                     .getName(),
                                                                                                                 Bundle.EMPTY);
      trx.add(fragment, TAG);
      // Allowing state loss lets this be called after onSaveInstanceState, at the cost of the
      // dialog not being restored if the state is later reused.
      trx.commitAllowingStateLoss();

      return fragment;
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Cancelable is set false on both the fragment and the builder, so back presses and outside
      // touches do not close the dialog; only dismissIn does.
      setCancelable(false);
      com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
      builder.content(R.string.wait);
      // Shows an indeterminate spinner; the maximum of 0 is not used in indeterminate mode.
      builder.progress(true, 0);
      builder.cancelable(false);
      return builder.build();
    }
  }

  /**
   * A host activity that implements this is told from onDismiss each time the fragment is
   * dismissed.
   */
  public interface DismissListener {
    void onFragmentDismissed(DialogFragment fragment);
  }

  /**
   * The last snackbar state this fragment saw; onResume reconciles it with the activity, because
   * callbacks are detached while paused.
   */
  public boolean snackbarShown;
  public Unbinder unbinder;

  /**
   * Re-attaches this fragment as the listener of a confirmation dialog that is already shown.
   */
  public final void attachConfirmationDialog() {
    // Called from onCreateView, so a confirmation dialog that survived recreation reports its
    // clicks to the new instance; it does nothing when there is no such fragment or it has another
    // type.
    final Fragment fragment = getFragmentManager().findFragmentByTag("_confirmation_dialog");
    if (fragment != null && fragment instanceof ConfirmationDialogFragment) {
      ((ConfirmationDialogFragment) fragment).setListener(this);
    }
  }

  /**
   * The center of a view relative to the window's visible display frame, not to the view's parent.
   */
  public static class ViewCenter {

    public final int centerX;
    public final int centerY;

    public ViewCenter(int centerX, int centerY) {
      this.centerX = centerX;
      this.centerY = centerY;
    }

    public static ViewCenter fromView(View view) {
      int[] coord = { -1, -1 };
      view.getLocationInWindow(coord);
      final Rect rect = new Rect();
      view.getWindowVisibleDisplayFrame(rect);
      // Worked example: a view at window y 300, frame top 72 and height 50 gives centerY 300 - 72
      // + 25 = 253; with x 100, left 0 and width 200, centerX is 200.
      int centerX = coord[0] - rect.left + view.getWidth() / 2;
      int centerY = coord[1] - rect.top + view.getHeight() / 2;
      return new ViewCenter(centerX, centerY);
    }

    /**
     * Produces the two-element array that revealOnLayout reads from the "_reveal_center" argument.
     */
    public int[] toArray() {
      return new int[] { centerX, centerY };
    }
  }

  public abstract int getDialogTheme();

  public abstract int getLayoutId();

  /**
   * Returns whether or not this fragment is in an inactive state (detached, being removed or not resumed).
   */
  public boolean isFragmentInactive() {
    return (isDetached() || isRemoving() || !isResumed());
  }

  public void showConfirmationDialog(@StringRes int title,
                                     @StringRes int message,
                                     @StringRes int positiveLabel,
                                     @StringRes int negativeLabel,
                                     Bundle context) {
    // This fragment becomes the dialog's listener, so the empty positive and negative callbacks
    // below are where subclasses react.
    ConfirmationDialogFragment.show(getActivity(), getString(title), getString(message), getString(positiveLabel),
                                    getString(negativeLabel), this, context);
  }

  /**
   * Shrinks the view to nothing in a circle centered on clickedView, then dismisses; when the view
   * is detached or clickedView is null, it dismisses at once without animating.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void dismissWithReveal(View clickedView) {
    //Only perform the effect if the view is currently attached to the window
    if ((getView() == null || !getView().isAttachedToWindow()) || clickedView == null) {
      super.dismissAllowingStateLoss();
      return;
    }

    // The center comes from clickedView's position in its parent; for example, left 40 and width
    // 100 give centerX 90. The start radius is the larger view side, for example 1920 for a
    // 1080x1920 view.
    final int centerX = clickedView.getLeft() + clickedView.getWidth() / 2;
    final int centerY = clickedView.getTop() + clickedView.getHeight() / 2;
    final int startRadius = Math.max(getView().getWidth(), getView().getHeight());
    Animator anim = ViewAnimationUtils.createCircularReveal(getView(), centerX, centerY, startRadius, 0);
    anim.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Qualified super is needed: inside the anonymous listener, plain super would refer to
        // AnimatorListenerAdapter.
        AppDialogFragment.super.dismissAllowingStateLoss();
      }
    });
    anim.start();
  }

  /**
   * Adds the fragment without a container, so only its dialog shows, and commits with state loss
   * allowed; it returns the commit identifier.
   */
  public int showStateLess(FragmentTransaction trx, @Nullable String tag) {
    trx.add(this, tag);
    return trx.commitAllowingStateLoss();
  }

  /**
   * Plays a growing circular reveal once from the stored "_reveal_center". An off-view center
   * falls back to clickedView, and if clickedView is null it returns with the argument still
   * stored.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void revealOnLayout(@Nullable final View clickedView) {
    //Only perform the effect if the view is currently attached to the window
    if ((getView() == null || !getView().isAttachedToWindow()) || getArguments() == null
        || !getArguments().containsKey("_reveal_center")) {
      return;
    }
    final int[] rawCenter = getArguments().getIntArray("_reveal_center");
    // A null array gives center (0, 0), which passes the bounds check and reveals from the
    // top-left corner. For example, {1200, 500} on a 1080 px wide view fails the check because
    // 1200 >= 1080.
    int centerX = (rawCenter != null ? rawCenter[0] : 0);
    int centerY = (rawCenter != null ? rawCenter[1] : 0);
    if (centerX < 0 || centerX >= getView().getWidth() || centerY < 0 || centerY >= getView().getHeight()) {
      if (clickedView == null) {
        return;
      }
      centerX = clickedView.getLeft() + clickedView.getWidth() / 2;
      centerY = clickedView.getTop() + clickedView.getHeight() / 2;
    }
    final int radius = Math.max(getView().getWidth(), getView().getHeight());
    ViewAnimationUtils.createCircularReveal(getView(), centerX, centerY, 0, radius).start();

    // Arguments survive recreation, so removing the key stops the reveal from replaying after, for
    // example, a rotation.
    getArguments().remove("_reveal_center");
  }

  @Override
  public void dismiss() {
    // Routing dismiss through the state-loss variant avoids the exception a normal dismiss throws
    // after the host has saved its state.
    super.dismissAllowingStateLoss();
  }

  public ViewGroup getDecorView() {
    // Returns null before onCreateView, and the cast fails if the layout root is not a ViewGroup.
    return (ViewGroup) getView();
  }

  public void dismissWaitDialog() {
    WaitDialogFragment.dismissIn(getActivity());
  }

  public void reshowWaitDialog() {
    dismissWaitDialog();
    WaitDialogFragment.showIn(getActivity());
  }

  public Snackbar makeSnackbar(@StringRes int messageId) {
    return makeSnackbarWithListener(messageId, 0, null);
  }

  /**
   * Each snackbar helper returns null when the host is not a BaseActivity, so callers must handle
   * null.
   */
  public Snackbar makeSnackbarWithListener(@StringRes int messageId, @StringRes int actionId, ActionClickListener listener) {
    final Snackbar snackbar;
    if (getActivity() instanceof BaseActivity) {
      snackbar = ((BaseActivity) getActivity()).showErrorSnackbarWithAction(getDecorView(), messageId, actionId, false,
                                                                            listener);
    } else {
      snackbar = null;
    }
    return snackbar;
  }

  /**
   * The quiet variants go through showErrorSnackbarInGroup instead of showErrorSnackbarWithAction.
   */
  public Snackbar makeSnackbarQuiet(@StringRes int messageId) {
    final Snackbar snackbar;
    if (getActivity() instanceof BaseActivity) {
      snackbar = ((BaseActivity) getActivity()).showErrorSnackbarInGroup(getDecorView(), messageId, 0, null);
    } else {
      snackbar = null;
    }
    return snackbar;
  }

  public Snackbar makeSnackbarQuietWithListener(@StringRes int messageId, @StringRes int actionId, ActionClickListener listener) {
    final Snackbar snackbar;
    if (getActivity() instanceof BaseActivity) {
      snackbar = ((BaseActivity) getActivity()).showErrorSnackbarInGroup(getDecorView(), messageId, actionId, listener);
    } else {
      snackbar = null;
    }
    return snackbar;
  }

  /**
   * Reached from the key listener set in onStart; subclasses can override it to intercept back.
   */
  public void onBackPressed() {
    dismiss();
  }

  @Override
  public void onActionClicked(Snackbar snackbarShown) {
  }

  @Override
  public void onConfirmationDialogNegativeClick(ConfirmationDialogFragment dialog) {
  }

  @Override
  public void onConfirmationDialogPositiveClick(ConfirmationDialogFragment dialog) {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle must run before the dialog is created, so it is done here with the theme from the
    // subclass.
    setStyle(2 /* STYLE_NO_FRAME */, getDialogTheme());
    AppComponentHolder.INSTANCE.main().inject(this);
    // Paired with eventBus.unregister in onDestroy.
    eventBus.register(this);
    isPhone = getActivity().getResources().getBoolean(R.bool.sb__is_phone);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(getLayoutId(), container, false);
    unbinder = ButterKnife.bind(this, view);
    attachConfirmationDialog();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The listener removes itself on the first pre-draw, so the reveal runs once per created
      // view; it passes null, so only the stored center is used, and returning true lets that
      // frame draw.
      view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override public boolean onPreDraw() {
          view.getViewTreeObserver().removeOnPreDrawListener(this);
          revealOnLayout(null);
          return true;
        }
      });
    }
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    eventBus.unregister(this);
  }

  @CallSuper
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the toolbar binding; calling this twice on the same unbinder throws
    // IllegalStateException.
    unbinder.unbind();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // The host is notified before super.onDismiss runs.
    if (getActivity() != null && getActivity() instanceof DismissListener) {
      ((DismissListener) getActivity()).onFragmentDismissed(this);
    }
    super.onDismiss(dialog);
  }

  @Override
  public void onPause() {
    super.onPause();
    // While paused, the fragment receives neither the activity listener calls nor the snackbar
    // callbacks; onResume re-attaches both.
    if (getActivity() instanceof BaseActivity) {
      final BaseActivity activity = (BaseActivity) getActivity();
      activity.detachListener(this);
      activity.removeSnackbarListener(this);
      activity.reportCurrentError();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof BaseActivity) {
      final BaseActivity activity = (BaseActivity) getActivity();
      activity.attachListener(this);
      activity.addSnackbarListener(this);
      // Trace: if the fragment recorded a shown snackbar and the activity now has none,
      // onSnackbarDismiss clears the flag; if the reverse, the current error is reported and
      // onSnackbarShow sets the flag.
      if (snackbarShown != activity.isSnackbarShown()) {
        if (snackbarShown) {
          onSnackbarDismiss(activity.getSnackbar());
        } else {
          activity.reportCurrentError();
          onSnackbarShow(activity.getSnackbar());
        }
      }
    }
  }

  /**
   * Records that the snackbar was dismissed.
   */
  @Override
  public void onSnackbarDismiss(@NonNull Snackbar snackbar) {
    snackbarShown = false;
  }

  /**
   * Records that the snackbar is shown.
   */
  @Override
  public void onSnackbarShow(@NonNull Snackbar snackbar) {
    snackbarShown = true;
  }

  @Override
  public void onStart() {
    super.onStart();
    final Dialog dialog = getDialog();
    if (dialog != null) {
      // Stretches the dialog window to fill the screen in both directions.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Only key-down is handled: back is consumed there and routed to onBackPressed, while
          // the matching key-up falls through with false.
          if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
          }
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              onBackPressed();
              return true;
          }
          return false;
        }
      });
    }
  }

}
