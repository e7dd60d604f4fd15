package com.jalteren.sdk.transport;

import com.jalteren.sdk.SdkConstants;
import com.jalteren.sdk.model.IEntity;

import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.zip.GZIPInputStream;

/**
 * Decodes the body and turns a nonzero status from the parsed entity into an error, so subclasses
 * only map text to an entity.
 */
public abstract class BaseResponseParser<T extends IEntity> implements IResponseParser<T>
{
	public T parsedResult;
	public final Class<T> entityClass;

	public BaseResponseParser(Class<T> entityClass)
	{
		this.entityClass = entityClass;
	}

	@Override
	public final T parse(com.android.volley.NetworkResponse response) throws VolleyError
	{
		try
		{
			StringBuilder buffer = new StringBuilder();
			// Gzip bodies are inflated here by hand. Both use the charset taken from the response
			// headers; gzip bodies without one use the SDK charset.
			if (response.headers.containsKey("Content-Encoding") && response.headers
					.get("Content-Encoding").equalsIgnoreCase("gzip"))
			{

				ByteArrayInputStream bis = new ByteArrayInputStream(response.data);
				GZIPInputStream gzi = new GZIPInputStream(bis);
				InputStreamReader input = new InputStreamReader(gzi, com.android.volley.toolbox.HttpHeaderParser
						.parseCharset(response.headers, SdkConstants.CHARSET.name()));
				BufferedReader r = new BufferedReader(input);
				try
				{
				// Reads in chunks of 1000 chars. flip before append and clear after it, so each
				// chunk is appended exactly once.
				CharBuffer charBuffer = CharBuffer.allocate(1000);
				while (r.read(charBuffer) != -1)
				{
					((Buffer) charBuffer).flip();
					buffer.append(charBuffer);
					((Buffer) charBuffer).clear();
				}
				}
				finally
				{
				input.close();
				r.close();
				gzi.close();
				}
			}
			else
			{
				buffer = new StringBuilder(new String(response.data, com.android.volley.toolbox.HttpHeaderParser
						.parseCharset(response.headers)));
			}

			final String body = buffer.toString();

			parsedResult = parseBody(body);

			// Integer.MIN_VALUE throws ParseError for the response, and any other nonzero status
			// becomes a TokenError.
			if (parsedResult.getStatusId() != 0)
			{
				if (parsedResult.getStatusId() == Integer.MIN_VALUE)
				{
					throw new com.android.volley.ParseError(response);
				}
				throw new TokenError(parsedResult.getStatusId(), parsedResult.getStatusText());
			}

			parsedResult.postParse();

			return parsedResult;

		}
		catch (VolleyError e)
		{
			// Errors already of type VolleyError pass through unchanged. Every other exception is wrapped in
			// ParseError.
			throw e;
		}
		catch (Exception e)
		{
			throw new com.android.volley.ParseError(e);
		}
	}

	public abstract T parseBody(String body) throws com.android.volley.ParseError;
}
