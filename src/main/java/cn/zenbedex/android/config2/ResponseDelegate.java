/*
 * Decodes a response through a pluggable ParseStrategy and pushes each result to the registered
 * observers.
 */
package cn.zenbedex.android.config2;

import cn.zenbedex.android.codec.ParseStrategy;
import cn.zenbedex.android.strategy.SwitchHolder;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Observable;

public class ResponseDelegate extends Observable {

	public ParseStrategy parseStrategy;

	public void setParseStrategy(ParseStrategy parseStrategy) {
		this.parseStrategy = parseStrategy;
	}

	public SwitchHolder decode(String responseText, PublicKey pubClient, PrivateKey prvClient, String version) {
		// setParseStrategy must run first. Without a strategy this throws a NullPointerException
		// before any observer is notified.
		SwitchHolder payload = parseStrategy.decode(responseText, pubClient, prvClient, version);
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers(payload);
		return payload;
	}

}
