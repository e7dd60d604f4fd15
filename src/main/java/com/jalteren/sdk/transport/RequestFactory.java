package com.jalteren.sdk.transport;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.GsonBuilder;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SdkConstants;
import com.jalteren.sdk.authentication.AccountResponse;
import com.jalteren.sdk.authentication.Account;
import com.jalteren.sdk.authentication.AccountTokenResponse;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.authentication.DeviceInformation;
import com.jalteren.sdk.authentication.EmailAddress;
import com.jalteren.sdk.authentication.LoginResult;
import com.jalteren.sdk.authentication.PasswordChangeRequest;
import com.jalteren.sdk.authentication.TokenResult;
import com.jalteren.sdk.autotelligent.terminals.TerminalUploadRequest;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.ParkingPossibleSpot;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.UpdatedRouteResults;
import com.jalteren.sdk.model.UserLocationInformation;
import com.jalteren.sdk.model.UserProperties;
import com.jalteren.sdk.model.response.AccessPointResponse;
import com.jalteren.sdk.model.response.CamerasResponse;
import com.jalteren.sdk.model.response.CancelncidentResponse;
import com.jalteren.sdk.model.response.CompositeTileMetadataResponse;
import com.jalteren.sdk.model.response.DangerousSlowdownsResponse;
import com.jalteren.sdk.model.response.GasStationsResponse;
import com.jalteren.sdk.model.response.GetLearnedLocationsResponse;
import com.jalteren.sdk.model.response.GetSavedLocationsResponse;
import com.jalteren.sdk.model.response.GetXDIncidentResponse;
import com.jalteren.sdk.model.response.LegacyIncidentResponse;
import com.jalteren.sdk.model.response.LegacyIncidentsResponse;
import com.jalteren.sdk.model.response.ParkingBlocksResponse;
import com.jalteren.sdk.model.response.ParkingLotsResponse;
import com.jalteren.sdk.model.response.PhsResponse;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.model.response.ReviewIncidentResponse;
import com.jalteren.sdk.model.response.RouteTravelTimeResponse;
import com.jalteren.sdk.model.response.SaveLocationResponse;
import com.jalteren.sdk.model.response.SearchJalterenResponse;
import com.jalteren.sdk.model.response.TrafficQualityResponse;
import com.jalteren.sdk.model.response.UserPropertiesResponse;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.UserPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds one IJalterenRequest per service call. Almost every method gets its builder from
 * requestFactoryBuilder, takes its endpoint from DefaultEndpointProvider.getDefault(), sets the
 * path and query parameters, and returns builder.build(). getSdkConfig is the one method that
 * creates its builder directly. Nothing in this class sends the request it returns.
 */
public class RequestFactory
{
	public final Configuration configuration;
	public final AuthenticationProvider authenticationProvider;
	public final RequestFactoryBuilder requestFactoryBuilder;

	public RequestFactory()
	{
		// The configuration and authenticator are read from JalterenCore once, when this instance is
		// constructed. Later calls on this instance keep using those same references.
		this( JalterenCore.getConfiguration(), JalterenCore.getAuthenticator(), new RequestFactoryBuilder() );
	}

	/**
	 * Injection point for the configuration, the authentication provider and the builder source.
	 * configuration is read only by getSdkConfig, and authenticationProvider only by
	 * updateUserLocation.
	 */
	public RequestFactory( Configuration configuration, AuthenticationProvider authenticationProvider, RequestFactoryBuilder requestFactoryBuilder )
	{
		this.configuration = configuration;
		this.authenticationProvider = authenticationProvider;
		this.requestFactoryBuilder = requestFactoryBuilder;
	}

