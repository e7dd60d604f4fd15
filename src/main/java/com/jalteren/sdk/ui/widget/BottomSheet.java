/*
 * Shows a dialog anchored to the bottom of the window that lists items and slides its content in
 * and out. A Builder collects the context, theme, layouts, title, items and listener; the
 * constructor copies them and reads the text appearances from the theme. onCreate calls initView,
 * which inflates the layout, fills the title and list, notifies the listener, and starts the
 * slide-in on the first pre-draw. It then pins the window full width to the bottom. dismiss only
 * starts the slide-out, and the real Dialog dismissal happens when that animation ends; the
 * dismissing flag blocks repeat dismissals and item clicks in the meantime.
 */
package com.jalteren.sdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.sdk.ui.animation.BakedBezierInterpolator;
import com.jalteren.sdk.ui.bottomsheet.R;
import com.jalteren.sdk.ui.util.CompatUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    public final Context context;
    public final int layoutRes;
    public final int itemLayoutRes;
    public final Callbacks listener;
    /**
     * This is the same list object the Builder filled, assigned rather than copied, so
     * Builder.item calls made after build still append to it.
     */
    public final List<Item> items;
    public final int titleRes;

    /**
     * Style resource ids set by readAttributes in the constructor, so they are ready before
     * setupTitle and ItemAdapter.getView use them.
     */
    public int titleAppearance;
    public int itemAppearance;

    //views
    public View rootView;
    /**
     * The view with id android.R.id.content inside the inflated layout; it is null until initView
     * runs, and every animation and setup method dereferences it.
     */
    public View contentView;
    /**
     * Set by dismiss and cleared when the slide-out ends; while true, further dismiss calls and
     * item clicks are ignored.
     */
    private boolean dismissing;

    /**
     * The theme goes to Dialog itself; readAttributes runs here so both appearance ids exist
     * before onCreate inflates any views.
     */
    public BottomSheet(Builder builder) {
        super(builder.context, builder.theme);

        this.context = builder.context;
        this.layoutRes = builder.layoutRes;
        this.itemLayoutRes = builder.itemLayoutRes;
        this.titleRes = builder.titleRes;
        this.items = builder.items;
        this.listener = builder.listener;

        readAttributes();
    }

    /**
     * Starts the content one full height below its resting place and slides it to 0 over 400 ms;
     * it relies on being called after layout, because before that getHeight is 0 and there is no
     * visible slide.
     */
    public void animateIn() {
        contentView.setVisibility(View.VISIBLE);
        contentView.setTranslationY(contentView.getHeight());
        // The empty listener replaces the one animateOut left on this view's shared animator, so
        // finishing a slide-in never dismisses the dialog.
        contentView.animate()
            .translationY(0f)
            .setInterpolator(BakedBezierInterpolator.getInstance())
            .setDuration(400)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            }).start();
    }

    /**
     * Slides the content out and dismisses the dialog once the animation has ended.
     */
    public void animateOut() {
        // Resets to the resting position first so the slide always covers exactly one content
        // height.
        contentView.setTranslationY(0f);
        contentView.animate()
                .translationY(contentView.getHeight())
                .setDuration(400)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentView.setVisibility(View.GONE);
                        // Calls Dialog's own dismiss because the override would see dismissing as
                        // true and return, leaving the window open.
                        BottomSheet.super.dismiss();
                        // Cleared only after the window is gone, so the same instance can be shown
                        // and dismissed again.
                        dismissing = false;
                    }
                }).start();
    }

    /**
     * The order matters: setContentView must come before the content lookup, and onInitialize runs
     * after the title and list are bound so the client sees populated views.
     */
    public final void initView(){
        // A touch outside cancels the dialog, and Dialog's cancel goes through dismiss, so it gets
        // the same slide-out.
        setCanceledOnTouchOutside(true);

        //inflate layout
        rootView = LayoutInflater.from(context).inflate(layoutRes, null, false);

        //inject content view
        setContentView(rootView);

        //reference content view
        contentView = rootView.findViewById(android.R.id.content);

        //setup title & items
        setupTitle();
        setupItemList();

        //inform client
        if (listener != null) {
            listener.onInitialize(this);
        }

        //register animate in listener
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the slide-in runs once per initView; returning
                // true lets the frame draw.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                animateIn();
                return true;
            }
        });
    }

    @Override
    public void dismiss() {
        // A second call during the slide-out returns here, so animateOut and onDismiss run once
        // per dismissal.
        if (dismissing) {
            return;
        }
        dismissing = true;
        animateOut();
        if (listener != null) {
            // Listeners hear onDismiss as soon as the slide-out starts, before the window has
            // actually closed.
            listener.onDismiss(this);
        }
    }

    public final void setupItemList(){
        final View view = contentView.findViewById(android.R.id.list);
        // If the layout has no AbsListView with android.R.id.list, the items are silently not
        // shown.
        if (view == null || !(view instanceof AbsListView)) {
            return;
        }

        final AbsListView listView = (AbsListView) view;
        listView.setAdapter(new ItemAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dismissing) {
                    return;
                }
                // The listener gets the item's id rather than its position; the dialog then
                // dismisses itself after the callback.
                final Item item = (Item) listView.getAdapter().getItem(position);
                if (listener != null) {
                    listener.onItemClick(item.getId());
                }

                BottomSheet.this.dismiss();
            }
        });
    }

    public final void readAttributes(){
        final Resources.Theme theme = context.getTheme();
        // No AttributeSet is passed, so values come from the theme's bottomSheetStyle attribute,
        // or from the default style if the theme does not set one.
        final TypedArray values = theme.obtainStyledAttributes(null, R.styleable.BottomSheet, R.attr.bottomSheetStyle, R.style.JALTEREN_Widget_BottomSheet);
        try {
            // When an attribute is missing, the second argument supplies the default appearance
            // style.
            titleAppearance = values.getResourceId(R.styleable.BottomSheet_bottom_sheet_titleTextAppearance, R.style.JALTEREN_Widget_BottomSheet_TitleTextAppearance);
            itemAppearance = values.getResourceId(R.styleable.BottomSheet_bottom_sheet_itemTextAppearance, R.style.JALTEREN_Widget_BottomSheet_ItemTextAppearance);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            values.recycle();
        }
    }

    public final void setupTitle(){
        // The title is skipped when the layout has no TextView with android.R.id.title.
        final View view = contentView.findViewById(android.R.id.title);
        if (view == null || !(view instanceof TextView)) {
            return;
        }

        final TextView titleView = (TextView) view;
        CompatUtils.setTextAppearance(titleView, context, titleAppearance);
        titleView.setText(titleRes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        if (getWindow() == null) {
            return;
        }

        // Wrap-content height, full width and bottom gravity keep the sheet attached to the bottom
        // edge of the screen.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(params);
    }

    /**
     * An inner, non-static class so it can reach the dialog's itemLayoutRes and itemAppearance; it
     * passes 0 as the layout resource because getView inflates rows itself.
     */
    public class ItemAdapter extends ArrayAdapter<Item> {

        public int hiddenIconVisibility = View.GONE;

        public ItemAdapter(Context context, List<Item> objects) {
            super(context, 0, objects);

            //detect hiddenIconVisibility
            for (Item item : objects) {
                // If any item has an icon, icon-less rows get an INVISIBLE placeholder so all
                // texts line up. Otherwise the field keeps View.GONE, so icon views collapse.
                if (item.getIconRes() > 0) {
                    hiddenIconVisibility = View.INVISIBLE;
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder can be null when a recycled view carries no ViewHolder tag; binding is then
            // skipped.
            ViewHolder holder /*nullable*/;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
                holder = new ViewHolder(convertView);

                //apply style
                CompatUtils.setTextAppearance(holder.text, getContext(), itemAppearance);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Item item = getItem(position);
            if (holder != null && item != null) {
                holder.icon.setImageResource(item.getIconRes());
                // Example: for items with icons [a drawable, 0], hiddenIconVisibility is
                // INVISIBLE, so the second row's icon keeps its space and both texts line up.
                holder.icon.setVisibility(item.getIconRes() > 0 ? View.VISIBLE : hiddenIconVisibility);

                holder.text.setText(item.getTextRes());
            }

            return convertView;
        }

        /**
         * Caches the android.R.id.icon and android.R.id.text1 lookups so recycled rows skip
         * findViewById.
         */
        public class ViewHolder {
            public final ImageView icon;
            public final TextView text;

            public ViewHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(android.R.id.icon);
                text = (TextView) convertView.findViewById(android.R.id.text1);
            }
        }
    }

    /**
     * An immutable row description: id is what onItemClick reports, an iconRes greater than 0
     * shows an icon, and textRes is the string resource.
     */
    public static final class Item {

        public final int id;
        public final int iconRes;
        public final int textRes;

        public Item(int id, int iconRes, int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getId() {
            return id;
        }

        public int getTextRes() {
            return textRes;
        }
    }

    /**
     * Public mutable configuration: defaults are the dialog theme, the bundled layouts and an
     * empty item list, while titleRes stays 0 and listener stays null until set.
     */
    public static final class Builder {

        //must provide
        public Context context;

        //config 
        public int theme;
        public int layoutRes;
        public int itemLayoutRes;
        public int titleRes;
        public List<Item> items;

        public Callbacks listener;

        public Builder(Context context) {
            this(context, R.style.JALTEREN_Widget_BottomSheet_Dialog);
        }

        public Builder(Context context, int theme){
            this.context = context;
            this.theme = theme;

            //initialize basic stuff
            this.items = new ArrayList<>();
            this.layoutRes = R.layout.bottom_sheet;
            this.itemLayoutRes = R.layout.bottom_sheet_list_item;
        }

        /**
         * The new dialog keeps references to this builder's list and listener.
         */
        public BottomSheet build() {
            return new BottomSheet(this);
        }

        /**
         * Rows appear in insertion order; duplicate ids are accepted, and clicks on them cannot be
         * told apart.
         */
        public Builder item(int id, int iconRes, int textRes) {
            items.add(new Item(id, iconRes, textRes));
            return this;
        }

        public Builder listener(Callbacks listener) {
            this.listener = listener;
            return this;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
    }

    /**
     * During a tap the order is onItemClick, then onDismiss; onInitialize fires once per onCreate.
     */
    public static interface Callbacks {

        /**
         * Called when the dialog has been fully initialized.
         * @param dialog The dialog initialized.
         */
        void onInitialize(BottomSheet dialog);

        /**
         * Called when the dialog has been dismissed.
         * @param dialog The dialog dismissed.
         */
        void onDismiss(BottomSheet dialog);

        /**
         * Called when an item has been clicked.
         * @param id The clicked item id.
         */
        void onItemClick(int id);
    }

    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    public static class CallbacksAdapter implements Callbacks {

        @Override
        public void onInitialize(BottomSheet dialog) {
            
        }

        @Override
        public void onDismiss(BottomSheet dialog) {

        }

        @Override
        public void onItemClick(int id) {

        }
    }
}
