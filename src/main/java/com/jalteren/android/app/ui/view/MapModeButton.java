/*
 * Floating action button that shows one of three map modes through custom drawable states, so a
 * state-list drawable can pick the icon for follow me, direction up or max route. setMode turns
 * the mode into one true state flag and refreshes the drawable state, and onCreateDrawableState
 * merges the matching state. The mode is kept across instance state saving and restoring by
 * SavedState, which writes it as its enum ordinal.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.jalteren.sdk.ui.widget.FloatingActionButton;

import jalteren.android.ui.R;

public class MapModeButton extends FloatingActionButton
{
    /**
     * Ordinals are written to the saved state, so reordering these constants would map previously
     * saved values to different modes.
     */
    public enum Mode
    {
        FOLLOW_ME,
        DIRECTION_UP,
        MAX_ROUTE
    }

    public boolean followMeState = false;
    public static final int[] STATE_FOLLOW_ME = {
            R.attr.state_follow_me
    };

    public boolean directionUpState = false;
    public static final int[] STATE_DIRECTION_UP = {
            R.attr.state_direction_up
    };

    public boolean maxRouteState = false;
    public static final int[] STATE_MAX_ROUTE = {
            R.attr.state_max_route
    };

    /**
     * Null until setMode is first called; while it is null, none of the three state flags is set.
     */
    public Mode mode;

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public MapModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mode getMode()
    {
        return mode;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (this.followMeState)
        {
            ImageButton.mergeDrawableStates(drawableState, STATE_FOLLOW_ME);
        }
        else if (this.directionUpState)
        {
            ImageButton.mergeDrawableStates(drawableState, STATE_DIRECTION_UP);
        }
        else if (this.maxRouteState)
        {
            ImageButton.mergeDrawableStates(drawableState, STATE_MAX_ROUTE);
        }

        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Expects the state produced by onSaveInstanceState. The superclass gets its own part back
        // before the mode is reapplied, and reapplying the mode also refreshes the drawable state.
        final SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.setMode(savedState.mode);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.mode = this.mode;

        return savedState;
    }

    /**
     * Setting the current mode again does nothing. All flags are cleared before one is set, so
     * exactly one flag is true afterward; any mode not listed falls through to FOLLOW_ME.
     */
    public void setMode(Mode mode)
    {
        if (mode == this.mode)
        {
            return;
        }

        this.mode = mode;
        this.followMeState = false;
        this.directionUpState = false;
        this.maxRouteState = false;

        switch (mode)
        {
            case DIRECTION_UP:
                this.directionUpState = true;
                break;

            case MAX_ROUTE:
                this.maxRouteState = true;
                break;

            default:
            case FOLLOW_ME:
                this.followMeState = true;
                break;
        }

        this.refreshDrawableState();
    }

    public static class SavedState extends com.jalteren.android.app.util.BaseSavedState
    {
        public Mode mode;

        /**
         * Creates a saved state wrapping the state of the superclass.
         *
         * @param superState the state saved by the superclass
         */
        public SavedState(final Parcelable superState)
        {
            super(superState);
        }

        /**
         * The single-argument form passes a null class loader to the loader form.
         */
        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel source)
            {
                return createFromParcel(source, null);
            }

            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader)
            {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };

        /**
         * Constructor used when reading from a parcel. Reads the state of the superclass.
         *
         * @param source the parcel to read from
         * @param loader the class loader used for the superclass state
         */
        public SavedState(final Parcel source, final ClassLoader loader)
        {
            super(source, loader);

            // -1 stands for no mode and is read back as null; any other value indexes
            // Mode.values().
            final int ordinal = source.readInt();

            this.mode = (ordinal >= 0) ? Mode.values()[ordinal] : null;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            super.writeToParcel(dest, flags);
            // Written after the superclass state, matching the order in which the parcel
            // constructor reads it.
            dest.writeInt(this.mode != null ? this.mode.ordinal() : -1);
        }

    }
}
