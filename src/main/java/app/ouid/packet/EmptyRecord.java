/*
 * Record with version 0 and an empty byte payload.
 */
package app.ouid.packet;

public final class EmptyRecord extends Record {

    @Override
    public void prepare() {
        this.version = 0;
        this.bytes = new byte[0];
    }

}
