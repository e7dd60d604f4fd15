/*
 * Lets a request choose how its responses are parsed; each call makes a parser for one entity
 * class and method.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

public abstract class ParserFactory<T extends IEntity>
{
	public abstract IResponseParser<T> createParser(final Class<T> entityClass,
													final String method);
}
