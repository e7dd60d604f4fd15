/*
 * JSON operation that reads the whole response body as UTF-8 text, hands it to a ParserBase, and
 * holds the Handler that receives the result. It supplies no request body and no extra header, so
 * a POST made with it sends neither.
 */
package com.jalteren.lib.json;

import android.os.Handler;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public abstract class JSONNetOperation<T> extends JSONAbstractBaseOperation<T> {

	public static final String ENCODING_UTF8 = "UTF-8";
	/**
	 * Exposed only through getModel; readData does not use it, since the parser creates its own
	 * instance.
	 */
	private final T model;
	protected Handler mHandler;
	private final ParserBase<T> parser;

	public JSONNetOperation(T model, ParserBase<T> parser) {
		this.model = model;
		this.parser = parser;
	}

	/**
	 * Sets the handler that receives the result message.
	 * 
	 * @param handler
	 * @return this operation
	 */
	public JSONNetOperation<T> setHandler(Handler handler) {
		mHandler = handler;
		return this;
	}

	/**
	 * Read the input stream as UTF-8 text and parse it as JSON
	 */
	@Override
	protected Pair<T, CsStatus> readData(InputStream in) throws IOException {

		// Reads in chunks of 64K characters until read returns -1; a read of zero characters
		// simply loops again.
		char[] buffer = new char[(64 * 1024)];
		StringBuilder stringBuilder = new StringBuilder();
		Reader reader = new InputStreamReader(in, ENCODING_UTF8);

		int offset = 0;
		do {
			offset = reader.read(buffer, 0, buffer.length);
			if (offset > 0) {
				stringBuilder.append(buffer, 0, offset);
			}
		} while (offset >= 0);
		String JSONStr = stringBuilder.toString();
		// A body that is not valid JSON makes the parser return null, which doInBackground turns
		// into ServerError.
		return parser.parse(JSONStr);
	}

	@Override
	protected void writeData(OutputStream out) throws IOException {
	}

	@Override
	protected StringEntity getHttpRequestEntity() {
		return null;
	}

	@Override
	protected Header addRequestHeader() {
		return null;
	}

	public T getModel() {
		return model;
	}

}
