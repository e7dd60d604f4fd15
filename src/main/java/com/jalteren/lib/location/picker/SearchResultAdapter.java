/*
 * Binds a list of SearchResult objects to list rows, each showing an icon, a title, an address and
 * an optional distance label. getView inflates a row only when no recycled view is given, caches
 * the row's child views in a ViewHolder stored as the view's tag, and refills them on every reuse.
 * Once a non-empty query has been set through setQuery, buildSpannable highlights the first
 * case-insensitive match of it in the title and in the address. setUseMiles chooses the unit label
 * and whether distances are converted before formatting.
 */
package com.jalteren.lib.location.picker;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Two decimals followed by the unit label, so 3.1069 with units "mi" renders as "3.11 mi";
	 * String.format uses the default locale's decimal separator.
	 */
	private static final String distanceLabelFormat = "%.2f %s";

	private final Context context;
	private final LayoutInflater inflater;

	protected List<SearchResult> searchResults = new ArrayList<SearchResult>();
	private String query;
	private boolean useMiles = true;
	/**
	 * Label appended to every distance; it stays "mi" until setUseMiles replaces it with a string
	 * resource.
	 */
	private String units = "mi";

	public SearchResultAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUseMiles(boolean value) {
		useMiles = value;
		units = useMiles ? context.getString(R.string.unit_miles)
				: context.getString(R.string.unit_km);
	}

	@Override
	public int getCount() {
		return searchResults.size();
	}

	@Override
	public Object getItem(int index) {
		// Out-of-range indexes yield null instead of throwing, while getView indexes the list
		// directly.
		return (index >= 0 && index < searchResults.size()) ? searchResults
				.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.list_view_places_search_row, null);

			ViewHolder vh = new ViewHolder();
			vh.setAddress((TextView) v
					.findViewById(R.id.list_view_row_search_address));
			vh.setTitle((TextView) v
					.findViewById(R.id.list_view_row_search_title));
			vh.setIcon((ImageView) v.findViewById(R.id.search_result_icon));
			vh.setDistance((TextView) v
					.findViewById(R.id.list_view_row_search_distance));
			vh.setTextHighlight(new BackgroundColorSpan(context.getResources()
					.getColor(R.color.search_hightlight)));

			v.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) v.getTag();
		SearchResult result = searchResults.get(position);

		vh.getIcon().setImageResource(result.getIconResourceId());
		double distance = result.getDistance();
		// a distance of -1 means the result has no known distance
		if (distance == -1.0 || !Globals.hasLocation) {
			vh.getDistance().setVisibility(View.GONE);
		} else {
			vh.getDistance().setVisibility(View.VISIBLE);
			// Distances are treated as kilometres and converted only when miles are selected.
			if (useMiles) {
				distance = GeoUtils.kmToMi(distance);
			}
			vh.getDistance().setText(
					String.format(distanceLabelFormat, distance, units));
		}

		// A null or empty query shows plain text; otherwise both fields go through the
		// highlighting path.
		if (TextUtils.isEmpty(getQuery())){
			vh.getAddress().setText(result.getDisplayAddress());
			vh.getTitle().setText(result.getTitle());
		} else {
			buildSpannable(result.getTitle(),vh.getTextHighlight(),vh.getTitle()); 
			buildSpannable(result.getDisplayAddress(),vh.getTextHighlight(),vh.getAddress());
		}

		return v;
	}
	
	/**
	 * Uppercases the value and searches it for the already uppercased query, so query "Main" in
	 * "Domain Street" matches at index 2 and characters 2 to 5 get the span; an empty value or no
	 * match sets the plain text.
	 */
	private void buildSpannable(String value,BackgroundColorSpan textHighlight,TextView  outView){
		int startIndex = -1; 
		
		if (!TextUtils.isEmpty(value)){
			startIndex = value.toUpperCase().indexOf(getQuery());
		}
		
		if (startIndex>=0) {
			Spannable text = new SpannableString(value);
			text.setSpan(textHighlight, startIndex, startIndex + getQuery().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			outView.setText(text);
		} else {
			outView.setText(value);
		}
	}

	String getQuery() {
		return query;
	}

	void setQuery(String query) {
		// Stored uppercased so buildSpannable can compare it against value.toUpperCase() without
		// converting the query again for every row.
		this.query = query.toUpperCase();
	}

	public void setSearchResults(List<SearchResult> results) {
		// Keeps the caller's list reference; this method does not call notifyDataSetChanged, so a
		// list view shows the new results only after that is called.
		this.searchResults = results;
	}

	/**
	 * Per-row cache of child views and the highlight span, attached as the row's tag so
	 * findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		private TextView title;
		private TextView address;
		private TextView distance;
		private ImageView icon;
		private BackgroundColorSpan textHighlight;

		TextView getTitle() {
			return title;
		}

		void setTitle(TextView title) {
			this.title = title;
		}

		TextView getAddress() {
			return address;
		}

		void setAddress(TextView address) {
			this.address = address;
		}

		TextView getDistance() {
			return distance;
		}

		void setDistance(TextView distance) {
			this.distance = distance;
		}

		ImageView getIcon() {
			return icon;
		}

		void setIcon(ImageView icon) {
			this.icon = icon;
		}
		
		public BackgroundColorSpan getTextHighlight() {
			return textHighlight;
		}

		public void setTextHighlight(BackgroundColorSpan textHighlight) {
			this.textHighlight = textHighlight;
		}
	}
}
