package cn.zenbedex.android.device.info;

import android.content.Context;

public class CommandRunnable implements Runnable {

    public String command;

    public Context context;

    /**
     * @param context A context.
     */
    public CommandRunnable(Context context,String command) {
        this.command = command;
        this.context = context;
    }

    @Override
    public void run() {
        // Any exception from building or running the command is swallowed, so run() never reports
        // failure.
        try {
            ShellCommands.execute(context, ShellCommands.buildCommand(1, command));
        } catch (Exception ignore) {
        }
    }
}
