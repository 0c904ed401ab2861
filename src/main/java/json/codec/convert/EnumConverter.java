/*
 * Encodes an enum constant as its name(). Decodes by finding the constant in the target enum class
 * whose name equals the value's toString().
 */
package json.codec.convert;

import java.lang.reflect.Type;

public final class EnumConverter implements Decoder, Encoder
{

	@Override
	public final boolean supports(Class<?> type)
	{
		return Enum.class.isAssignableFrom(type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final Object decode(Object v, Type type)
	{
		return Enum.valueOf((Class) type, v.toString());
	}

	@Override
	public final Object encode(Object e)
	{
		return ((Enum<?>) e).name();
	}
}