	/**
	 * Returns parking lot information within a bounding box.
	 * 
	 * @param corner1
	 *            First corner of the bounding box to search
	 * @param corner2
	 *            Opposite corner of the bounding box to search
	 * @param entryTime
	 *            Point in time of the request, sent only when not null
	 * @param duration
	 *            Duration of parking the vehicle
	 * @param limit
	 *            Maximum number of results returned in response.
	 * @param offset
	 *            Offset to the first item
	 * @param outputfields
	 *            Fields included in the response
	 * @param locale
	 *            Language to use in the response
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getParkingLots( GeoPoint corner1, GeoPoint corner2, Date entryTime, String duration,
			Integer limit, Integer offset, String outputfields, Locale locale,
			Response.Listener<ParkingLotsResponse> successListener, Response.ErrorListener errorListener )
	{

		return buildBoxRequest( ParkingLotsResponse.class, "lots", corner1, corner2, entryTime, duration, limit,
				offset, outputfields, locale, successListener, errorListener );
	}

	/**
	 * Returns parking lot information around a point.
	 * 
	 * @param center
	 *            Center of radius to search from
	 * @param radius
	 *            Maximum radius to search
	 * @param entryTime
	 *            Point in time of the request, sent only when not null
	 * @param duration
	 *            Duration of parking the vehicle
	 * @param limit
	 *            Maximum number of results returned in response.
	 * @param offset
	 *            Offset to the first item
	 * @param outputfields
	 *            Fields included in the response
	 * @param locale
	 *            Language to use in the response
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getParkingLotsByRadius( GeoPoint center, int radius, Date entryTime, String duration,
			Integer limit, Integer offset, String outputfields, Locale locale,
			Response.Listener<ParkingLotsResponse> successListener, Response.ErrorListener errorListener )
	{

		return buildRadiusRequest( ParkingLotsResponse.class, "lots", center, radius, entryTime, duration, limit,
				offset, outputfields, locale, successListener, errorListener );
	}

	/**
	 * Shared by the lot and block searches; apiName picks the resource. The region is the midpoint
	 * of the two corners as computed by GeoUtils.getCenter. Query parameters are added in the
	 * order listed here.
	 */
	public final <TResponse extends JsonRestEntityBase> IJalterenRequest buildBoxRequest( Class<TResponse> responseType,
			String apiName, GeoPoint corner1, GeoPoint corner2, Date entryTime, String duration, Integer limit,
			Integer offset, String outputfields, Locale locale, Response.Listener<TResponse> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<TResponse> builder = requestFactoryBuilder.newBuilder( responseType,
				successListener, errorListener );
		builder.setApiName( apiName );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getHistoryUrl() );
		builder.setRegion( GeoUtils.getCenter( corner1, corner2 ) );
		// Locale.US keeps the decimal separator a dot. A comma decimal would clash with the comma
		// between the corners. %f always prints six decimals, so corners (47.6, -122.3) and (47.7,
		// -122.2) give "47.600000|-122.300000,47.700000|-122.200000".
		String box = String.format( Locale.US, "%f|%f,%f|%f", corner1.getLatitude(), corner1.getLongitude(),
				corner2.getLatitude(), corner2.getLongitude() );
		builder.setParameter( "box", box );
		builder.setParameter( "duration", duration );
		builder.setParameter( "limit", limit );
		builder.setParameter( "offset", offset );
		builder.setParameter( "outputfields", outputfields );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		// entry_time is the only optional parameter that is checked here. duration, limit, offset
		// and outputfields are passed through even when null, and how a null is handled is up to
		// setParameter.
		if ( entryTime != null ) {
			builder.setParameter( "entry_time", JalterenDateUtils.getStringFromDateUtc( entryTime, false ) );
		}
		// Box and radius searches, and route finding in findRoutes, all use timeout 30000 with
		// retry count 0. The other requests keep the builder defaults.
		builder.setTimeout( 30000 );
		builder.setRetryCount( 0 );
		return builder.build();
	}

	/**
	 * Radius counterpart of buildBoxRequest. The center is sent through GeoPoint.toQueryParam
	 * rather than the %f box format, and it also serves as the region.
	 */
	public final <TResponse extends JsonRestEntityBase> IJalterenRequest buildRadiusRequest( Class<TResponse> responseType,
			String apiName, GeoPoint center, int radius, Date entryTime, String duration, Integer limit,
			Integer offset, String outputfields, Locale locale, Response.Listener<TResponse> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<TResponse> builder = requestFactoryBuilder.newBuilder( responseType,
				successListener, errorListener );
		builder.setApiName( apiName );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getHistoryUrl() );
		builder.setRegion( center );
		// center is dereferenced here and in setRegion's caller chain, so a null center throws
		// before build.
		builder.setParameter( "point", center.toQueryParam() );
		builder.setParameter( "radius", radius );
		builder.setParameter( "duration", duration );
		builder.setParameter( "limit", limit );
		builder.setParameter( "offset", offset );
		builder.setParameter( "outputfields", outputfields );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		if ( entryTime != null ) {
			builder.setParameter( "entry_time", JalterenDateUtils.getStringFromDateUtc( entryTime, false ) );
		}
		builder.setTimeout( 30000 );
		builder.setRetryCount( 0 );
		return builder.build();
	}

	/**
	 * Returns parking block information within a bounding box.
	 * 
	 * @param corner1
	 *            First corner of the bounding box to search
	 * @param corner2
	 *            Opposite corner of the bounding box to search
	 * @param entryTime
	 *            Point in time of the request, sent only when not null
	 * @param duration
	 *            Duration of parking the vehicle
	 * @param limit
	 *            Maximum number of results returned in response.
	 * @param offset
	 *            Offset to the first item
	 * @param outputfields
	 *            Fields included in the response
	 * @param locale
	 *            Language to use in the response
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getParkingBlocks( GeoPoint corner1, GeoPoint corner2, Date entryTime, String duration,
			Integer limit, Integer offset, String outputfields, Locale locale,
			Response.Listener<ParkingBlocksResponse> successListener, Response.ErrorListener errorListener )
	{

		return buildBoxRequest( ParkingBlocksResponse.class, "blocks", corner1, corner2, entryTime, duration, limit,
				offset, outputfields, locale, successListener, errorListener );
	}

	/**
	 * Returns parking block information around a point.
	 * 
	 * @param center
	 *            Center of radius to search from
	 * @param radius
	 *            Maximum radius to search
	 * @param entryTime
	 *            Point in time of the request, sent only when not null
	 * @param duration
	 *            Duration of parking the vehicle
	 * @param limit
	 *            Maximum number of results returned in response.
	 * @param offset
	 *            Offset to the first item
	 * @param outputfields
	 *            Fields included in the response
	 * @param locale
	 *            Language to use in the response
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getParkingBlocksByRadius( GeoPoint center, int radius, Date entryTime, String duration,
			Integer limit, Integer offset, String outputfields, Locale locale,
			Response.Listener<ParkingBlocksResponse> successListener, Response.ErrorListener errorListener )
	{

		return buildRadiusRequest( ParkingBlocksResponse.class, "blocks", center, radius, entryTime, duration, limit,
				offset, outputfields, locale, successListener, errorListener );
	}

	/**
	 * Obtain list of XD Incident records within a circular area, defined by radius from center point.
	 * 
	 * @param center
	 *            Center of the circle to search from
	 * @param radius
	 *            The maximum distance from the center point to search
	 * @param unit
	 *            The unit of measure, sent as its ordinal
	 * @param incidenttype
	 *            The incident event types
	 * @param incidentsource
	 *            The incident sources
	 * @param severity
	 *            The incident severities
	 * @param incidentOutputFields
	 *            Requested XD Incident fields delimited by comma
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getLegacyIncidentsInRadius( GeoPoint center, Double radius, UserPreferences.Unit unit,
			String incidenttype, String incidentsource, String severity, String incidentOutputFields,
			Response.Listener<LegacyIncidentsResponse> successListener, Response.ErrorListener errorListener )
	{

		// The legacy radius search goes to the NA gateway. The unit is sent as the enum ordinal.
		JalterenRequest.Builder<LegacyIncidentsResponse> builder = requestFactoryBuilder
				.newBuilder( LegacyIncidentsResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getNaGatewayUrl() );
		builder.setParameter( "action", "Mobile.XDIncidents.Radius" );
		builder.setRegion( center );
		builder.setParameter( "center", center.toQueryParam() );
		builder.setParameter( "radius", radius );
		builder.setParameter( "incidenttype", incidenttype );
		builder.setParameter( "incidentsource", incidentsource );
		// The ordinal ties the wire value to the declaration order of UserPreferences.Unit.
		// Reordering or inserting constants there changes what is sent. A null unit throws
		// NullPointerException here.
		builder.setParameter( "units", unit.ordinal() );
		builder.setParameter( "severity", severity );
		builder.setParameter( "format", "json" );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );
		return builder.build();
	}

	/**
	 * Gets a list of XD Incidents within a rectangular area, defined by two coordinates.
	 * 
	 * @param corner1
	 *            First corner of the area to search
	 * @param corner2
	 *            Opposite corner of the area to search
	 * @param incidenttype
	 *            The incident event types
	 * @param incidentsource
	 *            The incident sources
	 * @param severity
	 *            The incident severities
	 * @param incidentOutputFields
	 *            Requested XD Incident fields delimited by comma
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getLegacyIncidentsInBox( GeoPoint corner1, GeoPoint corner2, String incidenttype,
			String incidentsource, String severity, String incidentOutputFields,
			Response.Listener<LegacyIncidentsResponse> successListener, Response.ErrorListener errorListener )
	{

		// Unlike the radius variant, this request sends no units or format parameter.
		JalterenRequest.Builder<LegacyIncidentsResponse> builder = requestFactoryBuilder
				.newBuilder( LegacyIncidentsResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getNaGatewayUrl() );
		builder.setParameter( "action", "Mobile.XDIncidents.Box" );
		builder.setRegion( GeoUtils.getCenter( corner1, corner2 ) );
		builder.setParameter( "corner1", corner1.toQueryParam() );
		builder.setParameter( "corner2", corner2.toQueryParam() );
		builder.setParameter( "incidenttype", incidenttype );
		builder.setParameter( "incidentsource", incidentsource );
		builder.setParameter( "severity", severity );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );
		return builder.build();
	}

	/**
	 * Report an incident at the location of the given PHS.
	 * <p>
	 * The incident version is only sent together with an incident id.
	 * </p>
	 * 
	 * @param incidentType
	 *            Type of the reported incident
	 * @param incidentId
	 *            Id of the incident to modify, or null
	 * @param incidentVersion
	 *            Version of the incident to modify
	 * @param phs
	 *            The PHS of the incident
	 * @param description
	 *            user description, not sent
	 * @param probeSide
	 *            The side of road
	 * @param eventCode
	 *            The specific event code of incident
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest reportIncident( int incidentType, Long incidentId, Integer incidentVersion, Phs phs,
			String description, Integer probeSide, Integer eventCode,
			Response.Listener<LegacyIncidentResponse> successListener, Response.ErrorListener errorListener )
	{

		// The region is rebuilt from the PHS latitude and longitude, so phs must not be null.
		JalterenRequest.Builder<LegacyIncidentResponse> builder = requestFactoryBuilder.newBuilder(
				LegacyIncidentResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getNaGatewayUrl() );
		builder.setParameter( "action", "mobile.incident.report" );
		builder.setMethod( 1 );
		builder.setRegion( new GeoPoint( phs.getLatitude(), phs.getLongitude() ) );
		builder.setParameter( "incidentid", incidentId );
		// The version is only meaningful alongside an id. When incidentId is null, incidentversion
		// is set to null whatever incidentVersion holds.
		builder.setParameter( "incidentversion", incidentId == null ? null : incidentVersion );
		// The location comes from the PHS's own query format, not from GeoPoint.toQueryParam.
		builder.setParameter( "location", phs.toQueryStringAsGeoPointSubstitute() );
		// The description argument is never used; the parameter is always given null. The cast
		// fixes which setParameter overload receives the null literal.
		builder.setParameter( "description", (String) null );
		builder.setParameter( "sideofroad", probeSide );
		builder.setParameter( "incidenttype", incidentType );
		builder.setParameter( "eventcode", eventCode );
		return builder.build();
	}

	/**
	 * Review an incident.
	 * 
	 * @param incidentId
	 *            Id of the incident to review
	 * @param incidentVersion
	 *            Version of the incident to review
	 * @param confirmed
	 *            Whether the incident is confirmed
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest reviewIncident( Long incidentId, Integer incidentVersion, Boolean confirmed,
			Response.Listener<ReviewIncidentResponse> successListener, Response.ErrorListener errorListener )
	{

		// Parameters are passed as given. A null id, version or confirmed flag goes to
		// setParameter unchecked.
		JalterenRequest.Builder<ReviewIncidentResponse> builder = requestFactoryBuilder.newBuilder(
				ReviewIncidentResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getNaGatewayUrl() );
		builder.setParameter( "action", "mobile.incident.review" );
		builder.setParameter( "incidentid", incidentId );
		builder.setParameter( "confirmed", confirmed );
		builder.setParameter( "incidentversion", incidentVersion );
		return builder.build();
	}

	/**
	 * Cancel a user report incident
	 * 
	 * @param incidentId
	 *            Id of the incident to cancel
	 * @param incidentVersion
	 *            Version of the incident to cancel
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest cancelIncident( Long incidentId, Integer incidentVersion,
			Response.Listener<CancelncidentResponse> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<CancelncidentResponse> builder = requestFactoryBuilder.newBuilder(
				CancelncidentResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getNaGatewayUrl() );
		builder.setParameter( "action", "mobile.incident.cancel" );
		builder.setParameter( "incidentid", incidentId );
		builder.setParameter( "incidentversion", incidentVersion );
		return builder.build();
	}

	/**
	 * Saves a destination to user's trip library as a saved location.
	 * 
	 * @param location
	 *            the location to save.
	 * @param regionOfInterest
	 *            the area around the user location
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest saveLocation( Location location, GeoPoint regionOfInterest,
			Response.Listener<SaveLocationResponse> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<SaveLocationResponse> builder = requestFactoryBuilder.newBuilder(
				SaveLocationResponse.class, successListener, errorListener );
		// Without an id the body goes to the "locations" collection path. With an id it goes to
		// "locations/<id>", for example "locations/42". The id is formatted with %s and is not
		// escaped.
		builder.setApiName( location.getId() == null ? "locations" : String.format( "locations/%s", location.getId() ) );

		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsApiUrl() );
		builder.setRegion( regionOfInterest );
		// The whole Location object is serialized as the JSON body, the id included.
		builder.setJsonBody( location );
		return builder.build();
	}

	/**
	 * Builds a request on a single location of the user's trip library, addressed by its id.
	 * 
	 * @param locationId
	 *            the location id
	 * @param regionOfInterest
	 *            the area around the user location
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getLocation( String locationId, GeoPoint regionOfInterest,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		// A null locationId formats as the text "null", giving "locations/null".
		builder.setApiName( String.format( "locations/%s", locationId ) );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsApiUrl() );
		builder.setRegion( regionOfInterest );
		builder.setMethod( 3 );
		return builder.build();
	}

	/**
	 * Returns the learned locations of the user.
	 * 
	 * @param filterSavedLocations
	 *            Whether saved locations are filtered from the response
	 * @param includeHiddenLocations
	 *            Whether hidden locations are included in the response
	 * @param locale
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getLearnedLocations( boolean filterSavedLocations, boolean includeHiddenLocations,
			Locale locale, Response.Listener<GetLearnedLocationsResponse> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<GetLearnedLocationsResponse> builder = requestFactoryBuilder
				.newBuilder( GetLearnedLocationsResponse.class, successListener, errorListener );
		// Both flags are always sent, since they are primitives. Only locale can be absent.
		builder.setApiName( "learnedlocations" );

		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsApiUrl() );
		builder.setParameter( "filterSavedLocations", filterSavedLocations );
		builder.setParameter( "includeHidden", includeHiddenLocations );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		return builder.build();
	}

	/**
	 * Returns a list of previously saved locations.
	 * 
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getSavedLocations( Response.Listener<GetSavedLocationsResponse> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<GetSavedLocationsResponse> builder = requestFactoryBuilder
				.newBuilder( GetSavedLocationsResponse.class, successListener, errorListener );
		builder.setApiName( "locations" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsApiUrl() );
		return builder.build();
	}

	/**
	 * Updates the order of your saved locations.
	 * 
	 * @param locationIds
	 *            The saved location IDs to be sorted
	 * @param regionOfInterest
	 *            Area around the user location
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest reorderLocations( List<String> locationIds, GeoPoint regionOfInterest,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "locations" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsApiUrl() );
		builder.setRegion( regionOfInterest );
		// The ids are comma-joined in list order, so ["a","b","c"] becomes "a,b,c". An id that
		// itself contains a comma cannot be told apart from two ids. An empty list gives an empty
		// string. A null list makes TextUtils.join throw.
		String order = TextUtils.join( ",", locationIds );
		builder.setParameter( "order", order );
		builder.setMethod( 1 );
		return builder.build();
	}

	/**
	 * Changes the hidden flag of locations in the trip library
	 * 
	 * @param locationIds
	 *            The location IDs
	 * @param wasLearnedLocation
	 *            Value sent as the hide flag
	 * @param regionOfInterest
	 *            Area around the user location
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest updateTripLibraryPreferences( List<String> locationIds, boolean wasLearnedLocation,
			GeoPoint regionOfInterest, Response.Listener<JsonRestEntityBase> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "triplibrarypreferences" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsApiUrl() );
		builder.setRegion( regionOfInterest );
		// The type is always "Terminal", whatever kind the ids refer to.
		builder.setParameter( "type", "Terminal" );
		String ids = TextUtils.join( ",", locationIds );
		builder.setParameter( "ids", ids );
		// The hide flag takes the value of wasLearnedLocation directly.
		builder.setParameter( "hide", wasLearnedLocation );
		builder.setMethod( 1 );
		return builder.build();
	}

	/**
	 * Request route and travel time information along the route (alternate routes are also supported).
	 * 
	 * @param origination
	 *            The originating location
	 * @param destination
	 *            The destination location
	 * @param isArrival
	 *            Whether the date is the time to arrive at destination
	 * @param date
	 *            Arrival or departure time
	 * @param unit
	 *            Unit preference, sent as its ordinal
	 * @param waypoints
	 *            Intermediate waypoints, may be null
	 * @param geometryTolerance
	 *            The geometry precision tolerance
	 * @param wpHeading
	 *            Heading at the waypoints
	 * @param maxAlternates
	 *            Number of alternate routes, clamped to 0-2
	 * @param routeOutputFields
	 *            Route-level fields to return
	 * @param incidentOutputFields
	 *            Incident-level fields to return
	 * @param getTraffic
	 *            Whether traffic is used
	 * @param routeType
	 *            The route type preference
	 * @param collapseManeuvers
	 *            Whether the maneuvers should be collapsed by type
	 * @param distanceCalculationCriteria
	 *            Routing criteria
	 * @param geographicRegionOfInterest
	 *            The geographical region of interest
	 * @param language
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest findRoutes( GeoPoint origination, GeoPoint destination, boolean isArrival, Date date,
			UserPreferences.Unit unit, List<GeoPoint> waypoints, Integer geometryTolerance, Integer wpHeading,
			Integer maxAlternates, String routeOutputFields,
			String incidentOutputFields, boolean getTraffic, Integer routeType, boolean collapseManeuvers,
			String distanceCalculationCriteria, GeoPoint geographicRegionOfInterest, Locale language,
			Response.Listener<RequestRouteResults> successListener, Response.ErrorListener errorListener )
	{

		// Route finding uses the alternate gateway. Waypoint numbering below is positional, so the
		// parameter names depend on the size of the waypoint list.
		JalterenRequest.Builder<RequestRouteResults> builder = requestFactoryBuilder.newBuilder(
				RequestRouteResults.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayAltUrl() );
		builder.setRegion( geographicRegionOfInterest );
		builder.setParameter( "action", "Mobile.Route.Find" );
		builder.setParameter( "routeoutputfields", routeOutputFields );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );

		// WS parameters:
		builder.setParameter( "format", "json" );
		builder.setParameter( "geometrytolerance", geometryTolerance );
		builder.setParameter( "wp_heading", wpHeading );
		builder.setParameter( "usetraffic", getTraffic );
		builder.setParameter( "RouteType", routeType );
		builder.setParameter( "CollapseManeuvers", collapseManeuvers );
		builder.setParameter( "GeometryFormat", "G" );
		builder.setParameter( "Criteria", distanceCalculationCriteria );
		// Sent as the enum ordinal, with the same coupling to UserPreferences.Unit order as the
		// incident searches. A null unit throws here.
		builder.setParameter( "units", unit.ordinal() );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( language ) );

		// Exactly one of arrivaltime or departuretime is sent, chosen by isArrival. date is
		// formatted as UTC.
		if ( isArrival ) {
			builder.setParameter( "arrivaltime", JalterenDateUtils.getStringFromDateUtc( date, false ) );
		} else {
			builder.setParameter( "departuretime", JalterenDateUtils.getStringFromDateUtc( date, false ) );
		}

		// origination is always WP_1
		String strSrc = String.format( Locale.US, "WP_%d", 1 );
		// Waypoints are written with GeoPoint.toString, not toQueryParam. Changing
		// GeoPoint.toString changes the route request.
		builder.setParameter( strSrc, origination.toString() );
		// Numbering continues from 2. After the loop wpCount equals waypoints.size() + 2, which is
		// the destination's number.
		int wpCount = 2;

		// intermediate waypoints follow in list order
		if ( ( waypoints != null ) && ( waypoints.size() > 0 ) ) {
			for ( GeoPoint loc : waypoints ) {
				strSrc = String.format( Locale.US, "WP_%d", wpCount );
				builder.setParameter( strSrc, loc.toString() );
				wpCount++;
			}
		}

		// With two intermediate waypoints the names are WP_1 for the origin, WP_2 and WP_3 for the
		// waypoints, and WP_4 for the destination.
		strSrc = String.format( Locale.US, "WP_%d", wpCount );
		builder.setParameter( strSrc, destination.toString() );

		// number of alternate routes, clamped to 0-2
		double altern = maxAlternates.intValue();
		if ( altern < 0 ) {
			altern = 0;
		} else if ( altern > 2 ) {
			altern = 2;
		}
		// The parameter is sent as a string, unlike most numeric parameters here.
		builder.setParameter( "maxalternates", String.valueOf( (int) altern ) );

		builder.setTimeout( 30000 );
		builder.setRetryCount( 0 );
		return builder.build();
	}

	/**
	 * Requests travel times for a route.
	 * 
	 * @param routeId
	 *            Route ID provided in the responses from FindRoutes call
	 * @param timePowerCount
	 *            The number of travel time data points
	 * @param timePower
	 *            The interval between data points in milliseconds, sent in minutes
	 * @param departureTime
	 *            Departure time, sent only when not null
	 * @param arrivalTime
	 *            Arrival time, sent only when not null
	 * @param geographicRegionOfInterest
	 *            The geographical region of interest
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getRouteTravelTimes( String routeId, Integer timePowerCount, Long timePower, Date departureTime,
			Date arrivalTime, GeoPoint geographicRegionOfInterest,
			Response.Listener<RouteTravelTimeResponse> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<RouteTravelTimeResponse> builder = requestFactoryBuilder
				.newBuilder( RouteTravelTimeResponse.class, successListener, errorListener );

		// Travel times use the legacy gateway URL, not the alternate gateway used for finding
		// routes.
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayLegacyUrl() );

		builder.setParameter( "action", "mobile.route.traveltimes" );
		builder.setParameter( "routeid", routeId );
		// traveltimecount is passed as given, null included.
		builder.setParameter( "traveltimecount", timePowerCount );
		// milliseconds to minutes
		builder.setParameter( "traveltimeinterval", timePower / DateUtils.MINUTE_IN_MILLIS );
		builder.setRegion( geographicRegionOfInterest );
		// Response compression is requested only here and turned off explicitly in the property
		// and parking calls.
		builder.setCompressResponse( true );

		// The two times are independent. Both are sent when both are non-null, and neither is sent
		// when both are null.
		if ( arrivalTime != null ) {
			builder.setParameter( "arrivaltime", JalterenDateUtils.getStringFromDateUtc( arrivalTime, false ) );
		}
		if ( departureTime != null ) {
			builder.setParameter( "departuretime", JalterenDateUtils.getStringFromDateUtc( departureTime, false ) );
		}
		return builder.build();
	}

	/**
	 * Requests an update of a currently active route.
	 * 
	 * @param routeId
	 *            RouteID, received from FindRoute response.
	 * @param userLocation
	 *            User's current location, sent only when not null
	 * @param getBetterRoute
	 *            Whether a better route is requested
	 * @param getAlternateRoute
	 *            Whether an alternate route is requested
	 * @param unit
	 *            Unit preference, sent as its ordinal
	 * @param geometryTolerance
	 *            The geometry precision tolerance
	 * @param routeOutputFields
	 *            Route-level fields to return
	 * @param incidentOutputFields
	 *            Incident-level fields to return
	 * @param getTraffic
	 *            Whether traffic is used
	 * @param routeType
	 *            The route type preference
	 * @param collapseManeuvers
	 *            Whether the maneuvers should be collapsed by type
	 * @param isArrival
	 *            Whether the input time is the arrival time
	 * @param inputTime
	 *            Arrival or departure time
	 * @param geographicRegionOfInterest
	 *            The geographical region of interest
	 * @param language
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getUpdatedRoute( String routeId, GeoPoint userLocation, boolean getBetterRoute,
			boolean getAlternateRoute, UserPreferences.Unit unit, Integer geometryTolerance,
			String routeOutputFields, String incidentOutputFields, boolean getTraffic, Integer routeType,
			boolean collapseManeuvers, boolean isArrival, Date inputTime, GeoPoint geographicRegionOfInterest,
			Locale language, Response.Listener<UpdatedRouteResults> successListener,
			Response.ErrorListener errorListener )
	{

		// Updating a route uses the same gateway as findRoutes. It adds RouteID and the better or
		// alternate flags but no waypoints.
		JalterenRequest.Builder<UpdatedRouteResults> builder = requestFactoryBuilder.newBuilder(
				UpdatedRouteResults.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayAltUrl() );
		builder.setRegion( geographicRegionOfInterest );
		builder.setParameter( "action", "Mobile.Route.Get" );
		builder.setParameter( "RouteID", routeId );
		builder.setParameter( "GetBetterRoute", getBetterRoute );
		builder.setParameter( "GetAlternateRoute", getAlternateRoute );
		// Sent as the enum ordinal. A null unit throws here.
		builder.setParameter( "units", unit.ordinal() );
		builder.setParameter( "geometrytolerance", geometryTolerance );
		builder.setParameter( "routeoutputfields", routeOutputFields );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );

		// WS parameters:
		builder.setParameter( "usetraffic", getTraffic );
		builder.setParameter( "RouteType", routeType );
		builder.setParameter( "CollapseManeuvers", collapseManeuvers );
		builder.setParameter( "GeometryFormat", "G" );
		builder.setParameter( "format", "json" );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( language ) );

		// As in findRoutes, only one of the two time parameters is sent.
		if ( isArrival ) {
			builder.setParameter( "arrivaltime", JalterenDateUtils.getStringFromDateUtc( inputTime, false ) );
		} else {
			builder.setParameter( "departuretime", JalterenDateUtils.getStringFromDateUtc( inputTime, false ) );
		}

		// speed buckets are asked, add bucket id 1
		if ( !TextUtils.isEmpty( routeOutputFields ) && routeOutputFields.contains( "SpeedBuckets" ) ) {
			builder.setParameter( "speedbucketid", Integer.valueOf( 1 ) );
		}

		// add user location if present
		if ( userLocation != null ) {
			// The user location uses GeoPoint.toString, like the waypoints in findRoutes.
			builder.setParameter( "UserLocation", userLocation.toString() );
		}
		return builder.build();
	}

	/**
	 * Requests the SDK config of the current application.
	 * 
	 * @param callback
	 *            receives the result
	 */
	public IJalterenRequest getSdkConfig( final IDataResponseListener<String> callback )
	{

		// The builder is created directly instead of through requestFactoryBuilder. Anything
		// requestFactoryBuilder.newBuilder would add does not apply here, and no success listener
		// is set.
		JalterenRequest.Builder<IEntity> builder = new JalterenRequest.Builder<>( IEntity.class );
		builder.setApiName( "sdkconfig" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getSdkConfigUrl() );

		// The device and SDK details come from the injected configuration, not from JalterenCore.
		builder.setParameter( "appId", configuration.getAppId() );
		builder.setParameter( "platform", configuration.getDevicePlatform() );
		builder.setParameter( "platformver", configuration.getDevicePlatformVersion() );
		builder.setParameter( "sdkver", configuration.getSdkVersion() );
		builder.setParameter( "modelno", configuration.getDeviceModel() );
		// The token options are all relaxed here: expired and any token are accepted, and the
		// token is not put in the URL.
		builder.acceptExpiredToken( true );

		builder.acceptAnyToken( true );

		builder.requiresTokenInUrl( false );

		// the same instance parses the response and handles errors
		final SdkConfigResponseParser parserFactory = new SdkConfigResponseParser( callback );
		builder.setErrorListener( parserFactory );
		builder.setParser( new ParserFactory<IEntity>() {
			@Override
			public IResponseParser<IEntity> createParser( Class<IEntity> classType, String tag )
			{
				// The factory ignores classType and tag and returns the same parser instance on
				// every call.
				return parserFactory;
			}
		} );

		return builder.build();
	}

	/**
	 * Reports incorrect traffic color.
	 * 
	 * @param driverId
	 *            sent as the vehicle id
	 * @param reportId
	 *            sent as the user report id
	 * @param data
	 *            plain text body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest reportWrongTrafficColor( String driverId, String reportId, String data,
			Response.Listener<PhsResponse> successListener, Response.ErrorListener errorListener )
	{

		// The report goes to the NA URL as a plain-text body. A null data string throws on
		// getBytes.
		JalterenRequest.Builder<PhsResponse> builder = requestFactoryBuilder.newBuilder(
				PhsResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getNaUrl() );
		builder.setParameter( "action", "PHSWrongTrafficColorMode" );
		// The body is the raw UTF-8 bytes of data, with no JSON wrapping.
		builder.setMethod( 1, "text/plain",
				data.getBytes( SdkConstants.CHARSET ) );
		// driverId is sent under the name vehicleId, and reportId under userReportId.
		builder.setParameter( "vehicleId", driverId );
		builder.setParameter( "userReportId", reportId );

		return builder.build();

	}

	/**
	 * Sends a caller-built JSON string as the body, UTF-8 encoded, to the datastream path of the
	 * auth URL. An expired token is accepted, and the token is not placed in the URL.
	 */
	public IJalterenRequest sendDatastream( String params, Response.Listener<JsonRestEntityBase> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "datastream" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getAuthUrl() );
		builder.setMethod( 1, "application/json",
				params.getBytes( ( SdkConstants.CHARSET ) ) );
		builder.acceptExpiredToken( true );
		builder.requiresTokenInUrl( false );

		return builder.build();
	}

	/**
	 * Uploads raw terminals.
	 * 
	 * @param raw
	 *            Terminal payload
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest sendRawTerminal( TerminalUploadRequest raw,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		// The terminal payload is serialized as the JSON body to the rawterminals path. No region
		// is set.
		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "rawterminals" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getTripsUrl() );
		builder.setJsonBody( raw );
		return builder.build();
	}

	/**
	 * Authentication with a social network account.
	 * 
	 * @param appID
	 *            application id
	 * @param hashToken
	 *            hash token
	 * @param account
	 *            account sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest socialSignIn( String appID, String hashToken, Account account,
			Response.Listener<LoginResult> successListener, Response.ErrorListener errorListener )
	{

		// The social sign-in identifies the app by appId and hashToken and needs no user token.
		// The account is sent as the JSON body.
		JalterenRequest.Builder<LoginResult> builder = requestFactoryBuilder.newBuilder( LoginResult.class,
				successListener, errorListener );
		builder.setApiName( "SocialSignin" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setParameter( "appId", appID );
		builder.setParameter( "hashToken", hashToken );
		builder.setJsonBody( account );
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Authentication with an account.
	 * 
	 * @param jalterenAPI
	 *            application id
	 * @param hashToken
	 *            hash token
	 * @param account
	 *            account sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest signIn( String jalterenAPI, String hashToken, Account account,
			Response.Listener<LoginResult> successListener, Response.ErrorListener errorListener )
	{

		// Same shape as socialSignIn but on the "signin" path. The appId parameter takes the value
		// of jalterenAPI.
		JalterenRequest.Builder<LoginResult> builder = requestFactoryBuilder.newBuilder( LoginResult.class,
				successListener, errorListener );
		builder.setApiName( "signin" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setParameter( "appId", jalterenAPI );
		builder.setParameter( "hashToken", hashToken );
		builder.setJsonBody( account );
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Logout from the service.
	 * 
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest signOut( Response.Listener<JsonRestEntityBase> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "signout" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		// Sign-out requires a token, unlike sign-in.
		builder.tokenRequired( true );
		return builder.build();
	}

	/**
	 * Renew the access token, sent with high priority.
	 * 
	 * @param refreshToken
	 *            refresh token
	 * @param oAuthToken
	 *            OAuth token
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest renewToken( String refreshToken, String oAuthToken,
			Response.Listener<TokenResult> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<TokenResult> builder = requestFactoryBuilder.newBuilder( TokenResult.class,
				successListener, errorListener );
		builder.setApiName( "renewToken" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setParameter( "refreshToken", refreshToken );
		builder.setParameter( "oAuthToken", oAuthToken );
		// Token renewal needs no token itself and is given HIGH priority.
		builder.tokenRequired( false );
		builder.setPriority( com.android.volley.Request.Priority.HIGH );
		return builder.build();
	}

	/**
	 * Create user account for the application.
	 * 
	 * @param jalterenAPI
	 *            application id
	 * @param hashToken
	 *            hash token
	 * @param account
	 *            account sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getUsers( String jalterenAPI, String hashToken, Account account,
			Response.Listener<AccountTokenResponse> successListener, Response.ErrorListener errorListener )
	{
		// Posts the account to "Users" with appId and hashToken and no user token. The response
		// type carries a token result.
		JalterenRequest.Builder<AccountTokenResponse> builder = requestFactoryBuilder.newBuilder(
				AccountTokenResponse.class, successListener, errorListener );
		builder.setApiName( "Users" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setParameter( "appId", jalterenAPI );
		builder.setParameter( "hashToken", hashToken );
		builder.setJsonBody( account );
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Updates the user account with the given id.
	 * 
	 * @param id
	 *            user id
	 * @param account
	 *            account sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getUser( String id, Account account,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{
		// Despite the name, this sends the account as a JSON body with method code 2 to
		// "Users/<id>". It requires a token. A null id formats as "Users/null".
		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( String.format( "Users/%s", id ) );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setJsonBody( account );
		builder.setMethod( 2 );
		builder.tokenRequired( true );
		return builder.build();
	}

	/**
	 * Retrieves the user account with the given id.
	 * 
	 * @param ecuid
	 *            user id
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getUserInfo( String ecuid, Response.Listener<AccountResponse> successListener,
			Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<AccountResponse> builder = requestFactoryBuilder.newBuilder(
				AccountResponse.class, successListener, errorListener );
		// Fetches "Users/<ecuid>" with a token. A null ecuid formats as "Users/null".
		builder.setApiName( String.format( "Users/%s", ecuid ) );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.tokenRequired( true );
		return builder.build();
	}

	/**
	 * Requests a password reset for the given email address.
	 * 
	 * @param emailAddress
	 *            email address, sent as parameter and body
	 * @param jalterenAPI
	 *            application id
	 * @param hashToken
	 *            hash token
	 * @param locale
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest resetPassword( EmailAddress emailAddress, String jalterenAPI, String hashToken, Locale locale,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{
		// The email is sent twice, as the email parameter and inside the JSON body. A null
		// emailAddress throws on getEmail.
		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "resetPassword" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setParameter( "appId", jalterenAPI );
		builder.setParameter( "email", emailAddress.getEmail() );
		builder.setParameter( "hashToken", hashToken );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		builder.setJsonBody( emailAddress );
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Change the current users password.
	 * 
	 * @param request
	 *            password change sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest changePassword( PasswordChangeRequest request,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "changePassword" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setJsonBody( request );
		builder.tokenRequired( true );
		return builder.build();
	}

	/**
	 * Registers device with user account.
	 * 
	 * @param deviceid
	 *            device id
	 * @param device
	 *            device information sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest registerDevice( String deviceid, DeviceInformation device,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		// The device id goes into the path and the device information into the body, with method
		// code 2 as in getUser.
		builder.setApiName( String.format( "devices/%s", deviceid ) );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.tokenRequired( true );
		builder.setJsonBody( device );
		builder.setMethod( 2 );
		return builder.build();
	}

	/**
	 * Looks up whether an account with the e-mail address exists.
	 * 
	 * @param emailAddress
	 *            address to look up
	 * @param jalterenAPI
	 *            application id
	 * @param hashToken
	 *            hash token of the application
	 * @param successListener
	 *            Success callback listener; the result holds "exists"
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest isUserAvailable( EmailAddress emailAddress, String jalterenAPI, String hashToken,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "Users" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUasUrl() );
		builder.setParameter( "appId", jalterenAPI );
		builder.setParameter( "hashToken", hashToken );
		builder.setParameter( "email", emailAddress.getEmail() );
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Registers this installation with the Connected Services gateway; the answer carries the
	 * device id that the device authentication needs.
	 * 
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest createDeviceRegisterRequest( Response.Listener<DeviceRegister> successListener,
			Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<DeviceRegister> builder = requestFactoryBuilder.newBuilder(
				DeviceRegister.class, successListener, errorListener );
		ConfigurationAdapter config = new ConfigurationAdapter();
		builder.setEndpoint( RequestExecutor.getInstance().getAuthenticator().getServerPath( ServerType.REGISTER ) );
		builder.setParameter( "action", "Mobile.Device.Register" );
		builder.setParameter( "hardwareid", config.getHardwareId() );
		builder.setParameter( "appversion", config.getAppVersion() );
		builder.setParameter( "vendorid", config.getVendorId() );
		builder.setParameter( "devicemodel", config.getDeviceModel() );
		builder.setParameter( "systemversion", config.getSystemVersion() );
		builder.setParameter( "token", AuthHelper.getTokenForDeviceRegister( config.getHardwareId(), config.getAppVersion(),
				config.getVendorId(), config.getDeviceModel(), config.getSystemVersion(), config.getVendorToken() ) );
		// No account token exists yet: this request is what leads to one.
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Authenticates the registered device; the answer carries the device auth token, its expiry
	 * and the server paths of each region.
	 * 
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest createDeviceAuthRequest( Response.Listener<DeviceAuth> successListener,
			Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<DeviceAuth> builder = requestFactoryBuilder.newBuilder(
				DeviceAuth.class, successListener, errorListener );
		ConfigurationAdapter config = new ConfigurationAdapter();
		builder.setEndpoint( RequestExecutor.getInstance().getAuthenticator().getServerPath( ServerType.AUTHENTICATE ) );
		builder.setParameter( "action", "Mobile.Device.Auth" );
		builder.setParameter( "deviceid", config.getDeviceId() );
		builder.setParameter( "hardwareid", config.getHardwareId() );
		builder.tokenRequired( false );
		return builder.build();
	}

	/**
	 * Requests cameras along a route.
	 * 
	 * @param routeId
	 *            Route ID provided in the responses from FindRoutes call
	 * @param token
	 *            token sent as parameter
	 * @param timePowerCount
	 *            The number of travel time data points
	 * @param timePower
	 *            The interval between data points
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getCameras( String routeId, String token, Integer timePowerCount, Long timePower,
			Response.Listener<CamerasResponse> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<CamerasResponse> builder = requestFactoryBuilder.newBuilder(
				CamerasResponse.class, successListener, errorListener );
		// Uses the fallback URL with the travel-times action. The token travels as an explicit
		// parameter, and requiresTokenInUrl(false) keeps the builder from adding its own.
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getFallbackUrl() );
		builder.setParameter( "action", "mobile.route.traveltimes" );
		builder.setParameter( "RouteID", routeId );
		builder.setParameter( "token", token );
		builder.setParameter( "traveltimecount", timePowerCount );
		// timePower is sent as given. Unlike getRouteTravelTimes, it is not converted from
		// milliseconds to minutes.
		builder.setParameter( "traveltimeinterval", timePower );

		builder.requiresTokenInUrl( false );

		return builder.build();
	}

	/**
	 * Fetch a list of cameras in a rectangular area, defined by two coordinates.
	 * 
	 * @param corner1
	 *            first corner of the area to search
	 * @param corner2
	 *            opposite corner of the area to search
	 * @param filterOutOfServiceCameras
	 *            whether to filter out cameras that are out of service.
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getCamerasInBox( GeoPoint corner1, GeoPoint corner2, boolean filterOutOfServiceCameras,
			Response.Listener<CamerasResponse> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<CamerasResponse> builder = requestFactoryBuilder.newBuilder(
				CamerasResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getFallbackUrl() );
		builder.setParameter( "action", "Mobile.Camera.Box" );
		// Plain concatenation uses Double.toString, so (47.6, -122.3) gives "47.6|-122.3". This
		// differs from the fixed six-decimal %f format in buildBoxRequest, and large or tiny
		// values may appear in exponent form.
		builder.setParameter( "corner1", corner1.getLatitude() + "|" + corner1.getLongitude() );
		builder.setParameter( "corner2", corner2.getLatitude() + "|" + corner2.getLongitude() );
		builder.setParameter( "filterOutOfServiceCameras", filterOutOfServiceCameras );
		// The response is read as XML, and the forced-list path makes Camera elements parse as a
		// list.
		builder.setForceListXml( "/Jalteren/Cameras/Camera" );
		return builder.build();
	}

	/**
	 * Obtain list of XD Incident records within a circular area, defined by radius from center point.
	 * 
	 * @param center
	 *            Center of the circle to search from
	 * @param radius
	 *            The maximum distance from the center point to search
	 * @param unit
	 *            The unit of measure
	 * @param incidenttype
	 *            The incident event types
	 * @param incidentsource
	 *            The incident sources
	 * @param severity
	 *            The incident severities
	 * @param incidentOutputFields
	 *            Comma-delimited list of requested XDIncident fields
	 * @param locrefMethod
	 *            Location reference method
	 * @param status
	 *            Incident status
	 * @param locale
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getXDIncidentsInRadius( GeoPoint center, String radius, String unit,
			String incidenttype, String incidentsource, String severity, String incidentOutputFields,
			String locrefMethod, String status, Locale locale,
			Response.Listener<GetXDIncidentResponse> successListener, Response.ErrorListener errorListener )
	{
		// The XD incident searches use the beta gateway. Radius and units arrive as strings and
		// are passed through unchanged, not as enum ordinals.
		JalterenRequest.Builder<GetXDIncidentResponse> builder = requestFactoryBuilder.newBuilder(
				GetXDIncidentResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayBetaUrl() );
		builder.setRegion( center );

		builder.setParameter( "action", "Mobile.XDIncidents.Radius" );
		builder.setParameter( "center", center.toQueryParam() );
		builder.setParameter( "radius", radius );
		builder.setParameter( "incidenttype", incidenttype );
		builder.setParameter( "incidentsource", incidentsource );
		builder.setParameter( "severity", severity );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );
		builder.setParameter( "units", unit );
		builder.setParameter( "locrefmethod", locrefMethod );
		builder.setParameter( "status", status );
		builder.setParameter( "format", "json" );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		return builder.build();
	}

	/**
	 * Gets a list of XD Incidents within a rectangular area, defined by two coordinates.
	 * 
	 * @param corner1
	 *            First corner of the area to search
	 * @param corner2
	 *            Opposite corner of the area to search
	 * @param incidenttype
	 *            The incident event types
	 * @param incidentsource
	 *            The incident sources
	 * @param severity
	 *            The incident severities
	 * @param incidentOutputFields
	 *            Comma-delimited list of requested XDIncident fields
	 * @param unit
	 *            The unit of measure
	 * @param locrefMethod
	 *            Location reference method
	 * @param status
	 *            Incident status
	 * @param locale
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getXDIncidentsInBox( GeoPoint corner1, GeoPoint corner2, String incidenttype,
			String incidentsource, String severity, String incidentOutputFields, String unit, String locrefMethod, String status, Locale locale,
			Response.Listener<GetXDIncidentResponse> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<GetXDIncidentResponse> builder = requestFactoryBuilder.newBuilder(
				GetXDIncidentResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayBetaUrl() );
		builder.setRegion( GeoUtils.getCenter( corner1, corner2 ) );

		builder.setParameter( "action", "Mobile.XDIncidents.Box" );
		builder.setParameter( "corner1", corner1.toQueryParam() );
		builder.setParameter( "corner2", corner2.toQueryParam() );
		builder.setParameter( "incidenttype", incidenttype );
		builder.setParameter( "incidentsource", incidentsource );
		builder.setParameter( "severity", severity );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );
		builder.setParameter( "units", unit );
		builder.setParameter( "locrefmethod", locrefMethod );
		builder.setParameter( "status", status );
		builder.setParameter( "format", "json" );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		return builder.build();
	}

	/**
	 * Returns the details of the list of XD Incidents identified
	 * 
	 * @param incidentIds
	 *            A comma-delimited list of XD Incident identifiers to be returned.
	 * @param incidenttype
	 *            The incident event types
	 * @param incidentsource
	 *            The incident sources
	 * @param severity
	 *            The incident severities
	 * @param incidentOutputFields
	 *            Comma-delimited list of requested XDIncident fields
	 * @param unit
	 *            The unit of measure
	 * @param locrefMethod
	 *            Location reference method
	 * @param status
	 *            Incident status
	 * @param locale
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getXDIncidentsByIds( String incidentIds, String incidenttype,
			String incidentsource, String severity, String incidentOutputFields, String unit, String locrefMethod, String status, Locale locale,
			Response.Listener<GetXDIncidentResponse> successListener, Response.ErrorListener errorListener )
	{
		// Lookup by ids sets no region. Callers format the id list themselves, comma-delimited.
		JalterenRequest.Builder<GetXDIncidentResponse> builder = requestFactoryBuilder.newBuilder(
				GetXDIncidentResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayBetaUrl() );

		builder.setParameter( "action", "Mobile.XDIncidents.Get" );
		builder.setParameter( "IncidentIds", incidentIds );
		builder.setParameter( "incidenttype", incidenttype );
		builder.setParameter( "incidentsource", incidentsource );
		builder.setParameter( "severity", severity );
		builder.setParameter( "incidentoutputfields", incidentOutputFields );
		builder.setParameter( "units", unit );
		builder.setParameter( "locrefmethod", locrefMethod );
		builder.setParameter( "status", status );
		builder.setParameter( "format", "json" );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( locale ) );
		return builder.build();
	}

	/**
	 * Sends the user position of the current user.
	 * 
	 * @param userLocation
	 *            location sent as body
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest updateUserLocation( UserLocationInformation userLocation,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		// The path is built from authenticationProvider.getUserId() when the request is created. A
		// null user id formats as "Users/null/UserLocation".
		builder.setApiName( String.format( "Users/%s/UserLocation", authenticationProvider.getUserId() ) );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getAccountUrl() );
		builder.setJsonBody( userLocation );
		return builder.build();

	}

	/**
	 * Retrieves your application specific properties for the user.
	 * 
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getUserProperties( Response.Listener<UserPropertiesResponse> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<UserPropertiesResponse> builder = requestFactoryBuilder
				.newBuilder( UserPropertiesResponse.class, successListener, errorListener );
		builder.setApiName( "properties" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUpsUrl() );
		// Method code 0 is set explicitly, and compression is turned off for both property calls.
		builder.setMethod( 0 );
		builder.setCompressResponse( false );
		return builder.build();
	}

	/**
	 * Updates your application specific properties for the user.
	 * 
	 * @param userProperties
	 *            properties sent as JSON body, nulls included
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest updateUserProperties( UserProperties userProperties,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "properties" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getUpsUrl() );

		// The properties are serialized here with a separate Gson that keeps null fields as JSON
		// null. They are not omitted, so unset properties are sent explicitly. The resulting
		// string is sent as UTF-8 bytes.
		String json = new GsonBuilder().serializeNulls().create().toJson( userProperties );
		builder.setMethod( 1, "application/json",
				json.getBytes( ( SdkConstants.CHARSET ) ) );
		builder.setCompressResponse( false );
		return builder.build();
	}

	/**
	 * Searching city by text.
	 * 
	 * @param location
	 *            search query
	 * @param coordinates
	 *            center of the search
	 * @param radius
	 *            search radius
	 * @param language
	 *            Result language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest searchCities( String location, GeoPoint coordinates, Integer radius, Locale language,
			Response.Listener<SearchJalterenResponse> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<SearchJalterenResponse> builder = requestFactoryBuilder.newBuilder(
				SearchJalterenResponse.class, successListener, errorListener );

		builder.setEndpoint( DefaultEndpointProvider.getDefault().getMosiUrl() );
		builder.setApiName( "CitySearch" );
		builder.setParameter( "Query", location );
		// The GeoPoint is passed to setParameter as an object, so its text form depends on how
		// setParameter renders a GeoPoint. No region is set.
		builder.setParameter( "center", coordinates );
		builder.setParameter( "radius", radius );
		builder.setParameter( "locale", LocaleUtils.getLanguageTag( language ) );

		builder.tokenRequired( true );

		return builder.build();
	}

	/**
	 * GetAccessPoint
	 * 
	 * @param locationToSearch
	 *            point to search
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getAccessPoint( GeoPoint locationToSearch,
			Response.Listener<AccessPointResponse> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<AccessPointResponse> builder = requestFactoryBuilder.newBuilder(
				AccessPointResponse.class, successListener, errorListener );

		builder.setEndpoint( DefaultEndpointProvider.getDefault().getMosiUrl() );
		builder.setApiName( "accesspoint" );
		// As in searchCities, the GeoPoint is handed over unformatted.
		builder.setParameter( "point", locationToSearch );

		builder.tokenRequired( true );

		return builder.build();
	}

	/**
	 * Get a list of dangerous slowdowns within a given radius
	 * 
	 * @param center
	 *            center of the search
	 * @param radius
	 *            search radius
	 * @param unit
	 *            unit, sent as its ordinal
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getDangerousSlowdownsInRadius( GeoPoint center, Double radius, UserPreferences.Unit unit,
			Response.Listener<DangerousSlowdownsResponse> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<DangerousSlowdownsResponse> builder = requestFactoryBuilder
				.newBuilder( DangerousSlowdownsResponse.class, successListener, errorListener );

		builder.setEndpoint( DefaultEndpointProvider.getDefault().getSecondaryUrl() );
		builder.setRegion( center );

		// The point uses toQueryParam, and the unit is its ordinal. A null center or unit throws
		// before build.
		builder.setParameter( "point", center.toQueryParam() );
		builder.setParameter( "radius", radius );
		builder.setParameter( "units", unit.ordinal() );
		return builder.build();
	}

	/**
	 * Get a list of dangerous slowdowns within a given rectangular area, defined by two coordinates.
	 * 
	 * @param corner1
	 *            first corner of the area
	 * @param corner2
	 *            opposite corner of the area
	 * @param unit
	 *            unit, sent as its ordinal
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getDangerousSlowdownsInBox( GeoPoint corner1, GeoPoint corner2, UserPreferences.Unit unit,
			Response.Listener<DangerousSlowdownsResponse> successListener, Response.ErrorListener errorListener )
	{

		// The box is built before the builder, from the two toQueryParam strings joined by a
		// comma. Locale.US has no effect on %s arguments.
		String sBox = String.format( Locale.US, "%1$s,%2$s", corner1.toQueryParam(), corner2.toQueryParam() );

		JalterenRequest.Builder<DangerousSlowdownsResponse> builder = requestFactoryBuilder
				.newBuilder( DangerousSlowdownsResponse.class, successListener, errorListener );

		builder.setEndpoint( DefaultEndpointProvider.getDefault().getSecondaryUrl() );
		builder.setRegion( GeoUtils.getCenter( corner1, corner2 ) );

		builder.setParameter( "box", sBox );
		builder.setParameter( "units", unit.ordinal() );
		return builder.build();
	}

	/**
	 * Report a parking event
	 * 
	 * @param event
	 *            parking spot sent as body
	 * @param successListener
	 *            callback to trigger on success
	 * @param errorListener
	 *            callback to trigger on error
	 */
	public IJalterenRequest submitParkingEvent( ParkingPossibleSpot event,
			Response.Listener<JsonRestEntityBase> successListener, Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactoryBuilder.newBuilder(
				JsonRestEntityBase.class, successListener, errorListener );
		builder.setApiName( "park_event" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getParkingUrl() );
		// The access token is read from JalterenCore.getAuthenticator() when the request is built,
		// not from the injected authenticationProvider. It is sent as a query parameter, while
		// tokenRequired(false) leaves the builder to add none of its own.
		builder.setParameter( "token", JalterenCore.getAuthenticator().getAccessToken() );
		builder.setJsonBody( event );
		builder.setMethod( 1 );
		builder.tokenRequired( false );
		builder.setCompressResponse( false );
		// The request also goes without compression or the agent header.
		builder.setJalterenAgentHeaderRequired( false );
		// any response counts as a valid result
		builder.setParser( new ParserFactory<JsonRestEntityBase>() {
			@Override
			public IResponseParser<JsonRestEntityBase> createParser( Class<JsonRestEntityBase> classType,
					String tag )
			{
				return new IResponseParser<JsonRestEntityBase>() {
					@Override
					public JsonRestEntityBase parse( com.android.volley.NetworkResponse response ) throws VolleyError
					{
						// Every response handed to this parser becomes an entity whose isValid is
						// always true, so a parsed response is never rejected as invalid.
						return new JsonRestEntityBase()
						{
							@Override
							public boolean isValid()
							{
								return true;
							}
						};
					}

				};
			}
		} );

		return builder.build();
	}

	/**
	 * Gets a list of Gas Stations within a box
	 * 
	 * @param corner1
	 *            first corner of the box
	 * @param corner2
	 *            opposite corner of the box
	 * @param outputFields
	 *            fields to return
	 * @param productType
	 *            product type
	 * @param brands
	 *            brands
	 * @param sort
	 *            sort order
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getGasStationsInBox( GeoPoint corner1, GeoPoint corner2, String outputFields,
			String productType,
			String brands, int sort, Response.Listener<GasStationsResponse> successListener,
			Response.ErrorListener errorListener )
	{

		JalterenRequest.Builder<GasStationsResponse> builder = requestFactoryBuilder.newBuilder(
				GasStationsResponse.class, successListener, errorListener );

		// Uses the Mosi base URL rather than getMosiUrl. The corners go out as four separate
		// latitude and longitude parameters, not as a combined box string.
		builder.setApiName( "GasStationInBox" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getMosiBaseUrl() );
		builder.setRegion( GeoUtils.getCenter( corner1, corner2 ) );

		builder.setParameter( "outputFields", outputFields );
		builder.setParameter( "productType", productType );
		builder.setParameter( "startlatitude", corner1.getLatitude() );
		builder.setParameter( "startlongitude", corner1.getLongitude() );
		builder.setParameter( "endlatitude", corner2.getLatitude() );
		builder.setParameter( "endlongitude", corner2.getLongitude() );
		builder.setParameter( "brands", brands );
		// sort is a primitive and is always sent.
		builder.setParameter( "sort", sort );
		return builder.build();
	}

	/**
	 * Sends a list of key-value maps as the JSON body of the ReportData action on the gateway URL.
	 * No region is set.
	 */
	public IJalterenRequest reportData( List<Map<String, Object>> reportData,
			Response.Listener<ReportDataResponse> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<ReportDataResponse> builder = requestFactoryBuilder.newBuilder(
				ReportDataResponse.class, successListener, errorListener );

		builder.setParameter( "action", "ReportData" );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getGatewayUrl() );

		// The list is serialized as-is, so its map values must be serializable by the builder's
		// JSON body handling.
		builder.setJsonBody( reportData );
		return builder.build();
	}

	/**
	 * Requests the metadata of composite map images: image keys, and the routes (location to
	 * destination) or the box around the location, with the incidents shown in them.
	 * 
	 * @param location
	 *            Current location
	 * @param destination
	 *            Trip destination, or null when a box is given
	 * @param box
	 *            Map box, or null when a destination is given
	 * @param width
	 *            Image width in pixels
	 * @param height
	 *            Image height in pixels
	 * @param quality
	 *            Image compression quality, 0-100
	 * @param maxAlternates
	 *            Number of alternate routes
	 * @param mapStyle
	 *            "day" or "night"
	 * @param locale
	 *            Map label language
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getCompositeTileMetadata( GeoPoint location, GeoPoint destination, BoundingBox box,
			int width, int height, int quality, int maxAlternates, String mapStyle, String locale,
			Response.Listener<CompositeTileMetadataResponse> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<CompositeTileMetadataResponse> builder = requestFactoryBuilder.newBuilder(
				CompositeTileMetadataResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getCslUrl() );
		builder.setRegion( location );
		builder.setParameter( "action", "Mobile.CompositeTile.Metadata" );
		builder.setParameter( "location", location.toQueryParam() );
		if ( destination != null ) {
			builder.setParameter( "destination", destination.toQueryParam() );
		} else {
			builder.setParameter( "corner1", box.getCorner1().toQueryParam() );
			builder.setParameter( "corner2", box.getCorner2().toQueryParam() );
		}
		builder.setParameter( "width", width );
		builder.setParameter( "height", height );
		builder.setParameter( "imagequality", quality );
		builder.setParameter( "maxalternates", maxAlternates );
		builder.setParameter( "mapstyle", mapStyle );
		builder.setParameter( "locale", locale );
		builder.setParameter( "format", "json" );
		return builder.build();
	}

	/**
	 * Requests the traffic quality of the city around a point.
	 * 
	 * @param center
	 *            The point
	 * @param successListener
	 *            Success callback listener
	 * @param errorListener
	 *            Error callback listener
	 */
	public IJalterenRequest getTrafficQuality( GeoPoint center,
			Response.Listener<TrafficQualityResponse> successListener, Response.ErrorListener errorListener )
	{
		JalterenRequest.Builder<TrafficQualityResponse> builder = requestFactoryBuilder.newBuilder(
				TrafficQualityResponse.class, successListener, errorListener );
		builder.setEndpoint( DefaultEndpointProvider.getDefault().getCslUrl() );
		builder.setRegion( center );
		builder.setParameter( "action", "Mobile.TrafficQuality.Get" );
		builder.setParameter( "center", center.toQueryParam() );
		builder.setParameter( "format", "json" );
		return builder.build();
	}
}
