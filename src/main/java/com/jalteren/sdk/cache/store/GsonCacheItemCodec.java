/*
 * Encodes cache items as UTF-8 JSON with Gson, using custom adapters so that values declared as
 * interfaces or Object can be restored. CacheItemAdapter writes each item's fields along with the
 * runtime class name of its value. InterfaceWrapperAdapter wraps expiration policies in a {type,
 * data} object, and LocationAdapter writes Location objects field by field. Both encode and decode
 * return null instead of throwing, and callers treat that as a skipped write or a missing item.
 */
package com.jalteren.sdk.cache.store;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;

public final class GsonCacheItemCodec implements CacheItemCodec
{
	public Gson gson;

	public GsonCacheItemCodec()
	{
		// serializeNulls is needed so that a null tag is written as "tag": null; without it the
		// member would be dropped, and CacheItemAdapter.deserialize would fail on the missing
		// member. Special floating point values lets NaN and infinities be written instead of
		// throwing.
		gson = new GsonBuilder()
			.serializeNulls()
			.serializeSpecialFloatingPointValues()
			.excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)

			// special types

			.registerTypeAdapter(Location.class, new LocationAdapter())
			.registerTypeAdapter(CacheItem.class, new CacheItemAdapter())

			// generic handling for type wrappers

			.registerTypeAdapter(ICacheItemExpirationPolicy.class, new InterfaceWrapperAdapter<ICacheItemExpirationPolicy>())
			.create();
	}

	@Override
	public final byte[] encode(CacheItem item)
	{
		try
		{
			return gson.toJson(item).getBytes("UTF-8");
		}

		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public final CacheItem decode(byte[] data)
	{
		try
		{
			// Null data or malformed JSON throws inside the try, so decode returns null.
			return gson.fromJson(new String(data, "UTF-8"), CacheItem.class);
		}

		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Stores a value as {"type": class name, "data": value}, so the concrete class can be loaded
	 * back by name when only an interface type is declared.
	 */
	public static class InterfaceWrapperAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T>
	{
		private static final String TYPE_PROPERTY = "type";
		private static final String DATA_PROPERTY = "data";

		protected static JsonElement getMember(JsonObject object, String memberName)
		{
			JsonElement member = object.get(memberName);

			if (member == null)
			{
				throw new JsonParseException("no '"
						+ memberName
						+ "' member found in what was expected to be an interface wrapper");
			}

			return member;
		}

		protected static Type resolveType(JsonElement typeNameElement)
		{
			try
			{
				// The name must be a class loadable from this class's loader; an unknown name
				// becomes a JsonParseException.
				return Class.forName(typeNameElement.getAsString());
			}

			catch (ClassNotFoundException e)
			{
				throw new JsonParseException(e);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public T deserialize(JsonElement json, Type T, JsonDeserializationContext context) throws JsonParseException
		{
			JsonObject wrapper = (JsonObject) json;
			JsonElement typeName = getMember(wrapper, TYPE_PROPERTY);
			JsonElement data = getMember(wrapper, DATA_PROPERTY);
			Type type = resolveType(typeName);

			return (T) context.deserialize(data, type);
		}

		@Override
		public JsonElement serialize(T src, Type T, JsonSerializationContext context)
		{
			JsonObject wrapper = new JsonObject();
			wrapper.addProperty(TYPE_PROPERTY, src.getClass().getName());
			// Serializing by the runtime class selects that class's own adapter, not this one,
			// which is registered for the interface type only.
			wrapper.add(DATA_PROPERTY, context.serialize(src));

			return wrapper;
		}
	}

	/**
	 * Extends the raw wrapper adapter to reuse getMember and resolveType. The value is stored
	 * beside the other fields as value-type and value-data instead of in a nested wrapper.
	 */
	public final class CacheItemAdapter extends InterfaceWrapperAdapter
	{
		@Override
		public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
		{
			JsonObject object = (JsonObject)json;
			
			// A missing key, tag, value-type or value-data member throws, and decode then returns
			// null.
			String key = object.get("key").getAsString();
			String tag = object.get("tag").isJsonNull() ? null : object.get("tag").getAsString();
			
			ICacheItemExpirationPolicy expirationPolicy = context.deserialize(object.get("expirationPolicy"), ICacheItemExpirationPolicy.class);
			Date lastAccessed = (Date)context.deserialize(object.get("lastAccessTime"), Date.class);
			JsonElement valueTypeName = InterfaceWrapperAdapter.getMember(object, "value-type");
			JsonElement valueData = InterfaceWrapperAdapter.getMember(object, "value-data");
			Object itemValue = context.deserialize(valueData, InterfaceWrapperAdapter.resolveType(valueTypeName));

			CacheItem item = new CacheItem(key, itemValue, lastAccessed, expirationPolicy); 
			item.setTag(tag);
		
			return item;
		}

		@Override
		public final JsonElement serialize(Object src, Type type, JsonSerializationContext context)
		{
			CacheItem item = (CacheItem)src;

			JsonObject wrapper = new JsonObject();

			wrapper.addProperty("key", item.getKey());
			wrapper.addProperty("tag", item.getTag());
			// Passing the interface type routes the policy through InterfaceWrapperAdapter, so its
			// concrete class is recorded.
			wrapper.add("expirationPolicy", context.serialize(item.getExpirationPolicy(), ICacheItemExpirationPolicy.class));
			wrapper.add("lastAccessTime", context.serialize(item.getLastAccessTime()));
			// A null value throws here, so encode returns null and the item is not stored.
			wrapper.addProperty("value-type", item.getValue().getClass().getName());
			wrapper.add("value-data", context.serialize(item.getValue()));

			return wrapper;
		}
	}

	public final class LocationAdapter implements InstanceCreator, JsonDeserializer, JsonSerializer
	{
		@Override
		public final Object createInstance(Type type)
		{
			return new Location("");
		}

		@SuppressWarnings("deprecation")
		@Override
		public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException
		{
			JsonObject object = (JsonObject)json;
			Location location = new Location(object.getAsJsonPrimitive("provider").getAsString());
			
			location.setLatitude(object.getAsJsonPrimitive("latitude").getAsDouble());
			location.setLongitude(object.getAsJsonPrimitive("longitude").getAsDouble());
			location.setTime(object.getAsJsonPrimitive("time").getAsLong());
			
			// Accuracy is applied only when the flag says it was set, even though serialize always
			// writes it.
			if (object.getAsJsonPrimitive("hasAccuracy").getAsBoolean())
				location.setAccuracy(object.getAsJsonPrimitive("accuracy").getAsFloat());
			
			return location;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final JsonElement serialize(Object src, Type type, JsonSerializationContext context)
		{
			Location location = (Location)src;
			JsonObject object = new JsonObject();
			
			// Only latitude, longitude, accuracy, provider and time are kept; other Location
			// fields are not written.
			object.add("latitude", new JsonPrimitive(location.getLatitude()));
			object.add("longitude", new JsonPrimitive(location.getLongitude()));
			object.add("hasAccuracy", new JsonPrimitive(location.hasAccuracy()));
			object.add("accuracy", new JsonPrimitive(location.getAccuracy()));

			object.add("provider", new JsonPrimitive(location.getProvider()));
			object.add("time", new JsonPrimitive(location.getTime()));

			return object;
		}
	}
}
