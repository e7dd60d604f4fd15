package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.model.IEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for response parsers.
 *
 * @param <T> Parsed entity type.
 */
public abstract class RequestParserBase<T extends IEntity> implements
		IResponseParser<T> {

	/**
	 * Content encoding header.
	 */
	private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
	
	/**
	 * Content encoding name.
	 */
	private static final String CONTENT_ENCODING_GZIP = "gzip";

	/**
	 * Parsed entity object.
	 */
	protected T entity;

	protected final Class<T> clazz;

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(RequestParserBase.class);

	/**
	 * Initializes a new instance of RequestParserBase class.
	 * 
	 * @param clazz
	 *            Serializable class.
	 */
	protected RequestParserBase(final Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Decodes the body, either gunzipped or using the header charset. It then parses it and checks
	 * the status: 0 returns the entity after postParse(), Integer.MIN_VALUE throws ParseError, and
	 * anything else throws JalterenError.
	 */
	@Override
	public final T parse(final NetworkResponse response) throws VolleyError {
		try {			
			String strRequest = "";
			
			// Only the header value is compared ignoring case. Any other encoding falls through to
			// plain charset decoding.
			if(response.headers.containsKey(CONTENT_ENCODING_HEADER) && response.headers.get(CONTENT_ENCODING_HEADER).equalsIgnoreCase(CONTENT_ENCODING_GZIP))
			{
				logger.trace("Response is compressed with GZIP, decompressing.");
				
				GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(response.data));
				
				// The header charset is used here, as in the uncompressed branch; without one, the
				// platform default.
				InputStreamReader isr = new InputStreamReader(gis, HttpHeaderParser.parseCharset(response.headers, Charset.defaultCharset().name()));
				
				BufferedReader bf    = new BufferedReader(isr);
				String         line;
				// readLine() strips line terminators and lines are joined with no separator. A
				// body of "a\nb" becomes "ab".
				while ((line = bf.readLine()) != null) {
					  strRequest += line;
				}
					
				isr.close();
				bf.close();
				gis.close();
			}
			else
			{
				strRequest = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			}
			
			logger.trace("Raw response: \n{}", strRequest);
	
			entity = parseString(strRequest);
			
			if (entity.getStatusId() != 0) {
				// Integer.MIN_VALUE is treated as "no status parsed" and reported as a parse
				// failure, not as an API error.
				if (entity.getStatusId() == Integer.MIN_VALUE) {
					throw new ParseError(response);
				} else {
					throw new JalterenError(entity.getStatusId(), entity.getStatusText());
				}
			}

			entity.postParse();
			return entity;
		} catch (final ParseError e) {
			throw e;
		} catch (final VolleyError volleyEx) {
			throw volleyEx;
		} catch (final Exception e) {
			throw new ParseError(e);
		}
	}

	/**
	 * Parses string which represents response data.
	 * 
	 * @param responseData
	 *            String which represents response data.
	 * @return Parsed object.
	 * @throws ParseError
	 *             Failed to parse responseData.
	 */
	protected abstract T parseString(final String responseData) throws ParseError;

}
