/*
 * Renders a contact as a clickable text label with a stacked icon. The icon is a round photo or a
 * lettered grey circle, optionally an overlay drawable, and optionally a status badge that
 * overhangs the end edge. Every setter stores its value and rebuilds the compound drawable.
 * refreshDrawableState also rebuilds it on each drawable-state refresh, so enabled state and badge
 * visibility stay in sync. Display names and photos come from the contact loader, which init finds
 * from the context before its first setContactInfo(null) call. A null contact shows the
 * add-contact string and the add drawables.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import com.jalteren.sdk.model.ContactInfo;
import com.jalteren.sdk.ui.util.CompatUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.amulyakhare.textdrawable.TextDrawable;
import app.leaderboard.ShareContactFragment;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactItemView extends TextView {
    /**
     * Chooses which compound-drawable slot holds the icon; the switch at the end of
     * updateDrawables reads it.
     */
    public int iconGravity = Gravity.TOP;
    public ContactInfo contactInfo;
    public ShareContactFragment contactLoader;
    /**
     * Any value other than VISIBLE means an enabled view with a contact shows no status badge.
     */
    public int badgeVisibility = VISIBLE;

    public ContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Outside the layout preview the loader must be assigned before setContactInfo runs, because
     * updateDrawables asks it for a photo even when the contact is null.
     */
    public final void init(Context context) {
        setTextIsSelectable(false);
        setClickable(true);

        if (isInEditMode()) {
            return;
        }

        this.contactLoader = ShareContactFragment.findFromContext(context);
        setContactInfo(null);
    }

    public final void updateText() {
        String text = (this.contactInfo != null)
                ? this.contactLoader.getDisplayName(this.contactInfo)
                : getContext().getResources().getString(R.string.contact_add);

        setText(text);
    }

    public final void updateDrawables() {
        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Locale locale = resources.getConfiguration().locale;

        // The first letter of the uppercased name labels the circle, so "oak" gives "O". A null
        // contact, an empty name or a first character outside A–Z (a digit, or an accented letter
        // such as "É") gives a blank label and adds the overlay drawable instead.
        boolean addVector = this.contactInfo == null || TextUtils.isEmpty(this.contactInfo.getName());
        String letters = addVector
                ? " "
                : this.contactInfo.getName().toUpperCase(locale).substring(0, 1);
        char firstLetter = letters.charAt(0);
        boolean validLetters = (firstLetter >= 'a' && firstLetter <= 'z')
                || (firstLetter >= 'A' && firstLetter <= 'Z');
        if (!validLetters) {
            letters = " ";
            addVector = true;
        }

        int iconSize = resources.getDimensionPixelSize(R.dimen.contact_item_icon_size);

        Drawable contactDrawable;
        BitmapDrawable statusIcon = null;
        List<Drawable> drawables = new ArrayList<>();

        Bitmap drawableBitmap;
        // When the loader returns a photo, it takes the place of the letter circle.
        Bitmap contactPhoto = this.contactLoader.getContactPhoto(this.contactInfo);
        if (contactPhoto != null) {
            drawableBitmap = Bitmap.createScaledBitmap(
                    contactPhoto, iconSize, iconSize, false);

            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(resources, drawableBitmap);
            // Half the size turns the square bitmap into a circle: an icon size of 96 px gives a
            // radius of 48, and integer division rounds an odd size down.
            roundDrawable.setCornerRadius(iconSize / 2);
            contactDrawable = roundDrawable;
        } else {
            TextDrawable.IConfigBuilder lDefTextDrawable = TextDrawable.builder().beginConfig();
            lDefTextDrawable.width(iconSize);
            lDefTextDrawable.height(iconSize);

            contactDrawable = lDefTextDrawable.endConfig().buildRound(letters,
                    CompatUtils.getColor(getContext(), R.color.grey500));
        }

        drawables.add(contactDrawable);
        // The overlay is centred on the blank-label circle and drawn at the display density.
        if (addVector) {
            BitmapDrawable contactIconBig = (BitmapDrawable)
                    CompatUtils.getDrawable(getContext(), 2131230968);
            contactIconBig.setGravity(Gravity.CENTER);
            contactIconBig.setTargetDensity(displayMetrics);

            drawables.add(contactIconBig);
        }

        // Badge choice: no contact gives the mPinAddDrawable resource, and an enabled view with a
        // contact and a VISIBLE badge gives mIconOk. In every other case no badge layer is added.
        if (this.contactInfo == null) {
            BitmapDrawable mPinAddDrawable = (BitmapDrawable)
                    CompatUtils.getDrawable(getContext(), 2131230966);
            statusIcon = mPinAddDrawable;
        } else if (isEnabled() && badgeVisibility == VISIBLE) {
            BitmapDrawable mIconOk = (BitmapDrawable)
                    CompatUtils.getDrawable(getContext(), 2131230967);
            statusIcon = mIconOk;
        }

        int statusIconIdx = -1;
        if (statusIcon != null) {
            statusIcon.setGravity(Gravity.END);
            statusIcon.setTargetDensity(displayMetrics);

            // The contact layer is always at index 0, so a badge index is at least 1 and the check
            // below only tests that a badge exists.
            statusIconIdx = drawables.size();
            drawables.add(statusIcon);
        }

        LayerDrawable drawable = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
        if (statusIconIdx > 0) {
            // let the status icon overhang the end edge by half its width
            int padding = -(int) (statusIcon.getIntrinsicWidth() * 0.5f);
            // A 40 px wide badge gives padding -20, so its layer reaches 20 px beyond the end edge
            // of the stack.
            drawable.setLayerInset(statusIconIdx, 0, 0, padding, 0);
        }

        // START and LEFT both use the absolute left slot, and END and RIGHT the right slot,
        // because the non-relative setter is used. An unknown gravity falls back to the top slot,
        // like TOP.
        switch (iconGravity) {
            case Gravity.TOP:
                setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case Gravity.START:
                // fall through
            case Gravity.LEFT:
                setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case Gravity.END:
                // fall through
            case Gravity.RIGHT:
                setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case Gravity.BOTTOM:
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
            default:
                setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Skipped in the layout preview, where no contact loader is looked up.
        if (isInEditMode()) {
            return;
        }

        updateDrawables();
    }

    /**
     * Rebuilds only the icon, since the text doesn't depend on the badge.
     */
    public void setBadgeVisibility(int visibility) {
        this.badgeVisibility = visibility;

        updateDrawables();
    }

    /**
     * Null is allowed and shows the add-contact state; both drawables and text are rebuilt.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;

        updateDrawables();
        updateText();
    }

    public void setIconGravity(int iconGravity) {
        this.iconGravity = iconGravity;
        updateDrawables();
    }
}
