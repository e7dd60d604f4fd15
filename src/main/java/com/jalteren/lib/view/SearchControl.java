/*
 * Search bar view that inflates its layout, connects the text box, clear button and back button to
 * itself, and sends search requests to a single ISearchCallback. A search starts when Enter or
 * Search is released, on the keyboard's search action, and, when the text watcher is enabled, on
 * every text change. setCurrentMode chooses whether the text watcher is enabled and sets the hint
 * text. Emptying the text hides the clear button and calls onClearSearch. startAnimation and
 * stopAnimation switch the icon between a spinning loader and the search glass.
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

/**
 * Search control abstraction with ui control
 * 
 */

public class SearchControl extends LinearLayout implements TextWatcher,
        View.OnKeyListener, TextView.OnEditorActionListener, View.OnClickListener {

    protected Animation rotateAnimation;
    protected EditText searchInputTextView;
    protected View clearTextBoxButton;
    protected ImageView loadingImage;
    private SearchControlMode currentMode;
    /**
     * True by default, so until a mode is set every keystroke starts a search. Contacts mode keeps
     * it on; business and address search turn it off.
     */
    private boolean isTextWatcherAvailable = true;
    
    private ISearchCallback listener;
    protected int layoutId = 0;
    protected LayoutInflater inflater;

    Handler handler = new Handler();

    public static enum SearchControlMode {
        Contacts, AddressSearch, BusinessSearch, Unknown
    }

    public static interface ISearchCallback {
        public void performSearch(String searchtText);

        public void onBackButtonPressed();

        public void onClearSearch();
    }

    public SearchControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutID runs from the constructor, before a subclass's fields are set, so an
        // override must not depend on them. init then looks up views by id, so the layout must
        // contain all four ids.
        inflater.inflate(getLayoutID(), this);
        this.init(context, attrs);
    }

    public void setCurrentMode(SearchControlMode isContactsMode) {
        this.currentMode = isContactsMode;
        this.updateUIForCurrentMode();
    }

    public void setSearchCallback(ISearchCallback listener) {
        this.listener = listener;
    }

    /**
     * Method to return layout of SearchControl in case we are going to create user layout
     */
    protected int getLayoutID() {
        return R.layout.view_search_textbox;
    }

    protected void updateUIForCurrentMode() {
        // A null mode throws here. Unknown leaves both the hint and the watcher flag as they were.
        switch (currentMode) {
            case Contacts:
                isTextWatcherAvailable = true;
                searchInputTextView.setHint(R.string.places_search_text_hint);
                break;

            case BusinessSearch:
                searchInputTextView.setHint(R.string.places_search_text_hint);
                isTextWatcherAvailable = false;
                break;

            case AddressSearch:
                searchInputTextView.setHint(R.string.address_dialog_hint);
                isTextWatcherAvailable = false;
                break;

            default:
                break;
        }
    }

    protected void doSearch() {
        // Does nothing without a listener. When the network is down, the error broadcast is sent
        // but the search still goes ahead.
        if (this.listener != null) {
            if (!Globals.isNetworkAvailable) {
                MessageBoxBroadcasts.sendNetworkError();
            }
            this.listener.performSearch(searchInputTextView.getText()
                    .toString());
        }
    }

    public String getSearchString() {
        return this.searchInputTextView.getText().toString();
    }

    protected void init(final Context ctx, final AttributeSet attrs) {
        clearTextBoxButton = this.findViewById(R.id.imageViewClearSearch);
        loadingImage = (ImageView) this.findViewById(R.id.spyglass);
        searchInputTextView = (EditText) this.findViewById(R.id.search_text);
        this.findViewById(R.id.back_button).setOnClickListener(this);
        searchInputTextView.addTextChangedListener(this);
        searchInputTextView.setOnKeyListener(this);
        searchInputTextView.setOnEditorActionListener(this);
        clearTextBoxButton.setOnClickListener(this);
    }

    public void startAnimation() {
        if (rotateAnimation == null) {
            // The animation is loaded once and reused. Cancelling, resetting and clearing it
            // before restarting makes repeated calls start from the beginning.
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_spinner);
        }
        rotateAnimation.cancel();
        rotateAnimation.reset();
        loadingImage.clearAnimation();
        loadingImage.setImageResource(R.drawable.search_bar_loading);
        loadingImage.startAnimation(rotateAnimation);
    }

    public void stopAnimation() {
        // Does nothing if startAnimation never ran, so the icon is not changed.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
            loadingImage.clearAnimation();
            loadingImage.setImageResource(R.drawable.search);
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean consumeClick = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
                // Enter and Search are consumed on both key down and key up, but the search runs
                // only on key up, so one press searches once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                consumeClick = true;
                break;
            default:
                break;
        }
        return consumeClick;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
        final String inputSearchText = s.toString();
        // In Contacts mode, deleting the last character calls onClearSearch and then also
        // performSearch with an empty string.
        if (TextUtils.isEmpty(inputSearchText)) {
            clearTextBoxButton.setVisibility(View.GONE);
            if (listener != null) {
                listener.onClearSearch();
            }
        } else {
            clearTextBoxButton.setVisibility(View.VISIBLE);
        }

        if (isTextWatcherAvailable) {
            doSearch();
        }

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled. Other actions return false and keep their default
        // behavior.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.imageViewClearSearch) {
            // Setting empty text fires onTextChanged, which hides this button and calls
            // onClearSearch.
            this.searchInputTextView.setText("");
        } else if (id == R.id.back_button) {
            if (this.listener != null) {
                listener.onBackButtonPressed();
            }
        }
    }

}
