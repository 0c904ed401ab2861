/*
 * Base for a packet's record section; prepare sets version and bytes.
 */
package app.ouid.packet;

public abstract class Record {

    public byte version;

    public byte[] bytes;

    public abstract void prepare();

}
