/*
 * Decodes into a HashSet for any Set-assignable target. Each element of an instance of a goes
 * through JsonDecoder.decodeValue, so duplicates collapse. It implements only Decoder.
 */
package json.codec.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.alipay.a;

public final class SetConverter implements Decoder
{
	@Override
	public boolean supports(Class<?> type)
	{
		return Set.class.isAssignableFrom(type);
	}

	@Override
	public Object decode(Object v, Type type)
	{

		if (!v.getClass().equals(a.class))
		{
			return null;
		}

		a a = (a) v;
		Collection<Object> coll = new HashSet<Object>();
		Type subt;
		if (type instanceof ParameterizedType)
		{
			// For Set<Integer> the element type is Integer; a raw Set falls back to Object.
			subt = ((ParameterizedType) type).getActualTypeArguments()[0];
		} else
		{
			subt = Object.class;
		}
		for (int i = 0; i < a.a(); i++)
		{
			coll.add(JsonDecoder.decodeValue(a.a(i), subt));
		}
		return coll;
	}
}
