/*
 * Parses JSON text or an already-parsed object into a result paired with a status. It creates a
 * new instance through createInstance and passes it to the subclass's parse(JSONObject, T).
 */
package com.jalteren.lib.json;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ParserBase<T>
{

	/**
	 * Parses the data into a new instance created by createInstance().
	 * 
	 * @param data
	 * @return
	 */
	public Pair<T, CsStatus> parse(String data)
	{
		T obj = createInstance();
		return parse(data, obj);
	}

	public abstract Pair<T, CsStatus> parse(JSONObject root, T unused);

	public abstract T createInstance();

	public Pair<T, CsStatus> parse(JSONObject root)
	{
		T obj = createInstance();
		return parse(root, obj);
	}

	public Pair<T, CsStatus> parse(String data, T obj)
	{
		Pair<T, CsStatus> pair = null;
		try
		{
			// Text that is not a JSON object is logged, and the method returns null instead of a
			// pair with an error status.
			JSONObject root = new JSONObject(new JSONTokener(data));
			pair = parse(root, obj);
		}
		catch (JSONException e)
		{
			JalterenDebug.LogError(e);
		}
		return pair;

	}

}
