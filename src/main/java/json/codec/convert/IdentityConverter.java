/*
 * Passes values through unchanged for types TypeUtil.isSimple accepts; being first in both lists,
 * it handles those before any other converter.
 */
package json.codec.convert;

import java.lang.reflect.Type;

import json.codec.util.TypeUtil;

public final class IdentityConverter implements Decoder, Encoder
{

	@Override
	public final boolean supports(Class<?> cls)
	{
		return TypeUtil.isSimple(cls);
	}

	@Override
	public final Object decode(Object v, Type type)
	{
		return v;
	}

	@Override
	public final Object encode(Object v)
	{
		return v;
	}
}
