/*
 * Guava Supplier around one fixed player state: get passes it to SimpleBasePlayer.true__4, then
 * returns that same state.
 */
package app.player.compat;

import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.base.Supplier;

public final class StateSupplier implements Supplier {
    public final SimpleBasePlayer.State state;

    public StateSupplier(SimpleBasePlayer.State state) {
        this.state = state;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        SimpleBasePlayer.State state = this.state;
        SimpleBasePlayer.true__4(state);
        return state;
    }
}
