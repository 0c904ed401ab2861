/*
 * Contract for converters that JsonDecoder tries in order for a type.
 */
package json.codec.convert;

import java.lang.reflect.Type;

public interface Decoder
{
	public boolean supports(Class<?> type);

	public Object decode(Object v, Type type);
}
