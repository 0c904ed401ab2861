/*
 * Contract for converters that JsonEncoder tries in order per value.
 */
package json.codec.convert;

public interface Encoder
{
	boolean supports(Class<?> type);

	Object encode(Object obj);
}
