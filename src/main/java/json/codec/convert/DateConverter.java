/*
 * Converts dates to and from milliseconds since the epoch; decode expects the incoming value to be
 * a Long.
 */
package json.codec.convert;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateConverter implements Decoder, Encoder
{

	@Override
	public final boolean supports(Class<?> type)
	{
		return Date.class.isAssignableFrom(type);
	}

	@Override
	public final Object decode(Object v, Type type)
	{
		return new Date(((Long) v).longValue());
	}

	@Override
	public final Object encode(Object obj)
	{
		return ((Date) obj).getTime();
	}

}
