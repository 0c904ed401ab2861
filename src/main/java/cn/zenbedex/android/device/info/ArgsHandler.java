package cn.zenbedex.android.device.info;

import cn.zenbedex.android.shell.inter.InvokeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Passes the given arguments as a list to the parser and returns its map.
 */
public final class ArgsHandler implements InvokeHandler {
    public final String[] args;

    public ArgsHandler(String[] args) {
        this.args = args;
    }

    @Override
    public Object invoke() {
        return toMap();
    }

    public Map toMap() {
        ArrayList<String> argList = new ArrayList<String>();
        // Copies the array into a mutable list for the parser; a null args array makes this throw
        // NullPointerException.
        Collections.addAll(argList, this.args);
        // Both parser arguments are decoded again on every call, and the parser's map is returned
        // unchanged.
        Map result = cn.zenbedex.android.device.util.ArgsParser.parse(StringDecoder.decode("6c5d2d40210c6d1f68036f0b66", 62), argList, StringDecoder.decode("79", 49));
        return result;
    }
}
