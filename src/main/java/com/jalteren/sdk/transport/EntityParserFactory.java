/*
 * Parser factory that turns every response into a GsonResponseParser for the requested entity
 * class and method.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

public class EntityParserFactory<T extends IEntity> extends ParserFactory<T>
{
	@Override
	public IResponseParser<T> createParser(Class<T> entityClass, String method)
	{
		return new GsonResponseParser<>(entityClass, method);
	}
}
