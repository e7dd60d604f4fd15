package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.List;
import java.util.Locale;

/**
 * The main interface for looking up places and other entities.
 */
public interface ISearchManager
{
	/**
	 * Listener which receives the list of matches produced by a search.
	 */
	interface ISearchResponseListener<T extends LocationMatch> extends IDataResponseListener<List<T>>
	{
	}

	/**
	 * The self-referencing type parameter lets subclasses keep their own type in chained setters.
	 */
	abstract class BaseOptions<T extends BaseOptions<T>>
	{
		public Locale locale;

		/**
		 * Returns {@link Locale} value of the results, or the user's preferred locale if not set before.
		 *
		 * @return
		 * 	{@link Locale} instance
		 */
		public Locale getResultsLocale()
		{
			// A null locale is not replaced; the preferred locale is looked up again on every
			// call.
			return locale == null ? UserPreferences.getPreferredLocale() : locale;
		}
	}

	/**
	 * Class which contains information used to input a location query.
	 */
	class ReverseGeocodeOptions extends BaseOptions<ReverseGeocodeOptions>
	{
		public GeoPoint point;

		public ReverseGeocodeOptions(GeoPoint point)
		{
			// Going through setPoint means an options object never holds a point that failed
			// validation.
			setPoint(point);
		}

		/**
		 * Returns {@link GeoPoint} valued defined during creation or setup later.
		 *
		 * @return
		 * 	{@link GeoPoint} instance.
		 */
		public GeoPoint getPoint()
		{
			return point;
		}

		/**
		 * Setups {@link GeoPoint} which will be used during the search.
		 *
		 * @param point
		 * 	to setup.
		 *
		 * @return
		 * 	{@link ReverseGeocodeOptions} instance.
		 */
		public ReverseGeocodeOptions setPoint(GeoPoint point)
		{
			// An invalid point is rejected with code 18000, whose message is registered below.
			if (!GeoPoint.isValid(point))
				throw new SearchManagerException(18000);
			this.point = point;
			return this;
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder(ReverseGeocodeOptions.class.getSimpleName());
			builder.append("{")
				.append("point=")
				.append(point.toQueryParam())
				.append(", locale=")
				.append(locale).append("}");
			return builder.toString();
		}
	}

	/**
	 * Executes reverse geocode to retrieve point information from specified coordinates.
	 *
	 * @param options
	 * 	{@link ReverseGeocodeOptions} with value to use during the search.
	 * @param listener
	 * 	{@link ISearchResponseListener} which will be notified about operation status.
	 *
	 * @return
	 * 	{@link ICancellable} instance for managing created request.
	 */
	ICancellable reverseGeocodeNominatim(ReverseGeocodeOptions options, ISearchResponseListener listener);

	/**
	 * Exception type used by {@link ISearchManager}
	 */
	final class SearchManagerException extends JalterenException
	{
		public static final long serialVersionUID = 1L;

		/**
		 * Runs once when the exception class is first initialised; codes passed to the
		 * constructors must match these keys.
		 */
		static
		{
			// Register the error messages
			messages.put(18000, "The point supplied is invalid.");
			messages.put(18002, "The search query must not be null or an empty string.");
			messages.put(18003, "The provided radius must be greater than 0.");
		}

		public SearchManagerException(int errorCode)
		{
			super(errorCode);
		}

		public SearchManagerException(String message, int errorCode)
		{
			super(message, errorCode);
		}
	}
}
