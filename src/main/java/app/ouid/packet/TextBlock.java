/*
 * Header block that carries a message as UTF-8 under version 1.
 */
package app.ouid.packet;

public final class TextBlock extends Block {

    public final String message;

    public TextBlock(String message){
        this.message = message;
    }

    @Override
    public void prepare() throws Exception {
        this.version = 1;
        this.bytes = message.getBytes("UTF-8");
        // The cast keeps the low eight bits, so a 300-byte message records length 44.
        this.length = (byte) this.bytes.length;
    }

}
