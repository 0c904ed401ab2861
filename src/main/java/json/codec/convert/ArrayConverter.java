/*
 * Converts between Java arrays and JSON values: decode allocates an array of the target's
 * component type and fills it with JsonDecoder.decodeValue results, while encode returns a List of
 * JsonEncoder.encodeValue results.
 */
package json.codec.convert;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.alipay.a;

public final class ArrayConverter implements Decoder, Encoder
{

	@Override
	public final boolean supports(Class<?> type)
	{
		return type.isArray();
	}

	@Override
	public final Object decode(Object v, Type type)
	{
		// Only an exact class match is decoded; anything else, including subclasses, yields null.
		if (!v.getClass().equals(a.class))
		{
			return null;
		}
		final a a = (a) v;
		if (type instanceof GenericArrayType)
		{
			throw new IllegalArgumentException("Does not support generic array!");
		} else
		{
			final Type subt = ((Class<?>) type).getComponentType();
			int len = a.a();
			// Array.newInstance also handles primitive component types, so an int[] target gets a
			// real int array.
			Object arr = Array.newInstance((Class<?>) subt, len);

			for (int i = 0; i < len; i++)
			{
				Array.set(arr, i, JsonDecoder.decodeValue(a.a(i), subt));
			}

			return arr;
		}
	}

	@Override
	public final Object encode(Object list)
	{
		final int len = Array.getLength(list);
		final List<Object> ret = new ArrayList<Object>();

		for (int i = 0; i < len; i++)
		{
			ret.add(JsonEncoder.encodeValue(Array.get(list, i)));
		}

		return ret;
	}
}
