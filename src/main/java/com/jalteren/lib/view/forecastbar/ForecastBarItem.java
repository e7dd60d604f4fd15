package com.jalteren.lib.view.forecastbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.jalteren.lib.R;
import com.jalteren.lib.util.FontHelper;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.RobotoTextView;

/**
 * class describes each item in forecast bar.
 * 
 */
public class ForecastBarItem extends RobotoTextView {

    private boolean isActive = false;
    private long time;
	private Context context;

    public ForecastBarItem(Context context) { 
        super(context);
        init(context);
    }
    public ForecastBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context)
    {
    	
        // Size is in sp, so it follows the user's font scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(getResources().getColor(R.color.forecst_bar_item_color));
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Kept because setTime and setActive need it for time formatting and typefaces.
        this.context = context;
        // Wrap width but full bar height; the centre-vertical gravity then centres the text within
        // that height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER_VERTICAL);
    }
    
    /**
     * Set local time for forecast item.
     * 
     * @param time
     */
    public void setTime(final long time, boolean is24HoursFormat)
    {
    	this.time = time;
        this.setText(Utility.getFormattedTimeForDisplay(time, this.context));
    }
    
    /**
     * Gets time.
     * @return time
     */
    public long getTime()
    {
    	return this.time;
    }
    
    /**
     * gets a string
     * @return text
     */
    @Override
    public String getText()
    {
    	// Narrows the return type to String so callers need no toString.
    	return super.getText().toString();
    }
    
    /**
     * gets if item is active
     * @return true if is active.
     * false it is not active.
     */
    public boolean isActive()
    {
    	return this.isActive;
    }

    /**
     * sets if is active
     * @param isActive
     * true is active.
     * false it is not active.
     */
    public void setActive(boolean isActive)
    {
    	this.isActive = isActive;
    	
    	// The typeface is the only thing changed here, so the black face is the sole mark of the
    	// active item.
    	if (this.isActive)
    	{
    		this.setTypeface(FontHelper.getBlackTypeface(context), Typeface.NORMAL);
    	}
    	else
    	{
    	    this.setTypeface(FontHelper.getNormalTypeface(context), Typeface.NORMAL );
    	}
    }
}
