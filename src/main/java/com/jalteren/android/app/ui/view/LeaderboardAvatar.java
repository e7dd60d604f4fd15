/*
 * Shows a community member's avatar as a round image, falling back to a tinted default icon or a
 * solid color circle. Callers pass in a profile, an AvatarInfo, an avatar ID or a URL. IDs are
 * resolved asynchronously through AvatarService, and every path ends in setAvatarUrl. That method
 * either shows the current fallback drawable or loads the URL with Picasso, waiting until the view
 * has been laid out. The chosen primary color is kept in avatarColor and carried through instance
 * state.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.jalteren.sdk.tools.leaderboard.AvatarInfo;
import com.jalteren.sdk.tools.leaderboard.AvatarService;
import com.jalteren.sdk.tools.leaderboard.AvatarSize;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import app.di.AppComponentHolder;
import app.util.CircleBorderTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jalteren.android.ui.R;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class LeaderboardAvatar extends ImageView {

    /**
     * Both fields are filled by the app component injection at the end of initAttributes. They
     * stay null in the layout editor, where that method returns early.
     */
    @Inject public AvatarService avatarService;
    @Inject @Named("Community") public Picasso picasso;

    /**
     * This is the placeholder shown before and during a URL load. It starts as the tinted default
     * icon and is replaced by a color circle whenever showColorCircle runs.
     */
    public Drawable avatarDrawable;
    /**
     * This keeps the tinted default icon even after avatarDrawable is replaced, so a failed load
     * shows the icon rather than the color circle.
     */
    public Drawable errorDrawable;
    /**
     * These defaults are in dp here. initAttributes converts them to pixels only when attributes
     * are supplied; for example, 1 dp becomes 3 px at a density of 3.0.
     */
    public int borderWidth = 1;
    public int shadowWidth = 1;
    public int borderColor = Color.WHITE;
    public int shadowColor = Color.WHITE;
    public boolean applyCircularTransform = true;
    /**
     * This stays null until a color is shown. It is saved and restored so the circle can be drawn
     * again after the view is recreated.
     */
    public Integer avatarColor;

    public LeaderboardAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {

        if (isInEditMode()) return;

        setSaveEnabled(true);

        // mutate gives this view its own drawable state, so the tint below does not spread to
        // other users of the same resource.
        avatarDrawable = CompatUtils.getDrawable(context, R.drawable.ic_avatar_default).mutate();
        avatarDrawable.setColorFilter(CompatUtils.getColor(context, R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
        errorDrawable = avatarDrawable;

        if (attrs != null) {
            final int defaultColor = CompatUtils.getColor(context, R.color.background);
            final int defaultShadowColor = CompatUtils.getColor(context, R.color.accent);

            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, metrics);
            shadowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shadowWidth, metrics);

            TypedArray a = null;

            try {
                // Indexes 0 to 4 follow the order of the LeaderboardAvatar styleable. The width
                // attributes are pixel sizes and fall back to the converted defaults above.
                a = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.LeaderboardAvatar);
                applyCircularTransform = a.getBoolean(0, true);
                borderColor = a.getColor(1, defaultColor);
                shadowColor = a.getColor(3, defaultShadowColor);
                borderWidth = a.getDimensionPixelSize(2, borderWidth);
                shadowWidth = a.getDimensionPixelSize(4, shadowWidth);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        AppComponentHolder.INSTANCE
                          .main()
                          .inject(this);
    }

    public final void loadUrl(String avatarUrl) {

        RequestCreator selfRequest = picasso.load(avatarUrl);
        selfRequest.placeholder(avatarDrawable);
        selfRequest.error(errorDrawable);
        // fit() resizes the image to the view's bounds, so it is requested only when the view
        // stretches its content with FIT_XY.
        if (getScaleType() == ScaleType.FIT_XY) {
            selfRequest.fit();
        }
        if (applyCircularTransform) {
            selfRequest.transform(new CircleBorderTransform(borderWidth, borderColor, shadowWidth, shadowColor));
        }

        selfRequest.into(this);

    }

    public void loadAvatarById(String avatarId, AvatarSize avatarSize) {
        // Missing IDs and unknown sizes cannot be looked up, so the default icon is shown at once.
        if (TextUtils.isEmpty(avatarId) || avatarSize == null || avatarSize == AvatarSize.UNKNOWN) {
            setAvatarUrl(null);
            return;
        }

        avatarService.getAvatarListAsync(Collections.singletonList(avatarId), avatarSize, new AvatarService.AvatarListLoadedListener() {
            @Override
            public void onResult(List<AvatarInfo> result) {
                if (result == null || result.size() < 1) {
                    setAvatarUrl(null);
                    return;
                }
                // Only the first entry is used, since the request asks for a single ID. Its color
                // is set first so that the color circle becomes the placeholder for the URL load.
                final AvatarInfo avatarInfo = result.get(0);
                setColorHex(avatarInfo.getPrimaryColor());
                setAvatarUrl(avatarInfo.getAvatarUrl());
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                setAvatarUrl(null);
            }
        });

    }

    public void setAvatarInfo(AvatarInfo avatarInfo) {

        if (avatarInfo == null) {
            setAvatarUrl(null);
            return;
        }

        setColorHex(avatarInfo.getPrimaryColor());

        if (!TextUtils.isEmpty(avatarInfo.getAvatarUrl())) {
            setAvatarUrl(avatarInfo.getAvatarUrl());
        } else {
            loadAvatarById(avatarInfo.getAvatarId(), avatarInfo.getSize());
        }

    }

    public void setProfile(CommunityProfile profile, AvatarSize avatarSize) {

        if (profile == null) {
            setAvatarUrl(null);
            return;
        }

        // A direct URL wins over an avatar ID; with neither, the default icon is shown.
        if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
            setAvatarUrl(profile.getAvatarUrl());
        } else if (!TextUtils.isEmpty(profile.getAvatar())) {
            loadAvatarById(profile.getAvatar(), avatarSize);
        } else {
            setAvatarUrl(null);
        }

    }

    public void setAvatarUrl(final String avatarUrl) {

        if (TextUtils.isEmpty(avatarUrl)) {
            setImageDrawable(avatarDrawable);
        }
        else {
            // Before the first layout the view has no size, so the load is put off to the first
            // pre-draw pass. The listener removes itself so it fires only once, and returning true
            // lets that frame draw.
            if (androidx.core.view.ViewCompat.isLaidOut(this)) {
                loadUrl(avatarUrl);
            } else {
                // Wait for layout to load the initial image
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        loadUrl(avatarUrl);
                        return true;
                    }
                });
            }
        }

    }

    public void showColorCircle(int color) {
        avatarColor = color;

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        circle.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        circle.getPaint().setAntiAlias(true);
        // The circle is sized from the measured height. Before the first measure pass that height
        // is 0, which gives a circle with no intrinsic size.
        int size = getMeasuredHeight();
        circle.setIntrinsicHeight(size);
        circle.setIntrinsicWidth(size);

        avatarDrawable = circle;
        setImageDrawable(avatarDrawable);
    }

    public void setColorHex(String primaryColor) {
        // An empty color gives a transparent circle. A string that Color.parseColor cannot read
        // throws IllegalArgumentException.
        showColorCircle(TextUtils.isEmpty(primaryColor) ? Color.TRANSPARENT : Color.parseColor(primaryColor));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        avatarColor = savedState.color;
        // Only the saved color is restored here; the loaded image is not part of this state.
        if (avatarColor != null) {
            showColorCircle(avatarColor);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.color = avatarColor;
        return savedState;
    }

    public void setApplyCircularTransform(boolean applyCircularTransform) {
        this.applyCircularTransform = applyCircularTransform;
    }

    public static final class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public Integer color;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // The nullable color is read from the same position where writeToParcel writes it,
            // right after the parent's state.
            color = ParcelableUtils.readInteger(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            ParcelableUtils.writeInteger(out, color);
        }

    }

}
