package com.jalteren.lib.view.forecastbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an Adapter, with item click and item selection listeners
 * (the shape of android.widget.AdapterView, for the forecast gallery).
 */
public abstract class CustomAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(CustomAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(CustomAdapterView<?> parent);
    }

    public static final int INVALID_POSITION = -1;

    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = INVALID_POSITION;

    public CustomAdapterView(Context context) {
        super(context);
    }

    public CustomAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public Object getItemAtPosition(int position) {
        return getAdapter() == null || position < 0 ? null : getAdapter().getItem(position);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Makes the item selected and tells the selection listener when it changed. */
    protected void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        if (onItemSelectedListener != null) {
            if (position == INVALID_POSITION) {
                onItemSelectedListener.onNothingSelected(this);
            } else {
                onItemSelectedListener.onItemSelected(this, getChildAt(position), position,
                        getAdapter().getItemId(position));
            }
        }
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
