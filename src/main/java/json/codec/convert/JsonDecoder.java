/*
 * Turns prepared values or raw text into instances of a requested Type. decodeValue walks the
 * decoders list in registration order. It returns the first non-null result from a decoder whose
 * supports accepts the raw type, or null if none gives one. Converters call decodeValue again for
 * nested elements, and fromJson picks a wrapper from the outer brackets first.
 */
package json.codec.convert;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import json.codec.util.TypeUtil;

import org.json.alipay.a;
import org.json.alipay.b;

public final class JsonDecoder
{
	/**
	 * Public and mutable: BeanConverter accepts every type, so a decoder added after it is reached
	 * only when earlier ones return null.
	 */
	public static List<Decoder> decoders = new ArrayList<Decoder>();

	static
	{
		decoders.add(new IdentityConverter());
		decoders.add(new EnumConverter());
		decoders.add(new DateConverter());
		decoders.add(new ListConverter());
		decoders.add(new SetConverter());
		decoders.add(new MapConverter());
		decoders.add(new ArrayConverter());
		decoders.add(new BeanConverter());
	}

	@SuppressWarnings("unchecked")
	public static final <T> T decodeValue(Object v, Type type)
	{
		for (Decoder deco : decoders)
		{
			java.lang.Class<?> cls = TypeUtil.getRawType(type);
			if (deco.supports(cls))
			{
				Object obj = deco.decode(v, type);
				if (obj != null)
				{
					return (T) obj;
				}
			}
		}

		return null;
	}

	public final static Object fromJson(String json, Type type)
	{
		if (json == null || json.length() == 0)
		{
			return null;
		}

		json = json.trim();

		Object value;
		if (json.startsWith("[") && json.endsWith("]"))
		{
			value = new a(json);
			return decodeValue(value, type);
		} else if (json.startsWith("{") && json.endsWith("}"))
		{
			value = new b(json);
			return decodeValue(value, type);
		} else
		{
			return decodeValue(json, type);
		}
	}

}
