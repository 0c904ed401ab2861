/*
 * Header block with version 2, no payload and length zero.
 */
package app.ouid.packet;

public final class EmptyBlock extends Block {

    @Override
    public void prepare() throws Exception {
        this.version = 2;
        this.bytes = new byte[0];
        this.length = 0;
    }

}
