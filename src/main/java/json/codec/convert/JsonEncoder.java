/*
 * Turns Java objects into JSON text. encodeValue tries the encoders list in order and returns the
 * first non-null result. If none gives one, it throws IllegalArgumentException. Converters call
 * encodeValue again for nested values, so a whole object graph becomes simple values, lists and
 * maps. toJson then wraps the top-level result according to which of these it is.
 */
package json.codec.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import json.codec.util.TypeUtil;

import org.json.alipay.a;
import org.json.alipay.b;

public final class JsonEncoder
{
	public static List<Encoder> encoders = new ArrayList<Encoder>();
	static
	{
		encoders.add(new IdentityConverter());
		encoders.add(new EnumConverter());
		encoders.add(new DateConverter());
		encoders.add(new ListConverter());
		encoders.add(new MapConverter());
		encoders.add(new ArrayConverter());
		encoders.add(new BeanConverter());
	}

	public static String toJson(Object value)
	{
		if (value == null)
		{
			return null;
		}
		Object obj = encodeValue(value);
		if (TypeUtil.isSimple(obj.getClass()))
		{
			return b.c(obj.toString());
		} else if (Collection.class.isAssignableFrom(obj.getClass()))
		{
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) obj;
			a arr = new a(list);
			return arr.toString();
		} else if (Map.class.isAssignableFrom(obj.getClass()))
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) obj;
			b jobj = new b(map);
			return jobj.toString();
		} else
		{
			throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
		}

	}

	public static Object encodeValue(Object value)
	{
		if (value == null)
		{
			return null;
		}
		for (Encoder encoder : encoders)
		{
			if (encoder.supports(value.getClass()))
			{
				Object newval = encoder.encode(value);
				if (newval != null)
				{
					return newval;
				}
			}
		}
		throw new IllegalArgumentException("Unsupported Class : " + value.getClass());
	}
}
