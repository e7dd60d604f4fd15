package com.jalteren.autolink.nissan;

import android.net.Uri;

import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.HeadunitMessageFactory;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory used to create Nissan headunit messages.
 */
final class NissanHeadunitMessageFactory extends HeadunitMessageFactory {

	private static final Logger logger = LoggerFactory.getLogger(NissanHeadunitMessageFactory.class);
	
	/**
	 * Constructor.
	 */
	public NissanHeadunitMessageFactory() { }
	
	/**
	 * Creates a HeadunitMessage from the given parameters.
	 */
	@Override
	public HeadunitMessage create(int id, String path, Object body, String contentType) {

		HeadunitMessage message = null;
		final Uri uri = Uri.parse(path);

		// Validate the header
		String headerScheme = uri.getScheme();
		// Any scheme other than "inrixautolink", compared ignoring case, is logged and yields
		// null, so no message is built.
		if (headerScheme.equalsIgnoreCase("inrixautolink") == false) {
			logger.warn("Invalid command origin. Expected: {}, received: {}.", "inrixautolink", headerScheme);
			return null;
		}

		// create the command
		String type = uri.getHost();
		// The URI host picks the message type, ignoring case; each host is compared whole, so
		// "mobile.get.compositeimage" never matches "mobile.get.compositeimagedata".
		if (type.equalsIgnoreCase("mobile.headunit.register")) {
			message = new NissanHeadunitCapabilitiesNotification(id);
		}
		else if (type.equalsIgnoreCase("mobile.incidents.box")) {
			message = new NissanGetIncidentsInBoxCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.tile")) {
			message = new NissanGetTileCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.traffic.quality")) {
			message = new NissanGetTrafficQualityCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.location.get")) {
			message = new NissanGetLocationsCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.route.find")) {
			message = new NissanFindRouteCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.route.get")) {
			message = new NissanGetRouteCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.send.fcd")) {
			message = new NissanFcdNotification(id);
		}
		else if (type.equalsIgnoreCase("mobile.get.compositeimagedata")) {
			message = new NissanGetCompositeTileMetadataCommand(id);
		}
		else if (type.equalsIgnoreCase("mobile.get.compositeimage")) {
			message = new NissanGetCompositeTileImageCommand(id);
		}

		// A host that names no known type yields null too, so no message is built.
		if (message == null) {
			return null;
		}

		// set the parameters, if any
		Set<String> parameters = getQueryParameterNames(uri);
		for (String parameter : parameters) {

			String value = uri.getQueryParameter(parameter);
			// Names are lowercased with the default locale before being stored. Only the first
			// value of a repeated name is added, because the name set holds each name once.
			message.addNamedParameter(parameter.toLowerCase(Locale.getDefault()), value);
		}
		
		return message;
	}
	
	/**
	 * Returns the decoded names of the query parameters of the given URI,
	 * in the order they appear.
	 */
	private Set<String> getQueryParameterNames(Uri uri) {
		
		// Only hierarchical URIs have a query that can be split into names.
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}
		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}

		// LinkedHashSet keeps first-appearance order and drops repeats; "a=1&b=2&a=3" gives {a,
		// b}.
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next >= 0) ? next : query.length();

			int separator = query.indexOf('=', start);
			// A parameter with no '=' before the next '&' is a bare name; "x&y=2" gives names x
			// and y.
			if (separator > end || separator == -1) {
				separator = end;
			} 

		    String name = query.substring(start, separator);
		    names.add(Uri.decode(name));

			// Move start past the '&' to the next parameter.
			start = end + 1;
		} while (start < query.length());

		// Callers get a read-only view and cannot add names.
		return Collections.unmodifiableSet(names);
	}
}
