/*
 * A spinner that picks a minute value from a fixed list from 0 to 180. Values under 60 are
 * labelled in minutes and values from 60 up in whole hours. setSelectedTimeInterval snaps any
 * minute count to the first list value that is not smaller, getSelectedItem returns the chosen
 * minutes, and selection events go straight to the spinner's listener.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalteren.lib.R;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationIntervalPickerView extends RelativeLayout
{

	private final int MINUTES_DISPLAY_THRESHOLD = 60;

	/**
	 * Must stay in ascending order, because getClosestSelection returns the first entry that is at
	 * least the requested value.
	 */
	private ArrayList<Integer> intervalValues = new ArrayList<Integer>(Arrays.asList(0, 5, 10, 15, 20, 30, 45, 60, 120,
			180));

	private Spinner valuesSpinner;

	public NotificationIntervalPickerView(Context context)
	{
		super(context);
		init();
	}

	public NotificationIntervalPickerView(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		init();
	}

	private void init()
	{
		inflate(getContext(), R.layout.alert_interval_picker, this);
		valuesSpinner = (Spinner)findViewById(R.id.alert_me_value);
		SpinnerAdapter adapter = new AlertIntervalAdater(intervalValues);

		valuesSpinner.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		valuesSpinner.setOnItemSelectedListener(listener);
	}

	public int getSelectedItem()
	{

		// The adapter's items are Integers, so this unboxes the chosen minute value.
		return (Integer)valuesSpinner.getSelectedItem();

	}

	public void setSelectedTimeInterval(int minutes)
	{
		valuesSpinner.setSelection(getClosestSelection(minutes));
	}

	/**
	 * For example, 25 picks index 5 (30 minutes) and 30 picks it exactly. A value above 180
	 * matches nothing and falls back to index 0, the 0-minute entry, and any value of 0 or less
	 * also picks index 0.
	 */
	private int getClosestSelection(int minutes)
	{
		for (int i = 0; i < intervalValues.size(); i++)
		{
			if (intervalValues.get(i) >= minutes)
			{
				return i;
			}
		}
		return 0;
	}

	private class AlertIntervalAdater extends BaseAdapter
	{
		private ArrayList<Integer> values;

		public AlertIntervalAdater(ArrayList<Integer> values)
		{
			this.values = values;
		}

		@Override
		public int getCount()
		{

			return values.size();

		}

		@Override
		public Object getItem(int pos)
		{

			return values.get(pos);

		}

		@Override
		public long getItemId(int pos)
		{

			// Every row reports the same id, so the spinner has no stable ids to track items by.
			return 0;

		}

		@Override
		public View getView(int pos, View view, ViewGroup parent)
		{
			return createViewFromResource(pos, view, parent, R.layout.custom_spinner_selected_item);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return createViewFromResource(position, convertView, parent, R.layout.custom_spinner_dropdown_item);
		}

		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource)
		{
			// A recycled row is reused and only its text is replaced. Both the selected and
			// dropdown layouts must contain R.id.text1.
			View result = convertView;
			if (result == null)
			{
				result = View.inflate(getContext(), resource, null);
			}
			TextView text = (TextView)result.findViewById(R.id.text1);
			text.setText(getDisplayString(values.get(position)));
			return result;
		}

		/**
		 * Hours use integer division, so 90 shows as 1 hour and 120 as 2. Of the current list only
		 * 60, 120 and 180 reach this branch, and each divides evenly.
		 */
		private String getDisplayString(int minutes)
		{
			String result;
			if (minutes >= 60)
			{
				result = String.format(getResources().getString(R.string.pretripnotification_hours_before_format), (minutes / 60));
			}
			else
			{
				result = String.format(getResources().getString(R.string.pretripnotification_minutes_before_format), minutes);
			}
			return result;
		}
	}

}
