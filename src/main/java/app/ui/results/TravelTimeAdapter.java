/*
 * Shows one TravelTimeView per entry of a RouteTravelTime, each drawn against the route's
 * uncongested time and a shared maximum used for scaling. One of the setTravelTimes methods must
 * run before rows appear, since the item count is zero while selectedTime or its list is null.
 * Selection is tracked as a date. Binding marks the row whose departure time (arrive-by mode) or
 * arrival time matches selectedDate, and a click moves the selection to the tapped row and reports
 * its time to the listener. Times are formatted by one shared formatter in the chosen time zone.
 */
package app.ui.results;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalteren.android.app.ui.view.TravelTimeView;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.model.TravelTime;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TravelTimeAdapter extends RecyclerView.Adapter<TravelTimeAdapter.TravelTimeViewHolder>
{
	public final DateFormat timeFormat;
	public RouteTravelTime selectedTime;
	public int maxTravelTime;
	public int uncongestedTravelTime;
	public Date selectedDate;
	public TravelTimeView selectedView;
	public boolean arriveBy;
	public boolean selectable = true;
	public TimeSelectedListener listener;

	public TravelTimeAdapter(Context context, TimeZone timeZone)
	{
		String formatStr;
		// On API levels above 17, the 24- or 12-hour skeleton is turned into the locale's
		// preferred pattern; older levels use the skeleton as is.
		if (Build.VERSION.SDK_INT > 17)
		{
			formatStr = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
			formatStr = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), formatStr);
		}
		else
		{
			formatStr = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
		}

		timeFormat = new SimpleDateFormat(formatStr, Locale.getDefault());
		timeFormat.setTimeZone(timeZone);
	}

	public TravelTimeAdapter(final Context context)
	{
		this(context, TimeZone.getDefault());
	}

	@Override
	public int getItemCount()
	{
		return selectedTime != null && selectedTime.getTravelTimes() != null ? selectedTime
			.getTravelTimes()
			.size() : 0;
	}

	/**
	 * Drops the data and the selection but keeps maxTravelTime, uncongestedTravelTime and
	 * arriveBy.
	 */
	public void reset()
	{
		this.selectedTime = null;
		this.selectedView = null;
		this.selectedDate = null;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the remembered selection without rebinding any rows.
	 */
	public void clearSelectedView()
	{
		if (selectedView != null)
		{
			selectedView.setSelected(false);
			selectedView = null;
		}
		selectedDate = null;
	}

	public int getMaxTravelTime()
	{
		return maxTravelTime;
	}

	public DateFormat getTimeFormat()
	{
		return timeFormat;
	}

	@Override
	public void onBindViewHolder(final TravelTimeViewHolder holder, final int position)
	{
		final TravelTimeView view = (TravelTimeView)holder.view;
		// A recycled view may still be selected from another row, so selection is reset before
		// updateSelection decides it again.
		view.setSelected(false);
		TravelTime travelTime = selectedTime.getTravelTimes().get(position);
		view.showTravelTime(travelTime, timeFormat, uncongestedTravelTime, maxTravelTime, arriveBy);
		updateSelection(view, travelTime);
	}

	@Override
	public TravelTimeViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		final TravelTimeView timeView = new TravelTimeView(parent.getContext());
		timeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Clicks are ignored when the row has no time, already holds the selected date, or
				// selection is disabled. The listener runs before selectedDate and selectedView
				// change, so during the callback they still describe the previous selection.
				if (timeView.getDisplayedTime() != null &&
					!timeView.getDisplayedTime().equals(selectedDate) &&
					selectable)
				{
					if (selectedView != null)
					{
						selectedView.setSelected(false);
					}
					if (listener != null)
					{
						listener.onTimeSelected(timeView.getDisplayedTime());
					}
					selectedDate = timeView.getDisplayedTime();
					selectedView = timeView;
					selectedView.setSelected(true);
				}
			}
		});
		return new TravelTimeViewHolder(timeView);
	}

	/**
	 * Always switches to depart-at mode. Returns true whenever the list is non-empty, whether or
	 * not any entry matches selectedArrival. maxTravelTime is only raised here and never reset, so
	 * it keeps the largest value seen across calls: with 40 stored and times 25 and 55, it becomes
	 * 55. An empty list skips the redraw even when redraw is true.
	 */
	public boolean setTravelTimes(final RouteTravelTime travelTimes, final Date selectedArrival, final boolean redraw)
	{
		selectedTime = travelTimes;
		uncongestedTravelTime = travelTimes.getUncongestedTravelTime();
		selectedDate = selectedArrival;
		arriveBy = false;
		final boolean selectedFound;
		if (selectedTime.getTravelTimes() != null && !selectedTime.getTravelTimes().isEmpty())
		{
			for (int i = 0, size = selectedTime.getTravelTimes().size(); i < size; i++)
			{
				int travaeTime = selectedTime.getTravelTimes().get(i).getTravelTime();
				if (travaeTime > this.maxTravelTime)
				{
					maxTravelTime = travaeTime;
				}
			}

			if (redraw)
			{
				this.notifyDataSetChanged();
			}
			selectedFound = true;
		}
		else
		{
			selectedFound = false;
		}
		return selectedFound;
	}

	/**
	 * Sets the travel times for this adapter and selects the corresponding travel time when we display things
	 *
	 * @param travelTimes     The travel times that should be displayed.
	 * @param selectedArrival The date to use when selecting a travel time (compared with the departure time if arriveBy,
	 *                        with the arrival time otherwise)
	 * @param arriveBy        Which visual mode to use to select a travel time.
	 * @param maxTravelTime   The Maximum travel time to use when calculating graph scaling.
	 */
	public boolean setTravelTimesAndSelect(final RouteTravelTime travelTimes,
										   final Date selectedArrival,
										   final boolean arriveBy,
										   final int maxTravelTime,
										   final boolean redraw)
	{
		// maxTravelTime starts from the given value and is raised by longer entries, so a given 30
		// with times 20 and 45 gives 45. The return is true when any entry's departure time
		// (arrive-by) or arrival time (otherwise) equals selectedArrival. Unlike updateSelection,
		// no arrival time is derived here, so entries without one never match in depart-at mode.
		boolean selectedFound = false;
		selectedTime = travelTimes;
		uncongestedTravelTime = travelTimes.getUncongestedTravelTime();
		selectedDate = selectedArrival;
		this.arriveBy = arriveBy;
		// Unlike setTravelTimes, an empty list still redraws when asked, so the previous rows
		// disappear.
		if (selectedTime.getTravelTimes() == null || selectedTime.getTravelTimes().isEmpty())
		{
			// An empty list returns before maxTravelTime is set.
			if (redraw)
			{
				this.notifyDataSetChanged();
			}
			return false;
		}
		this.maxTravelTime = maxTravelTime;
		for (int i = 0, size = selectedTime.getTravelTimes().size(); i < size; i++)
		{
			final TravelTime time = selectedTime.getTravelTimes().get(i);
			final int travelTime = time.getTravelTime();
			if (travelTime > this.maxTravelTime)
			{
				this.maxTravelTime = travelTime;
			}
			if ((arriveBy &&
				 time.getDepartureTime() != null &&
				 time.getDepartureTime().equals(selectedDate)) ||
				(!arriveBy &&
				 time.getArrivalTime() != null &&
				 time.getArrivalTime().equals(selectedDate)))
			{
				selectedFound = true;
			}
		}
		if (redraw)
		{
			this.notifyDataSetChanged();
		}
		return selectedFound;
	}

	public final void updateSelection(final TravelTimeView timeView, final TravelTime time)
	{
		// Only ever selects; unselecting is left to onBindViewHolder. Each match overwrites
		// selectedView, so the last matching row bound becomes the remembered one.
		if (arriveBy &&
			time.getDepartureTime() != null &&
			time.getDepartureTime().equals(selectedDate))
		{
			timeView.setSelected(true);
			selectedView = timeView;
		}
		else if (!arriveBy)
		{
			Date arrivalTime = time.getArrivalTime();
			if (arrivalTime == null)
			{
				// With no arrival time, the travel minutes are added to the departure time and
				// the result is rounded down to a 15-minute step, so 08:22 becomes 08:15. The
				// departure time must not be null here.
				long arrivalMillis = time.getDepartureTime().getTime() + TimeUnit.MINUTES.toMillis(time.getTravelTime());
				Date arrivalDate = new Date(arrivalMillis);
				//We round down to the last 15 minutes
				arrivalTime = JalterenDateUtils.roundDown(arrivalDate, 15);
			}
			if (arrivalTime.equals(selectedDate))
			{
				timeView.setSelected(true);
				selectedView = timeView;
			}
		}
	}

	/**
	 * Affects rows bound after the call; rows already on screen keep their old text until they are
	 * rebound.
	 */
	public void setTimeZone(final TimeZone timeZone)
	{
		this.timeFormat.setTimeZone(timeZone);
	}

	public void setOnTimeSelectedListener(final TimeSelectedListener listener)
	{
		this.listener = listener;
	}

	public interface TimeSelectedListener
	{
		void onTimeSelected(final Date selectedTime);
	}

	static public class TravelTimeViewHolder extends RecyclerView.ViewHolder
	{
		public final View view;

		public TravelTimeViewHolder(final View view)
		{
			super(view);
			this.view = view;
		}
	}
}
