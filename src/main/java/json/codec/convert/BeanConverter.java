/*
 * Maps objects to and from JSON by reflection over declared fields, walking from the class up
 * through each superclass until Object. decode builds the target with its no-arg constructor and
 * sets each field present in the input; encode gathers non-null instance fields into a TreeMap, so
 * keys come out sorted by name.
 */
package json.codec.convert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.alipay.b;

public final class BeanConverter implements Decoder, Encoder
{

	@Override
	public final boolean supports(Class<?> type)
	{
		return true;
	}

	@Override
	public final Object decode(Object v, Type type)
	{
		try
		{
			if (!v.getClass().equals(b.class))
			{
				return null;
			}
			b o = (b) v;
			Class<?> cls = (Class<?>) type;
			Object obj = cls.newInstance();

			while (!cls.equals(Object.class))
			{
				Field[] fields = cls.getDeclaredFields();
				if (fields != null && fields.length > 0)
				{
					for (final Field f : fields)
					{
						String key = f.getName();
						Type tp = f.getGenericType();
						if (o.b(key))
						{
							f.setAccessible(true);
							// Passes the field's generic type, not its raw class, so type
							// parameters reach the decoder.
							Object val = JsonDecoder.decodeValue(o.a(key), tp);
							f.set(obj, val);
						}
					}
				}
				cls = cls.getSuperclass();
			}

			return obj;
		} catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}

	@Override
	public final Object encode(Object bean)
	{
		try
		{
			Map<String, Object> map = new TreeMap<String, Object>();
			Class<?> cls = bean.getClass();
			while (true)
			{
				Field[] fields = cls.getDeclaredFields();

				if (cls.equals(Object.class))
				{
					break;
				}
				if (fields == null || fields.length <= 0)
				{
					cls = cls.getSuperclass();
					continue;
				}

				for (final Field f : fields)
				{
					Object tmpval = null;
					// skip the synthetic reference to an enclosing instance
					if (f != null && bean != null && !"this$0".equals(f.getName())
							&& !Modifier.isStatic(f.getModifiers()))
					{
						boolean acc = f.isAccessible();
						f.setAccessible(true);
						Object fval = f.get(bean);
						if (fval != null)
						{
							f.setAccessible(acc);
							tmpval = JsonEncoder.encodeValue(fval);
						}

					}
					if (tmpval != null)
					{
						// Subclass fields are visited first, so a same-named superclass field
						// overwrites its entry here.
						map.put(f.getName(), tmpval);
					}
				}
				cls = cls.getSuperclass();
			}
			return map;
		} catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
}
