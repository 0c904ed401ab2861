package cn.zenbedex.android.device;

import android.content.Context;

public class SlotWriteTask implements Runnable {

    public final SlotWriter slot;
    public final Context context;

    public SlotWriteTask(SlotWriter slot, Context context) {
        this.slot = slot;
        this.context = context;
    }

    @Override
    public void run() {
        // Exceptions from prepare or write are swallowed, so run never throws them; Errors still
        // escape.
        try {
            SlotWriter.write(context, SlotWriter.prepare(slot));
        } catch (Exception ignore) {

        }
    }

}
