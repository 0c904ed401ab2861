/*
 * Base for a packet header section; prepare fills version, length and bytes.
 */
package app.ouid.packet;

public abstract class Block {

    public byte version;

    public byte length;

    public byte[] bytes;

    public abstract void prepare() throws Exception;

}
