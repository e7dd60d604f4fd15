/*
 * Converts cache items to JSON bytes with Gson and back. Adapters store the concrete class name of
 * the expiration policy and of the value beside their data, so Class.forName can rebuild the exact
 * types on reading. Either direction logs a failure and returns null instead of throwing. Encoding
 * and decoding both use the platform default charset, so bytes round-trip only under the same
 * default.
 */
package com.jalteren.sdk.cache.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JsonCacheItemSerializer implements CacheItemSerializer {

	private static final Logger logger = LoggerFactory.getLogger(JsonCacheItemSerializer.class);
	private Gson gson;

	// Default constructor
	public JsonCacheItemSerializer() {
		GsonBuilder builder = new GsonBuilder();
		// serializeNulls makes a null tag appear as JSON null, which deserialize checks with
		// isJsonNull; without it the "tag" member would be missing and its lookup would return
		// null.
		this.gson = builder
				.serializeNulls()
				.serializeSpecialFloatingPointValues()
				.excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)
				.registerTypeAdapter(CacheItem.class, new CacheItemAdapter())
				.registerTypeAdapter(ICacheItemExpirationPolicy.class, new InterfaceAdapter<ICacheItemExpirationPolicy>())
				.create();
	}

	@Override
	public final byte[] serialize(CacheItem item) {
		byte[] itemData;
		try {
			itemData = gson.toJson(item).getBytes();
		} catch (Exception ex) {
			logger.error("Failed to serialize cache item into byte array.", ex);
			itemData = null;
		}
		return itemData;
	}

	@Override
	public final CacheItem deserialize(byte[] data) {
		CacheItem item;
		try {
			item = gson.fromJson(new String(data), CacheItem.class);
		} catch (Exception ex) {
			logger.error("Failed to deserialize cache item from byte array.", ex);
			item = null;
		}
		return item;
	}

	/**
	 * Wraps a value as {"type": runtime class name, "data": serialized value} so a field declared
	 * as an interface can be rebuilt as its concrete class.
	 */
	class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
		public JsonElement serialize(T object, Type interfaceType,
				JsonSerializationContext context) {
			final JsonObject wrapper = new JsonObject();
			wrapper.addProperty("type", object.getClass().getName());
			wrapper.add("data", context.serialize(object));
			return wrapper;
		}

		@SuppressWarnings("unchecked")
		public T deserialize(JsonElement elem, Type interfaceType,
				JsonDeserializationContext context) throws JsonParseException {
			final JsonObject wrapper = (JsonObject) elem;
			// A missing "type" or "data" member, or a class name that cannot be loaded, ends in
			// JsonParseException, which deserialize catches.
			final JsonElement typeName = get(wrapper, "type");
			final JsonElement data = get(wrapper, "data");
			final Type actualType = typeForName(typeName);
			return context.deserialize(data, actualType);
		}

		protected Type typeForName(final JsonElement typeElem) {
			try {
				return Class.forName(typeElem.getAsString());
			} catch (ClassNotFoundException e) {
				throw new JsonParseException(e);
			}
		}

		protected JsonElement get(final JsonObject wrapper, String memberName) {
			final JsonElement elem = wrapper.get(memberName);
			if (elem == null) {
				throw new JsonParseException("no '" + memberName + "' member found in what was expected to be an interface wrapper");
			}
			return elem;
		}
	}

	class CacheItemAdapter extends InterfaceAdapter<CacheItem> {
		CacheItemAdapter() {

		}

		@Override
		public JsonElement serialize(CacheItem cacheItem, Type type, JsonSerializationContext context) {
			final JsonObject wrapper = new JsonObject();
			wrapper.addProperty("key", cacheItem.getKey());
			wrapper.addProperty("tag", cacheItem.getTag());
			wrapper.add("expirationPolicy", context.serialize(cacheItem.getExpirationPolicy(), ICacheItemExpirationPolicy.class));
			wrapper.add("lastAccessTime", context.serialize(cacheItem.getLastAccessTime()));
			wrapper.addProperty("value-type", cacheItem.getValue().getClass().getName());
			wrapper.add("value-data", context.serialize(cacheItem.getValue()));
			return wrapper;
		}

		@Override
		public CacheItem deserialize(JsonElement elem, Type interfaceType,
				JsonDeserializationContext context) throws JsonParseException {
			final JsonObject wrapper = (JsonObject) elem;
			
			String key = wrapper.get("key").getAsString();
			// Restoring lastAccessTime through the four-argument constructor keeps the stored
			// access time instead of starting a fresh one.
			String tag = wrapper.get("tag").isJsonNull() ? null : wrapper.get("tag").getAsString();
			ICacheItemExpirationPolicy expirationPolicy = context.deserialize(wrapper.get("expirationPolicy"), ICacheItemExpirationPolicy.class);
			Date lastActivity = context.deserialize(wrapper.get("lastAccessTime"), Date.class);
			
			final JsonElement valueTypeName = get(wrapper, "value-type");
			final JsonElement valueData = get(wrapper, "value-data");
			final Type valueType = typeForName(valueTypeName);
			Object value = context.deserialize(valueData, valueType);
			CacheItem item = new CacheItem(key, value, lastActivity, expirationPolicy);
			item.setTag(tag);

			return item;
		}
	}
}
