/*
 * Pairs a value and code with an absolute expiry set one day after construction.
 */
package app.ouid.cache;

public class ValueData {

    public String value;

    public int code;

    /**
     * Absolute epoch-millisecond deadline; for example, construction at 1000 gives 86401000.
     */
    public long expired;

    public ValueData(String value, int code){
        this.value = value;
        this.code = code;
        // valid for one day
        this.expired = System.currentTimeMillis() + 86400000L;
    }

    @Override
    public String toString() {
        return "ValueData{" +
                "value='" + value + '\'' +
                ", code=" + code +
                ", expired=" + expired +
                '}';
    }
}
