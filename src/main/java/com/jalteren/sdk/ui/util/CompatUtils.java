/*
 * Static helpers that choose between newer and older Android APIs by SDK_INT, plus resource,
 * fragment, main-thread posting and keyboard helpers. Showing the keyboard goes through one shared
 * reflector that tries a hidden InputMethodManager method and falls back to the public one.
 */
package com.jalteren.sdk.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CompatUtils {
    public static final ShowSoftInputReflector showSoftInputReflector = new ShowSoftInputReflector();

    @ColorInt
    public static int getColor(Resources res, @ColorRes int id, Resources.Theme theme) throws Resources.NotFoundException {
        // From Android M the theme-aware overload is used; older versions ignore the theme
        // argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //noinspection deprecation
            return res.getColor(id, theme);
        } else {
            //noinspection deprecation
            return res.getColor(id);
        }
    }

    public static void changeKeyboardVisibility(Context context, final View editText, final boolean visible) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without an input method service the call does nothing.
        if (inputMethodManager == null) {
            return;
        }
        if (visible) {
            editText.requestFocus();
            // The show request is posted to the main looper after requestFocus, so it runs in a
            // later main-thread pass rather than inside the current call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showSoftInputReflector.showSoftInput(inputMethodManager, editText, 0);
                }
            });
        } else {
            editText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float rx, float ry,
                                     Paint paint) {
        // From Lollipop the float overload draws directly; older versions wrap the bounds in a new
        // RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
        } else {
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rect, rx, ry, paint);
        }
    }

    public static List<Fragment> findFragmentsWithTags(FragmentManager fragmanager, String... tags) {
        // Null or empty tags give an empty list; tags with no fragment are skipped and results
        // keep tag order, so tags a, b, a with only a present yield that fragment twice.
        int count = tags == null ? 0 : tags.length;
        List<Fragment> dialogs = new ArrayList<>(count);
        if (count == 0) return dialogs;
        for (int i = 0; i < count; i++) {
            Fragment existingDialog = fragmanager.findFragmentByTag(tags[i]);
            if (existingDialog != null) {
                dialogs.add(existingDialog);
            }
        }
        return dialogs;
    }

    @ColorInt
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, @ColorRes int id) throws Resources.NotFoundException {
        return CompatUtils.getColor(context.getResources(), id, context.getTheme());
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, @DrawableRes int drawableId) {
        Resources resources = context.getResources();
        // From Lollipop MR1 the drawable is resolved against the context's theme; earlier versions
        // load it without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return resources.getDrawable(drawableId, context.getTheme());
        } else {
            return resources.getDrawable(drawableId);
        }
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int filterColor) {
        return getTintedDrawable(context, drawableId, filterColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Get a drawable resource for Touch Feedback
     */
    public static Drawable getTouchFeedbackBackground(Context context) {
        int[] attrsArray = new int[]{
                android.R.attr.selectableItemBackground
        };

        // Reads selectableItemBackground from the current theme; the finally block recycles the
        // TypedArray after getDrawable has produced the result.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrsArray);
        try {
            return typedArray.getDrawable(0);
        } finally {
            typedArray.recycle();
        }
    }

    public static String lookupEnumResourceString(Context context, String key) {
        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 when no string resource has the key, and getString(0) then
            // throws the NotFoundException caught below.
            int resId = res.getIdentifier(key, "string", context.getPackageName());
            return res.getString(resId);
        } catch (Resources.NotFoundException e) {
            // Unresolved strings yield an empty string.
            return "";
        }
    }

    public static boolean postDelayedOnUI(Runnable runnable, long delayMillis) {
        // Both posting helpers return the Handler's result, which is false when the runnable could
        // not be queued.
        return new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static boolean postOnUI(Runnable runnable) {
        return new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void setBackground(View view, Drawable drawable) {
        // Before Jelly Bean only the deprecated setBackgroundDrawable exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    @SuppressWarnings("deprecation")
    public static <T extends TextView> void setTextAppearance(T view, Context context, @StyleRes int resid) {
        // From Android M the context-free overload is used; earlier versions need the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(resid);
        } else {
            view.setTextAppearance(context, resid);
        }
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int filterColor,
                                             PorterDuff.Mode mode) {
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = getDrawable(context, drawableId).mutate();
        // The color resource is resolved to an ARGB value first; SRC_ATOP, used by the shorter
        // overload, tints the drawn pixels while keeping their alpha.
        drawable.setColorFilter(getColor(context, filterColor), mode);
        return drawable;
    }

    /**
     * Looks up the hidden showSoftInputUnchecked method once at construction; when the lookup
     * fails the field stays null and every call uses the public API.
     */
    public static class ShowSoftInputReflector {
        public Method showSoftInputMethod;

        public ShowSoftInputReflector() {
            try {
                showSoftInputMethod =
                        InputMethodManager.class.getMethod("showSoftInputUnchecked", int.class, ResultReceiver.class);
                showSoftInputMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        public void showSoftInput(InputMethodManager imm, View view, int flags) {
            if (showSoftInputMethod != null) {
                try {
                    // The reflected call receives only the flags and a null ResultReceiver, not
                    // the view; any exception here falls through to the public showSoftInput.
                    showSoftInputMethod.invoke(imm, flags, null);
                    return;
                } catch (Exception e) {
                    // failed ignore
                }
            }
            imm.showSoftInput(view, flags);
        }
    }

    private static final AtomicInteger generator = new AtomicInteger(1);
}
